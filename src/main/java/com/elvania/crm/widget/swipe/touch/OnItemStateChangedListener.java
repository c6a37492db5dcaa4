/*
 * Reports when an item's action state changes, passing one of the three states below.
 */
package com.elvania.crm.widget.swipe.touch;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OnItemStateChangedListener {
	int ACTION_STATE_IDLE = 0;
	int ACTION_STATE_SWIPE = 1;
	int ACTION_STATE_DRAG = 2;

	/**
	 * Lets lint check that callers pass one of these three values; the annotation itself is
	 * dropped at compile time.
	 */
	@IntDef( { ACTION_STATE_DRAG, ACTION_STATE_IDLE, ACTION_STATE_SWIPE })
	@Retention(RetentionPolicy.SOURCE)
	@interface ActionStateMode {
	}

	void onSelectedChanged(RecyclerView.ViewHolder viewHolder, @ActionStateMode int actionState);
}
