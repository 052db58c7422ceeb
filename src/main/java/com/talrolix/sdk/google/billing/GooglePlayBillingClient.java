package com.talrolix.sdk.google.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.h;
import com.android.billingclient.api.p;
import com.android.billingclient.api.u;
import com.android.billingclient.api.w;
import com.talrolix.sdk.R;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.TalroLixSDKClient;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.PurchaseInfoStorage;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.google.billing.bean.CrzyPayOrder;
import com.talrolix.sdk.google.billing.bean.CrzyPayOrderRequest;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.IGoogleBilllingJsApi;
import com.talrolix.sdk.web.IWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Google Play in-app purchase flow for consumables, the twin of HuaWeiIAPClient: product prices
 * and purchases reach the H5 page through the js api, and pay results reach the app handler
 * (what 8 success with the purchase token, 9 failure). A purchase is only reported when its
 * signature verifies, and only consumed after the server has accepted it.
 */
public class GooglePlayBillingClient extends BaseGPlayBillingClient implements BillingManager.BillingUpdatesListener {
  private static final String TAG = "GooglePlayBillingClient";

  private Activity activity;
  /**
   * Set in the constructor and never replaced.
   */
  private BillingManager mBillingManager;
  private IGoogleBilllingJsApi iJsApi;
  private IWebViewActivity.IGoolgePlayBillingInitListener initListener;
  /**
   * Read once in the constructor. With no user, purchases are neither saved nor matched against
   * saved records.
   */
  private User user;
  /**
   * Order number of the latest pay; a purchase reported by the store is saved under it.
   */
  private String orderNo;
  /**
   * The manager hands back every verified purchase it has seen, so each token is reported once.
   */
  private final Set<String> reportedTokens = new HashSet<>();

  public GooglePlayBillingClient() {
    this(null);
  }

  /**
   * Connects to the store at once; the listener gets initSuccess when the connection is ready.
   */
  public GooglePlayBillingClient(IWebViewActivity.IGoolgePlayBillingInitListener listener) {
    this.initListener = listener;
    this.activity = TalroLixSDKClient.getInstanceInternal().getActivity();
    this.user = AccountManager.getInstance().getUser();
    mBillingManager = new BillingManager(activity, this);
  }

  @Override
  public void setJsApi(IGoogleBilllingJsApi api) {
    this.iJsApi = api;
  }

  @Override
  public void setiGoolgePlayBillingInitListener(IWebViewActivity.IGoolgePlayBillingInitListener listener) {
    this.initListener = listener;
    // Already connected: the setup callback will not come again
    if (listener != null && isBillingManagerInited()) {
      listener.initSuccess(this);
    }
  }

  @Override
  public BillingManager getMBillingManager() {
    return mBillingManager;
  }

  @Override
  public boolean isBillingManagerInited() {
    // 0 is the Play Billing OK response code.
    return mBillingManager != null && mBillingManager.getBillingClientResponseCode() == 0;
  }

  @Override
  public void pay(final String productId, final String orderNo) {
    CrzyLog.d(TAG, "pay productId = " + productId + " orderNo = " + orderNo);
    // Stored before the flow starts, so purchases that come back are saved under this order.
    this.orderNo = orderNo;
    // A flow started before the store connection is ready fails silently, so a new client connects first
    if (isBillingManagerInited() && TalroLixApplication.getApplication().getSkusWithSkuDetails().get(productId) != null) {
      mBillingManager.initiatePurchaseFlow(productId, orderNo);
      return;
    }
    // The purchase flow needs the product details, so they are fetched first
    List<String> skuList = new ArrayList<>();
    skuList.add(productId);
    // The callback runs after every response, success or not. So missing details still send
    // failure (code 0) to the page.
    querySkuDetails(skuList, new Runnable() {
      @Override
      public void run() {
        if (TalroLixApplication.getApplication().getSkusWithSkuDetails().get(productId) != null) {
          mBillingManager.initiatePurchaseFlow(productId, orderNo);
        } else {
          CrzyLog.w(TAG, "pay: no details for " + productId);
          payCallback(0, new HashMap<String, Object>());
        }
      }
    });
  }

  @Override
  public void showAlertDialog() {
    if (activity == null) {
      return;
    }
    // Posted to the UI thread, so callers on any thread can show the dialog.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        new AlertDialog.Builder(activity)
            .setTitle(R.string.google_pay_fail_title)
            .setMessage(R.string.google_pay_fail_message)
            .setPositiveButton(android.R.string.ok, null)
            .show();
      }
    });
  }

  /**
   * Called when the server accepted the purchase: the first argument is the purchase token
   * (JsApi passes payToken, orderNo).
   */
  @Override
  public void verifyOrderSuccess(String purchaseToken, String orderNo) {
    // With a null token, nothing is consumed and no message is sent.
    if (purchaseToken == null) {
      return;
    }
    CrzyLog.d(TAG, "verifyOrderSuccess purchaseToken = " + purchaseToken + " orderNo = " + orderNo);
    // Consumed only after the server accepted it. Until then the purchase stays owned and can be
    // found again.
    mBillingManager.consumePurchasedItemAsync(purchaseToken);
    if (user != null) {
      // Must match the key built in onPurchasesUpdated. User 7, token abc, order A1 gives
      // 7|abc|A1.
      PurchaseInfoStorage.getInstance().removeSingle(user.getUserId() + "|" + purchaseToken + "|" + orderNo);
    }
    Message message = new Message();
    message.what = 8;
    message.obj = purchaseToken;
    TalroLixApplication.getApplication().getHandler().sendMessage(message);
  }

  @Override
  public void verifyOrderFailed() {
    Message message = new Message();
    // No token is sent, and the saved record stays for checkPurchasedOrders.
    message.what = 9;
    TalroLixApplication.getApplication().getHandler().sendMessage(message);
    CrzyLog.d(TAG, "verifyOrderFailed");
  }

  /**
   * Fetches the products' details into the application cache and sends each price to the page.
   */
  @Override
  public void querySkuList(List<String> skuList) {
    querySkuDetails(skuList, null);
  }

  /**
   * With then set, no prices go to the page and then runs once after the response. With then null,
   * each price is sent, or one failure if nothing came back.
   */
  private void querySkuDetails(List<String> skuList, final Runnable then) {
    mBillingManager.querySkuDetailsAsync("inapp", skuList, new w() {
      @Override
      public void onSkuDetailsResponse(h billingResult, List<u> skuDetailsList) {
        CrzyLog.d(TAG, "onSkuDetailsResponse " + billingResult.a() + " " + billingResult.c());
        // A null or empty list counts as a failure.
        if (billingResult.a() == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
          for (u skuDetails : skuDetailsList) {
            // Keyed by the same value sent to the page as productId, which pay looks up.
            TalroLixApplication.getApplication().getSkusWithSkuDetails().put(skuDetails.f(), skuDetails);
            if (then == null) {
              getProductPriceInfoCallSuccessed(skuDetails);
            }
          }
        } else if (then == null) {
          getProductPriceInfoCallFailed();
        }
        if (then != null) {
          then.run();
        }
      }
    });
  }

  /**
   * Owned purchases left unconsumed: those with a saved order wait for checkPurchasedOrders,
   * the others are consumed so the product can be bought again.
   */
  @Override
  public void checkPurchasedItem() {
    mBillingManager.queryPurchases(new BillingManager.BillingQueryPurchaseListener() {
      @Override
      public void queryPurchaseSuccess(List<p> purchases) {
        // With no user, the set is empty, so every owned purchase is consumed.
        Set<String> saved = user == null ? new HashSet<String>() : PurchaseInfoStorage.getInstance().getPurchaseOrderNos(user.getUserId());
        for (p purchase : purchases) {
          String token = getPurchaseToken(purchase);
          // Skipped when the token appears in a saved record, so the server sees it before it is
          // consumed.
          if (TextUtils.isEmpty(token) || hasRecord(saved, token)) {
            continue;
          }
          CrzyLog.d(TAG, "consume left purchase " + token);
          mBillingManager.consumePurchasedItemAsync(token);
        }
      }

      @Override
      public void queryPurchaseFailed() {
        CrzyLog.w(TAG, "queryPurchaseFailed");
      }
    });
  }

  /**
   * Sends every saved userId|purchaseToken|orderNo record to the server; a record the server
   * accepts (code 1) is consumed and removed, any other stays for the next start.
   */
  @Override
  public void checkPurchasedOrders() {
    if (user == null) {
      return;
    }
    // Records with fewer than three parts are skipped and stay stored.
    Set<String> purchaseSets = PurchaseInfoStorage.getInstance().getPurchaseOrderNos(user.getUserId());
    for (String orderInfo : purchaseSets) {
      // split takes a regex, so the bar is escaped. An unescaped "|" would split between every
      // character.
      String[] info = orderInfo.split("\\|");
      if (info.length >= 3) {
        checkOrder(orderInfo, info[1], info[2]);
      }
    }
  }

  private void checkOrder(final String record, final String purchaseToken, String orderNo) {
    CrzyLog.d(TAG, "checkOrder purchaseToken = " + purchaseToken + " orderNo = " + orderNo);
    CrzyPayOrderRequest request = new CrzyPayOrderRequest(orderNo, purchaseToken);
    // user is not null here, because checkPurchasedOrders returns without one.
    TalroLixApplication.getApplication().getMissionService().verifyGooglePlayIAP(request, CrzyUtils.createHeader(user.getAccessToken(), request.toJson()))
        .enqueue(new retrofit2.Callback<CrzyPayOrder>() {
          @Override
          public void onResponse(Call<CrzyPayOrder> call, Response<CrzyPayOrder> response) {
            // All three are needed: HTTP 200, a body, and code 1. Anything else keeps the record.
            if (response.code() == 200 && response.body() != null && response.body().code == 1) {
              CrzyLog.d(TAG, "verifyGooglePlayIAP success");
              if (mBillingManager != null) {
                mBillingManager.consumePurchasedItemAsync(purchaseToken);
              }
              // Removes the exact string that was read, whatever the current order number is.
              PurchaseInfoStorage.getInstance().removeSingle(record);
            } else {
              CrzyLog.w(TAG, "verifyGooglePlayIAP refused, code = " + response.code());
            }
          }

          @Override
          public void onFailure(Call<CrzyPayOrder> call, Throwable t) {
            // The record stays stored, so the next check sends it again.
            CrzyLog.w(TAG, "verifyGooglePlayIAP onFailure " + t.getMessage());
            if (activity != null) {
              Toast.makeText(activity, activity.getResources().getString(R.string.pay_retry_tips), Toast.LENGTH_SHORT).show();
            }
          }
        });
  }

  @Override
  public void onDestroy() {
    if (mBillingManager != null) {
      mBillingManager.destroy();
    }
  }

  @Override
  public void onBillingClientSetupFinished() {
    CrzyLog.d(TAG, "onBillingClientSetupFinished");
    // A listener set after this point gets initSuccess from setiGoolgePlayBillingInitListener
    // instead.
    if (initListener != null) {
      initListener.initSuccess(this);
    }
  }

  @Override
  public void onConsumeFinished(String token, int result) {
    // The result is only logged; nothing is retried here.
    CrzyLog.d(TAG, "onConsumeFinished token = " + token + " result = " + result);
  }

  /**
   * Verified purchases: each new one is saved under the current order, then sent to the page,
   * which has the server check it and answers with verifyOrderSuccess or verifyOrderFailed.
   */
  @Override
  public void onPurchasesUpdated(List<p> purchases) {
    // True once any purchase in this call has reached the page.
    boolean reported = false;
    for (p purchase : purchases) {
      String token = getPurchaseToken(purchase);
      if (TextUtils.isEmpty(token) || reportedTokens.contains(token)) {
        continue;
      }
      // Added before parsing, so a purchase whose details fail to parse is not tried again.
      reportedTokens.add(token);
      if (user != null) {
        // Saved first, so a crash before the server answers leaves a record for checkPurchasedOrders
        PurchaseInfoStorage.getInstance().savePurchaseOrderNos(user.getUserId() + "|" + token + "|" + orderNo);
      }
      try {
        HashMap<String, Object> map = new HashMap<>();
        map.put("inAppPurchaseDetails", new JSONObject(purchase.e()));
        map.put("inAppDataSignature", purchase.h());
        map.put("orderNo", orderNo);
        // Code 1 is success. The page answers through verifyOrderSuccess or verifyOrderFailed.
        payCallback(1, map);
        reported = true;
      } catch (JSONException e) {
        CrzyLog.e(TAG, "onPurchasesUpdated", e);
      }
    }
    // Nothing verified (a bad signature is dropped by the manager): the pay failed
    if (!reported) {
      payCallback(0, new HashMap<String, Object>());
    }
  }

  @Override
  public void onUserCancel() {
    CrzyLog.d(TAG, "onUserCancel");
    // Code 2 tells the page the user cancelled, apart from failure (0).
    payCallback(2, new HashMap<String, Object>());
    if (initListener != null) {
      initListener.dismissDialog();
    }
  }

  @Override
  public void timeout() {
    CrzyLog.w(TAG, "timeout");
    // Setup failures only close the page's dialog. Nothing is sent to the page.
    setupFailed();
  }

  @Override
  public void billingUnavaible() {
    CrzyLog.w(TAG, "billingUnavaible");
    setupFailed();
  }

  @Override
  public void connectFailed() {
    CrzyLog.w(TAG, "connectFailed");
    setupFailed();
  }

  /**
   * An earlier purchase of this product is still unconsumed: clear leftovers and let the page
   * offer a retry.
   */
  @Override
  public void itemAlreadyOwned() {
    CrzyLog.w(TAG, "itemAlreadyOwned");
    // Failure goes to the page at once, without waiting for the consumes to finish.
    checkPurchasedItem();
    payCallback(0, new HashMap<String, Object>());
  }

  private void setupFailed() {
    if (initListener != null) {
      initListener.dismissDialog();
    }
  }

  private boolean hasRecord(Set<String> records, String token) {
    for (String record : records) {
      // Bars on both sides match the token only as the middle field, not inside a user id, an
      // order number or a longer token.
      if (record.contains("|" + token + "|")) {
        return true;
      }
    }
    return false;
  }

  private String getPurchaseToken(p purchase) {
    try {
      // optString gives "" for a missing key, which callers skip like null.
      return new JSONObject(purchase.e()).optString("purchaseToken");
    } catch (JSONException e) {
      CrzyLog.e(TAG, "getPurchaseToken", e);
      return null;
    }
  }

  private void payCallback(int code, HashMap<String, Object> map) {
    // With no js api set, the result is dropped.
    if (iJsApi != null) {
      iJsApi.googleBiilingCallback("js_call_pay_googlebilling", CrzyUtils.getCallback2H5Data(code, map));
    }
  }

  /**
   * 将获取的商品信息回传给H5页面
   */
  private void getProductPriceInfoCallSuccessed(u skuDetails) {
    if (iJsApi != null) {
      HashMap<String, Object> map = new HashMap<>();
      map.put("price", skuDetails.d());
      map.put("currencyCode", skuDetails.e());
      map.put("description", skuDetails.b());
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("productId", skuDetails.f());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      map.put("anotherInfo", jsonObject);
      iJsApi.googleBiilingCallback("js_call_get_product_price_info", CrzyUtils.getCallback2H5Data(1, map));
    }
  }

  /**
   * 获取商品价格失败
   */
  private void getProductPriceInfoCallFailed() {
    if (iJsApi != null) {
      HashMap<String, Object> map = new HashMap<>();
      // Code 0 is sent both in the map and as the result.
      map.put("code", 0);
      iJsApi.googleBiilingCallback("js_call_get_product_price_info", CrzyUtils.getCallback2H5Data(0, map));
    }
  }
}
