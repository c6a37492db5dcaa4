/*
 * Retrofit callback for an upload whose response body is the bare T, with no Result wrapper or
 * result code to inspect. A non-null body goes to the listener's success, a null body becomes
 * responseError with code -101, and a transport failure may show a toast and then reaches
 * serverFailure. Listener calls made off the main thread are handed to AsyncRun.run; on the main
 * thread they run inline. Once toCancle is set, neither success nor failure notifies anyone.
 */
package com.elvania.crm.retrofit.callback;

import android.os.Looper;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.retrofit.AsyncRun;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QiniuUploadCallback<T> implements Callback<T> {
    private static boolean debug = HttpRequestProxy.debug;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private SubRequestCallback<T> listener;
    /**
     * Defaults to true, and only the two-argument constructor can turn it off. It affects only the
     * failure toasts, never success.
     */
    private boolean showToast = true;
    private boolean toCancle;

    public QiniuUploadCallback(SubRequestCallback<T> listener) {
        this.listener = listener;
    }

    public QiniuUploadCallback(SubRequestCallback<T> listener, boolean showToast) {
        this.listener = listener;
        this.showToast = showToast;
    }

    @Override
    public void success(final T tResult, Response response) {
        if (toCancle) {
            if (debug) logger.info(getClass() + " need to cancle, return");
            return;
        }
        try {
            // The null check throws and catches in place, so a null body is reported from the
            // catch branch and the method returns before reaching the success path.
            if (tResult == null) {
                throw new NullPointerException("tResult is null");
            }
        } catch (final Exception e) {
            if (debug) logger.error(Utils.getStackTrace(e).toString());
            if (listener!=null){
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    AsyncRun.run(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is checked again inside the runnable because the
                            // runnable runs later and the field is not final.
                            if (listener != null) {
                                // The message is the fixed prefix plus the exception text, so a
                                // null body yields the prefix followed by "tResult is null".
                                listener.responseError(-101, "Qiniu Upload error: " + e.getMessage());
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.responseError(-101, "Qiniu Upload error: " + e.getMessage());
                    }
                }
            }
            return;
        }
        if (listener!=null){
            if(Looper.myLooper() != Looper.getMainLooper()){
                AsyncRun.run(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.success(tResult);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.success(tResult);
                }
            }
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
        if (showToast) {
            // A 408 status shows the duplicate-request message. Any other failure, including one
            // with no response, shows the connection-unavailable message.
            if (response != null && response.getStatus() == 408) {
                Utils.showToast(R.string.net_request_duplicated);
            } else {
                Utils.showToast(R.string.net_connection_unavailable);
            }
        }
        if (listener != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                AsyncRun.run(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.serverFailure(retrofitError);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.serverFailure(retrofitError);
                }
            }
        }

    }

    public void setToCancle(boolean toCancle) {
        this.toCancle = toCancle;
    }
}
