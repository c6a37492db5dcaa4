/*
 * Adds only the two usual view constructors to ParentViewPager; all paging behaviour comes from
 * that parent.
 */
package com.elvania.crm.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可关掉滑动的ViewPager：即ParentViewPager（setNoScroll、setChildVPHeight、setFaceCurrentItem）
 */
public class NoScrollViewPager extends ParentViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
