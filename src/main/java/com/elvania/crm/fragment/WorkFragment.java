/*
 * Builds the work tab, a grid of entry tiles plus a top-bar menu that each open another screen,
 * with the email and approval tiles and the approval menu entry shown only when the user holds the
 * matching privilege. When the activity is created, CheckHandler shows a progress dialog and posts
 * a lookup of locally stored authorized apps. If the store is empty, it asks the server instead,
 * and a successful reply both shows the commerce tile and saves the returned list. The first app
 * found is kept in the authzApp field, and a click on the commerce tile passes it on to the next
 * screen.
 */
package com.elvania.crm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.AuthzAppActivity;
import com.elvania.crm.activity.approval.ApprovalActivity;
import com.elvania.crm.activity.approval.ApprovalFormTypeActivity;
import com.elvania.crm.activity.attendance.AttendanceCheckingInActivity;
import com.elvania.crm.activity.calendar.CalendarReActivity;
import com.elvania.crm.activity.mail.MailListActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.activity.task.TaskListActivity;
import com.elvania.crm.activity.workreport.WorkReportCreateActivity;
import com.elvania.crm.activity.workreport.WorkReportMainActivity;
import com.elvania.crm.activity.workreport.WorkReportTipsActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.AuthzApp;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.AuthzAppDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit.RetrofitError;

/**
 * Each tile listens through this fragment's onClick, which dispatches on the view id.
 */
public class WorkFragment extends CommonFragment implements View.OnClickListener{
	/**
	 * Type codes stored in each PopModel; the menu click handler dispatches on these codes and
	 * never on list position.
	 */
	public static final int TYPE_APPROVAL = 0;
	public static final int TYPE_TASK = 1;
	public static final int TYPE_SIGNIN = 2;
	public static final int TYPE_WORKREPORT = 3;
	
	/**
	 * Replaced with a new instance on every tap of the top-right button.
	 */
	private NormalListPopupWindow popupWindow;
	/**
	 * Made visible only by CheckHandler, and only once an app is in hand.
	 */
	private LinearLayout workCommerce;
	
	/**
	 * Stays null until CheckHandler handles a message that carries an app.
	 */
	private AuthzApp authzApp;
	
	/**
	 * Holds the in-flight server request so a new request can cancel the previous one.
	 */
	private RequestResult<List<AuthzApp>> authzAppResult;
	
	@Override
	protected int getLayoutResID() {
		return R.layout.work;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getTopbarTitle().setText(R.string.work);
		setTvRightNextDraw(R.mipmap.common_add);
		new CheckHandler().checkAuthzApps();
		
	}
	
	/**
	 * The approval entry is added only for privileged users, so positions shift. Without the
	 * privilege the list has three entries and position 0 is the task entry, which is why the
	 * click handler reads the PopModel tag. The string array must hold at least four items because
	 * indexes 0 to 3 are read unconditionally.
	 */
	private List<PopModel> loadPopData() {
		List<PopModel> popModels = new ArrayList<PopModel>();
		String[] menuArrays = getActivity().getResources().getStringArray(R.array.work_popmenu_list);
		
		boolean approval = DataUtils.isPrivileged(
				"Approve", 
				"query",
				MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.APPROVAL));
		if (approval){
			popModels.add(new PopModel(TYPE_APPROVAL, menuArrays[0], R.mipmap.approve_white));
		}
		popModels.add(new PopModel(TYPE_TASK, menuArrays[1], R.mipmap.task_create_white));
		popModels.add(new PopModel(TYPE_SIGNIN, menuArrays[2], R.mipmap.attendance_white));
		popModels.add(new PopModel(TYPE_WORKREPORT, menuArrays[3], R.mipmap.workreport_create_white));

		return popModels;
	}
	
	@Override
	protected void findView(View view) {
		super.findView(view);
		
		view.findViewById(R.id.work_schedule).setVisibility(View.VISIBLE);
		view.findViewById(R.id.work_schedule).setOnClickListener(this);
		view.findViewById(R.id.work_report).setOnClickListener(this);
		view.findViewById(R.id.work_report_tips_pre_layout).setOnClickListener(this);
		view.findViewById(R.id.work_report_statistic_layout).setOnClickListener(this);
		// The privilege check uses the user id stored for the mail module; without the privilege
		// the tile is hidden and gets no listener.
		boolean email = DataUtils.isPrivileged(
				"Email", 
				"manager",
				MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.MAIL));
		if(email){
			view.findViewById(R.id.work_email).setVisibility(View.VISIBLE);
			view.findViewById(R.id.work_email).setOnClickListener(this);
		}else{
			view.findViewById(R.id.work_email).setVisibility(View.GONE);
		}
		
		view.findViewById(R.id.work_task).setVisibility(View.VISIBLE);
		view.findViewById(R.id.work_task).setOnClickListener(this);
		boolean approval = DataUtils.isPrivileged(
				"Approve", 
				"query",
				MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.APPROVAL));
		if (approval) {
			view.findViewById(R.id.work_approve).setVisibility(View.VISIBLE);
			view.findViewById(R.id.work_approve).setOnClickListener(this);
		}else{
			view.findViewById(R.id.work_approve).setVisibility(View.GONE);
		}
		// The checking-in tile is clickable for every user, unlike email and approval.
		view.findViewById(R.id.work_checking_in).setOnClickListener(this);
		workCommerce = (LinearLayout) view.findViewById(R.id.work_commerce);
		workCommerce.setOnClickListener(this);
		
	}
	
	@Override
	protected void setListener() {
		super.setListener();
	}

	@Override
	protected void onTvRightNextClick() {
		super.onTvRightNextClick();
		// Rebuilt on each tap so that loadPopData re-reads privileges every time.
		popupWindow = PopupWindowFactory.createNormalListPopupWindow(getActivity(),
				getCommonBar(), loadPopData());
		popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PopModel popModel = (PopModel) view.getTag(R.id.ll_common_pop);
				// A row without a PopModel tag is ignored, and the popup stays open.
				if (null == popModel) {
					return;
				}
				Intent intent = null;
				switch (popModel.getType()) {
				case TYPE_APPROVAL:
					MobclickAgent.onEvent(getActivity(), "ap_Submit_application");
					intent = new Intent(getActivity(), ApprovalFormTypeActivity.class);
					startActivity(intent);
					break;
				case TYPE_TASK:
					MobclickAgent.onEvent(getActivity(), "ap_Add_task");
					startActivity(new Intent(getActivity(), TaskCreateActivity.class));
					break;
				case TYPE_SIGNIN:
					MobclickAgent.onEvent(getActivity(), "ap_The_attendance_card");
					startActivity(new Intent(getActivity(), AttendanceCheckingInActivity.class));
					break;
				case TYPE_WORKREPORT:
					MobclickAgent.onEvent(getActivity(), "ap_Submit_work_report");
					intent = new Intent();
					intent.setClass(getActivity(), WorkReportCreateActivity.class);
					intent.putExtra("reportType", 0);
					startActivity(intent);
					break;
				default:
					break;
				}
				// Reached for every tagged row, including unknown types, so the popup always
				// closes after a valid tap.
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.work_schedule:
			// Opens the calendar for the employee in the inherited employeeId field, looking up
			// that employee's display name.
			CalendarReActivity.create(getActivity(), null, null, employeeId, DataUtils.getEmployeeName(employeeId));
			break;
		case R.id.work_report:
			MobclickAgent.onEvent(getActivity(), "ap_Work_report");
			intent = new Intent(getActivity(), WorkReportMainActivity.class);
			// REORDER_TO_FRONT brings an existing instance forward instead of stacking another
			// copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.work_report_tips_pre_layout:
			intent = new Intent(getActivity(), WorkReportTipsActivity.class);
			// Both report-tips tiles open the same activity; "1" and "2" select which page it
			// shows.
			intent.putExtra("currentPageTag", "1");
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.work_report_statistic_layout:
			intent = new Intent(getActivity(), WorkReportTipsActivity.class);
			intent.putExtra("currentPageTag", "2");
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.work_email:

			// This check passes null as the module user id, unlike the check in findView, which
			// passes the mail module id.
			if (!DataUtils.isPrivileged(
				"Email", 
				"manager",
				null)) {
			Utils.showNoPrivilegesTips();
			return;
			}
			startActivity(new Intent(getActivity(), MailListActivity.class));
			break;
		case R.id.work_task:
			startActivity(new Intent(getActivity(), TaskListActivity.class));

			break;
		case R.id.work_approve:
			startActivity(new Intent(getActivity(), ApprovalActivity.class));
			break;
		case R.id.work_checking_in:
			MobclickAgent.onEvent(getActivity(), "ap_The_attendance_card");//打卡统计‘考勤打卡 ap_The_attendance_card’
			MobclickAgent.onEvent(getActivity(), "");

			startActivity(new Intent(getActivity(), AttendanceCheckingInActivity.class));
			break;
		case R.id.work_commerce:
			intent = new Intent(getActivity(), AuthzAppActivity.class);
			// This putExtra overload needs AuthzApp to be Parcelable or Serializable. The value is
			// the app chosen by CheckHandler.
			intent.putExtra("authzApp", authzApp);
			startActivity(intent);
			
			break;	
		default:
			break;
		}
	}
	
	/**
	 * This inner handler reads and writes the fragment's fields directly.
	 */
	private final class CheckHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Runs for every outcome, including the -1 error case, so the dialog from
			// checkAuthzApps always closes.
			dismissDialog();
			
			switch (msg.what) {
			case 0:{
				// An empty local store leads to a server request.
				requestAuthzApps();
			}
				break;
			case 1:{
				AuthzApp authzApp = (AuthzApp)msg.obj;
				// A what of 1 can arrive without an app when the first stored entry is null; the
				// tile then stays hidden and no request is made.
				if(null != authzApp){
					WorkFragment.this.authzApp = authzApp;
					workCommerce.setVisibility(View.VISIBLE);
				}
			}break;

			default:
				break;
			}
			
			int what = msg.what;
		}
		
		public void checkAuthzApps(){
			showDialog();
			
			// The Runnable runs later on this handler's looper and reports back through
			// sendMessage, so handleMessage sees the result.
			post(new Runnable() {
				
				@Override
				public void run() {
					Message message = obtainMessage();
					try {
						AuthzAppDaoImpl authzAppDao = (AuthzAppDaoImpl) DBHelper
								.getInstance().getDao(AuthzApp.class);
						List<AuthzApp> authzApps = authzAppDao.getAuthzApps();
						
						// The result is 1 when at least one app is stored, 0 when the list is null
						// or empty, and -1 when the lookup throws.
						if(null !=authzApps && !authzApps.isEmpty()){
							message.what = 1;
							AuthzApp authzApp = authzApps.get(0);
							if(null != authzApp){
								message.obj = authzApp;
							}
						}else{
							message.what = 0;
						}
					} catch (Exception e) {
						// A -1 result matches no case in handleMessage, so the dialog closes
						// without a server request.
						message.what = -1;
						logger.error(Utils.getStackTrace(e));
					}
					
					sendMessage(message);
				}
			});
		}
		
		public void requestAuthzApps(){
			// Cancels any earlier request so that only one request is outstanding.
			if (null != authzAppResult) {
				authzAppResult.cancle();
				authzAppResult = null;
			}

			Map<String, String> parameters = new HashMap<String, String>();
			// The tenant id comes from DataUtils.getDbId.
			parameters.put("tenant_id", String.valueOf(DataUtils.getDbId()));

			// TypeToken captures the full generic type so that the reply parses as a Result
			// wrapping a list of AuthzApp.
			Type type = new TypeToken<Result<List<AuthzApp>>>() {
			}.getType();
			authzAppResult = HttpRequestProxy.getInstance().request(type,
					R.string.act_auth_apps, parameters,
					new SubRequestCallback<List<AuthzApp>>() {
						@Override
						public void success(final List<AuthzApp> authzApps) {
							try {
								if(null !=authzApps && !authzApps.isEmpty()){
									AuthzApp authzApp = authzApps.get(0);
									if(null != authzApp){
										// The message is sent before the save, so the tile still
										// appears if saving later throws.
										Message message = obtainMessage();
										message.what = 1;
										message.obj = authzApp;
										sendMessage(message);
									}
									
									final AuthzAppDaoImpl authzAppDao = (AuthzAppDaoImpl) DBHelper
											.getInstance().getDao(AuthzApp.class);
									// The whole list is saved in one batch, while only the first
									// app is displayed.
									authzAppDao.callBatchTasks(new Callable<Integer>() {
										
										@Override
										public Integer call() throws Exception {
											for (AuthzApp authzApp : authzApps) {
												authzAppDao.saveOrUpdate(authzApp);
											}
											
											return null;
										}
									});
								}
							} catch (Exception e) {
								logger.error(Utils.getStackTrace(e));
							}
						}
						
						@Override
						public void responseError(int statusCode, String errMessage) {
						}

						@Override
						public void serverFailure(RetrofitError error) {
						}
					}, false);
		}
		
		
	
	}
	
	@Override
	public String getTitle() {
		String title = super.getTitle();
		
		// Falls back to the work string when the inherited title is null or empty.
		return !StringUtils.hasLength(title) ? MainApplication.getInstance().getString(R.string.work) : title;
	}
	
	@Override
	public int getIconId() {
		int iconId = super.getIconId();
		
		// A non-positive inherited icon id means none was set, so the tab selector drawable is
		// used.
		return iconId <=0 ? R.drawable.tab_work_selector : iconId;
	}

}
