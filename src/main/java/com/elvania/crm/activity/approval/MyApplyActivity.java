/*
 * Shows the user's own applications in four tabs. Each tab is an ApprovalListFragment on the same
 * /aprv/document/myApply path, with its own document class: waiting, agent, finished and vetoed.
 * findView wires the ViewPager and tab indicator. onCreate then reads the optional "opration"
 * extra, and showDetail builds the pages and picks the starting tab. Selecting any page asks its
 * fragment to refresh.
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
 * 我的申请
 *
 */
public class MyApplyActivity extends CommonActivity {
	private MyFragmentPageAdapter mAdapter;
	private ViewPager mViewPager;
	private SlidingTabIndicator mIndicator;
	private List<Fragment> fragments;
	private FragmentManager fm;
	/**
	 * Start-tab selector: "done" opens page 1 and "confirm" opens page 3; any other value, or
	 * none, stays on page 0.
	 */
	private String opration;// 启动vp位置

	@Override
	protected int getLayoutResID() {
		return R.layout.approval_myapply;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置界面文本
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.approval_my_apply);
		init();
		// showDetail uses mViewPager and mIndicator, so findView must have run before it.
		showDetail();
	}

	private void init() {
		opration = getIntent().getStringExtra("opration");
		fm = getSupportFragmentManager();
	}

	private void showDetail() {
		boolean done = "done".equals(opration);
		boolean confirm = "confirm".equals(opration);
		// Fragment order must match the title order below, because onPageSelected indexes this
		// list by page position.
		fragments = new ArrayList<Fragment>();
		fragments.add(ApprovalListFragment.newInstance("/aprv/document/myApply",
				ApprovalConstant.MyDocumentClassifyEnum.APPLY_WAIT));
		fragments.add(ApprovalListFragment.newInstance("/aprv/document/myApply",
				ApprovalConstant.MyDocumentClassifyEnum.APPLY_AGENT));
		fragments.add(ApprovalListFragment.newInstance("/aprv/document/myApply",
				ApprovalConstant.MyDocumentClassifyEnum.APPLY_FINISH));
		fragments.add(ApprovalListFragment.newInstance("/aprv/document/myApply",
				ApprovalConstant.MyDocumentClassifyEnum.APPLY_VETO));
		String[] mTitles = new String[] {
				getResources().getString(R.string.approval_myapply_tab_title_0),
				getResources().getString(R.string.approval_myapply_tab_title_1),
				getResources().getString(R.string.approval_myapply_tab_title_2),
				getResources().getString(R.string.approval_myapply_tab_title_3) };
		mAdapter = new MyFragmentPageAdapter(fm, mViewPager, fragments, Arrays.asList(mTitles));
		mViewPager.setAdapter(mAdapter);
		// ViewPager raises offscreen limits below 1 to 1, so neighbouring pages are still kept.
		mViewPager.setOffscreenPageLimit(0);
		mIndicator.setViewPager(mViewPager);
		// Moving to another page here fires onPageSelected, so the chosen tab refreshes as it
		// opens.
		if (done) {
			mViewPager.setCurrentItem(1);
		} else if (confirm) {
			mViewPager.setCurrentItem(3);
		}
	}

	@Override
	protected void findView() {
		super.findView();
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Reads fragments when the event fires, so it works even though the list is created
			// after this listener is added; every page must be an ApprovalListFragment.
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
		startActivity(new Intent(this, ApprovalFormTypeActivity.class));
	}
}
