/*
 * Two form-post endpoints, each declared as a blocking method that returns Result and a void
 * method that reports through a Callback.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The Attendance calls of AttendanceProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface AttendanceApi {

    @FormUrlEncoded
    @POST("/attenceInsert")
    <V, T> Result<T> attenceInsert(@FieldMap Map<String, V> params);

    /**
     * Java and Retrofit tell this overload from the one above only by the trailing Callback, which
     * must stay the last parameter.
     */
    @FormUrlEncoded
    @POST("/attenceInsert")
    <V, T> void attenceInsert(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getAttenceList")
    <V, T> Result<T> getAttenceList(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getAttenceList")
    <V, T> void getAttenceList(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
