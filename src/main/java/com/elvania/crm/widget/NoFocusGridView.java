/*
 * A GridView that turns down focus requests made through requestFocus(direction, rect) by always
 * returning false.
 */
package com.elvania.crm.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoFocusGridView extends GridView {

	public NoFocusGridView(Context context) {
		super(context);
	}

	public NoFocusGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoFocusGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns false without calling super, so this call never moves focus into the grid.
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		return false;
	}
}
