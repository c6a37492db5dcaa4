/*
 * A WebView that turns a fast horizontal swipe into a switch to the previous or next mail through
 * the preview activity, but only when the page is already scrolled to the matching horizontal
 * edge. On each press it records the start point and the edge state. During a move it decides
 * whether the parent may take over vertical scrolling and checks the swipe thresholds. setActivity
 * supplies the activity and converts the thresholds to pixels, and two helpers hide the zoom
 * buttons through reflection.
 */
package com.elvania.crm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.elvania.crm.activity.mail.MailPreviewActivity;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XWebView extends WebView {

	boolean canSlidingLeft;
	boolean canSlidingRight;

	boolean isZoom;// 是否进行放大操作

	boolean isScroll = true;// 留给父类使用的标志
	MailPreviewActivity mMailPreviewActivity;// 邮件页面
	final PointF curP = new PointF();

	Logger logger = LoggerFactory.getLogger(XWebView.class);

	private long lastClick; // 双击事件
	private long firstClick;
	private int count;

	private VelocityTracker mVelocityTracker;// 用于判断甩动手势
	int SNAP_VELOCITY = 1000;// 速度值
	int mLastX, mLastY;
	boolean isSliding;
	int x, y;
	int XDIFF = 50;// 触发滑屏的最小水平距离

	@SuppressLint("SetJavaScriptEnabled")
	public void setActivity(MailPreviewActivity mail) {
		// Thresholds are scaled in place, so each further call scales them again.
		mMailPreviewActivity = mail;
		SNAP_VELOCITY = DisplayUtil.dip2px(SNAP_VELOCITY);
		XDIFF = DisplayUtil.dip2px(XDIFF);
	}

	public XWebView(Context context) {
		super(context);
	}

	public XWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 判断webview的滑动的位置，实现左右滑动切换邮件
	public void canScrollHor() {
		// A scroll offset of 0 means the left edge, which allows a right swipe to the previous
		// mail. A zero scroll range, or an offset that reaches the range minus the extent, means
		// the right edge, which allows a left swipe.
		int scrollx = computeHorizontalScrollOffset();
		int i = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		double t1 = 0;
		if (scrollx == t1) {
			canSlidingRight = true;
		}
		double t2 = 0;
		if (i == t2) {
			canSlidingLeft = true;
		} else if (i - scrollx <= 0) {
			canSlidingLeft = true;
		}
	}

	@SuppressLint("Recycle")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 多点触控的放大操作直接交给WebView处理
		if (ev.getPointerCount() > 1) {
			return super.onTouchEvent(ev);
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		x = (int) ev.getX();
		y = (int) ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			isScroll = true;
			break;
		case MotionEvent.ACTION_DOWN: {
			isScroll = true;
			System.err.println("MotionEvent.ACTION_DOWN:");
			curP.y = ev.getY();

			// Each gesture starts with the parent barred from intercepting; the move branch may
			// lift that.
			getParent().requestDisallowInterceptTouchEvent(true);

			mLastX = x;
			mLastY = y;
			canSlidingRight = false;
			canSlidingLeft = false;
			isSliding = false;

			canScrollHor();

			// A press more than 300 ms after the first resets the count, so count reaches 2 only
			// for two presses within that window.
			if (firstClick != 0 && System.currentTimeMillis() - firstClick > 300) {
				count = 0;
			}
			count++;
			if (count == 1) {
				firstClick = System.currentTimeMillis();
			} else if (count == 2) {
				lastClick = System.currentTimeMillis();
				long duration = lastClick - firstClick;
			}

		}

			break;
		case MotionEvent.ACTION_MOVE: {
			float y = ev.getY(ev.getPointerCount() - 1);

			// A finger moving up at the bottom, or down at the top, means the page cannot scroll
			// further, so the parent may intercept and scroll instead.
			if ((isBottom() && curP.y - y > 0) || (isTop() && curP.y - y < 0)) {
				isScroll = false;
			} else {
				isScroll = true;
			}

			getParent().requestDisallowInterceptTouchEvent(isScroll);

			// Distances are measured from the press point; the field y holds the current position,
			// and the local y hides it here.
			int mCurrentX = Math.abs(x - mLastX);
			int mCurrentY = Math.abs(this.y - mLastY);

			// Velocity in pixels per second, the same unit as SNAP_VELOCITY after setActivity has
			// scaled it.
			mVelocityTracker.computeCurrentVelocity(1000);

			// A swipe counts when it is fast enough, mostly horizontal (more than 1.5 times the
			// vertical distance) and longer than XDIFF; isSliding lets it fire once per gesture.
			if (Math.abs((long) mVelocityTracker.getXVelocity()) > SNAP_VELOCITY && mCurrentX > 1.5 * mCurrentY
					&& mCurrentX > XDIFF && !isSliding) {
				if (x > mLastX) {
					if (canSlidingRight) {
						isSliding = true;
						if (mMailPreviewActivity != null) {
							mMailPreviewActivity.onTvLeftClick();
						}
					}
				} else {
					if (canSlidingLeft) {
						isSliding = true;
						if (mMailPreviewActivity != null) {
							mMailPreviewActivity.onTvRightNextClick();
						}

					}
				}
			}
		}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@SuppressWarnings("deprecation")
	public void setZoomControlGoneX(WebSettings view, Object[] args) {
		if (view == null)
			return;
		try {
			// get all method
			Method[] wvmthds = WebSettings.class.getMethods();
			for (int i = 0; i < wvmthds.length; i++) {
				if (wvmthds[i].getName().equals("setDisplayZoomControls")) {
					try {
						wvmthds[i].invoke(view, false);
					} catch (Exception e) {
						logger.error("Exception: " + Utils.getStackTrace(e));
					}
					break;
				}
			}
		} catch (Exception e) {
			logger.error("Exception: " + Utils.getStackTrace(e));
		}
	}

	// 该方法可以隐藏控制缩放的按钮
	@SuppressLint("NewApi")
	public void setZoomControlGone(View view) {
		if (view == null)
			return;
		try {
			// Replaces WebView's private zoom controller field with one whose controls are hidden;
			// a missing field or denied access is only logged.
			Field mZoomControls = WebView.class.getDeclaredField("mZoomButtonsController");
			mZoomControls.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				mZoomControls.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				logger.error("Exception: " + Utils.getStackTrace(e));
			} catch (IllegalAccessException e) {
				logger.error("Exception: " + Utils.getStackTrace(e));
			}
		} catch (SecurityException e) {
			logger.error("Exception: " + Utils.getStackTrace(e));
		} catch (NoSuchFieldException e) {
			logger.error("Exception: " + Utils.getStackTrace(e));
		}
	}

	private boolean isBottom() {
		// Counts as the bottom when scaled content height minus the visible bottom edge is under
		// one pixel.
		return getContentHeight() * getScale() - (getHeight() + getScrollY()) < 1;

	}

	private boolean isTop() {
		return getScrollY() == 0;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

}
