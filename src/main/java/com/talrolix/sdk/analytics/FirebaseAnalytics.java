/*
 * Passes SDK analytics calls to Firebase Analytics through one shared instance created by
 * getInstance. Events keep the EventName's toString text as their name. Parameters go into a
 * Bundle keyed by each EventParameter's toString text, with no renaming. Properties become
 * Firebase user properties holding string values.
 */
package com.talrolix.sdk.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class FirebaseAnalytics implements ITalroLixAnalytics {
    private static volatile ITalroLixAnalytics mCrzyCubeFirebaseAnalytics = null;
    /**
     * The Firebase class is fully qualified because this wrapper uses the same simple name.
     */
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseAnalytics(Context context) {
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
    }


    /**
     * Double-checked locking on a volatile field; only the first caller's context is used.
     */
    public static ITalroLixAnalytics getInstance(Context context) {
        if (mCrzyCubeFirebaseAnalytics == null) {
            synchronized (FirebaseAnalytics.class) {
                if (mCrzyCubeFirebaseAnalytics == null) {
                    mCrzyCubeFirebaseAnalytics = new FirebaseAnalytics(context);
                }
            }
        }
        return mCrzyCubeFirebaseAnalytics;
    }

    @Override
    public void logEvent(EventName eventName, Map<EventParameter, Object> eventValues) {
        // A null parameter map is passed on as a null Bundle.
        mFirebaseAnalytics.logEvent(eventName.toString(),
                map2Bundle(eventValues));
    }

    @Override
    public void setProperty(PropertyName name, Object value) {
        // Non-null values are sent as their toString text. Null is passed on unchanged.
        mFirebaseAnalytics.setUserProperty(name.toString(), value == null ? null : value.toString());
    }

    /**
     * A null map gives a null bundle; a null value inside the map is put as a null string.
     */
    private Bundle map2Bundle(Map<EventParameter, Object> value) {
        if (value == null) {
            return null;
        }

        Bundle bundle = new Bundle();
        for (EventParameter key : value.keySet()) {
            Object temp = value.get(key);
            // Typed puts keep numbers and booleans typed in Firebase. Every other type falls
            // through to its toString text.
            if (temp instanceof Double) {
                bundle.putDouble(key.toString(), (Double) value.get(key));
            } else if (temp instanceof Float) {
                bundle.putFloat(key.toString(), (Float) value.get(key));
            } else if (temp instanceof Integer) {
                bundle.putInt(key.toString(), (Integer) value.get(key));
            } else if (temp instanceof Long) {
                bundle.putLong(key.toString(), (Long) value.get(key));
            } else if (temp instanceof Boolean) {
                bundle.putBoolean(key.toString(), (Boolean) value.get(key));
            } else if (temp instanceof int[]) {
                bundle.putIntArray(key.toString(), (int[]) value.get(key));
            } else if (temp instanceof String[]) {
                bundle.putStringArray(key.toString(), (String[]) value.get(key));
            } else {
                bundle.putString(key.toString(), temp == null ? null : temp.toString());
            }
        }
        return bundle;
    }
}
