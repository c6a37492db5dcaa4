/*
 * Serves the marketing-activity detail screen: it fetches the detail record, fetches a share URL,
 * checks whether approval must be submitted, and passes manager transfer to a CommMarketModel it
 * creates itself. The detail and share fetches wrap a HttpRequestProxy call that has no callback
 * inside Observable.create. They read the returned RequestResult on the io scheduler and deliver
 * on the main thread. Both close the presenter's dialog when they finish, by completion or by
 * error, and only non-null data reaches the listener.
 */
package com.elvania.crm.mvp.market.model.impl;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.mvp.market.bean.IsApprovalInfo;
import com.elvania.crm.mvp.market.bean.MarketActDetailInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import com.elvania.crm.mvp.market.model.IMarketActDetailModel;
import com.elvania.crm.mvp.market.presenter.MarketActDetailPresenter;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.MarketApiWrapper;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MarketActDetailModelImpl implements IMarketActDetailModel{
    private MarketActDetailPresenter mPresenter;
    /**
     * Created in the constructor and used only by transormManager.
     */
    private CommMarketModel mCommMarketModel;

    public MarketActDetailModelImpl(MarketActDetailPresenter presenter) {
        this.mPresenter = presenter;
        mCommMarketModel = new CommMarketModel();
    }

    @Override
    public Subscription loadMakretDetailData(final onLoadCompleteListener<MarketActDetailInfo> listener, final Map<String, String> mParamsMap) {
        return Observable.create(new Observable.OnSubscribe<MarketActDetailInfo>() {

            @Override
            public void call(Subscriber<? super MarketActDetailInfo> subscriber) {
                // No callback is passed, so the RequestResult returned here is the only source of
                // the answer; this runs on an io thread because of the subscribeOn below.
                RequestResult result = HttpRequestProxy.getInstance().request(new TypeToken<Result<MarketActDetailInfo>>() {
                }.getType(), R.string.action_market_act_detail, mParamsMap, null, true);
                // The cast and getResultData sit inside the try, so a null result or an unexpected
                // payload type becomes onError rather than a crash; the request call itself is
                // outside the try.
                try {
                    MarketActDetailInfo marketActDetailInfo = (MarketActDetailInfo) result.getResultData();
                    subscriber.onNext(marketActDetailInfo);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<MarketActDetailInfo>() {
            @Override
            public void onCompleted() {
                mPresenter.dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                // Errors only close the dialog; the listener is not told and no message is shown
                // here.
                mPresenter.dismissDialog();
            }

            @Override
            public void onNext(MarketActDetailInfo data) {
                // A null detail completes without output: the dialog closes in onCompleted, but
                // loadComplete is skipped.
                if(data != null) {
                    listener.loadComplete(data);
                }
            }
        });
    }

    @Override
    public Subscription handleShareToFriendReq(final onLoadCompleteListener<String> listener, final Map<String, String> mParamsMap) {
        return Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                RequestResult result = HttpRequestProxy.getInstance().request(new TypeToken<Result<String>>() {
                }.getType(), R.string.action_market_act_share_get_url, mParamsMap, null, true);
                try {
                    // The share URL is read from the result data as a String; a different payload
                    // type fails the cast and goes to onError.
                    String url = (String) result.getResultData();
                    subscriber.onNext(url);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                mPresenter.dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                mPresenter.dismissDialog();
            }

            @Override
            public void onNext(String data) {
                // As with the detail fetch, a null URL is not passed on.
                if(data != null) {
                    listener.loadComplete(data);
                }
            }
        });
    }

    @Override
    public void transormManager(final onLoadListener<Result> listener, Map<String, String> map) {
        // Delegates unchanged, so success and failure reach the same listener as in
        // CommMarketModel.
        mCommMarketModel.transormManager(listener, map);
    }

    @Override
    public Subscription checkIsSubmitApproval(final onLoadListener<IsApprovalInfo> listener) {
        return MarketApiWrapper.getInstance().checkIsSubmitApproval()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IsApprovalInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same as in MarketActCreateModelImpl: failures reach the listener as code
                        // -1 with the throwable's text.
                        listener.loadFail(-1, e.toString());
                    }

                    @Override
                    public void onNext(IsApprovalInfo data) {
                        listener.loadComplete(data);
                    }
                });
    }


}
