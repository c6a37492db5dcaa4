/*
 * One multipart upload endpoint, in a blocking form and a Callback form. Each map entry becomes
 * its own part: a TypedOutput value is sent as is and a String as text. description goes as the
 * part named decription.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;

/**
 * The Common calls of CommonProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface CommonApi {

    @Multipart
    @POST("/upload")
    <V, T> Result<T> upload(@PartMap Map<String, V> params, @Part("decription") String description);

    @Multipart
    @POST("/upload")
    <V, T> void upload(@PartMap Map<String, V> params, @Part("decription") String description, Callback<Result<T>> callback);
}
