/*
 * loadData receives the pricing values as separate arguments, with peopleNum as an int and the
 * rest as Strings; saveSignPayment and doAction take a map and return a Subscription that can be
 * unsubscribed.
 */
package com.elvania.crm.mvp.market.model;

import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import java.util.Map;
import rx.Subscription;

/**
 * 由 MarketActSignPaymetModel 实现
 */
public interface IMarketActSignPaymetModel {

    void loadData(onLoadCompleteListener listener, String price, String unitName, int peopleNum, String actualPrice, String payable);

    Subscription saveSignPayment(onLoadCompleteListener listener, Map<String, String> map);

    Subscription doAction(onLoadCompleteListener listener, Map<String, String> map, int actionType);
}
