/*
 * Connects the four views of MarketActDownloadQRActivity to their layout ids and releases them
 * again. The one-argument constructor searches the window's decor view. Each lookup throws if its
 * id is missing or has the wrong view type.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.empty.BasicEmptyView;

public class MarketActDownloadQRActivity_ViewBinding implements Unbinder {
  private MarketActDownloadQRActivity target;

  @UiThread
  public MarketActDownloadQRActivity_ViewBinding(MarketActDownloadQRActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MarketActDownloadQRActivity_ViewBinding(MarketActDownloadQRActivity target, View source) {
    this.target = target;

    target.mQRCodeIV = Utils.findRequiredViewAsType(source, R.id.market_act_download_iv, "field 'mQRCodeIV'", ImageView.class);
    target.mSaveLocalTv = Utils.findRequiredViewAsType(source, R.id.market_confirm_tv, "field 'mSaveLocalTv'", TextView.class);
    target.mDownload_tv = Utils.findRequiredViewAsType(source, R.id.market_act_download_tv, "field 'mDownload_tv'", TextView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", BasicEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketActDownloadQRActivity target = this.target;
    // unbind works only once: target is nulled here, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQRCodeIV = null;
    target.mSaveLocalTv = null;
    target.mDownload_tv = null;
    target.mEmptyView = null;
  }
}
