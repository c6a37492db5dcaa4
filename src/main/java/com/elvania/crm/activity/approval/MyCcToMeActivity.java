/*
 * Lists documents copied to the user as a single ApprovalListFragment on the /aprv/document/myCc
 * path. The fragment sits inside the same ViewPager layout that the apply screen uses. With only
 * one page, the tab indicator is bound but hidden.
 */
package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.task.MyFragmentPageAdapter;
import com.elvania.crm.fragment.approval.ApprovalListFragment;
import com.elvania.crm.widget.SlidingTabIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 抄送我的
 *
 */
public class MyCcToMeActivity extends CommonActivity {
	private MyFragmentPageAdapter mAdapter;
	private ViewPager mViewPager;
	private SlidingTabIndicator mIndicator;
	private List<Fragment> fragments;
	private FragmentManager fm;

	@Override
	protected int getLayoutResID() {
		// Reuses the apply screen's layout, which provides the viewpager and indicator views
		// looked up in findView.
		return R.layout.approval_myapply;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置界面文本
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.approval_cc_to_me);
		init();
		showDetail();
	}

	private void init() {
		fm = getSupportFragmentManager();
	}

	private void showDetail() {
		fragments = new ArrayList<Fragment>();
		// The fragment gets a null document class, unlike the fragments on the tabbed screens.
		fragments.add(ApprovalListFragment.newInstance("/aprv/document/myCc",
				null));
		// The single title reuses the apply screen's first tab string; the indicator that would
		// show it is hidden below.
		String[] mTitles = new String[] { getResources().getString(R.string.approval_myapply_tab_title_0) };
		mAdapter = new MyFragmentPageAdapter(fm, mViewPager, fragments, Arrays.asList(mTitles));
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setVisibility(View.GONE);
	}

	@Override
	protected void findView() {
		super.findView();
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// Page selection refreshes the fragment at that position; with one page, that can only be
		// index 0.
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((ApprovalListFragment) fragments.get(position)).refreshData();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mIndicator = (SlidingTabIndicator) findViewById(R.id.indicator);
	}

	@Override
	protected void onTvLeftClick() {
		onBackPressed();
	}

    @Override
    protected void onTvRightNextClick() {
        // The right top-bar button opens ApprovalFormTypeActivity.
        startActivity(new Intent(this, ApprovalFormTypeActivity.class));
    }
}
