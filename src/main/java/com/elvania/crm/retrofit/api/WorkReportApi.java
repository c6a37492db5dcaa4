/*
 * Declares the work report calls for a Retrofit 1 RestAdapter, each in a blocking form that
 * returns Result and a void form that reports to a Callback. Most send the caller's map as form
 * fields. The two update calls are multipart instead and add a separate modelName part, which lets
 * the map carry file parts.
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
 * The WorkReport calls of WorkReportProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface WorkReportApi {

    /**
     * The path is spelled creatWrokReport, and the annotation string is what goes into the URL.
     * Renaming the method leaves the request unchanged, while an edit here changes it.
     */
    @FormUrlEncoded
    @POST("/creatWrokReport")
    <V, T> Result<T> creatWrokReport(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/creatWrokReport")
    <V, T> void creatWrokReport(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * The list paths that follow differ only in name. Any paging or filter values must arrive in
     * the map, since no call here adds fields of its own.
     */
    @FormUrlEncoded
    @POST("/requestWorkReportCopyMeList")
    <V, T> Result<T> requestWorkReportCopyMeList(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/requestWorkReportCopyMeList")
    <V, T> void requestWorkReportCopyMeList(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/requestWorkReportDelete")
    <V, T> Result<T> requestWorkReportDelete(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/requestWorkReportDelete")
    <V, T> void requestWorkReportDelete(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/requestWorkReportDetail")
    <V, T> Result<T> requestWorkReportDetail(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/requestWorkReportDetail")
    <V, T> void requestWorkReportDetail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/requestWorkReportList")
    <V, T> Result<T> requestWorkReportList(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/requestWorkReportList")
    <V, T> void requestWorkReportList(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/requestWorkReportHadReadList")
    <V, T> Result<T> requestWorkReportHadReadList(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/requestWorkReportHadReadList")
    <V, T> void requestWorkReportHadReadList(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * newWrokReport and creatWrokReport are separate paths with the same form-encoded shape; the
     * caller chooses which one is sent.
     */
    @FormUrlEncoded
    @POST("/newWrokReport")
    <V, T> Result<T> newWrokReport(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/newWrokReport")
    <V, T> void newWrokReport(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/requestWorkReportRead")
    <V, T> Result<T> requestWorkReportRead(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/requestWorkReportRead")
    <V, T> void requestWorkReportRead(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/requestWorkReportSubUser")
    <V, T> Result<T> requestWorkReportSubUser(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/requestWorkReportSubUser")
    <V, T> void requestWorkReportSubUser(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/requestWorkReportUncheckedList")
    <V, T> Result<T> requestWorkReportUncheckedList(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/requestWorkReportUncheckedList")
    <V, T> void requestWorkReportUncheckedList(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * Multipart: each map entry is its own part and modelName travels as one more part of that
     * name, so a modelName key in the map would put two such parts in the body.
     */
    @Multipart
    @POST("/updatWorkReport")
    <V, T> Result<T> updatWorkReport(@PartMap Map<String, V> params, @Part("modelName") String modelName);

    @Multipart
    @POST("/updatWorkReport")
    <V, T> void updatWorkReport(@PartMap Map<String, V> params, @Part("modelName") String modelName, Callback<Result<T>> callback);

    /**
     * updateSchedule sits in this interface with the same multipart shape and modelName part as
     * the update call above.
     */
    @Multipart
    @POST("/updateSchedule")
    <V, T> Result<T> updateSchedule(@PartMap Map<String, V> params, @Part("modelName") String modelName);

    @Multipart
    @POST("/updateSchedule")
    <V, T> void updateSchedule(@PartMap Map<String, V> params, @Part("modelName") String modelName, Callback<Result<T>> callback);
}
