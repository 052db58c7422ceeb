/*
 * Holds a result code, a product code and the HMS ProductInfo together.
 */
package com.talrolix.sdk.huawei.bean;

import com.huawei.hms.iap.entity.ProductInfo;

public class CbAceHwProductInfo {
    public int code;
    public String productCode;
    public ProductInfo productInfo;
}
