/*
 * Every call returns void and reports through a listener. deleteDataReq and transormManager
 * deliver a Result, modifyState a ModifyStateInfo, loadFilterData a CustomItem list, and loadData
 * an untyped result. Only loadFilterData takes no parameter map.
 */
package com.elvania.crm.mvp.market.model;

import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.mvp.market.bean.ModifyStateInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import java.util.List;
import java.util.Map;

/**
 * 由 MarketActiveListModelImpl 实现
 */
public interface MarketActiveModel {

    void loadData(onLoadCompleteListener listener, Map<String, String> paramsMap);

    void deleteDataReq(onLoadCompleteListener<Result> listener, Map<String, String> paramsMap);

    void loadFilterData(onLoadListener<List<CustomItem>> onLoadCompleteListener);

    void modifyState(onLoadCompleteListener<ModifyStateInfo> listener, Map<String, String> paramsMap);

    void transormManager(onLoadListener<Result> listener, Map<String, String> mParamsMap);
}
