/*
 * Lists departments with the employees who have a phone number in an expandable list, and starts a
 * call when an employee row is tapped. onCreate calls initData, which gets the employee and
 * department DAOs from DBHelper and runs one background task. That task reads every department,
 * attaches each one's employees after removeNotPhone has split and filtered them, and drops
 * departments left with no reachable employee. onPostExecute then calls setData, which builds the
 * OrganizationAdapter the first time and refreshes it afterwards. The depts list is written on the
 * background thread and then handed to the adapter on the UI thread.
 */
package com.elvania.crm.activity.call;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.im.OrganizationAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.DepartmentDaoImpl;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.call.CallUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按部门选择联系人拨号
 *
 */
public class CallDepartmentActivity extends CommonActivity implements ExpandableListView.OnChildClickListener {

    private PullToRefreshExpandableListView expandableListView;

    private OrganizationAdapter adapter;

    private EmployeeDaoImpl empDao;
    private DepartmentDaoImpl deptDao;

    private Logger logger = LoggerFactory.getLogger(CallDepartmentActivity.class);

    /**
     * Departments shown in the list, refilled by doInBackground; setData passes this same list
     * object to the adapter.
     */
    private List<Department> depts = new ArrayList<Department>();
    /**
     * Created once and never reset, so loadLocalData starts the load at most once per activity
     * instance.
     */
    private AsyncTask<Void, Integer, Integer> loadDataTask;

    @Override
    protected int getLayoutResID() {
        return R.layout.im_buddy_expandable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(getResources().getString(R.string.dynamic_department));
        initData();
    }

    @Override
    protected void findView() {
        super.findView();
        expandableListView = (PullToRefreshExpandableListView) findViewById(R.id.contacts_expandable);
        // Pull-to-refresh is off because the data comes from the local database in a single load.
        expandableListView.setMode(PullToRefreshBase.Mode.DISABLED);
        expandableListView.setDefaultEmptyView();

        expandableListView.getRefreshableView().setGroupIndicator(null);
        expandableListView.setFocusable(true);
        expandableListView.getRefreshableView().setOnChildClickListener(this);
        // With pauseOnScroll false and pauseOnFling true, image loading pauses only while the list
        // is flung.
        expandableListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    @Override
    protected void onTvLeftClick() {
        doBack();
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    private void doBack() {
        finish();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Rows come from removeNotPhone, so an employee with both numbers appears as two rows,
        // each holding only one number.
        Employee employee = adapter.getChild(groupPosition, childPosition);
        CallUtil.dealCallPhone(CallDepartmentActivity.this, CallUtil.getEmpPhone(employee),
                CallUtil.CALL_COMEFROM_TYPE_2, employee.getDisplayName());
        // Returning false leaves the click unconsumed for the list's own handling.
        return false;
    }

    private void setData() {
        try {
            // On the first call the adapter is built over depts and attached; on later calls it is
            // given the list again and notified.
            if (adapter == null) {
                adapter = new OrganizationAdapter(this, depts, Common.Module.ADDRESSBOOK.getValue(), false);
                adapter.setIsCallDepartment(true);
                expandableListView.getRefreshableView().setAdapter(adapter);
            } else {
                adapter.setDepts(depts);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    private void initData() {
        try {
            DBHelper dbHelper = DBHelper.getInstance();
            empDao = (EmployeeDaoImpl) dbHelper.getDao(Employee.class);
            deptDao = (DepartmentDaoImpl) dbHelper.getDao(Department.class);
            // This relies on findView having already set expandableListView, because onPreExecute
            // uses it.
            loadLocalData();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    private void loadLocalData() {
        if (loadDataTask == null) {
            loadDataTask = new AsyncTask<Void, Integer, Integer>() {

                @Override
                protected void onPreExecute() {
                    expandableListView.showLoading(null);
                    super.onPreExecute();
                }

                @Override
                protected Integer doInBackground(Void... params) {
                    try {
                        List<Department> deptList = deptDao.getAllData();
                        // A null or empty query result leaves depts as it was instead of clearing
                        // it.
                        if (deptList != null && !deptList.isEmpty()) {
                            depts.clear();
                            depts.addAll(deptList);
                        }
                        if (!depts.isEmpty()) {
                            // 删除部门时不前移下标
                            for (int index = 0; index < depts.size();) {
                                // For example, with three departments where the second has
                                // employees but none with a number, that department is removed and
                                // index stays at 1, so the former third is checked next.
                                Department dept = depts.get(index);
                                Long deptId = dept.getId();
                                List<Employee> empByDept = empDao.getAllData(deptId);
                                if (empByDept != null && !empByDept.isEmpty()) {
                                    List<Employee> currEmpByDept = removeNotPhone(empByDept);
                                    if (currEmpByDept != null && currEmpByDept.size() > 0) {
                                        dept.setUserList(currEmpByDept);
                                        index++;
                                    } else {
                                        depts.remove(index);
                                    }
                                } else {
                                    // A department with no employees at all is kept, with no user
                                    // list set.
                                    index++;
                                }
                            }
                        } else {
                            // A null result makes onPostExecute skip setData, so only the empty
                            // view is shown.
                            return null;
                        }
                        return 0;
                    } catch (Exception e) {
                        dismissDialog();
                        logger.error(Utils.getStackTrace(e));
                    }
                    // Failures also return null, so the list is left unchanged.
                    return null;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // The loading indicator is cleared for every outcome; setData runs only when
                    // the background step returned 0.
                    expandableListView.showEmpty(null);
                    expandableListView.onRefreshComplete();
                    if (result != null) {
                        setData();
                    }
                }
            }.execute();
        }
    }

    /**
     * 将既有座机号码又有手机号码的联系人分割成两条记录，并去掉没有号码的联系人
     */
    private List<Employee> removeNotPhone(List<Employee> empByDept) {
        // An employee with phone P and mobile M becomes two entries: first a clone with phone P
        // and an empty mobile, then the original with an empty phone and mobile M. The original
        // object from the DAO is changed in place. If cloning fails, that employee is left out.
        // Employees with neither number are dropped, and a null input returns null.
        List<Employee> newList = new ArrayList<Employee>();
        if (empByDept == null) {
            return null;
        }
        for (int i = 0; i < empByDept.size(); i++) {
            Employee currEmployee = empByDept.get(i);
            String currPhone = currEmployee.getPhone();
            String currMobile = currEmployee.getMobile();
            if (StringUtils.hasLength(currPhone) && StringUtils.hasLength(currMobile)) {
                try {
                    Employee copyEmployee = currEmployee.clone();
                    copyEmployee.setMobile("");
                    newList.add(copyEmployee);

                    currEmployee.setPhone("");
                    currEmployee.setMobile(currMobile);
                    newList.add(currEmployee);
                } catch (CloneNotSupportedException e) {
                    logger.error("Error ocurred in removeNotPhone()" + Utils.getStackTrace(e));
                }
            } else if (StringUtils.hasLength(currPhone) || StringUtils.hasLength(currMobile)) {
                newList.add(currEmployee);
            }
        }
        return newList;
    }

}
