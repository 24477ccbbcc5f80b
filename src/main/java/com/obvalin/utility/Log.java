package com.obvalin.utility;

/**
 * The app's logger; forwards to android.util.Log. A null tag or message is logged as "null".
 */
public final class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(String.valueOf(tag), String.valueOf(message));
    }

    public static void w(String tag, String message) {
        android.util.Log.w(String.valueOf(tag), String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(String.valueOf(tag), String.valueOf(message));
    }

    public static void d(String tag, String message) {
        android.util.Log.d(String.valueOf(tag), String.valueOf(message));
    }

    public static void v(String tag, String message) {
        android.util.Log.v(String.valueOf(tag), String.valueOf(message));
    }
}
