/*
 * Sends instant-messaging requests through one shared instance. Each entry point checks the
 * network and then the login state on the caller's thread, submits a task to the inherited
 * executor, and returns a RequestResult around that task's Future. Inside the task, a fresh
 * Retrofit RestAdapter is built over the shared OkHttp client, and an action id from string
 * resources picks which IMApi method runs. When a listener is given, the call is asynchronous and
 * the Result only carries a RequestCallback. Without a listener, the call blocks on the worker
 * thread and its Result is returned, with an optional error toast.
 */
package com.elvania.crm.retrofit.http;

import androidx.annotation.NonNull;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.ProgressMultipartTypedOutput;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.IMApi;
import com.elvania.crm.retrofit.callback.RequestCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.converter.FileConverter;
import com.elvania.crm.retrofit.interceptor.CommonRequestInterceptor;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class IMProxy extends BaseRequestProxy {

    /**
     * Since true & x equals x, full Retrofit logging here follows BaseRequestProxy.debug exactly.
     * This static field hides the parent's field of the same name inside this class.
     */
    protected static boolean debug = true & BaseRequestProxy.debug;
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Private, so the only instance is the one the holder below creates.
     */
    private IMProxy() {
    }

    /**
     * The holder is initialised on the first getInstance call, so the instance is built lazily. By
     * JVM class-initialisation rules it is built only once, even when threads race on that first
     * call.
     */
    private static class Holder {

        static final IMProxy instance = new IMProxy();
    }

    public static IMProxy getInstance() {
        return Holder.instance;
    }

    /**
     * Returns null without submitting anything when either check fails. The network check runs
     * first, so offline the login check never runs. V is the value type of the parameter map, and
     * T is the body type the given GsonConverter produces.
     */
    public <V, T> RequestResult<T> request(final GsonConverter gsonConverter, final int action,
                    final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final boolean showToast) {
        if (!checkNetwork(listener)) {
            return null;
        }
        // 检查登录状态
        if (!checkLoginCode(listener)) {
            return null;
        }
        // The adapter build and any blocking IMApi call run on executorService, not on the
        // caller's thread, and the caller reads the outcome through the returned RequestResult.
        return new RequestResult<>(executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // 按消费接口选择同步服务地址
                String url = action != R.string.act_im_consume_by_groupid ? Config.getAccessUrl() : Config.getImSynUrl();
                // A new adapter per call lets the endpoint chosen above and the caller's converter
                // apply to this request alone. The interceptor and okClient are the shared fields
                // inherited from BaseRequestProxy.
                IMApi api = new RestAdapter.Builder()
                                .setEndpoint(url)
                                .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                                .setRequestInterceptor(interceptor)
                                .setConverter(gsonConverter)
                                .setClient(okClient)
                                .build()
                                .create(IMApi.class);
                Result<T> result = null;
                RequestCallback<T> callback = null;
                // With a listener, the async IMApi methods return nothing, so result starts as an
                // empty placeholder holding the callback, and the real outcome reaches the
                // listener through RequestCallback. showToast goes into that callback rather than
                // into the check at the end.
                if (listener != null) {
                    callback = new RequestCallback<>(listener, showToast);
                    result  = new Result<>();
                    result.setRequestCallback(callback);
                }
                // Each case calls the async variant when a listener exists and the blocking
                // variant otherwise. An action without a case sends nothing: result stays null
                // without a listener, or stays the unfilled placeholder with one.
                switch (action) {
                    // Sent to the sync url chosen above.
                    case R.string.act_im_consume_by_groupid: {
                        if (listener != null) {
                            api.consumeByGroupId(paramsMap, callback);
                        } else {
                            result = api.consumeByGroupId(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_jms_im_get_online_user: {
                        if (listener != null) {
                            api.getOnlineUser(paramsMap, callback);
                        } else {
                            result = api.getOnlineUser(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_jms_im_send: {
                        if (listener != null) {
                            api.sendMessage(paramsMap, callback);
                        } else {
                            result = api.sendMessage(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_jms_im_login: {
                        if (listener != null) {
                            api.login(paramsMap, callback);
                        } else {
                            result = api.login(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_jms_im_close: {
                        if (listener != null) {
                            api.logout(paramsMap, callback);
                        } else {
                            result = api.logout(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_jms_group_created: {
                        if (listener != null) {
                            api.notifyGroupCreated(paramsMap, callback);
                        } else {
                            result = api.notifyGroupCreated(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_jms_group_member_changed: {
                        if (listener != null) {
                            api.notifyGroupMemberChanged(paramsMap, callback);
                        } else {
                            result = api.notifyGroupMemberChanged(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_jms_group_removed: {
                        if (listener != null) {
                            api.removeGroup(paramsMap, callback);
                        } else {
                            result = api.removeGroup(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_group_get_all_group_by_self: {
                        if (listener != null) {
                            api.getAllGroupBySelf(paramsMap, callback);
                        } else {
                            result = api.getAllGroupBySelf(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_group_get_user_by_group_id: {
                        if (listener != null) {
                            api.getUserByGroupId(paramsMap, callback);
                        } else {
                            result = api.getUserByGroupId(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_group_get_history_list: {
                        if (listener != null) {
                            api.getHistoryList(paramsMap, callback);
                        } else {
                            result = api.getHistoryList(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_group_get_history_message: {
                        if (listener != null) {
                            api.getHistoryMessage(paramsMap, callback);
                        } else {
                            result = api.getHistoryMessage(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_group_add: {
                        if (listener != null) {
                            api.addGroup(paramsMap, callback);
                        } else {
                            result = api.addGroup(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_group_add_users: {
                        if (listener != null) {
                            api.addUsers(paramsMap, callback);
                        } else {
                            result = api.addUsers(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_group_update_name: {
                        if (listener != null) {
                            api.updateSubjectForGroup(paramsMap, callback);
                        } else {
                            result = api.updateSubjectForGroup(paramsMap);
                        }
                        break;
                    }
                    case R.string.act_im_address_book_get_depart_full_info: {
                        if (listener != null) {
                            api.getDepartFullInfo(paramsMap, callback);
                        } else {
                            result = api.getDepartFullInfo(paramsMap);
                        }
                        break;
                    }
                }
                // Only the blocking path toasts here, since with a listener result is just the
                // placeholder. For example, errorMsg "timeout" with result code 500 shows
                // "timeout(500)", while a message StringUtils.hasLength rejects shows nothing.
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg + "(" + result.getResultCode() + ")");
                    }
                }
                // Ends up as the Future's value: the placeholder, the blocking call's Result, or
                // null.
                return result;
            }
        }));
    }

    /**
     * IM文件下载请求
     */
    protected <V> RequestResult<File> downoad(final int action, final Map<String, V> paramsMap,
                    @NonNull final File destFile,final ProgressListener progressListener, final SubRequestCallback<File> listener,
                    final boolean showToast) {
        // Uses the same network-then-login gating as request and returns null when either fails.
        // destFile is required because it goes straight into the FileConverter that writes the
        // response.
        if (!checkNetwork(listener))
            return null;
        // 检查登录状态
        if (!checkLoginCode(listener))
            return null;
        // 提交请求
        return new RequestResult<>(executorService.submit(new Callable<Result<File>>() {
            @Override
            public Result<File> call() throws Exception {
                // Always uses the access URL. When debugging it logs only headers and arguments,
                // which leaves the file body out of the log. It builds its own
                // CommonRequestInterceptor instead of using the shared interceptor. FileConverter
                // gets destFile and progressListener, so this converter, not Gson, turns the
                // response into the File result.
                IMApi api = new RestAdapter.Builder()
                                .setEndpoint(Config.getAccessUrl())
                                .setLogLevel(debug ? RestAdapter.LogLevel.HEADERS_AND_ARGS : RestAdapter.LogLevel.NONE)
                                .setRequestInterceptor(new CommonRequestInterceptor())
                                .setConverter(new FileConverter(destFile, progressListener))
                                .setClient(okClient)
                                .build()
                                .create(IMApi.class);
                Result<File> result = null;
                RequestCallback<File> callback = null;
                if (listener != null) {
                    callback = new RequestCallback<>(listener, showToast);
                    result  = new Result<>();
                    result.setRequestCallback(callback);
                }
                // Only act_im_jms_im_download sends a request. Any other action yields null, or
                // the unfilled placeholder when a listener was given.
                if (action == R.string.act_im_jms_im_download) {
                    if (listener != null)
                        api.download(paramsMap, callback);
                    else
                        result = api.download(paramsMap);
                }
                // Same blocking-path toast rule as in request: message followed by the result code
                // in parentheses.
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg))
                        Utils.showToast(errorMsg + "(" + result.getResultCode() + ")");
                }
                return result;
            }
        }));
    }

    /**
     * 上传请求
     */
    @Override
    protected <V, T> RequestResult<T> upload(final GsonConverter gsonConverter, final int action, @NonNull final Map<String, V> partsMap,
                    final String description, final ProgressListener progressListener, final SubRequestCallback<T> listener,
                    final boolean showToast) throws Exception {
        // An empty partsMap throws on the caller's thread, but only after both checks pass. So a
        // caller who is offline or not logged in gets null rather than this exception.
        if (!checkNetwork(listener))
            return null;
        // 检查登录状态
        if (!checkLoginCode(listener))
            return null;
        if (partsMap.size() < 1)
            throw new Exception("No file to upload exception");
        // 提交请求
        return new RequestResult<>(executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // A fresh random boundary is made per upload and used twice below: once in the
                // Content-Type header the interceptor adds, and once in the multipart body writer.
                // The two must carry the same string or the body's parts cannot be split.
                String boundary = UUID.randomUUID().toString();
                IMApi api = new RestAdapter.Builder()
                                .setEndpoint(Config.getAccessUrl())
                                .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                                .setRequestInterceptor(new CommonRequestInterceptor("multipart/form-data; boundary=" + boundary))
                                .setClient(okClient)
                                .setConverter(gsonConverter)
                                .setMultipartTypedOutput(new ProgressMultipartTypedOutput(boundary,
                                                "imFile", progressListener))
                                .build()
                                .create(IMApi.class);
                Result<T> result = null;
                RequestCallback<T> callback = null;
                if (listener != null) {
                    callback = new RequestCallback<>(listener, showToast);
                    result  = new Result<>();
                    result.setRequestCallback(callback);
                }
                // Only act_im_jms_im_upload sends a request. description travels as its own
                // argument next to the parts map, and any other action yields null or the
                // placeholder.
                if (action == R.string.act_im_jms_im_upload) {
                    if (listener != null)
                        api.upload(partsMap, description, callback);
                    else
                        result = api.upload(partsMap, description);
                }
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg))
                        Utils.showToast(errorMsg + "(" + result.getResultCode() + ")");
                }
                return result;
            }
        }));
    }

    /**
     * Always returns null without sending anything. IM traffic in this class goes through the
     * converter-based request, downoad and upload methods.
     */
    @Override
    public <V, T> RequestResult<T> request(String url, GsonConverter converter, int action, Map<String, V> paramsMap, SubRequestCallback<T> listener, Boolean... flags){
        return null;
    }
}
