/*
 * Lets the user pick employees from a contact list that has an alphabet side bar, a search overlay
 * and a horizontal strip of current picks. onCreate reads intent extras, finds the launching
 * activity through MainApplication and copies its filter and selected sets. It then fetches the
 * department tree over HTTP, flattens it into non-deleted employees and shows them. Selection
 * lives in ContactsAdapter's selected list, and the search list, strip, confirm label and
 * select-all toggle are all refreshed from it. Confirming either returns an id list or writes the
 * picks into the caller's SearchDataSetAccessible sets; department drill-down round-trips through
 * searchDataSetHolder.
 */
package com.elvania.crm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytalin.saas.icrm.R;
import com.netease.notification.FileUploaded;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.adapter.ContactsAdapter;
import com.elvania.crm.adapter.ContactsRecyclerAdapter;
import com.elvania.crm.adapter.SearchAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.ResizeLinearLayout;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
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

public class ContactsActivity extends CommonActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        SideBar.OnTouchingLetterChangedListener , SearchDataSetAccessible<Employee> {
    /**
     * Intent extra keys; handleIntent reads all three.
     */
    public static final String IS_LOAD_DATA_FROM_NET = "is_load_data_from_net";
    public static final String FROM_WHERE = "from_where";
    public static final String TEAM_MEMBER_DATA = "team_member_data";
    /**
     * Set from the "data" entry of the TEAM_MEMBER_DATA bundle, and only when that bundle is
     * present.
     */
    public List<Employee> mReceiverDataFromOtherPage;
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static ContactsActivity instance;
    private SuspendingHeaderListView listView;
    private View contactsHeader;
    private LinearLayout llDepartment;
    private LinearLayout llGroups;
    private TextView tv_show;
    private SideBar sideBar;
    private ListView maskLayerView;
    private XClearEditText xSearch;
    private Button btnCacel;
    private LinearLayout llConfirm;
    private Button btnConfirm;
    private RecyclerView gvContacts;
    private ContactsAdapter adapter;
    /**
     * Comes from the "module" extra and defaults to ADDRESSBOOK. It decides whether the picking
     * controls appear and which result path the confirm button takes.
     */
    private int module;
    private FileUploaded fileInfo;
    /**
     * Rows shown in the main list. Loads clear and refill this same list object instead of
     * replacing it.
     */
    private ArrayList<Employee> employees = new ArrayList<Employee>();
    /**
     * Employees to hide, copied from the caller; every load removes them with removeAll.
     */
    private ArrayList<Employee> filterEmps = new ArrayList<Employee>();// 过滤Emps
    /**
     * The caller's initial picks, applied by initSelectItem after each load.
     */
    private ArrayList<Employee> selectedEmps = new ArrayList<Employee>();// 已经选中的员工
    private BroadcastReceiver baseDataUpdateReceiver;
    private EmployeeDaoImpl employeeDao;
    private boolean clickable = true;
    private LinearLayout llGroupHeader;
    private SearchAdapter searchAdapter;
    /**
     * Selection and filter store handed to the organization screen before request 7001 and read
     * back in onActivityResult. The SearchDataSetAccessible methods at the bottom expose it.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();
    /**
     * Hides the side bar while the root layout reports shown as true and shows it again otherwise.
     */
    private ResizeLinearLayout.OnLinearLayoutResizeListener resizeListener = new ResizeLinearLayout.OnLinearLayoutResizeListener() {
        @Override
		public void onResize(boolean shown, int h) {
            setSideBarStatus(shown);
        }
    };
    private boolean is_load_data_from_net;
    private String currentFromWhere;

    @Override
    protected int getLayoutResID() {
        return R.layout.me_contacts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before handleIntent and initData so the static reference is set while the first
        // load runs.
        instance = this;
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(getResources().getString(R.string.mail_select_contacts));
        this.handleIntent(this.getIntent());
        this.initData();
        // Registered after initData, so the first load always comes from handleDataSource and
        // never from the receiver.
        this.registerBaseDataUpdateReceiver();
    }

    private void handleIntent(Intent intent) {
        is_load_data_from_net = intent.getBooleanExtra(IS_LOAD_DATA_FROM_NET, false);
        currentFromWhere = intent.getStringExtra(FROM_WHERE);

        Bundle b = intent.getBundleExtra(TEAM_MEMBER_DATA);
        if (b != null) {
            mReceiverDataFromOtherPage = (List<Employee>) b.get("data");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the application-context LocalBroadcastManager, the same instance used
        // in registerBaseDataUpdateReceiver.
        if(baseDataUpdateReceiver != null){
            LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(baseDataUpdateReceiver);
            baseDataUpdateReceiver = null;
        }
        super.onDestroy();

        // Drops the static reference and the caller reference once the activity is destroyed.
        instance = null;
        callingActivity = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Cancelled results are ignored, so the current selection stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 组织架构
                case 7001:
	                // In any picking module, the organization screen's result finishes this screen
	                // as well. The holder's selection goes straight into the caller and the
	                // returned intent is forwarded. ADDRESSBOOK ignores the result.
	                if (module != Common.Module.ADDRESSBOOK.getValue()){
                        if (callingActivity != null && callingActivity instanceof SearchDataSetAccessible){
	                        ((SearchDataSetAccessible)callingActivity).clear();
	                        ((SearchDataSetAccessible)callingActivity).setSelectedDataSet(searchDataSetHolder.getSelectedDataSet());
                        }
		                setResult(RESULT_OK, result);
						finish();
	                }
                    break;
                // Copies the holder's selection into the main adapter and the strip. With three
                // picks, the button becomes the confirm or save string followed by "(3)".
                case 7002:
                	if(result != null){
                		List<Employee> tempList = searchDataSetHolder.getSelectedDataSet();
                		// An empty holder selection leaves the adapter untouched but still sets
                		// the label count to 0.
                		if(tempList.size()>0 && adapter != null){
            	            adapter.setSelectedEmps((ArrayList<Employee>)tempList);
            	            adapter.notifyDataSetChanged();
            	            initRecyclerAdapter((ArrayList<Employee>)tempList);
                		}
                		setConfirmText(tempList.size());
                	}
                    break;
            }
        }
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (SuspendingHeaderListView) findViewById(R.id.xlv_contacts);
        // Pulling is disabled, so the list never triggers a refresh.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        contactsHeader = View.inflate(this, R.layout.contacts_header, null);
        llGroupHeader = (LinearLayout) contactsHeader.findViewById(R.id.ll_groups);
        // The department and groups rows are a list header, so list positions are offset by the
        // header count. onItemClick and onTouchingLetterChanged correct for that.
        this.listView.getRefreshableView().addHeaderView(this.contactsHeader);

        View header = findViewById(R.id.text_contacts_header_index);
        // The same view is passed as both the floating section header and its text view.
        this.listView.setSuspendingView(header, (TextView) header);

        llDepartment = (LinearLayout) contactsHeader.findViewById(R.id.ll_department);
        llGroups = (LinearLayout) contactsHeader.findViewById(R.id.ll_groups);
        tv_show = (TextView) findViewById(R.id.tv);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        this.sideBar.setTextView(this.tv_show);
        sideBar.setShowHeader(true);
        maskLayerView = (ListView) findViewById(R.id.mask_layer_view);
        xSearch = (XClearEditText) findViewById(R.id.xSearch);
	    // Not focusable at first, so the first tap fires onClick and opens the overlay through
	    // showSearchView, which then enables focus.
	    xSearch.setFocusableInTouchMode(false);
        btnCacel = (Button) findViewById(R.id.btn_cancel);
        btnCacel.setVisibility(View.GONE);
        llConfirm = (LinearLayout) findViewById(R.id.ll_confirm);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        gvContacts = (RecyclerView) findViewById(R.id.gv_contacts);
        LinearLayoutManager layoutManager= new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); //设置为横向滑动
        gvContacts.setLayoutManager(layoutManager);

        final ResizeLinearLayout layoutRoot = (ResizeLinearLayout) this.findViewById(R.id.me_contacts_rootLayout);
        // Keyboard show and hide arrive through resizeListener and toggle the side bar.
        layoutRoot.setOnLinearLayoutResizeListener(this.resizeListener);
    }

    @Override
    protected void setListener() {
        super.setListener();
        xSearch.setOnClickListener(this);
        llDepartment.setOnClickListener(this);
        llGroups.setOnClickListener(this);
        maskLayerView.setOnItemClickListener(this);
        btnCacel.setOnClickListener(this);
        xSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                // Empty text becomes null, and changeList treats null as "no query".
                String keyWorld = null;
                keyWorld = StringUtils.hasLength(s) ? s.toString() : null;
                changeList(keyWorld);
            }

            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        btnConfirm.setOnClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    private boolean isAllChecked = false;
    private boolean radio;
    private boolean exceptme;
	private Activity callingActivity;

    @Override
    protected void onTvRightNextClick() {
	    // Flips the select-all state first; the branch below then applies the new state.
	    this.isAllChecked = !isAllChecked;
        if (isAllChecked && employees != null && employees.size() > 0) {
	        // With exceptme set, this removes the current user from employees itself, not only
	        // from the selection. The break straight after the removal ends the loop before the
	        // iterator moves on.
	        for (Employee e : employees){
		        if (exceptme && e != null && e.getId() != null &&  e.getId().equals(DataUtils.getUserId())) {
			        employees.remove(e);
			        break;
		        }
	        }

	        // Select-all passes the employee list itself as the selection, while deselect passes a
	        // fresh empty list.
	        adapter.setSelectedEmps(employees);
        } else {
	        adapter.setSelectedEmps(new ArrayList<Employee>());
        }
        adapter.notifyDataSetChanged();
        // Recomputes the confirm label, toggle text and strip from the new selection.
        addEmpToGridView();
    }

    private void initData() {
        try {
            module = getIntent().getIntExtra("module", Common.Module.ADDRESSBOOK.getValue());
            radio = getIntent().getBooleanExtra("radio", false);
            exceptme = getIntent().getBooleanExtra("exceptme", false);
            // The hash code picks the exact caller instance when several instances of the same
            // class are registered in MainApplication.
            int hashCode = getIntent().getIntExtra("hash_code", 0);
	        // getCallingActivity is non-null only for launches made with startActivityForResult.
	        // Otherwise the class name comes from the "callingActivity" extra, which this screen
	        // itself sets when it opens the organization screen.
	        if(getCallingActivity() != null){
		        callingActivity = MainApplication.getInstance().getActivity(getCallingActivity().getClassName(), hashCode);
	        }
	        if (callingActivity == null){
				String callingActivityName = getIntent().getStringExtra("callingActivity");
		        if (StringUtils.hasLength(callingActivityName)){
			        callingActivity = MainApplication.getInstance().getActivity(callingActivityName, hashCode);
		        }
	        }

            if (callingActivity != null && callingActivity instanceof SearchDataSetAccessible){
	            // The caller's lists are copied element by element. A null list makes addAll
	            // throw, and the catch below logs it and skips the rest of the setup.
	            List<Employee> tmpData = ((SearchDataSetAccessible)callingActivity).getFilterDataSet();
	            filterEmps.addAll(tmpData);

	            tmpData = ((SearchDataSetAccessible)callingActivity).getSelectedDataSet();
	            selectedEmps.addAll(tmpData);
            } else {
	            filterEmps = new ArrayList<Employee>();
	            selectedEmps = new ArrayList<Employee>();
            }
            clickable = getIntent().getBooleanExtra("clickable", true);
            fileInfo = (FileUploaded) getIntent().getSerializableExtra("fileInfo");
            // The groups row stays hidden unless the caller passes false.
            boolean isHideGroup = getIntent().getBooleanExtra("isHideGroup", true);
            if (isHideGroup) {
                llGroupHeader.setVisibility(View.GONE);
            } else {
                llGroupHeader.setVisibility(View.VISIBLE);
            }
            // Picking modes show the confirm bar. Single-choice (radio) mode leaves the select-all
            // text unset.
            if (module != Common.Module.ADDRESSBOOK.getValue()) {
                if (!radio) {
                    setTvRightNextText(R.string.mail_center_bottom_check);
                }
                llConfirm.setVisibility(View.VISIBLE);
                //clickable标识是否点击事件，如果为true则添加事件，否则不添加
                if (clickable) {
                    listView.setOnItemClickListener(this);
                } else {
                    // Read-only mode: every way of changing or returning the selection is hidden,
                    // and rows get no click listener.
                    btnConfirm.setVisibility(View.GONE);
                    getTvRightNext().setVisibility(View.GONE);
                    llDepartment.setVisibility(View.GONE);
                    llGroups.setVisibility(View.GONE);
                }
            }
            if (this.module == Common.Module.CUSTEMP.getValue()) {
                btnConfirm.setText(R.string.save);
                btnConfirm.setSelected(true);
            }


            // Builds the adapter with the still-empty list so later calls such as changeList and
            // addEmpToGridView find it in place.
            showData(employees);
            // The request call returns its result directly, and the list is filled before initData
            // returns.
            this.handleDataSource();

        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    private void handleDataSource() throws SQLException {
        // The anonymous subclass keeps the full generic type Result<List<Department>> for
        // deserialising the response.
        TypeToken<Result<List<Department>>> type = new TypeToken<Result<List<Department>>>() {
        };
        RequestResult findRequestResult = HttpRequestProxy.getInstance().request(type.getType(),
                R.string.act_im_address_book_get_depart_full_info,
                null,
                null,
                true);

        // With no result the list stays empty and nothing is reported.
        if (findRequestResult == null) {
            return;
        }

        try {
            Object result = findRequestResult.getResultData();
            // Continues only with non-null data and a status code that maps to SUCCESS_OK; any
            // other response keeps the current list.
            if (null != result && Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(findRequestResult.getResultCode()))) {
                // Works on a serialized copy, so the departments and employees used here are
                // separate objects from those in the request result.
                List<Department> departmentList = (List<Department>) listClone((List) result);
                List<Employee> list = new ArrayList<Employee>();
                for (Department d : departmentList) {
                    List<Employee> userList = d.getUserList();
                    if (userList == null) {
                        continue;
                    }
                    for (Employee e : userList) {
                        // Keeps only employees whose deleted flag is exactly "N"; null or other
                        // values are dropped.
                        if ("N".equals(e.getDeleted())) {
                            list.add(e);
                        }
                    }
                }
                // If no employees survive, the list is emptied but showData and initSelectItem are
                // not called.
                employees.clear();
                if (list.size() > 0) {
                    if (this.module == Common.Module.IM.getValue() && list.size() == 1) {
                        setTvRightNextText(0);
                    }
                    if (filterEmps != null) {
                        // removeAll matches by Employee.equals, so filtered employees are dropped
                        // however many departments list them.
                        list.removeAll(filterEmps);
                    }
                    employees.addAll(list);
                    this.showData(employees);
                    initSelectItem();
                }

            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Deep copy by serialization round trip. Every element reached from the list must be
     * Serializable, or writeObject throws NotSerializableException.
     */
    public Object listClone(List object) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteArr = new ByteArrayOutputStream();
        ObjectOutputStream objOutputStream = new ObjectOutputStream(byteArr);
        objOutputStream.writeObject(object);

        ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArr.toByteArray());
        ObjectInputStream objInputStream = new ObjectInputStream(inputStream);
        return objInputStream.readObject();
    }

    private void loadEmployeeFromLocal() throws SQLException {
	    // Setting employeeDao switches the broadcast receiver from the network reload to the
	    // database reload.
	    employeeDao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
        employees.clear();
        List<Employee> list = employeeDao.getAllData();
        if (list != null && list.size() > 0) {
            if (this.module == Common.Module.IM.getValue() && list.size() == 1) {
                setTvRightNextText(0);
            }
            if (filterEmps != null) {
                list.removeAll(filterEmps);
            }
            employees.addAll(list);
            this.showData(employees);
            initSelectItem();
        }
    }

    /**
     * The first call creates the adapter bound to the given list; later calls swap the items in.
     */
    private void showData(List<Employee> employees) {
        if (adapter == null) {
            adapter = new ContactsAdapter(this, employees, module, exceptme, false);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(employees, module);
            adapter.notifyDataSetChanged();
        }

    }

    private void showSearchData(List<Employee> employees) {
    	if (searchAdapter == null) {
		    searchAdapter = new SearchAdapter(this, employees, module, exceptme);
		    // Gives the search adapter the main adapter's selection so search rows show the same
		    // picks. This relies on adapter already existing, which changeList checks.
		    searchAdapter.setSelectedEmps(adapter.getSelectedEmps());
		    maskLayerView.setAdapter(searchAdapter);
	    } else {
		    searchAdapter.setItems(employees);
		    searchAdapter.setSelectedEmps(adapter.getSelectedEmps());
		    searchAdapter.notifyDataSetChanged();
	    }
    }

    private void initSelectItem() {
        // Runs after every load, so each reload re-applies the caller's initial picks.
        if (selectedEmps != null && selectedEmps.size() > 0) {
            adapter.setSelectedEmps(selectedEmps);
            adapter.notifyDataSetChanged();
            addEmpToGridView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_department:
                MobclickAgent.onEvent(ContactsActivity.this, "i_department");
                // Extras are applied in order. putExtras(getIntent()) copies every incoming extra
                // over module and radio, and the exceptme and callingActivity extras placed after
                // it take precedence.
                Intent Intent2Organization = new Intent(ContactsActivity.this, OrganizationActivity.class);
                Intent2Organization.putExtra("module", module);
                Intent2Organization.putExtra("radio", radio);
                Intent2Organization.putExtras(getIntent());
                // The holder is reloaded with the current selection and filter just before launch.
                // onActivityResult reads it back for requests 7001 and 7002.
                searchDataSetHolder.clear();
                searchDataSetHolder.setSelectedDataSet(adapter.getSelectedEmps());
                searchDataSetHolder.setFilterDataSet(filterEmps);
                Intent2Organization.putExtra("exceptme", exceptme);
                Intent2Organization.putExtra("callingActivity", ContactsActivity.class.getName());
                startActivityForResult(Intent2Organization, 7001);
                break;
            case R.id.ll_groups:
                MobclickAgent.onEvent(ContactsActivity.this, "i_group");
                Intent intent3 = new Intent(ContactsActivity.this, GroupsActivity.class);
                intent3.putExtra("fileInfo", fileInfo);
                // Plain launch, so no result comes back from the groups screen.
                startActivity(intent3);

                break;
            case R.id.btn_cancel:
                this.hideSearchView();
                break;
            case R.id.xSearch:
                MobclickAgent.onEvent(ContactsActivity.this, "i_Search_personnel_input_box");
                showSearchView();
                break;
            case R.id.btn_confirm:
                // DYNAMIC returns an id list, and the listed modules return through the caller's
                // data sets. Any other module, ADDRESSBOOK included, does nothing on confirm.
                switch (Common.Module.valueOf(module)) {
                    case DYNAMIC:
                        backToDynamic();
                        break;
                    case IM:
                    case SCHEDULED:
                    case APPROVAL:
                    case CUSTOMER:
                    case CUSTEMP:
                    case TRAIL:
                    case opportunity:
                    case CONTRACT:
                    case MARKET_ACT:
                    case CALENDAR:
                        setTaskResult();
                        break;
                }
                break;

            default:
                break;
        }
    }

    private void changeList(String str) {
        // Text events that arrive before the adapter exists are ignored.
        if (adapter == null) {
            return;
        }
        List<Employee> filterList = new ArrayList<Employee>();
        List<Employee> searchList = new ArrayList<Employee>();
        filterList.clear();
        searchList.clear();

        if (StringUtils.hasLength(str)) {
	        // Case-insensitive substring match on the display name; for example "li" matches both
	        // "Li Wei" and "Alice". Employees with no display name never match.
	        for (Employee emp : this.employees) {
		        String name = emp.getDisplayName();
		        if (StringUtils.hasLength(name) && name.toLowerCase().contains(str.toLowerCase())) {
			        filterList.add(emp);
		        }
	        }
	        searchList.addAll(filterList);
	        showSearchData(searchList);
        } else {
        	// With the overlay open, an empty query empties the search results; otherwise the main
        	// list gets a copy of all employees back.
        	if (maskLayerView.getVisibility() == View.VISIBLE){
		        showSearchData(new ArrayList<Employee>());
            } else {
            	searchList.addAll(employees);
		        this.showData(searchList);
            }
        }
    }

    private void showSearchView(){
	    btnCacel.setVisibility(View.VISIBLE);
    	maskLayerView.setVisibility(View.VISIBLE);
	    xSearch.setFocusableInTouchMode(true);
	    xSearch.requestFocus();
	    ViewHelper.showKeyboard(xSearch);
    }

    public void hideSearchView(){
    	btnCacel.setVisibility(View.GONE);
    	// Clearing the text fires changeList(null) while the overlay is still visible, which
    	// empties the search results. Only after that does the overlay hide.
    	xSearch.setText("");
    	if (searchAdapter != null){
    		searchAdapter.clear();
	    }
    	maskLayerView.setVisibility(View.GONE);
        xSearch.setFocusableInTouchMode(false);
        xSearch.setFocusable(false);
	    ViewHelper.hideKeyboard(xSearch);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The overlay and the main list share this listener and are told apart by view id.
    	if (parent.getId() == R.id.mask_layer_view){
    		Employee emp = searchAdapter.getItemT(position);
    		if (emp == null || emp.getId() == null || adapter == null) {
    			return;
    		}
			// The current user cannot be picked when exceptme is set.
			if (exceptme && emp.getId().equals(DataUtils.getUserId())) {
				return;
			}

    		ArrayList<Employee> selectedEmps = adapter.getSelectedEmps();
		    if (selectedEmps.contains(emp)) {
			    selectedEmps.remove(emp);
		    } else {
			    // Single-choice mode clears earlier picks before adding, so at most one employee
			    // stays selected.
			    if (radio) {
				    adapter.getSelectedEmps().clear();
			    }
			    selectedEmps.add(emp);
		    }

            adapter.notifyDataSetChanged();
		    addEmpToGridView();
			// A pick from the overlay also closes it and resets the query.
			hideSearchView();
	    } else {
		    // Removes the header offset. With one header view, tapping position 3 selects item 2.
		    int position_ = position - listView.getRefreshableView().getHeaderViewsCount();
		    Employee emp = adapter.getItem(position_);
		    if (emp == null || emp.getId() == null) {
			    return;
		    }
		    addSelectItem(position_, view);
			// Resets the search box even though the overlay is not open on this path.
			this.hideSearchView();
	    }
    }

    public void addSelectItem(int position, View view) {
        addSelectItme(this.adapter, position, this.exceptme, this.radio, view);
        addEmpToGridView();
    }

    /**
     * Toggles one row and restyles its view in place, so the tapped row changes without a full
     * refresh. Static and parameterised, so it takes all state from its arguments.
     */
    public static void addSelectItme(ContactsAdapter adapter, int position, boolean exceptMe, boolean radio, View view) {
        Employee emp = adapter.getItem(position);
        if (emp == null || emp.getId() == null) {
            return;
        }

        if (exceptMe && emp.getId().equals(DataUtils.getUserId())) {
            return;
        }

        ArrayList<Employee> selectedEmps = adapter.getSelectedEmps();
        CheckBox COBox = (CheckBox) view.findViewById(R.id.iv_lock);

        if (selectedEmps.contains(emp)) {
            selectedEmps.remove(emp);
            view.setBackgroundResource(R.drawable.bg_list_active);
            COBox.setChecked(false);
        } else {
            // In single-choice mode this clears the old pick and refreshes the list so the
            // previously checked row is unchecked.
            if (radio) {
                adapter.getSelectedEmps().clear();
                adapter.notifyDataSetChanged();
            }
            selectedEmps.add(emp);
            view.setBackgroundResource(R.color.common_list_selected);
            COBox.setChecked(true);
        }

        // Also flips the employee's own toggle state, separate from the adapter's selected list.
        emp.toggle();
    }

    private void addEmpToGridView() {
        ArrayList<Employee> tempList = adapter.getSelectedEmps();
        int size = tempList.size();

        // ADDRESSBOOK skips this branch even with no picks, so it still shows the button as
        // selected with a count of 0.
        if (size == 0 && this.module != Common.Module.ADDRESSBOOK.getValue()) {
            btnConfirm.setSelected(false);
            btnConfirm.setText(R.string.confirm);
	        isAllChecked = false;
            if (!radio) {
                setTvRightNextText(R.string.mail_center_bottom_check);
                MobclickAgent.onEvent(ContactsActivity.this, "i_Select");
            }
        } else {
            btnConfirm.setSelected(true);

            setConfirmText(size);

            // Compares sizes only. With 5 employees and 5 picks, isAllChecked becomes true and the
            // toggle shows the uncheck text.
            if (tempList.size() == employees.size() && !radio) {
                isAllChecked = true;
                setTvRightNextText(R.string.mail_center_bottom_uncheck);
            } else if (!radio && this.module != Common.Module.ADDRESSBOOK.getValue()) {
                isAllChecked = false;
                setTvRightNextText(R.string.mail_center_bottom_check);
            }
        }

        logger.debug("onTvRightNextClick--initRecyclerAdapter->");
        initRecyclerAdapter(tempList);
        logger.debug("onTvRightNextClick--finish->");
    }

    private ContactsRecyclerAdapter recyclerAdapter;

    /**
     * The strip is built from the same selection list the main adapter returns.
     */
    private void initRecyclerAdapter(ArrayList<Employee> tempList) {
        if (this.recyclerAdapter == null) {
            recyclerAdapter = new ContactsRecyclerAdapter(this, tempList);
            gvContacts.setAdapter(recyclerAdapter);
        } else {
            recyclerAdapter.setItems(tempList);
        }

        // The click listener is set again on every call; tapping a chip removes it from the strip
        // and the selection and updates only the count label.
        if (clickable) {
            recyclerAdapter.setOnItemClickListener(new ContactsRecyclerAdapter.OnRecyclerViewItemClickListener() {

                @Override
                public void onItemClick(View view, Employee emp) {
                    if (emp != null && recyclerAdapter != null && adapter != null) {
                        recyclerAdapter.getItems().remove(emp);
                        recyclerAdapter.notifyDataSetChanged();

                        adapter.getSelectedEmps().remove(emp);
                        adapter.notifyDataSetChanged();
                        setConfirmText(adapter.getSelectedEmps().size());
                    }
                }

            });
        }
    }

	private void setConfirmText(int size) {
		String text;
		// For example, three picks in CUSTEMP give the save string followed by "(3)", and other
		// modules give the confirm string followed by "(3)".
		if (this.module == Common.Module.CUSTEMP.getValue()) {
            text = getString(R.string.save) + "(" + size + ")";
        } else {
            text = getString(R.string.confirm) + "(" + size + ")";
        }

        btnConfirm.setText(text);
	}

	private void registerBaseDataUpdateReceiver(){
        baseDataUpdateReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // While employeeDao is null, the list is reloaded from the department tree.
                if (employeeDao == null) {
                    try {
                        handleDataSource();
                    } catch (Exception e) {
                        logger.error(Utils.getStackTrace(e));
                    }
                    return;
                }
                // Database path, taken only once employeeDao is set; it reloads all stored
                // employees minus the filter set.
                employees.clear();
                List<Employee> list = null;
                if (employeeDao != null) {
                    list = employeeDao.getAllData();
                }

                if (list != null && list.size() > 0) {
                    if (filterEmps != null) {
                        list.removeAll(filterEmps);
                    }
                    employees.addAll(list);
                    showData(employees);
                    initSelectItem();
                }
            }
        };

        // Listens on the local broadcast manager, so only broadcasts sent within this app process
        // with this action reach it.
        IntentFilter intentFilter = new IntentFilter("com.elvania.crm.BASE_DATA_UPDATE");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(baseDataUpdateReceiver, intentFilter);
    }

    private void backToDynamic() {
        // DYNAMIC needs at least one pick, or it shows a toast and stays open.
        ArrayList<String> selectIds = getSelectedIds();
        if (selectIds == null || selectIds.size() == 0) {
            showToast(R.string.customer_select_user);
            return;
        }
        setResult();
    }

    private ArrayList<String> getSelectedIds() {
        ArrayList<String> selectIds = new ArrayList<String>();
        List<Employee> emps = adapter.getSelectedEmps();
        if (emps != null && emps.size() > 0) {
            for (Employee emp : emps) {
                // Ids are converted with String.valueOf.
                selectIds.add(String.valueOf(emp.getId()));
            }
        }
        return selectIds;
    }

    private void setResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("employeeIds", getSelectedIds());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setTaskResult() {
        ArrayList<Employee> selectEmps = adapter.getSelectedEmps();
        // APPROVAL, CUSTEMP and CALENDAR may confirm with nothing picked; every other module here
        // needs at least one pick.
        if (Common.Module.APPROVAL.getValue() != this.module
                && Common.Module.CUSTEMP.getValue() != this.module
                && Common.Module.CALENDAR.getValue() != this.module
                && (selectEmps == null || selectEmps.size() == 0)) {
            showToast(R.string.customer_select_user);
            return;
        }
        // Reuses the incoming intent as the result, so every extra it arrived with goes back
        // together with fileInfo.
        Intent intent = getIntent();
        // The selection and filter are handed over by writing into the caller object instead of
        // through the result intent.
        if (callingActivity != null && callingActivity instanceof SearchDataSetAccessible){
	        ((SearchDataSetAccessible)callingActivity).clear();
	        ((SearchDataSetAccessible)callingActivity).setSelectedDataSet(adapter.getSelectedEmps());
	        ((SearchDataSetAccessible)callingActivity).setFilterDataSet(filterEmps);
        }
        intent.putExtra("fileInfo", this.fileInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        MobclickAgent.onEvent(ContactsActivity.this, "i_Right_letter");
        if (adapter == null) {
            return;
        }
        // "↑" scrolls to the very top, header included. Other letters jump to their first row,
        // offset by the header count, and a section that returns -1 causes no scroll.
        if ("↑".equals(s)) {
            listView.getRefreshableView().setSelection(0);// 滑动到顶部
        } else {
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                listView.getRefreshableView().setSelection(position + listView.getRefreshableView().getHeaderViewsCount());
            }
        }
    }

    private void setSideBarStatus(boolean keyboardShow) {
        if (sideBar == null) {
            return;
        }

        if (!keyboardShow) {
            sideBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the side bar's layout space while the keyboard is up, so the list
            // does not reflow.
            sideBar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * These SearchDataSetAccessible methods all delegate to searchDataSetHolder, which is how
     * screens that look this activity up as their caller read and write its hand-off sets.
     */
    @Override
    public List<Employee> getFilterDataSet() {
        return this.searchDataSetHolder.getFilterDataSet();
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
}
