/*
 * Sends the schedule and task requests to the server through a Retrofit 1 `ScheduleApi`, mapping
 * each action resource id to one API method. Each entry point first runs the inherited network and
 * login-code checks; if either fails it returns null and no work is queued. Otherwise it submits a
 * task to the shared `executorService`, and the caller gets a `RequestResult` around the `Future`.
 * Inside the task the adapter is built fresh, then the request is sent. With a listener it goes
 * out asynchronously through a `RequestCallback`; without one it runs synchronously and its
 * `Result` is returned. Plain requests, file download and multipart upload differ in converter,
 * interceptor and log level.
 */
package com.elvania.crm.retrofit.http;

import androidx.annotation.NonNull;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.ProgressMultipartTypedOutput;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.ScheduleApi;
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
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Holds no per-request state of its own, so one instance can serve many calls. Every call builds
 * its own adapter from the inherited client, interceptor and executor.
 */
public class ScheduleProxy extends BaseRequestProxy {
    /**
     * `& true` leaves the value unchanged, so this is the parent's debug flag as read when the
     * class is initialised. It picks full Retrofit logging over none.
     */
    protected static boolean debug = BaseRequestProxy.debug & true;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * `action` must be one of the `R.string` ids handled in the switch below. `paramsMap` is
     * passed unchanged as the request parameters. When `listener` is non-null, `showToast` is
     * handed to the `RequestCallback`; when it is null, `showToast` controls the error toast shown
     * after the synchronous call.
     */
    protected <V, T> RequestResult<T> request(final GsonConverter gsonConverter, final int action,
                                              final Map<String, V> paramsMap, final SubRequestCallback<T> listener,
                                              final boolean showToast) {
        // Both checks run on the caller's thread before anything is submitted. Callers must
        // therefore accept a null `RequestResult` instead of a failed future.
        if (!checkNetwork(listener)) {
            return null;
        }

        if (!checkLoginCode(listener)) {
            return null;
        }

        // Everything below runs on the executor thread, so the synchronous Retrofit calls never
        // block the caller. Any exception they throw ends the task and is rethrown, wrapped, by
        // `Future.get()`.
        Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // The endpoint is read from `Config` when the task runs, not when `request` is
                // called. A changed access URL therefore applies to requests still waiting in the
                // executor.
                ScheduleApi scheduleApi = new RestAdapter.Builder()
                        .setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(interceptor)
                        .setConverter(gsonConverter)
                        .setClient(okClient) // 网络链接使用OkHttp
                        .build()
                        .create(ScheduleApi.class);

                // In asynchronous mode the `Result` returned by the future is created here and
                // only carries the callback; it does not hold the server response, which reaches
                // the listener instead. In synchronous mode this stays null until a matching case
                // assigns the API's return value.
                RequestCallback<T> requestCallback = null;
                Result<T> subCall = null;
                if (listener != null) {
                    requestCallback = new RequestCallback<T>(listener, showToast);
                    subCall = new Result<T>();
                    subCall.setRequestCallback(requestCallback);
                }

                // An action id that matches no case sends nothing. With a listener the future
                // still yields the placeholder `Result`, whose callback is never called; without
                // one it yields null.
                switch (action) {
                    // Every case follows the same shape: the callback overload when a listener is
                    // given, otherwise the blocking overload whose `Result` replaces `subCall`.
                    case R.string.action_search_contact: { // 通讯录模糊查询
                        if (listener != null) {
                            scheduleApi.searchContact(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.searchContact(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_get_all_tags: {    // 获取所有标签
                        if (listener != null) {
                            scheduleApi.getAllTag(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.getAllTag(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_tag_update: {  // 修改标签
                        if (listener != null) {
                            scheduleApi.updateTag(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.updateTag(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_tag_add: {    // 新建标签
                        if (listener != null) {
                            scheduleApi.addTag(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.addTag(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_tag_delete: {  // 删除标签
                        if (listener != null) {
                            scheduleApi.deleteTag(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.deleteTag(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_get_task_detail: { // 任务详情
                        if (listener != null) {
                            scheduleApi.getDetail(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.getDetail(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_get_task_attachment: { // 查看任务信息附件
                        if (listener != null) {
                            scheduleApi.getAttachList(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.getAttachList(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_search_customer :{ // 获取客户信息
                        if (listener != null) {
                            scheduleApi.searchCustomer(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.searchCustomer(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_search_leads :{ // 获取线索信息
                        if (listener != null) {
                            scheduleApi.searchLeads(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.searchLeads(paramsMap);
                        }
                        break;
                    }

                    case R.string.action_task_delete: { // 单独删除任务
                        if (listener != null) {
                            scheduleApi.delete(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.delete(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_task_delete_list: { // 批量删除任务
                        if (listener != null) {
                            scheduleApi.batchDelete(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.batchDelete(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_task_get_comment: { // 获取评论列表(包括子评论列表)
                        if (listener != null) {
                            scheduleApi.getComment(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.getComment(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_task_get_task_dynamic: { // 获取动态列表
                        if (listener != null) {
                            scheduleApi.getTaskDynamic(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.getTaskDynamic(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_task_get_parents: { // 获取父任务列表
                        if (listener != null) {
                            scheduleApi.getParentTaskList(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.getParentTaskList(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_task_get_list: { // 获取任务列表
                        if (listener != null) {
                            scheduleApi.getList(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.getList(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_task_get_rel_module_datas: { // 获取关联了的模块的数据
                        if (listener != null) {
                            scheduleApi.getRelModuleDatas(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.getRelModuleDatas(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_task_get_subtask: { // 获取详情页子任务
                        if (listener != null) {
                            scheduleApi.getSubtaskList(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.getSubtaskList(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_task_add_comment: { // 添加评论
                        if (listener != null) {
                            scheduleApi.addComment(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.addComment(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_task_change_status: { // 更新任务状态
                        if (listener != null) {
                            scheduleApi.updateStatus(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.updateStatus(paramsMap);
                        }
                        break;
                    }
                    case R.string.action_task_delete_comment: { // 删除评论
                        if (listener != null) {
                            scheduleApi.deleteComment(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.deleteComment(paramsMap);
                        }
                        break;
                    }
                }

                // Only the synchronous path toasts here, since the callback handles its own toast
                // in asynchronous mode. The text joins message and code, for example message
                // "Timeout" with code 500 gives "Timeout(500)". An empty or null message shows
                // nothing.
                if (listener == null && subCall != null && showToast) {
                    String message = subCall.getErrorMsg();
                    if (StringUtils.hasLength(message)) {
                        Utils.showToast(message + "(" + subCall.getResultCode() + ")");
                    }
                }

                // Null here means synchronous mode with an unmatched action.
                return subCall;
            }

        });
        return new RequestResult<T>(future);
    }




    /**
     * Downloads to `destFile` instead of parsing JSON. The same null return on failed checks and
     * the same sync/async split as `request` apply. The only action handled is the attachment
     * download.
     */
    protected <V> RequestResult<File> download(final int action, final Map<String, V> paramsMap,
                                               @NonNull final File destFile, final ProgressListener progressListener,
                                               final SubRequestCallback<File> listener, final boolean showToast) {
        if (!checkNetwork(listener)) {
            return null;
        }

        if (!checkLoginCode(listener)) {
            return null;
        }



        Future<Result<File>> future = executorService.submit(new Callable<Result<File>>() {
            @Override
            public Result<File> call() throws Exception {
                // `FileConverter` gets the destination file and progress listener, so the response
                // body is converted into the file. A new `CommonRequestInterceptor` is used here
                // in place of the shared `interceptor`. Debug logging stops at headers and
                // arguments rather than FULL, so the file body is not logged.
                ScheduleApi scheduleApi = new RestAdapter.Builder()
                        .setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.HEADERS_AND_ARGS
                                : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(new CommonRequestInterceptor())
                        .setConverter(new FileConverter(destFile, progressListener))
                        .setClient(okClient) // 网络链接使用OkHttp
                        .build()
                        .create(ScheduleApi.class);

                RequestCallback<File> requestCallback = null;
                Result<File> subCall = null;
                if (listener != null) {
                    requestCallback = new RequestCallback<File>(listener, showToast);
                    subCall = new Result<File>();
                    subCall.setRequestCallback(requestCallback);
                }

                // Any action other than the attachment download sends no request.
                switch (action) {
                    case R.string.action_task_attach_down: { // 下载附件
                        if (listener != null) {
                            scheduleApi.download(paramsMap, requestCallback);
                        } else {
                            subCall = scheduleApi.download(paramsMap);
                        }
                        break;
                    }
                }

                if (listener == null && subCall != null && showToast) {
                    String message = subCall.getErrorMsg();
                    if (StringUtils.hasLength(message)) {
                        Utils.showToast(message + "(" + subCall.getResultCode() + ")");
                    }
                }

                return subCall;
            }
        });
        return new RequestResult<File>(future);
    }


    /**
     * Sends a multipart request carrying `paramsMap` and `description`, with upload progress
     * reported to `progressListener`. Unlike the other entry points it can throw, and it throws
     * before any task is queued.
     */
    @Override
    protected <V, T> RequestResult<T> upload(final GsonConverter gsonConverter, final int action, @NonNull
    final Map<String, V> paramsMap, final String description, final ProgressListener progressListener,
                                             final SubRequestCallback<T> listener, final boolean showToast)
        throws Exception {
        if (!checkNetwork(listener)) {
            return null;
        }

        if (!checkLoginCode(listener)) {
            return null;
        }

        // This check comes after the network and login checks, so a failed check still returns
        // null even for an empty map. Only a non-empty map with both checks passing reaches the
        // executor.
        if (paramsMap.size() < 1) {
            throw new Exception("No attachment exception");
        }
        Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // A new random boundary per request is given both to the interceptor's
                // `Content-Type` header and to `ProgressMultipartTypedOutput`. The header and the
                // body separators must use the same string, or the server cannot split the parts.
                String boundary = UUID.randomUUID().toString();
                ScheduleApi scheduleApi = new RestAdapter.Builder()
                        .setEndpoint(Config.getAccessUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(new CommonRequestInterceptor("multipart/form-data; boundary=" + boundary))
                        .setClient(okClient)
                        .setConverter(gsonConverter)
                        .setMultipartTypedOutput(new ProgressMultipartTypedOutput(boundary, "uploadFile", progressListener))
                        .build()
                        .create(ScheduleApi.class);

                RequestCallback<T> requestCallback = null;
                Result<T> subCall = null;
                if (listener != null) {
                    requestCallback = new RequestCallback<T>(listener, showToast);
                    subCall = new Result<T>();
                    subCall.setRequestCallback(requestCallback);
                }

                // The two actions differ only in the API method: update of an existing task or
                // save of a new one. Both get the same map and description.
                switch (action) {
                    case R.string.action_task_update: { // 更新任务
                        if (listener != null) {
                            scheduleApi.updateSchedule(paramsMap, description, requestCallback);
                        } else {
                            subCall = scheduleApi.updateSchedule(paramsMap, description);
                        }
                        break;
                    }
                    case R.string.action_task_save: { //保存任务
                        if (listener != null) {
                            scheduleApi.newSchedule(paramsMap, description, requestCallback);
                        } else {
                            subCall = scheduleApi.newSchedule(paramsMap, description);
                        }
                        break;
                    }
                }

                if (listener == null && subCall != null && showToast) {
                    String message = subCall.getErrorMsg();
                    if (StringUtils.hasLength(message)) {
                        Utils.showToast(message + "(" + subCall.getResultCode() + ")");
                    }
                }

                return subCall;
            }
        });
        return new RequestResult<T>(future);
    }

    /**
     * This overload always returns null and ignores all of its arguments.
     */
    @Override
    protected <V, T> RequestResult<T> request(String url, GsonConverter gsonConverter, int action,
            Map<String, V> paramsMap, SubRequestCallback<T> listener, Boolean... dataFly) throws Exception {
        return null;
    }
}
