/*
 * Wraps the Facebook SDK in one process-wide client for login and two kinds of sharing, photos
 * read from disk or a link, through a ShareDialog bound to the current Activity. A share call
 * records shareListener, actionType and shareContentType, then either shows the dialog at once or
 * runs facebookLogin first. The login success callback reads those same fields to resume the
 * pending share. Login outcomes go to the web layer through iJsApi under the
 * js_call_login_facebook name, and share outcomes go to shareListener. No SDK callback fires
 * unless the host Activity passes its results to onActivityResult.
 */
package com.talrolix.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.IJsApi;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FacebookClient implements IFacebookClient {

    private static final String EMAIL_PERMISSION = "email";
    private static final String USER_PERMISSION = "user_status";
    private static FacebookClient facebookClient;
    /**
     * One manager is shared by the share dialog and every login callback registration;
     * onActivityResult feeds results into it.
     */
    private CallbackManager mCallbackManager;
    private ShareDialog shareDialog;
    /**
     * Application handler that receives the login success and failure message ids.
     */
    private Handler mHandler;

    /**
     * Recomputed on each clickPostPhoto; when false, a photo share always goes through login
     * first.
     */
    private boolean canPresentShareDialogWithPhotos;
    private ShareListener shareListener;
    private IJsApi iJsApi;
    private List<String> imgUrls;
    private String shareUrl;
    private FacebookCallback<Sharer.Result> shareCallback;
    private final String TAG = "FacebookClient";

    private Activity activity;
    /**
     * Set by login() and by both share entry points, and never reset to NONE, so a login success
     * resumes a share only when the latest request was a share.
     */
    private ActionType actionType = ActionType.NONE;
    /**
     * Chooses what a resumed share shows: POST_PHOTO shows photos, and any other value shows the
     * stored link.
     */
    private PendingAction shareContentType = PendingAction.NONE;

    /**
     * Double-checked creation. A later call with another Activity moves the client and its share
     * dialog to it, so a destroyed Activity is not used. The field is not volatile.
     */
    public static IFacebookClient getFacebookClient(Activity activity) {
        if (facebookClient == null) {
            synchronized (FacebookClient.class) {
                if (facebookClient == null) {
                    facebookClient = new FacebookClient(activity);
                }
            }
        }
        if (activity != null && facebookClient.activity != activity) {
            facebookClient.activity = activity;
            facebookClient.initShareDialog();
        }
        return facebookClient;
    }

    /**
     * iJsApi starts as null, so login results reach the web layer only after setiJsApi has been
     * called.
     */
    private FacebookClient(Activity activity) {
        this(activity, null);
        CrzyLog.d(TAG, "FacebookClient 2");
    }

    private FacebookClient(Activity activity, IJsApi iJsApi) {
        CrzyLog.d(TAG, "FacebookClient 1");
        this.activity = activity;
        this.iJsApi = iJsApi;
        mHandler = TalroLixApplication.getApplication().getHandler();
        init();


    }

    /**
     * Logs out any token left from an earlier session, so the first photo share after creation
     * goes through login, because performPublish needs an active token.
     */
    private void init() {
        CrzyLog.d(TAG, "init");
        mCallbackManager = CallbackManager.Factory.create();
        initShareDialog();

        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !TextUtils.isEmpty(token.getToken())) {
            LoginManager.getInstance().logOut();
        }


    }

    /**
     * Rebuilt when the Activity changes because the ShareDialog is bound to the Activity passed
     * here; cancel and error both end in shareFail.
     */
    private void initShareDialog() {
        CrzyLog.d(TAG, "initShareDialog");
        shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                CrzyLog.d(TAG, "Canceled");
                if (shareListener != null) {
                    shareListener.shareFail();
                }
            }

            @Override
            public void onError(FacebookException error) {
                CrzyLog.d(TAG, String.format("Error: %s", error.toString()));
                if (shareListener != null) {
                    shareListener.shareFail();
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                CrzyLog.d(TAG, "Success!");
                if (shareListener != null) {
                    shareListener.shareSuccess();
                }
            }
        };
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(mCallbackManager, shareCallback);
        canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);
    }

    /**
     * allowNoToken is true only when the photo dialog can show. For example, if canShow gives
     * false, login runs even with an active token, and postPhoto follows only after the login
     * succeeds.
     */
    private void performPublish(boolean allowNoToken) {
        CrzyLog.d(TAG, "performPublish");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (allowNoToken &&
                accessToken != null &&
                AccessToken.isCurrentAccessTokenActive()) {
            CrzyLog.d(TAG, "token != null");
            postPhoto();

        } else {
            CrzyLog.d(TAG, "token = null");
            facebookLogin();
        }
    }

    /**
     * Returns quietly without a listener or a dialog. Any path that yields no bitmap is replaced
     * by the launcher icon, so each path adds exactly one photo.
     */
    private void postPhoto() {
        CrzyLog.d(TAG, "postPhoto");
        if (shareListener == null) {
            return;
        }
        if (shareDialog == null) {
            return;
        }

        List<SharePhoto> sharePhotos = new ArrayList<>();
        List<String> imgUrls = getImgUrls();
        for (int i = 0; i < imgUrls.size(); i++) {
            Bitmap bitmap = CrzyUtils.getImageFromDisk(imgUrls.get(i));
            SharePhoto photo = buildSharePhotoWithBitmap(bitmap);
            sharePhotos.add(photo);
        }
        SharePhotoContent content = new SharePhotoContent.Builder()
                .setPhotos(sharePhotos)
                .build();
        shareDialog.show(content);
    }

    private SharePhoto buildSharePhotoWithBitmap(Bitmap bitmap) {
        CrzyLog.d(TAG, "buildSharePhotoWithBitmap");
        Bitmap defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        if (bitmap == null) {
            bitmap = defaultBitmap;
        }

        return new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
    }

    /**
     * Clears any current token so logIn starts fresh; the callback is registered again on each
     * call, and only the email permission is requested.
     */
    private void facebookLogin() {
        CrzyLog.d(TAG, "facebookLogin");
        AccessToken acc = AccessToken.getCurrentAccessToken();
        if (acc != null && !TextUtils.isEmpty(acc.getToken())) {
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                CrzyLog.d(TAG, "facebook login onSuccess accessToken" + loginResult.getAccessToken());
                // A non-empty token is reported with status 1 and an accessToken map; otherwise
                // status 0 is sent with null data.
                if (!TextUtils.isEmpty(loginResult.getAccessToken().getToken())) {
                    HashMap<String, Object> hashMap = new HashMap();
                    hashMap.put("accessToken", loginResult.getAccessToken().getToken());
                    if (iJsApi != null) {
                        iJsApi.callback("js_call_login_facebook", CrzyUtils.getCallback2H5Data(1, hashMap));
                    }
                } else {
                    if (iJsApi != null) {
                        iJsApi.callback("js_call_login_facebook", CrzyUtils.getCallback2H5Data(0, null));
                    }
                }
                CrzyLog.d(TAG, "actionType = " + actionType.name());
                // Resumes the share that triggered this login; a link share uses the shareUrl
                // stored by shareLinkContent.
                if (shareCallback != null && actionType.equals(ActionType.ACTION_SHARE)) {
                    if (shareContentType.equals(PendingAction.POST_PHOTO)) {
                        postPhoto();
                    } else {
                        shareContentText(getShareUrl());
                    }
                }

            }

            @Override
            public void onCancel() {
                CrzyLog.d(TAG, "facebook login onCancel");
                HashMap<String, Object> hashMap = new HashMap();
                if (iJsApi != null) {
                    iJsApi.callback("js_call_login_facebook", CrzyUtils.getCallback2H5Data(0, null));
                }
                // A share waiting on this login fails with it.
                if (shareListener != null && actionType.equals(ActionType.ACTION_SHARE)) {
                    shareListener.shareFail();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                CrzyLog.d(TAG, "facebook login onError : " + exception.toString());
                if (iJsApi != null) {
                    iJsApi.callback("js_call_login_facebook", CrzyUtils.getCallback2H5Data(0, null));
                }
                if (shareListener != null && actionType.equals(ActionType.ACTION_SHARE)) {
                    shareListener.shareFail();
                }
            }
        });
        LoginManager.getInstance().logIn(activity, Arrays.asList("email"));
    }

    /**
     * Shows nothing without a listener or a dialog; the url comes either directly from
     * shareLinkContent or from the stored shareUrl after a login.
     */
    private void shareContentText(String url) {
        CrzyLog.d(TAG, "shareContentText");
        if (shareListener == null) {
            return;
        }
        if (shareDialog == null) {
            return;
        }
        Uri contentUri = Uri.parse(url);
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(contentUri)
                .build();
        shareDialog.show(linkContent);
    }

    /**
     * State is set before performPublish because the login callback reads it to decide which share
     * to resume.
     */
    @Override
    public void clickPostPhoto(List<String> imgUrls, ShareListener listener) {
        CrzyLog.d(TAG, "clickPostPhoto");
        this.shareListener = listener;
        shareContentType = PendingAction.POST_PHOTO;
        actionType = ActionType.ACTION_SHARE;
        setImgUrls(imgUrls);
        canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);
        performPublish(canPresentShareDialogWithPhotos);
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public void login() {
        CrzyLog.d(TAG, "login");
        actionType = ActionType.ACTION_LOGIN;
        facebookLogin();
    }

    @Override
    public void loginFailed() {
        CrzyLog.d(TAG, "loginFailed");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_FAIL);
        }
    }

    /**
     * Saves the user through AccountManager first, then posts the success id; a null handler skips
     * only the message.
     */
    @Override
    public void loginSuccess(User user) {
        CrzyLog.d(TAG, "facebook loginSuccess");
        AccountManager.getInstance().saveUser(user);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_SUCCESS);
        }
    }

    @Override
    public void logout() {
        CrzyLog.d(TAG, "logout");
        LoginManager.getInstance().logOut();
    }

    /**
     * The shared CallbackManager routes these results to the login and share callbacks registered
     * with it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CrzyLog.d(TAG, "onActivityResult");
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public void setiJsApi(IJsApi iJsApi) {
        this.iJsApi = iJsApi;
    }


    /**
     * Only checks that a token object exists, not that it is still active, unlike the photo path;
     * without a token it logs in, and the login callback then shares the stored URL.
     */
    @Override
    public void shareLinkContent(String shareUrl, ShareListener listener) {
        CrzyLog.d(TAG, "shareLinkContent");
        this.shareListener = listener;
        shareContentType = PendingAction.POST_TEXT;
        actionType = ActionType.ACTION_SHARE;
        setShareUrl(shareUrl);
        if (AccessToken.getCurrentAccessToken() == null) {

            CrzyLog.d(TAG, "token = null 2 facebook login");
            facebookLogin();
            return;
        } else {
            CrzyLog.d(TAG, "token != null");
            shareContentText(shareUrl);
        }
    }

    /**
     * After a login, NONE and POST_TEXT both lead to a link share.
     */
    public enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_TEXT
    }

    /**
     * Only ACTION_SHARE changes what the login callbacks do beyond reporting to iJsApi.
     */
    public enum ActionType {
        NONE,
        ACTION_LOGIN,
        ACTION_SHARE
    }
}
