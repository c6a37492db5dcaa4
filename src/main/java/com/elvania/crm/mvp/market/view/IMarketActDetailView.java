/*
 * A presenter moves this screen among loading, content, error and empty states and fills it with
 * MarketActDetailInfo and DocumentDetail. showErrorMessage takes either a resource id or, through
 * its String overload, plain text.
 */
package com.elvania.crm.mvp.market.view;

import android.content.Context;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.mvp.market.bean.MarketActDetailInfo;

/**
 * 由 presenter 回调的界面
 */
public interface IMarketActDetailView {

    void dismissDialog();

    Context getContext();

    void loadError();

    void refreshOwnerId(long id);

    void refreshStateAndInfoData();

    void setIsNeedApproval(boolean isNeed);

    void setLoadData(MarketActDetailInfo data);

    void setShareToFriendData(String message);

    void showErrorMessage(int resId);

    void showToastMsg(int resId);

    void setDocumentData(DocumentDetail data);

    void loadContent();

    void loadNotData();

    void loading();

    void showErrorMessage(String msg);
}
