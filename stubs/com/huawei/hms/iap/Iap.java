// Stand-in for Huawei HMS Iap: gives the IAP client stand-in for an activity.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}
