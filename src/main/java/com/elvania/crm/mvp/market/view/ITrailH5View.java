package com.elvania.crm.mvp.market.view;

/**
 * 由 presenter 回调的界面
 */
public interface ITrailH5View {

    void loadCompleted();

    void loadEmpty();

    void loadError();

    void loading();
}
