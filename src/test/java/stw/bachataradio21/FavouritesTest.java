/*
 * Robolectric tests of the favourites screen: hearting stations from the player, then listing,
 * playing and unhearting them on the favourites screen, plus the empty-list message. The tests
 * open the screen from the drawer. They check each result both in the rows on screen and in the
 * list that FavouritePreference stores.
 */
package stw.bachataradio21;

import Preferences.FavouritePreference;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ListView;

import app.bean.CurrentPlayListBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stw.app21.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FavouritesTest extends AppTestBase {

    /**
     * Position 2 is the third drawer entry, which HomeScreenTest asserts is "Favorites"; position
     * and id are passed as equal values.
     */
    private void openFavourites() {
        ((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(null, 2, 2);
    }

    /**
     * Reduces stored beans to their names, in stored order, so they can be compared with the
     * on-screen order as plain strings.
     */
    private List<String> names(List<CurrentPlayListBean> list) {
        List<String> names = new ArrayList<>();
        for (CurrentPlayListBean bean : list)
            names.add(bean.getStation_name());
        return names;
    }

    @Test
    public void heartsAddStationsThatFavoritesListsPlaysAndRemoves() throws Exception {
        playFromHome(0, "Bachata Uno");
        for (int i = 0; i < 4; i++) {
            click(R.id.iv_fav);
            assertTrue(view(R.id.iv_fav).isSelected());
            // Skipping the last forward step leaves the player on the fourth and last home
            // station, Merengue Mix, after hearting all four.
            if (i < 3)
                click(R.id.btnForward);
        }
        // Stepping back to Salsa Caliente means the later tap on Merengue Mix's row must really
        // switch station, not just match what already plays.
        click(R.id.btnBackward);
        waitForStation("Salsa Caliente");
        openFavourites();
        waitFor("four favourites", () -> activity.findViewById(R.id.recycler_pager) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_pager)).getChildCount() == 4);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_pager);
        // Rows come out in the order the hearts were tapped.
        assertEquals(Arrays.asList("Bachata Uno", "Bachata Dos", "Salsa Caliente", "Merengue Mix"), texts(grid, R.id.tv_station_name));

        grid.getChildAt(3).performClick();
        waitForStation("Merengue Mix");

        // Row 1 is Bachata Dos; its heart unhearts it, so the screen and the stored list both drop
        // to the same three names.
        grid.getChildAt(1).findViewById(R.id.iv_fav).performClick();
        waitFor("three favourites", () -> grid.getChildCount() == 3);
        assertEquals(Arrays.asList("Bachata Uno", "Salsa Caliente", "Merengue Mix"), texts(grid, R.id.tv_station_name));
        assertEquals(Arrays.asList("Bachata Uno", "Salsa Caliente", "Merengue Mix"),
                names(FavouritePreference.getInstance(activity).getFavourites(activity)));
    }

    @Test
    public void withNoneSavedFavoritesSaysSo() throws Exception {
        // Nothing has been hearted in this test, so the screen opens on its empty state.
        openFavourites();
        waitFor("the message", () -> activity.findViewById(R.id.tv_no_connection) != null);
        TextView message = (TextView) activity.findViewById(R.id.tv_no_connection);
        assertEquals("No Favourites Found", message.getText().toString());
        assertTrue(message.isShown());

        // Pull to refresh still finds none, and the spinner stops
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentByTag("cat")).onRefresh();
        // The spinner must be off even though the refresh loaded nothing.
        assertFalse(swipe.isRefreshing());
        assertTrue(message.isShown());
    }
}
