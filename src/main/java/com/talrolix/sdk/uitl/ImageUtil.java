package com.talrolix.sdk.uitl;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads remote images into views through Glide, tied to the activity's lifecycle.
 */
public class ImageUtil {

    private final Activity activity;

    private ImageUtil(Activity activity) {
        this.activity = activity;
    }

    public static ImageUtil getImageUtil(Activity activity) {
        return new ImageUtil(activity);
    }

    public void downloadImage(ImageView imageView, String url) {
        // Glide refuses loads for a destroyed activity
        if (activity == null || activity.isDestroyed()) {
            CrzyLog.w("ImageUtil", "downloadImage skipped, activity gone: " + url);
            return;
        }
        Glide.with(activity).load(url).into(imageView);
    }
}
