/*
 * Exposes marketing activity calls as RxJava Observables through one lazily created instance
 * guarded by double-checked locking. Every method fetches MarketActApiService, which first sets
 * the inherited show-tips flag to true, then composes applySchedulers. Most methods forward their
 * query map unchanged, with no empty-map substitute for null. getCreateActPage instead packs the
 * map and a method value into a BaseReqInfo and sends its string form.
 */
package com.elvania.crm.retrofit2.apiwrapper;

import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.bean.ActivityInfo;
import com.elvania.crm.mvp.market.bean.BaseReqInfo;
import com.elvania.crm.mvp.market.bean.GenerateQRInfo;
import com.elvania.crm.mvp.market.bean.IsApprovalInfo;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketActReqMethodEnum;
import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.retrofit2.api.MarketActApiService;

import java.util.Map;

import rx.Observable;

/**
 * 营销活动接口
 */

public class MarketApiWrapper extends HttpRetrofitClient {

    private static MarketApiWrapper actApiWrapper;

    /***
     * 获取活动单例对象
     */
    public static MarketApiWrapper getInstance() {
        // Checks without the lock, then rechecks inside it, so a thread that waited on the lock
        // does not build a second instance.
        if (null == actApiWrapper) {
            synchronized (MarketApiWrapper.class) {
                if (null == actApiWrapper) {
                    actApiWrapper = new MarketApiWrapper();
                }
            }
        }
        return actApiWrapper;
    }

    /**
     * 获取创建营销活动基础信息
     */
    public Observable<Object> getCreateActPage(Map<String, String> queryMap, MarketActReqMethodEnum methodEnum) {
        // The map is not handed to the service directly; getEncapsulateData wraps it, together
        // with the enum's value, into the single string that createView receives.
        return getService(MarketActApiService.class).createView(getEncapsulateData(queryMap, methodEnum))
            .compose(applySchedulers());
    }

    public Observable<PageList<TrailInfo>> getTrailTransformList(Map<String, String> queryMap) {
        // queryMap goes to the service as is; a null map is not replaced here.
        return getService(MarketActApiService.class).getTrailTransformList(queryMap).compose(applySchedulers());
    }

    public Observable<CustomerBase> getMarketModifyData(Long id) {
        return getService(MarketActApiService.class).getMarketModifyData(id).compose(applySchedulers());
    }

    /**
     * res is a plain String forwarded without change.
     */
    public Observable<IsApprovalInfo> getApproveRight(String res) {
        return getService(MarketActApiService.class).getApproveRight(res).compose(applySchedulers());
    }

    /**
     * Emits the nested MarketActListInfo.DataBean type rather than the outer list info.
     */
    public Observable<MarketActListInfo.DataBean> getSignlist(Map<String, String> queryMap) {
        return getService(MarketActApiService.class).getSignlist(queryMap).compose(applySchedulers());
    }

    public Observable<Object> getSignEntry(Map<String, String> queryMap) {
        return getService(MarketActApiService.class).getSignEntry(queryMap).compose(applySchedulers());
    }

    public Observable<Object> getSign(Map<String, String> queryMap) {
        return getService(MarketActApiService.class).getSign(queryMap).compose(applySchedulers());
    }

    public Observable<Object> getSignPayment(Map<String, String> queryMap) {
        return getService(MarketActApiService.class).getSignPayment(queryMap).compose(applySchedulers());
    }

    public Observable<GenerateQRInfo> getQrCode(Map<String, String> queryMap) {
        return getService(MarketActApiService.class).getQrCode(queryMap).compose(applySchedulers());
    }

    /**
     * 保存营销活动修改数据
     */
    public Observable<ActivityInfo> saveMarketModify(Map<String, String> queryMap) {
        return getService(MarketActApiService.class).saveMarketModify(queryMap).compose(applySchedulers());
    }

    /**
     * 保存营销活动编辑数据
     */
    public Observable<ActivityInfo> saveMarketEdit(Map<String, String> queryMap) {
        return getService(MarketActApiService.class).saveMarketEdit(queryMap).compose(applySchedulers());
    }

    /**
     * 接口封装
     *
     * @param queryMap 参数
     * @return 封装对象
     */
    private String getEncapsulateData(Map<String, String> queryMap, MarketActReqMethodEnum methodEnum) {
        // Builds the wrapper from the caller's map and the enum's value. methodEnum must be
        // non-null since getValue is called on it, and whatever BaseReqInfo.toString returns is
        // what createView receives.
        BaseReqInfo baseReqInfo = new BaseReqInfo();
        baseReqInfo.setData(queryMap);
        baseReqInfo.setMethod(methodEnum.getValue());
        return baseReqInfo.toString();
    }

    /**
     * 判断是否走审批流程
     *
     * @return 是否走审批流
     */
    public Observable<IsApprovalInfo> checkIsSubmitApproval() {
        // Takes no arguments, so the request carries nothing from the caller.
        return getService(MarketActApiService.class).checkIsSubmitApproval().compose(applySchedulers());
    }

    @Override
    public MarketActApiService getService(Class clazz) {
        // Turns the show-tips flag on every time a service is fetched, which happens before each
        // request.
        super.setIsShowTips(true);
        return (MarketActApiService) super.getService(clazz);
    }

}
