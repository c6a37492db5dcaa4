/*
 * Applies the base data returned after login. It updates the stored Login, replaces rights, user
 * detail, departments and employees in the database, saves manageable users, reloads CboValue rows
 * with a second request and starts SyncDataService. It then reports success() or error() to an
 * OnResultCheckListener. success validates the reply and runs dealResult on a new thread when
 * called on the main thread, or in place otherwise, so dealResult never runs on the main thread.
 * An exception that reaches dealResult's own catch turns the whole outcome into error(). A cancel
 * flag set before the reply suppresses all handling.
 */
package com.elvania.crm.retrofit.callback;

import android.content.Intent;
import android.os.Looper;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.BaseData;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.data.model.customer.saas.Right;
import com.elvania.crm.retrofit.AsyncRun;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.SyncDataService;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.CboValueDaoImpl;
import com.elvania.crm.storage.dao.DepartmentDaoImpl;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.storage.dao.ManageUserDaoImpl;
import com.elvania.crm.storage.dao.RightDaoImpl;
import com.elvania.crm.storage.dao.UserDetailDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetBaseDataCallback extends RequestCallback<BaseData> {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	private static boolean debug = HttpRequestProxy.debug;

	private boolean toCancle; // 是否需要取消请求

	/**
	 * Read once when the callback is built, so rights and user detail are replaced for the user
	 * who was current at that moment.
	 */
	private final Long userId = DataUtils.getUserId();

	/**
	 * Adds argument-free success() and error() to SubRequestCallback, and these are the only
	 * listener methods this class calls.
	 */
	public interface OnResultCheckListener extends SubRequestCallback<BaseData> {

		void success();
		
		void error();
	}

	private final OnResultCheckListener listener;

	public GetBaseDataCallback(OnResultCheckListener listener, boolean checkUpdate) {
		super(null, true);

		this.listener = listener;
	}

	@Override
	public void setToCancle(boolean toCancle) {
		this.toCancle = toCancle;
	}

	@Override
	public void success(Result<BaseData> tResult, Response response) {
		if (toCancle) {
			if (debug) logger.info(getClass() + " need to cancle, return");
			return;
		}
		
		try {
			if (null == tResult) {
				throw new NullPointerException("baseDataResult is null");
			}

			if (debug) {
				logger.debug("baseDataResult resultCode -> " + tResult.getResultCode() + "; data -> "
						+ (tResult.getData() != null ? tResult.getData().toString() : "null")
						+ "; errorMessage -> " + (tResult.getErrorMsg() != null ? tResult.getErrorMsg() : "null")
						+ "; response -> " + (response != null ? response.getReason() : "null"));
			}

			int tResultCode = tResult.getResultCode();

			// A non-OK code and an OK code with null data both end the same way. Each shows the
			// server message, or the base-data error string, with the code appended, e.g. code 5
			// gives the message followed by (5), and then calls error().
			if (Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(tResult.getResultCode()))) {
				final BaseData baseData = tResult.getData();
				if (null != baseData) {
					if (Looper.myLooper() == Looper.getMainLooper()) {
						Thread dealResultThread = new Thread(new Runnable() {
							@Override
							public void run() {
								dealResult(baseData);
							}
						}, "Thread-" + "get_base_data" + "-result");

						dealResultThread.start();
					} else {
						dealResult(baseData);
					}
				} else {
					String errorMsg = tResult.getErrorMsg();
					errorMsg = StringUtils.hasLength(errorMsg) ? errorMsg : MainApplication.getInstance().getString(R.string.login_get_base_data_error);
					notifyResult(false, errorMsg.concat("(").concat(String.valueOf(tResultCode)).concat(")"));
				}
			} else {
				String errorMsg = tResult.getErrorMsg();
				errorMsg = StringUtils.hasLength(errorMsg) ? errorMsg : MainApplication.getInstance().getString(R.string.login_get_base_data_error);
				notifyResult(false, errorMsg.concat("(").concat(String.valueOf(tResultCode)).concat(")"));
			}
		} catch (Exception e) {
			if (debug) {
				logger.error(Utils.getStackTrace(e).toString());
			}

			// An exception here, including a null tResult, reports error() with no toast.
			notifyResult(false);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		if (debug) logger.debug("retrofitError -> " + error.getMessage());
		if (toCancle) {
			if (debug) logger.info(getClass() + " need to cancle, return");
			return;
		}
		
		Response response = error.getResponse();
		// A network toast is always shown, with 408 getting the duplicated-request message, and
		// the failure then reports error() without a second message.
		if (response != null && response.getStatus() == 408) {
			Utils.showToast(R.string.net_request_duplicated);
		} else {
			Utils.showToast(R.string.net_connection_unavailable);
		}
		
		notifyResult(false);
	
	}

	private void notifyResult(boolean isOk) {
		notifyResult(isOk, null);
	}

	/**
	 * errorMsg is shown only when isOk is false and the message is non-empty. Both branches apply
	 * the same logic and differ only in whether AsyncRun.run is used.
	 */
	private void notifyResult(final boolean isOk, final String errorMsg) {
		if (null != listener) {
			if (Looper.getMainLooper() != Looper.myLooper()) {
				AsyncRun.run(new Runnable() {
					@Override
					public void run() {
						if (isOk) {
							listener.success();
						} else {
							if (StringUtils.hasLength(errorMsg)) {
								Utils.showToast(errorMsg);
							}

							listener.error();
						}
					}
				});
			} else {
				if (isOk) {
					listener.success();
				} else {
					if (StringUtils.hasLength(errorMsg)) {
						Utils.showToast(errorMsg);
					}

					listener.error();
				}
			}
		}
	}

	private void dealResult(BaseData baseData) {
		try {
			Gson gson = new Gson();
			PrefercesService preferces = MainApplication.getInstance().getPreferces();
			// Requires a Login already stored by the login step. Its activation, charge and
			// dbUserId fields are overwritten, then it is saved again to preferences and through
			// DataUtils.
			Login login = preferces.getLogin();
			// 经过getBaseData之后，判断是不是付费的..
			login.setIsActivated(baseData.getIsActivated());
			login.setCharge(baseData.getCharge());
			login.setDbUserId(baseData.getDbUserId());
			preferces.setLogin(login);
			preferces.put("LOGIN_INFO", gson.toJson(login));

			// This flag is written before any table is saved, so it stays true even when a later
			// step throws.
			preferces.putBoolean("is_getbasedate_info", true);
			DataUtils.saveLoginInfo(login);

			// 保存权限
			List<Right> rights = baseData.getRights();
			// saveRights, saveOrganizations and saveManageUsers log errors raised inside their
			// batches and carry on. DAO lookups outside those try blocks, and loadCboValue's
			// rethrown SQLException, land in the catch below.
			saveRights(rights);

			// 保存当前用户详细信息
			UserDetail userDetail = baseData.getUserDetail();
			// This runs after the Login update above and rereads the Login from preferences, so a
			// display name is applied on top of the new activation and charge values.
			saveUserDetail(userDetail);

			// 保存user和dept
			List<Department> departments = baseData.getDepartments();
			// true clears the employee and department tables before the new rows are written.
			saveOrganizations(departments, true);

			// 保存可管理的用户
			List<ManageUser> manageUsers = baseData.getManageUsers();
			saveManageUsers(manageUsers);

			// 加载并保存CboValue数据
			loadCboValue();

			// 通知后台服务记录登录日志
			Intent service = new Intent(MainApplication.getInstance(), SyncDataService.class);
			service.putExtra("param_action", "com.elvania.crm.service.ACTION_NOTIFY_LOGIN_LOG");
			MainApplication.getInstance().startService(service);

			// The listener call is queued through AsyncRun.run here rather than made from this
			// worker thread.
			AsyncRun.run(new Runnable() {
				@Override
				public void run() {
					notifyResult(true);
				}
			});
		} catch (Exception e) {
			if (debug) logger.debug(Utils.getStackTrace(e));
			
			AsyncRun.run(new Runnable() {
				@Override
				public void run() {
					notifyResult(false);
				}
			});
		}
	}

	private void saveOrganizations(final List<Department> departments, boolean isTruncate) {
		try {
			// A null or empty list returns before the truncate, so existing departments and
			// employees are kept.
			if (null == departments || departments.isEmpty()) {
				return;
			}

			final EmployeeDaoImpl employeeDao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
			final DepartmentDaoImpl departmentDao = (DepartmentDaoImpl) DBHelper.getInstance().getDao(Department.class);
			if (isTruncate) { // 清空表
				employeeDao.deleteAll();
				departmentDao.deleteAll();
			}

			// Each department is saved first, then its userList in a nested batch. Every employee
			// is tagged with that department's id and name, e.g. department 12 named Sales gives
			// all its employees deptId 12 and deptName Sales.
			departmentDao.callBatchTasks(new Callable<Integer>() {
				@Override
				public Integer call() {
					try {
						for (final Department department : departments) {
							departmentDao.saveOrUpdate(department);

							final List<Employee> employees = department.getUserList();
							if (null == employees || employees.isEmpty()) continue;

							employeeDao.callBatchTasks(new Callable<Integer>() {
								@Override
								public Integer call() {
									for (Employee employee : employees) {
										employee.setDeptId(department.getId());
										employee.setDeptName(department.getDeptName());
										employeeDao.saveOrUpdate(employee);
									}

									return null;
								}
							});
						}
					} catch (Exception e) {
						// An exception stops the remaining departments but is only logged, so
						// dealResult continues.
						logger.error(Utils.getStackTrace(e));
					}

					return null;
				}
			});
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
	}

	/**
	 * 保存用户权限
	 * 
	 * @param rights
	 * @throws SQLException
	 */
	private void saveRights(final List<Right> rights) throws SQLException {
		final RightDaoImpl rightDao = (RightDaoImpl) DBHelper.getInstance().getDao(Right.class);

		try {
			rightDao.callBatchTasks(new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					// Inside one batch, this user's existing rights are deleted, then each new
					// right is stored with userId and the fixed deptId -2.
					rightDao.deleteAll(userId);

					// 设置用户id和部门id
					for (Right right : rights) {
						right.setUserId(userId);
						right.setDeptId(-2L);
						rightDao.saveData(right);
					}

					return null;
				}
			});

		} catch (Exception e) {
			// Batch errors are logged, not thrown. The getDao call above runs outside this try and
			// can still throw to dealResult.
			logger.error(Utils.getStackTrace(e));
		}
	}

	/**
	 * 保存用户详细信息及配置信息
	 * 
	 * @param userDetailDetail
	 * @throws SQLException
	 */
	private void saveUserDetail(UserDetail userDetailDetail) throws SQLException {
		Gson gson = new Gson();
		PrefercesService preferces = MainApplication.getInstance().getPreferces();
		preferces.setUserDetail(userDetailDetail);
		preferces.put("SERVICE_USER_DETAIL", gson.toJson(userDetailDetail));

		UserDetailDaoImpl userDetailDao = (UserDetailDaoImpl) DBHelper.getInstance().getDao(UserDetail.class);
		// The user's existing rows are deleted before the insert, so the table holds only the new
		// detail for that user.
		userDetailDao.deleteByUserId(userId);
		userDetailDao.saveData(userDetailDetail);
		
		String displayName = userDetailDetail.getDisplayName();
		Login login = preferces.getLogin();
		// A non-empty display name is copied onto both the Login and the current tenant, and each
		// is re-serialized and saved. The tenant read below must exist whenever a name is present.
		if(StringUtils.hasLength(displayName)) {
			login.setDisplayName(displayName);
			preferces.setLogin(login);
			preferces.put("LOGIN_INFO", gson.toJson(login));	
			DataUtils.saveLoginInfo(login);
		}
		
		Tenant service = preferces.getTenant();
		if(StringUtils.hasLength(displayName)) {
			service.setDisplayName(displayName);
			preferces.setTenant(service);
			preferces.put("SERVICE_TENANT", gson.toJson(service));
			DataUtils.saveTenantInfo(service);
		}
	}

	private void saveManageUsers(final List<ManageUser> manageUsers) throws SQLException {
		final ManageUserDaoImpl manageUserDao = (ManageUserDaoImpl) DBHelper.getInstance().getDao(ManageUser.class);

		try {
			// No delete happens before these inserts, unlike the rights and CboValue saves.
			manageUserDao.callBatchTasks(new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					for (ManageUser manageUser : manageUsers) {
						manageUserDao.saveData(manageUser);
					}

					return null;
				}
			});
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
	}

	private void loadCboValue() throws SQLException {
		Type type = new TypeToken<Result<List<CboValue>>>() {
		}.getType();
		Map<String, String> params = new HashMap<String, String>();
		// The id parameter lists the CboValue types as produced by intValuesToString.
		params.put("id", CboValue.Type.intValuesToString());

		// The RequestResult is read right here on dealResult's worker thread. A null result leaves
		// the stored CboValue rows untouched.
		RequestResult result = HttpRequestProxy.getInstance().request(type, R.string.action_common_loadCboValue, params, null, true);
		if (null != result) {
			try {
				@SuppressWarnings("unchecked")
				final List<CboValue> cboValues = (List<CboValue>) result.getResultData();
				// A null or empty reply keeps the stored values. Otherwise every row is deleted
				// and reinserted inside one batch.
				if (null == cboValues || cboValues.isEmpty()) {
					return;
				}

				final CboValueDaoImpl cboValueDao = (CboValueDaoImpl) DBHelper.getInstance().getDao(CboValue.class);

				cboValueDao.callBatchTasks(new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						// 清空CBOValue数据
						cboValueDao.deleteAll();
						for (CboValue cboValue : cboValues) {
							cboValueDao.saveData(cboValue);
						}

						return null;
					}
				});
			} catch (Exception e) {
				logger.error(Utils.getStackTrace(e));
				// The error is wrapped as SQLException so that dealResult's catch reports error()
				// to the listener.
				throw new SQLException(e);
			}
		}
	}

}
