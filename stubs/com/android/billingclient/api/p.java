// Stand-in for Play Billing's Purchase (shortened name p): a purchase's JSON (productId,
// purchaseToken, orderId, ...) and its signature, as given. A test makes one and queues it with
// d.queuePurchase; the stand-in store never makes one itself.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class p {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public p(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    /** getOriginalJson */
    public String e() {
        return originalJson;
    }

    /** getSignature */
    public String h() {
        return signature;
    }

    String productId() {
        return parsedJson.optString("productId");
    }

    String purchaseToken() {
        return parsedJson.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
