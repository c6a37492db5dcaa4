/*
 * Five calls that report their outcome through a listener. requestModifyData,
 * savaModifyatatoServer and checkIsSubmitApproval return an rx Subscription, and the caller can
 * unsubscribe it to stop delivery. requestData and savaDatatoServer return void, so the caller
 * gets no handle to cancel them.
 */
package com.elvania.crm.mvp.market.model;

import com.elvania.crm.mvp.market.bean.ActivityInfo;
import com.elvania.crm.mvp.market.bean.IsApprovalInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import java.util.Map;
import rx.Subscription;

/**
 * 由 MarketActCreateModelImpl 实现
 */
public interface IMarketActCreateModel {

    void requestData(onLoadCompleteListener listener, Map<String, String> map, String activityId);

    Subscription requestModifyData(onLoadCompleteListener listener, Long activityId);

    void savaDatatoServer(onLoadCompleteListener<ActivityInfo> listener, Map<String, String> map, String activityId);

    Subscription savaModifyatatoServer(onLoadCompleteListener<ActivityInfo> listener, Map<String, String> map, String activityId);

    Subscription checkIsSubmitApproval(onLoadListener<IsApprovalInfo> listener);
}
