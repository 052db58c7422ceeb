// Stand-in for Play Billing's ConsumeParams (shortened name i): the token of the purchase to consume.
package com.android.billingclient.api;

public class i {
    final String purchaseToken;

    private i(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        /** setPurchaseToken */
        public Builder a(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** build */
        public i a() {
            return new i(purchaseToken);
        }
    }
}
