/*
 * Configuration flags and naming labels parsed by Gson. Each int flag is exposed as a boolean that
 * is true only for the value 1, so 0, 2 or an absent key (which leaves 0) all read as false. The
 * two label strings are returned exactly as parsed and are null when their keys are absent.
 */
package com.mivalio.models.appConfiguration;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The app configuration that sign-in hands over with the customer. Flags are sent as 0 or 1.
 */
public class Datum implements Serializable {

    @SerializedName("is_promo_required")
    private int isPromoRequired;
    @SerializedName("is_toll_enabled")
    private int isTollEnabled;
    @SerializedName("is_hippo_chat_enabled")
    private int isHippoChatEnabled;
    @SerializedName("is_masking")
    private int isMasking;
    @SerializedName("is_referral_required")
    private int isReferralRequired;
    @SerializedName("is_multiple_tasks_allowed")
    private int isMultipleTasksAllowed;
    @SerializedName("is_recurring_enabled")
    private int isRecurringEnabled;
    @SerializedName("is_order_now")
    private int isOrderNow;
    @SerializedName("call_fleet_as")
    private String callFleetAs;
    @SerializedName("call_tasks_as")
    private String callTasksAs;

    /**
     * A server value of 1 gives true; any other number, such as 2, gives false. Every flag getter
     * below follows the same rule, whether its name starts with get or is.
     */
    public boolean getIsPromoRequired() {
        return isPromoRequired == 1;
    }

    public boolean isTollEnabled() {
        return isTollEnabled == 1;
    }

    public boolean getIsHippoChatEnabled() {
        return isHippoChatEnabled == 1;
    }

    public boolean isMasking() {
        return isMasking == 1;
    }

    public boolean getIsReferralRequired() {
        return isReferralRequired == 1;
    }

    public boolean isMultipleTasksAllowed() {
        return isMultipleTasksAllowed == 1;
    }

    public boolean isRecurringEnabled() {
        return isRecurringEnabled == 1;
    }

    public boolean isOrderNow() {
        return isOrderNow == 1;
    }

    public String getCallFleetAs() {
        return callFleetAs;
    }

    public String getCallTasksAs() {
        return callTasksAs;
    }
}
