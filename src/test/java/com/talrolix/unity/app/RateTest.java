/*
 * Runs the rating flows against the test game server: Unity's Rate message, the SDK's
 * getRateAwardInfos call and the rate-award page that launchRateAndFeedback opens. Each test logs
 * in through the login page first. It then polls with until, because the mission and rating
 * requests finish off the main thread and answer later. Results are read back in two ways: from
 * the ratings the server has recorded, and from the host's event strings (toasts, started
 * activities, messages to Unity).
 */
package com.talrolix.unity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrolix.sdk.IRateAndCommentClient;
import com.talrolix.sdk.R;
import com.talrolix.sdk.TalroLixSDKClient;
import com.talrolix.sdk.talrolix.mission.GetRateAwardFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import standin.GameState;

/**
 * Rate from Unity and the rate-award page the game opens (launchRateAndFeedback): both find the
 * server's comment mission, show or use its detail, and post the rating to it.
 */
public class RateTest extends AppTest {

    /**
     * The store page the host reports as started. The tests expect it after ratings of 5 and 4,
     * and not after a rating of 3.
     */
    static final String STORE = "activity started: Intent { act=android.intent.action.VIEW dat=market://details/... flg=0x10000000 pkg=com.android.vending }";

    /**
     * Unity asks for a login, the inspect page finds no session, and the login page succeeds with
     * MenuTest.SIGNED_IN, whose token tok-7 the recorded ratings then carry.
     */
    private void login() throws Exception {
        host.unity("{\"type\":\"Login\"}");
        host.page("userInfoInspect", "{\"isPass\":false}");
        host.page("loginSuccess", MenuTest.SIGNED_IN);
    }

    /**
     * Read afresh on each check inside until, so every poll sees what the server has recorded by
     * then.
     */
    private static List<GameState.Rating> ratings() {
        return GameServer.get().state().ratings();
    }

    /** Settles, adding what comes back to out, until the condition holds (the requests run one after another). */
    private List<String> until(List<String> out, BooleanSupplier done) throws Exception {
        // Stops after 40 rounds even if done never holds, so a missing answer fails the assertions
        // that follow instead of hanging the test.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            out.addAll(host.settle());
        }
        // One more settle after done holds, so events queued by the same answer (the store page, a
        // toast) are collected too.
        out.addAll(host.settle());
        return out;
    }

    /**
     * The rating prints as a float, so a rating of 5 reads "5.0" in the expected strings.
     */
    private static String describe(GameState.Rating rating) {
        return rating.token + " mission " + rating.missionId + " " + rating.rating + " " + rating.feedback;
    }

    @Test
    public void rateFromUnityRatesTheCommentMissionAndOpensTheStoreFromFourStars() throws Exception {
        login();
        // out starts with what the host reported for the Rate message itself, then gathers each
        // settle until the server holds a rating.
        List<String> out = until(new ArrayList<>(host.unity("{\"type\":\"Rate\",\"rate\":5,\"content\":\"Great game\"}")), () -> !ratings().isEmpty());
        assertEquals("tok-7 mission 101 5.0 Great game", describe(ratings().get(0)));
        assertTrue(out.toString(), out.toString().contains(STORE));
        // Rate answers Unity with nothing; its only visible results are the server's rating and,
        // for high ratings, the store.
        assertFalse(out.toString(), out.toString().contains("unity <-"));
    }

    @Test
    public void rateNeedsALoginAndRatesOnlyOnce() throws Exception {
        // Logged out, Rate does nothing at all: the mission list is not even requested.
        assertEquals("[]", host.unity("{\"type\":\"Rate\",\"rate\":5,\"content\":\"Great\"}").toString());
        assertEquals(0, GameServer.get().requestCount(GameServer.API + "mission/missions"));
        login();
        List<String> out = until(new ArrayList<>(host.unity("{\"type\":\"Rate\",\"rate\":3,\"content\":\"Fine\"}")), () -> !ratings().isEmpty());
        assertEquals("tok-7 mission 101 3.0 Fine", describe(ratings().get(0)));
        assertFalse(out.toString(), out.toString().contains(STORE));
        // the comment mission now waits for its reward, so a second rating is refused on the spot
        String already = host.app.getString(R.string.tips_already_comment);
        List<String> again = new ArrayList<>(host.unity("{\"type\":\"Rate\",\"rate\":4,\"content\":\"Again\"}"));
        until(again, () -> again.contains("toast: " + already));
        assertTrue(again.toString(), again.contains("toast: " + already));
        // Only the first Rate reached missionRating; the refusal is decided without posting.
        assertEquals(1, GameServer.get().requestCount(GameServer.API + "missionRating"));
    }

    @Test
    public void aRefusedRequestShowsTheErrorAndTellsTheListener() throws Exception {
        login();
        String error = "toast: " + host.app.getString(R.string.request_exception);
        List<String> got = new ArrayList<>();
        // Each callback is kept as a string, so the expected list checks both the order and the
        // count of answers.
        IRateAndCommentClient.GetRateAwardInfosListener listener = new IRateAndCommentClient.GetRateAwardInfosListener() {
            @Override
            public void onSuccess(String description, int missionId) {
                got.add("success " + missionId);
            }

            @Override
            public void onFailed() {
                got.add("failed");
            }
        };
        // the session expires once the mission list has come: the mission's detail is refused
        TalroLixSDKClient.getInstance().getRateAwardInfos(listener);
        // Idles the main looper in 10 ms steps, up to 300 times (about 3 seconds), until the
        // mission list has been asked for. Revoking only after that point makes the mission's
        // detail the request that is refused.
        for (int i = 0; i < 300 && GameServer.get().requestCount(GameServer.API + "mission/missions") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        GameServer.get().state().revokeToken("tok-7");
        List<String> out = until(new ArrayList<>(), () -> !got.isEmpty());
        // The refusal shows the request-error toast and also reopens the login page.
        assertTrue(out.toString(), out.contains(error) && out.contains(MenuTest.PAGE + "/login_wv_checkglobalnet}]"));
        assertEquals("[failed]", got.toString());
        // signed in again, the session expires before the first request: the promo list is refused
        host.page("loginSuccess", MenuTest.SIGNED_IN.replace("tok-7", "tok-8"));
        GameServer.get().state().revokeToken("tok-8");
        TalroLixSDKClient.getInstance().getRateAwardInfos(listener);
        // Waits for a second callback, which the second attempt must add to got.
        out = until(new ArrayList<>(), () -> got.size() > 1);
        assertTrue(out.toString(), out.contains(error));
        assertEquals("[failed, failed]", got.toString());
    }

    @Test
    public void theRateAwardPageTakesARatingAndACommentForTheMission() throws Exception {
        TalroLixSDKClient.getInstance().launchRateAndFeedback();
        assertEquals("[]", host.settle().toString());// logged out: no page
        login();
        TalroLixSDKClient.getInstance().launchRateAndFeedback();
        assertTrue(host.settle().contains("screen shown: com.talrolix.sdk.talrolix.mission.GetRateAwardFragment"));
        GetRateAwardFragment page = host.fragment(GetRateAwardFragment.class);
        // textView12 stays empty until the mission's detail arrives, so the test waits for its
        // text before reading it.
        TextView description = page.getView().findViewById(R.id.textView12);
        until(new ArrayList<>(), () -> description.getText().length() > 0);
        assertEquals("Rate the game and leave a comment to earn 10 gold", description.getText().toString());
        // nothing rated yet
        assertTrue(host.click("button").contains("toast: " + host.app.getString(R.string.rate_and_comment)));
        ((RatingBar) page.getView().findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) page.getView().findViewById(R.id.editText3)).setText("Nice puzzles");
        // This second click submits the rating of 4 and the comment, and the server records them
        // against mission 101.
        List<String> out = until(new ArrayList<>(host.click("button")), () -> !ratings().isEmpty());
        assertEquals("tok-7 mission 101 4.0 Nice puzzles", describe(ratings().get(0)));
        assertTrue(out.toString(), out.toString().contains(STORE));
        // After a successful rating the page is gone from the host.
        assertNull(host.fragment(GetRateAwardFragment.class));
    }

    @Test
    public void theRateAwardPageFindsItsMissionWhenThePromoConfigsFail() throws Exception {
        // The server refuses the promo configs request. The page still finds its comment mission
        // and shows the description, while the error toast appears.
        GameServer.get().fail(GameServer.API + "MissionInAppPromo/inAppPromoConfigs");
        login();
        TalroLixSDKClient.getInstance().launchRateAndFeedback();
        List<String> out = new ArrayList<>(host.settle());
        TextView description = host.fragment(GetRateAwardFragment.class).getView().findViewById(R.id.textView12);
        until(out, () -> description.getText().length() > 0);
        assertTrue(out.toString(), out.contains("toast: " + host.app.getString(R.string.request_exception)));
        assertEquals("Rate the game and leave a comment to earn 10 gold", description.getText().toString());
    }
}
