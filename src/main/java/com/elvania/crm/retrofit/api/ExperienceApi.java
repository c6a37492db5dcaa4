/*
 * Declares two form-encoded POST calls. Each comes as a blocking method that returns the parsed
 * Result or throws RetrofitError, and as a void method that reports to a Callback. Both take only
 * the caller's map, whose entries become the form fields.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The Experience calls of ExperienceProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface ExperienceApi {

    @FormUrlEncoded
    @POST("/getIdentifyCode")
    <V, T> Result<T> getIdentifyCode(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getIdentifyCode")
    <V, T> void getIdentifyCode(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/experienceLogin")
    <V, T> Result<T> experienceLogin(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/experienceLogin")
    <V, T> void experienceLogin(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
