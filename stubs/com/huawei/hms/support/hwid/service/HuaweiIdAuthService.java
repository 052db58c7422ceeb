// Stand-in for Huawei HMS account HuaweiIdAuthService: the sign-in intent names the app id and
// the permissions asked for; the result comes back through onActivityResult and is read by
// HuaweiIdAuthManager.parseAuthResultFromIntent. Sign-out is local and always succeeds.
package com.huawei.hms.support.hwid.service;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.huawei.a.a.CompletedTask;
import com.huawei.a.a.i;
import com.huawei.hms.support.api.entity.auth.PermissionInfo;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.utils.Util;

import java.util.ArrayList;

public class HuaweiIdAuthService {

    private static final String TAG = "HuaweiIdAuthService";

    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_PERMISSIONS = "permissions";

    private final Activity activity;
    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthService(Activity activity, HuaweiIdAuthParams params) {
        this.activity = activity;
        this.params = params;
    }

    public Intent getSignInIntent() {
        ArrayList<String> permissions = new ArrayList<>();
        for (PermissionInfo info : params.getPermissionInfos()) {
            permissions.add(info.getPermission());
        }
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_APP_ID, Util.getAppId(activity));
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions);
        return intent;
    }

    public i<Void> signOut() {
        Log.d(TAG, "signOut");
        return CompletedTask.ofResult(null);
    }
}
