package com.elvania.crm.commview.scrollable;

/**
 * Told of each scroll of ScrollableLayout: the new and the old scroll and the most it scrolls (the
 * header's height).
 */
public interface OnScrollChangedListener {
    void onScrollChanged(int y, int oldY, int maxY);
}
