/*
 * Covers Unity's Share, ShareImage and SDKCapture messages and the SDK's shareText call, each of
 * which opens the bottom share dialog. installMessenger registers an extra app that takes shared
 * text and pictures, so the dialog has a target to offer. sheet waits for the dialog to finish
 * finding targets and then flattens its texts with texts. targetReturns hands a result back to the
 * game for the last activity started for a result. The tests check what Unity hears ("success" or
 * "fail") and side effects such as the clipboard, the shared stream's length, the
 * storage-permission guide and the deletion of the capture file.
 */
package com.talrolix.unity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.talrolix.sdk.R;
import com.talrolix.sdk.TalroLixSDKClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.List;


/** Share, ShareImage (with the storage-permission guide) and SDKCapture, through the share dialog. */
public class ShareTest extends AppTest {

    /**
     * Only the start of the host's report when the share dialog appears; tests match it with
     * startsWith.
     */
    private static final String SHEET = "[dialog shown: com.talrolix.sdk.share.BottomShareDialogView";

    /** A messenger on the phone that takes shared text and pictures. */
    private void installMessenger() throws Exception {
        // Robolectric's package manager, where the test registers an app so that intent queries
        // find it.
        ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
        ComponentName picker = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        // The label set here is the name the share dialog shows for this target, "WhatsApp" in the
        // expected sheets.
        pm.addActivityIfNotPresent(picker).nonLocalizedLabel = "WhatsApp";
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit SEND intents resolve only to activities whose filter has the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // Both types are registered, so the same app appears for text shares and picture shares.
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(picker, filter);
    }

    /** The app the share dialog opened for a result finishes; the game gets the result. */
    static List<String> targetReturns(Host host, int resultCode) throws Exception {
        // Takes the intent the dialog started for a result. The result is handed back with that
        // same intent so the activity routes it to the matching request.
        ShadowActivity.IntentForResult started = shadowOf(host.unity).getNextStartedActivityForResult();
        shadowOf(host.unity).receiveResult(started.intent, resultCode, null);
        return host.later(400);
    }

    /** The targets the share dialog on top offers, once it has found them. */
    static String sheet(Host host) throws Exception {
        // The latest dialog is the share dialog on top, which is the second one after More.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // progressBar3 stays visible while the targets are being found; settles up to 50 times
        // waiting for it to hide.
        for (int i = 0; i < 50 && dialog.findViewById(R.id.progressBar3).getVisibility() == View.VISIBLE; i++) {
            host.settle();
        }
        return texts(dialog);
    }

    /** The texts a view shows, "|" between them. */
    static String texts(View view) {
        // Depth first: a TextView with text contributes "|" and its text, then its children follow
        // in order, so a dialog with a Share title and two targets yields "|Share|facebook|More".
        // Views with empty text add nothing.
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? "|" + ((TextView) view).getText() : "";
        // A view that is not a ViewGroup skips the loop and returns only its own text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    @Test
    public void sharedTextGoesToTheChosenAppAndUnityHearsSuccess() throws Exception {
        installMessenger();
        assertTrue(host.unity("{\"type\":\"Share\",\"title\":\"Invite\",\"content\":\"https://www.game-portal.example/invite/42\"}").toString().startsWith(SHEET));
        // For text, the targets are facebook, the registered app, Copy link and More, under the
        // Share title.
        assertEquals("|Share|facebook|WhatsApp|Copy link|More", sheet(host));

        // Copy link puts the shared content itself on the clipboard and confirms with a toast.
        assertEquals("[toast: Link copied.]", host.click("Copy link").toString());
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.game-portal.example/invite/42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        List<String> out = host.click("WhatsApp");
        // The registered app receives a text/plain SEND addressed to its own component.
        assertTrue(out.toString(), out.toString().contains("act=android.intent.action.SEND typ=text/plain cmp=com.whatsapp/.ContactPicker"));
        assertEquals("[unity <- {\"type\":\"Share\",\"result\":\"success\"}]", targetReturns(host, Activity.RESULT_OK).toString());
        // A successful share also closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void facebookShareWhoseLoginIsCancelledReportsFail() throws Exception {
        LoginManager.getInstance().logOut();// no Facebook session left from an earlier test
        host.unity("{\"type\":\"Share\",\"title\":\"Invite\",\"content\":\"https://www.game-portal.example/invite/42\"}");
        // With no Facebook session, choosing facebook starts the Facebook login first.
        assertEquals("[activity started: Intent { act=com.facebook.LOGIN (has extras) }]", host.click("facebook").toString());
        // A cancelled login ends the share, and Unity hears fail.
        assertEquals("[unity <- {\"type\":\"Share\",\"result\":\"fail\"}]", host.result("CANCELED", "{}").toString());
    }

    @Test
    public void shareDialogClosedWithNothingSharedReportsFail() throws Exception {
        host.unity("{\"type\":\"Share\",\"title\":\"Invite\",\"content\":\"code 42\"}");
        // Cancelling the dialog without choosing a target counts as a failed share.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("[unity <- {\"type\":\"Share\",\"result\":\"fail\"}]", host.settle().toString());
    }

    @Test
    public void shareOpenedWithoutAListenerTakesAFailedResult() throws Exception {
        // No listener is given for this share.
        TalroLixSDKClient.getInstance().shareText("Invite", "code 42", null);
        assertTrue(host.settle().toString().startsWith(SHEET));
        // A result with no listener to receive it leaves the dialog open. The test passes only if
        // handling it throws nothing.
        TalroLixSDKClient.getInstance().onActivityResult(-1, Activity.RESULT_CANCELED, null);
        host.later(400);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pictureFromTheGamesFilesIsSharedThroughMore() throws Exception {
        installMessenger();
        File file = host.picture("share.png");
        assertTrue(host.unity("{\"type\":\"ShareImage\",\"content\":\"Look\",\"path\":\"" + file + "\"}").toString().startsWith(SHEET));
        // A picture share adds Support to the targets offered for text.
        assertEquals("|Share|facebook|WhatsApp|Copy link|Support|More", sheet(host));
        assertTrue(host.click("More").toString().startsWith(SHEET));
        // More opens a second dialog listing only the apps that take pictures.
        assertEquals("|Share|WhatsApp", sheet(host));// every app that takes pictures

        // For a picture, the chosen app is reached through a chooser intent rather than directly.
        assertEquals("[activity started: Intent { act=android.intent.action.CHOOSER (has extras) }]", host.click("WhatsApp").toString());
        assertEquals("[unity <- {\"type\":\"ShareImage\",\"result\":\"success\"}]", targetReturns(host, Activity.RESULT_OK).toString());
    }

    @Test
    public void pictureWrittenAfterAFailedShareIsSharedWhole() throws Exception {
        installMessenger();
        File file = new File(host.app.getFilesDir(), "late.png");
        String shareImage = "{\"type\":\"ShareImage\",\"content\":\"Look\",\"path\":\"" + file + "\"}";
        host.unity(shareImage);// the game has not written it yet
        sheet(host);
        // The first share fails because the file does not exist yet; cancelling closes its dialog.
        ShadowDialog.getLatestDialog().cancel();
        host.settle();
        host.picture("late.png");
        host.unity(shareImage);
        sheet(host);
        host.click("WhatsApp");
        Intent chooser = shadowOf(host.unity).getNextStartedActivityForResult().intent;
        // The chooser wraps the SEND intent in EXTRA_INTENT, and that intent carries the picture's
        // uri in EXTRA_STREAM.
        android.net.Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream behind the uri must be as long as the file now on disk.
        assertEquals(file.length(), host.app.getContentResolver().openInputStream(image).available());
    }

    @Test
    public void pictureOutsideTheAppWaitsForTheStoragePermission() throws Exception {
        // A relative path outside the app's files, so the storage permission is needed first.
        String shareImage = "{\"type\":\"ShareImage\",\"content\":\"Look\",\"path\":\"shots/share.png\"}";
        // Denied first, then granted, each starting from a fresh ShareImage.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            List<String> out = host.unity(shareImage);
            assertTrue(out.toString(), out.toString().contains("screen shown: com.talrolix.sdk.talrolix.GuideFragment Bundle[{guide_type=1, request_code=1}]"));
            host.later(200);// the guide shows its hint, then the player taps it
            host.click("image_view");
            ShadowActivity.PermissionsRequest request = shadowOf(host.unity).getLastRequestedPermission();
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // On a grant the app's permission is also granted, so a later permission check in
                // the SDK passes.
                shadowOf(host.app).grantPermissions(request.requestedPermissions);
            }
            // The permission answer goes straight to the game activity, as the system would
            // deliver it.
            host.unity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
            out = host.settle();
            // A grant leads on to the share dialog; a refusal shows only the toast.
            assertTrue(out.toString(), answer == PackageManager.PERMISSION_GRANTED
                    ? out.toString().startsWith(SHEET) : out.toString().equals("[toast: Permission was not granted.]"));
        }
        // Either answer removes the guide.
        assertTrue(host.fragment(com.talrolix.sdk.talrolix.GuideFragment.class) == null);
    }

    @Test
    public void captureAskedBySdkIsSharedAndDeletedOnClose() throws Exception {
        File shot = host.picture("shot.png");
        String capture = "{\"type\":\"SDKCapture\",\"path\":\"" + shot + "\"}";
        assertEquals("[]", host.unity(capture).toString());// Unity's capture before the SDK asked is dropped

        TalroLixSDKClient.getInstanceInternal().screenCapture();// the menu's capture item
        // The menu's capture asks Unity for a picture with an SDKCapture message that has no path.
        assertEquals("[unity <- {\"type\":\"SDKCapture\"}]", host.settle().toString());
        // Unity's reply carries the path, and only this reply, sent after the request, opens the
        // share dialog.
        List<String> out = host.unity(capture);
        out.addAll(host.later(700));// the flash and the shrink
        assertTrue(out.toString(), out.toString().startsWith(SHEET));
        assertEquals("|Share|facebook|Support|More", sheet(host));
        // While the dialog is open, the screenshot stays on screen in a window of its own.
        assertEquals(1, screenshotWindows());

        ShadowDialog.getLatestDialog().cancel();
        host.settle();
        // Closing the dialog removes that window and deletes the capture file.
        assertEquals(0, screenshotWindows());
        assertFalse(shot.exists());
    }

    /**
     * Counts the host's windows that contain the global_screenshot view.
     */
    private int screenshotWindows() {
        int count = 0;
        for (View window : host.windows()) {
            count += window.findViewById(R.id.global_screenshot) != null ? 1 : 0;
        }
        return count;
    }
}
