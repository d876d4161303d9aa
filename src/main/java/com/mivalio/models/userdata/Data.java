/*
 * Gson model of the sign-in payload body, linking the vendor, the form settings, the app
 * configuration, the signup template items and three option sets. Getters hand out the stored
 * objects and lists themselves, so a caller's changes to them show here. The setters let code
 * replace the option sets, templates and categories after parsing.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.SerializedName;
import com.mivalio.models.appConfiguration.Datum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of UserData: the customer, the form settings (slot 0 is the offering in use), its
 * options and the app configuration.
 */
public class Data implements Serializable {

    @SerializedName("vendor_details")
    private VendorDetails vendorDetails;
    /**
     * Written out in full because the imported simple name Datum is the appConfiguration class,
     * which the next field uses. Utils.getValuePayment reads element 0 of this list, so a null or
     * empty list makes it throw.
     */
    @SerializedName("form_settings")
    private List<com.mivalio.models.userdata.Datum> formSettings;
    @SerializedName("app_configuration")
    private Datum appConfiguration;
    @SerializedName("signup_template_data")
    private ArrayList<Item> signupTemplateData;
    @SerializedName("user_options")
    private UserOptions userOptions;
    /**
     * The same UserOptions type serves the user, delivery and additional sets; each JSON key fills
     * only its own field.
     */
    @SerializedName("delivery_options")
    private UserOptions deliveryOptions;
    @SerializedName("additional_options")
    private UserOptions additionalOptions;
    @SerializedName("delivery_type_templates")
    private String deliveryTypeTemplates;
    @SerializedName("categories")
    private List<Category> categories;

    public VendorDetails getVendorDetails() {
        return vendorDetails;
    }

    public List<com.mivalio.models.userdata.Datum> getFormSettings() {
        return formSettings;
    }

    public Datum getAppConfiguration() {
        return appConfiguration;
    }

    public ArrayList<Item> getSignupTemplateData() {
        return signupTemplateData;
    }

    public UserOptions getUserOptions() {
        return userOptions;
    }

    public void setUserOptions(UserOptions userOptions) {
        this.userOptions = userOptions;
    }

    public void setDeliveryOptions(UserOptions deliveryOptions) {
        this.deliveryOptions = deliveryOptions;
    }

    public void setAdditionalOptions(UserOptions additionalOptions) {
        this.additionalOptions = additionalOptions;
    }

    public String getDeliveryTypeTemplates() {
        return deliveryTypeTemplates;
    }

    public void setDeliveryTypeTemplates(String deliveryTypeTemplates) {
        this.deliveryTypeTemplates = deliveryTypeTemplates;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
