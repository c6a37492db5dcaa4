/*
 * Lets the user build an approval flow path for a form template: a name, an optional handler and
 * an ordered list of approval steps, each of which is a role or a user. Header and footer views
 * wrap a ListView whose adapter holds the steps. Tapping a step opens ChooseCharacterActivity, and
 * the returned RoleAndUser replaces the step at curClickIndex. Long-pressing a step deletes it
 * after confirmation, and the footer either adds a step or picks the handler through
 * ContactsActivity. Saving validates the input, posts the fields from getParamsField and returns
 * the created FlowPath to the caller with RESULT_OK.
 */
package com.elvania.crm.activity.approval;

import a_vcard.android.text.TextUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.adapter.approval.AddFlowPathAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.approval.FlowPath;
import com.elvania.crm.data.model.approval.RoleAndUser;
import com.elvania.crm.data.model.form.FormTemplate;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 创建新流程路径
 */
public class NewFlowPathActivity extends CommonActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SearchDataSetAccessible<Employee> {

	private Logger logger = LoggerFactory.getLogger(NewFlowPathActivity.class);
	private ListView listView;
	private View header;
	private AddFlowPathAdapter mAdapter;
	private List<RoleAndUser> items;
	/**
	 * Backs the SearchDataSetAccessible methods. It is cleared before each handler pick, and
	 * setHandler reads its first selected entry.
	 */
	private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();
	private View footer;
	private FormTemplate form;
	private RequestResult<FlowPath> flowPathRequestResult;
	private boolean isSaveing;

	/**
	 * A value of 1 means an existing flow path is being edited. Any other value, including the
	 * default 0 when the extra is missing, starts a blank path.
	 */
	private int type;
	private View addPath;
	private FlowPath flowPath;
	private EditText etName;

	private String name;
	/**
	 * Optional: getParamsField sends excutorId only when this is non-null.
	 */
	private Long excutorId;
	private String excutorName;
	private TextView tvHandler;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int CHOOSE_HANDLER = 0;
	public static final int CHOOSE_APPROVER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		setTvRightNextText(R.string.common_save);
		getTopbarTitle().setText(R.string.approval_new_flowpath);
		initData();
	}

	private void initData() {

		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", 0);
			form = (FormTemplate)intent.getSerializableExtra("form");
			flowPath = (FlowPath)intent.getSerializableExtra("flowPath");
		}
		// Edit mode reads flowPath without a null check, so the "flowPath" extra must be present
		// whenever type is 1.
		if (type == 1) {//更新流程
			excutorId = flowPath.getExecutorId();
			name = flowPath.getName();
			// etName, tvHandler and listView are bound in findView and must already exist when
			// this runs.
			etName.setText(name);
			tvHandler.setText(DataUtils.getEmployeeName(excutorId));
			//初始化审批人数据
			mAdapter = new AddFlowPathAdapter(this, items);
			listView.setAdapter(mAdapter);
		} else {
			mAdapter = new AddFlowPathAdapter(this);
			listView.setAdapter(mAdapter);
		}

	}

	@Override
	protected int getLayoutResID() {
		return R.layout.approval_new_flowpath;
	}

	@Override
	protected void findView() {
		super.findView();
		listView = (ListView)this.findViewById(R.id.listview);

		header = LayoutInflater.from(this).inflate(R.layout.approval_new_flowpath_head, null);
		footer = LayoutInflater.from(this).inflate(R.layout.approval_new_flowpath_foot, null);

		etName = (EditText)header.findViewById(R.id.approval_new_flowpath_name);
		addPath = footer.findViewById(R.id.approval_new_flowpath_add);
		tvHandler = (TextView)footer.findViewById(R.id.approval_new_flowpath_handlename);

		// List positions now count the header row, so the click handlers subtract
		// getHeaderViewsCount to get a step index.
		listView.addHeaderView(header);
		listView.addFooterView(footer);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

	}

	@Override
	protected void setListener() {
		super.setListener();
		addPath.setOnClickListener(this);
		footer.findViewById(R.id.approval_new_flowpath_handler).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves both the handler and the steps unchanged.
		if (RESULT_OK != resultCode)
			return;
		switch (requestCode) {
			case CHOOSE_HANDLER:
				setHandler(data);
				break;
			case CHOOSE_APPROVER:
				// The chooser returns its selection under the "role" extra.
				Serializable serializable = data.getSerializableExtra("role");
				RoleAndUser user = (RoleAndUser)serializable;
				setApprover(user);
				break;
		}

	}
	
	private void setApprover(RoleAndUser user) {
		List<RoleAndUser> list=mAdapter.getList();
		// The result is dropped if the clicked step no longer exists, for example index 2 after
		// the list has shrunk to two steps.
		if(list!=null&&list.size()>curClickIndex) {
			list.set(curClickIndex, user);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setHandler(Intent data) {
		if (data == null)
			return;
		// Only the first selected employee becomes the handler.
		List<Employee> resultSet = searchDataSetHolder.getSelectedDataSet();
		if (resultSet == null || resultSet.size() <= 0)
			return;
		Employee employee = resultSet.get(0);
		if (employee == null)
			return;
		excutorId = employee.getId();
		excutorName = employee.getDisplayName();
		tvHandler.setText(excutorName);
	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

	@Override
	protected void onTvRightNextClick() {
		if (isSaveing) {
			return;
		}
		// Checks run in order: the name is present, there is at least one step, and every step has
		// a role id or a user id. The first failure shows a toast and stops the save. For example,
		// steps [role 5, empty] produce the message for step 2.
		if (TextUtils.isEmpty(etName.getText())) {
			showToast("名称不允许为空");
			return;
		}
		List<RoleAndUser> list = mAdapter.getList();
		if (list.size() == 0) {
			showToast("至少选择一个审批角色");
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			RoleAndUser user = list.get(i);
			if (user.roleId == null && user.userId == null) {
				showToast("第" + (i + 1) + "步审批人为空");
				return;
			}
		}
		createFlowPath();
	}

	@Override
	public List<Employee> getFilterDataSet() {
		return searchDataSetHolder.getFilterDataSet();
	}

	@Override
	public void setFilterDataSet(List<Employee> resultSet) {
		searchDataSetHolder.setFilterDataSet(resultSet);
	}

	@Override
	public List<Employee> getSelectedDataSet() {
		return searchDataSetHolder.getSelectedDataSet();
	}

	@Override
	public void setSelectedDataSet(List<Employee> resultSet) {
		searchDataSetHolder.setSelectedDataSet(resultSet);
	}

	@Override
	public void clear() {
		searchDataSetHolder.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.approval_new_flowpath_add:// 添加审批阶段
				mAdapter.addFlowPathItem();
				break;
			case R.id.approval_new_flowpath_handler:// 选择处理人
				// Clears the previous selection so that an earlier pick is not read back by
				// setHandler.
				searchDataSetHolder.clear();
				Intent intent = new Intent(this, ContactsActivity.class);
				intent.putExtra("module", Common.Module.APPROVAL.getValue());
				intent.putExtra("radio", true);
				startActivityForResult(intent, CHOOSE_HANDLER);
				break;
		}
	}

	private int curClickIndex;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts a list position to a step index; with one header, position 1 is step 0. Taps on
		// the header or footer fall outside 0..count-1 and are ignored.
		final int index = position - listView.getHeaderViewsCount();
		if (index < 0 || index > mAdapter.getCount() - 1) {
			return;
		}
		startActivityForResult(new Intent(this, ChooseCharacterActivity.class), CHOOSE_APPROVER);
		// Remembered so setApprover knows which step to replace when the chooser result arrives.
		curClickIndex = index;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final int index = position - listView.getHeaderViewsCount();
		if (index < 0 || index > mAdapter.getCount() - 1) {
			// Returning true consumes the long press even on the header or footer rows, so no
			// other handling follows.
			return true;
		}
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setMessageText(getString(R.string.approval_flowpath_delete_confirm));
		confirmDialog.setShowConfirm(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				// Uses the index captured when the dialog was opened.
				mAdapter.deleteFlowPathItem(index);
			}
		});
		confirmDialog.show();
		return true;
	}

	/**
	 * 网络请求
	 */
	private void createFlowPath() {
		// Cancels any earlier create request that is still held, so only one is outstanding.
		if (flowPathRequestResult != null) {
			flowPathRequestResult.cancle();
			flowPathRequestResult = null;
		}
		Map<String, String> filed = getParamsField();
		if (filed == null) {
			return;
		}
		showDialog();

		// On success, the created path goes back to the caller in the "flowpath" extra and the
		// screen closes. On a response error or a server failure, only the progress dialog is
		// dismissed and the screen stays open for another attempt.
		flowPathRequestResult = HttpRequestProxy.getInstance().request(FlowPath.class, R.string.action_approval_new_flowpath, getParamsField(), new SubRequestCallback<FlowPath>() {

			@Override
			public void success(FlowPath data) {
				try {
					// A null body leaves the screen open; the finally block still dismisses the
					// dialog.
					if (data != null) {
						Intent intent = new Intent();
						intent.putExtra("flowpath", data);
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (Exception e) {
					logger.error("Exception: " + Utils.getStackTrace(e));
				} finally {
					dismissDialog();
				}
			}

			@Override
			public void responseError(int status, String errorStr) {
				dismissDialog();
			}

			@Override
			public void serverFailure(RetrofitError arg0) {
				dismissDialog();
			}
		}, true);
	}

	/**
	 * processUserIds lists the steps in order as R_<roleId> or U_<userId>, separated by commas
	 * with none after the last. For example, role 5 followed by user 9 gives "R_5,U_9".
	 */
	private Map<String, String> getParamsField() {
		Map<String, String> map = new HashMap<String, String>();
		if (excutorId != null) {
			map.put("excutorId", excutorId + "");
		}
		map.put("name", etName.getText().toString());// 模板名称
		// form comes from the "form" extra and must be non-null here.
		map.put("formId", form.getId() + "");// 表单模板Id
		map.put("depId", DataUtils.getUserDeptId() + "");// 部门ID
		StringBuffer sb = new StringBuffer();// 保存审批角色ID--审批人id数据

		List<RoleAndUser> list = mAdapter.getList();
		for (int i = 0; i < list.size(); i++) {
			RoleAndUser roleAndUser = list.get(i);
			if (roleAndUser.isRole) {// 角色
				sb.append("R_" + roleAndUser.roleId);
			} else {
				sb.append("U_" + roleAndUser.userId);
			}
			if (i != list.size() - 1) {
				sb.append(",");

			}
		}
		map.put("processUserIds", sb.toString());// 审批角色ID和审批人id

		return map;
	}

	/**
	 * Builds the same fields as getParamsField, but as an ordered list of name-value pairs.
	 */
	private List<NameValuePair> getParams_2() {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		if (excutorId != null)
			values.add(new BasicNameValuePair("excutorId", excutorId + ""));
		values.add(new BasicNameValuePair("name", etName.getText().toString()));// 模板名称
		values.add(new BasicNameValuePair("formId", form.getId() + ""));// 表单模板Id
		values.add(new BasicNameValuePair("depId", DataUtils.getUserDeptId() + ""));// 部门ID

		StringBuffer sb = new StringBuffer();// 保存审批角色ID--审批人id数据

		List<RoleAndUser> list = mAdapter.getList();
		for (int i = 0; i < list.size(); i++) {
			RoleAndUser roleAndUser = list.get(i);
			if (roleAndUser.isRole) {// 角色
				sb.append("R_" + roleAndUser.roleId);
			} else {
				sb.append("U_" + roleAndUser.userId);
			}
			if (i != list.size() - 1) {
				sb.append(",");

			}
		}
		values.add(new BasicNameValuePair("processUserIds", sb.toString()));// 审批角色ID和审批人id
		return values;
	}

	@Override
	protected void onDestroy() {
		// Cancels a create request still held when the screen is destroyed.
		if (flowPathRequestResult != null) {
			flowPathRequestResult.cancle();
			flowPathRequestResult = null;
		}
		super.onDestroy();
	}
}
