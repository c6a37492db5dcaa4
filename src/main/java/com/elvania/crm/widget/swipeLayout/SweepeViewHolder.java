/*
 * A plain holder of three public view references for one row, with no behavior; callers fill and
 * read the fields directly.
 */
package com.elvania.crm.widget.swipeLayout;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * SweepeViewAdapter的一行：横向滚动视图、内容与操作视图的容器、时间
 */
public class SweepeViewHolder {

    public HorizontalScrollView hSView;

    public LinearLayout viewContainer;

    public TextView mtime;
}
