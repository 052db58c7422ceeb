package com.talrolix.sdk.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.R;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.TalroLixSDKClient;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.facebook.FacebookClient;
import com.talrolix.sdk.facebook.IFacebookClient;
import com.talrolix.sdk.google.GoogleLoginClient;
import com.talrolix.sdk.google.GooglePlayGameClient;
import com.talrolix.sdk.google.IGooglePlayGameClient;
import com.talrolix.sdk.google.IGoogleSignInClient;
import com.talrolix.sdk.google.billing.BaseGPlayBillingClient;
import com.talrolix.sdk.google.billing.GooglePlayBillingClient;
import com.talrolix.sdk.google.billing.IGooglePlayBillingClient;
import com.talrolix.sdk.huawei.HuaWeiIAPClient;
import com.talrolix.sdk.huawei.HuaWeiLoginClient;
import com.talrolix.sdk.huawei.IHuaWeiIAPClient;
import com.talrolix.sdk.huawei.IHuaWeiLoginClient;
import com.talrolix.sdk.talrolix.ITalroLixLoginClient;
import com.talrolix.sdk.talrolix.TalroLixLoginClient;
import com.talrolix.sdk.talrolix.mission.ICubeFragment;
import com.talrolix.sdk.talrolix.mission.base.BaseDialogFragment;
import com.talrolix.sdk.uitl.CrzyLog;

import wendu.dsbridge.DWebView;

/**
 * Full-screen dialog that shows one page of the SDK's web site (host + path) in a bridge web view
 * with a JsApi registered. It hands JsApi the sign-in and billing clients, made on first use, and
 * passes activity results on to them.
 */
public class WebViewFragment extends BaseDialogFragment implements IWebViewActivity, ICubeFragment {
    private static final String TAG = "WebViewFragment";

    private DWebView webView;
    private View loadingView;
    private View closeButton;
    private JsApi jsApi;
    private WebFragmentCloseListener webFragmentCloseListener;
    private boolean isCloseNotified = false;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ITalroLixLoginClient talroLixLoginClient;
    private IGoogleSignInClient googleSignInClient;
    private IGooglePlayGameClient googlePlayGameClient;
    private IHuaWeiLoginClient huaWeiLoginClient;
    private IHuaWeiIAPClient huaWeiIAPClient;
    private IGooglePlayBillingClient googlePlayBillingClient;

    /**
     * url is a path on the SDK host, for example "/login_wv_checkglobalnet".
     */
    public static WebViewFragment getInstance(String url) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(Constant.URL_EXTRA_KEY, url);
        webViewFragment.setArguments(args);
        return webViewFragment;
    }

    public void setWebFragmentCloseListener(WebFragmentCloseListener webFragmentCloseListener) {
        this.webFragmentCloseListener = webFragmentCloseListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = view.findViewById(R.id.web_view);
        loadingView = view.findViewById(R.id.web_loading);
        closeButton = view.findViewById(R.id.web_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links stay inside this web view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        jsApi = new JsApi(this);
        webView.addJavascriptObject(jsApi, null);
        String url = TalroLixApplication.getApplication().getHost() + getArguments().getString(Constant.URL_EXTRA_KEY);
        CrzyLog.d(TAG, "load " + url);
        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CrzyLog.d(TAG, "onActivityResult requestCode = " + requestCode);
        // Facebook needs nothing here: TalroLixSDKClient hands every result to the shared
        // FacebookClient itself. Each client below checks its own request code.
        if (googleSignInClient != null) {
            googleSignInClient.onActivityResult(requestCode, resultCode, data);
        }
        if (googlePlayGameClient != null) {
            googlePlayGameClient.onActivityResult(requestCode, resultCode, data);
        }
        if (huaWeiLoginClient != null) {
            huaWeiLoginClient.onActivityResult(requestCode, resultCode, data);
        }
        if (huaWeiIAPClient != null) {
            huaWeiIAPClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CrzyLog.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        notifyClose();
    }

    /**
     * TalroLixSDKClient also calls this directly when the activity goes away, so it may run twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        if (googlePlayBillingClient != null) {
            googlePlayBillingClient.onDestroy();
            googlePlayBillingClient = null;
        }
        notifyClose();
    }

    private void notifyClose() {
        if (isCloseNotified) {
            return;
        }
        isCloseNotified = true;
        if (webFragmentCloseListener != null) {
            webFragmentCloseListener.onWebFragmentClose();
        }
    }

    /**
     * Bridge calls may come on the bridge's own thread; views are only touched on the main one.
     */
    private void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    @Override
    public void close() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void showLogMsg(String msg) {
        CrzyLog.d(TAG, msg);
    }

    @Override
    public ICubeFragment getICubeFragment() {
        return this;
    }

    /**
     * A rate page opened from this page closes this page too when it is done.
     */
    @Override
    public void dismissDiaglog() {
        close();
    }

    @Override
    public IFacebookClient getFacebookClient() {
        IFacebookClient facebookClient = FacebookClient.getFacebookClient(getActivity());
        // The shared client is made without a page; login results reach this page through jsApi.
        facebookClient.setiJsApi(jsApi);
        return facebookClient;
    }

    @Override
    public ITalroLixLoginClient getTalroLixLoginClient() {
        if (talroLixLoginClient == null) {
            talroLixLoginClient = new TalroLixLoginClient(getActivity());
        }
        return talroLixLoginClient;
    }

    @Override
    public IGooglePlayGameClient getGooglePlayGameSignInClient() {
        if (googlePlayGameClient == null) {
            googlePlayGameClient = new GooglePlayGameClient(getActivity(), jsApi);
        }
        return googlePlayGameClient;
    }

    @Override
    public IGoogleSignInClient getGoogleSignInClient() {
        if (googleSignInClient == null) {
            googleSignInClient = new GoogleLoginClient(getActivity(), jsApi);
        }
        return googleSignInClient;
    }

    @Override
    public IGooglePlayBillingClient getGooglePlayBillingClient() {
        if (googlePlayBillingClient == null) {
            GooglePlayBillingClient client = new GooglePlayBillingClient();
            client.setJsApi(jsApi.getIGoogleBillingJsApi());
            googlePlayBillingClient = client;
        }
        return googlePlayBillingClient;
    }

    /**
     * The listener gets initSuccess once the store connection is ready, at once if it already is.
     */
    @Override
    public IGooglePlayBillingClient getGooglePlayBillingClient(IGoolgePlayBillingInitListener listener) {
        ((BaseGPlayBillingClient) getGooglePlayBillingClient()).setiGoolgePlayBillingInitListener(listener);
        return googlePlayBillingClient;
    }

    @Override
    public void setGooglePlayBillingClient(IGooglePlayBillingClient googlePlayBillingClient) {
        this.googlePlayBillingClient = googlePlayBillingClient;
    }

    @Override
    public FragmentManager getChildWebFragmentManager() {
        return getChildFragmentManager();
    }

    @Override
    public void showWebviewx() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public Activity getContextx() {
        return getActivity();
    }

    @Override
    public void hideActionBarClose() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (closeButton != null) {
                    closeButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showActionBarClose() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * str is a LanguageType language code; it is applied to the SDK and kept for the next start.
     */
    @Override
    public void changeLanguage(String str) {
        TalroLixSDKClient.getInstanceInternal().setLanguage(str);
        AccountManager.getInstance().saveSDKLanguage(str);
        TalroLixSDKClient.getInstanceInternal().refreshMenuButton();
    }

    /**
     * Billing setup failed or a purchase was cancelled: the wait is over.
     */
    @Override
    public void dismissDialog() {
        hideLoading();
    }

    @Override
    public IHuaWeiLoginClient getHuaweiSignInClient() {
        if (huaWeiLoginClient == null) {
            huaWeiLoginClient = new HuaWeiLoginClient(getActivity(), jsApi);
        }
        return huaWeiLoginClient;
    }

    @Override
    public IHuaWeiIAPClient getHuaWeiIapClient() {
        if (huaWeiIAPClient == null) {
            huaWeiIAPClient = new HuaWeiIAPClient(getActivity(), jsApi.getIGoogleBillingJsApi(), this);
        }
        return huaWeiIAPClient;
    }

    /**
     * Told once when the page goes away, whether closed, dismissed or destroyed.
     */
    public interface WebFragmentCloseListener {
        void onWebFragmentClose();
    }
}
