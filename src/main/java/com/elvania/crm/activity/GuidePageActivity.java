/*
 * Shows a three-page swipeable introduction with a row of three page-indicator images, and on
 * creation records in preferences that the app has been started before. initView inflates the
 * pages, decodes one background bitmap for each and gives them to a WhatsNewsAdapter; the page
 * listener moves the enabled indicator as pages change. Only the login button on the third page
 * leaves the guide, opening PreLoginActivity. onDestroy recycles the decoded bitmaps.
 */
package com.elvania.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.adapter.WhatsNewsAdapter;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.ImageUtil;

import java.util.ArrayList;

public class GuidePageActivity extends Activity implements View.OnClickListener {
	private ViewPager mViewPager;
	/**
	 * Indicator images, one per page; indices 0 to 2 match the pager positions.
	 */
	private ImageView[] mPageImage = new ImageView[3];
	private ImageView loginBtn;
	/**
	 * Index of the indicator currently shown as enabled, so it can be switched off on the next
	 * page change.
	 */
	private int oldPage = 0;
	/**
	 * Decoded page backgrounds, held so onDestroy can recycle them.
	 */
	private Bitmap[] bitmapList = new Bitmap[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page_activity);
		MainApplication.getInstance().addActivity(this);
		// Written as soon as the guide opens, so the flag is already set even if the user leaves
		// before reaching the login button.
		MainApplication.getInstance().getPreferces().putBoolean("pref_is_not_first_install_and_first_start", true);
		initView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.guide_page_promotion_viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPageImage[0] = (ImageView) findViewById(R.id.page1);
		mPageImage[1] = (ImageView) findViewById(R.id.page2);
		mPageImage[2] = (ImageView) findViewById(R.id.page3);
		View pageOne = View.inflate(getApplicationContext(), R.layout.marketing_promotion_page_one, null);
		View pageTwo = View.inflate(getApplicationContext(), R.layout.marketing_promotion_page_two, null);
		View pageThree = View.inflate(getApplicationContext(), R.layout.marketing_promotion_page_three, null);
		// The three page views get the resources named page2 to page4, in that order.
		bitmapList[0] = ImageUtil.readBitmap(R.mipmap.marketing_promotion_page2);
		bitmapList[1] = ImageUtil.readBitmap(R.mipmap.marketing_promotion_page3);
		bitmapList[2] = ImageUtil.readBitmap(R.mipmap.marketing_promotion_page4);
		ImageView pageOneBackgroud = (ImageView) pageOne.findViewById(R.id.iv_promotion_page1);
		ImageView pageTwoBackgroud = (ImageView) pageTwo.findViewById(R.id.iv_promotion_page2);
		ImageView pageThreeBackgroud = (ImageView) pageThree.findViewById(R.id.iv_promotion_page3);
		loginBtn = (ImageView) pageThree.findViewById(R.id.btn_promotion_page4_login);
		loginBtn.setOnClickListener(this);
		pageOneBackgroud.setImageBitmap(bitmapList[0]);
		pageTwoBackgroud.setImageBitmap(bitmapList[1]);
		pageThreeBackgroud.setImageBitmap(bitmapList[2]);
		ArrayList<View> mViewPagerList = new ArrayList<View>();
		mViewPagerList.add(pageOne);
		mViewPagerList.add(pageTwo);
		mViewPagerList.add(pageThree);
		WhatsNewsAdapter adapter = new WhatsNewsAdapter(mViewPagerList);
		mViewPager.setAdapter(adapter);

	}

	private final class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int down) {

			// Moving from page 0 to page 1 disables mPageImage[0], enables mPageImage[1] and
			// stores 1; the bounds checks skip any position outside 0 to 2.
			if (oldPage > -1 && oldPage < mPageImage.length) {
				mPageImage[oldPage].setImageDrawable(getResources().getDrawable(R.mipmap.icon_page_disable));
			}

			if (down > -1 && down < mPageImage.length) {
				mPageImage[down].setImageDrawable(getResources().getDrawable(R.mipmap.icon_page_enable));
			}

			oldPage = down;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_promotion_page4_login) {
			startActivity(new Intent(this, PreLoginActivity.class));
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Recycling frees each bitmap's pixel memory at once; the page image views must not draw
		// them afterwards.
		for (int i = 0; i < bitmapList.length; i++) {
			Bitmap bitmap = bitmapList[i];
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmapList[i] = null;
		}
		bitmapList = null;
		mPageImage = null;
		super.onDestroy();
	}
}
