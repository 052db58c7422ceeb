/*
 * Declares the operations the SDK's own screens and menu call: login and logout, sharing to the
 * WeChat timeline and Facebook, screen capture, the overlay menu, context and language, and a set
 * of pages that are each returned as a WebViewFragment.
 */
package com.talrolix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.talrolix.sdk.web.WebViewFragment;

import java.util.List;

/**
 * SDK-internal operations used by its own UI and menu, separate from the game-facing ITalroLixSDK.
 */
public interface ITalroLixSDKInner {
    void onActivityResult2ShareDialog(int requestCode, int resultCode, Intent data);

    /**
     * This and openUrlByWebView have the same signatures as in ITalroLixSDK, so a class
     * implementing both interfaces satisfies each pair with a single method.
     */
    WebViewFragment accountSetting();

    void showNormalMessage(String errorMessage);

    void launchMissionPage();

    void closeMissionPage();

    void login();

    void logout();

    void shareText2WXTimeLine(String shareText);

    void shareWeb2WXTimeLine(String url, String title, String description, Bitmap bitmap);

    WebViewFragment rankList();

    WebViewFragment openUrlByWebView(String url);

    void screenCapture();


    void setContext(Context applicationContext);

    Context getContext();

    void setLanguage(String locale);

    boolean isNetworkConnected();

    WebViewFragment gameDetail(int gameId);

    /**
     * Returns the menu controlled through ISystemOverlayMenu; refreshMenuButton, openMenu and
     * closeMenu are also declared here.
     */
    ISystemOverlayMenu getSystemOverlayMenu();

    Activity getActivity();

    void requestNotificationPermission();

    void shareFacebookImg(List<String> shareFilePaths);

    void shareFacebookContentLink(String url);

    /**
     * Same signature as customService in ITalroLixSDK.
     */
    boolean customService(boolean isFullScreen);

    void refreshMenuButton();

    void openMenu();

    void closeMenu();

    WebViewFragment newList();

    WebViewFragment community();

    WebViewFragment achievement();

    WebViewFragment taskCenter();

    WebViewFragment userInfo();

    WebViewFragment referralPage();
}
