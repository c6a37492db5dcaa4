package com.elvania.crm.mvp.market.view;

/**
 * 由 presenter 回调的界面
 */
public interface IMarketActCreateView {

    void SaveByDraftOrApproval(int type);

    void dissmissDialog();

    void finishCurrentPage();

    void jumpToContractApprove();

    void loadError();

    void overTime();

    void setIsNeedApproval(boolean isNeed);

    void showErrorMessage(int resId);

    void showErrorMessage(String message);

    void summitApproval(long id);

    void showToastMsg(int resId);
}
