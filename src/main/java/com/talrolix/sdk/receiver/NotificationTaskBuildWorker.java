/*
 * Runs as a WorkManager job that posts one system notification for each JSON string in its
 * "notifications" input array. For each string it decodes NotifyMsgData with Gson and loads an
 * optional large icon from the file path in location. It then builds a broadcast PendingIntent
 * that carries the message back as JSON and posts the notification through the NotificationManager
 * fetched in the constructor. Any exception escaping an item ends the whole job with failure, and
 * notifications already posted stay shown.
 */
package com.talrolix.sdk.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.talrolix.sdk.R;
import com.talrolix.sdk.talrolix.notify.data.NotifyMsgData;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.util.Random;

public class NotificationTaskBuildWorker extends Worker {
    private static String channelId = "my_channel_01";
    private static String channelName = "my_channel_01";
    private NotificationManager manager;

    /**
     * Both branches fetch the same NotificationManager; the class-based getSystemService overload
     * exists only from API 23.
     */
    public NotificationTaskBuildWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){ // Android 6.0
            manager = getApplicationContext().getSystemService(NotificationManager.class);
        } else {
            manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    @Override
    public ListenableWorker.Result doWork() {

        try {
            // A missing key gives a null array, so the loop throws and the job returns failure
            // without posting anything.
            String[] notificationDatas = getInputData().getStringArray("notifications");
            for(String notificationData : notificationDatas){
                NotifyMsgData msgData = (new Gson()).fromJson(notificationData,NotifyMsgData.class);
                String fileName = msgData.location;
                FileInputStream is = null;
                // A null or missing path is caught here and leaves is null;
                // BitmapFactory.decodeStream(null) then returns null, and the notification simply
                // has no large icon.
                try {   //找到保存图片的文件
                    is = new FileInputStream(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bitmap bmp = BitmapFactory.decodeStream(is);
                if (is != null) {
                    // An IOException from close is not caught locally, so it fails the whole job.
                    is.close();
                }
                String appName = getApplicationContext().getResources().getString(R.string.app_name);
                // The request code and the notification id are drawn separately from 0–999. Two
                // posts that draw the same id share one slot, and the later replaces the earlier.
                // Two that draw the same request code share one PendingIntent, and
                // FLAG_UPDATE_CURRENT gives both the later message's extras.
                PendingIntent pendingIntent = createBroadcastPendingIntent(getApplicationContext(), (new Random()).nextInt(1000), msgData);
                Notification notification = createNotification(getApplicationContext(), appName, msgData.smallIcon, msgData.title, msgData.message, msgData.forceShow, bmp, pendingIntent);
                showNotification((new Random()).nextInt(1000), notification);
            }
            return ListenableWorker.Result.success();
        } catch (Exception e) {
            Log.e("NotificationWorker",e.getMessage());
            return ListenableWorker.Result.failure();
        }
    }

    /**
     * Serializes the whole message back to JSON under notify_content_all, the extra
     * NotificationClickEventBroadcastReceiver parses. setPackage keeps the broadcast inside this
     * app, and FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later targets.
     */
    private PendingIntent createBroadcastPendingIntent(Context context, int id,NotifyMsgData data){
        Intent intent = new Intent();
        String nData = (new Gson()).toJson(data);
        intent.putExtra("notify_content_all", nData);
        intent.setAction("cbace.intent.action.CBACE_NOTIFY_EVENT_CLICK");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, id,intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    }
    /**
     * Variant that sends each action field as its own notify_action_* extra instead of the JSON
     * blob, and returns null when action_data is empty; createNotification accepts that null and
     * then sets no click action.
     */
    private PendingIntent createBroadcastPendingIntent(Context context, int id,String action_data,String action_packagename,String action_classname,String action_referrer,String action_url,String cacheKey){
        if(TextUtils.isEmpty(action_data)){
            return null;
        }
        Intent intent = new Intent();
        intent.putExtra("notify_action_data", action_data);
        intent.putExtra("notify_action_packagename", action_packagename);
        intent.putExtra("notify_action_classname", action_classname);
        intent.putExtra("notify_action_referrer", action_referrer);
        intent.putExtra("notify_action_url", action_url);
        intent.putExtra("notify_cache_key", cacheKey);
        intent.setAction("cbace.intent.action.CBACE_NOTIFY_EVENT_CLICK");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, id,intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * canCleaned, fed from forceShow, becomes setAutoCancel, so true removes the notification when
     * it is tapped. A smallIcon of 0 falls back to R.drawable.download because the platform
     * rejects a notification without a valid small icon.
     */
    private Notification createNotification(Context context, String appName, int smallIcon , String title, String txt, boolean canCleaned, Bitmap bitmap, PendingIntent pendingIntent) {
        Notification notification = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // From Android 8 a notification needs a channel. Creating one that already exists is
            // harmless, but later changes to its importance here do not reach devices that already
            // have the channel.
            manager.createNotificationChannel(mChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setTicker(appName)
                    .setContentTitle(title)
                    .setContentText(txt)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(canCleaned)
                    ;
            int icon;
            if(smallIcon == 0) {
                icon = R.drawable.download;
            } else {
                icon = smallIcon;
            }
            builder.setSmallIcon(icon);
            if(pendingIntent != null){
                builder.setContentIntent(pendingIntent);
            }
            if(bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
            notification = builder.build();

        }else{
            // Before Android 8 there are no channels, so the channel-less builder is used with the
            // same settings.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setTicker(appName)
                    .setContentTitle(title)
                    .setContentText(txt)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(canCleaned)
                    ;

            int icon;
            if(smallIcon == 0) {
                icon = R.drawable.download;
            } else {
                icon = smallIcon;
            }
            builder.setSmallIcon(icon);
            if(pendingIntent != null) {
                builder.setContentIntent(pendingIntent);
            }
            if(bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
            notification = builder.build();
        }
        return notification;
    }

    /**
     * Posting with an id that is already shown replaces that notification.
     */
    private void showNotification(int id, Notification notification){
        manager.notify(id, notification);
    }

}
