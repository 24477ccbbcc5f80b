package com.obvalin.utility;

/**
 * Reports the outcome of each API call (by its URL) to the log.
 */
public final class Toaster {

    private static final String TAG = "Toaster";

    public static void success(String url) {
        Log.i(TAG, "success: " + url);
    }

    public static void error(String url) {
        Log.e(TAG, "error: " + url);
    }
}
