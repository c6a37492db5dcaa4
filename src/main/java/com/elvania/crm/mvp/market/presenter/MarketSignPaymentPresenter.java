/*
 * Presenter for the sign-up payment screen. It builds request maps from the activity, the signed
 * row and the form's custom fields, passes them to MarketActSignPaymetModel with callbacks, and
 * reports back to IMarketActSignPaymentView. saveSignPayment and doAction each add their returned
 * RxJava Subscription to mCompositeSubscription, the field that addCompositeSubscription assigns.
 */
package com.elvania.crm.mvp.market.presenter;

import android.text.TextUtils;

import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.model.impl.MarketActSignPaymetModel;
import com.elvania.crm.mvp.market.view.IMarketActSignPaymentView;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MarketSignPaymentPresenter extends BasePresenterImpl {

    private IMarketActSignPaymentView mView;
    private MarketActSignPaymetModel mModel;

    public MarketSignPaymentPresenter(IMarketActSignPaymentView view) {
        this.mView = view;
        mModel = new MarketActSignPaymetModel(this);
    }

    /**
     * The success toast shows only when the result is non-null.
     */
    public void saveSignPayment(String activityId, MarketActListInfo.DataBean.MarketActInfo signInfo, List<CustomItem> list) {
        Map<String, String> map = fixedSignParamsMap(activityId, signInfo, list);
        Subscription sm = mModel.saveSignPayment(new onLoadCompleteListener<Object>() {
            @Override
            public void loadComplete(Object resultCode) {
                if (resultCode != null) {
                    mView.showUIToast("保存成功");
                }
            }
        }, map);
        mCompositeSubscription.add(sm);
    }

    /**
     * A failed request (no network, a server error): the user is told.
     */
    public void requestError(String msg) {
        Utils.showToast(msg);
    }

    /**
     * A null activityId or signInfo becomes an empty string. Only custom items mapped to amount
     * and people are copied. amount has its commas removed, so "1,200.50" is sent as "1200.50",
     * while people is sent unchanged; a null value becomes an empty string. If two items share a
     * mapping, the later one wins.
     */
    private Map<String, String> fixedSignParamsMap(String activityId, MarketActListInfo.DataBean.MarketActInfo signInfo, List<CustomItem> list) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("activityId", activityId == null ? "" : activityId);
        map.put("id", signInfo == null ? "" : "" + signInfo.getId());
        map.put("source", signInfo == null ? "" : "" + signInfo.getSource());
        for (CustomItem item : list) {
            if (TextUtils.equals(item.getMappingName(), "amount")) {
                map.put(item.getMappingName(), item.getValue() == null ? "" : item.getValue().replace(",", ""));
            }
			
			if (TextUtils.equals(item.getMappingName(), "people")) {
                map.put(item.getMappingName(), item.getValue() == null ? "" : item.getValue());
            }
        }
        return map;
    }

    /**
     * Passes its arguments straight to the model and hands the result to setData without checking
     * it.
     */
    public void loadData(String signId, String source, int type, String marketId, String queryName) {
        mModel.loadData(new onLoadCompleteListener<CustomerBase>() {
            @Override
            public void loadComplete(CustomerBase data) {
                mView.setData(data);
            }
        }, signId, source, type, marketId, queryName);
    }

    /**
     * Unlike the list presenter's doAction, this one shows no loading state. A null list sends
     * nothing, and refreshUI runs only when the result is non-null.
     */
    public void doAction(List<MarketActListInfo.DataBean.MarketActInfo> signList, String activityId, int signType) {
        if (signList == null) {
            return;
        }

        Map<String, String> map = fixedSignParamsMap(signList, activityId, signType);
        Subscription sm = mModel.doAction(new onLoadCompleteListener<Object>() {
            @Override
            public void loadComplete(Object resultCode) {
                if (resultCode != null) {
                    mView.refreshUI();
                }
            }
        }, map, signType);
        mCompositeSubscription.add(sm);
    }

    /**
     * Only checked rows count, with a comma after each id and source, so ids 7 and 8 give "7,8,".
     * No amount or people fields are added, whatever the type.
     */
    private Map<String, String> fixedSignParamsMap(List<MarketActListInfo.DataBean.MarketActInfo> signList, String activityId, int type) {
        Map<String, String> map = new HashMap<String, String>();
        StringBuilder idBuilder = new StringBuilder();
        StringBuilder sourceBuilder = new StringBuilder();
        StringBuilder payStandarBuilder = new StringBuilder();
        StringBuilder payNumBuilder = new StringBuilder();
        for (MarketActListInfo.DataBean.MarketActInfo info : signList) {
            if (info.isChecked()) {
                idBuilder.append("" + info.getId());
                idBuilder.append(",");
                sourceBuilder.append("" + info.getSource());
                sourceBuilder.append(",");
            }
        }

        map.put("activityId", activityId);
        map.put("id", idBuilder.toString());
        map.put("source", sourceBuilder.toString());
        return map;
    }

    /**
     * Replaces the container that saveSignPayment and doAction add their subscriptions to.
     */
    @Override
    public void addCompositeSubscription(CompositeSubscription mCompositeSubscription) {
        this.mCompositeSubscription = mCompositeSubscription;
    }
}
