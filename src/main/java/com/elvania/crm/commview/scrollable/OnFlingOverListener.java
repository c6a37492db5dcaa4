/*
 * Receives the fling distance and duration left over once the header has fully collapsed.
 */
package com.elvania.crm.commview.scrollable;

/**
 * 头部已收拢而快速滑动还有余量时，把余下的距离与时长交给内容
 */
public interface OnFlingOverListener {

    void onFlingOver(int y, long duration);
}
