/*
 * Handles account-level calls: configuration, login, logout, version check, invite link and login
 * password. An action id is mapped to a private method that builds a Retrofit LoginApi and runs it
 * on the inherited executor. The Type and Class overloads only wrap the body type in a UTF-8
 * GsonConverter over the shared gson and pass it to the converter overload that dispatches. Login
 * first encrypts the password and sends it through a no-code interceptor. Config loading and login
 * skip the login-state check that the other calls need.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.LoginApi;
import com.elvania.crm.retrofit.callback.LoginCallback;
import com.elvania.crm.retrofit.callback.RequestCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.interceptor.NoCodeRequestInterceptor;
import com.elvania.crm.util.AES256Encryption;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public final class LoginProxy extends BaseRequestProxy {

    /**
     * Equals the parent's debug flag. It switches FULL logging on for every call here except
     * getLoginPassword, whose level is fixed at NONE.
     */
    protected static boolean debug = true & BaseRequestProxy.debug;
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Takes a java.lang.reflect.Type, such as a parameterized list type, so Gson can build generic
     * bodies that a plain Class cannot describe.
     */
    protected <V, T> RequestResult<T> request(final Type type, final int action,
                    final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final boolean showToast) throws Exception {
        return request(new GsonConverter(gson, "UTF-8", type), action, paramsMap, listener, showToast);
    }

    /**
     * For non-generic bodies; apart from how the converter is built, it behaves exactly like the
     * Type overload.
     */
    protected <V, T> RequestResult<T> request(final Class<T> c, final int action,
                    final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final boolean showToast) throws Exception {
        return request(new GsonConverter(gson, "UTF-8", c), action, paramsMap, listener, showToast);
    }

    /**
     * Returns null for any action it does not route. It also returns null for login when the
     * listener is not a LoginCallback.OnResultCheckListener, which includes a null listener
     * because instanceof is false for null.
     */
    protected <V, T> RequestResult<T> request(final GsonConverter gsonConverter, final int action,
                    final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final boolean showToast) throws Exception {
        switch (action) {
            case R.string.act_init_config:
                return initConfig(gsonConverter, paramsMap, listener, showToast);
            case R.string.act_login:
                if (listener instanceof LoginCallback.OnResultCheckListener)
                    return loginEncrypt(gsonConverter, paramsMap, (LoginCallback.OnResultCheckListener) listener, showToast);
                return null;
            case R.string.act_logout:
                return logout(gsonConverter, paramsMap, listener, showToast);
            case R.string.check_version:
                return checkVersion(gsonConverter, paramsMap, listener, showToast);
            case R.string.invite_link:
                return getInviteLink(gsonConverter, paramsMap, listener, showToast);
            case R.string.act_login_pwd:
                return getLoginPassword(gsonConverter, paramsMap, listener, showToast);
            default:
                break;
        }
        return null;
    }

    /**
     * 获取配置表.
     */
    private <V, T> RequestResult<T> initConfig(final GsonConverter gsonConverter, final Map<String, V> paramsMap,
                    final SubRequestCallback<T> listener, final boolean showToast) {
        // Only the network is checked; there is no login-code check, so the config can be loaded
        // before anyone is logged in.
        if (!checkNetwork(listener)) {
            return null;
        }
        // 提交请求
        return new RequestResult<>(executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // Config.Web.getUrl() serves this call and login, while the calls that check a
                // login code go to Config.getAccessUrl().
                LoginApi api = new RestAdapter.Builder()
                                .setEndpoint(Config.Web.getUrl())
                                .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                                .setRequestInterceptor(interceptor)
                                .setConverter(gsonConverter)
                                .setClient(okClient)
                                .build()
                                .create(LoginApi.class);
                Result<T> result;
                // With a listener, the async initConfig returns nothing, so result is a
                // placeholder holding the callback. Without one, the blocking call's Result is
                // what the Future yields.
                if (listener != null) {
                    RequestCallback<T> callback = new RequestCallback<>(listener, showToast);
                    result = new Result<>();
                    result.setRequestCallback(callback);
                    api.initConfig(paramsMap, callback);
                } else {
                    result = api.initConfig(paramsMap);
                }
                // Blocking calls with showToast show the error message followed by the code in
                // parentheses, e.g. message "bad request" and code 400 give "bad request(400)".
                // Async calls pass showToast to RequestCallback instead.
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg + "(" + result.getResultCode() + ")");
                    }
                }
                return result;
            }
        }));
    }

    /**
     * 加密参数并调用登录请求
     */
    private <V, T> RequestResult<T> loginEncrypt(final GsonConverter gsonConverter,
                    final Map<String, V> paramsMap, final LoginCallback.OnResultCheckListener listener,
                    final boolean showToast) throws Exception {
        // 将密码加密
        V usernameObj = paramsMap.get("username");
        V pwdObj = paramsMap.get("pwd");
        String pwd;
        // Both values must be Strings. A missing key yields null, which fails instanceof, so an
        // absent username or password throws here instead of being sent.
        if (!(usernameObj instanceof String) || !((pwdObj instanceof String))) {
            throw new Exception("username & password must be String type");
        } else {
            pwd = (String) pwdObj;
        }
        // pwd keeps the plain password for LoginCallback, while only the AES256Encryption output
        // is placed into the request parameters.
        String encryptPwd = AES256Encryption.encrypt(pwd);
        // A new map is built, so only username and the encrypted pwd are sent. Any other entries
        // in paramsMap are left out, and the caller's map is only read.
        Map<String, V> paramsMap2 = new HashMap<>();
        // 重新组装加密后的参数
        paramsMap2.put("username", usernameObj);
        paramsMap2.remove("pwd");
        // The cast to V is unchecked; at runtime this entry simply holds the encrypted String.
        paramsMap2.put("pwd", (V) encryptPwd);
        // Passes the plain username and password for LoginCallback alongside the map that carries
        // the encrypted password.
        return login(gsonConverter, (String) usernameObj, pwd, paramsMap2, listener, showToast);
    }

    /**
     * 执行登录请求.
     */
    private <V, T> RequestResult<T> login(final GsonConverter gsonConverter, final String usernameStr,
                    final String pwdStr, final Map<String, V> paramsMap, final LoginCallback.OnResultCheckListener listener,
                    final boolean showToast) {
        // As with initConfig, only the network is checked, so login runs without a login code.
        if (!checkNetwork(listener)) {
            return null;
        }
        // 提交请求
        return new RequestResult<>(executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // NoCodeRequestInterceptor replaces the shared interceptor for this request, and
                // the endpoint is the web URL rather than the access URL.
                LoginApi api = new RestAdapter.Builder()
                                .setEndpoint(Config.Web.getUrl())
                                .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                                .setRequestInterceptor(new NoCodeRequestInterceptor())
                                .setConverter(gsonConverter)
                                .setClient(okClient)
                                .build()
                                .create(LoginApi.class);
                // Declared raw. The value is still returned from a Callable<Result<T>>, which Java
                // allows through an unchecked conversion.
                Result result;
                if (listener != null) {
                    // LoginCallback takes the place of RequestCallback here. It gets the plain
                    // username, the unencrypted password and the check listener, but not
                    // showToast.
                    LoginCallback callback = new LoginCallback(usernameStr, pwdStr, listener);
                    result = new Result<>();
                    result.setRequestCallback(callback);
                    api.login(paramsMap, callback);
                } else {
                    result = api.login(paramsMap);
                }
                // Only the blocking branch reaches this toast; the callback path keeps the
                // placeholder and skips it.
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg + "(" + result.getResultCode() + ")");
                    }
                }
                return result;
            }
        }));
    }

    /**
     * 获取登录密码
     */
    private <V, T> RequestResult<T> getLoginPassword(final GsonConverter gsonConverter, final Map<String, V> paramsMap,
                    final SubRequestCallback<T> listener, final boolean showToast) {
        // 检查网络状态
        if (!checkNetwork(listener))
            return null;
        // 检查登录状态
        if (!checkLoginCode(listener))
            return null;
        // 提交请求
        return new RequestResult<>(executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // Logging is fixed at NONE whatever debug says, so this response never reaches the
                // Retrofit log. Both the network and login-code checks must have passed before
                // this runs.
                LoginApi api = new RestAdapter.Builder()
                                .setEndpoint(Config.getAccessUrl())
                                .setLogLevel(RestAdapter.LogLevel.NONE)
                                .setRequestInterceptor(interceptor)
                                .setConverter(gsonConverter)
                                .setClient(okClient)
                                .build()
                                .create(LoginApi.class);
                Result<T> result;
                if (listener != null) {
                    RequestCallback<T> callback = new RequestCallback<>(listener, showToast);
                    result = new Result<>();
                    result.setRequestCallback(callback);
                    // The async result reaches the listener through RequestCallback; the
                    // placeholder returned by the task carries no response data.
                    api.getLoginPwd(paramsMap, callback);
                } else {
                    result = api.getLoginPwd(paramsMap);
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
     * 发送退出登录信号
     */
    private <V, T> RequestResult<T> logout(final GsonConverter gsonConverter, final Map<String, V> paramsMap,
                    final SubRequestCallback<T> listener, final boolean showToast) {
        // 检查网络状态
        if (!checkNetwork(listener))
            return null;
        // 检查登录状态
        if (!checkLoginCode(listener))
            return null;
        // 提交请求
        return new RequestResult<>(executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // The logout signal goes out only after both checks pass. Offline or without a
                // login code, the method returns null and nothing is submitted, so no logout
                // reaches the access URL.
                LoginApi api = new RestAdapter.Builder()
                                .setEndpoint(Config.getAccessUrl())
                                .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                                .setRequestInterceptor(interceptor)
                                .setConverter(gsonConverter)
                                .setClient(okClient)
                                .build()
                                .create(LoginApi.class);
                Result<T> result;
                if (listener != null) {
                    RequestCallback<T> callback = new RequestCallback<>(listener, showToast);
                    result = new Result<>();
                    result.setRequestCallback(callback);
                    // Async path: the listener learns the outcome through RequestCallback, which
                    // was given showToast.
                    api.logout(paramsMap, callback);
                } else {
                    result = api.logout(paramsMap);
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
     * 检查版本更新
     */
    private <V, T> RequestResult<T> checkVersion(final GsonConverter gsonConverter, final Map<String, V> paramsMap,
                    final SubRequestCallback<T> listener, final boolean showToast) {
        // 检查网络状态
        if (!checkNetwork(listener))
            return null;
        // 检查登录状态
        if (!checkLoginCode(listener))
            return null;
        // 提交请求
        return new RequestResult<>(executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // This call also requires a login code, so a version check made before login
                // returns null without any request.
                LoginApi api = new RestAdapter.Builder().setEndpoint(Config.getAccessUrl())
                                .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                                .setRequestInterceptor(interceptor).setConverter(gsonConverter).setClient(okClient)
                                .build().create(LoginApi.class);
                Result<T> result;
                if (listener != null) {
                    RequestCallback<T> callback = new RequestCallback<>(listener, showToast);
                    result = new Result<>();
                    result.setRequestCallback(callback);
                    api.checkVersion(paramsMap, callback);
                } else {
                    result = api.checkVersion(paramsMap);
                }
                // Blocking-path toast only; async calls leave reporting to the callback.
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg + "(" + result.getResultCode() + ")");
                    }
                }
                return result;
            }
        }));
    }
    /**
     * 获取邀请链接地址
     */
    private <V, T> RequestResult<T> getInviteLink(final GsonConverter gsonConverter, final Map<String, V> paramsMap,
                    final SubRequestCallback<T> listener, final boolean showToast) {
        // 检查网络状态
        if (!checkNetwork(listener))
            return null;
        // 检查登录状态
        if (!checkLoginCode(listener))
            return null;
        // 提交请求
        return new RequestResult<>(executorService.submit(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // Built the same way as checkVersion, and only the LoginApi method differs. The
                // shape of the parsed response comes entirely from the caller's converter.
                LoginApi api = new RestAdapter.Builder().setEndpoint(Config.getAccessUrl())
                                .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                                .setRequestInterceptor(interceptor).setConverter(gsonConverter).setClient(okClient)
                                .build().create(LoginApi.class);
                Result<T> result;
                if (listener != null) {
                    RequestCallback<T> callback = new RequestCallback<>(listener, showToast);
                    result = new Result<>();
                    result.setRequestCallback(callback);
                    api.getInviteLink(paramsMap, callback);
                } else {
                    result = api.getInviteLink(paramsMap);
                }
                // As elsewhere, a toast appears only when there is no listener, showToast is true
                // and the message is non-empty.
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg + "(" + result.getResultCode() + ")");
                    }
                }
                return result;
            }
        }));
    }

    /**
     * Always returns null and sends nothing. Account calls go through the converter-based request
     * overload, which dispatches by action.
     */
    @Override
    protected <V, T> RequestResult<T> request(String url, final GsonConverter converter, final int action,
                    final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final Boolean... flags) throws Exception{
        return null;
    }
}
