/*
 * Connects each view field of a SignInH5Activity to the view with the matching id under a root
 * view, and later sets those fields to null again. The one-argument constructor searches the
 * activity's whole window and hands over to the two-argument constructor, which fills every field
 * at once. Each lookup fails at once if the id is missing or the view is not of the requested
 * class. Once unbind has cleared the fields, this binding object cannot be used again.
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

public class SignInH5Activity_ViewBinding implements Unbinder {
    private SignInH5Activity target;

    @UiThread
    public SignInH5Activity_ViewBinding(SignInH5Activity target) {
        // The decor view covers the whole window, so the activity's layout must already be set
        // when this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SignInH5Activity_ViewBinding(SignInH5Activity target, View source) {
        this.target = target;

        // The quoted field description appears only in the error raised when a lookup fails.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.market_sign_listview, "field 'mListView'", PullToRefreshListView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.market_sign_emptyview, "field 'mEmptyView'", BasicEmptyView.class);
        // The view with id et_search only has to be a TextView, because the field is declared with
        // that type.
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
        SignInH5Activity target = this.target;
        // A second unbind throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting the fields to null releases the views so the activity no longer refers to them
        // after unbinding.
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
