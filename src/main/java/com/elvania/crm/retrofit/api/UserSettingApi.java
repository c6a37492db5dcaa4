/*
 * Declares the switch query and save calls of the user settings for a Retrofit 1 RestAdapter. Each
 * is form-encoded from the caller's map and comes in a blocking form returning Result and a void
 * form reporting to a Callback.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The UserSetting calls of UserSettingProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface UserSettingApi {

    @FormUrlEncoded
    @POST("/userSwitchQuery")
    <V, T> Result<T> userSwitchQuery(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/userSwitchQuery")
    <V, T> void userSwitchQuery(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/userSwitchSave")
    <V, T> Result<T> userSwitchSave(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/userSwitchSave")
    <V, T> void userSwitchSave(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
