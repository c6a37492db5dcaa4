/*
 * Declares three form-encoded POST calls, each with a blocking form that returns the Result or
 * throws RetrofitError and a void form that reports to a Callback. Only the caller's map is sent.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The Register calls of RegisterProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface RegisterApi {

    @FormUrlEncoded
    @POST("/getRegisterIdentifycode")
    <V, T> Result<T> getRegisterIdentifycode(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getRegisterIdentifycode")
    <V, T> void getRegisterIdentifycode(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/register")
    <V, T> Result<T> register(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/register")
    <V, T> void register(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/initComponyInfo")
    <V, T> Result<T> initComponyInfo(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/initComponyInfo")
    <V, T> void initComponyInfo(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
