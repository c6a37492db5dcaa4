/*
 * Shows server search results for a customer name passed in as the "keyString" extra, paging
 * through them in a pull-to-refresh list. loadData builds its request fields with
 * getLoadDataParamsField and cancels any earlier request. On success it merges the returned page
 * into mSearchCustomers, skipping ids already listed, and notifyDataSetChanged pushes that list to
 * the adapter, creating the adapter on first use. Tapping a row remembers its position and opens
 * the customer home page; when that screen returns OK, the row is removed. Pull down reloads page
 * one, and pull up asks for the next page.
 */
package com.elvania.crm.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.customer.CustomerListAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.dao.customer.CustomerDaoImpl;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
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

public class SearchCustomerActivity extends CommonActivity implements SwipeLayoutAdapter.ItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	Logger logger = LoggerFactory.getLogger(SearchCustomerActivity.class);

	/** 列表控件 */
	private PullToRefreshListView mList;
	private CustomerListAdapter mAdapter;

	/**
	 * Page numbers reported by the last successful response; pull-up requests mCurrentPage + 1,
	 * and ListUtil compares both to decide whether more pages can load.
	 */
	int mCurrentPage = 1;
	int mTotalPage = 1;

	/**
	 * Single backing list handed to the adapter; only the success callback in loadData and the
	 * detail-result removal in onActivityResult change it.
	 */
	private List<Customer> mSearchCustomers = new ArrayList<Customer>();

	private CustomerDaoImpl custCustomerDao;

	/**
	 * Handle of the in-flight search, kept so a newer load or onDestroy can cancel it.
	 */
	private RequestResult<PageList<Customer>> remoteDataRequestResult;

	private String keyString;

	@Override
	public void finish() {
		// The result is set to RESULT_OK with the launching intent on every close, so the caller
		// gets a result whichever way the screen ends.
		setResult(Activity.RESULT_OK, getIntent());
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.customer_search);
		keyString = getIntent().getStringExtra("keyString");
		// Without a keyword there is nothing to search, so the screen closes at once instead of
		// loading.
		if (!TextUtils.isEmpty(keyString)) {
			loadData(true);
		} else {
			finish();
		}
	}

	private boolean canLoadMore = true;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return;
		// 40003 is the code toCustomerPreviewActivity launches with; an OK result drops the row
		// that was opened, and the bounds check guards against a position that no longer fits
		// after the list was reloaded.
		if (requestCode == 40003) {
			if (mCurrentPosition >= 0 && mCurrentPosition < mSearchCustomers.size()) {
				mSearchCustomers.remove(mCurrentPosition);
				notifyDataSetChanged();
			}
		}

	}

	@Override
	protected int getLayoutResID() {
		return R.layout.search_from_service;
	}

	@Override
	protected void findView() {
		super.findView();

		mList = (PullToRefreshListView) findViewById(R.id.list);
		mList.setDefaultEmptyView();
	}

	@Override
	protected void setListener() {
		super.setListener();

		mList.setOnRefreshListener(this);
		mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

			@Override
			public void onErrorViewClick(BaseEmptyView emptyView) {
				loadData(true);
			}
		});
	}

	@Override
	protected void onTvLeftClick() {
		ViewHelper.retractKeyboard(this);
		finish();
	}

	private void notifyDataSetChanged() {
		if (mAdapter == null) {
			mAdapter = new CustomerListAdapter(this, mSearchCustomers, this, employeeId);
			mList.setAdapter(mAdapter);
		} else {
			mAdapter.setItems(mSearchCustomers);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Position of the row last opened; it stays -1 until a row is tapped, which fails the bounds
	 * check in onActivityResult.
	 */
	private int mCurrentPosition = -1;

	public void toCustomerPreviewActivity(Customer c, int position) {
		mCurrentPosition = position;
		Intent intent = new Intent(this, CustomerHomePageActivity2.class);
		intent.putExtra("custId", String.valueOf(c.getId()));
		intent.putExtra("custName", String.valueOf(c.getName()));
		// A customer with no owner is flagged with isHighSea for the home page screen.
		if(c.getOwnerId() == null){
			intent.putExtra("isHighSea", true);
		}
		
		startActivityForResult(intent, 40003);
	}

	@Override
	public void onItemClick(View view, Object object, int position) {
		if (position >= 0 && position < mSearchCustomers.size()) {
			Customer c = mSearchCustomers.get(position);
			toCustomerPreviewActivity(c, position);
		}
	}

	@Override
	public void onItemLongClick(View view, Object object, int position) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}

	private Map<String, String> getLoadDataParamsField(boolean isFresh) {
		Map<String, String> fields = new HashMap<String, String>();

		// Page 1 is requested on refresh or when nothing is loaded yet, otherwise the next page;
		// e.g. after page 2 is shown, a pull-up asks for curpage 3.
		if (isFresh || mSearchCustomers == null || mSearchCustomers.size() == 0) {
			fields.put("curpage", String.valueOf(1));
		} else {
			fields.put("curpage", String.valueOf(mCurrentPage + 1));
		}
		if (!TextUtils.isEmpty(keyString)) {
			fields.put("name", keyString);
		}
		fields.put("CONSTANT_OWNERID", String.valueOf(employeeId));

		return fields;
	}

	private void loadData(final boolean isFresh) {

		if (TextUtils.isEmpty(keyString)) {
			notifyDataSetChanged();
		} else {
			// Cancelling the previous request keeps an older, slower response from merging into
			// the list after a newer one.
			if (remoteDataRequestResult != null) {
				remoteDataRequestResult.cancle();
				remoteDataRequestResult = null;
			}
			mList.showLoading(null);
			Map<String, String> fields = getLoadDataParamsField(isFresh);
			remoteDataRequestResult = HttpRequestProxy.getInstance().request(
					new TypeToken<Result<PageList<Customer>>>() {
					}.getType(), R.string.action_getCustomers, fields,
					new SubRequestCallback<PageList<Customer>>() {

						@Override
						public void success(PageList<Customer> pageList) {
							try {
								List<String> olderCustomerIds;
								List<Customer> olderCustomers;
								List<Customer> newCustomers;

								// The page items are copied into a new list so that a null item
								// list is treated as zero results.
								olderCustomers = pageList.getItems();
								newCustomers = new ArrayList<Customer>();
								if (olderCustomers != null) {
									for (Customer customer : olderCustomers) {
										newCustomers.add(customer);
									}
								}

								// A refresh clears before merging, so the duplicate check below
								// only compares against this page on refresh.
								if (isFresh) {
									mSearchCustomers.clear();
								}

								if (newCustomers.size() == 0) {
									if (isFresh) {
										showToast(R.string.common_no_data_tips);
									} else {
										showToast(R.string.common_no_more_data);
									}
								} else {
									// 按客户ID去重
									olderCustomerIds = new ArrayList<String>();

									// Ids are compared as strings; e.g. with ids 5 and 7 listed
									// and a page bringing 7 and 9, only 9 is added.
									for (Customer customer : mSearchCustomers) {
										olderCustomerIds.add(customer.getId().toString());
									}

									for (Customer customer : newCustomers) {
										if (!olderCustomerIds.contains(customer.getId().toString())) {
											mSearchCustomers.add(customer);
										}
									}
								}

							} catch (Exception e) {
								logger.error("Exception: " + Utils.getStackTrace(e));
							} finally {
								// The finally block runs even if merging threw, so every success
								// stops the refresh indicator and redraws the list; the page
								// counters only change when a page object came back.
								mList.onRefreshComplete(true);
								mList.showEmpty(null);

								if (pageList != null) {
									mCurrentPage = pageList.getCurrentPage();
									mTotalPage = pageList.getTotalPages();
								}
								ListUtil.setListCanLoadMore(mList, mTotalPage, mCurrentPage);

								notifyDataSetChanged();
							}

						}

						@Override
						public void responseError(int errCode, String errMsg) {
							// On an error the list keeps its items and the empty view switches to
							// its error state, whose click reloads page one.
							mList.onRefreshComplete();
							mList.showError(null);
							notifyDataSetChanged();
						}

						@Override
						public void serverFailure(RetrofitError error) {
							mList.onRefreshComplete();
							mList.showError(null);
							notifyDataSetChanged();
						}
					}, true);
		}
	}

	private RequestResult<Object> deleteCustomerRequestResult;

	@Override
	protected void onDestroy() {
		// Outstanding requests are cancelled before the activity is torn down.
		if (remoteDataRequestResult != null) {
			remoteDataRequestResult.cancle();
			remoteDataRequestResult = null;
		}
		if (deleteCustomerRequestResult != null) {
			deleteCustomerRequestResult.cancle();
			deleteCustomerRequestResult = null;
		}
		super.onDestroy();
	}
}
