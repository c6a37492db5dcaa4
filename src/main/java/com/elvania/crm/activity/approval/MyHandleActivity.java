/*
 * Shows the documents the current user handles as three swipeable tabs. Each tab is an
 * ApprovalListFragment that queries the same myAgent endpoint with a different classification: not
 * handled, handling or finished. findView binds the pager and the tab indicator first. showDetail
 * then builds the fragments and wires the adapter and indicator to the pager. Selecting a page
 * makes that page's fragment refresh its data, so the order of the fragment list must match the
 * pager positions.
 */
package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.task.MyFragmentPageAdapter;
import com.elvania.crm.data.constant.ApprovalConstant;
import com.elvania.crm.fragment.approval.ApprovalListFragment;
import com.elvania.crm.widget.SlidingTabIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyHandleActivity extends CommonActivity {

	private FragmentManager fm;
	private MyFragmentPageAdapter mAdapter;
	/**
	 * Kept in the same order as the tab titles, so entry n is the fragment on pager page n;
	 * onPageSelected looks fragments up by that index.
	 */
	private List<Fragment> fragments;

	private ViewPager mViewPager;
	private SlidingTabIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.approval_my_handle);// 我经办的
		init();
		// showDetail uses mViewPager and mIndicator, so both must already have been bound by
		// findView.
		showDetail();
	}

	private void init() {
		fm = getSupportFragmentManager();
	}

	private void showDetail() {
		fragments = new ArrayList<>();
		fragments.add(ApprovalListFragment.newInstance("/aprv/document/myAgent", ApprovalConstant.MyDocumentClassifyEnum.NOT_HANDLE));
		fragments.add(ApprovalListFragment.newInstance("/aprv/document/myAgent", ApprovalConstant.MyDocumentClassifyEnum.HANDLING));
		fragments.add(ApprovalListFragment.newInstance("/aprv/document/myAgent", ApprovalConstant.MyDocumentClassifyEnum.FINISH));
		String[] titles = { getResources().getString(R.string.approval_myhandle_tab_title_0), getResources().getString(R.string.approval_myhandle_tab_title_1),
				getResources().getString(R.string.approval_myhandle_tab_title_2) };
		// Fragments and titles are paired by position: page 0 is NOT_HANDLE with tab title 0, page
		// 1 is HANDLING with title 1, and page 2 is FINISH with title 2.
		mAdapter = new MyFragmentPageAdapter(fm, mViewPager, fragments, Arrays.asList(titles));
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.approval_myhandle;
	}

	@Override
	protected void findView() {
		super.findView();
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// The cast holds because every entry that showDetail adds is an
				// ApprovalListFragment.
				ApprovalListFragment fragment = (ApprovalListFragment)fragments.get(index);
				fragment.refreshData();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		mIndicator = (SlidingTabIndicator)findViewById(R.id.indicator);
	}

	@Override
	protected void onTvLeftClick() {
		onBackPressed();
	}

	@Override
	protected void onTvRightNextClick() {
		startActivity(new Intent(this, ApprovalFormTypeActivity.class));
	}
}
