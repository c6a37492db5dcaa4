/*
 * Connects TrailH5Activity's two view fields to the views with matching ids and clears them again
 * on unbind. The one-argument constructor searches the window's decor view, so it needs the
 * content view to be set already.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

public class TrailH5Activity_ViewBinding implements Unbinder {
    private TrailH5Activity target;

    @UiThread
    public TrailH5Activity_ViewBinding(TrailH5Activity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TrailH5Activity_ViewBinding(TrailH5Activity target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing or the view has another type, and the message
        // names the field.
        target.mList = Utils.findRequiredViewAsType(source, R.id.market_act_trail_h5_list, "field 'mList'", PullToRefreshListView.class);
        target.mExpendListBtn = Utils.findRequiredViewAsType(source, R.id.expend_list_btn, "field 'mExpendListBtn'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TrailH5Activity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mList = null;
        target.mExpendListBtn = null;
    }
}
