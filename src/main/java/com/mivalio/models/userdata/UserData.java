package com.mivalio.models.userdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in customer as sign-in hands it over, passed between screens and saved by
 * Utils.saveUserInfo.
 */
public class UserData implements Serializable {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }
}
