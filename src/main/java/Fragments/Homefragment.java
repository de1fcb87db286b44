/*
 * Downloads an XML station catalogue over HTTP, turns each category element into a station bean
 * and shows the stations in a two-column staggered grid. onCreateView sets up the grid and calls
 * CallApi, whose success callback passes the body to Parse, and Parse fills list_stations and
 * installs StationsListAdapter. The adapter holds list_stations by reference, so its filter
 * changes the list the click handler reads. A tap publishes the station's details into Constant
 * fields and calls loadcat and isAudioPlayService on HomeActivityNew. Interstitial ads are created
 * and shown when the view is made, on each fetch and on each tap.
 */
package Fragments;

import Adapters.Constant;
import Adapters.Modal;

import Preferences.AdPreference;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.CurrentPlayListBean;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import stw.app21.R;
import stw.bachataradio21.HomeActivityNew;

public class Homefragment extends Fragment {
    RecyclerView recyclerView;
    /**
     * Filled by Parse and shared by reference with StationsListAdapter, whose filter rewrites it
     * in place.
     */
    List<CurrentPlayListBean> list_stations;
    FragmentActivity mactivity;
    RelativeLayout frag;
    InterstitialAd interstitialAd;
    AdRequest adRequest1;
    Modal modal = new Modal();
    private boolean isAdShown = true;
    /**
     * Time the last interstitial opened, also saved through AdPreference.
     */
    private long prevTime = 0;
    private boolean isLoaded = false;

    private long currentTime;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homefragment, container, false);
        list_stations = new ArrayList<>();

    frag = (RelativeLayout) view.findViewById(R.id.frag);

            // LoadInterstitial creates interstitialAd, so it must come before show().
            LoadInterstitial();
            interstitialAd.show();


        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Two vertical columns whose items may differ in height.
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);


        // The grid gets an adapter only after the asynchronous response has been parsed.
        CallApi();

        return view;
    }

    /**
     * Creates the interstitial for R.string.interstitial_ads, wires its listener and requests the
     * first ad; each close requests the next one into the same object.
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

                prevTime = System.currentTimeMillis();


                // Saves the open time through AdPreference so other code can measure the gap since
                // the last ad.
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
     * Loads a new request into the current interstitialAd, which LoadInterstitial must have
     * created.
     */
    public void requestNewInterstitial() {

        adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);

    }
    /**
     * Replaces interstitialAd with a new one and shows it, then issues a GET to Constant.API_URL2.
     * On success the body is parsed; on failure it is only logged, and the first fetch leaves the
     * grid without an adapter.
     */
    public void CallApi() {
        LoadInterstitial();
        interstitialAd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constant.API_URL2, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("response", new String(responseBody));
                // Parse reads from an in-memory stream over the downloaded bytes and closes it
                // itself.
                InputStream inputStream = new ByteArrayInputStream(responseBody);
                Parse(inputStream);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("response", "failure");

            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {


                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        mactivity = (FragmentActivity) context;

    }

    /**
     * Grid adapter over the list it is given plus temp, a copy taken at construction that filter
     * rebuilds list from.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        String[] colors = {"#74AFAD", "#D9853B", "#ECECEA", "#000000", "#E9E581", "#A2AB58", "#404040", "#F2AE72",
                "#8C4646", "#D96459", "#BFAF80", "#59323C", "#EEAA7B", "#E7DFDD", "#6D7993"};
        List<CurrentPlayListBean> list, temp;


        /**
         * list is kept by reference and temp is copied; because Parse passes list_stations,
         * filtering also rewrites the fragment's list.
         */
        StationsListAdapter(List<CurrentPlayListBean> list) {
            this.list = list;
            this.temp = new ArrayList<>();

            temp.addAll(list);
        }

        @Override
        public StationsListAdapter.StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.catagory, parent, false);
            StationsListAdapter.StationViewHolder stationViewHolder = new StationsListAdapter.StationViewHolder(v);
            return stationViewHolder;
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_station_name;
            ImageView iv_station, iv_play, iv_fav;
            CardView cardView;

            public StationViewHolder(View itemView) {
                super(itemView);

                tv_station_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                iv_station = (ImageView) itemView.findViewById(R.id.iv_station);
                iv_play = (ImageView) itemView.findViewById(R.id.iv_play);
                // The tap reads list_stations at the holder's current adapter position, which
                // matches the shown row because the adapter's list is that same object.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){;
                        interstitialAd.show();

                        currentTime = System.currentTimeMillis();

                        int pos = StationsListAdapter.StationViewHolder.this.getAdapterPosition();

                        // The chosen station's name, link, position and image are published
                        // through static Constant fields before the host activity is called.
                        String name = list_stations.get(pos).getStation_name();
                        Constant.RADIO_STATION_NAME = name;

                        Constant.API_CAT = list_stations.get(pos).getStreaming_url();
                        Constant.CURRENT_POSITION = pos;
                        Constant.IMAGE_URL = list_stations.get(pos).getImage_url();
                        Constant.IS_PLAYING = true;
                        Constant.is_registered = false;
                        ((HomeActivityNew) mactivity).loadcat();

                        ((HomeActivityNew) mactivity).isAudioPlayService();
                    }
                });
            }

        }

        @Override
        public void onBindViewHolder(StationsListAdapter.StationViewHolder stationViewHolder, final int position) {
            stationViewHolder.tv_station_name.setText(list.get(position).getStation_name());

            // Picasso loads the row's image URL asynchronously into its ImageView.
            Picasso.with(getContext())
                    .load(list.get(position).getImage_url())
                    .into(stationViewHolder.iv_station);

        }

        /**
         * Case-insensitive substring match in the default locale, rebuilt from temp each time, so
         * a query can be narrowed and widened; an empty query restores every station. E.g. "rad"
         * keeps "Top Radio" but drops "Salsa Hits".
         */
        public void filter(String characterText) {
            Locale locale = Locale.getDefault();
            characterText = characterText.toLowerCase(locale);
            list.clear();
            if (characterText.length() == 0) {
                list.addAll(temp);
            } else {
                for (CurrentPlayListBean bean : temp) {
                    if (bean.getStation_name().toLowerCase(locale).contains(characterText)) {
                        list.add(bean);
                    }
                }
            }
            notifyDataSetChanged();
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
         * Same listener wiring as the fragment's LoadInterstitial; it writes the fragment's
         * interstitialAd and ad-state fields.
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

    }

    /**
     * A start tag named category, in any case, stores its name, image and link attributes; the
     * matching end tag appends one bean built from them, so a self-closing category element yields
     * one station. On a parse or I/O error the stations read so far are kept. The adapter is
     * replaced only when at least one station was found, and the stream is closed at the end.
     */
    public void Parse(InputStream inputStream) {

        String stationname = "", streaming_url = "", imageurl = "";
        // Clearing first makes a repeated fetch replace the stations rather than add to them.
        list_stations.clear();
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            // A null encoding lets the parser detect the encoding from the input.
            xmlPullParser.setInput(inputStream, null);

            int event = xmlPullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for events other than tags, but it is used only in the tag cases
                // below.
                String name = xmlPullParser.getName();

                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("category")) {
                            stationname = xmlPullParser.getAttributeValue(null, "name");
                            imageurl = xmlPullParser.getAttributeValue(null, "image");
                            streaming_url = xmlPullParser.getAttributeValue(null, "link");
                            // A station with an empty name is still added at its end tag; the
                            // toast only signals it.
                            if (stationname.isEmpty()) {

                                Toast.makeText(getContext(), "empty", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Uses the values stored by the most recent category start tag.
                        if (name.equalsIgnoreCase("category")) {


                            CurrentPlayListBean playListBean = new CurrentPlayListBean();
                            playListBean.setStation_name(stationname);
                            playListBean.setImage_url(imageurl);
                            playListBean.setStreaming_url(streaming_url);
                            Log.d("url", imageurl);

                            list_stations.add(playListBean);
                        }
                        break;
                }
                event = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (list_stations != null && !list_stations.isEmpty()) {
            StationsListAdapter stationsListAdapter = new StationsListAdapter(list_stations);
            recyclerView.setAdapter(stationsListAdapter);
            stationsListAdapter.notifyDataSetChanged();

        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}
