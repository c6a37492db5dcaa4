/*
 * Loads the paged lead list for a market activity by building the request map and handing it, with
 * a callback, to a model that holds a reference to this presenter. The callback turns each page
 * into either an empty state or items plus a total page count on the view. The loading, loadError
 * and loadCompleted methods pass state changes straight through to the view.
 */
package com.elvania.crm.mvp.market.presenter;

import android.text.TextUtils;

import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.model.ITrailH5Model;
import com.elvania.crm.mvp.market.model.impl.TrailH5ModelImpl;
import com.elvania.crm.mvp.market.view.ITrailH5View;

import java.util.HashMap;
import java.util.Map;

public class TrailH5Presenter {

    private ITrailH5View mView;
    private ITrailH5Model mModel;

    private MarketActListInfo.DataBean listData;

    public TrailH5Presenter(ITrailH5View view) {
        this.mView = view;
        mModel = new TrailH5ModelImpl(this);
    }

    public void loadListData(String searchContent, String activityId, int curPage, String queryOwnerIds) {
        Map<String, String> paramsMap = createParamsMap(searchContent, activityId, curPage, queryOwnerIds);
        mModel.loadListData(paramsMap, new onLoadCompleteListener<PageList<TrailInfo>>() {
            @Override
            public void loadComplete(PageList<TrailInfo> mInfo) {
                // A null page, a null item list and zero items all show the empty state. Otherwise
                // the view leaves its loading state before it receives the items and the total
                // page count.
                if (mInfo == null || mInfo.getItems() == null || mInfo.getItems().size() == 0) {
                    mView.loadEmpty();
                } else {
                    mView.loadCompleted();
                    mView.setListData(mInfo.getItems(), mInfo.getTotalPages());
                }
            }
        });
    }

    private Map<String, String> createParamsMap(String searchContent, String activityId, int curPage, String queryOwnerIds) {
        // Search text (sent as "filters") and owner ids are added only when non-empty; the
        // activity id and page number are always added.
        Map<String, String> paramsMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(searchContent)) {
            paramsMap.put("filters", searchContent);
        }
        paramsMap.put("activityId", activityId);
        paramsMap.put("curpage", "" + curPage);

        if (!TextUtils.isEmpty(queryOwnerIds)) {
            paramsMap.put("queryOwnerIds", queryOwnerIds);
        }

        return paramsMap;
    }

    public void loading() {
        mView.loading();
    }

    public void loadError() {
        mView.loadError();
    }

    public void loadCompleted() {
        mView.loadCompleted();
    }
}
