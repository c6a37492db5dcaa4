/*
 * Declares the generic endpoints of the HTTP client: callers pass a relative path and a parameter
 * map, and the annotations turn them into multipart uploads, form-encoded POSTs, GET queries or
 * file downloads. Most operations come in pairs in the Retrofit 1 style: a form that returns the
 * value and runs the call on the calling thread, and a void form whose Callback receives the
 * result asynchronously. downloadFile is the only method declared with Retrofit 2 annotations, and
 * it returns a Call instead.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;

import java.io.File;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.QueryMap;

import retrofit2.Call;
import retrofit2.http.Streaming;

public interface BaseApi {
    /**
     * Posts to the base URL itself; the string argument goes out as a multipart part named
     * decription next to the parts in params, and the return type is T itself rather than
     * Result<T>.
     */
    @Multipart
    @POST("/")
    <V, T> T upload(@PartMap Map<String, V> params, @Part("decription") String qqPassword);

    /**
     * encode = false puts the path value into the URL as given, so a caller can pass a
     * multi-segment path such as a/b.
     */
    @Multipart
    @POST("/{path}")
    <V, T> Result<T> upload(@Path(value = "path", encode = false) String path, @PartMap Map<String, V> params,
            @Part("decription") String qqPassword);

    @Multipart
    @POST("/")
    <V, T> void upload(@PartMap Map<String, V> params, @Part("decription") String qqPassword, Callback<T> callback);
    
    @Multipart
    @POST("/{path}")
    <V, T> void upload(@Path(value = "path", encode = false) String path, @PartMap Map<String, V> params,
            @Part("decription") String qqPassword, Callback<Result<T>> callback);

    @retrofit2.http.POST("/vCode")
    @Streaming
    Call<ResponseBody> downloadFile();

    @FormUrlEncoded
    @POST("/{path}")
    <V, T> Result<T> request(@Path(value = "path", encode = false) String path, @FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/{path}")
    <V, T> void request(@Path(value = "path", encode = false) String path, @FieldMap Map<String, V> params,
            Callback<Result<T>> callback);

    @GET("/{path}")
    <V, T> Result<T> requestGet(@Path(value = "path", encode = false) String path, @QueryMap Map<String, V> params);

    @GET("/{path}")
    <V, T> void requestGet(@Path(value = "path", encode = false) String path, @QueryMap Map<String, V> params,
            Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/{path}")
    <V> void download(@Path(value = "path", encode = false) String path, @FieldMap Map<String, V> params,
            Callback<Result<File>> callback);

    @FormUrlEncoded
    @POST("/{path}")
    <V> Result<File> download(@Path(value = "path", encode = false) String path, @FieldMap Map<String, V> params);

    /**
     * GET on a file key under the base URL; encode = false lets the key contain slashes, and
     * params become query parameters.
     */
    @GET("/{fileKey}")
    <V> Result<File> downloadUnQiniu(@Path(value = "fileKey", encode = false) String fileKey, @QueryMap Map<String, V> params);

    @GET("/{fileKey}")
    <V> void downloadUnQiniu(@Path(value = "fileKey", encode = false) String fileKey, @QueryMap Map<String, V> params, Callback<Result<File>> callback);
}
