/*
 * Binds the result page's top back text, number label and back image into
 * MarketSignResultActivity's fields, and clears all three on unbind.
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

public class MarketSignResultActivity_ViewBinding implements Unbinder {
    private MarketSignResultActivity target;

    @UiThread
    public MarketSignResultActivity_ViewBinding(MarketSignResultActivity target) {
        // Looks views up from the window's decor view, so the activity's content must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MarketSignResultActivity_ViewBinding(MarketSignResultActivity target, View source) {
        this.target = target;

        target.mTopBackTv = Utils.findRequiredViewAsType(source, R.id.top_back_tv, "field 'mTopBackTv'", TextView.class);
        target.mNumTv = Utils.findRequiredViewAsType(source, R.id.market_sign_result_num_tv, "field 'mNumTv'", TextView.class);
        // The view at back_tv must be an ImageView to match the field's declared type, or binding
        // throws.
        target.mBackTv = Utils.findRequiredViewAsType(source, R.id.back_tv, "field 'mBackTv'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MarketSignResultActivity target = this.target;
        // A second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBackTv = null;
        target.mNumTv = null;
        target.mBackTv = null;
    }
}
