/*
 * Extends PullToRefreshBase for list-type views. It passes adapter and click setup on to
 * mRefreshableView, registers itself as that view's scroll listener, and works out the scroll
 * direction from the first visible row and its top offset. An optional BaseEmptyView is laid over
 * the list inside the wrapper frame and also registered as the list's empty view; showLoading,
 * showEmpty and showError go to it. isReadyForPullStart and isReadyForPullEnd tell the base class
 * whether the list is at its top or bottom edge.
 */
package com.elvania.crm.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;

/**
 * 列表类的下拉刷新：列表为空时显示空视图（加载中/无数据/出错），并把滚动方向告诉监听者。
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    /** 列表滚动方向 */
    public interface IScrollListener {
        /** 内容往上走（手指上滑） */
        void onScrollDown();

        /** 内容往下走（手指下滑） */
        void onScrollUp();

        /** 回到了顶部 */
        void onScrollTop();
    }

    /** 拖动：下拉头部，或往下翻列表 */
    public interface DragListener {
        void onPullDown();

        void onScrollDown();
    }

    /**
     * An outside scroll listener; every callback reaches it before this class does its own
     * direction tracking.
     */
    private AbsListView.OnScrollListener mOnScrollListener;

    private IScrollListener mIScrollListener;

    private DragListener mDragListener;

    private BaseEmptyView mEmptyView;

    /**
     * -1 means no scroll has been seen yet, so the first onScroll only records the position.
     */
    private int mLastFirstVisibleItem = -1;

    /**
     * Top pixel of the first child at the last callback, used to catch scrolling within a row.
     */
    private int mLastFirstTop;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
        // Every constructor registers this class, so direction tracking works whichever one is
        // used.
        mRefreshableView.setOnScrollListener(this);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshableView.setOnScrollListener(this);
    }

    public PullToRefreshAdapterViewBase(Context context, Mode mode) {
        super(context, mode);
        mRefreshableView.setOnScrollListener(this);
    }

    public PullToRefreshAdapterViewBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
        mRefreshableView.setOnScrollListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /**
     * Stores the listener instead of setting it on the list, so the list keeps reporting to this
     * class; final so subclasses cannot change that.
     */
    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public final void setIScrollListener(IScrollListener listener) {
        mIScrollListener = listener;
    }

    public final void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    /**
     * 列表为空时显示的视图，放在列表之上，由列表按适配器是否为空切换
     */
    public final void setEmptyView(BaseEmptyView emptyView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        // Any earlier empty view is taken out of the wrapper first. Passing null removes it and
        // clears the list's empty view.
        if (mEmptyView != null) {
            wrapper.removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        if (emptyView != null) {
            // A view that already has a parent cannot be added again, so it is detached first.
            if (emptyView.getParent() != null) {
                ((android.view.ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            wrapper.addView(emptyView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // AdapterView then hides the list and shows this view whenever the adapter is empty.
        mRefreshableView.setEmptyView(emptyView);
    }

    /** 用默认的空视图 */
    public final void setDefaultEmptyView() {
        setEmptyView(new BasicEmptyView(getContext()));
    }

    public final BaseEmptyView getEmptyView() {
        return mEmptyView;
    }

    public void showLoading(String tips) {
        if (mEmptyView != null) {
            mEmptyView.showLoading(tips);
        }
    }

    public void showEmpty(String tips) {
        if (mEmptyView != null) {
            mEmptyView.showEmpty(tips);
        }
    }

    public void showError(String tips) {
        if (mEmptyView != null) {
            mEmptyView.showError(tips);
        }
    }

    @Override
    protected void onPullStarted(Mode mode) {
        // Only a pull from the start reaches the drag listener.
        if (mode == Mode.PULL_FROM_START && mDragListener != null) {
            mDragListener.onPullDown();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // With no child rows the top is taken as 0.
        View first = view.getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        // Reports only once a previous state exists and either the row or its offset has changed.
        if (mLastFirstVisibleItem >= 0 && (firstVisibleItem != mLastFirstVisibleItem || top != mLastFirstTop)) {
            // Example: row 5 with top -20 moving to row 5 with top -50 counts as down (the content
            // moved up). Going from row 5 to row 4 counts as up.
            boolean down = firstVisibleItem > mLastFirstVisibleItem
                    || (firstVisibleItem == mLastFirstVisibleItem && top < mLastFirstTop);
            if (down) {
                if (mIScrollListener != null) {
                    mIScrollListener.onScrollDown();
                }
                if (mDragListener != null) {
                    // The drag listener hears only downward scrolls.
                    mDragListener.onScrollDown();
                }
            } else if (mIScrollListener != null) {
                mIScrollListener.onScrollUp();
            }
            // Top is reported only when row 0 lies fully below the top padding, after the
            // direction callback, so a return to the top gives up followed by top.
            if (firstVisibleItem == 0 && top >= view.getPaddingTop() && mIScrollListener != null) {
                mIScrollListener.onScrollTop();
            }
        }
        mLastFirstVisibleItem = firstVisibleItem;
        mLastFirstTop = top;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A missing or empty adapter counts as being at the top, so a pull works on an empty list.
        if (mRefreshableView.getAdapter() == null || mRefreshableView.getAdapter().isEmpty()) {
            return true;
        }
        if (mRefreshableView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = mRefreshableView.getChildAt(0);
        // Ready when row 0 is in view and its top is at or below the top padding. A row that is
        // not laid out yet also counts as ready.
        return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        if (mRefreshableView.getAdapter() == null || mRefreshableView.getAdapter().isEmpty()) {
            return true;
        }
        int count = mRefreshableView.getCount();
        int last = mRefreshableView.getLastVisiblePosition();
        // Example: 20 items with the last visible at 18 is not at the end.
        if (last < count - 1) {
            return false;
        }
        // Children are indexed from the first visible position. Example: first visible 12 and last
        // visible 19 give child 7.
        View lastChild = mRefreshableView.getChildAt(last - mRefreshableView.getFirstVisiblePosition());
        // Ready when the last row's bottom lies within the list's inner bottom edge.
        return lastChild == null || lastChild.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
    }
}
