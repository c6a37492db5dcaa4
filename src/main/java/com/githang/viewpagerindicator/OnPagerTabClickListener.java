package com.githang.viewpagerindicator;

import android.view.View;

/**
 * 标签被点击
 */
public interface OnPagerTabClickListener {

    /**
     * @param tabView  被点的标签
     * @param tabIndex 被点标签的序号
     * @param position 点击前的当前页
     */
    void onClick(View tabView, int tabIndex, int position);
}
