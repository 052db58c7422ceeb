// Stand-in for the Facebook SDK's LoginManager. logIn starts the login screen for result (request
// code LOGIN_REQUEST_CODE, action ACTION_LOGIN, extra "permissions"); the result comes back
// through CallbackManager.onActivityResult and signs in a plain account from the result intent:
// RESULT_OK with extra "access_token" (and optional "expires_in", in seconds) is a success
// and becomes the current token, RESULT_CANCELED is a cancel, anything else an error. logOut
// clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES_IN = "expires_in";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                if (resultCode != Activity.RESULT_OK || token == null) {
                    callback.onError(new FacebookException("login failed, result " + resultCode));
                    return;
                }
                long expiresIn = data.getLongExtra(EXTRA_EXPIRES_IN, 0L);
                AccessToken accessToken = new AccessToken(token, expiresIn == 0L ? 0L : System.currentTimeMillis() + expiresIn * 1000L);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions));
        // Throws ActivityNotFoundException when nothing handles ACTION_LOGIN; the real SDK falls
        // back to a web login.
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
