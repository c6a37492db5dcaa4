/*
 * Builds and measures every adapter row of a ListView, either to fix the list's layout height to
 * the sum of its rows and dividers or to return that sum, and switches a pull-to-refresh list
 * between pulling from the start only and pulling from both ends, depending on whether there is
 * more data than one page holds.
 */
package com.elvania.crm.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

public class ListUtil {
    /**
     * Rows are measured with measure(0, 0), which is UNSPECIFIED in both directions, so each row
     * reports its natural size.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // getView is called with no recycled view, so every row is built anew. With zero rows the
        // height becomes zero.
        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            Log.e("MyTag", "itemHeight = " + listItem.getMeasuredHeight());
            totalHeight += listItem.getMeasuredHeight();
        }
        Log.e("MyTag", "totalHeight = " + totalHeight);
        Log.e("MyTag", "---------------------------------");
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers, so 3 rows of 100 px with 2 px dividers give 300 + 2*2 = 304;
        // Math.max keeps an empty adapter at 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    /*
     * 获取ListView总高度(满载)
     */
    public static int getListViewTotalHeight(ListView listView)
    {
        // Returns 0 when there is no adapter; otherwise it sums data rows and their dividers in
        // the same way as above, without changing the layout.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            // pre-condition
            return 0;
        }
        int totalHeight = 0;
        Log.e("MyTag", "count = " + listAdapter.getCount());
        // Header and footer views are taken off the count, and the loop starts after the header
        // positions.
        int count = listAdapter.getCount() - listView.getFooterViewsCount() - listView.getHeaderViewsCount();

        // For example, 1 header, 1 footer and 7 items in total give count 5 and measure positions
        // 1 to 5.
        for (int i = listView.getHeaderViewsCount(); i < count + listView.getHeaderViewsCount(); i++)
        {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            Log.e("MyTag", "itemHeight = " + listItem.getMeasuredHeight());
            totalHeight += listItem.getMeasuredHeight();
        }

        return totalHeight + (listView.getDividerHeight() * Math.max(count - 1, 0));
    }

    /**
     * 上拉加载更多时，当加载完一页，判断是否还可以加载，如果总数据量不大于每页的数据量，则加载更多失效
     * 
     * @param listView
     *            上拉刷新的列表
     * @param totalSize
     *            总数据量
     * @param pagaSize
     *            每页的数据量
     */
    public static void setListCanLoadMore(PullToRefreshListView listView, int totalSize, int pagaSize) {
        // For example, totalSize 25 with pagaSize 20 allows pulling from both ends, while 20 and
        // 20 allow pulling from the start only.
        if (totalSize > pagaSize) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
}
