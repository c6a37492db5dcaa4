/*
 * Called on each scroll position change, with the old position and the maximum position.
 */
package com.elvania.crm.commview.scrollable;

/**
 * ScrollableLayout的滚动位置变了；maxY为头部完全收拢时的位置
 */
public interface OnScrollChangedListener {

    void onScrollChanged(int y, int oldY, int maxY);
}
