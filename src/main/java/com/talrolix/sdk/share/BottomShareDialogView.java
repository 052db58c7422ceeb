/*
 * Shows a bottom-sheet dialog that lists apps able to receive a text or image share, and sends a
 * tap to the matching share route. The constructor and Builder only store options and inflate the
 * layout. onCreate builds the grid and the window, then getSharePageData resolves the image path
 * and runs getShareList on an io thread, and getSubData fills the shared shareItemDatas list on
 * the main thread. Compact mode shows a whitelist plus custom entries; its "more" entry opens a
 * second dialog in extra mode. The host must forward permission and activity results, and call
 * dispose.
 */
package com.talrolix.sdk.share;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.chatui.ui.activity.IMNewActivityStandar;
import com.talrolix.sdk.screencapture.FileUtil;
import com.talrolix.sdk.talrolix.GuideFragment;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.GridSpacingItemDecoration;
import com.talrolix.sdk.uitl.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance runs one load per onCreate. The list the adapter shows is the same shareItemDatas
 * object, which getSubData refills in place, so the adapter is never replaced.
 */
public class BottomShareDialogView extends Dialog {
    private static final String TAG = "BottomShareDialogView";
    private Context context;
    /**
     * True selects the full handler list: half-screen height in portrait, no whitelist, none of
     * the custom entries and no row padding. False selects the compact list.
     */
    private boolean isExtra;
    private RecyclerView mRecyclerView;
    private ShareGridRecycleAdapter gridAdapter;
    private List<ShareItemData> shareItemDatas;
    private ProgressBar progressBar3;
    private String shareText;
    private TextView titleTextView;
    /**
     * Passed to setCancelable in configWindow, so it controls the back key.
     */
    private boolean iscancelable;
    /**
     * Passed to setCanceledOnTouchOutside in configWindow, so it controls taps outside the sheet,
     * not the back key.
     */
    private boolean isBackCanCelable;
    private String contentType = "*/*";
    private String imgPath;
    private String shareTitle;
    private int orientation;
    private boolean isBackCancelable;
    private GuideFragment guideFragment;
    /**
     * Whitelist used only in compact mode; getShareList drops any handler whose package is not one
     * of these five.
     */
    private String[] defaultShareList = {"com.tencent.mm", "com.whatsapp", "com.facebook.katana", "com.twitter.android", "com.instagram.android"};
    /**
     * The extended dialog opened by the "more" entry; dispose dismisses it together with this one.
     */
    private BottomShareDialogView dialogViewInner;
    private View view;
    /**
     * Holds the running page-data load so dispose, or the error path, can cancel it.
     */
    private Disposable disposable;
    /**
     * The item waiting for a save until onRequestPermissionsResult reports that the storage
     * permission was granted.
     */
    private ShareItemData shareItemDataSave;


    public BottomShareDialogView(Context context,
                                 String shareTitle,
                                 String contentType,
                                 String shareText,
                                 String imageUrl,
                                 boolean isExtra,
                                 boolean iscancelable,
                                 boolean isBackCanCelable) {
        // The layout is inflated here, but it is only attached in onCreate. That is why
        // view.findViewById works there as well as the dialog's own findViewById.
        super(context, R.style.MyDialog);

        LayoutInflater inflater = LayoutInflater.from(context);

        view = inflater.inflate(R.layout.grid_share_dialog, null, true);


        this.context = context;

        this.shareTitle = shareTitle;
        this.isExtra = isExtra;
        this.iscancelable = iscancelable;
        this.isBackCanCelable = isBackCanCelable;
        this.contentType = contentType;
        this.shareText = shareText;
        this.imgPath = imageUrl;

    }

    private void configWindow() {
        // These flags must be applied before the window is shown, which is why configWindow runs
        // from onCreate.
        setCancelable(iscancelable);
        setCanceledOnTouchOutside(isBackCanCelable);

        final Configuration configuration = context.getResources().getConfiguration();


        Window window = getWindow();

        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // A dim of 0 keeps the content behind the sheet at full brightness.
        layoutParams.dimAmount = 0f;

        // Portrait gives a full-width white sheet: half the screen height in extra mode, otherwise
        // as tall as its content. Landscape gives a fixed 122dp strip on the black_55 colour,
        // which matches the horizontal list set up in onCreate.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (isExtra) {
                layoutParams.height = CrzyUtils.getScreenHeight(context) / 2;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_55)));
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = CrzyUtils.dip2px(context, 122);
        }

        window.setAttributes(layoutParams);

        window.setWindowAnimations(R.style.MyDialogAnim);
        hideBottomUIMenu();
        // The immersive flags and the cutout mode are only applied when Constant.safeInsect is
        // zero or more; below zero only hideBottomUIMenu runs.
        if (Constant.safeInsect >= 0) {
            fullScreen();
            initShortCutEdge();
        }

    }

    private void copyFileUsingFileStreams(File source, File dest) throws
            IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(dest);
            // Copies in 1 KB chunks until read reports the end. A 2500-byte file takes three
            // writes of 1024, 1024 and 452 bytes.
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy leaves no empty file behind, so the next share copies again.
            dest.delete();
        } finally {
            // Both streams are closed even after a failure. An IOException thrown while closing
            // reaches copyImage2SDKShareDir, which catches it.
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * copy Image 2 SDK Directory
     */
    private File copyImage2SDKShareDir(Context context, File srcFile) {

        // Images are copied into a folder under the external cache dir. An existing file with the
        // same name is reused as it is and is not overwritten. The returned File is returned even
        // if the copy failed; it then does not exist, so a later share copies again.
        File shareDir = new File(context.getExternalCacheDir(), "talrolix_sdk_images");
        File newFile = new File(shareDir, srcFile.getName());

        try {
            // mkdir creates only the last folder, so this relies on the external cache dir already
            // existing.
            if (!shareDir.exists()) {
                shareDir.mkdir();
            }
            if (!newFile.exists()) {
                newFile.createNewFile();
                copyFileUsingFileStreams(srcFile, newFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newFile;

    }

    private void fullScreen() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Combined with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, these flags let the sheet lay out under
        // the status and navigation bars. Sticky immersive mode makes swiped-in bars hide again on
        // their own.
        int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION//隐藏导航栏
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(options);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    private BitmapFactory.Options getBitmapFactoryOptionsFirst() {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        // The options end with inJustDecodeBounds false, so they decode the full image at a
        // quarter of each side: a 1200x800 image comes back as 300x200.
        options.inSampleSize = 4;
        options.inJustDecodeBounds = false;
        return options;
    }

    private File getImageFile(String url) {

        File shareImgaeFile = null;

        // A non-empty value is used as a local file path. By this point getSharePageData has
        // already replaced any http address with the local location returned by ShareUtil.
        if (!TextUtils.isEmpty(url)) {  //网络或者其它渠道传递过来的分享图
            shareImgaeFile = new File(url);
        } else {
            //本地默认的分享图
            shareImgaeFile = FileUtil.getImageFromAssetsFile(context, "logo_xxxx_misss.png");
        }


        // Every share item calls this, so the copy into the SDK folder happens once per file name,
        // and later calls reuse the existing file.
        return copyImage2SDKShareDir(context, shareImgaeFile);
    }

    private List<ShareItemData> getShareList(String imgaeFile, final String shareType, String[] targetPkg, final Activity activity, String shareText, boolean isExtra) {
        // Gives the compact-mode overload an empty title; this form is used for the extra list.
        return getShareList(imgaeFile, shareType, targetPkg, activity, shareText, "", isExtra);
    }

    private void getSharePageData(final String contentType, final String imgPath) {
        // The emitter produces one path string. An empty one means no image. An http one is
        // replaced by the location the ShareUtil callback delivers, and nothing is emitted until
        // that callback fires. Anything else is passed through as it is.
        disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {

                if (TextUtils.isEmpty(imgPath)) {
                    emitter.onNext("");
                } else if (imgPath.startsWith("http")) {
                    ShareUtil util = new ShareUtil((Activity) context);
                    util.shareRemoteImage(imgPath, new ShareUtil.IonGetShareImgListener() {
                        @Override
                        public void onGetShareImgLocation(String location) {
                            emitter.onNext(location);
                        }
                    });
                } else {
                    emitter.onNext(imgPath);
                }
            }
        }).flatMap(new Function<String, ObservableSource<ShareData>>() {
            @Override
            public ObservableSource<ShareData> apply(final String imagePath) throws Exception {
                //回调获取分享的路径
                BottomShareDialogView.this.imgPath = imagePath;

                final List<ShareItemData> shareItemDataList;

                // Extra mode takes every ACTION_SEND handler. Compact mode limits the list to
                // defaultShareList and passes shareTitle so the timeline item can carry it.
                if (isExtra) {
                    shareItemDataList = getShareList(imagePath, contentType, null, (Activity) context, shareText, isExtra);
                } else {
                    shareItemDataList = getShareList(imagePath, contentType, defaultShareList, (Activity) context, shareText, shareTitle, isExtra);
                }

                return new Observable<ShareData>() {
                    @Override
                    public void subscribeActual(Observer<? super ShareData> observer) {
                        ShareData data = new ShareData(imagePath, shareItemDataList);

                        observer.onNext(data);
                    }
                };
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShareData>() {
                    @Override
                    public void accept(ShareData data) throws Exception {
                        getSubData(data.imgPath, data.shareItemDataList, isExtra, contentType, shareText);
                        progressBar3.setVisibility(View.GONE);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        CrzyLog.e(TAG, throwable.getMessage(), throwable);
                        progressBar3.setVisibility(View.GONE);
                        // After an error the list keeps its single placeholder and the progress
                        // bar is hidden.
                        disposable.dispose();
                    }
                });

    }

    private List<ResolveInfo> getShareTargets(Activity activity, String shareType) {
        // Finds every activity that accepts ACTION_SEND with the given MIME type. The result can
        // be empty when no app matches.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(shareType);
        List<ResolveInfo> mShareTargets = activity.getPackageManager().queryIntentActivities(intent,
                0);
        return mShareTargets;
    }

    /**
     * Rebuilds the list in place so the existing adapter sees the new items. A null target list
     * leaves the placeholder from onCreate untouched.
     */
    private void getSubData(String imagePath, List<ShareItemData> mShareTargets, boolean isExtra, String shareType, String shareText) {
        if (mShareTargets == null) {
            return;
        }

        shareItemDatas.clear();
        if (isExtra) {
            if (mShareTargets.size() > 0) {
                shareItemDatas.addAll(mShareTargets);
            }
        } else {

            //添加 facebook 选项
            shareItemDatas.add(new ShareItemData("facebook",
                    "com.sdk.share.facebook",
                    "",
                    context.getResources().getDrawable(R.drawable.share_facetion_action),
                    shareText,
                    getImageFile(imagePath),
                    CrzyUtils.dip2px(context, 60), 0));


            if (mShareTargets.size() > 0) {
                shareItemDatas.addAll(mShareTargets);
            }

            /**
             * 单次分享获取的 第一列数量一定 为5 的整数倍
             */
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Pads the first block to a multiple of five so the custom entries start on a new
                // row of the five-column grid. Example: 1 custom entry plus 7 targets gives 8
                // items, 8 % 5 = 3, remaining = 2, and the list grows to 10. With 10 items the raw
                // result is 5, which is reset to 0.
                int remaining = 5 - shareItemDatas.size() % 5;
                if (remaining == 5) {
                    remaining = 0;
                }
                for (int i = 0; i < remaining; i++) {
                    shareItemDatas.add(new ShareItemData());
                }

            }

            // The copy-link entry appears only when there is text to copy.
            if (!TextUtils.isEmpty(shareText)) {
                //添加复制链接选项
                shareItemDatas.add(new ShareItemData(context.getResources().getString(R.string.share_copy_link),
                        "com.cube.share.link",
                        "",
                        context.getResources().getDrawable(R.drawable.share_link_con),
                        shareText,
                        getImageFile(imagePath)
                ));
            }


            // The customer-service entry appears only for image shares, because its click handler
            // reads an image from disk.
            if (shareType.equals("image/*")) {
                //添加分享给客服选项
                shareItemDatas.add(new ShareItemData(context.getResources().getString(R.string.share_2_customer_service),
                        "com.cube.share.customer.service",
                        "",
                        context.getResources().getDrawable(R.drawable.sdk_cs_icon),
                        shareText,
                        getImageFile(imagePath)));

            }


            // The "more" entry always closes the compact list and gets its 60dp value in the last
            // int argument.
            shareItemDatas.add(new ShareItemData(context.getResources().getString(R.string.share_more),
                    "com.cube.share.more",
                    "",
                    context.getResources().getDrawable(R.drawable.share_more_option),
                    0,
                    CrzyUtils.dip2px(context, 60)));
        }


        if (gridAdapter != null) {
            // The list was rebuilt, from one placeholder to many items, so the whole data set is
            // reported as changed.
            gridAdapter.notifyDataSetChanged();
        }

    }

    private void initShortCutEdge() {
        Window window = getWindow();
        // On Lollipop and later the status bar turns transparent. On P and later the window may
        // also extend into a short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);//使状态栏变成透明状态
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(attributes);
        }
    }

    private void saveShareBitmap(ShareItemData data) {
        // The saved image is named after the last path segment of the share file. Nothing is
        // saved, and no toast appears, when the bitmap cannot be read.
        String url = data.shareImg.getPath();
        String[] split = url.split("/");
        String name = split[split.length - 1];
        Bitmap bitmap = CrzyUtils.getImageFromDisk(url);
        if (bitmap != null) {
            CrzyUtils.saveBitmap(context, bitmap, name);
            Toast.makeText(context, context.getResources().getText(R.string.share_save_img_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示 分享 表格 view
     */
    private void showShareTable(Activity activity, String imgPath, String shareType, String shareText) {

        // The second dialog is always in extra mode, can be cancelled both ways, and has no title,
        // so it lists every handler for the same type, text and image.
        BottomShareDialogView.Builder builder = new BottomShareDialogView.Builder(activity);

        dialogViewInner = builder.setBackCancelable(true)
                .setCancelable(true)
                .setExtra(true)
                .setShareText(shareText)
                .setContentType(shareType)
                .setImage(imgPath).build();

        dialogViewInner.show();
    }

    /**
     * Meant to be called by the host when the share flow ends. It cancels a pending load, drops
     * the item list, removes the resolved image only when its path contains "cache", and closes
     * the "more" dialog. Calling it again is harmless, because each step checks for null first.
     */
    public void dispose() {
        if (disposable != null) {
            disposable.dispose();
        }

        if (shareItemDatas != null) {
            shareItemDatas.clear();
            shareItemDatas = null;
        }

        //删除缓存的图片
        if (imgPath != null && imgPath.contains("cache")) {
            File file = new File(imgPath);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        }

        if (dialogViewInner != null) {
            dialogViewInner.dismiss();
        }


    }

    public void hideBottomUIMenu() {
        // API levels 12 to 18 get a single visibility call. KitKat and later hide the navigation
        // and status bars in sticky immersive mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Any result, whatever its request or result code, closes the dialog. The host activity must
     * forward its onActivityResult for this to happen, for example after the customer-service chat
     * started with request code 102.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        shareItemDatas = new ArrayList<>();
        // One placeholder item keeps the grid non-empty while the progress bar shows and the load
        // runs.
        shareItemDatas.add(new ShareItemData());

        progressBar3 = findViewById(R.id.progressBar3);
        progressBar3.setVisibility(View.VISIBLE);

        titleTextView = findViewById(R.id.share_title);
        titleTextView.setText(context.getResources().getString(R.string.text_share));

        mRecyclerView = view.findViewById(R.id.image_recycler_view);

        // The orientation is read once here, and getSubData uses it later to decide on row
        // padding. Rotating while the load is running still pads for the old orientation.
        orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(5, 30, true, isExtra));

        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            titleTextView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The adapter shares the same list object that getSubData refills. It must exist before
        // getSharePageData starts, because the result handler calls notifyDataSetChanged on it.
        gridAdapter = new ShareGridRecycleAdapter(context, shareItemDatas, isExtra);
        mRecyclerView.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListener(new ShareGridRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(ShareItemData data) {
                Log.d(TAG, "onItemClickListener");
                if (data == null) {
                    return;
                }

                // Entries with an empty package name do nothing. Each pseudo-package below is
                // checked and returns before any component-name comparison, so its order here does
                // not matter.
                if (TextUtils.isEmpty(data.pkgName)) {
                    return;
                }

                if (data.pkgName.equals("com.cube.share.more")) {
                    showShareTable((Activity) context, imgPath, contentType, shareText);
                    return;
                }

                if (data.pkgName.equals("com.cube.share.link")) { //点击复制链接
                    if (!TextUtils.isEmpty(data.shareText)) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Label", data.shareText);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, context.getResources().getText(R.string.share_copy_link_success), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }


                if (data.pkgName.equals("com.cube.share.save")) { //点击保存图片
                    // Without the storage permission the item is kept and a request is made with
                    // code 1002. The save finishes in onRequestPermissionsResult once the host
                    // forwards the result.
                    if (!PermissionUtils.isGrantExternalW((Activity) context)) {
                        shareItemDataSave = data;
                        guideFragment = PermissionUtils.requestExternalWPermission((Activity) context, 1002);
                    } else {
                        CrzyLog.d(TAG, "save picture");
                        saveShareBitmap(data);
                    }
                    return;
                }

                if (data.pkgName.equals("com.cube.share.customer.service")) { //点击分享给客服
                    CrzyLog.d(TAG, "customer service");
                    // The chat screen gets the user session and the image path as extras. It opens
                    // only when the image can be decoded from disk.
                    String url = data.shareImg.getPath();
                    String[] split = url.split("/");
                    String name = split[split.length - 1];
                    Bitmap bitmap = CrzyUtils.getImageFromDisk(url);
                    if (bitmap != null) {

                        //启动IM
                        Intent intent = new Intent();

                        intent.setClass(context, IMNewActivityStandar.class);
                        intent.putExtra("language_type", Constant.language);
                        intent.putExtra("access_token", AccountManager.getInstance().getUser().getAccessToken());
                        intent.putExtra("user_id", AccountManager.getInstance().getUser().getUserId());
                        intent.putExtra("user_avatar_url", AccountManager.getInstance().getUser().getAvatar());
                        intent.putExtra("web_socket_url", ((TalroLixApplication) ((Activity) context).getApplication()).getWebSocketUrl());
                        intent.putExtra("image_file_path", url);
                        ((Activity) context).startActivityForResult(intent, 102);

                    }
                    return;
                }

                // The custom first entry is shared through TalroLixSDKInnerProxy: a text share
                // sends shareText as a link, and an image share sends a one-element list of paths.
                // Any other content type does nothing.
                if (data.pkgName.equals("com.sdk.share.facebook")) {
                    if (contentType.equals("text/plain")) {
                        TalroLixSDKInnerProxy talroLixSDKInner = new TalroLixSDKInnerProxy();
                        talroLixSDKInner.shareFacebookContentLink(data.shareText);
                    }
                    if (contentType.equals("image/*")) {
                        ArrayList<String> imageList = new ArrayList<String>();
                        imageList.add(data.shareImg.getPath());

                        TalroLixSDKInnerProxy talroLixSDKInner = new TalroLixSDKInnerProxy();
                        talroLixSDKInner.shareFacebookPhotos(imageList);
                    }
                    return;
                }


                // Image shares to five specific component names have their own helper calls. Two
                // of them also pass the image file.
                if (contentType.equals("image/*") &&
                        data.componentName.equals("com.instagram.share.handleractivity.ShareHandlerActivity")) { //点击ins
                    ShareFileUtils.shareImage2App(context, data);
                } else if (contentType.equals("image/*") &&
                        data.componentName.equals("com.twitter.app.dm.DMActivity")) { //点击推特
                    ShareFileUtils.shareImage2App(context, data);
                } else if (contentType.equals("image/*") &&
                        data.componentName.equals("com.whatsapp.ContactPicker")) { //Whats app
                    ShareFileUtils.shareImage2App(context, data);
                } else if (contentType.equals("image/*") &&
                        data.componentName.equals("com.tencent.mm.ui.tools.ShareImgUI")) { //微信好友
                    ShareFileUtils.shareWechatFriend(context, data, data.shareImg);
                } else if (contentType.equals("image/*") &&
                        data.componentName.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) { //微信朋友圈
                    ShareFileUtils.shareWechatMoment(context, data, data.shareImg);
                } else if (contentType.equals("text/plain") &&
                        data.componentName.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) { //微信朋友圈

                    // Text that starts with http is shared as a web page, using the title and a
                    // thumbnail decoded from shareImg at quarter size. Other text is shared as
                    // plain text. If the image file is missing, the FileNotFoundException is
                    // caught and no web share is sent.
                    if (data.shareText.startsWith("http")) {
                        try {
                            Bitmap b = null;
                            if (data.shareImg != null) {
                                b = BitmapFactory.decodeStream(new FileInputStream(data.shareImg), null, getBitmapFactoryOptionsFirst());
                            }
                            TalroLixSDKInnerProxy talroLixSDKInner = new TalroLixSDKInnerProxy();
                            talroLixSDKInner.shareWeb2WXTimeLine(data.shareText, data.shareTitle, data.shareTitle, b);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        TalroLixSDKInnerProxy talroLixSDKInner = new TalroLixSDKInnerProxy();
                        talroLixSDKInner.shareText2WXTimeLine(data.shareText);
                    }
                } else if (contentType.equals("text/plain")) {
                    ShareFileUtils.shareText(context, data);

                } else if (contentType.equals("image/*")) {
                    ShareFileUtils.shareImage2App(context, data);
                }
            }
        });

        configWindow();
        getSharePageData(contentType, imgPath);

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request 1002 triggers the pending save. Every result is then also passed to the
        // guide fragment returned by the permission request, when there is one.
        if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (shareItemDataSave != null) {
                    saveShareBitmap(shareItemDataSave);
                }
            } else {
                Toast.makeText(getContext(), context.getResources().getString(R.string.permission_get_fail_tips),
                        Toast.LENGTH_SHORT).show();
            }

        }
        if (guideFragment != null) {
            guideFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private List<ShareItemData> getShareList(String url, String contentType, String[] targetPkg, Activity activity, String shareText, String shareTitle, boolean isExtra) {
        // Builds a fresh list. The caller's field is not touched, because this runs on the io
        // thread.
        List<ShareItemData> shareItemDatas = new ArrayList<>();
        List<ResolveInfo> mShareTargets = getShareTargets(activity, contentType);

        if (mShareTargets != null && mShareTargets.size() > 0) {

            nextActivity:
            for (int i = 0; i < mShareTargets.size(); i++) {
                ActivityInfo activityInfo;
                activityInfo = mShareTargets.get(i).activityInfo;


                try {
                    // The label loaded here is only logged. A failure while loading it is caught
                    // so the target is still considered.
                    CharSequence label = activityInfo.loadLabel(activity.getPackageManager());
                    String targetActivityName = label.toString();
                    Log.d(TAG, activityInfo.name + " " + targetActivityName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApplicationInfo applicationInfo = activityInfo.applicationInfo;
                // In compact mode one package and one direct-share activity are dropped; the extra
                // list keeps them. The favourites activity at the next check is dropped in both
                // modes.
                if (!isExtra && applicationInfo.packageName.equals("com.facebook.katana")) { //不显示Facebook
                    continue;
                }


                if (!isExtra && activityInfo.name.equals("com.instagram.direct.share.handler.DirectExternalPhotoShareActivity")) {
                    continue;
                }


                if (activityInfo.name.equals("com.tencent.mm.ui.tools.AddFavoriteUI")) {
                    continue;
                }

                // A null whitelist, as in extra mode, keeps every remaining target.
                if (targetPkg != null) {
                    boolean flag = false;
                    for (int j = 0; j < targetPkg.length; j++) {
                        if (targetPkg[j].equals(applicationInfo.packageName)) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        continue nextActivity;
                    }
                }

                CharSequence label = activityInfo.loadLabel(activity.getPackageManager());
                String targetActivityName = label.toString();

                Drawable shareDrawable = activityInfo.loadIcon(context.getPackageManager());


                // Known activities get fixed labels in place of their system labels, so two
                // entries from one app can be told apart.
                if (activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
                    targetActivityName = context.getResources().getString(R.string.share_2_wx_friend);
                } else if (activityInfo.name.equals("com.tencent.mm.ui.tools.AddFavoriteUI")) {
                    targetActivityName = "添加到收藏";
                } else if (activityInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                    targetActivityName = context.getResources().getString(R.string.share_2_wx_time_line);
                } else if (activityInfo.name.equals("com.instagram.share.handleractivity.StoryShareHandlerActivity")) {
                    targetActivityName = "stories";
                } else if (activityInfo.name.equals("com.instagram.direct.share.handler.DirectExternalPhotoShareActivity") ||
                        activityInfo.name.equals("com.instagram.direct.share.handler.DirectShareHandlerActivity")) {
                    targetActivityName = "direct";
                } else if (activityInfo.name.equals("com.instagram.share.handleractivity.ShareHandlerActivity")) {
                    targetActivityName = "feed";
                }


                // i is the index in the unfiltered resolve list. Only a target that comes first
                // there gets the leading 60dp value, and only the last resolved target gets the
                // trailing value in extra mode.
                if (i == 0) { //第一个带上间隔
                    shareItemDatas.add(new ShareItemData(targetActivityName,
                            applicationInfo.packageName,
                            activityInfo.name,
                            shareDrawable,
                            shareText,
                            getImageFile(url),
                            CrzyUtils.dip2px(context, 60), 0));
                } else if (i == mShareTargets.size() - 1 && isExtra) {
                    shareItemDatas.add(new ShareItemData(targetActivityName,
                            applicationInfo.packageName,
                            activityInfo.name,
                            shareDrawable,
                            shareText,
                            getImageFile(url),
                            0,
                            CrzyUtils.dip2px(context, 60)));
                } else {
                    shareItemDatas.add(new ShareItemData(targetActivityName,
                            applicationInfo.packageName,
                            activityInfo.name,
                            shareDrawable,
                            shareText,
                            getImageFile(url)));
                }

            }


            if (contentType.equals("text/plain") && !isExtra && TalroLixApplication.getApplication().isWetSdkAvailable()) {
                List<ResolveInfo> mTargetsMoment = getShareTargets(activity, "image/*");
                ActivityInfo activityInfoTimeLine = null;
                boolean hasMoment = false;
                for (ResolveInfo resolveInfo : mTargetsMoment) {
                    activityInfoTimeLine = resolveInfo.activityInfo;
                    if (activityInfoTimeLine.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                        hasMoment = true;
                        break;
                    }
                }

                if (hasMoment) {
                    if (activityInfoTimeLine == null) {
                        return shareItemDatas;
                    }

                    Drawable shareDrawable2 = activityInfoTimeLine.loadIcon(context.getPackageManager());
                    ShareItemData shareItemData = new ShareItemData(context.getResources().getString(R.string.share_2_wx_time_line),
                            activityInfoTimeLine.packageName,
                            activityInfoTimeLine.name,
                            shareDrawable2,
                            shareTitle,
                            shareText,
                            TextUtils.isEmpty(url) ? null : getImageFile(url)
                    );
                    shareItemDatas.add(shareItemData);
                }
            }

        } else {
            CrzyLog.d(TAG, "设备没安装可进行分享的应用");
        }
        return shareItemDatas;
    }

    /**
     * Carries the resolved path and the item list from the io thread to the main-thread subscriber
     * in one emission.
     */
    public class ShareData {
        private String imgPath;
        private List<ShareItemData> shareItemDataList;

        public ShareData(String imgPath, List<ShareItemData> shareItemDataList) {
            this.imgPath = imgPath;
            this.shareItemDataList = shareItemDataList;
        }

    }

    public static class Builder {
        private Context activity;
        private String contentType = "image/*";


        private String shareText;
        private String imgPath;
        private String shareTitle;
        private boolean isExtra, isCancelable, isBackCancelable;


        public Builder(Context activity) {
            this.activity = activity;

        }

        public BottomShareDialogView build() {

            // Each call makes a new dialog with the current values; nothing is loaded until it is
            // shown.
            return new BottomShareDialogView(activity, shareTitle, contentType, shareText, imgPath, isExtra, isCancelable, isBackCancelable);

        }

        /**
         * 点击屏幕外部关闭弹窗
         */
        public Builder setBackCancelable(boolean backCancelable) {
            isBackCancelable = backCancelable;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setExtra(boolean extra) {
            isExtra = extra;
            return this;
        }

        public Builder setImage(String img) {
            this.imgPath = img;
            return this;
        }

        public Builder setShareText(String text) {
            this.shareText = text;
            return this;
        }

        /**
         * The title is used only by the compact list's timeline entry.
         */
        public Builder setTitle(String title) {
            this.shareTitle = title;
            return this;
        }
    }
}
