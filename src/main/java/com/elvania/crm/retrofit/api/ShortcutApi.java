/*
 * Declares the shortcut calls for a Retrofit 1 RestAdapter, each twice on one path. The form
 * returning Result runs on the calling thread and blocks, and the void form hands the Result to
 * the Callback instead.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The Shortcut calls of ShortcutProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface ShortcutApi {

    @POST("/getAllShortcut")
    <T> Result<T> getAllShortcut();

    @POST("/getAllShortcut")
    <T> void getAllShortcut(Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/batchOperaShortcut")
    <V, T> Result<T> batchOperaShortcut(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/batchOperaShortcut")
    <V, T> void batchOperaShortcut(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
