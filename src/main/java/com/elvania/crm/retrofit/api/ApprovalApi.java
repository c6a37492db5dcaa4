/*
 * Each endpoint posts a form built from the caller's map and parses the reply into Result. Every
 * path is declared twice: once returning Result, which blocks until the reply is parsed, and once
 * returning void with a trailing Callback. V is the map's value type and T is inferred at each
 * call site, so nothing in this interface fixes what a Result carries.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The Approval calls of ApprovalProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface ApprovalApi {

    /**
     * Blocking form: Retrofit 1 runs it on the calling thread, so it must not be called on
     * Android's main thread. A network or HTTP failure is thrown as an unchecked RetrofitError
     * instead of being returned.
     */
    @FormUrlEncoded
    @POST("/getInternalTerritories")
    <V, T> Result<T> getInternalTerritories(@FieldMap Map<String, V> params);

    /**
     * Callback form: it returns at once, and Retrofit 1 on Android delivers success or failure to
     * the callback on the main thread by default. A method with both a return type and a trailing
     * Callback would be rejected.
     */
    @FormUrlEncoded
    @POST("/getInternalTerritories")
    <V, T> void getInternalTerritories(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * findMyExec, findMyApprove and findMyApply have one shape, so only the path string tells them
     * apart; a wrong path still compiles and posts to another endpoint.
     */
    @FormUrlEncoded
    @POST("/findMyExec")
    <V, T> Result<T> findMyExec(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findMyExec")
    <V, T> void findMyExec(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findMyApprove")
    <V, T> Result<T> findMyApprove(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findMyApprove")
    <V, T> void findMyApprove(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findMyApply")
    <V, T> Result<T> findMyApply(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findMyApply")
    <V, T> void findMyApply(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findDynamicLog")
    <V, T> Result<T> findDynamicLog(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findDynamicLog")
    <V, T> void findDynamicLog(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findProcessMap")
    <V, T> Result<T> findProcessMap(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findProcessMap")
    <V, T> void findProcessMap(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/publishDy")
    <V, T> Result<T> publishDy(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/publishDy")
    <V, T> void publishDy(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/completeTask")
    <V, T> Result<T> completeTask(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/completeTask")
    <V, T> void completeTask(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * Short paths such as /detail, /confirm and /submit are resolved against the endpoint of
     * whichever RestAdapter creates this interface.
     */
    @FormUrlEncoded
    @POST("/detail")
    <V, T> Result<T> detail(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/detail")
    <V, T> void detail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/confirm")
    <V, T> Result<T> confirm(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/confirm")
    <V, T> void confirm(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/submitOrder")
    <V, T> Result<T> submitOrder(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/submitOrder")
    <V, T> void submitOrder(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/listProcess")
    <V, T> Result<T> listProcess(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listProcess")
    <V, T> void listProcess(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/editView")
    <V, T> Result<T> editView(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/editView")
    <V, T> void editView(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * The path string, not the method name, goes on the wire. Renaming adddFlow leaves /adddFlow
     * unchanged, and changing the path means editing both overloads.
     */
    @FormUrlEncoded
    @POST("/adddFlow")
    <V, T> Result<T> adddFlow(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/adddFlow")
    <V, T> void adddFlow(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/listRoles")
    <V, T> Result<T> listRoles(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listRoles")
    <V, T> void listRoles(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findFormDefine")
    <V, T> Result<T> findFormDefine(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findFormDefine")
    <V, T> void findFormDefine(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/submit")
    <V, T> Result<T> submit(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/submit")
    <V, T> void submit(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/listEnable")
    <V, T> Result<T> listEnable(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listEnable")
    <V, T> void listEnable(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/addComment")
    <V, T> Result<T> addComment(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/addComment")
    <V, T> void addComment(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * The FieldMap parameter alone meets Retrofit 1's rule that a form-encoded method carry a
     * field, so an empty map passes that check.
     */
    @FormUrlEncoded
    @POST("/removeComment")
    <V, T> Result<T> removeComment(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/removeComment")
    <V, T> void removeComment(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
