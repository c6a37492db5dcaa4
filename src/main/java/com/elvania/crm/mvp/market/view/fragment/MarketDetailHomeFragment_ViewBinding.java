/*
 * Connects MarketDetailHomeFragment's three view fields to views found by id in the layout the
 * fragment inflates, and nulls them on unbind.
 */
package com.elvania.crm.mvp.market.view.fragment;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.empty.BasicEmptyView;

public class MarketDetailHomeFragment_ViewBinding implements Unbinder {
    private MarketDetailHomeFragment target;

    @UiThread
    public MarketDetailHomeFragment_ViewBinding(MarketDetailHomeFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type, and the message
        // names the field.
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.market_act_detail_summary_empty_view, "field 'mEmptyView'", BasicEmptyView.class);
        target.mCustomDataView = Utils.findRequiredViewAsType(source, R.id.market_act_detail_summary_custom_view, "field 'mCustomDataView'", CustomDataView.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.market_act_detail_home_scrollview, "field 'mScrollView'", ScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MarketDetailHomeFragment target = this.target;
        // A second unbind throws, because the first one nulled target. After unbind, the
        // fragment's three view fields are null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmptyView = null;
        target.mCustomDataView = null;
        target.mScrollView = null;
    }
}
