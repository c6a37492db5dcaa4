/*
 * A RecyclerView that creates and attaches its own ItemTouchHelper in the constructor. The helper
 * routes drag, swipe and selection events to listeners set later through setters. The callback
 * reads the listener fields on every event, so listeners can be set or replaced at any time, and
 * while one is null the matching behavior is off. The view also holds a menu creator and a menu
 * click listener, which other code fetches through the getters.
 */
package com.elvania.crm.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elvania.crm.widget.swipe.touch.OnItemMoveListener;
import com.elvania.crm.widget.swipe.touch.OnItemMovementListener;
import com.elvania.crm.widget.swipe.touch.OnItemStateChangedListener;

/**
 * 支持侧滑菜单（见 SwipeMenuAdapter）与长按拖拽的 RecyclerView
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator mSwipeMenuCreator;
    private OnSwipeMenuItemClickListener mSwipeMenuItemClickListener;
    private OnItemMoveListener mOnItemMoveListener;
    private OnItemMovementListener mOnItemMovementListener;
    private OnItemStateChangedListener mOnItemStateChangedListener;
    private boolean mLongPressDragEnabled;

    /**
     * The ItemTouchHelper is created and attached here, so every instance gets drag and swipe
     * handling without extra setup.
     */
    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
                // With no movement listener the flags are 0, so the helper allows neither drag nor
                // swipe for that holder.
                if (mOnItemMovementListener == null) {
                    return 0;
                }
                // Drag and swipe flags are requested per holder, so each row can allow different
                // directions.
                return makeMovementFlags(mOnItemMovementListener.onDragFlags(recyclerView, viewHolder),
                        mOnItemMovementListener.onSwipeFlags(recyclerView, viewHolder));
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
                // Returns false when no move listener is set, so the helper is told no swap
                // happened.
                return mOnItemMoveListener != null
                        && mOnItemMoveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onSwiped(ViewHolder viewHolder, int direction) {
                // getAdapterPosition can be NO_POSITION (-1) if the item was already removed; that
                // value is passed to the listener unchanged.
                if (mOnItemMoveListener != null) {
                    mOnItemMoveListener.onItemDismiss(viewHolder.getAdapterPosition());
                }
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Read on every check, so setLongPressDragEnabled takes effect without reattaching
                // the helper; the default is false.
                return mLongPressDragEnabled;
            }

            @Override
            public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
                // Super runs first so the helper's own selection handling finishes before the
                // listener sees the new state.
                super.onSelectedChanged(viewHolder, actionState);
                if (mOnItemStateChangedListener != null) {
                    mOnItemStateChangedListener.onSelectedChanged(viewHolder, actionState);
                }
            }
        }).attachToRecyclerView(this);
    }

    /**
     * Only stored here; getSwipeMenuCreator hands it to the code that builds the menus.
     */
    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        mSwipeMenuCreator = creator;
    }

    public SwipeMenuCreator getSwipeMenuCreator() {
        return mSwipeMenuCreator;
    }

    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        mSwipeMenuItemClickListener = listener;
    }

    public OnSwipeMenuItemClickListener getSwipeMenuItemClickListener() {
        return mSwipeMenuItemClickListener;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        mOnItemMoveListener = listener;
    }

    public void setOnItemMovementListener(OnItemMovementListener listener) {
        mOnItemMovementListener = listener;
    }

    public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
        mOnItemStateChangedListener = listener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        mLongPressDragEnabled = enabled;
    }
}
