package com.talrolix.unity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrolix.sdk.Constant;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.facebook.FacebookClient;
import com.talrolix.sdk.uitl.IpUtils;
import com.talrolix.sdk.web.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import standin.GameServer;
import standin.GameState;

/**
 * The web pages' calls beyond login and pay: sign-in with Facebook, Google, Play Games and Huawei
 * (the other app's screen and its result), a cancelled sign-in, flags, language, missions from the
 * web and the page's analytics.
 */
public class PageTest extends AppTest {

    /** The Google account picked, with the client ids the sign-in screen was asked for (server_client_id). */
    private static final String GOOGLE_ACCOUNT = "{\"email\":\"ann@gmail.com\",\"idTokenClientId\":\"placeholder.apps.example\",\"authCodeClientId\":\"placeholder.apps.example\"}";
    /**
     * The screen both Play Games and Google sign-in start: one intent action, so one string checks
     * either method.
     */
    private static final String GOOGLE_SCREEN = "[activity started: Intent { act=com.google.android.gms.auth.GOOGLE_SIGN_IN (has extras) }]";

    /** As in a fresh process, the shared Facebook client is made with this start's activity. */
    @Override
    @Before
    public void launch() throws Exception {
        // The field is static and outlives a test; nulling it before super.launch() makes the
        // client be built again for this start instead of keeping one from an earlier test.
        java.lang.reflect.Field shared = FacebookClient.class.getDeclaredField("facebookClient");
        shared.setAccessible(true);
        shared.set(null, null);
        super.launch();
    }

    /** What the login page hands the app after a sign-in of that type. */
    private static String signedIn(String type) {
        // Unity is sent signInToken (sign-7) as its accessToken, while requests to the server
        // carry accessToken (tok-7), as the rating check further down shows.
        return "{\"code\":1,\"result\":{\"loginType\":\"" + type + "\",\"account\":\"ann\",\"userInfo\":{\"userName\":\"ann\",\"userId\":7,"
                + "\"accessToken\":\"tok-7\",\"refreshToken\":\"r7\",\"signInToken\":\"sign-7\",\"gameUserIds\":[70],\"avatar\":\"\",\"defaultGameUserId\":70}}}";
    }

    /** Unity asks for a login and the inspect page finds no session: the login page is open. */
    private void loginPage() throws Exception {
        host.unity("{\"type\":\"Login\"}");
        host.page("userInfoInspect", "{\"isPass\":false}");
    }

    /** The page's sign-in of that type reaches Unity, and the page is told. */
    private void assertLoginReachesUnity(String type) throws Exception {
        assertEquals("[unity <- {\"type\":\"Login\",\"accessToken\":\"sign-7\",\"accessAvatar\":\"\"}, page got: {\"code\":1,\"result\":{\"msg\":\"success\"}}]",
                host.page("loginSuccess", signedIn(type)).toString());
    }

    /** Settles until done holds: the server's answers and downloads come on their own threads. */
    private void until(List<String> out, Callable<Boolean> done) throws Exception {
        // At most 40 rounds; if done never holds, the loop ends without failing and the caller's
        // next assertion reports it.
        for (int i = 0; i < 40 && !done.call(); i++) {
            out.addAll(host.settle());
        }
    }

    private String flag(String method, String name) throws Exception {
        return host.page(method, "{\"name\":\"" + name + "\"}").toString();
    }

    @Test
    public void facebookSignInGivesThePageItsToken() throws Exception {
        loginPage();
        assertEquals("[activity started: Intent { act=com.facebook.LOGIN (has extras) }]", host.page("facebookLogin", "{}").toString());
        assertEquals("[page got: {\"code\":1,\"result\":{\"accessToken\":\"fb-token-1\"}}]",
                host.result("OK", "{\"access_token\":\"fb-token-1\"}").toString());
        assertLoginReachesUnity("facebook");
    }

    @Test
    public void playGamesAndGoogleSignInGiveThePageTheirTokens() throws Exception {
        loginPage();
        // Play Games asks for an id token and a server auth code
        assertEquals(GOOGLE_SCREEN, host.page("googlePlayLogin", "{}").toString());
        // SDK_MODE is static, so the finally puts it back to release mode for the tests that
        // follow, even when the result throws.
        Constant.SDK_MODE = Constant.SDK_MODE_DEBUG;// sign-in logs only in debug mode
        String got;
        try {
            got = host.result("OK", GOOGLE_ACCOUNT).toString();
        } finally {
            Constant.SDK_MODE = Constant.SDK_MODE_RELEASE;
        }
        // The Play Games result carries both an authCode and an id token; the token is a JWT,
        // hence its "ey" start.
        assertTrue(got, got.startsWith("[page got: {\"code\":1,\"result\":{\"authCode\":\"") && got.contains("\"tokenId\":\"ey"));
        // 11 is the length of "[page got: ", and the last character is the list's closing bracket;
        // what remains is the page's JSON.
        org.json.JSONObject tokens = new org.json.JSONObject(got.substring(11, got.length() - 1)).getJSONObject("result");
        String logged = ShadowLog.getLogsForTag("GooglePlayGameClient").stream().map(item -> item.msg).collect(Collectors.joining("|"));
        // Even in debug mode, neither token may appear in the sign-in's log.
        assertTrue(logged, !logged.contains(tokens.getString("tokenId")) && !logged.contains(tokens.getString("authCode")));
        assertLoginReachesUnity("googlePlay");
        // Google sign-in with an account signed in signs it out and shows the screen
        assertEquals(GOOGLE_SCREEN, host.page("googleLogin", "{}").toString());
        got = host.result("OK", GOOGLE_ACCOUNT).toString();
        // Plain Google sign-in gives the page only tokenId, never an authCode.
        assertTrue(got, got.startsWith("[page got: {\"code\":1,\"result\":{\"tokenId\":\"ey") && !got.contains("authCode"));
        assertLoginReachesUnity("google");
    }

    @Test
    public void huaweiSignInHandsThePageTheIdTokenThatLocalVerificationRefused() throws Exception {
        loginPage();
        // An id token whose header says alg none, so local verification can only refuse it.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = b64.encodeToString("{\"alg\":\"none\"}".getBytes()) + "."
                + b64.encodeToString("{\"iss\":\"https://accounts.huawei.com\"}".getBytes()) + ".c2ln";
        assertEquals("[activity started: Intent { act=com.huawei.hms.account.SIGN_IN (has extras) }]", host.page("huaweiLogin", "{}").toString());
        Constant.SDK_MODE = Constant.SDK_MODE_DEBUG;// the verification's outcome is only logged, in debug mode
        try {
            // The refused token is still handed to the page, unchanged.
            assertEquals("[page got: {\"code\":1,\"result\":{\"tokenId\":\"" + unsigned + "\"}}]",
                    host.result("OK", "{\"displayName\":\"Ann\",\"accessToken\":\"hw-at\",\"idToken\":\"" + unsigned + "\"}").toString());
            // The executor has one thread and runs tasks in order, so waiting on an empty task
            // means the verification queued before it has finished.
            Constant.singleThreadExecutor.submit(() -> { }).get();// the verification runs there
        } finally {
            Constant.SDK_MODE = Constant.SDK_MODE_RELEASE;
        }
        String logged = ShadowLog.getLogsForTag("HuaWeiLoginClient").stream().map(item -> item.msg).collect(Collectors.joining("|"));
        // The refusal must be the last thing logged under that tag.
        assertTrue(logged, logged.endsWith("|Id token validate failed."));
        assertLoginReachesUnity("huawei");
    }

    @Test
    public void aCancelledSignInTellsThePageItFailed() throws Exception {
        loginPage();
        // Play Games first: it signs out any account left, so that Google sign-in shows its screen
        for (String method : new String[]{"facebookLogin", "googlePlayLogin", "googleLogin", "huaweiLogin"}) {
            // Each sign-in must open another app's screen before its result can be returned.
            assertTrue(method, host.page(method, "{}").toString().startsWith("[activity started: "));
            // Closing that screen as CANCELED answers code 0 with an empty result, the same for
            // all four methods.
            assertEquals(method, "[page got: {\"code\":0,\"result\":{}}]", host.result("CANCELED", "{}").toString());
        }
    }

    @Test
    public void flagsAnswerFromTheSdkAndARemovedFlagIsUnknown() throws Exception {
        AccountManager.getInstance().removeSecondLoginTime();// as on a new install (the storage outlives a test here)
        loginPage();
        // 1 before any sign-in on this install; 2 once one has happened, as checked at the end.
        assertEquals("[page got: {\"code\":1,\"result\":{\"value\":1}}]", flag("checkFlag", "isFirstTimeComeIn"));
        assertEquals("[page got: {\"code\":1,\"result\":{\"value\":" + Constant.gameId + "}}]", flag("checkFlag", "gameId"));
        assertEquals("[page got: {\"code\":1,\"result\":{\"value\":\"isSdk\"}}]", flag("checkFlag", "isSdk"));
        // Removing a flag answers code 1 with an empty result.
        assertEquals("[page got: {\"code\":1,\"result\":{}}]", flag("removeFlag", "isSdk"));
        String unknown = "[page got: {\"code\":2,\"result\":{}}]";
        // A removed or unknown flag answers code 2, from both checkFlag and checkFlagNew.
        assertEquals(unknown, flag("checkFlag", "isSdk"));
        assertEquals(unknown, flag("checkFlagNew", "isSdk"));
        assertEquals("[page got: {\"code\":1,\"result\":{\"value\":" + Constant.gameChannelId + "}}]", flag("checkFlagNew", "channelType"));
        // after the first sign-in the login page is no longer new
        host.page("loginSuccess", signedIn("normal"));
        assertEquals("[page got: {\"code\":1,\"result\":{\"value\":2}}]", flag("checkFlag", "isFirstTimeComeIn"));
    }

    private Locale locale() {
        return host.unity.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void setLanguageAppliesTheLanguageAndKeepsItForTheNextStart() throws Exception {
        // The test starts in Traditional Chinese; language 2 must switch it to English.
        assertEquals(Locale.TRADITIONAL_CHINESE, locale());
        loginPage();
        assertEquals("[page got: {\"code\":1,\"result\":{}}]", host.page("setLanguage", "{\"language\":2}").toString());
        assertEquals(Locale.ENGLISH, locale());
        host.close();
        // a new process starts in the phone's language; the start applies the one kept
        Configuration phone = new Configuration(host.app.getResources().getConfiguration());
        phone.setLocale(Locale.GERMAN);
        host.app.getResources().updateConfiguration(phone, host.app.getResources().getDisplayMetrics());
        // The host is replaced: this models a fresh start, which must apply the kept English over
        // the phone's German.
        host = new Host().launch();
        assertEquals(Locale.ENGLISH, locale());
        // Both kept values are removed so later tests start again in Traditional Chinese.
        AccountManager.getInstance().removeSDKLanguage();// the storage outlives a test here
        AccountManager.getInstance().removeLanguageType();
    }

    @Test
    public void missionsFromThePageRateTheirMissionAndShareTheGamePicture() throws Exception {
        loginPage();
        host.page("loginSuccess", signedIn("normal"));
        host.page("closeDialog", "{}");
        host.unity("{\"type\":\"ActivityWeb\",\"activityWebUrl\":\"/event/summer\"}");
        List<String> out = host.page("task4share", "{}");
        until(out, () -> out.toString().contains("CHOOSER"));
        // Exactly two outputs, the page's answer and the share chooser; their order is not fixed,
        // since the download runs on its own thread.
        assertTrue(out.toString(), out.size() == 2 && out.contains("page got: {\"code\":1,\"result\":{}}")
                && out.contains("activity started: Intent { act=android.intent.action.CHOOSER (has extras) }"));
        // The game picture is fetched once for the share.
        assertEquals(1, GameServer.get().requestCount("/staticFile/game/preview00ace17969864259bc293a4eaf63d747.png"));
        // task4comment: the rate page for the page's mission, over the web page
        assertEquals("[dialog shown: android.app.Dialog [Back Close Rate the game and leave a comment to earn 10 gold Submit], page got: {\"code\":1,\"result\":{}}]",
                host.page("task4comment", "{\"missionId\":101}").toString());
        // The rate page is the first child fragment of the web page's fragment.
        Fragment rate = host.fragment(WebViewFragment.class).getChildFragmentManager().getFragments().get(0);
        ((RatingBar) rate.getView().findViewById(R.id.ratingBar)).setRating(3);
        ((EditText) rate.getView().findViewById(R.id.editText3)).setText("From the web");
        host.click("button");
        // Only the server's state is waited on; the output is thrown away.
        until(new ArrayList<>(), () -> !GameServer.get().state().ratings().isEmpty());
        GameState.Rating rating = GameServer.get().state().ratings().get(0);
        // The rating carries accessToken (tok-7), the page's missionId 101, and the stars as a
        // float.
        assertEquals("tok-7 101 3.0 From the web", rating.token + " " + rating.missionId + " " + rating.rating + " " + rating.feedback);
        host.settle();
        assertNull(host.findWebView());// rated: the rate page and the web page close
    }

    private static String last(List<String> sent) {
        return sent.get(sent.size() - 1);
    }

    @Test
    public void eventTrackingSendsThePagesEventAndPropertyToEveryBackend() throws Exception {
        loginPage();
        // the page's IP is replaced by the device's own; the page gets no answer
        assertEquals("[]", host.page("eventTracking", "{\"type\":\"event\",\"event\":\"web_sign_up\","
                + "\"property\":{\"email\":\"ann@example.com\",\"IP\":\"1.2.3.4\",\"step\":2}}").toString());
        String fields = "{IP=" + IpUtils.getIPAddress(host.app) + ", email=ann@example.com, step=2}";
        assertEquals("web_sign_up " + fields, last(AppEventsLogger.EVENTS));
        assertEquals("web_sign_up " + fields, last(AppsFlyerLib.EVENTS));
        FirebaseAnalytics.Event event = FirebaseAnalytics.loggedEvents().get(FirebaseAnalytics.loggedEvents().size() - 1);
        // Firebase receives step as the string "2".
        assertEquals("web_sign_up 2", event.name + " " + event.params.getString("step"));
        assertTrue(last(ThinkingAnalyticsSDK.RECORDS), last(ThinkingAnalyticsSDK.RECORDS).startsWith("track web_sign_up "));
        // The email also becomes the Firebase user property EMAIL.
        assertEquals("ann@example.com", FirebaseAnalytics.userProperties().get("EMAIL"));
        // With type property, event names the user property and property is its value.
        host.page("eventTracking", "{\"type\":\"property\",\"event\":\"WEB_LEVEL\",\"property\":\"gold\"}");
        assertEquals("gold", FirebaseAnalytics.userProperties().get("WEB_LEVEL"));
        // The same user property goes to ThinkingAnalytics as a user_set record.
        assertEquals("user_set {\"WEB_LEVEL\":\"gold\"}", last(ThinkingAnalyticsSDK.RECORDS));
    }
}
