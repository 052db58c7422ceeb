/*
 * Delivers the ProductInfoResult on success, or the exception on failure.
 */
package com.talrolix.sdk.huawei.callback;

import com.huawei.hms.iap.entity.ProductInfoResult;

/**
 * 商品查询callback
 */
public interface ProductInfoCallback {

    void onSuccess(ProductInfoResult result);

    void onFail(Exception e);
}
