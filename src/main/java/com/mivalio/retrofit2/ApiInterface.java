/*
 * Retrofit description of the app's server endpoints. Each method posts its map as form-encoded
 * fields to a path resolved against the base address that RestClient.getApiInterface supplies.
 * Each returns an unstarted Call whose JSON answer Gson decodes into BaseModel. Callers can build
 * the map with CommonParams, which drops null values, since Retrofit rejects a null key or value
 * in a FieldMap. Enqueued with a ResponseResolver, the answer arrives on the main thread.
 */
package com.mivalio.retrofit2;

import com.mivalio.models.BaseModel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app's server calls, each a form post answered by a BaseModel.
 */
public interface ApiInterface {

    /**
     * Paths have no leading slash, so they are appended to the base address's path rather than
     * replacing it. Retrofit accepts that base only when it ends with a slash.
     */
    @FormUrlEncoded
    @POST("sendPaymentForTask")
    Call<BaseModel> sendPaymentForTask(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("createTaskViaVendor")
    Call<BaseModel> createTaskViaVendor(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("getCustomFieldsForTemplate")
    Call<BaseModel> getCustomFieldsForTemplate(@FieldMap HashMap<String, Object> params);

    /**
     * The four recurring-task calls share one shape: view, delete, and remove or add exceptions,
     * each keyed by whatever fields the caller puts in the map.
     */
    @FormUrlEncoded
    @POST("viewVendorRecurringTask")
    Call<BaseModel> viewVendorRecurringTask(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("deleteVendorRecurringTask")
    Call<BaseModel> deleteVendorRecurringTask(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("removeVendorRecurringExceptions")
    Call<BaseModel> removeVendorRecurringExceptions(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("addVendorRecurringExceptions")
    Call<BaseModel> addVendorRecurringExceptions(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("getAppCatalogue")
    Call<BaseModel> getAppCatalogue(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("getJobDetails")
    Call<BaseModel> getJobDetails(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("setCustomerMasking")
    Call<BaseModel> setCustomerMasking(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("getSuperCategories")
    Call<BaseModel> getSuperCategories(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("getAllTasks")
    Call<BaseModel> getAllTasks(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("getNearbyAgents")
    Call<BaseModel> getNearbyAgents(@FieldMap HashMap<String, Object> params);
}
