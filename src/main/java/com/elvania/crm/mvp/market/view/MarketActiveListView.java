/*
 * Declares the same eighteen methods as ISignInH5View. Messages go only as int ids, through
 * showErrorMessage and showToastMsg, with no String overload.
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
public interface MarketActiveListView {

    void dismissDialog();

    void jumpApproval();

    void loadNotData();

    void loading();

    void refreshData();

    void refreshUI();

    void setFilterData(List<CustomItem> data);

    void setLoadData(MarketActListInfo.DataBean data);

    void showDialog();

    void showErrorMessage(int resId);

    void showToastMsg(int resId);

    void setDocumentData(DocumentDetail data);

    /**
     * jumpEditPage and refreshOwnerId take a primitive long, so passing a null Long throws on
     * unboxing before the view is reached.
     */
    void jumpEditPage(long id);

    void loadContent();

    void loadData();

    void loadError();

    void refreshOwnerId(long ownerId);

    Context getContext();
}
