package com.elvania.crm.commview.scrollable;

/**
 * Told when a fling of ScrollableLayout reached the end of its own scroll with distance left: the
 * content should scroll on by y pixels in about duration milliseconds.
 */
public interface OnFlingOverListener {
    void onFlingOver(int y, long duration);
}
