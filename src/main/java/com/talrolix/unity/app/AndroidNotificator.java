/*
 * Schedules a local notification through AlarmManager and posts it when the broadcast arrives.
 * ShowNotifiction first cancels earlier notifications, then sets a wakeup alarm carrying title and
 * content extras. onReceive posts the notification under the static counter as its id and then
 * increments it. ClearNotification cancels every id from the counter down to zero and resets it.
 */
package com.talrolix.unity.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AndroidNotificator extends BroadcastReceiver
{
	public static void ShowNotifiction(String title, String content, int hours)
	{
		ClearNotification();
		
		// activity
		Activity activity = UnityPlayer.currentActivity;
		Intent notificationIntent = new Intent("UNITY_NOTIFICATOR");
		String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		notificationIntent.putExtra("appname", appName);
		// title
		notificationIntent.putExtra("title", title);
		// content
		notificationIntent.putExtra("content", content);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending broadcast and refreshes its
		// extras, so a new schedule replaces any pending one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// fires the given number of hours from now
		AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		// Adds hours to now: hours 3 at 10:00 fires at 13:00, and zero or a negative value gives a
		// time that has already passed.
		calendar.add(Calendar.HOUR, hours);		
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() , pendingIntent);
	}
	
	public static void ClearNotification()
	{
		Activity activity = UnityPlayer.currentActivity;
		
		int nIdx;
		
		NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Counts down inclusively: with m_nLastID 2 it cancels ids 2, 1 and 0.
		for (nIdx = m_nLastID; nIdx >= 0; --nIdx) 
		{
			notificationManager.cancel(nIdx);
		}
		m_nLastID = 0;
	}
	
	/**
	 * Id for the next posted notification, shared by the static methods and onReceive.
	 */
	static private int m_nLastID = 0; 
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Bundle bundle = intent.getExtras();
		
		Intent notiIntent = new Intent(context, UnityPlayerActivity.class);
		// Using the counter as the request code gives each notification its own pending activity
		// intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, m_nLastID, notiIntent, 0);
		
		// Make notification...
		Notification n = new Notification.Builder(context)
        .setAutoCancel(true)
        .setContentTitle((String)bundle.get("title"))
        .setContentText((String)bundle.get("content"))
        .setContentIntent(contentIntent)
        .setSmallIcon(R.mipmap.app_icon)
        .setWhen(System.currentTimeMillis())
        .setOngoing(true)
        .getNotification();
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting and then incrementing keeps the ids 0, 1, 2 distinct until ClearNotification
		// resets them.
		notificationManager.notify(m_nLastID, n);
		
		++m_nLastID;
	}
}
