/*
 * Hosts the work-report editor. onCreate copies reportType, isDraf and id from the launching
 * intent into the arguments of a WorkReportDetailFragment placed in the work_report_create
 * container. On back navigation, the fragment's isLoadResult decides whether the screen closes at
 * once or offers a dialog to leave with or without saving a draft. SearchDataSetAccessible is met
 * by passing every call to one SearchDataSetHolder, which holds the employee filter and selected
 * lists.
 */
package com.elvania.crm.activity.workreport;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.widget.customer.ListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 写报告
 * 
 */
public class WorkReportCreateActivity extends CommonActivity implements SearchDataSetAccessible<Employee> {
	private WorkReportDetailFragment workReportDetailFragment;
	private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTopbarTitle().setText(getResources().getString(R.string.work_report_write_report));
		setTvLeft(0, R.mipmap.common_back);
		// Missing extras fall back to false for isDraf and -1 for id and reportType, and the
		// fragment receives these defaults unchanged.
		boolean isDraf = getIntent().getBooleanExtra("isDraf", false);
		long id = getIntent().getLongExtra("id", -1);
		Bundle bundle = new Bundle();
		bundle.putInt("reportType", getIntent().getIntExtra("reportType", -1));
		bundle.putBoolean("isDraf", isDraf);
		bundle.putLong("id", id);
		workReportDetailFragment = WorkReportDetailFragment.newInstance();
		workReportDetailFragment.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.work_report_create, workReportDetailFragment);
		// commitAllowingStateLoss lets the transaction go through even after state has been saved,
		// at the cost of losing it if the activity is later restored.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.work_report_create;
	}

	@Override
	protected void onTvLeftClick() {
		// When isLoadResult is false, the screen closes at once after setAutoSava(false). When it
		// is true, or no fragment exists, the leave dialog opens.
		if (workReportDetailFragment != null && !workReportDetailFragment.isLoadResult()) {
			workReportDetailFragment.setAutoSava(false);
			finish();
		} else {
			createDialog();
		}
	}

	/**
	 * 离开写日志提示框
	 */
	private void createDialog() {
		// Option order matters: position 0 is the save-draft entry and position 1 the
		// leave-without-saving entry, matching the switch below.
		List<DialogItemWithColorAdapter.ItemWithColor> tempitems = new ArrayList<>();
		tempitems.add(new DialogItemWithColorAdapter.ItemWithColor(
				getResources().getString(R.string.work_report_out_save), R.color.dialog_bg_normal));
		tempitems.add(new DialogItemWithColorAdapter.ItemWithColor(
				getResources().getString(R.string.work_report_out), R.color.dialog_bg_normal));
		final ListDialog mDialog = new ListDialog(this);
		DialogItemWithColorAdapter mWithColorAdapter = new DialogItemWithColorAdapter(this, tempitems);
		mDialog.setAdapter(mWithColorAdapter);
		mDialog.setTitleText(getResources().getString(R.string.work_report_out_tip));
		mDialog.setMobileId("aq_cancel");
		mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				mDialog.dismiss();
				switch (position) {
				case 0:
					// This branch does not call finish itself, unlike the no-draft branch.
					MobclickAgent.onEvent(WorkReportCreateActivity.this, "aq_Leave_draft");
					// 保存草稿
					if (workReportDetailFragment != null) {
						workReportDetailFragment.saveDraf();
					}
					break;

				case 1:
					MobclickAgent.onEvent(WorkReportCreateActivity.this, "aq_Leave_no_draft");
					// 不保存草稿
					if (workReportDetailFragment != null) {
						// Called before finish, so it runs while the activity is still open.
						workReportDetailFragment.saveNoDraf(false);
					}
					finish();
					break;
				default:
					break;
				}

			}
		});
		mDialog.show();
	}

	/**
	 * Each SearchDataSetAccessible method passes straight through to searchDataSetHolder, so all
	 * filter and selection state lives there.
	 */
	@Override
	public List<Employee> getFilterDataSet() {
		return searchDataSetHolder.getFilterDataSet();
	}

	@Override
	public void setFilterDataSet(List<Employee> filterDataSet) {
		searchDataSetHolder.setFilterDataSet(filterDataSet);
	}

	@Override
	public List<Employee> getSelectedDataSet() {
		return searchDataSetHolder.getSelectedDataSet();
	}

	@Override
	public void setSelectedDataSet(List<Employee> selectedDataSet) {
		searchDataSetHolder.setSelectedDataSet(selectedDataSet);
	}

	@Override
	public void clear() {
		searchDataSetHolder.clear();
	}

}
