// Stand-in for Play Billing's ConsumeResponseListener (shortened name j).
package com.android.billingclient.api;

public interface j {
    void onConsumeResponse(h billingResult, String purchaseToken);
}
