// Stand-in for Huawei HMS IAP InAppPurchaseData: reads a purchase's JSON (productId,
// purchaseToken, purchaseState; a missing state reads as -1).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {

    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.productId = object.optString("productId", null);
        this.purchaseToken = object.optString("purchaseToken", null);
        this.purchaseState = object.optInt("purchaseState", -1);
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
