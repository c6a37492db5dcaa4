/*
 * Shows departments and their employees in a pull-to-refresh expandable list, so the user can pick
 * employees for the screen that started this one, or, in the address book module, open a
 * colleague's dynamic page. A background task first reads the local database; if that yields
 * nothing, the server is asked, the result is saved, and the shared depts list is replaced. The
 * module, radio and exceptme extras and the caller's filter and selected sets control what is
 * shown and how clicks behave. Selections live in the adapter and are mirrored in a horizontal
 * strip and the confirm button's count; confirming returns ids in the result or writes the
 * selection into the caller.
 */
package com.elvania.crm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.elvania.crm.activity.dynamic.UserDynamicActivity;
import com.elvania.crm.adapter.ContactsRecyclerAdapter;
import com.elvania.crm.adapter.im.OrganizationAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.DepartmentDaoImpl;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Organization tree for selecting employees; in the address book module a
 * click opens the employee's dynamic page instead.
 */
public class OrganizationActivity extends CommonActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, PullToRefreshBase.OnRefreshListener {

    private Logger logger = LoggerFactory.getLogger(OrganizationActivity.class);

    private PullToRefreshExpandableListView expandableListView;

    private OrganizationAdapter adapter;

    private EmployeeDaoImpl empDao;

    private DepartmentDaoImpl deptDao;

    /**
     * Shared list that both load tasks clear and refill on the UI thread; setData hands this list
     * to the adapter each time.
     */
    private List<Department> depts = new ArrayList<Department>();

    /**
     * Integer value of a Common.Module from the module extra, ADDRESSBOOK by default; it decides
     * click behaviour in onChildClick, confirm handling in onClick, and whether the button says
     * save or confirm.
     */
    private int module;

    /**
     * Registered in onCreate; rereads the database whenever a base-data broadcast arrives.
     */
    private BroadcastReceiver baseDataUpdateReceiver;

    private BroadcastReceiver onlineStateReceiver;

    private BroadcastReceiver msgUnreadNumReceiver;

    private BroadcastReceiver messageLocalDeletedReceiver;

    private BroadcastReceiver refreshMainListReceiver;

    /**
     * Context taken from MainApplication, used to send the refresh-main-list broadcast.
     */
    private Context context;

    /**
     * Live instance of the screen that started this one, looked up in MainApplication; it supplies
     * the filter and selected sets and receives the selection on confirm. It is set to null in
     * onDestroy to drop the reference.
     */
    private Activity callingActivity;

    /** 过滤的员工 */
    private ArrayList<Employee> filterEmps = new ArrayList<Employee>();

    /** 选中的员工 */
    private ArrayList<Employee> selectedEmps = new ArrayList<Employee>();

    /**
     * Bar holding the selected-employee strip and the confirm button; it is made INVISIBLE,
     * keeping its space, when nothing is selected outside CUSTEMP.
     */
    private LinearLayout llConfirm;

    private Button btnConfirm;

    /**
     * Horizontal strip of selected employees, laid out by a LinearLayoutManager set in
     * addEmpToGridView.
     */
    private RecyclerView gvContacts;

    /**
     * Replaced by a new instance on every addEmpToGridView call.
     */
    private ContactsRecyclerAdapter recyclerAdapter;

    /**
     * Only one server load is kept: loadRemoteData cancels the previous one, and onCancelled
     * clears this field only if it still points at the cancelled task.
     */
    private AsyncTask<Void, Void, List<Department>> remoteDataTask;

    /**
     * Non-null while a database load runs; loadLocalData does nothing then, and onPostExecute
     * resets it so later loads can start.
     */
    private AsyncTask<Void, Integer, Integer> loadDataTask;

    /**
     * When true, a click in the tree leaves only the clicked employee selected.
     */
    private boolean radio;

    /**
     * When true, the current user cannot be picked; the flag is also passed to the adapter.
     */
    private boolean exceptme;

    /**
     * Set when onStop manages to cancel a server load, so that onRestart starts it again.
     */
    private boolean remoteLoadStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(getResources().getString(R.string.dynamic_department));

        // initData touches btnConfirm and the list view, so the views from findView must exist by
        // this point.
        initData();
        // A broadcast arriving while the first database load runs is dropped, because
        // loadLocalData ignores calls while a load is in progress.
        registerBaseDataUpdateReceiver();
    }

    @Override
    public void onDestroy() {
        if (callingActivity != null)
            callingActivity = null;
        // Receivers were registered through LocalBroadcastManager on the application context, so
        // they must be unregistered the same way or they would outlive the activity.
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(getApplicationContext());
        if (onlineStateReceiver != null) {
            local.unregisterReceiver(onlineStateReceiver);
            onlineStateReceiver = null;
        }
        if (msgUnreadNumReceiver != null) {
            local.unregisterReceiver(msgUnreadNumReceiver);
            msgUnreadNumReceiver = null;
        }

        if (messageLocalDeletedReceiver != null) {
            local.unregisterReceiver(messageLocalDeletedReceiver);
            messageLocalDeletedReceiver = null;
        }
        if (refreshMainListReceiver != null) {
            local.unregisterReceiver(refreshMainListReceiver);
            refreshMainListReceiver = null;
        }
        if (baseDataUpdateReceiver != null) {
            local.unregisterReceiver(baseDataUpdateReceiver);
            baseDataUpdateReceiver = null;
        }

        // Only the database task is cancelled here; a running server load is cancelled in onStop,
        // which runs before destruction.
        if (loadDataTask != null && !loadDataTask.isCancelled()) {
            loadDataTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void findView() {
        super.findView();
        expandableListView = (PullToRefreshExpandableListView) findViewById(R.id.contacts_expandable);
        expandableListView.setDefaultEmptyView();
        // A null group indicator hides the default expand arrow on department rows.
        expandableListView.getRefreshableView().setGroupIndicator(null);
        expandableListView.setFocusable(true);
        expandableListView.setOnRefreshListener(this);
        expandableListView.getRefreshableView().setOnChildClickListener(this);
        // With pauseOnScroll false and pauseOnFling true, ImageLoader keeps loading during slow
        // scrolls and pauses only during flings.
        expandableListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        // Tapping the error view retries the server load with the loading view shown.
        expandableListView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadRemoteData(true);
            }
        });

        llConfirm = (LinearLayout) findViewById(R.id.ll_confirm);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        gvContacts = (RecyclerView) findViewById(R.id.gv_contacts);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.im_buddy_expandable;
    }

    @Override
    protected void onTvLeftClick() {
        doBack();
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * Back and the top-bar left button both finish without calling setResult, so the caller
     * receives RESULT_CANCELED.
     */
    private void doBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled. DYNAMIC returns the selected ids in the result
        // intent; the listed modules write the selection into the caller instead; any other
        // module, ADDRESSBOOK included, does nothing.
        switch (v.getId()) {
        case R.id.btn_confirm:
            Common.Module moudle = Common.Module.valueOf(module);
            switch (moudle) {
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
                setTaskResult();
                break;
            default:
                break;
            }

            break;
        default:
            break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Children whose id is null are ignored. Returning false leaves the click unconsumed by
        // the list.
        Employee employee = adapter.getChild(groupPosition, childPosition);
        if (employee != null && employee.getId() != null) {
            // 如果是通讯录模块，要跳转到同事动态
            if (module == Common.Module.ADDRESSBOOK.getValue()) {
                Intent intent = new Intent(this, UserDynamicActivity.class);
                intent.putExtra("userId", employee.getId());
                startActivity(intent);
            } else {
                selectOrCancelItem(v, employee);
            }
        }
        return false;
    }

    /**
     * The adapter is created once, with module and exceptme fixed at that time; later calls only
     * swap in depts and refresh the tree.
     */
    private void setData() {
        try {
            if (adapter == null) {
                adapter = new OrganizationAdapter(this, depts, module, exceptme);
                expandableListView.getRefreshableView().setAdapter(adapter);
            } else {
                adapter.setDepts(depts);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Runs after each successful load, once setData has created the adapter. It pushes the
     * caller's preselected employees into the adapter and builds the strip; an empty selection
     * returns before touching the adapter.
     */
    private void initSelectItem() {
        if (selectedEmps == null || selectedEmps.size() <= 0)
            return;
        adapter.setSelectedEmps(selectedEmps);
        adapter.notifyDataSetChanged();
        addEmpToGridView();
    }

    private void initData() {
        try {
            Intent intent = getIntent();
            // Defaults are the ADDRESSBOOK module, multi-select, the current user selectable, and
            // hash code 0.
            module = intent.getIntExtra("module", Common.Module.ADDRESSBOOK.getValue());
            radio = intent.getBooleanExtra("radio", false);
            exceptme = intent.getBooleanExtra("exceptme", false);
            int hashCode = intent.getIntExtra("hash_code", 0);
            // The caller is looked up by its class name plus the "hash_code" extra.
            // getCallingActivity() is null unless this screen was started with
            // startActivityForResult. In that case no caller is looked up and nothing is
            // preselected or filtered.
            callingActivity = this.getCallingActivity() == null ? null : MainApplication.getInstance().getActivity(
                    this.getCallingActivity().getClassName(), hashCode);
            // The caller's filter and selected sets are added to this screen's own lists, so the
            // caller's lists are not changed by later selections here.
            if (callingActivity != null && callingActivity instanceof SearchDataSetAccessible) {
                filterEmps.addAll(((SearchDataSetAccessible) callingActivity).getFilterDataSet());
                selectedEmps.addAll(((SearchDataSetAccessible) callingActivity).getSelectedDataSet());
            }
            // CUSTEMP starts with an active Save button even when nothing is selected, and
            // addEmpToGridView keeps it that way.
            if (module == Common.Module.CUSTEMP.getValue()) {
                btnConfirm.setText(R.string.save);
                btnConfirm.setSelected(true);
            }
            context = MainApplication.getInstance().getContext();
            DBHelper dbHelper = DBHelper.getInstance();
            empDao = (EmployeeDaoImpl) dbHelper.getDao(Employee.class);
            deptDao = (DepartmentDaoImpl) dbHelper.getDao(Department.class);
            context = MainApplication.getInstance().getContext();
            empDao = (EmployeeDaoImpl) dbHelper.getDao(Employee.class);
            deptDao = (DepartmentDaoImpl) dbHelper.getDao(Department.class);
            loadLocalData();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    // ----------START get organization data from database
    // 1.本地数据库
    private void loadLocalData() {
        // A call made while a database load is running is dropped, not queued.
        if (loadDataTask == null) {
            loadDataTask = new AsyncTask<Void, Integer, Integer>() {
                List<Department> loaded;

                @Override
                protected void onPreExecute() {
                    expandableListView.showLoading(null);
                    super.onPreExecute();
                }

                @Override
                protected Integer doInBackground(Void... params) {
                    try {
                        // If the database returns nothing, the departments already on screen are
                        // reused. If both are empty, loaded is empty, null is returned, and
                        // onPostExecute falls back to the server.
                        List<Department> departs = deptDao.getAllData();
                        // Read into a new list; onPostExecute hands it to the shown tree.
                        loaded = new ArrayList<Department>(departs != null && !departs.isEmpty() ? departs : depts);
                        if (!loaded.isEmpty()) {
                            List<Employee> employees = null;
                            for (Department dept : loaded) {
                                Long deptId = dept.getId();
                                // Employees are read per department id and stripped of filterEmps,
                                // which removeAll matches with Employee equality. A department
                                // with no stored employees keeps the user list it already had.
                                employees = empDao.getAllData(deptId);
                                if (employees != null && !employees.isEmpty()) {
                                    if (filterEmps != null) {
                                        employees.removeAll(filterEmps);
                                    }
                                    dept.setUserList(employees);
                                }
                            }
                            // 0 marks success; callers only check whether the result is null.
                            return 0;
                        }
                    } catch (Exception e) {
                        dismissDialog();
                        logger.error(Utils.getStackTrace(e));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // Cleared first so that a broadcast or a retry can start a new load.
                    loadDataTask = null;
                    expandableListView.onRefreshComplete();
                    expandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                    // A null result means nothing was found locally or the read threw; either way
                    // the server load starts with the loading view.
                    if (result != null) {
                        depts.clear();
                        depts.addAll(loaded);
                        setData();
                        initSelectItem();
                    } else {
                        // 数据库无数据则去获取服务器数据
                        loadRemoteData(true);
                    }
                }
            };

            loadDataTask.execute();
        }
    }

    // 2.从服务端获取
    protected void loadRemoteData(final boolean showProgress) {
        // The old task's onCancelled runs later on the UI thread, after this field points at the
        // new task, so its identity check leaves the new reference in place.
        if (remoteDataTask != null) {
            remoteDataTask.cancel(true);
        }
        remoteDataTask = new AsyncTask<Void, Void, List<Department>>() {
            RequestResult<List<Department>> departsRequestResult;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (showProgress) {
                    expandableListView.showLoading(null);
                }
            }

            @Override
            protected List<Department> doInBackground(Void... params) {
                List<Department> departs = null;
                // The TypeToken keeps the generic type Result<List<Department>> for Gson parsing,
                // which a plain class literal would lose.
                Type deptsType = new TypeToken<com.elvania.crm.data.model.Result<List<Department>>>() {
                }.getType();
                departsRequestResult = HttpRequestProxy.getInstance().request(deptsType,
                        R.string.act_im_address_book_get_depart_full_info, null, null, true);
                try {
                    // A null result, null data, or any status other than SUCCESS_OK returns null,
                    // which onPostExecute shows as the error view.
                    if (departsRequestResult == null || departsRequestResult.getResultData() == null
                            || !Common.HttpStatusCode.SUCCESS_OK.equals(
                                    Common.HttpStatusCode.valueOf(departsRequestResult.getResultCode()))) {
                        return null;
                    }
                    // The serialized deep copy is filtered for display, while the uncopied result
                    // data is what gets saved, so filtered employees still reach the database.
                    departs = (List<Department>) listClone(departsRequestResult.getResultData());
                    // 图片临时文件及时删除
                    ImageUtil.clearCacheImageDir();

                    if (departs != null && departs.size() > 0) {
                        // 去除需过滤的员工
                        for (Department dept : departs) {
                            if (dept.getUserList() != null && filterEmps != null) {
                                dept.getUserList().removeAll(filterEmps);
                            }
                        }
                        // Only a non-empty list is saved.
                        DataUtils.saveOrganizations(departsRequestResult.getResultData(), true);
                    }
                } catch (Exception e) {
                    // Exceptions are only logged. Whatever departs holds by then is still
                    // returned, so a failure while saving still shows the server data.
                    logger.error(Utils.getStackTrace(e));
                }
                return departs;
            }

            @Override
            protected void onPostExecute(List<Department> result) {
                super.onPostExecute(result);
                if (result != null && result.size() > 0) {
                    try {
                        depts.clear();
                        depts.addAll(result);
                        setData();
                        initSelectItem();
                    } catch (Exception e) {
                        logger.error(Utils.getStackTrace(e));
                        showToast(R.string.server_error);
                    } finally {
                        // These resets are in finally so the pull header and loading state are
                        // cleared even if binding the new data throws.
                        expandableListView.onRefreshComplete(true);
                        expandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        expandableListView.showEmpty(null);
                        if (!showProgress) {
                            sendRefreshMainListBroadcast();
                        }
                    }
                } else {
                    // A failed or empty result keeps the tree already shown and only switches to
                    // the error view. setData runs here only when nothing is loaded, so an adapter
                    // exists for the empty view.
                    expandableListView.onRefreshComplete();
                    expandableListView.showError(null);
                    if (depts == null)
                        depts = new ArrayList<Department>();
                    if (depts.isEmpty()) {
                        setData();
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // If the request had already returned, cancle is called on its result and the
                // reference is dropped.
                if (departsRequestResult != null) {
                    departsRequestResult.cancle();
                    departsRequestResult = null;
                }
                if (remoteDataTask == this) {
                    remoteDataTask = null;
                    expandableListView.onRefreshComplete();
                }
            }
        };

        remoteDataTask.execute();
    }

    /**
     * Makes a deep copy through a Java serialization round trip, so the copy shares no objects
     * with the input. Every element and nested object must be Serializable; otherwise writeObject
     * throws, loadRemoteData's catch logs it, and the task returns null.
     */
    public Object listClone(List depts) throws IOException, ClassNotFoundException {
        // 将对象写入字节流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(depts);
        // 将对象从字节流中取出
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bais);
        return (ois.readObject());
    }

    // ---------- END

    /**
     * 注册base数据更新的广播
     */
    private void registerBaseDataUpdateReceiver() {
        // LocalBroadcastManager delivers on the main thread; the handler rereads the database, not
        // the server.
        baseDataUpdateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                loadLocalData();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvania.crm.BASE_DATA_UPDATE");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(baseDataUpdateReceiver,
                intentFilter);

    }

    /**
     * 通知主列表刷新
     */
    private void sendRefreshMainListBroadcast() {
        // The current extra carries this class's simple name to identify the sender.
        Intent intent = new Intent("com.elvania.crm.IM_ACTION_REFRESH_MAIN_LIST");
        intent.putExtra("current", OrganizationActivity.class.getSimpleName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Group 0 of the adapter holds the online users. Going online appends the user, creating the
     * list if needed, and adds one to the count; going offline removes the user and subtracts one
     * whenever a list exists. The adapter must already exist.
     */
    private void changeOnlineDept(boolean isOnline, Employee user) {
        Department group = adapter.getGroup(0);
        int onlineCount = group.getOnlines();
        List<Employee> userList = group.getUserList();
        if (isOnline) {
            if (userList == null) {
                List<Employee> users = new ArrayList<Employee>();
                users.add(user);
                group.setUserList(users);
            } else {
                userList.add(user);
            }
            onlineCount++;
        } else {
            if (userList != null) {
                userList.remove(user);
                onlineCount--;
            }
        }
        group.setOnlines(onlineCount);
    }

    // 批量选择员工
    private void selectOrCancelItem(View v, Employee employee) {
        // 不能选择自己
        if (exceptme && employee.getId().equals(DataUtils.getUserId()))
            return;
        // The adapter's selected list is changed in place, so the tree and getSelectedIds see the
        // same list. The iv_lock CheckBox in the row shows the state.
        ArrayList<Employee> employees = adapter.getSelectedEmps();
        CheckBox cb = (CheckBox) v.findViewById(R.id.iv_lock);
        if (employees.contains(employee)) {
            employees.remove(employee);
            v.setBackgroundResource(R.drawable.bg_list_active);
            cb.setChecked(false);
        } else {
            // Radio mode unchecks and clears every earlier pick before adding the new one; picking
            // B after A leaves only B.
            if (radio) {
                for (Employee selected : employees) {
                    selected.setChecked(false);
                }
                adapter.getSelectedEmps().clear();
                adapter.notifyDataSetChanged();
            }
            employees.add(employee);
            v.setBackgroundResource(R.color.common_list_selected);
            cb.setChecked(true);
        }
        // toggle flips the clicked employee's own checked flag after the list has been updated.
        employee.toggle();
        addEmpToGridView();
    }

    /**
     * Rebuilds the strip with a new adapter over the adapter's selected list each time and puts
     * the count in the button label; with two picks it reads the confirm text followed by (2).
     */
    private void addEmpToGridView() {
        ArrayList<Employee> employees = adapter.getSelectedEmps();
        int size = employees.size();
        // An empty selection hides the bar except in CUSTEMP, which shows the save text with (0)
        // so that an empty set can still be saved.
        if (size == 0 && module != Common.Module.CUSTEMP.getValue()) {
            btnConfirm.setSelected(false);
            btnConfirm.setText(R.string.confirm);
            llConfirm.setVisibility(View.INVISIBLE);
        } else {
            btnConfirm.setSelected(true);
            getResources().getColor(R.color.red);
            String btnTxt = null;
            if (module == Common.Module.CUSTEMP.getValue()) {
                btnTxt = getString(R.string.save) + "(" + size + ")";
            } else {
                btnTxt = getString(R.string.confirm) + "(" + size + ")";
            }
            btnConfirm.setText(btnTxt);
            llConfirm.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gvContacts.setLayoutManager(linearLayoutManager);
        recyclerAdapter = new ContactsRecyclerAdapter(this, employees);
        gvContacts.setAdapter(recyclerAdapter);
        recyclerAdapter.setOnItemClickListener(new ContactsRecyclerAdapter.OnRecyclerViewItemClickListener() {

            @Override
            public void onItemClick(View view, Employee data) {
                // Tapping an entry in the strip deselects that employee in both adapters and
                // updates the count; unlike a tree click, it does not call toggle on the employee.
                if (data != null && recyclerAdapter != null && adapter != null) {
                    recyclerAdapter.getItems().remove(data);
                    recyclerAdapter.notifyDataSetChanged();
                    adapter.getSelectedEmps().remove(data);
                    adapter.notifyDataSetChanged();
                    String btnTxt = null;
                    if (module == Common.Module.CUSTEMP.getValue()) {
                        btnTxt = getString(R.string.save) + "(" + adapter.getSelectedEmps().size() + ")";
                    } else {
                        btnTxt = getString(R.string.confirm) + "(" + adapter.getSelectedEmps().size() + ")";
                    }
                    btnConfirm.setText(btnTxt);
                    if (adapter.getSelectedEmps().isEmpty() && module != Common.Module.CUSTEMP.getValue()) {
                        btnConfirm.setSelected(false);
                        btnConfirm.setText(R.string.confirm);
                        llConfirm.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 选择后返回动态界面
     */
    private void backToDynamic() {
        // Ids travel as strings in the employeeIds extra; an empty selection shows a prompt and
        // keeps the screen open.
        ArrayList<String> ids = getSelectedIds();
        if (ids == null || ids.size() == 0) {
            showToast(R.string.customer_select_user);
            return;
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("employeeIds", ids);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    /**
     * @return the selectedIds
     */
    private ArrayList<String> getSelectedIds() {
        ArrayList<String> ids = new ArrayList<String>();
        List<Employee> employees = adapter.getSelectedEmps();
        if (employees != null && employees.size() > 0) {
            for (Employee emp : employees) {
                ids.add(String.valueOf(emp.getId()));
            }
        }
        return ids;
    }

    /**
     * Only CUSTEMP may finish with nothing selected. The result intent is this activity's own
     * start intent; the selection reaches the caller through clear and setSelectedDataSet, not
     * through extras.
     */
    private void setTaskResult() {
        ArrayList<Employee> employees = adapter.getSelectedEmps();
        if ((Common.Module.CUSTEMP.getValue() != module) && (employees == null || employees.size() == 0)) {
            showToast(R.string.customer_select_user);
            return;
        }
        Intent backIntent = getIntent();
        if (callingActivity != null && callingActivity instanceof SearchDataSetAccessible) {
            ((SearchDataSetAccessible) callingActivity).clear();
            ((SearchDataSetAccessible) callingActivity).setSelectedDataSet(employees);
        }
        setResult(RESULT_OK, backIntent);
        this.finish();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pull-to-refresh always goes to the server, never to the local database.
        loadRemoteData(true);
    }

    @Override
    protected void onStop() {
        // Stopping aborts the server load through onCancelled; onRestart starts it again.
        if (remoteDataTask != null) {
            // cancel returns false when the task has already finished, so a completed load is not
            // started again on return.
            if (remoteDataTask.cancel(true)) {
                remoteLoadStopped = true;
            }
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (remoteLoadStopped) {
            remoteLoadStopped = false;
            loadRemoteData(true);
        }
    }

}
