/*
 * Presenter for the trail list of a marketing activity. It builds parameter maps, calls
 * INewTrailModel with callbacks, and pushes results and status changes to INewTrailView. For
 * listing, type picks one of two parameter sets and string resources. Relating trails to an
 * activity, assigning trails to an employee, loading members and loading filter fields are
 * separate requests. Relate and assign count as successful only when the returned code equals
 * SUCCESS_OK; the view is then finished or refreshed.
 */
package com.elvania.crm.mvp.market.presenter;

import android.text.TextUtils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import com.elvania.crm.mvp.market.model.INewTrailModel;
import com.elvania.crm.mvp.market.model.impl.NewTrailModelImpl;
import com.elvania.crm.mvp.market.view.INewTrailView;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.filter.FilterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewTrailPresenter {
    private INewTrailView mView;
    private INewTrailModel mModel;

    public NewTrailPresenter(INewTrailView view) {
        this.mView = view;
        mModel = new NewTrailModelImpl(this);
    }

    /**
     * The keys do not follow list order: the first option has key 2 and the second has key 0.
     */
    public List<PopModel> loadPopData() {
        List<PopModel> list = new ArrayList<>();
        list.add(new PopModel(2, "全部活动线索"));
        list.add(new PopModel(0, "未分配线索"));
        return list;
    }

    /**
     * Type 4 uses createParamsForTrail and the relative-trail-list resource, which send no
     * visitorType, filters or isAC; every other type uses createParamsMap and the list-trail
     * resource. On completion loadContent runs before the empty check, so it runs whether or not
     * items came back.
     */
    public void loadData(int type, String id, String visitorType, String order, int desc, int curPage, String queryName, List<FilterItem> list, int isAC) {
        mView.loading();
        Map<String, String> map;
        int resId;
        if (type == 4) {
            map = createParamsForTrail(id, order, desc, curPage, queryName);
            resId = R.string.action_market_act_relative_trail_list;
        } else {
            map = createParamsMap(id, visitorType, order, desc, curPage, list, queryName, isAC);
            resId = R.string.action_market_act_list_trail;
        }

        mModel.loadData(type, id, visitorType, new onLoadCompleteListener<PageList<TrailInfo>>() {

            @Override
            public void loadComplete(PageList<TrailInfo> data) {
                mView.loadContent();
                if (data.getItems() == null || data.getItems().size() == 0) {
                    mView.loadNotData();
                } else {
                    mView.setData(data);
                }
            }
        }, map, resId);
    }

    /**
     * id is stored as given, so a null id stays null here, whereas createParamsMap stores "" + id
     * and sends a null id as the text "null". orname is added only for a non-empty queryName.
     */
    private Map<String, String> createParamsForTrail(String id, String order, int desc, int curPage, String queryName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("CONSTANT_OWNERID", "" + DataUtils.getUserId());
        map.put("orderBy", order);
        map.put("desc", desc + "");
        map.put("curpage", "" + curPage);
        if (!TextUtils.isEmpty(queryName)) {
            map.put("orname", queryName);
        }

        return map;
    }

    private Map<String, String> createParamsMap(String id, String visitorType, String order, int desc, int curPage, List<FilterItem> list, String queryName, int isAC) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", "" + id);
        if (!TextUtils.isEmpty(visitorType)) {
            map.put("visitorType", visitorType);
        }
        map.put("CONSTANT_OWNERID", "" + DataUtils.getUserId());
        map.put("orderBy", order);
        map.put("desc", desc + "");
        map.put("curpage", "" + curPage);
        // filters is put with whatever FilterUtil returns, even when the list is null or empty,
        // and FilterUtil also receives the map being built.
        map.put("filters", FilterUtil.getFilterList(list, map));
        map.put("isAC", "" + isAC);
        if (!TextUtils.isEmpty(queryName)) {
            map.put("orname", queryName);
        }

        return map;
    }

    /**
     * The dialog is dismissed on both failure and completion. Only a SUCCESS_OK code finishes the
     * view and shows the success toast; any other code just closes the dialog.
     */
    public void saveRelativeTrailReq(String trailIds, String itemId) {
        Map<String, String> map = createRelativeParams(trailIds, itemId);
        mModel.saveRelativeTrailReq(trailIds, itemId, R.string.action_market_act_relative_trail, map, new onLoadListener<Integer>() {
            @Override
            public void loadFail(int code, String msg) {
                mView.dismissDialog();
            }

            @Override
            public void loadComplete(Integer object) {
                mView.dismissDialog();
                if (object == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
                    mView.finish();
                    Utils.showToast("关联线索成功");
                }
            }
        });
    }

    private Map<String, String> createRelativeParams(String trailIds, String itemId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("activityId", itemId);
        map.put("leadsIds", trailIds);
        return map;
    }

    public void loadError() {
        mView.loadError();
    }

    /**
     * Only a SUCCESS_OK code shows the toast and refreshes the page; any other code shows nothing.
     */
    public void assignTrailReq(Employee data, String itemIds, String marketId) {
        Map<String, String> map = createAssignTrailReqParams(data, itemIds, marketId);
        mModel.assignTrailReq(map, new onLoadCompleteListener<Integer>() {
            @Override
            public void loadComplete(Integer object) {
                if (object == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
                    Utils.showToast("线索分配成功");
                    mView.refreshPage();
                }
            }
        });
    }

    /**
     * userId comes from the chosen Employee; itemIds and marketId are passed through unchanged.
     */
    private Map<String, String> createAssignTrailReqParams(Employee data, String itemIds, String marketId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", data.getUserId() + "");
        map.put("leadsIds", itemIds);
        map.put("activityId", marketId);
        return map;
    }

    public void loadMemberData(String id) {

        Map<String, String> map = createLoadMemberParams(id);
        mModel.loadMemberData(map, new onLoadCompleteListener<List<Employee>>() {
            @Override
            public void loadComplete(List<Employee> list) {
                mView.loadMemberSuccess(list);
            }
        });
    }

    private Map<String, String> createLoadMemberParams(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        return map;
    }

    /**
     * Leaves reloading to the view's own loadData, which chooses the parameters.
     */
    public void refreshData() {
        mView.loadData();
    }

    /**
     * The request always uses the fixed parameters from createFilterParams. On failure the server
     * message is shown as a toast, and a null message shows as "null".
     */
    public void loadFilterData() {
        Map<String, String> map = createFilterParams();
        mModel.loadFilterData(map, new onLoadListener<List<CustomItem>>() {
            @Override
            public void loadFail(int code, String msg) {
                Utils.showToast("" + msg);
            }

            @Override
            public void loadComplete(List<CustomItem> list) {
                mView.setFilterData(list);
            }
        });
    }

    private Map<String, String> createFilterParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("isNew", "1");
        map.put("isLinkage", "1");
        map.put("source", "activity");
        return map;
    }
}
