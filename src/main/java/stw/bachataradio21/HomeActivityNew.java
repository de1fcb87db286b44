/*
 * Runs the radio player screen. A navigation drawer swaps fragments into a container, and a
 * sliding panel shows the current station with play, skip, record, favourite, share and sleep
 * controls. A station list handed to SetList starts BassService and registers
 * RefreshDataBroadCast. From then on each user action goes to the service as an activityMessage
 * code on the one shared intentForService. The service's serviceMessage codes come back through
 * the receiver and update labels, buttons, the seek bar and track info. The play and record
 * buttons are static and keep their state in view tags ("play"/"pause", "start_rec"/"stop_rec"),
 * which later clicks, PlayNext and onDestroy read; interstitial and banner ads are shown on many
 * taps and drawer choices.
 */
package stw.bachataradio21;

import Adapters.SectionsPagerAdapter;

import Fragments.BlankFragment;
import Fragments.Fragment_Favourite;
import Fragments.Fragment_My_Stations;
import Fragments.Fragment_Recording;
import Fragments.Homefragment;
import Fragments.country_fragment;

import Preferences.FavouritePreference;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.CurrentPlayListBean;
import app.constant.Constant;
import app.database.DatabaseHelper;
import app.imageloader.ImageLoader;
import app.preference.MyPreference;
import app.radioservice.BassService;
import app.util.Logger;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.un4seen.bass.BASS;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stw.app21.R;

/**
 * The activity is itself the listener for drawer rows, control clicks and seek bar drags, so
 * onItemClick switches on row position, onClick on view id and onProgressChanged forwards drags.
 */
public class HomeActivityNew extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static final String COPA_MESSAGE = "main11";
    /**
     * Static, and reassigned from getSupportFragmentManager in onCreate, loadcat and drawer cases
     * 0 to 2 before each fragment load.
     */
    public static FragmentManager fm;
    /**
     * Static, so the receiver reaches them as HomeActivityNew.iv_playpause and
     * HomeActivityNew.iv_record; their tags hold the play and record state that onClick, PlayNext,
     * PlayPrevious and onDestroy read.
     */
    public static ImageView iv_playpause, iv_record;
    /**
     * 1 while the panel is fully open and 0 once it is fully closed, set by the slide listener in
     * AddListener; onBackPressed reads it so Back closes the panel before anything else.
     */
    public static int SLIDER_VALUE;
    /**
     * Shows elapsed recording time; its base is reset to the moment of the start tap, so it counts
     * from zero for each recording.
     */
    public static Chronometer chronometer;
    public static String PICK_CONTACT;
    public static String REC_TAG = "";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG1 = "MainActivity";
    public static boolean is_recording;
    /**
     * Static copy of the play button's tag text, "play" or "pause"; PlayNext, PlayPrevious, pause
     * and the big button's branches keep it in step with the tag.
     */
    public static String TAG = "pause";
    public static String RECIEVER_NOTI_CROSS = "com.sekhontech.noti.cross";
    public static boolean Handler_Started = false;
    /**
     * Request code for the contact picker started by the ringtone button, matched in
     * onActivityResult.
     */
    private static final int RESULT_PICK_CONTACT =16;
    /**
     * Requested all at once when the record button is tapped on API 23 and above without
     * RECORD_AUDIO granted.
     */
    private static String[] permissions = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_SETTINGS,Manifest.permission.MODIFY_AUDIO_SETTINGS,Manifest.permission.MEDIA_CONTENT_CONTROL,Manifest.permission.MODIFY_AUDIO_SETTINGS,
    Manifest.permission.WAKE_LOCK,Intent.ACTION_MEDIA_MOUNTED,Manifest.permission.CHANGE_CONFIGURATION, Manifest.permission.INTERNET};
    /**
     * Station bar; drawer cases show it again only when a station name has been set, and hide it
     * on Recordings and Favourites.
     */
    RelativeLayout player;
    public InterstitialAd interstitialAd;
    public ImageView iv_fav;
    /**
     * Index into list of the station now playing; SetList sets it and PlayNext and PlayPrevious
     * move it by one.
     */
    public int position;
    DrawerAdapter drawerAdapter;
    Toolbar toolbar;
    ListView lv_drawer;
    SeekBar seekBar;
    Preference sharedPreference;
    public boolean click_check = false;
    ActionBarDrawerToggle drawerToggle;
    TextView tv_radio_station_name,tv_radiostation ,tv_title, tv_title_small,tv_start_time,tv_finish_time,tv_titlem;
    CurrentPlayListBean currentPlayListBean;
    BlankFragment.StationsListAdapter adapter;
    SectionsPagerAdapter pagerAdapter;
    RelativeLayout relative_chronometer, relative_duration, fragment_container;
    LinearLayout linearLayout;
    ImageView iv_station, btnForward, btnBackward, iv_playpause_small, back,iv_station2;
    Animation anim;
    TextView tv;
    private boolean isReceiverRegistered = false;
    FrameLayout relative,relative_seek;
    private DrawerLayout drawerLayout;
    public int recording_state = 0;
    CurrentPlayListBean cat = new CurrentPlayListBean();
    private boolean isErrorDialogShow;
    private TextView tvBufferStatus;
    private ImageView ivImageView;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * True between the start and stop taps of a recording; a tap on a play button in the "play"
     * state is refused with a toast while it is set.
     */
    private boolean isRec;
    InputStream is = null;
    ImageView iv_uparrow,iv_share,iv_go,iv_share2,iv_download,iv_sleep,iv_background,getIv_background;
    ImageView iv_ringtone;
    SlidingUpPanelLayout slidingUpPanelLayout;
    private Chronometer chronometer1;
    private String url;
    private static final int REQUEST_PERMISSIONS = 200;
    Handler myHandler;
    MediaRecorder recorder;
    /**
     * Filled by service message 15. They are multiplied by 1000 before being formatted as
     * milliseconds, so they hold seconds; the seek bar uses them unscaled as its max and progress.
     */
    long total_duration=0,current_duration=0;
    private long currentTime;
    /**
     * Station list handed to SetList; position indexes into it, and the skip buttons are enabled
     * from its size.
     */
    private ArrayList<CurrentPlayListBean> list;
    /**
     * intentForService is the one intent every command to the service goes out on. Each send puts
     * its own activityMessage first; extras such as progress or recStatus stay on the intent and
     * travel with later sends too.
     */
    private Intent intentForService,getIntentForService_prev,intentForService_Next;
    private DatabaseHelper mDBHelper;
    private ImageLoader mImageLoader;
    private AudioManager mAudioManager ;
    private RefreshDataBroadCast refreshBroadCast;
    private final String[] STAR = {"*"};
    private Handler handler = new Handler();
    private AudioManager audioManager;
    private boolean permissionToRecordAccepted = false;
    private boolean permissionToWriteAccepted = false;
    private boolean isPermissionToWriteAccepted = false;
    private String [] permissions2 = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_SETTINGS,Manifest.permission.MODIFY_AUDIO_SETTINGS,Manifest.permission.MEDIA_CONTENT_CONTROL,Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WAKE_LOCK,Intent.ACTION_MEDIA_MOUNTED,Manifest.permission.CHANGE_CONFIGURATION, Manifest.permission.INTERNET,"android.permission.SET_ALARM",Manifest.permission.WRITE_SYNC_SETTINGS};
    SleeperTimeBroadcast mSTimeBroadcast;
    private TextView tvSleeperTimeView;
    Timer timer;
    MyTimerTask myTimerTask;
    private boolean isAdShown=true;
    private AdRequest adRequest;
    private long prevTime=0;
    private boolean isLoaded=false;
    private List<String> list123=new ArrayList();

    /**
     * Copies src into dstDir under the same name, recursing into directories. Example: src /a/b
     * with dstDir /x gives /x/b, and child /a/b/c.txt recurses as src /a/b/c.txt with dstDir /x/b,
     * giving /x/b/c.txt. Any exception is printed and swallowed, so a failure part way leaves the
     * earlier copies in place.
     */
    public static void copyFileOrDirectory(String srcDir, String dstDir) {

        try {
            File src = new File(srcDir);
            File dst = new File(dstDir, src.getName());

            if (src.isDirectory()) {

                // Each child is copied with the new directory path as its target, so nesting is
                // kept level by level.
                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1);

                }
            } else {
                copyFile(src, dst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates missing parent folders and an empty target, then copies the whole source in one
     * channel transfer starting at offset 0. An existing target is truncated by FileOutputStream
     * and overwritten. Both channels are closed in finally, even when the transfer throws.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * On API 23 and above, opens the system page where the user grants this package write access
     * to system settings, but only if that access is not yet held. The result comes back to
     * onActivityResult with request code 200, which only logs non-OK results.
     */
    public void settingPermission(){
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(getApplicationContext())) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 200);
        }
    }

    //SeekBar Start Drag
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    //SeekBar Dragging...
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are forwarded, with activityMessage 32. Service message 15 calls
        // setProgress, which also fires this callback with fromUser false; without this check each
        // position update would be sent back to the service.
        if (fromUser) {

            intentForService.putExtra("progress", progress);
            intentForService.putExtra("activityMessage", 32);
            sendBroadcast(intentForService);
        }
    }
    //SeekBar StopDrag
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    /**
     * Starts BassService if it is not running, then creates the shared intent used for every
     * broadcast to the service. It also registers the local receiver for "senddata", in place of
     * the one an earlier call registered, and resets the play and record buttons to their idle tags.
     */
    public void StartService()
    {
        Log.d("newresoponce","Service called");
        isAudioPlayService();
        intentForService = new Intent("send_to_service_data");
        mDBHelper = new DatabaseHelper(getApplicationContext());
        mImageLoader = ImageLoader.getInstance(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshBroadCast);
        refreshBroadCast = new RefreshDataBroadCast();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshBroadCast, new IntentFilter("senddata"));
        iv_playpause.setTag("play");
        iv_playpause_small.setTag("play");
        iv_playpause.setSelected(false);
        iv_playpause_small.setSelected(false);
        iv_record.setSelected(true);
        iv_record.setTag("start_rec");
    }

    /**
     * Order matters here. init binds every view before SetupToolbar and SetupDrawer use toolbar,
     * drawerLayout and the buttons, and fm must be set before the home fragment loads. The panel
     * starts hidden until a station plays, and onResume then shows or hides it from
     * BassService.isMusicPlaying.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);
        player = (RelativeLayout) findViewById(R.id.player111);

        init();
        myHandler = new Handler();
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        SetupToolbar();
        SetupDrawer();
        iv_playpause.setTag("pause");

        LoadInterstitial();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
       fm = getSupportFragmentManager();
        loadFrag(new Homefragment(), "cat", fm);
        LoadInterstitial();
        interstitialAd.show();
        LoadAd();

        // Closes this screen when the sleep timer sends sleeper_time_broadcast; onDestroy
        // unregisters it.
        mSTimeBroadcast = new SleeperTimeBroadcast();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new IntentFilter("sleeper_time_broadcast"));
        SettingsActivity.applyStoragePref(this);
        // Makes sure the recordings folder exists before recording, saving, sharing or ringtone
        // setting use paths under it.
        File file= new File(Constant.DOWNLOAD_PATH);
        if (!file.isDirectory()){
            file.mkdirs();
        }
    }

    /**
     * Initialises the Mobile Ads SDK and loads a new banner request into adView.
     */
    public void LoadAd()
    {
        MobileAds.initialize(getApplicationContext());
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }
    /**
     * Replaces the container content without adding to the back stack, so Back from such a
     * fragment falls to the panel or exit-dialog branches of onBackPressed.
     * commitAllowingStateLoss lets the swap run even after state is saved, at the cost of it not
     * being restored.
     */
    public void loadFrag(Fragment f1, String name, FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        SetFrameVisible(true);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.fragment_container, f1, name);
        ft.commitAllowingStateLoss();
    }

    /**
     * Scans the running services for BassService by class name; Integer.MAX_VALUE asks for as many
     * entries as exist.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BassService.class.getName().equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;
            }
        }
        Logger.error("  MusicPlayer Service Is not running...");
        return false;
    }
    /**
     * Starts BassService only when it is not found running, so repeated calls from StartService
     * and MyTimerTask do not send extra start commands.
     */
    public void isAudioPlayService() {
        if (!isMyServiceRunning()) {
            Log.d("newresoponce","Service audio");
            Logger.error("  MusicPlayer Service Start ...");
            startService(new Intent(HomeActivityNew.this, BassService.class));
        }
    }

    /**
     * Only passes through to super; a grant does not repeat the record tap, so the user taps
     * record again to start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows or removes the seek bar itself; ShowSeekBar toggles the duration row instead.
     */
    public void ShowSeek(boolean b) {
        if (b) {
            seekBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.GONE);
        }
    }
    /**
     * Returns true only when Play services are available. A resolvable problem shows the system
     * dialog under PLAY_SERVICES_RESOLUTION_REQUEST, any other problem finishes the activity, and
     * both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode,PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Draws the drawer icon in the restored open or closed state, which needs the toggle that
        // SetupDrawer built in onCreate.
        drawerToggle.syncState();
    }

    /**
     * Back steps down one layer at a time. An open panel is closed first, then a single back-stack
     * entry is popped and the container hidden, and only then is the exit dialog shown. An
     * interstitial show is called on every press.
     */
    @Override
    public void onBackPressed() {
        interstitialAd.show();
        if (SLIDER_VALUE == 1) {
            // Going through COLLAPSED to HIDDEN takes the panel fully off screen; SLIDER_VALUE is
            // reset here because the slide listener only sets it at the end offsets.
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            SLIDER_VALUE = 0;
        }
        else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            SetFrameVisible(false);
            getSupportFragmentManager().popBackStack();
        }
        else
            Showdialoge();
    }

    /**
     * Makes the recording at DOWNLOAD_PATH/FILE_NAME known to the media store. KitKat and later
     * scan that one file; older releases send a media-mounted broadcast with its path. Any
     * exception is swallowed, and then no toast is shown.
     */
    private void savefiledialog() {
        try {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{Constant.DOWNLOAD_PATH+"/"+Constant.FILE_NAME}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
            } else {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse(Constant.DOWNLOAD_PATH+"/"+Constant.FILE_NAME)));
            }

            Toast.makeText(HomeActivityNew.this, "Saved to files", Toast.LENGTH_SHORT).show();


        }
        catch (Exception e)
        {
        }



    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle needs the new configuration to redraw its icon for the changed size or
        // orientation.
        drawerToggle.onConfigurationChanged(newConfig);
    }

/**
 * Binds all views. Player controls are looked up inside the relative frame and top bar items on
 * the whole layout. It also wires the back, ringtone, share, download and go buttons, and hides
 * the three recording-only buttons until the Recordings drawer item shows them.
 */
public void init(){
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    lv_drawer = (ListView) findViewById(R.id.lv_drawer);
    drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
    relative = (FrameLayout) findViewById(R.id.relative);
    tv_radio_station_name = (TextView) relative.findViewById(R.id.tv_radiostationname);
    tv_radiostation = (TextView)findViewById(R.id.tv_radiostation) ;


    tv_title = (TextView) relative.findViewById(R.id.tv_title);
    tv_titlem = (TextView) findViewById(R.id.tv_titlem) ;
    tv_title.setSelected(true);
    iv_playpause = (ImageView) relative.findViewById(R.id.iv_playpause);
    iv_playpause_small = (ImageView) findViewById(R.id.iv_playpause_small);
    tv_title_small = (TextView) findViewById(R.id.tv_title_small);
           iv_station = (ImageView) relative.findViewById(R.id.iv_songimage);
   iv_station2 = (ImageView)findViewById(R.id.iv_songimage);
    btnForward = (ImageView) relative.findViewById(R.id.btnForward);
    back = (ImageView) relative.findViewById(R.id.back);
    btnBackward = (ImageView) relative.findViewById(R.id.btnBackward);
    iv_fav = (ImageView) relative.findViewById(R.id.iv_fav);
    iv_go = (ImageView) findViewById(R.id.iv_go);
    relative_chronometer = (RelativeLayout) findViewById(R.id.relative_chronometer);
    relative_duration = (RelativeLayout) findViewById(R.id.relative_duration);
    linearLayout = (LinearLayout) findViewById(R.id.linear);
    fragment_container = (RelativeLayout) findViewById(R.id.fragment_container);


    slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

    iv_uparrow = (ImageView) findViewById(R.id.iv_up_arrow);
    iv_share = (ImageView) findViewById(R.id.iv_share);
    iv_share2 = (ImageView) findViewById(R.id.iv_share2);
    iv_download = (ImageView) findViewById(R.id.iv_download);
    iv_ringtone = (ImageView) findViewById(R.id.iv_ringtone);
    iv_sleep = (ImageView) findViewById(R.id.iv_sleep);
    tvBufferStatus = (TextView) findViewById(R.id.txtStreamStatus);
    iv_record = (ImageView) findViewById(R.id.iv_record);
    chronometer = (Chronometer) findViewById(R.id.chronometer);
    iv_background= (ImageView) findViewById(R.id.iv_background);
    tv_start_time = ((TextView)relative.findViewById(R.id.tv_current_time)) ;

    tv_finish_time = ((TextView)relative.findViewById(R.id.tv_total_time)) ;

    seekBar = ((SeekBar)relative.findViewById(R.id.seekbar));
    // The activity is the seek bar's listener; onProgressChanged forwards only user drags.
    seekBar.setOnSeekBarChangeListener(this);

    back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    });
    // Share-file, save and ringtone act on a saved recording, so they start hidden and drawer case
    // 1 reveals them.
    iv_share2.setVisibility(View.GONE);
    iv_download.setVisibility(View.GONE);
    iv_ringtone.setVisibility(View.GONE);

    // Picks a phone contact; onActivityResult sets the recording as its ringtone
    iv_ringtone.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), RESULT_PICK_CONTACT);
        }
    });

    iv_share2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The file shared is the one named by FILE_NAME, the same one savefiledialog scans and
            // set makes a ringtone.
            String path = Constant.DOWNLOAD_PATH+"/"+ Constant.FILE_NAME;
            // The file goes out as a content URI of the app's FileProvider. Before Android O, the
            // share is skipped unless the file exists and is readable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Uri uri = FileProvider.getUriForFile(HomeActivityNew.this, getPackageName() + ".fileprovider", new File(path));

                Intent intent2 = new Intent(Intent.ACTION_SEND);
                intent2.setType("audio/*");
                intent2.putExtra(Intent.EXTRA_STREAM, uri);
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent2, "Share Sound File"));
            }
            else
            {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
// The intent does not have a URI, so declare the "text/plain" MIME type
                emailIntent.setType("text/plain");
                // The email address and subject extras go only with the pre-O chooser.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"email@example.com"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject here");

                File file = new File(path);
                if (!file.exists() || !file.canRead())
                    return;
                Uri uri = FileProvider.getUriForFile(HomeActivityNew.this, getPackageName() + ".fileprovider", file);
                emailIntent.setType("audio/*");
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(emailIntent, "Share File by"));
            }

        }
    });
    iv_download.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            savefiledialog();
        }
    });

    // Opens the player panel fully, after an interstitial show call.
    iv_go.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            interstitialAd.show();
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

        }
    });
}

    /**
     * Sets the toolbar as action bar with the app name, then styles the title view found by
     * getActionBarTextView with white 20-point text and padding.
     */
    public void SetupToolbar()
    {
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        // tv comes from reflection, so this styling depends on the support Toolbar keeping a field
        // named mTitleTextView.
        tv= getActionBarTextView();
        tv.setTextColor(getResources().getColor(R.color.md_white_1000));
        tv.setTextSize(20);
        tv.setPadding(15,0,0,5);
    }
    /**
     * Exit confirmation reached from Back when no panel or back-stack fragment is left; touching
     * outside does not dismiss it.
     */
    public  void Showdialoge()
    {
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);
        // tv_yes ("Exit") exits the app. tv_no ("Stay") only dismisses the dialog.
        final RelativeLayout relative=(RelativeLayout)dialog.findViewById(R.id.relative);

        final TextView tv_yes=(TextView)dialog.findViewById(R.id.tv_yes);
        final TextView tv_no=(TextView)dialog.findViewById(R.id.tv_no);
        dialog.show();
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view)
            {
                // Exit order: dismiss the dialog, cancel the notification, run onDestroy, which
                // stops the service if playing and unregisters receivers, and then end the
                // process.
                dialog.dismiss();
                clearNotification();

                onDestroy();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Shows or hides record and favourite together. Hiding also hides the chronometer; showing
     * leaves it for a record tap to reveal.
     */
    @SuppressLint("NewApi")
    public void SetRecordVisible(boolean b)
    {
        if (b)
        {
            iv_record.setVisibility(View.VISIBLE);
            iv_fav.setVisibility(View.VISIBLE);
        }
        else
        {
            iv_record.setVisibility(View.GONE);
            iv_fav.setVisibility(View.GONE);
            chronometer.setVisibility(View.GONE);
        }

    }

    /**
     * Needs toolbar and drawerLayout from init; the toggle made here is later used by
     * onPostCreate, onConfigurationChanged and the drawer listener.
     */
    public void SetupDrawer()
    {

        drawerToggle= setupDrawerToggle();
        AddListener();
        drawerAdapter = new DrawerAdapter(this);
        lv_drawer.setAdapter(drawerAdapter);
        drawerAdapter.notifyDataSetChanged();
    }
    private ActionBarDrawerToggle setupDrawerToggle()
    {
        return new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,  R.string.drawer_close);

    }
    /**
     * Routes drawer rows to onItemClick and the player buttons to onClick, and tracks the panel's
     * slide offset.
     */
    private void AddListener()
    {
        drawerLayout.addDrawerListener(drawerToggle);
        lv_drawer.setOnItemClickListener(this);
        iv_playpause.setOnClickListener(this);
        iv_fav.setOnClickListener(this);
        iv_playpause_small.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_sleep.setOnClickListener(this);
        iv_record.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnBackward.setOnClickListener(this);
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("offset", "onPanelSlide, offset " + slideOffset);
                // Offset 1.0 means fully expanded and 0.0 fully collapsed. Values in between
                // change nothing, so during a drag SLIDER_VALUE keeps the last end value reached
                // and the arrow keeps its icon.
                if (slideOffset==1.0){
                    iv_uparrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
                    SLIDER_VALUE=1;

                }
                if (slideOffset==0.0)
                {
                    iv_uparrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_arrow));
                    SLIDER_VALUE=0;


                }

            }
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }

        });
    }

    /**
     * Cancels this app's notification with id 1.
     */
    public void clearNotification() {
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
    }

    /**
     * Unlike loadFrag, adds the swap to the back stack so Back pops it. It uses commit, which
     * throws an IllegalStateException if called after state is saved.
     */
    public void CreateFragment(Fragment fragment)
    {
        FragmentTransaction ft= getSupportFragmentManager().beginTransaction();
        SetFrameVisible(true);
        ft.setCustomAnimations(R.anim.enter_transition,R.anim.enter_transition);
        ft.replace(R.id.fragment_container,fragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    /**
     * Builds a new interstitial on each call, replacing the field, and starts loading it. Closing
     * an ad sets Counter to 2, which restarts the play button's count toward the next reload at 4;
     * load success or failure sets isLoaded.
     */
    public void LoadInterstitial(){
        interstitialAd = new InterstitialAd(HomeActivityNew.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Counter = 2;
                isAdShown=false;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                isLoaded=false;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isLoaded=true;
            }
        });
        requestNewInterstitial();
    }
    AdRequest adRequest1;
    /**
     * Loads a new request into whichever interstitial the field holds now.
     */
    public void requestNewInterstitial()
    {
        adRequest1= new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);

    }


/**
 * Shows or removes the fragment container; loadFrag and CreateFragment show it, and Back hides it
 * when popping the last entry.
 */
public void SetFrameVisible(boolean b){
   if (b)
       fragment_container.setVisibility(View.VISIBLE);
   else
       fragment_container.setVisibility(View.GONE);

}




    /**
     * The cases follow DrawerAdapter's item order: Home, Recordings, Favorites, Rate App, Privacy
     * Policy, Settings, Genres, My Stations.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    switch (position)
    {
        // Home: the station bar returns only if a station name is set; share and record come back
        // and the recording-only buttons are hidden.
        case 0:
            interstitialAd.show();
            drawerLayout.closeDrawer(Gravity.LEFT);
            fm = getSupportFragmentManager();
            if (!Adapters.Constant.RADIO_STATION_NAME.equalsIgnoreCase(""))
                player.setVisibility(View.VISIBLE);
            iv_share.setVisibility(View.VISIBLE);
            iv_record.setVisibility(View.VISIBLE);
            iv_share2.setVisibility(View.GONE);
            iv_download.setVisibility(View.GONE);
            iv_ringtone.setVisibility(View.GONE);
            loadFrag(new Homefragment(), "cat", fm);
            break;

        // Recordings: hides the station bar and the live-only share and record buttons, and shows
        // the share, save and ringtone buttons for the saved file.
        case 1:
            interstitialAd.show();
            player.setVisibility(View.GONE);
            drawerLayout.closeDrawer(Gravity.LEFT);
            fm = getSupportFragmentManager();
            Fragment_Recording f1 = new Fragment_Recording() ;
            iv_share2.setVisibility(View.VISIBLE);
            iv_download.setVisibility(View.VISIBLE);
            iv_ringtone.setVisibility(View.VISIBLE);
            iv_share.setVisibility(View.GONE);
            iv_record.setVisibility(View.GONE);


            loadFrag(f1, "cat", fm);
            player.setVisibility(View.GONE);
            break;
            // Favourites: hides the station bar and the recording-only buttons; the share and
            // record buttons are left as they were.
            case 2:
                interstitialAd.show();
                drawerLayout.closeDrawer(Gravity.LEFT);
                fm = getSupportFragmentManager();
                player.setVisibility(View.GONE);
                iv_share2.setVisibility(View.GONE);
                iv_download.setVisibility(View.GONE);
                iv_ringtone.setVisibility(View.GONE);

                loadFrag(new Fragment_Favourite(), "cat", fm);
                player.setVisibility(View.GONE);
                break;
            // Rate App: opens the store page for this package. If nothing handles the flagged
            // intent, it tries again with a plain view intent for the same page.
            case 3:
                interstitialAd.show();
                if (!Adapters.Constant.RADIO_STATION_NAME.equalsIgnoreCase(""))
                    player.setVisibility(View.VISIBLE);
        drawerLayout.closeDrawer(Gravity.LEFT);

                drawerLayout.closeDrawer(Gravity.LEFT);
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName())));
                }


                break;
            // Privacy Policy: opens the page in a browser; if no app can open it, the tap does
            // nothing more.
            case 4:
                interstitialAd.show();
                drawerLayout.closeDrawer(Gravity.LEFT);
                Uri Uri1 = Uri.parse("https://privacy.example/policy");
                Intent myAppLinkToMarket1 = new Intent(Intent.ACTION_VIEW, Uri1);
                myAppLinkToMarket1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(myAppLinkToMarket1);
                } catch (ActivityNotFoundException e) {
                }


                break;
           // Settings opens as its own activity, so this screen and its panel stay as they are
           // underneath.
           case 5:
               interstitialAd.show();
               drawerLayout.closeDrawer(Gravity.LEFT);
             Intent   iint=new Intent(this,SettingsActivity.class);
             startActivity(iint);
            break;
           // Genres and My Stations show no interstitial. Genres replaces the content without a
           // back stack entry; My Stations goes through CreateFragment so Back returns from it.
           case 6:
               drawerLayout.closeDrawer(Gravity.LEFT);
               loadFrag(new country_fragment(), "cat", getSupportFragmentManager());
               break;
           case 7:
               drawerLayout.closeDrawer(Gravity.LEFT);
               CreateFragment(new Fragment_My_Stations());
               break;



        }
    }


    /**
     * Shows the panel expanded whenever the service reports music playing and hides it otherwise,
     * so the panel matches playback when the user returns from settings or the timer screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (BassService.isMusicPlaying){
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
        else
        {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Counts taps on the big play button toward an interstitial reload. Taps at 1, 2 and 3 raise
     * it; at 4 each tap reloads the ad and Counter stays at 4 until onAdClosed sets it to 2.
     * Example: starting at 1, three taps reach 4 and the fourth tap reloads.
     */
    int Counter = 1;
    /**
     * Moves to the next station unless recording is on. It updates every title view and
     * Constant.Tital, saves the station as the last one in MyPreference, sends the play code
     * through startMusicPlayer and loads the artwork. Callers guard the end of the list:
     * btnForward is disabled at the last index and service message 13 skips the call there.
     */
    public void PlayNext() {
        interstitialAd.show();
        if (iv_record.getTag().toString().equalsIgnoreCase("stop_rec"))
        {
            Toast.makeText(getApplicationContext(), "Please stop recording first", Toast.LENGTH_SHORT).show();
        }
        else {

            position = position + 1;
            // Stations may hold their URL with a "url=" prefix, which is removed here; for example
            // "url=abc" becomes "abc".
            this.url = list.get(position).getStreaming_url().replace("url=","");
            iv_playpause.setSelected(false);
            iv_playpause_small.setSelected(false);
            iv_playpause_small.setTag("play");
            iv_playpause.setTag("play");
            TAG = "play";
            checkStationIsFav();
            tv_title.setText(list.get(position).getStation_name());
            tv_titlem.setText(list.get(position).getStation_name());
            Constant.Tital = tv_titlem.getText().toString();
            tv_radio_station_name.setText(list.get(position).getStation_name());
            tv_radiostation.setText(list.get(position).getStation_name());
            tv_title_small.setText(list.get(position).getStation_name());
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle(list.get(position).getStation_name());
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(list.get(position).getStreaming_url());
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(position).getImage_url());
            startMusicPlayer();
            // At the last index forward is disabled; code 27 is only put on the shared intent
            // here, not sent.
            if (position == list.size() - 1) {
                btnForward.setEnabled(false);
                intentForService.putExtra("activityMessage", 27);
            }
            {
                // The image views are cleared first so the placeholder shows while Glide loads;
                // the third load blurs the image for the background, and Constant.IMAGE keeps the
                // URL.
                if (list.get(position).getImage_url().length() > 0) {

                    iv_station.setImageDrawable(null);
                    iv_station2.setImageDrawable(null);
                    Glide.with(HomeActivityNew.this).load(list.get(position).getImage_url())
                            .placeholder(R.drawable.app_icon_grey)
                            .into(iv_station);
                    Glide.with(HomeActivityNew.this).load(list.get(position).getImage_url())
                            .placeholder(R.drawable.app_icon_grey)
                            .into(iv_station2);
                    Glide.with(HomeActivityNew.this).load(list.get(position).getImage_url())
                            .placeholder(R.drawable.app_icon_grey)
                            .bitmapTransform(new BlurTransformation(HomeActivityNew.this))
                            .into(iv_background);
                    Constant.IMAGE=list.get(position).getImage_url();

                }
            }

            // Having moved forward, there is now an earlier station to go back to.
            btnBackward.setEnabled(true);
        }
    }
  

    /**
     * Mirror of PlayNext one station back. At index 0 backward is disabled, and a station with no
     * image URL shows the music icon in both station views instead of artwork.
     */
    public void PlayPrevious() {
        interstitialAd.show();
        if (iv_record.getTag().toString().equalsIgnoreCase("stop_rec")) {
            Toast.makeText(getApplicationContext(), "Please stop recording first", Toast.LENGTH_SHORT).show();
        } else {
            position = position - 1;
            this.url = list.get(position).getStreaming_url().replace("url=","");
            iv_playpause.setSelected(false);
            iv_playpause.setTag("play");
            iv_playpause_small.setSelected(false);
            iv_playpause_small.setTag("play");
            TAG = "play";
            tv_radio_station_name.setText(list.get(position).getStation_name());
            tv_radiostation.setText(list.get(position).getStation_name());
            tv_title_small.setText(list.get(position).getStation_name());
            checkStationIsFav();
            tv_title.setText(list.get(position).getStation_name());
            tv_titlem.setText(list.get(position).getStation_name());
            Constant.Tital = tv_titlem.getText().toString();

            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle(list.get(position).getStation_name());
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(list.get(position).getStreaming_url());
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(position).getImage_url());
            startMusicPlayer();
            if (position == 0) {
                btnBackward.setEnabled(false);
                intentForService.putExtra("activityMessage", 28);
            }
            if (list.get(position).getImage_url().length() > 0) {

                iv_station.setImageDrawable(null);
                iv_station2.setImageDrawable(null);
                Glide.with(HomeActivityNew.this).load(list.get(position).getImage_url())
                        .placeholder(R.drawable.app_icon_grey)
                        .into(iv_station);
                Glide.with(HomeActivityNew.this).load(list.get(position).getImage_url())
                        .placeholder(R.drawable.app_icon_grey)
                        .into(iv_station2);
                Glide.with(HomeActivityNew.this).load(list.get(position).getImage_url())
                        .placeholder(R.drawable.app_icon_grey)
                        .bitmapTransform(new BlurTransformation(HomeActivityNew.this))
                        .into(iv_background);
                Constant.IMAGE=list.get(position).getImage_url();

            }

            else
            {

                iv_station.setImageBitmap(null);
                iv_station2.setImageBitmap(null);
                iv_station.setImageDrawable(getResources().getDrawable(R.drawable.music_icon));
                iv_station2.setImageDrawable(getResources().getDrawable(R.drawable.music_icon));

            }
            // Having moved back, a later station exists again.
            btnForward.setEnabled(true);
        }

    }

    /**
     * Shows the current interstitial, then starts loading the next one into the same object.
     */
    public void addshow()
    {
          interstitialAd.show();
        requestNewInterstitial();

    }


    /**
     * Dispatches player buttons by view id. Play, skip and record talk to the service through
     * intentForService: 24 from the "play" state, 25 from the "pause" state, and 22 with recStatus
     * for recording.
     */
    @Override
    @SuppressLint("NewApi")
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.btnForward:
                 interstitialAd.show();
                PlayNext();
                break;

            case R.id.btnBackward:
               interstitialAd.show();
                PlayPrevious();

                break;



            // Toggles the current station in FavouritePreference and mirrors the result in the
            // heart's selected state.
            case R.id.iv_fav:

                if (FavouritePreference.getInstance(this).isFavorite(list.get(position)))
                {
                    FavouritePreference.getInstance(this).removeFavourite(this, list.get(position));
                    iv_fav.setSelected(false);
                }

                else {

                    FavouritePreference.getInstance(this).addToFavourite(this, list.get(position));
                    iv_fav.setSelected(true);
                }

                break;

            // The Counter==4 path reloads an interstitial, the other path counts the tap. Both
            // send 24 when the tag reads "play" and 25 when it reads "pause", then flip both
            // buttons' tags, selection and TAG together. A "play" tap during recording only shows
            // a toast.
            case R.id.iv_playpause:
                if (Counter==4){

                    requestNewInterstitial();
                    if (iv_playpause.getTag().toString().equalsIgnoreCase("play"))
                    {
                        requestNewInterstitial();
                        if (isRec)
                        {
                            Toast.makeText(getApplicationContext(), "Please stop recording first", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            requestNewInterstitial();
                            // The stream branch and the file branch of the big button send the
                            // same code and set the same state.
                            if (this.url.startsWith("http://")) {
                                this.intentForService.putExtra("activityMessage", 24);
                                sendBroadcast(this.intentForService);
                                iv_playpause.setTag("pause");
                                iv_playpause_small.setTag("pause");
                                TAG = "pause";
                                iv_playpause.setSelected(true);
                                iv_playpause_small.setSelected(true);
                            } else {
                                requestNewInterstitial();
                                this.intentForService.putExtra("activityMessage", 24);
                                sendBroadcast(this.intentForService);
                                iv_playpause.setTag("pause");
                                iv_playpause_small.setTag("pause");
                                TAG = "pause";
                                iv_playpause.setSelected(true);
                                iv_playpause_small.setSelected(true);
                            }
                        }

                    }
                    else
                    {
                        if (this.url.startsWith("http://"))
                        {
                            this.intentForService.putExtra("activityMessage", 25);
                            sendBroadcast(this.intentForService);
                            iv_playpause.setSelected(false);
                            iv_playpause_small.setSelected(false);
                            iv_playpause.setTag("play");
                            iv_playpause_small.setTag("play");
                            TAG = "play";
                        }
                        else {

                            // A file resumes where it was paused, as a stream does
                            this.intentForService.putExtra("activityMessage", 25);
                            sendBroadcast(this.intentForService);
                            iv_playpause.setSelected(false);
                            iv_playpause_small.setSelected(false);
                            iv_playpause.setTag("play");
                            iv_playpause_small.setTag("play");
                            TAG = "play";
                        }
                    }

                }
                else {
                    Counter++;
                    if (iv_playpause.getTag().toString().equalsIgnoreCase("play")) {
                        if (isRec) {
                            Toast.makeText(getApplicationContext(), "Please stop recording first", Toast.LENGTH_SHORT).show();
                        } else {
                            if (this.url.startsWith("http://")) {
                                this.intentForService.putExtra("activityMessage", 24);
                                sendBroadcast(this.intentForService);
                                iv_playpause.setTag("pause");
                                iv_playpause_small.setTag("pause");
                                TAG = "pause";
                                iv_playpause.setSelected(true);
                                iv_playpause_small.setSelected(true);
                            } else {
                                this.intentForService.putExtra("activityMessage", 24);
                                sendBroadcast(this.intentForService);
                                iv_playpause.setTag("pause");
                                iv_playpause_small.setTag("pause");
                                TAG = "pause";
                                iv_playpause.setSelected(true);
                                iv_playpause_small.setSelected(true);
                            }
                        }
                    } else {
                        if (this.url.startsWith("http://")) {
                            this.intentForService.putExtra("activityMessage", 25);
                            sendBroadcast(this.intentForService);
                            iv_playpause.setSelected(false);
                            iv_playpause_small.setSelected(false);
                            iv_playpause.setTag("play");
                            iv_playpause_small.setTag("play");
                            TAG = "play";
                        } else {

                            this.intentForService.putExtra("activityMessage", 25);
                            sendBroadcast(this.intentForService);
                            iv_playpause.setSelected(false);
                            iv_playpause_small.setSelected(false);
                            iv_playpause.setTag("play");
                            iv_playpause_small.setTag("play");
                            TAG = "play";

                        }
                    }
                }
                break;

            // The small bar button uses the same codes and tag flips as the big one. For a
            // non-http URL it also schedules a MyTimerTask with total_duration as its delay in
            // milliseconds.
            case R.id.iv_playpause_small:
                requestNewInterstitial();
                 interstitialAd.show();
                if (iv_playpause_small.getTag().toString().equalsIgnoreCase("play"))
                {
                    if (isRec)
                    {
                        Toast.makeText(getApplicationContext(), "Please stop recording first", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        intentForService.putExtra("activityMessage",24);
                        if (url.startsWith("http://"))
                        {
                            sendBroadcast(intentForService);
                            iv_playpause.setTag("pause");
                            iv_playpause_small.setTag("pause");
                            iv_playpause.setSelected(true);
                            iv_playpause_small.setSelected(true);
                        }
                        else
                        {
                            sendBroadcast(intentForService);
                            iv_playpause.setTag("pause");
                            iv_playpause_small.setTag("pause");
                            iv_playpause.setSelected(true);
                            iv_playpause_small.setSelected(true);

                            timer = new Timer();
                            myTimerTask = new MyTimerTask();
                            timer.schedule(myTimerTask,total_duration);
                        }
                    }

                }
                else
                {
                    intentForService.putExtra("activityMessage",25);
                    if (url.startsWith("http://"))
                    {
                        sendBroadcast(intentForService);
                        iv_playpause.setSelected(false);
                        iv_playpause_small.setSelected(false);
                        iv_playpause.setTag("play");
                        iv_playpause_small.setTag("play");
                    }
                    else
                    {
                        sendBroadcast(intentForService);
                        iv_playpause.setSelected(false);
                        iv_playpause_small.setSelected(false);
                        iv_playpause.setTag("play");
                        iv_playpause_small.setTag("play");

                        timer = new Timer();
                        myTimerTask = new MyTimerTask();
                        timer.schedule(myTimerTask,total_duration);
                    }
                }
                break;




            // Recording toggles on the record button's tag. Start resets the chronometer to zero
            // and sets isRec; stop hides it and asks for a name through setAudioName. Either way
            // code 22 goes out with the new recStatus.
            case R.id.iv_record:
                if(Build.VERSION.SDK_INT >= 23)
                {
                    // Without the record permission the tap only requests the permissions array;
                    // nothing is sent to the service.
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        Log.d("sbjkcjb","in");
                        requestPermissions(permissions,REQUEST_PERMISSIONS);

                    }else{
                        Log.d("sbjkcjb","out");
                        // A resource string turns recording off for a build when its text is
                        // "false"; then only the toast shows.
                        if (getResources().getString(R.string.Rec_Status).equalsIgnoreCase("false")) {
                            Toast.makeText(this, "Recording Not Available in Current Version", Toast.LENGTH_LONG).show();
                        } else {
                            if (iv_record.getTag().toString().equalsIgnoreCase("start_rec")) {
                                iv_record.setSelected(false);
                                chronometer.setVisibility(View.VISIBLE);
                                chronometer.setBase(SystemClock.elapsedRealtime());
                                chronometer.start();
                                iv_record.setTag("stop_rec");
                                isRec = true;
                            } else {
                                iv_record.setSelected(true);
                                isRec=false;
                                chronometer.setVisibility(View.GONE);
                            // A failure while showing the name dialog is ignored, so the
                            // chronometer still stops and the tag still resets.
                            try {
                               setAudioName();
                            }catch (Exception e)
                            {

                            }

                                chronometer.stop();
                                iv_record.setTag("start_rec");
                            }

                            intentForService.putExtra("activityMessage", 22);
                            intentForService.putExtra("recStatus", isRec);
                            sendBroadcast(intentForService);
                        }
                    }
                }
                else
                {
                    // Below API 23 permissions are granted at install, so the toggle runs at once;
                    // the Rec_Status string is not checked on this path.
                    if (iv_record.getTag().toString().equalsIgnoreCase("start_rec"))
                    {
                        iv_record.setSelected(false);
                        chronometer.setVisibility(View.VISIBLE);
                        chronometer.setBase(SystemClock.elapsedRealtime());
                        chronometer.start();
                        iv_record.setTag("stop_rec");
                        isRec=true;
                    }
                    else
                    {
                        iv_record.setSelected(true);
                        isRec=false;
                        chronometer.setVisibility(View.GONE);
                        try {
                            setAudioName();
                        }catch (Exception e)
                        {

                        }

                        chronometer.stop();
                        iv_record.setTag("start_rec");

                    }
                    intentForService.putExtra("activityMessage",22);
                    intentForService.putExtra("recStatus",isRec);
                    sendBroadcast(intentForService);
                }

                break;

            // Shares plain text with the current track title from Constant.Tital, the station name
            // and a store link for this package.
            case R.id.iv_share:
                requestNewInterstitial();

                interstitialAd.show();
                Intent iint = new Intent(android.content.Intent.ACTION_SEND);
                iint.setType("text/plain");

                String vd = Adapters.Constant.RADIO_STATION_NAME;
                iint.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                String shareBody = " I am Listening to... " + Constant.Tital + " On " + vd + "";
                String shoutover = "\n.You too can listen by using this app: ";
                iint.putExtra(Intent.EXTRA_TEXT, shareBody + "" + shoutover + "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(iint, "choose one"));


                break;



            // Opens TimerActivity; when that timer fires, sleeper_time_broadcast closes this
            // screen.
            case R.id.iv_sleep:
               interstitialAd.show();
             Intent i=new Intent(this,TimerActivity.class);
                startActivity(i);

                break;

        }

    }

    /**
     * A "pause" tag means play was the last command sent, so BASS is freed and the service
     * stopped; a player left in the "play" state keeps the service. Both receivers are
     * unregistered before super.
     */
    @Override
    public void onDestroy() {
        if (iv_playpause.getTag().toString().equalsIgnoreCase("pause")) {

            BASS.BASS_Free();
           stopService(new Intent(getApplicationContext(), BassService.class));
        }

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshBroadCast);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        super.onDestroy();
    }



    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Spins the station image without end at one loaded rotation per 6000 ms, keeping its last
     * angle when the animation stops.
     */
    public void StartAnimation() {
        anim = AnimationUtils.loadAnimation(this, R.anim.rotate_arround_center_point);
        anim.setDuration(6000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setFillAfter(true);
        iv_station.startAnimation(anim);
    }

    /**
     * Reads the toolbar's private title view by reflection and returns null if the field is
     * missing or inaccessible.
     */
    private TextView getActionBarTextView() {
        TextView titleTextView = null;

        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTextView = (TextView) f.get(toolbar);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return titleTextView;
    }



    /**
     * Shows or removes the row with the current and total time labels.
     */
    public void ShowSeekBar(boolean b) {
        if (b) {
            relative_duration.setVisibility(View.VISIBLE);
        } else {
            relative_duration.setVisibility(View.GONE);
        }

    }

    /**
     * Carries one value into an anonymous Runnable; run here does nothing and is overridden where
     * it is used.
     */
    class RunnableParam implements Runnable {

        Object param;

        RunnableParam(Object p) {
            param = p;
        }

        @Override
        public void run() {
        }
    }

    /**
     * Posts to the UI thread, so code that is not on the UI thread can call it as well.
     */
    void Error(String es) {
        runOnUiThread(new RunnableParam(es) {
            @Override
            public void run() {
                // Only one error dialog is shown at a time. The flag is cleared by OK and by
                // cancelling.
                if (!isErrorDialogShow) {
                    isErrorDialogShow = true;

                    new AlertDialog.Builder(HomeActivityNew.this)
                            .setMessage((String) param)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isErrorDialogShow = false;
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    isErrorDialogShow = false;
                                }
                            }).show();
                }
            }
        });
    }
    /**
     * Selects the heart when the current station is in FavouritePreference and clears it
     * otherwise.
     */
    private void checkStationIsFav() {
        if (FavouritePreference.getInstance(this).isFavorite(list.get(position)))
            iv_fav.setSelected(true);
        else
            iv_fav.setSelected(false);
    }

    /**
     * Decides whether to restart playback when a list arrives. If the saved last URL matches the
     * chosen station and the BASS channel is playing, it hides the buffer text and sends 23, so
     * the running stream is kept. Otherwise it sends the play code, and a different station is
     * first saved as the last one, with its stripped URL.
     */
    private void onBassServiceConnected(ArrayList<CurrentPlayListBean> list) {
            Log.d("newresoponce","bass called");
            if (MyPreference.getInstance(getApplicationContext()).getLastAlbumURL().equalsIgnoreCase(list.get(this.position).getStreaming_url()))
            {
                Logger.error("Enter in the first condition");
                // BassService.chan is the service's channel handle; BASS_ChannelIsActive returns
                // BASS_ACTIVE_PLAYING while that channel plays.
                if (BASS.BASS_ACTIVE_PLAYING == BASS.BASS_ChannelIsActive(BassService.chan)) {
                    Logger.error("Enter in the first condition  MusicService.isMediaPlayerRunning()==1");
                    Log.d("newresoponce","bass running");
                    this.tvBufferStatus.setVisibility(View.GONE);
                    this.intentForService.putExtra("activityMessage", 23);
                    this.sendBroadcast(this.intentForService);
                    iv_playpause.setSelected(false);
                    iv_playpause_small.setSelected(false);
                } else {
                    Log.d("newresoponce","strt");
                    startMusicPlayer();

                }
                Log.d("newresoponce","if bass is playing");
            }
            else {
                Logger.error("Enter in the else condition");
                MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(this.url);
                MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(this.position).getImage_url());
                MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle(list.get(this.position).getStation_name());
                startMusicPlayer();
            }

    }

    /**
     * Sends code 21 with whatever extras the shared intent already holds.
     */
    private void startMusicPlayer() {
        Log.e("player","inside player");
        intentForService.putExtra("activityMessage", 21);
        sendBroadcast(intentForService);
        Logger.error("Play Stream");
    }
    /**
     * Asks for a name after recording stops. OK renames DOWNLOAD_PATH/temp_radio plus
     * BassService.fileformat to the typed name with the same extension, e.g. "mix" with ".mp3"
     * gives mix.mp3, then sets the format to ".mp3". If the temp file is missing nothing changes.
     * The method returns at once, and the file work happens in the button handlers.
     */
    private void setAudioName() {
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("Save Recording");
        builder.setMessage("Enter the recording name");
        final EditText input = new EditText(this);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String filename = input.getText().toString();

                File temp = new File(Constant.DOWNLOAD_PATH, "temp_radio" + BassService.fileformat);
                File to = new File(Constant.DOWNLOAD_PATH,filename+BassService.fileformat);
                if (temp.exists()) {
                    temp.renameTo(to);
                    BassService.fileformat=".mp3";
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancel deletes the temp file that OK would rename.
                String path = Constant.DOWNLOAD_PATH + "/temp_radio" + BassService.fileformat;
                if(new File(path).isFile()) {
                    new File(path).delete();
                }
            }
        });

        builder.show();
}
    /**
     * Streams src into dst in 1024-byte chunks until read returns -1 at end of file; a new dst is
     * created and an existing one truncated. Both streams are closed in nested finally blocks,
     * even if a write fails.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Only a successful contact pick goes on to contactPicked. Any result that is not OK, for any
     * request code, is logged as a failed pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_PICK_CONTACT) {
                contactPicked(data);
            }
        } else {
            Log.e(TAG1, "Failed to pick contact");
        }
    }

    /**
     * Queries the picked phone row and asks for confirmation. Confirm reads the number and name
     * from the still-open cursor, strips spaces from the number into Constant.NUMBER, e.g. "555
     * 123" becomes "555123", and calls set; Cancel clears Constant.NUMBER. Any exception is
     * printed.
     */
    private void contactPicked(Intent data) {
        try {
            final String[] phoneNo = {null};
            final String[] name = {null};
            Uri uri = data.getData();
            final Cursor finalCursor = getContentResolver().query(uri, null, null, null, null);
            finalCursor.moveToFirst();
            // data1 and display_name are the phone number and contact name columns of the picked
            // phone row.
            final int phoneIndex = finalCursor.getColumnIndex("data1");
            final int nameIndex = finalCursor.getColumnIndex("display_name");
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle("Confirm Your Ring Tone Set");
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    phoneNo[0] = finalCursor.getString(phoneIndex);
                    name[0] = finalCursor.getString(nameIndex);
                    String number = Constant.NUMBER = phoneNo[0].replace(" ", "");
                    set();
                    Log.e(TAG1, "name" + name[0] + "phone...." + number);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constant.NUMBER = "";
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sets the current recording as the custom ringtone of the picked contact
    private void set() {
        // Looks the number up in the phone lookup table and takes the first row's _id and lookup
        // key to build a contact lookup URI.
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Constant.NUMBER);
        String[] projection = {"_id", "lookup"};
        Cursor cursor = getContentResolver().query(lookup, projection, null, null, null);
        cursor.moveToFirst();
        try {
            Uri lookupUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
            if (lookupUri == null) {
                return;
            }
            // custom_ringtone is given the file URI string of DOWNLOAD_PATH/FILE_NAME, the
            // recording the ringtone button acts on.
            String ringtone = Uri.fromFile(new File(Constant.DOWNLOAD_PATH, Constant.FILE_NAME)).toString();
            ContentValues values = new ContentValues(1);
            values.put("custom_ringtone", ringtone);
            getContentResolver().update(lookupUri, values, null, null);
            Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
        } finally {
            cursor.close();
        }
    }

    /**
     * Entry point for a chosen station. It stores the list and index, starts the service and
     * receiver, loads artwork, sets the skip buttons for the index, lets onBassServiceConnected
     * decide about playback, fills the titles and opens the panel; a null list is ignored. Example
     * with three stations: pos 0 disables back, pos 2 disables forward and pos 1 enables both,
     * while a one-station list disables both.
     */
    public void SetList(ArrayList<CurrentPlayListBean> list, int pos) {
        if (list != null) {
            Log.d("newresoponce","not null");
            this.list = list;
            this.position = pos;
            // Must run before onBassServiceConnected, which sends on the intent created here.
            StartService();
            this.url=list.get(position).getStreaming_url().replace("url=","");
            Log.e("url==",url);

            Glide.with(HomeActivityNew.this).load(list.get(this.position).getImage_url())
                    .placeholder(R.drawable.app_icon_grey)
                    .into(iv_station);
            Glide.with(HomeActivityNew.this).load(list.get(this.position).getImage_url())
                    .placeholder(R.drawable.app_icon_grey)
                    .into(iv_station2);
            Glide.with(HomeActivityNew.this).load(list.get(this.position).getImage_url())
                    .placeholder(R.drawable.app_icon_grey)
                    .bitmapTransform(new BlurTransformation(HomeActivityNew.this))
                    .into(iv_background);
            Constant.IMAGE=list.get(this.position).getImage_url();
            if (this.list.size() == 1) {
                Log.d("newresoponce","list =1");
                this.btnForward.setEnabled(false);
                this.btnBackward.setEnabled(false);
            } else if (this.position == 0) {
                Log.d("newresoponce","position =0");
                btnBackward.setEnabled(false);
                btnForward.setEnabled(true);
            } else if (this.position == this.list.size() - 1) {
                Log.d("newresoponce","list = -1");
                        this.btnForward.setEnabled(false);
                        btnBackward.setEnabled(true);
                    }
             else {
                Log.d("newresoponce","else");
                btnBackward.setEnabled(true);
                btnForward.setEnabled(true);
            }

            onBassServiceConnected(this.list);
        checkStationIsFav();
            tv_title.setText(list.get(this.position).getStation_name());
            tv_titlem.setText(list.get(this.position).getStation_name());
            Constant.Tital=tv_titlem.getText().toString();
            tv_radio_station_name.setText(list.get(this.position).getStation_name());
            tv_radiostation.setText(list.get(this.position).getStation_name());
            tv_title_small.setText(list.get(this.position).getStation_name());
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
        else{
            Log.d("newresoponce","skiped");
        }

    }
    /**
     * Looks up artwork for an artist and track from the web API at Constant.LAST_FM_URL. Both
     * values are trimmed and URL-encoded, e.g. " Song Name" becomes "Song+Name", and placed in a
     * track.getinfo query with the key and JSON format.
     */
    private void AlbumArtParsing(String ARTIST,String TRACK) throws UnsupportedEncodingException {
        String track =TRACK.trim();
        String artist =ARTIST.trim();
        String encodedTrack = URLEncoder.encode(track, "UTF-8");
        String encodedArtist = URLEncoder.encode(artist, "UTF-8");
        String url1 = Constant.LAST_FM_URL + "?method=track.getinfo&api_key="+ Constant.LAST_FM_KEY_NEW+"&artist="+encodedArtist+"&track="+encodedTrack+"&format=json";
         System.out.println("---apiUrl----"+url1);
        Log.d("apiUrl",url1);
        AsyncHttpClient client = new AsyncHttpClient();

        // On success it takes track.album.image[2]["#text"]. A non-empty URL replaces the current
        // station's image URL, is loaded into both station views and Constant.IMAGE, and code 20
        // is sent. Other responses leave the artwork unchanged, and failures are ignored.
        client.post(url1, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {


              System.out.println("----response album art----"+s);

                String fetchURL="";

                try {
                    JSONObject rootObject = new JSONObject(s);
                    String trackOBJ = rootObject.getString("track");

                    JSONObject track = new JSONObject(trackOBJ);
                    // The check is on the raw track text, so any mention of "album" enters; if the
                    // album key is then absent, getString throws a JSONException, which the catch
                    // prints.
                    if (trackOBJ.contains("album")) {
                        String album = track.getString("album");

                        JSONObject albumObj = new JSONObject(album);

                        JSONArray playlist = albumObj.getJSONArray("image");

                        // Index 2 is the third entry of the image array.
                        JSONObject newActualPlayListObj = playlist.getJSONObject(2);

                        fetchURL = newActualPlayListObj.getString("#text");
                        if (!fetchURL.isEmpty())
                        {
                            list.get(position).setImage_url(fetchURL);
                            Glide.with(HomeActivityNew.this).load(fetchURL)
                                    .placeholder(R.drawable.app_icon_grey)
                                    .into(iv_station);
                            Glide.with(HomeActivityNew.this).load(fetchURL)
                                    .placeholder(R.drawable.app_icon_grey)
                                    .into(iv_station2);
                            Constant.IMAGE=fetchURL;

                            intentForService.putExtra("activityMessage",20);
                            sendBroadcast(intentForService);
                        }
                        System.out.println("----response album art----"+fetchURL);

                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });

    }


    /**
     * Runs on the Timer thread and moves to the UI thread. If the reported position equals the
     * total, playback is started again and both buttons flip to "pause". In each case it then
     * starts BassService if it is no longer running.
     */
    class MyTimerTask extends TimerTask {


        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Playback restarts only when the current position equals the total.
                    if (current_duration == total_duration) {
                        startMusicPlayer();
                        intentForService.putExtra("activityMessage", 24);
                        sendBroadcast(intentForService);
                        iv_playpause.setTag("pause");
                        iv_playpause_small.setTag("pause");
                        TAG = "pause";
                        iv_playpause.setSelected(true);
                        iv_playpause_small.setSelected(true);
                    }

                isAudioPlayService();

                }
            });
        }

}
    /**
     * Formats milliseconds as minutes and leftover seconds. Example: 125000 ms gives 2 minutes and
     * 125 - 120 = 5 seconds, so "02:05"; more than 99 minutes print with all their digits.
     */
    public void SetTotalDuration(long total_duration) {
        String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(total_duration),
                TimeUnit.MILLISECONDS.toSeconds(total_duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(total_duration)));
        tv_finish_time.setText(hms);

    }


    /**
     * Same mm:ss formatting for the elapsed time shown in tv_start_time; message 15 passes seconds
     * times 1000.
     */
    public void SetCurrentDuration(long active_time) {
        {
            String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(active_time),
                    TimeUnit.MILLISECONDS.toSeconds(active_time) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(active_time)));
            tv_start_time.setText(hms);
        }
    }
    /**
     * Replaces the content with BlankFragment, with no back stack entry.
     */
    public void loadcat(){
        fm = getSupportFragmentManager();
        loadFrag(new BlankFragment(), "cat", fm);}

    /**
     * Opens the player panel fully.
     */
    public void pannal(){
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Shows the station bar.
     */
    public void visiblity(){player.setVisibility(View.VISIBLE);}

    /**
     * Sends code 24 and sets both buttons to the "pause" state. If StartService has not yet run,
     * intentForService is null and the exception that follows is swallowed.
     */
    public void pause(){
        try {
            intentForService.putExtra("activityMessage", 24);
            sendBroadcast(intentForService);
            iv_playpause.setTag("pause");
            iv_playpause_small.setTag("pause");
            TAG = "pause";
            iv_playpause.setSelected(true);
            iv_playpause_small.setSelected(true);
        }catch (Exception e)
        {

        }

        }
        //Receives status updates from the playback service
    public class RefreshDataBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //gets Message for single activity
            int serviceMessage = intent.getIntExtra("serviceMessage",0);

            // A missing serviceMessage reads as 0, which falls to default and is ignored.
            switch (serviceMessage) {

                // 9 hides the buffering text, enables the record button and clears both play
                // buttons' selection.
                case 9:
                    tvBufferStatus.setVisibility(View.GONE);
                    HomeActivityNew.iv_record.setEnabled(true);
                    HomeActivityNew.iv_playpause.setSelected(false);
                    iv_playpause_small.setSelected(false);
                    break;

                case 20:
                    Logger.error("Songs Playing...");
                    break;

                // 1 shows the service's message in the buffering text.
                case 1:
                    tvBufferStatus.setText(intent.getExtras().getString("message"));
                    break;

                // 2 shows Not Playing and raises Station Offline through Error, which shows one
                // dialog at a time.
                case 2:
                    tvBufferStatus.setText("Not Playing");
                    try {
                        Error("Station Offline");
                    } catch (Exception e) {
                    }
                    break;

                case 5:

                    HomeActivityNew.iv_playpause.setSelected(false);
                    iv_playpause_small.setSelected(false);
                    break;

                // 3 is new stream metadata. The text becomes the title, an "Artist - Title" text
                // is split at the first '-', both parts go into Constant, 20 is sent and the
                // artwork lookup starts. Example: in "Artist - Song" the '-' is at 7, so Artist is
                // chars 0 to 5 ("Artist") and Title " Song", trimmed later.
                case 3:


                    String msg = intent.getExtras().getString("message");
                    tv_title.setText(msg);
                    tv_titlem.setText(msg);

                    Constant.Tital=tv_titlem.getText().toString();
                    msg = intent.getExtras().getString("message");

                    String Artist = "";

                    String Title= "";
                    if (msg.contains("-"))
                    {
                        try
                        {
                        // A '-' at index 0 makes substring(0,-1) throw. The catch leaves Artist
                        // and Title empty, and the lookup still runs with those empty values.
                        Artist=msg.substring(0,msg.indexOf("-")-1);
                        Title=msg.substring(msg.indexOf("-") + 1,msg.length());}
                        catch (StringIndexOutOfBoundsException ee)
                        {
                            Log.d("title",msg);
                            Log.d("artist",Artist);
                        }
                        Log.d("title",msg);
                        Log.d("artist",Artist);
                        Constant.ARTIST=Artist;
                        Constant.ALBUM=Title;
                        intentForService.putExtra("activityMessage",20);
                        sendBroadcast(intentForService);
                        Log.d("album",Title);
                        try {
                            AlbumArtParsing(Artist,Title);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        // Without a '-', Artist is "NA", the whole text is the title and no
                        // artwork lookup runs.
                        Artist="NA";
                        Title=msg;
                        Constant.ARTIST=Artist;
                        Constant.ALBUM=Title;
                        intentForService.putExtra("activityMessage",20);
                        sendBroadcast(intentForService);}
                    break;

                // 4 shows the message both as buffering status and as the title.
                case 4:
                    tvBufferStatus.setText(intent.getExtras().getString("message"));
                    tv_title.setText(intent.getExtras().getString("message"));
                    tv_titlem.setText(intent.getExtras().getString("message"));
                    Constant.Tital=tv_titlem.getText().toString();
                    break;

                // 12 syncs the buttons from the service: "play" clears the selection and any other
                // text selects.
                case 12:
                    if (intent.getExtras().getString("message").equalsIgnoreCase("play"))
                    {
                        HomeActivityNew.iv_playpause.setSelected(false);
                        iv_playpause_small.setSelected(false);
                    }
                    else
                    {
                        HomeActivityNew.iv_playpause.setSelected(true);
                        iv_playpause_small.setSelected(true);
                    }
                    break;

                // 13 and 14 are skip requests from the service. At the ends of the list they do
                // nothing, and a message other than next or prev only selects both buttons.
                case 13:
                    if (intent.getExtras().getString("message").equalsIgnoreCase("next"))
                    {
                        if (position==list.size()-1 )
                        {

                        }
                        else {
                            HomeActivityNew.iv_playpause.setSelected(false);
                            iv_playpause_small.setSelected(false);
                            PlayNext();
                        }
                    }
                    else
                    {
                        HomeActivityNew.iv_playpause.setSelected(true);
                        iv_playpause_small.setSelected(true);
                    }
                    break;

                case 14:
                    if (intent.getExtras().getString("message").equalsIgnoreCase("prev"))
                    {
                        Log.d("index",""+position);
                        if (position==0)
                        {

                        }
                        else {
                            HomeActivityNew.iv_playpause.setSelected(false);
                            iv_playpause_small.setSelected(false);
                            PlayPrevious();
                        }
                    }
                    else
                    {
                        HomeActivityNew.iv_playpause.setSelected(true);
                        iv_playpause_small.setSelected(true);
                    }
                    break;
                // 15 carries the position and length as decimal strings. The seek bar takes them
                // as they are, and the labels get them times 1000 as milliseconds. For a non-http
                // URL each update also schedules a new MyTimerTask with current_duration as its
                // delay.
                case 15:
                    current_duration=Long.parseLong(intent.getExtras().getString("message"));
                    total_duration=Long.parseLong(intent.getExtras().getString("message_total"));
                    seekBar.setMax((int) total_duration);
                    seekBar.setProgress((int) current_duration);
                    SetTotalDuration(total_duration*1000);
                    SetCurrentDuration(current_duration*1000);
                    if (url.startsWith("http://"))
                    {
                        current_duration=Long.parseLong(intent.getExtras().getString("message"));
                        total_duration=Long.parseLong(intent.getExtras().getString("message_total"));
                        seekBar.setMax((int) total_duration);
                        seekBar.setProgress((int) current_duration);
                        SetTotalDuration(total_duration*1000);
                        SetCurrentDuration(current_duration*1000);

                    }
                    else
                    {
                    current_duration=Long.parseLong(intent.getExtras().getString("message"));
                    total_duration=Long.parseLong(intent.getExtras().getString("message_total"));
                    seekBar.setMax((int) total_duration);
                    seekBar.setProgress((int) current_duration);
                    SetTotalDuration(total_duration*1000);
                    SetCurrentDuration(current_duration*1000);
                        timer = new Timer();
                        myTimerTask = new MyTimerTask();
                        timer.schedule(myTimerTask,current_duration);
                    }
                    break;

                // 16 closes this screen.
                case 16:
                    Log.d("finish","yeh yeh yeh !!");
                    finish();
                    break;
                default:
                    break;
            }


        }
    }
    /**
     * Closes the activity when the sleep timer's local broadcast arrives.
     */
    private class SleeperTimeBroadcast extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("broadcast","ooooo");
            finish();

        }
    }

    /**
     * Supplies the eight drawer rows. Names and icons are parallel by index, and onItemClick
     * depends on their order.
     */
    public class DrawerAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        List<String> list;
        /**
         * Icon order must match the names in Populate_List, since getView picks icon and name with
         * the same position.
         */
        int[] images ={R.drawable.home,R.drawable.rec_play,R.drawable.favfill,R.drawable.stars,
        R.drawable.playstore,R.drawable.settings,R.drawable.genres,R.drawable.my_stations};




        public DrawerAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            Populate_List();
        }



        /**
         * The row order set here is the position order that onItemClick switches on.
         */
        public void Populate_List()
        {
            list = new ArrayList<>();
            list.clear();

            list.add("Home");
            list.add("Recordings");
            list.add("Favorites");
            list.add("Rate App");
            list.add("Privacy Policy");
            list.add("Settings");
            list.add("Genres");
            list.add("My Stations");
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row is its own view type, so a recycled view is reused only for the same position.
         */
        @Override
        public int getViewTypeCount() {

            return getCount();
        }

        @Override
        public int getItemViewType(int position) {

            return position;
        }

        /**
         * Inflates a row once and keeps its views in a ViewHolder tag; later calls for that row
         * only set the text and icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
                vHolder = new ViewHolder();
                vHolder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
              vHolder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            vHolder.tv_item.setText(list.get(position));
            vHolder.iv_item.setImageDrawable(getResources().getDrawable(images[position]));
            return convertView;
        }

        /**
         * Holds a row's text and icon views so getView skips findViewById on reuse.
         */
        public class ViewHolder {

            TextView tv_item;
            ImageView iv_item;

        }
    }




}
