/*
 * Plain field holder for one notification message: its text, timing values, icon resource, flags,
 * picture URL and optional market or URL actions.
 */
package com.talrolix.sdk.talrolix.notify.data;

public class NotifyMsgData {
    public String id;

    public String title;

    public String message;

    public String location;

    public String cache_key;

    public int delay;

    public int repeatInterval;

    public int smallIcon;

    public boolean forceShow;

    public boolean isGoMarket;

    public String pictureURL;
    public GoMarketNotificationAction goMarketNotificationAction;
    public GoUrlNotificationAction goUrlNotificationAction;

}
