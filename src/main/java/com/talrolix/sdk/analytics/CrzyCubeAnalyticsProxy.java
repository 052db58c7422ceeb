/*
 * Fans each analytics call out to four backends, Facebook, Firebase, AppsFlyer and ThinkingData,
 * in that fixed order after writing a debug log line. Calls are logged in every mode but forwarded
 * only when Constant.SDK_MODE equals SDK_MODE_RELEASE. Each backend call sits in its own try
 * block, so an exception from one backend is logged and the rest still receive the call. The
 * stored context is handed to each backend's getInstance on every call.
 */
package com.talrolix.sdk.analytics;

import android.content.Context;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.uitl.CrzyLog;

import java.util.Map;

public class CrzyCubeAnalyticsProxy implements ITalroLixAnalytics {

    private static ITalroLixAnalytics proxy;

    private Context activity;

    public CrzyCubeAnalyticsProxy(Context activity) {
        this.activity = activity;
    }

    /**
     * Creates the proxy on the first call and returns that same object afterwards; contexts passed
     * on later calls are ignored.
     */
    public static ITalroLixAnalytics getInstance(Context context) {
        if (proxy == null) {
            if (proxy == null)
                proxy = new CrzyCubeAnalyticsProxy(context);
        }
        return proxy;
    }

    @Override
    public void logEvent(EventName name, Map<EventParameter, Object> params) {
        // Text for the debug line only: each entry adds key, colon, value and a trailing comma,
        // and null or empty params leave it empty.
        String value = "";
        if (params != null) {
            for (Map.Entry<EventParameter, Object> entry : params.entrySet()) {
                // A null parameter value is logged as "null"; the event still goes to each backend.
                value = value + entry.getKey() + ":" + String.valueOf(entry.getValue())+ ",";
            }
        }
        CrzyLog.d("CrzyCubeAnalytics", "addCrzyCubeAnalyticsEvent with name key = " + name + " value = " + value);
        // events are only forwarded in SDK mode 1
        if (Constant.SDK_MODE != Constant.SDK_MODE_RELEASE) {
            CrzyLog.d("CrzyCubeAnalytics", " debug mode not send analytics event info");
            return;
        }
        try {
            FacebookAnalytics.getInstance(activity).logEvent(name, params);
        } catch (Exception e) {
            CrzyLog.e("CrzyCubeAnalytics", "FacebookAnalytics error", e);
        }
        try {
            FirebaseAnalytics.getInstance(activity).logEvent(name, params);
        } catch (Exception e) {
            CrzyLog.e("CrzyCubeAnalytics", "FirebaseAnalytics error", e);
        }
        try {
            AppsFlyerAnalytics.getInstance(activity).logEvent(name, params);
        } catch (Exception e) {
            CrzyLog.e("CrzyCubeAnalytics", "AppsFlyerAnalytics error", e);
        }
        try {
            ThinkingDataAnalytics.getInstance(activity).logEvent(name, params);
        } catch (Exception e) {
            CrzyLog.e("CrzyCubeAnalytics", "ThinkingDataAnalytics error", e);
        }
    }

    /**
     * Convenience overload for events with no parameters; backends receive a null map, which
     * AppsFlyerAnalytics passes on as null.
     */
    public void logEvent(EventName name) {
        logEvent(name,null);
    }


    @Override
    public void setProperty(PropertyName name, Object value) {
        // Same mode gate and backend order as logEvent, but the skipped case writes no extra line;
        // a null value is logged as an empty string.
        CrzyLog.d("CrzyCubeAnalytics", "setProperty with name key = " + name + "value = " + (value == null ? "" : value.toString()));
        if (Constant.SDK_MODE != Constant.SDK_MODE_RELEASE) {
            return;
        }
        try {
            FacebookAnalytics.getInstance(activity).setProperty(name, value);
        } catch (Exception e) {
            CrzyLog.e("CrzyCubeAnalytics", "FacebookAnalytics error", e);
        }
        try {
            FirebaseAnalytics.getInstance(activity).setProperty(name, value);
        } catch (Exception e) {
            CrzyLog.e("CrzyCubeAnalytics", "FirebaseAnalytics error", e);
        }
        try {
            AppsFlyerAnalytics.getInstance(activity).setProperty(name, value);
        } catch (Exception e) {
            CrzyLog.e("CrzyCubeAnalytics", "AppsFlyerAnalytics error", e);
        }
        try {
            ThinkingDataAnalytics.getInstance(activity).setProperty(name, value);
        } catch (Exception e) {
            CrzyLog.e("CrzyCubeAnalytics", "ThinkingDataAnalytics error", e);
        }
    }
}
