/*
 * Form-post endpoints, each declared twice on one path: once blocking and returning the parsed
 * Result, and once returning void with a Callback as the last parameter. Every call takes an
 * untyped map whose entries become form fields, so which keys a call needs is known only to its
 * callers and the server. T is inferred wherever each method is called.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;
import java.util.Map;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The Dynamic calls of DynamicProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface DynamicApi {

    /**
     * Blocking form: it runs on the calling thread, so on Android call it from a background
     * thread; failures are thrown as an unchecked RetrofitError.
     */
    @FormUrlEncoded
    @POST("/getRealtionDept")
    <V, T> Result<T> getRealtionDept(@FieldMap Map<String, V> params);

    /**
     * Callback form: it returns at once, and the callback later gets either the parsed Result or
     * the error.
     */
    @FormUrlEncoded
    @POST("/getRealtionDept")
    <V, T> void getRealtionDept(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * attentionSomebody, attentionCustomer and attentionTopic share one shape, so only their paths
     * keep them apart, and the compiler catches no mix-up between them.
     */
    @FormUrlEncoded
    @POST("/attentionSomebody")
    <V, T> Result<T> attentionSomebody(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/attentionSomebody")
    <V, T> void attentionSomebody(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/attentionCustomer")
    <V, T> Result<T> attentionCustomer(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/attentionCustomer")
    <V, T> void attentionCustomer(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * /approve is resolved against the endpoint of the RestAdapter that creates DynamicApi, so
     * which server handles it is set there, not here.
     */
    @FormUrlEncoded
    @POST("/approve")
    <V, T> Result<T> approve(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/approve")
    <V, T> void approve(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/interest")
    <V, T> Result<T> interest(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/interest")
    <V, T> void interest(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findFeed")
    <V, T> Result<T> findFeed(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findFeed")
    <V, T> void findFeed(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/attentionTopic")
    <V, T> Result<T> attentionTopic(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/attentionTopic")
    <V, T> void attentionTopic(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * delGroupFeed and delGroupComments have the same shape, and nothing here ties them to
     * createGroup or addGroupComments, so callers must put everything the server needs into the
     * map.
     */
    @FormUrlEncoded
    @POST("/delGroupFeed")
    <V, T> Result<T> delGroupFeed(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/delGroupFeed")
    <V, T> void delGroupFeed(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/createGroup")
    <V, T> Result<T> createGroup(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/createGroup")
    <V, T> void createGroup(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * The FieldMap parameter alone satisfies Retrofit 1's rule that a form-encoded method carry a
     * field, so a caller with no keys can pass an empty map.
     */
    @FormUrlEncoded
    @POST("/getAllDepartmentAndCrmGroup")
    <V, T> Result<T> getAllDepartmentAndCrmGroup(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getAllDepartmentAndCrmGroup")
    <V, T> void getAllDepartmentAndCrmGroup(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/delGroupComments")
    <V, T> Result<T> delGroupComments(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/delGroupComments")
    <V, T> void delGroupComments(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/addGroupComments")
    <V, T> Result<T> addGroupComments(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/addGroupComments")
    <V, T> void addGroupComments(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getSelfList")
    <V, T> Result<T> getSelfList(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getSelfList")
    <V, T> void getSelfList(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * Each map value goes out as its toString(), and an entry whose value is null is left out; for
     * example, {a=1, b=null} posts only a=1.
     */
    @FormUrlEncoded
    @POST("/findRefMes")
    <V, T> Result<T> findRefMes(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findRefMes")
    <V, T> void findRefMes(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findMyReply")
    <V, T> Result<T> findMyReply(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findMyReply")
    <V, T> void findMyReply(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findAttention")
    <V, T> Result<T> findAttention(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findAttention")
    <V, T> void findAttention(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * findAttentionNum and findAttention take the same kind of map. Because T is inferred per
     * call, each caller decides what type its Result is read as.
     */
    @FormUrlEncoded
    @POST("/findAttentionNum")
    <V, T> Result<T> findAttentionNum(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findAttentionNum")
    <V, T> void findAttentionNum(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findMyApproved")
    <V, T> Result<T> findMyApproved(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findMyApproved")
    <V, T> void findMyApproved(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findMyAttenTopic")
    <V, T> Result<T> findMyAttenTopic(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findMyAttenTopic")
    <V, T> void findMyAttenTopic(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findByTopic")
    <V, T> Result<T> findByTopic(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findByTopic")
    <V, T> void findByTopic(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findAllTopics")
    <V, T> Result<T> findAllTopics(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findAllTopics")
    <V, T> void findAllTopics(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findIntrestDy")
    <V, T> Result<T> findIntrestDy(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findIntrestDy")
    <V, T> void findIntrestDy(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * A FieldMap entry yields exactly one field, so a List value is sent as its toString() text,
     * for example [1, 2], rather than as repeated fields.
     */
    @FormUrlEncoded
    @POST("/findDyByIds")
    <V, T> Result<T> findDyByIds(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findDyByIds")
    <V, T> void findDyByIds(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * A null key in the map throws IllegalArgumentException when the request is built, before
     * anything is sent.
     */
    @FormUrlEncoded
    @POST("/findDynamicByUserId")
    <V, T> Result<T> findDynamicByUserId(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/findDynamicByUserId")
    <V, T> void findDynamicByUserId(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/findMyTopics")
    <V, T> Result<T> findMyTopics(@FieldMap Map<String, V> params);

    /**
     * As with every Callback overload here, the Callback must remain the last parameter and the
     * return type must be void, or Retrofit 1 rejects the method.
     */
    @FormUrlEncoded
    @POST("/findMyTopics")
    <V, T> void findMyTopics(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
