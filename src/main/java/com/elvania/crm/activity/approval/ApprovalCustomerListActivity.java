/*
 * Shows a paged, server-loaded customer list and returns the customer the user taps to the caller
 * as one CombboxValue. onCreate reads the launch extras, sets employeeId and starts loading page
 * 1. loadData cancels any pending request, builds the query with getLoadDataParamsField, then
 * merges each response into mDatas, which the adapter shares, and records the paging state. Pull
 * gestures, error-view taps and mHandler messages all go back through loadData. A search screen is
 * started for a result, and any RESULT_OK it returns is passed on to this activity's caller.
 */
package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.approval.ApprovalCustomerListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.Utils;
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

public class ApprovalCustomerListActivity extends CommonActivity
		implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
		SwipeLayoutAdapter.ItemClickListener<Customer> {

	Logger logger = LoggerFactory.getLogger(ApprovalCustomerListActivity.class);

	/**
	 * Handle on the pending customer request, kept so that a newer loadData call or onDestroy can
	 * cancel it.
	 */
	private RequestResult<PageList<Customer>> customersRequestResult;

	PullToRefreshListView mList;

	ApprovalCustomerListAdapter mAdapter;

	BaseEmptyView emptyView;

	/**
	 * Message codes that mHandler switches on.
	 */
	private static final int MSG_LOAD_LOACAL_DATA_SUCCESS = 0x01;
	private static final int MSG_LOAD_LOACAL_DATA_FAILED = 0x03;

	final int TYPE_ALL = 0;

	/**
	 * 查询条件
	 * 
	 * 0: 全部
	 */
	int mType = TYPE_ALL;

	/**
	 * 当前页面
	 */
	int mCurpage = 1;
	/**
	 * 总页数
	 */
	int totalPage = 1;

	/**
	 * The same list instance is given to the adapter in findView. Loads change it in place and
	 * then hand it back through notifyDataSetChanged.
	 */
	private List<Customer> mDatas = new ArrayList<Customer>();

	/**
	 * Sent as orderBy, together with desc set to 1.
	 */
	private String sortType = "createdDate";

	private ImageView imgCenter;

	private ViewGroup rootView;

	/** 是否是单选 **/
	private boolean isRadio;
	/** 标题 **/
	private String title;
	/** 可选项 ***/
	private List<CombboxValue> items;
	public static final int REQUEST_ADD_SCAN = 0x02;
	/** 是否是公海启用 **/
	private boolean isHighSeaActived;

	private Common.Module module;
	
	@Override
	protected int getLayoutResID() {
		return R.layout.approvalrelatedsearch;
	};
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

		// The search icon is added to the top bar only when a "label" extra was passed, and that
		// icon leads to onTvRightNextClick.
		if (!TextUtils.isEmpty(title)) {
			getTopbarTitle().setText(title);
			setTvRightNextDraw(R.mipmap.common_search);
		}
		// Set before the first load because loaded customers are stamped with this id and both
		// search launches pass it as search_id.
		employeeId = DataUtils.getModuleEmpId(Common.ModuleName.CUSTOMER);
		loadData(true, false);
		setListener();
	}

	@Override
	protected void findView() {
		super.findView();
		Login login = MainApplication.getInstance().getPreferces().getLogin();
		if (login != null) {
			// Only an explicit "N" turns the flag off. Any other value, null included, turns it
			// on. With no stored login the field keeps its default of false.
			if ("N".equals(login.getIsActivated())) {
				// 公海没有启用
				isHighSeaActived = false;
			} else {
				isHighSeaActived = true;
			}
		}

		rootView = (ViewGroup) findViewById(R.id.root_view);

		mList = (PullToRefreshListView) findViewById(R.id.customer_list);

		mList.setDefaultEmptyView();
		mList.getRefreshableView().setCacheColorHint(0);
		mAdapter = new ApprovalCustomerListAdapter(this, mDatas, this, employeeId);
		mList.setAdapter(mAdapter);

		emptyView = (BaseEmptyView) findViewById(R.id.emptyview);
		imgCenter = getBtnCenter();
		imgCenter.setImageResource(R.mipmap.customer_filter_down_new);
	}

	protected void setListener() {
		super.setListener();
		// Pull gestures start disabled. After each successful load, ListUtil.setListCanLoadMore is
		// given the paging state.
		mList.setMode(PullToRefreshBase.Mode.DISABLED);
		mList.setOnRefreshListener(this);
		findViewById(R.id.et_cancel).setOnClickListener(this);
		findViewById(R.id.et_search).setOnClickListener(this);
		emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
			@Override
			public void onErrorViewClick(BaseEmptyView emptyView) {
				ApprovalCustomerListActivity.this.emptyView.showLoading();
			}
		});

		mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
			@Override
			public void onErrorViewClick(BaseEmptyView emptyView) {
				// Retrying from the list's error view reloads from page 1.
				loadData(true, false);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode. Any child that returns RESULT_OK, such as
		// the search started with request code 40004, has its data passed straight to this
		// activity's caller, and this screen finishes.
		switch (resultCode) {
		case RESULT_OK:
			setResult(resultCode, data);
			finish();
			break;
		default:
			break;
		}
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
	 * 刷新数据
	 * 
	 * @param data
	 * @param isFirstLocalStartLoad
	 *            是否先取消全部选中
	 */
	private void notifyDataSetChanged(List<Customer> data, boolean isFirstLocalStartLoad) {
		mList.showEmpty(null);
		// A refresh clears the adapter's checked items before new items are set, so no checks
		// carry over from the old list.
		if (isFirstLocalStartLoad) {
			mAdapter.unCheckAllItems();
		}
		mAdapter.setItems(data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_cancel:
			finish();
			break;

		case R.id.et_search:
			MobclickAgent.onEvent(this, "q_search");
			Intent intent = new Intent(this, ApprovalSearchNetWorkActivity.class);
			intent.putExtra("search_type", 10006);
			intent.putExtra("search_id", employeeId);
			startActivityForResult(intent, 40004);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onTvRightNextClick() {
		super.onTvRightNextClick();
		MobclickAgent.onEvent(this, "qq_search");
		Intent intent = new Intent(this, ApprovalSearchNetWorkActivity.class);
		intent.putExtra("search_type", 10006);
		intent.putExtra("search_id", employeeId);
		startActivityForResult(intent, 40004);
	}

	/**
	 * Example: with isRefresh true, curpage is "1". With isRefresh false and mCurpage at 3,
	 * curpage is "4". selectType "0" is sent whenever mType is TYPE_ALL, and nothing in this class
	 * changes mType.
	 */
	private Map<String, String> getLoadDataParamsField(boolean isRefresh) {
		Map<String, String> params = new HashMap<String, String>();
		if (isRefresh) {
			params.put("curpage", String.valueOf(1));
		} else {
			params.put("curpage", String.valueOf((mCurpage + 1)));
		}
		if (mType == TYPE_ALL) {
			params.put("selectType", "0");
		}

		params.put("orderBy", sortType);
		params.put("desc", 1 + "");

		return params;

	}

	/**
	 * 加载网络数据
	 */
	private void loadData(final boolean isRefresh, boolean showProgress) {

		// The list shows its loading state before the request is sent.
		mList.showLoading(null);

		if (showProgress) {
			showDialog();
		}

		// The previous request is cancelled and dropped, so each call replaces any load still
		// pending.
		if (customersRequestResult != null) {
			customersRequestResult.cancle();
			customersRequestResult = null;
		}

		Map<String, String> params = getLoadDataParamsField(isRefresh);

		customersRequestResult = HttpRequestProxy.getInstance().request(
				new TypeToken<Result<PageList<Customer>>>() {
				}.getType(), R.string.action_getCustomers, params,
				new SubRequestCallback<PageList<Customer>>() {

					@Override
					public void success(PageList<Customer> result) {

						try {
							mList.onRefreshComplete(true);

							List<Customer> customers = result.getItems();
							/**
							 * 刷新时清空旧数据，防止重复添加
							 */
							if (isRefresh) {
								// A refresh empties the shared list and unchecks all items, so
								// page 1 replaces the old list instead of being added to it.
								mAdapter.unCheckAllItems();
								mDatas.clear();
							}
							if (customers != null && customers.size() != 0) {
								for (Customer customer : customers) {
									// Duplicates are found with contains, which uses
									// Customer.equals. A customer that appears again on a later
									// page is skipped. Each customer that is added is stamped with
									// employeeId.
									if (!mDatas.contains(customer)) {
										customer.setUserId(employeeId);
										mDatas.add(customer);
									}
								}

							} else {// 没获取到数据视为已加载完毕
								// An empty or missing page adds nothing. A refresh shows the
								// no-data toast, and a load-more shows the no-more-data toast.
								if (isRefresh) {
									showToast(R.string.common_no_data_tips);
								} else {
									showToast(R.string.common_no_more_data);
								}
							}

						} catch (Exception e) {
							logger.error("Exception: " + Utils.getStackTrace(e));
						} finally {
							if (ApprovalCustomerListActivity.this != null) {
								// This cleanup is in finally, so the dialog is dismissed and the
								// adapter is refreshed even when processing the items throws.
								dismissDialog();
								if (isRefresh) {
									notifyDataSetChanged(mDatas, true);

								} else {
									notifyDataSetChanged(mDatas, false);
								}
								// Paging follows the server's reply, not the page that was asked
								// for. The next pull-up requests getCurrentPage() + 1.
								mCurpage = result.getCurrentPage();
								totalPage = result.getTotalPages();
								// 数据显示完后进行判断，是否可以加载更多
								ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);
							}
						}

					}

					@Override
					public void responseError(int errorCode, String msg) {
						if (ApprovalCustomerListActivity.this != null) {
							// Both failure callbacks end the pull animation and show the list's
							// error view. Tapping that view reloads page 1.
							mList.onRefreshComplete();
							mList.showError(null);
							dismissDialog();
						}
					}

					@Override
					public void serverFailure(RetrofitError error) {
						if (ApprovalCustomerListActivity.this != null) {
							mList.onRefreshComplete();
							mList.showError(null);
							dismissDialog();
						}
					}
				}, true);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false, false);

	}

	@Override
	public void onItemClick(View view, Customer customer, int position) {

		// A tap is handled only when the current user has the Customer detail privilege and the
		// position is inside mDatas.
		if (DataUtils.isPrivileged("Customer", "detail", DataUtils.getUserId())) {
			if (position >= 0 && position < mDatas.size()) {
				// The tap counts as a selection only when the adapter's onItemClick returns false.
				if (!mAdapter.onItemClick(position)) {
					Customer data = mDatas.get(position);

					ArrayList<CombboxValue> combboxValues = new ArrayList<CombboxValue>();
					CombboxValue value = new CombboxValue();
					value.setId(data.getId());
					value.setLabel(data.getName());
					combboxValues.add(value);
					// The launching intent is reused as the result. Its "data" extra, which held
					// the options passed in, is replaced by a one-item list with the chosen
					// customer's id and name.
					Intent intent = getIntent();
					intent.putExtra("data", combboxValues);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		}

	}

	@Override
	public void onItemLongClick(View view, Customer customer, int position) {

	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps a late response from reaching a destroyed activity's views.
		if (customersRequestResult != null) {
			customersRequestResult.cancle();
			customersRequestResult = null;
		}
		super.onDestroy();
	}
	/**
	 * The success code redraws the current mDatas with all checks cleared. The failure code falls
	 * back to a fresh network load of page 1.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_LOACAL_DATA_SUCCESS:

				dismissDialog();

				notifyDataSetChanged(mDatas, true);

				break;

			case MSG_LOAD_LOACAL_DATA_FAILED:
				loadData(true, false);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

}
