/*
 * Binds six views of MarketActivitiesInActivity's layout into the activity's fields and clears
 * them on unbind. These are its title, time and address labels, the edit text and the two tappable
 * text views. The one-argument constructor searches the whole window, while the two-argument one
 * lets a caller choose the root.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;

public class MarketActivitiesInActivity_ViewBinding implements Unbinder {
    private MarketActivitiesInActivity target;

    @UiThread
    public MarketActivitiesInActivity_ViewBinding(MarketActivitiesInActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MarketActivitiesInActivity_ViewBinding(MarketActivitiesInActivity target, View source) {
        this.target = target;

        // A missing id, or a view of another class, throws at bind time with the quoted field name
        // in the message.
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.market_activitie_in_title_tv, "field 'mTitleTv'", TextView.class);
        target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.market_activitie_in_time_tv, "field 'mTimeTv'", TextView.class);
        target.mAddressTv = Utils.findRequiredViewAsType(source, R.id.market_activitie_in_address_tv, "field 'mAddressTv'", TextView.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.market_activities_in_tel_et, "field 'mEditText'", EditText.class);
        target.mMarketConfirmTv = Utils.findRequiredViewAsType(source, R.id.market_confirm_tv, "field 'mMarketConfirmTv'", TextView.class);
        target.mGoToSignTv = Utils.findRequiredViewAsType(source, R.id.market_activities_in_go_to_sign, "field 'mGoToSignTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MarketActivitiesInActivity target = this.target;
        // Unbinding twice throws. The target reference is dropped first, so the guard catches any
        // repeat call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTv = null;
        target.mTimeTv = null;
        target.mAddressTv = null;
        target.mEditText = null;
        target.mMarketConfirmTv = null;
        target.mGoToSignTv = null;
    }
}
