/*
 * The Android Application for the SDK. On startup it reads build-config flags to set SDK mode and
 * environment, then publishes the static instance and context. It then initialises the analytics,
 * push and social libraries and the WeChat API. It also owns a lazily built networking chain
 * (OkHttpClient, then Retrofit, then IMissionService), in which each piece is created on first
 * use. setHost clears all three, so the next getMissionService call rebuilds them against the new
 * host.
 */
package com.talrolix.sdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.u;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;
import com.talrolix.sdk.analytics.ThinkingDataAnalytics;
import com.talrolix.sdk.chatui.base.ChatuiApplication;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.HttpLogger;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.onesignal.OneSignal;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TalroLixApplication extends ChatuiApplication {

    /**
     * Assigned in onCreate. getAppContext returns null before that.
     */
    private static Context context;
    public static TalroLixApplication application;
    /**
     * Stays null until setHandler is called. The class only stores the reference and hands it
     * back.
     */
    private Handler handler = null;
    private IMissionService missionService;
    private String accountHost;
    private Retrofit retrofit;
    private OkHttpClient mOkHttpClient;
    private IWXAPI mWxApi;
    private String wxAppId;
    /**
     * Created empty at the end of onCreate. The getter returns this same map, so callers share and
     * change it in place.
     */
    private Map<String, u> skusWithSkuDetails;

    public static Context getAppContext() {
        return TalroLixApplication.context;
    }

    public static TalroLixApplication getApplication() {
        return application;
    }

    /**
     * Builds from whatever getHost returns at first use. setHost must already have run, which
     * onCreate ensures, and a later setHost nulls this field so a rebuild picks up the new host.
     */
    private Retrofit getRetrofit() {
        if (retrofit == null)
            retrofit = new Retrofit.Builder()
                    .baseUrl(getHost())
                    .client(okHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        return retrofit;
    }

    /**
     * Every step sits in one try block, so an exception at any point skips all the steps after it
     * and only logs. The OneSignal app id is set only when the resource exists, because
     * getIdentifier returns 0 for a missing one. The AppsFlyer key lookup has no such check, so a
     * missing key makes getString throw and lands in the catch.
     */
    private void initialAppsFlyer() {
        try {
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
            OneSignal.initWithContext(this);
            int oneSignalId = getResources().getIdentifier("one_signal_id", "string", getPackageName());
            if (oneSignalId != 0) {
                OneSignal.setAppId(getResources().getString(oneSignalId));
                String oneSignalCustomerId = OneSignal.getDeviceState().getUserId();
                HashMap<String, Object> additionalData = new HashMap<>();
                additionalData.put("onesignalCustomerId", oneSignalCustomerId);
                AppsFlyerLib.getInstance().setAdditionalData(additionalData);
            }
            String appsFlyerKeyValue = getResources().getString(getResources().getIdentifier("appflyer_dev_key", "string", getPackageName()));
            AppsFlyerLib.getInstance().setDebugLog(true);
            AppsFlyerLib.getInstance().init(appsFlyerKeyValue, null, this);
            AppsFlyerLib.getInstance().start(this);
            AppsFlyerAdRevenue.initialize(new AppsFlyerAdRevenue.Builder(this).build());
            new PurchaseClient.Builder(this, Store.GOOGLE)
                    .autoLogInApps(true)
                    .logSubscriptions(true)
                    .build()
                    .startObservingTransactions();
        } catch (Exception e) {
            CrzyLog.e("TalroLixApplication", "AppsFlyer not initialized");
        }
    }

    private void initialThinkingData() {
        ThinkingDataAnalytics.getInstance(this);
    }

    /**
     * Interceptors run in the order they are added. CrzyInterceptor therefore wraps the logging
     * interceptor and sees each response after it has been logged. The BODY level writes full
     * request and response bodies through HttpLogger.
     */
    private OkHttpClient okHttpClient() {
        if (mOkHttpClient == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(new CrzyInterceptor())
                    .addInterceptor(loggingInterceptor)
                    .build();
        }
        return mOkHttpClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 判断软件是测试模式还是线上
        Object isDebug = CrzyUtils.getBuildConfigValue(this, "DEBUG");
        if (isDebug != null) {
            if ((boolean) isDebug) {
                Constant.SDK_MODE = Constant.SDK_MODE_DEBUG;
            }
        }
        Object envType = CrzyUtils.getBuildConfigValue(this, "ENV_TYPE");
        // debug 模式 就用展示服地址
        if (envType != null && envType.toString().equals("uat")) {
            Constant.ENV_TYPE = Constant.DEBUG_ENV;
        }

        // The static instance and context must be published before setHost and the library inits,
        // since later code reaches them through the static getters.
        application = this;
        context = getApplicationContext();
        // Runs after the ENV_TYPE check above, so a "uat" build gets the debug host.
        setHost(Constant.ENV_TYPE);
        FacebookSdk.setIsDebugEnabled(CrzyUtils.isDebug());
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        AppEventsLogger.activateApp(this);
        initialAppsFlyer();
        initialThinkingData();
        UnCatchHandler.getInstance().init(getApplicationContext());

        // wxAppId is assigned inside this call. It must be set before isWetSdkAvailable runs on
        // the next lines.
        mWxApi = WXAPIFactory.createWXAPI(this, wxAppId = getWechatClientId(), true);
        CrzyLog.e("TalroLixApplication", "wechat client id = " + wxAppId);

        CrzyLog.e("TalroLixApplication", isWetSdkAvailable() ? "注册成功" : "注册失败");
        skusWithSkuDetails = new HashMap<>();
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.d("TalroLixApplication", "attachBaseContext");
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public IMissionService getMissionService() {
        // Created once per host. After setHost it is null again and is rebuilt on the next call.
        if (missionService == null) missionService = getRetrofit().create(IMissionService.class);
        return missionService;
    }

    /**
     * Clearing all three cached objects makes the next getMissionService call build a new client
     * and Retrofit bound to the new base URL. For example, 2 selects HOST_DEVELOP, while 0 or any
     * unknown value falls through to HOST_DEBUG.
     */
    public void setHost(int envType) {
        mOkHttpClient = null;
        retrofit = null;
        missionService = null;
        if (envType == Constant.RELEASE_ENV)
            accountHost = Constant.HOST_RELEASE;
        else if (envType == Constant.DEVELOP_ENV) {
            accountHost = Constant.HOST_DEVELOP;
        } else
            accountHost = Constant.HOST_DEBUG;
    }

    public String getHost() {
        return accountHost;
    }

    public String getWebSocketUrl() {
        // Appends the socket path to the host chosen by the last setHost call, so it follows
        // environment changes.
        return getHost() + "/customerserviceapi/ws";
    }

    public IWXAPI getmWxApi() {
        return mWxApi;
    }

    public String getWechatClientId() {
        // getIdentifier returns 0 when the resource is absent. That yields "", which makes
        // isWetSdkAvailable report false.
        int wechatClientIdValueId = getResources().getIdentifier("wechat_client_id", "string", getPackageName());
        if (wechatClientIdValueId == 0) return "";
        return getResources().getString(wechatClientIdValueId);
    }

    public boolean isWetSdkAvailable() {
        return !TextUtils.isEmpty(wxAppId);
    }

    public Map<String, u> getSkusWithSkuDetails() {
        return skusWithSkuDetails;
    }
}
