/*
 * Shows documents waiting for the user's approval and those already approved, as two tabs. Each
 * tab is an ApprovalListFragment on the /aprv/document/myAprv path with its own document class.
 * findView sets up the ViewPager and indicator, and onCreate then runs init and showDetail, which
 * build the pages and bind the tabs. Selecting a page refreshes its fragment.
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

/**
 * 我的审批
 *
 */
public class MyApprovalActivity extends CommonActivity {
	private MyFragmentPageAdapter mAdapter;
	private ViewPager mViewPager;
	private SlidingTabIndicator mIndicator;
	private List<Fragment> fragments;
	private FragmentManager fm;

	@Override
	protected int getLayoutResID() {
		return R.layout.approval_myapproval;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置界面文本
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.approval_my_apparoval);
		init();
		showDetail();
	}

	private void init() {
		fm = getSupportFragmentManager();
	}

	private void showDetail() {
		fragments = new ArrayList<Fragment>();
		// Page 0 lists documents not yet approved and page 1 lists approved ones; the titles below
		// follow the same order.
		fragments.add(ApprovalListFragment.newInstance("/aprv/document/myAprv", ApprovalConstant.MyDocumentClassifyEnum.NOT_APPROVE));
		fragments.add(ApprovalListFragment.newInstance("/aprv/document/myAprv", ApprovalConstant.MyDocumentClassifyEnum.APPROVED));
		String[] mTitles = new String[] {
				getResources().getString(R.string.approval_myapproval_tab_title_0),
				getResources().getString(R.string.approval_myapproval_tab_title_1) };
		mAdapter = new MyFragmentPageAdapter(fm, mViewPager, fragments, Arrays.asList(mTitles));
		mViewPager.setAdapter(mAdapter);
		// No starting tab is chosen, so the pager opens on page 0.
		mIndicator.setViewPager(mViewPager);
	}

	@Override
	protected void findView() {
		super.findView();
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Looks up the fragment by position in the list built by showDetail, so pages and list
			// entries must stay in the same order.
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
