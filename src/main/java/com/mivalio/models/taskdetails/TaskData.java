/*
 * One task's details as parsed by Gson: identity, agent, customer, address, times, status,
 * history, custom fields, agent positions and a tracking link. Several members guard against
 * missing data. Three text getters turn null into an empty string, and the lists and the Fields
 * object start non-null. The status checks compare jobStatus with the values of
 * Constants.TaskStatus, and isCompleted groups three of those outcomes.
 */
package com.mivalio.models.taskdetails;

import com.google.gson.annotations.SerializedName;
import com.mivalio.appdata.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One task of a booking as the job-details request returns it. Date-times are
 * "yyyy-MM-dd HH:mm:ss"; the status values are those of Constants.TaskStatus.
 */
public class TaskData implements Serializable {

    @SerializedName("job_id")
    private int jobId;
    @SerializedName("order_id")
    private String orderId;
    /**
     * An Integer, so an absent or null agent stays null rather than becoming 0.
     */
    @SerializedName("fleet_id")
    private Integer fleetId;
    @SerializedName("fleet_name")
    private String fleetName;
    @SerializedName("fleet_phone")
    private String fleetPhone;
    @SerializedName("fleet_notes")
    private String fleetNotes;
    /**
     * Read only through isCallBtnEnabled, where 1 means enabled and any other value means
     * disabled.
     */
    @SerializedName("call_button_enabled")
    private int callBtnEnabled;
    @SerializedName("customer_username")
    private String customerUsername;
    @SerializedName("customer_email")
    private String customerEmail;
    @SerializedName("customer_phone")
    private String customerPhone;
    @SerializedName("job_address")
    private String jobAddress;
    @SerializedName("job_type")
    private int jobType;
    @SerializedName("job_pickup_datetime")
    private String jobPickupDatetime;
    @SerializedName("job_delivery_datetime")
    private String jobDeliveryDatetime;
    /**
     * A plain int, so a missing key reads as 0.
     */
    @SerializedName("customer_task_otp")
    private int customerTaskOtp;
    @SerializedName("job_status")
    private int jobStatus;
    @SerializedName("job_vertical")
    private int jobVertical;
    /**
     * These defaults hold only when the key is absent; an explicit JSON null still replaces them
     * with null.
     */
    @SerializedName("task_history")
    private List<TaskHistory> taskHistory = new ArrayList<>();
    @SerializedName("fields")
    private Fields fields = new Fields();
    @SerializedName("fleet_movement")
    private List<FleetMovement> fleetMovement = new ArrayList<>();
    /**
     * May be null, since no default is set.
     */
    @SerializedName("tracking_link")
    private String trackingLink;

    public int getJobId() {
        return jobId;
    }

    public String getOrderId() {
        return orderId;
    }

    public Integer getFleetId() {
        return fleetId;
    }

    public String getFleetName() {
        return fleetName;
    }

    public String getFleetPhone() {
        return fleetPhone;
    }

    public String getFleetNotes() {
        // Returns an empty string instead of null, so callers can show or compare it without a
        // null check. getCustomerUsername and getCustomerPhone do the same.
        return fleetNotes == null ? "" : fleetNotes;
    }

    public boolean isCallBtnEnabled() {
        return callBtnEnabled == 1;
    }

    public String getCustomerUsername() {
        return customerUsername == null ? "" : customerUsername;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getCustomerPhone() {
        return customerPhone == null ? "" : customerPhone;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public int getJobType() {
        return jobType;
    }

    public String getJobPickupDatetime() {
        return jobPickupDatetime;
    }

    public String getJobDeliveryDatetime() {
        return jobDeliveryDatetime;
    }

    public int getCustomerTaskOtp() {
        return customerTaskOtp;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public int getJobVertical() {
        return jobVertical;
    }

    public List<TaskHistory> getTaskHistory() {
        return taskHistory;
    }

    public Fields getFields() {
        return fields;
    }

    public List<FleetMovement> getFleetMovement() {
        return fleetMovement;
    }

    public String getTrackingLink() {
        return trackingLink;
    }

    public boolean isJobUnassigned() {
        return jobStatus == Constants.TaskStatus.UNASSIGNED.value;
    }

    public boolean isTaskSuccessful() {
        return jobStatus == Constants.TaskStatus.SUCCESSFUL.value;
    }

    public boolean isTaskCanceled() {
        return jobStatus == Constants.TaskStatus.CANCELLED.value;
    }

    /**
     * True for a successful, cancelled or failed status; any other status gives false.
     */
    public boolean isCompleted() {
        return isTaskSuccessful() || isTaskCanceled() || jobStatus == Constants.TaskStatus.FAILED.value;
    }
}
