/*
 * Binds the empty-state layout and the swipe-menu list of MarketSignSettingActivity into its
 * fields, and clears both on unbind.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.swipe.SwipeMenuRecyclerView;

public class MarketSignSettingActivity_ViewBinding implements Unbinder {
    private MarketSignSettingActivity target;

    @UiThread
    public MarketSignSettingActivity_ViewBinding(MarketSignSettingActivity target) {
        // Looks views up from the decor view, so it works only after the activity's content is in
        // place.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MarketSignSettingActivity_ViewBinding(MarketSignSettingActivity target, View source) {
        this.target = target;

        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.market_sign_empty_view, "field 'mEmptyView'", RelativeLayout.class);
        // The list must be a SwipeMenuRecyclerView, because the activity sets swipe menus, drag
        // flags and listeners on it. A view of any other class throws at bind time.
        target.swipeMenuRecyclerView = Utils.findRequiredViewAsType(source, R.id.market_sign_setting_detail, "field " +
                "'swipeMenuRecyclerView'", SwipeMenuRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MarketSignSettingActivity target = this.target;
        // Calling unbind a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmptyView = null;
        target.swipeMenuRecyclerView = null;
    }
}
