// Stand-in for Play Billing's BillingFlowParams (shortened name g): the SKU a purchase flow is for.
package com.android.billingclient.api;

public class g {
    final u skuDetails;

    private g(u skuDetails) {
        this.skuDetails = skuDetails;
    }

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private u skuDetails;

        /** setSkuDetails */
        public Builder a(u skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /** build */
        public g a() {
            return new g(skuDetails);
        }
    }
}
