/*
 * Measures a ListView tall enough to hold all of its rows, so a surrounding ScrollView does the
 * scrolling instead of the list.
 */
package com.elvania.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView measured to the full height of its rows, for use inside a ScrollView.
 */
public class XListViewMeasure extends ListView {

    public XListViewMeasure(Context context) {
        super(context);
    }

    public XListViewMeasure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XListViewMeasure(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size makes ListView measure every row. The value is shifted right by
        // 2 because the top two bits of a MeasureSpec hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
