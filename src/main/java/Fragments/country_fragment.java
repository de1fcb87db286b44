/*
 * Fetches a list of genres from a JSON endpoint, shows them as a two-column grid, lets the search
 * box narrow the grid by name, and opens a station list for the tapped genre. The view is built in
 * onCreateView, and the first request is sent from onActivityCreated. Pull-to-refresh and the
 * reload icon send the request again, and the success and failure callbacks switch between the
 * grid, the spinner and the reload panel. The adapter holds the same list object as list_stations,
 * so filtering also changes which genre a tap resolves to. A tap may first show an interstitial
 * ad, gated by a flag and a stored open time, and on resume the fragment starts the playback
 * service if it is not running.
 */
package Fragments;

import Preferences.AdPreference;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.CurrentPlayListBean;
import app.constant.Constant;
import app.radioservice.BassService;
import app.util.Logger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

public class country_fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    AVLoadingIndicatorView avLoadingIndicatorView;
    RecyclerView recyclerView;
    /**
     * Holds the parsed genres. The adapter keeps this same list object and filter rewrites it in
     * place, so index lookups here match the rows on screen.
     */
    List<CurrentPlayListBean> list_stations;
    /**
     * Reload panel, shown when a load fails or yields no genres.
     */
    RelativeLayout relative;
    ImageView iv_reload;
    SwipeRefreshLayout refreshLayout;
    StationsListAdapter adapter;
    FragmentActivity mactivity;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    /**
     * True until the first interstitial closes, so the first tap that finds a loaded ad shows it;
     * after that an ad also needs the ten-minute gap.
     */
    private boolean isAdShown = true;
    /**
     * Time the last ad opened. The tap check reads the copy saved through AdPreference, not this
     * field.
     */
    private long prevTime = 0;
    private boolean isTapSelected;
    private long currentTime;
    private boolean isLoaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity or this cast throws; it is used later for the grid
        // layout, the service check and navigation.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment, container, false);
        // Without this, onCreateOptionsMenu is not called for this fragment and the search box
        // does not appear.
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel and shows the spinner while the request is retried; the result
                // callbacks hide the spinner again.
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
        });
        // Two tiles per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mactivity, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The banner loads with its own request, separate from the interstitial.
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Prepared now so that a later tap can find an ad already loaded.
        LoadInterstitial();
        return view;
    }


    public void LoadInterstitial()
    {
        // Built from getActivity, so this must run while the fragment is attached.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Asks for the next ad at once so a later tap may find one ready; clearing
                // isAdShown puts every further ad behind the ten-minute gap.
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
                // Stored at open time, not close time, so the ten-minute gap counts from when the
                // ad appeared.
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

    /**
     * Each call builds a fresh request and loads it into the same InterstitialAd; it runs at setup
     * and after every close.
     */
    public void requestNewInterstitial()
    {
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Created in onResume on the main thread, so the check runs on that thread 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                isAudioPlayService();
            }
        }, 500);

    }

    /**
     * Starts BassService only when no running service reports its class name, so repeated resumes
     * do not issue another start while it runs.
     */
    private void isAudioPlayService() {
        if (!isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
            mactivity.startService(new Intent(mactivity, BassService.class));
        }
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mactivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Matching is by the class name as a literal string, which must stay in step with
        // BassService's package and name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("app.radioservice.BassService".equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;
            }
        }
        Logger.error("  MusicPlayer Service Is not running...");
        return false;
    }


    /**
     * Finds the SearchView's text field by id and sets a white hint, white text and size 16; the
     * hint text itself is replaced later with a grey HTML hint.
     */
    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        SearchView.SearchAutoComplete searchAutoComplete;
        searchAutoComplete = (SearchView.SearchAutoComplete) viewGroup.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextSize(16);
        searchAutoComplete.setTextColor(Color.WHITE);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem searchitem = menu.findItem(R.id.action_search);
        // A new SearchView themed from the action bar; the host must be HomeActivityNew for this
        // cast.
        SearchView searchView = new SearchView(((HomeActivityNew) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Search Genre");

        changeSearchViewTextColor(searchView);
        // The item shows when there is room and collapses its action view when closed.
        MenuItemCompat.setShowAsAction(searchitem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchitem, searchView);

        searchView.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>"));
        // Both callbacks return false, which leaves the SearchView's default handling in place;
        // only text changes filter the grid.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap");
                // adapter stays null until the first load that yields genres, so typing before
                // that filters nothing.
                if (adapter != null)
                    adapter.filter(newText);
                return false;
            }
        });
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sent here, after onCreateView, because the callbacks write to views found there.
        CallApi();
    }

    /**
     * Sends one GET and rebuilds the grid from the reply. Each call makes a new client, and every
     * successful reply with genres replaces the adapter.
     */
    public void CallApi() {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(Constant.COUNTRY_API_URL, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A fresh list per reply, so the clear right after has nothing to remove.
                list_stations = new ArrayList<>();
                list_stations.clear();
                try {
                    // If the reply has no radio_category array, the outer catch leaves the list
                    // empty and the reload panel is shown.
                    JSONArray jsonArray = response.getJSONArray("radio_category");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // An entry missing genre_name, genre_image or genre_id is skipped by this
                        // catch while the rest still load; for example, three entries with the
                        // middle one lacking genre_id give two tiles.
                        try {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                            String title = jsonObject1.getString("genre_name");
                            String url = jsonObject1.getString("genre_image");
                            String genre_id = jsonObject1.getString("genre_id");
                            CurrentPlayListBean p = new CurrentPlayListBean();
                            p.setImage_url(url);
                            p.setStation_name(title);
                            p.setGenre_id(genre_id);
                            list_stations.add(p);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list_stations != null) {
                    // With no genres, the reload panel is shown instead of an empty grid.
                    if (list_stations.isEmpty()) {
                        relative.setVisibility(View.VISIBLE);
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshLayout.setRefreshing(false);
                        relative.setVisibility(View.GONE);
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        // Each load makes a new adapter that starts unfiltered, even if search
                        // text is still in the box.
                        adapter = new StationsListAdapter(list_stations);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // As with an empty answer: the reload panel, with no loader and no spinner
                relative.setVisibility(View.VISIBLE);
                avLoadingIndicatorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            // A failure whose body is not JSON, such as a server's error page
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Passes a null JSON body so that both failure kinds end in the same view state.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });

    }


    @Override
    public void onRefresh() {

        // The callbacks in CallApi turn this indicator off on success and on failure.
        refreshLayout.setRefreshing(true);
        CallApi();

    }

    /**
     * Shows one tile per genre name. list is the shared visible list and temp is a copy of the
     * full load, so filtering can shrink list and then restore it.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        List<CurrentPlayListBean> list;
        List<CurrentPlayListBean> temp;

        StationsListAdapter(List<CurrentPlayListBean> l) {
            list = l;
            temp = new ArrayList<CurrentPlayListBean>();
            // Copied once here; a later load makes a new adapter rather than updating temp.
            temp.addAll(list);
        }

        @Override
        public StationsListAdapter.StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linear_list_row, parent, false);

            return new StationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StationsListAdapter.StationViewHolder viewholder, int position) {
            // Binds only the genre name to the tile.
            viewholder.tv_country_name.setText(list.get(position).getStation_name());

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_country_name;
            CardView cardView;

            public StationViewHolder(View v) {
                super(v);
                tv_country_name = (TextView) v.findViewById(R.id.tv_country_name);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No position while a changed list waits for its layout
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        currentTime = System.currentTimeMillis();
                        // Ten minutes is 600000 ms. For example, with an ad opened at 1000000 ms,
                        // a tap at 1500000 ms gives 500000 and no ad, while a tap at 1600000 ms
                        // gives exactly 600000 and passes.
                        boolean isPassed10min = (currentTime - AdPreference.getInstance(getActivity()).get_prev_time()) >= 10 * 60 * 1000;
                        // An ad is shown only when one is loaded and either none has closed yet or
                        // the gap has passed. Both branches navigate, so a tap opens the station
                        // list whether or not an ad appears.
                        if (interstitialAd.isLoaded() && (isAdShown || isPassed10min)) {
                            // Reads from list_stations, which is the adapter's list, so after
                            // filtering the position points at the tapped, visible genre.
                            int position = getAdapterPosition();
                            Constant.GENRE_ID = list_stations.get(position).getGenre_id();
                            Constant.STATION_LIST_TITLE = list_stations.get(position).getStation_name();
                            ((HomeActivityNew) mactivity).CreateFragment(new Fragment_Country_Stations());
                            isTapSelected = true;
                            // The ad is shown after the station screen has been requested.
                            interstitialAd.show();
                            Log.d("MyAd", "show");
                        } else {
                            int position = getAdapterPosition();
                            Constant.GENRE_ID = list_stations.get(position).getGenre_id();
                            Constant.STATION_LIST_TITLE = list_stations.get(position).getStation_name();
                            ((HomeActivityNew) mactivity).CreateFragment(new Fragment_Country_Stations());
                            isTapSelected = true;
                        }
                    }
                });

            }
        }

        /**
         * Rebuilds list in place from temp. An empty query restores every genre; otherwise it
         * keeps names containing the query, ignoring case under the default locale, so "sal" keeps
         * "Salsa" but drops "Bachata".
         */
        public void filter(String s) {
            s = s.toLowerCase(Locale.getDefault());
            // Clearing in place matters because list is the same object as list_stations, which
            // the tap handler reads.
            list.clear();
            if (s.length() == 0) {
                list.addAll(temp);
            } else {
                for (CurrentPlayListBean bean : temp) {
                    if (bean.getStation_name().toLowerCase(Locale.getDefault()).contains(s)) {
                        list.add(bean);
                    }
                }

            }
            // A full refresh, since rows can both vanish and return.
            notifyDataSetChanged();
        }
    }

}
