/*
 * Shows a short animated tip: a white circle grows and drops into place, opens into a rounded bar
 * holding the logo and the message, closes again, and then slides away. Each stage is a
 * ValueAnimator. Its update listener resizes or moves the view through the shared layoutParams or
 * setX/setY, and its end listener either posts the next stage with postDelayed or finishes. Stages
 * hand over through the stage flags and the current-point fields. A posted runnable sets flags and
 * calls invalidate, and onDraw starts the matching animation on the next frame while that stage's
 * point is still null. A login message ends by sliding to the right edge; a normal message shrinks
 * to a small circle, moves toward the position SystemOverlayMenu reports and then removes itself.
 * Instances come only from the Builder, and the constructor attaches the view at once.
 */
package com.talrolix.sdk.view;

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
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrolix.sdk.R;
import com.talrolix.sdk.SystemOverlayMenu;
import com.talrolix.sdk.uitl.CrzyLog;

public class FloatingTipsView extends FrameLayout implements IFloatingNotifyView {
    private static final long animDuraion100L = 100;
    private Paint mPaint;
    private RectF rectF;
    /**
     * Origin of rectF. Both stay 0, so rectF spans the whole view from its top-left corner.
     */
    private float startX = 0F;
    private float startY = 0F;
    /**
     * Width at which the next rounded-rect animation starts. init sets it to the circle diameter,
     * and the shrink stages move it to the width reached by the previous stage.
     */
    private int endW = 200;
    /**
     * Width change for the next rounded-rect animation: positive widens and negative narrows. The
     * end listener uses its sign to pick the next stage.
     */
    private int extraW = 500;
    /**
     * Height start and height change for the rounded-rect animation. Only shrinkTopViewSmaller
     * sets them to nonzero values, and the login path ignores them.
     */
    private int endH = 0;
    private int extraH = 0;
    /**
     * Small and large circle radii in pixels; init replaces these defaults with dimension
     * resources.
     */
    private float startR = 5;
    private float endR = 90;
    /**
     * Animated values of the circle, bar and slide animations. A null value tells onDraw that the
     * matching animation has not started yet, so the next frame starts it.
     */
    private Point currentPoint;
    private Point currentPointRoundRect;
    private Point currentPointTranslate;
    /**
     * Stage flags that onDraw reads in order: drawRoundRect first, then the two slide flags, then
     * the two circle flags. The first one that applies decides what is drawn and started.
     */
    private boolean drawRoundRect = false;
    private boolean tranlatehorizon = false;
    private boolean tranlateVh = false;
    private boolean drawFloatCircleMenu = false;
    private boolean drawFloatCircleTranslate = false;
    private long animDuraion = animDuraion100L;
    /**
     * Pause in milliseconds between stages. The full circle waits twice this value before opening,
     * and the open bar waits twice this value before closing.
     */
    private long animGap = 1000;
    /**
     * Screen density read by displayInfo; at DENSITY_XHIGH, text sizes get 4 extra.
     */
    private int densityDPI;
    /**
     * Callbacks for the login and normal flows, each run when a slide animation ends.
     */
    private IFloatingNotifyView.ITipShow iTipShow;
    private IFloatingNotifyView.ITipShow iTipShowNorMsg;
    private boolean isLogin = false;
    /**
     * Cleared after the first shrink to the small circle; from then on, a narrowing that ends
     * starts the path slide instead.
     */
    private boolean isSmaller = true;
    private PaintFlagsDrawFilter mDrawFilter;
    private String tipsMsg = "-";
    /**
     * Params of this view inside its parent. The animations change this one object and apply it
     * again on each frame.
     */
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Parent of this view. In the window case attach2Window replaces it with the full-screen
     * frame, and onDraw reads its width to compute slide targets.
     */
    private ViewGroup contentViewRoot;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParamsWm;
    private FrameLayout frameLayout;

    @Override
    public void onDraw(Canvas canvas) {
        // Besides drawing, this acts as the stage dispatcher: when a stage flag is set and that
        // stage's current point is still null, it draws once and starts the animation. So each
        // stage begins on the first frame after a runnable sets its flags and calls invalidate.
        super.onDraw(canvas);
        if (drawRoundRect) {
            if (currentPointRoundRect == null) {
                drawRoundRect(canvas);
                // Login bars change only width. Normal bars also pass the height fields, which
                // stay 0 until shrinkTopViewSmaller runs.
                if (isLogin) {
                    startAnimationRoundRect(endW, extraW, animDuraion);
                } else {
                    startAnimationRoundRect(endW, extraW, endH, extraH, animDuraion);
                }
            } else {
                drawRoundRect(canvas);
            }
        } else if (!tranlatehorizon && !tranlateVh) {
            if (drawFloatCircleMenu) {
                // Old-style frame: the white circle with the logo bitmap scaled over it.
                drawCircle(canvas);
                drawRoundRectBg(canvas);
            } else if (drawFloatCircleTranslate) {
                if (currentPoint == null) {
                    // Seeding currentPoint before drawing keeps drawCircle from reading null. The
                    // circle then grows from startR to endR while its top moves from 0 down to the
                    // top_tips_margin offset.
                    currentPoint = new Point(startR, startR, 0, 0);
                    drawCircle(canvas);
                    int endY = getContext().getResources().getDimensionPixelSize(R.dimen.top_tips_margin);
                    startCircleScaleTranslateAnimation(startR, endR, 0, 0, 0, endY, animDuraion);
                } else {
                    drawCircle(canvas);
                }
            }
        } else if (currentPointTranslate == null) {
            if (tranlatehorizon) {
                if (!isNewAnim) {
                    drawRoundRectBg(canvas);
                } else {
                    drawCircle(canvas);
                }
                // Offset to the right edge: for example, a parent 1080 wide and a view 200 wide at
                // x 440 give 1080 - 200 - 440 = 440 pixels.
                int endX = contentViewRoot.getWidth() - this.getWidth();
                endX -= getX();
                startAnimationRoundRectTranslate((int) getX(), endX, animDuraion);
            } else if (tranlateVh) {
                drawCircle(canvas, startR);
                int endX;
                // Target x of the menu window's left edge: at or left of 0 it becomes the
                // far-right slot; at or past the right limit it becomes 0; otherwise it is the
                // absolute current x.
                if (SystemOverlayMenu.getWindowPosX() <= 0) {
                    endX = contentViewRoot.getWidth() - SystemOverlayMenu.getWindowW();
                } else if (SystemOverlayMenu.getWindowPosX() >= contentViewRoot.getWidth() - SystemOverlayMenu.getWindowW()) {
                    endX = 0;
                } else {
                    endX = Math.abs(SystemOverlayMenu.getWindowPosX());
                }
                int endY = SystemOverlayMenu.getWindowPosY();
                // View centre. The y centre also uses half the width.
                int centerX = (int) (getX() + getWidth() / 2);
                int centerY = (int) (getY() + getWidth() / 2);
                // Aims at the window centre, nudged 5 pixels: for example, endX 980 with window
                // width 100 becomes 980 + 50 + 5 = 1035. The y target uses the same half width,
                // less 20.
                if (endX <= 0) {
                    endX = endX + SystemOverlayMenu.getWindowW() / 2 - 5;
                } else {
                    endX = endX + SystemOverlayMenu.getWindowW() / 2 + 5;
                }
                endY = endY + SystemOverlayMenu.getWindowW() / 2 - 20;
                // Offsets run from the view centre to the target, while the animation starts from
                // the current x and y. This move runs twice as long as the stage duration.
                startAnimationRoundRectTranslate((int) getX(), endX - centerX, (int) getY(), endY - centerY, animDuraion * 2);
            }
        } else {
            // Slide already running: the horizontal slide redraws the logo bitmap only in the old
            // style, and the path slide keeps drawing the small circle.
            if (tranlatehorizon) {
                if (!isNewAnim) {
                    drawRoundRectBg(canvas);
                }
            } else {
                drawCircle(canvas, startR);
            }
        }
    }

    private void drawCircle(Canvas canvas) {
        // Uses the animated radius, so currentPoint must already be set.
        drawCircle(canvas, currentPoint.getX());
    }

    private void drawCircle(Canvas canvas, float redius) {
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        // Centred in rectF, which spans the view, and drawn with its own white anti-aliased paint
        // rather than mPaint.
        canvas.drawCircle(rectF.right / 2, rectF.bottom / 2, redius, mPaint);
    }

    private void drawRoundRect(Canvas canvas) {
        // Fixed corner radius of 100 pixels on both axes.
        canvas.drawRoundRect(rectF, 100, 100, mPaint);
    }

    private void drawRoundRectBg(Canvas canvas) {
        // Decodes the logo on each call and scales it into rectF. The draw filter adds bitmap
        // filtering so the scaled image is smoothed.
        Bitmap mLogoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.talrolix_logo);
        canvas.setDrawFilter(mDrawFilter);
        canvas.drawBitmap(mLogoBitmap, null, rectF, mPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the drawing bounds equal to the view size. Every layout-params update in the
        // animations changes that size, so the shapes follow the animation.
        rectF = new RectF(startX, startY, w, h);
    }

    @Override
    public void showLoginMessage(String tipsMsg, ITipShow iTipShow) {
        isLogin = true;
        this.iTipShow = iTipShow;
        this.tipsMsg = tipsMsg;
        float textSize = getResources().getDimensionPixelSize(R.dimen.tips_view_title);
        if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
            textSize += 4;
        }
        // Bar widening is the message width plus two thirds of endR: for example, a 300-pixel
        // message with endR 89 gives 300 + 59.33, truncated to 359.
        extraW = (int) (getTextWidth(this.tipsMsg, (int) textSize) + endR / 3 * 2);
        // Runs before showTipsCircle sets animDuraion to 500, so it compares against the previous
        // duration; with the defaults 1000 and 100, the gap is kept.
        if (animGap <= animDuraion) {
            animGap = animDuraion * 2;
        }
        showTipsCircle(500);
    }

    @Override
    public void showNormalMessage(String tipsMsg, ITipShow iTipShowNorMsg) {
        CrzyLog.d("FloatingNotifyView", "showNormalMessage");
        // Normal flow: there is no animGap check, and the callback goes to iTipShowNorMsg, leaving
        // the login callback field as it was.
        isLogin = false;
        this.iTipShowNorMsg = iTipShowNorMsg;
        this.tipsMsg = tipsMsg;
        float textSize = getResources().getDimensionPixelSize(R.dimen.tips_view_title);
        if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
            textSize += 4;
        }
        extraW = (int) (getTextWidth(this.tipsMsg, (int) textSize) + endR / 3 * 2);
        showTipsCircle(500);
    }

    public void showTipsCircle(long duraion) {
        // Entry point of both flows. It marks the circle stage and the new style, and invalidate
        // lets onDraw start the growing circle with this duration. The circle animation starts
        // only while currentPoint is null, which is its initial value.
        this.drawFloatCircleTranslate = true;
        this.animDuraion = duraion;
        isNewAnim = true;
        this.invalidate();
    }

    private void init() {
        CrzyLog.d("FloatingNotifyView", "init");
        startR = getResources().getDimension(R.dimen.top_tips_start_radius);
        endR = getResources().getDimension(R.dimen.top_tips_end_radius);
        // endR is reduced by one pixel, and endW takes the full diameter so that the bar opens
        // from the circle's width.
        endR = endR - 1;
        endW = (int) (endR * 2);
        // Default widening; both show methods overwrite it from the message width.
        extraW = (int) getResources().getDimension(R.dimen.top_tips_width_extra);
        endH = 0;
        extraH = 0;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置默认的圆
        mPaint.setColor(Color.WHITE);
        // Adds bitmap filtering to any canvas it is set on; used for the scaled logo.
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
        // Needs windowManager to be set already, because displayInfo reads the display through it.
        displayInfo();
    }

    private void displayInfo() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        densityDPI = metrics.densityDpi;
    }

    /**
     * @param startX       宽度开始值
     * @param extraW       宽度增量
     * @param startY       高度开始值
     * @param extraH       高度增量
     * @param duraionTime 动画时间
     */
    private void startAnimationRoundRect(final int startX, final int extraW, final int startY, final int extraH, final long duraionTime) {
        // Animates from (startX, startY) to (startX + extraW, startY + extraH). Here x is the view
        // width and y its height, not positions.
        CrzyLog.d("FloatingNotifyView", "startAnimationRoundRect");
        // 得到每次刷新的时候的x点
        Point startPoint = new Point(startX, startY);
        Point endPoint = new Point(startX + extraW, startY + extraH);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPointRoundRect = (Point) animation.getAnimatedValue();
                int oldWidth = layoutParams.width;
                int oldHeight = layoutParams.height;
                layoutParams.width = (int) currentPointRoundRect.getX();
                // Height is applied only when the end height is nonzero, so width-only calls leave
                // it unchanged. The top margin moves by half of each height change to keep the
                // centre: shrinking from 178 to 10 lowers the top edge by roughly 84, with each
                // frame's half truncated.
                if (startY + extraH != 0) {
                    layoutParams.height = (int) currentPointRoundRect.getY();
                    layoutParams.topMargin = layoutParams.topMargin - (layoutParams.height - oldHeight) / 2;
                }
                setLayoutParams(layoutParams);
                invalidate();
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                CrzyLog.d("FloatingNotifyView", "onAnimationEnd");
                // After widening, the bar waits twice animGap and then closes, and in the new
                // style the message text becomes visible now.
                if (extraW > 0) {
                    shrinkTopView(animGap * 2, 500);
                    if (isNewAnim) {
                        findViewById(R.id.tips_view_text_title).setVisibility(View.VISIBLE);
                    }
                } else {
                    // After narrowing, a login waits animGap + 200 ms and then slides right; in
                    // the old login style the frame first swaps to the circle and logo. A normal
                    // message first shrinks to the small circle, and on the next narrowing end it
                    // takes the path slide.
                    if (isLogin) {
                        if (!isNewAnim) {
                            drawRoundRect = false;
                            drawFloatCircleMenu = true;
                            invalidate();
                        }
                        long delay = animGap + 200;
                        translateView(delay, 500);
                    } else {
                        if (isSmaller) {
                            long delay = animGap;
                            shrinkTopViewSmaller(delay, 500);
                            isSmaller = false;
                        } else {
                            long delay = animGap;
                            translateViewPath(delay, 500);
                        }
                    }
                }
            }
        });
        valueAnimator.setDuration(duraionTime);
        valueAnimator.start();
    }

    /**
     * @param startX       开始值
     * @param endX         增量
     * @param duraionTime 动画时间
     */
    private void startAnimationRoundRect(final int startX, final int endX, final long duraionTime) {
        CrzyLog.d("FloatingNotifyView", "startAnimationRoundRect 1 extraW = " + endX);
        // Width-only variant: an end height of 0 means the listener never touches the height.
        startAnimationRoundRect(startX, endX, 0, 0, duraionTime);
    }

    /**
     * @param startX       X开始值
     * @param endX         X偏移量
     * @param startY       Y开始值
     * @param endY         Y偏移量
     * @param duraionTime 动画时间
     */
    private void startAnimationRoundRectTranslate(final int startX, final int endX, final int startY, final int endY, final long duraionTime) {
        // 得到每次刷新的时候的x点
        float startW = rectF.right - rectF.left;
        float startH = rectF.bottom - rectF.top;
        Point startPoint = new Point(startX, startY, startW, startH);
        Point endPoint = new Point(startX + endX, startY + endY, startW - 40, startH - 40);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPointTranslate = (Point) animation.getAnimatedValue();
                // Moves the view with setX and sets y only when a vertical offset was given, so
                // the horizontal slide keeps its y. Login slides move without calling invalidate.
                setX(currentPointTranslate.getX());
                if (endY != 0) {
                    setY(currentPointTranslate.getY());
                }
                if (!isLogin) {
                    invalidate();
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // iTipShow runs whenever it is set, in either flow. A normal message also clears
                // tranlateVh, runs its own callback and removes the views; destroyViews(0) still
                // waits the 50 ms of destroyViews().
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
        valueAnimator.setDuration(duraionTime);
        valueAnimator.start();
    }

    /**
     * @param startX       开始值
     * @param endX         偏移量
     * @param duraionTime 动画时间
     */
    private void startAnimationRoundRectTranslate(final int startX, final int endX, final long duraionTime) {
        // Horizontal-only variant: with a vertical offset of 0, y is left untouched.
        startAnimationRoundRectTranslate(startX, endX, 0, 0, duraionTime);
    }

    /**
     * @param startR       开始半径
     * @param endR         结束半径
     * @param duraionTime 动画时间
     */
    private void startCircleScaleTranslateAnimation(final float startR, final float endR, final float startX, final float startY, final float endX, final float endY, final long duraionTime) {
        // Packs the radius into x and y and the vertical position into the fourth term, read back
        // by getH. onDraw passes 0 for the third term.
        Point startPoint = new Point(startR, startR, startX, startY);
        Point endPoint = new Point(endR, endR, endX, endY);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (Point) animation.getAnimatedValue();
                // Size is twice the animated radius, so the view is just big enough for the circle
                // drawn at its centre.
                layoutParams.width = (int) currentPoint.getX() * 2;
                layoutParams.height = (int) currentPoint.getY() * 2;
                setLayoutParams(layoutParams);
                setY(currentPoint.getH());
                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the circle is full size, builds the content: the logo on the left, inset 25
                // pixels and endR*2-50 square, and the message to its right, kept GONE until the
                // bar has opened.
                RelativeLayout relativeLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (endR * 2 - 50), (int) (endR * 2 - 50));
                lp.setMargins(25, 0, 0, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                ImageView img = new ImageView(context);
                img.setId(R.id.tips_view_icon);
                Drawable drawable = getResources().getDrawable(R.drawable.talrolix_logo);
                drawable.setBounds(0, 0, (int) (endR * 2 - 10), (int) (endR * 2 - 10));
                img.setImageDrawable(drawable);
                img.setLayoutParams(lp);
                relativeLayout.addView(img);

                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Gap of a third of endR on both sides of the message.
                lp.setMargins((int) (endR / 3), 0, (int) endR / 3, 0);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.tips_view_icon);
                AppCompatTextView appCompatTextView = new AppCompatTextView(context);
                appCompatTextView.setId(R.id.tips_view_text_title);
                appCompatTextView.setTextColor(Color.BLACK);
                appCompatTextView.setVisibility(GONE);
                appCompatTextView.setSingleLine(true);
                // Single line with an end ellipsis, so a message wider than the bar is cut off
                // rather than wrapped.
                appCompatTextView.setEllipsize(TextUtils.TruncateAt.END);
                float textSize = getResources().getDimension(R.dimen.tips_view_title);
                if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
                    textSize += 4;
                }
                appCompatTextView.setTextSize(textSize);
                appCompatTextView.setGravity(Gravity.CENTER_VERTICAL);
                appCompatTextView.setText(tipsMsg);
                appCompatTextView.setLayoutParams(lp);
                relativeLayout.addView(appCompatTextView);

                addView(relativeLayout);
                // Opens the bar after twice animGap, with a 500 ms duration.
                showTopsView(tipsMsg, animGap * 2, 500);
            }
        });
        valueAnimator.setDuration(duraionTime);
        valueAnimator.start();
    }

    private void showTopsView(String tipsMsg, long delay, final long duration) {
        CrzyLog.d("FloatingNotifyView", "showTopsView 1");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                CrzyLog.d("FloatingNotifyView", "showTopsView 2");
                // Ends the circle stage. currentPointRoundRect is still null, so the next onDraw
                // starts the widening with the stored endW and extraW.
                drawFloatCircleTranslate = false;
                drawRoundRect = true;
                animDuraion = duration;
                invalidate();
            }
        }, delay);
    }

    private void translateView(long delay, final long duration) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Switches to the horizontal slide; onDraw starts it while currentPointTranslate
                // is still null.
                drawRoundRect = false;
                drawFloatCircleMenu = false;
                tranlatehorizon = true;
                tranlateVh = false;
                animDuraion = duration;
                invalidate();
            }
        }, delay);
    }

    /**
     * Only showTipsCircle assigns this, always to true. It selects the circle-and-text style over
     * the logo-bitmap frame in onDraw and in the end listeners.
     */
    private boolean isNewAnim = false;


    private void translateViewPath(long delay, final long duration) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Switches to the path slide toward the menu window; as with translateView, onDraw
                // starts it on the next frame.
                drawRoundRect = false;
                tranlatehorizon = false;
                tranlateVh = true;
                drawFloatCircleMenu = false;
                animDuraion = duration;
                invalidate();
            }
        }, delay);
    }

    private void shrinkTopView(long delay, long duration) {
        shrinkTopView(delay, duration, 0);
    }

    private void shrinkTopView(long delay, final long duration, int where) {
        // Fades the text out over 250 ms and keeps it hidden, then reverses the last widening. For
        // example, from endW 178 and extraW 300 it sets endW to 478 and extraW to -300, so the
        // next animation runs from 478 to 178. Clearing currentPointRoundRect is what lets onDraw
        // start it.
        CrzyLog.d("FloatingNotifyView", "shrinkTopView ");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
                mHiddenAction.setDuration(250);
                mHiddenAction.setFillAfter(true);
                findViewById(R.id.tips_view_text_title).startAnimation(mHiddenAction);
                currentPointRoundRect = null;
                drawRoundRect = true;
                endW = endW + extraW;
                extraW = -extraW;
                endH = 0;
                extraH = 0;
                animDuraion = duration;
                invalidate();
            }
        }, delay);
    }

    private void shrinkTopViewSmaller(long delay, long duration) {
        shrinkTopViewSmaller(delay, duration, 0);
    }

    private void shrinkTopViewSmaller(long delay, final long duration, int where) {
        CrzyLog.d("FloatingNotifyView", "shrinkTopView ");
        postDelayed(new Runnable() {
            @Override
            public void run() {

                // The icon exists only after the circle's end listener has added it.
                ImageView img = findViewById(R.id.tips_view_icon);
                img.setVisibility(GONE);

                currentPointRoundRect = null;
                // Shrinks to a small circle in both directions: for example, with endW 478, extraW
                // -300 and startR 5, endW becomes 178 and extraW becomes -168, ending at a width
                // of 10. Height goes from 178 to 10, as endR 89 gives endH 178.
                endW = endW + extraW;
                extraW = -(int) (endW - startR * 2);
                endH = (int) (endR * 2);
                extraH = -(endH - (int) (startR * 2));
                drawRoundRect = true;
                animDuraion = duration;
                invalidate();
            }
        }, delay);
    }

    public static void dispose() {
    }

    @Override
    public void destroyViews() {
        // After 50 ms, hides and detaches this view, then removes the root from the window manager
        // when both exist. In the window case the root is the frame that attach2Window added.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contentViewRoot != null) {
                    contentViewRoot.setVisibility(View.INVISIBLE);
                    contentViewRoot.removeView(FloatingTipsView.this);
                }
                if (windowManager != null && contentViewRoot != null) {
                    windowManager.removeView(contentViewRoot);
                }
            }
        }, 50);
    }

    private void destroyViews(long delay) {
        // Adds its own delay on top of the 50 ms in destroyViews().
        postDelayed(new Runnable() {
            @Override
            public void run() {
                destroyViews();
            }
        }, delay);
    }

    public float getTextWidth(String text, int textSize) {
        // Measures at most the first 20 characters in portrait and at most 50 in landscape; a
        // 30-character message in portrait is measured as its first 20. The paint size is textSize
        // times scaledDensity, and endR/2 is added to the result.
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        int maxLen = 20;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            maxLen = 50;
            if (text.length() < 50) {
                maxLen = text.length();
            }
        }
        //文字限制
        String value = text;
        if (text.length() > maxLen) {
            value = text.substring(0, maxLen);
        }
        //计算文字长度
        TextPaint textPaint = new TextPaint();
        //第二步：计算text abs 宽度
        textPaint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * textSize);
        return (textPaint.measureText(value) + endR / 2f);
    }

    private FloatingTipsView(Context context, WindowManager windowManager, ViewGroup contentViewRoot) {
        super(context);
        Configuration configuration = getResources().getConfiguration();
        // Font scale is forced to 1 before any measuring, so text sizes ignore the user's font
        // setting.
        if (configuration.fontScale != 1) {
            updateConfig(configuration);
        }
        this.context = context;
        // A missing window manager is fetched from the context, so attach2Window takes its window
        // branch unless that lookup returns null.
        if (windowManager == null) {
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } else {
            this.windowManager = windowManager;
        }
        this.contentViewRoot = contentViewRoot;
        // init must follow the windowManager assignment, because displayInfo reads the display
        // through it.
        init();
        attach2Window();
    }

    public Resources updateConfig(Configuration configuration) {
        Resources resources = getResources();
        // Changes the passed configuration in place and applies it to this view's Resources, so
        // scaledDensity and later dimension reads use a font scale of 1.
        configuration.fontScale = 1;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    private void attach2Window() {
        if (context == null) {
            return;
        }

        // Setting a background lets this FrameLayout run its own onDraw, which the stage logic
        // depends on.
        this.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // Starts at 1x1 pixel, centred horizontally below the action_button_margin top margin; the
        // animations grow it from there.
        layoutParams = new FrameLayout.LayoutParams(1, 1);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.action_button_margin);
        layoutParams.topMargin = margin;

        if (windowManager == null) {
            contentViewRoot.addView(this, layoutParams);
        } else {
            // Window case: a full-screen frame is added as its own window, and this view goes
            // inside it.
            frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layoutParamsWm = getDefaultSystemWindowParams(context, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            windowManager.addView(frameLayout, layoutParamsWm);
            frameLayout.addView(this, layoutParams);
            // From here on, slide targets and destroyViews use this frame, not the root passed to
            // the builder.
            contentViewRoot = frameLayout;
        }
    }

    public static class Builder {
        private Context context;
        private ViewGroup contentViewRoot;
        private WindowManager windowManager;

        /**
         * Context arg must not be null
         *
         * @param context
         */
        public Builder(Context context) {
            // In the window case the context must be an Activity on Android P and later, because
            // isCutoutScreen casts it.
            this.context = context;
        }

        public FloatingTipsView build() {
            return new FloatingTipsView(this.context, this.windowManager, this.contentViewRoot);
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

    public static WindowManager.LayoutParams getDefaultSystemWindowParams(Context context, int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Not touchable and not focusable, so touches and key input go to whatever lies below. The
        // window is fullscreen with a translucent navigation bar.
        params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // On Android P and later, the window extends into the cutout only when the host activity's
        // window already does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (isCutoutScreen(context)) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = width;
        params.height = height;
        return params;
    }

    private static boolean isCutoutScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Casts the context to Activity; any other context fails here.
        if (((Activity) context).getWindow().getAttributes().layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
            return false;
        }
        return true;
    }
}
