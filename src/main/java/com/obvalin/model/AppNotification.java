package com.obvalin.model;

import android.app.Activity;

import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.utility.DateUtils;

/**
 * A notification about a task: {"message":"..", "job_type":1, "date":"2024-05-01 10:00:00",
 * "cust_name":"..", "flag":0}. Flag 16 marks one that stays until closed.
 */
public class AppNotification {

    private String message;
    private int job_type;
    private String date;
    private String cust_name;
    private int flag;

    public String getMessage() {
        return message;
    }

    public Constants.TaskType getJob_type() {
        return Constants.TaskType.get(job_type);
    }

    /**
     * @return the date in the app's date and time format, or "" when there is none
     */
    public String getTime(Activity activity) {
        return DateUtils.getInstance().parseDateAs(date, "yyyy-MM-dd HH:mm:ss",
                Dependencies.getDateAndTimeFormat(activity), Dependencies.getLocale(activity));
    }

    public String getCust_name() {
        return cust_name;
    }

    public int getFlag() {
        return flag;
    }
}
