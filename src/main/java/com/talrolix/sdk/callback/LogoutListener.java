package com.talrolix.sdk.callback;

/**
 * Only one of success or fail is expected per logout call.
 */
public interface LogoutListener {
    /**
     * logout 成功
     */
    void logoutSuccess();

    /**
     * logout 失敗
     */
    void logoutFail(String message);
}
