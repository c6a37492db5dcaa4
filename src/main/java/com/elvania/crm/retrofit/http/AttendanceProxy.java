/*
 * Runs attendance check-in and attendance-list API calls on the inherited executor with two modes:
 * a listener selects Retrofit's asynchronous callback methods, and no listener selects blocking
 * calls whose Result the returned future yields. Null comes back instead of a RequestResult when
 * the network or login check fails before any task is queued.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.AttendanceApi;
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

public class AttendanceProxy extends BaseRequestProxy {

    /**
     * Takes the value of HttpRequestProxy.debug once, when the class loads.
     */
    protected static boolean debug = HttpRequestProxy.debug & true;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Returns null for every input; requests in this class go through the overload below.
     */
    @Override
    protected <V, T> RequestResult<T> request(String url, GsonConverter gsonConverter,
            final int action, final Map<String, V> paramsMap,
            final SubRequestCallback<T> listener, Boolean... showToast) throws Exception {
        return null;
    }

    protected <V, T> RequestResult<T> request(final GsonConverter gsonConverter,
            final int action, final Map<String, V> paramsMap,
            final SubRequestCallback<T> listener, final boolean showToast) {
        // Both checks run in this order before anything is queued, and a false from either ends
        // the call with null.
        if (!this.checkNetwork(listener)) {
            return null;
        } else if (!this.checkLoginCode(listener)) {
            return null;
        } else {
            Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
                @Override
                public Result<T> call() throws Exception {
                    // A new AttendanceApi is built per task against the current access URL, with
                    // the inherited interceptor and client and the caller's converter.
                    AttendanceApi api = new RestAdapter.Builder()
                            .setEndpoint(Config.getAccessUrl())
                            .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                            .setRequestInterceptor(interceptor)
                            .setConverter(gsonConverter)
                            .setClient(okClient)
                            .build().create(AttendanceApi.class);
                    RequestCallback callback = null;
                    Result result = null;
                    // With a listener, the Result returned from the task is a placeholder holding
                    // the callback; the response data arrives through RequestCallback.
                    if (listener != null) {
                        callback = new RequestCallback<T>(listener, showToast);
                        result = new Result<T>();
                        result.setRequestCallback(callback);
                    }
                    // Each case calls the callback overload when a listener exists and otherwise
                    // keeps the blocking call's Result.
                    switch (action) {
                    case R.string.action_attendance_checking_in:
                        if (listener != null) {
                            api.attenceInsert(paramsMap, callback);
                        } else {
                            result = api.attenceInsert(paramsMap);
                        }
                        break;
                    case R.string.action_attendance_list:
                        if (listener != null) {
                            api.getAttenceList(paramsMap, callback);
                        } else {
                            result = api.getAttenceList(paramsMap);
                        }
                        break;
                    // Any other action sends nothing, leaving the placeholder or null as the
                    // task's result.
                    default:
                        break;
                    }
                    // Blocking mode only: a non-empty error shows as the message followed by the
                    // result code in parentheses, such as "Late(500)" for message "Late" and code
                    // 500.
                    if (listener == null && result != null && showToast) {
                        String errorMsg = result.getErrorMsg();
                        if (StringUtils.hasLength(errorMsg)) {
                            Utils.showToast(errorMsg.concat("(")
                                    .concat(String.valueOf(result.getResultCode())).concat(")"));
                        }
                    }
                    return result;
                }
            });
            // Exceptions from a blocking call surface only when the future is read.
            return new RequestResult<T>(future);
        }
    }

}
