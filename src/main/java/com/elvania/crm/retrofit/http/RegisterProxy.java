/*
 * Sends the three RegisterApi calls (getRegisterIdentifycode, register and initComponyInfo), each
 * as a task on the shared executorService. The boolean-flag request maps an action string-resource
 * id to one private method. That method runs checkNetwork and then submits a Callable, which
 * builds a RestAdapter against Config.Web.getUrl() and sends the call. The first two methods
 * attach a fresh NoCodeRequestInterceptor, while initComponyInfo uses the inherited interceptor.
 * None of them calls checkLoginCode. A non-null callback makes the request asynchronous behind a
 * placeholder Result; a null one makes the task block and return the server's Result.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.RegisterApi;
import com.elvania.crm.retrofit.callback.RequestCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.interceptor.NoCodeRequestInterceptor;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;
import retrofit.converter.GsonConverter;

/**
 * 
 * 类描述：注册代理类
 * 
 */
public final class RegisterProxy extends BaseRequestProxy
{
    /**
     * Copied once from BaseRequestProxy.debug at class initialization; & true does not change it.
     * It selects FULL or NONE logging for every adapter built here.
     */
    protected static boolean debug = BaseRequestProxy.debug & true;
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Any action id other than the three below returns null without checking the network or
     * sending anything.
     */
    protected <V, T> RequestResult<T> request(final GsonConverter converter, final int action, final Map<String, V> params,
        final SubRequestCallback<T> callback, final boolean isShowLoading)
    {
        RequestResult<T> result = null;
        switch (action)
        {
            case R.string.action_get_code:
                result = this.getIdentifyCode(converter, params, callback, isShowLoading);
                break;
            case R.string.action_register:
                result = this.register(converter, params, callback, isShowLoading);
                break;
            case R.string.action_init_company_info:
                result = this.initComponyInfo(converter, params, callback, isShowLoading);
                break;
        }
        return result;
    }

    @Override
    protected <V, T> RequestResult<T> request(String tag, GsonConverter converter, int action, Map<String, V> params,
        SubRequestCallback<T> callback, Boolean... isShowLoading) throws Exception
    {
        return null;
    }

    /**
     * Returns null when checkNetwork(callback) fails. Otherwise it returns at once with a
     * RequestResult wrapping the task's Future.
     */
    private <V, T> RequestResult<T> getIdentifyCode(final GsonConverter converter, final Map<String, V> params,
        final SubRequestCallback<T> callback, final boolean isShowLoading)
    {
        // 检测当前网络环境是否可用
        if (!this.checkNetwork(callback)) return null;

        // 生成请求任务, 对回调函数进行包装
        return new RequestResult<T>(executorService.submit(new Callable<Result<T>>()
        {
            // Executes on the executor thread, building a fresh adapter and RegisterApi proxy for
            // this one request.
            public Result<T> call() throws Exception
            {
                // 生成请求API
                RegisterApi api =
                    new RestAdapter.Builder().setEndpoint(Config.Web.getUrl())
                        .setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE)
                        .setRequestInterceptor(new NoCodeRequestInterceptor()).setConverter(converter).setClient(okClient)
                        .build().create(RegisterApi.class);

                // 生成请求任务, 对回调函数进行包装
                Result<T> result = null;
                // Retrofit 1 picks the mode by signature. The Callback overload returns
                // immediately and reports to c, leaving the empty Result as the Future's value.
                // The plain overload blocks here, and its failures propagate out of call() into
                // the Future.
                if (callback != null)
                {
                    RequestCallback<T> c = new RequestCallback<T>(callback, isShowLoading);
                    result = new Result<T>();
                    result.setRequestCallback(c);
                    api.getRegisterIdentifycode(params, c);
                } else
                    result = api.getRegisterIdentifycode(params);

                // 检测请求结果
                if (callback == null && result != null && isShowLoading)
                {
                    String resultMessage = result.getErrorMsg();

                    // This runs only without a callback and with isShowLoading true. For example,
                    // the message "exists" with result code 7 shows "exists(7)". A message that
                    // StringUtils.hasLength rejects shows nothing.
                    if (StringUtils.hasLength(resultMessage))
                    {
                        String codeMessage = String.valueOf(result.getResultCode());
                        Utils.showToast(resultMessage.concat("(").concat(codeMessage).concat(")"));
                    }
                }
                return result;
            }
        }));
    }

    /**
     * Same pattern as getIdentifyCode, but sends register with the same NoCodeRequestInterceptor
     * and endpoint.
     */
    private <V, T> RequestResult<T> register(final GsonConverter converter, final Map<String, V> params,
        final SubRequestCallback<T> callback, final boolean isShowLoading)
    {
        // 检测当前网络环境是否可用
        if (!this.checkNetwork(callback)) return null;

        // 生成请求任务, 对回调函数进行包装
        return new RequestResult<T>(executorService.submit(new Callable<Result<T>>()
        {
            // This task is independent of any code-request task: no ordering between them is
            // enforced here.
            public Result<T> call() throws Exception
            {
                // 生成请求API
                RegisterApi api =
                    new RestAdapter.Builder().setEndpoint(Config.Web.getUrl())
                        .setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE)
                        .setRequestInterceptor(new NoCodeRequestInterceptor()).setConverter(converter).setClient(okClient)
                        .build().create(RegisterApi.class);

                // 生成请求任务, 对回调函数进行包装
                Result<T> result = null;
                if (callback != null)
                {
                    RequestCallback<T> c = new RequestCallback<T>(callback, isShowLoading);
                    result = new Result<T>();
                    result.setRequestCallback(c);
                    api.register(params, c);
                } else
                    result = api.register(params);

                // 检测请求结果
                if (callback == null && result != null && isShowLoading)
                {
                    String resultMessage = result.getErrorMsg();

                    if (StringUtils.hasLength(resultMessage))
                    {
                        String codeMessage = String.valueOf(result.getResultCode());
                        Utils.showToast(resultMessage.concat("(").concat(codeMessage).concat(")"));
                    }
                }
                return result;
            }
        }));
    }

    /**
     * Differs from register only in the interceptor. It passes the inherited interceptor field
     * instead of a new NoCodeRequestInterceptor, while still skipping checkLoginCode and using
     * Config.Web.getUrl().
     */
    private <V, T> RequestResult<T> initComponyInfo(final GsonConverter converter, final Map<String, V> params,
        final SubRequestCallback<T> callback, final boolean isShowLoading)
    {
        // 检测当前网络环境是否可用
        if (!this.checkNetwork(callback)) return null;

        // 生成请求任务, 对回调函数进行包装
        return new RequestResult<T>(executorService.submit(new Callable<Result<T>>()
        {
            public Result<T> call() throws Exception
            {
                // 生成请求API
                RegisterApi api =
                    new RestAdapter.Builder().setEndpoint(Config.Web.getUrl())
                        .setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE).setRequestInterceptor(interceptor)
                        .setConverter(converter).setClient(okClient).build().create(RegisterApi.class);

                // 生成请求任务, 对回调函数进行包装
                Result<T> result = null;
                // The callback path returns the placeholder carrying c, and the synchronous path
                // returns initComponyInfo's result.
                if (callback != null)
                {
                    RequestCallback<T> c = new RequestCallback<T>(callback, isShowLoading);
                    result = new Result<T>();
                    result.setRequestCallback(c);
                    api.initComponyInfo(params, c);
                } else
                    result = api.initComponyInfo(params);

                // 检测请求结果
                if (callback == null && result != null && isShowLoading)
                {
                    String resultMessage = result.getErrorMsg();

                    if (StringUtils.hasLength(resultMessage))
                    {
                        String codeMessage = String.valueOf(result.getResultCode());
                        Utils.showToast(resultMessage.concat("(").concat(codeMessage).concat(")"));
                    }
                }
                // This may be null only on the synchronous path, when the API call itself returns
                // null.
                return result;
            }
        }));
    }
}
