/*
 * Tests send GameNotifi requests through the host, with operate 0 to add, 1 to cancel one noticeId
 * and 2 to cancel all. They inspect the alarms held by the shadow AlarmManager, fire them through
 * the host, and read the posted notifications and what tapping them starts. Other tests send a
 * boot broadcast, call the SDK's content provider, check the OneSignal prompt, build the
 * push-click activity directly and drive the Unity notification plugin. Each noticeId keeps at
 * most one scheduled alarm, so re-adding an id replaces its alarm and cancelling removes it.
 */
package com.talrolix.unity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;

import com.onesignal.OneSignal;
import com.talrolix.sdk.talrolix.notify.FCMDataHandleInvisibleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * GameNotifi (add → alarm → receiver → worker → notification → tap; cancel; cancel all), the boot
 * receiver, RequestNotification, the push click activity, the message-count provider and Unity's
 * notification plugin.
 */
public class NotificationTest extends AppTest {

    /**
     * Image address passed as img; with it the posted notification carries a large icon.
     */
    private static final String PICTURE = "https://www.game-portal.example/staticFile/game/preview00ace17969864259bc293a4eaf63d747.png";

    /**
     * Every add uses the message "Come back", a delay of 60 (checked below as 60,000 ms) and no
     * repeat. more is inserted just before the closing braces, so it must be empty or start with a
     * comma.
     */
    private List<String> add(String id, String title, int actionType, String more) throws Exception {
        return host.unity("{\"type\":\"GameNotifi\",\"operate\":0,\"content\":{\"noticeId\":\"" + id + "\",\"title\":\"" + title
                + "\",\"message\":\"Come back\",\"delayTime\":60,\"repeats\":0,\"actionType\":" + actionType + more + "}}");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Compares EXTRA_TITLE exactly, through String.valueOf, and returns the first match or null
     * when no posted notification has that title.
     */
    private Notification posted(String title) {
        for (Notification n : host.notifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void addedNotificationIsPostedWhenItsAlarmGoesOffAndItsTapOpensTheGame() throws Exception {
        // Adding records no lines at once; only an alarm is scheduled.
        assertEquals("[]", add("daily", "Daily gift", 0, ",\"img\":\"" + PICTURE + "\"").toString());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // A delay of 60 puts the trigger about 60,000 ms from now, with 2 s allowed for the time
        // the test has taken.
        assertEquals(60_000, alarm.triggerAtTime - System.currentTimeMillis(), 2_000);

        // Firing the alarm posts the notification, and the host reports it as title and message.
        assertEquals("[notification: Daily gift / Come back]", host.alarm().toString());
        assertNotNull(posted("Daily gift").getLargeIcon());

        // A tap on an action type 0 notification records exactly one line: the start of the game's
        // UnityPlayerActivity.
        List<String> out = host.tap("Daily gift");
        assertEquals(out.toString(), 1, out.size());
        assertTrue(out.get(0), out.get(0).contains("cmp=com.talrolix.unity.app/.UnityPlayerActivity"));
    }

    @Test
    public void tapsOpenTheStorePageOrTheGivenUrl() throws Exception {
        // Action type 1 opens the store page and type 2 opens openUrl; each alarm is fired right
        // after its add, so both notifications are posted.
        add("store", "Update", 1, "");
        host.alarm();
        add("event", "Event", 2, ",\"openUrl\":\"https://www.game-portal.example/event\"");
        host.alarm();

        assertEquals("[activity started: Intent { act=android.intent.action.VIEW dat=market://details/... flg=0x10000000 pkg=com.android.vending }]",
                host.tap("Update").toString());
        assertEquals("[activity started: Intent { act=android.intent.action.VIEW dat=https://www.game-portal.example/... flg=0x10000000 }]",
                host.tap("Event").toString());
    }

    @Test
    public void cancelStopsOneAlarmAndCancelAllTheRest() throws Exception {
        add("a", "A", 0, "");
        add("b", "B", 0, "");
        // C fires after 5 s and repeats every 30, so its alarm is the soonest and its interval is
        // 30 × 1000 = 30,000 ms.
        host.unity("{\"type\":\"GameNotifi\",\"operate\":0,\"content\":{\"noticeId\":\"c\",\"title\":\"C\",\"message\":\"\","
                + "\"delayTime\":5,\"repeats\":30,\"actionType\":0}}");
        assertEquals(3, alarms().getScheduledAlarms().size());
        assertEquals(30_000, alarms().peekNextScheduledAlarm().interval);

        // Cancelling b leaves the two alarms for a and c.
        host.unity("{\"type\":\"GameNotifi\",\"operate\":1,\"content\":{\"noticeId\":\"b\"}}");
        assertEquals(2, alarms().getScheduledAlarms().size());
        // Every remaining alarm is fired, so after settling A and C are posted and B is not.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarms().fireAlarm(alarm);
        }
        host.settle();
        assertTrue(posted("A") != null && posted("B") == null && posted("C") != null);

        add("d", "D", 0, "");
        // Cancel all also removes d, added after the others fired.
        host.unity("{\"type\":\"GameNotifi\",\"operate\":2}");
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void eachIdKeepsOneAlarmThroughARestartAndARepeatedAdd() throws Exception {
        add("a", "A", 0, "");
        host.close();
        // The restart checks that an id added before it still counts as one alarm afterwards.
        host = new Host().launch();
        add("b", "B", 0, "");
        assertEquals(2, alarms().getScheduledAlarms().size());
        // Re-adding b replaces its alarm: one cancel of b leaves only A's, and firing it posts A.
        add("b", "B again", 0, "");
        host.unity("{\"type\":\"GameNotifi\",\"operate\":1,\"content\":{\"noticeId\":\"b\"}}");
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals("[notification: A / Come back]", host.alarm().toString());
    }

    @Test
    public void afterABootTheNotificationsNotYetTappedAreShown() throws Exception {
        add("daily", "Daily gift", 0, "");
        host.alarm();
        host.tap("Daily gift");
        add("event", "Event", 0, "");
        // After the boot only Event is posted; Daily gift, already tapped, is not shown again.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("[notification: Event / Come back]", host.settle().toString());
    }

    @Test
    public void theProviderKeepsTheMessageCountAndTellsItsWatchers() throws Exception {
        // The provider's authority; observers watch its fcm_msg path.
        Uri provider = Uri.parse("content://com.talrolix.sdk.data.TalroLixContentProvider");
        final List<Uri> changed = new ArrayList<>();
        // With descendant notification off, the observer hears only changes to exactly the fcm_msg
        // URI.
        host.app.getContentResolver().registerContentObserver(Uri.withAppendedPath(provider, "fcm_msg"), false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changed.add(uri);
                    }
                });
        Bundle count = new Bundle();
        count.putInt("msg_num", 3);
        // Setting the count must notify the observer once, and getMsgNum must then return 3.
        host.app.getContentResolver().call(provider, "setMsgNum", null, count);
        host.settle();
        assertEquals(1, changed.size());
        assertEquals(3, host.app.getContentResolver().call(provider, "getMsgNum", null, null).getInt("msg_num"));
    }

    @Test
    public void requestNotificationAsksForPushPermission() throws Exception {
        // Empties the recorded calls so the assertion sees only this request's.
        OneSignal.CALLS.clear();
        host.unity("{\"type\":\"RequestNotification\"}");
        assertEquals("[promptForPushNotifications]", OneSignal.CALLS.toString());
    }

    @Test
    public void pushTapOpensTheGameItNames() throws Exception {
        // The extras name the game's package and activity class, plus a referrer value.
        Intent push = new Intent(host.app, FCMDataHandleInvisibleActivity.class)
                .putExtra("action", "game").putExtra("packageName", host.app.getPackageName())
                .putExtra("className", UnityPlayerActivity.class.getName()).putExtra("referrer", "push");
        FCMDataHandleInvisibleActivity activity = Robolectric.buildActivity(FCMDataHandleInvisibleActivity.class, push).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The named activity is started, the referrer is passed on as action_referrer, and the
        // push activity finishes itself.
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("push", started.getStringExtra("action_referrer"));
        assertTrue(activity.isFinishing());
        // a push with neither action nor link only closes
        Intent bare = new Intent(host.app, FCMDataHandleInvisibleActivity.class).putExtra("title", "News");
        assertTrue(Robolectric.buildActivity(FCMDataHandleInvisibleActivity.class, bare).setup().get().isFinishing());
    }

    @Test
    public void unityPluginShowsItsNotificationTheGivenHoursLaterAndClearsIt() throws Exception {
        // The last argument is in hours: 2 × 3,600,000 gives 7,200,000 ms, with 2 s allowed.
        AndroidNotificator.ShowNotifiction("Energy full", "Come play", 2);
        assertEquals(7_200_000, alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 2_000);
        assertEquals("[notification: Energy full / Come play]", host.alarm().toString());

        // Clearing removes the posted notification, so no notification with that title remains.
        AndroidNotificator.ClearNotification();
        assertEquals(null, posted("Energy full"));
    }
}
