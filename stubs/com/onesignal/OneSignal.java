// Stand-in for OneSignal 4.x (com.onesignal.OneSignal): setLogLevel, initWithContext, setAppId,
// getDeviceState, promptForPushNotifications. Each call is kept in CALLS (and logged at log level DEBUG or above). The
// device's user id is derived from the app id and the device (none before an app id is set).
package com.onesignal;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class OneSignal {

    private static final String TAG = "OneSignal";

    public enum LOG_LEVEL {
        NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static LOG_LEVEL logLevel = LOG_LEVEL.WARN;
    private static Context context;
    private static String appId;

    private static void record(String call) {
        if (logLevel.compareTo(LOG_LEVEL.DEBUG) >= 0) {
            Log.d(TAG, call);
        }
        CALLS.add(call);
    }

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
        OneSignal.logLevel = logLevel;
        record("setLogLevel " + logLevel + " " + visualLevel);
    }

    public static void initWithContext(Context context) {
        OneSignal.context = context.getApplicationContext();
        record("initWithContext " + context.getPackageName());
    }

    public static void setAppId(String appId) {
        OneSignal.appId = appId;
        record("setAppId " + appId);
    }

    public static OSDeviceState getDeviceState() {
        if (context == null || appId == null) {
            // Before initWithContext and setAppId this gives a state with no user id, unlike
            // OneSignal, which returns null before initWithContext.
            return new OSDeviceState(null);
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = appId + "|" + context.getPackageName() + "|" + device;
        return new OSDeviceState(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString());
    }

    public static void promptForPushNotifications() {
        record("promptForPushNotifications");
    }
}
