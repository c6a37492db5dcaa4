/*
 * Shows and hides the face panel by resizing the child pager of a ParentViewPager. Hiding sets its
 * height to 0, showing sets it to 236 dp converted to pixels, and a null pager makes both calls do
 * nothing.
 */
package com.elvania.crm.listener;

import android.content.Context;

import com.elvania.crm.IOnFaceChange;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.widget.ParentViewPager;

public class SimpleFaceChangeListener implements IOnFaceChange {
	private Context context;
	private ParentViewPager mViewPager;

	public SimpleFaceChangeListener(Context context, ParentViewPager mViewPager) {
		this.context = context;
		this.mViewPager = mViewPager;
	}

	@Override
	public void hideFace() {
		if (mViewPager != null) {
			mViewPager.setChildVPHeight(0);
		}
	}

	@Override
	public void showFace() {
		if (mViewPager != null) {
			mViewPager.setChildVPHeight(DisplayUtil.dip2px(236.0F));
		}
	}
}
