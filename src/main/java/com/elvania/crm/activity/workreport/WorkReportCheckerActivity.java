/*
 * Lists either copy-to recipients or reviewers of a work report from a comma-separated id string
 * in the intent. ccIds wins when both are present, and the title is set to match. An optional list
 * of check records becomes a map keyed by checker id, which is handed to WorkReportCheckerAdapter
 * together with the ids. showData uses mlist, which findView fills in.
 */
package com.elvania.crm.activity.workreport;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.workreport.WorkReportCheckerAdapter;
import com.elvania.crm.data.model.workreport.WorkReportCheckInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 日志抄送人/批阅人列表
 * 
 */
public class WorkReportCheckerActivity extends CommonActivity {
	private WorkReportCheckerAdapter mAdapter;
	private ListView mlist;
	private List<String> items;
	/**
	 * Stays null when no check records were passed or the list was empty, and the adapter then
	 * receives null.
	 */
	private HashMap<Long, WorkReportCheckInfo> checkInfoMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		String ccIds = getIntent().getStringExtra("ccIds");
		String checkerIds = getIntent().getStringExtra("checkerIds");
		Serializable checkInfosTemp = getIntent().getSerializableExtra("checkInfos");
		if (checkInfosTemp != null) {
			// The cast is unchecked: the extra is assumed to hold a list of WorkReportCheckInfo.
			dealCheckForMap((List<WorkReportCheckInfo>) checkInfosTemp);
		}
		if (!TextUtils.isEmpty(ccIds)) {
			// Gives a fixed-size list of the split ids, for example "7,9" becomes two entries;
			// split drops trailing empty strings.
			items = Arrays.asList(ccIds.split(","));
			getTopbarTitle().setText("抄送人");
		} else if (!TextUtils.isEmpty(checkerIds)) {
			items = Arrays.asList(checkerIds.split(","));
			getTopbarTitle().setText("批阅人");
		} else {
			finish();
		}
		showData();
	}

	private void dealCheckForMap(List<WorkReportCheckInfo> checkInfos) {
		if (checkInfos == null || checkInfos.size() == 0) {
			return;
		}
		checkInfoMap = new HashMap<>();
		for (WorkReportCheckInfo checkInfo : checkInfos) {
			// A later record with the same checker id replaces an earlier one.
			checkInfoMap.put(checkInfo.getCheckerId(), checkInfo);
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.work_report_checker;
	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

	@Override
	protected void findView() {
		super.findView();
		mlist = findViewById(R.id.work_report_checker);
	}

	private void showData() {
		// The first call builds and attaches the adapter. Later calls only swap the id list and
		// refresh, keeping the earlier check-info map.
		if (mAdapter == null) {
			mAdapter = new WorkReportCheckerAdapter(this, items);
			mAdapter.setCheckInfoMap(checkInfoMap);
			mlist.setAdapter(mAdapter);
		} else {
			mAdapter.setItems(items);
			mAdapter.notifyDataSetChanged();
		}
	}

}
