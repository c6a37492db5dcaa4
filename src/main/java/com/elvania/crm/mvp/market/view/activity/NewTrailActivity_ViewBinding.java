/*
 * Connects each view field of a NewTrailActivity to the view with the matching id under a root
 * view, and later clears those fields again. The one-argument constructor uses the activity's
 * window as that root and hands over to the two-argument constructor, which does every lookup at
 * once. Each lookup fails at once if the id is missing or the view has the wrong class. The fields
 * stay set until unbind runs, and unbind may run only once per binding object.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

public class NewTrailActivity_ViewBinding implements Unbinder {
    private NewTrailActivity target;

    @UiThread
    public NewTrailActivity_ViewBinding(NewTrailActivity target) {
        // The decor view is the root of the whole window, so the activity's content must already
        // be set when this runs or the lookups cannot find their ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewTrailActivity_ViewBinding(NewTrailActivity target, View source) {
        this.target = target;

        // The quoted field description is used only in the error message raised when the id is
        // absent or the view cannot be cast to the requested class.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.market_act_new_trail_list, "field 'mListView'", PullToRefreshListView.class);
        target.mAllSelectTv = Utils.findRequiredViewAsType(source, R.id.count_filter_reset, "field 'mAllSelectTv'", TextView.class);
        target.mAssignTv = Utils.findRequiredViewAsType(source, R.id.count_filter_sure, "field 'mAssignTv'", TextView.class);
        target.mBtnLayout = Utils.findRequiredViewAsType(source, R.id.filter_bottom, "field 'mBtnLayout'", LinearLayout.class);
        // This lookup and the SortView lookup below take no class, so those fields receive the
        // view as a plain View with no cast check.
        target.mSearch = Utils.findRequiredView(source, R.id.new_trail_search, "field 'mSearch'");
        target.mFiterLayout = Utils.findRequiredViewAsType(source, R.id.search_filter_layout, "field 'mFiterLayout'", ImageView.class);
        target.SortView = Utils.findRequiredView(source, R.id.sort_header, "field 'SortView'");
        target.mCreateTimeTv = Utils.findRequiredViewAsType(source, R.id.sort_header_update, "field 'mCreateTimeTv'", TextView.class);
        target.mStatusNameTv = Utils.findRequiredViewAsType(source, R.id.sort_header_create, "field 'mStatusNameTv'", TextView.class);
        target.common_top_bar = Utils.findRequiredViewAsType(source, R.id.common_top_bar, "field 'common_top_bar'", LinearLayout.class);
        target.mSearchEditLayout = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'mSearchEditLayout'", LinearLayout.class);
        target.mSearchBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mSearchBtn'", Button.class);
        target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.xSearch, "field 'mSearchEditText'", XClearEditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewTrailActivity target = this.target;
        // Calling unbind a second time throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting every field to null releases the views so the activity no longer holds them
        // after unbinding.
        target.mListView = null;
        target.mAllSelectTv = null;
        target.mAssignTv = null;
        target.mBtnLayout = null;
        target.mSearch = null;
        target.mFiterLayout = null;
        target.SortView = null;
        target.mCreateTimeTv = null;
        target.mStatusNameTv = null;
        target.common_top_bar = null;
        target.mSearchEditLayout = null;
        target.mSearchBtn = null;
        target.mSearchEditText = null;
    }
}
