/*
 * Sends contact requests through ContactApi, choosing the method from an integer action code:
 * contact detail, related feeds, shared users, owner transfer and batch sharing. The showToast
 * overload checks the network and the login code, then queues a Callable on the shared
 * executorService. That Callable builds a Retrofit adapter and calls the matching API method,
 * either with a callback (listener given) or blocking (no listener). The caller receives a
 * RequestResult wrapping the Future.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.ContactApi;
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
import retrofit.RestAdapter.LogLevel;
import retrofit.converter.GsonConverter;

public class ContactProxy extends BaseRequestProxy {

    /**
     * Evaluated once at class load and equal to HttpRequestProxy.debug; it drives FULL versus NONE
     * Retrofit logging.
     */
    protected static boolean debug = HttpRequestProxy.debug & true;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Returns null and sends nothing; dispatch is done by the showToast overload.
     */
    @Override
    protected <V, T> RequestResult<T> request(String url, final GsonConverter converter, final int action,
            final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final Boolean... flags) throws Exception {
        return null;
    }

    /**
     * A null return means a pre-check failed and no task was queued.
     */
    protected <V, T> RequestResult<T> request(final GsonConverter gsonConverter, final int action,
            final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final boolean showToast) {
        // The network check comes first; if it fails, the login-code check is skipped.
        if (!checkNetwork(listener)) {
            return null;
        }
        if (!checkLoginCode(listener)) {
            return null;
        }
        Callable<Result<T>> callable = new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // The adapter is built per run from Config.getAccessUrl(), so a changed access URL
                // applies to the next request.
                ContactApi contactApi = new RestAdapter.Builder().setEndpoint(Config.getAccessUrl()).setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE)
                        .setRequestInterceptor(interceptor).setConverter(gsonConverter).setClient(okClient).build()
                        .create(ContactApi.class);
                Result<T> result = null;
                RequestCallback<T> requestCallback = null;
                // In the listener case, the callback forms of the API methods return nothing. The
                // empty Result carrying the RequestCallback is therefore what the Future yields.
                if (listener != null) {
                    requestCallback = new RequestCallback<T>(listener, showToast);
                    result = new Result<T>();
                    result.setRequestCallback(requestCallback);
                }
                // Action codes not listed here send no request.
                switch (action) {
                // 联系人详细信息
                case R.string.action_contact_init_detail:
                    if (listener != null) {
                        // Here and in every case except batch sharing, the unchecked cast means
                        // paramsMap must hold String values.
                        contactApi.initDetail((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = contactApi.initDetail((Map<String, String>) paramsMap);
                    }
                    break;
                // 加载联系人相关动态(列表)
                case R.string.action_contact_loadFeeds:
                    if (listener != null) {
                        contactApi.listContactDynamics((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = contactApi.listContactDynamics((Map<String, String>) paramsMap);
                    }
                    break;
                // 联系人共享至的用户列表
                case R.string.action_contact_loadSharedUsers:
                    if (listener != null) {
                        contactApi.loadSharedUsers((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = contactApi.loadSharedUsers((Map<String, String>) paramsMap);
                    }
                    break;
                // 转移负责人
                case R.string.action_updateContactOwner:
                    if (listener != null) {
                        contactApi.moveContact((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = contactApi.moveContact((Map<String, String>) paramsMap);
                    }
                    break;
                // 共享
                case R.string.action_updateContactShareAclsForBatch:
                    if (listener != null) {
                        // Batch sharing keeps the values as Map<String, ?>, so non-String values
                        // pass through to shareContact.
                        contactApi.shareContact((Map<String, ?>) paramsMap, requestCallback);
                    } else {
                        result = contactApi.shareContact((Map<String, ?>) paramsMap);
                    }
                    break;
                }
                // 同步请求错误提示，异步的在回调中处理
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        // Shows the message followed by the code in parentheses; for example, "No
                        // permission" with code 403 becomes "No permission(403)".
                        Utils.showToast(errorMsg.concat("(").concat(String.valueOf(result.getResultCode())).concat(")"));
                    }
                }
                return result;
            }
        };
        // The caller gets the RequestResult immediately, and the request completes later on the
        // executor thread.
        Future<Result<T>> future = executorService.submit(callable);
        return new RequestResult<T>(future);
    }

}
