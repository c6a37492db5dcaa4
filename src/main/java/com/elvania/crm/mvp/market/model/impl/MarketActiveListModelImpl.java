/*
 * Data access for the market-activity list: it loads the list, deletes an item, changes an item's
 * state and fetches filter options. Each of these goes through the callback form of
 * HttpRequestProxy, with a string resource choosing the server action, and manager transfer is
 * handed to a shared CommMarketModel. Results go back to the listener passed with each call. The
 * presenter given at construction is used here only to dismiss its loading dialog. List-load
 * failures reach the listener as null, while delete and state-change failures never call the
 * listener and only dismiss the dialog.
 */
package com.elvania.crm.mvp.market.model.impl;

import android.util.Log;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.ModifyStateInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import com.elvania.crm.mvp.market.model.MarketActiveModel;
import com.elvania.crm.mvp.market.presenter.MarketActiveListPresenter;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;

import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class MarketActiveListModelImpl implements MarketActiveModel {

    /**
     * Created in the constructor and used only by transormManager.
     */
    private CommMarketModel marketModel;
    /**
     * loadData's callbacks null-check this, but the error paths of deleteDataReq and modifyState
     * call it directly, so those two need a non-null presenter.
     */
    private MarketActiveListPresenter marketActiveListPresenter;

    public MarketActiveListModelImpl(MarketActiveListPresenter marketActiveListPresenter) {
        this.marketActiveListPresenter = marketActiveListPresenter;
        this.marketModel = new CommMarketModel();
    }

    @Override
    public void loadData(final onLoadCompleteListener listener, Map<String, String> paramsMap) {

        // The anonymous TypeToken keeps the generic Result<DataBean> type for deserialization, and
        // success receives the unwrapped DataBean. This is the only request here that passes false
        // as the last argument.
        HttpRequestProxy.getInstance().request(
                new TypeToken<Result<MarketActListInfo.DataBean>>() {
                }.getType(), R.string.action_market_act_req, paramsMap, new SubRequestCallback<MarketActListInfo.DataBean>() {

                    @Override
                    public void success(MarketActListInfo.DataBean result) {
                        // The listener runs before the dialog is dismissed, so it sees the dialog
                        // still open.
                        listener.loadComplete(result);
                        if (marketActiveListPresenter != null) {
                            marketActiveListPresenter.dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        Log.d("marketactivereq error", "errorCode:" + errorCode + " errorMessage:" + errorMessage);
                        // Both failure paths pass null, so the listener must treat null as the
                        // failed or empty state, not as a result.
                        listener.loadComplete(null);
                        if (marketActiveListPresenter != null) {
                            marketActiveListPresenter.dismissDialog();
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        listener.loadComplete(null);
                        if (marketActiveListPresenter != null) {
                            marketActiveListPresenter.dismissDialog();
                        }
                    }
                }, false);

    }

    @Override
    public void deleteDataReq(final onLoadCompleteListener<Result> listener, Map<String, String> paramsMap) {
        // The raw Result type means success receives the whole Result envelope rather than just
        // its data.
        HttpRequestProxy.getInstance().request(new TypeToken<Result>() {
                }.getType(), R.string.action_market_act_delete_item_req,
                paramsMap,
                new SubRequestCallback<Result>() {

                    @Override
                    public void success(Result result) {
                        // Success leaves the dialog open and only notifies the listener; the two
                        // failure paths below dismiss it and show a toast instead.
                        listener.loadComplete(result);
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        marketActiveListPresenter.dismissDialog();
                        Utils.showToast("删除失败");
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        marketActiveListPresenter.dismissDialog();
                        Utils.showToast("删除失败");
                    }
                }, true);
    }

    @Override
    public void loadFilterData(final onLoadListener<List<CustomItem>> onLoadCompleteListener) {
        // No parameters are sent for the filter request, so the options do not depend on the
        // current list query.
        HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<CustomItem>>>() {
                }.getType(), R.string.action_market_Act_filter_req, null,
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
                        // The HTTP status becomes the error code when a response exists; a failure
                        // with no response, such as no connection, reports 0.
                        onLoadCompleteListener.loadFail(error.getResponse() != null ? error.getResponse().getStatus() : 0, error.getMessage());
                    }
                }, true);
    }

    @Override
    public void modifyState(final onLoadCompleteListener<ModifyStateInfo> listener, Map<String, String> paramsMap) {

        HttpRequestProxy.getInstance().request(new TypeToken<Result<ModifyStateInfo>>() {
                }.getType(), R.string.action_market_Act_modify_state, paramsMap,
                new SubRequestCallback<ModifyStateInfo>() {

                    @Override
                    public void success(ModifyStateInfo result) {
                        // As with delete, success does not dismiss the dialog, and failures
                        // dismiss it without telling the listener.
                        listener.loadComplete(result);
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        marketActiveListPresenter.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        marketActiveListPresenter.dismissDialog();
                    }
                }, true);
    }


    @Override
    public void transormManager(onLoadListener<Result> listener, Map<String, String> mParamsMap) {
        // Delegated unchanged to the shared CommMarketModel.
        marketModel.transormManager(listener, mParamsMap);
    }


}
