// Stand-in for Play Billing's BillingClientStateListener (shortened name f).
package com.android.billingclient.api;

public interface f {
    void onBillingSetupFinished(h billingResult);

    void onBillingServiceDisconnected();
}
