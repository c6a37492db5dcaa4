/*
 * Declares the user data calls for a Retrofit 1 RestAdapter: one multipart upload and seven
 * form-encoded calls. Each comes in a blocking form that returns Result and a void form that
 * reports to a Callback, and all take their parameters from the caller's map.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;

/**
 * The UserData calls of UserDataProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface UserDataApi {

    /**
     * Multipart: each map entry becomes its own part, so file bodies can travel beside plain
     * values, and optype is sent as one more part named optype. A key optype in the map would give
     * the body two parts of that name.
     */
    @Multipart
    @POST("/upload")
    <V, T> Result<T> upload(@PartMap Map<String, V> params, @Part("optype") String optype);

    @Multipart
    @POST("/upload")
    <V, T> void upload(@PartMap Map<String, V> params, @Part("optype") String optype, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getBaseData")
    <V, T> Result<T> getBaseData(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getBaseData")
    <V, T> void getBaseData(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getUserInfo")
    <V, T> Result<T> getUserInfo(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getUserInfo")
    <V, T> void getUserInfo(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getAuthzApps")
    <V, T> Result<T> getAuthzApps(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getAuthzApps")
    <V, T> void getAuthzApps(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/saveUserInfo")
    <V, T> Result<T> saveUserInfo(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/saveUserInfo")
    <V, T> void saveUserInfo(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getTenantInfo")
    <V, T> Result<T> getTenantInfo(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getTenantInfo")
    <V, T> void getTenantInfo(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * Like the calls around it, this one is form-encoded, not multipart, so every value in the map
     * is sent as text.
     */
    @FormUrlEncoded
    @POST("/createFromMobile")
    <V, T> Result<T> createFromMobile(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/createFromMobile")
    <V, T> void createFromMobile(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/checkOrderStatus")
    <V, T> Result<T> checkOrderStatus(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/checkOrderStatus")
    <V, T> void checkOrderStatus(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
