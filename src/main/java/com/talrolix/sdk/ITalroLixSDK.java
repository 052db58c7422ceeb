/*
 * Declares the game-facing SDK: login and logout, purchases, sharing, local notifications, web
 * pages, store product lookups, and calls named after Activity callbacks, such as onActivityResult
 * and onRequestPermissionsResult, with the same argument lists. Because it extends
 * IRateAndCommentClient, its rating and comment methods are part of this interface too. The nested
 * listeners carry results back to the game.
 */
package com.talrolix.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.talrolix.sdk.account.User;
import com.talrolix.sdk.callback.LoginListener;
import com.talrolix.sdk.callback.LogoutListener;
import com.talrolix.sdk.callback.PayListener;
import com.talrolix.sdk.callback.ShareListener;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgData;
import com.talrolix.sdk.talrolix.notify.data.NotificationAction;
import com.talrolix.sdk.web.WebViewFragment;

import org.json.JSONObject;

public interface ITalroLixSDK  extends IRateAndCommentClient {
    interface CheckGustListener {
        void onCheckCallback(int result);
    }
    /**
     * Receives the JSON built by GetSkusClient: {"skus":[...]} with "code" and "productCode" in
     * each entry, {"code":0} after the Google 5 second timeout, or null on failure.
     */
    interface OnGetSkuListener {
        void onCheckCallback(JSONObject skuslist);
    }
    /**
     * Huawei results use the same "skus" layout but never the {"code":0} form, because that path
     * starts no timer.
     */
    interface OnGetHwSkuListener {
        void onCheckCallback(JSONObject skuslist);
    }

    interface OnGetCubeMsgListener {
        void onCubeMsg(CubeMsgData cubeMsgData);
    }

    boolean customService(boolean isFullScreen);

    /**
     * icon is the small icon and pictureURL the large picture. delay is the wait in seconds before the
     * notification fires, and repeatInterval the seconds between repeats (0 for once).
     */
    void addNotifyTask(String tag, int icon, String title, String message, String pictureURL, NotificationAction notificationAction, boolean forceShow, int delay, int repeatInterval);

    void cancelNotify(String tag);

    void cancelAllNotify();

    WebViewFragment openUrlByWebView(String url);

    WebViewFragment accountSetting();

    void shareText(String subject, String shareText, String thumb, ShareListener listener);

    void shareText(String subject, String shareText,  ShareListener listener);

    void sharePhoto(String photoPath, String text, ShareListener listener);
    void checkGuest(final boolean showBottomDialog, final ITalroLixSDK.CheckGustListener listen);

    void appRaise();

    void initSDK(final Context context);

    void launchRateAndFeedback();

    void login(final LoginListener loginListener);

    void logout(LogoutListener listener);

    String getUserSignInToken();

    User getUser();
    User getUserFromDisk();

    void buyItem(String productCode, String gameOrderId, PayListener listener);

    void iniShortEdge();

    /**
     * These take only a listener, while IGetSkusClient's Huawei method also needs an
     * IHuaWeiIAPClient, so an implementation has to supply that client itself.
     */
    void getGoogleSkus(final OnGetSkuListener skuslistener);
    void getHuaweiSkus(final OnGetHwSkuListener skuslistener);

    void onConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    void onResume();

    void onPause();

    void onDestroy();

    void onStop();

    void setGameCaptureClickListener(GameCaptureClickListener gameCaptureClickListener);

    void getCubeMsg(String trackId,OnGetCubeMsgListener cubeMsgListener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void requestNotificationPermission();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
