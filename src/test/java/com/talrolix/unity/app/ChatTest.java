package com.talrolix.unity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.chatui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/** Jobs of a signed-in player: the customer-service chat (customService, a picture shared to it) and InAppReview. */
public class ChatTest extends AppTest {

    /**
     * TOKEN is also the player's key in the game server's state, for revokeToken and account. The
     * search test swaps it out to get an account of its own.
     */
    private static final String TOKEN = "tok-7";
    static final String LOGIN = "{\"code\":1,\"result\":{\"loginType\":\"normal\",\"account\":\"player7\",\"userInfo\":{\"userName\":\"player7\",\"userId\":7,"
            + "\"accessToken\":\"" + TOKEN + "\",\"refreshToken\":\"r7\",\"signInToken\":\"sign-7\",\"gameUserIds\":[70],\"avatar\":\"\",\"defaultGameUserId\":70}}}";

    /** The player signs in on the login page the Login message opens. */
    private void login() throws Exception {
        host.unity("{\"type\":\"Login\"}");
        host.page("userInfoInspect", "{\"isPass\":false}");
        // Unity is told the signInToken from the loginSuccess result as its accessToken, not the
        // result's accessToken.
        assertEquals("unity <- {\"type\":\"Login\",\"accessToken\":\"sign-7\",\"accessAvatar\":\"\"}", host.page("loginSuccess", LOGIN).get(0));
    }

    /** Settles until the condition holds: the chat socket answers on its own threads. */
    private void await(BooleanSupplier condition) throws Exception {
        // This tries at most 100 settles, and each settle waits at least four quiet passes. On
        // failure the message shows what the chat did show.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue("the chat did not get there: " + chat(), condition.getAsBoolean());
    }

    /** The texts the chat screen shows in its message list. */
    private String chat() {
        return ShareTest.texts(host.top().findViewById(R.id.chatui_im_chat_list));
    }

    private void type(String text) throws Exception {
        ((EditText) host.top().findViewById(R.id.chatui_im_edit_text)).setText(text);
        host.click("chatui_im_send");
    }

    @Test
    public void customerServiceGreetsAndAnswersInTheChat() throws Exception {
        login();
        // The check is startsWith because texts the chat screen shows may be reported after these
        // two lines.
        assertTrue(host.unity("{\"type\":\"customService\"}").toString().startsWith("[activity started: Intent { cmp=com.talrolix.unity.app/"
                + "com.talrolix.sdk.chatui.ui.activity.IMNewActivityStandar (has extras) }, screen shown: com.talrolix.sdk.chatui.ui.activity.IMNewActivityStandar"));
        await(() -> chat().contains("Hello, this is Alex from customer service."));

        type("My gems are gone");
        await(() -> chat().contains("We got your message \"My gems are gone\" and will look into it."));
        // Without the bars, the quoted text inside the reply awaited above would match as well.
        assertTrue(chat(), chat().contains("|My gems are gone|"));// the player's own message
    }

    @Test
    public void aSecondSearchShowsItsMatchesPastTheFirstOnesTimeout() throws Exception {
        host.unity("{\"type\":\"Login\"}");
        host.page("userInfoInspect", "{\"isPass\":false}");
        // A token of its own keeps other conversations' messages out of the search results.
        host.page("loginSuccess", LOGIN.replace(TOKEN, "tok-search"));// a conversation of its own
        host.unity("{\"type\":\"customService\"}");
        await(() -> chat().contains("Hello, this is Alex"));
        type("My gems are gone");
        await(() -> chat().contains("will look into it."));
        host.click("Search");
        // The search screen is kept here so the last checks look at it, whatever screen is on top
        // by then.
        Activity search = host.top();
        host.type("editText_search_content", "gems");
        host.enter("editText_search_content");
        host.later(3000);// both messages found
        host.type("editText_search_content", "look into");
        host.enter("editText_search_content");
        // The main looper runs 2100 ms in one go without settling. The second search goes out, and
        // the first search's timeout falls due behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));// sent, and the first search's timeout is due
        host.later(2500);
        RecyclerView list = search.findViewById(R.id.chat_list);
        // Exactly one row, the second search's match, must be left. Neither the first search's two
        // results nor its timeout may replace it.
        assertTrue(ShareTest.texts(list), ShareTest.texts(list).contains("will look into it.") && list.getAdapter().getItemCount() == 1);
        assertFalse(search.isFinishing());
    }

    @Test
    public void customServiceNeedsASignedInPlayer() throws Exception {
        // With nobody signed in, customService starts no screen and sends nothing back to Unity.
        assertEquals("[]", host.unity("{\"type\":\"customService\"}").toString());
    }

    @Test
    public void chatRefusesAnExpiredSession() throws Exception {
        login();
        // The token is revoked on the server only, so the app still holds it and the chat's
        // session is refused.
        GameServer.get().state().revokeToken(TOKEN);
        host.unity("{\"type\":\"customService\"}");
        await(() -> "session expired".equals(ShadowToast.getTextOfLatestToast()));
        type("Hello?");
        assertEquals("Not connected to customer service yet, please try again in a moment.", ShadowToast.getTextOfLatestToast());
        // This also rules out the greeting, which starts with "Hello", so no conversation was
        // opened.
        assertTrue(chat(), !chat().contains("Hello"));
    }

    @Test
    public void pictureSharedToCustomerServiceArrivesInTheChat() throws Exception {
        login();
        File file = host.picture("bug.png");
        host.unity("{\"type\":\"ShareImage\",\"content\":\"Look\",\"path\":\"" + file + "\"}");
        ShareTest.sheet(host);
        assertTrue(host.click("Support").toString().contains("screen shown: com.talrolix.sdk.chatui.ui.activity.IMNewActivityStandar"));
        await(() -> chat().contains("We got your picture and will look into it."));

        // The chat screen's result code is handed to the share target, which answers Unity with
        // the ShareImage result.
        int chatResult = shadowOf(host.top()).getResultCode();
        assertEquals("[unity <- {\"type\":\"ShareImage\",\"result\":\"success\"}]", ShareTest.targetReturns(host, chatResult).toString());
    }

    @Test
    public void reviewIsAskedOncePerInstall() throws Exception {
        login();
        assertEquals("[activity started: Intent { act=com.google.android.play.core.review.REVIEW (has extras) }]",
                host.unity("{\"type\":\"InAppReview\"}").toString());
        assertEquals(1, GameServer.get().state().account(TOKEN).rateAskedCount);

        // The second ask starts nothing and is not sent to the server again, as the count of
        // RateAsked requests shows.
        assertEquals("[]", host.unity("{\"type\":\"InAppReview\"}").toString());
        assertEquals(1, GameServer.get().requestCount(GameServer.API + "Account/RateAsked"));
    }
}
