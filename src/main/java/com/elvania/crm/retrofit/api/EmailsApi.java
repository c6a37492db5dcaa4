/*
 * Declares the email calls as Retrofit 1 HTTP POST endpoints, which a RestAdapter turns into a
 * working implementation that joins each path to its endpoint. Every call comes as a pair on one
 * path. One form is blocking: it waits on the caller's thread, returns the parsed Result and
 * throws RetrofitError on failure. The other is void: it returns at once and hands the Result or
 * the error to its Callback. Both upload methods send a multipart body. Every other call sends the
 * caller's map as form fields, so the map's keys and values alone decide what the server receives.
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
 * The Emails calls of EmailsProxy (Retrofit 1): each path is "/" + the call's name.
 */
public interface EmailsApi {

    /**
     * Each map entry becomes one part named by its key. A TypedOutput value such as a TypedFile is
     * sent as it is, a String as a text part, and anything else goes through the adapter's
     * converter. The description string goes in an extra part named "decription", so a map key of
     * that same name would add a second part with that name.
     */
    @Multipart
    @POST("/upload")
    <V, T> Result<T> upload(@PartMap Map<String, V> params, @Part("decription") String description);

    /**
     * Sends the same multipart request as the blocking upload. Retrofit 1 treats a method as
     * asynchronous only when it returns void and has a Callback as its last parameter, so the
     * Callback has to stay at the end.
     */
    @Multipart
    @POST("/upload")
    <V, T> void upload(@PartMap Map<String, V> params, @Part("decription") String description, Callback<Result<T>> callback);

    /**
     * The body is the map's entries, form-encoded in the map's iteration order, each value by its
     * toString; {"id"->5, "page"->1} is sent as id=5&page=1. V lets the caller pass any value
     * type, and T is inferred at each call site because the interface itself names no concrete
     * type.
     */
    @FormUrlEncoded
    @POST("/download")
    <V, T> Result<T> download(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/download")
    <V, T> void download(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * Values are URL-encoded before sending, so a value "a b&c" travels as a+b%26c and cannot
     * split into extra fields.
     */
    @FormUrlEncoded
    @POST("/replyEmail")
    <V, T> Result<T> replyEmail(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/replyEmail")
    <V, T> void replyEmail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/forwardEmail")
    <V, T> Result<T> forwardEmail(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/forwardEmail")
    <V, T> void forwardEmail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/saveEmail")
    <V, T> Result<T> saveEmail(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/saveEmail")
    <V, T> void saveEmail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/composeEmail")
    <V, T> Result<T> composeEmail(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/composeEmail")
    <V, T> void composeEmail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * The blocking form waits until the response has been read and converted. A network failure, a
     * non-success HTTP status or a conversion error surfaces as a thrown RetrofitError instead of
     * a Result.
     */
    @FormUrlEncoded
    @POST("/sendEmail")
    <V, T> Result<T> sendEmail(@FieldMap Map<String, V> params);

    /**
     * The Callback gets success with the converted Result and the raw Response, or failure with a
     * RetrofitError. It runs on the adapter's callback executor.
     */
    @FormUrlEncoded
    @POST("/sendEmail")
    <V, T> void sendEmail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getEmailFolders")
    <V, T> Result<T> getEmailFolders(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getEmailFolders")
    <V, T> void getEmailFolders(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getContactboxes")
    <V, T> Result<T> getContactboxes(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getContactboxes")
    <V, T> void getContactboxes(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * The signature fixes none of the fields the server expects, so every filter or selection
     * field must be placed in the map by the caller before this call.
     */
    @FormUrlEncoded
    @POST("/listTrashboxEmails")
    <V, T> Result<T> listTrashboxEmails(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listTrashboxEmails")
    <V, T> void listTrashboxEmails(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/listInboxEmails")
    <V, T> Result<T> listInboxEmails(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listInboxEmails")
    <V, T> void listInboxEmails(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/listSpamboxEmails")
    <V, T> Result<T> listSpamboxEmails(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listSpamboxEmails")
    <V, T> void listSpamboxEmails(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/listSendboxEmails")
    <V, T> Result<T> listSendboxEmails(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listSendboxEmails")
    <V, T> void listSendboxEmails(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/listDraftEmails")
    <V, T> Result<T> listDraftEmails(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listDraftEmails")
    <V, T> void listDraftEmails(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/listOutboxEmails")
    <V, T> Result<T> listOutboxEmails(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listOutboxEmails")
    <V, T> void listOutboxEmails(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/editDraftEmail")
    <V, T> Result<T> editDraftEmail(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/editDraftEmail")
    <V, T> void editDraftEmail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/previewMail")
    <V, T> Result<T> previewMail(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/previewMail")
    <V, T> void previewMail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getUreadCount")
    <V, T> Result<T> getUreadCount(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getUreadCount")
    <V, T> void getUreadCount(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/markReadTag")
    <V, T> Result<T> markReadTag(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/markReadTag")
    <V, T> void markReadTag(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getFromAccounts")
    <V, T> Result<T> getFromAccounts(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getFromAccounts")
    <V, T> void getFromAccounts(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * removeEmail and removeEmailForever differ only by path, and the same map can reach either
     * one, so choosing the method is what selects the server action.
     */
    @FormUrlEncoded
    @POST("/removeEmail")
    <V, T> Result<T> removeEmail(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/removeEmail")
    <V, T> void removeEmail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/removeEmailForever")
    <V, T> Result<T> removeEmailForever(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/removeEmailForever")
    <V, T> void removeEmailForever(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/listBannerEmails")
    <V, T> Result<T> listBannerEmails(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listBannerEmails")
    <V, T> void listBannerEmails(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/noSendMailReceipt")
    <V, T> Result<T> noSendMailReceipt(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/noSendMailReceipt")
    <V, T> void noSendMailReceipt(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/sendMailReceipt")
    <V, T> Result<T> sendMailReceipt(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/sendMailReceipt")
    <V, T> void sendMailReceipt(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/viewEmailOpenedLog")
    <V, T> Result<T> viewEmailOpenedLog(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/viewEmailOpenedLog")
    <V, T> void viewEmailOpenedLog(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/updateMailReandAndReceiptStatus")
    <V, T> Result<T> updateMailReandAndReceiptStatus(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/updateMailReandAndReceiptStatus")
    <V, T> void updateMailReandAndReceiptStatus(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/listCustomerEmails")
    <V, T> Result<T> listCustomerEmails(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listCustomerEmails")
    <V, T> void listCustomerEmails(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    /**
     * A Map holds each key only once, so one call cannot send the same field name twice. A batch
     * of several items has to be carried in the values of distinct keys or packed into one value
     * by the caller.
     */
    @FormUrlEncoded
    @POST("/batchMoveEmails")
    <V, T> Result<T> batchMoveEmails(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/batchMoveEmails")
    <V, T> void batchMoveEmails(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/batchRemoveEmails")
    <V, T> Result<T> batchRemoveEmails(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/batchRemoveEmails")
    <V, T> void batchRemoveEmails(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/batchRemoveEmailsForever")
    <V, T> Result<T> batchRemoveEmailsForever(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/batchRemoveEmailsForever")
    <V, T> void batchRemoveEmailsForever(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/reEditSendEmail")
    <V, T> Result<T> reEditSendEmail(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/reEditSendEmail")
    <V, T> void reEditSendEmail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/listContactsboxEmails")
    <V, T> Result<T> listContactsboxEmails(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listContactsboxEmails")
    <V, T> void listContactsboxEmails(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getContactsNoSort")
    <V, T> Result<T> getContactsNoSort(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getContactsNoSort")
    <V, T> void getContactsNoSort(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/listContactEmails")
    <V, T> Result<T> listContactEmails(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/listContactEmails")
    <V, T> void listContactEmails(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/getEmailContent")
    <V, T> Result<T> getEmailContent(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/getEmailContent")
    <V, T> void getEmailContent(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/batchMarkEmailFlag")
    <V, T> Result<T> batchMarkEmailFlag(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/batchMarkEmailFlag")
    <V, T> void batchMarkEmailFlag(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

    @FormUrlEncoded
    @POST("/quickReplyEmail")
    <V, T> Result<T> quickReplyEmail(@FieldMap Map<String, V> params);

    @FormUrlEncoded
    @POST("/quickReplyEmail")
    <V, T> void quickReplyEmail(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
