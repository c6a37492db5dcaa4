/*
 * Runs approval-workflow, form, comment and territory API calls on the inherited executor,
 * choosing the remote method from an action resource id. Each submitted task builds a fresh
 * Retrofit client from the inherited interceptor and OkHttp client plus the caller's Gson
 * converter. A non-null listener selects the asynchronous callback form of each API method, while
 * a null listener selects the blocking form, whose Result the future then yields. Callers receive
 * a RequestResult wrapping that future, or null when the network or login check fails first.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.ApprovalApi;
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

public class ApprovalProxy extends BaseRequestProxy {

    /**
     * Set once at class load to the value of HttpRequestProxy.debug (and-ing with true leaves it
     * unchanged); later changes to that flag are not seen here.
     */
    protected static boolean debug = HttpRequestProxy.debug & true;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Satisfies the base-class signature but returns null for every input; requests in this class
     * go through the overload without a url.
     */
    @Override
    protected <V, T> RequestResult<T> request(String url, GsonConverter gsonConverter,
            final int action, final Map<String, V> paramsMap,
            final SubRequestCallback<T> listener, Boolean... showToast) throws Exception {
        return null;
    }

    /**
     * The network check runs before the login check, both receiving the listener, and a false from
     * either returns null without submitting a task, so callers must handle a null RequestResult.
     */
    protected <V, T> RequestResult<T> request(final GsonConverter gsonConverter, final int action, final Map<String, V> paramsMap,
            final SubRequestCallback<T> listener, final boolean showToast) {
        if (!this.checkNetwork(listener)) {
            return null;
        } else if (!this.checkLoginCode(listener)) {
            return null;
        } else {
            // The work runs off the caller's thread; whatever the Callable returns is what the
            // future inside RequestResult yields.
            Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {
                @Override
                public Result<T> call() throws Exception {
                    // Built per task from Config.getAccessUrl(), so a changed access URL applies
                    // to the next request; full request logging only when debug is set.
                    ApprovalApi api = new RestAdapter.Builder()
                            .setEndpoint(Config.getAccessUrl())
                            .setLogLevel(
                                    debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                            .setRequestInterceptor(interceptor)
                            .setConverter(gsonConverter)
                            .setClient(okClient)
                            .build().create(ApprovalApi.class);
                    // Raw types let one variable hold either the placeholder below or whatever
                    // Result type each blocking API method declares.
                    RequestCallback callback = null;
                    Result result = null;
                    // In callback mode the returned Result only carries the RequestCallback;
                    // response data reaches the listener through that callback, not through the
                    // future.
                    if (listener != null) {
                        callback = new RequestCallback<T>(listener, showToast);
                        result = new Result<T>();
                        result.setRequestCallback(callback);
                    }
                    // Every case has the same shape: with a listener, call the callback overload,
                    // which returns at once; without one, call the blocking overload and keep its
                    // Result. A new action needs a matching pair of ApprovalApi methods and a case
                    // here.
                    switch (action) {
                    case R.string.action_get_territories:
                        if (listener != null) {
                            api.getInternalTerritories(paramsMap, callback);
                        } else {
                            result = api.getInternalTerritories(paramsMap);
                        }
                        break;
                    case R.string.action_approval_myhandle:
                        if (listener != null) {
                            api.findMyExec(paramsMap, callback);
                        } else {
                            result = api.findMyExec(paramsMap);
                        }
                        break;

                    case R.string.action_approval_myapproval:
                        if (listener != null) {
                            api.findMyApprove(paramsMap, callback);
                        } else {
                            result = api.findMyApprove(paramsMap);
                        }
                        break;

                    case R.string.action_approval_myapply:
                        if (listener != null) {
                            api.findMyApply(paramsMap, callback);
                        } else {
                            result = api.findMyApply(paramsMap);
                        }
                        break;

                    case R.string.action_find_dynamic_log:
                        if (listener != null) {
                            api.findDynamicLog(paramsMap, callback);
                        } else {
                            result = api.findDynamicLog(paramsMap);
                        }
                        break;

                    case R.string.action_approval_state:
                        if (listener != null) {
                            api.findProcessMap(paramsMap, callback);
                        } else {
                            result = api.findProcessMap(paramsMap);
                        }
                        break;

                    case R.string.action_approval_publish_opinion:
                        if (listener != null) {
                            api.publishDy(paramsMap, callback);
                        } else {
                            result = api.publishDy(paramsMap);
                        }
                        break;

                    case R.string.action_approval_handler_sure:
                        if (listener != null) {
                            api.completeTask(paramsMap, callback);
                        } else {
                            result = api.completeTask(paramsMap);
                        }
                        break;
                    case R.string.action_approval_detail:
                        if (listener != null) {
                            api.detail(paramsMap, callback);
                        } else {
                            result = api.detail(paramsMap);
                        }
                        break;
                    case R.string.action_approval_apply_sure:
                        if (listener != null) {
                            api.confirm(paramsMap, callback);
                        } else {
                            result = api.confirm(paramsMap);
                        }
                        break;
                    case R.string.action_approval_operate:
                        if (listener != null) {
                            api.submitOrder(paramsMap, callback);
                        } else {
                            result = api.submitOrder(paramsMap);
                        }
                        break;
                    case R.string.action_approval_list_flowpath:
                        if (listener != null) {
                            api.listProcess(paramsMap, callback);
                        } else {
                            result = api.listProcess(paramsMap);
                        }
                        break;
                    case R.string.action_approval_view_flowpath:
                        if (listener != null) {
                            api.editView(paramsMap, callback);
                        } else {
                            result = api.editView(paramsMap);
                        }
                        break;
                    case R.string.action_approval_new_flowpath:
                        if (listener != null) {
                            api.adddFlow(paramsMap, callback);
                        } else {
                            result = api.adddFlow(paramsMap);
                        }
                        break;
                    case R.string.action_approval_list_role:
                        if (listener != null) {
                            api.listRoles(paramsMap, callback);
                        } else {
                            result = api.listRoles(paramsMap);
                        }
                        break;
                    case R.string.action_approval_form_content:
                        if (listener != null) {
                            api.findFormDefine(paramsMap, callback);
                        } else {
                            result = api.findFormDefine(paramsMap);
                        }
                        break;
                    case R.string.action_approval_apply:
                        if (listener != null) {
                            api.submit(paramsMap, callback);
                        } else {
                            result = api.submit(paramsMap);
                        }
                        break;
                    case R.string.action_form_list_enable:
                        if (listener != null) {
                            api.listEnable(paramsMap, callback);
                        } else {
                            result = api.listEnable(paramsMap);
                        }
                        break;
                    case R.string.action_add_comment:
                        if (listener != null) {
                            api.addComment(paramsMap, callback);
                        } else {
                            result = api.addComment(paramsMap);
                        }
                        break;
                    case R.string.action_remove_comment:
                        if (listener != null) {
                            api.removeComment(paramsMap, callback);
                        } else {
                            result = api.removeComment(paramsMap);
                        }
                        break;

                    // An unmatched action issues no request, so the future yields the empty
                    // placeholder in callback mode and null in blocking mode.
                    default:
                        break;
                    }
                    // Only blocking calls show an error toast here; in callback mode showToast is
                    // passed to RequestCallback instead. An errorMsg of "Denied" with result code
                    // 403 shows "Denied(403)"; a message without length shows nothing.
                    if (listener == null && result != null && showToast) {
                        String errorMsg = result.getErrorMsg();
                        if (StringUtils.hasLength(errorMsg)) {
                            Utils.showToast(errorMsg.concat("(")
                                    .concat(String.valueOf(result.getResultCode())).concat(")"));
                        }
                    }
                    // Exceptions thrown by a blocking API call are not caught here; they leave
                    // call() and surface, wrapped in an ExecutionException, when the future is
                    // read.
                    return result;
                }
            });
            return new RequestResult<T>(future);
        }
    }
}
