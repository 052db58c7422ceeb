// Stand-in for AppsFlyer's AppsFlyerLib: keeps what it is sent. Setup calls are logged; once init
// has given a dev key, each event is kept in EVENTS as "name {values}" (and logged with
// android.util.Log when the debug log is on). Events before init are dropped with a warning.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /**
     * Stub only: events are kept here, while the real AppsFlyerLib sends them to AppsFlyer's
     * servers.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private boolean debugLog;
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setAdditionalData(Map<String, Object> data) {
        Log.d(TAG, "setAdditionalData " + new TreeMap<>(data));
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        Log.d(TAG, "init devKey=" + devKey);
        return this;
    }

    public void start(Context context) {
        Log.d(TAG, "start " + context.getPackageName());
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        if (devKey == null) {
            Log.w(TAG, "logEvent " + name + " dropped: init was not called");
            return;
        }
        String event = name + " " + (values == null ? "{}" : new TreeMap<>(values).toString());
        if (debugLog) {
            Log.d(TAG, "logEvent " + event);
        }
        EVENTS.add(event);
    }
}
