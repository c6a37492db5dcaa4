/*
 * Sends one of four file requests of its API (getUploadToken, checkFileUpload, addDownloadLog,
 * batchUploadLogs), chosen by an action string-resource id, as a task on the shared
 * executorService. Before submitting, it requires both checkNetwork and checkLoginCode to pass.
 * The task targets Config.getAccessUrl() and uses the inherited interceptor. It wraps the callback
 * first and then switches on action, so one path serves all four calls. With a callback the call
 * runs asynchronously and the Future holds a placeholder; without one it blocks and returns the
 * server's Result.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.QiniuFileApi;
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

public final class QiniuFileProxy extends BaseRequestProxy
{
    /**
     * Copied once from HttpRequestProxy.debug, not BaseRequestProxy.debug, when this class is
     * initialized; & true keeps the value unchanged.
     */
    protected static boolean debug = HttpRequestProxy.debug & true;
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Returns null with no task submitted if either check fails. The network is checked first, so
     * checkLoginCode is never consulted when there is no network.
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
            // The adapter is built per request on the executor thread, so Config.getAccessUrl() is
            // read at send time rather than at submit time.
            public Result<T> call() throws Exception
            {
                // 生成请求API
                QiniuFileApi api =
                    new RestAdapter.Builder().setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE).setRequestInterceptor(interceptor)
                        .setConverter(converter).setClient(okClient).build().create(QiniuFileApi.class);

                // 生成请求任务, 对回调函数进行包装
                RequestCallback<T> c = null;
                Result<T> result = null;
                // The wrapper is made before the switch so that every case can pass the same c to
                // its asynchronous method.
                if (callback != null)
                {
                    c = new RequestCallback<T>(callback, isShowLoading);
                    result = new Result<T>();
                    result.setRequestCallback(c);
                }

                // 根据Action值调用对应的CRUD方法
                switch (action)
                {
                    // An action id outside these four sends nothing. It leaves result as the empty
                    // placeholder when a callback was given, or null otherwise.
                    case R.string.get_upload_token:
                        if (callback != null)
                            api.getUploadToken(params, c);
                        else
                            result = api.getUploadToken(params);
                        break;
                    case R.string.action_check_file_upload:
                        if (callback != null)
                            api.checkFileUpload(params, c);
                        else
                            result = api.checkFileUpload(params);
                        break;
                    case R.string.action_add_download_log:
                        if (callback != null)
                            api.addDownloadLog(params, c);
                        else
                            result = api.addDownloadLog(params);
                        break;
                    case R.string.batch_add_upload_log:
                        if (callback != null)
                            api.batchUploadLogs(params, c);
                        else
                            result = api.batchUploadLogs(params);
                        break;
                }

                // 检测请求结果
                if (callback == null && result != null && isShowLoading)
                {
                    // This is for the synchronous path only. A message "timeout" with result code
                    // 5 is shown as "timeout(5)".
                    String resultMessage = result.getErrorMsg();

                    if (StringUtils.hasLength(resultMessage))
                    {
                        String codeMessage = String.valueOf(result.getResultCode());
                        Utils.showToast(resultMessage.concat("(").concat(codeMessage).concat(")"));
                    }
                }
                // With a callback, this is the placeholder, and the real response reaches c.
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
