/*
 * Sign-in contract: init, signed-in check, sign in and out, login result notifications, and
 * forwarding of activity results.
 */
package com.talrolix.sdk.google;

import android.content.Intent;

import com.talrolix.sdk.account.User;

public interface IGoogleSignInClient {

    void init();
    boolean isSigned();

    void signIn();
    void signOut();

    //登陆失败
    void loginFailed();
    //游戏登陆成功的回调
    void loginSuccess(User user);
    void onActivityResult(int requestCode, int resultCode, Intent data);


}
