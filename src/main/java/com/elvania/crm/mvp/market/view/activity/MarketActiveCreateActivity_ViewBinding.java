/*
 * Connects five views of the market-activity create screen to fields of
 * MarketActiveCreateActivity: the empty view, the custom data view, the draft and approval-submit
 * text views, and their parent layout. The one-argument constructor searches under the window's
 * decor view; the other constructor takes any root view. unbind releases the same five fields and
 * may only be called once.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.empty.EmptyView;

public class MarketActiveCreateActivity_ViewBinding implements Unbinder {
    private MarketActiveCreateActivity target;

    @UiThread
    public MarketActiveCreateActivity_ViewBinding(MarketActiveCreateActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MarketActiveCreateActivity_ViewBinding(MarketActiveCreateActivity target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException, naming the field, when the id is missing from
        // the layout or the view has another class.
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.market_act_empty_view, "field 'mEmptyView'", EmptyView.class);
        target.mCustomDataView = Utils.findRequiredViewAsType(source, R.id.marketact_create_detail, "field 'mCustomDataView'", CustomDataView.class);
        target.mDraftTv = Utils.findRequiredViewAsType(source, R.id.tv_create_draft_save, "field 'mDraftTv'", TextView.class);
        target.mApprovalTv = Utils.findRequiredViewAsType(source, R.id.tv_create_approval_save_submit, "field 'mApprovalTv'", TextView.class);
        // The id's own name differs from the field name; the field is what the activity uses.
        target.mBtnParentLL = Utils.findRequiredViewAsType(source, R.id.contract_save_parent_view, "field 'mBtnParentLL'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MarketActiveCreateActivity target = this.target;
        // The null target marks a binding that was already cleared, so a second call throws
        // instead of repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the activity must not touch these fields, since they no longer refer to
        // views.
        target.mEmptyView = null;
        target.mCustomDataView = null;
        target.mDraftTv = null;
        target.mApprovalTv = null;
        target.mBtnParentLL = null;
    }
}
