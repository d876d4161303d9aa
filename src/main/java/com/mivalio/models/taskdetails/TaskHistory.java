/*
 * One entry of a task's history, filled by Gson from its three snake_case keys and read only
 * through getters. It is Serializable, so it can go into a Bundle or an Intent.
 */
package com.mivalio.models.taskdetails;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskHistory implements Serializable {

    @SerializedName("creation_datetime")
    private String creationDatetime;
    @SerializedName("type")
    private String type;
    @SerializedName("description")
    private String description;

    public String getCreationDatetime() {
        return creationDatetime;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
