/*
 * Sends the manager-transfer request through the shared HttpRequestProxy and passes the outcome to
 * an onLoadListener; MarketActDetailModelImpl hands its own transormManager calls to this class.
 */
package com.elvania.crm.mvp.market.model.impl;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;

import java.util.Map;

import retrofit.RetrofitError;

public class CommMarketModel {

    /**
     * 转让管理者
     */
    public void transormManager(final onLoadListener<Result> listener, Map<String, String> map) {
        HttpRequestProxy.getInstance().request(new TypeToken<Result>() {
        }.getType(), R.string.action_market_act_transform_manager, map,
                new SubRequestCallback<Result>() {
                    @Override
                    public void success(Result result) {
                        listener.loadComplete(result);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        // A transport failure has no server code, so it is reported as -1 with the
                        // error's text, while server-side errors in responseError keep their own
                        // code and message.
                        listener.loadFail(-1, error.toString());
                    }

                    @Override
                    public void responseError(int errCode, String errMsg) {
                        listener.loadFail(errCode, errMsg);
                    }
                }, true);
    }
}
