/*
 * Lists leads (TrailInfo) page by page so the user can pick one. The pick is returned to the
 * caller as a one-element CombboxValue list in the "data" extra with RESULT_OK. loadData builds
 * the paging, sort and filter parameters, cancels any earlier request, and merges the returned
 * page into mDatas while skipping ids already listed. The page numbers in the response then decide
 * whether more pages can be loaded. The search button and the right top-bar icon both open
 * ApprovalSearchNetWorkActivity, and any OK result from it is handed straight back to this
 * activity's caller.
 */
package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.approval.ApprovalTrailListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class ApprovalTrailListActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		View.OnClickListener, SwipeLayoutAdapter.ItemClickListener<TrailInfo> {
	public static final String TRAIL_ID = "trail_id";

	Logger logger = LoggerFactory.getLogger(ApprovalTrailListActivity.class);

	private PullToRefreshListView mList;
	private ApprovalTrailListAdapter mAdapter;
	private final int TYPE_ALL = 1;
	/**
	 * Number of the last page merged into mDatas, taken from the server's response; the next page
	 * requested is one higher.
	 */
	int mCurpage = 1;
	int totalPage = 1;
	private ViewGroup rootView;
	private BaseEmptyView emptyView;
	private RequestResult<PageList<TrailInfo>> customersRequestResult;
	/**
	 * The same list object is handed to the adapter and refilled in place by loadData, so clearing
	 * or appending here changes what the adapter holds.
	 */
	private List<TrailInfo> mDatas = new ArrayList<TrailInfo>();
	/**
	 * Sent as "orderBy", with "desc" always "1".
	 */
	private String sortType = "createdDate";
	private int mType = TYPE_ALL;
	private SearchDataSetHolder searchDataSetHolder = new SearchDataSetHolder<TrailInfo>();
	private List<FilterItem> filterItems;
	/**
	 * Recomputed on every request from filterItems and passed on to the search screen under
	 * "filter".
	 */
	private String filtersString;

	private Common.Module module;
	private String title;
	private boolean isRadio;
	private List<CombboxValue> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		Intent intent = getIntent();
		if (intent != null) {
			isRadio = intent.getBooleanExtra("isRadio", false);
			title = intent.getStringExtra("label");
			items = (ArrayList<CombboxValue>) intent.getSerializableExtra("data");
			module = (Common.Module) intent.getSerializableExtra("module");
		}

		// The title and the search icon are set only when the caller passed a non-empty "label"
		// extra.
		if (!TextUtils.isEmpty(title)) {
			getTopbarTitle().setText(title);
			setTvRightNextDraw(R.mipmap.common_search);
		}
		// The leads module's employee id is later given to the adapter, passed to the search
		// screen and stamped onto every newly merged lead.
		employeeId = DataUtils.getModuleEmpId(Common.ModuleName.LEADS);
		loadData(true);
	}

	private void initTitle() {
		boolean isAllot = DataUtils.isPrivileged("Leads", "add", DataUtils.getUserId());
		boolean isScan = DataUtils.isPrivileged("Leads", "scan", DataUtils.getUserId());
		if (isAllot || isScan) {
			setTvRightNextDraw(R.mipmap.common_add);
		}

		getTopbarTitle().setText(R.string.trail_mine);
		getBtnCenter().setVisibility(View.VISIBLE);
		getBtnCenter().setImageResource(R.mipmap.customer_filter_down_new);
	}

	protected void findView() {
		super.findView();
		rootView = (ViewGroup) findViewById(R.id.root_view);
		mList = (PullToRefreshListView) findViewById(R.id.customer_list);
		mList.setDefaultEmptyView();
		mList.getRefreshableView().setCacheColorHint(0);
		mAdapter = new ApprovalTrailListAdapter(this, mDatas, this, employeeId);
		mList.setAdapter(mAdapter);

		emptyView = (BaseEmptyView) findViewById(R.id.emptyview);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.approvalrelatedsearch;
	}

	@Override
	protected void setListener() {
		super.setListener();
		// Pulling is switched off here; paging state is handed to ListUtil.setListCanLoadMore
		// after each load.
		mList.setMode(PullToRefreshBase.Mode.DISABLED);
		mList.setOnRefreshListener(this);
		findViewById(R.id.et_cancel).setOnClickListener(this);
		findViewById(R.id.et_search).setOnClickListener(this);
		emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

			@Override
			public void onErrorViewClick(BaseEmptyView view) {
				emptyView.showLoading();
				loadData(true);
			}
		});
		// The list's own error view reloads from page one; loadData itself puts the list back into
		// its loading state.
		mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

			@Override
			public void onErrorViewClick(BaseEmptyView view) {
				loadData(true);
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onTvLeftClick() {
		onBackPressed();
	}

	/**
	 * When isFirst is true, all checked items are cleared before the new items are handed over.
	 */
	private void notifyDataSetChanged(List<TrailInfo> datas, boolean isFirst) {
		mList.showEmpty(null);
		if (isFirst) {
			mAdapter.unCheckAllItems();
		}
		mAdapter.setItems(datas);
		mAdapter.setEmployeeId(employeeId);
	}

	/**
	 * 监听事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_cancel:// 点击取消按钮
			finish();
			break;
		case R.id.et_search:// 点击搜索按钮
			MobclickAgent.onEvent(this, "ll_search");
			Intent intent = new Intent(this, ApprovalSearchNetWorkActivity.class);
			intent.putExtra("search_type", 10009);
			intent.putExtra("search_id", employeeId);
			intent.putExtra("filter", filtersString);
			// Request code 40004 is not examined in onActivityResult; any RESULT_OK coming back is
			// forwarded unchanged.
			startActivityForResult(intent, 40004);
			break;
		}

	}

	@Override
	protected void onTvRightNextClick() {
		super.onTvRightNextClick();
		MobclickAgent.onEvent(this, "ll_search");
		Intent intent = new Intent(this, ApprovalSearchNetWorkActivity.class);
		intent.putExtra("search_type", 10009);
		intent.putExtra("search_id", employeeId);
		intent.putExtra("filter", filtersString);
		startActivityForResult(intent, 40004);
	}

	/**
	 * Builds the page parameters. For a refresh, curpage is "1". For the next page, with mCurpage
	 * 2, it is "3". FilterUtil.getFilterList also receives the map, and its return value replaces
	 * filtersString.
	 */
	private Map<String, String> getLoadDataParamsField(boolean isFirst) {
		Map<String, String> field = new HashMap<String, String>();
		if (isFirst) {
			field.put("curpage", String.valueOf(1));
		} else {
			field.put("curpage", String.valueOf(mCurpage + 1));
		}
		field.put("orderBy", sortType);
		field.put("desc", "1");
		filtersString = FilterUtil.getFilterList(filterItems, field);
		return field;
	}

	/**
	 * Load List Data
	 * 
	 * 加载线索列表数据
	 */
	private void loadData(final boolean isFirst) {
		mList.showLoading(null);
		// Only one list request may be pending; starting a new one cancels the previous so its
		// callback cannot merge stale data.
		if (customersRequestResult != null) {
			customersRequestResult.cancle();
			customersRequestResult = null;
		}

		Map<String, String> map = getLoadDataParamsField(isFirst);
		customersRequestResult = HttpRequestProxy.getInstance().request(
				new TypeToken<Result<PageList<TrailInfo>>>() {
				}.getType(), R.string.action_trail_list, map,
				new SubRequestCallback<PageList<TrailInfo>>() {
					@Override
					public void success(PageList<TrailInfo> data) {
						try {
							mList.onRefreshComplete(true);
							if (data != null) {
								List<TrailInfo> items = data.getItems();
								// Copies the page into a fresh list so that a null item list
								// behaves like an empty page.
								List<TrailInfo> data1 = new ArrayList<TrailInfo>();
								if (items != null) {
									for (TrailInfo customer : items) {
										data1.add(customer);
									}
								}
								// A first-page load discards the old rows and selections before
								// merging.
								if (isFirst) {
									mAdapter.unCheckAllItems();
									mDatas.clear();
								}
								// An empty page produces a toast, either "no data" for page one or
								// "no more data" for a later page, and leaves mDatas unchanged.
								if (data1.size() == 0) {
									if (isFirst) {
										showToast(R.string.common_no_data_tips);
									} else {
										showToast(R.string.common_no_more_data);
									}
								} else {
									// Deduplicates by id string. If mDatas holds ids 1 and 2 and
									// the page returns 2 and 3, only lead 3 is appended, with its
									// user id set to employeeId.
									List<String> oldIds = new ArrayList<String>();
									for (TrailInfo customer : mDatas) {
										oldIds.add(customer.getId().toString());
									}
									for (TrailInfo customer : data1) {
										if (!oldIds.contains(customer.getId().toString())) {
											customer.setUserId(Long.valueOf(employeeId));
											mDatas.add(customer);
										}
									}
								}
							}
						} catch (Exception e) {
							// A failure while merging is logged and swallowed; the finally block
							// still refreshes the list and the paging state.
							logger.error("Exception: " + Utils.getStackTrace(e));
						} finally {
							if (ApprovalTrailListActivity.this != null) {
								if (isFirst) {
									notifyDataSetChanged(mDatas, true);
								} else {
									notifyDataSetChanged(mDatas, false);
								}
								// When data is null the previous mCurpage and totalPage are kept,
								// so the load-more state is computed from the old values.
								if (data != null) {
									mCurpage = data.getCurrentPage();
									totalPage = data.getTotalPages();
								}
								ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);
							}
						}
					}

					@Override
					public void responseError(int statusCode, String errMsg) {
						if (ApprovalTrailListActivity.this != null) {
							mList.onRefreshComplete();
							mList.showError(null);
							// On either kind of failure the rows already loaded stay in mDatas,
							// but every check is cleared because isFirst is passed as true.
							notifyDataSetChanged(mDatas, true);
						}
					}

					@Override
					public void serverFailure(RetrofitError error) {
						if (ApprovalTrailListActivity.this != null) {
							mList.onRefreshComplete();
							mList.showError(null);
							notifyDataSetChanged(mDatas, true);
						}
					}
				}, true);
	}

	@Override
	public void onItemClick(View view, TrailInfo customer, int position) {
		// Picking a lead requires the "detail" privilege on Leads for the current user; without it
		// only a toast is shown.
		if (DataUtils.isPrivileged("Leads", "detail", DataUtils.getUserId())) {
			// Ignores positions outside the current data, such as clicks that are not on a data
			// row.
			if ((position < 0 || position >= mDatas.size())) {
				return;
			}
			// When the adapter reports that the click was consumed by selection mode, nothing is
			// returned to the caller.
			if (mAdapter.onItemClick(position)) { // 如果进入选择模式 就不向下执行
				return;
			}
			TrailInfo info = mDatas.get(position);
			ArrayList<CombboxValue> selectedItems = new ArrayList<CombboxValue>();
			CombboxValue wValue = new CombboxValue();
			wValue.setId(info.getId());
			wValue.setLabel(info.getName());
			selectedItems.add(wValue);
			// The launching intent is reused as the result, so any extras the caller sent come
			// back along with "data".
			Intent backIntent = getIntent();
			backIntent.putExtra("data", selectedItems);
			setResult(RESULT_OK, backIntent);
			finish();
		} else {
			Utils.showToast("没有查看详情权限");
		}

	}

	@Override
	public void onItemLongClick(View view, TrailInfo entity, int position) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search leaves this screen open; an OK result closes it and passes the search
		// screen's data back as this activity's result.
		if (resultCode != RESULT_OK) {
			return;
		}
		setResult(resultCode, data);
		finish();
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
	protected void onDestroy() {
		// Cancels any pending list request so that its callbacks do not run against a destroyed
		// activity.
		if (customersRequestResult != null) {
			customersRequestResult.cancle();
			customersRequestResult = null;
		}
		super.onDestroy();
	}
}
