/*
 * Shows a draggable floating button in the host activity's window, with a fan-shaped menu of five
 * or six sub-buttons whose taps call actions on the SDK instance. attachMenu builds the views
 * (initFloatView), registers the drag listener (regTouch) and a gesture detector, and starts a
 * one-second timer (initTimer) after the button's first layout; the timer dims and shifts the
 * button after 10 s without a touch. A drag moves the window through move; on release moveToEdge
 * runs MoveAnimator to slide it sideways, and setAngle chooses the menu's arc from the corner or
 * edge the button sits at. All of these share paramsX, whose x, y and width are copied into static
 * fields after each window update. detachMenu stops the animator and timer and nulls the button
 * and menu, so the touch path expects attachMenu to have run first.
 */
package com.talrolix.sdk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.circlemenulib.FloatingActionButtonN;
import com.talrolix.sdk.circlemenulib.FloatingActionMenuN;
import com.talrolix.sdk.circlemenulib.SubActionButton;
import com.talrolix.sdk.circlemenulib.animation.ScaleInAnimationHandler;
import com.talrolix.sdk.circlemenulib.animation.SlideInAnimationHandler;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.view.ISystemOverlaymenuDocker;
import com.talrolix.sdk.view.SystemOverlaymenuDocker;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Driven from outside through attachMenu, detachMenu, the activity resume and pause hooks, show
 * and hide of the button, red-spot updates and title refresh.
 */
public class SystemOverlayMenu implements ISystemOverlayMenu {

    /**
     * Static, so it is shared by every instance; initFloatView takes it from the activity, and the
     * hide, show and drag paths pass it to updateViewLayout.
     */
    private static WindowManager wManager;
    /**
     * Window layout params of the floating button: move, MoveAnimator and the hide and show paths
     * edit its x and y and hand it to updateViewLayout, and isNearestLeft, setAngle and the tap
     * test read them. move subtracts the finger's horizontal delta from x, so dragging right
     * lowers x.
     */
    private WindowManager.LayoutParams paramsX;

    private String TAG = "SystemOverlayMenu";

    private FloatingActionButtonN rightLowerButton;
    private FloatingActionMenuN rightLowerMenu;

    /**
     * Set by a drag step and read on ACTION_UP to decide whether the button slides to an edge.
     */
    private boolean isMove = false;
    /**
     * Raw screen coordinates at ACTION_DOWN; ACTION_UP measures the total travel from them to tell
     * a tap from a drag.
     */
    private int downX, downY;
    /**
     * Screen width and height are read once in initFloatView and bound move, isNearestLeft and
     * setAngle; setOrientation does not refresh them.
     */
    private int widthPhone;
    private int heightPhone;

    /**
     * Chooses whether the navigation bar height and Constant.safeInsect extend the allowed width
     * (landscape) or height (portrait) in move and setAngle.
     */
    private int orientation = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * Assigned only here, so move and MoveAnimator always take the updateViewLayout path.
     */
    private boolean systemOverlay = true;
    /**
     * Raised by a tap on the share item; onMenuClosed consumes it and schedules the screen
     * capture.
     */
    private boolean isActionCapture = false;

    /**
     * Click debounce for onClick: a release less than 700 ms after the last accepted one is
     * ignored and preClickTime keeps its old value. Example: accepted at 1000 ms, ignored at 1500
     * ms (500 < 700), accepted again at 1750 ms (750 ms after 1000).
     */
    private long currentClickTime;
    private long preClickTime;
    private long TIME_CLICK_MENU_ITEM = 700;
    private long MENU_CLAP_TIME_GAP = 10000; // 10s; 10s内不操作则收回按钮
    /**
     * Tags for mHintLocation, which is passed to the menu as setIsLeft(mHintLocation == LEFT).
     */
    private int LEFT = 0, RIGHT = 1;
    /**
     * Recomputed from isNearestLeft in hideFloatButton, showFloatButton and moveToEdge, with a
     * true result stored as RIGHT and a false one as LEFT.
     */
    private int mHintLocation = RIGHT;
    /**
     * moveToEdge copies mHintLocation into this field.
     */
    private int mHintLocationx = RIGHT;
    /**
     * Half the button's height, measured in initTimer after layout; hideFloatButton shifts the
     * icon sideways by this many pixels.
     */
    private int length;
    /**
     * Subscription of the idle timer; detachMenu disposes it.
     */
    private Disposable  mDisposable;
    /**
     * Copies of paramsX.x, paramsX.y and paramsX.width made by setWindowPosXY, readable without an
     * instance through the static getters below.
     */
    private static int windowPosX, windowPosY, windowPosW;

    public static int getWindowPosX() {
        return windowPosX;
    }

    public static int getWindowPosY() {
        return windowPosY;
    }

    public static int getWindowW() { return windowPosW; }

    /**
     * The six menu items; rlSub6 is built every time but added to the menu only when the account
     * flag allows it.
     */
    private SubActionButton rlSub1, rlSub2, rlSub3, rlSub4, rlSub5, rlSub6;

    /**
     * SDK instance from getInstanceInternal; its context and activity back every view here, and
     * the sub-button handlers call its actions.
     */
    private ITalroLixSDKInner iTalroLixSDK;

    /**
     * Built in attachMenu and fed only by rlSub6's touch listener, so share taps rely on
     * attachMenu having finished.
     */
    private GestureDetector mGestureDetector;

    /**
     * Built in the constructor; it gets the button's raw touch events while the menu is closed and
     * is hidden on each resume.
     */
    private ISystemOverlaymenuDocker iSystemOverlaymenuDocker;

    /**
     * Looks up the system dimension named navigation_bar_height on every call; returns 0 when
     * there is no context. Used by move, MoveAnimator and setAngle to widen the allowed range.
     */
    private int getNavigationBarHeight() {
        if(iTalroLixSDK.getContext() == null) {
            return 0;
        }

        Resources resources = iTalroLixSDK.getContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Only fetches the SDK instance and builds the docker; no views exist until attachMenu.
     */
    public SystemOverlayMenu() {

        iTalroLixSDK = TalroLixSDKClient.getInstanceInternal();

        iSystemOverlaymenuDocker = new SystemOverlaymenuDocker.Builder(iTalroLixSDK.getContext()).build();
    }

    /**
     * isHided records that the dim-and-shift animation is applied; isHiding is set by every
     * hideFloatButton call and cleared by showFloatButton or by onClick, which then drops that one
     * click.
     */
    private boolean isHided = false;
    private boolean isHiding = false;

    /**
     * Time of the latest touch on the button; the timer hides the button once 10 s have passed
     * since it.
     */
    private long lastActionFinishTime = 0;

    /*悬浮球隐藏动作*/
    private void hideFloatButton() {
        // Called from the timer only while the menu is closed, so this runs on the main thread
        // with the menu shut.
        Log.d(TAG, "hideFloatButton");

        // Raised before the null and click checks, so a release that follows an early return here
        // is still dropped by onClick.
        isHiding = true;

        if (rightLowerButton == null) {
            return;
        }

        // A click since the last attempt uses up this one attempt; the next tick, one second
        // later, can hide the button.
        if (isClicking) {
            isClicking = false;
            return;
        }

        // The result picks the shift direction: LEFT shifts the icon by -length, RIGHT by +length.
        mHintLocation = isNearestLeft(rightLowerButton) ? RIGHT : LEFT;
        if (!isHided && mHintLocation == LEFT) {
            // Alpha fades from 1 to 0.5 over 300 ms while the translate has equal start and end
            // offsets, so the icon jumps by length at once and holds it; fillAfter keeps both
            // after the sets end. Example: a 156 px tall button gives length 78, so the icon moves
            // 78 px left at half opacity.
            AnimationSet set = new AnimationSet(true);
            set.setFillAfter(true);
            Animation alphaAnimation = new AlphaAnimation(1, 0.5f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setFillAfter(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(-length, -length, 0, 0);
            translateAnimation.setDuration(10000);
            translateAnimation.setFillAfter(true);
            set.addAnimation(alphaAnimation);
            set.addAnimation(translateAnimation);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // With a red spot the whole content container is animated so the dot moves with the
            // icon; otherwise only the image view is.
            if (rightLowerButton.isRedSpot()) {
                rightLowerButton.getFloatContentViewContainer().startAnimation(set);
            } else {
                rightLowerButton.getFloatContentViewImageIcon().startAnimation(set);
            }
            // The window position itself is unchanged; the call re-applies paramsX and
            // setWindowPosXY republishes it.
            wManager.updateViewLayout(rightLowerButton, paramsX);
            setWindowPosXY(paramsX);

            isHided = true;
        } else if (!isHided && mHintLocation == RIGHT) {
            AnimationSet set = new AnimationSet(true);
            set.setFillAfter(true);
            Animation alphaAnimation = new AlphaAnimation(1, 0.5f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setFillAfter(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(length, length, 0, 0);
            translateAnimation.setDuration(10000);
            translateAnimation.setFillAfter(true);
            set.addAnimation(alphaAnimation);
            set.addAnimation(translateAnimation);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (rightLowerButton.isRedSpot()) {
                rightLowerButton.getFloatContentViewContainer().startAnimation(set);
            } else {
                rightLowerButton.getFloatContentViewImageIcon().startAnimation(set);
            }
            wManager.updateViewLayout(rightLowerButton, paramsX);
            setWindowPosXY(paramsX);

            isHided = true;
        }
    }

    /**
     * Returns without building anything if the SDK has no context or activity.
     */
    private void initFloatView() {
        if (iTalroLixSDK.getContext() == null) {
            return;
        }

        if (iTalroLixSDK.getActivity() == null)
            return;

        // Arc start and end given to the menu builder: 90 to 180 in landscape and 180 to 270
        // otherwise; setAngle later replaces the arc from the button's position.
        int startAngle = 180;
        int endAngle = 270;
        boolean isLandscape = false;
        int orientation = iTalroLixSDK.getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startAngle = 90;
            endAngle = 180;
            this.orientation = Configuration.ORIENTATION_LANDSCAPE;
            isLandscape = true;
        } else {
            startAngle = 180;
            endAngle = 270;
            this.orientation = Configuration.ORIENTATION_PORTRAIT;
            isLandscape = false;
        }

        // Captured once per attach and used as the bounds for dragging and arc selection.
        widthPhone = CrzyUtils.getScreenWidth(iTalroLixSDK.getContext());
        heightPhone = CrzyUtils.getScreenHeight(iTalroLixSDK.getContext());

        // The button is placed in the activity's own window through this window manager.
        wManager = iTalroLixSDK.getActivity().getWindowManager();

        // Starts from the library's default window params and forces a 52 by 52 dp square.
        paramsX = FloatingActionButtonN.Builder.getDefaultSystemWindowParams(iTalroLixSDK.getContext());
        paramsX.width = CrzyUtils.dp2px(iTalroLixSDK.getContext(), 52);
        paramsX.height = CrzyUtils.dp2px(iTalroLixSDK.getContext(), 52);

        ImageView icon = new ImageView(iTalroLixSDK.getContext());
        icon.setId(R.id.circle_view_image);
        icon.setImageDrawable(iTalroLixSDK.getContext().getResources().getDrawable(R.drawable.ic_action_crazy_bt));

        // The button gets paramsX, the object later edited and passed to updateViewLayout, and
        // starts with its red spot enabled.
        rightLowerButton = new FloatingActionButtonN.Builder(iTalroLixSDK.getContext())
                .setContentView(icon).setBackgroundDrawable(R.drawable.rectangle_transparent)
                .setSystemOverlay(systemOverlay)
                .setLayoutParams(paramsX)
                .setLandscape(isLandscape)
                .setPosition(FloatingActionButtonN.POSITION_TOP_RIGHT).setWindowManager(iTalroLixSDK.getActivity().getWindowManager()).setRedSpot(true).build();

        // Publishes the starting position before any touch.
        setWindowPosXY(paramsX);

        // One builder is reused for all six items; each chain sets layout params, content, red
        // spot, background and title again before build.
        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(iTalroLixSDK.getContext());
        // Each item is a 50 by 35 dp cell holding a 30 by 30 dp icon.
        FrameLayout.LayoutParams iconRightParams = new FrameLayout.LayoutParams(CrzyUtils.dip2px(iTalroLixSDK.getContext(), 30),
                CrzyUtils.dip2px(iTalroLixSDK.getContext(), 30));

        ImageView itemUser = new ImageView(iTalroLixSDK.getContext()); // 用户信息
        itemUser.setImageResource(R.drawable.ic_action_user);
        ImageView itemAdvisory = new ImageView(iTalroLixSDK.getContext()); // 游戏公告
        itemAdvisory.setImageResource(R.drawable.ic_action_advisory);
        ImageView itemCommunity = new ImageView(iTalroLixSDK.getContext()); // 社区游戏
        itemCommunity.setImageResource(R.drawable.ic_action_community);
        ImageView itemLeaderboard = new ImageView(iTalroLixSDK.getContext()); // 帐号安全
        itemLeaderboard.setImageResource(R.drawable.ic_action_leaderboard);
        ImageView itemCs = new ImageView(iTalroLixSDK.getContext()); // 客服
        itemCs.setImageResource(R.drawable.ic_action_cs);
        ImageView itemSs = new ImageView(iTalroLixSDK.getContext()); // Screenshot
        itemSs.setImageResource(R.drawable.ic_action_ss);

        FrameLayout.LayoutParams rightContentParams = new FrameLayout.LayoutParams(CrzyUtils.dip2px(iTalroLixSDK.getContext(), 50),
                CrzyUtils.dip2px(iTalroLixSDK.getContext(), 35));
        rlSub1 = rLSubBuilder.setLayoutParams(rightContentParams).setContentView(itemUser, iconRightParams)
                .setRedSpot(true)
                .setBackgroundDrawable(iTalroLixSDK.getContext().getResources().getDrawable(R.drawable.rectangle_transparent))
        .setTitleText(iTalroLixSDK.getContext().getResources().getString(R.string.menu_subaction_title_info)).build();
        rlSub2 = rLSubBuilder.setLayoutParams(rightContentParams).setContentView(itemAdvisory, iconRightParams)
                .setRedSpot(true)
                .setBackgroundDrawable(iTalroLixSDK.getContext().getResources().getDrawable(R.drawable.rectangle_transparent))
        .setTitleText(iTalroLixSDK.getContext().getResources().getString(R.string.menu_subaction_title_game)).build();
        rlSub3 = rLSubBuilder.setLayoutParams(rightContentParams).setContentView(itemCommunity, iconRightParams)
                .setRedSpot(true)
                .setBackgroundDrawable(iTalroLixSDK.getContext().getResources().getDrawable(R.drawable.rectangle_transparent))
        .setTitleText(iTalroLixSDK.getContext().getResources().getString(R.string.menu_subaction_title_community)).build();
        rlSub4 = rLSubBuilder.setLayoutParams(rightContentParams).setContentView(itemLeaderboard, iconRightParams)
                .setRedSpot(true)
                .setBackgroundDrawable(iTalroLixSDK.getContext().getResources().getDrawable(R.drawable.rectangle_transparent))
        .setTitleText(iTalroLixSDK.getContext().getResources().getString(R.string.menu_subaction_title_security)).build();
        rlSub5 = rLSubBuilder.setLayoutParams(rightContentParams).setContentView(itemCs, iconRightParams)
                .setRedSpot(true)
                .setBackgroundDrawable(iTalroLixSDK.getContext().getResources().getDrawable(R.drawable.rectangle_transparent))
        .setTitleText(iTalroLixSDK.getContext().getResources().getString(R.string.menu_subaction_title_customer_service)).build();
        rlSub6 = rLSubBuilder.setLayoutParams(rightContentParams).setContentView(itemSs, iconRightParams)
                .setRedSpot(true)
                .setBackgroundDrawable(iTalroLixSDK.getContext().getResources().getDrawable(R.drawable.rectangle_transparent))
        .setTitleText(iTalroLixSDK.getContext().getResources().getString(R.string.text_share)).build();

        // Items 1 to 5 each set isMenuItemClick, call one SDK action and close the menu with
        // toggle; only rlSub3 closes the menu before calling its action.
        rlSub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes the next ACTION_MOVE on the floating button be ignored once, so the item
                // tap does not start a drag.
                isMenuItemClick = true;

                iTalroLixSDK.userInfo();
                if (rightLowerMenu != null) {
                    rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                    rightLowerMenu.toggle(true);
                }
            }
        });
        rlSub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMenuItemClick = true;

                iTalroLixSDK.newList();
                if (rightLowerMenu != null) {
                    rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                    rightLowerMenu.toggle(true);
                }
            }
        });
        rlSub3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMenuItemClick = true;

                if (rightLowerMenu != null) {
                    rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                    rightLowerMenu.toggle(true);
                }

                iTalroLixSDK.community();
            }
        });
        rlSub4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMenuItemClick = true;

                iTalroLixSDK.accountSetting();
                if (rightLowerMenu != null) {
                    rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                    rightLowerMenu.toggle(true);
                }
            }
        });
        rlSub5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMenuItemClick = true;

                iTalroLixSDK.customService(false);
                if (rightLowerMenu != null) {
                    rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                    rightLowerMenu.toggle(true);
                }
            }
        });

        // The share item has no click listener: every touch goes to the gesture detector, whose
        // onSingleTapUp does the work, and returning true consumes the whole gesture.
        rlSub6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // When the account flag is true the menu holds five items, without share; otherwise six.
        // Items are added in the order 1, 3, 2, 4, 5 and then 6.
        if (AccountManager.getInstance().getHideScreenCaptureBt()) {
            FloatingActionMenuN.Builder builder = new FloatingActionMenuN.Builder(iTalroLixSDK.getContext(), true)
                    .addSubActionView(rlSub1, rlSub1.getLayoutParams().width, rlSub1.getLayoutParams().height).addSubActionView(rlSub3, rlSub3.getLayoutParams().width, rlSub3.getLayoutParams().height).addSubActionView(rlSub2, rlSub2.getLayoutParams().width, rlSub2.getLayoutParams().height).addSubActionView(rlSub4, rlSub4.getLayoutParams().width, rlSub4.getLayoutParams().height).addSubActionView(rlSub5, rlSub5.getLayoutParams().width, rlSub5.getLayoutParams().height);
            rightLowerMenu = builder
                    .setAnimationHandler(new SlideInAnimationHandler())
                    .setAnimationHandlerBg(new ScaleInAnimationHandler())
                    .setStartAngle(startAngle).setEndAngle(endAngle).setWindowManager(rightLowerButton.getWindowManager()).setStartAngle(Constant.safeInsect).attachTo(rightLowerButton).build();
        } else {
            FloatingActionMenuN.Builder builder = new FloatingActionMenuN.Builder(iTalroLixSDK.getContext(), true)
                    .addSubActionView(rlSub1, rlSub1.getLayoutParams().width, rlSub1.getLayoutParams().height).addSubActionView(rlSub3, rlSub3.getLayoutParams().width, rlSub3.getLayoutParams().height).addSubActionView(rlSub2, rlSub2.getLayoutParams().width, rlSub2.getLayoutParams().height).addSubActionView(rlSub4, rlSub4.getLayoutParams().width, rlSub4.getLayoutParams().height).addSubActionView(rlSub5, rlSub5.getLayoutParams().width, rlSub5.getLayoutParams().height).addSubActionView(rlSub6, rlSub6.getLayoutParams().width, rlSub6.getLayoutParams().height);
            rightLowerMenu = builder
                    .setAnimationHandler(new SlideInAnimationHandler())
                    .setAnimationHandlerBg(new ScaleInAnimationHandler())
                    .setStartAngle(startAngle).setEndAngle(endAngle).setWindowManager(rightLowerButton.getWindowManager()).setStartAngle(Constant.safeInsect).attachTo(rightLowerButton).build();
        }

        // Screen capture is started only after the menu has closed: a share tap sets
        // isActionCapture and closes the menu, and this callback runs the capture 700 ms later and
        // clears the flag.
        rightLowerMenu.setStateChangeListener(new FloatingActionMenuN.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenuN floatingActionMenuN) {

            }

            @Override
            public void onMenuClosed(FloatingActionMenuN floatingActionMenuN) {
                if (isActionCapture) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iTalroLixSDK.screenCapture();
                        }
                    }, 700);

                    isActionCapture = false;
                }
            }
        });
        CrzyLog.d(TAG, "Constant.safeInsect = " + Constant.safeInsect);
    }

    /**
     * Runs once from the first global layout, when getHeight returns the real height. Resetting
     * lastActionFinishTime makes the 10 s count start at layout, not at the last touch of an
     * earlier attach.
     */
    private void initTimer() {
        lastActionFinishTime = System.currentTimeMillis();

        length = rightLowerButton.getHeight() / 2;
        // Both the mapping and the consumer run on the main thread, where the touch handlers write
        // the same fields. Example: last touch at 0 s, ticks 1 to 9 map to 0, tick 10 maps to 1
        // and hides; later ticks map to 0 until showFloatButton clears isHided.
        mDisposable = Observable.interval(1, 1, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Long>() {

                    @Override
                    public Long apply(Long tick) throws Exception {
                        if ((System.currentTimeMillis() - lastActionFinishTime >= MENU_CLAP_TIME_GAP) && !isHided) {
                            return 1l;
                        } else {
                            return 0l;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {

                    @Override
                    public void accept(Long tick) throws Exception {
                        if (tick == 0) {
                            return;
                        }
                        // An open menu postpones hiding to the next tick.
                        if (!rightLowerMenu.isOpen()) {
                            hideFloatButton();
                        }
                    }
                });
    }

    /**
     * Raised by item clicks, share taps and onActivityPause; the first ACTION_MOVE afterwards
     * clears it instead of dragging, and onActivityResume clears it too.
     */
    private boolean isMenuItemClick = false;

    /**
     * Stores the value only; screen size and the menu arc are not recomputed until the next drag
     * or setAngle call.
     */
    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Handles taps on the share item through the gesture detector, with a one-second cooldown
     * between taps.
     */
    public class FloatGestrueDoubleTouchListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * isTaped marks a tap inside the cooldown; CD_TIME is the cooldown in milliseconds.
         */
        private boolean isTaped = false;
        private long CD_TIME = 1000;
        private long lastClickTime = 0;
        private long currentClickTime = 0;

        private FloatGestrueDoubleTouchListener() {}

        /**
         * lastClickTime is updated even when a tap is refused, so rapid taps keep extending the
         * cooldown. Example: taps at 0, 800 and 1700 ms: the first is accepted, 800 is refused
         * (800 <= 1000) and 1700 is refused (900 <= 1000 after 800).
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Blocks one drag step on the floating button, as the other item clicks do.
            isMenuItemClick = true;

            currentClickTime = System.currentTimeMillis();
            if ((currentClickTime - lastClickTime) > CD_TIME) {
                isTaped = false;
            } else {
                isTaped = true;
            }
            lastClickTime = currentClickTime;
            if (isTaped) {
                CrzyLog.d(TAG, "截图冷却");
                return false;
            }
            // Capture waits for onMenuClosed, which this toggle triggers.
            isActionCapture = true;
            if (rightLowerMenu != null) {
                rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                rightLowerMenu.toggle(true);
            }

            return true;
        }

        /**
         * Double taps are consumed with no action; in GestureDetector the second tap of a pair
         * does not reach onSingleTapUp.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }

    /**
     * Set by onClick and cleared by the next hideFloatButton call, which it makes skip hiding
     * once.
     */
    private boolean isClicking = false;

    /**
     * Called from ACTION_UP for a short tap at an edge. isClicking is raised even when the
     * debounce or the isHiding check then returns early.
     */
    private void onClick() {
        isClicking = true;

        currentClickTime = System.currentTimeMillis();
        if (currentClickTime - preClickTime < TIME_CLICK_MENU_ITEM) {
            CrzyLog.d(TAG, "no toggle");
            return;
        }
        preClickTime = currentClickTime;
        CrzyLog.d(TAG, "toggle");

        CrzyLog.d(TAG, "isHiding = " + isHiding);
        // If the timer hid the button after this press began, the release only cancels that state
        // and does not open the menu.
        if (isHiding) {
            isHiding = false;
            return;
        }

        // The toggle runs 100 ms later on this thread's looper; any exception it throws is caught
        // and printed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rightLowerMenu != null) {
                        rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                        rightLowerMenu.toggle(true);
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                }
            }
        }, 100);
    }

    /**
     * Drag, tap and outside-touch handling for the floating button; returning true consumes every
     * event.
     */
    private void regTouch() {
        rightLowerButton.setOnTouchListener(new View.OnTouchListener() {

            private int lastX;
            private int lastY;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // While the menu is open the docker gets none of the events.
                if (!rightLowerMenu.isOpen()) {
                    iSystemOverlaymenuDocker.onFloatmenuTouchEvent(v, event);
                }

                switch (event.getAction()) {
                    // A press resets the idle clock, undoes the hidden state and updates the arc
                    // for the current position before any movement.
                    case MotionEvent.ACTION_DOWN:
                        lastActionFinishTime = System.currentTimeMillis();

                        downX = lastX = (int) event.getRawX();
                        downY = lastY = (int) event.getRawY();

                        showFloatButton();

                        isMove = false;

                        setAngle(v, paramsX.x, paramsX.y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging is blocked while the menu is open.
                        if (rightLowerMenu.isOpen()) {
                            break;
                        }

                        // Skips one move step after a menu-item tap or pause and clears the flag.
                        if (isMenuItemClick) {
                            isMenuItemClick = false;
                            break;
                        }

                        lastActionFinishTime = System.currentTimeMillis();
                        isMove = true;
                        // isLastMove makes onActivityResume slide the button to an edge again.
                        isLastMove = true;

                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        // Deltas are per event, not from the press. Example: lastX 500 and raw x
                        // 520 give dx 20, so move lowers paramsX.x by 20 within its bounds.
                        int dx = x - lastX;
                        int dy = y - lastY;

                        move(v, dx, dy, wManager);

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP:
                        lastActionFinishTime = System.currentTimeMillis();

                        final int upX = (int) event.getRawX();
                        final int upY = (int) event.getRawY();
                        // Total travel since ACTION_DOWN; under 20 px on both axes counts as a
                        // tap.
                        int disX = upX - downX;
                        int disY = upY - downY;
                        int movedX = Math.abs(disX);
                        int movedY = Math.abs(disY);

                        // Only a drag slides the button; the animation runs later through the
                        // handler.
                        if (isMove && rightLowerButton != null) {
                            moveToEdge(v, wManager);
                        }

                        // Uses the position before the slide; MoveAnimator calls setAngle again on
                        // every step.
                        setAngle(v, paramsX.x, paramsX.y);

                        isMove = false;
                        CrzyLog.d(TAG, "paramsX.x = " + paramsX.x + "view width = " + v.getWidth() + " width = " + widthPhone);
                        // A tap opens the menu only when x sits at or past either bound. Example:
                        // width 1080 and a 156 px view accept x <= 0 or x >= 924.
                        if (movedX < 20 && movedY < 20 && (paramsX.x <= 0 || paramsX.x >= widthPhone - v.getWidth())) {
                            onClick();
                        }
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        // A touch reported outside the button closes an open menu.
                        lastActionFinishTime = System.currentTimeMillis();
                        if (rightLowerMenu != null && rightLowerMenu.isOpen()) {
                            rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                            rightLowerMenu.toggle(true);
                        }
                        break;

                }
                return true;
            }
        });
    }

    /**
     * Set at the end of attachMenu and cleared by detachMenu; onActivityResume does nothing while
     * it is false.
     */
    private boolean isInitFloatView = false;

    @Override
    public void attachMenu() {
        CrzyLog.d(TAG, "attachMenu");

        initFloatView();
        mMoveAnimator = new MoveAnimator();

        // Starts hidden; showMenuButton makes it visible.
        rightLowerButton.setVisibility(View.GONE);
        // The listener removes itself on its first call, so initTimer runs once per attach.
        rightLowerButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rightLowerButton == null) {
                    return;
                }
                rightLowerButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                initTimer();

            }
        });

        regTouch();

        mGestureDetector = new GestureDetector(iTalroLixSDK.getContext().getApplicationContext(), new FloatGestrueDoubleTouchListener());

        isInitFloatView = true;

    }

    @Override
    public void refreshButton() {
        if (rlSub1 != null)
        rlSub1.setButtonText(iTalroLixSDK.getContext().getResources().getString(R.string.menu_subaction_title_info));
        if (rlSub2 != null)
        rlSub2.setButtonText(iTalroLixSDK.getContext().getResources().getString(R.string.menu_subaction_title_game));
        if (rlSub3 != null)
        rlSub3.setButtonText(iTalroLixSDK.getContext().getResources().getString(R.string.menu_subaction_title_community));
        if (rlSub4 != null)
        rlSub4.setButtonText(iTalroLixSDK.getContext().getResources().getString(R.string.menu_subaction_title_security));
        if (rlSub5 != null)
        rlSub5.setButtonText(iTalroLixSDK.getContext().getResources().getString(R.string.menu_subaction_title_customer_service));
        if (rlSub6 != null)
        rlSub6.setButtonText(iTalroLixSDK.getContext().getResources().getString(R.string.text_share));
    }

    @Override
    public void detachMenu() {
        CrzyLog.d(TAG, "detachMenu");

        // The fields are cleared after the edge-snap animation is stopped, the button is detached,
        // the menu is closed and the subscription is disposed. Callbacks that check for null then
        // become no-ops.
        if (mMoveAnimator != null) mMoveAnimator.stop();
        if (rightLowerButton != null) rightLowerButton.detach();

        if (rightLowerMenu != null && rightLowerMenu.isOpen()) {
            rightLowerMenu.close(false);
        }
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }

        rightLowerButton = null;
        rightLowerMenu = null;
        mDisposable = null;
        // onActivityResume checks this flag before it touches the menu. The sub-button fields and
        // paramsX are left as they are.
        isInitFloatView = false;
    }

    /**
     * Compares x with the screen midpoint minus half the view. Example: width 1080 and view 156
     * give middle 462, so x = 300 returns true. A null view returns false.
     */
    public boolean isNearestLeft(View view) {
        if (view == null)
            return false;
        int middle = widthPhone / 2 - view.getWidth() / 2;
        return paramsX.x < middle; // 靠左
    }

    private MoveAnimator mMoveAnimator;

    /**
     * Clamps x to 0 through widthPhone - width + caliWidth and y to 0 through heightPhone - height
     * + caliHeight. Example portrait: height 1920, view 156, navigation bar 126,
     * Constant.safeInsect 0 give max y 1890; a step that would reach 1900 sets y to 1890.
     */
    private void move(View view, int dx, int dy, WindowManager wManager) {

        int caliWidth = 0;
        // The navigation bar and Constant.safeInsect add to the allowed height in portrait and
        // move to the allowed width in landscape.
        int caliHeight = getNavigationBarHeight() + Constant.safeInsect;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            caliHeight = 0;
            caliWidth = getNavigationBarHeight() + Constant.safeInsect;
        }

        int caliY = 0;
        int caliX = 0;

        // x moves against the finger: a new value at or below 0 becomes 0, one at or above the
        // maximum becomes the maximum, and anything between is applied.
        if (paramsX.x - dx <= caliX) {
            paramsX.x = caliX;
        } else if (paramsX.x - dx >= widthPhone  - view.getWidth() + caliWidth - caliX) {
            paramsX.x = widthPhone  - view.getWidth() + caliWidth - caliX;
        } else if (paramsX.x - dx > caliX && paramsX.x - dx <= widthPhone  - view.getWidth() + caliWidth) {
            paramsX.x -= dx;
        }

        if (paramsX.y + dy <= caliY) {
            paramsX.y = caliY;
        } else if (paramsX.y + dy >= heightPhone  - view.getHeight() + caliHeight - caliY) {
            paramsX.y = heightPhone  - view.getHeight() + caliHeight - caliY;
        } else if (paramsX.y + dy > caliY && paramsX.y + dy < heightPhone  - view.getHeight() + caliHeight - caliY) {
            paramsX.y += dy;
        }
        if (systemOverlay) {
            wManager.updateViewLayout(view, paramsX);
            setWindowPosXY(paramsX);
        } else {
            rightLowerButton.setX(paramsX.x);
            rightLowerButton.setY(paramsX.y);
        }
    }

    /**
     * Slides the button over 400 ms by reposting itself on the main-looper handler. Each step
     * takes a fraction of the gap between destinationX and view.getX() and passes it to its own
     * move.
     */
    public class MoveAnimator implements Runnable {
        private Handler handler = new Handler(Looper.getMainLooper());
        private float destinationX;
        private float destinationY;
        private long startingTime;
        private View view;
        private WindowManager wm;


        /**
         * Same bounds as the drag move, but it uses the stored window manager, and the middle x
         * branch tests the current x: from x = 0 a step that stays inside the range leaves x
         * unchanged.
         */
        private void move(View view, int dx, int dy) {


            int caliWidth = 0;
            int caliHeight = getNavigationBarHeight() + Constant.safeInsect;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                caliHeight = 0;
                caliWidth = getNavigationBarHeight() + Constant.safeInsect;
            }

            int caliY = 0;
            int caliX = 0;

            if (paramsX.x - dx <= caliX) {
                paramsX.x = caliX;
            } else if (paramsX.x - dx >= widthPhone  - view.getWidth() + caliWidth - caliX) {
                paramsX.x = widthPhone  - view.getWidth() + caliWidth - caliX;
            } else if (paramsX.x > caliX && paramsX.x < widthPhone  - view.getWidth() + caliWidth - caliX) {
                paramsX.x -= dx;
            }

            if (paramsX.y + dy <= caliY) {
                paramsX.y = caliY;
            } else if (paramsX.y + dy >= heightPhone  - view.getHeight() + caliHeight - caliY) {
                paramsX.y = heightPhone  - view.getHeight() + caliHeight - caliY;
            } else if (paramsX.y + dy > caliY && paramsX.y + dy < heightPhone  - view.getHeight() + caliHeight - caliY) {
                paramsX.y += dy;
            }

            if (systemOverlay) {
                wm.updateViewLayout(view, paramsX);
                setWindowPosXY(paramsX);
            } else {
                rightLowerButton.setX(paramsX.x);
                rightLowerButton.setY(paramsX.y);
            }
        }

        //结束动画
        private void stop() {
            // Drops pending steps; detachMenu calls this before the window and menu are released.
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            Log.d("MoveAnimator", "MoveAnimator run");
            // Progress is the share of 400 ms elapsed, capped at 1. Example: 100 ms in gives 0.25,
            // and with view.getX() at 0 and destinationX 300 the step lowers x by 75.
            float progress = Math.min(1, (float) (System.currentTimeMillis() - startingTime) / 400);
            float deltaX = (destinationX - view.getX()) * progress;
            float deltaY = (destinationY - view.getY()) * progress;
            move(view, (int) deltaX, (int) deltaY);
            setAngle(view, paramsX.x, paramsX.y);
            // Reposts itself until progress reaches 1; the step at progress 1 is the last.
            if (progress < 1) {
                handler.post(this);
            } else {
                Log.d("MoveAnimator", "MoveAnimator end");
            }
        }

        //开始动画
        public void start(View view, float destinationX, float destinationY, WindowManager wm) {
            // A new start replaces the target and restarts the 400 ms clock.
            this.destinationX = destinationX;
            this.destinationY = destinationY;
            this.view = view;
            this.wm = wm;
            startingTime = System.currentTimeMillis();
            handler.post(this);
        }
    }

    /**
     * A button left of the midpoint gets destination 300, which lowers x toward 0; otherwise it
     * gets -(widthPhone - 100 - viewWidth), which raises x toward the upper bound. Example: width
     * 1080 and view 156 give -824.
     */
    public void moveToEdge(View view, WindowManager wm) {
        int viewWidth = view.getWidth();

        float destinationX = isNearestLeft(view) ? 300 : -(widthPhone - 100 - viewWidth);

        // After these lines mHintLocationx always equals mHintLocation.
        mHintLocation = isNearestLeft(view) ? RIGHT : LEFT;
        if (mHintLocationx != mHintLocation && mHintLocation == RIGHT)
            mHintLocationx = RIGHT;

        if (mHintLocationx != mHintLocation && mHintLocation == LEFT)
            mHintLocationx = LEFT;

        // Only x is animated; the y target is the view's current y.
        mMoveAnimator.start(view, destinationX, view.getY(), wm);
    }

    /**
     * Set by a drag step and cleared by onActivityResume after it slides the button to an edge
     * again.
     */
    private boolean isLastMove = false;

    /**
     * sizeW and sizeH match move's upper bounds. Corners are tested before edges, with 100 px
     * tolerance: right top 0-90, right bottom 270-360, right edge within 2 px 315-405, left bottom
     * 180-270, left top 90-180, left edge within 2 px 135-225. Other positions keep the previous
     * arc. Example: sizeW 924, x 924, y 800, sizeH 1764 selects 315-405.
     */
    private void setAngle(View view, float px, float py) {
        if (rightLowerMenu == null) {
            return;
        }

        int sizeW = widthPhone - view.getWidth();
        int sizeH = heightPhone - view.getHeight();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sizeW += getNavigationBarHeight() + Constant.safeInsect;
        } else {
            sizeH += getNavigationBarHeight() + Constant.safeInsect;
        }

        int errorX = 100;
        int errorY = 100;

        if (px >= sizeW - errorX && px <= sizeW && py >= -errorY && py <= errorY) {
            rightLowerMenu.updateAngle(0, 90);
            // Right-side arcs pass true to switchRedSpotPosition on both the button and the menu;
            // left-side arcs pass false.
            rightLowerButton.switchRedSpotPosition(true);
            rightLowerMenu.switchRedSpotPosition(true);
        } else if (px >= sizeW - errorX && px <= sizeW && py >= sizeH - errorY && py <= sizeH) {
            rightLowerMenu.updateAngle(270, 360);
            rightLowerButton.switchRedSpotPosition(true);
            rightLowerMenu.switchRedSpotPosition(true);
        } else if (px >= sizeW - 2 && px <= sizeW + 2) {
            rightLowerMenu.updateAngle(315, 405);
            rightLowerButton.switchRedSpotPosition(true);
            rightLowerMenu.switchRedSpotPosition(true);
        } else if (px > -10 && px <= errorX && py >= sizeH - errorY && py <= sizeH) {
            rightLowerMenu.updateAngle(180, 270);
            rightLowerButton.switchRedSpotPosition(false);
            rightLowerMenu.switchRedSpotPosition(false);
        } else if (px > -10 && px <= errorX && py > -10 && py <= errorY) {
            rightLowerMenu.updateAngle(90, 180);
            rightLowerButton.switchRedSpotPosition(false);
            rightLowerMenu.switchRedSpotPosition(false);
        } else if (px >= -2.0 && px <= 2.0) {
            rightLowerMenu.updateAngle(135, 225);
            rightLowerButton.switchRedSpotPosition(false);
            rightLowerMenu.switchRedSpotPosition(false);
        }
    }

    /**
     * Called after every window update so the static getters report the latest position and width.
     */
    public void setWindowPosXY(WindowManager.LayoutParams paramsX) {
        windowPosX = paramsX.x;
        windowPosY = paramsX.y;
        windowPosW = paramsX.width;
    }

    /**
     * Runs on every ACTION_DOWN and acts only when the button is hidden. Both sides use the same
     * restore animation: alpha 0.5 to 1 over 100 ms and a zero translate held with fillAfter,
     * which replaces the hide set and puts the icon back.
     */
    private void showFloatButton() {
        // Cleared before the null check, so a release that follows finds no pending hide.
        isHiding = false;

        if (rightLowerButton == null) {
            return;
        }

        mHintLocation = isNearestLeft(rightLowerButton) ? RIGHT : LEFT;
        if (isHided && mHintLocation == LEFT) {
            AnimationSet set = new AnimationSet(true);
            set.setFillAfter(true);
            Animation alphaAnimation = new AlphaAnimation(0.5f, 1);
            alphaAnimation.setDuration(100);
            alphaAnimation.setFillAfter(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
            translateAnimation.setDuration(10000);
            translateAnimation.setFillAfter(true);
            set.addAnimation(alphaAnimation);
            set.addAnimation(translateAnimation);
            if (rightLowerButton.isRedSpot()) {
                rightLowerButton.getFloatContentViewContainer().startAnimation(set);
            } else {
                rightLowerButton.getFloatContentViewImageIcon().startAnimation(set);
            }
            wManager.updateViewLayout(rightLowerButton, paramsX);
            setWindowPosXY(paramsX);

            isHided = false;
        } else if (isHided && mHintLocation == RIGHT) {
            AnimationSet set = new AnimationSet(true);
            set.setFillAfter(true);
            Animation alphaAnimation = new AlphaAnimation(0.5f, 1);
            alphaAnimation.setDuration(100);
            alphaAnimation.setFillAfter(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
            translateAnimation.setDuration(10000);
            translateAnimation.setFillAfter(true);
            set.addAnimation(alphaAnimation);
            set.addAnimation(translateAnimation);
            if (rightLowerButton.isRedSpot()) {
                rightLowerButton.getFloatContentViewContainer().startAnimation(set);
            } else {
                rightLowerButton.getFloatContentViewImageIcon().startAnimation(set);
            }
            wManager.updateViewLayout(rightLowerButton, paramsX);
            setWindowPosXY(paramsX);

            isHided = false;
        }
    }

    @Override
    public void onActivityResume() {
        CrzyLog.d(TAG, "onActivityResume isInitFloatView " + isInitFloatView + " isLastMove = " + isLastMove);
        isMenuItemClick = false;

        if (isInitFloatView) {
            if (isLastMove) {
                moveToEdge(rightLowerButton, wManager);
                isLastMove = false;
            }

            if (rightLowerMenu.isOpen()) {
                rightLowerMenu.close(false);
            }

            iSystemOverlaymenuDocker.hideDocker();
        }
    }

    @Override
    public void hideMenuButton() {
        CrzyLog.d(TAG, "hideMenuButton");

        if (rightLowerButton == null) {
            return;
        }

        if (rightLowerButton.getVisibility() == View.VISIBLE) {
            CrzyLog.d(TAG, "rightLowerButton hide");
            rightLowerButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMenuButton() {
        CrzyLog.d(TAG, "showMenuButton");

        if (rightLowerButton == null) {
            return;
        }

        if (rightLowerButton.getVisibility() != View.VISIBLE) {
            CrzyLog.d(TAG, "rightLowerButton show");
            rightLowerButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityPause() {
        CrzyLog.d(TAG, "onActivityPause");

        isMenuItemClick = true;

    }

    @Override
    public void setRedSpotNotice(boolean showMainRed, List<Boolean> sub) {
        if (rightLowerButton == null || rightLowerMenu == null) {
            return;
        }
        rightLowerButton.setRedDotImage(showMainRed);
        if (sub != null && sub.size() > 0) {
            for (int i = 0; i < sub.size(); i++) {
                rightLowerMenu.addRedSpots(i, sub.get(i));
            }
        }
    }

}
