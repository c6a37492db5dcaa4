/*
 * Receives the wheel plus the old and new item indexes on each change.
 */
package com.elvania.crm.widget.wheelview;

/**
 * 滚轮的当前项变了
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
