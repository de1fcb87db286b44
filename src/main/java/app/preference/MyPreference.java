/*
 * A singleton over the default SharedPreferences that stores three strings about the last station
 * played, each under its own fixed key. Each setter writes its key and commits at once.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The last station played: its stream URL, its title and its image. Reads give "" when nothing is
 * saved, never null.
 */
public class MyPreference {
    private SharedPreferences mPreferences;
    private static MyPreference mInstance;
    private SharedPreferences.Editor mEditor;
    private Context context;
    private static final String LAST_ALBUM_URL = "last_album_url";
    private static final String LAST_ALBUM_URL_TITLE = "last_album_url_title";
    private static final String LAST_ALBUM_URL_IMAGE = "last_album_url_image";

    private MyPreference(Context context) {
        // With a null context the instance has no preferences, and getInstance replaces it on its
        // next call.
        if (context == null)
            return;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public static MyPreference getInstance(Context mContext) {
        // Recreates the instance when it was built from a null context, so the first non-null
        // context is the one kept.
        if (mInstance == null || mInstance.context == null) {
            mInstance = new MyPreference(mContext);
        }
        return mInstance;
    }

    public void setLastAlbumURL(String url) {
        mEditor = mPreferences.edit();
        mEditor.putString(LAST_ALBUM_URL, url);
        // commit() writes synchronously, so the value is saved before the setter returns. Its
        // boolean result is ignored.
        mEditor.commit();
    }

    public String getLastAlbumURL() {
        return mPreferences.getString(LAST_ALBUM_URL, "");
    }

    public void setLastAlbumURLTitle(String title) {
        mEditor = mPreferences.edit();
        mEditor.putString(LAST_ALBUM_URL_TITLE, title);
        mEditor.commit();
    }

    public String getLastAlbumURLTitle() {
        return mPreferences.getString(LAST_ALBUM_URL_TITLE, "");
    }

    public void setLastAlbumURLImage(String image) {
        mEditor = mPreferences.edit();
        mEditor.putString(LAST_ALBUM_URL_IMAGE, image);
        mEditor.commit();
    }
}
