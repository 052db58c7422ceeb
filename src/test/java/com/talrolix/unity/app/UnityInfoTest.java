/*
 * Sends Unity messages through the host that AppTest sets up and checks both the replies it
 * captures and the clipboard they change.
 */
package com.talrolix.unity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;

import java.util.List;

/** Unity jobs answered on the spot: ENVType, SDKMode, Copy, and a message Unity got wrong. */
public class UnityInfoTest extends AppTest {

    @Test
    public void envTypeAndSdkModeAnswerFromTheBuild() throws Exception {
        // host.unity returns each line sent back; each job gives exactly one reply whose result is
        // "1".
        assertEquals("[unity <- {\"type\":\"ENVType\",\"result\":\"1\"}]", host.unity("{\"type\":\"ENVType\"}").toString());
        assertEquals("[unity <- {\"type\":\"SDKMode\",\"result\":\"1\"}]", host.unity("{\"type\":\"SDKMode\"}").toString());
    }

    @Test
    public void copyPutsTheContentOnTheClipboard() throws Exception {
        host.unity("{\"type\":\"Copy\",\"content\":\"invite-42\"}");
        // The clipboard is read back from the app's own context to see what Copy wrote.
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aMissingKeyIsReportedAsUnreadable() throws Exception {
        List<String> out = host.unity("{\"type\":\"Copy\"}");
        assertEquals(1, out.size());
        // The only reply must still be a Unity message but hold no brace, so no JSON result comes
        // back.
        assertTrue(out.get(0), out.get(0).startsWith("unity <- ") && !out.get(0).contains("{"));
    }
}
