/*
 * Named keys for user properties passed to setProperty. Each constant wraps its own name string
 * through FieldName.
 */
package com.talrolix.sdk.analytics;

public class PropertyName extends FieldName {
    public static final PropertyName VIP_LEVEL = new PropertyName("VIP_LEVEL");
    public static final PropertyName LEVEL = new PropertyName("LEVEL");
    public static final PropertyName GOLD = new PropertyName("GOLD");
    public static final PropertyName DIAMOND = new PropertyName("DIAMOND");
    public static final PropertyName NAME = new PropertyName("NAME");
    public static final PropertyName IP = new PropertyName("IP");
    public static final PropertyName REGISTER_TIME = new PropertyName("REGISTER_TIME");
    public static final PropertyName LAST_LOGIN_TIME = new PropertyName("LAST_LOGIN_TIME");
    public static final PropertyName FIRST_PAY_TIME = new PropertyName("FIRST_PAY_TIME");
    public static final PropertyName LAST_PAY_TIME = new PropertyName("LAST_PAY_TIME");
    public static final PropertyName USER_AGENT = new PropertyName("USER_AGENT");
    public static final PropertyName USERNAME = new PropertyName("USERNAME");
    public static final PropertyName GAME_ACCOUNT = new PropertyName("GAME_ACCOUNT");
    public static final PropertyName PHONE = new PropertyName("PHONE");
    public static final PropertyName EMAIL = new PropertyName("EMAIL");
    public static final PropertyName FACEBOOK_ID = new PropertyName("FACEBOOK_ID");
    public static final PropertyName GOOGLE_ID = new PropertyName("GOOGLE_ID");

    /**
     * 邀请码相关字段
     */
    public static final PropertyName SDK_REFERRAL_CODE = new PropertyName("SDK_REFERRAL_CODE");
    /**
     * Holds a count that goes with SDK_REFERRAL_CODE.
     */
    public static final PropertyName SDK_REFERRAL_CODE_COUNT = new PropertyName("SDK_REFERRAL_CODE_COUNT");

    /**
     * Public so callers can define more names. ThinkingDataAnalytics compares names with ==, so
     * new PropertyName("LEVEL") does not match the LEVEL constant and is handled like any other
     * name.
     */
    public PropertyName(String value) {
        super(value);
    }
}
