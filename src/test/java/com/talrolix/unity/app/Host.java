package com.talrolix.unity.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import wendu.dsbridge.DWebView;

/**
 * Plays Unity and the user around the app under Robolectric: launches the launcher activity from the
 * manifest, hands Unity messages in from a non-main thread, lets the open web page call JsApi, taps
 * views, and reports what came back. Used by the start (StartSession) and by the tests.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Activity> screens = new ArrayList<>();
    public UnityPlayerActivity unity;
    private ActivityController<?> controller;

    private int unitySeen;
    private int toastsSeen;
    private final Set<Object> seen = new HashSet<>();
    /** WorkManager's threads, so that settling waits for its work too. */
    private final ThreadPoolExecutor work = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    /** Page replies that came after their call had settled (e.g. after an activity result). */
    private final List<Object> lateReplies = java.util.Collections.synchronizedList(new ArrayList<>());

    /** Sets WorkManager up as its startup provider would, then launches the app's launcher activity. */
    public Host launch() throws Exception {
        // The same pool serves as executor and task executor, so the single check in settle covers
        // both.
        Configuration config = new Configuration.Builder().setExecutor(work).setTaskExecutor(work).build();
        // The delegate is set before the activity launches, so the app gets this instance and not
        // one of its own.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        // As on a phone: the app's bound services run, and the network's broadcast is sticky.
        System.setProperty("robolectric.bindRealServices", "true");
        // A sticky broadcast reaches receivers that register after it was sent.
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // As on a phone, Retrofit hands its callbacks to the main thread: it looks for the Dalvik VM once, when first used.
        String vm = System.getProperty("java.vm.name");
        // initialize=true runs retrofit2.Platform's static setup now, while the property says
        // Dalvik. The finally restores the property for everything else.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Host.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // FileProvider keeps the folders of the first app it served; each test's app has its own
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> cls = Class.forName(launcher.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), launcher).setup();
        unity = (UnityPlayerActivity) controller.get();
        screens.add(unity);
        settle();
        return this;
    }

    /** The user leaves the game: the activity goes through pause, stop and destroy. */
    public void close() throws Exception {
        controller.pause().stop().destroy();
        settle();
    }

    /** A JSON message from Unity, on Unity's own thread. */
    public List<String> unity(final String json) throws Exception {
        // A throw on the Unity thread becomes an output line, not a test failure, so what happened
        // before it is still reported.
        final Throwable[] failed = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                unity.UnityMessage(json);
            } catch (Throwable t) {
                failed[0] = t;
            }
        }, "UnityMain");
        thread.start();
        // join comes first, so settle sees everything the message did synchronously.
        thread.join();
        List<String> out = settle();
        if (failed[0] != null) {
            note(out, "unity thread threw: " + failed[0]);
        }
        return out;
    }

    /** The open web page calls a JsApi method with a message; the page's reply is reported too. */
    public List<String> page(String method, String message) throws Exception {
        DWebView web = findWebView();
        List<String> out = new ArrayList<>();
        if (web == null) {
            note(out, "no web page open");
            return out;
        }
        final List<Object> replies = new ArrayList<>();
        final boolean[] settled = new boolean[1];
        // callFromPage returns false when JsApi has no such method. Replies after settling go to
        // lateReplies, and news reports them on a later call.
        if (!web.callFromPage(method, message, reply -> (settled[0] ? lateReplies : replies).add(reply))) {
            note(out, "page: no JsApi method " + method);
        }
        out.addAll(settle());
        settled[0] = true;
        for (Object reply : replies) {
            note(out, "page got: " + reply);
        }
        return out;
    }

    /** A tap on the view with that id name (or showing that text, or of that class), on the screen on top. */
    public List<String> click(String idName) throws Exception {
        // getIdentifier gives 0 for an unknown name, and then only the text or class search is
        // used.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = null;
        for (View root : roots()) {
            if (id != 0 && root.findViewById(id) != null) {
                view = root.findViewById(id);
                break;
            }
        }
        if (view == null) {
            view = byText(idName);
        }
        List<String> out = new ArrayList<>();
        if (view == null) {
            note(out, "no view " + idName + " on screen");
            return out;
        }
        // A view without a click listener gets a down and an up at (5, 5), at the same instant.
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {// a view that listens to touches
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        out.addAll(settle());
        return out;
    }

    /** With no view of that id: the tappable view showing that text (a list item's label taps its row). */
    private View byText(String text) {
        for (View root : roots()) {
            View view = withText(root, text);
            if (view != null) {
                // This climbs to the nearest clickable ancestor. With none, the outermost parent
                // that is a View is returned.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // A view matches by its exact text or by its class's simple name, and only if it is shown.
        if (view.isShown() && (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || view.getClass().getSimpleName().equals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user types that text into the field with that id name. */
    public List<String> type(String idName, String text) throws Exception {
        return onField(idName, field -> field.setText(text));
    }

    /** The keyboard's action key on the field with that id name: the action the field declares, as the keyboard sends it. */
    public List<String> enter(String idName) throws Exception {
        // The mask keeps the action bits of imeOptions and drops flags. With no action declared, 0
        // (IME_ACTION_UNSPECIFIED) is sent.
        return onField(idName, field -> field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION));
    }

    private List<String> onField(String idName, java.util.function.Consumer<TextView> action) throws Exception {
        List<String> out = new ArrayList<>();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // Only the top activity's views are searched, not dialogs or floating windows.
        View field = id == 0 ? null : top().findViewById(id);
        if (!(field instanceof TextView)) {
            note(out, "no field " + idName + " on screen");
            return out;
        }
        action.accept((TextView) field);
        out.addAll(settle());
        return out;
    }

    /**
     * The screen last started for a result (a sign-in, share or pay screen of another app) returns:
     * OK or CANCELED, with the extras of a JSON object.
     */
    public List<String> result(String code, String extras) throws Exception {
        List<String> out = new ArrayList<>();
        // The newest screen goes first. getNextStartedActivityForResult consumes the entry, so
        // each request gets only one answer.
        for (int i = screens.size() - 1; i >= 0; i--) {
            org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screens.get(i)).getNextStartedActivityForResult();
            if (asked != null) {
                Intent data = new Intent(asked.intent);// the screen hands back what it was given
                org.json.JSONObject json = new org.json.JSONObject(extras == null ? "{}" : extras);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Every extra is put as a String, numbers included.
                    data.putExtra(key, json.getString(key));
                }
                shadowOf(screens.get(i)).receiveResult(asked.intent,
                        "OK".equals(code) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                out.addAll(settle());
                return out;
            }
        }
        note(out, "no screen waits for a result");
        return out;
    }

    /**
     * A call the game makes on the SDK (ITalroLixSDK, or the SDK's own ITalroLixSDKInner), with its plain
     * arguments in a JSON array; listeners it takes report each call back.
     */
    public List<String> game(String name, String args) throws Exception {
        List<String> out = new ArrayList<>();
        org.json.JSONArray values = new org.json.JSONArray(args == null ? "[]" : args);
        // The first method with that name wins, so overloads are not told apart.
        List<java.lang.reflect.Method> calls = new ArrayList<>(java.util.Arrays.asList(com.talrolix.sdk.ITalroLixSDK.class.getMethods()));
        calls.addAll(java.util.Arrays.asList(com.talrolix.sdk.ITalroLixSDKInner.class.getMethods()));
        for (java.lang.reflect.Method method : calls) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] given = new Object[types.length];
            for (int i = 0, v = 0; i < types.length; i++) {
                // Interface parameters get a logging proxy. Every other parameter takes the next
                // JSON value in order.
                if (types[i].isInterface()) {
                    given[i] = java.lang.reflect.Proxy.newProxyInstance(types[i].getClassLoader(), new Class<?>[]{types[i]},
                            (proxy, called, callArgs) -> {
                                if (called.getDeclaringClass() == Object.class) {
                                    // equals compares identity. hashCode and toString are answered
                                    // by this Host.
                                    return called.getName().equals("equals") ? proxy == callArgs[0] : called.invoke(this, callArgs);
                                }
                                List<String> shown = new ArrayList<>();
                                for (Object arg : callArgs == null ? new Object[0] : callArgs) {
                                    shown.add(arg == null || arg instanceof String || arg instanceof Number || arg instanceof org.json.JSONObject
                                            ? String.valueOf(arg) : new com.google.gson.Gson().toJson(arg));
                                }
                                System.out.println("game got: " + called.getName() + shown);
                                return null;
                            });
                } else {
                    Object value = values.get(v++);
                    // JSON numbers are narrowed for int and long. Any other type gets the parsed
                    // value as it is.
                    given[i] = types[i] == int.class ? ((Number) value).intValue() : types[i] == long.class ? ((Number) value).longValue() : value;
                }
            }
            Object result = method.invoke(com.talrolix.sdk.TalroLixSDKClient.getInstance(), given);
            if (method.getReturnType() != void.class) {
                note(out, "game got: " + (result == null ? null : new com.google.gson.Gson().toJson(result)));
            }
            out.addAll(settle());
            return out;
        }
        note(out, "no SDK call " + name);
        return out;
    }

    /** The game writes a picture (as its screenshots) under the app's files; its path is returned. */
    public java.io.File picture(String name) throws Exception {
        java.io.File file = new java.io.File(app.getFilesDir(), name);
        // The picture is a 64 × 36 solid image, overwritten if the file exists.
        java.nio.file.Files.write(file.toPath(), standin.Png.solid(64, 36, 0x3366CC));
        return file;
    }

    /** The user presses back: the dialog on top closes, or else the screen on top. */
    public List<String> back() throws Exception {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                dialogs.get(i).onBackPressed();
                return settle();
            }
        }
        top().onBackPressed();
        return settle();
    }

    /** The next alarm set goes off, as the system fires it when its time comes. */
    public List<String> alarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<String> out = new ArrayList<>();
        // This waits up to 50 rounds of 60 ms, settling each time, for an alarm that background
        // work may still set.
        for (int i = 0; i < 50 && alarms.peekNextScheduledAlarm() == null; i++) {// one may still be on its way
            Thread.sleep(60);
            out.addAll(settle());
        }
        if (alarms.peekNextScheduledAlarm() == null) {
            note(out, "no alarm set");
            return out;
        }
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        out.addAll(settle());
        return out;
    }

    /** The user taps the posted notification with that title. */
    public List<String> tap(String title) throws Exception {
        List<String> out = new ArrayList<>();
        for (Notification n : notifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                n.contentIntent.send();
                out.addAll(settle());
                return out;
            }
        }
        note(out, "no notification " + title);
        return out;
    }

    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Time goes on by that many milliseconds (delayed posts, animations), then the app settles. */
    public List<String> later(long ms) throws Exception {
        // Time runs in 50 ms steps and rounds up. 120 ms runs three steps, 150 ms.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        return settle();
    }

    /** The user switches away from the game and comes back: the activity is paused and resumed. */
    public List<String> leaveAndReturn() throws Exception {
        controller.pause().resume();
        return settle();
    }

    /** The app's windows, oldest first: the activity, dialogs and the views it floats over them. */
    public List<View> windows() {
        org.robolectric.shadows.ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(unity.getWindowManager());
        return new ArrayList<>(wm.getViews());
    }

    /** Time goes on frame by frame, and the screen draws every window at each frame (views that animate in onDraw go on). */
    public List<String> frames(long ms) throws Exception {
        android.util.DisplayMetrics display = app.getResources().getDisplayMetrics();
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(display.widthPixels,
                display.heightPixels, android.graphics.Bitmap.Config.ARGB_8888));
        // Each frame is 16 ms. frames(100) draws 7 frames over 112 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            for (View window : windows()) {
                window.draw(screen);
            }
        }
        return settle();
    }

    private static void note(List<String> out, String line) {
        System.out.println(line);
        out.add(line);
    }

    /** Runs the main looper until the background work (network, alarms, workers) has gone quiet. */
    public List<String> settle() throws Exception {
        List<String> out = new ArrayList<>();
        int quiet = 0;
        // The app counts as settled after four passes in a row with no news and an idle pool, at
        // least 240 ms. After 100 passes it returns anyway.
        for (int i = 0; i < 100 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> now = news();
            quiet = now.isEmpty() && work.getActiveCount() == 0 && work.getQueue().isEmpty() ? quiet + 1 : 0;
            out.addAll(now);
            Thread.sleep(60);
        }
        return out;
    }

    /** Everything new since the last look: Unity replies, toasts, screens, dialogs, notifications. */
    private List<String> news() {
        List<String> out = new ArrayList<>();
        while (!lateReplies.isEmpty()) {
            out.add("page got: " + lateReplies.remove(0));
        }
        List<String> sent = UnityPlayer.sentMessages();
        // The seen counters index lists that only grow, so each Unity message and toast is
        // reported once.
        for (; unitySeen < sent.size(); unitySeen++) {
            out.add("unity <- " + sent.get(unitySeen));
        }
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        // openIfOurs may put a new screen on top, so the next round asks that screen.
        while ((started = shadowOf(app).getNextStartedActivity()) != null
                || (started = shadowOf(top()).getNextStartedActivity()) != null) {
            out.add("activity started: " + started);
            openIfOurs(started, out);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The seen set keeps each dialog, fragment, text and notification to one report for
            // the Host's life.
            if (dialog.isShowing() && seen.add(dialog)) {
                out.add("dialog shown: " + dialog.getClass().getName() + describe(dialog.getWindow().getDecorView()));
            }
        }
        if (top() instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
                if (fragment.isAdded() && fragment.getClass().getName().startsWith("com.talrolix") && seen.add(fragment)) {
                    out.add("screen shown: " + fragment.getClass().getName()
                            + (fragment.getArguments() != null ? " " + fragment.getArguments() : ""));
                }
            }
        }
        if (top() != unity) {// what the app's own screens show, such as the chat's messages
            List<String> texts = new ArrayList<>();
            collectTexts(top().getWindow().getDecorView(), texts);
            for (String text : texts) {
                // The key includes the activity, so the same text on another screen is reported
                // again.
                if (seen.add(top() + text)) {
                    out.add("shows: " + text);
                }
            }
        }
        for (Notification n : notifications()) {
            if (seen.add(n)) {
                out.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (String line : out) {
            if (!line.startsWith("unity <- ")) {// the Unity stand-in prints its own
                System.out.println(line);
            }
        }
        return out;
    }

    /** Activities of this app are brought up, so that they become the screen on top. */
    private void openIfOurs(Intent intent, List<String> out) {
        // Only intents naming this package's own activities are brought up. UnityPlayerActivity is
        // never built twice.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            return;
        }
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (Activity.class.isAssignableFrom(cls) && cls != UnityPlayerActivity.class) {
                screens.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get());
                out.add("screen shown: " + cls.getName());
            }
        } catch (Throwable t) {
            // A screen that fails to come up is reported as a line and leaves the stack unchanged.
            out.add("screen failed: " + t);
        }
    }

    public Activity top() {
        // Index 0, the Unity activity, is never removed. Finishing screens above it leave the
        // stack only when top is called.
        for (int i = screens.size() - 1; i > 0; i--) {
            if (screens.get(i).isFinishing()) {
                screens.remove(i);
            }
        }
        return screens.get(screens.size() - 1);
    }

    /** The views of the screen on top, topmost first: shown dialogs, dialog fragments, the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (top() instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
                if (fragment.getView() != null) {
                    // Fragment views go before the shown dialogs, ahead of everything else.
                    roots.add(0, fragment.getView());
                }
            }
        }
        roots.add(top().getWindow().getDecorView());
        for (View window : windows()) {// the views the app floats over the screen, topmost first
            // Windows that are not decor views float over the screen and are searched first.
            if (!window.getClass().getSimpleName().equals("DecorView")) {
                roots.add(0, window);
            }
        }
        return roots;
    }

    /** The web view of the web page on top. */
    public DWebView findWebView() {
        for (View root : roots()) {
            DWebView web = find(root, DWebView.class);
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /** The topmost dialog fragment of a class, or null. */
    public <T extends DialogFragment> T fragment(Class<T> cls) {
        // This casts top() to FragmentActivity and returns the first match in the manager's order.
        for (Fragment fragment : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String describe(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts.isEmpty() ? "" : " [" + String.join(" ", texts) + "]";
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

}
