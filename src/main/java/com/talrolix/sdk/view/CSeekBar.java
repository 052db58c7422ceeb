/*
 * Seek bar that ignores all touch input unless the public flag mIsUserSeekable is set, so by
 * default its progress changes only from code.
 */
package com.talrolix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class CSeekBar extends AppCompatSeekBar {

    /**
     * Starts false; callers set the field directly, since there is no setter.
     */
    public boolean mIsUserSeekable = false;
    public CSeekBar(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsUserSeekable) {
            // Returning false reports the event as unhandled, so it goes to the parent views
            // instead.
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public CSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
