/*
 * Wraps Google Play Games sign-in, achievements and leaderboards for a host activity and a web
 * page bridge. The constructor calls init, which builds a sign-in client that asks for an ID
 * token, a server auth code and the email. signIn opens the sign-in screen, and the activity must
 * pass its results to onActivityResult. On success that method caches the games clients through
 * onConnected and sends tokenId and authCode to the page. On failure it clears the clients and
 * reports status 0. The achievement and leaderboard methods do nothing unless an account is signed
 * in, and they build a missing client from the last signed-in account. Their async errors go to
 * handleException, which can show a dialog only in debug mode.
 */
package com.talrolix.sdk.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.IJsApi;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

public class GooglePlayGameClient implements IGooglePlayGameClient {

    private static String TAG = "GooglePlayGameClient";

    /**
     * Request code for the sign-in screen; onActivityResult acts only on results that carry this
     * value.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code for the achievements and leaderboards screens; onActivityResult ignores their
     * results because it checks only for RC_SIGN_IN.
     */
    private static final int RC_UNUSED = 5001;
    private Activity activity;

    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Holds the account last passed to onConnected, which compares against it by reference to skip
     * rebuilding clients for the same object.
     */
    public GoogleSignInAccount mSignedInAccount = null;
    /**
     * Null until onConnected runs or a method creates it lazily; onDisconnected sets it back to
     * null, and so does every failed sign-in or completed sign-out.
     */
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;
    private IJsApi iJsApi;

    private Handler mHandler;

    /**
     * With no bridge, login results reach no page, since every callback first checks iJsApi for
     * null.
     */
    public GooglePlayGameClient(Activity activity) {
        this(activity, null);
    }

    public GooglePlayGameClient(Activity activity, IJsApi iJsApi) {
        this.activity = activity;
        this.iJsApi = iJsApi;

        // The shared Handler may be null; loginFailed and loginSuccess check it before posting.
        mHandler = TalroLixApplication.getApplication().getHandler();
        init();
    }

    private void handleException(Exception e, String details) {
        // status stays 0 for any exception that is not an ApiException, so message stays null and
        // the method returns without showing anything.
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = null;
        if (status != 0){
            // Codes 8 and 26506 have their own resource strings and are matched before the lookup
            // table. Any other code is first looked up in handleExceptionCodex and, if the table
            // lacks it, named by GamesClientStatusCodes. For example, 12501 takes the table text,
            // while a code absent from the table takes the library's name; either text is then
            // formatted into R.string.unexpected_status.
            switch (status) {
                case 8:
                    message = activity.getResources().getString(R.string.internal_error);
                    break;
                case 26506:
                    message = activity.getResources().getString(R.string.network_error_operation_failed);
                    break;
                default:
                    String unexpectedString = handleExceptionCodex(status);
                    if(unexpectedString == null){
                        unexpectedString = GamesClientStatusCodes.getStatusCodeString(status);
                    }
                    message = activity.getResources().getString(R.string.unexpected_status, unexpectedString);
                    break;
            }
        }

        if (message == null) {
            return;
        }

        // status_exception_error is formatted with the details text, the numeric status and the
        // exception itself.
        String errorString = activity.getResources().getString(R.string.status_exception_error, details, status, e);
        // Outside debug mode the error text is built but never shown or logged.
        if(Constant.SDK_MODE == Constant.SDK_MODE_DEBUG){
            new AlertDialog.Builder(activity)
                    .setTitle("Error")
                    .setMessage(errorString + '\n' + message)
                    .setNeutralButton(android.R.string.ok, null).show();
        }
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        // The comparison is by reference, so the games clients are rebuilt only when a different
        // account object arrives.
        if (mSignedInAccount != googleSignInAccount) {

            mSignedInAccount = googleSignInAccount;

            mAchievementsClient = Games.getAchievementsClient(activity, googleSignInAccount);

            mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);
        }
    }

    public void onDisconnected() {
        Log.d(TAG, "onDisconnected()");

        mAchievementsClient = null;
        mLeaderboardsClient = null;
    }

    @Override
    public boolean isSigned(){
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    private boolean isGoogleAccountAvailable() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.activity);
        return this.isSigned() && !account.k();
    }

    @Override
    public void init() {
        CrzyLog.d(TAG, "init serverClientId = " +Constant.serverClientId);

        // The server client id is passed to two builder steps so that sign-in returns both an id
        // token and an auth code, which are used as getIdToken() and getServerAuthCode() in onActivityResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken(Constant.serverClientId)
                .requestServerAuthCode(Constant.serverClientId)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * Maps a status code to a fixed Chinese message and returns null for any code not listed.
     * handleException uses that null to fall back to the library's name, and onActivityResult uses
     * it to fall back to a resource string. Code 8 is listed here, but handleException matches 8
     * in its own switch before it ever calls this.
     */
    private String handleExceptionCodex(int status){
        String message = null;
        switch (status) {
            case 12500:
                message = "google play game 登錄失敗";
                break;
            case 12501:
                message = "google play game 登錄取消";
                break;
            case 12502:
                message = "google play game 登錄正在進行";
                break;
            case 17:
                message = "API還沒鏈接上服務";
                break;
            case 4:
                message = "登錄Google Play Game";
                break;
            case 5:
                message = "無效賬號";
                break;
            case 7:
                message = "網絡錯誤";
                break;
            case 8:
                message = "Google Play Game内部錯誤";
                break;
            case 16:
                message = "客戶端与服務鏈接斷開";
                break;
            default:
                break;
        }
        return message;
    }

    @Override
    public void submitScoreLeaderboard(String leaderboardId, int score) {
        // Returning early when no account is signed in means getLastSignedInAccount below returns
        // an account for the lazy client.
        if (!isSigned()){
            return;
        }
        if (mLeaderboardsClient == null) {
            GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            mLeaderboardsClient = Games.getLeaderboardsClient(activity, signedInAccount);
        }

        // The score is submitted without waiting for or checking the result.
        mLeaderboardsClient.submitScore(leaderboardId,
                score);
    }

    @Override
    public void onShowLeaderboardsRequested() {
        if (!isSigned()){
            return;
        }

        if (mLeaderboardsClient == null) {
            GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            mLeaderboardsClient = Games.getLeaderboardsClient(activity, signedInAccount);
        }

        // The intent is fetched asynchronously. On success it opens the leaderboards screen, and
        // on failure the exception goes to handleException with a fixed details text.
        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent,
                                RC_UNUSED);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handleException(e, "LeaderboardsClient request exception");
                    }
                });
    }

    @Override
    public void unlockAchievement(String achievementID) {
        if (!isSigned()){
            return;
        }

        if ( mAchievementsClient == null) {
            GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            mAchievementsClient = Games.getAchievementsClient(activity, signedInAccount);
        }

        // As with scores, the unlock is sent without checking its result.
        mAchievementsClient.unlock(achievementID);
    }

    //对非线性成就增加一定步数的完成度。
    @Override
    public void incrementAchievement(String achievementID, int numSteps) {
        if (!isSigned()){
            return;
        }

        if ( mAchievementsClient == null) {
            GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            mAchievementsClient = Games.getAchievementsClient(activity, signedInAccount);
        }
        // numSteps is passed as given, with no check on its sign or size.
        mAchievementsClient.increment(achievementID, numSteps);
    }

    @Override
    public void onShowAchievementsRequested() {
        if (!isSigned()){
            return;
        }

        if ( mAchievementsClient == null) {
            GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            mAchievementsClient = Games.getAchievementsClient(activity, signedInAccount);
        }

        // Follows the same pattern as onShowLeaderboardsRequested, but for the achievements
        // screen.
        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent,
                                RC_UNUSED);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handleException(e, "AchievementsClient request exception");
                    }
                });
    }

    //开始显示登录界面
    @Override
    public void signIn(){
        if(isSigned()) {
            signOut();
        }
        // The sign-in screen opens right after signOut starts, without waiting for the sign-out to
        // complete.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    //登出
    @Override
    public void signOut()
    {
        CrzyLog.d(TAG, "signOut()");

        mGoogleSignInClient
                .signOut()
                .addOnCompleteListener(
                    activity,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // A failed sign-out goes through handleException; in either case
                                // onDisconnected then clears the cached games clients.
                                if(task.isSuccessful()) {
                                    CrzyLog.d(TAG, "signOut(): success");
                                }
                                else {
                                    handleException(task.getException(), "signOut() failed!");
                                }
                                onDisconnected();
                            }
                        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException on a failed sign-in, which skips both onConnected
                // and the success callback.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Only whether the id token and auth code came is logged, never their values.
                CrzyLog.w(TAG, "account id token received=" + (account.getIdToken() != null));
                CrzyLog.w(TAG, "account auth code received=" + (account.getServerAuthCode() != null));
                // The games clients for this account are cached before the page hears about the
                // login.
                onConnected(account);

                loginSuccessCallback(account.getIdToken(), account.getServerAuthCode());
            } catch (ApiException e) {
                // A code not listed in handleExceptionCodex leaves errorMessage null, so the
                // fallback text is used.
                String errorMessage = handleExceptionCodex(e.getStatusCode());
                if (errorMessage != null) {
                    // For a listed code, the exception's own message is placed before the table
                    // text with no separator between them.
                    errorMessage = e.getMessage() + errorMessage;
                }
                if (errorMessage == null || errorMessage.isEmpty()) {
                    errorMessage = activity.getResources().getString(R.string.signin_other_error);
                }

                // On failure the cached clients are cleared and the page gets status 0 with no
                // data; the dialog appears only in debug mode.
                onDisconnected();
                if (iJsApi != null) {
                    iJsApi.callback("js_call_login_google", CrzyUtils.getCallback2H5Data(0, null));
                }

                if(Constant.SDK_MODE == Constant.SDK_MODE_DEBUG){
                    new AlertDialog.Builder(activity)
                            .setMessage(errorMessage)
                            .setNeutralButton(android.R.string.ok, null)
                            .show();
                }

            }
        }
    }

    /**
     * Sends both values with status 1 under the keys tokenId and authCode; either may be null,
     * which is why the logging above records only whether each arrived.
     */
    private void loginSuccessCallback(String tokenId, String authCode) {
        if (iJsApi != null) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("tokenId", tokenId);
            data.put("authCode", authCode);
            iJsApi.callback("js_call_login_google", CrzyUtils.getCallback2H5Data(1, data));
        }
    }

    //登陆失败
    @Override
    public void loginFailed() {
        // Only an empty message is posted; no state in this class changes.
        if (mHandler != null){
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_FAIL); // 登录失败
        }
    }

    //游戏登陆成功的回调
    @Override
    public void loginSuccess(User user) {
        CrzyLog.d(TAG, "google loginSuccess");
        // The user is saved before the success message is posted, so it is stored by the time the
        // message is queued.
        AccountManager.getInstance().saveUser(user);

        if (mHandler != null){
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_SUCCESS); // 登录成功
        }
    }
}
