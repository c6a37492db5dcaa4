/*
 * Base list adapter whose rows each hold a horizontal scroll view with a content view and,
 * optionally, an action view after it, revealed by scrolling sideways. getView builds or reuses a
 * row, passes its parts to the subclass hooks and attaches a new touch listener bound to the
 * current position. All rows share one record of the open scroll view, which those listeners read
 * and update. Taps and long presses on the content close the row and report the item at that
 * position.
 */
package com.elvania.crm.widget.swipeLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SweepeViewAdapter<T> extends BaseAdapter {
		
		/**
		 * Passing -1 as the action layout id gives rows without an action view; getView and the
		 * touch listeners test for the literal -1.
		 */
		public static final int NOT_ACTION_LAYOUT = -1;
		
		protected Context mContext;

	    /**
	     * Row shell layout; it must contain the hsv, item_view_container and tv_time_tv views
	     * looked up in getView.
	     */
	    int _resourceId = R.layout.im_custom_notification_item;

	    int _contentViewResourceId;
	
	    int _actionViewResourceId;
	
	    private int contentViewResourceId;
	    
	    private int _itemWidth = 0;
	    
	    /**
	     * Backing data for click callbacks; subclasses fill it.
	     */
	    protected List<T> items = new ArrayList<T>();

	    public SweepeViewAdapter(  Context context,  int contentViewResourceId,  int actionViewResourceId, int _itemWidth) {
	    	mContext = context;
	        _contentViewResourceId = contentViewResourceId;
	        this.contentViewResourceId = contentViewResourceId;
	        _actionViewResourceId = actionViewResourceId;
	        this._itemWidth = _itemWidth;
	    }

	    @Override
	    public   View getView(final int position,   View convertView,   ViewGroup parent) {
	        int resourceId = _resourceId;
	        int contentResourceId = _contentViewResourceId;
	        
	        View view = null;
	        SweepeViewHolder viewHolder;
	        if (convertView == null) {
	            View contentView = null;
	            //初始化必需的组件
	            convertView = LayoutInflater.from(mContext).inflate(resourceId, parent, false);
	            contentView = LayoutInflater.from(mContext).inflate(contentResourceId, parent, false);
	            if(_actionViewResourceId != -1)
	            {
	            	view = LayoutInflater.from(mContext).inflate(_actionViewResourceId, parent, false);
	            }
	            //设置创建viewHolder
	            viewHolder = new SweepeViewHolder();
	            viewHolder.hSView = (HorizontalScrollView) convertView
	                    .findViewById(R.id.hsv);
	            viewHolder.viewContainer = (LinearLayout) convertView
	                    .findViewById(R.id.item_view_container);
	            viewHolder.mtime = (TextView) convertView.findViewById(R.id.tv_time_tv);
	            // Content is child 0 and the action view, if any, child 1; the touch listeners and
	            // the binding below rely on that order.
	            contentView.getLayoutParams().width = _itemWidth;
	            viewHolder.viewContainer.addView(contentView);
	            if(_actionViewResourceId != -1)
	            {
	            	viewHolder.viewContainer.addView(view);
	            }
	            convertView.setTag(viewHolder);
	        } else {
	            //convertView存在的时候，获取viewHolder
	            viewHolder = (SweepeViewHolder) convertView.getTag();
	            // A recycled row may have been left open by its previous item, so it is reset to
	            // closed without animation.
	            viewHolder.hSView.scrollTo(0, 0);
	        }
	        setContentView(viewHolder.viewContainer.getChildAt(0), position, viewHolder.hSView);
	        // Without an action view there is no child 1, getChildAt returns null, and
	        // setActionView receives null.
	        View btn = viewHolder.viewContainer.getChildAt(1);
	        setActionView(btn, position, viewHolder.hSView);
	        setTime(viewHolder.mtime, position, convertView);
            // A fresh listener on each bind keeps the position and view holder current for the
            // reused row.
            viewHolder.hSView.setOnTouchListener(new SweepeOnTouchListener(this, position, viewHolder));
            
	        
	        return convertView;
	    }
	    
	    public HorizontalScrollView getCurrentActiveHSV() {
	        return this._currentActiveHSV;
	    }

	    public void setCurrentActiveHSV(HorizontalScrollView v) {
	        this._currentActiveHSV = v;
	    }
	    
	    /**
	     * Scroll view of the row left open, or null; shared by every row's touch listener.
	     */
	    private HorizontalScrollView _currentActiveHSV = null;

	    public int getActionView() {
	        return _actionViewResourceId;
	    }
	    
	    protected abstract void setActionView(View v, int position, HorizontalScrollView parent);
	    
	    protected abstract void setTime(TextView mtime, int position, View view);
	    
	    /**
	     * Clicks notify the listener and then close the row; long presses close first and are
	     * consumed only when a listener is set.
	     */
	    public void setContentView(final View contentView,final int position, final HorizontalScrollView parent) {
	    	contentView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if(itemCliclListener != null)
	            	{
	            		T item = null;
	            		// Position may outrun items, e.g. 5 items and position 7, in which case
	            		// the callback gets a null item.
	            		if(items != null && items.size() > position)
	            		{
	            			item = items.get(position);
	            		}
	            		itemCliclListener.onItemClick(contentView, item, position);
	            	}
	            	parent.smoothScrollTo(0, 0);
	            }
	        });
	    	contentView.setOnLongClickListener(new View.OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	            	parent.smoothScrollTo(0, 0);
	            	if(itemCliclListener != null)
	            	{
	            		T item = null;
	            		if(items != null && items.size() > position)
	            		{
	            			item = items.get(position);
	            		}
	            		itemCliclListener.onItemLongClick(contentView, item, position);
	            		return true;
	            	}
	            	return false;
	            }
	        });
	    }
	    
	    protected ItemClickListener itemCliclListener;
	    
	    public int getWorkreportTipsContentViewResourceId() {
	    	return -1;
	    }
	    
	    protected abstract void setWorkreportTipsItem(View view, int position, HorizontalScrollView parent);
	    
	    public interface ItemClickListener<T> {
			public void onItemClick(View view, T object, int position);
			public void onItemLongClick(View view, T object, int position);
		}

}
