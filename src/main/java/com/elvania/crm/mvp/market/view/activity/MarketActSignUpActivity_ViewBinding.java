/*
 * Connects the activity's views to the fields of a MarketActSignUpActivity and later releases
 * them. The one-argument constructor searches under the window's decor view and passes it to the
 * two-argument constructor. That constructor finds each required view by id, checks its class and
 * stores it in a field of the target. unbind nulls every one of those fields and drops the target.
 * A binding must be constructed before unbind is called, and unbind may run only once per binding.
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
import com.elvania.crm.widget.empty.BasicEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

public class MarketActSignUpActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields this binding fills; it is null after unbind, which is how a second
     * call is detected.
     */
    private MarketActSignUpActivity target;

    @UiThread
    public MarketActSignUpActivity_ViewBinding(MarketActSignUpActivity target) {
        // The decor view is the root of the whole window, so any id in the activity's content
        // layout can be found beneath it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MarketActSignUpActivity_ViewBinding(MarketActSignUpActivity target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException, naming the field in its quoted text, if the id
        // is absent or the view is of another class, so the layout must contain all twelve ids.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.market_sign_listview, "field 'mListView'", PullToRefreshListView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.market_sign_emptyview, "field 'mEmptyView'", BasicEmptyView.class);
        target.mSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearch'", TextView.class);
        target.mFilterBtn = Utils.findRequiredViewAsType(source, R.id.search_filter_layout, "field 'mFilterBtn'", ImageView.class);
        target.mSortLayout = Utils.findRequiredViewAsType(source, R.id.sort_header, "field 'mSortLayout'", LinearLayout.class);
        target.mCreateTimeTv = Utils.findRequiredViewAsType(source, R.id.sort_header_update, "field 'mCreateTimeTv'", TextView.class);
        target.mUpdateTimeTv = Utils.findRequiredViewAsType(source, R.id.sort_header_create, "field 'mUpdateTimeTv'", TextView.class);
        target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.market_ll_search, "field 'mSearchLayout'", LinearLayout.class);
        target.mSearchRealLayout = Utils.findRequiredViewAsType(source, R.id.market_real_search, "field 'mSearchRealLayout'", LinearLayout.class);
        target.mSearchBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mSearchBtn'", Button.class);
        target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.xSearch, "field 'mSearchEditText'", XClearEditText.class);
        target.common_top_bar = Utils.findRequiredViewAsType(source, R.id.market_list_top_bar, "field 'common_top_bar'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MarketActSignUpActivity target = this.target;
        // A second unbind on the same binding fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before its fields are cleared, so the binding itself no longer
        // holds the activity.
        this.target = null;

        // Nulling the fields lets the views be reclaimed once the activity is gone, rather than
        // being kept alive through these references.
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
        target.common_top_bar = null;
    }
}
