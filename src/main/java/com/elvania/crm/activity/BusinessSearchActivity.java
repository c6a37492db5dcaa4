/*
 * A picker screen that lists records of one module and sends the picked record back to the caller
 * as an activity result. The module is CUSTOMER, CONTACT, TRAIL, opportunity or MARKET_ACT, taken
 * from the "module" extra. handleIntent reads the caller's extras, and onCreate sets the title and
 * selection mode from the module, then loads page one. loadData builds module-specific request
 * parameters and fills businessList, which the adapter and onItemClick both use. A tap, the select
 * button, or a record created in CustomerCreateActivity or CustomerContactCreateActivity ends in
 * setResult and finish. Search text and pull gestures reload or extend the list.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.customer.CustomerContactCreateActivity;
import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.adapter.BusinessSearchAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.BusinessData;
import com.elvania.crm.data.model.Filters;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class BusinessSearchActivity extends CommonActivity
		implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	/**
	 * Request codes that onTvRightNextClick passes to startActivityForResult for the
	 * create-customer and create-contact screens.
	 */
	static final int CUSTOMER = 0;
	static final int CONTACT = 1;

	private PullToRefreshListView listView;
	private BusinessSearchAdapter mAdapter;
	private List<BusinessData> businessList;
	/**
	 * Handle of the request in flight. loadData and onStop call cancle on it and clear it before a
	 * new one is stored or the screen stops.
	 */
	private RequestResult<PageList<BusinessData>> businessesRequestResult;
	/**
	 * Both counters are taken from each successful response. A pull-up asks for currentPage + 1,
	 * and ListUtil uses both counters to decide whether more pages can load.
	 */
	private int currentPage = 1;
	private int totalPage = 1;

	private String module;
	private String parentId;
	private String parentName;
	private boolean isNeedAdd;
	private boolean isTaskModule;
	private XClearEditText xSearch;
	private Button btnSearch;

	/**
	 * Trimmed search text, set only by the search button. loadData turns it into either a filter
	 * or a plain name parameter.
	 */
	private String itemname;
	private String contactName;//联系人名字

	private String customerId;//客户Id
	private String createDate;

	private Button select_customer_btn;
	private CustomerBase mCustomer;
	/**
	 * Set from the select_the_prompt extra. The values 1 (CONTRACT_SELECT), 2 (CHANCE_SELECT) and
	 * 3 choose which confirm message a MARKET_ACT tap shows.
	 */
	private int SelectType = 0;
	private String mOpponame;
	private static final int CONTRACT_SELECT = 1;
	private static final int CHANCE_SELECT = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		handleIntent();
        // listView and select_customer_btn are used right after super.onCreate, so findView must
        // have set them by then. Multi-select stays off and its button hidden unless the module is
        // CONTACT.
        mIsShowSelect = false;
        select_customer_btn.setVisibility(View.GONE);
		if (String.valueOf(Common.Module.CUSTOMER.getName()).equals(module)) {
			getTopbarTitle().setText("选择客户");
		} else if (String.valueOf(Common.Module.CONTACT.getName()).equals(module)) {
			getTopbarTitle().setText("关联联系人");
			// In CONTACT mode a tap only marks a row, and the select button returns the marked
			// contact.
			mIsShowSelect = true;
			select_customer_btn.setVisibility(View.VISIBLE);
		} else if (String.valueOf(Common.Module.TRAIL.getName()).equals(module)) {
			getTopbarTitle().setText("关联线索");
		} else if (String.valueOf(Common.Module.opportunity.getName()).equals(module)) {
			getTopbarTitle().setText("选择商机");
		} else if (String.valueOf(Common.Module.MARKET_ACT.getName()).equals(module)) {
			getTopbarTitle().setText("选择市场活动");
		}
		businessList = new ArrayList<BusinessData>();
		// The adapter takes module, mIsShowSelect and contactName at construction, so it can only
		// be built after all three are known.
		mAdapter = new BusinessSearchAdapter(this,module,mIsShowSelect,contactName);
		listView.setAdapter(mAdapter);
		// First-page request; true makes the response replace any list content.
		loadData(true);
		if (isNeedAdd) {
			setTvRightNextDraw(R.mipmap.common_add);
		}
	}

	/**
	 * True only for the CONTACT module. It makes returnResult keep the screen open on a tap.
	 */
	private boolean mIsShowSelect;
	private void handleIntent() {
		Intent intent = getIntent();
		module = intent.getStringExtra("module");
		parentId = intent.getStringExtra("parentId");
		parentName = intent.getStringExtra("parentName");
		isNeedAdd = intent.getBooleanExtra("isNeedAdd", false);
		isTaskModule = intent.getBooleanExtra("isTaskModule", false);
		contactName = intent.getStringExtra("contactName");
		customerId = intent.getStringExtra("customerId");
		createDate = intent.getStringExtra("createDate");
		// Defaults to 0, which matches none of the message branches in onItemClick.
		SelectType = intent.getIntExtra("select_the_prompt",0);
		mCustomer= (CustomerBase) intent.getSerializableExtra("contractNames");
		mOpponame = intent.getStringExtra("opponame");
		}

	@Override
	protected void findView() {
		super.findView();
		listView = (PullToRefreshListView) findViewById(R.id.task_list);
		xSearch = (XClearEditText) findViewById(R.id.xSearch);
		btnSearch = (Button) findViewById(R.id.btn_cancel);
		select_customer_btn = (Button) findViewById(R.id.select_customer_btn);
		// The layout's cancel button is relabelled here and handled as the search button in
		// onClick.
		btnSearch.setText("搜索");
	}

	@Override
	protected void setListener() {
		super.setListener();
		listView.setOnRefreshListener(this);
		listView.setDefaultEmptyView();
		// Tapping the error view retries from page one.
		listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
			public void onErrorViewClick(BaseEmptyView view) {
				loadData(true);
			}
		});
		listView.getRefreshableView().setOnItemClickListener(this);
		btnSearch.setOnClickListener(this);
		select_customer_btn.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if(businessList != null && listView != null) {
			// Rows are counted from after any header views. Taps that fall outside businessList,
			// such as on a header, are ignored.
			int index = position - listView.getRefreshableView().getHeaderViewsCount();
			if (index < 0 || index >= businessList.size()){
			    return;
            }

			final BusinessData item = mAdapter.getItem(index);
			if (String.valueOf(Common.Module.MARKET_ACT.getName()).equals(module)) {
				final ConfirmDialog mConfirmDialog = new ConfirmDialog(BusinessSearchActivity.this);

				if (mCustomer != null) {
                    // Joins the contract names with commas and no trailing separator, e.g. [A, B,
                    // C] gives "A,B,C", and formats the result into the prompt.
                    if (SelectType == CONTRACT_SELECT) {
                        StringBuffer mConrtactName = new StringBuffer();
                        if (mCustomer.getContractNames() != null && mCustomer.getContractNames().size() > 0){
                            for (int i = 0; i < mCustomer.getContractNames().size(); i++) {
                                if (i == mCustomer.getContractNames().size() - 1){
                                    mConrtactName.append(mCustomer.getContractNames().get(i));
                                }else {
                                    mConrtactName.append(mCustomer.getContractNames().get(i) + ",");
                                }
                            }
                        }
                        mConfirmDialog.setMessageText(String.format(getString(R.string.market_oppo_select_the_prompt), mConrtactName.toString()));
                    } else if (SelectType == CHANCE_SELECT) {
                        StringBuffer mChanceName = new StringBuffer();
                        if (mCustomer.getOppoNames() != null && mCustomer.getOppoNames().size() > 0){
                            for (int i = 0; i < mCustomer.getOppoNames().size(); i++) {
                                if (i == mCustomer.getOppoNames().size()-1){
                                    mChanceName.append(mCustomer.getOppoNames().get(i));
                                }else {
                                    mChanceName.append(mCustomer.getOppoNames().get(i) + ",");
                                }
                            }
                        }
                        mConfirmDialog.setMessageText(String.format(getString(R.string.market_contract_select_the_prompt), mChanceName.toString()));
                    }else if (SelectType == 3){
						mConfirmDialog.setMessageText(String.format(getString(R.string.market_contract_select_the_prompt), mOpponame));
					}
					mConfirmDialog.setShowConfirm(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mConfirmDialog.dismiss();
							// The result is sent only once the user confirms in the dialog.
							returnResult(item, position - 1, false);
						}
					});
					// The dialog appears only when there is something to warn about: a contract
					// name, an opportunity name or a non-empty mOpponame. Otherwise the tap
					// returns the item at once.
					if ((mCustomer.getContractNames() != null && mCustomer.getContractNames().size() > 0) ||
							(mCustomer.getOppoNames() != null && mCustomer.getOppoNames().size() > 0) ||
							StringUtils.hasLength(mOpponame)){
						mConfirmDialog.show();
					}else {
						returnResult(item, position - 1, false);
					}
				} else {
					returnResult(item, position - 1, false);
				}
			} else {
				returnResult(item, position - 1, false);
			}
			// Runs right after the tap is handled, even while the confirm dialog is still open.
			mAdapter.setClickSearch(false);
			Log.d("===tag===","============onitemclick=======");
		}
	}

	/**
	 * Builds and returns the result only when multi-select is off or the item was just created
	 * (isNew). In CONTACT multi-select mode a tap only moves the highlight. refreshSelect runs in
	 * both cases, even right after finish. onItemClick passes the tapped position minus one, and
	 * onActivityResult passes -1.
	 */
	private void returnResult(BusinessData item, int position, boolean isNew) {
		if (item != null) {
			if (!mIsShowSelect || isNew) {
				Intent intent = new Intent();
				intent.putExtra("itemid", item.getId());
				intent.putExtra("itemname", item.getName());
				// A contact picked without a parent customer also carries its own customer id and
				// name back to the caller.
				if (Common.Module.CONTACT.getName().equals(module) && this.parentId == null) {
					intent.putExtra("customerId", item.getCust_id());
					intent.putExtra("customerName", item.getCustomerName());
				}
				ViewHelper.retractKeyboard(this);
				intent.putExtra("module", module);
				// For CONTRACT, the caller's own itemName extra is echoed back unchanged.
				if (String.valueOf(Common.Module.CONTRACT.getName()).equals(module)) {
					intent.putExtra("itemName", getIntent().getStringExtra("itemName"));
				}
				// A picked opportunity also carries its customer, sales amount and finish date.
				if (String.valueOf(Common.Module.opportunity.getName()).equals(module)) {
					intent.putExtra("custId", item.getCustId());
					intent.putExtra("custName", item.getCustName());
					intent.putExtra("salesAmount", item.getSalesAmount());
					intent.putExtra("finishDate", item.getFinishDate());
				}
				setResult(RESULT_OK, intent);
				finish();
			}
			refreshSelect(position);
		}
	}

	private void refreshSelect(int position) {
		mAdapter.setSelectPosition(position);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onTvLeftClick() {
		ViewHelper.retractKeyboard(this);
		finish();
	}

	/**
	 * Handles the add icon. Only CUSTOMER and CONTACT can create a record here, each behind a
	 * permission check that shows a toast and stops when the user lacks add rights. Every other
	 * module returns without doing anything.
	 */
	@Override
	protected void onTvRightNextClick() {
		Intent intent = new Intent();
		int requestCode = 0;

		if (String.valueOf(Common.Module.CUSTOMER.getName()).equals(module)) {
			boolean pri = DataUtils.isPrivileged("Customer", "add", DataUtils.getUserId());
			if (!pri) {
				Utils.showToast("没有新增客户的权限");
				return;
			}
			intent.setClass(BusinessSearchActivity.this, CustomerCreateActivity.class);
			intent.putExtra("isAddOppoDialog", false);
			requestCode = CUSTOMER;
		} else if (String.valueOf(Common.Module.CONTACT.getName()).equals(module)) {
			boolean pri = DataUtils.isPrivileged("Contact", "add", DataUtils.getUserId());
			if (!pri) {
				Utils.showToast("没有新增联系人的权限");
				return;
			}
			intent.setClass(BusinessSearchActivity.this, CustomerContactCreateActivity.class);
			intent.putExtra("isAddOppoDialog", false);
			// When the list is scoped to a customer, the new contact is pre-filled with that
			// customer.
			if (!TextUtils.isEmpty(parentId)) {
				intent.putExtra("customerId", parentId);
				intent.putExtra("customerName", parentName);
			}
			requestCode = CONTACT;
		} else if (String.valueOf(Common.Module.TRAIL.getName()).equals(module)) {
			return;
		} else if (String.valueOf(Common.Module.opportunity.getName()).equals(module)) {
			return;
		} else {
			return;
		}

		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (data != null && data.getStringExtra("id") != null) {
			BusinessData item = new BusinessData();
			item.setId(data.getStringExtra("id"));
			item.setName(data.getStringExtra("name"));
			if (Common.Module.CONTACT.getName().equals(module)) {
				item.setCust_id(data.getStringExtra("customerId"));
				item.setCustomerName(data.getStringExtra("customerName"));
			}
			returnResult(item, -1, true);
		} else {
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setRefreshing(true);
				}
			}, 300l);
		}

	}

	/**
	 * Empties the shown list before the first-page request, so old rows don't stay visible while a
	 * search loads.
	 */
	private void clearAndLoadData() {
		if (businessList != null) {
			businessList.clear();
		}
		mAdapter.notifyDataSetChanged();
		loadData(true);
	}

	/**
	 * Loads one page for the current module. With isFresh it asks for page 1 and replaces
	 * businessList; otherwise it asks for page currentPage + 1 and appends. Any earlier request
	 * handle is cancelled and dropped before the new request is made.
	 */
	public void loadData(final boolean isFresh) {
		if (businessesRequestResult != null) {
			businessesRequestResult.cancle();
			businessesRequestResult = null;
		}
		listView.showLoading(null);

		Map params = new HashMap<String, Object>();
		List<Filters> filterslist = new ArrayList<Filters>();
		// Search text becomes a TEXT filter on compName for TRAIL and on name for every other
		// module. The filters parameter is sent as JSON only when the list is non-empty.
		if (!TextUtils.isEmpty(itemname)) {
			Filters cusName = new Filters();
			cusName.setType(Common.CustomItemType.TEXT.getValue());
			cusName.setValues(itemname);
			if (Common.Module.TRAIL.getName().equals(module)) {
				cusName.setFilter("compName");
			} else {
				cusName.setFilter("name");
			}
			filterslist.add(cusName);
		}
		params.put("CONSTANT_OWNERID", employeeId == null ? "" : "" + employeeId);
		// e.g. with currentPage 2 a pull-up sends curpage "3", while a fresh load always sends
		// "1".
		params.put("curpage", isFresh ? "1" : "" + (currentPage + 1));

		getIntent().getStringExtra("custId");
		// The customers action is the default, used for CUSTOMER and for any module not matched
		// below.
		int action = R.string.action_getCustomers;
		if (String.valueOf(Common.Module.CONTACT.getName()).equals(module)) {
			action = R.string.action_contact_listView;
			// Contacts are scoped to parentId when it is given; otherwise they are requested with
			// the batch flag.
			if (this.parentId != null) {
				params.put("custId", this.parentId); // parent (customerId)
			} else {
				params.put("batch", "batch");
			}
			// Contacts and opportunities send the search text as a plain name parameter instead.
			// The filter list is cleared, so no filters parameter goes out.
			if (!TextUtils.isEmpty(itemname)) {
				params.put("name", itemname);
				filterslist.clear();
			}
			if (isTaskModule) {
				params.put("schedule", "schedule");
			}
		} else if (String.valueOf(Common.Module.TRAIL.getName()).equals(module)) {
			action = R.string.action_trail_list;
		} else if (String.valueOf(Common.Module.opportunity.getName()).equals(module)) {
			action = R.string.action_oppo_list;
			if (this.parentId != null) {
				params.put("custId", this.parentId); // parent (customerId)
			}
			if (!TextUtils.isEmpty(itemname)) {
				params.put("name", itemname);
				filterslist.clear();
			}
			params.put("getOpportunityByContract", getIntent().getBooleanExtra("getOpportunityByContract", false));
		} else if (String.valueOf(Common.Module.MARKET_ACT.getName()).equals(module)) {
			action = R.string.action_market_act_req;
			// Marketing activities are filtered by the caller's customer id and, when one was
			// passed in, by createDate.
			params.put("cust_id", customerId);
			if (!TextUtils.isEmpty(createDate)) {
				params.put("createDate", createDate);
			}
		}
		if (filterslist.size() > 0) {
			String filterStr = new Gson().toJson(filterslist);
			params.put("filters", filterStr);
		}

		businessesRequestResult = HttpRequestProxy.getInstance().request(
				new TypeToken<Result<PageList<BusinessData>>>() {
				}.getType(), action, params, new SubRequestCallback<PageList<BusinessData>>() {

					@Override
					public void success(PageList<BusinessData> result) {
						// A fresh page replaces the list. A later page is appended only when it
						// has items, and it becomes the list if none exists yet.
						if (isFresh) {
							businessList = result.getItems();
						} else {
							if (result.getItems() != null && result.getItems().size() > 0) {
								if (businessList != null) {
									businessList.addAll(result.getItems());
								} else {
									businessList = result.getItems();
								}
							}
						}
						showData(businessList);
						listView.showEmpty(null);
						listView.onRefreshComplete(true);
						// Page numbers come from the server rather than being counted locally, so
						// the next pull-up asks for the page after the one actually returned.
						currentPage = result.getCurrentPage();
						totalPage = result.getTotalPages();
						ListUtil.setListCanLoadMore(listView, totalPage, currentPage);
					}

					@Override
					public void responseError(int status, String message) {
						// Both failure paths end the refresh and show the error view, whose click
						// retries from page one.
						listView.onRefreshComplete();
						listView.showError(null);
					}

					@Override
					public void serverFailure(RetrofitError retrofitError) {
						listView.onRefreshComplete();
						listView.showError(null);
					}

				}, true);
	}

	private void showData(List<BusinessData> businesslist) {
		// Creates an adapter with the short constructor only if none exists; onCreate normally
		// sets one first.
		if (mAdapter == null) {
			mAdapter = new BusinessSearchAdapter(this);
			listView.setAdapter(mAdapter);
		}
		mAdapter.refreshItems(businesslist);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			ViewHelper.retractKeyboard(this);
			// The search text is read only when the button is pressed, not as it is typed.
			itemname = xSearch.getText().toString().trim();
			clearAndLoadData();
			mAdapter.setClickSearch(true);
			break;
		case R.id.select_customer_btn:
			if (mAdapter != null) {
				// Returns the adapter's marked contact. With nothing marked, the screen finishes
				// with RESULT_OK and no data.
				BusinessData item = mAdapter.getCurrentSelectCustomer();
				if (item != null) {
					handleDataBack(item);
				} else {
					setResult(RESULT_OK, null);
					finish();
				}
			}
			break;
		}
	}

	/**
	 * Sends back the same id, name, module and customer extras as returnResult, without the
	 * contract or opportunity extras, then finishes.
	 */
	private void handleDataBack(BusinessData item) {
		Intent intent = new Intent();
		intent.putExtra("itemid", item.getId());
		intent.putExtra("itemname", item.getName());
		if (Common.Module.CONTACT.getName().equals(module) && this.parentId == null) {
			intent.putExtra("customerId", item.getCust_id());
			intent.putExtra("customerName", item.getCustomerName());
		}
		ViewHelper.retractKeyboard(BusinessSearchActivity.this);
		intent.putExtra("module", module);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.task_select_parent;
	}

	@Override
	protected void onStop() {
		// Cancels the pending request when the screen stops, as loadData does before each new
		// request.
		if (businessesRequestResult != null) {
			businessesRequestResult.cancle();
			businessesRequestResult = null;
		}
		super.onStop();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads page one; pull-up appends the next page.
		mAdapter.setClickSearch(true);
		loadData(true);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}
}
