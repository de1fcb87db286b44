package stw.bachataradio21;

import Preferences.FavouritePreference;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import app.constant.Constant;

import java.io.File;

import stw.app21.R;

/**
 * The one setting the app keeps: where recordings go, the app's own files folder ("internal") or
 * the shared storage's RadioRecorder folder ("external").
 */
public class SettingsActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    RadioGroup rg_storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        rg_storage = (RadioGroup) findViewById(R.id.rg_storage);
        // Anything other than "external", in any letter case, counts as internal.
        boolean external = FavouritePreference.getInstance(this).GetSavedStoragePref().equalsIgnoreCase("external");
        rg_storage.check(external ? R.id.rb_external : R.id.rb_internal);
        rg_storage.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The choice must be saved first, because applyStoragePref reads it back from the
        // preference.
        FavouritePreference.getInstance(this).SaveStoragePref(checkedId == R.id.rb_external ? "external" : "internal");
        applyStoragePref(this);
    }

    /**
     * Points Constant.DOWNLOAD_PATH, where the recorder writes and the Recordings screen reads, at
     * the folder of the saved choice.
     */
    public static void applyStoragePref(Context context) {
        if (FavouritePreference.getInstance(context).GetSavedStoragePref().equalsIgnoreCase("external"))
            Constant.DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RadioRecorder";
        else
            Constant.DOWNLOAD_PATH = context.getFilesDir().getAbsolutePath();
        // mkdirs returns false when the folder already exists or can't be made. The result is not
        // checked, so DOWNLOAD_PATH is set either way.
        new File(Constant.DOWNLOAD_PATH).mkdirs();
    }
}
