package com.talrolix.unity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrolix.sdk.TalroLixSDKClient;
import com.talrolix.sdk.account.User;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/**
 * Login (inspect page → login page → loginSuccess; at once when signed in), Bind, Logout,
 * ActivityWeb, the game's checkGuest and getUserFromDisk, and a token the server revokes.
 */
public class LoginTest extends AppTest {

    /**
     * The bridge message Unity sends to start a sign-in; the app answers Unity with the same type.
     */
    private static final String LOGIN = "{\"type\":\"Login\"}";
    /**
     * Prefix of the log line written when the web page fragment opens; each check appends the page
     * path and "}]".
     */
    private static final String PAGE = "screen shown: com.talrolix.sdk.web.WebViewFragment Bundle[{url_extra_key=";

    /** What the login page hands the app when the user signed in with that access token. */
    private static String signedIn(String token) {
        // Three tokens are derived from one; Unity is sent the signInToken ("sign-" + token), not
        // the accessToken, as reply() shows.
        return "{\"code\":1,\"result\":{\"loginType\":\"normal\",\"account\":\"ann@example.com\",\"userInfo\":{"
                + "\"userName\":\"ann\",\"userId\":7,\"accessToken\":\"" + token + "\",\"refreshToken\":\"r-" + token + "\","
                + "\"signInToken\":\"sign-" + token + "\",\"defaultGameUserId\":70,\"gameUserIds\":[70,71],\"avatar\":\"a.png\"}}}";
    }

    /** From a fresh start: Unity asks, the inspect page finds no session, the user signs in on the login page. */
    private List<String> login(String token) throws Exception {
        host.unity(LOGIN);
        host.page("userInfoInspect", "{\"isPass\":false}");
        List<String> out = host.page("loginSuccess", signedIn(token));
        // Sent after out is taken, so the returned lines are only those of loginSuccess.
        host.page("closeDialog", "{}");
        return out;
    }

    /**
     * What Unity gets after a sign-in: the signInToken under the key accessToken, plus the avatar.
     */
    private static String reply(String token) {
        return "unity <- {\"type\":\"Login\",\"accessToken\":\"sign-" + token + "\",\"accessAvatar\":\"a.png\"}";
    }

    @Test
    public void loginGoesFromTheInspectPageToTheLoginPageToUnity() throws Exception {
        List<String> out = host.unity(LOGIN);
        assertTrue(out.toString(), out.contains(PAGE + "/userinfoinspect_wv}]"));
        // One login at a time: a second Login while the page is open is dropped.
        assertEquals("[]", host.unity(LOGIN).toString());
        out = host.page("userInfoInspect", "{\"isPass\":false}");
        assertTrue(out.toString(), out.contains(PAGE + "/login_wv_checkglobalnet}]"));
        // A code other than 1 gets an empty result and does not reach Unity; the login stays
        // pending, so the success that follows still counts.
        out = host.page("loginSuccess", "{\"code\":0}");
        assertEquals("[page got: {\"code\":0,\"result\":{}}]", out.toString());
        out = host.page("loginSuccess", signedIn("tok-ann"));
        assertTrue(out.toString(), out.contains(reply("tok-ann")));
        // Signed in: the next Login is answered at once, with no page.
        assertEquals("[" + reply("tok-ann") + "]", host.unity(LOGIN).toString());
    }

    @Test
    public void aPassedInspectAnswersWithoutTheLoginPage() throws Exception {
        host.unity(LOGIN);
        List<String> out = host.page("userInfoInspect", "{\"isPass\":true}");
        // A passed inspect answers with a bare Login message that carries no token.
        assertTrue(out.toString(), out.contains("unity <- {\"type\":\"Login\"}"));
    }

    @Test
    public void bindOpensAccountSettingOnlyWhenSignedIn() throws Exception {
        // Signed out, Bind is dropped silently, with no page and no toast.
        assertEquals("[]", host.unity("{\"type\":\"Bind\"}").toString());
        login("tok-ann");
        List<String> out = host.unity("{\"type\":\"Bind\"}");
        assertTrue(out.toString(), out.contains(PAGE + "/accountsetting_wv}]"));
        // Signing out on that page tells Unity.
        out = host.page("logout", "{}");
        assertTrue(out.toString(), out.contains("unity <- {\"type\":\"Logout\"}"));
    }

    @Test
    public void logoutAnswersOnlyWhenSignedIn() throws Exception {
        assertEquals("[]", host.unity("{\"type\":\"Logout\"}").toString());
        login("tok-ann");
        assertEquals("[unity <- {\"type\":\"Logout\"}]", host.unity("{\"type\":\"Logout\"}").toString());
        // After Logout the app counts as signed out, so Bind is dropped again.
        assertEquals("[]", host.unity("{\"type\":\"Bind\"}").toString());
    }

    @Test
    public void activityWebOpensThePageOnlyWhenSignedIn() throws Exception {
        String web = "{\"type\":\"ActivityWeb\",\"activityWebUrl\":\"/event/summer\"}";
        // Unlike Bind and Logout, ActivityWeb while signed out shows a toast instead of staying
        // silent.
        assertEquals("[toast: Please log in first.]", host.unity(web).toString());
        login("tok-ann");
        List<String> out = host.unity(web);
        assertTrue(out.toString(), out.contains(PAGE + "/event/summer}]"));
    }

    /** Settles until done holds: the server's answers come on their own threads. */
    private List<String> settleUntil(BooleanSupplier done) throws Exception {
        // One settle runs before done is checked, so a condition that already holds still returns
        // that settle's lines.
        List<String> out = new ArrayList<>(host.settle());
        // At most 31 settles; the loop ends quietly if done never holds, and the caller's asserts
        // report it.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            out.addAll(host.settle());
        }
        return out;
    }

    /** Asks checkGuest with a listener that adds its answers to answers, after the call's name. */
    private static void checkGuest(boolean showBottomDialog, String call, List<String> answers) {
        // Each answer is recorded as the call's name followed by the code, e.g. "D2".
        TalroLixSDKClient.getInstance().checkGuest(showBottomDialog, code -> answers.add(call + code));
    }

    @Test
    public void checkGuestAsksTheServerOnlyWhenSignedInAndAnswersEachCall() throws Exception {
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        checkGuest(false, "A", answers);
        host.settle();
        // Signed out, checkGuest never reaches the server, and listener A is never answered, as
        // the final list shows.
        assertEquals(0, GameServer.get().requestCount(GameServer.API + "account/management"));
        login("tok-ann");
        checkGuest(false, "B", answers);
        settleUntil(() -> answers.size() == 1);
        checkGuest(true, "C", answers);// not a guest: no dialog
        settleUntil(() -> answers.size() == 2);
        GameServer.get().state().account("tok-ann").guest = true;
        checkGuest(false, "D", answers);
        settleUntil(() -> answers.size() == 3);
        // 0 is not a guest, even when the dialog was asked for; 2 is a guest asked without the
        // dialog.
        assertEquals("[B0, C0, D2]", answers.toString());
        // A guest asked with the dialog gets the confirm page, and that call's listener gets the page's answer.
        checkGuest(true, "E", answers);
        List<String> out = settleUntil(() -> host.findWebView() != null);
        assertTrue(out.toString(), out.contains(PAGE + "/beforeguestlogout_wv}]"));
        host.page("guestLogoutConfirm", "{\"event\":\"confirm\"}");
        // The page's confirm reaches only E's listener, as code 1.
        assertEquals("[B0, C0, D2, E1]", answers.toString());
    }

    @Test
    public void getUserFromDiskKeepsTheSignedInUserAfterARestart() throws Exception {
        login("tok-ann");
        host.close();
        // A new Host is a restart, so the user has to come from disk, not memory.
        host = new Host().launch();
        User user = TalroLixSDKClient.getInstance().getUserFromDisk();
        assertEquals("ann tok-ann sign-tok-ann [70, 71]", user.getUserName() + " " + user.getAccessToken() + " "
                + user.getSignInToken() + " " + user.getGameUserIds());
        // The restart does not bring back the in-memory sign-in token, only the copy on disk.
        assertEquals(null, TalroLixSDKClient.getInstance().getUserSignInToken());
    }

    @Test
    public void aLoginWithoutGameUserIdsIsSavedWithNone() throws Exception {
        login("tok-ann");
        host.unity("{\"type\":\"Logout\"}");
        host.unity(LOGIN);
        host.page("userInfoInspect", "{\"isPass\":false}");
        // Removes the gameUserIds key so the response has no list at all.
        List<String> out = host.page("loginSuccess", signedIn("tok-bob").replace(",\"gameUserIds\":[70,71]", ""));
        assertTrue(out.toString(), out.contains(reply("tok-bob")));
        // A missing list is saved as an empty list; a null would print "null" here.
        assertEquals("[]", String.valueOf(TalroLixSDKClient.getInstance().getUserFromDisk().getGameUserIds()));
    }

    @Test
    public void aRevokedTokenSignsOutAndOpensTheLoginPage() throws Exception {
        login("tok-ann");
        GameServer.get().state().revokeToken("tok-ann");
        // A null listener: the call only serves to reach the server with the revoked token.
        TalroLixSDKClient.getInstance().checkGuest(false, null);
        List<String> out = settleUntil(() -> host.findWebView() != null);
        assertTrue(out.toString(), out.contains(PAGE + "/login_wv_checkglobalnet}]"));
        // The revoke has already signed the app out, so Logout gets no answer.
        assertEquals("[]", host.unity("{\"type\":\"Logout\"}").toString());
        // Signing in again on that page reaches Unity with the new token.
        out = host.page("loginSuccess", signedIn("tok-bob"));
        assertTrue(out.toString(), out.contains(reply("tok-bob")));
    }
}
