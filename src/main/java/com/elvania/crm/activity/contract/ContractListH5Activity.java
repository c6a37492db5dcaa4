/*
 * Shows a paged list of contract records for an analysis screen, where the "action" intent extra
 * chooses the request endpoint, the query parameters, the adapter type and which id opens the
 * detail page. onCreate reads the extras and loads page one. loadData cancels any pending request,
 * then sends the parameters from getLoadDataParamsField to the endpoint from getLoadDataAction. A
 * successful response is merged into mDatas without repeating known ids, then handed to the
 * adapter along with the paging state. Broadcasts remove or update rows, and tapping a row opens
 * ContractHomePageActivity.
 */
package com.elvania.crm.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.contract.BackSectionListAdapter;
import com.elvania.crm.adapter.contract.CommonContractAdapter;
import com.elvania.crm.adapter.contract.ContractListAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.data.model.contract.ContractListInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class ContractListH5Activity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		SwipeLayoutAdapter.ItemClickListener {

	Logger logger = LoggerFactory.getLogger(ContractListH5Activity.class);

	private PullToRefreshListView mList;
	private XCommonBottom bottomBar;

	private CommonContractAdapter mAdapter;

	private RequestResult<ContractListInfo> contractRequestResult;

	/**
	 * Holds the "action" extra; null, empty or unrecognised values fall back to the plain contract
	 * list endpoint with performanceType "2".
	 */
	String action;

	/**
	 * Last page number reported by the server; a load-more request asks for this plus one.
	 */
	int mCurpage = 1;

	int totalPage = 1;

	/**
	 * Accumulates every loaded page; on the first response this same list object is passed to the
	 * adapter's constructor.
	 */
	private List<ContractInfo> mDatas = new ArrayList<ContractInfo>();

	private String topBarName;

	private String filters;

	private LinearLayout expendList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides the screen in from the bottom; the close handler in setListener plays the
		// matching slide-out.
		overridePendingTransition(R.anim.push_bottom_in_emp, 0);
		handleIntent(getIntent());
		if (StringUtils.hasLength(topBarName)) {
			getTopbarTitle().setText(topBarName);
		} else {
			getTopbarTitle().setText(R.string.contract_all);
		}

		// Runs after handleIntent so that action and filters are set before the first request is
		// built.
		loadData(true);
	}

	private void handleIntent(Intent intent) {
		action = intent.getStringExtra("action");
		topBarName = intent.getStringExtra("topBarName");
		filters = intent.getStringExtra("filters");
	}

	@Override
	protected void findView() {
		super.findView();
		mList = (PullToRefreshListView) findViewById(R.id.customer_list);
		mList.setDefaultEmptyView();
		mList.getRefreshableView().setCacheColorHint(0);
		bottomBar = (XCommonBottom) findViewById(R.id.customer_bottom_bar);
		// The shared customer layout is reused, so its bottom bar and search row are hidden and
		// the collapse strip is shown instead.
		bottomBar.setVisibility(View.GONE);
		findViewById(R.id.ll_search).setVisibility(View.GONE);

		expendList = (LinearLayout) findViewById(R.id.expend_list);
		expendList.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		super.setListener();
		mList.setMode(PullToRefreshBase.Mode.DISABLED);
		mList.setOnRefreshListener(this);
		// Tapping the error view retries from page one, discarding the paging position.
		mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

			@Override
			public void onErrorViewClick(BaseEmptyView emptyView) {
				loadData(true);
			}
		});

		expendList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.push_bottom_out_emp);
			}
		});
	}

	/**
	 * The adapter is created lazily on the first response, so it is null until a request finishes;
	 * later calls only replace its data. The isFirstLoad flag is not read.
	 */
	private void notifyDataSetChanged(List<ContractInfo> mDatas, boolean isFirstLoad) {
		if (mAdapter == null) {
			// Only the amount analysis uses ContractListAdapter; every other action, including
			// null, gets BackSectionListAdapter, which also receives the action.
			if ("contractAmountAnalysis".equals(action)) {
				mAdapter = new ContractListAdapter(this, this.mDatas, this, employeeId);
				((ContractListAdapter) mAdapter).setUnit(UserInfoUtil.unit);
			} else {
				mAdapter = new BackSectionListAdapter(this, this.mDatas, this, employeeId, action);
				((BackSectionListAdapter) mAdapter).setUnit(UserInfoUtil.unit);
			}
			mList.setAdapter(mAdapter);
			mAdapter.setEmployeeId(employeeId);
		} else {
			mAdapter.setListData(mDatas);
		}
	}

	private int getLoadDataAction() {
		int loadDataAction = R.string.action_contract_list_H5;
		// Returns early because a switch on a null String would throw NullPointerException.
		if (!StringUtils.hasLength(action)) {
			return loadDataAction;
		}

		switch (action) {
		case "backSectionAnalysis":
			loadDataAction = R.string.action_back_section_list_h5;
			break;
		case "billingAnalysis":
			loadDataAction = R.string.action_billing_list_h5;
			break;
		case "actTrailAnalysis":
			loadDataAction = R.string.action_market_act_trail_analysis;
			break;
		}
		return loadDataAction;
	}

	private Map<String, String> getLoadDataParamsField(boolean isRefresh) {
		Map<String, String> map = new HashMap<String, String>();
		// A refresh always requests page 1; otherwise, with mCurpage at 2, the request asks for
		// "3".
		if (isRefresh) {
			map.put("curpage", String.valueOf(1));
		} else {
			map.put("curpage", String.valueOf(mCurpage + 1));
		}
		map.put("CONSTANT_OWNERID", String.valueOf(employeeId));

		// Null is mapped to "" so the switch cannot throw; the trail analysis sends the filters
		// extra and no performanceType.
		switch (action == null ? "" : action) {
		case "backSectionAnalysis":
			map.put("performanceType", "3");
			break;
		case "billingAnalysis":
			map.put("performanceType", "4");
			break;
		case "actTrailAnalysis":
			map.put("filters", filters);
			break;
		default:
			map.put("performanceType", "2");
			break;
		}

		// getStringExtra returns null for a missing extra, so these keys may be present with null
		// values.
		map.put("performanceStyle", getIntent().getStringExtra("performanceStyle"));
		map.put("depIds", getIntent().getStringExtra("depIds"));
		map.put("createByIds", getIntent().getStringExtra("createByIds"));
		map.put("filterTime", getIntent().getStringExtra("filterTime"));
		map.put("city", getIntent().getStringExtra("city"));
		map.put("products", getIntent().getStringExtra("products"));
		map.put("cooperationStatus", getIntent().getStringExtra("cooperationStatus"));
		map.put("contractPaytype", getIntent().getStringExtra("contractPaytype"));
		map.put("contractStatus", getIntent().getStringExtra("contractStatus"));
		map.put("deptId", getIntent().getStringExtra("deptId"));
		// The date bounds are added only when they are non-empty, unlike the keys above.
		if (StringUtils.hasLength(getIntent().getStringExtra("startDate"))) {
			map.put("startDate", getIntent().getStringExtra("startDate"));
		}
		if (StringUtils.hasLength(getIntent().getStringExtra("endDate"))) {
			map.put("endDate", getIntent().getStringExtra("endDate"));
		}

		return map;
	}

	private void loadData(final boolean isRefresh) {
		// Any earlier request is cancelled first, so a slower, older response cannot overwrite the
		// list after a newer one has started.
		mList.showLoading(null);
		if (contractRequestResult != null) {
			contractRequestResult.cancle();
			contractRequestResult = null;
		}

		Map<String, String> map = getLoadDataParamsField(isRefresh);

		contractRequestResult = HttpRequestProxy.getInstance()
				.request(new TypeToken<Result<ContractListInfo>>() {
				}.getType(), getLoadDataAction(), map, new SubRequestCallback<ContractListInfo>() {

					@Override
					public void success(ContractListInfo cInfo) {
						mList.showEmpty(null);
						try {
							mList.onRefreshComplete(true);
							// If cInfo is null this line throws, the catch logs it, and the
							// finally block still redraws the existing rows.
							List<ContractInfo> list = cInfo.getItems();
							List<ContractInfo> dateList = new ArrayList<ContractInfo>();
							if (null != list) {
								for (ContractInfo item : list) {
									dateList.add(item);
								}
							}
							if (isRefresh) {
								// The list is cleared only after the response arrives, so old rows
								// stay visible while a refresh is loading.
								mDatas.clear();
							}
							// An empty page shows "no data" on a refresh and "no more data" on a
							// load-more; mDatas is left unchanged in the load-more case.
							if (dateList.size() == 0) {
								if (isRefresh) {
									showToast(R.string.common_no_data_tips);
								} else {
									showToast(R.string.common_no_more_data);
								}
							} else {
								// skip items whose id is already in the list
								List<String> ids = new ArrayList<String>();
								// Ids are compared as strings; for example, with ids 1 and 2
								// already loaded and a page holding 2 and 3, only 3 is appended.
								for (ContractInfo c : mDatas) {
									ids.add(String.valueOf(c.getId()));
								}
								for (ContractInfo c : dateList) {
									if (!ids.contains(String.valueOf(c.getId()))) {
										mDatas.add(c);
									}
								}
							}
						} catch (Exception e) {
							logger.error("Exception: " + Utils.getStackTrace(e));
						} finally {
							// This runs even when the block above throws, so the adapter and, when
							// there is a cInfo, the paging state are always updated from it.
							if (isRefresh) {
								notifyDataSetChanged(mDatas, true);
								if (cInfo != null) {
									mCurpage = cInfo.getCurrentPage();
									totalPage = cInfo.getTotalPages();
								}
								ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);
							} else {
								notifyDataSetChanged(mDatas, false);
								if (cInfo != null) {
									mCurpage = cInfo.getCurrentPage();
									totalPage = cInfo.getTotalPages();
								}
								ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);
							}
						}
					}

					@Override
					public void responseError(int errorCode, String errorStr) {
						// Both failure callbacks keep the rows already loaded and leave mCurpage
						// unchanged, so a later load-more asks for the same page again.
						mList.onRefreshComplete();
						notifyDataSetChanged(mDatas, true);
						mList.showError(null);
					}

					@Override
					public void serverFailure(RetrofitError error) {
						mList.onRefreshComplete();
						notifyDataSetChanged(mDatas, true);
						mList.showError(null);
					}
				}, true);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}

	@Override
	protected List<String> getActionsLocal() {
		// These actions are the only broadcasts this screen reacts to in onBroadcastReceive.
		List<String> result = new ArrayList<String>();
		result.add("com.action.contract.info.remove");
		result.add("com.action.contract.info.update");
		return result;
	}

	@Override
	protected void onBroadcastReceive(String action, Bundle data) {
		super.onBroadcastReceive(action, data);
		// Broadcasts that arrive before the first response are dropped, because no adapter exists
		// yet.
		if (data == null || mAdapter == null) {
			return;
		}
		if ("com.action.contract.info.remove".equals(action)) {
			Serializable serializable = data.getSerializable("data");
			if (serializable != null) {
				ContractInfo info = (ContractInfo) serializable;
				// The row to remove or update is found by the adapter from the ContractInfo sent
				// in the broadcast's "data" extra.
				mAdapter.removeItem(info);
			}
		} else if ("com.action.contract.info.update".equals(action)) {
			Serializable serializable = data.getSerializable("data");
			if (serializable != null) {
				ContractInfo info = (ContractInfo) serializable;
				mAdapter.updateContractStatus(info);
			}
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.customer;
	}

	@Override
	public void onItemClick(View view, Object item, int position) {
		ContractInfo info = mAdapter.getItem(position);
		if (info != null) {
			// Amount analysis rows carry the contract's own id, while the other analyses store it
			// in contractId; a null Long becomes the string "null".
			Long contractId = "contractAmountAnalysis".equals(action) ? info.getId()
					: info.getContractId();
			Intent intent = new Intent(this, ContractHomePageActivity.class);
			intent.putExtra("id", String.valueOf(contractId));
			startActivity(intent);
		}
	}

	@Override
	public void onItemLongClick(View view, Object item, int position) {

	}
}
