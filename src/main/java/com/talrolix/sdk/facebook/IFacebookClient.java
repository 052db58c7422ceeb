/*
 * Contract for Facebook login and sharing; results must be passed in through onActivityResult for
 * any callback to fire.
 */
package com.talrolix.sdk.facebook;

import android.content.Intent;

import com.talrolix.sdk.account.User;
import com.talrolix.sdk.web.IJsApi;

import java.util.List;

public interface IFacebookClient {

    void shareLinkContent(String shareUrl,ShareListener listener);

    void clickPostPhoto(List<String> imgUrls,ShareListener listener);

    void setiJsApi(IJsApi iJsApi);

    void login();

    void loginSuccess(User user);

    void loginFailed();

    void logout();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * In FacebookClient, dialog cancel, dialog error and a failed pre-share login all end in
     * shareFail.
     */
    interface ShareListener{
        void shareSuccess();
        void shareFail();
    }
}
