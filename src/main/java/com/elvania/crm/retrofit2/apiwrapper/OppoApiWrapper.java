/*
 * Exposes two calls as Observables through a lazily built single instance: a paged lookup
 * returning PageList<BusinessData>, and a query returning a String. Fetching the service sets the
 * inherited show-tips flag to false each time.
 */
package com.elvania.crm.retrofit2.apiwrapper;

import com.elvania.crm.data.model.BusinessData;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.retrofit2.api.OppoApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class OppoApiWrapper extends HttpRetrofitClient {

    private static OppoApiWrapper oppoApiWrapper;

    private OppoApiWrapper() {
    }

    /***
     * 获取单例对象
     */
    public static OppoApiWrapper getInstance() {
        // The unlocked check avoids synchronizing once built; the recheck under the class lock
        // keeps construction to one instance.
        if (null == oppoApiWrapper) {
            synchronized (OppoApiWrapper.class) {
                if (null == oppoApiWrapper) {
                    oppoApiWrapper = new OppoApiWrapper();
                }
            }
        }
        return oppoApiWrapper;
    }

    /**
     * 根据客户获取商机
     */
    public Observable<PageList<BusinessData>> getActByCustomer(Map<String, String> params) {
        // params is forwarded as given, so unlike getQueryRepeat, a null map is not replaced with
        // an empty one.
        return getService(OppoApiService.class).getActByCustomer(params).compose(applySchedulers());
    }

    /**
     * 关键字查询列表
     */
    public Observable<String> getQueryRepeat(Map<String, Object> param) {
        return getService(OppoApiService.class).getQueryRepeat(null == param ? new HashMap<>() : param)
            .compose(applySchedulers());
    }

    @Override
    public OppoApiService getService(Class clazz) {
        // Sets show-tips to false before every fetch, the opposite of the contact and customer
        // wrappers, which set it to true.
        super.setIsShowTips(false);
        return (OppoApiService) super.getService(clazz);
    }
}
