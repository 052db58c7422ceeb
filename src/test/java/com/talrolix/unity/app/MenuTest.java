/*
 * Tests drive the app through the host harness: Unity-style JSON requests and page callbacks sign
 * a user in, and simulated frames let the welcome tip play until the floating menu button shows up
 * among the host's windows. Helpers find that button and its items by walking each window's view
 * tree and send synthetic touches. They return the lines the host records, such as screens shown,
 * dialogs and messages sent back to Unity, so each test can check them as strings. Server state is
 * seeded through GameServer before login so the SDK's polling finds red dots, bubbles and
 * messages. pick, drop and bubbleShown need the menu button present, so login() must run first.
 */
package com.talrolix.unity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrolix.sdk.TalroLixSDKClient;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.circlemenulib.FloatingActionButtonN;
import com.talrolix.sdk.circlemenulib.SubActionButton;
import com.talrolix.sdk.talrolix.acemsg.CubeMsg;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgData;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

import standin.GameServer;
import standin.GameState;

/**
 * The floating overlay menu (attached after the welcome tip of a login), its items, its docker and
 * shake, its red dots and bubble tips from the server's events, and the game's message popups.
 */
public class MenuTest extends AppTest {

    /**
     * Login payload for the account "ann" with access token tok-7. The red dot and bubble tests
     * look up the server account by that same token, so the two must stay equal, and MissionTest
     * signs in with this constant too.
     */
    static final String SIGNED_IN = "{\"code\":1,\"result\":{\"loginType\":\"normal\",\"account\":\"ann\",\"userInfo\":{\"userName\":\"ann\",\"userId\":7,"
            + "\"accessToken\":\"tok-7\",\"refreshToken\":\"r7\",\"signInToken\":\"sign-7\",\"gameUserIds\":[70],\"avatar\":\"\"}}}";
    /**
     * Start of the line the host records when the SDK's web fragment opens. Tests append the page
     * path and the closing "}]", so a match pins the exact page that was opened.
     */
    static final String PAGE = "screen shown: com.talrolix.sdk.web.WebViewFragment Bundle[{url_extra_key=";

    /** Unity asks for a login, the inspect page finds no session, the user signs in. */
    private void signIn() throws Exception {
        // The order matters: the login request comes first, the inspect page reports no stored
        // session, and only then does the success payload sign the user in.
        host.unity("{\"type\":\"Login\"}");
        host.page("userInfoInspect", "{\"isPass\":false}");
        host.page("loginSuccess", SIGNED_IN);
    }

    /** A sign-in, then the welcome tip plays. */
    private void login() throws Exception {
        signIn();
        // Polls at most 20 rounds of 500 ms, which is 10 s of frames, and stops as soon as the
        // button is attached. If the tip never finishes, button() stays null and the caller's next
        // use of it fails.
        for (int i = 0; i < 20 && button() == null; i++) {
            host.frames(500);
        }
    }

    /**
     * Returns the first window that is the menu button, or null when none is attached; tests use
     * null to mean the menu is absent.
     */
    private FloatingActionButtonN button() {
        for (View window : host.windows()) {
            if (window instanceof FloatingActionButtonN) {
                return (FloatingActionButtonN) window;
            }
        }
        return null;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0. Coordinates are
        // relative to the view, so (5, 5) lands inside its top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the menu button (taps closer than 700 ms apart are ignored), then the item with that title. */
    private List<String> pick(String title) throws Exception {
        // A real 750 ms pause keeps this tap more than 700 ms after the previous pick's tap, so a
        // second pick in the same test is not dropped as a repeated tap.
        Thread.sleep(750);
        touch(button(), MotionEvent.ACTION_DOWN, 5, 5);
        touch(button(), MotionEvent.ACTION_UP, 5, 5);
        // 600 ms of frames lets the opened menu lay out and show its items, because find() skips
        // items that are not shown.
        host.frames(600);
        View item = find(title);
        if (title.equals("Share")) {// this item listens to touches, not clicks
            touch(item, MotionEvent.ACTION_DOWN, 5, 5);
            touch(item, MotionEvent.ACTION_UP, 5, 5);
        } else {
            item.performClick();
        }
        // The lines recorded in the following 1500 ms are what the chosen item opened or sent.
        return host.frames(1500);
    }

    /**
     * Windows are searched in the host's order and the first match wins.
     */
    private View find(String title) {
        for (View window : host.windows()) {
            View found = find(window, title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String title) {
        // An item matches only while it is shown, so items of a closed menu never match. The casts
        // expect child 1 of a SubActionButton to be the title TextView, and the title must be
        // equal, not merely contained.
        if (view instanceof SubActionButton && view.isShown() && title.equals(((TextView) ((ViewGroup) view).getChildAt(1)).getText().toString())) {
            return view;
        }
        // Depth-first search of the children; the instanceof check in the loop condition ends the
        // loop at once for a view that is not a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theMenuComesAfterLoginAndEachItemOpensItsScreen() throws Exception {
        assertNull(button());
        login();
        assertEquals(View.VISIBLE, button().getVisibility());
        assertTrue(pick("Account").contains(PAGE + "/userinfo_wv}]"));
        assertTrue(pick("News").contains(PAGE + "/newslist_wv}]"));
        assertTrue(pick("Community").contains(PAGE + "/community/1}]"));
        assertTrue(pick("Security").contains(PAGE + "/accountsetting_wv}]"));
        // Share closes the menu, then asks the game for a screenshot
        assertTrue(pick("Share").contains("unity <- {\"type\":\"SDKCapture\"}"));
        // Kept as a string so a failed assertion prints every recorded line.
        String out = pick("Support").toString();
        assertTrue(out, out.contains("screen shown: com.talrolix.sdk.chatui.ui.activity.IMNewActivityStandar"));
    }

    @Test
    public void logoutTakesTheMenuAwayAndTheGameResumesAfterwards() throws Exception {
        login();
        assertNotNull(button());
        // A Logout request produces exactly one line, the Logout message sent back to Unity.
        assertEquals("[unity <- {\"type\":\"Logout\"}]", host.unity("{\"type\":\"Logout\"}").toString());
        assertNull(button());
        // Leaving the game and coming back must not attach the menu again after a logout.
        host.leaveAndReturn();
        assertNull(button());
    }

    @Test
    public void logoutWhileTheButtonSnapsToTheEdgeTakesTheMenuAway() throws Exception {
        login();
        View button = button();
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        // Moving from (5, 5) to (40, 60) makes this a drag rather than a tap, so the release
        // starts the snap and the logout arrives while that animation runs.
        touch(button, MotionEvent.ACTION_MOVE, 40, 60);
        touch(button, MotionEvent.ACTION_UP, 40, 60);// the button starts its 400 ms snap to the edge
        assertEquals("[unity <- {\"type\":\"Logout\"}]", host.unity("{\"type\":\"Logout\"}").toString());
        // 500 ms covers the 400 ms snap, so the assertion also proves the ending animation does
        // not bring the button back.
        host.frames(500);
        assertNull(button());
    }

    /** Drags the menu button into the middle of the screen, where the docker's drop area is. */
    private List<String> drop() throws Exception {
        // Half the display's width and height give the centre; for example, a 480 by 800 screen
        // gives (240, 400).
        DisplayMetrics screen = host.unity.getResources().getDisplayMetrics();
        View button = button();
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_MOVE, screen.widthPixels / 2, screen.heightPixels / 2);
        touch(button, MotionEvent.ACTION_UP, screen.widthPixels / 2, screen.heightPixels / 2);
        // The drop's result shows up within 500 ms of frames: either the hide dialog or a hidden
        // menu.
        return host.frames(500);
    }

    @Test
    public void droppingOnTheDockerHidesTheMenuAndAShakeBringsItBack() throws Exception {
        // The shadow lets the test register an accelerometer and push readings to whatever
        // listeners the SDK registered.
        ShadowSensorManager sensors = shadowOf((SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // Clears the stored docker choice so the first drop asks again even if an earlier test set
        // it.
        AccountManager.getInstance().saveMenuDockerStatus(false);// the SDK's preferences outlive the app between tests
        host.close();
        host = new Host().launch();// the phone has an accelerometer from the start
        login();
        String out = drop().toString();
        assertTrue(out, out.contains("dialog shown: com.talrolix.sdk.uitl.CommonDialog [Hide the floating menu? Don't remind me again Close]"));
        // After this button the menu stays attached, and the next drop hides it with no dialog, so
        // this choice keeps the menu and stops the question.
        host.click("common_dialog_negtive");
        assertNotNull(button());
        // not asked again: the next drop hides the menu at once
        assertFalse(drop().toString().contains("dialog shown"));
        assertNull(button());
        // The first reading is at rest, with gravity only on z. A reading taken 60 ms later, with
        // 40 added on x, is the jolt that counts as a shake.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        Thread.sleep(60);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{40, 0, 9.8f}).build());
        host.frames(300);
        // The shake reattaches the menu button, and it must be visible.
        assertEquals(View.VISIBLE, button().getVisibility());
    }

    /**
     * True when any TextView in the tree contains the text as a substring, searched depth first.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Logs in, then waits for the bubble tip with that title. */
    private boolean bubbleShown(String title) throws Exception {
        login();
        // the events are polled 10 s after the login tip, and a tip is shown every 10 s
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            host.frames(500);
            for (View window : host.windows()) {
                if (shows(window, title)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void serverEventsLightRedDotsAndShowBubbleTips() throws Exception {
        // Seeded before login, under the token from SIGNED_IN, so the first poll after the welcome
        // tip already finds these events.
        GameState.Account ann = GameServer.get().state().account("tok-7");
        ann.redDots = new GameState.RedDots();
        // Only the account item's dot is given a count; news gets none, and the test checks that
        // its dot stays gone.
        ann.redDots.userInfo = 2;
        GameServer.get().state().postBubble("tok-7", 0, "Gift arrived", "Open your mail");
        assertTrue(bubbleShown("Gift arrived"));
        // The test reads child 1 of the button's content container as the button's own dot, which
        // must be lit once any item has one.
        assertEquals(View.VISIBLE, ((ViewGroup) button().getFloatContentViewContainer()).getChildAt(1).getVisibility());
        // The menu is opened by hand rather than with pick, because pick would also click an item
        // and leave the menu.
        touch(button(), MotionEvent.ACTION_DOWN, 5, 5);
        touch(button(), MotionEvent.ACTION_UP, 5, 5);
        host.frames(600);
        ViewGroup account = (ViewGroup) find("Account");
        // The last child of an item holds its dot: visible for Account, which has a count, and
        // gone for News, which has none.
        assertEquals(View.VISIBLE, account.getChildAt(account.getChildCount() - 1).getVisibility());
        ViewGroup news = (ViewGroup) find("News");
        assertEquals(View.GONE, news.getChildAt(news.getChildCount() - 1).getVisibility());
    }

    /** The tip view in its window, while a tip shows. */
    private View tip() {
        for (View window : host.windows()) {
            if (window.getId() == com.talrolix.sdk.R.id.tips_view_content_layout) {
                return ((ViewGroup) window).getChildAt(0);
            }
        }
        return null;
    }

    @Test
    public void welcomeTipStaysCentredWhileItGrowsAndShrinks() throws Exception {
        signIn();
        // At most 50 rounds of 100 ms, and the check runs on every round so each stage of the
        // growing and shrinking is covered.
        for (int i = 0; i < 50 && button() == null; i++) {
            host.frames(100);
            View tip = tip();
            // A non-zero translation means the tip has started moving toward the button, so the
            // centre is no longer expected.
            if (tip != null && tip.getTranslationX() == 0) {// before it flies to the menu button
                // The tip's centre must be within 1 px of half its parent's width; for example, a
                // tip at left 340 and 400 wide in a 1080-wide parent has its centre at 540.
                assertEquals(((View) tip.getParent()).getWidth() / 2f, tip.getLeft() + tip.getWidth() / 2f, 1);
            }
        }
    }

    @Test
    public void aRedDotWithoutDataLetsTheBubbleAfterItThrough() throws Exception {
        GameState.Account ann = GameServer.get().state().account("tok-7");
        ann.redDots = new GameState.RedDots();
        // A red dot marked as having no data must not hold back the bubble queued behind it.
        ann.redDots.noData = true;
        GameServer.get().state().postBubble("tok-7", 0, "Gift arrived", "Open your mail");
        assertTrue(bubbleShown("Gift arrived"));
    }

    @Test
    public void gameMessagesComeFromTheServerWithTheirButtons() throws Exception {
        // Each callback result is appended in call order, so indexes 0 to 3 belong to the four
        // calls. Each get right after a call means the callback must already have run.
        List<CubeMsgData> got = new ArrayList<>();
        TalroLixSDKClient.getInstance().getCubeMsg(CubeMsg.SCENE_ENTER_HALL, got::add);
        // Before login the call still answers, with status 0.
        assertEquals(0, got.get(0).statusCode);// logged out: nothing synced
        login();
        TalroLixSDKClient.getInstance().getCubeMsg(CubeMsg.SCENE_ENTER_HALL, got::add);
        CubeMsgData hall = got.get(1);
        // Button 0 is "Later" and button 1 is "Bind"; only Bind has a listener, and it opens the
        // account settings page.
        assertEquals("Secure your account / Later Bind", hall.title + " / " + hall.buttons.get(0).buttonText + " " + hall.buttons.get(1).buttonText);
        assertNull(hall.buttons.get(0).buttonClickListener);
        hall.buttons.get(1).buttonClickListener.onButtonClick();
        assertTrue(host.settle().contains(PAGE + "/accountsetting_wv}]"));
        // the same scene again inside its 30 s cooling time
        TalroLixSDKClient.getInstance().getCubeMsg(CubeMsg.SCENE_ENTER_HALL, got::add);
        // The second request for the hall scene inside its cooling time gets status -1 instead of
        // a message.
        assertEquals(-1, got.get(2).statusCode);
        // A different scene is not blocked by the hall's cooling time.
        TalroLixSDKClient.getInstance().getCubeMsg(CubeMsg.SCENE_FINISHED_ONE_GAME, got::add);
        assertEquals("Missions waiting", got.get(3).title);
        got.get(3).buttons.get(0).buttonClickListener.onButtonClick();
        assertTrue(host.settle().contains(PAGE + "/taskcenter_wv}]"));
    }
}
