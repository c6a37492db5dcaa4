/*
 * Declares the same eighteen methods, with the same signatures, as MarketActiveListView, yet the
 * two are unrelated types. A presenter written against one accepts a screen of the other only if
 * that screen implements both.
 */
package com.elvania.crm.mvp.market.view;

import android.content.Context;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import java.util.List;

/**
 * 由 presenter 回调的界面
 */
public interface ISignInH5View {

    void dismissDialog();

    void loadNotData();

    void loading();

    void refreshUI();

    void setFilterData(List<CustomItem> data);

    /**
     * Takes the nested DataBean, not the outer MarketActListInfo.
     */
    void setLoadData(MarketActListInfo.DataBean data);

    void showDialog();

    Context getContext();

    void jumpApproval();

    void jumpEditPage(long id);

    void loadContent();

    void loadData();

    void loadError();

    void refreshData();

    void refreshOwnerId(long ownerId);

    void setDocumentData(DocumentDetail data);

    void showErrorMessage(int msgRes);

    void showToastMsg(int msgs);
}
