/*
 * Activity with a one-pixel window that reads a notification's extras, routes on the action key
 * and finishes within onCreate. The action maps to one of four kinds: open a link, launch a game's
 * exported activity or its store page when it is not installed, open a store page, or open a
 * custom-scheme support screen. An unknown or missing action counts as the web kind. Helpers check
 * installation and export status before anything is launched.
 */
package com.talrolix.sdk.talrolix.notify;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.talrolix.sdk.talrolix.notify.data.NotificationAction;
import com.talrolix.sdk.uitl.CrzyLog;

import java.util.List;

public class FCMDataHandleInvisibleActivity extends Activity {

    /**
     * Scans the installed packages for an exact name match; a null or empty name returns false at
     * once, as does an empty or null package list.
     */
    private boolean checkAppInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        PackageManager pkManager = context.getPackageManager();
        List<PackageInfo> installedPackages = pkManager.getInstalledPackages(0);
        if (installedPackages == null || installedPackages.isEmpty()) {
            return false;
        } else {
            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo pPackageInfo = installedPackages.get(i);
                if (packageName.equals(pPackageInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the target activity is exported and so can be started from here; an unknown
     * package or class gives false rather than an exception.
     */
    private boolean isExportedActivity(Context context, ComponentName componentName) {
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, 0);
            return info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Does nothing unless all three strings are non-empty. With the package absent it opens the
     * store page; otherwise it starts only an exported activity, passing referrer under the extra
     * key action_referrer in a new task.
     */
    private void startGame(Context context, String packageName, String className, String referrer) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className) || TextUtils.isEmpty(referrer)) {
            return;
        }
        if (!checkAppInstalled(context, packageName)) {
            toGGPlayStore(context, packageName);
        } else {
            ComponentName componentName = new ComponentName(packageName, className);
            if (!isExportedActivity(context, componentName)) {
                return;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("action_referrer", referrer);
            intent.putExtras(bundle);
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the store details page through a market URI limited to the store app package; any
     * exception, such as no activity handling the intent, is printed and swallowed.
     */
    private void toGGPlayStore(Context context, String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrzyLog.d("InvisibleActivity", "onCreate");
        // Shrinks the window to one pixel at the top-left corner, so the activity stays out of
        // sight while it routes the notification.
        Window window = this.getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.x = 0;
        attr.y = 0;
        attr.width = 1;
        attr.height = 1;
        attr.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Assigning replaces every existing window flag with this one, letting touches outside the
        // tiny window reach the windows behind it.
        attr.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        window.setAttributes(attr);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras, since every value used below is read from this
        // bundle.
        CrzyLog.d("InvisibleActivity", "bundle = " + bundle.toString());

        String google_delivered_priority = bundle.getString("google.delivered_priority");
        Long google_sent_time = bundle.getLong("google.sent_time");
        int google_ttl = bundle.getInt("google.ttl");
        String google_original_priority = bundle.getString("google.original_priority");


        String actionT = bundle.getString("action");
        String from = bundle.getString("from");
        String icon = bundle.getString("icon");
        String link = bundle.getString("link");
        String title = bundle.getString("title");
        String google_message_id = bundle.getString("google.message_id");
        String gameUserId = bundle.getString("gameUserId");
        String content = bundle.getString("content");
        String collapse_key = bundle.getString("collapse_key");

        CrzyLog.d("InvisibleActivity", "actionT = " + actionT);

        // Matching is exact and case-sensitive: game, market and cs map to their constants, and
        // anything else, including null, becomes the web type; for example, Game with a capital G
        // is handled as web.
        if ("game".equals(actionT)) {
            actionT = NotificationAction.ACTION_TYPE_GAME;
        } else if ("market".equals(actionT)) {
            actionT = NotificationAction.ACTION_TYPE_MARKET;
        } else if ("cs".equals(actionT)) {
            actionT = NotificationAction.ACTION_TYPE_CS;
        } else {
            actionT = NotificationAction.ACTION_TYPE_WEB;
        }

        // Without a link there is nothing to open for the default action.
        if (actionT.equals(NotificationAction.ACTION_TYPE_WEB) && !TextUtils.isEmpty(link)) {

            // Opens the link with a browsable VIEW intent; when the link is empty, the branches
            // below are tested against the same action instead.
            Uri uri = Uri.parse(link);
            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
            intent2.addCategory(Intent.CATEGORY_BROWSABLE);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        } else if (actionT.equals(NotificationAction.ACTION_TYPE_GAME)) {
            // Reads the launch target and referrer from the same bundle; startGame ignores the
            // request if any of the three is empty.
            String packageName = bundle.getString("packageName");
            String className = bundle.getString("className");
            String referrer = bundle.getString("referrer");
            startGame(this, packageName, className, referrer);
        } else if (actionT.equals(NotificationAction.ACTION_TYPE_MARKET)) {
            String packageName = bundle.getString("packageName");
            // An empty or missing packageName makes this a no-op.
            toGGPlayStore(this, packageName);
        } else if (actionT.equals(NotificationAction.ACTION_TYPE_CS)) {
            // Opens a VIEW intent on a custom-scheme URI, handled by whichever activity declares a
            // matching intent filter.
            Intent intent2 = new Intent();
            intent2.setAction(Intent.ACTION_VIEW);
            intent2.addCategory(Intent.CATEGORY_DEFAULT);
            intent2.setData(Uri.parse("talrolix://customer.service"));
            startActivity(intent2);
        }
        // Runs on every path, so the activity never stays open, even when no branch started
        // anything.
        finish();
    }

    /**
     * Only logs; routing happens solely in onCreate, so an intent delivered to a running instance
     * is not acted on.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CrzyLog.d("InvisibleActivity", "onNewIntent");
    }
}
