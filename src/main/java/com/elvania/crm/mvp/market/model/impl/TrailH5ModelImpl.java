/*
 * Loads a page of trail transform records through MarketApiWrapper, running the request on an io
 * thread and calling back on the main thread. Progress and failure are reported to the presenter
 * given to the constructor, while the loaded page goes to the listener passed with each call.
 */
package com.elvania.crm.mvp.market.model.impl;

import android.util.Log;

import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.model.ITrailH5Model;
import com.elvania.crm.mvp.market.presenter.TrailH5Presenter;
import com.elvania.crm.retrofit2.apiwrapper.MarketApiWrapper;

import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TrailH5ModelImpl implements ITrailH5Model {

    private TrailH5Presenter mPresenter;
    public TrailH5ModelImpl(TrailH5Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void loadListData(Map<String, String> params, final onLoadCompleteListener<PageList<TrailInfo>> listener) {
        MarketApiWrapper.getInstance().getTrailTransformList(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<PageList<TrailInfo>>(){
                            // onStart runs on the subscribing thread before the request starts, so
                            // the presenter can show its loading state first.
                            @Override
                            public void onStart() {
                                mPresenter.loading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The error is logged and the presenter told; the listener gets no
                                // callback on failure, so it should not wait for one.
                                Log.e("TrailH5ModelImpl", e.toString());
                                mPresenter.loadError();
                            }

                            @Override
                            public void onNext(PageList<TrailInfo> mTrailInfoPageList) {
                                listener.loadComplete(mTrailInfoPageList);
                            }

                            @Override
                            public void onCompleted() {

                            }
                        });
    }
}
