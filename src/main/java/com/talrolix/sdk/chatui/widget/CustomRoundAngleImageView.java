/*
 * Draws its image clipped to a rectangle with rounded corners of radius 12 pixels. onLayout caches
 * the view's size, and onDraw builds a clip path from that size before the base image view draws.
 * When the view is too small for the corners, it draws without clipping.
 */
package com.talrolix.sdk.chatui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomRoundAngleImageView extends AppCompatImageView {
    /**
     * Zero until the first layout, so a draw before layout skips clipping.
     */
    float width, height;

    public CustomRoundAngleImageView(Context context) {
        this(context, null);
        init(context, null);
    }


    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Before API 18, hardware-accelerated canvases don't support clipPath, so drawing uses a
        // software layer instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // clip to a rectangle with rounded corners of radius l
        int l = 12;
        // A width below 12 or a height up to 12 skips clipping. A 12-wide, 40-tall view is
        // clipped, but a 40-wide, 12-tall one is not.
        if (width < l|| height <= l) {
            super.onDraw(canvas);
            return;
        }
        Path path = new Path();
        path.moveTo(l, 0);
        path.lineTo(width - l, 0);
        path.quadTo(width, 0, width, l);
        path.lineTo(width, height - l);
        path.quadTo(width, height, width - l, height);
        path.lineTo(l, height);
        path.quadTo(0, height, 0, height - l);
        path.lineTo(0, l);
        path.quadTo(0, 0, l, 0);
        // The clip must be set before super.onDraw so the image itself is cut. In a 100×50 view
        // the top edge runs from x 12 to 88, then curves through the corner point (100,0) down to
        // (100,12).
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
