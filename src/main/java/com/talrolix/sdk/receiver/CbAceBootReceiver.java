/*
 * Rebuilds pending notifications when this broadcast arrives. It reads every value stored in
 * NotifyManagement, treats each one as a notification JSON string, and hands them all to a single
 * NotificationTaskBuildWorker job through WorkManager. No intent action is checked here, so any
 * broadcast routed to this receiver triggers the same rebuild.
 */
package com.talrolix.sdk.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.talrolix.sdk.talrolix.notify.NotifyManagement;

import java.util.ArrayList;
import java.util.Map;

public class CbAceBootReceiver extends BroadcastReceiver {
    private static String channelId = "my_channel_01";
    private static String channelName = "my_channel_01";
    private NotificationManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TalroLixBootReceiver", "TalroLixBootReceiver onReceive");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // Android 6.0
            manager = context.getSystemService(NotificationManager.class);
        } else {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotifyManagement notifyManagement = new NotifyManagement();
        Map<String, ?> map = notifyManagement.getAll();
        ArrayList<String> list = new ArrayList<>();
        //3 有数据放入worker架构
        for (Object value : map.values()) {
            // Each stored value must be a String; any other type throws ClassCastException here,
            // and no work is enqueued.
            String str = (String) value;
            Log.d("TalroLixBootReceiver", str);
            list.add(str);
        }
        //4 启动任务Worker
        Log.d("TalroLixBootReceiver", "startService");
        // The "notifications" key must match what NotificationTaskBuildWorker reads. An empty
        // store still enqueues a job with an empty array, which the worker finishes with success.
        Data data = new Data.Builder()
                .putStringArray("notifications", list.toArray(new String[list.size()]))
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationTaskBuildWorker.class)
                .setInputData(data)
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }
}
