/*
 * Shows a short tip as an animated overlay: a view in a full-screen, non-touchable window grows
 * from an icon, widens into a pill holding the icon and message, and shrinks back. It then either
 * slides to the right edge (login message) or collapses to a dot that moves to the floating menu
 * window's position and removes itself (normal message). onDraw reads boolean flags and starts a
 * stage's ValueAnimator while that stage's animated point is still null. Animator end listeners
 * and posted Runnables set the next flags and call invalidate. endW, extraW, endH and extraH are
 * rewritten between stages, so the stages must run in this order.
 */
package com.talrolix.sdk.view;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrolix.sdk.R;
import com.talrolix.sdk.SystemOverlayMenu;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import java.util.concurrent.TimeUnit;

/**
 * TipsMessage droplet animation
 */

public class FloatingTipsViewNew extends FrameLayout implements IFloatingNotifyView {

    /**
     * These stay 0, so onSizeChanged builds rectF from the view's own top-left corner; the methods
     * that take startX and startY parameters use locals of the same name instead.
     */
    private float startX = 0, startY = 0;
    /**
     * Full-screen container that attach2Window adds to the window manager; it holds this view and
     * the temporary bubble effect image, and becomes contentViewRoot.
     */
    private FrameLayout frameLayout;
    /**
     * Size state of the pill animation: the rect animates from endW to endW + extraW and from endH
     * to endH + extraH, and a negative extra means a shrink. The shrink steps rewrite these before
     * each new stage, and an endH + extraH of 0 leaves the height untouched.
     */
    private int endW = 200, extraW = 500, endH = 0, extraH = 0;
    /**
     * Radius of the starting dot and of the full icon circle; init replaces both with dimension
     * values and lowers endR by one pixel.
     */
    private float startR = 5;
    private float endR = 90;

    /**
     * Stage flags checked in a fixed order by onDraw; the first one that is true decides what is
     * drawn and which animation starts.
     */
    private boolean drawRoundRect = false;     //ROUND RECT
    private boolean tranlatehorizon = false;     //TranslateHorizon
    private boolean tranlateVh = false;     //TranslateVh

    private boolean drawFloatCircleMenuWithBg = false;   //Show floating symbol
    private boolean drawFloatCircleTranslate = false;      //Circle scale-in animation
    private boolean drawFloatIconTranslate = false;      //Icon scale-in animation
    private boolean drawCircle = false;      //Circle background

    /**
     * Duration handed to the next animation that onDraw starts; several stages double it, so 100
     * becomes a 200 ms animation.
     */
    private long animDuraion = 100L;        //Entering the Animation
    private static final long animDuraion100L = 100L;
    /**
     * Wait before the widened pill shrinks back; showLoginMessage raises it to twice animDuraion
     * if it is not larger.
     */
    private long animGap = 1000L;        //Delay before the next stage

    /**
     * Picks the branch at each stage: true gives a white pill that slides right and stays, false a
     * transparent pill that collapses to a dot, moves to the menu and is destroyed.
     */
    private boolean isLogin = false; //To determine whether the login
    /**
     * Read only on the normal-message path: the first shrink end starts the collapse to a dot, and
     * once this is cleared the next shrink end starts the move toward the menu.
     */
    private boolean isSmaller = true;   //First from big to small, and then vertical

    private Paint mPaint;
    private RectF rectF;
    private Context context;
    /**
     * Screen density read in init; at XHIGH density every title text size gets 4 added.
     */
    private int densityDPI;
    /**
     * Animated values of the three animator kinds; null means that stage's animation has not
     * started, which is how onDraw decides to start it. getX is used as the circle radius, the
     * pill width and the view's X respectively.
     */
    private Point currentPoint;
    private Point currentPointRoundRect;
    private Point currentPointTranslate;
    private String tipsMsg = "-";
    /**
     * Callbacks run when the final move ends: iTipShow is set by showLoginMessage, iTipShowNorMsg
     * by showNormalMessage.
     */
    private ITipShow iTipShow;
    private ITipShow iTipShowNorMsg;

    private FrameLayout.LayoutParams layoutParams;
    private WindowManager.LayoutParams layoutParamsWm;
    private WindowManager windowManager;
    private ViewGroup contentViewRoot;
    /**
     * Set by showTipsIcon; selects the icon-style start and later makes the title visible once the
     * pill is fully widened.
     */
    private boolean isNewAnim = false;  // Whether to use the new animation
    /**
     * Updated only while a shrinking rect has gravity other than centre-horizontal.
     */
    private int marginLeft = 0;      // The left margin


    /**
     * Adds this view at 1x1 pixel below the top margin. With a window manager, which the
     * constructor supplies whenever getSystemService returns one, a full-screen FrameLayout is
     * added to the window and this view goes inside it; contentViewRoot then points at that frame,
     * replacing any root given to the Builder. Without one, the view is added straight to
     * contentViewRoot.
     */
    private void attach2Window() {
        if (context == null) {
            return;
        }
        setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // The 1x1 size is only a seed; the scale-in animation rewrites width and height on every
        // frame.
        layoutParams = new FrameLayout.LayoutParams(1, 1);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        int actionButtonMargin = getContext().getResources().getDimensionPixelSize(R.dimen.action_button_margin);

        layoutParams.topMargin = actionButtonMargin;

        if (windowManager == null) {
            contentViewRoot.addView(FloatingTipsViewNew.this, layoutParams);
        } else {
            frameLayout = new FrameLayout(context);
            frameLayout.setId(R.id.tips_view_content_layout);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            layoutParamsWm = getDefaultSystemWindowParams(context,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // The frame must be in the window before it hosts this view, and destroyViews later
            // removes this same frame from the window manager.
            windowManager.addView(frameLayout, layoutParamsWm);
            frameLayout.addView(FloatingTipsViewNew.this, layoutParams);
            // From here on, positions and widths in the slide and menu moves are measured against
            // this full-screen frame.
            contentViewRoot = frameLayout;
        }
    }


    //  Set the background display of the corresponding image
    private void changeTipsBg() {
        // Ends the scale-in stage: with both scale flags cleared, onDraw falls through to the
        // plain circle background until showTopsView sets drawRoundRect.
        drawFloatCircleTranslate = false;
        drawFloatIconTranslate = false;
        drawCircle = true;
        invalidate();
    }

    //Delay the release
    private void destroyViews(long duration) {
        // Runs the no-argument destroyViews after the delay; that method posts again, so the
        // removal happens about 10 ms after duration.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                destroyViews();
            }
        }, duration);
    }

    //  Acquisition equipment dpi density
    private void displayInfo() {
        // Reads through windowManager, so it can only run after the constructor has set that
        // field.
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        densityDPI = metric.densityDpi;
    }

    private void drawCircle(Canvas canvas) {
        // Uses currentPoint's X as the radius, so currentPoint must already be set.
        drawCircle(canvas, currentPoint.getX());
    }

    private void drawRoundRect(Canvas canvas) {
        drawRoundRect(canvas, Color.WHITE);
    }

    private PaintFlagsDrawFilter mDrawFilter;

    private void drawRoundRectBg(Canvas canvas) {
        // Decodes the icon resource on each call and scales it into rectF, so the bitmap fills the
        // view's current bounds at every size.
        Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_action_crazy_bt);
        // The draw filter turns on bitmap filtering so the scaled icon is smoothed.
        canvas.setDrawFilter(mDrawFilter);
        canvas.drawBitmap(mBitmap, null, rectF, mPaint);
    }

    /**
     * Set the float of the default window
     */
    public static WindowManager.LayoutParams getDefaultSystemWindowParams(Context context, int width, int height) {
        // The flags make the window not focusable and not touchable, so key and touch input reach
        // the windows beneath while the tip plays.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // Lays out into the short-edge cutout only when the host activity's window does, so the
        // overlay uses the same area as the activity below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (isCutoutScreen(context)) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        params.format = PixelFormat.RGBA_8888;
        // Top edge, horizontally centred; attach2Window passes MATCH_PARENT for both sizes, so the
        // window spans the screen.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = width;
        params.height = height;

        return params;
    }


    private float getTextWidth(String tipsMsg, int textSize) {
        // Caps the measured text at 50 characters in landscape and 20 in any other orientation; a
        // 30-character message in portrait is cut to its first 20 characters before measuring. The
        // result adds endR / 2 as padding to the one-line text width.
        int orientation = getResources().getConfiguration().orientation;
        int maxLenth;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {    // Landscape
            maxLenth = tipsMsg.length() < 50 ? tipsMsg.length() : 50;
        } else {
            maxLenth = 20;
        }
        if (tipsMsg.length() > maxLenth) {
            tipsMsg = tipsMsg.substring(0, maxLenth);
        }
        TextPaint p = new TextPaint();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The given size is multiplied by scaledDensity before measuring.
        p.setTextSize(textSize * dm.scaledDensity);
        return p.measureText(tipsMsg) + endR / 2;
    }

    private void init() {
        CrzyLog.d("FloatingNotifyView", "init");

        // Radii come from dimension resources, and endW starts as the full circle's diameter so
        // the pill widens out of a shape the size of the icon circle; for example an end radius of
        // 60 px gives endR 59 and endW 118.
        startR = getResources().getDimension(R.dimen.top_tips_start_radius);
        endR = getResources().getDimension(R.dimen.top_tips_end_radius);
        endR = endR - 1;

        endW = (int) (endR * 2);

        // Only a default; both show methods replace extraW with the measured text width.
        extraW = (int) getResources().getDimension(R.dimen.top_tips_width_extra);

        endH = 0;
        extraH = 0;

        // Shared paint for the rounded rect; drawRoundRect sets its colour on every call.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);

        // Adds bitmap filtering without clearing any flags; drawRoundRectBg applies it before
        // drawing the icon.
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

        displayInfo();
    }

    /*
     * Whether the activity window lays out into the short-edge display cutout
     * */
    private static boolean isCutoutScreen(Context context) {
        // On API 28 and above the context must be an Activity, because it is cast to read its
        // window's cutout mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Activity activity = (Activity) context;
            int cutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
            return cutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        return false;
    }


    private void showTipsIcon(long animDuraion) {
        // Starts the icon-style entry: onDraw finds drawFloatIconTranslate with currentPoint still
        // null and starts the scale-in with twice this duration.
        drawFloatIconTranslate = true;
        this.animDuraion = animDuraion;
        isNewAnim = true;
        invalidate();
    }

    private void showTopsView(String tips, long gap, long animDuraion) {
        CrzyLog.d("FloatingNotifyView", "showTopsView 1");
        // After gap, switches onDraw to the pill branch; because currentPointRoundRect is still
        // null, the next frame starts startAnimationRoundRect.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                CrzyLog.d("FloatingNotifyView", "showTopsView 2");
                drawFloatCircleTranslate = false;
                drawRoundRect = true;
                FloatingTipsViewNew.this.animDuraion = animDuraion;
                invalidate();
            }
        }, gap);

    }

    /*
     * Shrink the animation
     * */
    private void shrinkTopView(long duration, long animDuraion) {
        shrinkTopView(duration, animDuraion, 0);
    }

    /*
     * Shrink the animation
     * */
    private void shrinkTopViewSmaller(long duration, long animDuraion) {
        shrinkTopViewSmaller(duration, animDuraion, 0);
    }

    /**
     * Width-only round rect animation
     * */
    private void startAnimationRoundRect(int endW, int extraW, long duration) {
        CrzyLog.d("FloatingNotifyView", "startAnimationRoundRect 1 extraW = " + extraW);
        // A zero start and extra height keep the height fixed, since the longer overload only
        // touches the height when endH + extraH is not 0.
        startAnimationRoundRect(endW, extraW, 0, 0, duration);
    }

    /**
     * Horizontal-only translate animation
     * */
    private void startAnimationRoundRectTranslate(int startX, int disX, long duration) {
        // Passes 0 vertical distance, so the longer overload never calls setY and the view slides
        // horizontally only.
        startAnimationRoundRectTranslate(startX, disX, 0, 0, duration);
    }

    /**
     * Circle scale and move-down animation
     * */
    private void startCircleScaleTranslateAnimation(float startRadius, float endRadius, float startX, float startY, float endX, float endY, long duraion) {
        // Interpolates radius and position together: each update sizes the view to twice the
        // animated radius in both axes, sets its Y from the animated point and redraws.
        Point startPoint = new Point(startRadius, startRadius, startX, startY);
        Point stopPoint = new Point(endRadius, endRadius, endX, endY);
        ValueAnimator animator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, stopPoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (Point) animation.getAnimatedValue();
                layoutParams.width = (int) currentPoint.getX() * 2;
                layoutParams.height = (int) currentPoint.getY() * 2;
                setLayoutParams(layoutParams);
                setY(currentPoint.getH());
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the circle becomes a fixed background and the pill content is built
                // inside this view: a full-size rounded background, the icon on the left at the
                // final diameter, and the title to its right, kept GONE until the pill finishes
                // widening.
                changeTipsBg();

                RelativeLayout relativeLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams relativeLayoutParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                relativeLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
                relativeLayoutParam.setMargins(0, 0, 0, 0);
                LinearLayout layout = new LinearLayout(context);
                layout.setBackgroundResource(R.drawable.shape_round_rectangle);
                layout.setLayoutParams(relativeLayoutParam);
                relativeLayout.addView(layout);

                //  Display icon
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (endRadius * 2), (int) (endRadius * 2));
                lp.setMargins(0, 0, 0, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                ImageView ivLogo = new ImageView(context);
                ivLogo.setId(R.id.tips_view_icon);
                Drawable mIconLogo = getResources().getDrawable(R.drawable.ic_action_crazy_bt);
                // This is an offset of 5 to the left border shape
                mIconLogo.setBounds(0, 0, (int) (2 * endRadius - 10), (int) (2 * endRadius - 10));
                ivLogo.setImageDrawable(mIconLogo);
                ivLogo.setLayoutParams(lp);
                relativeLayout.addView(ivLogo);

                // Display the title
                RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Title margins are a third of the final radius on each side, matching the endR /
                // 3 * 2 the show methods add to extraW.
                lpTitle.setMargins((int) (endRadius / 3), 0, (int) endRadius / 3, 0);
                lpTitle.addRule(RelativeLayout.CENTER_VERTICAL);
                lpTitle.addRule(RelativeLayout.RIGHT_OF, R.id.tips_view_icon);
                AppCompatTextView tv = new AppCompatTextView(context);
                tv.setId(R.id.tips_view_text_title);
                tv.setTextColor(Color.WHITE);
                tv.setVisibility(View.GONE);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                float titleSize = getResources().getDimension(R.dimen.tips_view_title);
                // Same XHIGH adjustment the show methods use when measuring the text width.
                if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
                    titleSize = titleSize + 4;
                }
                tv.setTextSize(titleSize);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setText(tipsMsg);
                tv.setLayoutParams(lpTitle);
                relativeLayout.addView(tv);

                /**
                 *    Bubble effect animation
                 * */
                ImageView imageViewEffect = new ImageView(context);
                imageViewEffect.setId(R.id.tips_view_icon_effect);
                // Fixed 360 dp effect centred on this view, moved 2 dp left and 1 dp up.
                FrameLayout.LayoutParams lpView = new FrameLayout.LayoutParams(
                        CrzyUtils.dip2px(context, 360),
                        CrzyUtils.dip2px(context, 360));
                imageViewEffect.setX(getX() - lpView.width / 2 + getWidth() / 2 - CrzyUtils.dip2px(context, 2));
                imageViewEffect.setY(getY() - lpView.height / 2 + getHeight() / 2 - CrzyUtils.dip2px(context, 1));

                imageViewEffect.setLayoutParams(lpView);
                imageViewEffect.setImageResource(R.drawable.fat_po);
                imageViewEffect.setVisibility(View.INVISIBLE);    //Hide first
                frameLayout.addView(imageViewEffect);

                // fat_po must be an AnimationDrawable, or this cast fails.
                AnimationDrawable anim = (AnimationDrawable) imageViewEffect.getDrawable();
                anim.start();

                // Total run time takes every frame to last as long as the first: 12 frames of 50
                // ms give 600 ms.
                int duration = anim.getNumberOfFrames() * anim.getDuration(0);

                // Emits once, waits that duration, and delivers on the Android main thread, so
                // removing the effect and starting the pill stage happen on the UI thread.
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) throws Exception {
                        e.onNext("");
                    }
                }).delay(duration, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        anim.stop();
                        frameLayout.removeView(imageViewEffect);
                        // Waits twice animGap before widening into the pill; with the default 1000
                        // ms that is 2 seconds.
                        showTopsView(tipsMsg, (animGap * 2), 500);
                    }
                });
                addView(relativeLayout);
            }
        });
        animator.setDuration(duraion);
        animator.start();
    }

    /**
     * Icon scale and move-down animation
     * */
    private void startCircleScaleTranslateNewAnimation(float startRadius, float endRadius, float startX, float startY, float endX, float endY, long duraion) {
        // Same scale-in as startCircleScaleTranslateAnimation, reached from showTipsIcon; it
        // differs in the effect size and position, and it starts the pill stage at once with a 200
        // ms widen.
        Point startPoint = new Point(startRadius, startRadius, startX, startY);
        Point stopPoint = new Point(endRadius, endRadius, endX, endY);
        ValueAnimator animator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, stopPoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (Point) animation.getAnimatedValue();
                layoutParams.width = (int) currentPoint.getX() * 2;
                layoutParams.height = (int) currentPoint.getY() * 2;

                setLayoutParams(layoutParams);
                setY(currentPoint.getH());
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeTipsBg();

                RelativeLayout relativeLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams relativeLayoutParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                relativeLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
                relativeLayoutParam.setMargins(0, 0, 0, 0);
                LinearLayout layout = new LinearLayout(context);
                layout.setBackgroundResource(R.drawable.shape_round_rectangle);
                layout.setLayoutParams(relativeLayoutParam);
                relativeLayout.addView(layout);

                //  Display icon
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (endRadius * 2), (int) (endRadius * 2));
                lp.setMargins(0, 0, 0, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                ImageView ivLogo = new ImageView(context);
                ivLogo.setId(R.id.tips_view_icon);
                Drawable mIconLogo = getResources().getDrawable(R.drawable.ic_action_crazy_bt);
                mIconLogo.setBounds(0, 0, (int) (2 * endRadius - 10), (int) (2 * endRadius - 10));
                ivLogo.setImageDrawable(mIconLogo);
                ivLogo.setLayoutParams(lp);
                relativeLayout.addView(ivLogo);

                // Display the title
                RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpTitle.setMargins((int) endRadius / 3, 0, (int) endRadius / 3, 0);
                lpTitle.addRule(RelativeLayout.CENTER_VERTICAL);
                lpTitle.addRule(RelativeLayout.RIGHT_OF, R.id.tips_view_icon);
                AppCompatTextView tv = new AppCompatTextView(context);
                tv.setId(R.id.tips_view_text_title);
                tv.setTextColor(Color.WHITE);
                tv.setVisibility(View.GONE);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                float titleSize = getResources().getDimension(R.dimen.tips_view_title);
                if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
                    titleSize = titleSize + 4;
                }
                tv.setTextSize(titleSize);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setText(tipsMsg);
                tv.setLayoutParams(lpTitle);
                relativeLayout.addView(tv);

                /**
                 *    Bubble effect animation
                 * */
                ImageView imageViewEffect = new ImageView(context);
                imageViewEffect.setId(R.id.tips_view_icon_effect);
                // Sized from the final radius: four times it minus 4 dp, about twice the icon
                // diameter; for example endRadius 59 px on a 2x screen gives 236 - 8 = 228 px.
                FrameLayout.LayoutParams lpView = new FrameLayout.LayoutParams(
                        (int) (endRadius * 4) - CrzyUtils.dip2px(context, 4),
                        (int) (endRadius * 4) - CrzyUtils.dip2px(context, 4));
                imageViewEffect.setX(getX() - lpView.width / 2 + getWidth() / 2 - CrzyUtils.dip2px(context, 1));
                // Placed half the view's width above its top plus 6 dp; the view is square after
                // the scale-in, so that is half its height too.
                imageViewEffect.setY(getY() - getWidth() / 2 + CrzyUtils.dip2px(context, 6));
                imageViewEffect.setLayoutParams(lpView);
                imageViewEffect.setImageResource(R.drawable.fat_po);
                // Hide first
                imageViewEffect.setVisibility(View.INVISIBLE);
                frameLayout.addView(imageViewEffect);

                AnimationDrawable anim = (AnimationDrawable) imageViewEffect.getDrawable();
                anim.start();

                int duration = anim.getNumberOfFrames() * anim.getDuration(0);

                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) throws Exception {
                        e.onNext("");
                    }
                }).delay(duration, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        anim.stop();
                        frameLayout.removeView(imageViewEffect);
                        // A zero gap starts the pill stage on the next message loop pass, with a
                        // 200 ms widen that onDraw doubles to 400 ms.
                        showTopsView(tipsMsg, animGap *0, 200);
                    }
                });
                addView(relativeLayout);
            }
        });
        animator.setDuration(duraion);
        animator.start();
    }
    /**
     * Horizontal translate animation
     * */
    private void translateView(long gap, long animDuraion) {
        // Login path after the pill has shrunk back: switches onDraw to the horizontal slide,
        // which runs for animDuraion, 500 ms from its caller.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                drawRoundRect = false;
                drawFloatCircleMenuWithBg = false;
                tranlatehorizon = true;
                tranlateVh = false;
                FloatingTipsViewNew.this.animDuraion = animDuraion;
                invalidate();
            }
        }, gap);
    }
    /**
     * Translate animation towards the floating menu
     * */
    private void translateViewPath(long gap, long animDuraion) {
        // Normal path after the collapse to a dot: switches onDraw to the move toward the menu,
        // which runs for twice animDuraion, 1000 ms from its caller.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                drawRoundRect = false;
                tranlatehorizon = false;
                tranlateVh = true;
                drawFloatCircleMenuWithBg = false;
                FloatingTipsViewNew.this.animDuraion = animDuraion;
                invalidate();
            }
        }, gap);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each stage branch starts its animator only while its current point is null; once the
        // first update sets the point, later frames only redraw the current state.
        if (drawRoundRect) {    // Draw a rounded rectangle
            if (currentPointRoundRect == null) {    //  Start drawing a rounded rectangle
                // Login pills are drawn white and widen at a fixed height; normal ones are drawn
                // transparent, leaving the child background visible, and pass endH and extraH so
                // the collapse stage can shrink the height too.
                if (isLogin) {
                    drawRoundRect(canvas);
                    startAnimationRoundRect(endW, extraW, animDuraion * 2);
                } else {
                    drawRoundRect(canvas, Color.TRANSPARENT);
                    startAnimationRoundRect(endW, extraW, endH, extraH, animDuraion * 2);
                }
            } else {
                if (isLogin) {
                    drawRoundRect(canvas);
                } else {
                    drawRoundRect(canvas, Color.TRANSPARENT);
                }
            }
        } else if (tranlatehorizon || tranlateVh) {  //  Initialize the translate position
            if (currentPointTranslate == null) {
                if (tranlatehorizon) {
                    if (!isNewAnim) {
                        drawRoundRectBg(canvas);
                    } else {
                        drawCircle(canvas, getResources().getColor(R.color.black_20));
                    }
                    // Slides to the right edge of the full-screen root: disX is the root width
                    // minus the view's left and its width, so a 1080 px root with the view at x
                    // 340 and 400 px wide gives disX 340.
                    int width = getWidth();
                    int height = getHeight();
                    int actionButtonMargin5 = getContext().getResources().getDimensionPixelSize(R.dimen.action_button_margin_5);
                    int startX = (int) getX();
                    int startY = (int) getY();
                    CrzyLog.d("FloatingTipsViewNew", "contentViewRoot w = " + contentViewRoot.getWidth() + " contentViewRoot.getHeight() = " + contentViewRoot.getHeight());
                    // Calculated distance from the right side 0
                    int disX = contentViewRoot.getWidth() - startX - 0 - width;
                    int disY = 0;
                    startAnimationRoundRectTranslate(startX, disX, startY, disY, animDuraion);
                    CrzyLog.d("FloatingTipsViewNew", "startX = " + startX + " startY = " + startY + " disX = " + disX + " disY = " + disY);
                } else if (tranlateVh) {
                    drawCircle(canvas, getResources().getColor(R.color.black_20), startR);

                    // Target is the centre of the floating menu window, with X taken from the
                    // right edge: root width minus the window's X minus half its width, and Y its
                    // top plus half its width; a 1080 px root with window X 20, Y 300 and width
                    // 100 gives 1010 and 350.
                    int floatMenuPositionXRelatively = contentViewRoot.getWidth() - SystemOverlayMenu.getWindowPosX() - SystemOverlayMenu.getWindowW() / 2;
                    int floatMenuPositionYRelatively = SystemOverlayMenu.getWindowPosY() + SystemOverlayMenu.getWindowW() / 2;

                    CrzyLog.d("FloatingNotifyView", "getWindowPosX = " + SystemOverlayMenu.getWindowPosX());
                    CrzyLog.d("FloatingNotifyView", "getWindowPosY = " + SystemOverlayMenu.getWindowPosY());
                    CrzyLog.d("FloatingNotifyView", "floatMenuPositionX = " + floatMenuPositionXRelatively);
                    CrzyLog.d("FloatingNotifyView", "floatMenuPositionY = " + floatMenuPositionYRelatively);

                    int startX = (int) getX();
                    int startY = (int) getY();

                    // After the collapse both sides end near 2 * startR, so half the width serves
                    // for both axes to find the view's centre.
                    int round2X = getWidth() / 2;
                    int round2Y = getWidth() / 2;

                    startX = startX + round2X;
                    startY = startY + round2Y;

                    // Distances run from the view's centre to the menu centre and are then added
                    // to its current left and top during the animation.
                    int disX = floatMenuPositionXRelatively - startX;
                    int disY = floatMenuPositionYRelatively - startY;


                    startAnimationRoundRectTranslate((int) getX(), disX, (int) getY(), disY, animDuraion * 2);
                }
            } else {
                // While a slide runs only the background is redrawn: the icon bitmap on the old
                // path, nothing extra on the new path where the child content moves with the view,
                // and the small dot on the menu path.
                if (tranlatehorizon) {
                    if (!isNewAnim) {
                        drawRoundRectBg(canvas);
                    }
                } else {
                    drawCircle(canvas, getResources().getColor(R.color.black_20), startR);
                }
            }
        } else if (drawFloatCircleMenuWithBg) {    //  Show floating symbols and transparent background
            // Draws the dim circle at currentPoint's radius under the icon bitmap, so currentPoint
            // must already be set.
            drawCircle(canvas, getResources().getColor(R.color.black_20));
            drawRoundRectBg(canvas);
        } else if (drawFloatCircleTranslate) {   //  to display icon
            if (currentPoint == null) {
                // Seeds currentPoint at the start radius so drawCircle has a radius on this first
                // frame before the animator updates it.
                currentPoint = new Point(startR, startR, 0, 0);
                drawCircle(canvas, getResources().getColor(R.color.black_20));
                int topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.top_tips_margin);
                startCircleScaleTranslateAnimation(startR, endR, 0, 0, 0, topMargin, animDuraion);
            } else {
                drawCircle(canvas, getResources().getColor(R.color.black_20));
            }
        } else if (drawFloatIconTranslate) {   //  NEW Started animation
            if (currentPoint == null) {
                currentPoint = new Point(startR, startR, 0, 0);
                // Same seeding, but the icon bitmap is drawn instead of a circle; the scale-in
                // runs for twice animDuraion, so 200 ms from showLoginMessage gives 400 ms.
                drawRoundRectBg(canvas);
                int topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.top_tips_margin);
                startCircleScaleTranslateNewAnimation(startR, endR, 0, 0, 0, topMargin, animDuraion * 2);
            } else {
                drawRoundRectBg(canvas);
            }
        } else if (drawCircle) {     // Circle background
            // Shown between the end of the scale-in and the pill stage, at the radius currentPoint
            // last held.
            drawCircle(canvas, getResources().getColor(R.color.black_20));
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // rectF spans the whole view from (0, 0); every drawing helper takes its bounds or centre
        // from it, so a size change must come before any helper runs.
        rectF = new RectF(startX, startY, w, h);
    }

    /**
     * Prompt for the logged in user
     */
    @Override
    public void showLoginMessage(String tipsMsg, ITipShow iTipShow) {
        // Login entry: stores the callback and message, sizes extraW to the text plus two thirds
        // of endR for the title margins, then starts the icon scale-in with 200 ms, 400 ms once
        // doubled.
        isLogin = true;
        this.iTipShow = iTipShow;
        this.tipsMsg = tipsMsg;

        float titleSize = getResources().getDimensionPixelSize(R.dimen.tips_view_title);
        if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
            titleSize = titleSize + 4;
        }

        //The length of the text, and the length of the left and right sides
        extraW = (int) (getTextWidth(this.tipsMsg, (int) titleSize) + endR / 3 * 2);

        // Keeps the delay before shrinking longer than one stage animation; with the defaults,
        // 1000 is greater than 100 and nothing changes.
        if (animGap <= animDuraion) {
            animGap = animDuraion * 2;
        }
        showTipsIcon(200);
    }

    /**
     * Prompt for unregistered logged in users
     */
    @Override
    public void showNormalMessage(String tipsMsg, ITipShow iTipShowNorMsg) {
        CrzyLog.d("FloatingNotifyView", "showNormalMessage");
        // Same sizing as showLoginMessage, but clearing isLogin sends every later stage down the
        // collapse-and-move path; the entry uses 500 ms, 1000 ms once doubled, and animGap is not
        // adjusted here.
        isLogin = false;
        this.iTipShowNorMsg = iTipShowNorMsg;
        this.tipsMsg = tipsMsg;

        float titleSize = getResources().getDimensionPixelSize(R.dimen.tips_view_title);
        if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
            titleSize = titleSize + 4;
        }

        // The length of the text, then the length of each side
        extraW = (int) (getTextWidth(this.tipsMsg, (int) titleSize) + endR / 3 * 2);

        showTipsIcon(500);
    }

    public Resources updateConfig(Configuration configuration) {
        Resources resources = getResources();
        // Changes the passed configuration in place, forcing fontScale to 1, and pushes it into
        // this view's Resources with their current display metrics.
        configuration.fontScale = 1;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    private FloatingTipsViewNew(Context context, WindowManager windowManager, ViewGroup contentViewRoot) {
        super(context);
        // The font scale is reset before init and attach2Window read any dimension resources.
        Configuration conf = getResources().getConfiguration();
        if (conf.fontScale != 1) {  // The system font is set too large, set to default
            updateConfig(conf);
        }
        this.context = context;
        // A null window manager from the Builder falls back to this context's window service.
        if (windowManager == null) {
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } else {
            this.windowManager = windowManager;
        }
        this.contentViewRoot = contentViewRoot;
        // init needs windowManager for the density read and attach2Window needs both windowManager
        // and contentViewRoot, so both fields are set first.
        init();
        attach2Window();
    }

    @Override
    public void destroyViews() {
        // Hides the root, detaches this view and removes the root from the window manager; all of
        // it is posted 10 ms later rather than done inside the caller.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contentViewRoot != null) {
                    contentViewRoot.setVisibility(INVISIBLE);
                    contentViewRoot.removeView(FloatingTipsViewNew.this);
                }
                if (windowManager != null && contentViewRoot != null) {
                    windowManager.removeView(contentViewRoot);
                }
            }
        }, 10);
    }

    private void drawCircle(Canvas canvas, int color) {
        // Uses currentPoint's X as the radius, so currentPoint must be set before this runs.
        drawCircle(canvas, color, currentPoint.getX());
    }

    private void drawCircle(Canvas canvas, int color, float radius) {
        // Each call builds its own paint, so the colour here never changes mPaint; the circle is
        // centred in rectF.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(rectF.right / 2, rectF.bottom / 2, radius, paint);
    }

    private void drawCircle(Canvas canvas, float radius) {
        drawCircle(canvas, Color.WHITE, radius);
    }

    private void drawRoundRect(Canvas canvas, int color) {
        mPaint.setColor(color);
        // Corner radius is fixed at 100 px per axis, so a rect 200 px tall or less gets fully
        // rounded ends.
        canvas.drawRoundRect(rectF, 100, 100, mPaint);
    }

    public static void dispose() {
    }

    /**
     * Set
     * 1. You can set a different window object
     * 2. You can specify contentViewRoot
     * */
    public static class Builder {
        /**
         * Values passed to the constructor; either may stay null, in which case the window manager
         * comes from the context, and the root is replaced by a new full-screen frame whenever a
         * window manager exists.
         */
        private Context context;
        private WindowManager windowManager;
        private ViewGroup contentViewRoot;

        public Builder(Context context) {
            this.context = context;
        }

        public FloatingTipsViewNew build() {
            // Each build creates and attaches a new view at once, so on API 28 and above the
            // context must be an Activity for the cutout check.
            return new FloatingTipsViewNew(context, windowManager, contentViewRoot);
        }

        public Builder setContentViewRoot(ViewGroup contentViewRoot) {
            this.contentViewRoot = contentViewRoot;
            return this;
        }

        public Builder setWindowManager(WindowManager windowManager) {
            this.windowManager = windowManager;
            return this;
        }
    }

    /**
     * Update the rectangular boxes
     */
    private void startAnimationRoundRect(int endW, int extraW, int endH, int extraH, long duration) {
        CrzyLog.d("FloatingNotifyView", "startAnimationRoundRect");
        // X is the width and Y the height; endW 118 with extraW 300 widens the pill from 118 to
        // 418 px.
        Point startPoint = new Point(endW, endH);
        Point stopPoint = new Point(endW + extraW, endH + extraH);

        ValueAnimator animator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, stopPoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPointRoundRect = (Point) animation.getAnimatedValue();
                int width = layoutParams.width;
                int height = layoutParams.height;

                int tmpWidth = (int) currentPointRoundRect.getX();
                //  Set the width to the animation width
                layoutParams.width = tmpWidth;

                // A negative extraW means the rect is shrinking. Centre-horizontal gravity already
                // keeps the pill centred; only a view placed from the left shifts its left margin
                // by half the width change. For example, going from 600 to 580 moves it by -10.
                if (extraW < 0 && layoutParams.gravity != Gravity.CENTER_HORIZONTAL) {
                    // Shift the left margin so the view shrinks around its centre
                    marginLeft = layoutParams.leftMargin + ((tmpWidth - width) / 2);
                    layoutParams.leftMargin = marginLeft;
                }

                // Height is animated only when the target height is not 0, and the top margin
                // moves by half of each height change so the rect shrinks toward its vertical
                // centre; a step from 118 to 108 increases topMargin by 5.
                if (endH + extraH != 0) {
                    layoutParams.height = (int) currentPointRoundRect.getY();
                    layoutParams.topMargin = layoutParams.topMargin - (layoutParams.height - height) / 2;
                }
                setLayoutParams(layoutParams);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                CrzyLog.d("FloatingNotifyView", "onAnimationEnd");
                // The sign of extraW picks the next stage: a widening is followed by a shrink back
                // after animGap, and a shrink by the slide on the login path, or on the normal
                // path first the collapse to a dot and then the move toward the menu.
                if (extraW > 0) {
                    shrinkTopView(animGap, 200);
                    if (isNewAnim) {
                        // The title appears only now, once the pill has its full width.
                        findViewById(R.id.tips_view_text_title).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isLogin) {
                        if (!isNewAnim) {
                            // On the old path the pill is replaced by the dim circle and icon
                            // before the slide starts.
                            drawRoundRect = false;
                            drawFloatCircleMenuWithBg = true;
                            invalidate();
                        }
                        translateView(600, 500);
                    } else {
                        if (isSmaller) {
                            shrinkTopViewSmaller(600, 200);
                            isSmaller = false;
                        } else {
                            translateViewPath(600, 500);
                        }
                    }
                }
            }
        });
        animator.setDuration(duration);
        animator.start();

    }

    /**
     * Zoom out animation
     */
    private void shrinkTopView(long duration, long animDuraion, int keepShape) {
        CrzyLog.d("FloatingNotifyView", "shrinkTopView ");
        // Reverses the last widening: the rect starts at the widened width and adds the negated
        // extra, so 118 + 300 becomes a 418 to 118 shrink; clearing currentPointRoundRect lets
        // onDraw start the new animator.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //Fade out the title
                Animation alpha = new AlphaAnimation(1, 0);
                alpha.setDuration(100);
                alpha.setFillAfter(true);
                // Fades over 100 ms and keeps the faded state, so the text is gone while the pill
                // narrows.
                findViewById(R.id.tips_view_text_title).startAnimation(alpha);
                currentPointRoundRect = null;
                drawRoundRect = true;
                endW = endW + extraW;
                extraW = -extraW;
                endH = 0;
                extraH = 0;
                FloatingTipsViewNew.this.animDuraion = animDuraion;
                invalidate();
            }
        }, duration);
    }

    /**
     * Shrink the animation
     */
    private void shrinkTopViewSmaller(long duration, long animDuraion, int keepShape) {
        CrzyLog.d("FloatingNotifyView", "shrinkTopView ");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //Hide the icon
                findViewById(R.id.tips_view_icon).setVisibility(View.GONE);
                // Collapses the circle-sized pill to a dot of diameter 2 * startR in both axes;
                // endW 118 with startR 5 gives extraW -108, and endH 118 gives extraH -108, so
                // both sides go from 118 to 10 px.
                currentPointRoundRect = null;
                endW = endW + extraW;
                extraW = -(int) (endW - startR * 2);
                endH = (int) (endR * 2);
                extraH = -(endH - (int) (startR * 2));
                drawRoundRect = true;
                FloatingTipsViewNew.this.animDuraion = animDuraion;
                invalidate();
            }
        }, duration);
    }


    /**
     * Move the view
     */
    private void startAnimationRoundRectTranslate(int startX, int disX, int startY, int dstY, long duration) {
        // rectF still spans the whole view, so these are its current size; the stop point shrinks
        // them by 40, but the update reads only X and Y.
        float width = rectF.right - rectF.left;
        float height = rectF.bottom - rectF.top;
        Point startPoint = new Point(startX, startY, width, height);
        Point stopPoint = new Point(startX + disX, startY + dstY, width - 40, height - 40);
        ValueAnimator animator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, stopPoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPointTranslate = (Point) animation.getAnimatedValue();
                // X moves on every frame, while Y is set only when there is vertical distance, so
                // the login slide keeps its top.
                setX(currentPointTranslate.getX());
                if (dstY != 0) {
                    setY(currentPointTranslate.getY());
                }
                // Only the normal path invalidates on each step, redrawing the dot as it moves.
                if (!isLogin) {
                    invalidate();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both callbacks are null-checked; only the normal path then clears tranlateVh and
                // destroys the view at once, while the login path leaves the view at the right
                // edge.
                if (iTipShow != null) {
                    iTipShow.tipShowCallback();
                }
                if (!isLogin) {
                    tranlateVh = false;
                    if (iTipShowNorMsg != null) {
                        iTipShowNorMsg.tipShowCallback();
                    }
                    destroyViews(0);
                }
            }
        });
        animator.setDuration(duration);
        animator.start();
    }
}
