package com.githang.viewpagerindicator;

import android.view.View;

/**
 * Told of every click on an indicator tab: the tab's view, its index, and the index of the page
 * that was selected before the click.
 */
public interface OnPagerTabClickListener {
    void onClick(View tabView, int tabIndex, int position);
}
