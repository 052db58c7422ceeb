/*
 * Shows a full-screen dialog that explains why a permission is needed, then asks for that
 * permission when the user taps the guide image. getInstance stores the guide type and request
 * code in the fragment arguments, and init reads them back once the layout is inflated. onResume
 * starts a chain of animations: the tips box grows in, a GIF fades in, the tip text is shown, and
 * finally a "next" icon appears. Tapping the image either requests storage permission or launches
 * the screen-capture consent screen. The dialog dismisses itself when the fragment receives a
 * permission result.
 */
package com.talrolix.sdk.talrolix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.R;
import com.talrolix.sdk.TalroLixSDKClient;
import com.talrolix.sdk.talrolix.mission.base.BaseDialogFragment;
import com.talrolix.sdk.uitl.PermissionUtils;
import com.talrolix.sdk.uitl.TiaoZiUtil;
import com.talrolix.sdk.view.Point;
import com.talrolix.sdk.view.PointEvaluator;

public class GuideFragment extends BaseDialogFragment {
    /**
     * Guide type codes passed to getInstance; the click handler has branches only for the two
     * storage types and screen capture, so tapping the image does nothing for NOTIFY_PERMISSION or
     * CAMERA_PERMISSION.
     */
    public static int STORAGE_PERMISSION_WRITE = 1;
    public static int STORAGE_PERMISSION_READ = 2;
    public static int NOTIFY_PERMISSION = 3;
    public static int CAMERA_PERMISSION = 4;
    public static int SCREEN_CAPTURE_PERMISSION = 5;

    /**
     * This default is replaced in init, which falls back to STORAGE_PERMISSION_READ rather than
     * WRITE when the argument is absent.
     */
    private int type = STORAGE_PERMISSION_WRITE;
    /**
     * Passed unchanged to ActivityCompat.requestPermissions; the screen-capture path uses
     * TalroLixSDKClient.REQUEST_MEDIA_PROJECTION instead.
     */
    private int requestCode = 0;
    private ImageView imageView;
    private ImageView goDownImageView;
    private ImageView gifImageView;
    private TextView textViewPermissionTips;
    private RelativeLayout textViewPermissionTipsContainer;
    private int clickCount;
    /**
     * Switches the window to sticky immersive mode, so swiping from the screen edge shows the bars
     * only for a short time, and lets the layout extend under both system bars.
     */
    private void fullScreen(Window window) {
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Drawing into the cutout area only happens when IS_SHORT_CUT_EDGE is SHORT_CUT_EDGE; the
        // transparent status bar and cutout mode need API 21 and API 28 respectively.
        if (Constant.IS_SHORT_CUT_EDGE == Constant.SHORT_CUT_EDGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            }
        }
        // Changes to lp take effect only once they are written back here; the cutout mode set
        // above would otherwise be ignored.
        window.setAttributes(lp);
    }
    /**
     * The values travel in the arguments Bundle rather than in fields, so init can still read them
     * after the system re-creates the fragment.
     */
    public static GuideFragment getInstance(int type, int requestCode) {
        GuideFragment guideFragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("guide_type", type);
        bundle.putInt("request_code", requestCode);
        guideFragment.setArguments(bundle);
        return guideFragment;
    }

    /**
     * Needs arguments to be set, as they are by getInstance; a fragment built any other way would
     * get null from getArguments() and fail here.
     */
    private void init(ViewGroup guideLayout) {
        type = getArguments().getInt("guide_type", STORAGE_PERMISSION_READ);
        requestCode = getArguments().getInt("request_code", 0);
        imageView = guideLayout.findViewById(R.id.image_view);
        gifImageView = guideLayout.findViewById(R.id.gif_play_view);
        goDownImageView = guideLayout.findViewById(R.id.text_view_permission_bottom);
        // Both icons start invisible and are faded in later by nextAlphaIcon.
        goDownImageView.setAlpha(0);
        gifImageView.setAlpha(0);
        textViewPermissionTips = guideLayout.findViewById(R.id.text_view_permission_tips);
        textViewPermissionTipsContainer = guideLayout.findViewById(R.id.text_view_permission_tips_container);
        // The storage branches pass requestCode, so the result reaches whichever component
        // receives that request; the screen-capture branch goes through the activity's
        // startActivityForResult.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == STORAGE_PERMISSION_WRITE) {
                    clickCount++;
                    ActivityCompat.requestPermissions(
                            getActivity(),
                            PermissionUtils.PERMISSIONS_WRITE_STORAGE,
                            requestCode
                    );
                } else if (type == STORAGE_PERMISSION_READ) {
                    clickCount++;
                    ActivityCompat.requestPermissions(
                            getActivity(),
                            PermissionUtils.PERMISSIONS_READ_STORAGE,
                            requestCode
                    );
                } else if (type == SCREEN_CAPTURE_PERMISSION) {
                    // The user's consent comes back to the hosting activity's onActivityResult
                    // under REQUEST_MEDIA_PROJECTION, not to this fragment, so this dialog stays
                    // open on that path.
                    MediaProjectionManager mMediaProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    getActivity().startActivityForResult(
                            mMediaProjectionManager.createScreenCaptureIntent(), TalroLixSDKClient.REQUEST_MEDIA_PROJECTION);
                }
            }
        });
    }
    /**
     * Fades the view from fully transparent to opaque over 200 ms by setting its alpha from each
     * interpolated Point; it is used for both icons that init made invisible.
     */
    private void nextAlphaIcon(View view){
        Point startValue = new Point(0);
        Point endValue = new Point(1);
        ValueAnimator anim = ValueAnimator.ofObject(new PointEvaluator(), startValue, endValue);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point p = (Point) animation.getAnimatedValue();
                view.setAlpha(p.getAlpha());
            }
        });
        anim.setDuration(200);
        anim.start();
    }

    /**
     * Runs the guide reveal in a strict order: the horizontal scale on the container, then the
     * vertical scale, then the GIF fade-in, a one-second pause, the tip text, and the "next" icon
     * last. Each step starts from the previous step's end callback.
     */
    private void setBottomTipsAnimation(RelativeLayout textViewPermissionTipsContainer){
        Animation anim_h = AnimationUtils.loadAnimation(getContext(), R.anim.scale_anim_h);
        anim_h.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The container is shown only once its first animation begins, so it does not
                // appear at full size before it starts to grow.
                textViewPermissionTipsContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation anim_v = AnimationUtils.loadAnimation(getContext(), R.anim.scale_anim_v);
                anim_v.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Starts the GIF only after the tips box has fully opened; it fades in
                        // over the 200 ms set in nextAlphaIcon.
                        com.bumptech.glide.Glide.with(GuideFragment.this.getActivity()).load(R.drawable.angel).into(gifImageView);
                        nextAlphaIcon(gifImageView);

                        // With the 100 ms delay from onResume, the text starts at least 1.3 s
                        // after resume, plus the two scale animations.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been dismissed during the delay;
                                // getResources() would throw once it is detached, so the step is
                                // skipped.
                                if(!isAdded()) {
                                    return;
                                }
                                String tips = getResources().getString(R.string.guide_permision_tips);
                                String keyWord = getResources().getString(R.string.guide_permision_tips_key_word);
                                // Screen capture replaces both the tip text and its keyword, so
                                // the two always come from the same pair.
                                if (type == SCREEN_CAPTURE_PERMISSION){
                                    tips = getResources().getString(R.string.guide_permision_capture_tips);
                                    keyWord = getResources().getString(R.string.guide_permision_capture_tips_key_word);
                                }
                                new TiaoZiUtil(textViewPermissionTips, tips, keyWord, 25, new TiaoZiUtil.ITextShowListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onEnd() {
                                        // Posted onto the icon's view queue so the Glide load and
                                        // the fade run on the UI thread once the text callback has
                                        // finished.
                                        goDownImageView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                com.bumptech.glide.Glide.with(GuideFragment.this.getActivity()).load(R.drawable.guide_next).into(goDownImageView);
                                                nextAlphaIcon(goDownImageView);
                                                goDownImageView.setAnimation(anim_v);

                                            }
                                        });
                                    }
                                });

                            }
                        }, 1000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // anim_v is created and started only after anim_h ends, which keeps the horizontal
                // and vertical scales from overlapping.
                textViewPermissionTipsContainer.startAnimation(anim_v);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textViewPermissionTipsContainer.startAnimation(anim_h);
    }

    /**
     * Gives the dialog a transparent, edge-to-edge window that fills the screen; a tap outside the
     * content cancels it.
     */
    private void setUpWindowPropertyLandscape() {
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fullScreen(window);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Called here because the dialog and its window exist by this stage, and
     * getDialog().getWindow() needs both.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpWindowPropertyLandscape();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup guideLayout = null;
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            guideLayout = (ViewGroup) inflater.inflate(R.layout.fragment_guide_line, container, false);
        } else {
            guideLayout = (ViewGroup) inflater.inflate(R.layout.fragment_guide_line, container, false);
        }
        init(guideLayout);
        return guideLayout;
    }

    /**
     * Any permission result closes the guide, whether or not the permission was granted and
     * whatever the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delayed 100 ms after each resume, so returning to this screen replays the whole reveal
        // sequence.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setBottomTipsAnimation(textViewPermissionTipsContainer);
            }
        }, 100);


    }
}
