/*
 * A presenter moves this screen among load states and hands it data: a PageList of TrailInfo, a
 * CustomItem list, and an Employee list through loadMemberSuccess. The presenter can also ask it
 * to refresh, dismiss a dialog or finish.
 */
package com.elvania.crm.mvp.market.view;

import android.content.Context;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.trail.TrailInfo;
import java.util.List;

/**
 * 由 presenter 回调的界面
 */
public interface INewTrailView {

    void dismissDialog();

    void finish();

    void loadContent();

    void loadData();

    void loadError();

    void loadMemberSuccess(List<Employee> data);

    void loadNotData();

    void loading();

    void refreshPage();

    void setFilterData(List<CustomItem> data);

    void setData(PageList<TrailInfo> data);

    Context getContext();
}
