/*
 * Gathers the signed-in session's data for the rest of the app: login, tenant, user detail,
 * employee lookups, rights checks, and parsing of @mentions and #topics in post text. Most getters
 * first read a copy cached in the application preferences and fall back to the local database
 * through DBHelper DAOs; most failures are logged and turned into null, false or a default instead
 * of being thrown. Identity flows from getLogin: its user id feeds getTenant, getUserDetail,
 * employee lookups and rights queries, so with no login those return null or defaults. Rights are
 * downloaded by requestUserRights and stored per employee, then read back by isPrivileged, where
 * department id -2 marks a user's own rights.
 */
package com.elvania.crm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.data.model.customer.saas.Right;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.BaseDataUpdateService;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.CboValueDaoImpl;
import com.elvania.crm.storage.dao.DepartmentDaoImpl;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.storage.dao.LoginDaoImpl;
import com.elvania.crm.storage.dao.ManageUserDaoImpl;
import com.elvania.crm.storage.dao.RightDaoImpl;
import com.elvania.crm.storage.dao.TenantDaoImpl;
import com.elvania.crm.storage.dao.UserDetailDaoImpl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 保存一些公共的信息并且提供操作方法获取数据的工具类 
 * 
 *
 */
public class DataUtils {

    /**
     * Shared by the static methods; most catch blocks send the full stack trace here and then
     * carry on with a default result.
     */
    private static final Logger logger = LoggerFactory.getLogger(DataUtils.class);

    /**
     * 保存登录信息
     * 
     * @param login
     */
    public static void saveLoginInfo(Login login) {

        // Exceptions from getting the DAO or from the write are logged and swallowed, so the
        // caller gets no sign that the save failed.
        try {
            LoginDaoImpl dao = (LoginDaoImpl) DBHelper.getInstance().getDao(Login.class);
            dao.saveOrUpdate(login);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }

    }

    /**
     * 保存租户信息
     * 
     * @param tenant
     */
    public static void saveTenantInfo(Tenant tenant) {

        try {
            TenantDaoImpl dao = (TenantDaoImpl) DBHelper.getInstance().getDao(Tenant.class);
            dao.saveOrUpdate(tenant);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }

    }

    /**
     * 获取最后一次登陆的用户数据
     * 
     * @return
     */
    public static Login getLogin() {
        // The preferences copy wins. The database is read only when nothing is cached, and then
        // the DAO's last user is returned directly. If that lookup throws, the result is null.
        Login login = MainApplication.getInstance().getPreferces().getLogin();
        if (login == null) {
            try {
                LoginDaoImpl dao = (LoginDaoImpl) DBHelper.getInstance().getDao(Login.class);
                return dao.getLastUser();
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }
        return login;
    }

    public static String getCode() {
        Login login = getLogin();
        getTenant();
        // With no login the code is null.
        if (login != null) {
            return login.getCode();
        }
        return null;
    }

    /**
     * 获取当前公司信息
     * 
     * @return
     */
    public static Tenant getTenant() {
        // Falls back to the database keyed by getUserId, which itself goes through getLogin. With
        // no login, a null user id is passed to the DAO.
        Tenant tenant = MainApplication.getInstance().getPreferces().getTenant();
        if (tenant == null) {
            try {
                TenantDaoImpl dao = (TenantDaoImpl) DBHelper.getInstance().getDao(Tenant.class);
                tenant = dao.getCurrentTenant(getUserId());
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }
        return tenant;
    }

    public static boolean isUat() {
        // True only when an access URL is set and its characters exactly match the uat entry of
        // Config.Web; the comparison is case-sensitive.
        if (StringUtils.hasLength(Config.getAccessUrl()) && Config.Web.uat.getValue().contentEquals(Config.getAccessUrl())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The varargs are optional fallback tenant ids, and only the first one is used. With no tenant
     * and no ids, the caller gets the initial empty string.
     */
    public static String getImageServer(Long... dbIds) {
        String dbId = "";
        try {
            Tenant tenant = getTenant();
            if (tenant != null) {
                dbId = tenant.getImageServer();
            }
            // The fallback runs only when the current tenant gives no image server value (null or
            // empty) and at least one id was passed. For example, getImageServer(12L, 34L) with an
            // empty tenant value looks up dbid 12 and ignores 34.
            if (!StringUtils.hasLength(dbId) && dbIds != null && dbIds.length > 0) {
                TenantDaoImpl dao = (TenantDaoImpl) DBHelper.getInstance().getDao(Tenant.class);
                tenant = dao.getImageServer(dbIds[0]);
                if (tenant != null) {
                    dbId = tenant.getImageServer();
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return dbId;
    }

    public static Long getUserId() {
        Login login = getLogin();

        if (login != null) {
            return login.getUserId();
        }
        return null;
    }

    public static String getUserIdString() {
        // String.valueOf on a null Long gives the text "null", so with no login this returns
        // "null" and not null.
        return String.valueOf(DataUtils.getUserId());
    }

    public static Long getDbUserId() {
        Login login = getLogin();
        if (login != null) {
            return login.getDbUserId();
        }
        return null;
    }

    /**
     * 获取用户名称
     * 
     * @return
     */
    public static String getDisplayName() {
        // Order of preference: the tenant's display name, then the employee's display name, then
        // the employee's real name. The result stays null if none applies or a lookup throws.
        String displayName = null;
        try {
            Tenant tenant = getTenant();
            if (tenant != null) {
                displayName = tenant.getDisplayName();
            }
            if (!StringUtils.hasLength(displayName)) {
                EmployeeDaoImpl dao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
                if (dao != null) {
                    Long userId = getUserId();
                    if (userId != null) {
                        Employee emp = dao.getEmployee(userId);
                        if (emp != null) {
                            if (StringUtils.hasLength(emp.getDisplayName())) {
                                displayName = emp.getDisplayName();
                            } else {
                                displayName = emp.getRealName();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return displayName;
    }

    /**
     * 获取当前登录人员的详细信息
     * 
     * @return
     */
    public static UserDetail getUserDetail() {
        // Same cache-then-database pattern as getTenant, keyed by the current user id.
        UserDetail userDetail = MainApplication.getInstance().getPreferces().getUserDetail();
        if (userDetail == null) {
            try {
                UserDetailDaoImpl dao = (UserDetailDaoImpl) DBHelper.getInstance().getDao(UserDetail.class);
                userDetail = dao.getDataByUserId(getUserId());
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }
        return userDetail;
    }

    /**
     * 获取命名服务的登陆Id
     * 
     * @return
     */
    public static String getAccount() {

        try {
            // When getUserDetail returns null, the resulting NullPointerException is caught and
            // logged, and null is returned.
            return getUserDetail().getImAccountId();
        } catch (NullPointerException e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * 获取命名服务token
     * 
     * @return
     */
    public static String getToken() {

        try {
            // A missing user detail is handled the same way as in getAccount: the exception is
            // logged and null is returned.
            return getUserDetail().getImToken();
        } catch (NullPointerException e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * 是否通过hbc进行网络电话
     * 
     * @return
     */
    public static boolean callWithHbc() {
        Tenant tenant = getTenant();
        if (tenant != null) {
            tenant.getServicestype().longValue();
        } else {
            return false;
        }
        return true;
    }

    /**
     * EDM是否可用
     * 
     * @return
     */
    public static boolean isEDMUsable() {
        Tenant tenant = getTenant();
        if (tenant != null) {
            // Tests the bit with value 4 in the service type flags. For example, 6 (binary 110) &
            // 4 = 4 gives true, and 3 & 4 = 0 gives false. No tenant gives false.
            return (tenant.getServicestype() & 4) > 0 ? true : false;
        }
        return false;
    }

    public static boolean isPreUser() {
        Login login = getLogin();
        if (login != null) {
            // Only a charge value of exactly 1 gives true, and no login gives false.
            return (login.getCharge() == 1);
        }
        return false;
    }

    public static Long getModuleEmpId(Common.ModuleName moduleName) {
        // Each module can store its own employee id in preferences. A null or 0 value means none
        // was stored, so the signed-in user's id is used instead.
        Long employeeId = MainApplication.getInstance().getPreferces().getModelUserId(moduleName);
        if (employeeId == null || employeeId == 0) {
            employeeId = DataUtils.getUserId();
        }
        logger.info("下属的ID:" + employeeId);
        return employeeId;
    }

    public static String getModuleEmpName(Common.ModuleName moduleName) {
        // An empty or missing stored name falls back to getDisplayName, mirroring getModuleEmpId.
        String employeeName = MainApplication.getInstance().getPreferces().getModelUserName(moduleName);
        if (!StringUtils.hasLength(employeeName)) {
            employeeName = DataUtils.getDisplayName();
        }
        logger.info("下属的名称:" + employeeName);
        return employeeName;
    }

    /**
     * 租户id
     * 
     * @return
     */
    public static Long getDbId() {
        Tenant tenant = getTenant();
        if (tenant != null) {
            return tenant.getDbid();
        }
        return null;
    }

    public static void requestUserRights(final Long employeeId) {
        // A null employeeId is sent as the text "null", because String.valueOf is used.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(employeeId));
        // The anonymous TypeToken subclass keeps the generic type Result<List<Right>> at runtime,
        // so the response can be parsed into a list of Right.
        RequestResult rr = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<Right>>>() {

        }.getType(), R.string.action_crmRight_getRightByUserId, params, null, true);
        // When there is no response or no data, nothing is stored, so any rights saved earlier for
        // this employee stay in place.
        if (rr != null) {
            try {
                final List<Right> rights = (List<Right>) rr.getResultData();
                if (rights != null) {
                    saveUserRight(rights, employeeId);
                }
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }
    }

    /**
     * Replaces all stored rights for one employee with the downloaded list, inside a single
     * callBatchTasks call on the rights DAO.
     */
    private static void saveUserRight(final List<Right> rights, final Long employeeId) {
        try {
            final RightDaoImpl rightDao = (RightDaoImpl) DBHelper.getInstance().getDao(Right.class);
            rightDao.callBatchTasks(new Callable<Integer>() {
                public Integer call() throws Exception {
                    // Deleting first stops rights from an earlier download that were later revoked
                    // from lingering next to the new list.
                    rightDao.deleteAll(employeeId);
                    for (Right right : rights) {
                        right.setUserId(employeeId);
                        // -2 is the department id that isPrivileged queries for a user's own
                        // rights, so every downloaded right is filed as the employee's own.
                        right.setDeptId(-2l);
                        rightDao.saveData(right);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }

    }

    public static boolean isAdmin() {
        // Reads only the tenant cached in preferences, with no database fallback unlike getTenant,
        // so with nothing cached the result is false.
        Tenant tenant = MainApplication.getInstance().getPreferces().getTenant();

        if (tenant != null) {
            if (tenant.getIsadmin() == 1) {
                return true;
            }
        }
        return false;
    }

    public static Long getUserDeptId() {
        Long userId = getUserId();
        // Returns -1 when there is no signed-in user or no matching employee row. getUserDeptName
        // returns null in the same cases.
        Employee employee = userId != null ? getEmployee(userId) : null;
        if (employee != null) {
            return employee.getDeptId();
        }
        return -1l;
    }

    public static String getUserDeptName() {
        Long userId = getUserId();
        Employee employee = userId != null ? getEmployee(userId) : null;
        if (employee != null) {
            return employee.getDeptName();
        }
        return null;
    }

    /**
     * 根据id获取人员数据
     * 
     * @param id
     * @return
     */
    public static Employee getEmployee(long id) {
        // Returns null both when no row matches and when the DAO lookup throws.
        DBHelper dbHelper = DBHelper.getInstance();
        try {
            EmployeeDaoImpl employeeDao = (EmployeeDaoImpl) dbHelper.getDao(Employee.class);
            return employeeDao.getEmployee(id);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Prefers the real name over the display name, the reverse of getDisplayName. If the chosen
     * name is empty, the id itself is returned as text. For example, id 42 with no row gives "42".
     * A row with real name "" also gives "42", because the display name is not tried when the real
     * name is non-null.
     */
    public static String getEmployeeName(long id) {
        DBHelper dbHelper = DBHelper.getInstance();
        Employee employee = null;
        String result = null;
        try {
            EmployeeDaoImpl employeeDao = (EmployeeDaoImpl) dbHelper.getDao(Employee.class);
            employee = employeeDao.getEmployee(id);
            if (employee != null && employee.getRealName() != null) {
                result = employee.getRealName();
            } else if (employee != null && employee.getDisplayName() != null) {
                result = employee.getDisplayName();
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }

        if (TextUtils.isEmpty(result)) {
            result = String.valueOf(id);
        }

        return result;
    }

    public static long getEmployeeId(String name) {
        // TODO 根据名字查ID
        DBHelper dbHelper = DBHelper.getInstance();
        Employee employee = null;
        Long result = -1l;
        try {
            EmployeeDaoImpl employeeDao = (EmployeeDaoImpl) dbHelper.getDao(Employee.class);
            employee = employeeDao.getEmployee(result);

            if (employee != null && employee.getId() != null) {
                result = employee.getId();
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }

        return result;
    }

    /**
     * 获取@了谁
     * 
     * @param text
     * @return
     */
    public static String getAtUsers(String text) {
        // Builds a comma-separated list of the employee ids of the @mentioned names. Names with no
        // matching employee are skipped. Returns null for empty text, for no matches, or on error.
        StringBuilder sb = new StringBuilder();
        DBHelper dbHelper = DBHelper.getInstance();
        try {
            EmployeeDaoImpl employeeDao = (EmployeeDaoImpl) dbHelper.getDao(Employee.class);
            // The lazy name stops at the first non-word character or at the end of the text.
            // A word character is any letter or digit, or underscore, so "@李四" names 李四. Example: "hi @bob, @ann"
            // gives "bob" and "ann". If their ids are 3 and 7, the result is "3,7".
            Pattern pattern = Pattern.compile("@([\\p{L}\\p{Nd}_]+?)(?=[^\\p{L}\\p{Nd}_]|$)");
            if (!TextUtils.isEmpty(text)) {
                Matcher m = pattern.matcher(text);
                while (m.find()) {
                    // Starting at m.start() + 1 drops the '@', so this is the same text as capture
                    // group 1.
                    String name = text.substring(m.start() + 1, m.end());
                    if (!TextUtils.isEmpty(name)) {
                        Employee employee = employeeDao.getEmployeeByName(name);
                        if (employee != null) {
                            sb.append(employee.getId());
                            sb.append(",");
                        }
                    }
                }
                if (sb.length() > 0) {
                    // Drops the trailing comma that the loop appends after every id.
                    return sb.substring(0, sb.length() - 1);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * 获取发布的话题
     * 
     * @param text
     * @return
     */
    public static String getTopics(String text) {
        // Returns the text of each #topic# joined by commas, or null when there are none. The
        // pattern takes one or more characters other than '#', '|' or '.' between two '#'. For
        // example, "#sales# and #q1#" gives "sales,q1", and "#a.b#" matches nothing.
        StringBuilder sb = new StringBuilder();
        try {
            Pattern pattern = Pattern.compile("#([^\\#|.]+)#");
            if (!TextUtils.isEmpty(text)) {
                Matcher m = pattern.matcher(text);
                while (m.find()) {
                    // Trims one character at each end to strip the enclosing '#' marks. A
                    // whitespace-only topic such as "# #" still yields " ", because
                    // TextUtils.isEmpty treats " " as non-empty.
                    String name = text.substring(m.start() + 1, m.end() - 1);
                    if (!TextUtils.isEmpty(name)) {
                        sb.append(name);
                        sb.append(",");
                    }
                }
                if (sb.length() > 0) {
                    return sb.substring(0, sb.length() - 1);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * 清除动态输入框当中话题内容为空的
     * 
     * @param text
     * @return
     */
    public static String clearTopicBlankSpace(String text) {
        // Collects every #...# segment with the same pattern as getTopics, then revomeNull keeps
        // only the blank ones and repaceString collapses them to "##". For example, "hi #  #
        // there" becomes "hi ## there". Null or empty input gives "".
        if (TextUtils.isEmpty(text))
            return "";

        List<String> subStr = new ArrayList<>();
        StringBuilder sbCheck = new StringBuilder(text);
        Pattern pattern = Pattern.compile("#([^\\#|.]+)#");
        Matcher m = pattern.matcher(sbCheck);
        while (m.find()) {
            CharSequence validCheck = sbCheck.subSequence(m.start(), m.end());
            subStr.add(validCheck.toString());
        }
        return revomeNull(subStr, sbCheck.toString());
    }

    public static String revomeNull(List<String> subStr, String content) {
        // The index advances only when an element is kept, because remove(i) shifts the next
        // element into slot i.
        for (int i = 0; i < subStr.size();) {
            String temp = subStr.get(i);
            // Strips all whitespace, so a segment is kept only if it was blank between its two
            // '#'.
            temp = temp.replaceAll("\\s*|\t|\r|\n", "");
            if (!temp.equals("##")) {
                subStr.remove(i);
            } else {
                i++;
            }
        }
        return repaceString(subStr, content);
    }

    public static String repaceString(List<String> subStr, String content) {
        for (int i = 0; i < subStr.size(); i++) {
            // Each kept segment is passed to replaceAll as a regular expression, and every
            // occurrence of it in the content becomes "##".
            content = content.replaceAll(subStr.get(i), "##");
        }
        return content;
    }

    /**
     * Decides whether the current user may perform the action in the module, either for themselves
     * or for a given employee. Any exception gives false.
     */
    public static boolean isPrivileged(String module, String action, Long employeeId) {
        // -3 stays as the department id when the other employee has no management relation to the
        // current user. -2 selects the current user's own rights, the value saveUserRight stores.
        Long deptId = -3l;
        boolean result = false;
        try {
            logger.debug("isPrivileged: module -> " + module + "; object -> " + action + "; employeeId -> " + employeeId);
            DBHelper dbHelper = DBHelper.getInstance();
            ManageUserDaoImpl muDao = (ManageUserDaoImpl) dbHelper.getDao(ManageUser.class);
            Long curUserId = getUserId();
            // A null employeeId, or the current user's own id, is a check of the user's own
            // rights.
            if (employeeId == null || employeeId.equals(curUserId)) {
                deptId = -2l;
            } else {
                ManageUser mu = muDao.getUserById(curUserId, employeeId);
                if (mu != null) {
                    deptId = mu.getDeptId();
                }
            }
            RightDaoImpl rightDao = (RightDaoImpl) dbHelper.getDao(Right.class);
            List<Right> rights = rightDao.getRightByModule(deptId, curUserId, module, action);
            // Own-rights checks need just one matching right. For another employee, rights are
            // needed both for that employee's department and for the user personally. For example,
            // user 5 checking employee 9 whose relation gives department 30 needs non-empty
            // results for department 30 and for -2.
            if (deptId == -2l) {
                if (rights != null && rights.size() > 0) {
                    result = true;
                }
            } else {
                // 本人的权限和下属所在部门的权限都需要有
                List<Right> meRights = rightDao.getRightByModule(-2l, curUserId, module, action);
                if (meRights != null && meRights.size() > 0 && rights != null && rights.size() > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        logger.debug("isPrivileged: return " + result);
        return result;
    }

    /**
     * Saves each department and then its user list, copying the department's id and name onto each
     * employee. The deteleAllDate flag first clears both tables.
     */
    public static void saveOrganizations(final List<Department> deptList, boolean deteleAllDate) {
        try {
            // A null or empty list does nothing at all, including no clearing, even when the flag
            // is set.
            if (deptList != null && !deptList.isEmpty()) {
                final EmployeeDaoImpl employeeDao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
                final DepartmentDaoImpl deptDao = (DepartmentDaoImpl) DBHelper.getInstance().getDao(Department.class);
                // The deletes run before, and outside, the batch task that does the saving.
                if (deteleAllDate) {
                    employeeDao.deleteAll();
                    deptDao.deleteAll();
                }
                deptDao.callBatchTasks(new Callable<Integer>() {
                    @Override
                    public Integer call() {
                        // An exception stops the department loop, is logged here, and the task
                        // still returns normally, so departments saved before the failure remain
                        // written.
                        try {
                            for (Department department : deptList) {
                                deptDao.saveOrUpdate(department);
                                final List<Employee> employees = department.getUserList();
                                if (employees != null && !employees.isEmpty()) {
                                    // Each department's employees are saved in their own nested
                                    // batch call on the employee DAO.
                                    employeeDao.callBatchTasks(new Callable<Integer>() {
                                        @Override
                                        public Integer call() {
                                            for (Employee emp : employees) {
                                                emp.setDeptId(department.getId());
                                                emp.setDeptName(department.getDeptName());
                                                employeeDao.saveOrUpdate(emp);
                                            }
                                            return null;
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            logger.error(Utils.getStackTrace(e));
                        }
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * The numeric value is turned into a string as the lookup key for the named option list. A
     * null value returns null without touching the database.
     */
    public static String getCboLabel(String name, Long value) {
        if (value != null) {
            DBHelper dbHelper = DBHelper.getInstance();
            try {
                CboValueDaoImpl daoImpl = (CboValueDaoImpl) dbHelper.getDao(CboValue.class);
                CboValue record = daoImpl.getLabel(name, String.valueOf(value));
                if (record != null) {
                    return record.getLabel();
                }
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }
        return null;
    }

    public static boolean isSharedCustomer(Long userId, Long ownerId) {
        // A customer with no owner counts as shared. Otherwise it is shared only when the owner
        // differs from the user. For example, user 5 with owner 5 gives false, and with owner 8
        // gives true.
        if (ownerId == null) {
            return true;
        }
        return ownerId.longValue() != Long.valueOf(userId);

    }

    /**
     * Maps a dynamic source code to an icon: "63" to product and "64" to trace. "61", any other
     * code and null all give the other icon. The comparison ignores case.
     */
    public static int getCustomerDynamicTypeIcon(String dynSource) {
        int resId = R.mipmap.dynamic_type_other;
        if ("61".equalsIgnoreCase(dynSource)) {
            resId = R.mipmap.dynamic_type_other;
        } else if ("63".equalsIgnoreCase(dynSource)) {
            resId = R.mipmap.dynamic_type_product;
        } else if ("64".equalsIgnoreCase(dynSource)) {
            resId = R.mipmap.dynamic_type_trace;
        }
        return resId;
    }

    public static int getPageCount(List<?> list, int pageSize) {
        if (list == null)
            return 0;
        // Integer division rounds down, so 25 items with pageSize 10 gives 2. pageSize must be
        // non-zero, or an ArithmeticException is thrown.
        return list.size() / pageSize;
    }

    public static String displayUnreadCount(int count) {
        // Counts above 99 show as "99+": 100 gives "99+" and 99 gives "99".
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * Joins employee ids with commas, so ids 3 and 7 give "3,7". A null or empty list gives "".
     */
    public static String employeeListToString(List<Employee> list) {
        if (list == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (Employee emp : list) {
            sb.append(emp.getId());
            sb.append(",");
        }
        String ids = sb.toString();
        if (!TextUtils.isEmpty(ids)) {
            // Removes the trailing comma; the empty check skips this when the list was empty.
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * Starts BaseDataUpdateService when fewer employees are found locally than ids were given. For
     * example, ids 1, 2 and 3 with only two stored rows trigger a refresh. The service is not
     * started again if it is already running.
     */
    public static void checkOrganizationHasUpdate(Long... employeeIds) {
        try {
            if (employeeIds != null && employeeIds.length > 0) {
                EmployeeDaoImpl employeeDao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
                List<Employee> employees = employeeDao.getEmployee(Arrays.asList(employeeIds));
                if (employees == null || employeeIds.length > employees.size()) {
                    if (!BaseDataUpdateService.isStarted()) {
                        Context context = MainApplication.getInstance().getApplicationContext();
                        context.startService(new Intent(context, BaseDataUpdateService.class));
                    }
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Returns 0 when the application has no package info. getVersionName returns "" in that case.
     */
    public static int getVersionCode() {
        PackageInfo info = MainApplication.getInstance().getPackageInfo();
        if (info != null) {
            return info.versionCode;
        } else {
            return 0;
        }
    }

    public static String getVersionName() {
        PackageInfo info = MainApplication.getInstance().getPackageInfo();
        if (info != null) {
            return info.versionName;
        } else {
            return "";
        }
    }

    /**
     * 根据当前登陆用户找到手机号
     * 
     * @return
     */
    public static String getUserMobile() {
        // Reads the user detail straight from the database, skipping the preferences cache that
        // getUserDetail uses. The mobile number wins, and the work phone is used when the mobile
        // is empty.
        String phone = null;
        UserDetailDaoImpl userDetailDao;

        try {
            userDetailDao = (UserDetailDaoImpl) DBHelper.getInstance().getDao(UserDetail.class);
            if (userDetailDao != null) {
                UserDetail detailInfo = userDetailDao.getDataByUserId(getUserId());
                if (detailInfo != null) {
                    phone = detailInfo.getMobile();
                    if (!StringUtils.hasLength(phone)) {
                        phone = detailInfo.getWorkTel();
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return phone;
    }

    public static boolean isExperienceType(){
    	// True only when the stored loginType preference equals "experience" exactly. Calling
    	// equals on the literal makes a missing value give false.
    	if("experience".equals(MainApplication.getInstance().getPreferces().get("loginType")))
    		return true;
    	else
    		return false;
    }
}
