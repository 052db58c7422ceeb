package com.talrolix.sdk.circlemenulib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.talrolix.sdk.uitl.CrzyUtils;

/**
 * The menu's main button, on the library's FloatingActionButton. Besides the activity's content
 * view it can float in its own window of a WindowManager (system overlay), where the caller drags
 * it by updating its window params, and it can show a red dot over its icon.
 */
public class FloatingActionButtonN extends FloatingActionButton {

    private static final int RED_DOT_SIZE_DP = 10;

    private View iconView;
    // Holds the icon and the red dot; only when the button has a red dot
    private FrameLayout containerView;
    private View redDot;
    private boolean redSpot;
    private boolean systemOverlay;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private boolean built;

    private FloatingActionButtonN(Activity activity, FloatingActionButton.LayoutParams layoutParams,
                                  Drawable backgroundDrawable, int position, View contentView) {
        super(activity, layoutParams, THEME_LIGHT, backgroundDrawable, position, contentView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void attach(FrameLayout.LayoutParams layoutParams) {
        // The library attaches from its own constructor, before this button is set up; build()
        // attaches it afterwards.
        if (!built) {
            return;
        }
        if (systemOverlay) {
            windowManager.addView(this, windowParams);
        } else {
            super.attach(layoutParams);
        }
    }

    @Override
    public void detach() {
        if (systemOverlay) {
            windowManager.removeView(this);
        } else {
            super.detach();
        }
    }

    public boolean isRedSpot() {
        return redSpot;
    }

    public View getFloatContentViewContainer() {
        return containerView;
    }

    public View getFloatContentViewImageIcon() {
        return iconView;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void setRedDotImage(boolean show) {
        if (redDot != null) {
            redDot.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    // Puts the red dot in the top right or top left corner
    public void switchRedSpotPosition(boolean isRight) {
        if (redDot != null) {
            placeRedDot(redDot, isRight);
        }
    }

    // A red dot, hidden at first
    static View newRedDot(Context context) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        View view = new View(context);
        view.setBackground(dot);
        view.setVisibility(View.GONE);
        int size = CrzyUtils.dip2px(context, RED_DOT_SIZE_DP);
        view.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        return view;
    }

    static void placeRedDot(View redDot, boolean isRight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) redDot.getLayoutParams();
        params.gravity = Gravity.TOP | (isRight ? Gravity.RIGHT : Gravity.LEFT);
        redDot.setLayoutParams(params);
    }

    public static class Builder {
        private Context context;
        private View contentView;
        private Drawable backgroundDrawable;
        private boolean systemOverlay;
        private WindowManager.LayoutParams layoutParams;
        private boolean landscape;
        private int position = POSITION_BOTTOM_RIGHT;
        private WindowManager windowManager;
        private boolean redSpot;

        public Builder(Context context) {
            this.context = context;
        }

        // An application window of the activity, so no overlay permission is needed
        public static WindowManager.LayoutParams getDefaultSystemWindowParams(Context context) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            params.format = PixelFormat.RGBA_8888;
            // Touches outside the button go on to the game, and the button is told of them
            // (ACTION_OUTSIDE).
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = 0;
            params.y = 0;
            return params;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setBackgroundDrawable(int resId) {
            this.backgroundDrawable = context.getResources().getDrawable(resId);
            return this;
        }

        public Builder setSystemOverlay(boolean systemOverlay) {
            this.systemOverlay = systemOverlay;
            return this;
        }

        public Builder setLayoutParams(WindowManager.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder setLandscape(boolean landscape) {
            this.landscape = landscape;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setWindowManager(WindowManager windowManager) {
            this.windowManager = windowManager;
            return this;
        }

        public Builder setRedSpot(boolean redSpot) {
            this.redSpot = redSpot;
            return this;
        }

        public FloatingActionButtonN build() {
            if (layoutParams == null) {
                layoutParams = getDefaultSystemWindowParams(context);
            }
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }

            View content = contentView;
            FrameLayout container = null;
            View dot = null;
            if (redSpot) {
                container = new FrameLayout(context);
                container.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                dot = newRedDot(context);
                container.addView(dot);
                content = container;
            }

            // The library's views are made with the activity
            FloatingActionButtonN button = new FloatingActionButtonN((Activity) context,
                    new FloatingActionButton.LayoutParams(layoutParams), backgroundDrawable, position, content);
            button.iconView = contentView;
            button.containerView = container;
            button.redDot = dot;
            button.redSpot = redSpot;
            button.systemOverlay = systemOverlay;
            button.windowManager = windowManager;
            button.windowParams = layoutParams;

            // The library has turned the position into a gravity; the window takes the same one,
            // so its x and y count from that corner.
            layoutParams.gravity = ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity;
            // In landscape the cutout is on a side the button can be dragged to
            if (landscape && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }

            button.built = true;
            button.attach((FrameLayout.LayoutParams) button.getLayoutParams());
            return button;
        }
    }
}
