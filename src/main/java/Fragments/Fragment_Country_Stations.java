/*
 * Fetches the radio stations for the genre in Constant.GENRE_ID, shows them in a searchable
 * two-column grid, and hands a tapped station's list and position to HomeActivityNew for playback.
 * CallApi runs on first creation, on swipe-to-refresh and from the reload button. A good response
 * builds list_stations, and a new StationsListAdapter wraps that same list, so the search filter
 * and the click handlers all work on one shared list. The fragment also loads an interstitial ad
 * and reloads it after each close, and it starts BassService on resume if it is not already
 * running.
 */
package Fragments;

import Preferences.AdPreference;
import Preferences.FavouritePreference;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.CurrentPlayListBean;
import app.constant.Constant;
import app.radioservice.BassService;
import app.util.Logger;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stw.app21.R;
import stw.bachataradio21.HomeActivityNew;

public class Fragment_Country_Stations extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;


    /**
     * Set in onAttach and used throughout, so every view callback assumes the fragment is
     * attached; the click handlers also cast it to HomeActivityNew.
     */
    FragmentActivity mactivity;

    StationsListAdapter adapter;

    AVLoadingIndicatorView avLoadingIndicatorView;

    RelativeLayout relative;

    ImageView iv_reload, iv_back;

    TextView tv_title, tv_no_data;

    /**
     * Filled by CallApi and passed to the adapter without copying, so filter() changes this very
     * list and the click handlers index into the filtered contents.
     */
    List<CurrentPlayListBean> list_stations;

    AdRequest adRequest1;

    InterstitialAd interstitialAd;

    private boolean isTapSelected;


    private long currentTime;

    SwipeRefreshLayout refreshLayout;
    /**
     * Cleared when an interstitial is closed; nothing shown here reads it.
     */
    private boolean isAdShown = true;

    /**
     * Timestamp in milliseconds of the last interstitial opening, also persisted through
     * AdPreference so it survives the fragment.
     */
    private long prevTime = 0;
    /**
     * Tracks whether an interstitial is ready: set by onAdLoaded, cleared by onAdFailedToLoad.
     */
    private boolean isLoaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a FragmentActivity.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_stations, container, false);

        setHasOptionsMenu(true);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_connection);

        tv_title.setText(Constant.STATION_LIST_TITLE);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        // A swipe calls onRefresh, which re-runs CallApi; the spinner is stopped again in each
        // success and failure branch.
        refreshLayout.setOnRefreshListener(this);


        // Going back pops this fragment off the host's back stack and tells the host to hide the
        // frame it was shown in.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((HomeActivityNew) mactivity).getSupportFragmentManager().popBackStack();
                ((HomeActivityNew) mactivity).SetFrameVisible(false);
            }
        });

        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The request is asynchronous, so the error panel is hidden and the indicator
                // shown at once; the callbacks hide the indicator or show the panel again.
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);

            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mactivity, 2);

        recyclerView.setLayoutManager(gridLayoutManager);

        final SearchView searchView = (SearchView) view.findViewById(R.id.searchview);
        searchView.setQueryHint("Search Genre");

        changeSearchViewTextColor(searchView);

        // The hint is set again as HTML so the search label from resources is drawn in grey
        // (#757575).
        String title = "<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>";

        searchView.setQueryHint(Html.fromHtml(title));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {

                System.out.println("tap11");
                // The adapter exists only after a response with at least one station, so typing
                // before that does nothing.
                if (adapter != null) {
                    adapter.filter(newText);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");
                return false;
            }
        });


        LoadInterstitial();

        return view;
    }

    /**
     * Creates the interstitial and starts its first load. After each close the listener requests a
     * fresh ad, so one is ready for the next show.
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
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                isLoaded = false;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                // Records when an ad opened, so item taps can work out how long it has been since
                // the last ad.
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

    public void requestNewInterstitial() {
        adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);
    }


    public void onResume() {
        super.onResume();
        // Waits 500 ms after resume before checking whether the playback service is running.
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
        if (isMyServiceRunning() == false) {
            Logger.error("  MusicPlayer Service Start ...");
            mactivity.startService(new Intent(mactivity, BassService.class));
        }

    }

    /**
     * Check Service Is Running Or Not
     */
    private boolean isMyServiceRunning() {

        // Integer.MAX_VALUE asks for every running service; a match is a service whose class name
        // equals BassService's.
        ActivityManager manager = (ActivityManager) mactivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (BassService.class.getName().equals(
                    service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;
            }
        }
        Logger.error("  MusicPlayer Service Is not running...");
        return false;
    }

    /**
     * Finds the SearchView's inner text field by the support library id search_src_text and styles
     * it white at 16sp.
     */
    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        SearchView.SearchAutoComplete v = (SearchView.SearchAutoComplete) viewGroup.findViewById(R.id.search_src_text);
        v.setHintTextColor(getResources().getColor(android.R.color.white));
        v.setTextSize(16f);
        v.setTextColor(Color.WHITE);


    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first station load happens here, once the host activity has finished its own
        // creation.
        CallApi();

    }


    /**
     * Sends a GET to the country-stations URL with GENRE_ID appended. The response handler is
     * built on the main thread, so its callbacks can update views directly.
     */
    public void CallApi() {
        AsyncHttpClient client = new AsyncHttpClient();

        Log.d("genre_id", Constant.GENRE_ID);
        client.get(Constant.Radio_COUNTRY_STATIONS_URL + Constant.GENRE_ID, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Each response builds a new list. Any earlier adapter keeps the old list until it
                // is replaced below.
                list_stations = new ArrayList<>();
                list_stations.clear();
                JSONArray jsonArray = null;
                try {
                    // If the "Country" array is missing, the outer catch leaves list_stations
                    // empty, and the empty branch shows "No Data Found".
                    jsonArray = response.getJSONArray("Country");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            // getString throws if any of these keys is missing. The inner catch
                            // then skips only that entry: five entries with one lacking
                            // "radio_url" give four stations.
                            String id = temp.getString("id");
                            String radio_name = temp.getString("radio_name");
                            String category_id = temp.getString("category_id");
                            String radio_image = temp.getString("radio_image");
                            String stream_url = temp.getString("radio_url");

                            // Only the image, stream URL and name are stored on the bean; id and
                            // category_id are read but not kept.
                            CurrentPlayListBean currentPlayListBean = new CurrentPlayListBean();
                            currentPlayListBean.setImage_url(radio_image);
                            currentPlayListBean.setStreaming_url(stream_url);
                            currentPlayListBean.setStation_name(radio_name);

                            list_stations.add(currentPlayListBean);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list_stations == null) {
                    relative.setVisibility(View.VISIBLE);
                    tv_no_data.setText("No Data Found");
                } else if (list_stations.isEmpty()) {
                    relative.setVisibility(View.VISIBLE);
                    tv_no_data.setText("No Data Found");
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.GONE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    // A new adapter is made on every successful load, so its unfiltered copy is
                    // taken from this response and any earlier filter is dropped.
                    adapter = new StationsListAdapter(list_stations);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            // A failed request shows the error panel with its reload button, and stops the loading
            // indicator and the refresh spinner.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                relative.setVisibility(View.VISIBLE);
                avLoadingIndicatorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            // A failure whose body is not JSON, such as a server's error page
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * Binds station names and images into grid cells and filters them by name. list is the list
     * shown on screen; temp is the full snapshot that filtering starts from.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        List<CurrentPlayListBean> list;

        List<CurrentPlayListBean> temp;

        /**
         * temp is a separate copy made at construction, so clearing list in filter() does not lose
         * stations.
         */
        StationsListAdapter(List<CurrentPlayListBean> list) {
            this.list = list;
            temp = new ArrayList<>();
            temp.addAll(this.list);
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.radio_list_row, viewGroup, false);
            return new StationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StationViewHolder stationViewHolder, int i) {
            stationViewHolder.tv_radio_name.setText(list.get(i).getStation_name());
            // Glide loads the station image asynchronously and shows the grey app icon until it
            // arrives.
            Glide.with(mactivity).load(list.get(i).getImage_url()).placeholder(R.drawable.app_icon_grey).into(stationViewHolder.iv_radio_image);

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
         * Case-insensitive substring match on station names in the default locale: "salsa" keeps
         * "Radio Salsa FM". An empty query restores every station from temp. Because list is
         * list_stations, the fragment's list shrinks too.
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
            // Redraws the whole grid, since any number of items may have been added or removed.
            notifyDataSetChanged();
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {

            ImageView iv_radio_image, iv_fav;

            CardView cardView;

            TextView tv_radio_name, tv_category_name;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_station);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);

                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int item_pos = getAdapterPosition();
                        // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while a
                        // layout update is pending: the tap is then ignored. The list read here is
                        // the filtered one, so the index follows what is on screen.
                        if (item_pos == RecyclerView.NO_POSITION)
                            return;
                        // Reads from list_stations, which is the same filtered list the adapter
                        // shows, so the position matches the tapped cell.
                        CurrentPlayListBean currentPlayListBean = list_stations.get(item_pos);
                        if (FavouritePreference.getInstance(mactivity).isFavorite(currentPlayListBean))
                            FavouritePreference.getInstance(mactivity).removeFavourite(mactivity, currentPlayListBean);
                        else
                            FavouritePreference.getInstance(mactivity).addToFavourite(mactivity, currentPlayListBean);
                        // Sets the heart icon's selected state from the stored favourite status
                        // after the toggle, not from a local flag.
                        iv_fav.setSelected(FavouritePreference.getInstance(mactivity).isFavorite(currentPlayListBean));
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // NO_POSITION (-1) means the item is being laid out again, so the tap is
                        // ignored.
                        int item_pos = getAdapterPosition();
                        if (item_pos == RecyclerView.NO_POSITION)
                            return;

                        currentTime = System.currentTimeMillis();

                        // Milliseconds since the last interstitial opened, taken from the time
                        // saved in onAdOpened; for example, 90000 means 90 seconds.
                        long diff = currentTime - AdPreference.getInstance(getActivity()).get_prev_time();

                        ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, item_pos);
                        ((HomeActivityNew) mactivity).SetRecordVisible(true);
                        ((HomeActivityNew) mactivity).ShowSeekBar(false);
                    }
                });
            }

        }

    }

}
