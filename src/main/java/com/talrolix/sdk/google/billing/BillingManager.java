package com.talrolix.sdk.google.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.d;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.p;
import com.android.billingclient.api.r;
import com.android.billingclient.api.u;
import com.android.billingclient.api.v;
import com.android.billingclient.api.w;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.uitl.CrzyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to it through BillingClient
 * and caches temporary states/data if needed
 */
@SuppressWarnings("deprecation")
public class BillingManager implements r {
  private static final String TAG = "BillingManager";
  /**
   * getBillingClientResponseCode reports -1 until the first setup callback arrives.
   */
  public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

  private d mBillingClient;
  private final Activity mActivity;
  private final List<p> mPurchases = new ArrayList<>();

  /**
   * Created lazily on the first consume. Tokens are never removed, so each token is consumed at
   * most once per manager.
   */
  private Set<String> mTokensToBeConsumed;

  private final BillingUpdatesListener mBillingUpdatesListener;

  private boolean mIsServiceConnected;
  private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

  private BillingQueryPurchaseListener mBillingQueryPurchaseListener;

  /**
   * This key is static, so every instance uses the key loaded by the most recently constructed
   * manager.
   */
  private static String BASE_64_ENCODED_PUBLIC_KEY = null;

  /**
   * Listener to the updates that happen when purchases list was updated or consumption of the
   * item was finished
   */
  public interface BillingUpdatesListener {
    void onBillingClientSetupFinished();
    void onConsumeFinished(String token, int result);
    void onPurchasesUpdated(List<p> purchases);
    void onUserCancel();
    void timeout();
    void billingUnavaible();
    void connectFailed();
    void itemAlreadyOwned();
  }

  /**
   * Listener for the Billing client state to become connected
   */
  public interface ServiceConnectedListener {
    void onServiceConnected(int resultCode);
  }

  /**
   * Setup starts at once. onBillingClientSetupFinished fires only if setup returns 0.
   */
  public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
    CrzyLog.d(TAG, "Creating Billing client.");
    mActivity = activity;
    mBillingUpdatesListener = updatesListener;
    mBillingClient = d.a(activity).a(this).a().b();
    // If the string resource base_64_public_key is missing, getIdentifier returns 0 and getString
    // throws Resources.NotFoundException.
    int b64Key = activity.getResources().getIdentifier("base_64_public_key", "string", activity.getPackageName());
    BASE_64_ENCODED_PUBLIC_KEY = activity.getResources().getString(b64Key);
    CrzyLog.d(TAG, "Starting setup.");

    // Start setup. This is asynchronous and the specified listener will be called
    // once setup completes.
    // It also starts to report all the new purchases through onPurchasesUpdated() callback.
    startServiceConnection(new Runnable() {
      @Override
      public void run() {
        // Notifying the listener that billing client is ready
        mBillingUpdatesListener.onBillingClientSetupFinished();
      }
    });
  }

  public Context getContext() {
      return mActivity;
  }

  /**
   * Runs the request now if connected, otherwise reconnects first. The request runs only when
   * setup returns 0, so any other code drops it.
   */
  private void executeServiceRequest(Runnable runnable) {
    if (mIsServiceConnected) {
      if(runnable != null) {
        runnable.run();
      }
    } else {
      startServiceConnection(runnable);
    }
  }

  /**
   * On destroy
   */
  public void destroy() {
    CrzyLog.d(TAG, "Destroying the manager.");

    // The client is released and cleared whether or not it is ready.
    // Once it is null, queryPurchases and consumePurchasedItemAsync show the retry toast instead
    // of calling it.
    if (mBillingClient != null) {
      mBillingClient.a();
      mBillingClient = null;
    }
  }

  /**
   * Start a purchase flow

   * @param skuId The SKU to be purchased
   * @param extraParams extra params
   */
  public void initiatePurchaseFlow(final String skuId, final String extraParams) {
    initiatePurchaseFlow(skuId, null, extraParams);
  }

  /**
   * 查询是否支持订阅
   */
  public boolean areSubscriptionsSupported() {
    // Only 0 counts as supported. Any other code is logged and yields false.
    int responseCode = mBillingClient.a("subscriptions").a();
    if (responseCode != 0) {
      CrzyLog.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
    }
    return responseCode == 0;
  }

  /**
   * 查询是否支持  per item subscription upgrade
   */
  public boolean areSubscriptionUpdateSupported() {
    int responseCode = mBillingClient.a("subscriptionsUpdate").a();
    if (responseCode != 0) {
      CrzyLog.w(TAG, "areSubscriptionUpdateSupported() got an error response: " + responseCode);
    }
    return responseCode == 0;
  }

  /**
   * 启动支付流程
   * @param oldSkus 旧的 SKU 列表，只用于日志
   * @param productId The SKU to be purchased
   * @param extraParams extra params
   */
  public void initiatePurchaseFlow(final String productId, final ArrayList<String> oldSkus, final String extraParams) {
      CrzyLog.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
      CrzyLog.d(TAG, "Launching in-app purchase flow. SKU =  " + productId);

      // Details come from the application cache keyed by productId, so that cache must hold this
      // product before purchasing.
      u productDetails = TalroLixApplication.getApplication().getSkusWithSkuDetails().get(productId);
      g purchaseParams = g.a().a(productDetails).a();

      // This result is only logged. The purchase outcome arrives later through onPurchasesUpdated.
      h responseCode = mBillingClient.a(mActivity, purchaseParams);
      Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode.a()+" " + responseCode.c());
  }

  /**
   * 查看价格变化确认是否支持
   */
  public boolean arePriceChangeConfirmationSupported() {
    int responseCode = mBillingClient.a("priceChangeConfirmation").a();
    if (responseCode != 0) {
      CrzyLog.w(TAG, "arePriceChangeConfirmationSupported() got an error response: " + responseCode);
    }
    return responseCode == 0;
  }

  /**
   * 获得最近一次 billing setup 返回的请求码
   * @return response code
   */
  public int getBillingClientResponseCode() {
    return mBillingClientResponseCode;
  }

  /**
   * 0 marks the service connected and runs the pending request. 3 notifies billingUnavaible. -3
   * toasts, notifies timeout and finishes the activity. Any other code only toasts the number. The
   * code is recorded in every case.
   */
  private void startServiceConnection(final Runnable executeOnSuccess) {
    mBillingClient.a(new f() {
      @Override
      public void onBillingSetupFinished(h billingResult) {
        int responseCode = billingResult.a();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.c());
        if (responseCode == 0) {
          mIsServiceConnected = true;
          if (executeOnSuccess != null) {
            executeOnSuccess.run();
          }
        } else if (responseCode == 3) {
          if (getUnavailable() != null) {
            getUnavailable().run();
          }
        } else if (responseCode == -3) {
          if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                try {
                  Toast.makeText(mActivity,
                          mActivity.getResources().getString(R.string.connect_time_out), Toast.LENGTH_SHORT)
                          .show();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            });
          }
          if (getTimeOut() != null) {
            getTimeOut().run();
          }
          mActivity.finish();

        } else {
          if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                try {
                  Toast.makeText(mActivity, responseCode + "", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            });
          }
        }
        mBillingClientResponseCode = responseCode;
      }

      @Override
      public void onBillingServiceDisconnected() {
        Log.d(TAG, "Billing Service Disconnected");
        // Clearing the flag makes the next executeServiceRequest reconnect before it runs.
        mIsServiceConnected = false;
      }
    });
  }

  @Override
  public void onPurchasesUpdated(h result, List<p> purchases) {
    // 0 reports purchases, and 1 and 7 map to the cancel and already-owned callbacks. Other codes
    // are only logged, so the listener hears nothing.
    if (result.a() == 0) {

      for (p purchase : purchases) {
        handlePurchase(purchase);
      }
      // mPurchases is cleared only after a successful query. This list therefore holds every
      // verified purchase collected since then, not just this batch.
      mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
    } else if (result.a() == 1) {
      CrzyLog.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
      mBillingUpdatesListener.onUserCancel();
    } else if(result.a() == 7) {
      CrzyLog.i(TAG, "onPurchasesUpdated() - item already owned the purchase flow - skipping");
      mBillingUpdatesListener.itemAlreadyOwned();
    } else {
      CrzyLog.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + result.a());
    }
  }

  private void handlePurchase(p purchase) {
    // A purchase that fails verification never reaches the listener; only a log line remains.
    if (!verifyValidSignature(purchase.e(), purchase.h())) {
      CrzyLog.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
      return;
    }

    CrzyLog.d(TAG, "Got a verified purchase: " + purchase);

    mPurchases.add(purchase);
  }

  /**
   * 通过 callback 把结果拿回来
   * @param async response to successful {@code queryPurchasesAsync} call.
   */
  private void onQueryPurchases(List<p> async) {
    // mPurchases was just cleared, so the listener receives exactly the verified purchases from
    // this query.
    for (p purchase : async) {
      handlePurchase(purchase);
    }
    if (mBillingQueryPurchaseListener != null) {
      mBillingQueryPurchaseListener.queryPurchaseSuccess(mPurchases);
    }
  }

  public interface BillingQueryPurchaseListener {
    void queryPurchaseSuccess(List<p> purchases);
    void queryPurchaseFailed();
  }

  /**
   * A new runnable is built on each call. It reads mBillingQueryPurchaseListener when run, not
   * when created.
   */
  private Runnable getPurchaseFailed() {
    return new Runnable() {
      @Override
      public void run() {
        if (mBillingQueryPurchaseListener != null) {
          mBillingQueryPurchaseListener.queryPurchaseFailed();
        }
      }
    };
  }

  private Runnable getUnavailable() {
    return new Runnable() {
      @Override
      public void run() {
        mBillingUpdatesListener.billingUnavaible();
      }
    };
  }
  private Runnable getTimeOut() {
    return new Runnable() {
      @Override
      public void run() {
        mBillingUpdatesListener.timeout();
      }
    };
  }

  /**
   * 异步方式验证是否有未完成(已交款,未commit)的订单,或者有未消耗的商品
   * @param listener
   *
   */
  public void queryPurchases(BillingQueryPurchaseListener listener) {
    // The listener is stored before the null check, so it stays registered even when the query is
    // skipped.
    mBillingQueryPurchaseListener = listener;
    if (mBillingClient == null) {
      try {
        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.tips_retry), Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }
      // Any nonzero result is passed on as null, which onQueryPurchasesFinished treats as a
      // failure.
      mBillingClient.a("inapp", (billingResult, purchases) -> {
        CrzyLog.i(TAG, "Querying purchases");
        if (billingResult.a() == 0) {
          onQueryPurchasesFinished(purchases);
        } else {
          onQueryPurchasesFinished(null);
        }
      });
  }

  /**
   * Handle a callback that purchases were queried from the Billing library
   *
   * @param purchases The purchases that were queried
   */
  private void onQueryPurchasesFinished(List<p> purchases) {
    // A null list means the query failed

    if (null == purchases) {
      getPurchaseFailed().run();
      return;
    }

    Log.d(TAG, "Query inventory was successful.");

    // Rebuild the purchases list from the query result
    mPurchases.clear();
    onQueryPurchases(purchases);
  }

  /**
   * Checks if the purchase was validly signed by the developer.
   *
   * @param signedData signed data in JSON format
   * @param signature signature
   * @return valid or not
   */
  private boolean verifyValidSignature(String signedData, String signature) {
    // Sanity check that the placeholder public key has been replaced
    if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
      // This is thrown from inside handlePurchase, so it escapes the purchase callbacks instead of
      // just skipping the purchase.
      throw new RuntimeException("Please update your app's public key at: "
              + "BASE_64_ENCODED_PUBLIC_KEY");
    }

    // An IOException counts as an invalid signature, so the purchase is skipped rather than
    // failing the callback.
    try {
      return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
    } catch (IOException e) {
      CrzyLog.e(TAG, "Got an exception trying to validate a purchase: " + e);
      return false;
    }
  }

  /**
   * 异步消耗指定 token 的购买
   * @param token purchase token
   */
  public void consumePurchasedItemAsync(final String token) {

    if (mBillingClient == null) {
      try {
        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.tips_retry), Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }

    // A token already scheduled is ignored, so repeated calls for one purchase send a single
    // consume request.
    if (mTokensToBeConsumed == null) {
      mTokensToBeConsumed = new HashSet<>();
    } else if (mTokensToBeConsumed.contains(token)) {
      CrzyLog.i(TAG, "Token was already scheduled to be consumed - skipping...");
      return;
    }
    mTokensToBeConsumed.add(token);
    @SuppressWarnings("deprecation")
    j transactionListener = new j() {

      @Override
      public void onConsumeResponse(h result, String outToken) {
        // This is called for every result code. The token stays in mTokensToBeConsumed either way,
        // so calling again with a failed token does nothing.
        mBillingUpdatesListener.onConsumeFinished(outToken, result.a());
      }

    };
    // It goes through executeServiceRequest so a dropped connection is re-established first.
    executeServiceRequest(new Runnable() {

      @Override
      public void run() {
        i consumeParams = i.a()
                .a(token).a();
        mBillingClient.a(consumeParams, transactionListener);
      }

    });
  }

  /**
   * 异步查询商品库里 sku 列表的商品信息
   * @param itemType 只能是{subs,inapp}
   * @param skuList 列表
   * @param listener 查询库存返回之后的 call back
   */
  public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                   final w listener) {
    // Creating a runnable from the request so it can run after reconnecting if needed
    executeServiceRequest(new Runnable() {
      @Override
      public void run() {
        v skuDetailsParams = v.a()
                .a(skuList).a(itemType).a();
        // Results are forwarded unchanged, failures included, so the caller must check
        // billingResult itself. listener must be non-null.
        mBillingClient.a(skuDetailsParams,
                new w() {
                  @Override
                  public void onSkuDetailsResponse(h billingResult, List<u> skuDetailsList) {
                    listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                  }
                });
      }
    });
  }
}
