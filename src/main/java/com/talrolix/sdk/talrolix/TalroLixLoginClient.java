package com.talrolix.sdk.talrolix;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;

/**
 * Forwards login results to the application's shared Handler as numbered messages; the activity
 * argument is never stored or used.
 */
public class TalroLixLoginClient implements ITalroLixLoginClient {
    private final String TAG = "TalroLixLoginClient";
    private Handler mHandler;
    public TalroLixLoginClient(Activity activity) {
        mHandler = TalroLixApplication.getApplication().getHandler();
    }
    @Override
    public void loginSuccess(User userInfo) {

        Log.d(TAG, "TalroLixLoginClient loginSuccess");
        // The user is saved before the success message is posted, so whoever handles message 4 can
        // read the stored user.
        AccountManager.getInstance().saveUser(userInfo);
        if (mHandler != null)
            mHandler.sendEmptyMessage(4);
    }

    @Override
    public void loginFailed() {
        if (mHandler != null)
            mHandler.sendEmptyMessage(5);
    }

    /**
     * The remaining guest days travel in arg1 of message 12, since sendEmptyMessage cannot carry a
     * value.
     */
    @Override
    public void guestLogoutComfirm(int guestRemainDay) {
        if (mHandler != null){
            Message message = new Message();
            message.arg1 = guestRemainDay;
            message.what = 12;
            mHandler.sendMessage(message);
        }

    }

    @Override
    public void inspectAccountSuccess() {
        if (mHandler != null)
            mHandler.sendEmptyMessage(10);
    }

    @Override
    public void inspectAccountFailed() {
        if (mHandler != null)
            mHandler.sendEmptyMessage(11);
    }
    /**
     * Every callback drops its message silently when the application had no Handler at
     * construction time.
     */
    @Override
    public void logout() {
        if (mHandler != null)
            mHandler.sendEmptyMessage(7);
    }
}
