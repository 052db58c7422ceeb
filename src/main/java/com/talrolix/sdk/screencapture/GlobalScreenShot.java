package com.talrolix.sdk.screencapture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talrolix.sdk.R;
import com.talrolix.sdk.uitl.CrzyLog;

/**
 * Shows a screenshot the way the system does: a white flash, then the picture shrinks on a dimmed
 * screen. The window stays up, with the picture in view behind the share dialog, until
 * closeScreenShotWindow().
 */
public class GlobalScreenShot {

    private static final String TAG = "GlobalScreenShot";
    private static final int FLASH_DURATION = 200;
    private static final int SHRINK_DURATION = 400;
    private static final float SHRINK_SCALE = 0.6f;

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private View screenshotLayout;
    private View backgroundView;
    private ImageView screenshotView;
    private View flashView;
    private boolean isShowing = false;

    public GlobalScreenShot(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenshotLayout = LayoutInflater.from(context).inflate(R.layout.layout_global_screenshot, null);
        backgroundView = screenshotLayout.findViewById(R.id.global_screenshot_background);
        screenshotView = screenshotLayout.findViewById(R.id.global_screenshot);
        flashView = screenshotLayout.findViewById(R.id.global_screenshot_flash);

        // The window only shows the picture; touches go through to what is under it
        windowParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION needs a window token, which an Activity's WindowManager supplies; with
        // another context addView fails.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // TRANSLUCENT lets the dim background's alpha show the game through.
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Shows the bitmap and plays the animation; onFinishShot(true) comes when it ends, or
     * onFinishShot(false) at once when there is no bitmap. The bar flags keep the system bars as
     * the game shows them.
     */
    public void takeScreenshot(Bitmap bitmap, final OnScreenShotListener listener, boolean statusBarVisible, boolean navBarVisible) {
        // onStartShot comes first even with no bitmap, so each start pairs with exactly one
        // onFinishShot.
        listener.onStartShot();
        if (bitmap == null) {
            CrzyLog.w(TAG, "takeScreenshot: no bitmap");
            listener.onFinishShot(false);
            return;
        }

        screenshotView.setImageBitmap(bitmap);
        if (!statusBarVisible) {
            // windowParams is reused, so this flag stays on for later shots of this instance.
            windowParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if (!navBarVisible) {
            screenshotLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // Must not run while the window is showing: the same view cannot be added twice, so
        // closeScreenShotWindow() comes first.
        windowManager.addView(screenshotLayout, windowParams);
        isShowing = true;

        // Alpha 0 to 1 to 0 over 200 ms: full white at about 100 ms.
        ObjectAnimator flash = ObjectAnimator.ofFloat(flashView, View.ALPHA, 0f, 1f, 0f);
        flash.setDuration(FLASH_DURATION);

        AnimatorSet shrink = new AnimatorSet();
        // Both axes scale to 60% about the view's pivot, the center by default.
        shrink.playTogether(ObjectAnimator.ofFloat(screenshotView, View.SCALE_X, 1f, SHRINK_SCALE),
                ObjectAnimator.ofFloat(screenshotView, View.SCALE_Y, 1f, SHRINK_SCALE),
                ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 0f, 1f));
        shrink.setDuration(SHRINK_DURATION);

        AnimatorSet animation = new AnimatorSet();
        // The total run is 200 + 400 = 600 ms before onFinishShot(true).
        animation.playSequentially(flash, shrink);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onFinishShot(true);
            }
        });
        animation.start();
    }

    // Removes the window; safe to call again
    public void closeScreenShotWindow() {
        // removeView on a view that is not attached throws, hence the guard.
        if (!isShowing) {
            return;
        }
        windowManager.removeView(screenshotLayout);
        // Dropping the bitmap lets the screenshot be freed.
        screenshotView.setImageBitmap(null);
        isShowing = false;
    }

    public interface OnScreenShotListener {
        void onStartShot();

        void onFinishShot(boolean success);
    }
}
