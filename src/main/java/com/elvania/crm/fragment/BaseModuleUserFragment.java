/*
 * Lets a module screen act on behalf of a chosen user: it keeps the selected user's id and name
 * per module in preferences and adds both to every Intent the fragment starts. Tapping the
 * subclass's picker control calls getModuleUser, which loads the users the login user manages for
 * the module from the local database or, when none are stored, from the server, and then drops a
 * four-column grid over the content. Choosing a person in the grid goes through getRightByempId,
 * which makes sure the login user's rights for that person's department are cached before
 * changeModuleUser persists the choice and calls the subclass's setModuleUser(true). Subclasses
 * supply the module name and react to changes in setModuleUser(boolean).
 */
package com.elvania.crm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.task.ParticpantAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.Right;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.storage.dao.ManageUserDaoImpl;
import com.elvania.crm.storage.dao.RightDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit.RetrofitError;

public abstract class BaseModuleUserFragment extends CommonFragment {
    /**
     * Id of the user whose data the module shows; on first creation it is the login user.
     */
    protected Long employeeId;
    protected String employeeName;
    /**
     * Pending managed-user request, cancelled before a new one starts and in onStop.
     */
    private RequestResult<List<ManageUser>> managersRequestResult;
    private RequestResult<List<Right>> rightsRequestResult;
    private ManageUserDaoImpl manageUserDao;
    /**
     * Users managed by the login user for the current module; grid index i > 0 maps to
     * mUsers.get(i - 1).
     */
    private List<ManageUser> mUsers = new ArrayList<>();
    /**
     * Non-null only while the picker grid is attached to contentView, which makes getModuleUser
     * act as a show/hide toggle.
     */
    private View empGridView;
    /**
     * Root layout from CommonFragment, cast to RelativeLayout so the grid can be overlaid with
     * margins.
     */
    private RelativeLayout contentView;

    @Override
    public void startActivity(Intent intent) {
        // Every activity launched from this fragment receives the current module user.
        intent.putExtra("employeeId", employeeId);
        intent.putExtra("employeeName", employeeName);
        Log.e("MyTag", "BaseModuleUserFragment: employeeId:" + employeeId);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("employeeId", employeeId);
        intent.putExtra("employeeName", employeeName);
        Log.e("MyTag", "BaseModuleUserFragment: employeeId:" + employeeId);
        super.startActivityForResult(intent, requestCode);
    }

    protected abstract Common.ModuleName getModuleName();

    protected abstract void setModuleUser(boolean isNeedRefresh);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires CommonFragment's root view to be a RelativeLayout; showEmpList adds
        // the grid to it.
        contentView = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before setModuleUser(false) so the subclass sees the stored module user. The
        // name comes from the login user's display name, not from the stored module display name.
        employeeId = getModuleUserId(getModuleName());
        employeeName = DataUtils.getDisplayName();
        setModuleUser(false);
    }

    private Long getModuleUserId(Common.ModuleName moduleName) {
        PrefercesService prefercesService = MainApplication.getInstance().getPreferces();
        Long userId = prefercesService.getModelUserId(moduleName);
        // With no stored id for this module, the login user becomes the default and both id and
        // name are written back, so later calls return the stored value.
        if (userId == null) {
            //首个模块用户设置为当前登陆用户
            prefercesService.setModelDisplayName(moduleName, DataUtils.getDisplayName());
            prefercesService.setModelUserId(moduleName, DataUtils.getUserId());
            userId = DataUtils.getUserId();
        }
        return userId;
    }

    /**
     * Looks up the login user's Employee row and returns the display name if it has length,
     * otherwise the real name; returns null when no row exists or the query throws.
     */
    private String getModuleUserName(Common.ModuleName moduleName) {
        DBHelper dbHelper = DBHelper.getInstance();
        Employee emp;
        try {
            EmployeeDaoImpl employeeDao = (EmployeeDaoImpl) dbHelper.getDao(Employee.class);
            emp = employeeDao.getEmployee(DataUtils.getUserId());
            if (emp != null) {
                return StringUtils.hasLength(emp.getDisplayName()) ? emp.getDisplayName() : emp.getRealName();
            }
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    private void setModuleUserId(Long userId) {
        MainApplication.getInstance().getPreferces().setModelUserId(getModuleName(), userId);
    }

    private void setModuleUserName(String displayName) {
        MainApplication.getInstance().getPreferces().setModelDisplayName(getModuleName(), displayName);
    }

    /**
     * With the grid shown, this only hides it. Otherwise it tries the local table first and falls
     * back to the server only when that yields nothing or throws.
     */
    protected void getModuleUser(final String moduleName) {
        if (empGridView != null) {
            hideEmpList();
        } else {
            final Long userId = DataUtils.getUserId();
            try {
                //从本地数据库获取
                manageUserDao = (ManageUserDaoImpl) DBHelper.getInstance().getDao(ManageUser.class);
                // Rows are keyed by login user id and module name, the same two fields
                // setModuleUser(String) stamps before saving.
                List<ManageUser> userList = manageUserDao.getAllUserByModule(userId, moduleName);
                mUsers.clear();
                if (userList != null && userList.size() > 0) {
                    mUsers.addAll(userList);
                    // A null String argument selects the private overload, not the abstract
                    // boolean one; passing null also stops the cached rows from being saved again.
                    setModuleUser(null);
                    return;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            //从服务器获取
            if (managersRequestResult != null) {
                // Only one managed-user request runs at a time; a newer tap replaces the older
                // request.
                managersRequestResult.cancle();
                managersRequestResult = null;
            }
            showDialog();
            Map<String, String> body = new HashMap<String, String>();
            body.put("userId", String.valueOf(userId));
            body.put("module", moduleName);
            managersRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<ManageUser>>>() {
                    }.getType(), R.string.action_crmRight_getManageredUsers, body,
                    new SubRequestCallback<List<ManageUser>>() {

                        @Override
                        public void success(List<ManageUser> result) {
                            try {
                                // mUsers is cleared even for an empty result, so the grid later
                                // cannot map taps to stale users.
                                mUsers.clear();
                                if (result != null && result.size() > 0) {
                                    mUsers.addAll(result);
                                    // Passing the module name here makes setModuleUser save each
                                    // server row to the local table, so the next open takes the
                                    // database path.
                                    setModuleUser(moduleName);
                                } else {
                                    showToast(R.string.common_no_module_user);
                                }
                            } catch (Exception e) {
                                showToast(R.string.server_error);
                            } finally {
                                dismissDialog();
                            }
                        }

                        @Override
                        public void responseError(int errorCode, String errorMessage) {
                            // Errors only dismiss the dialog; mUsers and the grid stay unchanged.
                            dismissDialog();
                        }

                        @Override
                        public void serverFailure(RetrofitError error) {
                            dismissDialog();
                        }

                    }, true);
        }
    }

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The grid holds the login user at index 0 followed by mUsers, so index mUsers.size()
            // + 1 is one past the last person. With no managed users, every tap is
            // ignored.
            if ((mUsers == null || mUsers.size() < 1) || position == (mUsers.size() + 1)) {// 没有数据
                return;
            }
            // The grid is removed at once; the switch itself runs 400 ms later on a Handler
            // created on this thread.
            hideEmpList();
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Index 0 is the login user; it switches back only if the id differs or the
                    // name differs ignoring case.
                    if (position == 0) {
                        Long loginUserId = DataUtils.getUserId();
                        String disPlayName = DataUtils.getDisplayName();
                        if (!loginUserId.equals(employeeId) || !disPlayName.equalsIgnoreCase(employeeName)) {
                            changeModuleUser(loginUserId, disPlayName);
                        }
                    } else {
                        // Example: with three managed users, tapping index 2 selects
                        // mUsers.get(1).
                        ManageUser empoyee = mUsers.get(position - 1);
                        if (empoyee != null) {//防止人员有删除
                            Long userId = empoyee.getId();
                            String displayName = empoyee.getDisplayName();
                            if (!userId.equals(employeeId) || !displayName.equalsIgnoreCase(employeeName)) {
                                // The fields are assigned before the rights check, since
                                // getRightByempId reads employeeId and passes these values on to
                                // changeModuleUser.
                                employeeId = userId;
                                employeeName = displayName;
                                getRightByempId(empoyee);
                            }
                        }
                    }
                }
            }, 400);
        }
    };

    /**
     * Builds the grid list with the login user's Employee first, then one Employee per managed
     * user holding only id and display name. Example: three managed users give four grid entries.
     */
    private void setModuleUser(String moduleName) {
        try {
            ArrayList<Employee> employees = new ArrayList<Employee>();
            if (mUsers != null && mUsers.size() > 0) {
                // 把自己设置到第一个
                EmployeeDaoImpl employeeDao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
                Employee employee = employeeDao.getEmployee(DataUtils.getUserId());
                employees.add(employee);
                for (ManageUser manageUser : mUsers) {
                    // Saving needs both a DAO (set in getModuleUser) and a non-empty module name,
                    // so only the server path persists rows.
                    if (manageUserDao != null && StringUtils.hasLength(moduleName)) {
                        //保存数据库
                        manageUser.setUserId(DataUtils.getUserId());
                        manageUser.setModule(moduleName);
                        manageUserDao.saveData(manageUser);
                    }

                    //保存内存
                    employee = new Employee();
                    employee.setId(manageUser.getId());
                    employee.setDisplayName(manageUser.getDisplayName());
                    employees.add(employee);
                }
            }

            // The grid counts as shown only if it is the last child of contentView; then this call
            // hides it, otherwise a new grid is built and added.
            if (employees.size() > 0 && contentView != null) {
                int childCount = contentView.getChildCount();
                View childView = contentView.getChildAt(childCount - 1);
                if (empGridView != null && childView == empGridView) {
                    hideEmpList();
                } else {
                    showEmpList(employees);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    protected void showEmpList(ArrayList<Employee> employees) {
        // A new view is inflated on each call, and the field tracks the latest one so hideEmpList
        // can remove it.
        empGridView = View.inflate(getActivity(), R.layout.common_popupwindows, null);
        ParticpantAdapter adapter = new ParticpantAdapter(employees, null);
        empGridView.setBackgroundResource(R.color.white);
        GridView gridView = (GridView) empGridView.findViewById(R.id.gv_pop);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(4);
        gridView.setBackgroundResource(R.color.white);
        gridView.setOnItemClickListener(onItemClickListener);
        // An empty click listener makes the overlay clickable, so taps on its background are
        // consumed instead of reaching the views beneath it.
        empGridView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        Animation dropDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in_emp);
        empGridView.setAnimation(dropDownAnim);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // From KitKat on, the top margin equals the status bar height; the 50 dp bottom margin
        // leaves the bottom strip uncovered.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            params.topMargin = DisplayUtil.getStatusHeight(getActivity());
        }
        params.bottomMargin = DisplayUtil.dip2px(50);
        contentView.addView(empGridView, params);
    }

    protected void hideEmpList() {
        if (empGridView != null) {
            Animation dropUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out_emp);
            empGridView.setAnimation(dropUpAnim);
            // Nulling the field after removal is what lets getModuleUser and setModuleUser treat
            // the grid as closed.
            contentView.removeView(empGridView);
            empGridView = null;
        }
    }

    /**
     * Returns to the login user's own data; nothing changes if the id matches and the name matches
     * ignoring case.
     */
    protected void onMeClicked() {
        hideEmpList();
        Long loginUserId = DataUtils.getUserId();
        String disPlayName = DataUtils.getDisplayName();
        if (!employeeId.equals(loginUserId) || !employeeName.equalsIgnoreCase(disPlayName)) {
            changeModuleUser(loginUserId, disPlayName);
        }
    }

    /**
     * Updates the fields and this module's stored id and name, then calls the subclass's
     * setModuleUser(true) to reload.
     */
    private void changeModuleUser(final Long userId, final String disPlayName) {
        employeeId = userId;
        employeeName = disPlayName;
        setModuleUserId(userId);
        setModuleUserName(disPlayName);
        setModuleUser(true);
    }

    private void getRightByempId(final ManageUser empoyee) {
        Long loginUserId = DataUtils.getUserId();
        // No rights check is needed when the selected person is the login user.
        if (loginUserId.equals(employeeId)) {
            changeModuleUser(employeeId, employeeName);
            return;
        }
        Long deptId = empoyee.getDeptId();
        final Long departId = deptId;
        try {
            RightDaoImpl rightDao = (RightDaoImpl) DBHelper.getInstance().getDao(Right.class);
            // Any cached right for the selected person's department lets the switch go ahead with
            // no network call.
            List<Right> rightList = rightDao.getRightByDepartment(deptId, loginUserId);

            if (rightList != null && rightList.size() > 0) { // 本地
                changeModuleUser(employeeId, employeeName);
                return;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        //登陆用户对所选人员的权限，依据所选人员所在的部门进行获取
        if (rightsRequestResult != null) {
            rightsRequestResult.cancle();
            rightsRequestResult = null;
        }
        showDialog();
        Map<String, String> body = new HashMap<String, String>();
        body.put("userId", String.valueOf(loginUserId));
        // Rights are requested per department, so one fetch covers everyone in the selected
        // person's department.
        body.put("departId", String.valueOf(departId));
        rightsRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<Right>>>() {
                }.getType(), R.string.action_crmRight_getDepartManagerRightByUserId, body,
                new SubRequestCallback<List<Right>>() {

                    @Override
                    public void success(List<Right> result) {
                        try {
                            // A non-null result, even an empty one, is saved and triggers the
                            // switch; saving runs on another thread, so the switch does not wait
                            // for it.
                            if (result != null) {
                                saveEmpTrands(result, departId);
                                changeModuleUser(employeeId, employeeName);
                            }
                        } catch (Exception e) {
                            showToast(R.string.get_privilege_error);
                        } finally {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        // On error the dialog is dismissed, the stored module user keeps its
                        // earlier value, and employeeId and employeeName already hold the
                        // selection made in onItemClick.
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }

                }, true);
    }

    /**
     * 保存权限
     */
    private void saveEmpTrands(final List<Right> rights, final Long deptId) {
        // Writes run on a new background thread inside one DAO batch. Each right is stamped with
        // the login user id and the department id, the two values getRightByempId passes to the
        // local lookup.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    final RightDaoImpl rightDao = (RightDaoImpl) DBHelper.getInstance().getDao(Right.class);
                    rightDao.callBatchTasks(new Callable<Integer>() {

                        @Override
                        public Integer call() throws Exception {
                            for (Right right : rights) {
                                right.setUserId(DataUtils.getUserId());
                                right.setDeptId(deptId);
                                rightDao.saveData(right);
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                }
            }
        });
        thread.start();
    }

    @Override
    public void onStop() {
        // Both pending requests are cancelled and their references cleared when the fragment
        // stops.
        if (rightsRequestResult != null) {
            rightsRequestResult.cancle();
            rightsRequestResult = null;
        }
        if (managersRequestResult != null) {
            managersRequestResult.cancle();
            managersRequestResult = null;
        }
        super.onStop();
    }

}
