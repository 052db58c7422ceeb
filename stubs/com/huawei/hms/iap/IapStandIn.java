// Stand-in state for Huawei HMS IAP (not part of the real SDK): the store's side of purchases.
// Nothing is paid or owned unless a test's own call sets it: setPurchase makes the next payment
// of that product succeed (it is then owned), reset clears both. The purchase JSON must hold
// "productId" and "purchaseToken".
package com.huawei.hms.iap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IapStandIn {

    // Extras of the payment screen intent, and of the result intent handed back to the app.
    public static final String ACTION_PAY = "com.huawei.hms.iap.PAY";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_PRICE_TYPE = "priceType";
    public static final String EXTRA_RETURN_CODE = "returnCode";

    static final class Purchase {
        final String productId;
        final String purchaseToken;
        final String data;
        final String signature;

        Purchase(String data, String signature) {
            try {
                JSONObject object = new JSONObject(data);
                this.productId = object.getString("productId");
                this.purchaseToken = object.getString("purchaseToken");
            } catch (JSONException e) {
                throw new IllegalArgumentException("purchase data needs productId and purchaseToken", e);
            }
            this.data = data;
            this.signature = signature;
        }
    }

    private static final Map<String, Purchase> pending = new HashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    public static synchronized void setPurchase(String inAppPurchaseData, String signature) {
        Purchase purchase = new Purchase(inAppPurchaseData, signature);
        pending.put(purchase.productId, purchase);
    }

    public static synchronized void reset() {
        pending.clear();
        owned.clear();
    }

    // The payment of this product succeeds once if a purchase was set for it; it is then owned.
    static synchronized Purchase pay(String productId) {
        Purchase purchase = productId == null ? null : pending.remove(productId);
        if (purchase != null) {
            owned.put(purchase.purchaseToken, purchase);
        }
        return purchase;
    }

    static synchronized boolean isOwned(String productId) {
        for (Purchase purchase : owned.values()) {
            if (purchase.productId.equals(productId)) {
                return true;
            }
        }
        return false;
    }

    static synchronized List<Purchase> owned() {
        return new ArrayList<>(owned.values());
    }

    static synchronized Purchase consume(String purchaseToken) {
        return purchaseToken == null ? null : owned.remove(purchaseToken);
    }
}
