/*
 * Connects the views of the market-activity detail screen to 26 fields of
 * MarketActiveDetailActivity and releases them again. These cover the tab indicator, the pager and
 * the scrollable container, the drawer layout, the header's title, time and state views, and
 * eleven right-menu entry layouts whose ids share one prefix. The two-argument constructor finds
 * each required view by id, checks its class and assigns it. unbind drops the target and nulls
 * each field. Construction must come first, and a second unbind throws.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.commview.scrollable.ScrollableLayout;
import com.elvania.crm.widget.NoScrollViewPager;
import com.elvania.crm.widget.SlidingTabIndicator;

public class MarketActiveDetailActivity_ViewBinding implements Unbinder {
    private MarketActiveDetailActivity target;

    @UiThread
    public MarketActiveDetailActivity_ViewBinding(MarketActiveDetailActivity target) {
        // Using the decor view means ids anywhere in the window resolve, including those inside
        // the drawer layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MarketActiveDetailActivity_ViewBinding(MarketActiveDetailActivity target, View source) {
        this.target = target;

        // The pager field is typed as NoScrollViewPager, so the view with this id must be that
        // class or a subclass, or the lookup throws.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.test_pager, "field 'mViewPager'", NoScrollViewPager.class);
        // The tab indicator and pager are bound separately; any pairing between them is done by
        // the activity, not here.
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mIndicator'", SlidingTabIndicator.class);
        target.mScrollable = Utils.findRequiredViewAsType(source, R.id.scroll_layout, "field 'mScrollable'", ScrollableLayout.class);
        // The drawer layout and the right-menu entries below are all looked up from the same root,
        // so they must sit in this activity's window.
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.market_detail_title_layout, "field 'mTitleLayout'", RelativeLayout.class);
        // The right-menu entries are each bound as a RelativeLayout; changing an entry's container
        // class in the layout breaks this cast at bind time.
        target.mDeleteLayout = Utils.findRequiredViewAsType(source, R.id.market_detail_right_menu_delete_layout, "field 'mDeleteLayout'", RelativeLayout.class);
        target.mSummitApprovalLayout = Utils.findRequiredViewAsType(source, R.id.market_detail_right_menu_summit_approval_layout, "field 'mSummitApprovalLayout'", RelativeLayout.class);
        target.mModifyLayout = Utils.findRequiredViewAsType(source, R.id.market_detail_right_menu_modify_layout, "field 'mModifyLayout'", RelativeLayout.class);
        target.mDownloadRQLayout = Utils.findRequiredViewAsType(source, R.id.market_detail_right_menu_download_qr_layout, "field 'mDownloadRQLayout'", RelativeLayout.class);
        target.mAddTaskLayout = Utils.findRequiredViewAsType(source, R.id.market_detail_right_menu_add_task_layout, "field 'mAddTaskLayout'", RelativeLayout.class);
        target.mShareActLayout = Utils.findRequiredViewAsType(source, R.id.market_detail_right_menu_share_act_layout, "field 'mShareActLayout'", RelativeLayout.class);
        target.mShareFriendLayout = Utils.findRequiredViewAsType(source, R.id.market_detail_right_menu_share_friend_layout, "field 'mShareFriendLayout'", RelativeLayout.class);
        // The title, start time, end time and state fields are bound as TextView, and the state
        // icon as ImageView.
        target.mMarketActTitleTv = Utils.findRequiredViewAsType(source, R.id.market_detail_title_tv, "field 'mMarketActTitleTv'", TextView.class);
        target.mMarketStartTime = Utils.findRequiredViewAsType(source, R.id.market_detail_start_time_tv, "field 'mMarketStartTime'", TextView.class);
        target.mMarketEndTime = Utils.findRequiredViewAsType(source, R.id.market_detail_end_time_tv, "field 'mMarketEndTime'", TextView.class);
        target.mMarketStateTv = Utils.findRequiredViewAsType(source, R.id.market_detail_state_tv, "field 'mMarketStateTv'", TextView.class);
        target.mMarketStateIv = Utils.findRequiredViewAsType(source, R.id.market_detail_act_state_iv, "field 'mMarketStateIv'", ImageView.class);
        // The edit button field is a RelativeLayout container, not a Button, so the activity must
        // treat it only as a View.
        target.mEditBtn = Utils.findRequiredViewAsType(source, R.id.market_act_detail_info_btn_layout, "field 'mEditBtn'", RelativeLayout.class);
        target.mDynamicLayout = Utils.findRequiredViewAsType(source, R.id.market_act_detail_dynamic_add, "field 'mDynamicLayout'", RelativeLayout.class);
        target.mTransformLayout = Utils.findRequiredViewAsType(source, R.id.market_detail_right_menu_transfer_layout, "field 'mTransformLayout'", RelativeLayout.class);
        target.mDynamicMenu = Utils.findRequiredViewAsType(source, R.id.market_act_detail_dynamic_menu, "field 'mDynamicMenu'", ImageView.class);
        target.mAddTrailLayout = Utils.findRequiredViewAsType(source, R.id.market_detail_right_menu_add_trail_layout, "field 'mAddTrailLayout'", RelativeLayout.class);
        target.mSayWhat = Utils.findRequiredViewAsType(source, R.id.market_act_detail_et_search, "field 'mSayWhat'", TextView.class);
        target.mEditLayout = Utils.findRequiredViewAsType(source, R.id.market_detail_right_menu_edit_layout, "field 'mEditLayout'", RelativeLayout.class);
        target.mAddCustomLayout = Utils.findRequiredViewAsType(source, R.id.market_detail_right_menu_add_customer_layout, "field 'mAddCustomLayout'", RelativeLayout.class);
        // The last required view; if any of the 26 ids is missing, construction fails on the first
        // one missing and later fields stay unset.
        target.mClickStateLayout = Utils.findRequiredViewAsType(source, R.id.market_detail_ll_approval, "field 'mClickStateLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MarketActiveDetailActivity target = this.target;
        // A second unbind throws here; the first one has already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is cleared before the fields, so even a partly cleared binding no
        // longer holds the activity.
        this.target = null;

        // Each of the 26 fields is nulled, so any code that runs after unbind and touches them
        // gets a NullPointerException instead of a stale view.
        target.mViewPager = null;
        target.mIndicator = null;
        target.mScrollable = null;
        target.mDrawerLayout = null;
        target.mTitleLayout = null;
        target.mDeleteLayout = null;
        target.mSummitApprovalLayout = null;
        target.mModifyLayout = null;
        target.mDownloadRQLayout = null;
        target.mAddTaskLayout = null;
        target.mShareActLayout = null;
        target.mShareFriendLayout = null;
        target.mMarketActTitleTv = null;
        target.mMarketStartTime = null;
        target.mMarketEndTime = null;
        target.mMarketStateTv = null;
        target.mMarketStateIv = null;
        target.mEditBtn = null;
        target.mDynamicLayout = null;
        target.mTransformLayout = null;
        target.mDynamicMenu = null;
        target.mAddTrailLayout = null;
        target.mSayWhat = null;
        target.mEditLayout = null;
        target.mAddCustomLayout = null;
        target.mClickStateLayout = null;
    }
}
