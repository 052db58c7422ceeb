/*
 * Forwards SDK analytics calls to the Facebook app-events logger through one shared instance that
 * getInstance must create before use. logEvent renames parameter keys through a static table,
 * builds a Bundle typed by each value, and sends order-complete events as purchases and
 * order-initiate events as checkout events with a fixed content type and item count. Every other
 * event keeps its parameters as given. Properties are not stored as user properties here; each one
 * is logged as an event.
 */
package com.talrolix.sdk.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class FacebookAnalytics implements ITalroLixAnalytics {
    /**
     * Holds the shared instance; volatile so a thread that sees it non-null also sees it fully
     * built.
     */
    private static volatile ITalroLixAnalytics mCrzyCubeFacebookAnalytics = null;

    /**
     * Used only by the generic branch of logEvent, so the ORDER_INITIATE entry there is never
     * looked up.
     */
    private static Map<EventName, String> eventNameStringMap = new HashMap<EventName, String>() {
        {
            put(EventName.ORDER_INITIATE, "fb_mobile_initiated_checkout");
        }
    };

    /**
     * Parameter keys not listed keep their own toString text as the Bundle key.
     */
    private static Map<EventParameter, String> eventParameterStringMap = new HashMap<EventParameter, String>() {
        {
            put(EventParameter.ORDER_COMPLETE_AMOUNT, "_valueToSum");
            put(EventParameter.ORDER_COMPLETE_CURRENCY, "fb_currency");
            put(EventParameter.ORDER_COMPLETE_SKU_ID, "fb_content_id");
            put(EventParameter.ORDER_COMPLETE_ID, "fb_order_id");
        }
    };

    private AppEventsLogger mFacebookAnalytics;
    private Context context;

    private FacebookAnalytics(Context context) {
        this.context = context;
        // One logger is created per instance, so all events share it.
        this.mFacebookAnalytics = AppEventsLogger.newLogger(context);
    }

    /**
     * Double-checked locking on a volatile field; only the first call's context is ever used.
     */
    public static ITalroLixAnalytics getInstance(Context context) {
        if (mCrzyCubeFacebookAnalytics == null) {
            synchronized (FacebookAnalytics.class) {
                if (mCrzyCubeFacebookAnalytics == null) {
                    mCrzyCubeFacebookAnalytics = new FacebookAnalytics(context);
                }
            }
        }

        return mCrzyCubeFacebookAnalytics;
    }

    @Override
    public void logEvent(EventName eventName, Map<EventParameter, Object> eventValues) {
        // Example: {ORDER_COMPLETE_AMOUNT: 9.99, ORDER_COMPLETE_CURRENCY: "USD"} becomes a Bundle
        // with _valueToSum 9.99, fb_currency "USD", fb_content_type "Product" and fb_num_items 1,
        // sent as a purchase of 9.99 USD.
        if (eventName == EventName.ORDER_COMPLETE) {
            Bundle parameters = map2Bundle(convertEventMap(eventValues));
            parameters.putString("fb_content_type", "Product");
            parameters.putInt("fb_num_items", 1);

            // The amount must be a Double and the currency a String holding an ISO 4217 code.
            // Otherwise the cast throws ClassCastException or Currency.getInstance throws
            // IllegalArgumentException.
            mFacebookAnalytics.logPurchase(BigDecimal.valueOf((Double) eventValues.get(EventParameter.ORDER_COMPLETE_AMOUNT)),
                    Currency.getInstance((String) eventValues.get(EventParameter.ORDER_COMPLETE_CURRENCY)),
                    parameters);
        } else if (eventName == EventName.ORDER_INITIATE) {
            Bundle parameters = map2Bundle(convertEventMap(eventValues));
            parameters.putString("fb_content_type", "Product");
            parameters.putInt("fb_num_items", 1);

            // The checkout value comes from the ORDER_COMPLETE_AMOUNT entry, not from a separate
            // initiate amount.
            mFacebookAnalytics.logEvent("fb_mobile_initiated_checkout",
                    BigDecimal.valueOf((Double) eventValues.get(EventParameter.ORDER_COMPLETE_AMOUNT))
                            .doubleValue(),
                    parameters);
        } else {
            // A null parameter map reaches the logger as a null Bundle.
            mFacebookAnalytics.logEvent(convertEventName(eventName),
                    map2Bundle(convertEventMap(eventValues)));
        }
    }

    @Override
    public void setProperty(PropertyName name, Object value) {
        Bundle params = new Bundle();
        params.putString(name.toString(), value == null ? null : value.toString());
        // Each property call produces a SET_PROPERTY event with one string parameter named after
        // the property.
        mFacebookAnalytics.logEvent("SET_PROPERTY", params);
    }

    /**
     * Returns null for a null map; a null value inside the map is put as a null string.
     */
    private Bundle map2Bundle(Map<String, Object> value) {
        if (value == null) {
            return null;
        }

        Bundle bundle = new Bundle();
        for (String key : value.keySet()) {
            Object temp = value.get(key);
            // Checks run in this order. Any type not listed, such as BigDecimal or a List, falls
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

    /**
     * Example: {ORDER_COMPLETE_ID: "A1"} becomes {"fb_order_id": "A1"}. Values pass through
     * unchanged.
     */
    private Map<String, Object> convertEventMap(Map<EventParameter, Object> value) {
        if (value == null) {
            return null;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<EventParameter, Object> entry : value.entrySet()) {
            result.put(eventParameterStringMap.getOrDefault(entry.getKey(), entry.getKey().toString()), entry.getValue());
        }
        return result;
    }

    private String convertEventName(EventName eventName) {
        // If a name has no table entry, its own toString text is sent as the event name.
        return eventNameStringMap.getOrDefault(eventName, eventName.toString());
    }
}
