/*
 * Declares the login-side calls as form-encoded Retrofit 1 POST endpoints, each paired as a
 * blocking method and a void Callback method on the same path. The blocking form returns the
 * parsed Result or throws RetrofitError, and the Callback form hands either one to its callback
 * later. Every call sends only the caller's map as form fields.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The Login calls of LoginProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface LoginApi {

    @FormUrlEncoded
    @POST("/initConfig")
    <V, T> Result<T> initConfig(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/initConfig")
    <V, T> void initConfig(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * Whatever the map holds is sent in the request body rather than the query string, since every
     * call here is a form-encoded POST.
     */
    @FormUrlEncoded
    @POST("/login")
    <V, T> Result<T> login(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/login")
    <V, T> void login(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getLoginPwd")
    <V, T> Result<T> getLoginPwd(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getLoginPwd")
    <V, T> void getLoginPwd(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/logout")
    <V, T> Result<T> logout(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/logout")
    <V, T> void logout(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/checkVersion")
    <V, T> Result<T> checkVersion(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/checkVersion")
    <V, T> void checkVersion(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getInviteLink")
    <V, T> Result<T> getInviteLink(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getInviteLink")
    <V, T> void getInviteLink(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
