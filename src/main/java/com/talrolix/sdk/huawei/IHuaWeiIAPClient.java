package com.talrolix.sdk.huawei;

import android.content.Intent;

import com.talrolix.sdk.huawei.callback.IQueryProductInfoCallback;

import java.util.List;

/**
 * Huawei in-app purchase operations; results arrive asynchronously.
 */
public interface IHuaWeiIAPClient {

    /**
     * 查询商品信息
     *
     * @param skuList
     */
    void queryProducts(List<String> skuList, IQueryProductInfoCallback callback);

    /**
     * 购买
     *
     * @param productId
     * @param ext
     */
    void buy(String productId, String ext);

    /**
     * 确认订单成功
     * @param purchaseToken
     * @param orderId
     */
    void verifyOrderSuccess(String purchaseToken, String orderId);

    /**
     * 确认订单失败
     */
    void verifyOrderFailed();

    /**
     * 查询购买记录
     */
    void queryPurchases();

    /**
     * 此方法必须在Activity的onActivityResult方法内调用
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
