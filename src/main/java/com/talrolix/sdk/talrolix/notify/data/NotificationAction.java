/*
 * Base notification action: a free-form data string plus four string type-code constants.
 */
package com.talrolix.sdk.talrolix.notify.data;

public class NotificationAction {

    public final static String ACTION_TYPE_WEB = "1";
    public final static String ACTION_TYPE_MARKET = "2";
    public final static String ACTION_TYPE_GAME = "3";
    public final static String ACTION_TYPE_CS = "4";

    public String data;
}
