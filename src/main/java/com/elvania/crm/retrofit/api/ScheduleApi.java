/*
 * Declares the calls of this interface as Retrofit 1 POST endpoints. newSchedule and
 * updateSchedule send multipart bodies built from a part map plus a part named "decription", and
 * all the other calls send the caller's map as URL-encoded form fields. Each call appears twice on
 * the same path: once blocking, returning the parsed Result or throwing RetrofitError, and once
 * void with a trailing Callback. The interface holds no state, so the caller decides any order
 * between calls.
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
 * The Schedule calls of ScheduleProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface ScheduleApi {

    /**
     * Form values are URL-encoded, so a search value with spaces or '&' arrives as one field: "a
     * b&c" is sent as a+b%26c.
     */
    @FormUrlEncoded
    @POST("/searchContact")
    <V, T> Result<T> searchContact(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/searchContact")
    <V, T> void searchContact(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getAllTag")
    <V, T> Result<T> getAllTag(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getAllTag")
    <V, T> void getAllTag(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/updateTag")
    <V, T> Result<T> updateTag(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/updateTag")
    <V, T> void updateTag(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/addTag")
    <V, T> Result<T> addTag(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/addTag")
    <V, T> void addTag(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/deleteTag")
    <V, T> Result<T> deleteTag(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/deleteTag")
    <V, T> void deleteTag(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getDetail")
    <V, T> Result<T> getDetail(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getDetail")
    <V, T> void getDetail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getAttachList")
    <V, T> Result<T> getAttachList(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getAttachList")
    <V, T> void getAttachList(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/searchCustomer")
    <V, T> Result<T> searchCustomer(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/searchCustomer")
    <V, T> void searchCustomer(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/searchLeads")
    <V, T> Result<T> searchLeads(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/searchLeads")
    <V, T> void searchLeads(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * delete and batchDelete differ only by path. Because a Map keeps one value per key, the batch
     * form cannot repeat a field name, and its several items must be carried in distinct keys or
     * packed into one value.
     */
    @FormUrlEncoded
    @POST("/delete")
    <V, T> Result<T> delete(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/delete")
    <V, T> void delete(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/batchDelete")
    <V, T> Result<T> batchDelete(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/batchDelete")
    <V, T> void batchDelete(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getComment")
    <V, T> Result<T> getComment(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getComment")
    <V, T> void getComment(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getTaskDynamic")
    <V, T> Result<T> getTaskDynamic(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getTaskDynamic")
    <V, T> void getTaskDynamic(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getParentTaskList")
    <V, T> Result<T> getParentTaskList(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getParentTaskList")
    <V, T> void getParentTaskList(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * The body follows the map's iteration order; {"page"->1, "size"->20} is sent as
     * page=1&size=20, and a map without a stable order can change the field order between calls.
     */
    @FormUrlEncoded
    @POST("/getList")
    <V, T> Result<T> getList(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getList")
    <V, T> void getList(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getRelModuleDatas")
    <V, T> Result<T> getRelModuleDatas(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getRelModuleDatas")
    <V, T> void getRelModuleDatas(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getSubtaskList")
    <V, T> Result<T> getSubtaskList(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getSubtaskList")
    <V, T> void getSubtaskList(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/addComment")
    <V, T> Result<T> addComment(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/addComment")
    <V, T> void addComment(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/updateStatus")
    <V, T> Result<T> updateStatus(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/updateStatus")
    <V, T> void updateStatus(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/deleteComment")
    <V, T> Result<T> deleteComment(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/deleteComment")
    <V, T> void deleteComment(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * The same /download path also appears on other interfaces. This one reaches a different
     * server only if this interface is built with a different endpoint, and its response is parsed
     * into a Result, not returned as raw bytes.
     */
    @FormUrlEncoded
    @POST("/download")
    <V, T> Result<T> download(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/download")
    <V, T> void download(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * Map entries become parts named by their keys. A TypedOutput value such as a TypedFile is
     * sent as it is, a String as a text part, and other values go through the converter. The
     * description string goes in a part named "decription", so a map key with that name would add
     * a second part of the same name.
     */
    @Multipart
    @POST("/updateSchedule")
    <V, T> Result<T> updateSchedule(@PartMap Map<String, V> params, @Part("decription") String description);

    /**
     * Retrofit 1 makes a method asynchronous only when it returns void and ends with a Callback,
     * so the Callback must stay after the description parameter.
     */
    @Multipart
    @POST("/updateSchedule")
    <V, T> void updateSchedule(@PartMap Map<String, V> params, @Part("decription") String description, Callback<Result<T>> callback);

    /**
     * Builds the same multipart shape as updateSchedule but posts to its own path. The part values
     * are not URL-encoded, unlike those of the form calls above.
     */
    @Multipart
    @POST("/newSchedule")
    <V, T> Result<T> newSchedule(@PartMap Map<String, V> params, @Part("decription") String description);

    @Multipart
    @POST("/newSchedule")
    <V, T> void newSchedule(@PartMap Map<String, V> params, @Part("decription") String description, Callback<Result<T>> callback);
}
