/*
 * Shows a drop area while the floating menu is dragged: a transparent overlay window with a
 * hidden, centred tip. A drag that ends inside the area closes the menu. The floating menu
 * forwards its touch events to onFloatmenuTouchEvent. DOWN records the start point. MOVE adds the
 * overlay once the finger has travelled 50 px and shows the tip while the raw point lies inside
 * the area's bounds. UP over a shown tip removes the overlay, then either asks through
 * CommonDialog or closes the menu directly, depending on the saved docker status. The constructor
 * also starts a shake helper that opens the menu.
 */
package com.talrolix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.uitl.CommonDialog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.SensorManagerHelper;

public class SystemOverlaymenuDocker implements ISystemOverlaymenuDocker {

    private Context context;
    private WindowManager windowManager;
    private FrameLayout frameLayout;
    private WindowManager.LayoutParams params;
    /**
     * Raw screen position of the last ACTION_DOWN, the origin for measuring the 50 px drag
     * distance.
     */
    private int downX = 0;
    private int downY = 0;
    /**
     * Bounds of the drop area in raw screen coordinates, read by isMoveInDocker and set each time
     * getDefaultSystemWindowParams runs.
     */
    private int dockerLeft = 0;
    private int dockerTop = 0;
    private int dockerWidth = 0;
    private int dockerHeight = 0;
    private TextView textView;
    /**
     * True while the last MOVE fell inside the shown area; ACTION_UP reads it to decide whether to
     * close the menu.
     */
    private boolean isShowTips = false;

    public SystemOverlaymenuDocker(Context context, WindowManager windowManager) {
        this.context = context;

        if (windowManager == null) {
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } else {
            this.windowManager = windowManager;
        }

        //监听手机摇一摇事件，触发回调
        SensorManagerHelper sensorManagerHelper = new SensorManagerHelper(context);
        // The helper registers itself in its own constructor, so shakes open the menu as soon as
        // this docker is built; each shake makes a new proxy to call openMenu.
        sensorManagerHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
            @Override
            public void onShake() {
                //实例化并弹出menu
                TalroLixSDKInnerProxy menuEngine = new TalroLixSDKInnerProxy();
                menuEngine.openMenu();
            }
        });
    }

    //系统全局窗口配置
    private WindowManager.LayoutParams getDefaultSystemWindowParams(Context context, int width, int height) {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // FLAG_NOT_TOUCHABLE lets touches pass through the overlay to the windows beneath, so the
        // drag keeps reaching the floating menu, and FLAG_NOT_FOCUSABLE leaves key input with the
        // app.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        // Short-edges cutout mode is used only when the host Activity window already uses it, so
        // the overlay lines up with that window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && isCutoutScreen(context)) {
            wmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        //设置窗口类型
        wmParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        //不加不显示图片
        wmParams.format = PixelFormat.RGBA_8888;
        //默认显示在屏幕顶部中间
        wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wmParams.width = width;
        wmParams.height = height;
        //设置x方向偏移量，中间0，左负，右正
        wmParams.x = 0;
        //设置y方向偏移量
        wmParams.y = height / 2;

        // The hit-test bounds follow the window placement: centred horizontally at half the screen
        // width, the left edge sits at width / 2, and y offset height / 2 is the top. Example: on
        // a 1080x2400 screen the window is 540x1200, and the area spans x 270 to 810 and y 600 to
        // 1800.
        dockerWidth = width;
        dockerHeight = height;
        dockerLeft = width / 2;
        dockerTop = height / 2;

        return wmParams;
    }

    /**
     * Casts the context to Activity, so on P and later a non-Activity context throws
     * ClassCastException.
     */
    private static boolean isCutoutScreen(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                ((Activity) context).getWindow().getAttributes().layoutInDisplayCutoutMode ==
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    //move event判断是否在dockerview内
    private boolean isMoveInDocker(int x, int y) {
        // Strict comparisons, so a point exactly on an edge counts as outside.
        boolean isXCon = x > dockerLeft && x < (dockerLeft + dockerWidth);
        boolean isYCon = y > dockerTop && y < (dockerTop + dockerHeight);
        return isXCon && isYCon;
    }

    //显示停靠区域弹窗提醒
    private void showDialog() {
        final CommonDialog dialog = new CommonDialog(context);
        // The positive button closes the menu; the negative button only dismisses the dialog and
        // records the don't-remind choice.
        dialog.setImageResId(R.drawable.dcoker_dialog_iocn)
                .setTitle(context.getResources().getString(R.string.docker_hide_tips_dialog))
                .setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                //关闭menu
                TalroLixSDKInnerProxy menuInstance = new TalroLixSDKInnerProxy();
                menuInstance.closeMenu();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
                //如果点击不再提示，则记住状态
                AccountManager.getInstance().saveMenuDockerStatus(true);
            }
        }).show();
    }

    //显示停靠区域
    private void showDocker() {
        // Guarded so that repeated MOVE events past 50 px add the window only once; hideDocker
        // clears the field so the next drag builds a fresh overlay.
        if (frameLayout == null) {
            frameLayout = new FrameLayout(context);
            //设置背景色
            frameLayout.setBackgroundColor(Color.TRANSPARENT);
            //设置frameLayout宽高
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            textView = new TextView(context);
            textView.setText(context.getResources().getString(R.string.docker_hide_tips));
            textView.setTextColor(Color.WHITE);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(context.getResources().getColor(R.color.docker_tips_orange));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CrzyUtils.dip2px(context, 200.0F), CrzyUtils.dip2px(context, 60.0F));
            layoutParams.gravity = Gravity.CENTER;
            frameLayout.addView(textView, layoutParams);
            // The tip starts invisible; onFloatmenuTouchEvent shows it only while the finger is
            // inside the area.
            textView.setVisibility(View.INVISIBLE);

            // Uses half the screen in each dimension; this call also sets the bounds that
            // isMoveInDocker tests against.
            params = getDefaultSystemWindowParams(context, CrzyUtils.getScreenWidth(context) / 2, CrzyUtils.getScreenHeight(context) / 2);
            windowManager.addView(frameLayout, params);
        }
    }

    //隐藏停靠view
    @Override
    public void hideDocker(){
        // Does nothing when no overlay is shown; clearing the field lets showDocker add a new one
        // later.
        if(frameLayout != null){
            windowManager.removeView(frameLayout);
            frameLayout = null;
        }
    }

    //更新floatmenu的触摸事件
    @Override
    public void onFloatmenuTouchEvent(View view, MotionEvent motionEvent){
        //获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) motionEvent.getRawX();
        int y = (int) motionEvent.getRawY();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) motionEvent.getRawX();
                downY = (int) motionEvent.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                //获取相对屏幕的坐标
                x = (int) motionEvent.getRawX();
                y = (int) motionEvent.getRawY();

                // Straight-line distance from the DOWN point; e.g. a move of 30 px across and 40
                // px down gives 50 and shows the area.
                int mMovedDistance = (int) Math.hypot(x - downX, y - downY);
                if (mMovedDistance >= 50) {
                    showDocker();
                }

                // The hit test runs only while the area is shown; the bounds of an earlier drag's
                // area do not count for a move too short to show it.
                if (frameLayout != null && isMoveInDocker(x, y)) {
                    isShowTips = true;
                    if(textView != null){
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    isShowTips = false;
                    if(textView != null){
                        textView.setVisibility(View.INVISIBLE);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // Only a release while the tip is shown has an effect; a release elsewhere leaves
                // the overlay in place until hideDocker is called.
                if (isShowTips) {
                    // The overlay is removed before the branch, so it is gone whether the dialog
                    // asks or the menu closes at once.
                    hideDocker();
                    //执行关闭逻辑
                    boolean isDontTips = AccountManager.getInstance().getMenuDockerStatus();
                    if(!isDontTips) {
                        //如果没有点击不再提示，则展示提示窗口，否则直接关闭
                        showDialog();
                    } else {
                        //关闭menu
                        TalroLixSDKInnerProxy menuInstance = new TalroLixSDKInnerProxy();
                        menuInstance.closeMenu();
                    }

                    // Reset so that a later UP without a qualifying MOVE does nothing.
                    isShowTips = false;
                }
                break;
        }
    }

    private void changeDockerBg(int resId) {
    }

    public static class Builder {
        private Context context;
        private ViewGroup contentViewRoot;
        private WindowManager windowManager;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentViewRoot(ViewGroup contentViewRoot) {
            this.contentViewRoot = contentViewRoot;
            return this;
        }

        public Builder setWindowManager(WindowManager windowManager) {
            this.windowManager = windowManager;
            return this;
        }

        public ISystemOverlaymenuDocker build() {
            // A null window manager here makes the constructor fall back to the context's window
            // service.
            return new SystemOverlaymenuDocker(context, windowManager);
        }
    }
}
