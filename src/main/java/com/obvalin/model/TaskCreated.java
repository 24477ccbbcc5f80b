package com.obvalin.model;

import com.obvalin.appdata.Constants;

/**
 * A task being created, as the create-task list shows it:
 * {"job_id":"101", "job_type":0, "date":"2024-05-01 10:00:00", "end_date":"..", "name":"..", "address":"..",
 * "linked_status":1}. job_type is a {@link Constants.TaskType} value and linked_status a
 * {@link Constants.TASK_LINKING_STATUS} value.
 */
public class TaskCreated {

    private String job_id;
    private int job_type;
    private String date;
    private String end_date;
    private String name;
    private String address;
    private int linked_status;

    public String getJob_id() {
        return job_id;
    }

    public Constants.TaskType getTaskType() {
        return Constants.TaskType.get(job_type);
    }

    public String getDate() {
        return date;
    }

    public String getEndDate() {
        return end_date;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getLinkedStatus() {
        return linked_status;
    }
}
