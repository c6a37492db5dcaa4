/*
 * Attaches each of MarketDetailRelativeFragment's ten row fields to the view with the matching id
 * in the inflated layout, and nulls all of them again on unbind. The fragment's onCreateView binds
 * first, then reads its arguments and wires click listeners, so every lookup must succeed before
 * any of that runs.
 */
package com.elvania.crm.mvp.market.view.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;

public class MarketDetailRelativeFragment_ViewBinding implements Unbinder {
  private MarketDetailRelativeFragment target;

  @UiThread
  public MarketDetailRelativeFragment_ViewBinding(MarketDetailRelativeFragment target,
      View source) {
    this.target = target;

    // A missing id, or a view that is not a RelativeLayout, makes the lookup throw with the field
    // named in the message.
    target.mTaskLayout = Utils.findRequiredViewAsType(source, R.id.market_act_detail_relative_task_layout, "field 'mTaskLayout'", RelativeLayout.class);
    target.mDayLayout = Utils.findRequiredViewAsType(source, R.id.market_act_detail_relative_day_layout, "field 'mDayLayout'", RelativeLayout.class);
    target.mDocumentLayout = Utils.findRequiredViewAsType(source, R.id.market_act_detail_relative_document_layout, "field 'mDocumentLayout'", RelativeLayout.class);
    target.mTrailLayout = Utils.findRequiredViewAsType(source, R.id.market_act_detail_trail_layout, "field 'mTrailLayout'", RelativeLayout.class);
    target.mCustomerLayout = Utils.findRequiredViewAsType(source, R.id.market_act_detail_customer_layout, "field 'mCustomerLayout'", RelativeLayout.class);
    target.mOppoLayout = Utils.findRequiredViewAsType(source, R.id.market_act_detail_oppo_layout, "field 'mOppoLayout'", RelativeLayout.class);
    target.mContractLayout = Utils.findRequiredViewAsType(source, R.id.market_act_detail_contract_layout, "field 'mContractLayout'", RelativeLayout.class);
    target.mStatisticLayout = Utils.findRequiredViewAsType(source, R.id.market_act_detail_statistic_layout, "field 'mStatisticLayout'", RelativeLayout.class);
    target.mMemberLayout = Utils.findRequiredViewAsType(source, R.id.market_act_detail_member_layout, "field 'mMemberLayout'", RelativeLayout.class);
    // The sign-up row is bound like the others; the fragment decides later whether it is shown.
    target.mSignLayout = Utils.findRequiredViewAsType(source, R.id.market_act_detail_sign_layout, "field 'mSignLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketDetailRelativeFragment target = this.target;
    // Unbinding twice throws, because the first call drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's row fields are null, so setNeedApply, which touches mSignLayout,
    // can no longer be called.
    target.mTaskLayout = null;
    target.mDayLayout = null;
    target.mDocumentLayout = null;
    target.mTrailLayout = null;
    target.mCustomerLayout = null;
    target.mOppoLayout = null;
    target.mContractLayout = null;
    target.mStatisticLayout = null;
    target.mMemberLayout = null;
    target.mSignLayout = null;
  }
}
