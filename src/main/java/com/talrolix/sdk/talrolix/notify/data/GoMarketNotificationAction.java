/*
 * Notification action carrying a package name, a referrer and a class name.
 */
package com.talrolix.sdk.talrolix.notify.data;

public class GoMarketNotificationAction extends NotificationAction {

    public String package_name;
    public String referrer;
    public String class_name;

}
