/*
 * Callbacks for login results, logout, guest-logout confirmation with the days remaining, and
 * account inspection results.
 */
package com.talrolix.sdk.talrolix;

import com.talrolix.sdk.account.User;

public interface ITalroLixLoginClient {
    void loginSuccess(User userInfo);
    void loginFailed();
    void logout();
    void guestLogoutComfirm(int guestRemainDay);
    void inspectAccountSuccess();
    void inspectAccountFailed();
}
