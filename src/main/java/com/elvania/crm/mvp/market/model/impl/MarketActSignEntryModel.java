/*
 * Supplies the sign-up and check-in screen. loadData builds a form description locally from a type
 * code, with no network call. goToSign and confirmSignIn send the filled map to the sign-up and
 * check-in endpoints of MarketApiWrapper. The network calls run on the io scheduler and deliver on
 * the main thread. Any emitted object goes straight to the listener, and failures are reported to
 * the presenter with a fixed message in place of the exception.
 */
package com.elvania.crm.mvp.market.model.impl;

import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.model.IMarketActSignEntryModel;
import com.elvania.crm.mvp.market.presenter.MarketSignEntryPresenter;
import com.elvania.crm.retrofit2.apiwrapper.MarketApiWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MarketActSignEntryModel implements IMarketActSignEntryModel {
    private MarketSignEntryPresenter mPresenter;

    public MarketActSignEntryModel(MarketSignEntryPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void loadData(onLoadCompleteListener listener, int type) {
        // Synchronous: the listener is called before this method returns.
        listener.loadComplete(creatData(type));
    }

    @Override
    public Subscription goToSign(final onLoadCompleteListener listener, Map<String, String> map) {
        // 获取签到报名信息的接口
        return MarketApiWrapper.getInstance().getSignEntry(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The exception is dropped, and the presenter shows the fixed text for a
                        // failed sign-up.
                        mPresenter.requestError("报名失败");
                    }

                    @Override
                    public void onNext(Object data) {
                        listener.loadComplete(data);
                    }
                });
    }

    @Override
    public Subscription confirmSignIn(final onLoadCompleteListener listener, Map<String, String> map) {
        // 获取签到确认信息的接口
        return MarketApiWrapper.getInstance().getSign(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same pattern as goToSign, with the fixed text for a failed activity
                        // check-in.
                        mPresenter.requestError("活动签到失败");
                    }

                    @Override
                    public void onNext(Object data) {
                        listener.loadComplete(data);
                    }
                });
    }

    /**
     * Returns a CustomerBase whose items come from initData and whose entity map starts empty.
     */
    private CustomerBase creatData(int type) {
        CustomerBase defCustomerBase = new CustomerBase();
        List<CustomItem> defItems = new ArrayList<>();
        initData(defItems, type);
        Map<String, String> entity = new HashMap<>();
        defCustomerBase.setItems(defItems);
        defCustomerBase.setEntity(entity);
        return defCustomerBase;
    }

    private void initData(List<CustomItem> items, int type) {
        // Clearing first means a reused list never keeps old rows; creatData always passes a new
        // one.
        items.clear();
        // Type 1 yields seven rows (name, phone, company, position, then fee standard, paying
        // count and amount), type 2 yields the four personal rows, and type 3 yields a split-line
        // header followed by the same seven labels; any other type leaves the list empty, so the
        // form has no items.
        if(type == 1) {
            items.add(new CustomItem("姓名", "1",  true, true, true, "text", "张三1"));
            items.add(new CustomItem("手机", "2",  true, true, true, "text", "张三2"));
            items.add(new CustomItem("公司", "3",  true, true, true, "text", "张三3"));
            items.add(new CustomItem("职位", "4",  true, true, true, "text", "张三4"));
            // The fee rows pass false as the fifth constructor argument, unlike the personal rows
            // of type 1; their values are fixed text, 300 per person times 2 people giving 600.
            items.add(new CustomItem("收费标准", "5",  true, true, false, "text", "300元/人"));
            items.add(new CustomItem("付费人数", "6",  true, true, false, "text", "2"));
            items.add(new CustomItem("付费金额", "7",  true, true, false, "text", "600元"));
        } else if(type == 2) {
            items.add(new CustomItem("姓名", "1",  true, true, true, "text", "张三1.1"));
            items.add(new CustomItem("手机", "2",  true, true, true, "text", "张三1.2"));
            // Company and position pass false as the fourth argument, unlike name and phone.
            items.add(new CustomItem("公司", "3",  true, false, true, "text", "张三1.3"));
            items.add(new CustomItem("职位", "4",  true, false, true, "text", "张三1.4"));
        } else if(type == 3) {
            items.add(new CustomItem("报名信息", "1",  true, true, true, "splitline", null));
            items.add(new CustomItem("姓名", "1",  true, true, false,"text", "张三2.1"));
            items.add(new CustomItem("手机", "2",  true, true, false, "text", "张三2.2"));
            items.add(new CustomItem("公司", "3",  true, false, false, "text", "张三2.3"));
            items.add(new CustomItem("职位", "4",  true, false, false, "text", "张三2.4"));
            items.add(new CustomItem("收费标准", "5",  true, true, false, "text", "300元/人"));
            items.add(new CustomItem("付费人数", "6",  true, true, false, "text", "2"));
            items.add(new CustomItem("付费金额", "7",  true, true, false, "text", "600元"));
        }
    }
}
