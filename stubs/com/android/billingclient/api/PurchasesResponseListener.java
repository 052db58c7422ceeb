// Stand-in for Play Billing's PurchasesResponseListener (the code never names it: it is the
// lambda passed to the billing client's queryPurchasesAsync, d.a(String, ...)).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(h billingResult, List<p> purchases);
}
