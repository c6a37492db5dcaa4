/*
 * Stored as the tag of its HorizontalScrollView so a reused row finds its container without a
 * lookup.
 */
package com.elvania.crm.widget.swipeLayout;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * SwipeLayoutAdapter的一行：横向滚动视图与其中放内容和操作视图的容器
 */
public class SwipeViewHolder {

    public HorizontalScrollView hSView;

    public LinearLayout viewContainer;
}
