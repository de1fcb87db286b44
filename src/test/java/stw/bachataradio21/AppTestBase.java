package stw.bachataradio21;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import Preferences.FavouritePreference;

import app.constant.Constant;
import app.preference.MyPreference;
import app.radioservice.BassService;
import app.util.MyStations_Preference;

import com.un4seen.bass.BASS;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

import stw.app21.R;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server, launches HomeActivityNew and, as the host would, creates BassService
 * from the intent the app starts it with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSendingContextImpl.class)
public abstract class AppTestBase {
    protected ActivityController<HomeActivityNew> controller;
    protected HomeActivityNew activity;
    protected ServiceController<BassService> service;

    @Before
    public void launch() throws Exception {
        // Each test is a fresh start of the app: its singletons forget the last test's preferences
        for (Class<?> c : new Class<?>[]{FavouritePreference.class, MyPreference.class, MyStations_Preference.class, LocalBroadcastManager.class}) {
            Field instance = c.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The field is static, so it would otherwise carry over from the previous test.
        HomeActivityNew.SLIDER_VALUE = 0;
        // The server must run before the activity is built, so the app's first requests find it.
        StandInServer.startOnce();
        // setup() takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(HomeActivityNew.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Lets the answers still on their way arrive, then closes the app as the system would
        long until = System.currentTimeMillis() + 300;
        waitFor("the last answers", () -> System.currentTimeMillis() > until);
        // BASS_Free comes last, after the activity and the service have been destroyed.
        controller.pause().stop().destroy();
        if (service != null)
            service.destroy();
        BASS.BASS_Free();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The host's part: creates BassService once the app has asked for it. onCreate and
     * onStartCommand run in one step, as on a device; ServiceController.create() would run the
     * main looper in between.
     */
    protected void startServiceIfAsked() {
        Intent intent = shadowOf(app()).getNextStartedService();
        // Only the first requested start creates the service; later start intents are taken off
        // the queue and dropped.
        if (service == null && intent != null) {
            service = Robolectric.buildService(BassService.class, intent);
            service.get().onCreate();
            service.get().onStartCommand(intent, 0, 1);
        }
    }

    /** Runs the main looper (and its clock) while network threads work, until the condition holds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of wall time. Each round advances the looper clock by 100 ms, so
        // delayed posts run much faster than real time.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // This is checked every round, so a service asked for mid-wait is created before the
            // condition is tested.
            startServiceIfAsked();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call())
                return;
            if (System.currentTimeMillis() > deadline)
                fail("timed out waiting for " + what);
            // The sleep gives network threads real time to answer.
            Thread.sleep(20);
        }
    }

    /** Taps the station at that position of Home's grid and waits until its stream plays. */
    protected void playFromHome(final int position, final String icyName) throws Exception {
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Only rows laid out as children can be tapped.
        waitFor("the station grid", () -> grid.getChildCount() > position);
        grid.getChildAt(position).performClick();
        waitForStation(icyName);
    }

    protected void waitForStation(final String icyName) throws Exception {
        // Both the status text and the BASS channel must agree that the station is playing.
        waitFor(icyName + " playing", () -> text(R.id.txtStreamStatus).equals(icyName)
                && BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_PLAYING);
    }

    protected void click(int id) {
        view(id).performClick();
    }

    protected boolean playing() {
        return BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_PLAYING;
    }

    protected void startRecording() {
        // The permission is granted before the tap, so the record button finds it.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.iv_record);
    }

    /** Stops the recording after about the given time and saves it under the name. */
    protected File stopRecording(String name, long millis) throws Exception {
        long until = System.currentTimeMillis() + millis;
        waitFor("the recording", () -> System.currentTimeMillis() > until);
        click(R.id.iv_record);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs what the button posted before the path is returned.
        shadowOf(Looper.getMainLooper()).idle();
        // The path is built, not checked, so the file may not exist.
        return new File(Constant.DOWNLOAD_PATH, name + ".mp3");
    }

    protected ListView openRecordings() throws Exception {
        ((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(null, 1, 1);
        waitFor("the recordings", () -> activity.findViewById(R.id.mList) != null
                && ((ListView) activity.findViewById(R.id.mList)).getChildCount() > 0);
        return (ListView) activity.findViewById(R.id.mList);
    }

    /** A view of the player panel (the fragments' rows hold views with the same ids). */
    protected View view(int id) {
        // The lookup is limited to the player panel, so the match is the panel's view and not a
        // row's.
        return activity.player.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The texts of every TextView with that id under the view, in order. */
    protected static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        // Matches are collected depth-first, parent before children.
        if (root.getId() == id && root instanceof TextView)
            found.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return found;
    }
}
