/*
 * All five calls return void and report through listeners, so none leaves a handle to cancel it.
 * Results are typed as a PageList of TrailInfo, an Integer, an Employee list or a CustomItem list,
 * and assignTrailReq's listener has no type argument.
 */
package com.elvania.crm.mvp.market.model;

import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import java.util.List;
import java.util.Map;

/**
 * 由 NewTrailModelImpl 实现
 */
public interface INewTrailModel {

    void loadData(int pageSize, String pageToken, String sort, onLoadCompleteListener<PageList<TrailInfo>> listener, Map<String, String> paramsMap, int action);

    /**
     * Answers through onLoadListener with an Integer rather than with a page.
     */
    void saveRelativeTrailReq(String pageToken, String sort, int action, Map<String, String> paramsMap, onLoadListener<Integer> listener);

    void assignTrailReq(Map<String, String> paramsMap, onLoadCompleteListener listener);

    void loadMemberData(Map<String, String> mLoadMemberParamsMap, onLoadCompleteListener<List<Employee>> listener);

    void loadFilterData(Map<String, String> map, onLoadListener<List<CustomItem>> listener);
}
