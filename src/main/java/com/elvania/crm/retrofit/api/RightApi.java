/*
 * Declares three form-encoded POST calls, each paired as a blocking method that returns the Result
 * or throws RetrofitError, and a void method that reports to a Callback. Only the caller's map is
 * sent as form fields.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The Right calls of RightProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface RightApi {

    @FormUrlEncoded
    @POST("/getDepartManagerRightByUserId")
    <V, T> Result<T> getDepartManagerRightByUserId(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getDepartManagerRightByUserId")
    <V, T> void getDepartManagerRightByUserId(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * No user is taken from the signature; any user field must be put into the map by the caller
     * before this call.
     */
    @FormUrlEncoded
    @POST("/getRightByUserId")
    <V, T> Result<T> getRightByUserId(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getRightByUserId")
    <V, T> void getRightByUserId(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getManageredUsers")
    <V, T> Result<T> getManageredUsers(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getManageredUsers")
    <V, T> void getManageredUsers(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
