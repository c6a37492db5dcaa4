/*
 * Sends call-history requests to the server through Retrofit: record lists and details, dialing
 * and stopping a dial, recording URLs and the address book. The CallHistoryApi method is chosen
 * from an integer action code. The showToast overload runs the inherited network and login-code
 * checks on the calling thread, queues a Callable on the shared executorService, and returns a
 * RequestResult around its Future. Inside the task, a given listener selects the callback form of
 * the API method; with no listener, the blocking form returns the Result directly.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.CallHistoryApi;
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

public class CallHistoryProxy extends BaseRequestProxy {

    /**
     * Static, so it is fixed once when the class loads; ANDing with true leaves it equal to
     * HttpRequestProxy.debug. When it is true, each RestAdapter built below logs at LogLevel.FULL;
     * otherwise logging is NONE.
     */
    protected static boolean debug = HttpRequestProxy.debug & true;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Returns null without contacting the server, and url and flags play no part; actions are
     * dispatched by the showToast overload below.
     */
    @Override
    protected <V, T> RequestResult<T> request(String url, final GsonConverter converter, final int action,
            final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final Boolean... flags) throws Exception {
        return null;
    }

    /**
     * Returns null when a pre-check fails, so callers must test for null. Otherwise the
     * RequestResult comes back before the request has run.
     */
    protected <V, T> RequestResult<T> request(final GsonConverter gsonConverter, final int action,
            final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final boolean showToast) {
        if (!checkNetwork(listener)) {
            return null;
        }
        if (!checkLoginCode(listener)) {
            return null;
        }
        Callable<Result<T>> callable = new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // The adapter is rebuilt on every run, so the endpoint is whatever
                // Config.getAccessUrl() returns at that moment. It uses the inherited interceptor
                // and okClient.
                CallHistoryApi callApi = new RestAdapter.Builder().setEndpoint(Config.getAccessUrl()).setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE)
                        .setRequestInterceptor(interceptor).setConverter(gsonConverter).setClient(okClient).build()
                        .create(CallHistoryApi.class);
                Result<T> result = null;
                RequestCallback<T> requestCallback = null;
                // With a listener, the callback forms below return nothing. The Result the Future
                // yields is then only this placeholder carrying the RequestCallback, and the
                // server data reaches the listener through that callback.
                if (listener != null) {
                    requestCallback = new RequestCallback<T>(listener, showToast);
                    result = new Result<T>();
                    result.setRequestCallback(requestCallback);
                }
                // An action code not listed here matches no case, so no request is sent. The task
                // returns null when there is no listener, or the empty placeholder when there is
                // one.
                switch (action) {
                // 根据id查询通话记录详情
                case R.string.action_call_record_detail_module:
                    if (listener != null) {
                        callApi.listCallDetails((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        // The cast is unchecked because of erasure, so paramsMap must hold String
                        // values for this case and every other case here.
                        result = callApi.listCallDetails((Map<String, String>) paramsMap);
                    }
                    break;
                // 拨号(通過手機號碼)
                case R.string.action_call_dial_opera:
                    if (listener != null) {
                        callApi.doCallByMobile((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = callApi.doCallByMobile((Map<String, String>) paramsMap);
                    }
                    break;
                // 根据id查询通话记录详情(通过recordId)
                case R.string.action_call_record_detail:
                    if (listener != null) {
                        callApi.listCallDetailsByRecordId((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = callApi.listCallDetailsByRecordId((Map<String, String>) paramsMap);
                    }
                    break;
                // 查询获取通话记录列表
                case R.string.action_call_history:
                    if (listener != null) {
                        callApi.listCallRecents((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = callApi.listCallRecents((Map<String, String>) paramsMap);
                    }
                    break;
                // 获取录音文件URL
                case R.string.action_call_get_audio_url:
                    if (listener != null) {
                        callApi.getAudioUrl((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = callApi.getAudioUrl((Map<String, String>) paramsMap);
                    }
                    break;
                // 查询通信录
                case R.string.action_call_find_mail_list:
                    if (listener != null) {
                        callApi.findMailList((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = callApi.findMailList((Map<String, String>) paramsMap);
                    }
                    break;
                // 停止拨号
                case R.string.action_call_stop_opera:
                    if (listener != null) {
                        callApi.dialStop((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = callApi.dialStop((Map<String, String>) paramsMap);
                    }
                    break;
                }
                // 同步请求错误提示，异步的在回调中处理
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        // For example, the message "Dial failed" with result code 500 is shown as
                        // "Dial failed(500)". A message without length shows nothing.
                        Utils.showToast(errorMsg.concat("(").concat(String.valueOf(result.getResultCode())).concat(")"));
                    }
                }
                return result;
            }
        };
        // The blocking API calls above run on the executor thread, not the caller's.
        Future<Result<T>> future = executorService.submit(callable);
        return new RequestResult<T>(future);
    }

}
