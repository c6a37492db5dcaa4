/*
 * Connects the eleven views of MarketActShareActivity, meaning the input field, buttons, QR image,
 * URL text, both layouts and the empty view, to their layout ids, and releases them in unbind. The
 * one-argument constructor uses the window's decor view as the search root. It relies on the
 * activity's content view already being set, so it runs after setContentView.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.empty.BasicEmptyView;

public class MarketActShareActivity_ViewBinding implements Unbinder {
  private MarketActShareActivity target;

  @UiThread
  public MarketActShareActivity_ViewBinding(MarketActShareActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MarketActShareActivity_ViewBinding(MarketActShareActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the requested
    // type. The quoted field name only labels that error.
    target.mEditUrl = Utils.findRequiredViewAsType(source, R.id.market_act_share_et, "field 'mEditUrl'", EditText.class);
    target.mPasteTv = Utils.findRequiredViewAsType(source, R.id.market_act_share_paste_Tv, "field 'mPasteTv'", TextView.class);
    target.mGenerateActBtn = Utils.findRequiredViewAsType(source, R.id.market_act_share_btn, "field 'mGenerateActBtn'", Button.class);
    target.mRQIv = Utils.findRequiredViewAsType(source, R.id.market_act_share_qr_iv, "field 'mRQIv'", ImageView.class);
    target.mShareURLTv = Utils.findRequiredViewAsType(source, R.id.market_act_share_url_tv, "field 'mShareURLTv'", TextView.class);
    target.mSaveQRbtn = Utils.findRequiredViewAsType(source, R.id.market_act_share_save_qr_btn, "field 'mSaveQRbtn'", Button.class);
    target.mShareLinkBtn = Utils.findRequiredViewAsType(source, R.id.market_act_share_link_btn, "field 'mShareLinkBtn'", Button.class);
    target.mReGenerateQRTv = Utils.findRequiredViewAsType(source, R.id.market_act_share_re_generate_tv, "field 'mReGenerateQRTv'", TextView.class);
    target.mGenerateLayout = Utils.findRequiredViewAsType(source, R.id.market_act_share_generate_layout, "field 'mGenerateLayout'", RelativeLayout.class);
    target.mShowListLayout = Utils.findRequiredViewAsType(source, R.id.market_act_share_qr_layout, "field 'mShowListLayout'", RelativeLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.market_act_share_empty_view, "field 'mEmptyView'", BasicEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketActShareActivity target = this.target;
    // Clearing target first makes any second unbind call fail with IllegalStateException instead
    // of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's view references after unbind. Any later access from
    // the activity then throws NullPointerException.
    target.mEditUrl = null;
    target.mPasteTv = null;
    target.mGenerateActBtn = null;
    target.mRQIv = null;
    target.mShareURLTv = null;
    target.mSaveQRbtn = null;
    target.mShareLinkBtn = null;
    target.mReGenerateQRTv = null;
    target.mGenerateLayout = null;
    target.mShowListLayout = null;
    target.mEmptyView = null;
  }
}
