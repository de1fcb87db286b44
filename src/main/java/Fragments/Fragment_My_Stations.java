/*
 * Keeps a personal list of hand-entered stations, stored through MyStations_Preference and shown
 * in a vertical list. A dialog takes a name and a stream URL, stores a new CurrentPlayListBean and
 * reloads the list with SetList. Each row's delete icon asks for confirmation before removing the
 * station from storage and from the adapter's list. Tapping a row hands the list and position to
 * HomeActivityNew for playback. The back icon pops the back stack and hides the host's frame.
 */
package Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.CurrentPlayListBean;
import app.util.MyStations_Preference;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import stw.app21.R;
import stw.bachataradio21.HomeActivityNew;

public class Fragment_My_Stations extends Fragment {

    /**
     * Cast to HomeActivityNew in several handlers, so the host must be that activity.
     */
    FragmentActivity mactivity;
    RecyclerView recyclerView;
    List<CurrentPlayListBean> list_stations;
    StationsListAdapter adapter;
    AVLoadingIndicatorView avLoadingIndicatorView;
    RelativeLayout relative;
    LinearLayoutManager linearLayoutManager;


    TextView tv_title;


    String QUERY = "";

    ImageView iv_add, iv_back;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        mactivity = (FragmentActivity) context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_my_stations, container, false);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_pager);

        avLoadingIndicatorView = (AVLoadingIndicatorView)rootView.findViewById(R.id.avi);

        relative = (RelativeLayout)rootView.findViewById(R.id.relative);

        iv_add = (ImageView) rootView.findViewById(R.id.iv_add);
        iv_back = (ImageView) rootView.findViewById(R.id.iv_back);


        // Empty until SetList replaces it with the stored stations in onActivityCreated.
        list_stations = new ArrayList<>();



        // Pops this fragment off the back stack, then tells the host to hide the frame that
        // contained it.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((HomeActivityNew) mactivity).getSupportFragmentManager().popBackStack();
                ((HomeActivityNew) mactivity).SetFrameVisible(false);

            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ShowDialoge();
            }
        });



        // Vertical list; setHasFixedSize tells RecyclerView that adapter changes do not alter its
        // size.
        linearLayoutManager = new LinearLayoutManager(mactivity);


        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);


        return rootView;

    }

    /**
     * Builds a dialog with no title from a custom layout; touches outside it do not close it, so
     * the user leaves only by saving or with the back key.
     */
    public void ShowDialoge() {


        final Dialog dialog = new Dialog(mactivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.my_stations_fragment);

        final TextView saveButton= (TextView) dialog.findViewById(R.id.tv_save);

        final EditText et_station_name = (EditText) dialog.findViewById(R.id.et_station_name);
        final EditText et_stream_url = (EditText) dialog.findViewById(R.id.et_stream_url);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields must be non-empty, otherwise nothing is saved and the dialog stays
                // open without a message. Example: name "Jazz" with an empty URL does nothing; a
                // single space counts as text, because isEmpty only tests for length 0.
                if(!et_station_name.getText().toString().isEmpty() && !et_stream_url.getText().toString().isEmpty())
                {

                    CurrentPlayListBean bean = new CurrentPlayListBean();
                    bean.setStation_name(et_station_name.getText().toString());
                    bean.setStreaming_url(et_stream_url.getText().toString());
                    // No image: the player and the notification then show the app icon
                    bean.setImage_url("");

                    MyStations_Preference.getInstance(mactivity).addStation(mactivity, bean);

                    // Rereads storage so the new station appears, then closes the dialog.
                    SetList();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();


    }

    /**
     * Finds the SearchView's inner text field by search_src_text and sets white hint and text at
     * size 16, which setTextSize reads as sp.
     */
    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) viewGroup.findViewById(R.id.search_src_text);


        searchEditText.setHintTextColor(getResources().getColor(android.R.color.white));
        searchEditText.setTextSize(16);
        searchEditText.setTextColor(Color.WHITE);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The playback service has to run before a station is played, as on the other screens
        ((HomeActivityNew) mactivity).isAudioPlayService();
        SetList();

    }


    /**
     * Loads the stored stations; null or empty shows the empty-state panel, otherwise it hides the
     * panel and builds the adapter.
     */
    public void SetList()
    {
        list_stations = MyStations_Preference.getInstance(mactivity).getStations(mactivity);



        if(list_stations==null)
        {
            relative.setVisibility(View.VISIBLE);
        }

        else if(list_stations.isEmpty())
        {
            relative.setVisibility(View.VISIBLE);
        }

        else
        {
            relative.setVisibility(View.GONE);

            SetMyStationsList();
        }

    }
    
    /**
     * The adapter keeps the same list object as list_stations, so a removal in the delete dialog
     * changes list_stations as well.
     */
    public void SetMyStationsList()
    {
            StationsListAdapter adapter = new StationsListAdapter(list_stations);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
    }

    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {

        List<CurrentPlayListBean> list;
        String colors[] = {"#74AFAD", "#D9853B", "#ECECEA", "#000000", "#E9E581", "#A2AB58", "#404040", "#F2AE72", "#8C4646", "#D96459", "#BFAF80", "#59323C", "#EEAA7B", "#E7DFDD", "#6D7993"};


        StationsListAdapter(List<CurrentPlayListBean> list) {
            this.list = list;

        }


        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int i) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recording_list_row, parent, false);
            StationViewHolder pvh = new StationViewHolder(v);


            return pvh;
        }


        /**
         * Every row gets the same grey app icon; only the name comes from the station.
         */
        @Override
        public void onBindViewHolder(final StationViewHolder holder, final int position) {

            holder.tv_station_name.setText(list.get(position).getStation_name());


            CurrentPlayListBean bean = list.get(position);

            Drawable d = getActivity().getResources().getDrawable(R.drawable.app_icon_grey);

            holder.iv_station.setImageDrawable(d);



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

            TextView tv_station_name;
            ImageView iv_station, iv_delete;


            public StationViewHolder(View view) {

                super(view);

                tv_station_name = (TextView) view.findViewById(R.id.tv_station_name);

                iv_station = (ImageView) view.findViewById(R.id.iv_ProfilePic);

                iv_delete = (ImageView) view.findViewById(R.id.iv_delete);


                // The cast requires MyStations_Preference to return an ArrayList; HomeActivityNew
                // gets the whole list and the tapped position.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list, getAdapterPosition());
                        ((HomeActivityNew) mactivity).SetRecordVisible(true);
                        ((HomeActivityNew) mactivity).ShowSeekBar(false);
                    }
                });


                // Reads the tapped position and asks for confirmation before any removal.
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final int position = getAdapterPosition();

                        CurrentPlayListBean bean = list.get(position);

                        showDialogForDelete(position);
                    }
                });

            }
        }


        /**
         * YES removes the station from storage first and then from list, redraws, and shows the
         * empty-state panel after the last station is removed. pos is fixed when the dialog opens.
         * Example: with three stations, confirming pos 1 removes list.get(1) from storage, list
         * shrinks to two and the rows rebind.
         */
        private void showDialogForDelete(final int pos) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(mactivity);

            builder.setTitle("Confirm Delete...")
                    .setMessage("Are you sure, do you want delete this file?");

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    MyStations_Preference.getInstance(mactivity).removeStation(mactivity, list.get(pos));


                    list.remove(pos);
                    notifyDataSetChanged();
                    if (list.isEmpty())
                        relative.setVisibility(View.VISIBLE);


                }
            });

            // NO closes the dialog and leaves storage and list unchanged.
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // if no in case calcel it dialog
                    dialog.cancel();
                }
            });

            builder.show();

        }

    }

}
