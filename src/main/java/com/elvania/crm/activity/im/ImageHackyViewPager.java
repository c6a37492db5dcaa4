/*
 * A ViewPager that catches IllegalArgumentException and ArrayIndexOutOfBoundsException thrown
 * while deciding whether to intercept a touch. It logs them and returns false, so the event stays
 * with the child.
 */
package com.elvania.crm.activity.im;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.elvania.crm.util.Utils;

public class ImageHackyViewPager extends ViewPager {
	private String TAG = "HackyViewPager";

	public ImageHackyViewPager(Context context) {
		super(context);
	}

	public ImageHackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "hacky viewpager error1" + Utils.getStackTrace(e));
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e(TAG, "hacky viewpager error2" + Utils.getStackTrace(e));
			return false;
		}
	}
}
