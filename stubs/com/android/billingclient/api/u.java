// Stand-in for Play Billing's SkuDetails (shortened name u): a product's details, read from its
// JSON (productId, type, title, description, price, price_amount_micros, price_currency_code).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class u {
    private final String originalJson;
    private final JSONObject parsedJson;

    public u(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.parsedJson = new JSONObject(jsonSkuDetails);
    }

    /** getDescription */
    public String b() {
        return parsedJson.optString("description");
    }

    /** getOriginalJson */
    public String c() {
        return originalJson;
    }

    /** getPrice */
    public String d() {
        return parsedJson.optString("price");
    }

    /** getPriceCurrencyCode */
    public String e() {
        return parsedJson.optString("price_currency_code");
    }

    /** getSku */
    public String f() {
        return parsedJson.optString("productId");
    }

    /** getTitle */
    public String g() {
        return parsedJson.optString("title");
    }

    String type() {
        return parsedJson.optString("type");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
