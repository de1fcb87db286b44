/*
 * Tests recording a playing stream to a file and the recordings screen that lists it. Together
 * they cover checking the saved bytes and the length in the list, playing, seeking, pausing,
 * sharing, saving, setting the file as a contact's ringtone and deleting it. A second test writes
 * a file of over a minute straight into Constant.DOWNLOAD_PATH to check long durations.
 * ContactsStandIn answers the contact queries the ringtone step makes and keeps what it is asked
 * to update. openDescriptors and indexOf are helpers for checking open files and bytes.
 */
package stw.bachataradio21;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.SeekBar;

import app.bean.CurrentPlayListBean;
import app.constant.Constant;
import app.radioservice.BassService;

import com.un4seen.bass.BASS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stw.app21.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordingTest extends AppTestBase {

    @Test
    public void recordingSavesTheStreamListsPlaysSeeksAndDeletesIt() throws Exception {
        playFromHome(1, "Bachata Dos");
        startRecording();
        click(R.id.btnForward);
        // While recording, forward is refused with a toast.
        assertEquals("Please stop recording first", ShadowToast.getTextOfLatestToast());
        long until = System.currentTimeMillis() + 1500;
        // Waits a second and a half of wall time so some of the stream reaches the temp file.
        waitFor("a part of the recording", () -> System.currentTimeMillis() > until);
        // The temp file is written through one open stream, not a new one for every chunk
        assertEquals(1, openDescriptors("temp_radio.mp3"));
        File file = stopRecording("evening", 1500);
        assertTrue(file.isFile());
        // Saving moves the data out of temp_radio.mp3 and leaves no temp file behind.
        assertFalse(new File(Constant.DOWNLOAD_PATH, "temp_radio.mp3").exists());

        // The file holds a run of the stream's audio: stream.mp3 looped, without the ICY metadata
        byte[] recorded = Files.readAllBytes(file.toPath());
        byte[] stream = Files.readAllBytes(new File("stubs/data/stream.mp3").toPath());
        // Three copies are enough because the recording is shorter than two copies: a run starting
        // anywhere in the first copy, even at its last byte, ends before the end of the third.
        byte[] loop = new byte[stream.length * 3];
        for (int i = 0; i < 3; i++)
            System.arraycopy(stream, 0, loop, i * stream.length, stream.length);
        // The lower bound of 4000 bytes is about one second at 4 bytes a millisecond.
        assertTrue(recorded.length > 4000 && recorded.length < stream.length * 2);
        assertTrue(indexOf(loop, recorded) >= 0);

        ListView rows = openRecordings();
        CurrentPlayListBean row = (CurrentPlayListBean) rows.getAdapter().getItem(0);
        assertEquals("evening.mp3", row.getStation_name());
        // 32 kbit/s: 4 bytes a millisecond
        assertEquals(recorded.length / 4.0, row.getAudio_duration(), 100);

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        waitFor("the file playing", () -> BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_PLAYING);
        final SeekBar seekBar = (SeekBar) view(R.id.seekbar);
        waitFor("the seek bar", () -> seekBar.isShown() && seekBar.getMax() > 0 && seekBar.getProgress() >= 1);
        // Progress 0 with fromUser true seeks back to the start, so the byte position drops below
        // the figure the test treats as one second.
        activity.onProgressChanged(seekBar, 0, true);
        waitFor("the seek", () -> BASS.BASS_ChannelGetPosition(BassService.chan, BASS.BASS_POS_BYTE) < 44100 * 4);

        // Pause and play go on from where the file was; the small button pauses it too
        waitFor("half a second played", () -> BASS.BASS_ChannelGetPosition(BassService.chan, BASS.BASS_POS_BYTE) > 44100 * 2);
        // The position before the pause is kept, so resuming is shown to go on from there rather
        // than restart.
        long played = BASS.BASS_ChannelGetPosition(BassService.chan, BASS.BASS_POS_BYTE);
        click(R.id.iv_playpause);
        waitFor("pause", () -> !playing());
        click(R.id.iv_playpause);
        waitFor("resume", this::playing);
        assertTrue(BASS.BASS_ChannelGetPosition(BassService.chan, BASS.BASS_POS_BYTE) >= played);
        click(R.id.iv_playpause_small);
        // The small button's pause is checked right after the looper idles, without polling.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing());
        assertTrue(view(R.id.iv_playpause).isSelected());

        click(R.id.iv_share2);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        // The app that receives it can read the recording
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        File received = new File(app().getCacheDir(), "received.mp3");
        try (InputStream in = app().getContentResolver().openInputStream(shared)) {
            Files.copy(in, received.toPath());
        }
        assertArrayEquals(recorded, Files.readAllBytes(received.toPath()));
        click(R.id.iv_download);
        assertEquals("Saved to files", ShadowToast.getTextOfLatestToast());

        // ContactsStandIn is registered under the contacts authority before the tap, so the picker
        // result and the lookup that follows are answered by it.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        click(R.id.iv_ringtone);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
        // The picked data row resolves to Ana at 555 0100; the lookup by that number gives id 7
        // and key ana-7, and confirming updates that contact.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/42")));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ContactsContract.Contacts.getLookupUri(7, "ana-7"), ContactsStandIn.updated);
        // The ringtone stored is the file URI of the saved recording.
        assertEquals(Uri.fromFile(file).toString(), ContactsStandIn.ringtone);

        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm Delete...", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion happens when the main looper idles after the confirm button.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void aRecordingOverAMinuteIsListedWithItsWholeLength() throws Exception {
        // 75 s of the stream's audio (32 kbit/s) saved as a recording
        byte[] stream = Files.readAllBytes(new File("stubs/data/stream.mp3").toPath());
        try (FileOutputStream out = new FileOutputStream(new File(Constant.DOWNLOAD_PATH, "long.mp3"))) {
            // 75 s at 4000 bytes a second is 300000 bytes; the loop writes whole copies of
            // stream.mp3 until it reaches at least that, so the file may run up to one copy past
            // it.
            for (int written = 0; written < 75 * 4000; written += stream.length)
                out.write(stream);
        }
        CurrentPlayListBean row = (CurrentPlayListBean) openRecordings().getAdapter().getItem(0);
        assertEquals("long.mp3", row.getStation_name());
        assertTrue(row.getAudio_duration() > 75000);
        // A total of over 75000 ms is formatted with a minutes field of 01.
        assertTrue(row.getAudio_tolal_duration().startsWith("01:"));
    }

    private static long openDescriptors(String name) throws Exception {
        // Lists /proc/self/fd, which exists only on Linux, and follows each link to the file it
        // names.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().endsWith(name);
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    /** A stand-in for the contacts provider, which Robolectric lacks: one contact, Ana, 555 0100. */
    public static class ContactsStandIn extends ContentProvider {
        /**
         * Static so the test can read what the provider instance that Robolectric created
         * recorded; these fields are not reset between tests.
         */
        static Uri updated;
        static String ringtone;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone lookups match only the exact last path segment 5550100; any other number gets
            // an empty cursor with the same columns.
            if (uri.getPath().startsWith("/phone_lookup/")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "lookup"});
                if (uri.getLastPathSegment().equals("5550100"))
                    cursor.addRow(new Object[]{7L, "ana-7"});
                return cursor;
            }
            // Every other query, such as the picked data row, returns the one contact.
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1", "display_name"});
            cursor.addRow(new Object[]{"555 0100", "Ana"});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updated = uri;
            // Keeps the URI and custom_ringtone value of the last update for the test to check.
            ringtone = values.getAsString("custom_ringtone");
            // Reports one row changed.
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Returns the first index where needle occurs in haystack, or -1; an empty needle matches at
     * 0, and the bound on i keeps haystack[i + j] in range.
     */
    private static int indexOf(byte[] haystack, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= haystack.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (haystack[i + j] != needle[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
