/*
 * Runs plain Google sign-in for a host activity and reports the outcome to a web page bridge. The
 * constructor calls init, which builds a sign-in client that asks for an ID token and the email.
 * signIn opens the sign-in screen, and the host activity must pass its results to
 * onActivityResult. That method reads the signed-in account and sends either the token or a
 * failure to the page through the IJsApi callback "js_call_login_google". loginSuccess and
 * loginFailed are separate entry points that post a message on the application's shared Handler.
 */
package com.talrolix.sdk.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.IJsApi;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

public class GoogleLoginClient implements IGoogleSignInClient {
    private String TAG = "GoogleLoginClient";
    private Activity activity;
    /**
     * Request code that tags the sign-in screen; onActivityResult ignores any result that does not
     * carry it.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;
    private IJsApi iJsApi;

    private Handler mHandler;

    public GoogleLoginClient(Activity activity, IJsApi iJsApi) {
        this.activity = activity;
        this.iJsApi = iJsApi;
        // The Handler comes from the application object and may be null, which is why loginFailed
        // and loginSuccess check it before posting.
        mHandler = TalroLixApplication.getApplication().getHandler();
        // Calling init here sets mGoogleSignInClient before signIn or signOut can use it.
        init();
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed, which sends control to
            // the catch block; on success the ID token goes to the page with status 1.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // With no bridge, the result is dropped and nothing else reacts to it.
            if (iJsApi != null) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("tokenId", account.getIdToken());
                iJsApi.callback("js_call_login_google", CrzyUtils.getCallback2H5Data(1, data));
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            CrzyLog.w(TAG, "signInResult:failed code=" + e.getStatusCode() +" message = "+ e.getMessage());
            if (iJsApi != null) {
                // A failure reaches the page as status 0 with no data, whatever the status code
                // was.
                iJsApi.callback("js_call_login_google", CrzyUtils.getCallback2H5Data(0, null));
            }
        }
    }

    @Override
    public boolean isSigned(){
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    @Override
    public void init() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Constant.serverClientId)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    //登陆失败
    @Override
    public void loginFailed() {
        if (mHandler != null){
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_FAIL); // 登录失败
        }
    }

    //游戏登陆成功的回调
    @Override
    public void loginSuccess(User user) {
        CrzyLog.d(TAG, "google loginSuccess");
        // The user is saved before the success message is posted, so the account is already stored
        // when the message is queued.
        AccountManager.getInstance().saveUser(user);

        if (mHandler != null){
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_SUCCESS); // 登录成功
        }
    }

    @Override
    public void signIn() {
        // An account already signed in is signed out first, then the sign-in screen is shown.
        if(isSigned()){
            signOut();
        }
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void signOut(){
        // Sign-out runs asynchronously and its listener does nothing, so signIn does not wait for
        // it before opening the sign-in screen.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
}
