/*
 * Runs one server request per task instance off the UI thread and hands the parsed reply to
 * subclass hooks. exec starts the task on a shared static thread pool. onPreExecute may cancel the
 * task for a null context, no network, or a stored login with an empty code. doInBackground drops
 * a request that repeats an in-flight action with identical parameters, posts the first parameter
 * list to the action URL and parses the JSON into Result<T> via type or clazz. onPostExecute maps
 * the result code to doFinal on success, or to toasts, doReset, when501 or a delayed return to
 * login. clearResource empties the shared request map and shuts the pool down.
 */
package com.elvania.crm.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.storage.MainApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求信息异步任务处理的工具类
 */
public class RequestTaskUtil<T> extends AsyncTask<List<NameValuePair>, Integer, Result<T>> {
    private final Logger          logger  = LoggerFactory.getLogger(RequestTaskUtil.class);
    /** 用于保存请求方法的参数 */
    private static Map<String, String> map;
    /**
     * Shared by every instance and created on the first exec on API 11 or later; clearResource
     * shuts it down and nulls it, so the next exec builds a new pool.
     */
    private static ThreadPoolExecutor executor;
    /**
     * Created lazily by isDuplicatedRequest to serialize the parameter list into the value stored
     * and compared in map.
     */
    private Gson gson;

    /**
     * Full request URL and also the key under which parameters are registered in map, so all tasks
     * with the same action share one map entry.
     */
    private String                action;
    /**
     * When set, takes precedence over clazz as the parse target for the reply.
     */
    private Type                  type;
    private Class<T>              clazz;
    private Context               context;
    /** 是否显示错误信息 */
    private boolean               isShowError = true;
    /** 是否跳过登录状态检查 */
    private boolean exceptCode;
    /** 本任务是否在map中登记了请求 */
    private boolean registered;

    /**
     * Sets neither clazz nor type, so doInBackground never parses a reply and the result stays
     * null, which onPostExecute reports as a connection error.
     */
    public RequestTaskUtil(Context context, int action) {
        this.context = context;
        this.action = Config.getAction(action);
    }

    public RequestTaskUtil(Class<T> clazz, Context context, int action) {
        this.clazz = clazz;
        this.context = context;
        this.action = Config.getAction(action);
    }

    /**
     * isShowError false silences the toasts for null results, forbidden, login-forbidden and other
     * error codes, but not the no-network or session-error toasts.
     */
    public RequestTaskUtil(Class<T> clazz, Context context, int action, boolean isShowError) {
        this.clazz = clazz;
        this.context = context;
        this.action = Config.getAction(action);
        this.isShowError = isShowError;
    }

    public RequestTaskUtil(Class<T> clazz, Context context, String action) {
        this.clazz = clazz;
        this.context = context;
        this.action = Config.getAction(action);
    }

    public RequestTaskUtil(Type type, Context context, int action) {
        this.type = type;
        this.context = context;
        this.action = Config.getAction(action);
    }

    public RequestTaskUtil(Type type, Context context, int action, boolean isShowError) {
        this.type = type;
        this.context = context;
        this.action = Config.getAction(action);
        this.isShowError = isShowError;
    }

    public RequestTaskUtil(Type type, Context context, String action) {
        this.type = type;
        this.context = context;
        this.action = Config.getAction(action);
    }

    public RequestTaskUtil(Type type, Context context, String action, boolean isShowError) {
        this.type = type;
        this.context = context;
        this.action = Config.getAction(action);
        this.isShowError = isShowError;
    }

    public String getAction() {
        return action;
    }

    /**
     * Unlike the constructors, which go through Config.getAction, this builds the URL from the web
     * base URL plus the string resource, so context must be non-null here.
     */
    public void setAction(int action) {
        this.action = Config.Web.getUrl().concat(context.getString(action));
    }

    /**
     * 是否跳过登录状态检查
     * 
     * @param exceptCode true 表示跳过
     */
    public void exceptCode(boolean exceptCode) {
        // The same flag is also forwarded to HttpUtil.getString with the request.
        this.exceptCode = exceptCode;
    }

    @Override
    protected void onPreExecute() {
        // Each of the three refusal paths calls doReset before cancel, so subclasses still get
        // their reset hook even though onPostExecute will return early.
        if (context == null) {
            doReset();
            // 取消本次任务
            this.cancel(true);
        } else if (!PhoneUtils.isNetAvailable()) {
            Utils.showToast(R.string.net_connection_unavailable);
            doReset();
            // 取消本次任务
            this.cancel(true);
        } else {
            Login login = MainApplication.getInstance().getPreferces().getLogin();
            // Proceeds when no login is stored, when the stored login has a non-empty code, or
            // when exceptCode is set; only a stored login with an empty code is sent back to the
            // login screen.
            if (login == null || StringUtils.hasLength(login.getCode()) || exceptCode) {
                super.onPreExecute();
                return;
            } else {
                doReset();

                Intent intent = new Intent(context, PreLoginActivity.class);
                intent.putExtra("operation", 1);
                // NEW_TASK is needed because context may be a non-Activity context, from which
                // startActivity requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }

                cancel(true);
            }
        }
    }

    @Override
    protected Result<T> doInBackground(List<NameValuePair>... params) {
        Result<T> result = null;

        try {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // Only the first varargs list is sent; with no arguments an empty list is used, and
            // its JSON is what the duplicate check compares.
            if (params != null && params.length > 0) {
                list = params[0];
            }
            // 重复请求则终止
            if (isDuplicatedRequest(list)) {
                // A duplicate gets a synthetic OTHER result, so onPostExecute resets and cancels
                // without any toast.
                result = new Result<T>();
                result.setResultCode(Common.HttpStatusCode.OTHER.getValue());
                return result;
            }
            // A null or empty reply leaves result null, which onPostExecute reports as a
            // connection error.
            String json = HttpUtil.getString(action, list, exceptCode);
            if (StringUtils.hasLength(json)) {
                Result<T> parser = new Result<T>();
                // type wins over clazz; if neither was given, the reply is discarded.
                if (type != null) {
                    result = parser.fromJson(json, type);
                } else if (clazz != null) {
                    result = parser.fromJson(json, clazz);
                }
            }
        } catch (Exception e) {
            // Network and parse failures alike end here and leave result null.
            logger.error("json parse error: " + Utils.getStackTrace(e));
        } finally {
            // 请求结束后从map中删除
            if (registered && map != null && action != null && map.containsKey(action)) {
                map.remove(this.action);
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result<T> result) {
        // Guards against dispatching after cancel; the cancelling path has already called doReset.
        if (isCancelled()) {
            return;
        }

        if (result == null) {
            if (isShowError) {
                Utils.showToast(R.string.net_connection_error);
            }

            doReset();
            this.cancel(true);
            return;
        }

        int statusCode = result.getResultCode();
        // valueOf maps the numeric code onto the status enum; doReset runs on every branch except
        // SUCCESS_OK and SESSION_ERROR.
        switch (Common.HttpStatusCode.valueOf(statusCode)) {
            case SUCCESS_OK:
                T t = result.getData();
                doFinal(t);
                break;
            case CLIENT_ERROR_FORBIDDEN:
                if (isShowError) {
                    Utils.showToast(R.string.status_code_client_error_unauthorized);
                }
                doReset();
                break;
            // session error
            case SESSION_ERROR:
                // The toast shows at once and the login redirect follows 3000 ms later on the main
                // looper, since onPostExecute runs on the main thread; doReset is not called in
                // this branch.
                Utils.showToast(R.string.status_code_client_error_forbidden);
                new Handler() {
                    public void handleMessage(Message msg) {
                        MainApplication.getInstance().clearPrefercesAndforwardLogin(context);
                    }
                }.sendEmptyMessageDelayed(0, 3000);
                break;
            case LOGIN_FORBIDDEN:
                when501(result.getErrorMsg());
                doReset();
                break;
            case OTHER:
                // Reached by duplicates from doInBackground, so it resets silently.
                doReset();
                this.cancel(true);
                break;
            default:
                if (isShowError) {
                    if (result.getErrorMsg() != null) {
                        Utils.showToast(result.getErrorMsg());
                    }
                }
                doReset();
                break;
        }
    }

    /**
     * Success hook, empty by default; subclasses override it to receive result.getData() for
     * SUCCESS_OK only.
     */
    public void doFinal(T t) {
    }

    /**
     * Failure hook, empty by default; called on refusal in onPreExecute, on null results and on
     * every error code except SESSION_ERROR.
     */
    protected void doReset() {
    }

    /**
     * Handles LOGIN_FORBIDDEN before doReset runs; by default it shows the server message when
     * errors are shown, and subclasses may override it.
     */
    protected void when501(String msg) {
        if (isShowError) {
            if (msg != null) {
                Utils.showToast(msg);
            }
        }
    }

    /**
     * 是否为重复请求
     * 
     * @param params 请求参数
     * @return 相同action且参数相同的请求尚未结束时返回true
     */
    private boolean isDuplicatedRequest(List<NameValuePair> params) {
        // Example: two tasks for action A with params [name=x]; the first finds no key, stores A →
        // its JSON and sets registered, and the second finds equal JSON and is a duplicate. A
        // third task with [name=y] finds a different value and runs unregistered.
        if (gson == null) {
            gson = new Gson();
        }
        String value = gson.toJson(params);

        // The class lock makes the containsKey and put pair atomic across tasks on different pool
        // threads.
        synchronized (RequestTaskUtil.class) {
            if (map == null) {
                map = Collections.synchronizedMap(new LinkedHashMap<String, String>());
            }
            if (map.containsKey(action)) {
                String val = map.get(action);
                if (val != null) {
                    if (gson == null) {
                        gson = new Gson();
                    }
                    if (val.equals(value)) {
                        return true;
                    }
                }
            } else {
                map.put(action, value);
                registered = true;
            }
        }

        return false;
    }

    @SuppressLint("NewApi")
    public RequestTaskUtil<T> exec(List<NameValuePair>... params) {
        // 如果版本为3.0及以上
        if (Build.VERSION.SDK_INT >= 11) {
            if (executor == null) {
                int cpu = Runtime.getRuntime().availableProcessors();
                ThreadFactory factory = Executors.defaultThreadFactory();
                // Example with 4 processors: 8 core threads, at most 16 threads, and idle extras
                // kept for 16 seconds. Past 8 busy threads, two tasks wait in the queue, then more
                // threads start up to 16; beyond that the oldest queued task is dropped and never
                // runs.
                BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(2);
                RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardOldestPolicy();

                executor = new ThreadPoolExecutor(2 * cpu, 4 * cpu, 4 * cpu, TimeUnit.SECONDS, workQueue,
                        factory, handler);
            }

            logger.error("executor......" + executor);
            // Returns this same task, so callers can keep it, for example to cancel it.
            return (RequestTaskUtil<T>) executeOnExecutor(executor, params);
        } else {
            // Before API 11 the platform's default executor is used.
            return (RequestTaskUtil<T>) execute(params);
        }
    }

    /**
     * Clears in-flight registrations so later requests are no longer seen as duplicates;
     * shutdownNow interrupts running tasks, and the pool is nulled so exec rebuilds it.
     */
    public static void clearResource() {
        if (map != null) {
            map.clear();
            map = null;
        }

        if (executor != null) {
            if (!executor.isShutdown()) {
                executor.shutdownNow();
                executor = null;
            }
        }
    }
}
