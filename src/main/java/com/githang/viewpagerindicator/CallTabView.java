/*
 * A tab TextView that shows one icon above its text, sized from styled attributes, and carries a
 * public index.
 */
package com.githang.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;

public class CallTabView extends TextView {

    private int iconWidth;
    private int iconHeight;
    public int mIndex;

    public CallTabView(Context context) {
        this(context, null, R.attr.tabView);
    }

    public CallTabView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.tabView);
    }

    public CallTabView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // Indices 1 and 0 of the TabView styleable give the icon width and height. Attributes that
        // are absent read as 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabView, defStyle, 0);
        iconWidth = typedArray.getDimensionPixelSize(1, 0);
        iconHeight = typedArray.getDimensionPixelSize(0, 0);
        // Reads must finish first, because the TypedArray is not usable after recycling.
        typedArray.recycle();
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIcon(int resId) {
        // A resId of 0 or less leaves the current icon unchanged.
        if (resId > 0) {
            Drawable drawable = getContext().getResources().getDrawable(resId);
            
            int iconWidth = this.iconWidth;
            // A size of 0 means none was set, so the intrinsic size is used. Otherwise 10 px is
            // trimmed, so a size of 48 becomes 38.
            if (0 == iconWidth) {
            	iconWidth = drawable.getIntrinsicWidth();
            } else {
            	iconWidth -= 10;
            }
            
            int iconHeight = this.iconHeight;
            if (0 == iconHeight) {
            	iconHeight = drawable.getIntrinsicHeight();
            } else {
            	iconHeight -= 10;
            }
            
            // setCompoundDrawables uses the existing bounds, so they must be set before the call.
            drawable.setBounds(0, 0, iconWidth, iconHeight);
            // Only the top slot gets the icon, and the other slots are cleared.
            setCompoundDrawables(null, drawable, null, null);
        }
    }

	/**
	 * This class never assigns mIndex, so the value defaults to 0 until callers set it.
	 */
	public int getIndex() {
		return mIndex;
	}

}
