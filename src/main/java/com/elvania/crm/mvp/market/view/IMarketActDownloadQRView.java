/*
 * A presenter switches this screen among loading, content, error and empty states and gives it a
 * GenerateQRInfo through setLoadData.
 */
package com.elvania.crm.mvp.market.view;

import android.content.Context;
import com.elvania.crm.mvp.market.bean.GenerateQRInfo;

/**
 * 由 presenter 回调的界面
 */
public interface IMarketActDownloadQRView {

    Context getContext();

    void setLoadData(GenerateQRInfo data);

    void loadContent();

    void loadData();

    void loadError();

    void loadNotData();

    void loading();
}
