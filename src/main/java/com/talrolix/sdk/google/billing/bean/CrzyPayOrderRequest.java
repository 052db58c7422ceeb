/*
 * Holds the order number and JWT token for a pay-order request as a BaseRequest subtype. The
 * constructor sets both fields at once.
 */
package com.talrolix.sdk.google.billing.bean;

import com.talrolix.sdk.talrolix.mission.rquest.BaseRequest;

/**
 * {
 * 	"orderNo": "",
 * 	"jwtToken": ""
 * }
 *
 */
public class CrzyPayOrderRequest extends BaseRequest {

    // 订单号
    public String orderNo;
    public String jwtToken;

    public CrzyPayOrderRequest(String orderNo, String jwtToken) {
        this.orderNo = orderNo;
        this.jwtToken = jwtToken;
    }
}
