/*
 * Base for screens that act for a chosen module user, who is either the signed-in user or an
 * employee they manage. onCreate takes the stored module user id from preferences, storing the
 * signed-in user as the default, and then calls the subclass hook setModuleUser(false).
 * getModuleUser toggles a grid overlay of users, loaded from the local database or else from the
 * server and then cached. Picking someone else may require department rights, which are read
 * locally or fetched and saved on a background thread. changeModuleUser then saves the id and name
 * and calls setModuleUser(true).
 */
package com.elvania.crm.activity.customer;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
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

public abstract class BaseModuleUserActivity extends CommonActivity {
	/**
	 * Handles of in-flight requests, cancelled before a new request of the same kind and in
	 * onStop.
	 */
	private RequestResult<List<Right>> rightsRequestResult;
	private RequestResult<List<ManageUser>> managersRequestResult;
	private ViewGroup contentView;
	/**
	 * Non-null exactly while the user grid is attached, and used as the show/hide toggle.
	 */
	private View empGridView;
	/**
	 * Currently selected module user, compared by id and by case-insensitive name before any
	 * switch.
	 */
	private Long employeeId;
	private String employeeName;
	/**
	 * Assigned only in getModuleUser, and setModuleUser(String) saves users only once it is set.
	 */
	private ManageUserDaoImpl manageUserDao;
	/**
	 * Grid position 0 is the signed-in user, and position i is mUsers.get(i - 1).
	 */
	private List<ManageUser> mUsers = new ArrayList<>();

	protected abstract Common.ModuleName getModuleName();

	@Override
	protected void findView() {
		super.findView();

		contentView = (ViewGroup) findViewById(R.id.root_view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On the first use of a module, this also writes the signed-in user into preferences
		// before the subclass hook runs.
		employeeId = getModuleUserId(getModuleName());
		employeeName = DataUtils.getDisplayName();

		setModuleUser(false);
	}

	/**
	 * Falls back to the signed-in user and stores both id and display name, so later calls return
	 * the stored value.
	 */
	private Long getModuleUserId(Common.ModuleName modelName) {
		Long employeeId;

		PrefercesService preferces = MainApplication.getInstance().getPreferces();
		employeeId = preferces.getModelUserId(modelName);
		if (employeeId == null) {
			preferces.setModelDisplayName(modelName, DataUtils.getDisplayName());
			preferces.setModelUserId(modelName, DataUtils.getUserId());
			employeeId = DataUtils.getUserId();
		}

		return employeeId;
	}

	private void setModuleUserId(Long employeeId) {
		PrefercesService preferces = MainApplication.getInstance().getPreferces();

		preferces.setModelUserId(getModuleName(), employeeId);
	}

	private void setModuleUserName(String employeeName) {
		PrefercesService preferences = MainApplication.getInstance().getPreferces();
		preferences.setModelDisplayName(getModuleName(), employeeName);
	}

	protected abstract void setModuleUser(boolean isChanged);

	protected void getModuleUser(final String moduleName) {
		// A second call while the grid is showing only hides it.
		if (empGridView != null) {
			hideEmpList();
			return;
		}

		Long userId = DataUtils.getUserId();
		try {
			manageUserDao = (ManageUserDaoImpl) DBHelper.getInstance().getDao(ManageUser.class);
			// Users already cached for this module are shown without a network call, and a
			// SQLException falls through to the server request.
			List<ManageUser> users = manageUserDao.getAllUserByModule(userId, moduleName);
			mUsers.clear();
			if (users != null && users.size() > 0) {
				mUsers.addAll(users);
				// null cannot bind to boolean, so this calls the private String overload, and the
				// null module name skips re-saving users that came from the database.
				setModuleUser(null);
				return;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (managersRequestResult != null) {
			managersRequestResult.cancle();
			managersRequestResult = null;
		}

		showDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(userId));
		params.put("module", moduleName);
		// A non-empty result is shown and cached through setModuleUser(moduleName), while an empty
		// one only raises a toast. The dialog is dismissed on every path.
		managersRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<ManageUser>>>() {
		}.getType(), R.string.action_crmRight_getManageredUsers, params, new SubRequestCallback<List<ManageUser>>() {

			@Override
			public void success(List<ManageUser> users) {
				try {
					mUsers.clear();
					if (users != null && users.size() > 0) {
						mUsers.addAll(users);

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
			public void responseError(int errorNo, String errorInfo) {
				dismissDialog();
			}

			@Override
			public void serverFailure(RetrofitError error) {
				dismissDialog();
			}
		}, true);
	}

	/**
	 * Builds the grid list with the signed-in employee first, followed by one Employee per managed
	 * user, and shows nothing when mUsers is empty. If the grid is already the last child of the
	 * root, it is hidden instead.
	 */
	private void setModuleUser(String moduleName) {
		try {
			ArrayList<Employee> employees = new ArrayList<Employee>();
			if (mUsers != null && mUsers.size() > 0) {
				EmployeeDaoImpl employeeDao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
				employees.add(employeeDao.getEmployee(DataUtils.getUserId()));
				for (ManageUser u : mUsers) {
					// Only a server-loaded list has a module name here, so each user is stamped
					// with the signed-in user's id and the module and saved, letting the next
					// getModuleUser find them locally.
					if (manageUserDao != null && StringUtils.hasLength(moduleName)) {
						u.setUserId(DataUtils.getUserId());
						u.setModule(moduleName);
						manageUserDao.saveData(u);
					}

					Employee e = new Employee();
					e.setId(u.getId());
					e.setDisplayName(u.getDisplayName());
					employees.add(e);
				}
			}

			if (employees.size() > 0 && contentView != null) {
				int count = contentView.getChildCount();
				View tempView = contentView.getChildAt(count - 1);
				if (empGridView != null && tempView == empGridView) {
					hideEmpList();
				} else {
					showEmpList(employees);
				}
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
	}

	/**
	 * Adds a four-column grid as the last child of root_view, filling it except for the status bar
	 * height (on KitKat and later) and a 50 dp bottom margin.
	 */
	protected void showEmpList(ArrayList<Employee> employees) {
		empGridView = View.inflate(this, R.layout.common_popupwindows, null);

		ParticpantAdapter popAdapter = new ParticpantAdapter(employees, null);

		empGridView.setBackgroundResource(R.color.white);
		GridView view = (GridView) empGridView.findViewById(R.id.gv_pop);
		view.setAdapter(popAdapter);
		view.setNumColumns(4);
		view.setBackgroundResource(R.color.white);

		view.setOnItemClickListener(onItemClickListener);

		// An empty click listener makes the container take taps that land outside the grid items.
		empGridView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		empGridView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_emp));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			layoutParams.topMargin = DisplayUtil.getStatusHeight(this);
		}
		layoutParams.bottomMargin = DisplayUtil.dip2px(50);
		contentView.addView(empGridView, layoutParams);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

			// With no managed users, taps do nothing.
			if (mUsers == null || mUsers.size() < 1) {
				return;
			}

			// For example, with 3 users the valid positions are 0 to 3, and position 4 is ignored.
			if (position == mUsers.size() + 1) {
				return;
			}

			hideEmpList();
			// The switch runs 400 ms after the grid is removed.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (position == 0) {
						final Long userId = DataUtils.getUserId();
						final String displayName = DataUtils.getDisplayName();
						// Switches only if the id or the name differs from the current selection.
						if (!employeeId.equals(userId) || !employeeName.equalsIgnoreCase(displayName)) {
							changeModuleUser(userId, displayName);
						}
						 
					} else {
						ManageUser user = mUsers.get(position - 1);
						if (user != null) {
							Long userId = user.getId();
							final String displayName = user.getDisplayName();
							if (!employeeId.equals(userId) || !employeeName.equalsIgnoreCase(displayName)) {
								// getRightByempId sets the fields only when the switch happens.
								getRightByempId(user);
							}
						}
					}
				}
			}, 400);

		}
	};

	/**
	 * Returns whether a grid was actually removed.
	 */
	protected boolean hideEmpList() {
		if (empGridView != null) {
			empGridView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out_emp));
			contentView.removeView(empGridView);
			empGridView = null;
			return true;
		}
		return false;
	}

	/**
	 * Gives subclasses the same switch-to-self path as tapping grid position 0.
	 */
	protected void onMeClicked() {
		final Long userId = DataUtils.getUserId();
		final String displayName = DataUtils.getDisplayName();
		if (!employeeId.equals(userId) || !employeeName.equalsIgnoreCase(displayName)) {
			changeModuleUser(userId, displayName);
		}
	}

	/**
	 * Fields are updated first, then preferences, and only then the subclass hook runs with true.
	 */
	private void changeModuleUser(Long userId, String displayName) {
		employeeId = userId;
		employeeName = displayName;
		setModuleUserId(employeeId);
		setModuleUserName(employeeName);
		setModuleUser(true);
	}

	private void getRightByempId(final ManageUser user) {
		final Long userId = DataUtils.getUserId();
		final Long empId = user.getId();
		final String empName = user.getDisplayName();
		// Selecting yourself needs no rights lookup.
		if (userId.equals(empId)) {
			changeModuleUser(empId, empName);
			return;
		}

		final Long deptId = user.getDeptId();
		try {
			RightDaoImpl rightDao = (RightDaoImpl) DBHelper.getInstance().getDao(Right.class);
			// If local rights exist for the user's department, the switch happens immediately
			// without a request.
			List<Right> rights = rightDao.getRightByDepartment(deptId, userId);
			if (rights != null && rights.size() > 0) {
				changeModuleUser(empId, empName);
				return;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (rightsRequestResult != null) {
			rightsRequestResult.cancle();
			rightsRequestResult = null;
		}

		showDialog();
		Map<String, String> params = new HashMap<>();
		params.put("userId", String.valueOf(userId));
		params.put("departId", String.valueOf(deptId));
		rightsRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<Right>>>() {
		}.getType(), R.string.action_crmRight_getDepartManagerRightByUserId, params, new SubRequestCallback<List<Right>>() {

			@Override
			public void success(List<Right> rights) {
				// A non-null result is saved in the background and the switch happens without
				// waiting for the save. A null result shows an error and does not switch.
				if(rights!=null){
					try {
						saveEmpTrands(rights, deptId);
						changeModuleUser(empId, empName);
						dismissDialog();
					} catch (Exception e) {
						dismissDialog();
						showToast(R.string.get_privilege_error);
					}
				} else {
					dismissDialog();
					showToast(R.string.get_privilege_error);
				}
			}

			@Override
			public void responseError(int errorNo, String errorInfo) {
				dismissDialog();
			}

			@Override
			public void serverFailure(RetrofitError error) {
				dismissDialog();
			}
		}, true);
	}

	/**
	 * Stamps each right with the signed-in user's id and the department, so
	 * getRightByDepartment(deptId, userId) finds them next time. Failures are only logged.
	 */
	private void saveEmpTrands(final List<Right> rights, final Long deptId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final RightDaoImpl rightDao = (RightDaoImpl) DBHelper.getInstance().getDao(Right.class);
					rightDao.callBatchTasks(new Callable<Integer>() {

						@Override
						public Integer call() throws Exception {
							for (Right r : rights) {
								r.setUserId(DataUtils.getUserId());
								r.setDeptId(deptId);
								rightDao.saveData(r);
							}

							return null;
						}
					});
				} catch (Exception e) {
					logger.error(Utils.getStackTrace(e));
				}
			}
		}).start();
	}

	@Override
	protected void onStop() {
		// Both handles are cleared, so the next getModuleUser or getRightByempId starts a fresh
		// request.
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
