// Stand-in for ThinkingData's ThinkingAnalyticsSDK: keeps what it is sent. One instance per app
// id; login/logout set the account, super properties are added to every later event, user_set /
// user_setOnce keep the user's properties (setOnce keeps the first value). Each call is logged
// with android.util.Log and kept in RECORDS (events with the account and merged properties).
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThinkingAnalyticsSDK {

    private static final String TAG = "ThinkingAnalytics";

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    public static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final List<AutoTrackEventType> autoTrack = new ArrayList<>();
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject userProperties = new JSONObject();
    private String accountId;

    private ThinkingAnalyticsSDK() {
    }

    /**
     * serverUrl is only logged in this stub; nothing is ever sent to it, unlike the real SDK,
     * which uploads events to its server.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK instance = instances.get(appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK();
            instances.put(appId, instance);
            Log.d(TAG, "sharedInstance appId=" + appId + " server=" + serverUrl);
        }
        return instance;
    }

    private void record(String line) {
        Log.d(TAG, line);
        RECORDS.add(line);
    }

    /**
     * This stub only keeps and records the list; it never tracks an event by itself, unlike the
     * real SDK, which then sends install, start and similar events automatically.
     */
    public synchronized void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        autoTrack.clear();
        autoTrack.addAll(eventTypes);
        record("enableAutoTrack " + autoTrack);
    }

    public synchronized void login(String accountId) {
        this.accountId = accountId;
        record("login " + accountId);
    }

    public synchronized void logout() {
        record("logout " + accountId);
        this.accountId = null;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        copy(superProperties, merged, false);
        if (properties != null) {
            copy(properties, merged, false);
        }
        record("track " + eventName + " account=" + accountId + " " + merged);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        copy(properties, superProperties, false);
        record("setSuperProperties " + properties);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        copy(properties, userProperties, true);
        record("user_setOnce " + properties);
    }

    public synchronized void user_set(JSONObject properties) {
        copy(properties, userProperties, false);
        record("user_set " + properties);
    }

    private static void copy(JSONObject from, JSONObject to, boolean onlyNew) {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (onlyNew && to.has(key)) {
                continue;
            }
            try {
                to.put(key, from.opt(key));
            } catch (JSONException e) {
                Log.w(TAG, "property " + key + " dropped", e);
            }
        }
    }
}
