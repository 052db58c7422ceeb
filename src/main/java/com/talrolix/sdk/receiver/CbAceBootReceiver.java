package com.talrolix.sdk.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.e;
import androidx.work.n;
import androidx.work.v;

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
            String str = (String) value;
            Log.d("TalroLixBootReceiver", str);
            list.add(str);
        }
        //4 启动任务Worker
        Log.d("TalroLixBootReceiver", "startService");
        e data = new e.a_2()
                .a("notifications", list.toArray(new String[list.size()]))
                .a();
        n request = new n.a_2(NotificationTaskBuildWorker.class)
                .a(data)
                .e();
        v.a(context).a(request);
    }
}
