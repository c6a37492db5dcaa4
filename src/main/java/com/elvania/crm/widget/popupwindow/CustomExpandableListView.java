/*
 * onMeasure always passes AT_MOST with the stored limit in place of the parent's height spec. The
 * list therefore takes its content height up to that cap, whatever height the parent offers.
 */
package com.elvania.crm.widget.popupwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 弹出窗里的ExpandableListView：按内容高度测量，但不超过setMaxHeight给的高度（超出时在里面滚动）
 */
public class CustomExpandableListView extends ExpandableListView {

    /**
     * The largest size a MeasureSpec can carry, since its top two bits hold the mode; this means
     * no cap until setMaxHeight is called.
     */
    private int maxHeight = Integer.MAX_VALUE >> 2;

    public CustomExpandableListView(Context context) {
        super(context);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 最大高度（像素） */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // A new layout pass is requested so that the new cap applies.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
