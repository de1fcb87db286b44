/*
 * Stores ad-timing values (an int under "time" and a long under "prev") and reads a "count" int,
 * all in the app's default shared preferences through one cached instance. Each save commits
 * synchronously.
 */
package Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdPreference {

    private SharedPreferences mPreferences;
    private static AdPreference mInstance;
    private SharedPreferences.Editor mEditor;
    Context mContext;

    /**
     * Clears the whole default preferences file, not only the keys this class writes, so
     * favourites, storage choice and history values kept there by the other preference classes are
     * erased too.
     */
    public void ClearPref() {
        mEditor = mPreferences.edit();
        mEditor.clear();
        mEditor.commit();
    }

    private AdPreference(Context context) {
        if (context == null)
            return;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mContext = context;
    }

    public static AdPreference getInstance(Context mContext) {
        // A null context leaves the instance without preferences; because the check also looks at
        // the cached context, the next call with a real context builds a fresh one.
        if (mInstance == null || mInstance.mContext == null) {
            mInstance = new AdPreference(mContext);
        }
        return mInstance;
    }

    public void save_time(int time) {
        mEditor = mPreferences.edit();
        mEditor.putInt("time", time);
        mEditor.commit();
    }

    public int get_saved_time() {
        return mPreferences.getInt("time", 0);
    }

    public void save_prev_time(long time) {
        mEditor = mPreferences.edit();
        mEditor.putLong("prev", time);
        mEditor.commit();
    }

    public long get_prev_time() {
        return mPreferences.getLong("prev", 0);
    }

    /**
     * Reads the same "count" key that HistoryPref.setCount writes; 0 until it has been set.
     */
    public int Getcount() {
        return mPreferences.getInt("count", 0);
    }
}
