/*
 * Notification client contract: schedule a notification with channel, id, text, icon, action,
 * auto-cancel, content type and sound options, cancel one channel or all, and start a download
 * from message data.
 */
package com.talrolix.sdk.talrolix.notify;

import com.talrolix.sdk.talrolix.notify.data.NotificationAction;
import com.talrolix.sdk.talrolix.notify.data.NotifyMsgData;

public interface InotifyClient {

    void addNotificationTask(String channelId, int id, String title, String content, String icon, NotificationAction action, boolean autoCancel, int contentType, int promptAudio);



    void cancelNotification(String channelId);

    void cancelAllNotification();

    void downloadTask(NotifyMsgData data);

}
