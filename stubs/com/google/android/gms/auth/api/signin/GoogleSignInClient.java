// Stand-in for Google Sign-In's GoogleSignInClient. Its sign-in intent is the
// stand-in sign-in screen: it carries the options (EXTRA_ID_TOKEN_CLIENT_ID,
// EXTRA_AUTH_CODE_CLIENT_ID); the one who plays the user returns it as the result data with the
// picked account's email in EXTRA_EMAIL (GoogleSignIn.getSignedInAccountFromIntent reads it back).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN_CLIENT_ID = "idTokenClientId";
    public static final String EXTRA_AUTH_CODE_CLIENT_ID = "authCodeClientId";

    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_ID_TOKEN_CLIENT_ID, options.idTokenClientId);
        intent.putExtra(EXTRA_AUTH_CODE_CLIENT_ID, options.authCodeClientId);
        return intent;
    }

    /** Forgets the signed-in account. */
    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        // The task is already complete here; the real sign-out task finishes asynchronously.
        return Tasks.forResult(null);
    }
}
