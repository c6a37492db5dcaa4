/*
 * Data access for a market activity's sign list. List loading and the sign actions use
 * MarketApiWrapper's Rx observables, subscribed on the io scheduler and observed on the main
 * thread, while filter options use the callback form of HttpRequestProxy. loadData and
 * loadSignList issue the same getSignlist call, and both report a failure as a null result.
 * doAction maps a numeric action id to one of three endpoints and forwards the emitted object. Its
 * errors go to the presenter's requestError rather than to the listener.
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
import com.elvania.crm.mvp.market.presenter.MarketSignListPresenter;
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

public class MarketSignListModelImpl implements IMarketActSignModel {

    private CommMarketModel marketModel;
    /**
     * Used only on the error path of doAction.
     */
    private MarketSignListPresenter marketSignListPresenter;

    public MarketSignListModelImpl(MarketSignListPresenter marketSignListPresenter) {
        this.marketSignListPresenter = marketSignListPresenter;
        marketModel = new CommMarketModel();
    }

    @Override
    public void loadData(final onLoadCompleteListener listener, Map<String, String> paramsMap) {

        // The same request and handling as loadSignList; both give the listener the DataBean on
        // the main thread.
        MarketApiWrapper.getInstance().getSignlist(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MarketActListInfo.DataBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load reaches the listener as null, the no-data state.
                        listener.loadComplete(null);
                    }

                    @Override
                    public void onNext(MarketActListInfo.DataBean dataBean) {
                        // The listener receives the DataBean directly, with no check for null or
                        // emptiness.
                        listener.loadComplete(dataBean);
                    }
                });

    }

    @Override
    public void loadFilterData(final onLoadListener<List<CustomItem>> onLoadCompleteListener) {
        HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<CustomItem>>>() {
                }.getType(), R.string.action_market_Act_filter_sign_req, null,
                new SubRequestCallback<List<CustomItem>>() {
                    @Override
                    public void success(List<CustomItem> result) {
                        onLoadCompleteListener.loadComplete(result);
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        onLoadCompleteListener.loadFail(errorCode, errorMessage);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        // The code is the HTTP status when the server answered, and 0 when there
                        // was no response at all.
                        onLoadCompleteListener.loadFail(error.getResponse() != null ? error.getResponse().getStatus() : 0, error.getMessage());
                    }
                }, true);
    }

    @Override
    public void loadSignList(final onLoadCompleteListener listener, Map<String, String> paramsMap) {

        MarketApiWrapper.getInstance().getSignlist(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MarketActListInfo.DataBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are reported as null, the same way loadData reports them.
                        listener.loadComplete(null);
                    }

                    @Override
                    public void onNext(MarketActListInfo.DataBean result) {
                        listener.loadComplete(result);
                    }
                });
    }

    @Override
    public void doAction(final onLoadCompleteListener listener, Map<String, String> paramsMap, int actionId) {
        // A null observable means dealDiffAction did not recognise the action id.
        Observable<Object> observable = dealDiffAction(paramsMap, actionId);
        // For an unrecognised id, such as 4, the method returns here and neither the listener nor
        // the presenter hears anything.
        if (observable == null) return;
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        marketSignListPresenter.requestError();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The listener receives an untyped Object, whose actual type depends on
                        // which of the three endpoints was chosen.
                        listener.loadComplete(o);
                    }
                });
    }

    // 1: sign entry, 3: sign, 2: sign payment
    private Observable<Object> dealDiffAction(Map<String, String> paramsMap, int actionId) {
        // The ids are tested in the order 1, 3, 2, but each maps to exactly one endpoint, so the
        // order does not change the result.
        if (actionId == 1) {
            return MarketApiWrapper.getInstance().getSignEntry(paramsMap);
        } else if (actionId == 3) {
            return MarketApiWrapper.getInstance().getSign(paramsMap);
        } else if (actionId == 2) {
            return MarketApiWrapper.getInstance().getSignPayment(paramsMap);
        }
        // This null return is the signal doAction uses to skip the request.
        return null;
    }
}
