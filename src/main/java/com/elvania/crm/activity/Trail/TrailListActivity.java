/*
 * Shows a paged, sortable, filterable list of trail records from the server and lets the user
 * check rows to delete or transfer them. On startup it fetches the filter definitions first, and
 * only their success sets up the title and starts the first page load, so the list depends on that
 * call. Every reload goes through loadData. It builds request parameters from the owner scope
 * (mType), the sort header and its direction tag, and the filter items, then merges the results
 * into mDatas, which the adapter shares. Child screens report back through onActivityResult, and
 * delete or transfer outcomes arrive as messages on mHandler, which clear the list and reload it.
 */
package com.elvania.crm.activity.Trail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.activity.XCommonEmpActivity;
import com.elvania.crm.activity.vcard.Camera2Activity;
import com.elvania.crm.activity.vcard.CameraActivity;
import com.elvania.crm.adapter.trail.TrailListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.listener.Count.FilterSuerListener;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.SelEmpSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.ContactUtils;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.util.trail.TrailRequestUtil;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.multichoice.MultiChoiceUIListener;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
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

public class TrailListActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, 
		View.OnClickListener, SwipeLayoutAdapter.ItemClickListener<TrailInfo>,
		XCommonBottom.OnModuleUserListener, MultiChoiceUIListener, FilterSuerListener, SearchDataSetAccessible<Employee>, SelEmpSetAccessible {
	
	public static final int REQUEST_ADD_SCAN = 2;
	Logger logger = LoggerFactory.getLogger(TrailListActivity.class);
	/**
	 * Owner scopes held in mType. The center menu also uses a third value, 60, for a picked set of
	 * employees, which getLoadDataParamsField turns into queryOwnerIds.
	 */
	private final int TYPE_ALL = 1;
	private final int TYPE_MINE = 2;
	
	private ViewGroup rootView;
	private PullToRefreshListView mList;
	private View mailCenterBottomCommon;
	private View mailCenterBottomAction;

	private View sortHead;
	private TextView tvSortCreate;
	private TextView tvSortUpdate;
	private View filterBtn;
	private NormalListPopupWindow centerPopupWindow;
	
	private TrailListAdapter mAdapter;
	/**
	 * mCurpage is the last page the server reported. A pull-up asks for mCurpage + 1, and both
	 * counters are overwritten from each successful response.
	 */
	int mCurpage = 1;
	int totalPage = 1;
	/**
	 * Backing list handed to mAdapter through setItems. loadData appends to it and
	 * clearAndLoadData empties it, so row positions in onItemClick index into this list.
	 */
	private List<TrailInfo> mDatas = new ArrayList<TrailInfo>();
	
	private XCommonBottom bottomBar;
	private BaseEmptyView emptyView;
	private RequestResult<PageList<TrailInfo>> customersRequestResult;
	private RequestResult<List<CustomItem>> customerItemsRequestResult;
	
	/**
	 * Server orderBy value. As onClick sets them, createdDate pairs with the tvSortUpdate header
	 * and statusName pairs with tvSortCreate.
	 */
	private String sortType = "createdDate";
	/**
	 * Filter text that FilterUtil produces as a side effect of building the list parameters; it is
	 * later handed to the search screen.
	 */
	private String filtersString;
	private List<FilterItem> filterItems;
	private NormalListPopupWindow rightPopupWindow;
	private List<PopModel> addMenuItems;
	private TextView btnDel;
	private View btnTransfer;
	String selectedCustIds;
	private Context mContext;
	
	/**
	 * Starts on the user's own records; showMenu and the 7003 result change it.
	 */
	private int mType = TYPE_MINE;
	private ArrayList<Employee> selEmpList = new ArrayList<Employee>();

	/**
	 * Single-element array that loadPopData reads at index 0 to decide whether the employee-pick
	 * entry is offered; onCreate replaces it.
	 */
	private Boolean[] managerPrivilege = new Boolean[]{false};
	public static final String TRAIL_ID = "trail_id";

	public TrailListActivity() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		// employeeId is an inherited field. It is passed to the adapter, used for the delete and
		// transfer privilege checks and the ownership test, and onModuleUser can replace it later.
		employeeId = DataUtils.getModuleEmpId(Common.ModuleName.LEADS);
		managerPrivilege = CustomerUtil.getManagermanagerPrivilege(com.elvania.crm.data.constant.Common.Module.TRAIL);
		// Starts the filter-definition request; its success callback is what calls initTitle and
		// the first loadData.
		loadFilterData();
		mContext = this;
	}
	
	@Override
	protected List<String> getActionsLocal() {
		// Broadcast actions this screen listens for; onBroadcastReceive answers each one with a
		// full reload.
		List<String> actions = new ArrayList<String>();
		actions.add("com.action.trail_info_remove");
		actions.add("com.action.trail.info.update");
		actions.add("com.action.trail_info_tranfers");
		return actions;
	}
	
	protected void onBroadcastReceive(String action, Bundle extras) {
		// A removal, update or transfer broadcast drops all rows and fetches page one again, so no
		// stale entry stays on screen.
		if("com.action.trail_info_remove".equals(action) || "com.action.trail.info.update".equals(action)
			|| "com.action.trail_info_tranfers".equals(action)) {
			clearAndLoadData();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled child screen leaves the list as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Result of the filter screen launched from onClick. A returned list replaces
			// filterItems through sureOnclick, which ignores an empty list.
			case 10002:
				if (data == null) return;
				Serializable ss = data.getSerializableExtra("data");
				if (null == ss) return;
				sureOnclick((ArrayList<FilterItem>) ss);
				break;
			case 7003: //多选列表选人
				// The picked employees come from selEmpBundle, filled through setEmpBundle, not
				// from the result intent. If it holds nothing, the earlier selection is kept but
				// the scope still switches to 60.
				if (null != selEmpBundle && null != selEmpBundle.getSerializable("sel_data")) {
					selEmpList.clear();
					selEmpList.addAll((ArrayList<Employee>) selEmpBundle.getSerializable("sel_data"));
				}
				mType = 60;
				clearAndLoadData();
				getTopbarTitle().setText(OppoUtil.getEmployeesName(selEmpList));
				break;
			// Return from the create screen started by toCustomerCreateActivity; page one is
			// reloaded.
			case 40005:
				loadData(true);
				break;
			case 40014:
				ArrayList<?> tags = (ArrayList<?>) data.getSerializableExtra("tags");
				loadData(true);
				break;
			// Transfer target chosen on the contacts screen. The employees are read from
			// searchDataSetHolder, which toContactsActivity cleared before launch, and the rows
			// currently checked in the adapter are sent with them. mHandler then handles 100000 or
			// 100001.
			case 40001:
				if (data != null) {
					List<Employee> selectedEmployees = getSelectedDataSet();
					if (selectedEmployees != null) {
						showDialog();
						List<TrailInfo> selecteds=mAdapter.getSelectedItems();
						TrailRequestUtil.transferCustomer(TrailListActivity.this,  mHandler,selecteds, DataUtils.employeeListToString(selectedEmployees), String.valueOf(employeeId));
					}
				}
				break;
			}
		}
	}

	private void initTitle() {
		// The add button appears if the user may either add or scan; getAddMenus then offers only
		// the entries each privilege allows.
		boolean canAdd = DataUtils.isPrivileged("Leads", "add", DataUtils.getUserId());
		boolean canScan = DataUtils.isPrivileged("Leads", "scan", DataUtils.getUserId());

		if (canAdd || canScan) {
			setTvRightNextDraw(R.mipmap.common_add);
		}
		
		getTopbarTitle().setText(com.sytalin.saas.icrm.R.string.trail_mine);
		this.getBtnCenter().setVisibility(View.VISIBLE);
		this.getBtnCenter().setImageResource(R.mipmap.customer_filter_down_new);
	}

	@Override
	protected void findView() {
		super.findView();
		rootView = (ViewGroup) findViewById(R.id.root_view);

		mList = (PullToRefreshListView) findViewById(R.id.customer_list);
		mList.setDefaultEmptyView();
		mList.getRefreshableView().setCacheColorHint(0);
				// The adapter is built over mDatas itself, and notifyDataSetChanged later hands it
				// the same list.
				mAdapter = new TrailListAdapter(this, mDatas, this, employeeId);
				mAdapter.setUIListener(this);
				mList.setAdapter(mAdapter);
		btnDel = (TextView) findViewById(R.id.btn_customer_del);
		btnDel.setVisibility(View.VISIBLE);
		btnTransfer = findViewById(R.id.btn_customer_transfer);
		btnTransfer.setVisibility(View.VISIBLE);
		
		bottomBar = (XCommonBottom) findViewById(R.id.customer_bottom_bar);
		// The bottom bar reports owner changes back through onModuleUser.
		bottomBar.initData(this, Common.ModuleName.LEADS, rootView, this);
		
		mailCenterBottomCommon = findViewById(R.id.common_bottom_normal);
		mailCenterBottomAction = findViewById(R.id.common_bottom_action);
		
		sortHead = findViewById(R.id.sort_header);
		sortHead.setVisibility(View.VISIBLE);
		tvSortUpdate = (TextView) findViewById(R.id.sort_header_update);
		tvSortCreate = (TextView) findViewById(R.id.sort_header_create);
		tvSortCreate.setText(getString(R.string.trail_status));
		tvSortUpdate.setText(getString(R.string.create_time));
		// Marks the creation-time header as active, matching the default sortType of createdDate.
		ContactUtils.changeSelectedStuts(tvSortUpdate, tvSortCreate);

		filterBtn = findViewById(R.id.search_filter_layout);
		filterBtn.setVisibility(View.VISIBLE);
		
		emptyView = (BaseEmptyView) findViewById(R.id.emptyview);
	}

	protected void setListener() {
		super.setListener();
		// Pulling starts disabled. After each page arrives, ListUtil.setListCanLoadMore gets the
		// page counts and settles whether more can be loaded.
		mList.setMode(PullToRefreshBase.Mode.DISABLED);
		mList.setOnRefreshListener(this);
		btnDel.setOnClickListener(this);
		btnTransfer.setOnClickListener(this);
		
		findViewById(R.id.ll_search).setOnClickListener(this);
		findViewById(R.id.sort_header_create_layout).setOnClickListener(this);
		findViewById(R.id.sort_header_update_layout).setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		// The screen-level error view retries the filter-definition call, because the list load
		// only starts after that call succeeds.
		emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
			
			@Override
			public void onErrorViewClick(BaseEmptyView emptyView) {
				TrailListActivity.this.emptyView.showLoading();
				loadFilterData();
			}
		});
		// The list's own error view retries page one only.
		mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
			
			@Override
			public void onErrorViewClick(BaseEmptyView emptyView) {
				loadData(true);
			}
		});
	}

	@Override
	public void showMultiChoiceUI(int selectedPosition) {
		// Shows the action bar first, because the scrolling below keeps the checked row clear of
		// it.
		showBottomAction(true);
		ListView listView = mList.mRefreshableView;
		int lastPos = listView.getLastVisiblePosition();
		// Scrolls when the checked row is one of the two rows just above the last visible one.
		// Example: with 15 last visible in a 30-row adapter, checking 14 scrolls to position 9 at
		// offset -240 from the top.
		if ((selectedPosition == lastPos - 2 || selectedPosition == lastPos - 1) &&
			 selectedPosition != listView.getAdapter().getCount() - 3) {
			listView.smoothScrollToPositionFromTop(selectedPosition - 5, -240);
		}
		// The row three from the adapter's end gets its own, larger scroll: with 20 rows, checking
		// 17 scrolls to position 11 at offset -440.
		if(selectedPosition == listView.getAdapter().getCount() - 3) {
			listView.smoothScrollToPositionFromTop(selectedPosition - 6, -440);
		}
	}

	@Override
	public void dismisMultiChoiceUI() {
		showBottomAction(false);
	}
	
	@Override
	public void onBackPressed() {
		// Back is consumed in order: first by the bottom bar when hideEmpList returns true, then
		// by clearing checked rows, and only after that does the screen close.
		if(bottomBar != null && bottomBar.hideEmpList()) {
			bottomBar.hideEmpList(); 
		}else if(mAdapter != null && mAdapter.getCheckedItemCount() > 0) {
			mAdapter.unCheckAllItems();
		}else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onAllItemChecked() {
	}
	
	@Override
	public void onNotAllItemChecked(int checkedItemCount) {
	}

	@Override
	public void sureOnclick(List data) {
		// A null or empty list keeps the current filters and does not reload.
		if (data != null && data.size() > 0) {
			filterItems = data;
			clearAndLoadData();
		}
	}
	
	private void clearAndLoadData() {
		// Unchecks and empties the rows before the request, so the adapter never shows old rows
		// under a new sort, filter or scope; loadData(true) then fetches page one.
		mAdapter.unCheckAllItems();
		if (mDatas != null) {
			mDatas.clear();
		}
		notifyDataSetChanged(mDatas, true);
		loadData(true);
	}

	@Override
	protected void onTvLeftClick() {
		onBackPressed();
	}

	@Override
	protected void onTvRightNextClick() {
		showAddMenus();
	}

	protected void onBtnCenterClick() {
		MobclickAgent.onEvent(this, "l_Choice");
		showMenu();
	}

	private void showAddMenus() {
		
		final List<PopModel> menus = getAddMenus();
		rightPopupWindow = PopupWindowFactory.createNormalListPopupWindow(this, getCommonBar(), menus);
		rightPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Entries are told apart by icon resource, because getAddMenus may hold either
				// entry, both or neither, depending on privileges.
				int icon = menus.get(position).getIconRes();
				Intent intent;
				if(icon == R.mipmap.contact_white) {
					MobclickAgent.onEvent(TrailListActivity.this, "l_Manual_entry");
					toCustomerCreateActivity();
				} else if(icon == R.mipmap.scan_white) {
					MobclickAgent.onEvent(TrailListActivity.this, "l_Business_card_scanning");
					// Camera2Activity is used from API 21 up, where the camera2 API exists; older
					// devices get CameraActivity.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						intent = new Intent(TrailListActivity.this, Camera2Activity.class);
					} else {
						intent = new Intent(TrailListActivity.this, CameraActivity.class);
					}
					intent.putExtra("type", 14);
					startActivity(intent);
				}
				rightPopupWindow.dismiss();
			}
		});
	}
	
	private List<PopModel> getAddMenus() {
		// Built once per activity and then reused, so the add and scan privileges are read only on
		// the first opening of the menu.
		if (addMenuItems != null) {
			return addMenuItems;
		}
		addMenuItems = new ArrayList<PopModel>();
		boolean canAdd = DataUtils.isPrivileged("Leads", "add", DataUtils.getUserId());
		boolean canScan = DataUtils.isPrivileged("Leads", "scan", DataUtils.getUserId());
		if (canAdd) {
			addMenuItems.add(new PopModel(getResources().getString(com.sytalin.saas.icrm.R.string.add_trail), R.mipmap.contact_white));
		}
		if (canScan) {
			addMenuItems.add(new PopModel(getResources().getString(com.sytalin.saas.icrm.R.string.contacts_add_contacts_scan), R.mipmap.scan_white));
		}
		return addMenuItems;
	}
	
	private void toCustomerCreateActivity() {
		Intent intent = new Intent(this, TrailCreateActivity.class);
		intent.putExtra("employeeId", DataUtils.getUserId());
		// Request code 40005 makes onActivityResult reload page one when creation returns OK.
		startActivityForResult(intent, 40005);
	}
	
	private void notifyDataSetChanged(List<TrailInfo> datas, boolean clear) {
		// Resets the list's loading or error state before handing over the rows; a clear also
		// drops checked rows. Each call resends employeeId so the adapter matches the current
		// owner.
		mList.showEmpty(null);
		if(clear) {
			mAdapter.unCheckAllItems();
		}
		mAdapter.setItems(datas);
		mAdapter.setEmployeeId(employeeId);
	}
	
	private void showBottomAction(boolean shouldShow) {
		if(shouldShow) {
			bottomBar.setVisibility(View.VISIBLE);
			// Swaps the normal and action bars only when the action bar is not already in the
			// target state, so repeated calls leave the views untouched.
			if (mailCenterBottomAction.getVisibility() != View.VISIBLE) {
				mailCenterBottomCommon.setVisibility(View.GONE);
				mailCenterBottomAction.setVisibility(View.VISIBLE);
			}
		} else {
			bottomBar.setVisibility(View.GONE);
			if(mailCenterBottomAction.getVisibility() != View.GONE) {
				mailCenterBottomCommon.setVisibility(View.VISIBLE);
				mailCenterBottomAction.setVisibility(View.GONE);
			}
		}
	}

	public static void toTrailDynamicActivity(TrailInfo trailInfo, Context context) {
		// A null record opens nothing. The context must be an Activity, because it is cast to
		// start the detail screen for a result under 40003.
		if (trailInfo == null) return;
		Intent intent = new Intent(context, TrailHomePageActivity.class);
		intent.putExtra("custId", String.valueOf(trailInfo.getId()));
		intent.putExtra("custName", String.valueOf(trailInfo.getName()));
		intent.putExtra("dataSource", trailInfo.getDataSource());
		((Activity)context).startActivityForResult(intent, 40003);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Hides the soft keyboard before each child screen this activity starts for a result.
		ViewHelper.retractKeyboard(this);
		super.startActivityForResult(intent, requestCode);
	}

	private String getSelectedCustIdsStr() {
		StringBuilder builder = new StringBuilder();
		List<TrailInfo> list = mAdapter.getSelectedItems();
		// Joins the ids of the checked rows with commas, but stops at the first row that
		// DataUtils.isSharedCustomer flags for employeeId. In that case it shows a toast and
		// returns an empty string, so no transfer starts.
		for(TrailInfo customerInfo : list) {
			if(!DataUtils.isSharedCustomer(employeeId, customerInfo.getOwnerId())) {
				builder.append(customerInfo.getId().toString());
				builder.append(",");
			}else {
				showToast(R.string.trail_tip_common_not_your);
				return "";
			}
		}
		String str = builder.toString();
		// Drops the trailing comma: ids 5 and 9 build "5,9," and return "5,9". With no checked
		// rows the result is empty.
		if(!TextUtils.isEmpty(str)) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_customer_del:
			// Delete and transfer privileges are checked against employeeId, the current module
			// owner, while add and detail use the signed-in user id.
			boolean canDel = DataUtils.isPrivileged("Leads", "delete", employeeId);
			if(canDel) {
				delTrail();
			} else {
				Utils.showToast("没有删除权限");
			}
		
			break;
		case R.id.btn_customer_transfer:
			// The id string only gates the transfer; the transfer itself later sends the adapter's
			// checked rows.
			selectedCustIds = getSelectedCustIdsStr();
			if(TextUtils.isEmpty(selectedCustIds)) {
				return;
			}
			transfer();
			break;
		case R.id.ll_search:
			MobclickAgent.onEvent(this, "l_search");
			intent = new Intent(this, SearchNetWorkActivity.class);
			intent.putExtra("search_type", 10009);
			// The search screen gets the owner id and the filter text last built by
			// getLoadDataParamsField.
			intent.putExtra("search_id", employeeId);
			intent.putExtra("filter", filtersString);
			startActivityForResult(intent, 40004);
			break;
		case R.id.search_filter_layout:
			MobclickAgent.onEvent(this, "l_screen");
			intent = new Intent(this, FilterActivity.class);
			intent.putExtra("type", 10000);
			// The current filters are passed in so the filter screen starts from them; its result
			// comes back under 10002.
			if (filterItems != null) {
				intent.putExtra("data", (ArrayList<FilterItem>) filterItems);
			}
			intent.putExtra("module", Common.Module.TRAIL.getName());
			startActivityForResult(intent, 10002);
			break;
		case R.id.sort_header_create_layout:
			// Each sort header sets its orderBy value, marks itself selected and reloads page one.
			MobclickAgent.onEvent(this, "l_Follow_up_status");
			sortType = "statusName";//跟进状态
			ContactUtils.changeSelectedStuts(tvSortCreate, tvSortUpdate);
			clearAndLoadData();
			break;
		case R.id.sort_header_update_layout:
			MobclickAgent.onEvent(this, "l_Creation_time");
			sortType = "createdDate";
			ContactUtils.changeSelectedStuts(tvSortUpdate, tvSortCreate);
			clearAndLoadData();
			break;
		default:
			break;
		}
	}
	
	private void delTrail() {
		final List<TrailInfo> delDates = mAdapter.getSelectedItems();
		// The delete is sent only after the dialog is confirmed. mHandler handles success and
		// failure as 100002 and 100003.
		if(delDates != null) {
			final ConfirmDialog confirmDialog = new ConfirmDialog(this);
			confirmDialog.setMessageText(getString(R.string.trail_tip_delete_message));
			confirmDialog.setShowConfirm(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					TrailRequestUtil.delTrail(delDates, TrailListActivity.this.employeeId, mHandler);
				}
			});
			confirmDialog.show();
		}
	}
	
	////////////////////////////////////////////////// CONTACT_SEARCH /////////////////////////////////////////
	private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();
	private final int MSG_LOAD_LOACAL_DATA_SUCCESS = 1;
	private final int MSG_LOAD_LOACAL_DATA_FAILED = 3;
		
	/**
	 * Created on the activity's thread, so messages posted by the request utilities update views
	 * here. Codes 100000 and 100002 dismiss the progress dialog and reload page one; 100001 and
	 * 100003 only dismiss it, and 100003 also shows a failure toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_LOACAL_DATA_SUCCESS:
				dismissDialog();
				notifyDataSetChanged(mDatas, true);
				break;		
			case MSG_LOAD_LOACAL_DATA_FAILED: {
				// The failed local-load message falls back to a server reload of page one.
				loadData(true);
			}
			break;	
			case 100000:
				dismissDialog();
				clearAndLoadData();
				break;
			case 100001:
				dismissDialog();
				break;
			case 100002://删除成功
				Utils.showToast(R.string.trail_del_success);
				dismissDialog();
				clearAndLoadData();
				break;
			case 100003://删除失败
				Utils.showToast(R.string.trail_del_fail);
				dismissDialog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public List<Employee> getFilterDataSet() {
		// These accessors expose searchDataSetHolder through SearchDataSetAccessible; the 40001
		// branch of onActivityResult reads its selected set.
		return searchDataSetHolder.getFilterDataSet();
	}

	@Override
	public void setFilterDataSet(List<Employee> filterDataSet) {
		searchDataSetHolder.setFilterDataSet(filterDataSet);
	}

	@Override
	public List<Employee> getSelectedDataSet() {
		return searchDataSetHolder.getSelectedDataSet();
	}

	@Override
	public void setSelectedDataSet(List<Employee> selectedDataSet) {
		searchDataSetHolder.setSelectedDataSet(selectedDataSet);
	}

	@Override
	public void clear() {
		searchDataSetHolder.clear();
	}
	private void toContactsActivity() {
		// Clears earlier picks, so the 40001 result sees only the employees chosen on this visit.
		searchDataSetHolder.clear();
		Intent intent = new Intent(this, ContactsActivity.class);
		intent.putExtra("module", Common.Module.TRAIL.getValue());
		intent.putExtra("radio", true);
		startActivityForResult(intent, 40001);
	}

	private void transfer() { //转移客户
		// Checked against employeeId; without the privilege only a toast is shown and no screen
		// opens.
		boolean canTransfer = DataUtils.isPrivileged("Leads", "transfer", employeeId);
		if(canTransfer) {
			toContactsActivity();
		} else {
			Utils.showToast("没有转移权限");
		}
	}
	
	private Map<String, String> getLoadDataParamsField(boolean resetPage) {
		Map<String, String> params = new HashMap<String, String>();
		// Page one on a reset; otherwise the page after the last one the server reported. With
		// mCurpage 2, a pull-up asks for curpage 3.
		if (resetPage) {
			params.put("curpage", String.valueOf(1));
		}else {
			params.put("curpage", String.valueOf(mCurpage + 1));
		}
		
		// Scope 60 limits results to the picked employees when their ids form a non-empty string.
		// TYPE_MINE limits them to the signed-in user, and TYPE_ALL adds no owner parameter.
		if(mType == 60) {
            //筛选下属数据
            String qIds = OppoUtil.getQueryOwnerIds(selEmpList);
            if (StringUtils.hasLength(qIds)) {
                params.put("queryOwnerIds", qIds);
            }
		} else if(mType == TYPE_MINE) {
			//我的线索	
			params.put("queryOwnerIds", DataUtils.getUserId() + "");
		}	
		params.put("orderBy", sortType);


		// Direction comes from whichever sort header is selected. A tag stored under that view's
		// own id sends desc "1"; no tag sends "0".
		params.put("desc", (tvSortUpdate.isSelected() ? tvSortUpdate : tvSortCreate).getTag(
			(tvSortUpdate.isSelected() ? tvSortUpdate : tvSortCreate).getId()) == null ? "0" : "1");

		// FilterUtil adds the filter parameters to params and returns the text kept in
		// filtersString for the search screen.
		filtersString = FilterUtil.getFilterList(filterItems, params);
		return params;
	}
	
	private void loadData(final boolean resetPage) {
		mList.showLoading(null);
		// Any request still in flight is cancelled first, so only the latest parameters can fill
		// the list.
		if (customersRequestResult != null) {
			customersRequestResult.cancle();
			customersRequestResult = null;
		}

		Map<String, String> params = getLoadDataParamsField(resetPage);
		customersRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<PageList<TrailInfo>>>(){}.getType(), R.string.action_trail_list, params,
				new SubRequestCallback<PageList<TrailInfo>>() {
					@Override
					public void success(PageList<TrailInfo> result) {
						try {
							//完成更新
							mList.onRefreshComplete(true);
							if (result != null) {
								List<TrailInfo> mNewDatas = result.getItems();
								// Items are copied into a new list, so a null item list from the
								// server is handled as an empty page.
								List<TrailInfo> orgDatas = new ArrayList<TrailInfo>();
								if(mNewDatas != null) {
									for (TrailInfo trailInfo : mNewDatas) {
										orgDatas.add(trailInfo);
									}
								}
								// On a reset the old rows and checks go before merging; on a
								// pull-up they stay and the page is appended.
								if (resetPage) {
									mAdapter.unCheckAllItems();
									mDatas.clear();
								}
								// An empty page shows a no-data toast on a reset and a
								// no-more-data toast on a pull-up.
								if (orgDatas.size() == 0) {
									if (resetPage) {
										showToast(R.string.common_no_data_tips);
									}else {
										showToast(R.string.common_no_more_data);
									}
								}else {
									// New rows are compared by id string against what mDatas held
									// before this page, so a row seen earlier is not added twice.
									// Example: rows 1 and 2 plus a page of 2 and 3 leave 1, 2, 3.
									// Each added row is tagged with employeeId.
									ArrayList<String> orgIds = new ArrayList<String>();
									for (TrailInfo org : mDatas) {
										orgIds.add(org.getId().toString());
									}
									//判断去重
									for (TrailInfo org : orgDatas) {
										if (!orgIds.contains(org.getId().toString())) {
											org.setUserId(employeeId);
											mDatas.add(org);
										}
									}
								}
							}
						} catch (Exception e) {
							logger.error("Exception: " + Utils.getStackTrace(e));
						}finally {
							// The finally block hands the rows to the adapter even if merging
							// threw. It also takes the current and total page from the response,
							// so the next pull-up and the load-more state follow the server.
							if (TrailListActivity.this != null) {
								if (resetPage) {
									notifyDataSetChanged(mDatas,true);
									if (result != null) {
										mCurpage = result.getCurrentPage();
										totalPage = result.getTotalPages();
										ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);
									}
								}else {
									notifyDataSetChanged(mDatas,false);
									if (result != null) {
										mCurpage = result.getCurrentPage();
										totalPage = result.getTotalPages();
										ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);
									}
								}
							}
						}
					}

					@Override
					public void responseError(int code, String msg) {
						// Code 999666 also starts FunctionUpgradeTask with the server message; for
						// any code the list then shows its error view with the rows it already
						// had.
						if(code == 999666){
							new FunctionUpgradeTask(mContext,msg).execute();
						}
						if (TrailListActivity.this != null) {
							mList.onRefreshComplete();
							mList.showError(null);
							notifyDataSetChanged(mDatas, true);
						}
					}

					@Override
					public void serverFailure(RetrofitError error) {
						if (TrailListActivity.this != null) {
							mList.onRefreshComplete();
							mList.showError(null);
							notifyDataSetChanged(mDatas,true);
						}
					}
				}, true);
	}

	private void loadFilterData() {
		// Cancels an earlier filter-definition request, so a retry from the error view replaces
		// it.
		if (customerItemsRequestResult != null) {
			customerItemsRequestResult.cancle();
			customerItemsRequestResult = null;
		}

		Map<String, String> params = new HashMap<String, String>();
        params.put("isNew", "1");
		params.put("isLinkage", "1");
		
		customerItemsRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<CustomItem>>>(){}.getType(), R.string.action_trail_createSearchView, params,
				new SubRequestCallback<List<CustomItem>>() {
					@Override
					public void success(List<CustomItem> result) {
						emptyView.showContent();
						// Only once the definitions arrive are the title, the add button and the
						// default filterItems set up; page one is then requested with those
						// filters.
						initTitle();
						filterItems = FilterUtil.initFilterData(result,null,false);
						loadData(true);
					}

					@Override
					public void responseError(int code, String msg) {
						emptyView.showError();
                        if(code == 999666){
                            new FunctionUpgradeTask(mContext,msg).execute();
                        }
					}

					@Override
					public void serverFailure(RetrofitError err) {
						emptyView.showError();
					}
				}, true);
	}
	
	@Override
	public void onItemClick(View view, TrailInfo item, int position) {
		// Detail access is checked for the signed-in user. The row opens only when its position
		// lies within mDatas and the adapter's onItemClick returns false; a true return keeps the
		// tap inside the adapter.
		boolean canDetail = DataUtils.isPrivileged("Leads", "detail", DataUtils.getUserId());
		if(canDetail) {
			if(position >= 0 && position < mDatas.size() && !mAdapter.onItemClick(position)) {
				toTrailDynamicActivity(mDatas.get(position), this);
			}
		} else {
			Utils.showToast("没有查看详情权限");
			return;
		}
	}

	@Override
	public void onItemLongClick(View view, TrailInfo item, int position) {
		// Out-of-range positions are ignored; otherwise the adapter handles the long press.
		if(position >= 0 && position < mDatas.size()) {
			mAdapter.onItemLongClick(position);
		}
	}

	@Override
	public void onModuleUser(Long empl, String value, boolean type) {
		// Switches the owner whose records are shown and empties the adapter rows at once. A
		// reload follows only when type is true, so otherwise the list stays empty until another
		// load.
		employeeId = empl;
		if(mAdapter != null) {
			mAdapter.setEmployeeId(empl);
			mAdapter.setItems(null);	
		}
		if(type) {
			loadData(true);
		} 
	}

	/**
	 * Entry 60 sets mType and reloads only when the 7003 result arrives.
	 * Other entries reload only when they change the type.
	 */
	private void showMenu() {
		final List<PopModel> popModels = loadPopData();
		// Flips the center arrow to point up while the menu is open.
		this.getBtnCenter().setImageResource(R.mipmap.customer_filter_up_new);

		centerPopupWindow = PopupWindowFactory.createCenterListPopupWindow(this,
				this.getCommonBar(), popModels, getTopbarTitle().getText()
						.toString());
		centerPopupWindow.setTopCenterImg(this.getBtnCenter());
		centerPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PopModel pm = popModels.get(position);
				if (60 == pm.getType()) {
					Intent intent = new Intent(TrailListActivity.this, XCommonEmpActivity.class);
					intent.putExtra("module", Common.ModuleName.LEADS.getValue());
					startActivityForResult(intent, 7003);
				} else {
					//是非当前模块
					if (mType != pm.getType()){
						getTopbarTitle().setText(pm.getTitleRes());
						mType = pm.getType();
						clearAndLoadData();
					}
				}
				centerPopupWindow.dismiss();
			}
		});
	}

	private List<PopModel> popItems;

	private List<PopModel> loadPopData() {
		// Built once per activity. The employee-pick entry (type 60) is added only when
		// managerPrivilege[0] was true as set in onCreate.
		if (popItems != null) {
			return popItems;
		}
		popItems = new ArrayList<PopModel>();

        popItems.add(new PopModel(TYPE_ALL, getResources().getString(
            R.string.trail_all_title)));
        popItems.add(new PopModel(TYPE_MINE, getResources().getString(
            R.string.trail_mine)));
        if (managerPrivilege[0]) {
            popItems.add(new PopModel(60, getResources().getString(
                R.string.trail_sleuser_title)));
        }
		return popItems;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
		// Pull-down always restarts from page one and replaces the rows.
		loadData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {

		// Asks for the next page; mCurpage advances only when that response arrives.
		loadData(false);
	}

	/**
	 * Cancels the pending list and filter requests so their callbacks do not touch a destroyed screen.
	 */
	protected void onDestroy() {
		if (customerItemsRequestResult != null) {
			customerItemsRequestResult.cancle();
			customerItemsRequestResult = null;
		}
		if (customersRequestResult != null) {
			customersRequestResult.cancle();
			customersRequestResult = null;
		}
		if (bottomBar != null) {
			bottomBar.destroy(); 
		}
		super.onDestroy();
	}

	/**
	 * Set through SelEmpSetAccessible; for request 7003, onActivityResult reads sel_data from it.
	 */
	private Bundle selEmpBundle;

	@Override
	public void setEmpBundle(Bundle bundle) {
		selEmpBundle = bundle;
		
	}

	@Override
	public Bundle getEmpBundle() {
		return selEmpBundle;
	}

	@Override
	protected int getLayoutResID() {
		return com.sytalin.saas.icrm.R.layout.customer;
	}

}
