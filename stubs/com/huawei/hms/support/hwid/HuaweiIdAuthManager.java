// Stand-in for Huawei HMS account HuaweiIdAuthManager: gives the sign-in service, and reads the
// sign-in result intent into a plain account. The result intent carries the account in the extras
// "displayName", "accessToken" and "idToken"; without a display name or ID token (or with no
// intent) the sign-in failed with ApiException status 2012 (cancelled).
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.a.a.CompletedTask;
import com.huawei.a.a.i;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {

    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";
    public static final String EXTRA_ID_TOKEN = "idToken";

    public static final int SIGN_IN_CANCELLED = 2012;

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(activity, params);
    }

    public static i<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (data == null || (data.getStringExtra(EXTRA_DISPLAY_NAME) == null && data.getStringExtra(EXTRA_ID_TOKEN) == null)) {
            return CompletedTask.ofException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign in cancelled")));
        }
        return CompletedTask.ofResult(new AuthHuaweiId(data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_ACCESS_TOKEN), data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}
