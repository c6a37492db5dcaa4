/*
 * A ViewPager whose own scrolling can be switched off, and which, on one chosen page, leaves alone
 * touches that fall below a set height. Both onTouchEvent and onInterceptTouchEvent apply the same
 * two checks in the same order, so children receive those events untouched.
 */
package com.elvania.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ParentViewPager extends ViewPager {

	public ParentViewPager(Context context) {
		super(context);
	}
	public ParentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When true, the pager neither handles nor intercepts any touch, so swiping between pages
	 * stops.
	 */
	private boolean noScroll = false;

	/**
	 * A value of 0 turns the height check off completely.
	 */
	private int childVPHeight = 0; // 用于处理点击时间的高度
	public void setChildVPHeight(int childVPHeight) {
		this.childVPHeight = childVPHeight;
	}

	/**
	 * Index of the page on which the height check applies. It defaults to page 0.
	 */
	private int faceCurrentItem = 0; // face item索引
	public void setFaceCurrentItem(int faceCurrentItem) {
		this.faceCurrentItem = faceCurrentItem;
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	/*
	 * 重写onTouchEvent及onInterceptTouchEvent来控制是否可以传递事件 如果返回true则是不允许触发子控件的点击事件，
	 * 而只是响应当前自己的点击事件
	 */

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// For example, with childVPHeight 300 on the face page, a touch at y 450 returns false,
		// while one at y 120 falls through to the noScroll check.
		if (getCurrentItem() == faceCurrentItem) {
			// 当viewpager处于face页，并且触摸位置低于子viewpager高度时，不处理事件
			float y = ev.getY();
			if (y > childVPHeight && childVPHeight != 0) {
				return false;
			}
		}

		if (noScroll)
			return false;
		else
			return super.onTouchEvent(ev);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here leaves the touch with the child views instead of starting a page
		// swipe.
		if (getCurrentItem() == faceCurrentItem) {
			// 当viewpager处于face页，并且触摸位置低于子viewpager高度时，不拦截事件
			float y = ev.getY();
			if (y > childVPHeight && childVPHeight != 0) {
				return false;
			}
		}

		if (noScroll)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}
}
