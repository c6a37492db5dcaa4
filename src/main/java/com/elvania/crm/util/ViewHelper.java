/*
 * Static helpers for views: widening a child's touch area to its parent, showing and hiding the
 * soft keyboard, a small copy popup near a point, and putting text on the system clipboard. The
 * methods share no state and can be called independently.
 */
package com.elvania.crm.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;

import java.util.Timer;
import java.util.TimerTask;

public class ViewHelper {
	/**
	 * 把TouchFocus设置为父窗体
	 * 
	 * @param paramView
	 */
	public static void makeTouchRegionAsParent(final View paramView) {
		// The parent is cast to View, so the given view must have a View parent.
		final View mParent = (View) paramView.getParent();
		// Posting defers the work until after the parent's pending layout, so getWidth and
		// getHeight return laid-out sizes rather than zero.
		mParent.post(new Runnable() {
			@Override
			public void run() {
				Rect delegateArea = new Rect();
				// The area is the parent's own bounds in its own coordinates, starting at 0,0.
				delegateArea.set(0, 0, mParent.getWidth(), mParent.getHeight());
				// Touches anywhere inside the parent are then forwarded to the child view.
				TouchDelegate delegate = new TouchDelegate(delegateArea, paramView);
				mParent.setTouchDelegate(delegate);
			}
		});
	}

	/**
	 * 收起键盘
	 * 
	 * @param activity
	 */
	public static void retractKeyboard(Activity activity) {
		// Every exception is swallowed, and nothing happens when no view has focus.
		try {
			Object systemService = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View localView = activity.getCurrentFocus();
			if (systemService != null && localView != null) {
				((InputMethodManager) systemService).hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 显示键盘
	 */
	public static void showKeyboard(final View view) {
		// The keyboard request runs once, 300 ms later, on the timer's own thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside the single run lets the timer's thread end once this task
				// finishes.
				timer.cancel();
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
		}, 300);
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 文本复制工具栏
	 * 
	 * @param context
	 * @param anchorView
	 * @param x
	 * @param y
	 * @param text
	 * @param listener
	 */
	public static void showTextTools(final Context context, final View anchorView, int x, int y, String text, final View.OnClickListener listener) {
		try {
			View view = View.inflate(context, R.layout.im_message_tools, null);
			TextView tvCopy = (TextView) view.findViewById(R.id.tv_coppy);
			tvCopy.setText(text);

			// The popup starts at 70 by 60 dp and not focusable; the next lines make it focusable
			// and dismissible by outside touches.
			final PopupWindow popupWindow = new PopupWindow(view, DisplayUtil.dip2px(70), DisplayUtil.dip2px(60), false);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			tvCopy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupWindow.dismiss();

					if (listener != null) {
						listener.onClick(view);
					}
				}
			});

			// The offsets center the popup horizontally on x and put its bottom edge at y; a popup
			// 140 px wide and 120 px high shown for x=300, y=500 gets its top-left corner at 230,
			// 380.
			popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x - popupWindow.getWidth() / 2, y - popupWindow.getHeight());
		} catch (Exception e) {
			Log.e("showTextTools", e.getMessage());
		}
	}

	/**
	 * 复制
	 * 
	 * @param text
	 */
	public static void copy(CharSequence text) {
		Context context = MainApplication.getInstance().getContext();

		// 将文本内容放到系统剪贴板里。
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
	}
}
