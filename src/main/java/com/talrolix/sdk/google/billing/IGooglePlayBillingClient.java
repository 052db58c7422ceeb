/*
 * Contract for a Google Play billing client: starting a payment, reporting order verification
 * results, querying SKUs and purchases, and teardown, with access to its BillingManager.
 */
package com.talrolix.sdk.google.billing;

import java.util.List;

public interface IGooglePlayBillingClient {
  BillingManager getMBillingManager();
  boolean isBillingManagerInited();
  void pay(String productId, String extraParams);
  void showAlertDialog();
  void verifyOrderSuccess(String orderId, String purchaseToken);
  void verifyOrderFailed();
  void querySkuList(List<String> skuList);
  void checkPurchasedItem();
  void checkPurchasedOrders();
  void onDestroy();
}
