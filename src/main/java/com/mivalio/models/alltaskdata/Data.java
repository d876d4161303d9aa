/*
 * Gson fills each field of a task-list entry from its snake_case JSON key. The class has getters
 * only, with no setters.
 */
package com.mivalio.models.alltaskdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One booking in the customer's task list. recurringId is null unless the booking repeats.
 */
public class Data implements Serializable {

    @SerializedName("job_id")
    private int jobId;
    /**
     * An Integer rather than an int, so an absent or null key stays null instead of becoming 0.
     */
    @SerializedName("recurring_id")
    private Integer recurringId;
    @SerializedName("job_address")
    private String jobAddress;
    @SerializedName("job_status")
    private int jobStatus;
    @SerializedName("job_type")
    private int jobType;
    /**
     * Kept as the raw text the server sends; it is not parsed here.
     */
    @SerializedName("job_pickup_datetime")
    private String jobPickupDatetime;

    public int getJobId() {
        return jobId;
    }

    public Integer getRecurringId() {
        return recurringId;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public int getJobType() {
        return jobType;
    }

    public String getJobPickupDatetime() {
        return jobPickupDatetime;
    }
}
