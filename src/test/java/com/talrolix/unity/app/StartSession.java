package com.talrolix.unity.app;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import standin.GameServer;

/**
 * The start's session: launches the app, then takes one line at a time from standard input:
 * a JSON object goes to UnityMessage, "page METHOD JSON" makes the open web page call JsApi,
 * "game METHOD [ARGS]" is a call the game makes on the SDK, "result OK|CANCELED JSON" returns the screen started for a result, "picture NAME" has the game write a picture under the app's files ($FILES in a line), "click ID" taps that view, "type ID TEXT" types into that field, "enter ID" presses the keyboard's action key on that field, "back" presses back, "wait MS" lets
 * that much time pass, "alarm" makes the next alarm go off, "tap TITLE" taps that notification. After each line it prints what came back.
 * Not a *Test, so Surefire leaves it to Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)// as on a phone: a picture that can't be read decodes to null
public class StartSession {

    @Test
    public void session() throws Exception {
        GameServer.start();// in the app's sandbox, so that the start can play the server's side too
        Host host = new Host();
        System.out.println("> start");
        host.launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // Blank lines and lines starting with # are skipped without an echo.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The echo comes before $FILES is replaced, so it shows the line as typed.
            System.out.println("> " + line);
            line = line.replace("$FILES", host.app.getFilesDir().getAbsolutePath());
            // quit ends the loop early. End and shutdown still run, as they do at the end of
            // input.
            if (line.equals("quit")) {
                break;
            } else if (line.startsWith("{")) {
                host.unity(line);
            } else if (line.startsWith("page ")) {
                // The limit of 3 keeps the spaces inside the JSON part. A missing third part
                // passes null.
                String[] parts = line.split(" ", 3);
                if (parts[1].equals("loginSuccess") && parts.length > 2) {
                    // The account goes on the server side before the page call reaches the app.
                    signUp(parts[2]);
                }
                host.page(parts[1], parts.length > 2 ? parts[2] : null);
            } else if (line.startsWith("wait ")) {
                // A value that is not a number throws and ends the session.
                host.frames(Long.parseLong(line.substring(5).trim()));
            } else if (line.startsWith("type ")) {
                String[] parts = line.split(" ", 3);
                // A missing text types an empty string.
                host.type(parts[1], parts.length > 2 ? parts[2] : "");
            } else if (line.startsWith("game ")) {
                String[] parts = line.split(" ", 3);
                host.game(parts[1], parts.length > 2 ? parts[2] : null);
            } else if (line.startsWith("result ")) {
                String[] parts = line.split(" ", 3);
                host.result(parts[1], parts.length > 2 ? parts[2] : null);
            } else if (line.startsWith("picture ")) {
                System.out.println("picture written: " + host.picture(line.substring(8).trim()));
            } else if (line.equals("back")) {
                host.back();
            } else if (line.equals("alarm")) {
                host.alarm();
            } else if (line.startsWith("tap ")) {
                host.tap(line.substring(4).trim());
            } else if (line.startsWith("enter ")) {
                host.enter(line.substring(6).trim());
            } else if (line.startsWith("click ")) {
                host.click(line.substring(6).trim());
            } else {
                System.out.println("unknown line");
            }
        }
        System.out.println("> end");
        GameServer.shutdown();
    }

    /** The login page's server side: it holds the account under its access token, a guest when the page signed one in. */
    private static void signUp(String message) throws Exception {
        // With no result, no userInfo or no accessToken, nothing is recorded. The account counts
        // as a guest when loginType is "guest" or isGuest is true.
        JSONObject result = new JSONObject(message).optJSONObject("result");
        JSONObject user = result == null ? null : result.optJSONObject("userInfo");
        if (user != null && user.has("accessToken")) {
            GameServer.get().state().account(user.getString("accessToken")).guest =
                    "guest".equals(result.optString("loginType")) || user.optBoolean("isGuest");
        }
    }
}
