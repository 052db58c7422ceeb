/*
 * Builds menu item buttons on top of the library's SubActionButton. The Builder collects layout,
 * icon, background, title and red dot settings, and build creates the button with copies of the
 * layout params, pins the icon to the top centre and adds a one-line white title at the bottom
 * centre. The red dot view exists only when the builder asked for it, and the two package methods
 * that show or move it do nothing otherwise. Instances can only be made through the Builder, since
 * the constructor is private.
 */
package com.talrolix.sdk.circlemenulib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A menu item, on the library's SubActionButton: its icon at the top, a title under it and an
 * optional red dot in a top corner.
 */
public class SubActionButton extends com.oguzdev.circularfloatingactionmenu.library.SubActionButton {

    /**
     * Passed to setTextSize(float), which reads the value in scaled pixels.
     */
    private static final float TITLE_TEXT_SIZE_SP = 8;

    private TextView titleView;
    /**
     * Stays null unless the builder had setRedSpot(true).
     */
    private View redDot;

    private SubActionButton(Activity activity, FrameLayout.LayoutParams layoutParams, Drawable backgroundDrawable,
                            View contentView, FrameLayout.LayoutParams contentParams) {
        super(activity, layoutParams, THEME_LIGHT, backgroundDrawable, contentView, contentParams);
    }

    public void setButtonText(String text) {
        titleView.setText(text);
    }

    void setRedDotImage(boolean show) {
        if (redDot != null) {
            redDot.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    void switchRedSpotPosition(boolean isRight) {
        if (redDot != null) {
            FloatingActionButtonN.placeRedDot(redDot, isRight);
        }
    }

    /**
     * Settings persist between build calls, so a reused builder gives later items the earlier
     * title, background and red dot flag unless they are set again.
     */
    public static class Builder {
        private Context context;
        private FrameLayout.LayoutParams layoutParams;
        private View contentView;
        private FrameLayout.LayoutParams contentParams;
        private boolean redSpot;
        private Drawable backgroundDrawable;
        private String titleText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayoutParams(FrameLayout.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        public Builder setRedSpot(boolean redSpot) {
            this.redSpot = redSpot;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public SubActionButton build() {
            // The caller reuses this builder and its params for every item, so each button gets
            // its own copies.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutParams);
            // Copying from contentParams means setContentView must have been called before build;
            // the gravity set here overrides the caller's, so the icon sits at the top.
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(contentParams);
            iconParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            // The library's views are made with the activity
            SubActionButton button = new SubActionButton((Activity) context, params, backgroundDrawable, contentView, iconParams);

            // The title view is created for every button, so setButtonText works on any built
            // instance.
            button.titleView = new TextView(context);
            button.titleView.setTextSize(TITLE_TEXT_SIZE_SP);
            button.titleView.setTextColor(Color.WHITE);
            button.titleView.setSingleLine(true);
            button.titleView.setText(titleText);
            // Wrap-content size with bottom gravity keeps the title at the foot of the button,
            // away from the top-pinned icon, and centred across the button's width.
            button.addView(button.titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

            if (redSpot) {
                button.redDot = FloatingActionButtonN.newRedDot(context);
                button.addView(button.redDot);
            }
            return button;
        }
    }
}
