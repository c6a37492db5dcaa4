/*
 * Presenter for activity sign-up and check-in: it loads form data for a given type, submits
 * sign-up or check-in requests as string maps through the model, and adjusts a headcount and total
 * price shown in TextViews. The subscriptions returned by the model are added to
 * mCompositeSubscription from the base class, which addCompositeSubscription replaces. Results
 * reach the view as data, toasts or a jump to the sign-in screen, and requestError shows a failure
 * message on the view.
 */
package com.elvania.crm.mvp.market.presenter;

import android.text.TextUtils;
import android.widget.TextView;

import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.model.impl.MarketActSignEntryModel;
import com.elvania.crm.mvp.market.view.IMarketActSignEntryView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MarketSignEntryPresenter extends BasePresenterImpl {
    /**
     * 活动报名
     */
    public static final int ACTIVITIES_IN = 1;
    /**
     * 报名登记
     */
    public static final int ACTIVITY_REGISTRATION = 2;
    /**
     * 活动报名收费
     */
    public static final int ACTIVITY_IN_PAY = 3;
    private IMarketActSignEntryView mView;
    private MarketActSignEntryModel mModel;

    public MarketSignEntryPresenter(IMarketActSignEntryView view) {
        mView  = view;
        // The model is given this presenter rather than the view.
        mModel = new MarketActSignEntryModel(this);
    }

    /**
     * 加载数据
     * @param type
     */
    public void loadData(int type) {
        // The loaded CustomerBase is passed to the view unchecked.
        mModel.loadData(new onLoadCompleteListener<CustomerBase>() {
            @Override
            public void loadComplete(CustomerBase customerBase) {
                mView.setData(customerBase);
            }
        }, type);
    }

    /**
     * 提交
     * @param jsonResult
     * @param id
     */
    public void goToSign(String jsonResult, long id) {
        Map<String, String> data = assemblyParamsMap(jsonResult, id);
        // The returned subscription joins the composite so it can be handled together with the
        // others.
        Subscription subscribe = mModel.goToSign(new onLoadCompleteListener() {
            @Override
            public void loadComplete(Object object) {
                mView.showToast("报名成功");
            }
        }, data);
        mCompositeSubscription.add(subscribe);
    }

    /**
     * A failed request: the view says so.
     */
    public void requestError(String msg) {
        mView.showToast(msg);
    }

    /**
     * 组装数据
     * @param jsonResult
     * @param id
     * @return
     */
    private Map<String, String> assemblyParamsMap(String jsonResult, long id) {
        Map<String, String> map = new HashMap<>();
        // The first argument is sent under "activityId" and the long id as its decimal string
        // under "id".
        map.put("activityId", jsonResult);
        map.put("id", "" + id);
        return map;
    }

    /**
     * 确认签到
     * @param jsonResult
     * @param id
     */
    public void confirmSignIn(String jsonResult, long id) {
        Map<String, String> data = assemblyParamsMap(jsonResult, id);
        Subscription subscribe = mModel.confirmSignIn(new onLoadCompleteListener() {
            @Override
            public void loadComplete(Object object) {
                // The view jumps to the sign-in screen before the success toast is shown.
                mView.jumpToSignInActivity();
                mView.showToast("活动签到成功");
            }
        }, data);
        mCompositeSubscription.add(subscribe);
    }

    public void reduceNumber(TextView tvNumber, TextView tvPrice, TextView tvAmount) {
        // The count never goes below zero: a trimmed text of "0" shows a message and returns
        // before any change.
        if(TextUtils.equals(tvNumber.getText().toString().trim(), "0")) {
            mView.showToast("人数为0,无法继续减少");
            return;
        }
        if(tvNumber != null && tvPrice != null) {
            Integer number = Integer.valueOf(tvNumber.getText().toString()) - 1;
            tvNumber.setText(number + "");
            // The price text loses its "元/人" suffix before parsing, e.g. "50元/人" with a new count
            // of 3 gives "总价：150元"; any other non-numeric text makes Integer.valueOf throw
            // NumberFormatException.
            tvAmount.setText("总价：" + Integer.valueOf(tvPrice.getText().toString().replace("元/人", "")) * number + "元");
        }
    }

    public void addNumber(TextView tvNumber, TextView tvPrice, TextView tvAmount) {
        if(tvNumber != null && tvPrice != null) {
            // There is no upper limit on the count; the total is recomputed from the price in the
            // same way as in reduceNumber.
            Integer number = Integer.valueOf(tvNumber.getText().toString()) + 1;
            tvNumber.setText(number + "");
            tvAmount.setText("总价：" + Integer.valueOf(tvPrice.getText().toString().replace("元/人", "")) * number + "元");
        }
    }

    @Override
    public void addCompositeSubscription(CompositeSubscription mSubscription) {
        // Replaces the composite that goToSign and confirmSignIn add their subscriptions to.
        mCompositeSubscription = mSubscription;
    }
}
