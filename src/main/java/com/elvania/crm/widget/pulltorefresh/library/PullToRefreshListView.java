/*
 * Supplies a ListView as the refreshable view and forwards every header or footer scroll that the
 * base container reports to two optional listeners. The base class reports both while dragging and
 * on each frame of the spring-back animation, so listeners see a stream of values that ends at the
 * resting one.
 */
package com.elvania.crm.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView；头部拖动的位移告诉OnHeaderScrollListener与ScrollHeaderListener
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    /** 头部（或底部）被拖动或回弹 */
    public interface OnHeaderScrollListener {
        /**
         * @param isPulled    是否被拉开（位移不为0）
         * @param isTopHeader 是否是顶部的头（下拉），否则为底部（上拉）
         * @param scrollValue 位移，下拉为负，上拉为正
         */
        void onHeaderScroll(boolean isPulled, boolean isTopHeader, int scrollValue);
    }

    /** 顶部的头被拖动，topY下拉时为负 */
    public interface ScrollHeaderListener {
        void OnScrollHeaderListener(int topY);
    }

    /**
     * Optional; while null, nothing is forwarded to it.
     */
    private OnHeaderScrollListener mOnHeaderScrollListener;

    private ScrollHeaderListener mScrollHeaderListener;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context, attrs);
        lv.setId(android.R.id.list);
        // 列表的第0行是下拉头的位置（不占高度），点击的position因此从1开始，如同各列表所减去的头部
        lv.addHeaderView(new android.widget.FrameLayout(context), null, false);
        return lv;
    }

    public void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
        mOnHeaderScrollListener = listener;
    }

    public void setScrollHeaderListener(ScrollHeaderListener listener) {
        mScrollHeaderListener = listener;
    }

    /**
     * Example: a header pulled to -50 px gives onHeaderScroll(true, true, -50) and
     * OnScrollHeaderListener(-50); a footer at 40 px reaches only the first listener, as (true,
     * false, 40). A value of 0 reports as not pulled.
     */
    @Override
    protected void onHeaderScrol(boolean topHeader, int scrollVal) {
        if (mOnHeaderScrollListener != null) {
            mOnHeaderScrollListener.onHeaderScroll(scrollVal != 0, topHeader, scrollVal);
        }
        if (topHeader && mScrollHeaderListener != null) {
            mScrollHeaderListener.OnScrollHeaderListener(scrollVal);
        }
    }
}
