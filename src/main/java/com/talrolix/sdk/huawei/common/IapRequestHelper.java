/*
 * Wraps Huawei IapClient calls in static methods that forward each outcome to one of the SDK's
 * callback interfaces. Each request method builds its request object and starts the call on the
 * given IapClient. It attaches a success listener, then a failure listener, to the returned value
 * and returns at once. The success path calls the callback's onSuccess with the result, and the
 * failure path calls onFail with the exception. consumeOwnedPurchase takes no callback and only
 * logs. startResolutionForResult opens whatever screen a status carries.
 */
package com.talrolix.sdk.huawei.common;

import android.app.Activity;
import android.content.IntentSender;

import com.talrolix.sdk.huawei.callback.IsEnvReadyCallback;
import com.talrolix.sdk.huawei.callback.ProductInfoCallback;
import com.talrolix.sdk.huawei.callback.PurchaseIntentResultCallback;
import com.talrolix.sdk.huawei.callback.QueryPurchasesCallback;
import com.talrolix.sdk.uitl.CrzyLog;
import com.huawei.a.a.f;
import com.huawei.a.a.g;
import com.huawei.a.a.i;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

/**
 * Huawei IAP requests: each builds its request, runs the IapClient task and hands the result or
 * the exception to its callback.
 */
public class IapRequestHelper {
    private static final String TAG = "IapRequestHelper";

    /**
     * Whether the IAP environment can be used (signed-in account, supported region).
     */
    public static void isEnvReady(IapClient mClient, final IsEnvReadyCallback callback) {
        CrzyLog.i(TAG, "call isEnvReady");
        // isEnvReady takes no request object; its outcome arrives later through the listeners,
        // after this method has already returned.
        i<IsEnvReadyResult> task = mClient.isEnvReady();
        task.addOnSuccessListener(new g<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                CrzyLog.i(TAG, "isEnvReady, success");
                // The IsEnvReadyResult itself is not passed on; the callback only learns that the
                // check succeeded.
                callback.onSuccess();
            }
        }).addOnFailureListener(new f() {
            @Override
            public void onFailure(Exception e) {
                CrzyLog.e(TAG, "isEnvReady, fail");
                // The exception reaches the callback unchanged, so the caller is the one to
                // inspect it.
                callback.onFail(e);
            }
        });
    }

    /**
     * Details (name, price, currency) of the given products.
     */
    public static void obtainProductInfo(IapClient iapClient, final List<String> productIds, int type, final ProductInfoCallback callback) {
        CrzyLog.i(TAG, "call obtainProductInfo");
        ProductInfoReq req = new ProductInfoReq();
        // type goes through unchanged as the request's price type, as it does in the other request
        // methods.
        req.setPriceType(type);
        req.setProductIds(productIds);
        i<ProductInfoResult> task = iapClient.obtainProductInfo(req);
        task.addOnSuccessListener(new g<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                CrzyLog.i(TAG, "obtainProductInfo, success");
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new f() {
            @Override
            public void onFailure(Exception e) {
                CrzyLog.e(TAG, "obtainProductInfo, fail");
                callback.onFail(e);
            }
        });
    }

    /**
     * Purchases of the given price type the user owns and has not consumed.
     */
    public static void obtainOwnedPurchases(IapClient iapClient, int type, final QueryPurchasesCallback callback) {
        CrzyLog.i(TAG, "call obtainOwnedPurchases");
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(type);
        i<OwnedPurchasesResult> task = iapClient.obtainOwnedPurchases(req);
        task.addOnSuccessListener(new g<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                CrzyLog.i(TAG, "obtainOwnedPurchases, success");
                // The whole OwnedPurchasesResult is forwarded; reading and checking the purchase
                // data is left to the callback.
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new f() {
            @Override
            public void onFailure(Exception e) {
                CrzyLog.e(TAG, "obtainOwnedPurchases, fail");
                callback.onFail(e);
            }
        });
    }

    /**
     * Starts the purchase of a product; the result's status carries the pay screen.
     */
    public static void createPurchaseIntent(IapClient iapClient, String productId, int type, final PurchaseIntentResultCallback callback) {
        CrzyLog.i(TAG, "call createPurchaseIntent");
        PurchaseIntentReq req = new PurchaseIntentReq();
        // The product id and the price type together pick the product; the result is forwarded
        // whole, so the callback can pass its status on to startResolutionForResult.
        req.setProductId(productId);
        req.setPriceType(type);
        i<PurchaseIntentResult> task = iapClient.createPurchaseIntent(req);
        task.addOnSuccessListener(new g<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                CrzyLog.i(TAG, "createPurchaseIntent, success");
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new f() {
            @Override
            public void onFailure(Exception e) {
                CrzyLog.e(TAG, "createPurchaseIntent, fail");
                callback.onFail(e);
            }
        });
    }

    /**
     * Consumes a delivered purchase so the product can be bought again; the outcome is logged.
     */
    public static void consumeOwnedPurchase(IapClient iapClient, String purchaseToken) {
        CrzyLog.i(TAG, "call consumeOwnedPurchase");
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // Only the purchase token is set to identify what to consume.
        req.setPurchaseToken(purchaseToken);
        i<ConsumeOwnedPurchaseResult> task = iapClient.consumeOwnedPurchase(req);
        task.addOnSuccessListener(new g<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Success and failure are only logged, so the caller cannot react to either; the
                // result object is not read.
                CrzyLog.i(TAG, "consumeOwnedPurchase success");
            }
        }).addOnFailureListener(new f() {
            @Override
            public void onFailure(Exception e) {
                CrzyLog.e(TAG, "consumeOwnedPurchase fail, " + e.getMessage());
            }
        });
    }

    /**
     * Opens the screen a status asks the user to go through; its result comes back to the
     * activity under requestCode.
     */
    public static void startResolutionForResult(Activity activity, Status status, int reqCode) {
        // A null status, a status without a resolution and a failed send are each logged and
        // dropped, and in none of these cases does the caller get a signal.
        if (status == null) {
            CrzyLog.e(TAG, "status is null");
            return;
        }
        if (status.hasResolution()) {
            try {
                // The screen's result returns to the activity's onActivityResult with reqCode,
                // where the caller has to match it.
                status.startResolutionForResult(activity, reqCode);
            } catch (IntentSender.SendIntentException exp) {
                CrzyLog.e(TAG, exp.getMessage());
            }
        } else {
            CrzyLog.e(TAG, "intent is null");
        }
    }
}
