/*
 * Interface through which the floating menu forwards its touch events to a drop area and can
 * remove that area.
 */
package com.talrolix.sdk.view;

import android.view.MotionEvent;
import android.view.View;

public interface ISystemOverlaymenuDocker {

    //隐藏停靠view
    public void hideDocker();

    //更新floatmenu的触摸事件
    public void onFloatmenuTouchEvent(View view, MotionEvent event);
}
