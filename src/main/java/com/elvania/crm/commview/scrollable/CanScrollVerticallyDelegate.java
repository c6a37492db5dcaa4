package com.elvania.crm.commview.scrollable;

/**
 * Tells ScrollableLayout whether the scrolling content under its header (the current page's list)
 * can still scroll in the direction given (negative: up towards its top, positive: down).
 */
public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
