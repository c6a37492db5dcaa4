/*
 * Requests a market-activity QR code through MarketApiWrapper, running the call on the io
 * scheduler and delivering results on the Android main thread. Results go to the listener passed
 * with each call. Failures go to the presenter given at construction, which receives showError
 * without the throwable.
 */
package com.elvania.crm.mvp.market.model.impl;

import com.elvania.crm.mvp.market.bean.GenerateQRInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.model.IMarketActDownloadQRModel;
import com.elvania.crm.mvp.market.presenter.MarketActDownloadQRPresent;
import com.elvania.crm.retrofit2.apiwrapper.MarketApiWrapper;

import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MarketDownloadQRModelImpl implements IMarketActDownloadQRModel {
    private MarketActDownloadQRPresent mPresent;


    public MarketDownloadQRModelImpl(MarketActDownloadQRPresent mPresent) {
        this.mPresent = mPresent;
    }

    /**
     * The Subscription is returned so the caller can cancel a pending request, for example when
     * its view closes.
     */
    @Override
    public Subscription requestQRCode(Map<String, String> map, final onLoadCompleteListener<GenerateQRInfo> onLoadCompleteListener) {
        return MarketApiWrapper.getInstance().getQrCode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GenerateQRInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error details are not passed on, and this line requires the
                        // presenter to be non-null.
                        mPresent.showError();
                    }

                    @Override
                    public void onNext(GenerateQRInfo generateQRInfo) {
                        onLoadCompleteListener.loadComplete(generateQRInfo);
                    }
                });
    }
}
