// Stand-in for the Facebook SDK's AppEventsLogger: keeps what it is sent. Each event is logged
// with android.util.Log (when FacebookSdk debug and APP_EVENTS logging are on) and kept in EVENTS as "name value {parameters}".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        record("activateApp " + application.getPackageName());
    }

    /**
     * The context is ignored in this stub.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        record("fb_mobile_purchase " + purchaseAmount + " " + currency.getCurrencyCode() + " " + format(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName + " " + valueToSum + " " + format(parameters));
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName + " " + format(parameters));
    }

    /**
     * Events are only logged and kept in memory here; the real logger queues them and sends them
     * to Facebook.
     */
    private static void record(String event) {
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d(TAG, event);
        }
        EVENTS.add(event);
    }

    private static String format(Bundle parameters) {
        TreeMap<String, Object> map = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                map.put(key, parameters.get(key));
            }
        }
        return map.toString();
    }
}
