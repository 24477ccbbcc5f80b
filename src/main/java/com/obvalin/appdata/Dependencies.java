package com.obvalin.appdata;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.BuildConfig;
import com.obvalin.utility.Prefs;

import java.util.Locale;

/**
 * Values the requests and reports depend on: the session, the device and the app build.
 */
public final class Dependencies {

    public static final String ACCESS_TOKEN = "access_token";
    public static final String FLEET_INFO = "fleet_info";

    /**
     * @return the stored access token, or "" when signed out
     */
    public static String getAccessToken(Context context) {
        return Prefs.with(context).getString(ACCESS_TOKEN, "");
    }

    public static Locale getLocale(Context context) {
        if (context != null) {
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale != null) return locale;
        }
        return Locale.getDefault();
    }

    /**
     * Date and time pattern following the device's 12/24 hour setting.
     */
    public static String getDateAndTimeFormat(Context context) {
        boolean is24Hour = context != null && DateFormat.is24HourFormat(context);
        return is24Hour ? "dd MMM yyyy, HH:mm" : "dd MMM yyyy, hh:mm a";
    }

    /**
     * The channel the maps API requests are sent from: this app's device type.
     */
    public static int getChannel(Context context) {
        return BuildConfig.OBVALIN_ANDROID_DEVICE_TYPE;
    }

    public static int getDeviceType(Activity activity) {
        return BuildConfig.OBVALIN_ANDROID_DEVICE_TYPE;
    }

    public static String getAppVersionCode(Activity activity) {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    public static String getAppVersionName(Activity activity) {
        return BuildConfig.VERSION_NAME;
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return "fleet_id" of the stored fleet info, or null when none is stored
     */
    public static String getFleetId(Activity activity) {
        try {
            String json = Prefs.with(activity).getString(FLEET_INFO, "");
            if (json.isEmpty()) return null;
            JsonObject fleetInfo = JsonParser.parseString(json).getAsJsonObject();
            JsonElement fleetId = fleetInfo.get("fleet_id");
            return fleetId == null || fleetId.isJsonNull() ? null : fleetId.getAsString();
        } catch (Exception e) {
            return null;
        }
    }
}
