/*
 * Sends the three PasswordResetApi calls (getIdentifyCodeForPwdReset, validateIdentifyCode and
 * reset), each as a task on the shared executorService. The boolean-flag request maps an action
 * string-resource id to one private method. That method runs checkNetwork and then submits a
 * Callable, which builds a Retrofit RestAdapter against Config.Web.getUrl() with a fresh
 * NoCodeRequestInterceptor and the caller's converter. Inside the task, a non-null
 * SubRequestCallback makes the call asynchronous and yields a placeholder Result, while a null
 * callback makes it block and yield the server's Result. None of the three methods calls
 * checkLoginCode first.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.PasswordResetApi;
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
 * 类描述：密码重置代理类
 * 
 */
public final class PasswordResetProxy extends BaseRequestProxy
{
    /**
     * Copied once from BaseRequestProxy.debug when this class is initialized, since & true leaves
     * a boolean unchanged. Later changes to the base flag do not reach it unless this field is set
     * too. It is read each time a RestAdapter is built, to pick FULL or NONE logging.
     */
    protected static boolean debug = BaseRequestProxy.debug & true;
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    
    /**
     * Dispatches on the action id. Only the three resource ids below are handled; any other id
     * returns null without a network check or a request. Whatever the chosen method returns is
     * passed straight through, including its null when the network check fails.
     */
    protected <V, T> RequestResult<T> request(final GsonConverter converter, final int action, final Map<String, V> params,
        final SubRequestCallback<T> callback, final boolean isShowLoading)
    {
        RequestResult<T> result = null;
        switch (action)
        {
            case R.string.action_validate_account:
                result = this.getIdentifyCode(converter, params, callback, isShowLoading);
                break;
            case R.string.action_validate_code:
                result = this.validateIdentifyCode(converter, params, callback, isShowLoading);
                break;
            case R.string.action_reset_password:
                result = this.reset(converter, params, callback, isShowLoading);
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
     * Returns null and sends nothing when checkNetwork(callback) fails. Otherwise it returns a
     * RequestResult around the Future of the submitted task, so the caller regains control before
     * the request is even built.
     */
    private <V, T> RequestResult<T> getIdentifyCode(final GsonConverter converter, final Map<String, V> params,
        final SubRequestCallback<T> callback, final boolean isShowLoading)
    {
        // 检测当前网络环境是否可用
        if (!this.checkNetwork(callback)) return null;

        // 生成请求任务, 对回调函数进行包装
        return new RequestResult<T>(executorService.submit(new Callable<Result<T>>()
        {
            // Runs on an executorService thread. A new RestAdapter and API proxy are built for
            // every request, so Config.Web.getUrl() and debug are read anew each time.
            public Result<T> call() throws Exception
            {
                // 生成请求API
                PasswordResetApi api =
                    new RestAdapter.Builder().setEndpoint(Config.Web.getUrl())
                        .setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE)
                        .setRequestInterceptor(new NoCodeRequestInterceptor()).setConverter(converter).setClient(okClient)
                        .build().create(PasswordResetApi.class);

                // 生成请求任务, 对回调函数进行包装
                Result<T> result = null;
                // With a callback, Retrofit 1's Callback-taking method returns at once and later
                // delivers the response to c, so the Future yields only the empty Result holding
                // c. Without one, the synchronous method blocks this thread and returns the
                // converted body; a failure there is thrown out of call() and kept in the Future.
                if (callback != null)
                {
                    RequestCallback<T> c = new RequestCallback<T>(callback, isShowLoading);
                    result = new Result<T>();
                    result.setRequestCallback(c);
                    api.getIdentifyCodeForPwdReset(params, c);
                } else
                    result = api.getIdentifyCodeForPwdReset(params);

                // 检测请求结果
                if (callback == null && result != null && isShowLoading)
                {
                    String resultMessage = result.getErrorMsg();

                    // This is reached only on the synchronous path with isShowLoading true and a
                    // non-null result. For example, the message "expired" with result code 3
                    // becomes the toast "expired(3)". When StringUtils.hasLength rejects the
                    // message, no toast appears.
                    if (StringUtils.hasLength(resultMessage))
                    {
                        String codeMessage = String.valueOf(result.getResultCode());
                        Utils.showToast(resultMessage.concat("(").concat(codeMessage).concat(")"));
                    }
                }
                // This is the placeholder on the callback path, or the server's Result, possibly
                // null, on the synchronous path.
                return result;
            }
        }));
    }

    /**
     * Same flow as getIdentifyCode but sends validateIdentifyCode. Here the submission sits in a
     * try block, so a failed submit is logged and gives null, just as a failed network check does.
     */
    private <V, T> RequestResult<T> validateIdentifyCode(final GsonConverter converter, final Map<String, V> params,
        final SubRequestCallback<T> callback, final boolean isShowLoading)
    {
        // 检测当前网络环境是否可用
        if (!this.checkNetwork(callback)) return null;

        // 生成请求任务, 对回调函数进行包装
        try
        {
            return new RequestResult<T>(executorService.submit(new Callable<Result<T>>()
            {
                public Result<T> call() throws Exception
                {
                    // 生成请求API
                    PasswordResetApi api =
                        new RestAdapter.Builder().setEndpoint(Config.Web.getUrl())
                            .setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE)
                            .setRequestInterceptor(new NoCodeRequestInterceptor()).setConverter(converter)
                            .setClient(okClient).build().create(PasswordResetApi.class);
                    // 生成请求任务, 对回调函数进行包装
                    Result<T> result = null;
                    if (callback != null)
                    {
                        RequestCallback<T> c = new RequestCallback<T>(callback, isShowLoading);
                        result = new Result<T>();
                        result.setRequestCallback(c);
                        api.validateIdentifyCode(params, c);
                    } else
                        result = api.validateIdentifyCode(params);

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
        catch (Exception e)
        {
            // Only exceptions from building or submitting the task land here, for example a
            // RejectedExecutionException from a shut-down executor. An exception inside call() is
            // held in the Future and surfaces from its get.
            logger.error(Utils.getStackTrace(e).toString());
        }
        return null;
    }

    /**
     * Same flow as getIdentifyCode, ending in PasswordResetApi.reset. A null return means no task
     * was submitted.
     */
    private <V, T> RequestResult<T> reset(final GsonConverter converter, final Map<String, V> params,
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
                PasswordResetApi api =
                    new RestAdapter.Builder().setEndpoint(Config.Web.getUrl())
                        .setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE)
                        .setRequestInterceptor(new NoCodeRequestInterceptor()).setConverter(converter).setClient(okClient)
                        .build().create(PasswordResetApi.class);

                // 生成请求任务, 对回调函数进行包装
                Result<T> result = null;
                if (callback != null)
                {
                    RequestCallback<T> c = new RequestCallback<T>(callback, isShowLoading);
                    result = new Result<T>();
                    result.setRequestCallback(c);
                    api.reset(params, c);
                } else
                    result = api.reset(params);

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
}
