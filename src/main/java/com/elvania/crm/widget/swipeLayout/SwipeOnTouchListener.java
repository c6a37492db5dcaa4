/*
 * Snaps the touched row's horizontal scroll view open or shut when a touch ends, reading the row's
 * view holder from the touched view's tag, so the listener must sit on a view tagged with a
 * SwipeViewHolder. The adapter holds the open scroll view, and touching another row closes it
 * first. During moves the scroll offset and position go to the listener passed in, while the
 * scroll view performs the scroll itself.
 */
package com.elvania.crm.widget.swipeLayout;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class SwipeOnTouchListener implements View.OnTouchListener {

    private SwipeLayoutAdapter adapter;

    private int position;

    private HorizontalScrollView _currentActiveHSV = null;

    private SwipeLayoutAdapter.ItouchListener miTouchListener;

    public SwipeOnTouchListener(SwipeLayoutAdapter adapter) {
        this.adapter = adapter;
    }

    public SwipeOnTouchListener(SwipeLayoutAdapter adapter, int position, SwipeLayoutAdapter.ItouchListener iTouchListener) {
        this.adapter = adapter;
        this.position = position;
        this.miTouchListener = iTouchListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(adapter != null)
        {
            this._currentActiveHSV = adapter.getCurrentActiveHSV();
        }
        SwipeViewHolder viewHolder = (SwipeViewHolder) v.getTag();
        if ((this._currentActiveHSV != null) && (this._currentActiveHSV != viewHolder.hSView)) {
            this._currentActiveHSV.smoothScrollTo(0, 0);
            if(adapter != null)
            {
                adapter.setCurrentActiveHSV(null);
            }
            return false;
        }
        // With no action view, UP and CANCEL fall through to the MOVE case, whose check also
        // fails, ending at false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(adapter.getActionView() != -1)
                {
	                int delX = viewHolder.hSView.getScrollX();
	                int changeLayoutWidth = viewHolder.viewContainer.getChildAt(1).getWidth();
	                // Opens only when dragged at least halfway: for an action view 120 wide,
	                // scrollX 59 closes and 60 opens.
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
                	// Consuming the release keeps the scroll view's own release handling from
                	// running after the snap.
                	return true;
                }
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
