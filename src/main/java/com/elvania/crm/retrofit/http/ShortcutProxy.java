/*
 * Sends shortcut requests through a Retrofit 1 `ShortcutApi` built per call on the shared
 * executor. The flow matches the other request proxies: network and login checks first, returning
 * null on failure. A listener selects asynchronous callback delivery; no listener means a blocking
 * call whose `Result` the future returns, with an optional error toast.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.ShortcutApi;
import com.elvania.crm.retrofit.callback.RequestCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

final class ShortcutProxy extends BaseRequestProxy{

    /**
     * `& true` keeps the parent's debug flag unchanged; it only chooses FULL or no Retrofit
     * logging.
     */
    protected static boolean debug = BaseRequestProxy.debug & true;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected <V, T> RequestResult<T> request(final GsonConverter gsonConverter, final int action,
                                              final Map<String, V> paramsMap, final SubRequestCallback<T> listener,
                                              final boolean showToast) {
        if (!checkNetwork(listener)) {
            return null;
        }

        if (!checkLoginCode(listener)) {
            return null;
        }

        Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                ShortcutApi shortcutApi = new RestAdapter.Builder()
                        .setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(interceptor)
                        .setConverter(gsonConverter)
                        .setClient(okClient) // 网络链接使用OkHttp
                        .build()
                        .create(ShortcutApi.class);

                RequestCallback<T> requestCallback = null;
                Result<T> subCall = null;
                if (listener != null) {
                    requestCallback = new RequestCallback<T>(listener, showToast);
                    subCall = new Result<T>();
                    subCall.setRequestCallback(requestCallback);
                }

                switch (action) {
                    // The all-shortcuts call takes no parameters, so `paramsMap` is ignored for
                    // this action and may be empty.
                    case R.string.act_shortcut_all_info: { // 获取所有的快捷连接信息
                        if (listener != null) {
                            shortcutApi.getAllShortcut(requestCallback);
                        } else {
                            subCall = shortcutApi.getAllShortcut();
                        }
                        break;
                    }
                    // Only the batch operation sends `paramsMap`. An action id not listed here
                    // sends nothing, and the future returns null in synchronous mode.
                    case R.string.act_shortcut_batchOpear: {//批量操作快捷方式
                        if (listener != null) {
                            shortcutApi.batchOperaShortcut(paramsMap, requestCallback);
                        } else {
                            subCall = shortcutApi.batchOperaShortcut(paramsMap);
                        }
                        break;
                    }
                }

                // Toasts only in synchronous mode, as "message(code)", and only when the error
                // message has length; with a listener the callback decides.
                if (listener == null && subCall != null && showToast) {
                    String message = subCall.getErrorMsg();
                    if (StringUtils.hasLength(message)) {
                        Utils.showToast(message + "(" + subCall.getResultCode() + ")");
                    }
                }

                return subCall;
            }

        });
        return new RequestResult<T>(future);
    }

    /**
     * Always returns null and ignores its arguments, including `url`.
     */
    @Override
    protected <V, T> RequestResult<T> request(String url, GsonConverter gsonConverter, int action,
                                              Map<String, V> paramsMap, SubRequestCallback<T> listener, Boolean... dataFly) throws Exception {
        return null;
    }

}
