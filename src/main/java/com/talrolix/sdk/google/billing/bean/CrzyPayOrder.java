package com.talrolix.sdk.google.billing.bean;

/**
 * {
 * 	"code": 1,
 * 	"errorMessage": null,
 * 	"errors": null,
 * 	"message": null,
 *  "result":{
 *      "orderNo":""
 *      "uniqueNo":""
 *  }
 * }
 *
 *
 */
public class CrzyPayOrder {

    // 返回码
    public int code;
    // 错误消息
    public String errorMessage;
    // 当参数错时错误明细
    public Object errors;
    // 服务器返回的消息内容
    public String message;
    /**
     * Holds orderNo and uniqueNo; code 1 marks success, as checkOrders checks before clearing a
     * stored record.
     */
    public OrderResult result;


    /**
     * Non-static inner class, so an instance only exists tied to an outer CrzyPayOrder.
     */
    public class OrderResult{
        public String orderNo;
        public String uniqueNo;
    }

}
