/*
 * Receives a swipe menu tap with the row's closer, adapter position, menu index and side.
 */
package com.elvania.crm.widget.swipe;

/**
 * 侧滑菜单项的点击
 */
public interface OnSwipeMenuItemClickListener {

    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
