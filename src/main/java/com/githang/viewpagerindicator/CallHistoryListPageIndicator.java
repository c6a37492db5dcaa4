package com.githang.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab row of the call centre (history, customers, company and phone contacts): icon and title
 * tabs as IconTabPageIndicator draws them, without unread badges.
 */
public class CallHistoryListPageIndicator extends IconTabPageIndicator {

    public CallHistoryListPageIndicator(Context context) {
        super(context);
    }

    public CallHistoryListPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean showsBadge() {
        return false;
    }
}
