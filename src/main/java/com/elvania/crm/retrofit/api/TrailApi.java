/*
 * Declares the trail calls for a Retrofit 1 RestAdapter, each posted as a form-encoded body built
 * from the caller's map. Each path has two methods. The one returning Result performs the request
 * on the calling thread and throws a RetrofitError when it fails, so on Android it must stay off
 * the main thread. The void one queues the request and reports to the Callback.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The Trail calls of TrailProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface TrailApi {

    /**
     * The map's keys become the form field names and each value is turned into text. The map must
     * therefore carry every parameter, since no method here adds fields of its own.
     */
    @FormUrlEncoded
    @POST("/trailListSeasPool")
    <V, T> Result<T> trailListSeasPool(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/trailListSeasPool")
    <V, T> void trailListSeasPool(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * The five transfer calls share this shape and differ only in path. The annotation string, not
     * the method name, is what goes into the URL.
     */
    @FormUrlEncoded
    @POST("/trailTransferSeasPool")
    <V, T> Result<T> trailTransferSeasPool(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/trailTransferSeasPool")
    <V, T> void trailTransferSeasPool(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/trailTransferUpdateMineCus")
    <V, T> Result<T> trailTransferUpdateMineCus(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/trailTransferUpdateMineCus")
    <V, T> void trailTransferUpdateMineCus(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/trailTransferNewCusCon")
    <V, T> Result<T> trailTransferNewCusCon(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/trailTransferNewCusCon")
    <V, T> void trailTransferNewCusCon(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/trailTransferPreSeasPool")
    <V, T> Result<T> trailTransferPreSeasPool(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/trailTransferPreSeasPool")
    <V, T> void trailTransferPreSeasPool(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/trailDetailSeasPool")
    <V, T> Result<T> trailDetailSeasPool(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/trailDetailSeasPool")
    <V, T> void trailDetailSeasPool(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * The path keeps the spelling savaTrailSeasPool. Renaming the method changes nothing on the
     * wire, but editing this string changes the request sent.
     */
    @FormUrlEncoded
    @POST("/savaTrailSeasPool")
    <V, T> Result<T> savaTrailSeasPool(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/savaTrailSeasPool")
    <V, T> void savaTrailSeasPool(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/trailDelSeasPool")
    <V, T> Result<T> trailDelSeasPool(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/trailDelSeasPool")
    <V, T> void trailDelSeasPool(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/trailLoadFeedsSeasPool")
    <V, T> Result<T> trailLoadFeedsSeasPool(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/trailLoadFeedsSeasPool")
    <V, T> void trailLoadFeedsSeasPool(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/trailCheckCustomeType")
    <V, T> Result<T> trailCheckCustomeType(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/trailCheckCustomeType")
    <V, T> void trailCheckCustomeType(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * Unlike its neighbours, this path has no SeasPool suffix, so it posts to its own path apart
     * from the SeasPool calls.
     */
    @FormUrlEncoded
    @POST("/trailUpdate")
    <V, T> Result<T> trailUpdate(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/trailUpdate")
    <V, T> void trailUpdate(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/trailCreateViewSeasPool")
    <V, T> Result<T> trailCreateViewSeasPool(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/trailCreateViewSeasPool")
    <V, T> void trailCreateViewSeasPool(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
