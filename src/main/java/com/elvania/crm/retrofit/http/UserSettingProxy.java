/*
 * Sends one of two user-setting requests, query or save, chosen by action id, on the shared
 * executor and returns a RequestResult wrapping the Future. It runs the base class network and
 * login checks first, then builds a RestAdapter on the worker thread against
 * Config.getAccessUrl(). With a listener the Future yields an empty Result holding the
 * RequestCallback; without one it yields the server's Result and may toast its error.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.UserSettingApi;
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

/**
 * 用户设置请求类
 *
 *
 */
public class UserSettingProxy extends BaseRequestProxy {
    /**
     * Copied once, when the class is initialised, from HttpRequestProxy.debug rather than from
     * BaseRequestProxy; it selects FULL logging or none for the adapter below.
     */
    protected static boolean debug = HttpRequestProxy.debug & true;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Returns null when the network or login check fails. The callback and placeholder are created
     * before the switch so both cases share them. An action matching neither case sends nothing:
     * the Future then yields the placeholder when a listener was given, or null without one.
     */
    protected <V, T> RequestResult<T> request(final GsonConverter gsonConverter, final int action, final Map<String, V> params,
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

                UserSettingApi getDataApi = restAdapter.create(UserSettingApi.class);

                Result<T> result = null;
                RequestCallback<T> callback = null;
                if (listener != null) {
                    callback = new RequestCallback<>(listener, showCommonErrorinfo);
                    result = new Result<>();
                    result.setRequestCallback(callback);
                }

                switch (action) {
                    // 用户设置查询
                    case R.string.action_user_setting_switch_query:
                        if (listener != null) {
                            getDataApi.userSwitchQuery(params, callback);
                        } else {
                            result = getDataApi.userSwitchQuery(params);
                        }
                        break;

                    // 用户设置保存
                    case R.string.action_user_setting_switch_save:
                        if (listener != null) {
                            getDataApi.userSwitchSave(params, callback);
                        } else {
                            result = getDataApi.userSwitchSave(params);
                        }
                        break;
                }

                // Only blocking calls reach the toast, for example "Save failed(500)" for that
                // message and result code; with a listener, RequestCallback handles errors.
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
     * Returns null for every call; setting requests go through the five-argument request above.
     */
    @Override
    protected <V, T> RequestResult<T> request(String className, GsonConverter gsonConverter, int action, Map<String, V> params, SubRequestCallback<T> listener, Boolean... showCommonErrorinfo) throws Exception {
        return null;
    }
}
