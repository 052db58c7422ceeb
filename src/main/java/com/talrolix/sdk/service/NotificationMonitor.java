package com.talrolix.sdk.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.talrolix.sdk.uitl.CrzyLog;

/**
 * Notification listener of the SDK (bound once the user grants notification access); it logs the
 * notifications posted and removed.
 */
public class NotificationMonitor extends NotificationListenerService {
    private static final String TAG = "NotificationMonitor";

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Called once the user has granted access and the system has bound the service; no
        // notifications arrive before that.
        CrzyLog.d(TAG, "onListenerConnected");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Only the package name and id are logged; the notification's content is not read.
        CrzyLog.d(TAG, "onNotificationPosted " + sbn.getPackageName() + " id = " + sbn.getId());
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        CrzyLog.d(TAG, "onNotificationRemoved " + sbn.getPackageName() + " id = " + sbn.getId());
    }
}
