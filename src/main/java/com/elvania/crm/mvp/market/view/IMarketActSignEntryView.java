/*
 * A presenter switches this screen among load states, gives it a CustomerBase and shows messages
 * as plain text through showToast.
 */
package com.elvania.crm.mvp.market.view;

import android.content.Context;
import com.elvania.crm.data.model.customer.saas.CustomerBase;

/**
 * 由 presenter 回调的界面
 */
public interface IMarketActSignEntryView {

    void jumpToSignInActivity();

    void showToast(String message);

    void setData(CustomerBase data);

    Context getContext();

    void loadContent();

    void loadData();

    void loadError();

    void loadNotData();

    void loading();
}
