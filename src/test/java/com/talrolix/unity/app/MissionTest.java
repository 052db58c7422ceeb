/*
 * Tests sign in the same way MenuTest does, open the mission page through the SDK's internal
 * client, and advance frames until the list adapter holds more than one row. A row is found by
 * scrolling the list one position at a time and matching its title, and a mission's button is
 * pressed with performClick. Results are checked in the host's recorded lines and in GameServer's
 * state: request counts, like, download and share counts, step progress and reward balance. The
 * missions seeded in GameState decide what the list shows, so a test edits them before calling
 * open().
 */
package com.talrolix.unity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.R;
import com.talrolix.sdk.TalroLixSDKClient;
import com.talrolix.sdk.talrolix.mission.CubeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import standin.GameState;

/**
 * The mission page (CubeFragment with MissionPageFragmentx in portrait, MissionPageLanscapeFragmentx
 * in landscape): the server's missions and what each mission type's button does.
 */
public class MissionTest extends AppTest {

    private static GameState state() {
        return GameServer.get().state();
    }

    /**
     * Same three sign-in steps as MenuTest.signIn, then the mission page is launched. Every line
     * recorded while the list loads is returned.
     */
    private List<String> open() throws Exception {
        host.unity("{\"type\":\"Login\"}");
        host.page("userInfoInspect", "{\"isPass\":false}");
        host.page("loginSuccess", MenuTest.SIGNED_IN);
        TalroLixSDKClient.getInstanceInternal().launchMissionPage();
        List<String> out = new ArrayList<>(host.settle());
        // More than one row means at least one mission has arrived, since the footer row alone
        // counts as one.
        return until(out, () -> list().getAdapter().getItemCount() > 1);
    }

    /** Time goes on, adding what comes back to out, until the condition holds (10 s at most). */
    private List<String> until(List<String> out, BooleanSupplier done) throws Exception {
        // The condition is checked before each 100 ms round, and the loop stops after 10 s of
        // wall-clock time even when it still fails, so callers assert afterwards.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            out.addAll(host.frames(100));
        }
        // One more round after the condition holds, so UI work started by the same response also
        // runs and its lines are captured.
        out.addAll(host.frames(100));
        return out;
    }

    /**
     * Number of requests to the missions endpoint so far; each reload of the list adds one.
     */
    private static int listLoads() {
        return GameServer.get().requestCount(GameServer.API + "mission/missions");
    }

    private RecyclerView list() {
        // The first RecyclerView found under the CubeFragment's view.
        return Host.find(host.fragment(CubeFragment.class).getView(), RecyclerView.class);
    }

    /** The shown row of the mission with that title, scrolled to. */
    private View row(String title) throws Exception {
        RecyclerView list = list();
        // A RecyclerView only has views for rows near the screen, so each position is scrolled to
        // and the attached children are searched for an exact title match.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            host.frames(50);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.mission_title);
                if (name != null && name.getText().toString().equals(title)) {
                    return list.getChildAt(c);
                }
            }
        }
        // A missing mission fails the test with its title rather than a null pointer later.
        throw new AssertionError("no mission " + title);
    }

    private String button(String title) throws Exception {
        return ((TextView) row(title).findViewById(R.id.mission_button)).getText().toString();
    }

    private List<String> tap(String title) throws Exception {
        row(title).findViewById(R.id.mission_button).performClick();
        // The lines recorded in the 300 ms after the press.
        return host.frames(300);
    }

    @Test
    public void thePageListsTheServersMissionsAndAFollowEarnsItsReward() throws Exception {
        TalroLixSDKClient.getInstanceInternal().launchMissionPage();
        // Launching before login opens nothing and records no lines.
        assertEquals("[]", host.settle().toString());// logged out: no page
        String out = open().toString();
        assertTrue(out, out.contains("screen shown: com.talrolix.sdk.talrolix.mission.CubeFragment"));
        // nine missions (the update one only for an older version), then the footer
        assertEquals(10, list().getAdapter().getItemCount());
        assertEquals("Go", button("Rate the game"));
        // a content longer than its one line shows the button that expands it
        assertEquals(View.VISIBLE, row("Invite friends").findViewById(R.id.v_expansion).getVisibility());
        out = tap("Rate the game").toString();
        assertTrue(out, out.contains("Rate the game and leave a comment to earn 10 gold"));
        // The count is taken before the tap, so until() waits for the reload this follow causes
        // and not an earlier one.
        int loads = listLoads();
        // The first tap follows: mission 102's like count becomes 1, a browser view intent starts
        // and the button turns to Claim. The second tap claims, which needs a second reload, and
        // leaves Done and a balance of 5.
        out = until(tap("Follow the community"), () -> listLoads() > loads).toString();// followed: the list reloads
        assertEquals(1, state().likeCount(102));
        assertTrue(out, out.contains("activity started: Intent { act=android.intent.action.VIEW dat=https://www.game-portal.example/... }"));
        assertEquals("Claim", button("Follow the community"));
        until(tap("Follow the community"), () -> listLoads() > loads + 1);
        assertEquals("Done", button("Follow the community"));
        assertEquals(5.0, state().account("tok-7").rewardBalance, 0);
    }

    @Test
    public void eachMissionTypeReportsItsStepToTheServer() throws Exception {
        // Setting a target version on the third seeded mission makes the update mission appear in
        // the list.
        state().missions().get(2).targetVersion = "9.0.0";// an update is out
        open();
        assertTrue(tap("Update the game").contains(RateTest.STORE));
        // The lines are thrown away; this only waits until step 1031 of mission 103 reports
        // progress 1 to the server.
        until(new ArrayList<>(), () -> state().account("tok-7").progress(103, 1031) == 1);
        assertEquals(1, state().account("tok-7").progress(103, 1031));
        assertTrue(tap("Try another game").contains(RateTest.STORE));
        until(new ArrayList<>(), () -> state().downloadCount(105) == 1);
        assertEquals(1, state().downloadCount(105));
        String out = tap("Invite friends").toString();
        assertTrue(out, out.contains("screen shown: com.talrolix.sdk.web.WebViewFragment Bundle[{url_extra_key=/mydownline_wv}]"));
        // the share is reported 3 s after the picture is shared
        out = until(tap("Share the game"), () -> state().shareCount(106) == 1).toString();
        assertEquals(1, state().shareCount(106));
        assertTrue(out, out.contains("android.intent.action.CHOOSER"));
    }

    @Test
    public void aFailingRequestShowsTheFailedToastAndTheListStillLoads() throws Exception {
        String failed = "toast: Request failed. Please try again later.";
        // Only the promo config endpoint fails, so the toast appears while the rest of the list
        // still loads.
        GameServer.get().fail(GameServer.API + "MissionInAppPromo/inAppPromoConfigs");
        String out = open().toString();
        assertTrue(out, out.contains(failed));
        // One row fewer than the 10 in the first test, because the promo mission is missing.
        assertEquals(9, list().getAdapter().getItemCount());// no promo mission, then the footer
        GameServer.get().fail(GameServer.API + "missionLikeFollow");
        // The promo failure has already shown one toast, so a count above one means the failed
        // follow showed its own.
        out = until(tap("Follow the community"), () -> ShadowToast.shownToastCount() > 1).toString();
        assertTrue(out, out.contains(failed));
    }

    @Test
    public void inLandscapeTheListShowsTheChosenMissionBesideIt() throws Exception {
        // Set before open() so the fragment is built with its landscape layout.
        RuntimeEnvironment.setQualifiers("+land");
        open();
        // In landscape, choosing a row by its text fills the detail pane beside the list, and the
        // test reads that pane's description view.
        host.click("Follow the community");
        TextView detail = host.fragment(CubeFragment.class).getView().findViewById(R.id.textView16);
        assertEquals("Follow the game's community page", detail.getText().toString());
        // The detail pane's action button follows the chosen mission, with the same server and
        // browser effects as the portrait button.
        String out = host.click("button2").toString();
        until(new ArrayList<>(), () -> state().likeCount(102) == 1);
        assertEquals(1, state().likeCount(102));
        assertTrue(out, out.contains("activity started: Intent { act=android.intent.action.VIEW dat=https://www.game-portal.example/... }"));
    }
}
