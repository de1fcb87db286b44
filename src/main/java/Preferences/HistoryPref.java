/*
 * Wraps the app's default shared preferences for a counter, the last album URL, a no-ads flag and
 * a preset position, using one cached instance like the other preference classes. Writes commit
 * synchronously except in clear.
 */
package Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class HistoryPref {
    public final String PRESET_POSITION = "preset_position";
    public final String NO_ADS = "no_ads";
    private SharedPreferences mPreferences;
    private static HistoryPref mInstance;
    private SharedPreferences.Editor mEditor;
    private Context context;
    private static final String FAVORITES = "fav";
    private static final String ALBUM_URL = "album_url";
    private int count = 0;

    /**
     * Same "count" key that AdPreference.Getcount reads; defaults to 0.
     */
    public int getCount() {
        return mPreferences.getInt("count", 0);
    }

    public void setCount(int count) {
        mEditor = mPreferences.edit();
        mEditor.putInt("count", count);
        mEditor.commit();
    }

    private HistoryPref(Context context) {
        if (context == null)
            return;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public static HistoryPref getInstance(Context mContext) {
        if (mInstance == null || mInstance.context == null) {
            mInstance = new HistoryPref(mContext);
        }
        return mInstance;
    }


    public void Set_Last_Album_Url(String url) {
        mEditor = mPreferences.edit();
        mEditor.putString(ALBUM_URL, url);
        mEditor.commit();
    }

    /**
     * Returns the string "0" rather than null when no URL has been saved.
     */
    public String Get_Last_Album_Url() {
        return mPreferences.getString(ALBUM_URL, "0");
    }


    /**
     * Removes the "fav" key, the key FavouritePreference keeps its favourite list under, so this
     * empties the favourites; apply writes in the background instead of blocking.
     */
    public void clear() {
        mEditor = mPreferences.edit();
        mEditor.remove(FAVORITES);
        mEditor.apply();
    }

    public void SetNoAds(boolean isRateed) {
        mEditor = mPreferences.edit();
        mEditor.putBoolean(NO_ADS, isRateed);
        mEditor.commit();
    }

    public boolean GetNoAds() {
        return mPreferences.getBoolean(NO_ADS, false);
    }


    public void savepreset(int position) {
        mEditor = mPreferences.edit();
        mEditor.putInt(PRESET_POSITION, position);
        mEditor.commit();
    }

    public int GetSavedPreset() {
        // Defaults to position 3 until savepreset is called.
        return mPreferences.getInt(PRESET_POSITION, 3);
    }


}
