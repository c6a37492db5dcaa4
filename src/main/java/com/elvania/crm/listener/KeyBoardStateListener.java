/*
 * Reports the soft keyboard showing and hiding by watching the root view's height on each global
 * layout. The first visible height is taken as the baseline. A smaller height fires
 * afterKeyBoardShow once, and a return to exactly the baseline fires afterKeyBoardHide after 100
 * ms.
 */
package com.elvania.crm.listener;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

public abstract class KeyBoardStateListener {

	public KeyBoardStateListener(View view) {
		execute(view);
	}

	private void execute(final View rootView) {
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			int viewHight = 0;
			boolean showing = false;

			@Override
			public void onGlobalLayout() {
				if (rootView.isShown()) {
					int hight = rootView.getHeight();
					// If the first layout happens while the keyboard is open, the shrunken height
					// becomes the baseline.
					if (viewHight == 0) {
						viewHight = hight;
					}
					if (hight < viewHight && !showing) {
						showing = true;
						afterKeyBoardShow();
					} else if (hight == viewHight && showing) {
						showing = false;
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								afterKeyBoardHide();
							}
						}, 100);
					}
				}
			}
		});
	}

	protected abstract void afterKeyBoardHide();

	protected abstract void afterKeyBoardShow();
}
