package com.elvania.crm.listener.pagescroll;

import android.widget.AbsListView;

/**
 * The host of tab pages that share a collapsing header: pages tell it of their scrolling.
 */
public interface ScrollTabHolder {

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);

    void onHeaderScroll(boolean reset, int headerScrollSize, int pagePosition);

    int getHeaderHeight();

    void onRefreshing();

    void onRefreshComplete();
}
