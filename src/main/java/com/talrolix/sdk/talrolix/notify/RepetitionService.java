/*
 * IntentService that declares the names of the intent extras for notification data;
 * NotifyClientBroadcast sets only INTENT_DATA_KEY_ID and INTENT_DATA_KEY_CONTENT_ALL.
 */
package com.talrolix.sdk.talrolix.notify;

import android.app.IntentService;
import android.content.Intent;

public class RepetitionService extends IntentService {
    public final static String TAG = "RepetitionService";

    public final static String INTENT_DATA_KEY_ICON = "notify_small_icon";
    public final static String INTENT_DATA_KEY_LARGEICON = "notify_largeIcon";
    public final static String INTENT_DATA_KEY_TITLE = "notify_title";
    public final static String INTENT_DATA_KEY_TICKER = "notify_ticker";
    public final static String INTENT_DATA_KEY_CONTENT = "notify_content";
    public final static String INTENT_DATA_KEY_FORCESHOW = "notify_forceShow";
    /**
     * Carries an int request code, the hash of the notification id string, not the id string
     * itself.
     */
    public final static String INTENT_DATA_KEY_ID = "notify_id";

    public final static String INTENT_DATA_KEY_NOTIFY_ACTION_PACKAGE_NAME = "notify_action_packagename";
    public final static String INTENT_DATA_KEY_NOTIFY_ACTION_CLASS_NAME = "notify_action_classname";
    public final static String INTENT_DATA_KEY_NOTIFY_ACTION_REFERRER = "notify_action_referrer";
    public final static String INTENT_DATA_KEY_NOTIFY_ACTION_URL = "notify_action_url";
    public final static String INTENT_DATA_KEY_NOTIFY_ACTION_DATA = "notify_action_data";
    /**
     * Carries the whole NotifyMsgData as Gson JSON, including location and cache_key.
     */
    public final static String INTENT_DATA_KEY_CONTENT_ALL = "notify_content_all";

    public final static String INTENT_DATA_KEY_NOTIFY_CACHE_KEY = "notify_cache_key";


    /**
     * The name passed to IntentService names its worker thread.
     */
    public RepetitionService() {
        super("RepetitionService");
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }


    /**
     * IntentService calls this on its worker thread, one intent at a time, and stops itself when
     * the queue is empty.
     */
    @Override
    public void onHandleIntent(Intent intent) {

    }

}
