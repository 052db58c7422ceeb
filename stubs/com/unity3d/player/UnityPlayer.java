// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer. There is no game here: the
// player is a plain view the activity shows, and UnitySendMessage, the SDK's way to answer the
// game, prints each message on its own line to System.out and keeps it, in order, for the start's
// driver and the tests (sentMessages / clearSentMessages).
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** The activity that made the latest player, as Unity keeps it for its plugins. */
    public static Activity currentActivity;

    private static final List<String> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** A message to a game object's method. Printed as "Unity <object>.<method>: <message>". */
    public static void UnitySendMessage(String object, String method, String message) {
        synchronized (messages) {
            messages.add(message);
            System.out.println("Unity " + object + "." + method + ": " + message);
        }
    }

    /** The messages sent so far, oldest first (a copy). */
    public static List<String> sentMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public static void clearSentMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }

    /**
     * newIntent, destroy, pause, resume and lowMemory do nothing here, unlike Unity, where they
     * reach the running game: pause stops it and destroy quits it.
     */
    public void newIntent(Intent intent) {
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
        dispatchConfigurationChanged(newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        dispatchWindowFocusChanged(hasFocus);
    }

    /** Input the activity passes on: handed to this view, which has no game to consume it. */
    public boolean injectEvent(InputEvent event) {
        if (event instanceof KeyEvent) {
            return dispatchKeyEvent((KeyEvent) event);
        }
        if (event instanceof MotionEvent) {
            MotionEvent motion = (MotionEvent) event;
            int action = motion.getActionMasked();
            // hover and scroll come through onGenericMotionEvent, touches through onTouchEvent
            boolean generic = !motion.isFromSource(InputDevice.SOURCE_CLASS_POINTER)
                    || action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE
                    || action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_SCROLL;
            return generic ? dispatchGenericMotionEvent(motion) : dispatchTouchEvent(motion);
        }
        return false;
    }
}
