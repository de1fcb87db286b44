/*
 * Tests the start screen: the toolbar title, the drawer's eight entries in order, and the four
 * stations the grid loads. Further checks are that a station tap reuses the interstitial already
 * loading, that Rate App and Privacy Policy open their web pages, and how back behaves. Back first
 * pops a pushed screen, then asks before exiting, and choosing to stay keeps the app running.
 */
package stw.bachataradio21;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import Fragments.Homefragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import stw.app21.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void startShowsTitleDrawerAndTheFeedsStations() throws Exception {
        assertEquals("Internet Radio", activity.getSupportActionBar().getTitle().toString());
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer);
        assertEquals(Arrays.asList("Home", "Recordings", "Favorites", "Rate App", "Privacy Policy", "Settings", "Genres", "My Stations"),
                texts(drawer, R.id.tv_item));
        final View grid = activity.findViewById(R.id.recyclerview);
        // The grid fills after the feed answers, so the test waits for all four names before
        // comparing them.
        waitFor("the station grid", () -> texts(grid, R.id.tv_station_name).size() == 4);
        assertEquals(Arrays.asList("Bachata Uno", "Bachata Dos", "Salsa Caliente", "Merengue Mix"), texts(grid, R.id.tv_station_name));

        // A tap shows the interstitial that has been loading since the screen opened, not a new one
        Field ad = Homefragment.class.getDeclaredField("interstitialAd");
        // interstitialAd is private, so reflection has to lift the access check before reading it.
        ad.setAccessible(true);
        // The home screen is the fragment tagged "cat", which owns the field read here.
        Object home = activity.getSupportFragmentManager().findFragmentByTag("cat");
        Object loading = ad.get(home);
        ((ViewGroup) grid).getChildAt(1).performClick();
        assertSame(loading, ad.get(home));
    }

    @Test
    public void drawerRateAndPrivacyOpenTheirPages() {
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer);
        // Positions 3 and 4 are Rate App and Privacy Policy in the order asserted above; each
        // getNextStartedActivity call takes one started intent, so the second call sees the
        // privacy page.
        drawer.performItemClick(null, 3, 3);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store page's id is the app's package, stw.app21.
        assertEquals("https://play.google.com/store/apps/details?id=stw.app21", rate.getDataString());
        drawer.performItemClick(null, 4, 4);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://privacy.example/policy", privacy.getDataString());
    }

    @Test
    public void backPopsAPushedScreenThenAsksToExitAndStayKeepsTheApp() {
        ((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(null, 7, 7);
        // The fragment transaction runs only when the main looper idles, so the count is read
        // after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The first back press only pops the pushed screen and shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // With the back stack empty, back brings up the exit dialog instead of closing.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // tv_no dismisses the dialog and leaves the activity running.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
