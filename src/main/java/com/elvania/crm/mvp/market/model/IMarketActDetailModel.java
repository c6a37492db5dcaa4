/*
 * Four calls that report through listeners. loadMakretDetailData, handleShareToFriendReq and
 * checkIsSubmitApproval return a Subscription the caller can unsubscribe. transormManager has the
 * same signature as in MarketActiveModel and returns void.
 */
package com.elvania.crm.mvp.market.model;

import com.elvania.crm.data.model.Result;
import com.elvania.crm.mvp.market.bean.IsApprovalInfo;
import com.elvania.crm.mvp.market.bean.MarketActDetailInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import java.util.Map;
import rx.Subscription;

/**
 * 由 MarketActDetailModelImpl 实现
 */
public interface IMarketActDetailModel {

    Subscription loadMakretDetailData(onLoadCompleteListener<MarketActDetailInfo> listener, Map<String, String> mParamsMap);

    Subscription handleShareToFriendReq(onLoadCompleteListener<String> listener, Map<String, String> mParamsMap);

    void transormManager(onLoadListener<Result> listener, Map<String, String> map);

    Subscription checkIsSubmitApproval(onLoadListener<IsApprovalInfo> listener);
}
