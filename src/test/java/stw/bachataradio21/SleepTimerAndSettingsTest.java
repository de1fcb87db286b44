/*
 * Runs the app under Robolectric to check two user settings from start to finish. The sleep timer
 * test picks the first duration in TimerActivity and then advances the main looper's clock. It
 * shows that playback lasts until five minutes and stops there, and that the home screen then
 * finishes. The storage test starts with the app's files directory as Constant.DOWNLOAD_PATH and
 * switches to external storage in SettingsActivity. It then checks that a recording lands in that
 * folder, that it is listed, and that a newly created HomeActivityNew keeps the choice.
 */
package stw.bachataradio21;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import app.bean.CurrentPlayListBean;
import app.constant.Constant;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import stw.app21.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SleepTimerAndSettingsTest extends AppTestBase {

    @Test
    public void theSleepTimerStopsPlaybackWhenItsTimeIsUp() throws Exception {
        playFromHome(0, "Bachata Uno");
        click(R.id.iv_sleep);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), intent.getComponent().getClassName());
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
        ListView durations = (ListView) timer.findViewById(R.id.lv_timer);
        assertEquals("5 minutes", durations.getAdapter().getItem(0));
        durations.performItemClick(null, 0, 0);
        assertTrue(timer.isFinishing());

        // Four minutes in, one short of the chosen five, playback must still be running; the next
        // minute crosses the timer's deadline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(playing());
        // HomeActivityNew's SleeperTimeBroadcast ran: the screen closes
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingsGoToTheStorageChosenInSettings() throws Exception {
        assertEquals(app().getFilesDir().getAbsolutePath(), Constant.DOWNLOAD_PATH);
        ((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(null, 5, 5);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((RadioButton) settings.findViewById(R.id.rb_external)).performClick();
        String external = new File(Environment.getExternalStorageDirectory(), "RadioRecorder").getAbsolutePath();
        assertEquals(external, Constant.DOWNLOAD_PATH);

        playFromHome(2, "Salsa Caliente");
        startRecording();
        File file = stopRecording("night", 1000);
        assertEquals(external, file.getParent());
        assertTrue(file.isFile());
        ListView rows = openRecordings();
        assertEquals("night.mp3", ((CurrentPlayListBean) rows.getAdapter().getItem(0)).getStation_name());

        // Clearing the static path and then creating a new home screen shows that the external
        // choice is restored when that screen starts, and is not just left in the static field.
        Constant.DOWNLOAD_PATH = "";
        Robolectric.buildActivity(HomeActivityNew.class).setup();
        assertEquals(external, Constant.DOWNLOAD_PATH);
    }
}
