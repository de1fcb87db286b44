package app.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import stw.app21.R;

/**
 * Shows the image at a URL in a view, with the grey app icon until it arrives or when it can't.
 */
public class ImageLoader {
    /**
     * There is one instance per process, made from the first context passed; later contexts are
     * ignored.
     */
    private static ImageLoader mInstance;
    private Context context;

    private ImageLoader(Context context) {
        // Using the application context means the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new ImageLoader(mContext);
        }
        return mInstance;
    }

    public void DisplayImage(String url, ImageView imageView) {
        Glide.with(context).load(url)
                .placeholder(R.drawable.app_icon_grey)
                .error(R.drawable.app_icon_grey)
                .into(imageView);
    }
}
