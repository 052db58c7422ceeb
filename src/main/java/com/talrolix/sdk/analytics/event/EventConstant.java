/*
 * String identifiers for analytics events, grouped into four sets: transaction names, status
 * values, type values and data keys. The fields are public static but not final, so an assignment
 * anywhere changes the value every later reader sees. Some values repeat across groups, so a value
 * alone does not always show which group it came from.
 */
package com.talrolix.sdk.analytics.event;

public class EventConstant {
    /**
     * Transaction names, one per kind of tracked action, such as opening the app, logging in or
     * binding an account.
     */
    public static String TRANSACTION_OPEN_APP = "openApp";
    public static String TRANSACTION_CLOSE_APP = "closeApp";
    public static String TRANSACTION_LOGIN = "login";
    public static String TRANSACTION_LOGOUT = "logout";
    public static String TRANSACTION_NEWS = "news";
    public static String TRANSACTION_MISSION = "mission";
    public static String TRANSACTION_ACCOUNT = "account";
    public static String TRANSACTION_BINDING_ACCOUNT = "bindingAcc";
    public static String TRANSACTION_BINDING_NEWS = "bindingNew";
    //status
    public static String STATUS_SUCCESS = "success";
    public static String STATUS_FAILED = "failed";
    public static String STATUS_CLICK = "click";
    //type
    public static String TYPE_UPDATE = "update";
    public static String TYPE_CHANGE_GAME_ID = "changeGameID";
    public static String TYPE_GUEST = "guest";
    public static String TYPE_EMAIL = "email";
    public static String TYPE_FACEBOOK = "facebook";
    public static String TYPE_GOOGLE = "google";
    public static String TYPE_PHONE = "phone";
    public static String TYPE_NEWSID = "newsID";
    public static String TYPE_RATING = "rating";
    public static String TYPE_FOLLOW = "follow";
    public static String TYPE_SHARE = "share";
    //key
    public static String KEY_GAME_ACCOUNT = "gameAccCount";
    public static String KEY_ACCOUNT_CURRENCY = "userCurrency";
    public static String KEY_REFERRAL_CODE_COUNT = "referredCodeCount";
    public static String KEY_REFERRAL_CODE = "referralCode";
    public static String KEY_LOGIN_DAY = "loginDays";
    public static String KEY_LAST_LOGIN_DATE = "lastLoginDate";
    public static String KEY_MISSION_COUNT = "missionCount";
    public static String KEY_COMPLETE_MISSION_COUNT = "completedMissionCount";
    public static String KEY_ACCOUNT_VIP_LEVEL = "accountVIPLevel";
    public static String KEY_USER_NAME = "username";
    public static String KEY_EMAIL = "email";
    public static String KEY_PHONE = "phone";
    public static String KEY_BIND_FB = "bindedFB";
    public static String KEY_FB_ID = "fbId";
    public static String KEY_BIND_GOOGLE = "bindedGoogle";
    public static String KEY_GOOGLE_ID = "googleId";
    public static String KEY_BIND_EMAIL = "bindEmail";
    public static String KEY_BIND_PHONE = "bindPhone";
    public static String KEY_USER_BALANCE = "userBalance";
    public static String KEY_IP = "IP";
    public static String KEY_USER_AGENT = "userAgent";
}
