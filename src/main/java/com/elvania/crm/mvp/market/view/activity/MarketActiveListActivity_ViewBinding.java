/*
 * Binds the views of MarketActiveListActivity's layout into the activity's fields and clears them
 * again later. The bound views are the list, its empty view, the search bar and its real search
 * layout, the filter button and the sort header with its two labels. Binding happens in the
 * constructor, which looks up each id under a root view. unbind releases every reference and may
 * run only once per binding instance.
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
import com.elvania.crm.widget.empty.EmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

public class MarketActiveListActivity_ViewBinding implements Unbinder {
    private MarketActiveListActivity target;

    @UiThread
    public MarketActiveListActivity_ViewBinding(MarketActiveListActivity target) {
        // Uses the window's decor view as the lookup root, so any id in the activity's content
        // view can be found. The activity's content must already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MarketActiveListActivity_ViewBinding(MarketActiveListActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent under source or the view is not of the given
        // class. The exception message names the quoted field, so a layout change that drops or
        // retypes one of these views fails at bind time rather than later.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.market_list_listview, "field 'mListView'", PullToRefreshListView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.market_emptyview, "field 'mEmptyView'", EmptyView.class);
        target.mSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearch'", TextView.class);
        target.mFilterBtn = Utils.findRequiredViewAsType(source, R.id.search_filter_layout, "field 'mFilterBtn'", ImageView.class);
        target.mSortLayout = Utils.findRequiredViewAsType(source, R.id.sort_header, "field 'mSortLayout'", LinearLayout.class);
        target.mCreateTimeTv = Utils.findRequiredViewAsType(source, R.id.sort_header_update, "field 'mCreateTimeTv'", TextView.class);
        target.mUpdateTimeTv = Utils.findRequiredViewAsType(source, R.id.sort_header_create, "field 'mUpdateTimeTv'", TextView.class);
        target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.market_ll_search, "field 'mSearchLayout'", LinearLayout.class);
        target.mSearchRealLayout = Utils.findRequiredViewAsType(source, R.id.market_real_search, "field 'mSearchRealLayout'", LinearLayout.class);
        target.mSearchBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mSearchBtn'", Button.class);
        target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.xSearch, "field 'mSearchEditText'", XClearEditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MarketActiveListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields are nulled, so a second unbind call hits the
        // guard above instead of running again.
        this.target = null;

        // Nulling every field lets the views be released with the window; the activity must not
        // touch these fields after unbind.
        target.mListView = null;
        target.mEmptyView = null;
        target.mSearch = null;
        target.mFilterBtn = null;
        target.mSortLayout = null;
        target.mCreateTimeTv = null;
        target.mUpdateTimeTv = null;
        target.mSearchLayout = null;
        target.mSearchRealLayout = null;
        target.mSearchBtn = null;
        target.mSearchEditText = null;
    }
}
