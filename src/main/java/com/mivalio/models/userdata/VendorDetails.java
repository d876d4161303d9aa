/*
 * Gson model of the signed-in identity: ids, name, contact details, image and access token, all
 * read-only after parsing. isGuest turns its int flag into a boolean that is true only for 1.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in customer ("vendor") and the token sign-in gave it.
 */
public class VendorDetails implements Serializable {

    /**
     * Utils.initializeHippo builds the chat user key from this id with a cust prefix, so vendor 42
     * becomes cust42.
     */
    @SerializedName("vendor_id")
    private int vendorId;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("phone_no")
    private String phoneNo;
    @SerializedName("vendor_image")
    private String vendorImage;
    /**
     * Utils.saveUserInfo stores this token with the rest of UserData as Gson JSON in the private
     * user_info preferences.
     */
    @SerializedName("app_access_token")
    private String appAccessToken;
    @SerializedName("is_guest")
    private int isGuest;

    public int getVendorId() {
        return vendorId;
    }

    public int getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getVendorImage() {
        return vendorImage;
    }

    public String getAppAccessToken() {
        return appAccessToken;
    }

    public boolean isGuest() {
        return isGuest == 1;
    }
}
