// Stand-in for AppsFlyer's purchase connector PurchaseClient: keeps its settings and logs when it
// starts observing; it sees no transactions here (there is no store).
package com.appsflyer.api;

import android.content.Context;
import android.util.Log;

public class PurchaseClient {

    private final Store store;
    private final boolean autoLogInApps;
    private final boolean logSubscriptions;

    private PurchaseClient(Store store, boolean autoLogInApps, boolean logSubscriptions) {
        this.store = store;
        this.autoLogInApps = autoLogInApps;
        this.logSubscriptions = logSubscriptions;
    }

    /**
     * Only logs the settings here, while the real client connects to Google Play Billing and
     * reports the purchases it sees to AppsFlyer.
     */
    public void startObservingTransactions() {
        Log.d("PurchaseClient", "startObservingTransactions store=" + store + " inApps=" + autoLogInApps + " subscriptions=" + logSubscriptions);
    }

    public static class Builder {

        private final Store store;
        private boolean autoLogInApps;
        private boolean logSubscriptions;

        public Builder(Context context, Store store) {
            this.store = store;
        }

        public Builder autoLogInApps(boolean autoLogInApps) {
            this.autoLogInApps = autoLogInApps;
            return this;
        }

        public Builder logSubscriptions(boolean logSubscriptions) {
            this.logSubscriptions = logSubscriptions;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(store, autoLogInApps, logSubscriptions);
        }
    }
}
