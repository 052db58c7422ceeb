// Stand-in for Google Sign-In's GoogleSignIn (shortened name a_2). It signs in the account named
// in the sign-in screen's result data (see c_2) and keeps it, in memory, as the last signed-in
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

public final class a_2 {
    private static volatile GoogleSignInAccount lastSignedIn;

    private a_2() {
    }

    /** getLastSignedInAccount */
    public static GoogleSignInAccount a(Context context) {
        return lastSignedIn;
    }

    /** getClient */
    public static c_2 a(Activity activity, GoogleSignInOptions options) {
        return new c_2(activity, options);
    }

    /** getSignedInAccountFromIntent */
    public static Task<GoogleSignInAccount> a(Intent data) {
        String email = data == null ? null : data.getStringExtra(c_2.EXTRA_EMAIL);
        if (TextUtils.isEmpty(email)) {
            return Tasks.forException(new ApiException(new Status(12501, "Sign-in cancelled: no account picked")));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email,
                data.getStringExtra(c_2.EXTRA_ID_TOKEN_CLIENT_ID), data.getStringExtra(c_2.EXTRA_AUTH_CODE_CLIENT_ID));
        lastSignedIn = account;
        return Tasks.forResult(account);
    }

    static void signOut() {
        lastSignedIn = null;
    }
}
