package com.obvalin.appdata;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.database.RealmOperations;
import com.obvalin.listener.AWSUploadListener;
import com.obvalin.location.LocationUpdateService;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.Task;
import com.obvalin.services.GeanieView;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * App-wide state: the activity on screen and whether the app is in the foreground, the task being
 * worked on, the fleet's settings, the session, and analytics, permission and upload helpers.
 */
public class AppManager {

    private static final String TAG = "AppManager";
    private static final AppManager INSTANCE = new AppManager();

    private final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    private OkHttpClient uploadClient;

    private Context context;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private Constants.AppStatus appStatus = Constants.AppStatus.IN_BACKGROUND;
    private Task currentTask;

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and starts following the app's activities (once per
     * application).
     */
    public synchronized void attach(Context context) {
        if (context == null || context.getApplicationContext() == this.context) return;
        this.context = context.getApplicationContext();
        if (context instanceof Activity) onActivityShown((Activity) context);
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    currentActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    onActivityShown(activity);
                    activity.stopService(new Intent(activity, GeanieView.class));
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    appStatus = Constants.AppStatus.IN_BACKGROUND;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // No screen of the app is shown any more: the floating widget leads back to it.
                    if (appStatus == Constants.AppStatus.IN_BACKGROUND)
                        activity.startService(new Intent(activity, GeanieView.class));
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (currentActivity.get() == activity) currentActivity = new WeakReference<>(null);
                }
            });
        }
    }

    private void onActivityShown(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        appStatus = Constants.AppStatus.IN_FOREGROUND;
    }

    /**
     * @return the application context, or null before any screen or component attached it
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return the activity last shown, or null
     */
    public Activity getActivity() {
        return currentActivity.get();
    }

    public Constants.AppStatus getAppStatus() {
        return appStatus;
    }

    /* ---------- current task ---------- */

    public Task getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(Task task) {
        currentTask = task;
    }

    /**
     * @return the task being worked on, else the stored task with this id, or null
     */
    public Task getCurrentTask(Context context, int taskId) {
        if (currentTask != null) return currentTask;
        return RealmOperations.getTask(context, String.valueOf(taskId));
    }

    /* ---------- caching ---------- */

    /**
     * Changes are kept on the device instead of being sent while the device is offline.
     */
    public boolean isCachingRequiredForTask(Context context) {
        attach(context);
        return context != null && !NetworkUtils.isDeviceOnline(context);
    }

    /**
     * A failed request is kept on the device when the server could not be reached.
     */
    public boolean isCachingRequiredForTask(Context context, int statusCode) {
        return statusCode == Codes.StatusCode.NETWORK_ERROR.getStatusCode() || isCachingRequiredForTask(context);
    }

    /* ---------- fleet ---------- */

    /**
     * @return the fleet info stored under "fleet_info" (an empty one when none is stored)
     */
    public FleetInfo getFleetInfo() {
        return getFleetInfo(context);
    }

    public FleetInfo getFleetInfo(Context context) {
        attach(context);
        FleetInfo fleetInfo = null;
        if (context != null) {
            try {
                fleetInfo = new Gson().fromJson(Prefs.with(context).getString(Dependencies.FLEET_INFO, ""), FleetInfo.class);
            } catch (Exception e) {
                Log.e(TAG, "getFleetInfo: " + e.getMessage());
            }
        }
        return fleetInfo != null ? fleetInfo : new FleetInfo();
    }

    /* ---------- analytics (logged) ---------- */

    public void logFirebaseEvent(String event) {
        Log.i("Analytics", event);
    }

    public void logFirebaseEvent(Context context, String event) {
        attach(context);
        logFirebaseEvent(event);
    }

    public void logFirebaseEvent(String event, Bundle params) {
        Log.i("Analytics", event + " " + params);
    }

    /* ---------- session and services ---------- */

    /**
     * Ends the session: the access token and current task are cleared, location updates stop and,
     * when asked, the launcher opens in place of the app's screens.
     *
     * @param openLauncher whether to return to the launcher
     */
    public void invalidateSession(Activity activity, boolean openLauncher) {
        Context ctx = activity != null ? activity : context;
        if (ctx == null) return;
        Prefs.with(ctx).remove(Dependencies.ACCESS_TOKEN);
        currentTask = null;
        ctx.stopService(new Intent(ctx, LocationUpdateService.class));
        if (openLauncher) {
            Intent intent = new Intent(ctx, LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(intent);
            if (activity != null) activity.finish();
        }
    }

    public void restartLocationUpdateService(Context context) {
        attach(context);
        Intent intent = new Intent(context, LocationUpdateService.class);
        context.stopService(intent);
        context.startService(intent);
    }

    /* ---------- permissions ---------- */

    /**
     * @param rationale shown when not null and the user denied before
     * @return true when all are granted; otherwise asks for the missing ones (the answer comes to
     * the activity's onRequestPermissionsResult with requestCode) and returns false
     */
    public boolean askUserToGrantPermission(Activity activity, String[] permissions, String rationale, int requestCode) {
        List<String> missing = new ArrayList<>();
        boolean deniedBefore = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                deniedBefore |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) return true;
        if (rationale != null && deniedBefore) Utils.snackBar(activity, rationale);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /* ---------- uploads ---------- */

    /**
     * Uploads the file to storage under folder, off the main thread. The listener is called on
     * the main thread with the stored file's url, or with an error message.
     */
    public void updateImage(Activity activity, final String filePath, final String folder, final AWSUploadListener listener) {
        attach(activity);
        final String failed = activity.getString(R.string.upload_failed);
        uploadExecutor.execute(() -> {
            String url = null;
            String error = failed;
            try {
                File file = new File(filePath);
                HttpUrl httpUrl = HttpUrl.get(Config.getBaseUrl() + "storage/upload").newBuilder()
                        .addQueryParameter("folder", folder)
                        .addQueryParameter("name", file.getName())
                        .build();
                Request request = new Request.Builder()
                        .url(httpUrl)
                        .post(RequestBody.create(MediaType.get("application/octet-stream"), file))
                        .build();
                try (Response response = getUploadClient().newCall(request).execute()) {
                    ResponseBody body = response.body();
                    JsonObject json = JsonParser.parseString(body != null ? body.string() : "").getAsJsonObject();
                    int status = json.has("status") ? json.get("status").getAsInt() : response.code();
                    if (status == Codes.StatusCode.ACTION_COMPLETE.getStatusCode()) {
                        url = json.getAsJsonObject("data").get("url").getAsString();
                    } else if (json.has("message") && !json.get("message").isJsonNull()) {
                        error = json.get("message").getAsString();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "updateImage: " + e);
            }
            final String uploadedUrl = url;
            final String message = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (uploadedUrl != null) listener.onUploaded(uploadedUrl);
                else listener.onError(message);
            });
        });
    }

    private synchronized OkHttpClient getUploadClient() {
        if (uploadClient == null) uploadClient = new OkHttpClient();
        return uploadClient;
    }
}
