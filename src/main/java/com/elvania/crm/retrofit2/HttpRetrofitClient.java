package com.elvania.crm.retrofit2;

import com.elvania.crm.data.constant.Config;
import com.elvania.crm.retrofit.interceptor.CommonRequestInterceptor1;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Base of the Retrofit 2 wrappers: builds the services against the current site URL, and unwraps
 * the server's envelope (its data, or an APIException with its code and message).
 */
public class HttpRetrofitClient {

    private static OkHttpClient okHttpClient;

    /** Whether an API error is shown as a toast. */
    private boolean isShowTips = true;

    private static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new CommonRequestInterceptor1())
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /** A service of the given interface at the current site URL. */
    public Object getService(Class clazz) {
        String baseUrl = Config.getAccessUrl();
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(clazz);
    }

    public void setIsShowTips(boolean isShowTips) {
        this.isShowTips = isShowTips;
    }

    /**
     * Runs the call on the io scheduler and hands its data to the main thread; a result code other
     * than success becomes an APIException.
     */
    public <T> Observable.Transformer<HttpResult<T>, T> applySchedulers() {
        final boolean showTips = isShowTips;
        return new Observable.Transformer<HttpResult<T>, T>() {
            @Override
            public Observable<T> call(Observable<HttpResult<T>> observable) {
                return observable.map(new Func1<HttpResult<T>, T>() {
                    @Override
                    public T call(HttpResult<T> result) {
                        if (result == null) {
                            throw new APIException("-100", "empty answer");
                        }
                        if (!result.isSuccess()) {
                            throw new APIException(String.valueOf(result.getResultCode()), result.getErrorMsg());
                        }
                        return result.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (showTips && throwable instanceof APIException
                                        && StringUtils.hasLength(((APIException) throwable).getErrorMessage())) {
                                    APIException e = (APIException) throwable;
                                    Utils.showToast(e.getErrorMessage() + "(" + e.getCode() + ")");
                                }
                            }
                        });
            }
        };
    }

    /**
     * A result code other than success, with the server's message.
     */
    public static class APIException extends RuntimeException {

        private final String code;

        private final String errorMessage;

        public APIException(String code, String errorMessage) {
            super(errorMessage);
            this.code = code;
            this.errorMessage = errorMessage;
        }

        public String getCode() {
            return code;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
