package com.obvalin.model;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.obvalin.appdata.Constants.TaskStatus;
import com.obvalin.appdata.Constants.TaskType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A task (job) of the agent, as the server sends it. JSON keys:
 * <pre>
 * {"job_id":"101", "job_status":"1", "job_type":1, "job_time":"2024-05-01 10:30:00",
 *  "customer_username":"..", "job_address":"..", "job_latitude":30.7, "job_longitude":76.7,
 *  "is_taxi":false, "has_delivery":false, "otp_verified":0,
 *  "ref_images":["url"], "task_history":[TaskHistory], "fields":{"custom_field":[CustomField],
 *  "extras":Extras}}
 * </pre>
 * job_id and job_status are strings (job_status holds a {@link TaskStatus} value). Parcelled as its
 * JSON.
 */
public class Task implements Parcelable {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String job_id;
    private String job_status;
    private int job_type;
    private String job_time;
    private String customer_username;
    private String job_address;
    private double job_latitude;
    private double job_longitude;
    private boolean is_taxi;
    private boolean has_delivery;
    private int otp_verified;
    private ArrayList<String> ref_images = new ArrayList<>();
    private ArrayList<TaskHistory> task_history = new ArrayList<>();
    private Fields fields = new Fields();

    /**
     * The custom fields and extras of a task.
     */
    public static class Fields {
        private ArrayList<CustomField> custom_field = new ArrayList<>();
        private Extras extras = new Extras();

        public ArrayList<CustomField> getCustom_field() {
            return custom_field;
        }

        public Extras getExtras() {
            return extras;
        }

        public void setExtras(Extras extras) {
            this.extras = extras;
        }
    }

    public String getJob_id() {
        return job_id;
    }

    public String getJob_status() {
        return job_status;
    }

    public void setJob_status(String job_status) {
        this.job_status = job_status;
    }

    public TaskType getJob_type() {
        return TaskType.get(job_type);
    }

    public String getCustomer_username() {
        return customer_username;
    }

    public String getJob_address() {
        return job_address;
    }

    public double getJob_latitude() {
        return job_latitude;
    }

    public double getJob_longitude() {
        return job_longitude;
    }

    public ArrayList<String> getRef_images() {
        return ref_images;
    }

    public ArrayList<TaskHistory> getTask_history() {
        return task_history;
    }

    public Fields getFields() {
        return fields;
    }

    public boolean isTaxiTask() {
        return is_taxi;
    }

    /**
     * @return true for a pickup that has a delivery still to follow
     */
    public boolean hasDelivery() {
        return has_delivery;
    }

    public int getOtpVerified() {
        return otp_verified;
    }

    public void setOtpVerified(int otp_verified) {
        this.otp_verified = otp_verified;
    }

    /**
     * @return the status job_status holds, or null when it holds no known value
     */
    public TaskStatus getTaskStatus() {
        try {
            return TaskStatus.get((int) Double.parseDouble(job_status));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Successful, failed, declined and cancelled tasks are finished.
     */
    public boolean isCompleted() {
        TaskStatus status = getTaskStatus();
        return status == TaskStatus.SUCCESSFUL || status == TaskStatus.FAILED
                || status == TaskStatus.DECLINED || status == TaskStatus.CANCELLED;
    }

    /**
     * The agent may change the task while it is assigned to them and not finished.
     */
    public boolean isEditable() {
        return getTaskStatus() != null && getTaskStatus() != TaskStatus.UNASSIGNED && !isCompleted();
    }

    /**
     * A field can be edited when its app_side allows it and, outside task editing, the task is
     * editable.
     */
    public boolean isEditable(CustomField customField, boolean isEditTask) {
        return customField != null && !customField.isReadOnly() && (isEditTask || isEditable());
    }

    /**
     * The required marker shows when asked for and the field is mandatory but still has no data.
     */
    public boolean isShowRequired(CustomField customField, boolean showRequired) {
        return showRequired && customField != null && customField.isMandatory() && !customField.hasFleetData();
    }

    /**
     * Assigned → accepted → started → arrived → successful.
     *
     * @return the status the next forward step sets, or null when there is none
     */
    public TaskStatus getNextPositiveStatus() {
        TaskStatus status = getTaskStatus();
        if (status == null) return null;
        switch (status) {
            case ASSIGNED:
                return TaskStatus.ACCEPTED;
            case ACCEPTED:
                return TaskStatus.STARTED;
            case STARTED:
                return TaskStatus.ARRIVED;
            case ARRIVED:
                return TaskStatus.SUCCESSFUL;
            default:
                return null;
        }
    }

    /**
     * An assigned task is declined, an accepted one cancelled, any other one failed.
     */
    public TaskStatus getNextNegativeStatus() {
        TaskStatus status = getTaskStatus();
        if (status == TaskStatus.ASSIGNED) return TaskStatus.DECLINED;
        if (status == TaskStatus.ACCEPTED) return TaskStatus.CANCELLED;
        return TaskStatus.FAILED;
    }

    public boolean isNextStatusIsStart() {
        return getNextPositiveStatus() == TaskStatus.STARTED;
    }

    /**
     * @return midnight of the day of job_time, or null when job_time is missing or malformed
     */
    public Date getOnlyDateOfTask(Activity activity) {
        if (job_time == null) return null;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(job_time));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Task.class);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
