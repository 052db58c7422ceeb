/*
 * Runs Huawei ID sign-in and sign-out for a web page that talks to the app through IJsApi. The
 * constructor builds auth parameters that request an ID token and an access token, and creates the
 * auth service that signIn and signOut share. signIn opens the sign-in screen with request code
 * 1002. The host Activity must forward its result to onActivityResult, which logs and validates
 * the ID token and then calls back "js_call_login_huawei" with status 1 plus the token, or with
 * status 0. loginSuccess and loginFailed post messages to the application-wide handler instead.
 */
package com.talrolix.sdk.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.huawei.account.ICallBack;
import com.talrolix.sdk.huawei.account.IDTokenParser;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.IJsApi;
import com.huawei.a.a.f;
import com.huawei.a.a.g;
import com.huawei.a.a.i;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.entity.auth.PermissionInfo;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.hms.utils.Util;

import java.util.HashMap;

public class HuaWeiLoginClient implements IHuaWeiLoginClient {

    public static final String TAG = "HuaWeiLoginClient";

    private Activity activity;
    private IJsApi iJsApi;
    /**
     * Created once in the constructor and bound to the activity and mAuthParam; signIn and signOut
     * both go through it.
     */
    private HuaweiIdAuthService mAuthManager;
    private HuaweiIdAuthParams mAuthParam;
    /**
     * The application's shared handler, which may be null; every send checks it first, so a
     * missing handler silently drops the message.
     */
    private Handler mHandler;

    public HuaWeiLoginClient(Activity activity, IJsApi iJsApi) {
        this.activity = activity;
        this.iJsApi = iJsApi;
        this.mHandler = TalroLixApplication.getApplication().getHandler();

        // 构造华为联登参数
        mAuthParam = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken() // 获取ID_Token
                .setAccessToken() // 获取AccessToken
                .createParams();
        PermissionInfo permissionInfo = mAuthParam.getPermissionInfos().get(0);
        permissionInfo.getAppID();

        // The service keeps the parameters built above, so every later sign-in asks for both
        // tokens.
        mAuthManager = HuaweiIdAuthManager.getService(activity, mAuthParam);

        // Each construction overwrites this static value with the app id read from this activity,
        // so the most recently created client's value is the one held.
        Constant.HW_CLIENT_ID = Util.getAppId(activity);
    }

    /**
     * ID token validate
     *
     * @param idToken id token
     */
    private void validateIdToken(String idToken) {
        // Validation only logs its result: an empty token returns here, and a failed check does
        // not stop the token being sent to the page.
        if (TextUtils.isEmpty(idToken)) {
            CrzyLog.i(TAG, "ID Token is empty");
            return;
        }

        IDTokenParser mIdTokenParser = new IDTokenParser();
        try {
            // Only the String onSuccess and onFailed do anything; a null or empty result string is
            // logged as a failure, the same as onFailed.
            mIdTokenParser.verify(idToken, new ICallBack() {
                @Override
                public void onSuccess() {
                    // 这个方法不使用，just pass
                }

                @Override
                public void onSuccess(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        CrzyLog.i(TAG, "id Token Validate Success, verify signature: " + result);
                    } else {
                        CrzyLog.i(TAG, "Id token validate failed.");
                    }
                }

                @Override
                public void onFailed() {
                    CrzyLog.i(TAG, "Id token validate failed.");
                }
            });
        } catch (Exception e) {
            CrzyLog.i(TAG, "id Token validate failed." + e.getClass().getSimpleName());
        } catch (Error e) {
            // Errors are caught as well as Exceptions, so a failing verifier does not escape into
            // onActivityResult; on API levels below 23 the version is logged too.
            CrzyLog.i(TAG, "id Token validate failed." + e.getClass().getSimpleName());
            final int nowAPIVersion = Build.VERSION.SDK_INT;
            if (nowAPIVersion < 23) {
                CrzyLog.i(TAG, "android SDK Version is not support. Current version is: " + nowAPIVersion);
            }
        }
    }

    @Override
    public void loginSuccess(User user) {
        Log.d(TAG, "huawei loginSuccess");
        // The user is stored even when no handler exists, and it is stored before the success
        // message is posted.
        AccountManager.getInstance().saveUser(user);
        if(this.mHandler != null) {
            this.mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_SUCCESS);
        }
    }

    @Override
    public void loginFailed() {
        // Nothing is stored on failure; only the fail message is posted, and only if a handler
        // exists.
        Log.d(TAG, "huawei loginFailed");
        if(this.mHandler != null) {
            this.mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_FAIL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must match the request code in signIn; results for any other code are ignored, so the
        // Activity can forward all of its results here.
        if (requestCode == 1002) {
            // 获取授权登录的凭据
            i<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId authHuaweiId = authHuaweiIdTask.getResult();
                CrzyLog.i(TAG, authHuaweiId.getDisplayName() + " signIn success ");
                // Only logs whether each token is present, not the token values.
                CrzyLog.i(TAG, "AccessToken received: " + !TextUtils.isEmpty(authHuaweiId.getAccessToken()));
                CrzyLog.i(TAG, "tokenId received: " + !TextUtils.isEmpty(authHuaweiId.getIdToken()));
                validateIdToken(authHuaweiId.getIdToken());
                if(this.iJsApi != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    // The ID token goes to the page under the key "tokenId"; the access token is
                    // not passed on.
                    params.put("tokenId", authHuaweiId.getIdToken());
                    this.iJsApi.callback("js_call_login_huawei", CrzyUtils.getCallback2H5Data(1, params));
                }
            } else {
                // Logs the status code carried by the failure.
                CrzyLog.i(TAG, "signIn failed: " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
                if(this.iJsApi != null) {
                    // Status 0 with no data; when iJsApi is null, neither branch reports anything
                    // to the page.
                    this.iJsApi.callback("js_call_login_huawei", CrzyUtils.getCallback2H5Data(0, null));
                }
            }
        }
    }

    @Override
    public void signIn() {
        // Returns at once; the outcome arrives later through onActivityResult with code 1002.
        activity.startActivityForResult(mAuthManager.getSignInIntent(), 1002);
    }

    @Override
    public void signOut() {
        // Asynchronous, and its listeners only log; it leaves AccountManager and the handler
        // untouched.
        mAuthManager.signOut().addOnSuccessListener(new g<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                CrzyLog.i(TAG, "signOut Success");
            }
        }).addOnFailureListener(new f() {
            @Override
            public void onFailure(Exception e) {
                CrzyLog.i(TAG, "signOut fail");
            }
        });
    }
}
