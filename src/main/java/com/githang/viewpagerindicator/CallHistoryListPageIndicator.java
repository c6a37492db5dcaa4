/*
 * Adds nothing of its own: both constructors pass straight to IconTabPageIndicator, so its
 * behavior is the same.
 */
package com.githang.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 通话记录页的标签栏：与IconTabPageIndicator相同
 */
public class CallHistoryListPageIndicator extends IconTabPageIndicator {

    public CallHistoryListPageIndicator(Context context) {
        super(context);
    }

    public CallHistoryListPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
