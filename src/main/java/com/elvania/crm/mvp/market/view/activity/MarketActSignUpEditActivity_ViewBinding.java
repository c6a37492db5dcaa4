/*
 * Binds the one view that MarketActSignUpEditActivity declares, its empty view, and clears it
 * again. Construction finds the view by id under the window's decor view; unbind nulls the field
 * and may run only once.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.empty.BasicEmptyView;

public class MarketActSignUpEditActivity_ViewBinding implements Unbinder {
    private MarketActSignUpEditActivity target;

    @UiThread
    public MarketActSignUpEditActivity_ViewBinding(MarketActSignUpEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MarketActSignUpEditActivity_ViewBinding(MarketActSignUpEditActivity target, View source) {
        this.target = target;

        // Throws IllegalStateException if the layout has no view with this id of class
        // BasicEmptyView.
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.market_sign_emptyview, "field 'mEmptyView'", BasicEmptyView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MarketActSignUpEditActivity target = this.target;
        // A repeated unbind fails here because the target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmptyView = null;
    }
}
