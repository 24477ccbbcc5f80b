/*
 * Uncaught-exception handler that turns a crash into a prefilled email. It formats the throwable
 * and its direct cause with stack traces and gathers device, location and app details into a map.
 * It then opens a send chooser from the stored activity and hands the crash to the handler that
 * was the default when it was built. getInstance builds the single instance on its first call
 * only, so later calls keep the first activity.
 */
package com.obvalin.utility;

import android.app.Activity;
import android.content.Intent;

import com.obvalin.BuildConfig;
import com.obvalin.appdata.Dependencies;
import com.obvalin.location.LocationUtils;

import java.util.HashMap;

public class ObvalinExceptionHandler implements Thread.UncaughtExceptionHandler {


    private static Thread.UncaughtExceptionHandler defaultUEH;
    private static ObvalinExceptionHandler obvalinExceptionHandler;
    private static Activity app;
    private ObvalinExceptionHandler(Activity app) {
        // Captured at construction, so the handler that was the default at that moment is the one
        // the crash is forwarded to at the end.
        ObvalinExceptionHandler.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        ObvalinExceptionHandler.app = app;
    }
    public static ObvalinExceptionHandler getInstance(Activity app){
        // Lazy and unsynchronized; the activity passed on any later call is ignored.
        if(obvalinExceptionHandler==null){
            obvalinExceptionHandler=new ObvalinExceptionHandler(app);
        }
        return obvalinExceptionHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        HashMap<String, String> paramDetail = new HashMap<>();

        final StringBuilder report = new StringBuilder(e.toString() + "\n\n");
        report.append("--------- Stack trace ---------\n\n");
        for (final StackTraceElement element : e.getStackTrace()) {
            report.append("    ").append(element.toString()).append("\n");
        }
        report.append("-------------------------------\n\n");
        report.append("--------- Cause ---------\n\n");
        // Only the direct cause is printed, not causes further down the chain.
        final Throwable cause = e.getCause();
        if (cause != null) {
            report.append(cause.toString()).append("\n\n");
            for (final StackTraceElement element : cause.getStackTrace()) {
                report.append("    ").append(element.toString()).append("\n");
            }
        }
        report.append("-------------------------------\n\n");


        // Without an activity the report is built, but nothing is sent and the stored default
        // handler is not called.
        if(app==null) return;
        paramDetail.put("device_type", Integer.toString(Dependencies.getDeviceType(app)));
        paramDetail.put("latitude", String.valueOf(LocationUtils.LATITUDE));
        paramDetail.put("longitude", String.valueOf(LocationUtils.LONGITUDE));
        paramDetail.put("app_version", Dependencies.getAppVersionCode(app));
        paramDetail.put("device_os", Dependencies.getDeviceOSVersion());
        paramDetail.put("device_desc", Dependencies.getDeviceName());
        paramDetail.put("imei_number", Dependencies.getDeviceId(app));
        paramDetail.put("package_name", BuildConfig.APPLICATION_ID);
        paramDetail.put("store_version", Dependencies.getAppVersionName(app));
        paramDetail.put("bat_lvl", Utils.getBatteryLevel(app));
        paramDetail.put("version", "v2");



        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The fleet ID suffix is added only when getFleetId returns non-null.
        final String mailSubject = "Crash Report" + ((Dependencies.getFleetId(app) == null ? "" : " Fleet ID:" + Dependencies.getFleetId(app)));
        final String mailDetail = "Crash Logs: " + "\n" + Utils.prettyJson(paramDetail) + "\n\n" + report + "\n";

        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"crash.reports@mail.example"});
        intent.putExtra(Intent.EXTRA_TEXT, mailDetail);
        intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        intent.setType("text/plain");
        app.startActivity(Intent.createChooser(intent, "Send Crash To:"));
        // Called after the chooser is started, so the default handler still does its usual crash
        // handling.
        defaultUEH.uncaughtException(t, e);
    }
}
