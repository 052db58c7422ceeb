/*
 * Request codes for the login and purchase screens, and numeric product states: paid 0, unpaid 1,
 * refunded 2.
 */
package com.talrolix.sdk.huawei.common;

public class Constants {

    public static final int REQ_CODE_LOGIN = 2001; // 华为授权登录

    public static final int REQ_CODE_BUY = 4002;   // 调起内购界面


    /**
     * 商品状态
     */
    public static final int PAID = 0;
    public static final int UNPAID = 1;
    public static final int REFUNDED = 2;

}
