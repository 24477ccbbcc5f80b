package com.obvalin.model;

import com.google.gson.annotations.SerializedName;

/**
 * The data of an add/update/status reply: {"inserted_id":"55", "job_removed":false, "job_id":"101"}.
 * inserted_id is the id the server gave a new item, job_removed tells that the task is gone, and
 * job_id names the task a reply is about (for example the job whose pickup is incomplete).
 */
public class UniversalPojo {

    @SerializedName("inserted_id")
    private String insertedID;
    @SerializedName("job_removed")
    private boolean jobRemoved;
    private String job_id;

    public String getInsertedID() {
        return insertedID;
    }

    public boolean isJobRemoved() {
        return jobRemoved;
    }

    public String getJob_id() {
        return job_id;
    }
}
