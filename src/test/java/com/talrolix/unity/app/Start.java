package com.talrolix.unity.app;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app under Robolectric with the game server's stand-in, and reads standard
 * input one line at a time (see StartSession). Run it as the README says.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        // Failure traces go to standard output, the same stream the session prints on.
        Result result = JUnitCore.runClasses(StartSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric and OkHttp leave threads running
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
