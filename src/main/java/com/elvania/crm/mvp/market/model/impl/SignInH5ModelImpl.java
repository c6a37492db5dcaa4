/*
 * Fetches sign-in data for market activities and returns each result through listener callbacks.
 * loadData and loadSignList both request the sign list through MarketApiWrapper on an io thread
 * and deliver on the Android main thread, passing null to the listener on error. loadFilterData
 * asks HttpRequestProxy for filter items and reports failures in two forms: a server error code
 * with a message, or a transport failure. doAction picks one of three requests by action type
 * through dealDiffAction and, on error, tells the presenter through requestError instead of the
 * listener.
 */
package com.elvania.crm.mvp.market.model.impl;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import com.elvania.crm.mvp.market.model.IMarketActSignModel;
import com.elvania.crm.mvp.market.presenter.SignInH5Presenter;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.MarketApiWrapper;

import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignInH5ModelImpl implements IMarketActSignModel {

    /**
     * Receives requestError when a doAction request fails; it is set once in the constructor and
     * held for the model's lifetime.
     */
    private SignInH5Presenter  mPresent;
    private CommMarketModel     marketModel;

    public SignInH5ModelImpl(SignInH5Presenter presenter) {
        mPresent = presenter;
        marketModel = new CommMarketModel();
    }
    @Override
    public void loadData(final onLoadCompleteListener listener, Map<String, String> params) {
        // The request runs on an io scheduler and callbacks run on the main thread, so the
        // listener can update views directly.
        MarketApiWrapper.getInstance().getSignlist(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MarketActListInfo.DataBean>(){
                        @Override
                        public void onNext(MarketActListInfo.DataBean mDataBean) {
                            listener.loadComplete(mDataBean);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed load reaches the listener as null, the no-data state.
                            listener.loadComplete(null);
                        }
                    });
    }

    @Override
    public void loadFilterData(final onLoadListener<List<CustomItem>> onLoadCompleteListener) {
        // The TypeToken tells the proxy to parse the body as a Result wrapping a list of
        // CustomItem; the request is named by a string resource and sends no parameters.
        HttpRequestProxy.getInstance().request(new TypeToken<Result<List<CustomItem>>>(){}.getType(), R.string.action_market_Act_filter_sign_req, null, new SubRequestCallback<List<CustomItem>>() {
            @Override
            public void success(List<CustomItem> customItems) {
                onLoadCompleteListener.loadComplete(customItems);
            }

            @Override
            public void responseError(int errCode, String error) {
                // A response carrying an error code is passed on unchanged, code and message
                // together.
                onLoadCompleteListener.loadFail(errCode, error);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                // A RetrofitError without a response, such as a network failure, has no HTTP
                // status, so -1 is reported as the code; otherwise the status is used, e.g. 500.
                onLoadCompleteListener.loadFail(error.getResponse() != null ? error.getResponse().getStatus() : -1, error.getMessage());
            }
        }, true);
    }

    @Override
    public void loadSignList(final onLoadCompleteListener listener, Map<String, String> params) {
        // Same request, threading and null-on-error handling as loadData, so callers can use
        // either method.
        MarketApiWrapper.getInstance().getSignlist(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MarketActListInfo.DataBean>(){
                    @Override
                    public void onNext(MarketActListInfo.DataBean mDataBean) {
                        listener.loadComplete(mDataBean);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors arrive as a null result rather than through a separate failure
                        // callback, so the listener must check for null.
                        listener.loadComplete(null);
                    }
                });
    }

    @Override
    public void doAction(final onLoadCompleteListener listener, Map<String, String> params, int actionType) {
        // An action type other than 1, 2 or 3 yields null, and the method returns without a
        // request, so the listener is never called.
        Observable<Object> observable = dealDiffAction(params, actionType);
        if (observable == null) return;
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>(){
                    @Override
                    public void onNext(Object obj) {
                        // The result is delivered untyped; the listener must know which action it
                        // started and cast accordingly.
                        listener.loadComplete(obj);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures go to the presenter, not the listener, so the caller's listener
                        // only ever sees successes.
                        mPresent.requestError();
                    }
                });
    }

    // 1: sign entry, 3: sign, 2: sign payment
    private Observable<Object> dealDiffAction(Map<String, String> params, int actionType) {
        // Stays null when no branch matches, which doAction treats as nothing to do.
        Observable<Object> observable = null;
        if (actionType == 1) {
            observable = MarketApiWrapper.getInstance().getSignEntry(params);
        } else if (actionType == 3) {
            observable = MarketApiWrapper.getInstance().getSign(params);
        } else if (actionType == 2) {
            observable = MarketApiWrapper.getInstance().getSignPayment(params);
        }
        return observable;
    }


}
