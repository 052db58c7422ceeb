/*
 * Notification action carrying one url string.
 */
package com.talrolix.sdk.talrolix.notify.data;

public class GoUrlNotificationAction extends NotificationAction {
    public String url;
}
