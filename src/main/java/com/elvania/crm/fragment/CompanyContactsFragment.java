/*
 * Lists the company's employees who have a phone number, loaded from the local database when the
 * activity is created and rebuilt from the server's department data on pull-to-refresh, and dials
 * the number of a tapped row. localDateAsyncTask and loadRemoteData both fill the shared employees
 * list through removeNotPhone, then hand it to showData, which creates or refreshes the adapter.
 * Typing in the search box filters that list by display name through changeList, and the side bar
 * jumps to the first row of a letter. Scroll and header-scroll events are forwarded to the
 * ScrollTabHolder with this fragment's position. The tasks and listeners all use views that
 * findView looks up.
 */
package com.elvania.crm.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.activity.call.BaseCallFragment;
import com.elvania.crm.activity.call.CallDepartmentActivity;
import com.elvania.crm.activity.call.CallHistoryMainActivity;
import com.elvania.crm.adapter.ContactsAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.call.CallUtil;
import com.elvania.crm.widget.ResizeLinearLayout;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.sortlist.SideBar;
import com.elvania.crm.widget.sortlist.SuspendingHeaderListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 公司电话页签(包含拨打电话功能)
 */
public class CompanyContactsFragment extends BaseCallFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		SideBar.OnTouchingLetterChangedListener, PullToRefreshBase.OnRefreshListener<ListView>, SearchDataSetAccessible<Employee> {

	/**
	 * Created by showData the first time data arrives; changeList and onTouchingLetterChanged do
	 * nothing while it is still null.
	 */
	private ContactsAdapter adapter;
	private TextView tv_show;
	/** 联系人-部门 **/
	private LinearLayout llDepartment;
	/** 联系人-分组 **/
	private LinearLayout llGroupHeader;
	private View contactsHeader;

	private View llSearch;
	private SuspendingHeaderListView pinnedHeaderListView;

	// 联系人相关
	private SideBar sideBar;
	// 联系人的搜索框
	private XClearEditText xSearch;
	// 联系人的取消搜索
	private Button btnCacel;
	// 透明遮罩层
	private View maskLayerView;

	/** 本地数据库数据操作 **/
	private EmployeeDaoImpl employeeDao = null;
	/**
	 * One entry per callable number, filled by removeNotPhone; the local task fills it on its
	 * background thread, the remote task on the main thread, and changeList and the search button
	 * read it.
	 */
	private ArrayList<Employee> employees = new ArrayList<>();

	/**
	 * Kept so a new local load or onDestroyView can cancel the running one.
	 */
	AsyncTask<Void, Void, Object> localDataTask;

	/**
	 * Reset to null by its own onCancelled, but only while it is still the current task.
	 */
	private AsyncTask<Void, Void, List<Department>> remoteDataTask;
	/**
	 * 标签页的icon图标
	 */
	private int iconId;
	
	/**
	 * ScrollTabHolder that notifies Parent Activity of Scrolling
	 */
	private ScrollTabHolder mHolder;
	
	/**
	 * ScrollTabHolder Position
	 */
	private int fragmentPosition;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The local database load starts as soon as the activity exists; the server is only asked
		// on pull-to-refresh.
		localDateAsyncTask();
	}

	/**
	 * Filled by onClick just before the search screen opens, and read back through the
	 * SearchDataSetAccessible getters and setters below.
	 */
	private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();

	@Override
	public List<Employee> getFilterDataSet() {
		return searchDataSetHolder.getFilterDataSet();
	}

	@Override
	public void setFilterDataSet(List<Employee> filterDataSet) {
		this.searchDataSetHolder.setFilterDataSet(filterDataSet);
	}

	@Override
	public List<Employee> getSelectedDataSet() {
		return this.searchDataSetHolder.getSelectedDataSet();
	}

	@Override
	public void setSelectedDataSet(List<Employee> selectedDataSet) {
		this.searchDataSetHolder.setSelectedDataSet(selectedDataSet);
	}

	@Override
	public void clear() {
		this.searchDataSetHolder.clear();
	}

	@Override
	protected void findView(View rootView) {
		super.findView(rootView);

		pinnedHeaderListView = (SuspendingHeaderListView) rootView.findViewById(R.id.xlv_contacts);

		pinnedHeaderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		pinnedHeaderListView.setDefaultEmptyView();

		View suspendingHeader = rootView.findViewById(R.id.text_contacts_header_index);
		// The same header view is passed both as the pinned container and as the text view that
		// shows the current letter.
		pinnedHeaderListView.setSuspendingView(suspendingHeader, (TextView) suspendingHeader);

		pinnedHeaderListView.setOnItemClickListener(this);
		// Inflated with no parent; it carries the department row and the search entry, while the
		// group row is hidden.
		contactsHeader = View.inflate(getActivity(), R.layout.contacts_header, null);
		llGroupHeader = (LinearLayout) contactsHeader.findViewById(R.id.ll_groups);
		llGroupHeader.setVisibility(View.GONE);
		
		pinnedHeaderListView.setSelected(true);
		
		pinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//Do nothing
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The holder is optional, so each forwarded event is guarded against null.
				if(mHolder != null){
					mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentPosition());				
				}
			}
		});
		
		pinnedHeaderListView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
			@Override
			public void onHeaderScroll(boolean scroll, boolean toUp, int scrollY) {
				// Only upward header scrolls are passed on; downward ones are dropped.
				if(mHolder != null && toUp){
					mHolder.onHeaderScroll(scroll, scrollY, getFragmentPosition());		
				}
			}
		});
		
		// Must run before contactsHeader is added, so the spacer, when present, sits above it;
		// getHeaderViewsCount then counts both, which onItemClick and onTouchingLetterChanged rely
		// on to map positions.
		setListHeader();
		pinnedHeaderListView.getRefreshableView().addHeaderView(contactsHeader);
		llSearch = contactsHeader.findViewById(R.id.custom_search_pop);
		llSearch.setVisibility(View.VISIBLE);

		llDepartment = (LinearLayout) contactsHeader.findViewById(R.id.ll_department);

		tv_show = (TextView) rootView.findViewById(R.id.tv);
		sideBar = (SideBar) rootView.findViewById(R.id.sideBar);
		sideBar.setTextView(tv_show);
		sideBar.setShowHeader(true);

		maskLayerView = rootView.findViewById(R.id.mask_layer_view);

		xSearch = (XClearEditText) rootView.findViewById(R.id.xSearch);
		btnCacel = (Button) rootView.findViewById(R.id.btn_cancel);

		// 隐藏公共头部
		View commonHeader = rootView.findViewById(R.id.common_header);
		commonHeader.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		super.setListener();
		pinnedHeaderListView.setOnRefreshListener(this);
		llSearch.setOnClickListener(this);
		llDepartment.setOnClickListener(this);

		maskLayerView.setOnClickListener(this);

		btnCacel.setOnClickListener(this);

		// An empty box shows the mask layer, any text hides it, and a null keyword makes
		// changeList restore the full list.
		xSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyWord = null;
				if (StringUtils.hasLength(s)) {
					keyWord = s.toString();
				}

				if (StringUtils.hasLength(keyWord)) {
					maskLayerView.setVisibility(View.GONE);
				} else {
					maskLayerView.setVisibility(View.VISIBLE);
				}

				changeList(keyWord);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		sideBar.setOnTouchingLetterChangedListener(this);
	}

	/**
	 * Shows the loading view and cancels any earlier local task before starting a new one;
	 * onPostExecute switches to the empty view first and only calls showData when employees is
	 * non-empty, so an empty database leaves the empty view showing.
	 */
	private void localDateAsyncTask() {
		// progress : showLoading
		pinnedHeaderListView.showLoading(null);
		if (localDataTask != null) {
			localDataTask.cancel(true);
		}
		localDataTask = new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				try {
					employeeDao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
					// Cleared here because removeNotPhone is skipped when the query returns
					// nothing, and the list must not keep entries from an earlier load.
					employees.clear();
					List<Employee> emps = employeeDao.getAllData();
					if (emps != null && emps.size() > 0) {
						removeNotPhone(emps);
					}
				} catch (SQLException e) {
					// On a query failure the list stays empty and only the empty view is shown.
					logger.error(Utils.getStackTrace(e));
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				pinnedHeaderListView.showEmpty(null);
				pinnedHeaderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				if (employees != null && employees.size() > 0) {
					showData(employees);
				}
			}
		}.execute();

	}

	/**
	 * 过滤出有电话的人
	 */
	private void removeNotPhone(List<Employee> emps) {
		// Rebuilds employees from emps, keeping an employee with one number as is, splitting one
		// with both numbers into two entries, and dropping one with neither. For example A with
		// both numbers, B with only a mobile and C with none give three entries: A office-only, A
		// mobile-only and B.
		if(emps == null) return;
		employees.clear();

		for (int i = 0; i < emps.size(); i++) {
			Employee emp = emps.get(i);
			String officePhone = emp.getPhone();
			String mobilePhone = emp.getMobile();
			if (StringUtils.hasLength(officePhone) && StringUtils.hasLength(mobilePhone)) {
				// 同时有办公电话 和 手机号
				// 想办法clone一个对象, 生成两条记录
				Employee temEmp;
				try {
					// The clone keeps the office phone and loses the mobile, while the passed-in
					// employee itself is changed to keep only the mobile, so the caller's list now
					// holds that mobile-only version; if cloning fails, neither entry is added.
					temEmp = emp.clone();
					temEmp.setMobile("");
					// 一个放入办公电话
					employees.add(temEmp);
					emp.setPhone("");
					emp.setMobile(mobilePhone);
					// 一个放入手机电话
					employees.add(emp);
				} catch (CloneNotSupportedException e) {
					logger.error("Error ocurred in removeNotPhone()" + Utils.getStackTrace(e));
				}

			} else if (StringUtils.hasLength(officePhone) || StringUtils.hasLength(mobilePhone)) {
				// 只包含一个电话号码, 那么无需做处理
				employees.add(emp);
			}

		}
	}

	/**
	 * The first call builds the adapter with phone numbers shown and attaches it; later calls only
	 * swap the items and notify the list.
	 */
	private void showData(List<Employee> employees) {
		if (adapter == null) {
			adapter = new ContactsAdapter(getActivity(), employees, Common.Module.ADDRESSBOOK.getValue(), false, false);
			pinnedHeaderListView.setAdapter(adapter);
			adapter.setIsShowPhoneNumber(true);
		} else {
			adapter.setItems(employees, Common.Module.ADDRESSBOOK.getValue());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.me_contacts1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// When hosted in CallHistoryMainActivity, the holder is reset and loaded with the
		// adapter's selected employees and the full current list before the search screen opens.
		case R.id.custom_search_pop:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("module", Common.Module.ADDRESSBOOK.getValue());
			intent.putExtra("radio", false);
			if (getActivity() instanceof CallHistoryMainActivity) {
				CallHistoryMainActivity activity = (CallHistoryMainActivity) getActivity();
				CallHistoryMainActivity.setSearchIndex(2);
				searchDataSetHolder.clear();
				searchDataSetHolder.setSelectedDataSet(adapter.getSelectedEmps());
				searchDataSetHolder.setFilterDataSet(employees);
			}
			intent.putExtra("exceptme", false);
			intent.putExtra("search_type", 10003);
			intent.putExtra("isCompanyPhone", true);
			intent.putExtra("callingActivity", getActivity().getClass().getName());
			startActivityForResult(intent, 7002);
			break;

		case R.id.ll_department:
			// 部门。跳转到部门联系人activity
			Intent departmentIntent = new Intent(getActivity(), CallDepartmentActivity.class);
			startActivityForResult(departmentIntent, 7001);
			break;
		}
	}

	/**
	 * Matches the keyword anywhere in the display name, ignoring case, so "an" keeps names
	 * containing "An" or "an"; the results go into a new list, so employees itself is never
	 * changed, and a null or empty keyword shows every entry.
	 */
	private void changeList(String s) {
		if (adapter == null)
			return;

		List<Employee> allEmployees = new ArrayList<>();
		List<Employee> tempEmployees = new ArrayList<>();
		allEmployees.clear();
		tempEmployees.clear();
		if (StringUtils.hasLength(s)) {
			for (Employee e : employees) {
				String empName = e.getDisplayName();
				// 包含搜索关键字的都显示
				if (StringUtils.hasLength(empName) && empName.toLowerCase().contains(s.toLowerCase())) {
					allEmployees.add(e);
				}
			}

			tempEmployees.addAll(allEmployees);
		} else {
			tempEmployees.addAll(employees);
		}

		showData(tempEmployees);
	}

	// 条目的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include the header views, so their count is subtracted to get the adapter
		// index; an entry with no id is ignored, and nothing is dialled when no number is found.
		int headerIndex = position - pinnedHeaderListView.getRefreshableView().getHeaderViewsCount();
		Employee emp = adapter.getItem(headerIndex);
		if (emp == null || emp.getId() == null) {
			return;
		}
		String empPhoneNumber = CallUtil.getEmpPhone(emp);
		if (StringUtils.hasLength(empPhoneNumber)) {
			PhoneUtils.callHbyPhone(getActivity(), empPhoneNumber);
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if (adapter == null) {
			return;
		}
		// "↑" jumps to the very top, headers included; any other letter asks the adapter for its
		// first row, where -1 means no entry starts with it. With two header views and adapter
		// position 5 the list selects position 7.
		if ("↑".equals(s)) {
			pinnedHeaderListView.getRefreshableView().setSelection(0);
		} else {
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				pinnedHeaderListView.getRefreshableView().setSelection(position + pinnedHeaderListView.getRefreshableView().getHeaderViewsCount());
			}
		}
	}

	private ResizeLinearLayout.OnLinearLayoutResizeListener resizeListener = new ResizeLinearLayout.OnLinearLayoutResizeListener() {
		@Override
		public void onResize(boolean hidden, int diff) {
			setSideBarStatus(hidden);
		}
	};

	/**
	 * INVISIBLE hides the side bar but keeps its layout space.
	 */
	private void setSideBarStatus(boolean hidden) {
		if (sideBar == null)
			return;
		if (!hidden) {
			sideBar.setVisibility(View.VISIBLE);
		} else {
			sideBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public String getTitle() {
		// Reads the string through the application's context rather than the fragment's activity,
		// so it does not depend on the fragment being attached.
		return MainApplication.getInstance().getContext().getString(R.string.call_company_title);
	}

	@Override
	public int getIconId() {
		return iconId;
	}

	@Override
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	/**
	 * Cancels any running refresh, asks the server for full department information, and on a
	 * success code deep-copies the result, clears the cached image folder and saves the original
	 * list to the database. onPostExecute collects the non-deleted employees of all departments,
	 * filters them through removeNotPhone and shows them.
	 */
	private void loadRemoteData() {
		if (remoteDataTask != null) {
			remoteDataTask.cancel(true);
		}

		remoteDataTask = new AsyncTask<Void, Void, List<Department>>() {

			RequestResult<List<Department>> departsRequestResult;

			@Override
			protected List<Department> doInBackground(Void... params) {
				List<Department> departments = null;
				departsRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<Department>>>() {
												}.getType() // Request result type
												, R.string.act_im_address_book_get_depart_full_info, null, null,
												true);
				try {
					if (departsRequestResult != null && departsRequestResult.getResultData() != null) {
						if (Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(departsRequestResult.getResultCode()))) {
							// The deep copy is what gets displayed and later changed by
							// removeNotPhone, while the original is what saveOrganizations stores,
							// so the two never share employee objects.
							departments = (List<Department>) listClone(departsRequestResult.getResultData());
							ImageUtil.clearCacheImageDir();
							if (departments != null && departments.size() > 0) {
								// 将数据保存到数据库
								DataUtils.saveOrganizations(departsRequestResult.getResultData(), true);
							}
						}
					}
				} catch (Exception e) {
					// Any exception is only logged; if it came from saving, the copied departments
					// are still returned and shown.
					logger.error(Utils.getStackTrace(e));
				}
				return departments;
			}

			@Override
			protected void onPostExecute(List<Department> result) {
				super.onPostExecute(result);
				if (result != null && result.size() > 0) {
					// 过滤出所有未删除的员工
					List<Employee> emps = new ArrayList<>();
					for (Department department : result) {
						List<Employee> departEmps = department.getUserList();
						if (departEmps != null && departEmps.size() > 0) {

							for (Employee emp : departEmps) {
								// Only the exact value "N" counts as not deleted; null or any
								// other value leaves the employee out.
								if ("N".equals(emp.getDeleted())) {
									emps.add(emp);
								}
							}
						}
					}

					// When no employee is found, the list keeps showing its previous entries.
					if (emps.size() > 0) {
						removeNotPhone(emps);
						showData(employees);
					}
				}
				// Runs whether or not data arrived, so the pull-to-refresh indicator is always
				// released after a finished request.
				pinnedHeaderListView.onRefreshComplete();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// Also cancels the HTTP request itself; the field is cleared only when this task
				// is still current, so a newer task's reference is never wiped.
				if (departsRequestResult != null) {
					departsRequestResult.cancle();
					departsRequestResult = null;
				}
				if (remoteDataTask == this) {
					remoteDataTask = null;
				}
			}

		};

		remoteDataTask.execute();
	}

	/**
	 * Copies the list by writing it to a byte stream and reading it back, so every element it
	 * reaches must be Serializable, or an exception is thrown that loadRemoteData catches and
	 * logs.
	 */
	public Object listClone(List departments) throws IOException, ClassNotFoundException {
		Object res = null;

		// 将对象写到流里
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(bo);
		oo.writeObject(departments);

		// 从流里读出来
		ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray()));

		res = oi.readObject();

		return res;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The remote task is not set to null here; its onCancelled does that once it runs.
		if (remoteDataTask != null) {
			remoteDataTask.cancel(true);
		}
		if (localDataTask != null) {
			localDataTask.cancel(true);
			localDataTask = null;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadRemoteData();
	}
	
	@Override
	public void adjustScroll(int scrollHeight) {
		// Only a height of zero is handled; the jump to the top is posted with a short delay
		// instead of running at once.
		if (scrollHeight == 0) {
			pinnedHeaderListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pinnedHeaderListView.getRefreshableView().setSelection(0);
				}
			}, 10);
		}
	}
	
	@Override
	public void setFragmentPosition(int fragmentPosition) {
		this.fragmentPosition = fragmentPosition;
	}
	
	@Override
	public int getFragmentPosition() {
		return this.fragmentPosition;
	}
	
	@Override
	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
		this.mHolder = scrollTabHolder;
	}
	
	@Override
	public void setListHeader(){
		// Adds an empty spacer as tall as the holder's header, so the first rows start below that
		// header; with no holder set, no spacer is added.
		if(mHolder != null){
			View headerView = new LinearLayout(getActivity());
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHolder.getHeaderHeight()));
	
			pinnedHeaderListView.getRefreshableView().addHeaderView(headerView);
		}
	}
	
	@Override
	public int getFirstVisiblePosition() {
		// The position counts header views as well as employee rows.
		return pinnedHeaderListView.getRefreshableView().getFirstVisiblePosition();
	}
}
