/*
 * Lets ScrollableLayout ask whether its content can still scroll; a negative direction means
 * upward.
 */
package com.elvania.crm.commview.scrollable;

/**
 * 问内容（当前页）在某方向上还能否滚动；direction小于0为向上（回到顶部的方向）
 */
public interface CanScrollVerticallyDelegate {

    boolean canScrollVertically(int direction);
}
