/*
 * Lets a list say, per item, which ways it may be swiped or dragged.
 */
package com.elvania.crm.widget.swipe.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemMovementListener {
	/**
	 * Single bits, so directions combine with bitwise OR; INVALID allows no direction.
	 */
	int INVALID = 0x000;
	int UP = 0x001;
	int DOWN = 0x002;
	int LEFT = 0x004;
	int RIGHT = 0x008;

	int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

	int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
}
