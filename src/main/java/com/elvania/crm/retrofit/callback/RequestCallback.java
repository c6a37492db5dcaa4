/*
 * Generic Retrofit callback that unwraps a Result<T> envelope and turns its result code into a
 * SubRequestCallback call. A success code delivers the data, a session error schedules a return to
 * the login screen, and any other code delivers responseError. A null body, or any exception while
 * handling it, becomes a synthetic Result with code -100 that goes through the same dispatch.
 * Transport failures may show a toast and then reach serverFailure. Calls made off the main thread
 * are handed to AsyncRun.run, and a set toCancle flag stops both paths.
 */
package com.elvania.crm.retrofit.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.AsyncRun;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RequestCallback<T> implements retrofit.Callback<Result<T>> {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private static boolean debug = HttpRequestProxy.debug;

    private SubRequestCallback<T> listener;
    /**
     * Controls both the failure toast and the server-message toast in notifyResult. It is true
     * unless the two-argument constructor says otherwise.
     */
    private boolean showToast = true;
    private boolean toCancle;

    public RequestCallback(SubRequestCallback<T> listener) {
        this.listener = listener;
    }

    public RequestCallback(SubRequestCallback<T> listener, boolean showToast) {
        this.listener = listener;
        this.showToast = showToast;
    }

    @Override
    public void success(final Result<T> tResult, Response response) {
        if (toCancle) {
            if (debug) logger.info(getClass() + " need to cancle, return");
            return;
        }
        try {
            if (tResult == null) {
                throw new NullPointerException("tResult is null");
            }
            if (debug) {
                logger.debug("tResult resultCode -> " + tResult.getResultCode() + "; data -> " + (tResult.getData() == null ? "null" : tResult.getData().toString()) + "; errorMessage -> " + (tResult.getErrorMsg() == null ? "null" : tResult.getErrorMsg()) + "; response -> " + (response == null ? "null" : response.getReason()));
            }
            notifyFilter(tResult);
        } catch (Exception e) {
            if (debug) logger.error(Utils.getStackTrace(e).toString());
            // Builds a failed Result so the listener still gets an answer. For example, a null
            // body gives code -100 with the message "tResult is null", which is then dispatched
            // like a server reply.
            Result<T> errorTResult = new Result<T>();
            errorTResult.setResultCode(-100);
            errorTResult.setErrorMsg(e.getMessage());
            notifyFilter(errorTResult);
        }

    }

    @Override
    public void failure(final RetrofitError retrofitError) {
        if (debug) logger.debug("retrofitError -> " + retrofitError.getMessage());
        if (toCancle) {
            if (debug) logger.info(getClass() + " need to cancle, return");
            return;
        }
        Response response = retrofitError.getResponse();
        // Only a response with a non-200 status produces a toast: the connection-error text
        // followed by the status, such as "(503)". Failures with no HTTP response show no toast
        // but still reach serverFailure.
        if(showToast && response != null && response.getStatus() != 200){
            if (response != null && response.getStatus() == 408) {
                Utils.showToast(MainApplication.getInstance().getContext().getString(R.string.net_connection_error) + "(" + response.getStatus() + ")");
            } else {
                Utils.showToast(MainApplication.getInstance().getContext().getString(R.string.net_connection_error) + "(" + response.getStatus() + ")");
            }
        }
        if(listener != null){
            if (Looper.myLooper() != Looper.getMainLooper()) {
                AsyncRun.run(new Runnable(){
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.serverFailure(retrofitError);
                        }
                    }
                });
            } else {
                if(listener != null){
                    listener.serverFailure(retrofitError);
                }
            }
        }
    }

    private void notifyFilter(final Result<T> tResult) {
        if(Looper.myLooper() != Looper.getMainLooper()){
            AsyncRun.run(new Runnable(){
                @Override
                public void run() {
                    notifyResult(tResult);
                }
            });
        } else {
            notifyResult(tResult);
        }
    }

    private void notifyResult(Result<T> tResult) {
        // A null Result is ignored, and the listener is not notified.
        if(tResult == null){
            return;
        }
        int resultCode = tResult.getResultCode();
        // The toast appears whenever the server sent a non-empty message, whatever the code, so a
        // success reply that carries a message shows one too.
        if(showToast){
            String errorMsg = tResult.getErrorMsg();
            if(StringUtils.hasLength(errorMsg)){
                Utils.showToast(errorMsg.concat("(").concat(String.valueOf(resultCode)).concat(")"));
            }
        }
        switch (Common.HttpStatusCode.valueOf(resultCode)) {
            case SESSION_ERROR:
                // The handler is bound to the main looper, so after 3000 ms the preferences are
                // cleared and the login screen is opened on the main thread. The listener is not
                // called for this code.
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        MainApplication.getInstance().clearPrefercesAndforwardLogin(MainApplication.getInstance().getContext());
                    };
                }.sendEmptyMessageDelayed(0,3000);
                break;
            case SUCCESS_OK:
                if(listener != null){
                    listener.success(tResult.getData());
                }
                break;
            default:
                // Every code other than success or session error lands here, with the server's
                // code and message passed through unchanged.
                if (listener != null) {
                    listener.responseError(tResult.getResultCode(), tResult.getErrorMsg());
                }
                break;
        }
    }

    public void setToCancle(boolean toCancle) {
        this.toCancle = toCancle;
    }
}
