// Stand-in for Play Billing's PurchasesUpdatedListener (shortened name r).
package com.android.billingclient.api;

import java.util.List;

public interface r {
    void onPurchasesUpdated(h billingResult, List<p> purchases);
}
