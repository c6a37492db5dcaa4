/*
 * Shows a paged contact list for an approval screen, fetched from the server 20 rows at a time
 * with pull-down refresh and pull-up load-more. onActivityCreated reads the arguments, sets up the
 * local DAO and starts the first refresh; findView and setListener then wire the list, empty view
 * and search controls. loadData builds the page request, and its callbacks merge results into
 * custContactsList, which showData pushes into a single reused adapter. Both search entry points
 * open a search activity seeded with the contacts already loaded.
 */
package com.elvania.crm.fragment.approval;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.approval.ApprovalSearchNetWorkActivity;
import com.elvania.crm.adapter.approval.ApprovalContactsAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.customer.CustomerContactDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class ApprovalContactFragment extends CommonFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener {
	final int TYPE_ALL = 0;
	/**
	 * Paging state taken from the last server page; load-more asks for currentPage + 1.
	 */
	private int currentPage, totalPages;
	private String itemId, itemName, title, filterString;
	private ApprovalContactsAdapter contactsAdapter;
	private View searchFromService;
	private ViewGroup rootView;
	private PullToRefreshListView xlvContacts;
	/**
	 * Holds the in-flight list request so a newer load or onDestroy can cancel it.
	 */
	private RequestResult<PageList<CustomerContact>> listContactsRequestResult;
	private CustomerContactDaoImpl custContactsDao;
	int mType = TYPE_ALL;
	private LinearLayout llSearch;
	/**
	 * Accumulates every loaded page and is shared with the adapter and the search screen.
	 */
	private List<CustomerContact> custContactsList = new ArrayList<CustomerContact>();
	private String sortType = "createdDate";
	private String module;
	private final Logger logger = LoggerFactory.getLogger(ApprovalContactFragment.class);
	private String time = "";
	private List<FilterItem> filterItems;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		Bundle data = getArguments();
		if (data != null) {
			module = data.getString("module");
			itemId = data.getString("itemId");
			itemName = data.getString("itemName");
			// Overwritten a few lines below, so the id used later always comes from DataUtils, not
			// from the arguments.
			employeeId = data.getLong("employeeId");
			title = data.getString("label");
			if (data.getSerializable("data") != null) {
				filterItems = (List<FilterItem>) data.getSerializable("data");
			}
			if (!TextUtils.isEmpty(title)) {
				getTopbarTitle().setText(title);
				setTvRightNextDraw(R.mipmap.common_search);
			}
		}
		employeeId = DataUtils.getModuleEmpId(Common.ModuleName.CONTACT);
		try {
			
			// The DAO is only read by LoadLocalData; on SQLException it stays null and is just
			// logged.
			custContactsDao = (CustomerContactDaoImpl) DBHelper.getInstance().getDao(CustomerContact.class);
			
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
		}
		// Runs after the arguments and employee id are set, since getEmpId and module are read
		// when the adapter is built.
		loadData(true,false);
	}

	@Override
	protected void findView(View contentView) {
		super.findView(contentView);
		rootView = (ViewGroup) contentView.findViewById(R.id.root_view);
		xlvContacts = (PullToRefreshListView) contentView.findViewById(R.id.xlv_contacts);
		// A cache colour hint of 0 is transparent, so rows don't flash a solid background while
		// scrolling.
		xlvContacts.getRefreshableView().setCacheColorHint(0);
		xlvContacts.setDefaultEmptyView();
		searchFromService = contentView.findViewById(R.id.search_from_service);
		llSearch = (LinearLayout) contentView.findViewById(R.id.ll_search);
		contentView.findViewById(R.id.et_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.et_search).setOnClickListener(this);
	}

	@Override
	protected void setListener() {
		super.setListener();
		xlvContacts.setOnRefreshListener(this);
		// The two true flags pause image loading both while scrolling and while flinging.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		xlvContacts.setOnScrollListener(listener);
		xlvContacts.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

			@Override
			public void onErrorViewClick(BaseEmptyView emptyView) {
				// Tapping the error view retries as a fresh first-page load.
				loadData(true,false);
			}
		});
		searchFromService.setOnClickListener(this);
		llSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cancel control closes the host activity rather than clearing a query.
		case R.id.et_cancel:
			getActivity().finish();
			break;
		case R.id.et_search:
			MobclickAgent.onEvent(getActivity(), "u_search");
			Intent searchIntent = new Intent(getActivity(), ApprovalSearchNetWorkActivity.class);
			// The search screen gets the current list and this employee id, and its result comes
			// back under request code 40004.
			searchIntent.putExtra("search_type", 10004);
			searchIntent.putExtra("search_id", getEmpId());
			searchIntent.putExtra("search_old_data", (ArrayList<CustomerContact>) custContactsList);
			startActivityForResult(searchIntent, 40004);
			break;

		default:
			break;
		}
	}

	/**
	 * 搜索联系人
	 */
	@Override
	protected void onTvRightNextClick() {
		super.onTvRightNextClick();
		MobclickAgent.onEvent(getActivity(), "uu_search");
		Intent searchIntent = new Intent(getActivity(), ApprovalSearchNetWorkActivity.class);
		searchIntent.putExtra("search_type", 10004);
		searchIntent.putExtra("search_id", getEmpId());
		searchIntent.putExtra("search_old_data", (ArrayList<CustomerContact>) custContactsList);
		startActivityForResult(searchIntent, 40004);
	}

	@Override
	protected void onTvLeftClick() {
		getActivity().finish();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true,false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Load-more keeps the existing rows and asks for the next page.
		loadData(false,false);
	}

	private Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		// Results are ordered by sortType, newest first because desc is "1"; time is only sent
		// when non-empty.
		params.put("pagesize", String.valueOf(20L));
		params.put("orderBy", sortType);
		if (!TextUtils.isEmpty(time)) {
			params.put("time", time);
		}
		params.put("desc", "1");
		return params;
	}

	public void loadData(final boolean refresh,boolean isRequestCache) {
		// Cancelling first keeps an older response from landing after a newer request has started.
		if (listContactsRequestResult != null) {
			listContactsRequestResult.cancle();
			listContactsRequestResult = null;
		}
		xlvContacts.showLoading(null);
		// The blocking dialog is only shown when called with isRequestCache true, as LoadLocalData
		// does when nothing is stored locally.
		if (isRequestCache) {
			showDialog();
		}
		final Map<String, String> params = getParams();

		// A refresh always restarts at page 1; otherwise the page after the last one received is
		// requested, e.g. 3 after page 2.
		if (refresh) {
			params.put("curpage", String.valueOf(1));
		} else {
			params.put("curpage", String.valueOf(currentPage + 1));
		}
		Type type = new TypeToken<Result<PageList<CustomerContact>>>() {
		}.getType();
		listContactsRequestResult = HttpRequestProxy.getInstance().request(type,
				R.string.action_contact_listView, params, new SubRequestCallback<PageList<CustomerContact>>() {
					@Override
					public void success(PageList<CustomerContact> pageList) {
						try {
							currentPage = pageList.getCurrentPage();
							totalPages = pageList.getTotalPages();
							List<CustomerContact> pageLists = pageList.getItems();
							if (refresh) {
								// Clearing only on refresh lets load-more append to what is
								// already shown.
								custContactsList.clear();
							}
							if (pageLists != null && pageLists.size() > 0) {
								// Rows are deduplicated by id against what is already listed: with
								// ids 5 and 7 loaded, a page of 7 and 9 appends only 9.
								List<Long> ids = new ArrayList<Long>();
								for (CustomerContact customerCustom : custContactsList) {
									ids.add(customerCustom.getId());
								}
								for (CustomerContact contact : pageLists) {
									if (!ids.contains(contact.getId())) {
										custContactsList.add(contact);
									}
								}
							}
						} catch (Exception e) {
							logger.error(Utils.getStackTrace(e));
						} finally {
							// The finally block runs even if parsing the page threw, so the
							// spinner stops and load-more is re-evaluated from the paging values.
							dismissDialog();
							xlvContacts.onRefreshComplete(true);
							ListUtil.setListCanLoadMore(xlvContacts, totalPages, currentPage);
							xlvContacts.showEmpty(null);
							// Skipped once the fragment is detached, because the adapter needs an
							// Activity context.
							if (getActivity() != null) {
								showData(custContactsList);
							}
						}
					}

					@Override
					public void responseError(int errorCode, String errMessage) {
						dismissDialog();
						xlvContacts.onRefreshComplete();
						xlvContacts.showError(null);
						// On failure, already shown rows are kept; only an empty list gets an
						// empty adapter so the view is still bound.
						if (custContactsList == null || custContactsList.size() == 0) {
							showData(new ArrayList<CustomerContact>());
						}
					}

					@Override
					public void serverFailure(RetrofitError error) {
						dismissDialog();
						xlvContacts.onRefreshComplete();
						xlvContacts.showError(null);
						if (custContactsList == null || custContactsList.size() == 0) {
							showData(new ArrayList<CustomerContact>());
						}
					}
				}, true);
	}

	private void showData(List<CustomerContact> contactList) {
		// The adapter is created once and later calls only swap its list, so the list view is
		// never re-bound.
		if (contactsAdapter == null) {
			contactsAdapter = new ApprovalContactsAdapter(getActivity(), this, contactList, getEmpId(),module);
			xlvContacts.setAdapter(contactsAdapter);
		} else {
			contactsAdapter.setContactList(contactList, getEmpId());
			contactsAdapter.notifyDataSetChanged();
		}
		dismissDialog();
	}

	private Long getEmpId() {
		return employeeId;
	}

	/**
	 * 加载数据库数据
	 */
	class LoadLocalData extends AsyncTask<String, String, List<CustomerContact>> {
		@Override
		protected List<CustomerContact> doInBackground(String... params) {
			// Runs off the main thread, reading contacts stored for the current employee id.
			return custContactsDao.getDataByUserId(getEmpId());
		}

		// 显示本地数据，无本地数据时从服务器加载
		@Override
		protected void onPostExecute(List<CustomerContact> list) {
			if (list != null && list.size() > 0) {
				custContactsList = list;
				// totalPages is set one past currentPage so paging still reports more pages after
				// the local rows.
				currentPage = getLocalPageCount(list);
				totalPages = currentPage + 1;
				showData(list);
			} else {
				// With no local rows it falls back to a server refresh with the dialog shown.
				loadData(true,true);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancels any pending request and drops the reference before the fragment is torn down.
		if (listContactsRequestResult != null) {
			listContactsRequestResult.cancle();
			listContactsRequestResult = null;
		}
		super.onDestroy();
	}
	@Override
	protected int getLayoutResID() {
		return R.layout.approval_contacts;
	}
}
