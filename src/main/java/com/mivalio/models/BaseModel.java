package com.mivalio.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Every server answer: a message and an untyped data payload that toResponseModel turns
 * into the model a caller asks for.
 */
public class BaseModel {

    @SerializedName("message")
    private String message;
    @SerializedName("data")
    public Object data;

    public <T> T toResponseModel(Class<T> classOfT) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(data), classOfT);
    }

    public String getMessage() {
        return message;
    }
}
