/*
 * Reports a product query as a list of ProductInfo, or as a failure with no details.
 */
package com.talrolix.sdk.huawei.callback;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.List;

public interface IQueryProductInfoCallback {
    void onSuccess(List<ProductInfo> productInfoList);
    void onFaild();
}
