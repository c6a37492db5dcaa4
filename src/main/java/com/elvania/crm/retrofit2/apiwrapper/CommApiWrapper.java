/*
 * Exposes one territory lookup as an RxJava Observable through a single instance built on first
 * use. It fetches CommApiService from the inherited client and composes applySchedulers onto the
 * result.
 */
package com.elvania.crm.retrofit2.apiwrapper;

import com.elvania.crm.data.model.approval.TerritoriesList;
import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.retrofit2.api.CommApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 公共模块的网络请求对象
 */
public class CommApiWrapper extends HttpRetrofitClient {

    private CommApiWrapper() {
    }

    private static class Holder {
        static final CommApiWrapper instance = new CommApiWrapper();
    }

    public static CommApiWrapper getInstance() {
        return Holder.instance;
    }

    @Override
    public CommApiService getService(Class clazz) {
        return (CommApiService) super.getService(clazz);
    }

    /**
     * 获取内勤人员所在领域，以树形方式展现.
     * 
     * @param param {procode}产品
     */
    public Observable<TerritoriesList> getInternalTerritories(Map<String, String> param) {
        // The map is typed String to String, and a null one is replaced with an empty HashMap
        // before the service call.
        return getService(CommApiService.class).getInternalTerritories(null == param ? new HashMap<>() : param)
                .compose(this.<TerritoriesList>applySchedulers());
    }
}
