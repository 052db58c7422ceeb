// Stand-in for Play Billing's BillingResult (shortened name h): a response code and a debug
// message. Codes used here: 0 OK, 1 USER_CANCELED, 5 DEVELOPER_ERROR, 7 ITEM_ALREADY_OWNED,
// 8 ITEM_NOT_OWNED, -1 SERVICE_DISCONNECTED.
package com.android.billingclient.api;

public class h {
    private final int responseCode;
    private final String debugMessage;

    public h(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** getResponseCode */
    public int a() {
        return responseCode;
    }

    /** getDebugMessage */
    public String c() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult{" + responseCode + ", " + debugMessage + "}";
    }
}
