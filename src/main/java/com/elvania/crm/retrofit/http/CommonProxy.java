/*
 * Uploads files as a multipart request through CommonApi and reports progress to a
 * ProgressListener. Only upload does any work: it runs the network and login-code checks and
 * rejects an empty file map. It then submits a Callable to the shared executorService and returns
 * a RequestResult around its Future. Both request overloads return null.
 */
package com.elvania.crm.retrofit.http;

import androidx.annotation.NonNull;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.ProgressMultipartTypedOutput;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.CommonApi;
import com.elvania.crm.retrofit.callback.RequestCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.interceptor.CommonRequestInterceptor;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;
import retrofit.converter.GsonConverter;

public class CommonProxy extends BaseRequestProxy {

    /**
     * Fixed at class load to the value of BaseRequestProxy.debug; it selects FULL or NONE Retrofit
     * logging for the upload adapter.
     */
    protected static boolean debug = BaseRequestProxy.debug & true;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    protected <V, T> RequestResult<T> request(String url, final GsonConverter converter, final int action,
            final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final Boolean... flags) throws Exception {
        return null;
    }

    /**
     * Returns null and sends nothing; uploads go through upload below.
     */
    protected <V, T> RequestResult<T> request(final GsonConverter gsonConverter, final int action,
            final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final boolean showToast) {
        return null;
    }

    /**
     * Returns null when a pre-check fails and throws on an empty file map. The fileMap values must
     * be File objects, since they are cast to Map<String, File> inside the task.
     */
    @Override
    protected <V, T> RequestResult<T> upload(final GsonConverter gsonConverter, final int action,
            @NonNull final Map<String, V> fileMap, final String description, final ProgressListener progressListener,
            final SubRequestCallback<T> listener, final boolean showToast) throws Exception {
        if (!checkNetwork(listener)) {
            return null;
        }
        if (!checkLoginCode(listener)) {
            return null;
        }
        // This check runs on the calling thread before anything is queued, so the exception
        // reaches the caller directly rather than through the Future.
        if (fileMap.size() < 1) {
            throw new Exception("No attachment exception");
        }
        Callable<Result<T>> callable = new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // A fresh random boundary is made for each upload. The same string goes both to
                // the multipart writer and into the Content-Type header set by
                // CommonRequestInterceptor, so header and body agree on where parts split.
                String boundary = UUID.randomUUID().toString();
                String fileName = "file";
                ProgressMultipartTypedOutput multipartTypedOutput = new ProgressMultipartTypedOutput(boundary, fileName, progressListener);
                // Unlike the other proxies, this adapter uses a CommonRequestInterceptor that
                // carries the boundary in place of the shared interceptor. It also attaches the
                // progress-reporting multipart output.
                CommonApi commonApi = new RestAdapter.Builder().setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE)
                        .setRequestInterceptor(new CommonRequestInterceptor("multipart/form-data; boundary=".concat(boundary)))
                        .setClient(okClient).setConverter(gsonConverter).setMultipartTypedOutput(multipartTypedOutput).build()
                        .create(CommonApi.class);
                Result<T> result = null;
                RequestCallback<T> requestCallback = null;
                // With a listener, the returned Result is only a holder for the RequestCallback,
                // and the upload's outcome reaches the listener through that callback.
                if (listener != null) {
                    requestCallback = new RequestCallback<T>(listener, showToast);
                    result = new Result<T>();
                    result.setRequestCallback(requestCallback);
                }
                // Any action other than action_upload sends nothing; the task returns null, or the
                // empty holder when a listener was given.
                switch (action) {
                // 文件上传
                case R.string.action_upload:
                    if (listener != null) {
                        commonApi.upload((Map<String, File>) fileMap, description, requestCallback);
                    } else {
                        result = commonApi.upload((Map<String, File>) fileMap, description);
                    }
                    break;
                }
                // 同步请求错误提示，异步的在回调中处理
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        // For example, the message "Upload failed" with code 413 is shown as
                        // "Upload failed(413)".
                        Utils.showToast(errorMsg.concat("(").concat(String.valueOf(result.getResultCode())).concat(")"));
                    }
                }
                return result;
            }
        };
        // The blocking upload runs on the executor, and the caller gets the RequestResult at once.
        Future<Result<T>> future = executorService.submit(callable);
        return new RequestResult<T>(future);
    }
}
