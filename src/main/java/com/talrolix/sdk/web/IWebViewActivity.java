/*
 * Contract a hosting screen implements so callers can close it, log messages, toggle its loading
 * and action-bar close states, change language, and reach its child fragment manager and the
 * sign-in and purchase clients it holds. The billing client has a getter and a setter, so it is
 * state the implementer keeps and others can replace.
 */
package com.talrolix.sdk.web;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.talrolix.sdk.talrolix.ITalroLixLoginClient;
import com.talrolix.sdk.talrolix.mission.ICubeFragment;
import com.talrolix.sdk.facebook.IFacebookClient;
import com.talrolix.sdk.google.IGooglePlayGameClient;
import com.talrolix.sdk.google.IGoogleSignInClient;
import com.talrolix.sdk.google.billing.IGooglePlayBillingClient;
import com.talrolix.sdk.huawei.IHuaWeiIAPClient;
import com.talrolix.sdk.huawei.IHuaWeiLoginClient;

public interface IWebViewActivity {
    void close();

    void showLogMsg(String msg);


    ICubeFragment getICubeFragment();

    IFacebookClient getFacebookClient();

    ITalroLixLoginClient getTalroLixLoginClient();

    IGooglePlayGameClient getGooglePlayGameSignInClient();

    IGoogleSignInClient getGoogleSignInClient();

    IGooglePlayBillingClient getGooglePlayBillingClient();

    /**
     * Overload that also takes the listener declared below.
     */
    IGooglePlayBillingClient getGooglePlayBillingClient(IGoolgePlayBillingInitListener listener);

    void setGooglePlayBillingClient(IGooglePlayBillingClient googlePlayBillingClient);

    FragmentManager getChildWebFragmentManager();

    void showWebviewx();

    Activity getContextx();

    void hideActionBarClose();

    void hideLoading();

    void showActionBarClose();

    void changeLanguage(String str);

    void dismissDialog();

    IHuaWeiLoginClient getHuaweiSignInClient();

    IHuaWeiIAPClient getHuaWeiIapClient();


    /**
     * Two-outcome listener: initSuccess hands over a billing client, while dismissDialog carries
     * no data.
     */
    public interface IGoolgePlayBillingInitListener{
        void initSuccess(IGooglePlayBillingClient billingClient);
        void dismissDialog();
    }
}
