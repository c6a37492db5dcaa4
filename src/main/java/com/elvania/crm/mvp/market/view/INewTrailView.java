package com.elvania.crm.mvp.market.view;

import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.Employee;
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
}
