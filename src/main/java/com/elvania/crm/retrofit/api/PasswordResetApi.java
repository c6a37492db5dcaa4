/*
 * Declares three form-encoded POST calls, each with a blocking form that returns the Result or
 * throws RetrofitError and a void form that reports to a Callback.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The PasswordReset calls of PasswordResetProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface PasswordResetApi {

    @FormUrlEncoded
    @POST("/getIdentifyCodeForPwdReset")
    <V, T> Result<T> getIdentifyCodeForPwdReset(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getIdentifyCodeForPwdReset")
    <V, T> void getIdentifyCodeForPwdReset(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/validateIdentifyCode")
    <V, T> Result<T> validateIdentifyCode(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/validateIdentifyCode")
    <V, T> void validateIdentifyCode(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * Each of these calls is a separate request, and the interface keeps no state between them.
     * Anything one call needs from an earlier one must be put into its map by the caller.
     */
    @FormUrlEncoded
    @POST("/reset")
    <V, T> Result<T> reset(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/reset")
    <V, T> void reset(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
