/*
 * Backs the marketing-activity create and edit screen: it loads the form definition, loads an
 * existing activity for editing, saves it, and asks whether approval must be submitted. Two
 * transports are mixed here. requestData and savaDatatoServer use the callback-based
 * HttpRequestProxy, and the other methods use RxJava observables from MarketApiWrapper, which run
 * on the io scheduler and deliver on the main thread. Results go to the listener passed with each
 * call, while most failures go to the presenter held from construction, which shows errors,
 * handles timeouts and closes the dialog. Methods that return a Subscription let the caller
 * unsubscribe to stop later callbacks.
 */
package com.elvania.crm.mvp.market.model.impl;

import android.text.TextUtils;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.mvp.market.bean.ActivityInfo;
import com.elvania.crm.mvp.market.bean.IsApprovalInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import com.elvania.crm.mvp.market.model.IMarketActCreateModel;
import com.elvania.crm.mvp.market.presenter.MarketActCreatePresenter;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.MarketApiWrapper;

import java.util.Map;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MarketActCreateModelImpl implements IMarketActCreateModel {

    private boolean isSubmit;
    /**
     * Receives the error, timeout and dialog calls, and is the only error path for every method
     * here except checkIsSubmitApproval.
     */
    private MarketActCreatePresenter marketActCreatePresenter;

    public MarketActCreateModelImpl(MarketActCreatePresenter presenter) {
        this.marketActCreatePresenter = presenter;
    }

    @Override
    public void requestData(final onLoadCompleteListener listener, Map<String, String> map, String activityId) {
        int action = 0;
        // TextUtils.isEmpty treats null and "" alike, so only a non-empty activityId selects the
        // edit request; otherwise the create request is sent.
        if(!TextUtils.isEmpty(activityId)) {
            action = R.string.action_market_act_edit_req;
        } else {
            action = R.string.action_market_act_create_req;
        }
        HttpRequestProxy.getInstance().request(CustomerBase.class, action, map,
                new SubRequestCallback<CustomerBase>() {
                    @Override
                    public void success(CustomerBase data) {
                        listener.loadComplete(data);
                    }

                    // Failures never reach the listener; the presenter gets either the server
                    // message or the transport error's message.
                    @Override
                    public void responseError(int errCode, String errMsg) {
                        // 展示错误信息
                        marketActCreatePresenter.requestError(errMsg);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        marketActCreatePresenter.requestError(error.getMessage());
                    }
                });
    }

    @Override
    public Subscription requestModifyData(final onLoadCompleteListener listener, Long activityId) {
        return MarketApiWrapper.getInstance().getMarketModifyData(activityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CustomerBase>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        marketActCreatePresenter.requestError(e.toString());
                    }

                    @Override
                    public void onNext(CustomerBase data) {
                        // A null item is dropped without calling the listener or the presenter, so
                        // the screen gets neither data nor an error.
                        if(data != null) {
                            listener.loadComplete(data);
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    @Override
    public void savaDatatoServer(final onLoadCompleteListener<ActivityInfo> listener, Map<String, String> map, String activityId) {
        int action = 0;
        // Same choice as in requestData: a non-empty activityId saves an edit, otherwise a new
        // activity is saved.
        if(!TextUtils.isEmpty(activityId)) {
            action = R.string.action_market_Act_edit_save_req;
        } else {
            action = R.string.action_market_Act_create_save_req;
        }
        // The response is described as Result<ActivityInfo>, while the callback is typed by
        // ActivityInfo, which is what the listener receives.
        HttpRequestProxy.getInstance().request(new TypeToken<Result<ActivityInfo>>() {}.getType(), action, map,
                new SubRequestCallback<ActivityInfo>() {
                    @Override
                    public void success(ActivityInfo data) {
                        listener.loadComplete(data);
                    }

                    // The text "已超时" (timed out) leads to overTime and an early return without
                    // dismissDialog; any other server error only closes the dialog, and errMsg is
                    // not shown.
                    @Override
                    public void responseError(int errCode, String errMsg) {
                        //超时
                        if("已超时".equals(errMsg)) {
                            marketActCreatePresenter.overTime();
                            return;
                        }
                        marketActCreatePresenter.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        // Transport failures show the error text first and then close the dialog.
                        marketActCreatePresenter.requestError(error.toString());
                        marketActCreatePresenter.dismissDialog();
                    }
                }, true);
    }

    @Override
    public Subscription savaModifyatatoServer(final onLoadCompleteListener<ActivityInfo> listener, Map<String, String> map, String activityId) {
        // Unlike savaDatatoServer, this path goes through MarketApiWrapper and returns a
        // Subscription, and a timeout is recognised by the exception's message.
        return MarketApiWrapper.getInstance().saveMarketModify(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ActivityInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    // On a timeout only overTime runs; for any other error the message is shown
                    // and then the dialog is closed, in that order.
                    @Override
                    public void onError(Throwable e) {
                        //超时
                        if("已超时".equals(e.getMessage())) {
                            marketActCreatePresenter.overTime();
                            return;
                        }
                        marketActCreatePresenter.requestError(e.getMessage());
                        marketActCreatePresenter.dismissDialog();
                    }

                    @Override
                    public void onNext(ActivityInfo data) {
                        // There is no null check here, unlike requestModifyData, so the listener
                        // must accept a null ActivityInfo if one is emitted.
                        listener.loadComplete(data);
                    }
                });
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
                        // Errors go to the listener as code -1 with the throwable's text, not to
                        // the presenter.
                        listener.loadFail(-1, e.toString());
                    }

                    @Override
                    public void onNext(IsApprovalInfo data) {
                        listener.loadComplete(data);
                    }
                });

    }

}
