/*
 * Shows the home page for a single lead. It loads the lead's detail by the id in the "custId"
 * extra, fills the header name and status, and provides three tabs: dynamic, detail and related
 * info. A right-side drawer offers edit, transfer to a user, transfer to a customer, delete and
 * add task, each shown only when the user is privileged for that Leads action. Their outcomes come
 * back through onActivityResult, the Handler or request callbacks. The loaded entryMap and
 * mCustomerBase are shared state that the header, the tabs, the phone dialog, the location picker
 * and the menu actions all read. Outcomes that remove the lead from this user broadcast
 * "com.action.trail_info_remove" locally and then finish the screen.
 */
package com.elvania.crm.activity.Trail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.BaseHomePageActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.call.DialingActivity;
import com.elvania.crm.activity.customer.CustomerLocationActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.adapter.customer.ContactsDialogAdapter;
import com.elvania.crm.adapter.customer.RightMenuListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.ContactsDialogData;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.fragment.DynamicFragment;
import com.elvania.crm.fragment.Trail.TrailDetailFragment;
import com.elvania.crm.fragment.customer.RelatedInfoFragment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.trail.TrailRequestUtil;
import com.elvania.crm.util.trail.TrailStatusOnclick;
import com.elvania.crm.util.trail.TrailUtil;
import com.elvania.crm.widget.SlidingTabIndicator;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Also acts as the SearchDataSetAccessible for employees by delegating to searchDataSetHolder.
 * After the contacts picker returns for a lead transfer, the selected employee is read from that
 * holder.
 */
public class TrailHomePageActivity extends BaseHomePageActivity implements View.OnClickListener,
		SearchDataSetAccessible<Employee> {

	/**
	 * These request codes double as the type values of the right-menu items, and onMenuItemClick
	 * switches on them. Delete has no constant; it uses type -1. The transfer actions launch their
	 * screens with codes 9001 and 9002 rather than with these constants.
	 */
	private static final int REQUEST_CODE_EDIT = 40005;

	private static final int REQUEST_CODE_TRANSFER_LEAS = 40013;

	private static final int REQUEST_CODE_TRANSFER_CUST = 40001;

	private static final int REQUEST_CODE_ADD_TASK = 40012;

	/**
	 * Kept so that a newer loadData call or onDestroy can cancel a detail request that is still in
	 * flight.
	 */
	private RequestResult<CustomerBase> loadDynamicRequestResult;

	private RequestResult<Object> deleteCustomerRequestResult;

	private static final int REQUEST_CODE_LOCATION = 40010;

	private LinearLayout ivCall, ivPlace, llStatusName;

	private TextView tvName, statusNameTv; // 客户名，记录状态名称

	private CustomerBase mCustomerBase;

	private TrailDetailFragment mDetailFragment;

	private RelatedInfoFragment relatedInfFragmentS;

	private ListDialog mDialog;

	/**
	 * Status options taken from the "status" custom item of the detail. getStatusVal fills it
	 * lazily, and it stays null when no such item exists.
	 */
	private List<Map<String, Object>> statusCombBoxList;

	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * When true, loadData switches to the new-trail detail action and sends activityId with it,
	 * and the edit screen is told it was opened from a market activity.
	 */
	private boolean isFromNewTrail;// 是否是从新的市场活动跳过来的

	private String activityId;// 市场活动id

	/**
	 * Defaults to -1 when the extra is absent. It is forwarded to DialingActivity with every call.
	 */
	private long dataSource;// 数据来源id

	/**
	 * The last non-null "statusName" seen by getStatusLab, exposed through getCurrentState.
	 */
	private String stateValue;

	private BaseEmptyView emptyView;

	private Map<String, String> entryMap;

	private DynamicFragment mDynamicFragment;

	/**
	 * Completes the batch transfer-to-customer request, because this handler is passed to
	 * TrailRequestUtil.transferCustomer. Message 100000 takes the trail list from
	 * TrailRequestUtil.KEY_TRAIL, rebroadcasts it under "key_trail" as a remove action and closes
	 * the screen. Message 100001 only hides the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100000:
				dismissDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					ArrayList<TrailInfo> trailList = (ArrayList) bundle.getSerializable(TrailRequestUtil.KEY_TRAIL);
					Bundle data = new Bundle();
					data.putSerializable("key_trail", trailList);
					TrailHomePageActivity.this.sendBroadcastLocal("com.action.trail_info_remove", data);
					finish();
				}
				break;
			case 100001:
				dismissDialog();
				break;
			}
		}
	};

	// 选择人员的数据集
	private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();

	/**
	 * Rebuilt by setPhoneData on every tap of the call button. The same list instance is given to
	 * the dialog adapter and to its click listener, so positions in the list match the rows shown.
	 */
	List<ContactsDialogData> phoneList = new ArrayList<ContactsDialogData>();
	
	private String mTrailId;

	/**
	 * The lead id comes from the "custId" extra, and every request and screen launched from here
	 * depends on it. The loading view is shown before the first detail request starts.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		setTvRightNextDraw(R.mipmap.catalog);
		getTopbarTitle().setText(R.string.trail_main);
		moduel = Common.Module.TRAIL.getName();
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			isFromNewTrail = getIntent().getBooleanExtra("isFromNewTrail", false);
			activityId = getIntent().getStringExtra("activityId");
			dataSource = getIntent().getLongExtra("dataSource", -1);// 数据来源
			if (bundle != null) {
				mTrailId = bundle.getString("custId");
			} else {
				// With no extras, the screen is asked to close because it has no lead id to work
				// with.
				finish();
			}
		}
		emptyView.showLoading();
		loadData();
		
		// The status selector receives the lead id and the current employee. Whatever stage the
		// user picks is handled by handleModifyStateBack.
		llStatusName.setOnClickListener(new TrailStatusOnclick(TrailHomePageActivity.this, mTrailId, employeeId, new TrailStatusOnclick.SelectItemListener() {
			@Override
			public void selListener(OppoStageInfo stageInfo) {
				handleModifyStateBack(stageInfo);
			}
		}));
	}
	
	/**
	 * Updates the status label at once and broadcasts "com.action.trail.info.update" so list
	 * screens can refresh. The detail is reloaded only when mDetailFragment already exists, which
	 * is the case once the first successful load has built the tabs.
	 */
	private void handleModifyStateBack(OppoStageInfo stageInfo) {
		MobclickAgent.onEvent(this, "n_Untreated");
		// 修改客户状态
		String _statusNmae = stageInfo.getStatusName();
		statusNameTv.setText(_statusNmae);
		// 通知修改线索状态
		Intent i = new Intent();
		i.setAction("com.action.trail.info.update");
		LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(i);

		// 修改其他页面信息
		if (mDetailFragment != null) {
			loadData();
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Cancels any earlier detail request so that only the newest response updates the screen.
		if (loadDynamicRequestResult != null) {
			loadDynamicRequestResult.cancle();
			loadDynamicRequestResult = null;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", mTrailId);
		params.put("CONSTANT_OWNERID", employeeId + "");

		// Default action is the plain detail. For example, with isFromNewTrail true the request
		// also sends tag "android" and activityId, and uses action_new_trail_detail instead.
		int actionId = R.string.action_trail_detail;
		if (isFromNewTrail) {
			params.put("tag", "android");
			params.put("activityId", activityId);
			actionId = R.string.action_new_trail_detail;
		}

		loadDynamicRequestResult = HttpRequestProxy.getInstance().request(CustomerBase.class, actionId, params, new SubRequestCallback<CustomerBase>() {

			@Override
			public void success(CustomerBase customerBase) {
				try {
					// Content is shown even when the body is null. In that case mCustomerBase and
					// entryMap keep their previous values.
					emptyView.showContent();
					if (customerBase != null) {
						mCustomerBase = customerBase;
						entryMap = mCustomerBase.getEntity();
						showDetail();
					}
				} catch (Exception e) {
					logger.error("Exception: " + Utils.getStackTrace(e));
				}
			}

			@Override
			public void responseError(int errorCode, String errorMsg) {
				emptyView.showError();
			}

			@Override
			public void serverFailure(RetrofitError error) {
				emptyView.showError();
			}
		}, new Boolean[] { true });
	}

	/**
	 * Refreshes the header: the name comes from the "compName" entry and the status text from
	 * getStatusLab.
	 */
	private void setData() {
		tvName.setText(TrailUtil.getEntryValus(entryMap, "compName"));
		statusNameTv.setText(getStatusLab(entryMap));
	}

	/**
	 * 获取状态的下拉数据并缓存
	 */
	private void getStatusVal() {
		// The first item whose mapping name is "status" wins. If items is null or nothing matches,
		// the cache stays null and the lookup is tried again on the next call.
		List<CustomItem> customItemList = mCustomerBase.getItems();
		if (customItemList != null) {
			for (int i = 0; i < customItemList.size(); i++) {
				CustomItem customItem = customItemList.get(i);
				if ("status".equals(customItem.getMappingName())) {
					statusCombBoxList = customItem.getValues();
					break;
				}
			}
		}
	}

	/**
	 * 获取状态的lable
	 * 
	 * @param entryMap
	 *            详情map
	 * @return
	 */
	private String getStatusLab(Map<String, String> entryMap) {
		// Prefers the server-supplied "statusName". Only when that is empty does it map the
		// numeric "status" entry to an option's "lable".
		if (entryMap != null) {
			stateValue = entryMap.get("statusName");
		}
		if (StringUtils.hasLength(stateValue)) {
			return stateValue;
		}
		if (statusCombBoxList == null) {
			getStatusVal();
		}
		if (statusCombBoxList != null) {
			for (Map<String, Object> map : statusCombBoxList) {
				// Ids are normalised through BigDecimal so a decimal rendering still matches. For
				// example, an id of 3.0 becomes "3" and compares equal to a "status" entry of "3".
				BigDecimal d = new BigDecimal(String.valueOf(map.get("id")));
				String value = String.valueOf(d.longValue());
				if (value.equals(TrailUtil.getEntryValus(entryMap, "status"))) {
					return String.valueOf(map.get("lable"));
				}
			}
		}

		// An empty string is returned when there is neither a name nor a matching option.
		return "";
	}

	public String getCurrentState() {
		return stateValue;
	}

	/**
	 * mDetailFragment is assigned only in getFragments, so the first successful load goes through
	 * showContent. Later loads push the new data into the detail tab, but only after its view
	 * exists; before that, the fragment already received mCustomerBase in newInstance.
	 */
	private void showDetail() {
		if (mDetailFragment == null) {
			showContent();
		}
		if ((mDetailFragment != null) && mDetailFragment.isViewLoad()) {
			mDetailFragment.setData(mCustomerBase);
		}
		setData();
	}

	/**
	 * The order of adding fixes tab positions 0, 1 and 2. It must stay in line with getTitles and
	 * with the event names in changPage. mTrailId must parse as a long here.
	 */
	protected List<Fragment> getFragments() {
		// 动态
		mDynamicFragment = new DynamicFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("id", Long.valueOf(mTrailId));
		bundle.putInt("mDynamicType", 20);
		bundle.putInt("mGroupTypeId", Common.ItemTypeEnum.Leads.getValue());
		bundle.putLong("employeeId", employeeId);
		mDynamicFragment.setArguments(bundle);
		mDynamicFragment.setScrollTabHolder(this);
		mDynamicFragment.setFragmentPosition(0);
		fragments.add(mDynamicFragment);

		// 资料
		mDetailFragment = TrailDetailFragment.newInstance(employeeId, mCustomerBase);
		mDetailFragment.setScrollTabHolder(this);
		mDetailFragment.setFragmentPosition(1);
		fragments.add(mDetailFragment);

		// 相关信息
		String entityName = TrailUtil.getEntryValus(entryMap, "compName");
		relatedInfFragmentS = RelatedInfoFragment.newInstance(employeeId, mTrailId, entityName, Common.Module.TRAIL);
		relatedInfFragmentS.setScrollTabHolder(this);
		relatedInfFragmentS.setFragmentPosition(2);
		fragments.add(relatedInfFragmentS);
		return fragments;
	}

	@Override
	protected String[] getTitles() {
		// The titles are positional and must match the fragment order in getFragments.
		return new String[] { getResources().getString(R.string.menu_dynamic), "资料", "相关信息" };
	}

	@Override
	protected View findHeadView() {
		return findViewById(R.id.header);
	}

	@Override
	protected SlidingTabIndicator findTabIndicator() {
		return (SlidingTabIndicator) findViewById(R.id.indicator);
	}

	@Override
	protected ViewPager findViewPager() {
		return (ViewPager) findViewById(R.id.viewpager);
	}

	protected DrawerLayout findDrawerLayout() {
		return (DrawerLayout) findViewById(R.id.drawer_layout);
	}

	protected View findRightMenu() {
		return findViewById(R.id.right_menu);
	}

	protected ListView findRightMenuListTop() {
		return (ListView) findViewById(R.id.right_menu_list1);
	}

	protected ListView findRightMenuListBottom() {
		return (ListView) findViewById(R.id.right_menu_list2);
	}

	/**
	 * Each item is added only when the current user holds the matching Leads privilege ("update",
	 * "transfer", "transferCust", "delete"), so the list can be empty.
	 */
	protected List<RightMenuListAdapter.RightMenuListItem> getMenuItemsTop() {
		List<RightMenuListAdapter.RightMenuListItem> menuItemList = new ArrayList<RightMenuListAdapter.RightMenuListItem>();

		if (DataUtils.isPrivileged(Common.ItemTypeEnum.Leads.name(), "update", DataUtils.getUserId())) {
			menuItemList
					.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.customer_detail_edit), R.mipmap.rightmenu_cust_edit, REQUEST_CODE_EDIT));
		}
		if (DataUtils.isPrivileged(Common.ItemTypeEnum.Leads.name(), "transfer", DataUtils.getUserId())) {
			menuItemList
					.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.trail_translate), R.mipmap.rightmenu_cust_open, REQUEST_CODE_TRANSFER_LEAS));
		}
		if (DataUtils.isPrivileged(Common.ItemTypeEnum.Leads.name(), "transferCust", DataUtils.getUserId())) {
			menuItemList.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.trail_transfer_customer), R.mipmap.rightmenu_trail_translate, REQUEST_CODE_TRANSFER_CUST));
		}
		if (DataUtils.isPrivileged(Common.ItemTypeEnum.Leads.name(), "delete", DataUtils.getUserId())) {
			menuItemList.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.trail_del), R.mipmap.rightmenu_trail_delete, -1));
		}

		return menuItemList;
	}

	/**
	 * The add-task item is always present, with no privilege check.
	 */
	protected List<RightMenuListAdapter.RightMenuListItem> getMenuItemsBottom() {
		List<RightMenuListAdapter.RightMenuListItem> menuItemList = new ArrayList<RightMenuListAdapter.RightMenuListItem>();
		menuItemList.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.trail_add_task), R.mipmap.rightmenu_cust_addtask, REQUEST_CODE_ADD_TASK));
		return menuItemList;
	}

	/**
	 * Dispatches first on which drawer list was tapped, then on the item's type value from
	 * getMenuItemsTop or getMenuItemsBottom.
	 */
	protected void onMenuItemClick(RightMenuListAdapter.RightMenuListItem menuItem, AdapterView<?> adapterView, long id) {
		switch (adapterView.getId()) {
		case R.id.right_menu_list1:
			switch (menuItem.getType()) {
			case REQUEST_CODE_EDIT:
				MobclickAgent.onEvent(this, "n_edit");
				editCustomer();
				break;
			case REQUEST_CODE_TRANSFER_LEAS:
				MobclickAgent.onEvent(this, "n_transfer");
				Intent intent = new Intent(TrailHomePageActivity.this, ContactsActivity.class);
				intent.putExtra("module", Common.Module.TRAIL.getValue()); // 线索
				intent.putExtra("radio", true); // 是否单选
				// Opens a single-select contacts picker. The chosen employee is read back from
				// searchDataSetHolder in the 9001 branch of onActivityResult.
				startActivityForResult(intent, 9001);
				break;
			case REQUEST_CODE_TRANSFER_CUST:
				MobclickAgent.onEvent(this, "n_Transferred_to_customer");
				Intent customerIntent = new Intent(this, TrailTransferCustomerActivity.class);
				customerIntent.putExtra("mTrailId", mTrailId + "");
				// The transfer screen does the work itself; an OK result for 9002 just closes this
				// page.
				startActivityForResult(customerIntent, 9002);
				break;
			case -1:
				MobclickAgent.onEvent(this, "n_delete");
				// Deletion runs only after the user confirms in this dialog.
				final ConfirmDialog confirmDialog = new ConfirmDialog(this);
				confirmDialog.setMessageText(getString(R.string.trail_tip_delete_message));
				confirmDialog.setShowConfirm(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						confirmDialog.dismiss();
						delete();
					}
				});
				confirmDialog.show();
				break;
			}
			break;
		case R.id.right_menu_list2:
			switch (menuItem.getType()) {
			case REQUEST_CODE_ADD_TASK:
				MobclickAgent.onEvent(this, "n_Add_task");
				addTasks();
				break;
			}
			break;
		}
	}

	/**
	 * Logs an analytics event for tabs 0 and 1. Any other position, including the related-info
	 * tab, logs nothing.
	 */
	protected void changPage(int position) {
		String eventName = "";
		switch (position) {
		case 0:
			eventName = "n_dynamic";
			break;
		case 1:
			eventName = "n_data";
			break;
		default:
			break;
		}
		if (StringUtils.hasLength(eventName)) {
			MobclickAgent.onEvent(this, eventName);
		}
	}

	public List<Employee> getFilterDataSet() {
		return searchDataSetHolder.getFilterDataSet();
	}

	public void setFilterDataSet(List<Employee> filterDataSet) {
		searchDataSetHolder.setFilterDataSet(filterDataSet);
	}

	public List<Employee> getSelectedDataSet() {
		return searchDataSetHolder.getSelectedDataSet();
	}

	public void setSelectedDataSet(List<Employee> selectedDataSet) {
		searchDataSetHolder.setSelectedDataSet(selectedDataSet);
	}

	public void clear() {
		searchDataSetHolder.clear();
	}

	/**
	 * Results that are not OK are ignored entirely. For any OK result the drawer is closed before
	 * the request code is examined.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		closeDrawerLayout();
		switch (requestCode) {
		case 9001:
			if (data != null) {
				List<Employee> employeeList = searchDataSetHolder.getSelectedDataSet();
				if (employeeList != null) {
					// Only the first selected employee is used, so exactly one user receives the
					// lead.
					Employee employee = employeeList.get(0);
					Long userId = employee.getId();
					transferLead(userId);
					break;
				}
			}
			// This finishes only when no transfer request was sent. Otherwise transferLead's
			// success callback finishes the screen.
			finish();
			break;
		case 9002:
			finish();
			break;
		// Expects an "employees" list in the result. The lead is wrapped as a one-element
		// TrailInfo list and sent with the current employee id; completion then arrives through
		// mHandler.
		case REQUEST_CODE_TRANSFER_CUST:
			if (data != null) {
				List<Employee> mEmployeeList = (List<Employee>) data.getSerializableExtra("employees");
				if (mEmployeeList != null) {
					showDialog();
					TrailInfo info = new TrailInfo(Long.valueOf(mTrailId));
					List<TrailInfo> list = new ArrayList<TrailInfo>();
					list.add(info);
					TrailRequestUtil.transferCustomer(TrailHomePageActivity.this, mHandler, list, DataUtils.employeeListToString(mEmployeeList), String.valueOf(employeeId));
				}
			}
			break;
		case REQUEST_CODE_EDIT:
			if (data != null) {
				// Only the entity map and tags are copied into the existing mCustomerBase. Its
				// items, and therefore the cached status options, are kept.
				CustomerBase customerBase = (CustomerBase) data.getSerializableExtra("CustomerBase");
				if (customerBase != null) {
					entryMap = customerBase.getEntity();
					mCustomerBase.setEntity(entryMap);
					mCustomerBase.setTags(customerBase.getTags());
					setData();
					if (mDetailFragment != null) {
						mDetailFragment.setData(mCustomerBase);
					}
				}
			}
			break;
		case REQUEST_CODE_LOCATION:
			if (data != null) {
				PointInfo point = (PointInfo) data.getSerializableExtra("location");
				if (point != null) {
					if (mCustomerBase != null) {
						Map<String, String> entityMap = mCustomerBase.getEntity();
						// The picked place name is appended directly to the address. These values
						// change only the local copy and the detail tab; no request is sent from
						// here.
						entityMap.put("address", point.address + point.name);
						entityMap.put("country", point.country);
						entityMap.put("province", point.province);
						entityMap.put("city", point.city);
						entityMap.put("county", point.area);
						if (mDetailFragment != null) {
							mDetailFragment.setData(mCustomerBase);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs after the base class has bound its own views, and every field used later is bound here.
	 */
	@Override
	protected void findView() {
		super.findView();
		ivPlace = (LinearLayout) findViewById(R.id.ll_trail_home_place);
		ivCall = (LinearLayout) findViewById(R.id.ll_trail_home_call);
		statusNameTv = (TextView) findViewById(R.id.trail_homepage_status_tv);
		llStatusName = (LinearLayout) findViewById(R.id.trail_homepage_status_ll);
		tvName = (TextView) findViewById(R.id.customer_homepage_name);
		emptyView = (BaseEmptyView) findViewById(R.id.cust_empty);
		TextView right_common_status = (TextView) findViewById(R.id.right_common_status);
		DisplayUtil.translucentStatus(this, right_common_status);
	}

	protected void setListener() {
		super.setListener();
		ivPlace.setOnClickListener(this);
		ivCall.setOnClickListener(this);
		// Tapping the error view retries the detail load with the loading view shown.
		emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

			@Override
			public void onErrorViewClick(BaseEmptyView view) {
				emptyView.showLoading();
				loadData();
			}
		});
	}

	protected void onTvLeftClick() {
		super.finish();
	}

	/**
	 * The drawer opens only when the loaded entity has a non-empty "ownerId".
	 */
	protected void onTvRightNextClick() {
		boolean has = StringUtils.hasLength(TrailUtil.getEntryValus(entryMap, "ownerId"));
		if (has) {
			showDrawerLayout();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_trail_home_place: // 位置
			MobclickAgent.onEvent(this, "n_Location");
			updateLocation();
			break;
		case R.id.ll_trail_home_call: // 拨打电话
			// Rebuilds the number list first. The dialog appears only if at least one number
			// exists; otherwise a toast is shown.
			setPhoneData();
			if (phoneList != null && phoneList.size() > 0) {
				mDialog = new ListDialog(TrailHomePageActivity.this);
				mDialog.setAdapter(new ContactsDialogAdapter(this, phoneList));
				mDialog.setOnItemClickListener(new MyDialogItemClickListener(this, phoneList, dataSource));
				mDialog.show();
			} else {
				showToast(R.string.trail_tip_not_conteacts);
			}
			break;
		}
	}

	/**
	 * Builds entries in a fixed order: company phone, mobile, then tel. Empty values are skipped.
	 * Every entry carries the lead id and the company name, and the list is cleared first so
	 * repeated taps do not pile up entries.
	 */
	private void setPhoneData() {
		phoneList.clear();
		String entityName = TrailUtil.getEntryValus(entryMap, "compName");
		String companyPhone = TrailUtil.getEntryValus(entryMap, "compTel");
		if (!TextUtils.isEmpty(companyPhone)) {
			ContactsDialogData data = new ContactsDialogData(0, companyPhone, getResources().getString(R.string.company_phone), Long.valueOf(mTrailId), 0, entityName);
			phoneList.add(data);
		}

		String mobile = TrailUtil.getEntryValus(entryMap, "mobile");
		if (!TextUtils.isEmpty(mobile)) {
			ContactsDialogData data = new ContactsDialogData(0, mobile, getResources().getString(R.string.contacts_mobile), Long.valueOf(mTrailId), 1, entityName);
			phoneList.add(data);
		}

		String phone = TrailUtil.getEntryValus(entryMap, "tel");
		if (!TextUtils.isEmpty(phone)) {
			ContactsDialogData data = new ContactsDialogData(0, phone, getResources().getString(R.string.phone), Long.valueOf(mTrailId), 1, entityName);
			phoneList.add(data);
		}
	}

	// 是否为点击线索返回市场活动跳转使用
	public boolean isFromMarketAct() {
		return isFromNewTrail;
	}

	/**
	 * The lead id is passed as a string. The data source is the activity's own dataSource field.
	 */
	private void doCall(final int identity, final long leadId, final String leadName, final String calleeNbr) {
		Intent intent = new Intent(TrailHomePageActivity.this, DialingActivity.class);
		intent.putExtra("identity", identity);
		intent.putExtra("leadId", leadId + "");
		intent.putExtra("leadName", leadName);
		intent.putExtra("calleeNbr", calleeNbr);
		intent.putExtra("dataSource", dataSource);
		startActivity(intent);
	}

	class MyDialogItemClickListener implements AdapterView.OnItemClickListener {

		private List<ContactsDialogData> phoneList;

		private Context mContext;

		private long dataSource;

		public MyDialogItemClickListener(Context mContext, List<ContactsDialogData> callNbrList, long dataSource) {
			this.phoneList = callNbrList;
			this.dataSource = dataSource;
			this.mContext = mContext;
		}

		/**
		 * Closes the dialog first, then dials the entry at the tapped position in the shared phone
		 * list.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			ContactsDialogData contacts = phoneList.get(position);
			doCall(contacts.getPhoneType(), contacts.getContactId(), contacts.getRealName(), contacts.getData());

		}
	}

	/**
	 * 更新位置
	 */
	private void updateLocation() {
		// Without the Leads "update" privilege, only a toast is shown. The type and status extras
		// describe the lead to the location screen, whose result arrives as REQUEST_CODE_LOCATION.
		if (DataUtils.isPrivileged(Common.ItemTypeEnum.Leads.name(), "update", DataUtils.getUserId())) {
			Intent intent = new Intent(TrailHomePageActivity.this, CustomerLocationActivity.class);
			intent.putExtra("isReportLocation", true);
			intent.putExtra("custId", mTrailId);
			intent.putExtra("type", 100);
			// This requires entryMap to be loaded already. A tap before the detail arrives does
			// nothing.
			if (entryMap == null) {
				return;
			}
			intent.putExtra("status", entryMap.get("status"));
			intent.putExtra("deptId", entryMap.get("dept"));
			startActivityForResult(intent, REQUEST_CODE_LOCATION);
		} else {
			Utils.showToast("没有编辑权限");
		}
	}

	/**
	 * 删除线索
	 */
	private void delete() {

		// Any earlier delete request is cancelled first. The progress dialog stays up until
		// success, error or failure dismisses it.
		if (deleteCustomerRequestResult != null) {
			deleteCustomerRequestResult.cancle();
			deleteCustomerRequestResult = null;
		}
		showDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", mTrailId);
		params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
		deleteCustomerRequestResult = HttpRequestProxy.getInstance().request((Type) Result.class, R.string.action_trail_del, params, new SubRequestCallback<Object>() {

			@Override
			public void success(Object valueMap) {
				try {
					showToast(R.string.trail_del_success);
					Bundle data = new Bundle();
					// The removal broadcast carries an empty bundle, unlike the transfer paths,
					// which attach ids or lists.
					sendBroadcastLocal("com.action.trail_info_remove", data);
					finish();
				} catch (Exception e) {
					logger.error("Exception: " + Utils.getStackTrace(e));
					showToast(R.string.trail_del_fail);
				} finally {
					// The progress dialog is hidden whether or not the success handling threw.
					dismissDialog();
				}
			}

			@Override
			public void responseError(int errorCode, String errorMsg) {
				dismissDialog();
			}

			@Override
			public void serverFailure(RetrofitError error) {
				dismissDialog();
			}

		}, new Boolean[] { true });
	}

	/**
	 * 编辑线索
	 */
	private void editCustomer() {
		// The edit screen returns the updated record as the "CustomerBase" extra, handled under
		// REQUEST_CODE_EDIT.
		Intent intent = new Intent(TrailHomePageActivity.this, TrailCreateActivity.class);
		intent.putExtra("isEdit", true);
		intent.putExtra("mCustomerId", mTrailId + "");
		if (isFromNewTrail) {
			intent.putExtra("isFromMarketAct", true);
		}
		startActivityForResult(intent, REQUEST_CODE_EDIT);
	}

	private void addTasks() {
		Intent intent = new Intent(this, TaskCreateActivity.class);
		intent.putExtra("itemid", Long.valueOf(mTrailId));
		// The task title uses the "name" entry, not "compName" like the header. No
		// onActivityResult case handles this request code, so an OK result only closes the drawer.
		intent.putExtra("itemName", TrailUtil.getEntryValus(entryMap, "name"));
		intent.putExtra("module", Common.ItemTypeEnum.Leads.name());
		startActivityForResult(intent, REQUEST_CODE_ADD_TASK);
	}

	/**
	 * 线索转移
	 */
	private void transferLead(Long userId) {
		if (userId == null) {
			return;
		}
		showDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("leadsId", mTrailId);
		params.put("userId", String.valueOf(userId));
		params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
		HttpRequestProxy.getInstance().request((Type) Result.class, R.string.action_trail_transfer, params, new SubRequestCallback<Object>() {

			@Override
			public void success(Object valueMap) {
				dismissDialog();
				showToast(R.string.trail_tip_transfer_success);
				Bundle data = new Bundle();
				data.putString("trail_id", mTrailId);
				setResult(RESULT_OK, getIntent());
				sendBroadcastLocal("com.action.trail_info_remove", data);
				finish();

			}

			@Override
			public void responseError(int errorCode, String errorMsg) {
				dismissDialog();
			}

			@Override
			public void serverFailure(RetrofitError error) {
				dismissDialog();
			}
		}, new Boolean[] { true });
	}

	/**
	 * Only "close_activity" is registered, so other local broadcasts never reach
	 * onBroadcastReceive.
	 */
	@Override
	protected List<String> getActionsLocal() {
		List<String> actions = new ArrayList<String>();
		actions.add("close_activity");
		return actions;
	}

	@Override
	protected void onBroadcastReceive(String action, Bundle data) {
		if ("close_activity".equals(action)) {
			finish();
		}
	}

	/**
	 * Cancels both stored requests so their callbacks do not touch views after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadDynamicRequestResult != null) {
			loadDynamicRequestResult.cancle();
			loadDynamicRequestResult = null;
		}
		if (deleteCustomerRequestResult != null) {
			deleteCustomerRequestResult.cancle();
			deleteCustomerRequestResult = null;
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.trail_homepage_activity;
	}

	@Override
	public void onRefreshing() {
	}

	@Override
	public void onRefreshComplete() {
	}
}
