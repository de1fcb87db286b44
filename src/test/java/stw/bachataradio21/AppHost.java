package stw.bachataradio21;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Test;

import stw.app21.R;

/**
 * The app's start in its host, Robolectric (see README): starts the stand-in server, launches
 * HomeActivityNew, creates BassService if the app starts it, waits until Home's station grid has
 * loaded from the feed and prints what the screen shows. Not one of the tests: run it by name.
 */
public class AppHost extends AppTestBase {

    @Test
    public void start() throws Exception {
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // This holds only once every row the adapter reports has been laid out as a child view.
        waitFor("the station grid", () -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        // texts() walks the views depth-first, so items print in view order.
        System.out.println("Menu:     " + String.join(", ", texts(activity.findViewById(R.id.lv_drawer), R.id.tv_item)));
        System.out.println("Stations: " + String.join(", ", texts(grid, R.id.tv_station_name)));
    }
}
