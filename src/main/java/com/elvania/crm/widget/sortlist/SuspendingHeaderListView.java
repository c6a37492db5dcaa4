/*
 * List with pull-to-refresh that keeps a floating header view above the rows, showing text that
 * the adapter supplies for the first visible data row. onScroll() updates the header only when the
 * first visible position changes: it hides the header while list header views are at the top and
 * otherwise shows it. onHeaderScrol() hides the header when the top header reports a negative
 * scroll, and shows it again once the list is past its header views. setSuspendingView() must be
 * called for the header to appear, and the adapter must implement PinnedHeaderAdapter.
 */
package com.elvania.crm.widget.sortlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

public class SuspendingHeaderListView extends PullToRefreshListView {

    private PinnedHeaderAdapter mAdapter;

    private View                suspendingView;

    private TextView            tvSuspending;

    /**
     * Last first-visible position seen; it is null until the first onScroll() call, which only
     * records it.
     */
    private Integer                 firstVisiableItem;

    public SuspendingHeaderListView(Context context) {
        super(context);
    }

    public SuspendingHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSuspendingView(View suspendingView, TextView tvSuspending) {
        this.suspendingView = suspendingView;
        this.tvSuspending = tvSuspending;
        this.suspendingView.setVisibility(View.GONE);
    }

    public SuspendingHeaderListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public SuspendingHeaderListView(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException for an adapter that doesn't implement
        // PinnedHeaderAdapter.
        mAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        
        if(firstVisiableItem==null)
            firstVisiableItem = firstVisibleItem;
        
        if(firstVisiableItem.intValue()==firstVisibleItem)
            return;
        else
            firstVisiableItem = firstVisibleItem;

        if ((firstVisibleItem < getRefreshableView().getHeaderViewsCount())) {
            if (suspendingView != null)
                suspendingView.setVisibility(View.GONE);
            
            return ;
        }
        else {
            if (suspendingView != null)
                suspendingView.setVisibility(View.VISIBLE);
        }

        if (mAdapter != null && tvSuspending != null) {
            // Adapter positions exclude list header views: with one header and firstVisibleItem 3,
            // the text comes from position 2.
            String str = mAdapter.getSuspendingText(firstVisibleItem
                    - getRefreshableView().getHeaderViewsCount());
            
            tvSuspending.setText(str);
        }
    }
    
    @Override
    protected void onHeaderScrol(boolean topHeader, int scrollVal) {
        super.onHeaderScrol(topHeader, scrollVal);
        
        if(topHeader) {
            if(suspendingView!=null) {
                if(scrollVal<0) {
                    suspendingView.setVisibility(View.GONE);
                }
                else if(getRefreshableView().getFirstVisiblePosition() >= getRefreshableView().getHeaderViewsCount()) {
                    suspendingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public interface PinnedHeaderAdapter {
        String getSuspendingText(int position);
    }
}
