/*
 * Shows the user's favourite stations in a two-column grid, rereading them from
 * FavouritePreference each time CallApi runs: when the activity is created, on pull-to-refresh, on
 * the reload icon and after a favourite is removed. Tapping a row hands the whole list and the row
 * position to HomeActivityNew for playback and may show an interstitial ad. The fragment and its
 * adapter share the interstitialAd field and the ad flags, which the ad listeners keep up to date;
 * the time an ad was opened is stored through AdPreference. onResume starts BassService after a
 * short delay if it is not already running, and a banner ad is loaded once per created view.
 */
package Fragments;

import Preferences.AdPreference;
import Preferences.FavouritePreference;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.CurrentPlayListBean;
import app.radioservice.BassService;
import app.util.Logger;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stw.app21.R;
import stw.bachataradio21.HomeActivityNew;

public class Fragment_Favourite extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach and used as the context for preferences, Glide, the grid and the service
     * start; row taps cast it to HomeActivityNew, so the host must be that activity.
     */
    FragmentActivity mactivity;
    RecyclerView recyclerView;
    /**
     * Replaced as a whole by each CallApi; row clicks index into it and pass it to
     * HomeActivityNew.
     */
    List<CurrentPlayListBean> list_stations;
    StationsListAdapter adapter;
    AVLoadingIndicatorView avLoadingIndicatorView;
    RelativeLayout relative;
    ImageView iv_reload;
    TextView tv_nofav;

    SwipeRefreshLayout refreshLayout;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Throws ClassCastException if the host is not a FragmentActivity.
        mactivity = (FragmentActivity) context;



    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment, container, false);



        setHasOptionsMenu(true);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_pager);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_pager);

        avLoadingIndicatorView = (AVLoadingIndicatorView)rootView.findViewById(R.id.avi);

        relative = (RelativeLayout)rootView.findViewById(R.id.relative);

        iv_reload = (ImageView) rootView.findViewById(R.id.iv_reload);

        tv_nofav = (TextView) rootView.findViewById(R.id.tv_no_connection);


        // Spinner and reload icon start hidden; CallApi later decides whether the message panel
        // shows.
        avLoadingIndicatorView.setVisibility(View.GONE);
        iv_reload.setVisibility(View.GONE);

        refreshLayout= (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);


        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600,R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);

        // Hides the message panel, rereads the favourites through CallApi, then shows the loading
        // indicator.
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
        });


        // Two cells per row.
        GridLayoutManager manager = new GridLayoutManager(mactivity, 2);

        // Banner ad with a default request, loaded once each time the view is created.
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        adView.loadAd(adRequest);

        // Builds the fragment-level interstitial once per view creation. A row tap that shows no
        // ad replaces it through the adapter's own LoadInterstitial.
        LoadInterstitial();


        recyclerView.setLayoutManager(manager);

        return rootView;

    }

    /**
     * Replaced by both LoadInterstitial methods; the row click handler reads isLoaded() on it and
     * shows it.
     */
    InterstitialAd interstitialAd;

    /**
     * Creates a new interstitial bound to the activity, with the ad unit id taken from a string
     * resource, attaches a listener that keeps the ad flags current, and requests the first ad. It
     * must run before any row tap, because the click handler dereferences interstitialAd.
     */
    public void LoadInterstitial() {


        interstitialAd = new InterstitialAd(getActivity());

        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Requesting a new ad after close lets a later tap show one; clearing isAdShown
                // makes the next show depend on the ten-minute window instead.
                requestNewInterstitial();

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

                // The opening time goes through AdPreference, where the row click reads it back
                // with get_prev_time to measure the ten-minute gap.
                prevTime = System.currentTimeMillis();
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

    AdRequest adRequest1;

    /**
     * Loads a default request into the current interstitialAd, so LoadInterstitial must have
     * created it first.
     */
    public void requestNewInterstitial() {

        adRequest1 = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest1);

    }



    @Override
    public void onResume() {
        super.onResume();

        // The check runs 500 ms after resume on a Handler of the calling thread, which for
        // onResume is the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                isAudioPlayService();

            }
        }, 500);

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
     * Scans every running service, since Integer.MAX_VALUE sets no limit, and compares class names
     * with a fixed string; that string must match BassService's full class name, otherwise this
     * returns false each time and the service is started on every resume.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mactivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("app.radioservice.BassService".equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;
            }
        }
        Logger.error("  MusicPlayer Service Is not running...");
        return false;
    }








    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * First load happens here, after onCreateView has found the views that CallApi changes.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CallApi();

    }


    /**
     * Reads the favourites; a null or empty result shows the message panel with "No Favourites
     * Found", anything else gets a new adapter over that list.
     */
    public void CallApi()
    {


        list_stations = new ArrayList<>();
        list_stations.clear();

        list_stations = FavouritePreference.getInstance(mactivity).getFavourites(mactivity);

        // Every branch stops the refresh animation started in onRefresh.
        if(list_stations==null)
        {
            relative.setVisibility(View.VISIBLE);
            tv_nofav.setText("No Favourites Found");
            refreshLayout.setRefreshing(false);

        }

        else if(list_stations.isEmpty())
        {
            relative.setVisibility(View.VISIBLE);
            tv_nofav.setText("No Favourites Found");
            avLoadingIndicatorView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);

        }

        else {

            refreshLayout.setRefreshing(false);

            relative.setVisibility(View.GONE);
            avLoadingIndicatorView.setVisibility(View.GONE);

            // A new adapter on each call keeps the rows in step with the fresh list; its
            // constructor also copies the list into temp for filtering.
            adapter = new StationsListAdapter(list_stations);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }





    /**
     * SwipeRefreshLayout calls this when the user pulls down.
     */
    @Override
    public void onRefresh() {

        // CallApi turns this off again.
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * Renders rows from list, which is the same object as list_stations, and keeps temp as a full
     * copy so that filter can restore every row.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<CurrentPlayListBean> list;
        List<CurrentPlayListBean> temp;


        /**
         * list is not copied, so filter's clear and add change list_stations too, and the click
         * handlers that index list_stations see the same order as the shown rows.
         */
        StationsListAdapter(List<CurrentPlayListBean> list) {
            this.list = list;
            temp = new ArrayList<>();
            temp.addAll(list);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {

            RecyclerView.ViewHolder viewHolder = null;

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_list_row, parent, false);
            viewHolder = new StationViewHolder(v);

            return viewHolder;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            StationViewHolder holder1 = (StationViewHolder) holder;

            // Each row shows the station name and its image through Glide, with the grey app icon
            // as placeholder while the image loads.
            holder1.tv_radio_name.setText(list.get(position).getStation_name());


            Glide.with(mactivity)
                    .load(list.get(position).getImage_url())
                    .placeholder(R.drawable.app_icon_grey)
                    .into(holder1.iv_radio_image);

            final CurrentPlayListBean bean = list_stations.get(position);


        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * Matches a case-insensitive substring of each station name in the default locale; an
         * empty query restores all rows from temp. Example: "bach" keeps "Bachata FM" and drops
         * "Salsa 1". A null query throws NullPointerException.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();
            if (charText.length() == 0) {
                list.addAll(temp);
            } else {
                for (CurrentPlayListBean wp : temp) {
                    if (wp.getStation_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        list.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }


        public class StationViewHolder extends RecyclerView.ViewHolder {

            TextView tv_radio_name, tv_category_name;
            ImageView iv_radio_image, iv_fav;
            CardView cardView;

            /**
             * Finds the name, image and favourite views in the row layout and attaches the two
             * click handlers.
             */
            public StationViewHolder(View view) {

                super(view);

                tv_radio_name = (TextView) view.findViewById(R.id.tv_station_name);
                iv_radio_image = (ImageView) view.findViewById(R.id.iv_station);
                iv_fav = (ImageView) view.findViewById(R.id.iv_fav);


                // Removes the tapped station from the favourites store, clears the grid and
                // rereads the list through CallApi.
                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int position = getAdapterPosition();
                        CurrentPlayListBean bean = list_stations.get(position);
                        FavouritePreference.getInstance(mactivity).removeFavourite(mactivity, bean);
                        // The list handed to HomeActivityNew stays as it is; the grid is rebuilt.
                        recyclerView.setAdapter(null);
                        CallApi();

                    }
                });


                // A row tap picks either the ready-ad path or the path that builds a new
                // interstitial. Both paths pass list_stations and the position to HomeActivityNew,
                // show the record view, hide the seek bar and set isTapSelected.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final int position = getAdapterPosition();

                        currentTime = System.currentTimeMillis();

                        // Ten minutes since the last interstitial was opened
                        boolean isTimeUp = (currentTime - AdPreference.getInstance(getActivity()).get_prev_time()) >= (1000 * 60 * 10);

                        // isAdShown starts true, so the first tap with a loaded ad shows it
                        // regardless of time; after it closes, isAdShown is false and a show needs
                        // at least 600000 ms since the last opening. Example: opened at 0 and
                        // tapped at 300000 ms, 300000 < 600000, so the else branch runs.
                        if (interstitialAd.isLoaded() && (isAdShown || isTimeUp)) {

                            // HomeActivityNew receives the row's position in both branches. The
                            // cast to ArrayList requires FavouritePreference to return an
                            // ArrayList.
                            if (position > 2) {

                                ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                ((HomeActivityNew) mactivity).SetRecordVisible(true);

                                interstitialAd.show();
                                ((HomeActivityNew) mactivity).ShowSeekBar(false);
                                isTapSelected = true;

                            } else {

                                ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                ((HomeActivityNew) mactivity).SetRecordVisible(true);

                                interstitialAd.show();
                                ((HomeActivityNew) mactivity).ShowSeekBar(false);
                                isTapSelected = true;

                            }

                            interstitialAd.show();
                            Log.d("MyAd", "show");

                        } else {

                            // Before calling show(), this path replaces interstitialAd through the
                            // adapter's LoadInterstitial, which requests a new ad.
                            if (position > 2) {

                                ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                ((HomeActivityNew) mactivity).SetRecordVisible(true);

                                LoadInterstitial();
                                interstitialAd.show();
                                ((HomeActivityNew) mactivity).ShowSeekBar(false);
                                isTapSelected = true;

                            } else {

                                ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                ((HomeActivityNew) mactivity).SetRecordVisible(true);

                                LoadInterstitial();
                                interstitialAd.show();
                                ((HomeActivityNew) mactivity).ShowSeekBar(false);
                                isTapSelected = true;

                            }

                        }


                    }
                });

            }
        }


        /**
         * Holds a NativeExpressAdView found under R.id.adView in its row layout.
         */
        public class AdsViewHolder extends RecyclerView.ViewHolder {
            NativeExpressAdView adView;

            public AdsViewHolder(View view) {
                super(view);
                adView = (NativeExpressAdView) view.findViewById(R.id.adView);
            }
        }

        /**
         * Assigns the outer fragment's interstitialAd field, so a row tap that shows no ad replaces
         * the ad that the fragment created.
         */
        public void LoadInterstitial() {


            interstitialAd = new InterstitialAd(getActivity());

            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));

            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    requestNewInterstitial();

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

                    // Same timing record as the fragment's listener, so the ten-minute window
                    // counts from whichever interstitial opened last.
                    prevTime = System.currentTimeMillis();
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


    }


    /**
     * Set on each row tap, just before the elapsed-time check.
     */
    private long currentTime;
    private boolean isTapSelected;
    /**
     * Starts true so the first loaded interstitial can show without waiting ten minutes.
     */
    private boolean isAdShown = true;
    /**
     * Keeps the last opening time; the tap check reads the stored copy from AdPreference.
     */
    private long prevTime = 0;
    private boolean isLoaded = false;


}
