/*
 * Carries an order number and an HMS purchase token as a request object built on BaseRequest.
 */
package com.talrolix.sdk.huawei.bean;

import com.talrolix.sdk.talrolix.mission.rquest.BaseRequest;

public class HWPayOrderRequest extends BaseRequest {
    public String orderNo;
    public String purchaseToken;

    public HWPayOrderRequest(String orderNo, String purchaseToken) {
        this.orderNo = orderNo;
        this.purchaseToken = purchaseToken;
    }
}
