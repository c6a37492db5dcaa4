/*
 * Adapter-side hooks: apply a drag swap between two positions, or remove a row that was swiped
 * away.
 */
package com.elvania.crm.widget.swipe.touch;

/**
 * 拖拽移动与滑动删除
 */
public interface OnItemMoveListener {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
