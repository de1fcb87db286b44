/*
 * Keeps the user's favourite stations as one JSON array of CurrentPlayListBean under the "fav" key
 * of the default shared preferences, plus a storage choice under "storage". Every change reads the
 * whole list with getFavourites, edits it in memory and writes it back through saveFavourite, so
 * each read returns a fresh copy. Membership and removal rely on CurrentPlayListBean.equals, which
 * matches on id and streaming URL.
 */
package Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.bean.CurrentPlayListBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavouritePreference {
    private SharedPreferences mPreference;
    private static FavouritePreference mInstance;
    private SharedPreferences.Editor mEditor;
    private Context context;
    private int count = 0;
    private static final String FAVOURITE = "fav";
    private static final String STORAGE_PREF = "storage";


    private FavouritePreference(Context context) {
        if (context == null)
            return;
        mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * Returns the cached instance, building a new one when none exists or when the cached one was
     * made with a null context and so has no preferences.
     */
    public static FavouritePreference getInstance(Context mContext) {
        if (mInstance == null || mInstance.context == null) {
            mInstance = new FavouritePreference(mContext);
        }
        return mInstance;
    }

    /**
     * Replaces the stored list wholesale with Gson's JSON of the given list; the context argument
     * is not used.
     */
    public void saveFavourite(Context context, List<CurrentPlayListBean> favourites) {
        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");
        String jsonFavorites = gson.toJson(favourites);
        mEditor = mPreference.edit();
        mEditor.putString(FAVOURITE, jsonFavorites);
        mEditor.commit();
    }

    /**
     * Starts a new list when nothing is stored yet; no membership check is made, so adding the
     * same station twice stores it twice.
     */
    public void addToFavourite(Context context, CurrentPlayListBean station) {
        List<CurrentPlayListBean> favourites = getFavourites(context);
        if (favourites == null)
            favourites = new ArrayList<CurrentPlayListBean>();
        favourites.add(station);
        saveFavourite(context, favourites);

    }

    public boolean isFavorite(CurrentPlayListBean currentPlayListBean) {
        ArrayList<CurrentPlayListBean> favourites = getFavourites(context);
        if (favourites != null) {
            if (favourites.contains(currentPlayListBean)) {
                return true;
            }
        }
        return false;
    }

    public void removeFavourite(Context context, CurrentPlayListBean product) {
        ArrayList<CurrentPlayListBean> favourites = getFavourites(context);
        if (favourites != null) {
            // List.remove drops only the first equal entry, and nothing is written when no list
            // has been stored yet.
            favourites.remove(product);
            Log.d("favorite lis", favourites.toString());
            saveFavourite(context, favourites);
        }
    }

    /**
     * Returns null, not an empty list, when the key has never been written; otherwise the array is
     * copied into a new ArrayList, so the cast below holds and callers may modify the result.
     */
    public ArrayList<CurrentPlayListBean> getFavourites(Context context) {
        if (mPreference.contains(FAVOURITE)) {
            String history_list1 = mPreference.getString(FAVOURITE, null);
            Gson gson = new Gson();
            CurrentPlayListBean[] favoriteItems = gson.fromJson(history_list1, CurrentPlayListBean[].class);
            List<CurrentPlayListBean> tempList = Arrays.asList(favoriteItems);
            List<CurrentPlayListBean> album_list = new ArrayList<>(tempList);
            Log.d("history_list", album_list.size() + "");
            return (ArrayList<CurrentPlayListBean>) album_list;
        } else
            return null;
    }


    public void SaveStoragePref(String pref) {
        mEditor = mPreference.edit();
        mEditor.putString(STORAGE_PREF, pref);
        mEditor.commit();
    }

    public String GetSavedStoragePref() {
        // Falls back to "internal" when no choice has been saved.
        return mPreference.getString(STORAGE_PREF, "internal");
    }
}
