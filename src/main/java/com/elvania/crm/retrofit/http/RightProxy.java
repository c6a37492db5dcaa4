/*
 * Sends one of three RightApi lookups (getDepartManagerRightByUserId, getRightByUserId,
 * getManageredUsers), chosen by an action string-resource id, as a task on the shared
 * executorService. checkNetwork and then checkLoginCode must pass before anything is submitted.
 * The task builds an adapter for Config.getAccessUrl() with the inherited interceptor, wraps any
 * callback, and switches on action. Unlike the other proxies here, the class is not final.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.RightApi;
import com.elvania.crm.retrofit.callback.RequestCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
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
 * 类描述：权限管理代理类
 * 
 */
public class RightProxy extends BaseRequestProxy
{
    /**
     * Copied once from HttpRequestProxy.debug at class initialization; & true keeps the value as
     * is.
     */
    protected static boolean debug = HttpRequestProxy.debug & true;
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Returns null and submits no task when either check fails; checkLoginCode runs only after
     * checkNetwork passes.
     */
    protected <V, T> RequestResult<T> request(final GsonConverter converter, final int action, final Map<String, V> params,
        final SubRequestCallback<T> callback, final boolean isShowLoading)
    {
        // 检测当前网络环境是否可用
        if (!this.checkNetwork(callback)) return null;

        // 检测当前用户是否登录
        if (!this.checkLoginCode(callback)) return null;

        // 生成请求任务, 对回调函数进行包装
        return new RequestResult<T>(executorService.submit(new Callable<Result<T>>()
        {
            // The adapter is rebuilt on the executor thread for each request, reading
            // Config.getAccessUrl() at that moment.
            public Result<T> call() throws Exception
            {
                // 生成请求API
                RightApi api =
                    new RestAdapter.Builder().setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE).setRequestInterceptor(interceptor)
                        .setConverter(converter).setClient(okClient).build().create(RightApi.class);

                // 生成请求任务, 对回调函数进行包装
                RequestCallback<T> c = null;
                Result<T> result = null;
                // With a callback, the wrapper c is shared by whichever case runs, and the Future
                // later yields the empty Result that carries it.
                if (callback != null)
                {
                    c = new RequestCallback<T>(callback, isShowLoading);
                    result = new Result<T>();
                    result.setRequestCallback(c);
                }

                // 根据Action值调用对应的CRUD方法
                switch (action)
                {
                    // An unmatched action sends nothing. The Future then yields the placeholder if
                    // a callback was given, or null if not.
                    case R.string.action_crmRight_getDepartManagerRightByUserId:
                        if (callback != null)
                            api.getDepartManagerRightByUserId(params, c);
                        else
                            result = api.getDepartManagerRightByUserId(params);
                        break;
                    case R.string.action_crmRight_getRightByUserId:
                        if (callback != null)
                            api.getRightByUserId(params, c);
                        else
                            result = api.getRightByUserId(params);
                        break;
                    case R.string.action_crmRight_getManageredUsers:
                        if (callback != null)
                            api.getManageredUsers(params, c);
                        else
                            result = api.getManageredUsers(params);
                        break;
                }

                // 检测请求结果
                if (callback == null && result != null && isShowLoading)
                {
                    // This is for the blocking path with isShowLoading only. A message "denied"
                    // with result code 4 is toasted as "denied(4)".
                    String resultMessage = result.getErrorMsg();

                    if (StringUtils.hasLength(resultMessage))
                    {
                        String codeMessage = String.valueOf(result.getResultCode());
                        Utils.showToast(resultMessage.concat("(").concat(codeMessage).concat(")"));
                    }
                }
                // On the blocking path, a failure thrown by the API call escapes call() and is
                // stored in the Future instead of reaching this return.
                return result;
            }
        }));
    }

    @Override
    protected <V, T> RequestResult<T> request(String tag, GsonConverter converter, int action, Map<String, V> params,
        SubRequestCallback<T> callback, Boolean... isShowLoading) throws Exception
    {
        return null;
    }
}
