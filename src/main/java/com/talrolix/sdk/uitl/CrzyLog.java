package com.talrolix.sdk.uitl;

import android.util.Log;

import com.talrolix.sdk.Constant;

/**
 * SDK log wrapper over android.util.Log. Debug, info and warning lines are written only in
 * debug mode (Constant.SDK_MODE), since some of them carry tokens; errors are always written.
 */
public class CrzyLog {

    private static boolean isShow() {
        return Constant.SDK_MODE == Constant.SDK_MODE_DEBUG;
    }

    public static void d(String tag, String msg) {
        if (isShow()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isShow()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isShow()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isShow()) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
