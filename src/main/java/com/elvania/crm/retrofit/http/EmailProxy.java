/*
 * Sends the mail feature's HTTP calls through Retrofit RestAdapter services that each task builds
 * afresh on a pooled executor thread. All three entry points follow the same sequence. First come
 * the network and login-code checks from the base proxy. Then a Callable builds an EmailsApi
 * against Config.getAccessUrl(), picks the remote method by the action resource id, and either
 * hands a RequestCallback to the asynchronous method or calls the blocking method and returns its
 * Result. The submitted Future is wrapped in a RequestResult. Uploads add a multipart boundary and
 * progress output, and downloads swap in a file converter.
 */
package com.elvania.crm.retrofit.http;

import androidx.annotation.NonNull;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.ProgressMultipartTypedOutput;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.EmailsApi;
import com.elvania.crm.retrofit.callback.RequestCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.converter.FileConverter;
import com.elvania.crm.retrofit.converter.StringConverter;
import com.elvania.crm.retrofit.interceptor.CommonRequestInterceptor;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public final class EmailProxy extends BaseRequestProxy {
    
    /**
     * Selects the adapter log level inside each task. The `& true` leaves it equal to
     * HttpRequestProxy.debug. Its value is copied once when this class initializes, so later
     * changes to HttpRequestProxy.debug do not reach it.
     */
    protected static boolean debug = HttpRequestProxy.debug & true;
    
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    
    /**
     * Uploads the entries of fileMap with a description as one multipart request and returns a
     * handle to the pending task. It returns null when the network or login-code check fails. With
     * a listener the outcome arrives through its callback; otherwise it arrives through the
     * Future's Result. progressListener is passed to the multipart output together with the
     * boundary.
     */
    @Override
    protected <V, T> RequestResult<T> upload(final GsonConverter gsonConverter, final int action,
            @NonNull final Map<String, V> fileMap, final String description,
            final ProgressListener progressListener, final SubRequestCallback<T> listener, final boolean showToast)
            throws Exception {
        // Returning null here means nothing was submitted, so callers must handle a null
        // RequestResult as well as a failed Future.
        if (!checkNetwork(listener)) {
            return null;
        }
        if (!checkLoginCode(listener)) {
            return null;
        }
        // An empty map fails fast on the calling thread, before any task is queued, so the caller
        // sees this exception directly rather than through the Future.
        if (fileMap.size() < 1) { throw new Exception("No attachment exception"); }
        Callable<Result<T>> task = new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // A fresh boundary per request goes both into the Content-Type header set by the
                // interceptor and into the multipart output. The two must match, or the body
                // cannot be split into its parts.
                final String boundary = UUID.randomUUID().toString();
                // The adapter and service are rebuilt on every call, so Config.getAccessUrl() is
                // read when the task runs on the executor, not when upload was called.
                EmailsApi service = new RestAdapter.Builder()
                        .setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.HEADERS_AND_ARGS : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(
                                new CommonRequestInterceptor("multipart/form-data; boundary=" + boundary))
                        .setClient(okClient).setConverter(gsonConverter)
                        .setMultipartTypedOutput(new ProgressMultipartTypedOutput(boundary, "imFile", progressListener))
                        .build().create(EmailsApi.class);
                // With a listener, the returned Result is only a carrier for the callback and
                // holds no server data. The response reaches the listener through RequestCallback,
                // which also receives showToast.
                RequestCallback callback = null;
                Result result = null;
                if (listener != null) {
                    callback = new RequestCallback<>(listener, showToast);
                    result = new Result<>();
                    result.setRequestCallback(callback);
                }
                // Only the attachment-upload action is handled. Any other id issues no request,
                // leaving result null without a listener or the empty carrier with one.
                switch (action) {
                    case R.string.act_mail_upload_email_attachment:
                        if (listener != null) {
                            service.upload(fileMap, description, callback);
                        } else {
                            result = service.upload(fileMap, description);
                        }
                        break;
                }
                // The toast runs only for blocking calls, because in the callback path showToast
                // goes to RequestCallback instead. An error message "Timeout" with code 408 is
                // shown as "Timeout(408)"; an empty or null message shows nothing. The call
                // happens on the executor thread.
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(").concat(String.valueOf(result.getResultCode()))
                                .concat(")"));
                    }
                }
                // Becomes the Future's value: the server Result for blocking calls, the empty
                // carrier for listener calls, or null for an unmatched action without a listener.
                return result;
            }
        };

        // The task is queued on the shared executorService and the RequestResult wraps its Future,
        // so exceptions thrown inside call() surface only when the Future is read.
        return new RequestResult<>(executorService.submit(task));
    }
    
    /**
     * Fetches an attachment selected by paramsMap through a converter bound to destFile and
     * progressListener. The checks, the listener-or-blocking split and the error toast follow the
     * same rules as upload, but there is no count check on the parameters.
     */
    protected <V> RequestResult<File> download(final int action, final Map<String, V> paramsMap,
            @NonNull final File destFile, final ProgressListener progressListener, final SubRequestCallback<File> listener,
            final boolean showToast) {
        if (!checkNetwork(listener)) {
            return null;
        }
        if (!checkLoginCode(listener)) {
            return null;
        }
        Callable<Result<File>> task = new Callable<Result<File>>() {
            @Override
            public Result<File> call() throws Exception {
                // Here the converter is a FileConverter built from destFile and progressListener
                // instead of a Gson converter. The interceptor is created without an explicit
                // content type.
                EmailsApi service = new RestAdapter.Builder()
                        .setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.HEADERS_AND_ARGS : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(new CommonRequestInterceptor()).setConverter(new FileConverter(destFile, progressListener))
                        .setClient(okClient).build()
                        .create(EmailsApi.class);

                RequestCallback callback = null;
                Result result = null;
                if (listener != null) {
                    callback = new RequestCallback<>(listener, showToast);
                    result = new Result<>();
                    result.setRequestCallback(callback);
                }
                // Only the attachment-download action issues a request; other ids leave result as
                // prepared above.
                switch (action) {
                    case R.string.act_mail_download_email_attachment:
                        if (listener != null) {
                            service.download(paramsMap, callback);
                        } else {
                            result = service.download(paramsMap);
                        }
                        break;
                }
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(").concat(String.valueOf(result.getResultCode()))
                                .concat(")"));
                    }
                }
                return result;
            }
        };

        return new RequestResult<>(executorService.submit(task));
    }
    
    /**
     * Not supported by this proxy; always returns null.
     */
    @Override
    protected <V, T> RequestResult<T> request(String url, GsonConverter gsonConverter, int action,
                                              Map<String, V> paramsMap, SubRequestCallback<T> listener, Boolean... params) throws Exception {
        return null;
    }

    /**
     * Dispatches every non-file mail action. action selects one EmailsApi method and paramsMap
     * becomes its parameters. The call is asynchronous when listener is non-null and blocking
     * otherwise. Returns null without submitting anything when the network or login-code check
     * fails.
     */
    protected <V, T> RequestResult<T> request(final GsonConverter gsonConverter, final int action,
            final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final boolean showToast) {
        if (!checkNetwork(listener)) {
            return null;
        }
        if (!checkLoginCode(listener)) {
            return null;
        }

        Callable<Result<T>> task = new Callable<Result<T>>() {

            @Override
            public Result<T> call() throws Exception {
                // Uses the shared interceptor field rather than a new one, and logs at FULL
                // instead of HEADERS_AND_ARGS when debug is on. Only act_display_email_content
                // gets a StringConverter; every other action converts its response with the given
                // gsonConverter.
                EmailsApi service = new RestAdapter.Builder()
                                        .setEndpoint(Config.getAccessUrl())
                                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                                        .setRequestInterceptor(interceptor)
                                        .setConverter(action != R.string.act_display_email_content ?
                                                gsonConverter : new StringConverter())
                                        .setClient(okClient).build()
                                        .create(EmailsApi.class);
                RequestCallback callback = null;
                Result result = null;
                if (listener != null) {
                    callback = new RequestCallback<>(listener, showToast);
                    result = new Result<>();
                    result.setRequestCallback(callback);
                }
                // Each case calls the EmailsApi method of the same shape, passing callback when a
                // listener exists and otherwise storing the blocking Result. An id with no case
                // sends nothing, leaving result null or the empty carrier.
                switch (action) {
                    case R.string.act_mail_init_reply_normal_email:
                        if (listener != null) {
                            service.replyEmail(paramsMap, callback);
                        } else {
                            result = service.replyEmail(paramsMap);
                        }
                        break;

                    case R.string.act_mail_forward_normal_email:
                        if (listener != null) {
                            service.forwardEmail(paramsMap, callback);
                        } else {
                            result = service.forwardEmail(paramsMap);
                        }
                        break;
                    // The create-compose id maps to saveEmail, whereas
                    // act_mail_compose_normal_email below maps to composeEmail.
                    case R.string.act_mail_create_compose_normal_email:
                        if (listener != null) {
                            service.saveEmail(paramsMap, callback);
                        } else {
                            result = service.saveEmail(paramsMap);
                        }
                        break;
                    case R.string.act_mail_compose_normal_email:
                        if (listener != null) {
                            service.composeEmail(paramsMap, callback);
                        } else {
                            result = service.composeEmail(paramsMap);
                        }
                        break;
                    case R.string.act_mail_sync_send_email:
                        if (listener != null) {
                            service.sendEmail(paramsMap, callback);
                        } else {
                            result = service.sendEmail(paramsMap);
                        }
                        break;
                    case R.string.act_mail_folders:
                        if (listener != null) {
                            service.getEmailFolders(paramsMap, callback);
                        } else {
                            result = service.getEmailFolders(paramsMap);
                        }
                        break;
                    case R.string.act_mail_contact_boxes:
                        if (listener != null) {
                            service.getContactboxes(paramsMap, callback);
                        } else {
                            result = service.getContactboxes(paramsMap);
                        }
                        break;
                    case R.string.act_mail_list_trashbox_emails:
                        if (listener != null) {
                            service.listTrashboxEmails(paramsMap, callback);
                        } else {
                            result = service.listTrashboxEmails(paramsMap);
                        }
                        break;
                    case R.string.act_mail_list_inbox_emails:
                        if (listener != null) {
                            service.listInboxEmails(paramsMap, callback);
                        } else {
                            result = service.listInboxEmails(paramsMap);
                        }
                        break;
                    case R.string.act_mail_list_spambox_emails:
                        if (listener != null) {
                            service.listSpamboxEmails(paramsMap, callback);
                        } else {
                            result = service.listSpamboxEmails(paramsMap);
                        }
                        break;
                    // The outbox id calls listSendboxEmails, while
                    // act_mail_list_later_outbox_emails below calls listOutboxEmails, so match
                    // cases by id rather than by method name.
                    case R.string.act_mail_list_outbox_emails:
                        if (listener != null) {
                            service.listSendboxEmails(paramsMap, callback);
                        } else {
                            result = service.listSendboxEmails(paramsMap);
                        }
                        break;
                    case R.string.act_mail_list_draft_emails:
                        if (listener != null) {
                            service.listDraftEmails(paramsMap, callback);
                        } else {
                            result = service.listDraftEmails(paramsMap);
                        }
                        break;
                    case R.string.act_mail_list_later_outbox_emails:
                        if (listener != null) {
                            service.listOutboxEmails(paramsMap, callback);
                        } else {
                            result = service.listOutboxEmails(paramsMap);
                        }
                        break;
                    case R.string.act_mail_edit_email_draft:
                        if (listener != null) {
                            service.editDraftEmail(paramsMap, callback);
                        } else {
                            result = service.editDraftEmail(paramsMap);
                        }
                        break;
                    case R.string.act_mail_view_normal_email:
                        if (listener != null) {
                            service.previewMail(paramsMap, callback);
                        } else {
                            result = service.previewMail(paramsMap);
                        }
                        break;
                    case R.string.act_mail_unread_count_and_other_folder:
                        if (listener != null) {
                            service.getUreadCount(paramsMap, callback);
                        } else {
                            result = service.getUreadCount(paramsMap);
                        }
                        break;
                    case R.string.act_mail_mark_email_as_tag:
                        if (listener != null) {
                            service.markReadTag(paramsMap, callback);
                        } else {
                            result = service.markReadTag(paramsMap);
                        }
                        break;
                    case R.string.act_mail_change_email_accounts:
                        if (listener != null) {
                            service.getFromAccounts(paramsMap, callback);
                        } else {
                            result = service.getFromAccounts(paramsMap);
                        }
                        break;
                    // Single removal and permanent deletion are separate endpoints. The batch
                    // cases further down mirror them with batchRemoveEmails and
                    // batchRemoveEmailsForever.
                    case R.string.act_mail_remove_one_email:
                        if (listener != null) {
                            service.removeEmail(paramsMap, callback);
                        } else {
                            result = service.removeEmail(paramsMap);
                        }
                        break;
                    case R.string.act_mail_delete_forever_email:
                        if (listener != null) {
                            service.removeEmailForever(paramsMap, callback);
                        } else {
                            result = service.removeEmailForever(paramsMap);
                        }
                        break;
                    case R.string.act_mail_list_banner_emails:
                        if (listener != null) {
                            service.listBannerEmails(paramsMap, callback);
                        } else {
                            result = service.listBannerEmails(paramsMap);
                        }
                        break;
                    case R.string.act_no_send_mail_receipt:
                        if (listener != null) {
                            service.noSendMailReceipt(paramsMap, callback);
                        } else {
                            result = service.noSendMailReceipt(paramsMap);
                        }
                        break;
                    case R.string.act_send_mail_receipt:
                        if (listener != null) {
                            service.sendMailReceipt(paramsMap, callback);
                        } else {
                            result = service.sendMailReceipt(paramsMap);
                        }
                        break;
                    case R.string.act_view_email_opened_log:
                        if (listener != null) {
                            service.viewEmailOpenedLog(paramsMap, callback);
                        } else {
                            result = service.viewEmailOpenedLog(paramsMap);
                        }
                        break;
                    case R.string.act_update_mail_reand_and_receipt_status:
                        if (listener != null) {
                            service.updateMailReandAndReceiptStatus(paramsMap, callback);
                        } else {
                            result = service.updateMailReandAndReceiptStatus(paramsMap);
                        }
                        break;
                    case R.string.act_list_customer_emails:
                        if (listener != null) {
                            service.listCustomerEmails(paramsMap, callback);
                        } else {
                            result = service.listCustomerEmails(paramsMap);
                        }
                        break;
                    case R.string.act_mail_batch_move_to_emails:
                        if (listener != null) {
                            service.batchMoveEmails(paramsMap, callback);
                        } else {
                            result = service.batchMoveEmails(paramsMap);
                        }
                        break;
                    case R.string.act_mail_batch_remove_emails:
                        if (listener != null) {
                            service.batchRemoveEmails(paramsMap, callback);
                        } else {
                            result = service.batchRemoveEmails(paramsMap);
                        }
                        break;
                    case R.string.act_mail_batch_delete_forever_emails:
                        if (listener != null) {
                            service.batchRemoveEmailsForever(paramsMap, callback);
                        } else {
                            result = service.batchRemoveEmailsForever(paramsMap);
                        }
                        break;
                    case R.string.act_init_retry_edit_sendemail:
                        if (listener != null) {
                            service.reEditSendEmail(paramsMap, callback);
                        } else {
                            result = service.reEditSendEmail(paramsMap);
                        }
                        break;
                    case R.string.act_list_contacts_box_emails:
                        if (listener != null) {
                            service.listContactsboxEmails(paramsMap, callback);
                        } else {
                            result = service.listContactsboxEmails(paramsMap);
                        }
                        break;
                    case R.string.act_chg_contacts_without_sort:
                        if (listener != null) {
                            service.getContactsNoSort(paramsMap, callback);
                        } else {
                            result = service.getContactsNoSort(paramsMap);
                        }
                        break;
                    case R.string.act_list_contact_emails:
                        if (listener != null) {
                            service.listContactEmails(paramsMap, callback);
                        } else {
                            result = service.listContactEmails(paramsMap);
                        }
                        break;
                    // Relies on the StringConverter chosen when the service was built; with the
                    // Gson converter this response would be parsed as JSON.
                    case R.string.act_display_email_content:
                        if (listener != null) {
                            service.getEmailContent(paramsMap, callback);
                        } else {
                            result = service.getEmailContent(paramsMap);
                        }
                        break;
                    case R.string.act_mail_batch_mark_email_as_flag:
                        if (listener != null) {
                            service.batchMarkEmailFlag(paramsMap, callback);
                        } else {
                            result = service.batchMarkEmailFlag(paramsMap);
                        }
                        break;
                    case R.string.act_quick_reply_email:
                        if (listener != null) {
                            service.quickReplyEmail(paramsMap, callback);
                        } else {
                            result = service.quickReplyEmail(paramsMap);
                        }
                        break;
                }
                // Same blocking-only error toast as in upload, again shown from the executor
                // thread.
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(").concat(String.valueOf(result.getResultCode()))
                                .concat(")"));
                    }
                }
                return result;
            }
        };

        return new RequestResult<>(executorService.submit(task));
    }
}
