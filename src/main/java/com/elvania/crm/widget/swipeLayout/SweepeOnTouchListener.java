/*
 * Snaps one row's horizontal scroll view open or shut when a touch on it ends, using the adapter's
 * shared record of the open row so that touching a different row first closes the open one. Each
 * call re-reads that record from the adapter, since other rows' listeners change it. Moves only
 * report the scroll offset, and the scroll view does its own scrolling because those paths return
 * false.
 */
package com.elvania.crm.widget.swipeLayout;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class SweepeOnTouchListener implements View.OnTouchListener {

    private SweepeViewAdapter adapter;

    private int position;

    private HorizontalScrollView _currentActiveHSV = null;

    private SwipeLayoutAdapter.ItouchListener miTouchListener;

    private SweepeViewHolder viewHolder;

    public SweepeOnTouchListener(SweepeViewAdapter adapter) {
        this.adapter = adapter;
    }

    public SweepeOnTouchListener(SweepeViewAdapter adapter, int position, SweepeViewHolder viewHolder) {
        this.adapter = adapter;
        this.position = position;
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(adapter != null)
        {
            this._currentActiveHSV = adapter.getCurrentActiveHSV();
        }
        SweepeViewHolder viewHolder = this.viewHolder;
        // A touch on another row closes the open row and clears the record; returning false lets
        // this row's scroll view still handle the event.
        if ((this._currentActiveHSV != null) && (this._currentActiveHSV != viewHolder.hSView)) {
            this._currentActiveHSV.smoothScrollTo(0, 0);
            if(adapter != null)
            {
                adapter.setCurrentActiveHSV(null);
            }
            return false;
        }
        switch (event.getAction()) {
            // With no action view this falls into the ACTION_MOVE case, whose same check fails, so
            // it returns false.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(adapter.getActionView() != -1)
                {
	                int delX = viewHolder.hSView.getScrollX();
	                int changeLayoutWidth = viewHolder.viewContainer.getChildAt(1).getWidth();
	                // Snaps to whichever end is nearer: with an action view 160 wide, scrollX 79
	                // closes the row and 80 opens it fully.
	                if(delX < changeLayoutWidth /2)
	                {
	                    viewHolder.hSView.smoothScrollTo(0, 0);
	                }
	                else
	                {
	                    viewHolder.hSView.smoothScrollTo(changeLayoutWidth, 0);
	                    if(adapter != null)
	                    {
	                        adapter.setCurrentActiveHSV(viewHolder.hSView);
	                    }
	                }
                	// Consumes the release so the scroll view's own release handling, such as a
                	// fling, does not run after the snap.
                	return true;
                }
            // The move is reported but left to the scroll view to perform.
            case MotionEvent.ACTION_MOVE:
                if(adapter.getActionView() != -1)
                {
                    int delX = viewHolder.hSView.getScrollX();
                    if(this.miTouchListener != null)
                    {
                        this.miTouchListener.iDistatnce(this.position, delX);
                    }
                	return false;
                }
        }
        return false;
    }

}
