/*
 * Connects MarketDetailInfoFragment's list and empty-view fields to views found by id in the
 * inflated layout, and clears them again on unbind.
 */
package com.elvania.crm.mvp.market.view.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.empty.BasicEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

public class MarketDetailInfoFragment_ViewBinding implements Unbinder {
  private MarketDetailInfoFragment target;

  @UiThread
  public MarketDetailInfoFragment_ViewBinding(MarketDetailInfoFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.market_act_detail_info_list, "field 'mListView'", PullToRefreshListView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", BasicEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketDetailInfoFragment target = this.target;
    // A second unbind throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mEmptyView = null;
  }
}
