// Stand-in for Play Billing's SkuDetailsParams (shortened name v): the product ids and their type.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class v {
    final List<String> skus;
    final String type;

    private v(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus;
        private String type;

        /** setSkusList */
        public Builder a(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        /** setType */
        public Builder a(String type) {
            this.type = type;
            return this;
        }

        /** build */
        public v a() {
            return new v(skus, type);
        }
    }
}
