// Stand-in for Huawei HMS AvailableAdapter: answers 0 (available) when the HMS Core package
// (com.huawei.hwid) is installed on the device, 2 (update needed) when it is older than the asked
// minimum version, else 1 (missing).
package com.huawei.hms.adapter;

import android.content.Context;
import android.content.pm.PackageManager;

public class AvailableAdapter {

    private static final String HMS_PACKAGE = "com.huawei.hwid";

    private final int minApkVersion;

    public AvailableAdapter(int minApkVersion) {
        this.minApkVersion = minApkVersion;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(HMS_PACKAGE, 0).versionCode;
            return versionCode >= minApkVersion ? 0 : 2;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
