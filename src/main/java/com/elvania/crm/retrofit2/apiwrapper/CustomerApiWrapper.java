/*
 * Offers one query call as an Observable, reached through a lazily created single instance whose
 * service fetch turns the inherited show-tips flag on first.
 */
package com.elvania.crm.retrofit2.apiwrapper;

import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.retrofit2.api.CustomerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * @description 客户相关
 */

public class CustomerApiWrapper extends HttpRetrofitClient {

    private static CustomerApiWrapper trailApiWrapper;

    private CustomerApiWrapper() {
    }

    /***
     * 获取单例对象
     */
    public static CustomerApiWrapper getInstence() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // under the class lock stops a second construction by a thread that waited.
        if (null == trailApiWrapper) {
            synchronized (CustomerApiWrapper.class) {
                if (null == trailApiWrapper) {
                    trailApiWrapper = new CustomerApiWrapper();
                }
            }
        }
        return trailApiWrapper;
    }

    /**
     * 客户关键字查询列表
     */
    public Observable<Object> getQueryRepeat(Map<String, Object> param) {
        return getService(CustomerApiService.class).getQueryRepeat(null == param ? new HashMap<>() : param)
            .compose(applySchedulers());
    }

    @Override
    public CustomerApiService getService(Class clazz) {
        // Sets the show-tips flag to true on every service fetch, so each request made here runs
        // with it enabled.
        super.setIsShowTips(true);
        return (CustomerApiService) super.getService(clazz);
    }
}
