package com.elvania.crm.mvp.market.view;

/**
 * 由 presenter 回调的界面
 */
public interface IMarketActSignPaymentView {

    void refreshUI();

    void showUIToast(String message);
}
