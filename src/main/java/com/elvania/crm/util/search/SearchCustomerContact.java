/*
 * Runs a server-side, paged search of customer contacts by name and shows the results in a
 * pull-to-refresh list. doSearch stores the key, clears what is shown and loads page 1. Pulling
 * down also reloads page 1, and pulling up asks for the next page. loadData drops any earlier
 * request handle, sends the query and, on success, either replaces contactList or merges the new
 * page into it without duplicate ids. showData creates the adapter on its first call and only
 * swaps its list after that. Tapping a row opens the contact detail screen for a result, and
 * doUpdate or doRemove re-run the same search.
 */
package com.elvania.crm.util.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.customer.ContactMainActivity2;
import com.elvania.crm.adapter.customer.ContactsAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 客户联系人搜索
 */
public class SearchCustomerContact extends BaseSearchUtil {
	private PullToRefreshListView xlvContacts;
	private List<CustomerContact> contactList;
	private Context mContext;
	private RequestResult<PageList<CustomerContact>> listContactsRequestResult;
	/**
	 * Page number last reported by the server; a pull-up asks for mCurrentPage + 1.
	 */
	private int mCurrentPage;
	private final int REQUEST_CODE_DETIALS = 0;
	private ContactsAdapter contactsAdapter;
	private Long employeeId;
	private Logger logger;
	private String keyString;

	public SearchCustomerContact(Context context, PullToRefreshListView xlvContacts, Long employeeId){
		this.mContext = context;
		this.xlvContacts = xlvContacts;
		this.employeeId = employeeId;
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
	public void doSearch(String key) {
		keyString = key;
		// Clearing the adapter first means no rows from the previous key stay on screen while the
		// new request is pending.
		if (contactsAdapter != null) {
			contactsAdapter.setContactList(null, employeeId);
			contactsAdapter.notifyDataSetChanged();
		}
		loadData(true);
	}

	@Override
	public void onItemClick(int position) {
		super.onItemClick(position);
		if (contactList == null) {
			return;
		}

		if (xlvContacts == null) {
			return;
		}

		// The tap position counts list header views, so they are subtracted to index contactList;
		// with one header, position 3 gives location 2.
		int location = position - xlvContacts.getRefreshableView().getHeaderViewsCount();
		if (location < 0 || location >= contactList.size()) {
			return;
		}
		CustomerContact contact = contactList.get(location);
		if (contact == null) {
			return;
		}
		Intent intent = new Intent(mContext, ContactMainActivity2.class);
		intent.putExtra("position", position - 2);
		intent.putExtra("contactId", contact.getId());
		((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_DETIALS);
	}
	public void loadData(final boolean isFresh) {
		final int resId = R.string.action_contact_listView;
		final Type type = new TypeToken<Result<PageList<CustomerContact>>>() {
		}.getType();
		// With no key, no request is sent: whatever contactList already holds (possibly null) is
		// shown and the refresh spinner is stopped.
		if (!StringUtils.hasLength(keyString)) {
			showData(contactList);
			xlvContacts.onRefreshComplete();
			return;
		}

		// The earlier request handle is cancelled and dropped before a new one is issued, so only
		// one search request is tracked at a time.
		if (null != listContactsRequestResult) {
			listContactsRequestResult.cancle();
			listContactsRequestResult = null;
		}
		xlvContacts.showLoading(null);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("employeeId", String.valueOf(employeeId));
		params.put("CONSTANT_OWNERID", String.valueOf(employeeId));

		// A refresh always starts at page 1; otherwise, if the server last reported page 2,
		// curpage becomes "3".
		if (isFresh) {
			params.put("curpage", String.valueOf(1));
		} else {
			params.put("curpage", String.valueOf(mCurrentPage + 1));
		}

		params.put("name", keyString);
		if (StringUtils.hasLength(filters)) {
			params.put("filters", filters);// 过滤参数
		}

		listContactsRequestResult = HttpRequestProxy.getInstance().request(type, resId, params, new SubRequestCallback<PageList<CustomerContact>>() {
			@Override
			public void success(PageList<CustomerContact> t) {
				// Success ends the refresh with true, while both failure paths call
				// onRefreshComplete() without an argument.
				xlvContacts.onRefreshComplete(true);
				if (t != null) {
					// The current page comes from the response, not from the requested value, and
					// it decides whether more pages can be loaded.
					mCurrentPage = t.getCurrentPage();
					ListUtil.setListCanLoadMore(xlvContacts, t.getTotalPages(), mCurrentPage);
					xlvContacts.showEmpty(null);
					if (isFresh) {
						// A refresh replaces the whole list with the server's items, which may be
						// null; showData then handles null the same way.
						contactList = t.getItems();// 在刷新时候的handler
						showData(contactList);
						if (contactList == null || contactList.isEmpty()) {
							Utils.showToast(R.string.common_no_data_tips);
						}
					} else {// 下面为没刷新的时候
						List<CustomerContact> list = t.getItems();
						if (list != null && list.size() > 0) {
							if (null == contactList) {
								contactList = new ArrayList<CustomerContact>();
							}
							// Ids already shown are collected so the new page only adds unseen
							// contacts; with existing ids {1, 2} and a page of {2, 3}, only 3 is
							// appended.
							List<Long> cur = new ArrayList<Long>();
							for (CustomerContact item : contactList) {
								cur.add(item.getId());
							}
							for (CustomerContact item : list) {
								if (!cur.contains(item.getId())) {
									contactList.add(item);
								}
							}
							showData(contactList);
						} else {
							// An empty next page leaves the list unchanged and only shows the
							// no-more-data message.
							Utils.showToast(R.string.common_no_more_data);
						}
					}
				}
			}

			@Override
			public void responseError(int errorCode, String error) {
				xlvContacts.onRefreshComplete();
				xlvContacts.showError(null);
				Utils.showToast(R.string.common_load_fail);
			}

			@Override
			public void serverFailure(RetrofitError t) {
				xlvContacts.onRefreshComplete();
				xlvContacts.showError(null);
				Utils.showToast(R.string.common_load_fail);
			}

		}, true);
	}

	/**
	 * The adapter is created lazily on the first call, and later calls reuse it with the new list.
	 */
	private void showData(List<CustomerContact> list) {
		if (contactsAdapter == null) {
			contactsAdapter = new ContactsAdapter((Activity) mContext, null, list, employeeId, null);
			xlvContacts.setAdapter(contactsAdapter);
		} else {
			contactsAdapter.setContactList(list, employeeId);
			contactsAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void doUpdate(Bundle bundle) {
		super.doUpdate(bundle);
		// After a contact changes or is removed elsewhere, the same key is searched again from
		// page 1 so the list matches the server.
		doSearch(keyString);
	}
	
	@Override
	public void doRemove(Bundle bundle) {
		super.doRemove(bundle);
		doSearch(keyString);
	}
}
