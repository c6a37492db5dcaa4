/*
 * Drives a customer-contact search-and-pick list. doSearch stores the term and loads page 1, and
 * pull-up asks for the page after mCurrentPage. A refresh replaces contactList with the server's
 * list, while a further page is appended, skipping ids already present. showData creates the
 * adapter on first use and later hands it the current list and term. Tapping a row returns that
 * contact to the hosting Activity as a one-element CombboxValue list and finishes it.
 */
package com.elvania.crm.util.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.approval.ApprovalContactsAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.search.BaseSearchUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 搜索框(客户联系人)
 */
public class ApprovalSearchCustomerContact extends BaseSearchUtil {
	private Context mContext;
	private PullToRefreshListView xlvContacts; // 列表控件
	private Long employeeId;
	private String keyString;
	/**
	 * Null until a page arrives; on refresh it becomes the list object from the server result.
	 */
	private List<CustomerContact> contactList;
	private ApprovalContactsAdapter contactsAdapter;
	/**
	 * Starts at 0 and is set from each successful result.
	 */
	private int mCurrentPage;// 分页显示当前页码
	/**
	 * Handle to the request in flight, so a new load can cancel it.
	 */
	private RequestResult<PageList<CustomerContact>> listContactsRequestResult;
	private Logger logger;
	private final int REQUEST_CODE_DETIALS = 0;

	public ApprovalSearchCustomerContact(Context context, PullToRefreshListView pullList, Long ownerId) {
		this.mContext = context;
		this.xlvContacts = pullList;
		this.employeeId = ownerId;
		logger = LoggerFactory.getLogger(context.getClass());

	}

	@Override
	public void onPullUpToRefresh() {
		super.onPullUpToRefresh();
		loadData(false);
	}

	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		loadData(true);
	}

	@Override
	public void doSearch(String name) {

		keyString = name;
		if (contactsAdapter != null) {
			// Empties the shown rows right away, before the new search returns.
			contactsAdapter.setContactList(null, employeeId);
			contactsAdapter.notifyDataSetChanged();
		}
		loadData(true);
	}

	@Override
	public void onItemClick(int position) {
		super.onItemClick(position);

		if (contactList != null && xlvContacts != null) {
			// Header rows are part of the list's positions, so they are subtracted: with one
			// header, position 1 maps to index 0.
			int index = position - xlvContacts.getRefreshableView().getHeaderViewsCount();
			if (index < 0 || index >= contactList.size()) {
				return;
			}
			CustomerContact contact = contactList.get(index);
			if (contact != null) {
				ArrayList<CombboxValue> lists = new ArrayList<CombboxValue>();
				CombboxValue value = new CombboxValue();
				value.setId(contact.getId());
				value.setLabel(contact.getName());
				lists.add(value);

				Intent intent = ((Activity) mContext).getIntent();
				intent.putExtra("data", lists);
				((Activity) mContext).setResult(Activity.RESULT_OK, intent);
				((Activity) mContext).finish();
			}
		}
	}

	/**
	 * 获取客户联系人列表
	 * 
	 * @param isFresh
	 */
	@SuppressWarnings("serial")
	public void loadData(final boolean isFresh) {
		// With no search term no request is sent; the current list is shown again and the spinner
		// stops.
		if (!StringUtils.hasLength(keyString)) {
			showData(contactList);
			xlvContacts.onRefreshComplete();
			return;
		}
		if (listContactsRequestResult != null) {
			listContactsRequestResult.cancle();
			listContactsRequestResult = null;
		}
		xlvContacts.showLoading(null);
		Map<String, String> map = new HashMap<String, String>();
		// The employee id is sent under both keys.
		map.put("employeeId", String.valueOf(employeeId));
		map.put("CONSTANT_OWNERID", String.valueOf(employeeId));
		// Refresh asks for page 1, otherwise the next page: with mCurrentPage 2 "curpage" is "3".
		if (isFresh) {
			map.put("curpage", String.valueOf(1));
		} else {
			map.put("curpage", String.valueOf(mCurrentPage + 1));
		}

		map.put("orderBy", "createdDate");
		map.put("desc", "1");
		// 添加的搜索条件
		map.put("name", keyString);
		// 添加筛选参数
		if (StringUtils.hasLength(filters)) {
			map.put("filters", filters);
		}

		TypeToken<Result<PageList<CustomerContact>>> customToken = new TypeToken<Result<PageList<CustomerContact>>>() {
		};

		listContactsRequestResult = HttpRequestProxy.getInstance().request(customToken.getType(), R.string.action_contact_listView, map, new SubRequestCallback<PageList<CustomerContact>>() {

			@Override
			public void success(PageList<CustomerContact> result) {
				xlvContacts.onRefreshComplete(true);
				// A null result only stops the spinner; list and paging are left unchanged.
				if (result != null) {
					mCurrentPage = result.getCurrentPage();
					// Whether the list may load more is decided from the page just received.
					ListUtil.setListCanLoadMore(xlvContacts, result.getTotalPages(), mCurrentPage);
					xlvContacts.showEmpty(null);
					if (isFresh) {
						// Refresh replaces the whole list with the server's list. A null or empty item
						// list shows the no-data toast.
						contactList = result.getItems();
						showData(contactList);
						if (contactList == null || contactList.isEmpty()) {
							Utils.showToast(R.string.common_no_data_tips);
						}
					} else {
						// Load-more merges by Long id: with ids 3 and 4 loaded and a page of 4 and
						// 6, only 6 is appended.
						List<CustomerContact> addContacts = result.getItems();
						if (addContacts != null && addContacts.size() > 0) {
							if (contactList == null) {
								contactList = new ArrayList<CustomerContact>();
							}
							List<Long> customIds = new ArrayList<Long>();
							for (CustomerContact customer : contactList) {
								customIds.add(customer.getId());
							}

							for (CustomerContact customer : addContacts) {
								if (!customIds.contains(customer.getId())) {
									contactList.add(customer);
								}
							}

							showData(contactList);
						} else {
							// An empty further page keeps the list and only shows the no-more-data
							// toast.
							Utils.showToast(R.string.common_no_more_data);
						}
					}
				}
			}

			@Override
			public void responseError(int responseCode, String resultDesc) {
				// On failure the list keeps its rows; the error state and a load-failed toast are
				// shown.
				xlvContacts.onRefreshComplete();
				xlvContacts.showError(null);
				Utils.showToast(R.string.common_load_fail);
			}

			@Override
			public void serverFailure(RetrofitError error) {
				xlvContacts.onRefreshComplete();
				xlvContacts.showError(null);
				Utils.showToast(R.string.common_load_fail);
			}
		}, true);
	}

	private void showData(List<CustomerContact> contacts) {
		// The first call creates and attaches the adapter; later calls pass the list and term
		// again and refresh it.
		if (contactsAdapter == null) {
			contactsAdapter = new ApprovalContactsAdapter((Activity) mContext, null, contacts, employeeId, null);
			contactsAdapter.setSearch(keyString);
			xlvContacts.setAdapter(contactsAdapter);
		} else {
			contactsAdapter.setContactList(contacts, employeeId);
			contactsAdapter.setSearch(keyString);
			contactsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void doUpdate(Bundle bundle) {
		super.doUpdate(bundle);
		// After the base handling, the current search is rerun from page 1.
		doSearch(keyString);
	}

	@Override
	public void doRemove(Bundle bundle) {
		super.doRemove(bundle);
		doSearch(keyString);
	}
}
