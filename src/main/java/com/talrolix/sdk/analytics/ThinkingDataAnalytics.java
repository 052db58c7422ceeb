/*
 * Sends events and user properties to the ThinkingData SDK through one shared instance. The
 * constructor reads the app id from the app's resources, creates the SDK instance and turns on six
 * auto-tracked event types. If any step fails, isInit stays false and every later call does
 * nothing. Login and logout events also switch the tracked account before the event itself is
 * recorded. Property names decide whether a value is set once, set each time, or also added as a
 * super property.
 */
package com.talrolix.sdk.analytics;

import android.content.Context;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.talrolix.sdk.uitl.CrzyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThinkingDataAnalytics implements ITalroLixAnalytics {

    private static ITalroLixAnalytics mCrzyCubeThinkingDataAnalytics = null;

    /**
     * Left empty, so nothing is renamed.
     */
    private static Map<EventName, String> eventNameStringMap = new HashMap<EventName, String>() {
        {
        }
    };

    /**
     * Left empty, so convertEventMap always falls back to each parameter's toString text as the
     * JSON key.
     */
    private static Map<EventParameter, String> eventParameterStringMap = new HashMap<EventParameter, String>() {
        {
        }
    };

    private ThinkingAnalyticsSDK mThinkingDataInstance;
    private Context context;
    /**
     * Becomes true only after every constructor step has succeeded.
     */
    private boolean isInit = false;

    private ThinkingDataAnalytics(Context context) {
        // The application context is kept, so a first caller's Activity is not held by the singleton.
        this.context = context.getApplicationContext();

        try {
            // If the string resource is missing, getIdentifier returns 0 and getString throws
            // Resources.NotFoundException, which the catch below handles.
            String appId = context.getResources().getString(context.getResources().getIdentifier("thinking_data_app_id", "string", context.getPackageName()));
            mThinkingDataInstance = ThinkingAnalyticsSDK.sharedInstance(context.getApplicationContext(), appId, "https://receiver.ta.thinkingdata.cn");
            List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
            mThinkingDataInstance.enableAutoTrack(eventTypeList);
            isInit = true;
        } catch (Exception exception) {
            // The object is still created and returned by getInstance, so callers get a wrapper
            // whose methods do nothing.
            CrzyLog.e("TalroLixApplication", "ThinkingData not init");
        }
    }

    /**
     * Only the first caller's context is used. Later contexts are ignored.
     */
    public static ITalroLixAnalytics getInstance(Context context) {
        if (mCrzyCubeThinkingDataAnalytics == null) {
            synchronized (ThinkingDataAnalytics.class) {
                if (mCrzyCubeThinkingDataAnalytics == null) {
                    mCrzyCubeThinkingDataAnalytics = new ThinkingDataAnalytics(context);
                }
            }
        }

        return mCrzyCubeThinkingDataAnalytics;
    }

    @Override
    public void logEvent(EventName eventName, Map<EventParameter, Object> eventValues) {

        if (!isInit) {
            return;
        }
        if (eventName == EventName.USER_LOGIN) {
            // Example: {USER_LOGIN_NAME: 42} logs in as "42". A null map or a missing key logs in
            // as an empty string.
            mThinkingDataInstance.login(eventValues != null ? eventValues.getOrDefault(EventParameter.USER_LOGIN_NAME, "").toString() : "");
        }

        if (eventName == EventName.USER_LOGOUT) {
            mThinkingDataInstance.logout();
        }
        // Login and logout events are still tracked, after the account switch, under the
        // EventName's toString text.
        mThinkingDataInstance.track(eventName.toString(), convertEventMap(eventValues));
    }


    @Override
    public void setProperty(PropertyName name, Object value) {
        if (!isInit) {
            return;
        }
        try {
            JSONObject properties = new JSONObject() {
                {
                    // JSONObject.put with a null value removes the key, so a null property leaves
                    // the object empty.
                    put(name.toString(), value == null ? null : value.toString());
                }
            };

            // These four are also attached to every later tracked event, and they still go through
            // user_set below.
            if (name == PropertyName.VIP_LEVEL || name == PropertyName.LEVEL || name == PropertyName.GOLD || name == PropertyName.DIAMOND) {
                mThinkingDataInstance.setSuperProperties(properties);
            }
            // Set once, so the first registration or first payment time is kept against later
            // calls.
            if (name == PropertyName.REGISTER_TIME || name == PropertyName.FIRST_PAY_TIME) {
                mThinkingDataInstance.user_setOnce(properties);
            } else {
                mThinkingDataInstance.user_set(properties);
            }
        } catch (Exception exception) {

        }
    }

    /**
     * A null map gives null. If a put throws, such as JSONException for a NaN double, the entries
     * added so far are kept and returned.
     */
    private JSONObject convertEventMap(Map<EventParameter, Object> value) {
        if (value == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<EventParameter, Object> entry : value.entrySet()) {
                jsonObject.put(eventParameterStringMap.getOrDefault(entry.getKey(), entry.getKey().toString()), entry.getValue());
            }
        } catch (Exception exception) {
            CrzyLog.e("TalroLixApplication", "ThinkingData convertEventMap fail");
        }
        return jsonObject;
    }
}
