/*
 * Gson model of one form setting, unchanged after parsing. Most switches arrive as ints and are
 * handed back as raw ints for callers to compare. getIsNlevel instead turns its flag into a
 * boolean. The option sets, templates and categories keys repeat those of Data, held here for each
 * form.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One form setting, also one offering on the offerings pager. Workflow 0 is pickup and delivery,
 * 1 and 2 are appointments with a start and an end, 3 is pickup only and 4 delivery only.
 */
public class Datum implements Serializable {

    /**
     * An Integer rather than an int, so a missing form_id stays null instead of 0; unboxing that
     * null into an int throws.
     */
    @SerializedName("form_id")
    private Integer formId;
    @SerializedName("form_name")
    private String formName;
    @SerializedName("logo")
    private String logo;
    @SerializedName("work_flow")
    private int workFlow;
    @SerializedName("is_nlevel")
    private int isNlevel;
    @SerializedName("force_pickup_delivery")
    private int forcePickupDelivery;
    /**
     * Utils.isShowScheduledStatus reads an offset of this kind as minutes, so a value of 30 there
     * means 1,800,000 ms.
     */
    @SerializedName("schedule_offset_time")
    private int scheduleOffsetTime;
    @SerializedName("is_tip_enabled")
    private int isTipEnabled;
    @SerializedName("payment_step")
    private int paymentStep;
    @SerializedName("tip_default_values")
    private String tipDefaultVlues;
    @SerializedName("tip_type")
    private int tip_type;
    @SerializedName("show_prefilled_data")
    private int isShowPrefilledData;
    @SerializedName("show_service_providers")
    private int showServiceProviders;
    @SerializedName("multiple_agents")
    private int multipleAgents;
    @SerializedName("user_options")
    private UserOptions userOptions;
    @SerializedName("delivery_options")
    private UserOptions deliveryOptions;
    @SerializedName("additional_options")
    private UserOptions additionalOptions;
    @SerializedName("delivery_type_templates")
    private String deliveryTypeTemplates;
    @SerializedName("categories")
    private List<Category> categories;
    @SerializedName("vertical")
    private int vertical;
    @SerializedName("is_scheduling_enabled")
    private int isSchedulingEnabled;
    @SerializedName("cancel_config")
    private String cancelConfig;
    /**
     * Utils.getValuePayment uses element 0 of the first form's list, and 0 when the list is null
     * or empty.
     */
    @SerializedName("payment_methods")
    private List<Integer> paymentMethods;

    public Integer getFormId() {
        return formId;
    }

    public String getFormName() {
        return formName;
    }

    public String getLogo() {
        return logo;
    }

    public int getWorkFlow() {
        return workFlow;
    }

    /**
     * Only 1 reads as true; 0, which is also what a missing key leaves, and any other number read
     * as false.
     */
    public boolean getIsNlevel() {
        return isNlevel == 1;
    }

    public int getForcePickupDelivery() {
        return forcePickupDelivery;
    }

    public int getScheduleOffsetTime() {
        return scheduleOffsetTime;
    }

    public int getIsTipEnabled() {
        return isTipEnabled;
    }

    public int getPaymentStep() {
        return paymentStep;
    }

    public String getTipDefaultVlues() {
        return tipDefaultVlues;
    }

    public int getTip_type() {
        return tip_type;
    }

    public int getIsShowPrefilledData() {
        return isShowPrefilledData;
    }

    public int getShowServiceProviders() {
        return showServiceProviders;
    }

    public int getMultipleAgents() {
        return multipleAgents;
    }

    public UserOptions getUserOptions() {
        return userOptions;
    }

    public UserOptions getDeliveryOptions() {
        return deliveryOptions;
    }

    public UserOptions getAdditionalOptions() {
        return additionalOptions;
    }

    public String getDeliveryTypeTemplates() {
        return deliveryTypeTemplates;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public int getVertical() {
        return vertical;
    }

    public int getIsSchedulingEnabled() {
        return isSchedulingEnabled;
    }

    public String getCancelConfig() {
        return cancelConfig;
    }

    /**
     * The payment values the form accepts, in order of preference (8 is cash).
     */
    public List<Integer> getPaymentMethods() {
        return paymentMethods;
    }
}
