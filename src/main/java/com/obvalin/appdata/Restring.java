package com.obvalin.appdata;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * Reads string resources, also when the caller holds no Context any more.
 */
public final class Restring {

    /**
     * @param context may be null; the application context kept by AppManager is used then
     * @return the string, or "" when no context is known (never null)
     */
    public static String getString(Context context, @StringRes int resId) {
        if (context == null) context = AppManager.getInstance().getContext();
        if (context == null) return "";
        return context.getString(resId);
    }
}
