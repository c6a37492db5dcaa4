/*
 * Five form-post endpoints, each in a blocking form that returns Result and a void form that
 * reports through a Callback on the same path.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The Contact calls of ContactProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface ContactApi {

    /**
     * Blocking form: keep it off Android's main thread; a failed request is thrown as an unchecked
     * RetrofitError rather than returned.
     */
    @FormUrlEncoded
    @POST("/initDetail")
    <V, T> Result<T> initDetail(@FieldMap Map<String, V> params);

    /**
     * Callback form: it returns immediately, and the outcome is delivered later through the
     * callback.
     */
    @FormUrlEncoded
    @POST("/initDetail")
    <V, T> void initDetail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/listContactDynamics")
    <V, T> Result<T> listContactDynamics(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listContactDynamics")
    <V, T> void listContactDynamics(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/loadSharedUsers")
    <V, T> Result<T> loadSharedUsers(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/loadSharedUsers")
    <V, T> void loadSharedUsers(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * moveContact and shareContact take the same untyped map, so the keys each one expects are
     * fixed by its callers and the server, not by the compiler.
     */
    @FormUrlEncoded
    @POST("/moveContact")
    <V, T> Result<T> moveContact(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/moveContact")
    <V, T> void moveContact(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/shareContact")
    <V, T> Result<T> shareContact(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/shareContact")
    <V, T> void shareContact(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
