/*
 * Adapts the SDK's analytics interface to the AppsFlyer library as a lazily created singleton.
 * Events and properties both go out through AppsFlyerLib.logEvent with the application context.
 * Event names and parameter keys are first rewritten through two static tables, falling back to
 * their own toString() text. A property is sent as an event named after the property, with its
 * value under the single key "value". ORDER_COMPLETE events are dropped before any conversion.
 */
package com.talrolix.sdk.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAnalytics implements ITalroLixAnalytics {

    /**
     * Shared instance; the context from the first getInstance call is kept and later contexts are
     * ignored.
     */
    private static ITalroLixAnalytics mCrzyCubeAppsFlyerAnalytics;

    private Context context;

    private AppsFlyerLib mAppsFlyerInstance;

    /**
     * Only ORDER_COMPLETE has an AppsFlyer name here; other events keep their own text.
     */
    private static Map<EventName, String> eventNameStringMap =
            new HashMap<EventName, String>() {
                {
                    put(EventName.ORDER_COMPLETE, "af_purchase");
                }
            };

    private static Map<EventParameter, String> eventParameterStringMap =
            new HashMap<EventParameter, String>() {
                {
                    put(EventParameter.ORDER_COMPLETE_AMOUNT, "af_price");
                    put(EventParameter.ORDER_COMPLETE_CURRENCY, "af_currency");
                    put(EventParameter.ORDER_COMPLETE_SKU_ID, "af_content_id");
                    put(EventParameter.ORDER_COMPLETE_ID,"af_order_id");
                }
            };


    private AppsFlyerAnalytics(Context context) {
        this.context = context;
        this.mAppsFlyerInstance = AppsFlyerLib.getInstance();
    }

    /**
     * The second null check inside the class lock stops a thread that waited on the lock from
     * building a second instance.
     */
    public static ITalroLixAnalytics getInstance(Context context) {
        if (mCrzyCubeAppsFlyerAnalytics == null) {
            synchronized (AppsFlyerAnalytics.class) {
                if (mCrzyCubeAppsFlyerAnalytics == null) {
                    mCrzyCubeAppsFlyerAnalytics = new AppsFlyerAnalytics(context);
                }
            }
        }
        return mCrzyCubeAppsFlyerAnalytics;
    }

    @Override
    public void logEvent(EventName name, Map<EventParameter, Object> params) {
        if(name==EventName.ORDER_COMPLETE){
            return;
        }
        mAppsFlyerInstance.logEvent(this.context.getApplicationContext(), convertEventName(name), convertEventMap(params));
    }

    @Override
    public void setProperty(PropertyName name, Object value) {
        // A null value is sent as a null entry; for example setProperty(p, 5) logs an event named
        // p.toString() with {value: "5"}.
        final String val = value == null ? null : value.toString();
        Map<String, Object> eventValue = new HashMap<String, Object>() {
            {
                put("value", val);
            }
        };
        mAppsFlyerInstance.logEvent(this.context.getApplicationContext(), name.toString(), eventValue);
    }

    private Map<String, Object> convertEventMap(Map<EventParameter, Object> params) {
        if (params == null)
            return null;
        Map<String, Object> paramMap = new HashMap<>();
        for (Map.Entry<EventParameter, Object> entry : params.entrySet()) {
            // Keys without an AppsFlyer name pass through, so ORDER_COMPLETE_AMOUNT becomes
            // af_price while RESOURCE_CHANGE_ID keeps its own text; values are put in unchanged.
            String name = eventParameterStringMap.getOrDefault(entry.getKey(), entry.getKey().toString());
            paramMap.put(name, entry.getValue());
        }
        return paramMap;
    }

    private String convertEventName(EventName name){
        return eventNameStringMap.getOrDefault(name, name.toString());
    }
}
