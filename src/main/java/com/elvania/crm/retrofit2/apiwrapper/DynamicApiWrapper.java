/*
 * Exposes one settings call, whose mode is chosen by isLoad, as an Observable through a single
 * instance held by a nested class. The show-tips flag is pinned off by overriding its setter.
 */
package com.elvania.crm.retrofit2.apiwrapper;

import com.elvania.crm.data.model.dynamic.DeleteSetting;
import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.retrofit2.api.DynamicApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 动态模块的网络请求对象
 */
public class DynamicApiWrapper extends HttpRetrofitClient {

    /**
     * The JVM builds the instance when getInstance first touches this class, and only once.
     */
    private static class Holder {
        static final DynamicApiWrapper instance = new DynamicApiWrapper();
    }

    public static DynamicApiWrapper getInstance() {
        return Holder.instance;
    }

    @Override
    public DynamicApiService getService(Class clazz) {
        return (DynamicApiService) super.getService(clazz);
    }

    /**
     * 返回链接和删除动态的总开关，默认为关闭
     * 
     * @param isLoad 用于区分返回值是动态删除还是链接开关
     * @return 删除动态的开关值
     */
    public Observable<DeleteSetting> loadOrSetDelete(Boolean isLoad, Map<String, Object> params) {
        // isLoad is forwarded unchanged ahead of the defaulted params map, so the service decides
        // between loading and setting.
        return getService(DynamicApiService.class).loadOrSetDelete(isLoad,
            null == params ? new HashMap<>() : params).compose(this.<DeleteSetting>applySchedulers());
    }

    /**
     * Ignores its argument and always passes false to the base client, so no caller can switch
     * show-tips on for this wrapper.
     */
    @Override
    public void setIsShowTips(boolean isShowTips) {
        super.setIsShowTips(false);
    }
}
