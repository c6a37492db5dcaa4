/*
 * Takes a string map and delivers a PageList of TrailInfo through the listener; because it returns
 * void, it gives the caller no handle to cancel it.
 */
package com.elvania.crm.mvp.market.model;

import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import java.util.Map;

/**
 * 由 TrailH5ModelImpl 实现
 */
public interface ITrailH5Model {

    void loadListData(Map<String, String> params, onLoadCompleteListener<PageList<TrailInfo>> listener);
}
