/*
 * Fetches the station feed over HTTP when its view is created, turns each category element into a
 * CurrentPlayListBean and shows them in a two-column grid. onAttach stores the host activity and
 * onCreateView builds the grid and calls CallApi. CallApi's success callback passes the response
 * bytes to Parse, which fills list_stations, installs the adapter and may start playback. The
 * automatic start and row taps both go through Play, which casts the host to HomeActivityNew, so
 * the host must be one.
 */
package Fragments;

import Adapters.Constant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.bean.CurrentPlayListBean;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import stw.app21.R;
import stw.bachataradio21.HomeActivityNew;

/**
 * Loaded by HomeActivityNew.loadcat() after a tap on Home. Lists the same station feed as
 * Homefragment and, while Constant.IS_PLAYING is set, plays the station chosen there
 * (Constant.CURRENT_POSITION); Next and Previous then walk this list. A tap on a row plays it.
 */
public class BlankFragment extends Fragment {
    /**
     * Two columns, set in onCreateView; it gets an adapter only after Parse has found at least one
     * station.
     */
    RecyclerView recyclerView;
    /**
     * Rebuilt by each Parse and passed by reference to the adapter and, through Play, to the host
     * activity.
     */
    ArrayList<CurrentPlayListBean> list_stations;
    /**
     * Set in onAttach, which runs before onCreateView, so the grid layout and Glide can use it.
     */
    FragmentActivity mactivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException at attach time if the host is not a
        // FragmentActivity.
        mactivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homefragment, container, false);
        list_stations = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(mactivity, 2));
        // The request is asynchronous, so the view is returned empty and the grid fills when the
        // feed arrives.
        CallApi();
        return view;
    }

    public void CallApi() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The handler's callbacks run on the thread that created it, here the main thread, so
        // Parse may touch the views.
        client.get(Constant.API_URL2, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Parse(new ByteArrayInputStream(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request is only logged, so the grid stays empty and nothing plays.
                Log.d("response", "failure");
            }
        });
    }

    /**
     * Reads the category elements as Homefragment.Parse does, shows them, and plays the chosen
     * station.
     */
    public void Parse(InputStream inputStream) {
        // Clearing first keeps a second call from appending the same stations again.
        list_stations.clear();
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            xmlPullParser.setInput(inputStream, null);
            for (int event = xmlPullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlPullParser.next()) {
                // Only start tags named category, in any letter case, become stations, and other
                // elements and text are skipped. A missing attribute is read as null.
                if (event == XmlPullParser.START_TAG && xmlPullParser.getName().equalsIgnoreCase("category")) {
                    CurrentPlayListBean playListBean = new CurrentPlayListBean();
                    playListBean.setStation_name(xmlPullParser.getAttributeValue(null, "name"));
                    playListBean.setImage_url(xmlPullParser.getAttributeValue(null, "image"));
                    playListBean.setStreaming_url(xmlPullParser.getAttributeValue(null, "link"));
                    list_stations.add(playListBean);
                }
            }
        } catch (XmlPullParserException e) {
            // A malformed feed ends the loop here, but the stations read before the error are kept
            // and still shown below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty result installs no adapter and plays nothing. For example, a feed with three
        // category elements gives three rows and, while IS_PLAYING is set, Play(CURRENT_POSITION)
        // with the index chosen on Home.
        if (!list_stations.isEmpty()) {
            recyclerView.setAdapter(new StationsListAdapter(list_stations));
            if (Constant.IS_PLAYING)
                Play(Constant.CURRENT_POSITION);
        }
    }

    /**
     * Passes the whole list and an index to the host, not a single station. Both the automatic
     * start in Parse and row taps come here.
     */
    void Play(int position) {
        ((HomeActivityNew) mactivity).SetList(list_stations, position);
        ((HomeActivityNew) mactivity).SetRecordVisible(true);
        ((HomeActivityNew) mactivity).ShowSeekBar(false);
    }

    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        List<CurrentPlayListBean> list;

        StationsListAdapter(List<CurrentPlayListBean> list) {
            this.list = list;
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_list_row, parent, false);
            return new StationViewHolder(v);
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            holder.tv_radio_name.setText(list.get(position).getStation_name());
            // Glide ties the load to the activity's lifecycle and shows the grey icon until the
            // image arrives.
            Glide.with(mactivity)
                    .load(list.get(position).getImage_url())
                    .placeholder(R.drawable.app_icon_grey)
                    .into(holder.iv_radio_image);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_radio_name;
            ImageView iv_radio_image;

            public StationViewHolder(View view) {
                super(view);
                tv_radio_name = (TextView) view.findViewById(R.id.tv_station_name);
                iv_radio_image = (ImageView) view.findViewById(R.id.iv_station);
                // This list has no favourite control
                view.findViewById(R.id.iv_fav).setVisibility(View.GONE);
                // The position is read at click time, so a recycled row plays the station it shows
                // now.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Play(getAdapterPosition());
                    }
                });
            }
        }
    }
}
