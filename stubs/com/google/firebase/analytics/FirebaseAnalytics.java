// Stand-in for Firebase Analytics' FirebaseAnalytics. Nothing is sent anywhere: each event and
// user property is logged with android.util.Log (tag "FirebaseAnalytics") and kept, in order, in
// static lists a run or a test can read (loggedEvents, userProperties).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Event> events = new ArrayList<>();
    private static final Map<String, String> properties = new LinkedHashMap<>();

    /** One logged event: its name and a copy of its parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is kept here; real Firebase Analytics drops events whose names break its naming
        // limits.
        Event event = new Event(name, params == null ? null : new Bundle(params));
        synchronized (events) {
            events.add(event);
        }
        Log.i(TAG, "logEvent " + event);
    }

    /** A null value removes the property. */
    public void setUserProperty(String name, String value) {
        synchronized (properties) {
            if (value == null) {
                properties.remove(name);
            } else {
                properties.put(name, value);
            }
        }
        Log.i(TAG, "setUserProperty " + name + " = " + value);
    }

    public static List<Event> loggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static Map<String, String> userProperties() {
        synchronized (properties) {
            return new LinkedHashMap<>(properties);
        }
    }
}
