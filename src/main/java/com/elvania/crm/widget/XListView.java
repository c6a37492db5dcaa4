/*
 * Wraps ListView so that a registered IScrollListener hears which way the first visible row moved.
 * The constructor installs its own scroll listener on the base class. Each scroll callback
 * compares the first visible position with the last one seen: it reports down when the position
 * grew, up when it shrank, and top as well when it reached 0.
 */
package com.elvania.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that tells its IScrollListener whether the user scrolls down or up the list, and when it is back at the top.
 */
public class XListView extends ListView {

    public interface IScrollListener {
        void onScrollDown();

        void onScrollUp();

        /** The list is back at its first item. */
        void onScrollTop();
    }

    private IScrollListener scrollListener;
    /**
     * Starts at 0, so callbacks while the list still shows row 0 first report nothing.
     */
    private int lastFirstItem;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only a change of first visible row counts; scrolling within the same row reports
                // nothing.
                if (scrollListener != null && firstVisibleItem != lastFirstItem) {
                    if (firstVisibleItem > lastFirstItem) {
                        scrollListener.onScrollDown();
                    } else {
                        scrollListener.onScrollUp();
                    }
                    // Example: moving from row 3 to row 0 calls onScrollUp, then onScrollTop.
                    if (firstVisibleItem == 0) {
                        scrollListener.onScrollTop();
                    }
                }
                // Updated even with no listener, so a listener set later compares against the
                // current row.
                lastFirstItem = firstVisibleItem;
            }
        });
    }

    public void setScrollListener(IScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
