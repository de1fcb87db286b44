/*
 * Tests playback through the radio service. Stations start from the home grid, and the tests check
 * the stream title, album art, notification and share text. They drive play and pause from both
 * buttons, from audio focus changes and from the notification's broadcast actions, and they walk
 * next and previous to the ends of the list. Other cases are the screen closing when the service
 * is destroyed, playlist URLs played through MediaPlayer instead of BASS, and an unreachable
 * stream. Playback state is read from the static BassService.chan and BassService.mediaPlayer and
 * from Constant.IMAGE.
 */
package stw.bachataradio21;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.bean.CurrentPlayListBean;
import app.constant.Constant;
import app.radioservice.BassService;

import com.un4seen.bass.BASS;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stw.app21.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppTestBase {

    @Test
    public void tapOnHomePlaysTheStationWithItsTitleNotificationAndAlbumArt() throws Exception {
        // Grid index 3 is Merengue Mix; its title comes from the stream, and the album art URL
        // lands in the static Constant.IMAGE.
        playFromHome(3, "Merengue Mix");
        waitFor("the stream title", () -> text(R.id.tv_title).equals("La Banda Norte - Fiesta"));
        waitFor("the album art", () -> Constant.IMAGE.equals("http://localhost:8765/img/album2.png?size=large"));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The player notification is posted with id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        // contentView is a RemoteViews, so it is inflated here to read the station name inside it.
        View content = notification.contentView.apply(app(), null);
        assertEquals("Merengue Mix", ((TextView) content.findViewById(R.id.tv_station)).getText().toString());
        // Its body opens the app's screen
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(HomeActivityNew.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        click(R.id.iv_share);
        // Sharing goes through a chooser; the actual share intent is carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text starts with a space and is matched only as a prefix, so anything after the
        // station name is not checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(" I am Listening to... La Banda Norte - Fiesta On Merengue Mix"));
    }

    @Test
    public void anUnknownTitleKeepsTheStationImage() throws Exception {
        playFromHome(2, "Salsa Caliente");
        waitFor("the stream title", () -> text(R.id.tv_title).equals("Orquesta Sol - Rio Abajo"));
        // Nothing signals that the art lookup has ended, so the test waits a fixed second before
        // checking that the station's own image is still set.
        long until = System.currentTimeMillis() + 1000;
        waitFor("Last.fm's answer", () -> System.currentTimeMillis() > until);
        assertEquals("http://localhost:8765/img/station3.png", Constant.IMAGE);
    }

    @Test
    public void playPauseButtonsAndAudioFocusPauseAndResume() throws Exception {
        playFromHome(0, "Bachata Uno");
        click(R.id.iv_playpause);
        waitFor("pause", () -> !playing());
        // The big button's selected state marks the paused state.
        assertTrue(view(R.id.iv_playpause).isSelected());
        click(R.id.iv_playpause);
        waitFor("resume", this::playing);
        click(R.id.iv_playpause_small);
        waitFor("pause", () -> !playing());
        click(R.id.iv_playpause_small);
        waitFor("resume", this::playing);

        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // Loss pauses and gain resumes at once, so these are asserted without waiting.
        assertFalse(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing());
    }

    @Test
    public void nextAndPreviousWalkTheListAndStopAtItsEnds() throws Exception {
        playFromHome(3, "Merengue Mix");
        // On the last station forward is disabled; drawer item 0 then goes back Home so the grid
        // can be tapped again.
        assertFalse(view(R.id.btnForward).isEnabled());
        ((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(null, 0, 0);
        playFromHome(0, "Bachata Uno");
        assertFalse(view(R.id.btnBackward).isEnabled());
        assertTrue(view(R.id.btnForward).isEnabled());
        // The notification's "next" action moves exactly one station forward.
        sendNotificationButton("send_to_service_data_N");
        waitForStation("Bachata Dos");
        click(R.id.btnForward);
        click(R.id.btnForward);
        waitForStation("Merengue Mix");
        assertFalse(view(R.id.btnForward).isEnabled());
        assertTrue(view(R.id.btnBackward).isEnabled());
        click(R.id.btnBackward);
        waitForStation("Salsa Caliente");
        assertTrue(view(R.id.btnForward).isEnabled());
    }

    private void sendNotificationButton(String action) throws Exception {
        // FLAG_NO_CREATE only returns a PendingIntent that already exists with request code 1000
        // and this action, so the test sends the one the player registered; if none exists,
        // getBroadcast returns null and send fails the test.
        PendingIntent.getBroadcast(app(), 1000, new Intent(action), PendingIntent.FLAG_NO_CREATE).send();
    }

    @Test
    public void notificationButtonsControlPlayback() throws Exception {
        playFromHome(2, "Salsa Caliente");
        // The same action pauses and then resumes; the _N and _P actions step forward and back.
        sendNotificationButton("send_to_service_data");
        waitFor("pause", () -> !playing() && view(R.id.iv_playpause).isSelected());
        sendNotificationButton("send_to_service_data");
        waitFor("resume", this::playing);
        sendNotificationButton("send_to_service_data_N");
        waitForStation("Merengue Mix");
        sendNotificationButton("send_to_service_data_P");
        waitForStation("Salsa Caliente");
        waitFor("the stream title", () -> text(R.id.tv_title).equals("Orquesta Sol - Rio Abajo"));
        // This action stops the BASS channel and takes the service out of the foreground.
        sendNotificationButton("send_to_service_data1");
        waitFor("close", () -> BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_STOPPED);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void whenTheServiceStopsTheScreenCloses() throws Exception {
        playFromHome(0, "Bachata Uno");
        service.destroy();
        service = null;
        // Destroying the service is expected to finish the activity.
        waitFor("the screen to close", activity::isFinishing);
    }

    @Test
    public void aPlaylistStationsPlayerGoesWhenAnotherStationPlays() throws Exception {
        playFromHome(0, "Bachata Uno");
        ArrayList<CurrentPlayListBean> list = new ArrayList<>();
        for (String name : new String[]{"one", "two"}) {
            String url = "http://localhost:8765/" + name + ".m3u8";
            // Both .m3u8 URLs are registered with ShadowMediaPlayer as 60000 ms of media so that
            // MediaPlayer can prepare and play them; the third entry is a plain stream.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
            list.add(new CurrentPlayListBean(url, name, ""));
        }
        list.add(new CurrentPlayListBean("http://localhost:8765/stream/3", "Salsa Caliente", ""));
        activity.SetList(list, 0);
        // A playlist plays through BassService.mediaPlayer, while the BASS channel stays idle,
        // which the check that playing() is false confirms.
        waitFor("the first playlist", () -> BassService.mediaPlayer != null && BassService.mediaPlayer.isPlaying());
        MediaPlayer first = BassService.mediaPlayer;
        assertFalse(playing());

        click(R.id.btnForward);
        waitFor("the second playlist", () -> BassService.mediaPlayer != first && BassService.mediaPlayer.isPlaying());
        // Moving on releases the first player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Pause acts on the stream that plays, not on the last playlist's player
        click(R.id.btnForward);
        waitForStation("Salsa Caliente");
        click(R.id.iv_playpause);
        waitFor("pause", () -> !playing());
    }

    @Test
    public void aStreamThatCannotBeReachedIsReportedOffline() throws Exception {
        playFromHome(0, "Bachata Uno");
        ArrayList<CurrentPlayListBean> list = new ArrayList<>();
        // stream/99 is a URL no stream answers on.
        list.add(new CurrentPlayListBean("http://localhost:8765/stream/99", "Gone FM", ""));
        activity.SetList(list, 0);
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Station Offline", shadowOf(dialog).getMessage().toString());
        assertEquals("Not Playing", text(R.id.txtStreamStatus));
        // Only the BASS channel not playing is asserted, not any particular stopped state.
        assertNotEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(BassService.chan));
    }
}
