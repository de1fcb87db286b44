/*
 * Plays internet radio streams and local audio files through the BASS audio library as a bound
 * Android service that runs in the foreground, and plays `.m3u8` URLs through a `MediaPlayer`
 * instead. Clients either bind and call `playNextSong`, or send broadcasts carrying an
 * `activityMessage` code; `RequestDataBroadCast` turns each code into pause, resume, seek,
 * recording or notification changes. `OpenURL` opens a stream on a worker thread, and a request
 * counter guarded by `lock` lets only the newest request become `chan`. The `timer` runnable then
 * waits for buffering, publishes tags and starts playback, while `timer_duration` reports the
 * position every second. Status goes to the UI as local `senddata` broadcasts with a
 * `serviceMessage` code, all built on the single `intentForActivity` that `onStartCommand`
 * creates, so `onStartCommand` must run before any of that code. While `isRec` is set,
 * `StatusProc` appends downloaded bytes to a temporary file.
 */
package app.radioservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import app.constant.Constant;
import app.preference.MyPreference;
import app.util.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.NotificationTarget;
import com.un4seen.bass.BASS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import stw.app21.R;
import stw.bachataradio21.HomeActivityNew;

public class BassService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Static play/pause flag: `onAudioFocusChange` reads it to decide whether output resumes when
     * focus returns. The play and resume paths set it true, and pause, close and destroy set it
     * false.
     */
    public static boolean isMusicPlaying;
    /**
     * Extension of the recording temp file in `StatusProc`; `onDestroy` and message code 26 reset
     * it to `.mp3`.
     */
    public static String fileformat = ".mp3";
    /**
     * Non-null only after an `.m3u8` URL was opened; the pause, resume and close handlers check
     * for it to choose between `MediaPlayer` and BASS.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * BASS handle of the current stream, or 0 when the last open failed; `OpenURL` assigns it only
     * inside `lock` after checking that its request is still the newest.
     */
    public static int chan;
    /**
     * Guards `req` and the handover of a new handle into `chan` between concurrent `OpenURL`
     * threads.
     */
    Object lock = new Object();
    private boolean isRec;
    private AudioManager mAudioManager;
    private String fileToPlay = "";
    /**
     * Stays open across `StatusProc` calls so that each recorded chunk is appended to the same
     * file until recording is switched off.
     */
    private FileChannel fileChannel;
    private File file;
    /**
     * True for http/https sources, false for local files; it decides whether `timer` waits for the
     * buffer to fill and reads tags, or starts playing at once.
     */
    private boolean isFileFromUrl = true;
    private PendingIntent pendIntent;
    /**
     * Class used for the client Binder. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class BassServiceBinder extends Binder {
        /**
         * Hands out the live service instance, so bound clients call its methods directly on the
         * same object.
         */
        public BassService getService() {
            // Return this instance of BassService so clients can call public methods
            return BassService.this;
        }
    }

    // Binder given to clients
    private final IBinder mBinder = new BassServiceBinder();
    /**
     * Created with no looper argument while `onCreate` runs on the main thread, so `timer` runs
     * there even though `OpenURL` posts it from a worker thread.
     */
    Handler handler = new Handler();
    Handler handler_duration = new Handler();
    /**
     * Incremented once per `OpenURL` run under `lock`; each stream carries its own number `r`, and
     * any stream whose `r` no longer equals `req` is discarded.
     */
    int req; // request number/counter
    private RequestDataBroadCast requestBroadCast;
    private MyPreference myPreference;
    private Intent intentForActivity;
    /**
     * Every audio-focus loss code is negative and gain is positive, so `<= 0` covers both
     * permanent and transient loss. This pauses all BASS output but leaves a `MediaPlayer`
     * untouched.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange <= 0) {//LOSS_AUDIOFOCUS
            BASS.BASS_Pause();
        } else {//GAIN AUDIOFOCUS
            if (isMusicPlaying)
                BASS.BASS_Start();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Called when the service is created
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.error("Service Created.....");
        // Device -1 selects the default output at 44100 Hz. On failure the method returns before
        // focus, receivers and both runnables are set up.
        if (!BASS.BASS_Init(-1, 44100, 0))
            return;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        myPreference = MyPreference.getInstance(getApplicationContext());
        requestBroadCast = new RequestDataBroadCast();
        // One receiver serves four global actions, which the notification buttons send, plus the
        // local `sleeper_time_broadcast`, which `onReceive` ignores.
        registerReceiver(requestBroadCast, new IntentFilter("send_to_service_data"));
        registerReceiver(requestBroadCast, new IntentFilter("send_to_service_data1"));
        registerReceiver(requestBroadCast, new IntentFilter("send_to_service_data_N"));
        registerReceiver(requestBroadCast, new IntentFilter("send_to_service_data_P"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(requestBroadCast, new IntentFilter("sleeper_time_broadcast"));
        // Loads the AAC plugin so BASS can decode AAC streams; the returned plugin handle is only
        // logged.
        Log
                .e("Main", "Logger Value  l;;l;l;  " + BASS.BASS_PluginLoad("libbass_aac.so", 0));

        BASS.BASS_SetConfig(21, 1);
        BASS.BASS_SetConfig(15, 0);

        // For URLs it re-posts itself every 50 ms until the buffer is more than 75% full or the
        // download has disconnected, then publishes station name and title, installs the syncs and
        // starts playback. For local files it installs only the end sync and plays.
        timer = new Runnable() {
            public void run() {
                if(isFileFromUrl) {
                    Log.e("Calling", " Runnable:---");
                    long pos = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_BUFFER); // position in buffer
                    // Example: 60000 bytes buffered out of an end position of 100000 gives 60, so
                    // the UI sees "buffering... 60%" and another check runs 50 ms later.
                    long progress = pos * 100 / BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_END); // as a percentage
                    Log.d("position--", BASS.BASS_StreamGetFilePosition(chan, 0) + "");

                    BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
                    BASS.BASS_ChannelGetInfo(chan, info);

                    // Only this stream type sets the extension to `.mp3`; any other type is just
                    // logged and leaves `fileformat` as it was.
                    if (info.ctype == 68352) {
                        fileformat = ".mp3";

                    } else {
                        Logger.error("  Type" + info.ctype);
                    }

                    // A connected-position of 0 means the download is no longer connected, so a
                    // short stream that ended before reaching 75% still starts playing.
                    if (progress > 75 || BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_CONNECTED) == 0) {
                        Object meta;

                        meta = BASS.BASS_ChannelGetTags(chan, BASS.BASS_TAG_ICY);
                        if (meta == null)
                            meta = BASS.BASS_ChannelGetTags(chan, BASS.BASS_TAG_HTTP); // got HTTP headers

                        if (meta != null) {
                            // ICY or HTTP header lines come back as a string array; for
                            // "icy-name:My Station" the text after the 9-character prefix, "My
                            // Station", is sent as message 4.
                            for (String s : (String[]) meta) {
                                if (s.regionMatches(true, 0, "icy-name:", 0, 9)) {
                                    intentForActivity.putExtra("serviceMessage", 4);
                                    intentForActivity.putExtra("message", s.substring(9));
                                    LocalBroadcastManager.getInstance(
                                            getApplicationContext()).sendBroadcast(new Intent(intentForActivity));
                                } else if (s.regionMatches(true, 0, "icy-url:", 0, 8)) {
                                }
                            }

                        }
                        // Reads the current title once right away, because `MetaSync` only fires
                        // on later metadata changes.
                        DoMeta();
                        BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_META, 0, MetaSync, 0); // Shoutcast
                        BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_OGG_CHANGE, 0, MetaSync, 0); // Icecast/OGG
                        BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0, EndSync, 0); // download finished

                        // Passing false continues from the current position instead of restarting
                        // the channel.
                        BASS.BASS_ChannelPlay(chan, false); // start playing

                    } else {
                        intentForActivity.putExtra("serviceMessage", 4);
                        intentForActivity.putExtra("message", String.format("buffering... %d%%", progress));
                        LocalBroadcastManager.getInstance(getApplicationContext()).
                                sendBroadcast(new Intent(intentForActivity));
                        handler.postDelayed(this, 50);
                    }
                }else
                {
                    BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0, EndSync, 0); // download finished

                    BASS.BASS_ChannelPlay(chan, false); // start playing
                }
            }
        };

        // Every second while `chan` is non-zero, sends the current and total times in whole
        // seconds as message 15. Once `chan` is 0 it stops re-posting itself.
        timer_duration = new Runnable() {
            public void run() {
                if (chan != 0) {
                    intentForActivity.putExtra("serviceMessage", 15);
                    intentForActivity.putExtra("message", getCurrentPosition() + "");
                    intentForActivity.putExtra("message_total", getTotalTime() + "");
                    LocalBroadcastManager.getInstance(
                            getApplicationContext()).sendBroadcast(new Intent(intentForActivity));

                    handler_duration.postDelayed(this, 1000);
                }
            }
        };

    }

    /**
     * Called when The service is no longer used and is being destroyed
     */
    @Override
    public void onDestroy() {
        Logger.error("Service Destory.....");
        isMusicPlaying = false;
        fileformat = ".mp3";

        // Sends message 16 before `BASS_Free` releases the library and the notification is
        // removed.
        intentForActivity.putExtra("serviceMessage", 16);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));
        BASS.BASS_Free();
        if (notificationmanager != null) {
            notificationmanager.cancel(1);
        }
        stopForeground(true);
        // `unregisterReceiver` throws if the receiver was never registered, for example when
        // `BASS_Init` failed in `onCreate`; the empty catch swallows that and moves on to the
        // final cleanup.
        try {
            unregisterReceiver(requestBroadCast);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(requestBroadCast);
            mAudioManager.abandonAudioFocus(this);
        } catch (Exception e) {

        }

        // Removes pending ticks so no duration broadcast is sent after the service is gone.
        if (handler_duration != null)
            handler_duration.removeCallbacks(timer_duration);

        super.onDestroy();
    }

    public void Pause() {

    }


    /**
     * Built in `onCreate`; `OpenURL` posts it once a stream handle is obtained.
     */
    Runnable timer;

    Runnable timer_duration;

    /**
     * BASS calls this on Shoutcast metadata or OGG logical-stream changes, as installed by
     * `timer`, to refresh the title.
     */
    BASS.SYNCPROC MetaSync = new BASS.SYNCPROC() {
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            DoMeta();
        }
    };

    /**
     * Installed for every opened stream; when playback or the download ends it tells the UI
     * through message 1 "Not Playing...".
     */
    BASS.SYNCPROC EndSync = new BASS.SYNCPROC() {
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Logger.error("End Data");

            intentForActivity.putExtra("serviceMessage", 1);
            intentForActivity.putExtra("message", "Not Playing...");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));
        }
    };


    // update stream title from metadata
    void DoMeta() {
        // Shoutcast metadata is tried first; OGG comments are read only when there is no Shoutcast
        // block.
        String meta = (String) BASS.BASS_ChannelGetTags(chan, BASS.BASS_TAG_META);
        if (meta != null) { // got Shoutcast metadata

            int ti = meta.indexOf("StreamTitle='");
            if (ti >= 0) {
                // Example: for "StreamTitle='Song A';StreamUrl='';" `ti` moves 13 characters past
                // the match to the S of Song, and the substring up to "';" gives "Song A".
                ti += 13;
                String title = meta.substring(ti, meta.indexOf("';", ti));
                intentForActivity.putExtra("serviceMessage", 3);
                intentForActivity.putExtra("message", title);
                // "NA" marks a missing artist, so `updateNotification` shows the title alone.
                Constant.ARTIST = "NA";
                Constant.ALBUM = title;
                LocalBroadcastManager.getInstance(
                        getApplicationContext()).sendBroadcast(new Intent(intentForActivity));

            }
        } else {
            // OGG comments are matched case-insensitively on "artist=" and "title="; nothing is
            // sent when no title is present, even if there is an artist.
            String[] tags = (String[]) BASS.BASS_ChannelGetTags(chan, BASS.BASS_TAG_OGG);
            if (tags != null) { // got Icecast/OGG tags
                String artist = null, title = null;
                for (String s : tags) {
                    if (s.regionMatches(true, 0, "artist=", 0, 7))
                        artist = s.substring(7);
                    else if (s.regionMatches(true, 0, "title=", 0, 6))
                        title = s.substring(6);
                }
                if (title != null) {
                    if (artist != null) {
                        intentForActivity.putExtra("serviceMessage", 3);
                        // Sent as "title - artist", while `Constant` keeps the two parts separate
                        // for the notification.
                        intentForActivity.putExtra("message", title + " - " + artist);
                        Constant.ALBUM = title;
                        Constant.ARTIST = artist;
                        LocalBroadcastManager.getInstance(
                                getApplicationContext()).sendBroadcast(new Intent(intentForActivity));

                    } else {
                        intentForActivity.putExtra("serviceMessage", 3);
                        intentForActivity.putExtra("message", title);
                        Constant.ALBUM = title;
                        Constant.ARTIST = "NA";
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recreated on every start command; every status broadcast copies this intent, so it must
        // exist before any playback, sync or broadcast code runs.
        intentForActivity = new Intent("senddata");

        // The system does not recreate the service with a null intent after killing it.
        return START_NOT_STICKY;
    }


    /**
     * Frees the current channel and opens the new source on a worker thread so network or file I/O
     * stays off the caller's thread. It then restarts BASS output in case it was paused, marks
     * playing and posts the notification, all before the stream has opened.
     */
    public void playNextSong(String songPath) {

        BASS.BASS_StreamFree(chan);

        new Thread(new OpenURL(songPath)).start();

        BASS.BASS_Start();

        isMusicPlaying = true;


        CreateNotification();
    }

    /**
     * Only sets the flag; `StatusProc` checks it on every downloaded chunk to start appending or
     * to close the file.
     */
    public void download(boolean isRec) {
        this.isRec = isRec;
    }

    public int getChannel()
    {
        return chan;
    }

    class RunnableParam implements Runnable {
        Object param;

        RunnableParam(Object p) {
            param = p;
        }

        public void run() {

        }
    }

    /**
     * Null until `CreateNotification` runs, which is why `onDestroy` checks it.
     */
    NotificationManager notificationmanager;


    /**
     * Opens one source on a background thread. Playlists ending in `.m3u8` go to `MediaPlayer`,
     * other http/https URLs to `BASS_StreamCreateURL`, and anything else to
     * `BASS_StreamCreateFile`. The newest request then claims `chan` and schedules both runnables.
     */
    public class OpenURL implements Runnable {

        String url;

        public OpenURL(String url) {
            this.url = url;
        }

        public void run() {
            int r, c = 0;
            synchronized (lock) { // make sure only 1 thread at a time can do the following
                // Takes this request's ticket; it is also passed to `StatusProc` as user data so
                // stale downloads can be recognised.
                r = ++req; // increment the request counter for this request
            }
            // Frees the old stream and any old `MediaPlayer` before opening the new source, so two
            // sources never play at once.
            BASS.BASS_StreamFree(chan); // close old stream
            if (mediaPlayer != null) { // and the old playlist's player
                mediaPlayer.release();
                mediaPlayer = null;
            }
            intentForActivity.putExtra("serviceMessage", 1);
            intentForActivity.putExtra("message", "Connecting...");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));

            if (this.url.startsWith("http:") || this.url.startsWith("https:")) {

                if (this.url.endsWith(".m3u8")) {
                    isFileFromUrl = true;

                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(this.url);
                        // `prepare` blocks until the playlist is ready, which is acceptable here
                        // because this runs off the main thread. Any failure sends message 2.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        intentForActivity.putExtra("serviceMessage", 2);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));
                    }
                } else {
                    isFileFromUrl = true;
                    // BLOCK streams in pieces without keeping the whole download; STATUS makes
                    // BASS pass the HTTP/ICY headers and data to `StatusProc`; AUTOFREE frees the
                    // channel when it stops. On failure `c` stays 0.
                    c = BASS.BASS_StreamCreateURL(this.url, 0, BASS.BASS_STREAM_BLOCK | BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_AUTOFREE, StatusProc, r);
                }
            } else {
                isFileFromUrl = false;
                c = BASS.BASS_StreamCreateFile(this.url, 0, 0, 0);
            }

            // The `.m3u8` path ends here; `chan` is not reassigned and neither runnable is
            // scheduled.
            if (!this.url.endsWith(".m3u8")) {
                synchronized (lock) {
                    // Example: two quick taps start requests 1 and 2. If request 1's create call
                    // returns after request 2 raised `req` to 2, then 1 != 2 and that stream is
                    // freed without touching `chan`.
                    if (r != req) { // there is a newer request, discard this stream
                        if (c != 0)
                            BASS.BASS_StreamFree(c);
                        return;
                    }
                    chan = c; // this is now the current stream
                }

                // A 0 handle means the create call failed; the UI gets message 2 and no runnables
                // are posted.
                if (chan == 0) {
                    intentForActivity.putExtra("serviceMessage", 2);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));

                } else {
                    Log.e("OpenURL:>", "OpenURL:->Play Song");
                    // Posted through handlers bound to the main thread, so tag handling and
                    // duration reports run there and not on this worker.
                    handler.postDelayed(timer, 50);
                    handler_duration.postDelayed(timer_duration, 1000);
                }
            }
        }
    }

    /**
     * BASS calls this with downloaded data; with the STATUS flag a call with a buffer and length 0
     * carries the HTTP/ICY headers. `user` is the request ticket, so data from streams replaced by
     * a newer request is ignored.
     */
    BASS.DOWNLOADPROC StatusProc = new BASS.DOWNLOADPROC() {
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
            if (buffer != null && length == 0 && (Integer) user == req) { // got HTTP/ICY tags, and this is still the current request
                try {
                    CharsetDecoder d = Charset.forName("ISO-8859-1").newDecoder();

                    // Copies the remaining header bytes; `put` leaves `bf` at its limit, so the
                    // rewind that follows is needed or decoding would see an empty buffer.
                    ByteBuffer bf = ByteBuffer.allocate(buffer.limit());

                    bf.put(buffer);
                    ((Buffer) bf).position(0);

                    // The header block is a series of NUL-separated strings, decoded as ISO-8859-1
                    // and then split on `\0`.
                    String tags = d.decode(bf).toString();


                    String[] splits = tags.split("\0");

                } catch (Exception e) {
                    return;
                }

                long pos = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_BUFFER); // position in buffer
                long progress = pos * 100 / BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_END); // as a percentage
            }
            if (buffer != null && (Integer) user == req){

                if (isRec) {

                    // Every chunk of the current request while recording goes to `temp_radio` plus
                    // the current extension in `DOWNLOAD_PATH`. The stream opens in append mode,
                    // so a later recording continues the same file.
                    file = new File(Constant.DOWNLOAD_PATH + "/temp_radio" + fileformat);
                    try {
                        // One stream for the whole recording; it is closed when recording stops
                        if (fileChannel == null || !fileChannel.isOpen())
                            fileChannel = new FileOutputStream(file, true).getChannel();
                        fileChannel.write(buffer);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When recording is off, the next chunk closes the open channel; a closed
                    // channel is reopened the next time recording starts.
                    try {
                        if (fileChannel != null)
                            fileChannel.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public void setNotificationTitle(String fileToPlay)
    {
        this.fileToPlay = fileToPlay;
    }

    void setUpAsForeground(String text) {

    }

    /**
     * Close-button broadcasts stop the `MediaPlayer` if there is one, otherwise they free the BASS
     * channel and drop the foreground notification. Every other action is dispatched on its
     * `activityMessage` code, where a missing code reads as 0 and matches no case.
     */
    private class RequestDataBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (!intent.getAction().equalsIgnoreCase(("sleeper_time_broadcast"))) {
                if (intent.getAction().equalsIgnoreCase(("send_to_service_data1"))) {
                    try {
                        if (mediaPlayer != null)
                            mediaPlayer.stop();
                        else {
                            BASS.BASS_StreamFree(chan);
                            stopForeground(true);
                        }

                    } catch (Exception e) {
                    }
                } else {
                    int position = intent.getIntExtra("activityMessage", 0);
                    Log.d("position", "" + position);
                    switch (position) {

                        case 22:
                            isRec = intent.getExtras().getBoolean("recStatus");
                            break;

                        case 20: {
                            updateNotification("albumart");
                            break;
                        }

                        // Play/pause toggle from the notification button. It swaps the icon and
                        // re-posts the foreground notification so the change shows, tells the UI
                        // through message 12, then pauses or restarts BASS output; it needs
                        // `CreateNotification` to have built `remoteViews`.
                        case 29:

                            if (isMusicPlaying) {
                                remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_play_button);
                                startForeground(1, foregroundNote);
                                isMusicPlaying = false;

                                intentForActivity.putExtra("serviceMessage", 12);
                                intentForActivity.putExtra("message", "pause");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));

                                BASS.BASS_Pause();

                            } else {
                                remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_pause_button);
                                startForeground(1, foregroundNote);
                                isMusicPlaying = true;

                                intentForActivity.putExtra("serviceMessage", 12);
                                intentForActivity.putExtra("message", "play");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));
                                BASS.BASS_Start();

                            }

                            break;
                        // Removes notification 1 and resets state, but leaves the audio output as
                        // it is.
                        case 26:

                            notificationmanager.cancel(1);
                            isMusicPlaying = false;
                            fileformat = ".mp3";

                            break;

                        // 27 greys out Next and enables Previous; 28 does the reverse. Both
                        // re-post the notification to apply it.
                        case 27:
                            remoteViews.setBoolean(R.id.btnNext, "setEnabled", false);
                            remoteViews.setBoolean(R.id.btnPrevious, "setEnabled", true);
                            startForeground(1, foregroundNote);

                            break;

                        case 28:
                            remoteViews.setBoolean(R.id.btnNext, "setEnabled", true);
                            remoteViews.setBoolean(R.id.btnPrevious, "setEnabled", false);
                            startForeground(1, foregroundNote);

                            break;

                        // The notification's Next and Previous buttons only report messages 13 and
                        // 14 and restart output; choosing the other station is left to whoever
                        // receives those messages.
                        case 30:
                            remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_pause_button);
                            startForeground(1, foregroundNote);
                            isMusicPlaying = true;

                            intentForActivity.putExtra("serviceMessage", 13);
                            intentForActivity.putExtra("message", "next");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));

                            BASS.BASS_Start();
                            break;

                        case 31:
                            remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_pause_button);
                            startForeground(1, foregroundNote);
                            isMusicPlaying = true;

                            intentForActivity.putExtra("serviceMessage", 14);
                            intentForActivity.putExtra("message", "prev");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));

                            BASS.BASS_Start();
                            break;

                        // Pause (24) and resume (25) from the UI act on the `MediaPlayer` when one
                        // exists, otherwise on BASS output, and update the notification icon.
                        case 24:
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                                updateNotification("pause");
                                isMusicPlaying = false;
                            } else {
                                BASS.BASS_Pause();
                                updateNotification("pause");
                                isMusicPlaying = false;
                            }

                            break;

                        case 25:
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                                updateNotification("play");
                                isMusicPlaying = true;
                            } else {
                                BASS.BASS_Start();
                                updateNotification("play");
                                isMusicPlaying = true;
                            }
                            break;

                        // Replays the last saved station URL from preferences through the same
                        // `playNextSong` path.
                        case 21:
                            Logger.error("Play Song..." + myPreference.getLastAlbumURL());
                            fileToPlay =
                                    myPreference.getLastAlbumURLTitle() + " - " + "playing";

                            playNextSong(myPreference.getLastAlbumURL());

                            break;

                        case 23:
                            DoMeta();
                            break;

                        // The progress value is in seconds; `seekTo` converts it to a byte
                        // position.
                        case 32:
                            int progress = intent.getExtras().getInt("progress");
                            Log.d("progress--", progress + "");
                            seekTo(progress);

                            break;

                        default:
                            break;
                    }
                }
            }
        }

    }

    RemoteViews remoteViews;
    Notification foregroundNote;
    NotificationCompat.Builder builder;
    NotificationTarget notificationTarget;

    /**
     * "pause" (exact match) and "play" (any case) only swap the button icon. Any other value
     * reloads the station image into the notification and refreshes the station and title text.
     * The `NullPointerException` catch covers calls made before `CreateNotification` has built the
     * views.
     */
    void updateNotification(String strType) {

        try {
            if (strType.equals("pause")) {
                remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_play_button);
                startForeground(1, foregroundNote);
                isMusicPlaying = false;
            } else if(strType.equalsIgnoreCase("play")){
                remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_pause_button);
                startForeground(1, foregroundNote);
                isMusicPlaying = true;
            }else
            {
                 Glide.with(getApplicationContext())
                        .load(Constant.IMAGE)
                        .asBitmap()
                        .placeholder(R.drawable.app_icon_grey)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(notificationTarget);

                String stationName = MyPreference.getInstance(getApplicationContext()).
                        getLastAlbumURLTitle();

                remoteViews.setTextViewText(R.id.tv_station, stationName);
                // Shows the title alone when the artist carries the "NA" marker set by `DoMeta`.
                if (Constant.ARTIST.equalsIgnoreCase("NA")) {
                    remoteViews.setTextViewText(R.id.tv_title, Constant.ALBUM);
                } else {
                    remoteViews.setTextViewText(R.id.tv_title, Constant.ALBUM + " - " + Constant.ARTIST);
                }
                startForeground(1, foregroundNote);

            }
        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the custom notification. On Android O and later it first creates the low-importance
     * "Notif" channel. Its buttons broadcast the actions registered in `onCreate` with codes 29,
     * 30 and 31 and the close action, and tapping it opens `HomeActivityNew`. It then starts the
     * foreground with id 1, the id every later update reuses.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void CreateNotification() {
        String stationName = MyPreference.getInstance(getApplicationContext()).
                getLastAlbumURLTitle();
        long eventtime = System.currentTimeMillis();
        Context context = getApplicationContext();

        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);

        remoteViews.setTextViewText(R.id.tv_station, stationName);
        remoteViews.setTextViewText(R.id.tv_title, "");
        remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_pause_button);
        notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new
                    NotificationChannel("Notif", "name", NotificationManager.IMPORTANCE_LOW);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            notificationmanager.createNotificationChannel(notificationChannel);
        }

        builder = new NotificationCompat.Builder(this, "Notif");

        foregroundNote = builder
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setOngoing(true)
                .setContent(remoteViews)
                .setPriority(Notification.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigPictureStyle())
                .build();

        Intent aIntent = new Intent(context, HomeActivityNew.class);
        PendingIntent Pintent = PendingIntent.getActivity(context, 0, aIntent, 0);
        foregroundNote.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent notificationIntent;

        PendingIntent pendingNotificationIntent;

        // Creates PendingIntent
        notificationIntent = new Intent(
                "send_to_service_data");
        notificationIntent.putExtra("activityMessage",
                29);
        // All broadcast PendingIntents share request code 1000 but differ in action, so they stay
        // separate; `FLAG_UPDATE_CURRENT` refreshes their extras on each rebuild.
        pendingNotificationIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 1000, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.btnPlayPause, pendingNotificationIntent);

        Intent notificationIntent2;

        // Creates PendingIntent
        notificationIntent2 = new Intent(
                "send_to_service_data_N");
        notificationIntent2.putExtra("activityMessage",
                30);
        PendingIntent pendingNotificationIntent2 = PendingIntent.getBroadcast(
                getApplicationContext(), 1000, notificationIntent2,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.btnNext, pendingNotificationIntent2);
        //----------------------------------------------------------------------------


        Intent notificationIntent3;

// Creates PendingIntent
        notificationIntent3 = new Intent(
                "send_to_service_data_P");
        notificationIntent3.putExtra("activityMessage",
                31);
        PendingIntent pendingNotificationIntent3 = PendingIntent.getBroadcast(
                getApplicationContext(), 1000, notificationIntent3,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, pendingNotificationIntent3);

        Intent notificationIntent1;

        // Creates PendingIntent
        notificationIntent1 = new Intent(
                "send_to_service_data1");
        // Code 1 is never read; the close button is recognised by its action alone.
        notificationIntent1.putExtra("activityMessage",
                1);
        PendingIntent pendingNotificationIntent1 = PendingIntent.getBroadcast(
                getApplicationContext(), 1000, notificationIntent1,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.btnClose, pendingNotificationIntent1);
        //----------------------------------------------------------------------------

        notificationIntent1 = new Intent(getApplicationContext(), HomeActivityNew.class);

        // Both activity PendingIntents share request code 1000 and target class and differ only in
        // extras and flags, so the later call updates the same PendingIntent.
        PendingIntent piStationName = PendingIntent.getActivity(getApplicationContext(),
                1000, notificationIntent1,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.iv_station, piStationName);

        notificationIntent1 = new Intent(getApplicationContext(), HomeActivityNew.class);

        notificationIntent1.putExtra("comefrom", "music_player");
        notificationIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent piIvAlbumArt = PendingIntent.getActivity(getApplicationContext(),
                1000, notificationIntent1,
                PendingIntent.FLAG_UPDATE_CURRENT);


        // Uses the same views for the expanded layout, so both layouts show the same buttons and
        // text.
        foregroundNote.bigContentView = remoteViews;
        foregroundNote.contentIntent = Pintent;

        // When Glide finishes loading the bitmap into `iv_station`, this target re-posts
        // notification id 1 with it.
        notificationTarget = new NotificationTarget(context, remoteViews, R.id.iv_station, foregroundNote, 1);
        Log.d("image_url", Constant.IMAGE);
        // "yy" means there is no station image: show the default icon
        if (Constant.IMAGE.equalsIgnoreCase("yy")) {
            Glide.with(getApplicationContext())
                    .load(R.drawable.app_icon_grey)
                    .asBitmap()
                    .placeholder(R.drawable.app_icon_grey)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(notificationTarget);
        } else {
            Glide.with(getApplicationContext())
                    .load(Constant.IMAGE)
                    .asBitmap()
                    .placeholder(R.drawable.app_icon_grey)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(notificationTarget);
        }

        // Moves the service into the foreground with the new notification; every update afterwards
        // calls `startForeground` again with the same id.
        startForeground(1, foregroundNote);

    }

    public int getCurrentPosition() {
        // Reads the playback position in bytes and converts it to seconds, truncated; for example
        // 3.9 s becomes 3.
        long pos = BASS.BASS_ChannelGetPosition(chan, BASS.BASS_POS_BYTE);
        return (int) BASS.BASS_ChannelBytes2Seconds(chan, pos);
    }

    public int getTotalTime() {
        // Uses the channel's full length in bytes, converted and truncated to whole seconds in the
        // same way.
        long len = BASS.BASS_ChannelGetLength(chan, BASS.BASS_POS_BYTE);
        return (int) BASS.BASS_ChannelBytes2Seconds(chan, len);
    }

    public void seekTo(int pos) {
        // Converts the target second to a byte offset on the current channel before seeking.
        BASS.BASS_ChannelSetPosition(chan, BASS.BASS_ChannelSeconds2Bytes(chan, pos), BASS.BASS_POS_BYTE);
    }

}
