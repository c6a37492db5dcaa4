/*
 * Supplies the fee step of activity sign-up. loadData builds a four-row form locally from the
 * price, unit label, head count and amounts. saveSignPayment and doAction send a filled map to
 * MarketApiWrapper, and doAction picks the endpoint from an action code through dealDiffAction.
 * Network results run on the io scheduler and reach the listener on the main thread, while
 * failures go to the presenter with a fixed message.
 */
package com.elvania.crm.mvp.market.model.impl;

import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.model.IMarketActSignPaymetModel;
import com.elvania.crm.mvp.market.presenter.MarketSignPaymentPresenter;
import com.elvania.crm.retrofit2.apiwrapper.MarketApiWrapper;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MarketActSignPaymetModel implements IMarketActSignPaymetModel {
    private MarketSignPaymentPresenter mPresenter;

    public MarketActSignPaymetModel(MarketSignPaymentPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void loadData(onLoadCompleteListener listener, String price, String unitName, int peopleNum, String actualPrice, String payable) {
        // Synchronous; exceptions from initData, such as those caused by a malformed unitName or a
        // non-numeric price, reach the caller directly.
        listener.loadComplete(creatData(price, unitName, peopleNum, actualPrice, payable));
    }

    @Override
    public Subscription saveSignPayment(final onLoadCompleteListener listener, Map<String, String> map) {
        return MarketApiWrapper.getInstance().getSignPayment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A failure goes to the presenter, which shows it; the listener hears only successful data.
                    @Override
                    public void onError(Throwable e) {
                        mPresenter.requestError("保存失败");
                    }

                    @Override
                    public void onNext(Object data) {
                        listener.loadComplete(data);
                    }
                });
    }

    @Override
    public Subscription doAction(final onLoadCompleteListener listener, Map<String, String> map, int actionType) {
        Observable<Object> observable = dealDiffAction(map, actionType);
        // An action code other than 1, 2 or 3 returns null without sending any request, so callers
        // must handle a null Subscription.
        if(observable == null) return null;
        Subscription subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    // As in saveSignPayment, a failure goes to the presenter.
                    @Override
                    public void onError(Throwable e) {
                        mPresenter.requestError("签到失败");
                    }

                    @Override
                    public void onNext(Object data) {
                        listener.loadComplete(data);
                    }
                });
        return subscription;
    }

    // 按动作类型选择接口，未知类型返回 null
    private Observable<Object> dealDiffAction(Map<String, String> map, int actionType) {
        Observable<Object> observable = null;
        // Code 1 maps to sign-up, code 2 to payment (the same endpoint saveSignPayment uses) and
        // code 3 to check-in.
        if(actionType == 1) {
            observable = MarketApiWrapper.getInstance().getSignEntry(map);
        } else if(actionType == 3) {
            observable = MarketApiWrapper.getInstance().getSign(map);
        } else if(actionType == 2) {
            observable = MarketApiWrapper.getInstance().getSignPayment(map);
        }
        return observable;
    }

    private CustomerBase creatData(String price, String unitName, int peopleNum, String actualPrice, String payable) {
        CustomerBase defCustomerBase = new CustomerBase();
        List<CustomItem> defItems = new ArrayList<>();
        initData(defItems, price, unitName, peopleNum, actualPrice, payable);
        Map<String, String> entity = new HashMap<>();
        defCustomerBase.setItems(defItems);
        defCustomerBase.setEntity(entity);
        return defCustomerBase;
    }

    private void initData(List<CustomItem> items, String price, String unitName, int peopleNum, String actualPrice, String payableStr) {
        // The unit text starts two characters after the first "(" and ends before the first ")".
        // For "A(/B)", "(" is at 1 so the start is 3, ")" is at 4, and the result is "B". A
        // unitName without ")" gives an end of -1, and substring then throws
        // StringIndexOutOfBoundsException.
        int XbOff = unitName.indexOf("(") + 2;
        int XbSta = unitName.indexOf(")");
        String unitStr = unitName.substring(XbOff, XbSta);
        // The displayed standard joins price, UserInfoUtil.unit, "/" and the unit text; price and
        // unit text are also passed on separately.
        items.add(new CustomItem("收费标准", "payStandar",  true, true, false, "text", price + UserInfoUtil.unit + "/" + unitStr, price, unitStr));
        items.add(new CustomItem("付费人数", "people",  true, true, true, "number", peopleNum+""));
        // Double.valueOf throws NumberFormatException for a non-numeric price; for price "300" and
        // 2 people this gives "600.0", the text form of the double.
        String info_pay = String.valueOf(Double.valueOf(price)*peopleNum);
        // When StringUtils.hasLength accepts payableStr, it replaces the computed total, and an
        // actualPrice it rejects falls back to that total, so the received-fee row starts equal to
        // the amount due.
        if(StringUtils.hasLength(payableStr)) {
            info_pay = payableStr;
        }
        if(!StringUtils.hasLength(actualPrice)) {
            actualPrice = info_pay;
        }
        // Only the head-count and received-fee rows pass true as the fifth argument and use the
        // number type; the standard and amount-due rows pass false.
        items.add(new CustomItem("应收费用(" + UserInfoUtil.unit + ")", "payment",  true, true, false, "text", info_pay));
        items.add(new CustomItem("实收费用(" + UserInfoUtil.unit + ")", "amount",  true, true, true, "number", actualPrice));
    }
}
