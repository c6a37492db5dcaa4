/*
 * Implements a bottom bar that shows whose records a module is showing and lets the user switch to
 * another employee through a slide-up panel of employees grouped by department. initData must run
 * first: it binds the child views, loads the module's saved employee and registers a local
 * broadcast receiver that destroy later removes. Tapping the name loads the employee list, groups
 * it into Department objects, and adds the panel to contentView or removes it. The list comes from
 * the local ManageUser cache or the server, or for sign-in from a department request. Picking an
 * employee may first fetch that employee's department rights, then saves the choice to preferences
 * and tells the listener.
 */
package com.elvania.crm.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.elvania.crm.ICommonBar;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.activity.mail.MailSendActivity;
import com.elvania.crm.adapter.CommonBottomAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.SubordinateInfo;
import com.elvania.crm.data.model.customer.saas.Right;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.storage.dao.ManageUserDaoImpl;
import com.elvania.crm.storage.dao.RightDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * Acts as the ICommonBar target of CommonBottomAdapter, so a tap on a row comes back through
 * dealtResult. It is also the pull-to-refresh listener of the panel's list.
 */
public class XCommonBottom extends LinearLayout implements View.OnClickListener, ICommonBar,
        PullToRefreshBase.OnRefreshListener {
    private Logger logger = LoggerFactory.getLogger(XCommonBottom.class);

    /**
     * Receives each confirmed switch of employee; it may be null, and then only the label and
     * preferences change.
     */
    private OnModuleUserListener listener;

    /**
     * Chooses the request action, the request parameters, the cache key and the sign-in path;
     * almost every method reads it, so initData must set it before any click or refresh.
     */
    private Common.ModuleName moduleName;

    private FragmentActivity activity;

    public interface OnModuleUserListener {
        void onModuleUser(Long empId, String disname, boolean isTextChange);
    }

    public TextView commonEmployee;

    private ImageView bottomRight;

    /**
     * Set only when showEmpList builds a panel; it stays pointing at the last panel's list after
     * hideEmpList, so the callbacks guard it against null.
     */
    PullToRefreshExpandableListView listView;

    /**
     * employeeId and employeeName hold the current selection; dealtOnItemClick compares against
     * them to skip reselecting the same person.
     */
    private Long employeeId;

    private String employeeName;

    BroadcastReceiver searchEnpReceiver;

    /**
     * The users last put into the panel, with the current user first when the list came from the
     * server; it is handed to SearchActivity as its data.
     */
    private ArrayList<ManageUser> mUsers = new ArrayList<ManageUser>();

    /**
     * Host the panel is added to and removed from; setData treats the panel as open only while it
     * is this view's last child.
     */
    private ViewGroup contentView;

    /**
     * Non-null exactly while a panel added by showEmpList is attached; getModuleUser and
     * hideEmpList use it as the open flag.
     */
    private View empGridView;

    List<Department> departmentsList;

    /**
     * Starts true; onClick picks the arrow icon from it and then flips it on each tap of the name.
     */
    private boolean isUnfold = true;

    /**
     * Assigned only in getModuleUser and reused by setModuleUser; while null, fetched users are
     * neither deleted from nor saved to the cache.
     */
    private ManageUserDaoImpl manageUserDao;

    /**
     * Holds the in-flight sign-in department request so that a second tap can cancel it.
     */
    private RequestResult<SubordinateInfo> requestResult;

    private BroadcastReceiver iconChangeReceiver;

    public XCommonBottom(Context context) {
        super(context);
    }

    public XCommonBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public XCommonBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called after the bar's layout is inflated, since it looks up children by id, and
     * before any click. The mail module also shows a compose button. Sign-in always starts on the
     * logged-in user, and other modules restore the employee saved for that module. Each call
     * registers a new search receiver, and destroy removes only the last one.
     */
    public void initData(FragmentActivity activity, Common.ModuleName moduleName,
            ViewGroup contentView, OnModuleUserListener listener) {
        this.activity = activity;
        this.moduleName = moduleName;
        this.contentView = contentView;
        this.listener = listener;
        commonEmployee = (TextView) findViewById(R.id.common_bottom_employee);
        bottomRight = (ImageView) findViewById(R.id.bottom_right);
        if (moduleName == Common.ModuleName.MAIL) {
            bottomRight.setVisibility(View.VISIBLE);
            bottomRight.setBackgroundResource(R.mipmap.mail_bottom_create);
        }

        commonEmployee.setOnClickListener(this);
        bottomRight.setOnClickListener(this);
        if (moduleName == Common.ModuleName.SIGNIN) {
            employeeId = DataUtils.getUserId();
            employeeName = DataUtils.getDisplayName();
        } else {
            this.employeeId = DataUtils.getModuleEmpId(moduleName);
            this.employeeName = DataUtils.getModuleEmpName(moduleName);
        }
        this.commonEmployee.setText(this.employeeName);
        this.registerBaseDataSearch();
    }

    /**
     * Replaces the built-in toggle of the name label, so the panel logic in onClick no longer runs
     * for it; this has no effect before initData.
     */
    public void setcommonEmployeeClick(View.OnClickListener click) {
        if (commonEmployee != null) {
            commonEmployee.setOnClickListener(click);
        }
    }

    /**
     * Pairs with registerBaseDataSearch. LocalBroadcastManager keeps one instance per application,
     * so getContext finds the same manager that the activity was registered with.
     */
    public void destroy() {
        if (searchEnpReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchEnpReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // For any other module, getModuleUser closes the panel if it is open; the sign-in path
        // instead toggles through setData once the server replies.
        switch (v.getId()) {
        case R.id.common_bottom_employee:
            if (moduleName != null) {
                // 获取对应业务下拓展人员
                if (moduleName == Common.ModuleName.SIGNIN) {
                    this.loadDeptmentList();

                } else {
                    this.getModuleUser(moduleName.getValue());
                }
            }

            // The icon is chosen from the value before the flip: the first tap shows
            // common_bottom_employee_bg and sets isUnfold to false, and the second shows
            // more_up_blue.
            int imgId;

            if (isUnfold) {
                imgId = R.mipmap.common_bottom_employee_bg;
            } else {
                imgId = R.mipmap.more_up_blue;
            }

            Drawable drawable = activity.getResources().getDrawable(imgId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            isUnfold = !isUnfold;
            commonEmployee.setCompoundDrawables(null, null, drawable, null);
            break;
        case R.id.bottom_right:
            this.toMailSendActivity();
            break;
        default:
            break;
        }
    }

    /**
     * A second tap while the panel is open only closes it. Otherwise users cached for this user
     * and module are shown at once with no module name. That skips prepending the current user and
     * saving back to the cache. Only an empty or failing cache query leads to a server request.
     */
    protected void getModuleUser(String name) {

        if (empGridView != null) {
            this.hideEmpList();
            return;
        }

        Long userId = DataUtils.getUserId();
        try {
            manageUserDao = (ManageUserDaoImpl) DBHelper.getInstance()
                    .getDao(ManageUser.class);
            // Sign-in shares the customer module's subordinate list; getParams sends the same
            // mapping to the server.
            if (Common.ModuleName.SIGNIN.getValue().equals(name)) {
                name = Common.ModuleName.CUSTOMER.getValue();
            }
            List<ManageUser> users = manageUserDao.getAllUserByModule(
                    userId, name);
            if (users != null && users.size() > 0) {
                setModuleUser(null, users, false);
                return;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The loading dialog shown here is dismissed in every branch of getCallback.
        Utils.showDialog(activity);
        HttpRequestProxy.getInstance().request(getType(), getAction(),
                getParams(), getCallback(name, false), true);
    }

    /**
     * 返回请求类型
     * 
     * @return
     */
    private Type getType() {
        // Describes the JSON shape Result<List<ManageUser>> so the proxy can deserialize the reply
        // into a list of users.
        return new TypeToken<Result<List<ManageUser>>>() {
        }.getType();
    }

    /**
     * 获取返回的回调的结果集
     * 
     * @param mName
     * @param isTextChange
     * @return
     */
    private SubRequestCallback<List<ManageUser>> getCallback(final String mName,
            final boolean isTextChange) {
        // mName travels into setModuleUser, so a server reply prepends the current user and is
        // cached under that name. isTextChange picks between refreshing the open list (true) and
        // toggling the panel (false).
        return new SubRequestCallback<List<ManageUser>>() {
            @Override
            public void success(List<ManageUser> t) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                try {
                    if (t != null && t.size() > 0) {
                        setModuleUser(mName, t, isTextChange);
                    } else {
                        // An empty reply leaves mUsers and the panel as they were and shows a
                        // toast instead.
                        Utils.showToast(R.string.common_no_module_user);
                    }
                } catch (Exception e) {
                    // Any exception thrown while building or showing the list is reported as a
                    // server error; the finally block still closes the dialog.
                    Utils.showToast(R.string.server_error);
                } finally {
                    Utils.dismissDialog();
                }
            }

            @Override
            public void responseError(int errorCode, String message) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                Utils.dismissDialog();
            }
        };
    }

    /**
     * The work report module and a null module send no parameters. Sign-in sends the customer
     * module, and all other modules send their own value, always with the current user id.
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        if (moduleName != null && moduleName != Common.ModuleName.WORK_REPORT) {
            if (moduleName == Common.ModuleName.SIGNIN) {
                params.put("userId", String.valueOf(DataUtils.getUserId()));
                params.put("module", Common.ModuleName.CUSTOMER.getValue());
            } else {
                params.put("userId", String.valueOf(DataUtils.getUserId()));
                params.put("module", moduleName.getValue());
            }
        }
        return params;
    }

    /**
     * Only the work report module uses its own subordinate action; every other module, and a null
     * module, asks for managed users.
     */
    private int getAction() {
        return moduleName != null && moduleName == Common.ModuleName.WORK_REPORT ? R.string.action_work_report_sub_user : R.string.action_crmRight_getManageredUsers;
    }

    /**
     * A non-empty mName puts the current user, read from the local Employee table, in front of the
     * fetched users. If that lookup fails, the catch logs it and nothing is shown. For the work
     * report module the cached rows are deleted first, because getDeptmentList saves the new list
     * again.
     */
    private void setModuleUser(String mName, List<ManageUser> t, boolean isTextChange) {
        try {
            mUsers.clear();
            if (!TextUtils.isEmpty(mName)) {
                EmployeeDaoImpl dao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
                Employee em = dao.getEmployee(DataUtils.getUserId());
                ManageUser user = new ManageUser();
                user.setId(em.getId());
                user.setDepName(em.getDeptName());
                user.setDisplayName(em.getDisplayName());
                user.setDeptId(em.getDeptId());
                mUsers.add(user);
            }
            mUsers.addAll(t);
            if(manageUserDao != null && StringUtils.hasLength(mName) && mName.equals("Workreport")) {
                manageUserDao.deleteModuleUser(mName);
            }
            departmentsList = getDeptmentList(mUsers,manageUserDao,mName);
            setData(isTextChange);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * An empty department list changes nothing on screen. With isTextChange the open panel's list
     * gets a new adapter, so listView must already exist. Otherwise the panel is closed if it is
     * contentView's last child and opened if not.
     */
    private void setData(boolean isTextChange) {
        if (departmentsList.size() > 0) {
            if (isTextChange) {
                CommonBottomAdapter jobAdapter = new CommonBottomAdapter(activity, departmentsList,
                        this);
                listView.getRefreshableView().setAdapter(jobAdapter);
                // Every group is expanded so that all employees are visible without tapping
                // department headers.
                for (int i = 0; i < departmentsList.size(); i++) {
                    listView.getRefreshableView().expandGroup(i);
                }
            } else {
                if (contentView != null) {
                    int childCount = contentView.getChildCount();
                    View lastChild = contentView.getChildAt(childCount - 1);
                    if (empGridView != null && lastChild == empGridView) {
                        hideEmpList();
                    } else {
                        showEmpList(departmentsList, mUsers);
                    }
                }
            }
        }
    }

    /**
     * Builds the panel, fills it with one expanded group per department and adds it to contentView
     * on top of the page. Its error view retries the request with isTextChange true, so the reply
     * refills this same list. Pull to refresh goes through onRefresh, and the pull-from-start mode
     * is set only for the work report module.
     */
    private void showEmpList(List<Department> jobinfos, final ArrayList<ManageUser> mUsers) {
        empGridView = View.inflate(activity, R.layout.common_bottom_pop, null);
        CommonBottomAdapter jobAdapter = new CommonBottomAdapter(activity, jobinfos, this);
        empGridView.setBackgroundResource(R.color.white);
        listView = (PullToRefreshExpandableListView) empGridView.findViewById(R.id.lv_pop);
        listView.setOnRefreshListener(this);
        ExpandableListView refreshableView = listView.getRefreshableView();
        refreshableView.setCacheColorHint(0);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        listView.setDefaultEmptyView();
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                if (moduleName != null) {
                    HttpRequestProxy.getInstance().request(getType(), getAction(),
                            getParams(), getCallback(moduleName.getValue(), true), true);
                }
            }
        });

        // Resets any refresh state before the adapter is attached to the new list.
        listView.onRefreshComplete(true);
        if (moduleName != null && moduleName == Common.ModuleName.WORK_REPORT) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        listView.getRefreshableView().setAdapter(jobAdapter);
        for (int i = 0; i < jobinfos.size(); i++) {
            listView.getRefreshableView().expandGroup(i);
        }

        listView.getRefreshableView().setGroupIndicator(null);

        // An empty click listener makes the panel clickable, so taps on its blank space are
        // consumed and do not reach the views behind it.
        empGridView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The search screen gets the current user list. A pick from it is handled by the receiver
        // registered in registerBaseDataSearch, which reads the same extra key.
        empGridView.findViewById(R.id.et_search).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent it = new Intent(activity, SearchActivity.class);
                        it.putExtra("search_type", 10008);
                        it.putExtra("search_old_data", mUsers);
                        activity.startActivityForResult(it, 7003);
                    }
                });

        empGridView.setAnimation(AnimationUtils.loadAnimation(activity,
                R.anim.push_bottom_in_emp));
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // On API 19 and above, the top margin of one status bar height keeps the panel from
        // running under the status bar. The 50dp bottom margin leaves the bottom strip of
        // contentView uncovered.
        int sdk = Integer.valueOf(Build.VERSION.SDK_INT);
        if (sdk >= 19) {
            rl.topMargin = DisplayUtil.getStatusHeight(activity);
        }
        rl.bottomMargin = DisplayUtil.dip2px(50);
        contentView.addView(empGridView, rl);
    }

    /**
     * Returns whether a panel was actually removed, so a caller can tell if the call closed
     * anything. Clearing empGridView marks the panel as closed for getModuleUser and setData.
     */
    public boolean hideEmpList() {
        if (empGridView != null) {
            empGridView.setAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.push_bottom_out_emp));
            contentView.removeView(empGridView);
            empGridView = null;
            return true;
        }
        return false;
    }

    /**
     * Choosing yourself switches directly when the id or name (compared ignoring case) differs.
     * For example, with the selection at id 5 "Ann", choosing id 5 "ann" does nothing. For anyone
     * else the fields are updated first. Sign-in then switches directly, and other modules first
     * make sure department rights are known.
     */
    public void dealtOnItemClick(ManageUser user) {
        if (user != null) {
            Long id = user.getId();
            String dispName = user.getDisplayName();
            if (DataUtils.getUserId().equals(id)) {
                // 如果是自己，直接切换
                if (!employeeId.equals(id) || !employeeName.equalsIgnoreCase(dispName)) {
                    changeModuleUser(id, dispName);
                }
            } else {
                if (!employeeId.equals(id) || !employeeName.equalsIgnoreCase(dispName)) {
                    employeeId = id;
                    employeeName = dispName;
                    if (moduleName == Common.ModuleName.SIGNIN) {
                        changeModuleUser(id, dispName);
                    } else {
                        getRightByempId(user);
                    }
                }
            }
        }
    }

    /**
     * Skips the rights check for the logged-in user and for a department whose rights are already
     * cached for this user. Otherwise it fetches the rights, and the switch happens only after a
     * successful reply. On a failure, restoreModuleUser rolls the fields back to the saved
     * selection, which the label still shows.
     */
    private void getRightByempId(ManageUser user) {
        Long userId = DataUtils.getUserId();

        if (userId.equals(employeeId)) {
            changeModuleUser(employeeId, employeeName);
            return;
        }

        final Long deptId = user.getDeptId();

        try {
            List<Right> rights = ((RightDaoImpl)DBHelper.getInstance().getDao(Right.class)).getRightByDepartment(deptId,userId);
            if(rights != null && rights.size() > 0) {
                changeModuleUser(employeeId, employeeName);
                return;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Utils.showDialog(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(userId));
        params.put("departId", String.valueOf(deptId));
        HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<Right>>>() {
                }.getType(),
                R.string.action_crmRight_getDepartManagerRightByUserId,
                params, new SubRequestCallback<List<Right>>() {

                    @Override
                    public void success(List<Right> t) {
                        try {
                            if (t != null) {
                                // The save runs on its own thread, so the switch below does not
                                // wait for it, and a lookup made right after may not yet find
                                // these rows.
                                saveEmpTrands(t, deptId);
                                changeModuleUser(employeeId, employeeName);
                            }
                        } catch (Exception e) {
                            Utils.showToast(R.string.get_privilege_error);
                        } finally {
                            Utils.dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        restoreModuleUser();
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        restoreModuleUser();
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Reads the selection back from preferences, which only changeModuleUser writes, so employeeId
     * and employeeName match the label again.
     */
    private void restoreModuleUser() {
        this.employeeId = DataUtils.getModuleEmpId(moduleName);
        this.employeeName = DataUtils.getModuleEmpName(moduleName);
    }

    /**
     * Writes all rights in one batch on a background thread. Each right is stamped with the
     * current user and the department so getRightByempId can find it later. Any failure is dropped
     * without notice.
     */
    private void saveEmpTrands(final List<Right> rights, final Long deptId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final RightDaoImpl dao = (RightDaoImpl) DBHelper.getInstance().getDao(Right.class);
                    dao.callBatchTasks(new Callable<Integer>() {

                        @Override
                        public Integer call() throws Exception {
                            for (Right r : rights) {
                                r.setUserId(DataUtils.getUserId());
                                r.setDeptId(deptId);
                                dao.saveData(r);
                            }

                            return null;
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * The single point where a switch is made: the fields, the per-module preferences and the
     * label are all updated before the listener is told, always with isTextChange true.
     */
    private void changeModuleUser(Long empId, String dispName) {
        this.employeeId = empId;
        this.employeeName = dispName;

        setModuleUserId(employeeId);
        setModuleUserName(dispName);

        if (listener != null) {
            listener.onModuleUser(employeeId, dispName, true);
        }
    }

    private void setModuleUserId(Long empId) {
        MainApplication.getInstance().getPreferces().setModelUserId(moduleName, empId);
    }

    private void setModuleUserName(String dispName) {
        commonEmployee.setText(dispName);
        MainApplication.getInstance().getPreferces().setModelDisplayName(moduleName, dispName);
    }

    @Override
    public void dealtResult(ManageUser t) {
        hideEmpList();
        dealtOnItemClick(t);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        HttpRequestProxy.getInstance().request(
                getType(), getAction(), getParams(), getCallback(moduleName.getValue(), true), true);
    }

    public void toMailSendActivity() {
        // Opens the compose screen only for users with the Email manager privilege; anyone else
        // gets a toast saying they have no permission to write mail.
        if (DataUtils.isPrivileged("Email", "manager", DataUtils.getUserId())) {
            Intent mailForwardIntent = new Intent(activity, MailSendActivity.class);
            mailForwardIntent.putExtra("operation", MailConstant.MailSendOperation.MAIL_OPERATION_SEND.getValue());
            mailForwardIntent.putExtra("operationName",R.string.mail_write);
            activity.startActivityForResult(mailForwardIntent, MailConstant.ACTION_MAIL_WRITE);
            return;
        }
        Utils.showToast("没有写邮件权限");
    }

    /**
     * Listens for a ManageUser placed under the search_old_data extra. When one arrives, the panel
     * closes and the selection is handled as if tapped. The receiver is registered through the
     * activity and removed in destroy.
     */
    private void registerBaseDataSearch() {
        this.searchEnpReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent intent) {
                if (intent.getSerializableExtra("search_old_data") != null) {
                    hideEmpList();
                    ManageUser serializableExtra = (ManageUser) intent.getSerializableExtra("search_old_data");
                    dealtOnItemClick(serializableExtra);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvania.crm.ACTION_SEARCH_ENP");
        LocalBroadcastManager.getInstance(activity).registerReceiver(searchEnpReceiver, intentFilter);
    }

    /**
     *
     * @param list 下属员工
     * @param dao 管辖人员表的DAO
     * @param moduleName 模块
     * @return
     */
    public static List<Department> getDeptmentList(List<ManageUser> list,ManageUserDaoImpl dao,String moduleName) {
        // Groups users by department id in order of first appearance, with departMap holding each
        // department's index in result. For example, users A (dept 1), B (dept 2) and C (dept 1)
        // give [dept 1: A, C] and [dept 2: B]. When both dao and moduleName are given, each user
        // is also stamped with the current user and the module and saved, which fills the cache
        // that getModuleUser reads.
        List<Department> result = new ArrayList<Department>();
        Map<Long,Integer> departMap = new HashMap<Long, Integer>();
        for (ManageUser u : list) {
            Long deptId = u.getDeptId();
            if (departMap.containsKey(deptId)) {
                List<ManageUser> users = result.get(departMap.get(deptId))
                        .getManageUserList();
                if (users == null) {
                    users = new ArrayList<ManageUser>();
                }
                users.add(u);
            } else {
                Department depModel = new Department();
                depModel.setId(deptId);
                depModel.setDeptName(u.getDepName());
                List<ManageUser> users = depModel.getManageUserList();
                if (users == null) {
                    users = new ArrayList<ManageUser>();
                }
                users.add(u);
                depModel.setManageUserList(users);
                result.add(depModel);
                departMap.put(deptId, result.size() - 1);
            }
            if (dao != null && StringUtils.hasLength(moduleName)) {
                u.setUserId(DataUtils.getUserId());
                u.setModule(moduleName);
                dao.saveData(u);
            }
        }
        return result;
    }

    /**
     * Used for the sign-in module instead of the module cache. The empty parameter map lets the
     * server decide which departments and people fall under the current user. The reply is grouped
     * by the private getDeptmentList and shown with setData(false), which toggles the panel.
     */
    private void loadDeptmentList() {
        // Cancels the earlier request still held, so repeated taps leave only the newest one
        // running.
        if (requestResult != null) {
            requestResult.cancle();
            requestResult = null;
        }

        Map<String, String> params = new HashMap<String, String>();
        requestResult = HttpRequestProxy.getInstance().request(SubordinateInfo.class, R.string.action_department_getUnderDepartInfo,
                params, new SubRequestCallback<SubordinateInfo>() {
                    @Override
                    public void success(SubordinateInfo t) {
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        try {
                            // A reply without users shows the no-user toast and does not open the
                            // panel.
                            if (t != null && t.getUsers() != null && t.getUsers().size() > 0) {
                                departmentsList = getDeptmentList(t.getUsers(), t.getDepartments());
                                if (departmentsList != null && departmentsList.size() > 0) {
                                    setData(false);
                                } else {
                                    Utils.showToast(R.string.common_no_module_user);
                                }
                            } else {
                                Utils.showToast(R.string.common_no_module_user);
                            }
                        } catch (Exception e) {
                            Utils.showToast(R.string.server_error);
                        } finally {
                            Utils.dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * 按照部门分类
     *
     * @param users
     * @param departments
     * @return
     */
    private List<Department> getDeptmentList(List<Employee> users, List<Department> departments) {
        // Keeps the departments in the order received, each with its name copied into deptName for
        // display. Every employee is added both as an Employee and as a new ManageUser under the
        // department whose id matches the employee's department id. Employees with no matching
        // department are dropped, and departments without employees remain as empty groups. For
        // example, departments 10 and 20 with employees X (10) and Y (30) give [10: X] and [20:
        // empty], and Y is left out.
        List<Department> result = new ArrayList<Department>();
        Map<Long, Department> departMap = new LinkedHashMap<Long, Department>();
        for (Department dept : departments) {
            dept.setDeptName(dept.getName());
            departMap.put(dept.getId(), dept);
        }
        for (Employee u : users) {
            if (departMap.containsKey(u.getDepartmentId())) {
                Department department = departMap.get(u.getDepartmentId());
                List<Employee> allUsers = department.getUserList();
                if (allUsers == null) {
                    allUsers = new ArrayList<Employee>();
                }
                allUsers.add(u);

                department.setUserList(allUsers);

                List<ManageUser> manageusers = department.getManageUserList();
                if (manageusers == null) {
                    manageusers = new ArrayList<ManageUser>();
                }

                ManageUser manageUser = new ManageUser();
                manageUser.setId(u.getId());
                manageUser.setDeptId(u.getDeptId());
                manageUser.setDepName(u.getDeptName());
                manageUser.setDisplayName(u.getDisplayName());
                manageusers.add(manageUser);
                department.setManageUserList(manageusers);
            }
        }

        for (Object key : departMap.keySet()) {
            result.add(departMap.get(key));
        }
        return result;
    }
}
