package com.obvalin;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.utility.Prefs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the backend stand-in in-process with its data file's fresh state, points the app's settings at it and
 * stores the session as a signed-in app has it.
 */
public final class Backend {

    private Backend() {
    }

    public static void start() throws Exception {
        String url = "http://localhost:" + backend.BackendStub.start(0).getAddress().getPort() + "/";
        Config.setBaseUrl(url);
        Config.setMapsBaseUrl(url);
        AppManager.getInstance().setCurrentTask(null);
        // Material's SnackbarManager outlives a test; a snackbar an earlier test left showing would hold back every later one.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        String token = backend.BackendStub.accessToken();
        Prefs.with(context).save(Dependencies.ACCESS_TOKEN, token);
        // Sign-in (not part of this app slice) stores the fleet info; read it from the backend as sign-in would.
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "fleet/info").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("access_token=" + token).getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            JsonObject body = JsonParser.parseReader(reader).getAsJsonObject();
            Prefs.with(context).save(Dependencies.FLEET_INFO, body.get("data").toString());
        }
    }

    /**
     * Runs the main looper, its clock going on as real time does, until the condition holds (calls answer on
     * OkHttp's threads), for at most 30 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Whether a view (a snackbar too), or an activity's window, shows text. */
    public static boolean shows(Object view, String text) {
        if (view instanceof Activity) view = ((Activity) view).getWindow().getDecorView();
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    public static void offline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }
}
