/*
 * Has no getContext; setListData gets the TrailInfo list together with the total page count.
 */
package com.elvania.crm.mvp.market.view;

import com.elvania.crm.data.model.trail.TrailInfo;
import java.util.List;

/**
 * 由 presenter 回调的界面
 */
public interface ITrailH5View {

    void loadCompleted();

    void loadEmpty();

    void loadError();

    void loading();

    void setListData(List<TrailInfo> data, int totalPage);
}
