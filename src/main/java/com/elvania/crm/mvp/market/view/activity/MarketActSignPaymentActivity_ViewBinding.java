/*
 * Links the payment activity's empty view and form view fields to their layout ids, either under
 * the window's decor view or under a given view, and clears them again. findRequiredViewAsType
 * fails if a view is missing or has the wrong type. unbind throws on a second call, because it
 * clears the stored target before nulling both fields.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.empty.BasicEmptyView;

public class MarketActSignPaymentActivity_ViewBinding implements Unbinder {
    private MarketActSignPaymentActivity target;

    @UiThread
    public MarketActSignPaymentActivity_ViewBinding(MarketActSignPaymentActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MarketActSignPaymentActivity_ViewBinding(MarketActSignPaymentActivity target, View source) {
        this.target = target;

        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", BasicEmptyView.class);
        target.mCustomDataView = Utils.findRequiredViewAsType(source, R.id.market_sign_payment_view, "field 'mCustomDataView'", CustomDataView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MarketActSignPaymentActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first is what makes a repeated unbind throw.
        this.target = null;

        target.mEmptyView = null;
        target.mCustomDataView = null;
    }
}
