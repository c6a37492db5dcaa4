/*
 * Lists the opportunities linked to one record, named by the "module" and "id" extras, using the
 * listByModule action with pull-down refresh and pull-up paging. initData reads the extras and
 * sets up the top bar before the first load, since the request parameters are built from module
 * and id. loadData cancels any pending request, then on success either replaces oppoList or
 * appends rows whose ids are new, and showData binds the result to one OppoListAdapter. The right
 * top-bar button opens OppoCreatActivity prefilled with customer or contact details when the user
 * has the add privilege. An OK result from it starts a delayed refresh, and remove or update
 * broadcasts change the list.
 */
package com.elvania.crm.activity.opportunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.opportunity.OppoListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.opportunity.OppoPreInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.Utils;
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

public class OppoOtherActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, SwipeLayoutAdapter.ItemClickListener<OppoInfo> {
	private PullToRefreshListView listView;
	private XCommonBottom bottomBar;

	private OppoListAdapter adapter;
	private List<OppoInfo> oppoList;
	private RequestResult<OppoPreInfo> oppoRequestResult;
	/**
	 * Set from the server's currentPage after each successful load; a pull-up asks for
	 * mCurrentPage + 1.
	 */
	private int mCurrentPage = 1;

	/**
	 * module and id identify the record whose opportunities are listed, and name is its display
	 * name; all three come from the Intent.
	 */
	private String module;
	private String id;
	private String name;
	private String customerName;
	private String customerId;

	/**
	 * Taken from the server on refresh loads only and handed to the adapter when it is first
	 * created.
	 */
	private String currentUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before loadData, because getLoadDataParamsField reads module and id.
		initData();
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

		findViewById(R.id.oppo_ll_search).setVisibility(View.GONE);

		bottomBar = (XCommonBottom) findViewById(R.id.oppo_bottom_bar);
		bottomBar.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		super.setListener();

		listView.setOnRefreshListener(this);
		listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
			@Override
			public void onErrorViewClick(BaseEmptyView view) {
				loadData(true);
			}
		});

	}

	@Override
	protected void onTvLeftClick() {
		super.onTvLeftClick();
		finish();
	}

	@Override
	protected void onTvRightNextClick() {
		super.onTvRightNextClick();
		// Without the "add" privilege on "Opportunity" only a no-privileges tip is shown.
		if (DataUtils.isPrivileged("Opportunity", "add", employeeId)) {
			Intent intent = new Intent(this, OppoCreatActivity.class);
			// When module is the customer module, id and name are the customer's; in every other
			// case they are sent as the contact, with the separate customer fields, and module is
			// set to the contact module.
			if (Common.Module.CUSTOMER.getName().equals(module)) {
				intent.putExtra("customerId", id);
				intent.putExtra("customerName", name);
				intent.putExtra("module", Common.Module.CUSTOMER.getName());
			} else {
				intent.putExtra("customerId", customerId);
				intent.putExtra("customerName", customerName);
				intent.putExtra("contactId", id);
				intent.putExtra("contactName", name);
				intent.putExtra("module", Common.Module.CONTACT.getName());
			}
			// Request code 9030 is the one onActivityResult reacts to.
			startActivityForResult(intent, 9030);
		} else {
			Utils.showNoPrivilegesTips();
		}
	}

	private void initData() {
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.oppo_name);
		setTvRightNextDraw(R.mipmap.common_add);
		module = getIntent().getStringExtra("module");
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		customerId = getIntent().getStringExtra("customerId");
		customerName = getIntent().getStringExtra("customerName");
	}

	private void clearAndLoadData(boolean isRefresh) {
		if (adapter != null) {
			adapter.setItems(null);
		}
		oppoList = null;
		loadData(isRefresh);
	}

	private void loadData(final boolean isRefresh) {
		listView.showLoading(null);
		// Cancels any pending request first, so an older response cannot arrive after the newer
		// one.
		if (oppoRequestResult != null) {
			oppoRequestResult.cancle();
			oppoRequestResult = null;
		}
		Map<String, String> params = getLoadDataParamsField(isRefresh);
		oppoRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<OppoPreInfo>>() {
		}.getType(), R.string.action_oppo_listByModule, params, new SubRequestCallback<OppoPreInfo>() {
			@Override
			public void success(OppoPreInfo oppoPreInfo) {
				listView.onRefreshComplete(true);
				// Paging state and the empty view are updated before the refresh or append branch,
				// so both branches share them.
				if (oppoPreInfo != null && oppoPreInfo.getOpportunitys() != null) {
					mCurrentPage = oppoPreInfo.getCurrentPage();
					ListUtil.setListCanLoadMore(listView, oppoPreInfo.getTotalPages(), mCurrentPage);
					listView.showEmpty(null);
					if (isRefresh) {
						// The unit is read on refresh only; an adapter that already exists keeps
						// the unit it was created with.
						currentUnit = oppoPreInfo.getUnit();
						oppoList = oppoPreInfo.getOpportunitys();
						showData(oppoList);
						if (oppoList == null) {
							Utils.showToast(R.string.common_no_data_tips);
						}
					} else {
						List<OppoInfo> data = oppoPreInfo.getOpportunitys();
						if (data != null && data.size() > 0) {
							if (oppoList == null) {
								oppoList = new ArrayList<OppoInfo>();
							}
							// Rows are matched by id: with ids 1,2 held and a page bringing 2,3,
							// only 3 is appended.
							List<Long> oppoIds = new ArrayList<Long>();
							for (OppoInfo oppoInfo : oppoList) {
								oppoIds.add(oppoInfo.getId());
							}
							for (OppoInfo oppoInfo : data) {
								if (!oppoIds.contains(oppoInfo.getId())) {
									oppoList.add(oppoInfo);
								}
							}
							showData(oppoList);
						} else {
							// An empty or null next page leaves the list unchanged and shows a
							// no-more-data toast.
							Utils.showToast(R.string.common_no_more_data);
						}
					}
				}
			}

			@Override
			public void responseError(int errCode, String errMsg) {
				// Both failure paths stop the refresh indicator and show the error view, whose
				// click calls loadData(true).
				listView.onRefreshComplete(true);
				listView.showError(null);
			}

			@Override
			public void serverFailure(RetrofitError error) {
				listView.onRefreshComplete(true);
				listView.showError(null);
			}
		}, true);
	}

	private Map<String, String> getLoadDataParamsField(boolean isRefresh) {
		Map<String, String> loadDataParams = new HashMap<String, String>();
		if (isRefresh) {
			loadDataParams.put("curpage", String.valueOf(1));
		} else {
			// After the server reported page 2, a pull-up sends curpage "3".
			loadDataParams.put("curpage", String.valueOf(mCurrentPage + 1));
		}
		loadDataParams.put("module", module);
		loadDataParams.put("id", id);
		loadDataParams.put("CONSTANT_OWNERID", String.valueOf(employeeId));// 登录用户id
		return loadDataParams;
	}

	private void showData(List<OppoInfo> oppolist) {
		if (adapter == null) {
			// The adapter is created once with this screen's module and currentUnit; later calls
			// only swap its items.
			adapter = new OppoListAdapter(this, oppolist, this, employeeId, module);
			adapter.setUnit(currentUnit);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(oppolist);
		}
	}

	@Override
	public void onItemClick(View view, OppoInfo item, int position) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 9030:
			// After a created opportunity returns RESULT_OK, the list is put into its refreshing
			// state after a 250 ms delay.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setRefreshing();
				}
			}, 250);
			break;
		default:
			break;
		}
	}

	@Override
	protected List<String> getActionsLocal() {
		List<String> actions = new ArrayList<String>();
		actions.add("com.action.oppo.info.remove");
		actions.add("com.action.oppo.info.update");
		return actions;
	}

	@Override
	protected void onBroadcastReceive(String action, Bundle arg1) {
		// A remove broadcast drops the opportunity in "data" from the adapter if one exists; an
		// update broadcast clears everything and reloads page 1.
		if ("com.action.oppo.info.remove".equals(action)) {
			final OppoInfo oppoInfo = (OppoInfo) arg1.getSerializable("data");
			if (adapter != null) {
				adapter.romoveItem(oppoInfo);
			}
		} else if ("com.action.oppo.info.update".equals(action)) {
			clearAndLoadData(true);
		}
	}

}
