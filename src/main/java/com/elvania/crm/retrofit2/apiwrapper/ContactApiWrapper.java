/*
 * Offers one query call as an Observable, reached through a lazily created single instance whose
 * service fetch turns the inherited show-tips flag on first.
 */
package com.elvania.crm.retrofit2.apiwrapper;

import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.retrofit2.api.ContactApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 
 * @description 联系相关
 */

public class ContactApiWrapper extends HttpRetrofitClient {

    private static ContactApiWrapper trailApiWrapper;

    private ContactApiWrapper() {
    }

    /***
     * 获取单例对象
     */
    public static ContactApiWrapper getInstence() {
        // Checks once without the lock, then again while holding the class lock, so only the first
        // caller to get in constructs the instance.
        if (null == trailApiWrapper) {
            synchronized (ContactApiWrapper.class) {
                if (null == trailApiWrapper) {
                    trailApiWrapper = new ContactApiWrapper();
                }
            }
        }
        return trailApiWrapper;
    }

    /**
     * 联系关键字查询列表
     */
    public Observable<Object> getQueryRepeat(Map<String, Object> param) {
        return getService(ContactApiService.class).getQueryRepeat(null == param ? new HashMap<>() : param)
            .compose(applySchedulers());
    }

    @Override
    public ContactApiService getService(Class clazz) {
        // Sets the inherited show-tips flag to true each time a service is fetched, before
        // delegating, so every call through this wrapper runs with it on.
        super.setIsShowTips(true);
        return (ContactApiService) super.getService(clazz);
    }

}
