// Stand-in for Play Billing's BillingClient (shortened name d) and its Builder. It answers unpaid:
// setup reports OK; SKU details are built from the product ids asked for (title and description
// are the id, the price is the number at the end of the id read as cents, 0 if none, in the
// default locale's currency); a purchase flow ends USER_CANCELED and no purchase exists, unless a
// test queued one with queuePurchase: the next flow for that product then ends OK with it, and it
// is owned (queries return it, a new flow for it gets ITEM_ALREADY_OWNED) until consumed.
// Callbacks come on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class d {
    private static final Object LOCK = new Object();
    /** purchases tests queued, waiting for a flow for their product */
    private static final List<p> queued = new ArrayList<>();
    /** bought and not consumed, with their product type */
    private static final Map<p, String> owned = new LinkedHashMap<>();

    private final r purchasesUpdatedListener;
    private volatile boolean ready;

    private d(r purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** newBuilder */
    public static Builder a(Context context) {
        return new Builder();
    }

    public static class Builder {
        private r listener;

        /** setListener */
        public Builder a(r listener) {
            this.listener = listener;
            return this;
        }

        /** enablePendingPurchases */
        public Builder a() {
            return this;
        }

        /** build */
        public d b() {
            // This build accepts a null listener and no enablePendingPurchases call. Play
            // Billing's build throws IllegalArgumentException for either.
            return new d(listener);
        }
    }

    /** Test hook: the next purchase flow for this purchase's productId ends OK with it. */
    public static void queuePurchase(p purchase) {
        synchronized (LOCK) {
            queued.add(purchase);
        }
    }

    /** Test hook: forgets queued and owned purchases. */
    public static void clearPurchases() {
        synchronized (LOCK) {
            queued.clear();
            owned.clear();
        }
    }

    /** isReady */
    public boolean b() {
        return ready;
    }

    /** endConnection */
    public void a() {
        ready = false;
    }

    /** isFeatureSupported */
    public h a(String feature) {
        // Any feature is reported OK while connected, where Play Billing answers
        // FEATURE_NOT_SUPPORTED for features the device lacks.
        return ready ? ok() : disconnected();
    }

    /** startConnection */
    public void a(final f listener) {
        // The setup always succeeds here, and onBillingServiceDisconnected is never called.
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(ok());
            }
        });
    }

    /** launchBillingFlow: the result comes later through the PurchasesUpdatedListener. */
    public h a(Activity activity, g params) {
        if (!ready) {
            return disconnected();
        }
        if (params.skuDetails == null) {
            return new h(5, "SKU details must be set.");
        }
        String sku = params.skuDetails.f();
        final h result;
        List<p> purchases = null;
        synchronized (LOCK) {
            if (findOwned(sku) != null) {
                result = new h(7, "Item is already owned.");
            } else {
                p bought = null;
                for (Iterator<p> it = queued.iterator(); it.hasNext(); ) {
                    p candidate = it.next();
                    if (sku.equals(candidate.productId())) {
                        bought = candidate;
                        it.remove();
                        break;
                    }
                }
                if (bought != null) {
                    owned.put(bought, params.skuDetails.type());
                    purchases = Collections.singletonList(bought);
                    result = ok();
                } else {
                    result = new h(1, "User canceled.");
                }
            }
        }
        final List<p> updated = purchases;
        if (purchasesUpdatedListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(result, updated);
                }
            });
        }
        return ok();
    }

    /** queryPurchasesAsync: the owned purchases of that type. */
    public void a(final String skuType, final PurchasesResponseListener listener) {
        final boolean connected = ready;
        final List<p> found = new ArrayList<>();
        if (connected) {
            synchronized (LOCK) {
                for (Map.Entry<p, String> entry : owned.entrySet()) {
                    if (entry.getValue().equals(skuType)) {
                        found.add(entry.getKey());
                    }
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(connected ? ok() : disconnected(), found);
            }
        });
    }

    /** consumeAsync: an owned purchase with that token stops being owned. */
    public void a(final i params, final j listener) {
        final h result;
        if (!ready) {
            result = disconnected();
        } else {
            synchronized (LOCK) {
                p consumed = null;
                for (p purchase : owned.keySet()) {
                    if (purchase.purchaseToken().equals(params.purchaseToken)) {
                        consumed = purchase;
                        break;
                    }
                }
                if (consumed != null) {
                    owned.remove(consumed);
                    result = ok();
                } else {
                    result = new h(8, "Item is not owned by the user.");
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    /** querySkuDetailsAsync: details built from each product id asked for. */
    public void a(final v params, final w listener) {
        final h result;
        List<u> list = null;
        if (!ready) {
            result = disconnected();
        } else {
            try {
                list = new ArrayList<>();
                for (String sku : params.skus) {
                    list.add(details(sku, params.type));
                }
                result = ok();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final List<u> details = list;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, details);
            }
        });
    }

    private static p findOwned(String sku) {
        for (p purchase : owned.keySet()) {
            if (sku.equals(purchase.productId())) {
                return purchase;
            }
        }
        return null;
    }

    private static u details(String sku, String type) throws JSONException {
        // the number at the end of the id, read as cents (gem_499 -> 4.99)
        long cents = 0;
        Matcher m = Pattern.compile("(\\d{1,9})$").matcher(sku);
        if (m.find()) {
            cents = Long.parseLong(m.group(1));
        }
        long micros = cents * 10000L;
        Currency currency;
        try {
            currency = Currency.getInstance(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            // a locale with no country has no currency
            currency = Currency.getInstance("USD");
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(currency);
        JSONObject json = new JSONObject();
        json.put("productId", sku);
        json.put("type", type);
        json.put("title", sku);
        json.put("description", sku);
        json.put("price", format.format(micros / 1000000.0));
        json.put("price_amount_micros", micros);
        json.put("price_currency_code", currency.getCurrencyCode());
        return new u(json.toString());
    }

    private static h ok() {
        return new h(0, "");
    }

    private static h disconnected() {
        return new h(-1, "Service disconnected.");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
