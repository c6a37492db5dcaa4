/*
 * Shows a paged, pull-to-refresh list of opportunities filtered by values passed in the launching
 * Intent's extras, fetched with the H5 list action through HttpRequestProxy. onCreate sets the
 * title and starts a first load. loadData cancels any pending request, builds parameters in
 * getLoadDataParamsField, and on success either replaces oppoList (refresh) or appends new rows
 * (next page), then showData binds the list to a single OppoListAdapter. mCurrentPage holds the
 * last page the server reported and decides which page a pull-up asks for, while broadcasts and a
 * transfer result keep the shown rows in step.
 */
package com.elvania.crm.activity.opportunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.opportunity.OppoListAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.opportunity.OppoPreInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.OperationListener;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class OppoListH5Activity extends CommonActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, SwipeLayoutAdapter.ItemClickListener<OppoInfo>, View.OnClickListener {
	private PullToRefreshListView listView;
	private XCommonBottom bottomBar;

	private OppoListAdapter adapter;
	private List<OppoInfo> oppoList;
	private RequestResult<OppoPreInfo> oppoRequestResult;
	/**
	 * Starts at 1 and is overwritten with the server's currentPage after each successful load; a
	 * pull-up requests mCurrentPage + 1.
	 */
	private int mCurrentPage = 1;
	private LinearLayout expendList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides the screen in from the bottom, matching the push_bottom_out_emp exit used when
		// expend_list is tapped.
		overridePendingTransition(R.anim.push_bottom_in_emp, 0);

		// Title comes from the "topBarName" extra and falls back to oppo_all when that extra is
		// missing or empty.
		String topbarname = getIntent().getStringExtra("topBarName");
		if (StringUtils.hasLength(topbarname)) {
			getTopbarTitle().setText(topbarname);
		} else {
			getTopbarTitle().setText(R.string.oppo_all);
		}
		// The first load is a refresh, so page 1 is requested.
		loadData(true);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.oppo_list_activity;
	}

	@Override
	protected void findView() {
		super.findView();

		listView = (PullToRefreshListView) findViewById(R.id.oppo_list_listview);
		listView.setDefaultEmptyView();

		bottomBar = (XCommonBottom) findViewById(R.id.oppo_bottom_bar);
		// The bottom bar is hidden here, and expend_list is shown as the control that closes the
		// screen.
		bottomBar.setVisibility(View.GONE);
		expendList = (LinearLayout) findViewById(R.id.expend_list);
		expendList.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		super.setListener();

		findViewById(R.id.oppo_ll_search).setVisibility(View.GONE);

		listView.setOnRefreshListener(this);
		// Tapping the error view retries from page 1.
		listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
			@Override
			public void onErrorViewClick(BaseEmptyView view) {
				loadData(true);
			}
		});
		expendList.setOnClickListener(this);
	}

	/**
	 * Empties the adapter and drops oppoList before reloading, so rows from before the reload are
	 * not kept; used by the update broadcast.
	 */
	private void clearAndLoadData(boolean isRefresh) {
		if (adapter != null) {
			adapter.setItems(null);
		}
		oppoList = null;
		loadData(isRefresh);
	}

	private void loadData(final boolean isRefresh) {
		listView.showLoading(null);
		// Cancels the earlier request before starting a new one, so a slow response for an older
		// page cannot land after the newer one.
		if (oppoRequestResult != null) {
			oppoRequestResult.cancle();
			oppoRequestResult = null;
		}
		Map<String, String> params = getLoadDataParamsField(isRefresh);
		oppoRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<OppoPreInfo>>() {
		}.getType(), R.string.action_oppo_H5_list, params, new SubRequestCallback<OppoPreInfo>() {
			@Override
			public void success(OppoPreInfo oppoPreInfo) {
				// The empty view is switched to its empty state before the payload is checked;
				// with a null response or null items nothing else changes.
				listView.showEmpty(null);
				listView.onRefreshComplete(true);
				// A null response or null item list leaves oppoList, mCurrentPage and the adapter
				// as they were.
				if (oppoPreInfo != null && oppoPreInfo.getItems() != null) {
					if (isRefresh) {
						// A refresh replaces the whole list, even when the new list is empty.
						oppoList = oppoPreInfo.getItems();
					} else {
						List<OppoInfo> data = oppoPreInfo.getItems();
						// Only rows that contains() does not already find are appended, so rows
						// repeated across pages are not doubled; holding A,B and receiving B,C
						// gives A,B,C.
						if (data.size() > 0) {
							if (oppoList == null) {
								oppoList = new ArrayList<OppoInfo>();
							}
							for (OppoInfo oppoInfo : data) {
								if (!oppoList.contains(oppoInfo)) {
									oppoList.add(oppoInfo);
								}
							}
						}
					}
					// The page number comes from the server, and ListUtil.setListCanLoadMore gets
					// total pages and the current page to decide whether pull-up loading stays
					// available.
					mCurrentPage = oppoPreInfo.getCurrentPage();
					ListUtil.setListCanLoadMore(listView, oppoPreInfo.getTotalPages(), mCurrentPage);
					showData();
				}
			}

			@Override
			public void responseError(int errCode, String errMsg) {
				if (null != OppoListH5Activity.this) {
					// Both failure paths stop the refresh indicator and show the error view, whose
					// click calls loadData(true).
					listView.onRefreshComplete(true);
					listView.showError(null);
				}
			}

			@Override
			public void serverFailure(RetrofitError error) {
				if (null != OppoListH5Activity.this) {
					listView.onRefreshComplete(true);
					listView.showError(null);
				}
			}
		}, true);
	}

	/**
	 * curpage is 1 on refresh, else one past the last reported page: after the server reported
	 * page 2, a pull-up sends "3".
	 */
	private Map<String, String> getLoadDataParamsField(boolean isRefresh) {
		Map<String, String> loadDataParams = new HashMap<String, String>();
		if (isRefresh) {
			loadDataParams.put("curpage", String.valueOf(1));
		} else {
			loadDataParams.put("curpage", String.valueOf(mCurrentPage + 1));
		}
		loadDataParams.put("CONSTANT_OWNERID", String.valueOf(employeeId));// 登录用户id
		loadDataParams.put("performanceType", "1");
		// Filter extras are copied as they are; a missing extra puts a null value into the map.
		loadDataParams.put("performanceStyle", getIntent().getStringExtra("performanceStyle"));
		loadDataParams.put("depIds", getIntent().getStringExtra("depIds"));
		loadDataParams.put("createByIds", getIntent().getStringExtra("createByIds"));
		loadDataParams.put("filterTime", getIntent().getStringExtra("filterTime"));
		loadDataParams.put("city", getIntent().getStringExtra("city"));
		loadDataParams.put("products", getIntent().getStringExtra("products"));
		loadDataParams.put("cooperationStatus", getIntent().getStringExtra("cooperationStatus"));
		loadDataParams.put("contractPaytype", getIntent().getStringExtra("contractPaytype"));
		loadDataParams.put("deptId", getIntent().getStringExtra("deptId"));
		// startDate and endDate are sent only when non-empty, unlike the other filters.
		if (StringUtils.hasLength(getIntent().getStringExtra("startDate"))) {
			loadDataParams.put("startDate", getIntent().getStringExtra("startDate"));
		}
		if (StringUtils.hasLength(getIntent().getStringExtra("endDate"))) {
			loadDataParams.put("endDate", getIntent().getStringExtra("endDate"));
		}
		return loadDataParams;
	}

	/**
	 * The adapter is created once, with no module and UserInfoUtil.unit as its unit; later calls
	 * only swap its items, so the unit is not set again.
	 */
	private void showData() {
		if (adapter == null) {
			adapter = new OppoListAdapter(this, oppoList, this, employeeId, null);
			adapter.setUnit(UserInfoUtil.unit);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(oppoList);
		}
	}

	@Override
	public void onItemClick(View view, final OppoInfo item, int position) {
		OppoUtil.oppoToDetail(this, employeeId, item);
	}

	@Override
	public void onItemLongClick(View view, OppoInfo item, int position) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}

	/**
	 * Only RESULT_OK results are handled; for 9014 the result carries the opportunity under "data"
	 * and the chosen employees under "employees".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 9014:
			if (data != null && data.getSerializableExtra("data") != null) {
				final OppoInfo oppoInfo = (OppoInfo) data.getSerializableExtra("data");
				List selectedEmployees = (List) data.getSerializableExtra("employees");
				// Without an employee list no transfer request is sent.
				if (selectedEmployees == null) {
					return;
				}
				OppoUtil.oppoToTransferHttp(this, "" + oppoInfo.getId(), employeeId,
						DataUtils.employeeListToString(selectedEmployees), new OperationListener() {
							@Override
							public void successful() {
								// After a successful transfer the opportunity is removed from the
								// adapter.
								adapter.romoveItem(oppoInfo);
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Registers the two actions this screen reacts to in onBroadcastReceive.
	 */
	@Override
	protected List<String> getActionsLocal() {
		List<String> actions = new ArrayList<String>();
		actions.add("com.action.oppo.info.remove");
		actions.add("com.action.oppo.info.update");
		return actions;
	}

	@Override
	protected void onBroadcastReceive(String action, Bundle arg1) {
		// A remove broadcast drops the opportunity in "data" from the adapter, if one exists yet;
		// an update broadcast clears everything and reloads page 1.
		if ("com.action.oppo.info.remove".equals(action)) {
			final OppoInfo oppoInfo = (OppoInfo) arg1.getSerializable("data");
			if (adapter != null) {
				adapter.romoveItem(oppoInfo);
			}
		} else if ("com.action.oppo.info.update".equals(action)) {
			clearAndLoadData(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expend_list:
			finish();
			// Called right after finish() so the slide-out animation applies to leaving this
			// screen.
			overridePendingTransition(0, R.anim.push_bottom_out_emp);
			break;
		}
	}

}
