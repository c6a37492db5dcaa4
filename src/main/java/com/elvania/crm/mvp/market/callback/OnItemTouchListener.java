/*
 * Hands implementers the raw MotionEvent and the row position to interpret.
 */
package com.elvania.crm.mvp.market.callback;

import android.view.MotionEvent;

/**
 * 列表项的触摸
 */
public interface OnItemTouchListener {

    void onItemTouch(int position, MotionEvent event);
}
