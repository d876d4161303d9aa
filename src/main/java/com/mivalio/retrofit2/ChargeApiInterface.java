/*
 * Retrofit interface on the separate charge_url address given by RestClient.getChargeRetrofit. Its
 * one call posts form fields and decodes the answer into a BaseModel.
 */
package com.mivalio.retrofit2;

import com.mivalio.models.BaseModel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The fare service.
 */
public interface ChargeApiInterface {

    @FormUrlEncoded
    @POST("haulFormula")
    Call<BaseModel> haulFormula(@FieldMap HashMap<String, Object> params);
}
