package com.elvania.crm.mvp.market.view;

/**
 * 由 presenter 回调的界面
 */
public interface IMarketActSignEntryView {

    void jumpToSignInActivity();

    void showToast(String message);
}
