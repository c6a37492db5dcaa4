/*
 * Sends follow-up (trail) requests through a Retrofit 1 `TrailApi`, mapping each action resource
 * id to one API method. After the inherited network and login checks pass, a task is queued on the
 * shared executor. The task builds the adapter with the shared interceptor and the given Gson
 * converter, then calls either the callback overload or the blocking overload. That choice depends
 * only on whether a listener was supplied. The caller receives a `RequestResult` wrapping the
 * task's future, or null when a check fails.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.TrailApi;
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

public class TrailProxy extends BaseRequestProxy {
    /**
     * Unlike the other proxies, this flag comes from `HttpRequestProxy.debug`; `& true` leaves
     * that value unchanged.
     */
    protected static boolean debug = HttpRequestProxy.debug & true;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     *
     * listener not null：异步
     * listener null：同步
     */
    protected <V, T> RequestResult<T> request(final GsonConverter gsonConverter, final int action,
                                              final Map<String, V> paramsMap, final SubRequestCallback<T> listener,
                                              final boolean showToast) {
        // A failed check returns null before anything is submitted, so callers must handle a null
        // `RequestResult`.
        if (!checkNetwork(listener)) {
            return null;
        }

        if (!checkLoginCode(listener)) {
            return null;
        }

        // The adapter build and the API call below both run on the executor thread. Exceptions
        // from the blocking overload surface, wrapped, from `Future.get()`.
        Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // The endpoint comes from `Config.getAccessUrl()` at execution time, so queued
                // requests use whatever URL is current when they run.
                TrailApi trailApi = new RestAdapter.Builder()
                        .setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(interceptor)
                        .setConverter(gsonConverter)
                        .setClient(okClient) // 网络链接使用OkHttp
                        .build()
                        .create(TrailApi.class);

                // In asynchronous mode this placeholder `Result` only holds the callback and is
                // what the future returns; the real response goes to the listener. In synchronous
                // mode it starts null and takes the API's return value.
                RequestCallback<T> requestCallback = null;
                Result<T> ltResult = null;
                if (listener != null) {
                    requestCallback = new RequestCallback<T>(listener, showToast);
                    ltResult = new Result<T>();
                    ltResult.setRequestCallback(requestCallback);
                }

                // Each case calls the callback overload or the blocking overload of one `TrailApi`
                // method with `paramsMap` unchanged. An unmatched action sends no request and
                // leaves the placeholder or null as the result.
                switch (action) {
                    case R.string.action_trail_list: { // 跟单列表
                        if (listener != null) {
                            trailApi.trailListSeasPool(paramsMap, requestCallback);
                        } else {
                            ltResult = trailApi.trailListSeasPool(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_trail_transfer: { // 跟单:转移
                        if (listener != null) {
                            trailApi.trailTransferSeasPool(paramsMap, requestCallback);
                        } else {
                            ltResult = trailApi.trailTransferSeasPool(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_trail_transferUpdateMineCus: { //转移并更新我的客户
                        if (listener != null) {
                            trailApi.trailTransferUpdateMineCus(paramsMap, requestCallback);
                        } else {
                            ltResult = trailApi.trailTransferUpdateMineCus(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_trail_transfernewcusCon: { //创建新联系人
                        if (listener != null) {
                            trailApi.trailTransferNewCusCon(paramsMap, requestCallback);
                        } else {
                            ltResult = trailApi.trailTransferNewCusCon(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_trail_transfer_pre: { // 转移前查询
                        if (listener != null) {
                            trailApi.trailTransferPreSeasPool(paramsMap, requestCallback);
                        } else {
                            ltResult = trailApi.trailTransferPreSeasPool(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_trail_detail: { // 详情
                        if (listener != null) {
                            trailApi.trailDetailSeasPool(paramsMap, requestCallback);
                        } else {
                            ltResult = trailApi.trailDetailSeasPool(paramsMap);
                        }
                        break;
                    }


                    case R.string.action_create_trail: { //创建跟进
                        if (listener != null) {
                            trailApi.savaTrailSeasPool(paramsMap, requestCallback);
                        } else {
                            ltResult = trailApi.savaTrailSeasPool(paramsMap);
                        }
                        break;
                    }

                    case R.string.action_trail_del: { //删除放弃的跟进单
                        if (listener != null) {
                            trailApi.trailDelSeasPool(paramsMap, requestCallback);
                        } else {
                            ltResult = trailApi.trailDelSeasPool(paramsMap);
                        }
                        break;
                    }


                    case R.string.action_trail_loadFeeds: { //展示查询事件动态
                        if (listener != null) {
                            trailApi.trailLoadFeedsSeasPool(paramsMap, requestCallback);
                        } else {
                            ltResult = trailApi.trailLoadFeedsSeasPool(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_trail_checkcustometype: { //检验客户类型
                        if (listener != null) {
                            trailApi.trailCheckCustomeType(paramsMap, requestCallback);
                        } else {
                            ltResult = trailApi.trailCheckCustomeType(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_update_trail: { //修改
                        if (listener != null) {
                            trailApi.trailUpdate(paramsMap, requestCallback);
                        } else {
                            ltResult = trailApi.trailUpdate(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_trail_createView: { //创建
                        if (listener != null) {
                            trailApi.trailCreateViewSeasPool(paramsMap, requestCallback);
                        } else {
                            ltResult = trailApi.trailCreateViewSeasPool(paramsMap);
                        }
                        break;
                    }
                }

                // The toast is limited to synchronous mode with `showToast` set and a non-empty
                // message, formatted as message followed by the code in parentheses.
                if (listener == null && ltResult != null && showToast) {
                    String message = ltResult.getErrorMsg();
                    if (StringUtils.hasLength(message)) {
                        Utils.showToast(message + "(" + ltResult.getResultCode() + ")");
                    }
                }

                // Null here means synchronous mode with an unmatched action.
                return ltResult;
            }

        });
        return new RequestResult<T>(future);
    }

    /**
     * This overload always returns null without using its arguments.
     */
    @Override
    protected <V, T> RequestResult<T> request(String url, GsonConverter gsonConverter, int action,
                                              Map<String, V> paramsMap, SubRequestCallback<T> listener, Boolean... dataFly) throws Exception {
        return null;
    }

}
