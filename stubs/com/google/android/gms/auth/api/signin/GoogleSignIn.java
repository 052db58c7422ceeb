// Stand-in for Google Sign-In's GoogleSignIn. It signs in the account named
// in the sign-in screen's result data (see GoogleSignInClient) and keeps it, in memory, as the last signed-in
// account until sign-out. Result data with no email (or none at all) is a cancelled sign-in:
// ApiException with status 12501 (SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /**
     * Memory only, so it is lost when the process ends; the real library keeps it across restarts.
     */
    private static volatile GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_EMAIL);
        if (TextUtils.isEmpty(email)) {
            return Tasks.forException(new ApiException(new Status(12501, "Sign-in cancelled: no account picked")));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email,
                data.getStringExtra(GoogleSignInClient.EXTRA_ID_TOKEN_CLIENT_ID), data.getStringExtra(GoogleSignInClient.EXTRA_AUTH_CODE_CLIENT_ID));
        lastSignedIn = account;
        return Tasks.forResult(account);
    }

    static void signOut() {
        lastSignedIn = null;
    }
}
