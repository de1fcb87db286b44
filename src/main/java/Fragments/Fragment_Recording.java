/*
 * Lists the regular files in the download directory so the user can play one through
 * HomeActivityNew or delete it, and shows banner and interstitial ads around this.
 * onActivityCreated calls SetList, which fills the parallel list and files collections and then
 * installs the CreateItemList adapter. The adapter reads both collections at the same position and
 * works out each file's length as its row is drawn. A tap on a row hands the whole list and the
 * tapped index to the host activity, sometimes showing an interstitial first. onResume starts
 * BassService half a second later if it is not already running.
 */
package Fragments;

import Preferences.AdPreference;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.CurrentPlayListBean;
import app.constant.Constant;
import app.imageloader.ImageLoader;
import app.radioservice.BassService;
import app.util.CheapSoundFile;
import app.util.Logger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stw.app21.R;
import stw.bachataradio21.HomeActivityNew;

public class Fragment_Recording extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Set by SetList to Constant.DOWNLOAD_PATH; fetchDataFromServer lists this directory, so
     * SetList must have run before it.
     */
    File directory;
    /**
     * Host activity captured in onAttach; used for the inflater, dialogs, services and the casts
     * to HomeActivityNew.
     */
    private FragmentActivity mactivity;
    private CreateItemList mCreateItemList;
    public ListView lv_recording;
    /**
     * One bean per recording, at the same index as its File in files.
     */
    private ArrayList<CurrentPlayListBean> list;
    private TextView textView, genre, location, linkView;
    private ImageView iv_station,iv_delete;
    private RelativeLayout layInviteItem;
    private ProgressDialog mProgressDialog;
    /**
     * Kept parallel to list: each insert and removal touches both at the same index, because
     * getView reads the duration from files.get(position).
     */
    private ArrayList<File> files = new ArrayList<>();

    InterstitialAd interstitialAd;
    AdRequest adRequest1;
    /**
     * True until the first interstitial is closed, so the first qualifying tap can show an ad
     * whatever the ten-minute rule in onItemClick says.
     */
    private boolean isAdShown = true;
    /**
     * Time the last interstitial opened; onItemClick reads the copy saved through AdPreference,
     * not this field.
     */
    private long prevTime = 0;
    private boolean isLoaded = false;

    private long currentTime;

    private boolean isTapSelected;

    public Fragment_Recording(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        mactivity = (FragmentActivity) context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.activity_recording_delete_list, container, false);


        mProgressDialog = new ProgressDialog(mactivity);
        mProgressDialog.setMessage("Please Wait...");
         lv_recording = (ListView) v.findViewById(R.id.mList);

        lv_recording.setOnItemClickListener(this);
        list = new ArrayList<CurrentPlayListBean>();
        list.clear();

        // LoadInterstitial creates interstitialAd, so it must run before show() here and before
        // any tap reaches onItemClick.
        LoadInterstitial();
        interstitialAd.show();
        AdView mAdView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        return v;
    }


    /**
     * Builds an interstitial for the ad unit in R.string.interstitial_ads, wires its listener and
     * requests the first ad; after each close the listener loads another into the same object.
     */
    public void LoadInterstitial() {

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();


                // Preloads the next ad so a later tap can show it at once.
                requestNewInterstitial();

                // From here on, onItemClick shows an ad only once ten minutes have passed since
                // the last one opened.
                isAdShown = false;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                isLoaded = false;

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                prevTime = System.currentTimeMillis();


                // onItemClick reads this saved time back through AdPreference for its ten-minute
                // check.
                AdPreference.getInstance(getActivity()).save_prev_time(prevTime);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();


                isLoaded = true;
            }

        });
        requestNewInterstitial();


    }

    /**
     * Builds a new request and loads it into the current interstitialAd, so LoadInterstitial must
     * have created that object first.
     */
    public void requestNewInterstitial() {

        adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);

    }
    /**
     * Each regular file becomes a bean whose streaming URL is its absolute path, whose title is
     * its file name and whose image is a fixed name; subdirectories are skipped. The adapter is
     * installed only when at least one file was found.
     */
    public void SetList() throws MalformedURLException, UnsupportedEncodingException {
        list = new ArrayList<CurrentPlayListBean>();
         directory = new File(Constant.DOWNLOAD_PATH);

        // The scan runs asynchronously and its callback only logs; the listing below does not wait
        // for it.
        MediaScannerConnection.scanFile(
                getContext(), new String[]{Constant.DOWNLOAD_PATH},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
Log.d("directory",directory.getName());
        File[] files = directory.listFiles();

        // listFiles returns null when the path is missing or is not a directory; list then stays
        // empty.
        if (files!=null) {

            for (File file : files) {
                if (file.isFile()) {
                    file.getAbsolutePath();

                    CurrentPlayListBean model = new CurrentPlayListBean();
                    model.setStreaming_url(file.getAbsolutePath());
                    model.setStation_name(file.getName());
                    model.setImage_url("tyr.png");
                    // Inserting at index 0 in both collections keeps them aligned and reverses the
                    // listFiles order, e.g. a, b, c become rows c, b, a.
                    list.add(0, model);
                    this.files.add(0, file);

                Log.d("directory",file.getName());
                }
            }
        }

        if (list != null && !list.isEmpty()) {
            SetList1();
        }
    }

    /**
     * Appends every regular file in directory to files, then rebuilds list from all of files in
     * order, passing each path, name and an empty string to the bean constructor.
     */
    private void fetchDataFromServer() {

        File[] files = directory.listFiles();

        if (files!=null) {

            for (File file : files) {
                if (file.isFile()) {
                    this.files.add(file);
                }
            }

            if (this.files != null) {
                list.clear();
                for (int i = 0; i < this.files.size(); i++) {
                    Logger.error("Path:-- " + this.files.get(i).getAbsolutePath());

                    list.add(new CurrentPlayListBean(this.files.get(i).getAbsolutePath(), this.files.get(i).getName(), "", null, null));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Handler posts to the thread running onResume, so the service check runs 500 ms after
        // resume returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isAudioPlayService();
            }
        }, 500);
    }

    /**
     * Installs a new adapter over list and scrolls to row 0, which holds the last file inserted.
     */
    public void SetList1() {
        mCreateItemList = new CreateItemList();
        lv_recording.setAdapter(mCreateItemList);
        lv_recording.smoothScrollToPosition(0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);





    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // SetList needs lv_recording from onCreateView, which has run by this point; its declared
        // exceptions are only logged.
        super.onActivityCreated(savedInstanceState);
        try {
            SetList();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over list that shows each recording's name and image, wires its delete icon and
     * stores its duration in the bean.
     */
    private class CreateItemList extends BaseAdapter {
        private LayoutInflater mInflater;
        public CreateItemList() {
            super();
            mInflater = (LayoutInflater) mactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but their child views are looked up again on each call and
            // kept in fragment fields, so those fields refer only to the row bound most recently.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.recording_list_row, parent, false);
            }
            textView = (TextView) convertView.findViewById(R.id.tv_station_name);

            iv_station = (ImageView) convertView.findViewById(R.id.iv_ProfilePic);

            iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            // The position travels in the tag so the click listener knows which row to delete.
            iv_delete.setTag(position);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = Integer.parseInt(v.getTag().toString());
                    showDialogForDelete(pos);
                }
            });

            textView.setText(list.get(position).getStation_name());
            ImageLoader.getInstance(mactivity).DisplayImage(list.get(position).getImage_url(), iv_station);

            // files is kept in the same order as list
            long duration_milis = getDurationOfFile(files.get(position).getAbsoluteFile().toString());

            // The duration is recomputed from the file each time the row is bound; an unreadable
            // file stores -1, which formats as "00:00".
            list.get(position).setAudio_duration(duration_milis);

            list.get(position).setAudio_tolal_duration(ConvertMillisToStringTime(duration_milis));

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row title is the file name, extension included.
        Constant.FILE_NAME =  list.get(position).getStation_name();

        // Removes every ".mp3" substring, e.g. "take1.mp3" becomes "take1".
        Constant.FILE_NAME_SET=Constant.FILE_NAME.replace(".mp3", "");
        Log.d("jshdjvgdsjbv", Constant.FILE_NAME_SET);

        currentTime = System.currentTimeMillis();
        // 600000 ms is ten minutes, measured from the open time onAdOpened saved through
        // AdPreference.
        boolean is_time_del = (currentTime - AdPreference.getInstance(getActivity()).get_prev_time()) >= 600000;


        // Both branches hand the same list and position to HomeActivityNew and show the seek
        // controls. Only the first branch shows the ad: a loaded one, on the first tap or ten
        // minutes after the last ad.
        if (interstitialAd.isLoaded() && (isAdShown || is_time_del)) {


            ((HomeActivityNew) mactivity).SetList(list, position);
            ((HomeActivityNew) mactivity).SetRecordVisible(false);
            ((HomeActivityNew) mactivity).ShowSeekBar(true);
            ((HomeActivityNew) mactivity).ShowSeek(true);
            ((HomeActivityNew) mactivity).ShowSeek(true);
            Constant.IMAGE = "yy";
            isTapSelected=true;



            interstitialAd.show();
            Log.d("MyAd", "show");


        } else {
            ((HomeActivityNew) mactivity).SetList(list, position);
            ((HomeActivityNew) mactivity).SetRecordVisible(false);
            ((HomeActivityNew) mactivity).ShowSeekBar(true);
            ((HomeActivityNew) mactivity).ShowSeek(true);
            ((HomeActivityNew) mactivity).ShowSeek(true);

            Constant.IMAGE = "yy";
            isTapSelected=true;

        }

    }

    /**
     * Minutes plus leftover seconds, each padded to two digits; minutes are never folded into
     * hours. E.g. 125000 ms gives 2 min and 125 − 120 = 5 s, so "02:05"; 3700000 ms gives "61:40".
     */
    public String ConvertMillisToStringTime(long duration_milis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration_milis),
                TimeUnit.MILLISECONDS.toSeconds(duration_milis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration_milis)));

    }
    /**
     * Starts BassService only when isMyServiceRunning finds no running instance.
     */
    private void isAudioPlayService() {
        if (!isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
            mactivity.startService(new Intent(mactivity, BassService.class));
        }
    }

    /**
     * Compares each running service's class name with BassService; Integer.MAX_VALUE asks for the
     * whole list.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mactivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BassService.class.getName().equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;
            }
        }
        Logger.error("MusicPlayer Service Is not running...");
        return false;
    }

    /**
     * On YES, deletes the file behind entry pos if it is still a regular file, removes that entry
     * and refreshes the adapter; NO only cancels the dialog.
     */
    private void showDialogForDelete(final int pos) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mactivity);
// set title
        alertDialogBuilder.setTitle("Confirm Delete...");
// set dialog message
        alertDialogBuilder
                .setMessage("Are you sure, do you want delete this file?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            File fdelete = new File(list.get(pos).getStreaming_url());
                                if (fdelete.isFile()) {
                                    fdelete.delete();
                                }
                                // Removing the same index from both collections keeps
                                // files.get(position) in getView matched to its row.
                                list.remove(pos);
                                files.remove(pos);
                                mCreateItemList.notifyDataSetChanged();
                        } catch (Exception e) {
                        }

                    }
                });
        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

// show it
        alertDialog.show();
    }
    /**
     * Length in ms = frames × samples per frame × 1000 / sample rate, in long arithmetic; e.g.
     * 1000 frames of 1152 samples at 44100 Hz gives 1152000000 / 44100 = 26122 ms. Returns -1 for
     * a null file.
     */
    private long getDuration(CheapSoundFile cheapSoundFile) {
        if(cheapSoundFile == null)return -1;
        int sampleRate = cheapSoundFile.getSampleRate();
        int samplesPerFrame = cheapSoundFile.getSamplesPerFrame();

        // Duration in milliseconds
        return 1000L * ((long) cheapSoundFile.getNumFrames() * samplesPerFrame) / sampleRate;
    }

    /**
     * Returns -1 for a null or empty path, when CheapSoundFile.create yields null, or when reading
     * throws; otherwise returns the length from the overload above.
     */
    private long getDuration(String path) {
        if(path == null || path.length() <= 0) return -1;

        try {
            CheapSoundFile cheapSoundFile = CheapSoundFile.create(path, null);
            return getDuration(cheapSoundFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * The file's whole length in milliseconds, or -1 when it can't be read.
     */
    private long getDurationOfFile(String path) {
        long duration = getDuration(path);
        return duration;
    }

}
