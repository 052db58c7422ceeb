package com.talrolix.unity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrolix.sdk.Constant;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.analytics.EventName;
import com.talrolix.sdk.analytics.EventParameter;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * GameEvent, LogEvent and SetUserProperty from Unity, fanned out to the Facebook, Firebase,
 * AppsFlyer and ThinkingData stand-ins (each keeps what it was sent).
 */
public class AnalyticsTest extends AppTest {

    private static String last(List<String> sent) {
        return sent.get(sent.size() - 1);
    }

    private static String sorted(Bundle bundle) {
        TreeMap<String, Object> map = new TreeMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map.toString();
    }

    /** The last event each backend got: Facebook, Firebase, AppsFlyer (ThinkingData is read on its own). */
    private static List<String> lastEvents() {
        FirebaseAnalytics.Event firebase = FirebaseAnalytics.loggedEvents().get(FirebaseAnalytics.loggedEvents().size() - 1);
        return Arrays.asList(last(AppEventsLogger.EVENTS), firebase.name + " " + sorted(firebase.params), last(AppsFlyerLib.EVENTS));
    }

    private static int sentCount() {
        return AppEventsLogger.EVENTS.size() + FirebaseAnalytics.loggedEvents().size() + FirebaseAnalytics.userProperties().size()
                + AppsFlyerLib.EVENTS.size() + ThinkingAnalyticsSDK.RECORDS.size();
    }

    @Test
    public void gameEventSendsThePlayersFieldsToEveryBackend() throws Exception {
        String data = "{\\\"uid\\\":\\\"u1\\\",\\\"name\\\":\\\"Ann\\\",\\\"lv\\\":12,\\\"gold\\\":300}";
        assertEquals("[]", host.unity("{\"type\":\"GameEvent\",\"eventType\":\"GAME_END\",\"data\":\"" + data + "\"}").toString());
        String fields = "{cup=, diamond=, gold=300, honour=, lv=12, name=Ann, uid=u1}";
        assertEquals(Arrays.asList("GAME_END " + fields, "GAME_END " + fields, "GAME_END " + fields), lastEvents());
        String thinking = last(ThinkingAnalyticsSDK.RECORDS);
        assertTrue(thinking, thinking.startsWith("track GAME_END ") && thinking.contains("\"uid\":\"u1\"") && thinking.contains("\"cup\":\"\""));
    }

    @Test
    public void logEventSendsTheEventWithItsParameters() throws Exception {
        assertEquals("[]", host.unity("{\"type\":\"LogEvent\",\"eventName\":\"LEVEL_CHANGE\",\"eventParams\":{\"level\":5,\"hero\":\"mage\"}}").toString());
        assertEquals(Arrays.asList("LEVEL_CHANGE {hero=mage, level=5}", "LEVEL_CHANGE {hero=mage, level=5}", "LEVEL_CHANGE {hero=mage, level=5}"), lastEvents());
        String thinking = last(ThinkingAnalyticsSDK.RECORDS);
        assertTrue(thinking, thinking.startsWith("track LEVEL_CHANGE ") && thinking.contains("\"level\":5") && thinking.contains("\"hero\":\"mage\""));
        // without parameters
        host.unity("{\"type\":\"LogEvent\",\"eventName\":\"SIGN_IN\"}");
        assertEquals(Arrays.asList("SIGN_IN {}", "SIGN_IN {}", "SIGN_IN {}"), lastEvents());
    }

    @Test
    public void anEventWithANullParameterStillReachesTheBackends() throws Exception {
        Map<EventParameter, Object> params = new HashMap<>();
        params.put(new EventParameter("hero"), null);
        CrzyCubeAnalyticsProxy.getInstance(host.unity).logEvent(new EventName("LEVEL_CHANGE"), params);
        assertEquals(Arrays.asList("LEVEL_CHANGE {hero=null}", "LEVEL_CHANGE {hero=null}", "LEVEL_CHANGE {hero=null}"), lastEvents());
    }

    @Test
    public void setUserPropertySetsItWhereTheBackendHasPropertiesAndSendsItElsewhere() throws Exception {
        assertEquals("[]", host.unity("{\"type\":\"SetUserProperty\",\"propertyName\":\"VIP_LEVEL\",\"propertyValue\":3}").toString());
        assertEquals("3", FirebaseAnalytics.userProperties().get("VIP_LEVEL"));
        assertEquals("SET_PROPERTY {VIP_LEVEL=3}", last(AppEventsLogger.EVENTS));
        assertEquals("VIP_LEVEL {value=3}", last(AppsFlyerLib.EVENTS));
        assertEquals("user_set {\"VIP_LEVEL\":\"3\"}", last(ThinkingAnalyticsSDK.RECORDS));
    }

    @Test
    public void nothingIsSentOutsideReleaseModeOrForAMessageUnityGotWrong() throws Exception {
        // a "data" that is not JSON: the event still goes out, without the player's fields
        host.unity("{\"type\":\"GameEvent\",\"eventType\":\"GAME_START\",\"data\":\"lv=3\"}");
        assertEquals(Arrays.asList("GAME_START {}", "GAME_START {}", "GAME_START {}"), lastEvents());
        int sent = sentCount();
        assertTrue(host.unity("{\"type\":\"LogEvent\",\"eventParams\":{}}").get(0).startsWith("unity <- "));
        assertEquals(sent, sentCount());
        // a debug build (BuildConfig.DEBUG) runs in SDK mode 2
        Constant.SDK_MODE = Constant.SDK_MODE_DEBUG;
        try {
            host.unity("{\"type\":\"LogEvent\",\"eventName\":\"SIGN_IN\"}");
            host.unity("{\"type\":\"SetUserProperty\",\"propertyName\":\"GOLD\",\"propertyValue\":10}");
            host.unity("{\"type\":\"GameEvent\",\"eventType\":\"GAME_END\",\"data\":\"{}\"}");
        } finally {
            Constant.SDK_MODE = Constant.SDK_MODE_RELEASE;
        }
        assertEquals(sent, sentCount());
    }
}
