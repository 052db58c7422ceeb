/*
 * A stateless facade: every method fetches TalroLixSDKClient.getInstanceInternal() on each call
 * and forwards the arguments to it unchanged. It exposes screens as WebViewFragments plus menu
 * control, sharing, language, network status and the current activity and context. Because nothing
 * is cached, results always reflect the client's current state. A few methods rename the target;
 * shareFacebookPhotos, for example, calls shareFacebookImg.
 */
package com.talrolix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.talrolix.sdk.web.WebViewFragment;

import java.util.List;

public class TalroLixSDKInnerProxy {

    public WebViewFragment taskCenter() {
        return TalroLixSDKClient.getInstanceInternal().taskCenter();
    }

    public WebViewFragment userInfo() {
        return TalroLixSDKClient.getInstanceInternal().userInfo();
    }

    public WebViewFragment accountSetting() {
        return TalroLixSDKClient.getInstanceInternal().accountSetting();
    }

    public WebViewFragment achievement() {
        return TalroLixSDKClient.getInstanceInternal().achievement();
    }

    public WebViewFragment gameDetail(int gameId) {
        return TalroLixSDKClient.getInstanceInternal().gameDetail(gameId);
    }

    public void onActivityResult2ShareDialog(int requestCode, int resultCode, Intent data) {
        TalroLixSDKClient.getInstanceInternal().onActivityResult2ShareDialog(requestCode, resultCode, data);
    }

    public boolean isNetworkConnected() {
        return TalroLixSDKClient.getInstanceInternal().isNetworkConnected();
    }

    public void openMenu() {
        TalroLixSDKClient.getInstanceInternal().openMenu();
    }

    public void closeMenu() {
        TalroLixSDKClient.getInstanceInternal().closeMenu();
    }

    public void setRedSpotNotice(boolean switchRed, List<Boolean> list) {
        // The overlay menu may be absent. In that case the call does nothing, with no error and no
        // deferred update.
        ISystemOverlayMenu menu = TalroLixSDKClient.getInstanceInternal().getSystemOverlayMenu();
        if (menu != null)
            menu.setRedSpotNotice(switchRed, list);
    }

    public void showNormalMsg(String msg) {
        TalroLixSDKClient.getInstanceInternal().showNormalMessage(msg);
    }

    public void setLanguage(String languageCode) {
        TalroLixSDKClient.getInstanceInternal().setLanguage(languageCode);
    }

    public void shareFacebookContentLink(String url) {
        TalroLixSDKClient.getInstanceInternal().shareFacebookContentLink(url);
    }

    public void shareFacebookPhotos(List<String> urls) {
        TalroLixSDKClient.getInstanceInternal().shareFacebookImg(urls);
    }

    public void shareWeb2WXTimeLine(String url, String title, String description, Bitmap thumbBmp) {
        TalroLixSDKClient.getInstanceInternal().shareWeb2WXTimeLine(url, title, description, thumbBmp);
    }

    public void shareText2WXTimeLine(String shareText) {
        TalroLixSDKClient.getInstanceInternal().shareText2WXTimeLine(shareText);
    }

    public void referralPage() {
        TalroLixSDKClient.getInstanceInternal().referralPage();
    }

    /**
     * Passes needDialog through and returns the client's boolean result as is.
     */
    public boolean customService(boolean needDialog) {
        return TalroLixSDKClient.getInstanceInternal().customService(needDialog);
    }

    public void refreshMenuButton() {
        TalroLixSDKClient.getInstanceInternal().refreshMenuButton();
    }

    public Activity getActivity() {
        return TalroLixSDKClient.getInstanceInternal().getActivity();
    }

    public Context getContext() {
        return TalroLixSDKClient.getInstanceInternal().getContext();
    }
}
