/*
 * Device-state helpers: a check for a service that answers the HMS core action, a network
 * connectivity test, and a toast helper that can be called from any thread.
 */
package com.talrolix.sdk.huawei.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.List;

public class Utils {
    /**
     * Returns 1 when at least one installed service resolves the intent action, and 0 when none
     * do.
     */
    private int isHMSApkInstalled(Context context) {
        // 注意这里是AIDLService
        Intent intent = new Intent("com.huawei.hms.core.aidlservice");

        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);

        if (resolveInfoList.size() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 判断网络状态
     */
    public static boolean netWorkState(Context context) {

        // Stays false unless an active network is both connected and available; a null context or
        // a missing connectivity service also yields false.
        boolean netState = false;

        if (context == null) return false;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) return false;

        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            if (info.isAvailable()) netState = true;
        }

        return netState;
    }


    public static void showMessage(final Activity activity, final String message) {
        // Posting to runOnUiThread lets callers on background threads show the long toast, since
        // Toast needs the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });

    }
}
