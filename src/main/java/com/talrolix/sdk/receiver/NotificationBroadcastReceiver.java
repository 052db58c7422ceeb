/*
 * Turns one broadcast carrying a notification JSON string into a single-item
 * NotificationTaskBuildWorker job, so building and posting the notification happen in WorkManager
 * rather than inside onReceive.
 */
package com.talrolix.sdk.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.talrolix.sdk.uitl.CrzyLog;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "NotificationBroadcastReceiver";
    private static String channelId = "my_channel_01";
    private static String channelName = "my_channel_01";
    private NotificationManager manager;

    public void onHandleIntent(Context context, Intent intent) {
        CrzyLog.d(TAG,"onHandleIntent");
        CrzyLog.d(TAG,"show notification Time = "+System.currentTimeMillis());
        String content = intent.getStringExtra("notify_content_all");
        // A broadcast without notify_content_all enqueues nothing.
        if(null == content){
            return;
        }
        // Uses the same "notifications" array key the worker reads, here holding exactly one
        // entry.
        Data data = new Data.Builder()
                .putStringArray("notifications", new String[]{content})
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationTaskBuildWorker.class)
                .setInputData(data)
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }

    /**
     * Delegates synchronously, so the only work done on the receiver's thread is enqueuing the
     * job.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        CrzyLog.d(TAG,"onReceive");
        onHandleIntent(context, intent);
    }
}
