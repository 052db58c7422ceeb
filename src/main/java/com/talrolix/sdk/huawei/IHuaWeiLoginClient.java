/*
 * Contract for a Huawei ID login client: signIn and signOut start the flows, onActivityResult
 * receives the sign-in result, and loginSuccess and loginFailed report the outcome.
 */
package com.talrolix.sdk.huawei;

import android.content.Intent;

import com.talrolix.sdk.account.User;

public interface IHuaWeiLoginClient {

    void loginSuccess(User user);

    void loginFailed();

    /**
     * 此方法必须在Activity的onActivityResult方法内调用
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 登陆接口
     */
    void signIn();

    /**
     * 退出接口
     */
    void signOut();
}
