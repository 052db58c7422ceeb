/*
 * Builds Android ACTION_SEND intents to share files, images, text and links, either through the
 * system chooser or straight to one app named by package and component. Image shares use a
 * FileProvider content URI from API 24 up and a file URI below; file and link shares instead call
 * checkFileUriExposure first so a file URI is tolerated. Calls that use startActivityForResult
 * cast the context to Activity, so they need an Activity; text shares report with request code 100
 * and image shares with 101. The ShareItemData overloads take package, component and text from
 * that model.
 */
package com.talrolix.sdk.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import java.io.File;
import java.util.List;

public class ShareFileUtils {
    /**
     * 由于Android最近的版本中，直接用file://uri地址打开应用会抛异常。
     * 如果不想让应用在android版本android.os.Build.VERSION_CODES.
     * JELLY_BEAN_MR2中报android.os.FileUriExposedException
     * 那么使用下面的方法。
     */

    private static void checkFileUriExposure() {
        // Installs a VM policy built from a fresh builder, replacing any earlier one, so
        // StrictMode no longer reacts to file URIs handed to other apps; shareFile and shareUrl
        // run this before starting their chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }
    /**
     * Scans every installed package for an exact name match; packageName must be non-null since
     * equals is called on it, and a null list from the package manager yields false.
     */
    public static boolean isAppInstall(Context context,String packageName){
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> listPInfo = packageManager.getInstalledPackages(0);
        if (listPInfo!=null){
            for (int i = 0;i<listPInfo.size();i++){
                if (packageName.equals(listPInfo.get(i).packageName))
                    return true;
            }
        }
        return false;
    }
    /**
     * 分享文件
     *
     * @param context
     * @param filePath
     */

    public static void shareFile(Context context, String filePath) {

        // A null or empty path returns before anything is started.
        if (TextUtils.isEmpty(filePath))
            return;
        checkFileUriExposure();

        Intent intent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK is needed because the context may be a non-Activity context here; the chooser,
        // the intent actually started, carries it too.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file's existence is not checked here; the receiving app gets the path as a file URI.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        intent.setType("*/*");//此处可发送多种文件
        context.startActivity(Intent.createChooser(intent, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    /**
     * 分享图片
     *
     * @param context
     * @param imgPath
     * @param shareText
     */

    public static void shareImage(Context context, String imgPath, String shareText) {

        // Passes no package or component, so the chooser offers every app that accepts images;
        // context must be an Activity.
        shareImage(context, imgPath, shareText, null, null, null);
    }
    /**
     * 分享图片，使用ShareItemDate对象进行分享
     *
     * @param context

     * @param shareItemData
     */

    public static void shareImage2App(Context context, ShareItemData shareItemData) {

        // shareImg must be non-null, as its path is read directly; the model's package and
        // component fix the target app.
        shareImage(context, shareItemData.shareImg.getPath(), shareItemData.shareText, null, shareItemData.pkgName, shareItemData.componentName);
    }

    /**
     * 分享文字，使用ShareItemDate对象进行分享
     *
     * @param activity
     * @param shareItemData 分享对象数据模型
     */

    public static void shareText(Context activity, ShareItemData shareItemData) {

        // Shares the model's own shareText; the three-argument overload sends different text to
        // the same app.
        shareText(activity, shareItemData, shareItemData.shareText);
    }

    /**
     * 分享图片，Android 24+ 通过FileProvider提供文件Uri
     *
     * @param context
     * @param imgPath
     * @param shareText
     * @param pkgName
     * @param componentName
     */
    private static void shareImage(Context context, String imgPath, String shareText, List<String> imgList,
                                   String pkgName, String componentName) {
        // Nothing is sent unless imgPath names an existing regular file.
        if (imgPath == null && imgList == null) {
            return;
        }
        if (imgPath != null) {
            File file = new File(imgPath);
            if (!file.isFile()){
                return;
            }
            Intent intent = new Intent();
            // The target is fixed only when both package and component are given; otherwise the
            // chooser lists every image handler.
            if (pkgName != null && componentName != null) {
                ComponentName com = new ComponentName(pkgName, componentName);
                intent.setComponent(com);
            }

            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Text goes under EXTRA_TEXT and under the Kdescription key, and is left out when null
            // or empty.
            if (!TextUtils.isEmpty(shareText)) {
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.putExtra("Kdescription", shareText);

            }

            // The FileProvider authority, the app's package name plus .fileprovider, must match a
            // provider declared in the manifest, or getUriForFile throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(imgPath)));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
            }
            // The chooser is started with startActivityForResult, so context must be an Activity;
            // the result arrives with request code 101.
            intent.setType("image/*");
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "分享"), 101);

        }
    }


    /**
     * 分享文字
     *
     * @param context
     * @param shareItemData 分享对象数据模型
     */

    public static void shareText(Context context, ShareItemData shareItemData, String text) {
        // When this check fails nothing is started; only a log line records it.
        if (CrzyUtils.checkAppInstalled(context, shareItemData.pkgName)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(shareItemData.pkgName, shareItemData.componentName));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            // Request code 100 marks text shares, distinct from 101 for image shares; context must
            // be an Activity. No NEW_TASK here: with it the caller gets a cancelled result at once.
            intent.setType("text/plain");
            ((Activity) context).startActivityForResult(intent, 100);
        } else {
            CrzyLog.d("", "您需要安装" + shareItemData.appName + "客户端");
        }
    }
    /**
     * Sends the model's text and, when imgFile is an existing file, the image straight to the
     * model's component with request code 101, with no chooser and no extra flags; context must be
     * an Activity.
     */
    public static void shareWechatMoment(Context context, ShareItemData shareItemData, File imgFile) {

        if (CrzyUtils.checkAppInstalled(context, shareItemData.pkgName)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(shareItemData.pkgName, shareItemData.componentName));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            // Without a usable file the intent still goes out, carrying only text under the image
            // MIME type.
            if (imgFile != null && imgFile.isFile() && imgFile.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imgFile));
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgFile));
                }
            }
            intent.putExtra("Kdescription", shareItemData.shareText);
            intent.putExtra(Intent.EXTRA_TEXT, shareItemData.shareText);
            ((Activity) context).startActivityForResult(intent, 101);

        }
    }
    /**
     * 分享图片和文字给微信好友
     *
     * @param context
     * @param shareItemData 分享内容数据模型
     */

    public static void shareWechatFriend(Context context, ShareItemData shareItemData, File imgFile) {

        if (CrzyUtils.checkAppInstalled(context, shareItemData.pkgName)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(shareItemData.pkgName, shareItemData.componentName));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            if (imgFile != null && imgFile.isFile() && imgFile.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imgFile));
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgFile));
                }
            }
            intent.putExtra("Kdescription", shareItemData.shareText);
            intent.putExtra(Intent.EXTRA_TEXT, shareItemData.shareText);
            // Unlike shareWechatMoment, this share adds NEW_TASK and URI grant flags and goes
            // through a chooser.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The grant flags let the receiving app open the FileProvider content URI attached
            // above.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Share"), 101);

        }
    }
    /**
     * 分享链接
     *
     * @param context
     * @param url
     */

    public static void shareUrl(Context context, String url) {

        // A null or empty URL returns without starting anything.
        if (TextUtils.isEmpty(url))
            return;
        checkFileUriExposure();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");
        // NEW_TASK on the chooser lets this run from a non-Activity context, unlike the image and
        // text shares.
        context.startActivity(Intent.createChooser(intent, "分享APP").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
