/*
 * Tests the genres screen (drawer position 6) and the My Stations screen (drawer position 7). For
 * genres, they cover search filtering, opening a genre's stations with their own search and
 * refresh, favouriting and playing a station, going back, and the reload panel after failed
 * requests. For My Stations, they cover adding with a blank-name check, deleting through a confirm
 * dialog, and playing. The helpers list, shown and waitForRows all read the recycler_pager view,
 * while top and panel find whichever screen is visible to reach its reload panel.
 */
package stw.bachataradio21;

import Preferences.FavouritePreference;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.constant.Constant;
import app.util.MyStations_Preference;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stw.app21.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GenresAndMyStationsTest extends AppTestBase {

    /**
     * Looked up again on every call because a pushed screen brings its own recycler with the same
     * id, so a kept reference would point at the old screen.
     */
    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler_pager);
    }

    private List<String> shown(int id) throws Exception {
        // Waiting for at least one row keeps an empty recycler, seen before the data arrives, from
        // being read as the result.
        waitFor("the list", () -> list() != null && list().getChildCount() > 0);
        return texts(list(), id);
    }

    private void waitForRows(final int rows) throws Exception {
        // An exact count is awaited after a filter change because the old rows stay as children
        // until the list lays out again.
        waitFor(rows + " rows", () -> list() != null && list().getChildCount() == rows);
    }

    @Test
    public void genresListFilterAndOpenTheirStationsWhichPlayAndBecomeFavourites() throws Exception {
        ((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(null, 6, 6);
        assertEquals(Arrays.asList("Bachata", "Salsa", "Merengue"), shown(R.id.tv_country_name));

        SearchView search = (SearchView) MenuItemCompat.getActionView(activity.toolbar.getMenu().findItem(R.id.action_search));
        // "sal" leaves only Salsa, so the filter matches parts of names regardless of case.
        search.setQuery("sal", false);
        waitForRows(1);
        assertEquals(Collections.singletonList("Salsa"), shown(R.id.tv_country_name));
        search.setQuery("", false);
        waitForRows(3);

        // Row 0 is Bachata, whose screen lists two stations and has its own search view,
        // searchview.
        list().getChildAt(0).performClick();
        waitFor("the genre's stations", () -> activity.findViewById(R.id.searchview) != null && list().getChildCount() == 2);
        assertEquals(Arrays.asList("Bachata Uno", "Bachata Dos"), shown(R.id.tv_station_name));
        ((SearchView) activity.findViewById(R.id.searchview)).setQuery("dos", false);
        waitForRows(1);
        assertEquals(Collections.singletonList("Bachata Dos"), shown(R.id.tv_station_name));
        // The fragment in fragment_container is the genre's stations screen; calling its refresh
        // reloads all rows, so the "dos" filter no longer narrows the list to one.
        Fragment stations = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((SwipeRefreshLayout.OnRefreshListener) stations).onRefresh();
        waitForRows(2);

        // Row 1 is Bachata Dos again after the refresh; the heart stores it as the first and only
        // favourite.
        list().getChildAt(1).findViewById(R.id.iv_fav).performClick();
        assertEquals("Bachata Dos", FavouritePreference.getInstance(activity).getFavourites(activity).get(0).getStation_name());
        list().getChildAt(1).performClick();
        waitForStation("Bachata Dos");

        activity.findViewById(R.id.iv_back).performClick();
        // Idling the main looper runs the pending back-stack pop before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** The panel of the screen on top, once it shows. */
    private View panel(int id) throws Exception {
        // Waits until the panel with id relative shows on the visible screen, then returns the
        // child asked for from that same screen.
        waitFor("the reload panel", () -> top().findViewById(R.id.relative).isShown());
        return top().findViewById(id);
    }

    private View top() {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment top = fm.findFragmentById(R.id.fragment_container);
        // The screen in fragment_container counts only while visible; otherwise the home-level
        // fragment tagged "cat" holds the panel.
        return (top != null && top.isVisible() ? top : fm.findFragmentByTag("cat")).getView();
    }

    @Test
    public void failedRequestsOfferAReloadAndATapBeforeLayoutIsIgnored() throws Exception {
        // The URLs are static fields shared by every test, so they are saved here and restored in
        // finally even if an assertion fails.
        String genres = Constant.COUNTRY_API_URL;
        String stations = Constant.Radio_COUNTRY_STATIONS_URL;
        try {
            // Nothing answers there
            Constant.COUNTRY_API_URL = "http://localhost:1/genres.json";
            ((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(null, 6, 6);
            // Once the request fails, the panel shows with its loading indicator avi hidden.
            assertFalse(panel(R.id.avi).isShown());
            // The real URL is put back before the reload tap so the retry reaches the server.
            Constant.COUNTRY_API_URL = genres;
            panel(R.id.iv_reload).performClick();
            assertEquals(Arrays.asList("Bachata", "Salsa", "Merengue"), shown(R.id.tv_country_name));

            // A row tapped as a search changes the list, before the new layout, does nothing
            View bachata = list().getChildAt(0);
            SearchView search = (SearchView) MenuItemCompat.getActionView(activity.toolbar.getMenu().findItem(R.id.action_search));
            search.setQuery("sal", false);
            // The tap uses the row view from before the filter ran, and it comes before
            // waitForRows lays the list out again; an empty back stack afterwards shows that no
            // genre screen opened.
            bachata.performClick();
            waitForRows(1);
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

            // The server answers with an error page
            Constant.Radio_COUNTRY_STATIONS_URL = "http://localhost:8765/missing?genre_id=";
            // With "sal" still in the search, row 0 is Salsa.
            list().getChildAt(0).performClick();
            waitFor("the genre's screen", () -> activity.findViewById(R.id.searchview) != null);
            Constant.Radio_COUNTRY_STATIONS_URL = stations;
            panel(R.id.iv_reload).performClick();
            // The Salsa genre's only station is Salsa Caliente.
            assertEquals(Arrays.asList("Salsa Caliente"), shown(R.id.tv_station_name));
        } finally {
            Constant.COUNTRY_API_URL = genres;
            Constant.Radio_COUNTRY_STATIONS_URL = stations;
        }
    }

    /**
     * Taps iv_add, fills both fields of the newest dialog Robolectric has shown, then taps save;
     * this only works while that dialog is the latest one.
     */
    private void addStation(String name, String url) {
        activity.findViewById(R.id.iv_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_station_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_stream_url)).setText(url);
        dialog.findViewById(R.id.tv_save).performClick();
    }

    @Test
    public void myStationsAddsDeletesAndPlaysStations() throws Exception {
        ((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(null, 7, 7);
        waitFor("My Stations", () -> activity.findViewById(R.id.iv_add) != null);
        // A blank name keeps the dialog open, and the store still returns null rather than an
        // empty list.
        addStation("", "http://localhost:8765/stream/1");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(MyStations_Preference.getInstance(activity).getStations(activity));
        ShadowDialog.getLatestDialog().dismiss();

        addStation("Mine One", "http://localhost:8765/stream/1");
        addStation("Mine Three", "http://localhost:8765/stream/3");
        // Rows follow the order the stations were added in.
        assertEquals(Arrays.asList("Mine One", "Mine Three"), shown(R.id.tv_station_name));

        list().getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(1);
        assertEquals(Collections.singletonList("Mine Three"), shown(R.id.tv_station_name));
        assertEquals(1, MyStations_Preference.getInstance(activity).getStations(activity).size());

        list().getChildAt(0).performClick();
        // Mine Three uses stream/3, the URL that PlaybackTest gives Salsa Caliente, and the player
        // is expected to show that station name.
        waitForStation("Salsa Caliente");
    }
}
