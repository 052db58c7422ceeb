package com.talrolix.sdk.callback;

public interface LoginListener {
  /**
   * login 成功
   */
  void loginSuccess(String data);

  /**
   * login 失敗
   */
  void loginFail(String message);

  /**
   * accountInspect 成功
   */
  void accountInspectSuccess();

  /**
   * Reports a logout detected during a login flow, apart from LogoutListener.
   */
  void hadLogout();
}
