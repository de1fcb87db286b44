/*
 * A singleton that stores the user's own stations as a Gson JSON array in the default
 * SharedPreferences. Each add or remove reads the whole list, changes it and writes all of it
 * back.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.bean.CurrentPlayListBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the stations the user added as one JSON string under "my_stations", as
 * FavouritePreference keeps the favourites.
 */
public class MyStations_Preference {
    private SharedPreferences mPreference;
    private static MyStations_Preference mInstance;
    private SharedPreferences.Editor mEditor;
    private Context context;
    private static final String MY_STATIONS = "my_stations";

    private MyStations_Preference(Context context) {
        if (context == null)
            return;
        mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public static MyStations_Preference getInstance(Context mContext) {
        // Rebuilt when the last instance came from a null context and so holds no preferences.
        if (mInstance == null || mInstance.context == null) {
            mInstance = new MyStations_Preference(mContext);
        }
        return mInstance;
    }

    private void saveStations(List<CurrentPlayListBean> stations) {
        mEditor = mPreference.edit();
        mEditor.putString(MY_STATIONS, new Gson().toJson(stations));
        mEditor.commit();
    }

    /**
     * Appends without checking for duplicates, so adding the same station twice stores it twice.
     * The first add creates the key.
     */
    public void addStation(Context context, CurrentPlayListBean station) {
        List<CurrentPlayListBean> stations = getStations(context);
        if (stations == null)
            stations = new ArrayList<CurrentPlayListBean>();
        stations.add(station);
        saveStations(stations);
    }

    public void removeStation(Context context, CurrentPlayListBean station) {
        ArrayList<CurrentPlayListBean> stations = getStations(context);
        // List.remove matches by CurrentPlayListBean.equals. When nothing is saved there is
        // nothing to remove and nothing is written.
        if (stations != null) {
            stations.remove(station);
            saveStations(stations);
        }
    }

    /**
     * Returns null, not an empty list, when nothing has been saved yet.
     */
    public ArrayList<CurrentPlayListBean> getStations(Context context) {
        if (mPreference.contains(MY_STATIONS)) {
            CurrentPlayListBean[] items = new Gson().fromJson(mPreference.getString(MY_STATIONS, null), CurrentPlayListBean[].class);
            // Copied into an ArrayList because Arrays.asList is fixed-size and callers add and
            // remove. For example, a saved "[]" gives an empty list, not null.
            return new ArrayList<>(Arrays.asList(items));
        } else
            return null;
    }
}
