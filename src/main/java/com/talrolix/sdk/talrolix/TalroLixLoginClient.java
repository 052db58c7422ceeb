/*
 * Turns login and account callbacks into messages on the application's shared Handler, so their
 * outcome is handled wherever that Handler processes messages. Each callback maps to one message
 * code, and only the guest check carries a value.
 */
package com.talrolix.sdk.talrolix;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;

public class TalroLixLoginClient implements ITalroLixLoginClient {
    private final String TAG = "TalroLixLoginClient";
    /**
     * Obtained once in the constructor; when it is null, every callback silently drops its
     * message, and loginSuccess still saves the user.
     */
    private Handler mHandler;
    /**
     * Only the application-wide Handler is kept; messages are delivered to that Handler, not to
     * this activity.
     */
    public TalroLixLoginClient(Activity activity) {
        mHandler = TalroLixApplication.getApplication().getHandler();
    }
    @Override
    public void loginSuccess(User userInfo) {

        Log.d(TAG, "TalroLixLoginClient loginSuccess");
        // The user is saved before the success message is posted, so whoever handles
        // the login-success message can read the stored user.
        AccountManager.getInstance().saveUser(userInfo);
        if (mHandler != null)
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_SUCCESS);
    }

    @Override
    public void loginFailed() {
        if (mHandler != null)
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_FAIL);
    }

    /**
     * The remaining guest days travel in arg1 of the guest-check message, since sendEmptyMessage
     * cannot carry a value.
     */
    @Override
    public void guestLogoutComfirm(int guestRemainDay) {
        if (mHandler != null){
            Message message = new Message();
            message.arg1 = guestRemainDay;
            message.what = Constant.HANDLER_MSG_WHAT_CHECK_GUEST;
            mHandler.sendMessage(message);
        }

    }

    /**
     * Success and failure of the account check go out as separate message codes rather than one
     * code with a flag.
     */
    @Override
    public void inspectAccountSuccess() {
        if (mHandler != null)
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_INSPECT_ACCOUNT_SUCCESSED);
    }

    @Override
    public void inspectAccountFailed() {
        if (mHandler != null)
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_INSPECT_ACCOUNT_FAILED);
    }
    /**
     * Sends only the logout message; stored account data is left untouched here.
     */
    @Override
    public void logout() {
        if (mHandler != null)
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGOUT);
    }
}
