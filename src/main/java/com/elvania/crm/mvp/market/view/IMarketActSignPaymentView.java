/*
 * It declares no getContext, so a presenter of it cannot get a Context through the view; messages
 * arrive as text.
 */
package com.elvania.crm.mvp.market.view;

import com.elvania.crm.data.model.customer.saas.CustomerBase;

/**
 * 由 presenter 回调的界面
 */
public interface IMarketActSignPaymentView {

    void refreshUI();

    void showUIToast(String message);

    void setData(CustomerBase data);

    void loadData();
}
