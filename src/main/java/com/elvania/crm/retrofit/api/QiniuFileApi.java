/*
 * Declares four form-encoded Retrofit 1 POST calls, each as a blocking method that returns the
 * parsed Result or throws RetrofitError, and as a void method that reports to a Callback. None of
 * them sends a file body; every request carries only the caller's map as form fields.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The QiniuFile calls of QiniuFileProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface QiniuFileApi {

    @FormUrlEncoded
    @POST("/getUploadToken")
    <V, T> Result<T> getUploadToken(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getUploadToken")
    <V, T> void getUploadToken(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/checkFileUpload")
    <V, T> Result<T> checkFileUpload(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/checkFileUpload")
    <V, T> void checkFileUpload(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/addDownloadLog")
    <V, T> Result<T> addDownloadLog(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/addDownloadLog")
    <V, T> void addDownloadLog(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * The map holds each key once, so several entries sent in one batch must sit under distinct
     * keys or be packed into one value by the caller.
     */
    @FormUrlEncoded
    @POST("/batchUploadLogs")
    <V, T> Result<T> batchUploadLogs(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/batchUploadLogs")
    <V, T> void batchUploadLogs(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
