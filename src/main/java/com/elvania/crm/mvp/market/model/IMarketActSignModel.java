/*
 * Three calls take a string map and a listener without a type argument, while loadFilterData takes
 * only a listener for a CustomItem list. All four return void, so a caller has no handle to cancel
 * them.
 */
package com.elvania.crm.mvp.market.model;

import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import java.util.List;
import java.util.Map;

/**
 * 由 MarketSignListModelImpl, SignInH5ModelImpl 实现
 */
public interface IMarketActSignModel {

    void loadData(onLoadCompleteListener listener, Map<String, String> paramsMap);

    void loadFilterData(onLoadListener<List<CustomItem>> onLoadCompleteListener);

    void loadSignList(onLoadCompleteListener listener, Map<String, String> paramsMap);

    void doAction(onLoadCompleteListener listener, Map<String, String> paramsMap, int actionId);
}
