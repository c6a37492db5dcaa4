/*
 * Turns an integer action id into one HTTP call against the user-data API, runs it on the shared
 * executor and returns a RequestResult that wraps the pending Future. Each request path first runs
 * the base class's network and login-code checks and returns null when either fails. It then
 * builds a fresh RestAdapter on the worker thread with the shared OkHttp client, the caller's Gson
 * converter and a base URL chosen per action. With a listener the call is made in callback form
 * and the Future yields an empty Result carrying the callback; without one the call blocks on the
 * worker and the Future yields the server's Result, optionally toasting its error. Uploads follow
 * the same path but send a multipart body whose boundary is generated per call.
 */
package com.elvania.crm.retrofit.http;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.ProgressMultipartTypedOutput;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.UserDataApi;
import com.elvania.crm.retrofit.callback.GetBaseDataCallback;
import com.elvania.crm.retrofit.callback.RequestCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.interceptor.CommonRequestInterceptor;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * 用户数据请求类
 *
 *
 */
public final class UserDataProxy extends BaseRequestProxy {

    /**
     * Hides the base class flag and is copied from BaseRequestProxy.debug once, when this class is
     * initialised; the "& true" leaves the value unchanged, and later changes to the base flag do
     * not reach this copy. Every adapter built here reads this field to pick its log level.
     */
    protected static boolean debug = BaseRequestProxy.debug & true;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Routes by a string-resource id used as the action code. Ids not listed return null at once,
     * with no network or login check and no request.
     */
    protected <V, T> RequestResult<T> request(final GsonConverter gsonConverter, int action, Map<String, V> params,
                                              SubRequestCallback<T> listener, boolean showCommonErrorinfo) {

        switch (action) {
            case R.string.act_get_base_data:
                // A null listener fails this instanceof test, so a base-data request without a
                // listener breaks out of the switch and runs getUserInfo's blocking branch instead
                // of getBaseData.
                if (listener instanceof GetBaseDataCallback.OnResultCheckListener) {
                    return getBaseData(gsonConverter, params, (GetBaseDataCallback.OnResultCheckListener) listener, showCommonErrorinfo);
                }
                break;
            case R.string.act_get_user_info:
                return getUserInfo(gsonConverter, params, listener, showCommonErrorinfo);
            case R.string.act_save_user_info:
                return saveUserInfo(gsonConverter, params, listener, showCommonErrorinfo);
            case R.string.act_auth_apps:
                return getAuthzApps(gsonConverter, params, listener, showCommonErrorinfo);
            case R.string.action_tenant_info:
                return getTenantInfo(gsonConverter, params, listener, showCommonErrorinfo);
            case R.string.action_trade_no:
                return createFromMobile(gsonConverter, params, listener, showCommonErrorinfo);
            case R.string.action_check_pay_status:
                return checkOrderStatus(gsonConverter, params, listener, showCommonErrorinfo);
            default:
                return null;
        }

        // Base data requests without a result-check listener fall back to user info
        return getUserInfo(gsonConverter, params, listener, showCommonErrorinfo);
    }

    /**
     * Runs one multipart upload on the executor. Only act_upload_to_file_system makes a request;
     * for any other action the switch leaves result null, so the Future yields null and no toast
     * is shown.
     */
    @Override
    protected <V, T> RequestResult<T> upload(final GsonConverter gsonConverter, final int action,
                                             @NonNull final Map<String, V> params, final String optype, final ProgressListener progressListener,
                                             final SubRequestCallback<T> listener, final boolean showCommonErrorinfo) throws Exception {
        if (!checkNetwork(listener)) {
            return null;
        }

        if (!checkLoginCode(listener)) {
            return null;
        }

        // The empty-map check comes after the network and login checks, so a failed check still
        // returns null before this exception can be thrown. An empty map throws here rather than
        // submitting a request with no parts.
        if (params.size() < 1) {
            throw new Exception("No file to upload exception");
        }

        Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // A new boundary is made for each upload. The same string goes into the
                // Content-Type header set by CommonRequestInterceptor and into
                // ProgressMultipartTypedOutput, which writes the body, so the header and the part
                // separators agree.
                String boundary = UUID.randomUUID().toString();

                // When debug is on this uses HEADERS_AND_ARGS rather than the FULL level the other
                // calls use, so Retrofit does not log the request body here.
                // ProgressMultipartTypedOutput receives progressListener so progress can be
                // reported while the body is written.
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.HEADERS_AND_ARGS : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(new CommonRequestInterceptor("multipart/form-data; boundary=" + boundary))
                        .setClient(okClient)
                        .setConverter(gsonConverter)
                        .setMultipartTypedOutput(new ProgressMultipartTypedOutput(boundary, progressListener))
                        .build();

                UserDataApi uploadApi = restAdapter.create(UserDataApi.class);

                Result<T> result = null;
                switch (action) {
                    case R.string.act_upload_to_file_system:
                        if (listener != null) {
                            // Callback form: the Future yields at once an empty Result that holds
                            // the callback, and the response is delivered to the listener through
                            // RequestCallback, which also receives showCommonErrorinfo.
                            RequestCallback<T> callback = new RequestCallback<>(listener, showCommonErrorinfo);
                            result = new Result<>();
                            result.setRequestCallback(callback);

                            uploadApi.upload(params, optype, callback);
                        } else {

                            // Blocking form: the worker thread waits for the response, and the
                            // Future yields the Result the server returned.
                            result = uploadApi.upload(params, optype);
                        }
                        break;
                }

                // Only the blocking path toasts here, because with a listener the error display
                // belongs to RequestCallback. For an errorMsg of "Upload failed" and a result code
                // of 500, the toast reads "Upload failed(500)". A message without length shows
                // nothing.
                if (listener == null && result != null && showCommonErrorinfo) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(")
                                .concat(String.valueOf(result.getResultCode())).concat(")"));
                    }
                }

                return result;
            }
        });

        // The caller gets this wrapper immediately; the request may not have run yet when it is
        // returned.
        return new RequestResult<>(future);
    }

    /**
     * Same flow as getUserInfo, but the listener is wrapped in GetBaseDataCallback, so the
     * base-data response goes through the result-check listener. When called from request the
     * listener is never null, because instanceof excludes null; the blocking branch is therefore
     * not reached from that path.
     */
    private <V, T> RequestResult<T> getBaseData(final GsonConverter gsonConverter, final Map<String, V> params,
                                                final GetBaseDataCallback.OnResultCheckListener listener, final boolean showCommonErrorinfo) {
        // Both checks receive the listener. When either fails, the method returns null instead of
        // a RequestResult, so callers must test for null before waiting on the result.
        if (!checkNetwork(listener)) {
            return null;
        }

        if (!checkLoginCode(listener)) {
            return null;
        }

        Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // The adapter is built inside the worker on every call, so Config.getAccessUrl()
                // is read at request time rather than when the proxy is created.
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(interceptor)
                        .setConverter(gsonConverter)
                        .setClient(okClient)
                        .build();

                UserDataApi getDataApi = restAdapter.create(UserDataApi.class);

                Result<T> result;

                if (listener != null) {
                    // The placeholder Result keeps the GetBaseDataCallback rather than a
                    // RequestCallback, so whatever later reads the callback from this Result gets
                    // the base-data variant.
                    GetBaseDataCallback callback = new GetBaseDataCallback(listener, showCommonErrorinfo);
                    result = new Result<>();
                    result.setRequestCallback(callback);

                    getDataApi.getBaseData(params, callback);
                } else {
                    result = getDataApi.getBaseData(params);
                }

                if (listener == null && result != null && showCommonErrorinfo) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(")
                                .concat(String.valueOf(result.getResultCode())).concat(")"));
                    }
                }

                return result;
            }
        });

        return new RequestResult<>(future);
    }

    /**
     * Besides act_get_user_info, this also serves base-data requests whose listener is not a
     * result-check listener, so it can receive base-data params.
     */
    private <V, T> RequestResult<T> getUserInfo(final GsonConverter gsonConverter, final Map<String, V> params,
                                                final SubRequestCallback<T> listener, final boolean showCommonErrorinfo) {
        if (!checkNetwork(listener)) {
            return null;
        }

        if (!checkLoginCode(listener)) {
            return null;
        }

        Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(interceptor)
                        .setConverter(gsonConverter)
                        .setClient(okClient)
                        .build();

                UserDataApi getDataApi = restAdapter.create(UserDataApi.class);

                Result<T> result;

                // With a listener the Future completes with the placeholder as soon as the call is
                // queued; the data itself reaches the listener through the callback, not through
                // this Future.
                if (listener != null) {
                    RequestCallback<T> callback = new RequestCallback<>(listener, showCommonErrorinfo);
                    result = new Result<>();
                    result.setRequestCallback(callback);

                    getDataApi.getUserInfo(params, callback);
                } else {
                    // Without a listener this line blocks the executor thread until the server
                    // answers or the call throws. An exception from the call propagates out of
                    // call() and surfaces through the Future.
                    result = getDataApi.getUserInfo(params);
                }

                if (listener == null && result != null && showCommonErrorinfo) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(")
                                .concat(String.valueOf(result.getResultCode())).concat(")"));
                    }
                }

                return result;
            }
        });

        return new RequestResult<>(future);
    }

    /**
     * Differs from the other calls only in its endpoint, which comes from the auth_base_url string
     * resource instead of Config.
     */
    private <V, T> RequestResult<T> getAuthzApps(final GsonConverter gsonConverter, final Map<String, V> params,
                                                 final SubRequestCallback<T> listener, final boolean showCommonErrorinfo) {
        if (!checkNetwork(listener)) {
            return null;
        }

        if (!checkLoginCode(listener)) {
            return null;
        }

        Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {

                // Resolved inside the callable, on the executor thread, through the application
                // singleton's context; the URL is read fresh for every request.
                Context context = MainApplication.getInstance().getContext();
                String url = context.getString(R.string.auth_base_url);

                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint(url)
                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(interceptor)
                        .setConverter(gsonConverter)
                        .setClient(okClient)
                        .build();

                UserDataApi getDataApi = restAdapter.create(UserDataApi.class);

                Result<T> result = null;

                if (listener != null) {
                    RequestCallback<T> callback = new RequestCallback<>(listener, showCommonErrorinfo);
                    result = new Result<>();
                    result.setRequestCallback(callback);

                    getDataApi.getAuthzApps(params, callback);
                } else {
                    result = getDataApi.getAuthzApps(params);
                }

                if (listener == null && result != null && showCommonErrorinfo) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(")
                                .concat(String.valueOf(result.getResultCode())).concat(")"));
                    }
                }

                return result;
            }
        });

        return new RequestResult<>(future);
    }

    /**
     * Same flow as getUserInfo against Config.getAccessUrl(); the params map is passed to
     * UserDataApi.saveUserInfo as given, with no checks of its contents here.
     */
    private <V, T> RequestResult<T> saveUserInfo(final GsonConverter gsonConverter, final Map<String, V> params,
                                                 final SubRequestCallback<T> listener, final boolean showCommonErrorinfo) {
        if (!checkNetwork(listener)) {
            return null;
        }

        if (!checkLoginCode(listener)) {
            return null;
        }

        Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(interceptor)
                        .setConverter(gsonConverter)
                        .setClient(okClient)
                        .build();

                UserDataApi getDataApi = restAdapter.create(UserDataApi.class);

                Result<T> result;

                if (listener != null) {
                    RequestCallback<T> callback = new RequestCallback<>(listener, showCommonErrorinfo);
                    result = new Result<>();
                    result.setRequestCallback(callback);

                    getDataApi.saveUserInfo(params, callback);
                } else {
                    result = getDataApi.saveUserInfo(params);
                }

                if (listener == null && result != null && showCommonErrorinfo) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(")
                                .concat(String.valueOf(result.getResultCode())).concat(")"));
                    }
                }

                return result;
            }
        });

        return new RequestResult<>(future);
    }

    /**
     * Same flow and endpoint as getUserInfo; only the UserDataApi method differs.
     */
    private <V, T> RequestResult<T> getTenantInfo(final GsonConverter gsonConverter, final Map<String, V> params,
                                                  final SubRequestCallback<T> listener, final boolean showCommonErrorinfo) {
        if (!checkNetwork(listener)) {
            return null;
        }

        if (!checkLoginCode(listener)) {
            return null;
        }

        Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(interceptor)
                        .setConverter(gsonConverter)
                        .setClient(okClient)
                        .build();

                UserDataApi getDataApi = restAdapter.create(UserDataApi.class);

                Result<T> result;

                if (listener != null) {
                    RequestCallback<T> callback = new RequestCallback<>(listener, showCommonErrorinfo);
                    result = new Result<>();
                    result.setRequestCallback(callback);

                    getDataApi.getTenantInfo(params, callback);
                } else {
                    result = getDataApi.getTenantInfo(params);
                }

                if (listener == null && result != null && showCommonErrorinfo) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(")
                                .concat(String.valueOf(result.getResultCode())).concat(")"));
                    }
                }

                return result;
            }
        });

        return new RequestResult<>(future);
    }

    /**
     * Uses Config.Web.getUrl() as the endpoint instead of the access URL; checkOrderStatus shares
     * that endpoint and the rest of this flow.
     */
    private <V, T> RequestResult<T> createFromMobile(final GsonConverter gsonConverter, final Map<String, V> params,
                                                     final SubRequestCallback<T> listener, final boolean showCommonErrorinfo) {
        if (!checkNetwork(listener)) {
            return null;
        }

        if (!checkLoginCode(listener)) {
            return null;
        }

        Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint(Config.Web.getUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(interceptor)
                        .setConverter(gsonConverter)
                        .setClient(okClient)
                        .build();

                UserDataApi getDataApi = restAdapter.create(UserDataApi.class);

                Result<T> result;

                if (listener != null) {
                    RequestCallback<T> callback = new RequestCallback<>(listener, showCommonErrorinfo);
                    result = new Result<>();
                    result.setRequestCallback(callback);

                    getDataApi.createFromMobile(params, callback);
                } else {
                    result = getDataApi.createFromMobile(params);
                }

                if (listener == null && result != null && showCommonErrorinfo) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(")
                                .concat(String.valueOf(result.getResultCode())).concat(")"));
                    }
                }

                return result;
            }
        });

        return new RequestResult<>(future);
    }

    /**
     * Same endpoint as createFromMobile. Both the blocking and callback forms go through
     * UserDataApi.checkOrderStatus with the params unchanged.
     */
    private <V, T> RequestResult<T> checkOrderStatus(final GsonConverter gsonConverter, final Map<String, V> params,
                                                     final SubRequestCallback<T> listener, final boolean showCommonErrorinfo) {
        if (!checkNetwork(listener)) {
            return null;
        }

        if (!checkLoginCode(listener)) {
            return null;
        }

        Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint(Config.Web.getUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(interceptor)
                        .setConverter(gsonConverter)
                        .setClient(okClient)
                        .build();

                UserDataApi getDataApi = restAdapter.create(UserDataApi.class);

                Result<T> result;

                if (listener != null) {
                    RequestCallback<T> callback = new RequestCallback<>(listener, showCommonErrorinfo);
                    result = new Result<>();
                    result.setRequestCallback(callback);

                    getDataApi.checkOrderStatus(params, callback);
                } else {
                    result = getDataApi.checkOrderStatus(params);
                }

                // As in the other calls, a blocking result with a non-empty message is toasted as
                // message followed by the code in parentheses, for example "Order not found(404)".
                if (listener == null && result != null && showCommonErrorinfo) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(")
                                .concat(String.valueOf(result.getResultCode())).concat(")"));
                    }
                }

                return result;
            }
        });

        return new RequestResult<>(future);
    }

    /**
     * Returns null for every call, so a caller using this class-name overload gets no
     * RequestResult from this proxy; actions are served by the five-argument request above.
     */
    @Override
    protected <V, T> RequestResult<T> request(String className, GsonConverter gsonConverter, int action, Map<String, V> params, SubRequestCallback<T> listener, Boolean... showCommonErrorinfo) throws Exception {
        return null;
    }
}
