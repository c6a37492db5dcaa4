/*
 * goToSign and confirmSignIn take a map and return a Subscription that can be unsubscribed;
 * loadData takes an int type and returns void.
 */
package com.elvania.crm.mvp.market.model;

import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import java.util.Map;
import rx.Subscription;

/**
 * 由 MarketActSignEntryModel 实现
 */
public interface IMarketActSignEntryModel {

    void loadData(onLoadCompleteListener listener, int type);

    Subscription goToSign(onLoadCompleteListener listener, Map<String, String> map);

    Subscription confirmSignIn(onLoadCompleteListener listener, Map<String, String> map);
}
