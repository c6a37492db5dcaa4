/*
 * Declares the calls of this interface as Retrofit 1 POST endpoints: upload sends a multipart
 * body, and all the others send the caller's map as URL-encoded form fields. Each call has a
 * blocking form that returns the Result or throws RetrofitError, and a Callback form that returns
 * at once. Several paths here (/login, /logout, /download and /upload) also appear on other
 * interfaces. They reach different servers only if this interface is created with a different
 * endpoint.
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
 * The IM calls of IMProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface IMApi {

    @FormUrlEncoded
    @POST("/consumeByGroupId")
    <V, T> Result<T> consumeByGroupId(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/consumeByGroupId")
    <V, T> void consumeByGroupId(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getOnlineUser")
    <V, T> Result<T> getOnlineUser(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getOnlineUser")
    <V, T> void getOnlineUser(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * Any text placed in the map is URL-encoded in the form body, so spaces and '&' arrive intact:
     * "hi & bye" is sent as hi+%26+bye.
     */
    @FormUrlEncoded
    @POST("/sendMessage")
    <V, T> Result<T> sendMessage(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/sendMessage")
    <V, T> void sendMessage(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/login")
    <V, T> Result<T> login(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/login")
    <V, T> void login(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/logout")
    <V, T> Result<T> logout(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/logout")
    <V, T> void logout(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/notifyGroupCreated")
    <V, T> Result<T> notifyGroupCreated(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/notifyGroupCreated")
    <V, T> void notifyGroupCreated(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/notifyGroupMemberChanged")
    <V, T> Result<T> notifyGroupMemberChanged(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/notifyGroupMemberChanged")
    <V, T> void notifyGroupMemberChanged(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/removeGroup")
    <V, T> Result<T> removeGroup(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/removeGroup")
    <V, T> void removeGroup(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getAllGroupBySelf")
    <V, T> Result<T> getAllGroupBySelf(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getAllGroupBySelf")
    <V, T> void getAllGroupBySelf(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getUserByGroupId")
    <V, T> Result<T> getUserByGroupId(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getUserByGroupId")
    <V, T> void getUserByGroupId(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getHistoryList")
    <V, T> Result<T> getHistoryList(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getHistoryList")
    <V, T> void getHistoryList(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getHistoryMessage")
    <V, T> Result<T> getHistoryMessage(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getHistoryMessage")
    <V, T> void getHistoryMessage(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/addGroup")
    <V, T> Result<T> addGroup(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/addGroup")
    <V, T> void addGroup(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * With one value per key, several users have to be packed into a single field's value by the
     * caller, unless each one goes under a distinct key.
     */
    @FormUrlEncoded
    @POST("/addUsers")
    <V, T> Result<T> addUsers(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/addUsers")
    <V, T> void addUsers(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/updateSubjectForGroup")
    <V, T> Result<T> updateSubjectForGroup(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/updateSubjectForGroup")
    <V, T> void updateSubjectForGroup(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getDepartFullInfo")
    <V, T> Result<T> getDepartFullInfo(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getDepartFullInfo")
    <V, T> void getDepartFullInfo(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * The download is form-encoded like the other calls. Its response is parsed into the same
     * Result wrapper, not handed back as raw bytes.
     */
    @FormUrlEncoded
    @POST("/download")
    <V, T> Result<T> download(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/download")
    <V, T> void download(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * Map entries become parts named by their keys, and description becomes a part named
     * "decription". Unlike the form calls, these values are not URL-encoded.
     */
    @Multipart
    @POST("/upload")
    <V, T> Result<T> upload(@PartMap Map<String, V> params, @Part("decription") String description);

    /**
     * Retrofit 1 allows only one encoding annotation per method, so one call cannot mix form
     * fields with multipart parts.
     */
    @Multipart
    @POST("/upload")
    <V, T> void upload(@PartMap Map<String, V> params, @Part("decription") String description, Callback<Result<T>> callback);
}
