// Stand-in for Huawei HMS Util: reads the app id from the manifest meta-data
// "com.huawei.hms.client.appid" (written as "appid=<id>" or just "<id>"); null when it is absent.
package com.huawei.hms.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Util {

    public static final String META_APP_ID = "com.huawei.hms.client.appid";

    public static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null || meta.get(META_APP_ID) == null) {
                return null;
            }
            String value = String.valueOf(meta.get(META_APP_ID));
            return value.startsWith("appid=") ? value.substring("appid=".length()) : value;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
