/*
 * Sends the experience-login and code requests to Config.getExperirenceUrl() through Retrofit
 * adapters built inside executor tasks. request routes the action id to getIdentifyCode or login.
 * Both check only the network, not the login code, and then submit a Callable whose Future is
 * wrapped in a RequestResult. login first requires the account and code parameters to be Strings,
 * and answers through an ExperienceLoginCallBack built from them.
 */
package com.elvania.crm.retrofit.http;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.ExperienceApi;
import com.elvania.crm.retrofit.callback.ExperienceLoginCallBack;
import com.elvania.crm.retrofit.callback.LoginCallback;
import com.elvania.crm.retrofit.callback.RequestCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.interceptor.CommonRequestInterceptor;
import com.elvania.crm.retrofit.interceptor.NoCodeRequestInterceptor;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public final class ExperienceLoginProxy extends BaseRequestProxy {
    
    /**
     * Copied once from HttpRequestProxy.debug when the class initializes; selects FULL or no
     * adapter logging.
     */
    protected static boolean debug = HttpRequestProxy.debug & true;
    
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    
    /**
     * Returns null for unknown ids. It also returns null for the login action when listener is not
     * a LoginCallback.OnResultCheckListener, including a null listener, since instanceof is false
     * for null. No task is submitted in those cases.
     */
    protected <V, T> RequestResult<T> request(GsonConverter gsonConverter, int action,
            Map<String, V> paramsMap, SubRequestCallback<T> listener, boolean showToast) {
        switch (action) {
            case R.string.action_experience_login:
                if (listener instanceof LoginCallback.OnResultCheckListener) {
                    return login(gsonConverter, paramsMap, (LoginCallback.OnResultCheckListener) listener, showToast);
                }
                break;
               
            case R.string.action_experience_get_code:
                return getIdentifyCode(gsonConverter, paramsMap, listener, showToast);
        }
        
        return null;
    }
    
    /**
     * Not supported by this proxy; always returns null.
     */
    @Override
    protected <V, T> RequestResult<T> request(String url, GsonConverter gsonConverter, int action,
                                              Map<String, V> paramsMap, SubRequestCallback<T> listener, Boolean... params) throws Exception {
        return null;
    }
    
    /**
     * Requests a code for paramsMap. A listener gets a RequestCallback plus an empty Result
     * carrier; otherwise the blocking Result is returned and its error may be toasted.
     */
    private <V, T> RequestResult<T> getIdentifyCode(final GsonConverter gsonConverter,
            final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final boolean showToast) {
        if (!checkNetwork(listener)) {
            return null;
        }
        
        Callable<Result<T>> task = new Callable<Result<T>>() {
            
            @Override
            public Result<T> call() throws Exception {
                // Uses the common interceptor, whereas login uses NoCodeRequestInterceptor.
                ExperienceApi service = new RestAdapter.Builder()
                        .setEndpoint(Config.getExperirenceUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(new CommonRequestInterceptor())
                        .setConverter(gsonConverter).setClient(okClient).build()
                        .create(ExperienceApi.class);
                RequestCallback callback = null;
                Result result = null;
                if (listener != null) {
                    callback = new RequestCallback<>(listener, showToast);
                    result = new Result<>();
                    result.setRequestCallback(callback);
                    
                    service.getIdentifyCode(paramsMap, callback);
                } else {
                    result = service.getIdentifyCode(paramsMap);
                }
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(").concat(String.valueOf(result.getResultCode()))
                                .concat(")"));
                    }
                }
                return result;
            }
        };

        return new RequestResult<>(executorService.submit(task));
    }
    
    private <V, T> RequestResult<T> login(final GsonConverter gsonConverter,
            final Map<String, V> paramsMap, final LoginCallback.OnResultCheckListener listener, final boolean showToast) {
        if (!checkNetwork(listener)) {
            return null;
        }
        
        // Both values are read before submission. A missing key yields null, which fails the
        // instanceof test, so "account" and "code" must both be present String values, or null is
        // returned and an error is logged.
        final V account = paramsMap.get("account");
        final V identifyCode = paramsMap.get("code");
        if (!(account instanceof String && identifyCode instanceof String)) {
            logger.error("username & password must be String type");
            return null;
        }

        Callable<Result<T>> task = new Callable<Result<T>>() {
            
            @Override
            public Result<T> call() throws Exception {
                // Sign-in goes through NoCodeRequestInterceptor instead of the common interceptor
                // used for the code request.
                ExperienceApi service = new RestAdapter.Builder()
                        .setEndpoint(Config.getExperirenceUrl())
                        .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(new NoCodeRequestInterceptor())
                        .setConverter(gsonConverter).setClient(okClient).build()
                        .create(ExperienceApi.class);
                Result result = null;
                if (listener != null) {
                    // The String casts here rely on the instanceof check made before the task was
                    // created.
                    ExperienceLoginCallBack callback = new ExperienceLoginCallBack(
                            (String) account, (String) identifyCode, listener);
                    result = new Result<>();
                    result.setRequestCallback(callback);
                    
                    service.experienceLogin(paramsMap, callback);
                } else {
                    result = service.experienceLogin(paramsMap);
                }

                // Blocking calls with showToast show a non-empty error as message(code); for
                // example, "Expired" with code 1002 becomes "Expired(1002)".
                if (listener == null && result != null && showToast) {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(").concat(String.valueOf(result.getResultCode()))
                                .concat(")"));
                    }
                }
                return result;
            }
        };

        // The Future's value is the carrier Result for listener calls, or the server Result
        // otherwise.
        return new RequestResult<>(executorService.submit(task));
    }
    
}
