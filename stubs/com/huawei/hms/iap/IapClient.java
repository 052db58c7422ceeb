// Stand-in for Huawei HMS IapClient. It answers unpaid: the environment is ready, product info is
// built from the product ids asked for (the id as name, no description or price), a purchase
// intent opens a payment screen whose result reads as cancelled, and nothing is owned, unless a
// test's own call to IapStandIn sets a purchase. Owned purchases can be consumed once.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.huawei.a.a.CompletedTask;
import com.huawei.a.a.i;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

public class IapClient {

    private static final String TAG = "IapClient";

    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
    }

    // The real client binds to HMS for this activity; here the store's state is IapStandIn.
    IapClient(Activity activity) {
    }

    public i<IsEnvReadyResult> isEnvReady() {
        Log.d(TAG, "isEnvReady");
        // Always ready here; real HMS fails this when no Huawei ID is signed in.
        return CompletedTask.ofResult(new IsEnvReadyResult());
    }

    public i<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        Log.d(TAG, "obtainProductInfo " + req.getProductIds());
        if (req.getProductIds() == null || req.getProductIds().isEmpty()) {
            return failure(OrderStatusCode.ORDER_STATE_PARAM_ERROR, "no product ids");
        }
        List<ProductInfo> list = new ArrayList<>();
        // Any id gets a product here; real HMS returns only products set up for the app.
        for (String productId : req.getProductIds()) {
            list.add(new ProductInfo(productId, productId, "", "", 0L, ""));
        }
        return CompletedTask.ofResult(new ProductInfoResult(list));
    }

    public i<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> dataList = new ArrayList<>();
        List<String> signatureList = new ArrayList<>();
        // The request's price type is ignored; every owned purchase is listed.
        for (IapStandIn.Purchase purchase : IapStandIn.owned()) {
            dataList.add(purchase.data);
            signatureList.add(purchase.signature);
        }
        Log.d(TAG, "obtainOwnedPurchases " + dataList.size());
        return CompletedTask.ofResult(new OwnedPurchasesResult(dataList, signatureList));
    }

    public i<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        Log.d(TAG, "consumeOwnedPurchase " + req.getPurchaseToken());
        IapStandIn.Purchase purchase = IapStandIn.consume(req.getPurchaseToken());
        if (purchase == null) {
            return failure(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "purchase not owned");
        }
        return CompletedTask.ofResult(new ConsumeOwnedPurchaseResult());
    }

    public i<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Log.d(TAG, "createPurchaseIntent " + req.getProductId());
        if (req.getProductId() == null) {
            return failure(OrderStatusCode.ORDER_STATE_PARAM_ERROR, "no product id");
        }
        if (IapStandIn.isOwned(req.getProductId())) {
            return failure(OrderStatusCode.ORDER_PRODUCT_OWNED, "product already owned");
        }
        Intent payScreen = new Intent(IapStandIn.ACTION_PAY);
        payScreen.putExtra(IapStandIn.EXTRA_PRODUCT_ID, req.getProductId());
        payScreen.putExtra(IapStandIn.EXTRA_PRICE_TYPE, req.getPriceType());
        return CompletedTask.ofResult(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, "success", payScreen)));
    }

    // The result intent names the product paid for; it is paid only if a test set a purchase for it.
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        String productId = data == null ? null : data.getStringExtra(IapStandIn.EXTRA_PRODUCT_ID);
        IapStandIn.Purchase purchase = IapStandIn.pay(productId);
        Log.d(TAG, "parsePurchaseResultInfoFromIntent " + productId + " paid=" + (purchase != null));
        if (purchase == null) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL, null, null);
        }
        return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_SUCCESS, purchase.data, purchase.signature);
    }

    private static <T> i<T> failure(int code, String message) {
        return CompletedTask.ofException(new IapApiException(new Status(code, message)));
    }
}
