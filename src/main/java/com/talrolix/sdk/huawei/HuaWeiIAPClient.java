/*
 * Runs Huawei in-app purchases of consumable products for a web page bridge. queryProducts sends
 * product prices to H5 through iJsApi. buy launches a purchase intent, and onActivityResult parses
 * the result, saves a userId|purchaseToken|orderNo record, passes the signed purchase data to H5,
 * then verifies and consumes it. When the availability status is not 1, the constructor replays
 * saved records to the server with checkOrders and consumes any owned purchases. Results reach the
 * application handler as message what 8 for success and what 9 for failure.
 */
package com.talrolix.sdk.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.PurchaseInfoStorage;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.google.billing.bean.CrzyPayOrder;
import com.talrolix.sdk.huawei.bean.HWPayOrderRequest;
import com.talrolix.sdk.huawei.callback.IQueryProductInfoCallback;
import com.talrolix.sdk.huawei.callback.IsEnvReadyCallback;
import com.talrolix.sdk.huawei.callback.ProductInfoCallback;
import com.talrolix.sdk.huawei.callback.PurchaseIntentResultCallback;
import com.talrolix.sdk.huawei.callback.QueryPurchasesCallback;
import com.talrolix.sdk.huawei.common.CipherUtil;
import com.talrolix.sdk.huawei.common.ExceptionHandle;
import com.talrolix.sdk.huawei.common.IapRequestHelper;
import com.talrolix.sdk.huawei.common.Utils;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.IGoogleBilllingJsApi;
import com.talrolix.sdk.web.IWebViewActivity;
import com.huawei.hms.adapter.AvailableAdapter;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One instance is bound to one Activity, whose resources supply every message string and the
 * public key used by consumeProduct.
 */
public class HuaWeiIAPClient implements IHuaWeiIAPClient {

    private static final String TAG = "HuaWeiIAPClient";

    /**
     * Used for resource lookups and toasts, and passed as the launching context for purchase
     * resolution.
     */
    private Activity activity;
    /**
     * May stay null; every H5 callback checks it first, so without a bridge the purchase flow
     * still runs but nothing reaches the page.
     */
    private IGoogleBilllingJsApi iJsApi;
    private IapClient mClient;
    /**
     * Replaced wholesale by each successful product query; the initial empty list only matters
     * before the first query.
     */
    private List<ProductInfo> consumableProducts = new ArrayList<>();

    /**
     * Written by buy and read in onActivityResult to build the saved record key, so it always
     * holds the order of the latest buy call.
     */
    private String orderNo;
    private boolean isPaySuccessed;
    /**
     * Captured once in the constructor. When it is null, no purchase records are saved, checked or
     * removed.
     */
    private User user;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Delegates with no JS bridge and no web view, so H5 callbacks and dialog dismissal are
     * skipped.
     */
    public HuaWeiIAPClient(Activity activity) {
        this(activity, null, null);
    }

    private ScheduledExecutorService executorService;

    private IWebViewActivity iWebViewActivity;

    private LooperHandler looperHandler;

    /**
     * Handled by LooperHandler, which turns it into application message 9 carrying the purchase
     * timeout text.
     */
    private static final int MSG_WHAT_BUY_FAILED = 1;
    
    /**
     * mClient and user must be assigned before the checks at the end, because checkPurchasedOrders
     * and queryPurchases both read them.
     */
    public HuaWeiIAPClient(Activity activity, IGoogleBilllingJsApi iJsApi, IWebViewActivity iWebViewActivity) {
        this.activity = activity;
        this.iWebViewActivity = iWebViewActivity;
        mClient = Iap.getIapClient(activity);
        looperHandler = new LooperHandler(activity);
        if (iJsApi != null) {
            this.iJsApi = iJsApi;
        }
        user = AccountManager.getInstance().getUser();
        // Only a status other than 1 leads to replaying saved orders and consuming owned
        // purchases; a status of 1 only logs.
        int status = new AvailableAdapter(0).isHuaweiMobileServicesAvailable(activity);
        if (status != 1) {
            CrzyLog.e(TAG, "hms apk installed");
            //检查是否有未处理的订单
            checkPurchasedOrders();
            queryPurchases();
        } else {
            CrzyLog.e(TAG, "hms apk not installed");
        }
    }

    /**
     * Keeps the Activity through a WeakReference so that queued messages do not hold the Activity
     * in memory.
     */
    public static class LooperHandler extends Handler {

    	public WeakReference<Activity> mWeakReference;
    	 
        public LooperHandler(Activity activity) {
			mWeakReference = new WeakReference<Activity>(activity);
		}

		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_BUY_FAILED: {
                    Log.d(TAG, "购买商品失败");
                    // Forwards failure code 9 to the application handler, adding the purchase
                    // timeout text that verifyOrderFailed does not include.
                    Message hMessage = new Message();
                    hMessage.what = 9;
                    hMessage.obj = mWeakReference.get().getResources().getString(R.string.purchase_over_time);
                    TalroLixApplication.getApplication().getHandler().sendMessage(hMessage);
                    break;
                }

            }
        }
    }

    @Override
    public void verifyOrderSuccess(String purchaseToken, String orderNo) {
        if (purchaseToken == null) {
            return;
        }
        Log.d(TAG, "verifyOrderSuccess purchaseToken = " + purchaseToken);
        Log.d(TAG, "verifyOrderSuccess orderNo = " + orderNo);
        if (user != null) {
            // The key must match the userId|token|orderNo format saved in onActivityResult
            // exactly, or the record stays and is replayed on the next construction.
            PurchaseInfoStorage.getInstance().removeSingle(user.getUserId() + "|" + purchaseToken + "|" + orderNo);
        }
        isPaySuccessed = true;
        if (executorService != null) {
            executorService.shutdownNow();
        }
        Message message = new Message();
        message.what = 8;
        message.obj = purchaseToken;
        TalroLixApplication.getApplication().getHandler().sendMessage(message);
        Log.d(TAG, "购买商品成功");

    }

    @Override
    public void verifyOrderFailed() {
        Message message = new Message();
        message.what = 9;
        TalroLixApplication.getApplication().getHandler().sendMessage(message);
        Log.d(TAG, "购买商品失败");
    }

    @Override
    public void queryProducts(List<String> productCodeList, final IQueryProductInfoCallback iQueryPurchaseCallback) {
        IapRequestHelper.obtainProductInfo(mClient, productCodeList, IapClient.PriceType.IN_APP_CONSUMABLE,
                new ProductInfoCallback() {
                    @Override
                    public void onSuccess(ProductInfoResult result) {
                        CrzyLog.i(TAG, "obtainProductInfo, success");
                        if (result == null) {
                            return;
                        }
                        if (result.getProductInfoList() != null) {
                            consumableProducts = result.getProductInfoList();
                            for (int i = 0; i < consumableProducts.size(); i++) {
                                getProductPriceInfoCallSuccessed(consumableProducts.get(i));
                            }

                            if (iQueryPurchaseCallback != null) {
                                iQueryPurchaseCallback.onSuccess(result.getProductInfoList());
                            }
                        } else {
                            if (iQueryPurchaseCallback != null) {
                                iQueryPurchaseCallback.onFaild();
                            }
                            getProductPriceInfoCallFailed();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        CrzyLog.e(TAG, "obtainProductInfo: " + e.getMessage());
                        ExceptionHandle.handle(activity, e);

                        IQueryProductInfoCallback callback = iQueryPurchaseCallback;
                        if (callback != null) {
                            callback.onFaild();
                        }
                        getProductPriceInfoCallFailed();
                    }
                });
    }

    /**
     * 检查购买商品的情况
     */
    private void checkPurchasedOrders() {
    	if(user == null){
    		return;
    	}
        Set<String> purchaseSets = PurchaseInfoStorage.getInstance().getPurchaseOrderNos(user.getUserId());
        if (purchaseSets == null) {
            Log.d(TAG, " purchase sets = null");
            return;
        }
        for (String orderInfo : purchaseSets) {
            String[] info = orderInfo.split("\\|");
            if (info.length >= 3) {
                String purchaseToken = info[1];
                String orderNo = info[2];
                checkOrders(purchaseToken, orderNo);
            }

        }
    }

    /**
     * Asks the server to verify the token and order, signing the header with the user's access
     * token and the request JSON. The user is non-null here because the only caller returns when
     * it is null.
     */
    private void checkOrders(final String purchaseToken, final String orderNo) {
        CrzyLog.d(TAG, " purchaseToken = " + purchaseToken);
        CrzyLog.d(TAG, " orderNo = " + orderNo);
        HWPayOrderRequest hWPayOrderRequest = new HWPayOrderRequest(orderNo, purchaseToken);

        TalroLixApplication.getApplication().getMissionService().verifyHuaWeiIap(hWPayOrderRequest, CrzyUtils.createHeader(user.getAccessToken(), hWPayOrderRequest.toJson())).
                enqueue(new retrofit2.Callback<CrzyPayOrder>() {
                    @Override
                    public void onResponse(Call<CrzyPayOrder> call, Response<CrzyPayOrder> response) {
                        CrzyLog.d(TAG, " verifyHuaWeiIap onResponse");
                        // 消耗已购商品
                        IapRequestHelper.consumeOwnedPurchase(mClient, purchaseToken);
                        try {
                            // Removes the record only on HTTP 200 with body code 1. A null body
                            // throws inside the try and is only printed, so the record stays.
                            if (response.code() == 200 && response.body().code == 1) {
                                CrzyLog.d(TAG, " verifyHuaWeiIap onResponse success");
                                if (user != null) {
                                    PurchaseInfoStorage.getInstance().removeSingle(user.getUserId() + "|" + purchaseToken + "|" + orderNo);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<CrzyPayOrder> call, Throwable t) {
                        CrzyLog.d(TAG, " verifyHuaWeiIap onFailure");
                        if (activity != null){
                            Utils.showMessage(activity,activity.getResources().getString(R.string.pay_retry_tips));
                        }

                    }
                });
    }


    @Override
    public void queryPurchases() {
        queryIsReady();
    }

    /**
     * Empty data or signature shows an error toast. Otherwise it checks the signature against the
     * string resource named huaweiiap_public_key, looked up by name at runtime. Only purchaseState
     * 0 is consumed; any other state returns silently, and a parse error is only logged.
     */
    private void consumeProduct(String inAppPurchaseData, String inAppDataSignature) {
        if (TextUtils.isEmpty(inAppPurchaseData) || TextUtils.isEmpty(inAppDataSignature)) {

            Utils.showMessage(activity,
                    activity.getResources().getString(R.string.hw_iap_purchse_data_error));
            return;
        }

        int index = activity.getResources().getIdentifier("huaweiiap_public_key", "string", activity.getPackageName());
        boolean success = CipherUtil.doCheck(inAppPurchaseData, inAppDataSignature,
                activity.getResources().getString(index));
        if (success) {
            try {
                InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                int purchaseState = inAppPurchaseDataBean.getPurchaseState();
                if (purchaseState != 0) {
                    return;
                }
                String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
                inAppPurchaseDataBean.getProductId();
                CrzyLog.i(TAG, "delivery success");
                IapRequestHelper.consumeOwnedPurchase(mClient, purchaseToken);
            } catch (Exception e) {
                CrzyLog.e(TAG, "delivery:" + e.getMessage());
            }
        } else {
            // A failed signature check logs and shows the same message, and the purchase is not
            // consumed.
            CrzyLog.e(TAG, "delivery:" + activity.getString(R.string.verify_signature_fail));
            Utils.showMessage(activity, activity.getString(R.string.verify_signature_fail));

        }
    }


    private void queryIsReady() {
        // Without a client, neither the environment check nor the purchase listing runs.
        if (this.mClient == null) {
            return;
        }
        IapRequestHelper.isEnvReady(this.mClient, new IsEnvReadyCallback() {
            @Override
            public void onSuccess() {
                queryPurchaseInternal();
            }

            @Override
            public void onFail(Exception e) {
                CrzyLog.e(TAG, "isEnvReady fail, " + e.getMessage());
                ExceptionHandle.handle(activity, e);

            }
        });
    }

    private void queryPurchaseInternal() {
        if (this.mClient == null) {
            return;
        }
        // Pairs each purchase data entry with the signature at the same index, which requires both
        // lists to be parallel and of equal length.
        IapRequestHelper.obtainOwnedPurchases(this.mClient, IapClient.PriceType.IN_APP_CONSUMABLE,
                new QueryPurchasesCallback() {
                    @Override
                    public void onSuccess(OwnedPurchasesResult result) {
                        if (result == null) {
                            CrzyLog.e(TAG, "obtainOwnedPurchases result is null");
                            return;
                        }
                        CrzyLog.i(TAG, "obtainOwnedPurchases, success");
                        if (result.getInAppPurchaseDataList() != null) {
                            List<String> dataList = result.getInAppPurchaseDataList();
                            List<String> signatureList = result.getInAppSignature();
                            String data;
                            String signature;
                            for (int i = 0; i < dataList.size(); i++) {
                                data = dataList.get(i);
                                signature = signatureList.get(i);
                                consumeProduct(data, signature);
                            }
                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        CrzyLog.e(TAG, "obtainOwnedPurchases, type=0, " + e.getMessage());
                        ExceptionHandle.handle(activity, e);

                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CrzyLog.i(TAG, "onActivityResult");
        if (requestCode == 2001) {
            // 接收数据
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            CrzyLog.i(TAG, "onActivityResult, returnCode: " + returnCode);
            if (returnCode != 0) {
                // 60054 gets its own region message; every other non-zero code shows the
                // login-cancel text.
                if (returnCode == 60054) {
                    Utils.showMessage(activity,
                            activity.getResources().getString(R.string.hw_iap_not_available_in_region));
                } else {
                    Utils.showMessage(activity,
                            activity.getResources().getString(R.string.hw_account_login_cancel));
                }
            }
        } else if (4002 == requestCode) {
            // A null Intent for 4002 is logged and dropped, and nothing is reported to H5.
            if (data == null) {
                CrzyLog.e(TAG, "data is null");
                return;
            }
            // 将createPurchaseIntent接口返回的Intent传入parsePurchaseResultInfoFromIntent，
            // 解析得到purchaseResultInfo
            PurchaseResultInfo purchaseResultInfo =
                    Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            // On code 0, the record is saved before H5 is told and before consumption, so a later
            // failure still leaves a record for checkPurchasedOrders to replay. A JSON parse
            // failure skips all three steps.
            switch (purchaseResultInfo.getReturnCode()) {
                case 0:
                    try {
                        Log.d(TAG, "data = " + purchaseResultInfo.getInAppPurchaseData());
                        Log.d(TAG, "sign = " + purchaseResultInfo.getInAppDataSignature());
                        InAppPurchaseData m = new InAppPurchaseData(purchaseResultInfo.getInAppPurchaseData());
                        if (user != null) {
                            // Pairs the new purchase token with the order number stored by the
                            // latest buy call.
                            PurchaseInfoStorage.getInstance().savePurchaseOrderNos(user.getUserId() + "|" + m.getPurchaseToken() + "|" + getOrderNo());
                        }
                        returnPayTokenToServer(purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
                        //验签后消耗商品
                        consumeProduct(purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Cancellation shows a toast, reports status 2 with an empty map to H5 and closes
                // the web view dialog.
                case 60000:
                    Utils.showMessage(activity,
                            activity.getResources().getString(R.string.hw_iap_order_canceled));
                    HashMap<String, Object> map = new HashMap<>();
                    if (iJsApi != null) {
                        iJsApi.googleBiilingCallback("js_call_pay_huaweiiap", CrzyUtils.getCallback2H5Data(2, map));
                    }
                    if (iWebViewActivity != null) {
                        iWebViewActivity.dismissDialog();
                    }
                    break;
                // Both codes trigger a fresh owned-purchase query, so any pending purchase is
                // verified and consumed through queryPurchaseInternal.
                case 60051:
                case -1:
                    queryPurchases();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void buy(String productId, String orderNo) {

        PurchaseIntentResultCallback purchaseIntentResultCallback = new PurchaseIntentResultCallback() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // A null result or status ends the purchase after a log line, and neither the page
                // nor the application handler is notified.
                if (result == null) {
                    CrzyLog.e(TAG, "result is null");
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    CrzyLog.e(TAG, "status is null");
                    return;
                }
                IapRequestHelper.startResolutionForResult(activity, status, 4002);
            }

            @Override
            public void onFail(Exception e) {
                int returnCode = ExceptionHandle.handle(activity, e);
                if (returnCode != 0) {
                    CrzyLog.e(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                    if (returnCode == 60051) {
                        queryPurchases();
                    }
                }
            }
        };
        IapRequestHelper.createPurchaseIntent(mClient, productId, IapClient.PriceType.IN_APP_CONSUMABLE,
                purchaseIntentResultCallback);
        // Stores the order number that onActivityResult uses for the record key; a second buy
        // before that result overwrites it.
        setOrderNo(orderNo);

    }

    /**
     * 将购买数据和签名回传给H5页面
     */
    private void returnPayTokenToServer(String inAppPurchaseData, String inAppDataSignature) {
        if (inAppPurchaseData == null) {
            return;
        }
        if (inAppDataSignature == null) {
            return;
        }
        Log.d(TAG, "returnPayTokenToServer");
        try {
            JSONObject object = new JSONObject(inAppPurchaseData);
            HashMap<String, Object> map = new HashMap<>();
            map.put("inAppPurchaseDetails", object);
            map.put("inAppDataSignature", inAppDataSignature);
            if (iJsApi != null) {
                iJsApi.googleBiilingCallback("js_call_pay_huaweiiap", CrzyUtils.getCallback2H5Data(1, map));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 将获取的商品信息回传给H5页面
     */
    private void getProductPriceInfoCallSuccessed(ProductInfo productInfo) {
        if (productInfo == null) {
            getProductPriceInfoCallFailed();
            return;
        }
        if (iJsApi != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("price", productInfo.getPrice());
            map.put("currencyCode", productInfo.getCurrency());
            map.put("description", productInfo.getProductDesc());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("productId", productInfo.getProductId());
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
            map.put("code", 0);
            iJsApi.googleBiilingCallback("js_call_get_product_price_info", CrzyUtils.getCallback2H5Data(0, map));
        }
    }

}
