/*
 * Sends feed and social requests through DynamicApi: posting, comments, likes, follows, topics,
 * department and group lookups, and feed queries. The method is chosen from an integer action
 * code. The showToast overload runs the inherited network and login-code checks on the calling
 * thread, then queues a Callable on the shared executorService and returns a RequestResult around
 * its Future. The task builds a Retrofit adapter and, when a listener is given, prepares a
 * RequestCallback-backed placeholder Result. It calls either the callback or the blocking form of
 * the chosen method, and for blocking calls may show the server's error as a toast before
 * returning the Result.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.DynamicApi;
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
import retrofit.RestAdapter.LogLevel;
import retrofit.converter.GsonConverter;

public class DynamicProxy extends BaseRequestProxy {

    /**
     * Static and set once at class load to BaseRequestProxy.debug; the AND with true changes
     * nothing, and later changes to that flag do not reach it. It picks FULL or NONE logging for
     * each adapter.
     */
    protected static boolean debug = BaseRequestProxy.debug & true;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Returns null and sends nothing; url and flags play no part, and actions are dispatched by
     * the overload below.
     */
    @Override
    protected <V, T> RequestResult<T> request(String url, final GsonConverter converter, final int action,
            final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final Boolean... flags) throws Exception {
        return null;
    }

    /**
     * Returns null if either pre-check fails, so callers must test for null before using the
     * RequestResult. showToast is used in two places: it is passed into RequestCallback for
     * listener calls, and it is checked below for blocking calls.
     */
    protected <V, T> RequestResult<T> request(final GsonConverter gsonConverter, final int action,
            final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final boolean showToast) {
        // The network check comes first; if it fails, the login-code check is skipped, and on
        // either failure no task is queued.
        if (!checkNetwork(listener)) {
            return null;
        }
        if (!checkLoginCode(listener)) {
            return null;
        }
        Callable<Result<T>> callable = new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // A new adapter is built on each run. It reads Config.getAccessUrl() at execution
                // time and uses the inherited interceptor and okClient, so an endpoint change
                // takes effect on the next queued request.
                DynamicApi dynamicApi = new RestAdapter.Builder().setEndpoint(Config.getAccessUrl()).setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE)
                        .setRequestInterceptor(interceptor).setConverter(gsonConverter).setClient(okClient).build()
                        .create(DynamicApi.class);
                Result<T> result = null;
                RequestCallback<T> requestCallback = null;
                // With a listener, the callback forms below return nothing, so result stays the
                // empty Result that carries the RequestCallback. The Future then yields only this
                // holder, and the server data goes to the listener.
                if (listener != null) {
                    requestCallback = new RequestCallback<T>(listener, showToast);
                    result = new Result<T>();
                    result.setRequestCallback(requestCallback);
                }
                // Each case maps one action code to one DynamicApi method using the same two
                // branches. Adding an action needs a new case here and a matching method in
                // DynamicApi.
                switch (action) {
                //查找相关部门
                case R.string.action_get_realtion_dept:
                    if (listener != null) {
                        // The cast is unchecked, so for this case and every one below, paramsMap
                        // must hold String values. A wrong value type fails only where the values
                        // are read, not at the cast.
                        dynamicApi.getRealtionDept((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        // This is the blocking form: it runs on the executor thread, and its
                        // Result, including any error message and code, replaces the null result.
                        result = dynamicApi.getRealtionDept((Map<String, String>) paramsMap);
                    }
                    break;
                // 关注某人
                case R.string.action_feed_attentionSomebody:
                    if (listener != null) {
                        dynamicApi.attentionSomebody((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.attentionSomebody((Map<String, String>) paramsMap);
                    }
                    break;
                // 获取关注客户列表
                case R.string.action_customer_attention:
                    if (listener != null) {
                        dynamicApi.attentionCustomer((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.attentionCustomer((Map<String, String>) paramsMap);
                    }
                    break;
                // 点赞
                case R.string.action_feed_approve:
                    if (listener != null) {
                        dynamicApi.approve((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.approve((Map<String, String>) paramsMap);
                    }
                    break;
                case R.string.action_feed_interest:
                    if (listener != null) {
                        dynamicApi.interest((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.interest((Map<String, String>) paramsMap);
                    }
                    break;
                case R.string.action_feed_find:
                    if (listener != null) {
                        dynamicApi.findFeed((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.findFeed((Map<String, String>) paramsMap);
                    }
                    break;
                // 关注话题
                case R.string.action_feed_attentionTopic:
                    if (listener != null) {
                        dynamicApi.attentionTopic((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.attentionTopic((Map<String, String>) paramsMap);
                    }
                    break;
                // 群组动态,删除一条动态
                case R.string.action_feed_delGroupFeed:
                    if (listener != null) {
                        dynamicApi.delGroupFeed((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.delGroupFeed((Map<String, String>) paramsMap);
                    }
                    break;
                //创建动态、添加评论
                case R.string.action_customer_feed:
                    if (listener != null) {
                        dynamicApi.createGroup((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.createGroup((Map<String, String>) paramsMap);
                    }
                    break;
                // 获取所有部门和群组
                case R.string.action_get_all_dept_group:
                    if (listener != null) {
                        dynamicApi.getAllDepartmentAndCrmGroup((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.getAllDepartmentAndCrmGroup((Map<String, String>) paramsMap);
                    }
                    break;
                //群组动态,删除评论
                case R.string.action_feed_delGroupComments:
                    if (listener != null) {
                        dynamicApi.delGroupComments((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.delGroupComments((Map<String, String>) paramsMap);
                    }
                    break;
                // 群组动态, 添加群组评论
                case R.string.action_customer_feed_addGroupComments:
                    if (listener != null) {
                        dynamicApi.addGroupComments((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.addGroupComments((Map<String, String>) paramsMap);
                    }
                    break;
                case R.string.action_getSelfList:
                    if (listener != null) {
                        dynamicApi.getSelfList((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.getSelfList((Map<String, String>) paramsMap);
                    }
                    break;
                // 查询提到我的
                case R.string.action_feed_findRefMes:
                    if (listener != null) {
                        dynamicApi.findRefMes((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.findRefMes((Map<String, String>) paramsMap);
                    }
                    break;
                // 查询我的回复
                case R.string.action_feed_findMyReply:
                    if (listener != null) {
                        dynamicApi.findMyReply((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.findMyReply((Map<String, String>) paramsMap);
                    }
                    break;
                // 查询关注
                case R.string.action_feed_findAttention:
                    if (listener != null) {
                        dynamicApi.findAttention((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.findAttention((Map<String, String>) paramsMap);
                    }
                    break;
                // 查询关注数量
                case R.string.action_feed_findAttentionNum:
                    if (listener != null) {
                        dynamicApi.findAttentionNum((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.findAttentionNum((Map<String, String>) paramsMap);
                    }
                    break;
                // 查询我的赞
                case R.string.action_feed_findMyApproved:
                    if (listener != null) {
                        dynamicApi.findMyApproved((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.findMyApproved((Map<String, String>) paramsMap);
                    }
                    break;
                // 查询用户关注的话题
                case R.string.action_feed_findMyAttenTopic:
                    if (listener != null) {
                        dynamicApi.findMyAttenTopic((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.findMyAttenTopic((Map<String, String>) paramsMap);
                    }
                    break;
                // 查询话题下的动态
                case R.string.action_feed_findByTopic:
                    if (listener != null) {
                        dynamicApi.findByTopic((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.findByTopic((Map<String, String>) paramsMap);
                    }
                    break;
                // 查询话题
                case R.string.action_feed_findAllTopics:
                    if (listener != null) {
                        dynamicApi.findAllTopics((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.findAllTopics((Map<String, String>) paramsMap);
                    }
                    break;
                // 查询话题关注的动态
                case R.string.action_feed_findIntrestDy:
                    if (listener != null) {
                        dynamicApi.findIntrestDy((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.findIntrestDy((Map<String, String>) paramsMap);
                    }
                    break;
                // 通过动态ID获取动态
                case R.string.action_feed_findDyByIds:
                    if (listener != null) {
                        dynamicApi.findDyByIds((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.findDyByIds((Map<String, String>) paramsMap);
                    }
                    break;
                // 通过userId 查询动态
                case R.string.action_feed_findDynamicByUserId:
                    if (listener != null) {
                        dynamicApi.findDynamicByUserId((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.findDynamicByUserId((Map<String, String>) paramsMap);
                    }
                    break;
                // 查询我的话题
                case R.string.action_feed_findMyTopics:
                    if (listener != null) {
                        dynamicApi.findMyTopics((Map<String, String>) paramsMap, requestCallback);
                    } else {
                        result = dynamicApi.findMyTopics((Map<String, String>) paramsMap);
                    }
                    break;
                // Unknown action codes send no request. A blocking caller gets a null Result; a
                // listener caller gets the empty holder, and its RequestCallback is never handed
                // to Retrofit here.
                default:
                    break;
                }
                // 同步请求错误提示，异步的在回调中处理
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        // For example, the error message "Feed not found" with result code 404
                        // becomes the toast "Feed not found(404)". A message with no length shows
                        // nothing, and the Result is returned either way.
                        Utils.showToast(errorMsg.concat("(").concat(String.valueOf(result.getResultCode())).concat(")"));
                    }
                }
                return result;
            }
        };
        // The task is queued rather than run here, so this method returns before any network
        // traffic. The blocking API calls above hold only the executor thread.
        Future<Result<T>> future = executorService.submit(callable);
        // The Future handed to RequestResult is where the task's Result, or any exception it
        // throws, ends up.
        return new RequestResult<T>(future);
    }

}
