/*
 * Fetches QR-code info for sharing a marketing activity, either the existing code for the activity
 * or a new one that embeds a given URL. Both entry points build a parameter map and call
 * requestData. requestData runs a HttpRequestProxy call that has no callback on the io scheduler
 * and drives the presenter's loading, content and error states on the main thread.
 */
package com.elvania.crm.mvp.market.model.impl;

import android.text.TextUtils;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.mvp.market.bean.GenerateQRInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.model.IMarketActShareModel;
import com.elvania.crm.mvp.market.presenter.MarketActSharePresenter;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MarketActShareModelImpl implements IMarketActShareModel {
    public MarketActSharePresenter mPresenter;

    public MarketActShareModelImpl(MarketActSharePresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void requestDataForList(final String marketActId, final onLoadCompleteListener<GenerateQRInfo> listener) {
        Map<String, String> paramMap = createParams(null, marketActId);
        // url is null here, so the map holds only activityId.
        requestData(paramMap, R.string.action_market_act_share_get_exist_qr_code, listener);
    }


    public void requestData(final Map<String, String> params, final int action, final onLoadCompleteListener<GenerateQRInfo> listener) {
        // showLoading runs on the caller's thread before the request starts; showContent or
        // showError ends that state later.
        mPresenter.showLoading();
        // RxJava applies subscribeOn wherever it appears in the chain, so the request still runs
        // on io even though observeOn is written first.
        Observable.create(new Observable.OnSubscribe<GenerateQRInfo>() {
            @Override
            public void call(Subscriber<? super GenerateQRInfo> subscriber) {
                RequestResult result = HttpRequestProxy.getInstance().request(new TypeToken<Result<GenerateQRInfo>>() {
                }.getType(), action, params, null, true);
                try {
                    // A null result or a wrong payload type is caught and becomes onError, which
                    // shows the error state.
                    GenerateQRInfo generateQRInfo = (GenerateQRInfo) result.getResultData();
                    subscriber.onNext(generateQRInfo);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                }
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<GenerateQRInfo>() {
            @Override
            public void onCompleted() {
                mPresenter.showContent();
            }

            @Override
            public void onError(Throwable e) {
                mPresenter.showError();
            }

            @Override
            public void onNext(GenerateQRInfo generateQRInfo) {
                // Unlike the detail model there is no null check, so the listener may receive
                // null; no Subscription is returned, so the caller cannot cancel this request.
                listener.loadComplete(generateQRInfo);
            }
        });
    }

    /**
     * 生成带链接的二维码
     */
    @Override
    public void generateRQCodeReq(final String marketActId, final String url, final onLoadCompleteListener<GenerateQRInfo> listener) {
        Map<String, String> paramMap = createParams(url, marketActId);
        requestData(paramMap, R.string.action_market_act_share_get_qr_code, listener);
    }

    private Map<String, String> createParams(String url, String marketActId) {
        Map<String, String> paramMap = new HashMap<String, String>();
        // activityId is always put, even when it is null, since HashMap accepts null values; url
        // is added only when it is non-empty.
        paramMap.put("activityId", marketActId);
        if(!TextUtils.isEmpty(url)) {
            paramMap.put("url", url);
        }
        return paramMap;
    }
}
