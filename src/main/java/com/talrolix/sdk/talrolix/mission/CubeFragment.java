/*
 * Shows the mission screen as a dialog whose layout and size depend on screen orientation.
 * onCreateView inflates the landscape or portrait layout, and then init finds the views and paints
 * a faint tiled background sized to the screen. init also builds a one-page ViewPager holding a
 * landscape or portrait mission page, which receives this fragment as its ICubeFragment.
 * onActivityCreated runs after that, once the dialog window exists, and sets a transparent
 * background, cancelling on outside touches, and either 95 percent of the screen or fixed
 * dimensions. The close button and dismissDiaglog both end in dismiss().
 */
package com.talrolix.sdk.talrolix.mission;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.R;
import com.talrolix.sdk.talrolix.mission.adapter.ScreenSlidePagerAdapter;
import com.talrolix.sdk.talrolix.mission.base.BaseDialogFragment;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.google.android.material.tabs.TabLayout;

/**
 * The mission page receives this fragment as its ICubeFragment, and dismissDiaglog is the
 * interface method that closes the dialog.
 */
public class CubeFragment extends BaseDialogFragment implements ICubeFragment {
    // UI组件相关
    private ViewPager viewPager;
    private TabLayout tabLayout;
    // 关闭按钮
    private ImageButton tvDialogCloses;
    // 背景图片
    private ImageView imageViewBg;

    /**
     * 初始化视图组件并设置相关逻辑。
     *
     * @param view 当前Fragment的根视图。
     */
    private void init(View view) {
        // 初始化视图组件
        viewPager = view.findViewById(R.id.vp_content);
        // Both layouts inflated in onCreateView must provide these ids, since every found view is
        // used below without a null check.
        tabLayout = view.findViewById(R.id.tl_tabs);
        tvDialogCloses = view.findViewById(R.id.action_bar_close);
        imageViewBg = view.findViewById(R.id.image_view_bg);

        // 设置背景图片
        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_xxxx_misss);
        // Flags the decoded tile as containing alpha so that drawing it honours its transparent
        // pixels.
        bgBitmap.setHasAlpha(true);
        // The target size is the full screen, not the dialog, and createRepeater rounds it up to
        // whole tiles.
        Bitmap bitmap = createRepeater(CrzyUtils.getScreenWidth(getContext()), CrzyUtils.getScreenHeight(getContext()), bgBitmap);
        imageViewBg.setImageBitmap(bitmap);

        // 根据屏幕方向初始化页面
        Configuration configuration = getResources().getConfiguration();
        // There is only one page, chosen by the same orientation test as onCreateView, and any
        // orientation that is not landscape gets the portrait page.
        Fragment[] pages = new Fragment[1];
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pages[0] = new MissionPageLanscapeFragmentx();
            ((MissionPageLanscapeFragmentx) pages[0]).setICubeFragment(this);
        } else {
            pages[0] = new MissionPageFragmentx();
            ((MissionPageFragmentx) pages[0]).setICubeFragment(this);
        }
        // The child fragment manager is passed so that the page fragment belongs to this dialog
        // fragment rather than to the activity.
        ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(getContext(), getChildFragmentManager(), pages);

        // 配置ViewPager和TabLayout
        // 设置适配器并连接到TabLayout
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Rebuilds the tab list from the adapter's pages, here the single mission page.
        tabLayout.setTabsFromPagerAdapter(adapter);

        // 长按显示版本信息
        view.findViewById(R.id.textView6).setOnLongClickListener(new View.OnLongClickListener() {
            /**
             * 长按事件监听器，展示SDK版本信息。
             *
             * @param v 长按事件的视图。
             * @return 是否消费此事件。
             */
            @Override
            public boolean onLongClick(View v) {
                // Prints "release" only when ENV_TYPE equals RELEASE_ENV, and any other
                // environment value prints "debug/dev".
                Toast.makeText(getContext(), "SDK version:" + Constant.VERSION_NAME + " server:" + ((Constant.ENV_TYPE == Constant.RELEASE_ENV) ? "release" : "debug/dev"), Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // 设置关闭按钮点击事件
        tvDialogCloses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole dialog, the same path that dismissDiaglog takes.
                dismiss();
            }
        });


    }

    /**
     * 创建并返回一个重复平铺的背景Bitmap。
     *
     * @param width 目标Bitmap的宽度。
     * @param height 目标Bitmap的高度。
     * @param inBmp 输入Bitmap作为重复元素。
     * @return 生成的背景Bitmap。
     */
    public Bitmap createRepeater(int width, int height, Bitmap inBmp) {
        // Ceiling division makes the tiles cover the full width: a width of 1080 with a 200-pixel
        // tile gives (1080 + 199) / 200 = 6 columns, which is 1200 pixels and overshoots by 120.
        int col = (width + inBmp.getWidth() - 1) / inBmp.getWidth();
        // Rows use the same rounding, so the result is at least the requested size and often
        // larger.
        int row = (height + inBmp.getHeight() - 1) / inBmp.getHeight();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // An alpha of 50 out of 255 draws every tile at about a fifth of its opacity.
        paint.setAlpha(50);

        // 创建并填充Bitmap
        Bitmap bmp = Bitmap.createBitmap(inBmp.getWidth() * col, inBmp.getHeight() * row, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);
        for (int i = 0; i < row; ++i) {
            for (int j = 0; j < col; ++j) {
                // Each tile is placed at its column and row multiple of the tile size, so tiles
                // meet edge to edge without gaps or overlap.
                cv.drawBitmap(inBmp, inBmp.getWidth() * j, inBmp.getHeight() * i, paint);
            }
        }
        return bmp;
    }

    /**
     * 通过接口方法关闭对话框。
     */
    @Override
    public void dismissDiaglog() {
        // Has the same effect as the close button, exposed through ICubeFragment for the hosted
        // page.
        dismiss();
    }

    /**
     * 当Activity创建完成后调用，用于设置对话框的尺寸和背景。
     *
     * @param savedInstanceState 如果Fragment是重新创建的，则此参数包含之前的状态信息。
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;

        // Sizing happens here because it needs getDialog() and its window, and orientations other
        // than landscape and portrait leave the window unchanged.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏模式设置
            Window window = getDialog().getWindow();
            // Touching outside the dialog cancels it in both orientations.
            getDialog().setCanceledOnTouchOutside(true);

            // 设置背景透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // 调整宽度和高度
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Uses 95 percent of the screen width and height, so 2400 x 1080 gives 2280 x 1026,
            // with integer division truncating any remainder.
            layoutParams.width = CrzyUtils.getScreenWidth(getContext()) * 95 / 100;
            layoutParams.height = CrzyUtils.getScreenHeight(getContext()) * 95 / 100;
            window.setAttributes(layoutParams);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏模式设置
            Window window = getDialog().getWindow();
            getDialog().setCanceledOnTouchOutside(true);

            // 设置背景透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // 调整宽度和高度为预设值
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Portrait uses fixed values of 355 and 631 passed through dip2px instead of a
            // fraction of the screen.
            layoutParams.width = CrzyUtils.dip2px(getContext(), 355F);
            layoutParams.height = CrzyUtils.dip2px(getContext(), 631F);
            window.setAttributes(layoutParams);
        }
    }

    /**
     * 创建Fragment的视图层级。
     *
     * @param inflater 用于加载布局文件的LayoutInflater。
     * @param container 父容器。
     * @param savedInstanceState 之前保存的状态。
     * @return 创建的视图。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init repeats this same orientation check to choose the page class, so the layout and the
        // page match.
        int orientation = getResources().getConfiguration().orientation;
        View view;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏模式视图
            view = inflater.inflate(R.layout.cube_activity_lanscape, container, false);
        } else {
            // 竖屏模式视图
            view = inflater.inflate(R.layout.cube_activity, container, false);
        }

        // 初始化视图组件和逻辑
        init(view);
        return view;
    }
}
