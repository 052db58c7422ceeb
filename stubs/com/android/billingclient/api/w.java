// Stand-in for Play Billing's SkuDetailsResponseListener (shortened name w).
package com.android.billingclient.api;

import java.util.List;

public interface w {
    void onSkuDetailsResponse(h billingResult, List<u> skuDetailsList);
}
