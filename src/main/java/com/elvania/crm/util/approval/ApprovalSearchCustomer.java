/*
 * Drives a customer search-and-pick list. doSearch stores the term and loads page 1, pull-down
 * reloads page 1 and pull-up asks for the next page. loadData cancels any request in flight, picks
 * the server action from type, and sends the parameters from getLoadDataParamsField. On success it
 * merges the page into mSearchCustomers, skipping ids already present, and updates paging.
 * notifyDataSetChanged creates the adapter on first use and refreshes it afterwards. Tapping a row
 * returns that customer to the hosting Activity as a one-element CombboxValue list and finishes
 * it, so the context must be an Activity.
 */
package com.elvania.crm.util.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.adapter.approval.ApprovalCustomerListAdapter;
import com.elvania.crm.data.model.Filters;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.customer.saas.HighSea;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.HighSeasCusomerOperation;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.util.search.BaseSearchUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 搜索控件(客户)
 * 
 */
public class ApprovalSearchCustomer extends BaseSearchUtil {
	private Context mContext;
	private PullToRefreshListView mList; // 列表控件
	protected Long employeeId; // 人员ID
	/**
	 * Both start at 1 and are overwritten from each successful page; they decide whether the list
	 * may load more.
	 */
	int mCurrentPage = 1, mTotalPage = 1;
	/**
	 * Handle to the request in flight, kept so that a new load can cancel it first.
	 */
	private RequestResult<PageList<Customer>> remoteDataRequestResult;
	/**
	 * The same list instance is handed to the adapter; refresh clears it instead of replacing it.
	 */
	private List<Customer> mSearchCustomers = new ArrayList<Customer>();
	private String searchContent;
	private ApprovalCustomerListAdapter mAdapter;
	/**
	 * 小滑梯监听事件
	 */
	private SwipeLayoutAdapter.ItemClickListener listener;
	/** 标签类型（本地附近列表：100061，公海：10005，其他：客户） **/
	private int type;
	/** 当前逻辑操作位置 **/
	private int mCurrentPosition = -1;
	Logger logger;
	/** 纬度 **/
	private double lat;
	/** 经度 **/
	private double lng;
	/** 公海ID **/
	private String poolId;
	/**
	 * Created only for type 10005; every other use checks it for null.
	 */
	private HighSeasCusomerOperation highSeasCusomerOperation;

	/**
	 * 选择客户
	 * 
	 * @param context
	 * @param pullList
	 * @param ownerId
	 * @param listener
	 * @param listType
	 */
	public ApprovalSearchCustomer(Context context, PullToRefreshListView pullList, Long ownerId, SwipeLayoutAdapter.ItemClickListener listener, int listType) {
		this.mContext = context;
		this.mList = pullList;
		this.employeeId = ownerId;
		this.listener = listener;
		this.type = listType;
		logger = LoggerFactory.getLogger(context.getClass());
		// For type 10005 the context must be a FragmentActivity, as the cast below requires.
		if (listType == 10005) {
			highSeasCusomerOperation = new HighSeasCusomerOperation((FragmentActivity) context, employeeId);
		}
	}

	/**
	 * * 选择本地附近客户
	 * 
	 * @param context
	 * @param pullList
	 * @param ownerId
	 * @param listener
	 * @param listType
	 * @param lat
	 * @param lng
	 */
	public ApprovalSearchCustomer(Context context, PullToRefreshListView pullList, Long ownerId, SwipeLayoutAdapter.ItemClickListener listener, int listType, double lat, double lng) {
		// The other constructors leave lat and lng at 0.0 and poolId null.
		this(context, pullList, ownerId, listener, listType);
		this.lat = lat;
		this.lng = lng;
	}

	/**
	 * * 选择公海客户
	 * 
	 * @param context
	 * @param pullList
	 * @param ownerId
	 * @param listener
	 * @param listType
	 * @param poolId
	 */
	public ApprovalSearchCustomer(Context context, PullToRefreshListView pullList, Long ownerId, SwipeLayoutAdapter.ItemClickListener listener, int listType, String poolId) {
		this(context, pullList, ownerId, listener, listType);
		this.poolId = poolId;
	}

	@Override
	public void onPullDownToRefresh() {
		loadData(true);
	}

	@Override
	public void onPullUpToRefresh() {
		loadData(false);
	}

	@Override
	public void onItemClick(int position) {
		List<Customer> tempCustomers = mSearchCustomers;
		// Positions outside the current list are ignored.
		if (position < 0 || position >= tempCustomers.size()) {
			return;
		}
		Customer customer = tempCustomers.get(position);
		ArrayList<CombboxValue> lists = new ArrayList<CombboxValue>();

		CombboxValue value = new CombboxValue();
		value.setId(customer.getId());
		value.setLabel(customer.getName());
		lists.add(value);

		// The result reuses the intent that started the activity, so its original extras are
		// returned along with "data".
		Intent intent = ((Activity) mContext).getIntent();
		intent.putExtra("data", lists);
		((Activity) mContext).setResult(Activity.RESULT_OK, intent);
		((Activity) mContext).finish();

	}

	/**
	 * 执行搜索，并且直接加载数据
	 * 
	 * @param name
	 */
	@Override
	public void doSearch(String name) {
		searchContent = name;
		if (mAdapter != null) {
			// Clears the adapter's rows at once; mSearchCustomers itself is only cleared when the
			// fresh page arrives.
			mAdapter.setItems(null);
		}
		loadData(true);
	}

	/**
	 * 加载数据
	 * 
	 * @param isFresh
	 */
	@SuppressWarnings("serial")
	private void loadData(final boolean isFresh) {
		// With no search term no request is sent; the adapter is refreshed with whatever the list
		// holds and the pull spinner is stopped.
		if (TextUtils.isEmpty(searchContent)) {
			notifyDataSetChanged();
			mList.onRefreshComplete();
			return;
		}

		if (remoteDataRequestResult != null) {
			remoteDataRequestResult.cancle();
			remoteDataRequestResult = null;
		}

		mList.showLoading(null);

		// Type 100061 uses the nearby-customers action, 10005 the high-seas action, and any other
		// type the plain customer list.
		int actionId = R.string.action_getCustomers;
		if (type == 100061) {
			actionId = R.string.action_getNearByCustomers;
		} else if (type == 10005) {
			actionId = R.string.action_highSeas_customers;
		}
		// An anonymous TypeToken subclass keeps the full generic type for Gson, which is why the
		// method suppresses the serial warning.
		TypeToken<Result<PageList<Customer>>> typeToken = new TypeToken<Result<PageList<Customer>>>() {
		};

		remoteDataRequestResult = HttpRequestProxy.getInstance().request(typeToken.getType(), actionId, getLoadDataParamsField(isFresh), new SubRequestCallback<PageList<Customer>>() {

			@Override
			public void success(PageList<Customer> result) {
				try {
					List<Customer> data = result.getItems();
					// Items are copied so a null item list becomes an empty one and takes the
					// no-data branch.
					List<Customer> list = new ArrayList<Customer>();
					if (data != null)
						for (Customer customer : data) {
							list.add(customer);
						}

					if (isFresh) {
						mSearchCustomers.clear();
					}

					if (list.size() == 0) {
						if (isFresh) {
							Utils.showToast(R.string.common_no_data_tips);
						} else {
							Utils.showToast(R.string.common_no_more_data);
						}
					} else {
						// Merge by id string: if the list holds ids 5 and 7 and the page brings 7
						// and 9, only 9 is appended.
						List<String> ids = new ArrayList<String>();

						for (Customer customer : mSearchCustomers) {
							ids.add(customer.getId().toString());
						}

						for (Customer customer : list) {
							if (!ids.contains(customer.getId().toString())) {
								mSearchCustomers.add(customer);
							}
						}
					}
				} catch (Exception e) {
					logger.error("Exception: " + Utils.getStackTrace(e));
				} finally {
					// Runs even if merging threw, so the refresh state, paging (when there is a
					// result) and adapter are always updated.
					mList.onRefreshComplete(true);
					mList.showEmpty(null);
					if (result != null) {
						mCurrentPage = result.getCurrentPage();
						mTotalPage = result.getTotalPages();
					}
					ListUtil.setListCanLoadMore(mList, mTotalPage, mCurrentPage);
					notifyDataSetChanged();
				}
			}

			@Override
			public void responseError(int responseCode, String resultDesc) {
				// On failure the existing rows and paging stay as they were; only the error state
				// is shown.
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

	/**
	 * 获取参数列表
	 * 
	 * @param isFresh
	 * @return
	 */
	private Map<String, String> getLoadDataParamsField(boolean isFresh) {
		Map<String, String> params = new HashMap<String, String>();
		// Page 1 is requested on refresh or while nothing is loaded; otherwise the next page, so
		// with mCurrentPage 2 "curpage" is "3".
		if (isFresh || mSearchCustomers == null || mSearchCustomers.size() == 0) {
			params.put("curpage", String.valueOf(1));
		} else {
			params.put("curpage", String.valueOf(mCurrentPage + 1));
		}

		if (!TextUtils.isEmpty(searchContent)) {
			// For type 10005 the term is sent as a JSON text filter on "name"; other types send it
			// as a plain "name" parameter.
			if (type == 10005) {
				List<Filters> list = new ArrayList<Filters>();
				Filters filters = new Filters();
				filters.setFilter("name");
				filters.setType("text");
				filters.setValues(searchContent);
				list.add(filters);
				params.put("filters", FilterUtil.toJson(list));
			} else {
				params.put("name", searchContent);
			}
		}

		params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
		// 添加筛选参数
		if (StringUtils.hasLength(filters)) {
			params.put("filters", filters);
		}

		if (type == 10005) {
			params.put("poolId", poolId);
		} else if (type == 100061) {
			params.put("lat", String.valueOf(lat));
			params.put("lng", String.valueOf(lng));
		}

		// Results are requested newest first by creation date.
		params.put("orderBy", "createdDate");
		params.put("desc", "1");
		return params;
	}

	private void notifyDataSetChanged() {
		// The first call creates and attaches the adapter with the list type for the current type;
		// later calls pass the same list and the current term again.
		if (mAdapter == null) {
			mAdapter = new ApprovalCustomerListAdapter((FragmentActivity) mContext, mSearchCustomers, listener, employeeId);
			if (type == 100061) {
				mAdapter.setListType(1);
			} else if (type == 10005) {
				mAdapter.setHighSeasCusomerOperation(highSeasCusomerOperation);
				mAdapter.setListType(3);
			}
			mAdapter.setSearch(searchContent);
			mList.setAdapter(mAdapter);
		} else {
			mAdapter.setItems(mSearchCustomers);
			mAdapter.setSearch(searchContent);
			mAdapter.notifyDataSetChanged();
		}
	}

	// 跳转客户预览界面
	public void toCustomerPreviewActivity(Customer customer, int position) {

		// The position is stored before the preview opens, and the result with request code 40003
		// goes to the hosting activity.
		mCurrentPosition = position;
		Intent intent = new Intent(mContext, CustomerHomePageActivity2.class);
		intent.putExtra("custId", String.valueOf(customer.getId()));
		intent.putExtra("custName", String.valueOf(customer.getName()));
		// A customer with no owner is flagged as high-sea for the preview screen.
		if (customer.getOwnerId() == null) {
			intent.putExtra("isHighSea", true);
		}
		((Activity) mContext).startActivityForResult(intent, 40003);
	}

	@Override
	public void doUpdate(Bundle bundle) {
		super.doUpdate(bundle);
		// After the base handling, the current search is run again from page 1.
		doSearch(searchContent);
	}

	@Override
	public void doRemove(Bundle bundle) {
		super.doRemove(bundle);
		doSearch(searchContent);
	}

	/**
	 * 处理对客户的操作功能
	 * 
	 * @param allocateUserId
	 *            // 分配人id
	 */
	public void dealoperation(String allocateUserId) {
		// Assignment needs the "CustomerPool" "assignment" privilege for this employee; without it
		// only the no-privilege tip is shown.
		if (DataUtils.isPrivileged("CustomerPool", "assignment", employeeId)) {// 有权限
			if (highSeasCusomerOperation != null) {
				highSeasCusomerOperation.setAllocateUserId(allocateUserId);
				highSeasCusomerOperation.operation(3, highSeasCusomerOperation.getAllocateCustomers());
			}
		} else {
			Utils.showNoPrivilegesTips();
		}

	}

	public void setHighSeas(List<HighSea> highSeas) {
		// Has an effect only for type 10005, the only type that creates the operation helper.
		if (highSeasCusomerOperation != null) {
			highSeasCusomerOperation.setmHighSeas(highSeas);
		}
	}

}
