/*
 * A presenter drives this screen through load states, data setters and messages. showErrorMessage
 * has an int overload for a resource id and a String overload for text, so a message from
 * elsewhere can be shown without a resource.
 */
package com.elvania.crm.mvp.market.view;

import android.content.Context;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.customer.saas.CustomerBase;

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

    void setData(CustomerBase data);

    void setDocumentData(DocumentDetail data);

    Context getContext();

    void loadContent();

    void loadNotData();

    void loading();
}
