/*
 * Schedules local notifications. Each request is packed into JSON, turned into NotifyMsgData,
 * saved in notification storage under a fresh key, and handed to a background BitmapTask. The task
 * downloads the picture and caches it under the app's external cache directory if it is not
 * already there. Then, on the main thread, it saves the updated message again and sets an
 * AlarmManager alarm whose PendingIntent broadcasts the message JSON within this app's package.
 * The static pendingIntents map, keyed by notification id, links scheduling to the two cancel
 * methods, which reach only ids scheduled in this process.
 */
package com.talrolix.sdk.talrolix.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.talrolix.sdk.talrolix.notify.data.GoMarketNotificationAction;
import com.talrolix.sdk.talrolix.notify.data.GoUrlNotificationAction;
import com.talrolix.sdk.talrolix.notify.data.NotificationAction;
import com.talrolix.sdk.talrolix.notify.data.NotifyMsgData;
import com.talrolix.sdk.uitl.CrzyLog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyClientBroadcast implements InotifyClient {
    private final static String TAG = "NotifyClientBroadcast";

    private Context mContext;
    private AlarmManager alarmManager;


    /**
     * Static, so ids registered by one instance can be cancelled through another; a repeated id
     * gets the same pending intent again, so its alarm is replaced and stays reachable by id.
     */
    private static Map<String, PendingIntent> pendingIntents = new HashMap<>();
    /**
     * Taken from the notification id, so it stays the same across instances and restarts, and
     * with FLAG_UPDATE_CURRENT only a repeated id updates an existing pending intent.
     */
    private int request_code = 0;

    /**
     * The context is kept for the instance's lifetime, for the cache directory, package name and
     * pending intents; the alarm service is looked up once here.
     */
    public NotifyClientBroadcast(Context context) {
        this.mContext = context;
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }


    /**
     * delay and repeatInterval are in seconds, and a repeatInterval of 0 means a single alarm. A
     * JSONException ends the call with nothing stored or scheduled, because storage and download
     * come last in the try block.
     */
    @Override
    public void addNotificationTask(String id, int icon, String title, String message,
                                    String pictureURL, NotificationAction notificationAction,
                                    boolean forceShow, int delay, int repeatInterval) {

        JSONObject json = new JSONObject();

        try {
            json.put("id", id);
            json.put("smallIcon", icon);
            json.put("title", title);
            json.put("message", message);
            json.put("pictureURL", pictureURL);

            // Stays null when no action is given; getKey then hashes the text "null" plus the
            // time.
            String key = null;
            boolean isGoMarket = false;
            if (notificationAction != null) {
                JSONObject jsonData = new JSONObject();
                // The action's data goes into both action shapes and also becomes the seed of the
                // cache key.
                String cache_key = notificationAction.data;
                if (notificationAction instanceof GoMarketNotificationAction) {
                    String package_name = ((GoMarketNotificationAction) notificationAction).package_name;
                    String class_name = ((GoMarketNotificationAction) notificationAction).class_name;
                    String referrer = ((GoMarketNotificationAction) notificationAction).referrer;

                    jsonData.put("package_name", package_name);
                    jsonData.put("class_name", class_name);
                    jsonData.put("referrer", referrer);
                    jsonData.put("data", cache_key);

                    json.put("goMarketNotificationAction", jsonData);

                    isGoMarket = true;
                } else if (notificationAction instanceof GoUrlNotificationAction) {
                    String url = ((GoUrlNotificationAction) notificationAction).url;
                    jsonData.put("url", url);
                    jsonData.put("data", cache_key);

                    json.put("goUrlNotificationAction", jsonData);
                }
                key = cache_key;
            }

            json.put("isGoMarket", isGoMarket);
            json.put("forceShow", forceShow);

            json.put("delay", delay);

            json.put("repeatInterval", repeatInterval);

            if (!TextUtils.isEmpty(pictureURL)) {
                String[] cut_first_showurl = pictureURL.split("/");
                int length = cut_first_showurl.length;
                String path = getCacheBitmap(cut_first_showurl[length - 1]);
                json.put("location", path);
            } else {
                json.put("location", "");
            }

            // The current time in milliseconds is mixed in, so the same action data scheduled
            // twice is stored under two different keys.
            key = NotifyManagement.getKey(key);
            json.put("cache_key", key);

            Gson g = new Gson();
            // Round-tripping through JSON builds the NotifyMsgData used by the download task and
            // the alarm; Gson fills fields by matching names.
            NotifyMsgData notifyMsgData = g.fromJson(json.toString(), NotifyMsgData.class);
            // The download runs on another thread, so the message is stored below before any
            // picture arrives; onPostExecute later overwrites the same key.
            downloadTask(notifyMsgData);

            new NotifyManagement().addMessage(key, json.toString());

            CrzyLog.d(TAG, "cache message = " + new NotifyManagement().getMessage(key));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * doInBackground runs on a pool thread and onPostExecute on the main thread; the one
     * NotifyMsgData passes through both and is changed in place.
     */
    public class BitmapTask extends AsyncTask<NotifyMsgData, Integer, NotifyMsgData> {

        private BitmapTask() {
        }

        @Override
        public NotifyMsgData doInBackground(NotifyMsgData... data) {


            String pictureURL = data[0].pictureURL;

            // No picture: the message is scheduled as is.
            if (TextUtils.isEmpty(pictureURL)) {
                return data[0];
            }

            String[] cut = pictureURL.split("/");
            int length = cut.length;
            String fileName = cut[length - 1];

            String path = getCacheBitmap(fileName);

            // Only a picture missing from the cache is downloaded; a cached one keeps the location
            // set in addNotificationTask.
            if (TextUtils.isEmpty(path)) {
                Bitmap bitmap = getImageInputStream(pictureURL);
                // A failed or undecodable download still schedules the notification, just without
                // a location.
                if (null == bitmap) {
                    return data[0];
                }

                // cacheBitmap returns an empty string if writing fails, and that is stored as the
                // location.
                path = cacheBitmap(fileName, bitmap);
                data[0].location = path;
                System.out.println("location = " + path);
                // The bitmap is released once it is on disk; only the file path travels on.
                bitmap.recycle();
            }

            return data[0];
        }

        @Override
        public void onPostExecute(NotifyMsgData data) {
            // Same cache_key as in addNotificationTask, so the earlier copy is replaced by one
            // that may now carry the location.
            new NotifyManagement().addMessage(data.cache_key, new Gson().toJson(data));//更新缓存

            int delay = data.delay;
            int repeatInterval = data.repeatInterval;
            // One request code per id, so other ids' pending intents are never overwritten.
            request_code = String.valueOf(data.id).hashCode();
            pendingIntents.put(data.id, createPendingIntent(request_code, data));

            // Wall-clock trigger: e.g. delay 60 gives now + 60000 ms. The 1000L factor keeps the
            // product in long arithmetic, so a large delay cannot overflow int.
            long setAlarmTime = System.currentTimeMillis();
            CrzyLog.d(TAG, "setAlarm Time = " + setAlarmTime);
            long triggerTime = setAlarmTime + delay * 1000L;
            CrzyLog.d(TAG, "trigger Time = " + triggerTime);
            // 0 sets one exact alarm; any other value repeats every repeatInterval seconds from
            // the same trigger time, e.g. 3600 gives 3600000 ms.
            if (repeatInterval == 0) {
                CrzyLog.d(TAG, "startAlarm " + System.currentTimeMillis());
                startAlarm(pendingIntents.get(data.id), triggerTime);
            } else {
                startRepeatAlarm(pendingIntents.get(data.id), triggerTime, repeatInterval * 1000L);
            }
        }
    }

    @Override
    public void cancelAllNotification() {
        try {
            // Cancels the pending intent of every id registered through any instance in this
            // process.
            for (PendingIntent value : pendingIntents.values()) {
                alarmManager.cancel(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            alarmManager.cancel(new AlarmManager.OnAlarmListener() {
                @Override
                public void onAlarm() {
                    CrzyLog.d(TAG, "cancelAllNotification  onAlarm ");
                }
            });
        }

    }

    @Override
    public void cancelNotification(String id) {
        try {
            // An id not scheduled in this process has no map entry, so null reaches cancel; the
            // catch keeps any exception from escaping.
            alarmManager.cancel(pendingIntents.get(id));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void downloadTask(NotifyMsgData data) {

        // A new cached thread pool per call lets downloads run in parallel rather than on
        // AsyncTask's default serial executor.
        new BitmapTask().executeOnExecutor(Executors.newCachedThreadPool(), data);

    }

    /**
     * Saves the bitmap as PNG in <external cache>/notification, replacing any file of the same
     * name. Returns its absolute path, or an empty string when there is no bitmap, no external
     * cache, or the write fails.
     */
    private String cacheBitmap(String fileName, Bitmap bitmap) {
        String path = "";
        if (null == bitmap) {
            return path;
        }

        // getExternalCacheDir returns null when external storage is unavailable; nothing is cached.
        if (mContext.getExternalCacheDir() == null) {
            return path;
        }
        String root = mContext.getExternalCacheDir().getAbsolutePath();
        File fileUrl;
        String path_cache = root + "/notification";

        fileUrl = new File(path_cache);

        if (!fileUrl.exists()) {
            fileUrl.mkdir();
        }

        File file = new File(path_cache, fileName);

        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            path = file.getAbsolutePath();
            CrzyLog.i("", "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Finds a file saved by cacheBitmap under the same name. Returns its path, or null for an
     * empty name, a missing external cache or an absent file.
     */
    private String getCacheBitmap(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        String path;

        if (mContext.getExternalCacheDir() == null) {// no external storage, so nothing cached
            return null;
        }
        String root = mContext.getExternalCacheDir().getAbsolutePath();
        path = root + "/notification";
        File file = new File(path, fileName);
        if (file.exists()) {
            path = file.getAbsolutePath();
            return path;
        }
        return null;
    }

    /**
     * Timeouts are 1000 ms to connect and 800 ms per read; any failure, including a stream
     * BitmapFactory cannot decode, gives null.
     */
    private Bitmap getImageInputStream(String url) {
        Bitmap bitmap = null;
        try {
            CrzyLog.d(TAG, "getImageInputStream start");
            URL url2 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url2
                    .openConnection();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(800);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            CrzyLog.d(TAG, "getImageInputStream end");
        } catch (Exception e) {
            e.printStackTrace();
            CrzyLog.d(TAG, "getImageInputStream exception");
        }
        return bitmap;
    }


    /**
     * notifyId is both the request code and the id extra. Extras do not affect PendingIntent
     * identity, so one id always yields the same PendingIntent, and its extras are refreshed with
     * the newest message JSON.
     */
    private PendingIntent createPendingIntent(int notifyId, NotifyMsgData notifyMsgData) {

        Intent intent = new Intent();
        // Restricting the broadcast to this app's package means only a receiver in this app can
        // get it.
        intent.setPackage(mContext.getPackageName());
        intent.setAction("cbace.intent.action.CBACE_START_NOTIFICATION_SERVICE");
        intent.putExtra(RepetitionService.INTENT_DATA_KEY_ID, notifyId);
        String str_notifyMsgData = new Gson().toJson(notifyMsgData);
        intent.putExtra(RepetitionService.INTENT_DATA_KEY_CONTENT_ALL, str_notifyMsgData);
        CrzyLog.d(TAG, "notifyId = " + notifyId);
        // FLAG_IMMUTABLE is required by recent Android versions and stops the receiving side from
        // altering the intent.
        return PendingIntent.getBroadcast(mContext, notifyId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * Below Android M this uses setAlarmClock, which fires exactly and is shown as an upcoming
     * alarm clock, with the same PendingIntent as its show intent.
     */
    private void startAlarm(PendingIntent pendingIntent, long trigger_time) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(trigger_time, pendingIntent), pendingIntent);
            CrzyLog.d(TAG, "startAlarm set " + System.currentTimeMillis());
        } else {
            // To wake up the device
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger_time, pendingIntent);
            CrzyLog.d(TAG, "startAlarm setExact" + System.currentTimeMillis());
        }
    }

    /**
     * The interval is in milliseconds; since API 19 the platform may deliver repeating alarms
     * inexactly.
     */
    private void startRepeatAlarm(PendingIntent pendingIntent, long trigger_time, long repeatInterval) {
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger_time, repeatInterval, pendingIntent);
    }
}
