/*
 * A presenter moves this screen among loading, content, error and empty states and hands it a
 * GenerateQRInfo through setListData.
 */
package com.elvania.crm.mvp.market.view;

import android.content.Context;
import com.elvania.crm.mvp.market.bean.GenerateQRInfo;

/**
 * 由 presenter 回调的界面
 */
public interface IMacketActShareView {

    Context getContext();

    void jumpToGenerateRQ();

    void loadContent();

    void loadError();

    void loadNotData();

    void loading();

    void setListData(GenerateQRInfo data);
}
