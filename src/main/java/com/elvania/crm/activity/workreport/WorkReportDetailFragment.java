/*
 * Lets the user compose a daily, weekly or monthly work report, either new or loaded from the
 * server as a draft, and then save it as a draft or submit it. Fields are filled in order from the
 * fragment arguments, then from a server copy when editing a draft, then from a JSON draft kept in
 * the "WorkReport" SharedPreferences. Edits come back through pickers and through child
 * activities, whose results are routed by the *_FLAG request codes in onActivityResult. SaveTask
 * first uploads local attachments, then posts the whole form, and on success clears the local
 * draft and finishes the host activity. While isAutoSava is true, onStop writes the current state
 * back as a local draft.
 */
package com.elvania.crm.activity.workreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sytalin.saas.icrm.R;
import com.netease.notification.FileUploaded;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.QiniuUploadResult;
import com.elvania.crm.data.model.workreport.ScheduleWorkReport;
import com.elvania.crm.data.model.workreport.WorkReporPeopleInfo;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.EmojiUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.workreport.WorkReportUtil;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;
import com.elvania.crm.widget.guide.CreateWorkReportGuideView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.mime.TypedString;

public class WorkReportDetailFragment extends CommonFragment implements View.OnClickListener {
	private View llReportType;
	private View llReportTime;
	private View llReportSummary;
	private View llReportPlan;
	private View llReportExperience;
	private View llReportReadPeople;
	private View llReportCopyPeople;
	private View llReportAttachment;
	private TextView tvReportType;// 工作报告类型
	private TextView tvReportTime;// 工作报告时间
	private TextView tvReportSummary;// 报告总结
	private TextView tvReportPlan;// 明日工作计划
	private TextView tvReportExperience;// 收获/心得
	private TextView tvReportReadPeople;// 批阅人
	private TextView tvReportCopyPeople;// 抄送人
	private TextView tvReportAttachments;// 附件
	private BasicEmptyView emptyView;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each value
	 * must stay distinct.
	 */
	private final int SUMMARY_FLAG = 0;
	private final int PLAN_FLAG = 1;
	private final int EXPERIENCE_FLAG = 2;
	private final int READ_PEOPLE_FLAG = 3;
	private final int COPY_PEOPLE_FLAG = 4;
	private final int ATTACHMENT_FLAG = 5;

	/**
	 * Keys in the "WorkReport" preferences: the JSON draft, and the comma-separated reviewer and
	 * cc ids remembered from the last successful save.
	 */
	private final String WORK_REPORT_DRAF = "workReportDraf";
	private final String WORK_REPORT_READ_PEOPLE = "workReportReaPeople";
	private final String WORK_REPORT_DRAF_COPY_PEOPLE = "workReportDrafCopyPeople";
	/**
	 * -1 means no type yet; 0, 1 and 2 are daily, weekly and monthly, as mapped in initReportType
	 * and setReportType. REPORT_TIME_FORMAT records which type the current time was chosen for,
	 * and check() requires the two to be equal before a submit.
	 */
	int REPORT_TYPE = -1;// 当前工作报告的类型
	int REPORT_TIME_FORMAT = -1;// 当前工作报告时间的类型

	private String content;//总结
	private String plan;//计划
	private String realize;//心得
	/**
	 * Display form of the chosen period: a single date or month for daily and monthly, or "start >
	 * end" for weekly, which splitWeeklyReportTime breaks into startDate and endDate.
	 */
	private String reportTime;// 时间条件筛选，判断按日，按周，按月筛选
	private String startDate;//开始时间
	private String endDate;//结束时间
	/**
	 * Produces the yyyy-MM-dd strings used for daily reports, both as the default of today and
	 * from the date picker.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private ArrayList<WorkReportAttachment> attachments = new ArrayList<WorkReportAttachment>();
	private ArrayList<Employee> participantsRead = new ArrayList<Employee>(); //批阅人
	private ArrayList<Employee> participantsCopy = new ArrayList<Employee>(); //抄送人
	/**
	 * Rebuilt on every showCopyPeople call from the current user plus everyone already chosen in
	 * the other role.
	 */
	private ArrayList<Employee> filterEmployees = new ArrayList<Employee>(); //抄送人过滤器，过滤自己的名字和选择过的人

	/**
	 * Kept so that a repeated detail request can cancel the one still running.
	 */
	private RequestResult<ScheduleWorkReport> workDetailReportRequestResult;

	private ScheduleWorkReport workReport;
	/**
	 * While true, onStop writes a local draft; it is cleared after a successful save and by
	 * saveDraf, and set through setAutoSava and saveNoDraf.
	 */
	private boolean isAutoSava = true;
	/**
	 * Chooses between draft and submit: it skips validation in check(), picks the isdraft value
	 * sent, and picks the toast text shown.
	 */
	private boolean isSavaDraf = false;
	/**
	 * Taken from the arguments; when true the report with the given id is fetched from the server
	 * before the form is filled.
	 */
	private boolean isDraf = false;
	/**
	 * -1 for a new report; any other value is sent as "id" in the save request.
	 */
	private long id = -1;
	/**
	 * requesting and isFinishSava together block a second save while one is running or after one
	 * has succeeded.
	 */
	private boolean requesting;
	private SaveTask saveTask;
	private boolean isFinishSava;
	/**
	 * Set to false when the detail request fails, so callers can tell from isLoadResult() that the
	 * form holds no server data.
	 */
	private boolean isLoadResult = true;
	
	private SharedPreferences sharedPreferences;

	private Common.ImageCompressibility compressibility;
	/**
	 * Reset to true in onPreExecute and set to false when an attachment upload fails, which is how
	 * onPostExecute knows to report a failure.
	 */
	private boolean isSavaFile = true;

	/**
	 * Arguments are required: a null bundle would throw on the first read. The view setup in
	 * findView must already have run, because both branches write to its text views.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle bundle = getArguments();
		isDraf = bundle.getBoolean("isDraf", false);
		id = bundle.getLong("id", -1);

		if(isDraf){
			getDetailWorkReport(String.valueOf(id));
		}else {
			initDataView(null, false);
		}
	}

	/**
	 * Reads "reportType" from the arguments; only 0, 1 and 2 set a label, and any other value
	 * leaves REPORT_TYPE at -1.
	 */
	private void initReportType(){
		REPORT_TYPE = getArguments().getInt("reportType", -1);
		switch (REPORT_TYPE) {
		case 0:
			tvReportType.setText(getString(R.string.work_report_title_daily));
			REPORT_TYPE = 0;
			break;
		case 1:
			tvReportType.setText(getString(R.string.work_report_title_weekly));
			REPORT_TYPE = 1;
			break;
		case 2:
			tvReportType.setText(getString(R.string.work_report_title_monthly));
			REPORT_TYPE = 2;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fills in the default period for the current type. Daily uses today as start, end and
	 * display. Weekly takes the first entry from getMondaySundayOfWeeks(0, " > ") and splits it.
	 * Monthly takes the first entry from getLevelMonths(0) for all three values. With no type set,
	 * nothing changes.
	 */
	private void initReportTime(){
		switch (REPORT_TYPE) {
		case 0:
			long time = System.currentTimeMillis();
			Date date = new Date(time);
			endDate = startDate = reportTime = format.format(date);
			break;
		case 1:
			List<String> weekList = DateUtils.getMondaySundayOfWeeks(0, " > ");
			reportTime = weekList.get(0);
			splitWeeklyReportTime();
			break;
		case 2:
			List<String> monthList = DateUtils.getLevelMonths(0);
			endDate = startDate = reportTime = monthList.get(0); 
			break;
		default:
			break;
		}
		// REPORT_TIME_FORMAT is updated only when a time exists, so a form with no type and no
		// time keeps both at -1 and fails check().
		if (reportTime != null) {
			tvReportTime.setText(reportTime);
			REPORT_TIME_FORMAT = REPORT_TYPE;
		}
	}

	/**
	 * Binds the views, then shows the type label and the default period for the type given in the
	 * arguments, and wires up the save-draft and commit buttons.
	 */
	@Override
	protected void findView(View view) {
		super.findView(view);
		this.llReportType = view.findViewById(R.id.ll_report_type);
		this.llReportTime = view.findViewById(R.id.ll_report_time);
		this.llReportSummary = view.findViewById(R.id.ll_report_summary);
		this.llReportPlan = view.findViewById(R.id.ll_report_plan);
		this.llReportExperience = view.findViewById(R.id.ll_report_experience);
		this.llReportReadPeople = view.findViewById(R.id.ll_report_read_people);
		this.llReportCopyPeople = view.findViewById(R.id.ll_report_copy_people);
		this.llReportAttachment = view.findViewById(R.id.ll_report_attachment);

		this.tvReportType = (TextView) view.findViewById(R.id.tv_report_type);
		this.tvReportTime = (TextView) view.findViewById(R.id.tv_report_time);
		this.tvReportSummary = (TextView) view.findViewById(R.id.tv_report_summary);
		this.tvReportPlan = (TextView) view.findViewById(R.id.tv_report_plan);
		this.tvReportExperience = (TextView) view.findViewById(R.id.tv_report_experience);
		this.tvReportReadPeople = (TextView) view.findViewById(R.id.tv_report_read_people);
		this.tvReportCopyPeople = (TextView) view.findViewById(R.id.tv_report_copy_people);
		this.tvReportAttachments = (TextView) view.findViewById(R.id.tv_report_attachment);

		emptyView = (BasicEmptyView) view.findViewById(R.id.emptyview);
		initReportType();
		// Overwrites the label set by initReportType with the text WorkReportUtil gives for the
		// same type.
		String type = WorkReportUtil.getWorkReportType(REPORT_TYPE);
		tvReportType.setText(type);
		initReportTime();
		
		view.findViewById(R.id.work_report_detail_save_draf).setOnClickListener(this);
		view.findViewById(R.id.work_report_detail_commit).setOnClickListener(this);
	}

	/**
	 * Sources are applied in order of precedence: the local JSON draft, then the server report
	 * when replaceDraft is true, then the separately stored summary, plan and experience strings,
	 * which override the text when present.
	 */
	private void initDataView(ScheduleWorkReport workReport, boolean replaceDraft) {
		new CreateWorkReportGuideView(getActivity()).showView(getActivity());
		
		sharedPreferences = MainApplication.getInstance().getSharedPreferences("WorkReport", Context.MODE_PRIVATE);
		String reportDraf = sharedPreferences.getString(WORK_REPORT_DRAF, null);
		if (StringUtils.hasLength(reportDraf)) {
			Gson gson = new Gson();
			this.workReport = gson.fromJson(reportDraf, ScheduleWorkReport.class);
		}
		
		// The server copy replaces the local draft only when no draft exists or the ids differ, so
		// local edits to the same report are kept.
		if (replaceDraft && workReport != null) {
			if (this.workReport == null || !workReport.getId().equals(this.workReport.getId())) {
				this.workReport = workReport;
			}
		}

		if (this.workReport != null) {
			Long workReportId = this.workReport.getId();
			if (workReportId != null) {
				id = workReportId;
			}
			
			tvReportType.setText(WorkReportUtil.getWorkReportType(this.workReport.getType()));
			String time = WorkReportUtil.getWorkTime(this.workReport.getType(), this.workReport.getStartdate(), this.workReport.getEnddate());
			tvReportTime.setText(time);
			content = this.workReport.getContent();
			tvReportSummary.setText(content);
			plan = this.workReport.getPlan();
			tvReportPlan.setText(plan);
			realize = this.workReport.getRealize();
			tvReportExperience.setText(realize);
			
			List<WorkReportAttachment> files = this.workReport.getFiles();
			if (files != null && files.size() > 0) {
				// The list is emptied and refilled rather than swapped, so the attachment count
				// reflects only this report's files.
				if (attachments != null) {
					attachments.clear();
				}
				attachments.addAll(files);
				showAttachment(attachments);
			}
			
			String readIds = this.workReport.getCheckerIds();
			String ccIds = this.workReport.getCcIds();
			initReportPeople(readIds, ccIds);
			
			// Both type and time format come from the same report, so a loaded report passes the
			// type/time match in check() without the user choosing again.
			REPORT_TYPE = this.workReport.getType();
			REPORT_TIME_FORMAT = this.workReport.getType();
			startDate = this.workReport.getStartdate();
			endDate = this.workReport.getEnddate();
		} else {
			// With no report at all, the reviewers and cc people saved by saveReadCopyPeople after
			// the last successful save are preselected.
			String readIds = sharedPreferences.getString(WORK_REPORT_READ_PEOPLE, null);
			String ccIds = sharedPreferences.getString(WORK_REPORT_DRAF_COPY_PEOPLE, null);
			initReportPeople(readIds, ccIds);
		}
		
		// Stored under their own keys; when non-empty they take priority over the draft's text,
		// and cleanSaveData removes them after a successful save.
		String reportDrafSummary = sharedPreferences.getString("workReportSummary", null);
		String reportDrafPlan = sharedPreferences.getString("workReportPlan", null);
		String reportDrafExperience = sharedPreferences.getString("workReportExperience", null);
		
		if (StringUtils.hasLength(reportDrafSummary)) {
			content = reportDrafSummary;
			tvReportSummary.setText(content);
		}
		
		if (StringUtils.hasLength(reportDrafPlan)) {
			plan = reportDrafPlan;
			tvReportPlan.setText(plan);
		}
		
		if (StringUtils.hasLength(reportDrafExperience)) {
			realize = reportDrafExperience;
			tvReportExperience.setText(realize);
		}
	}
	
	/**
	 * Turns comma-separated id strings into employees. Each list is replaced only when the lookup
	 * returns a list, so an empty or failed lookup keeps the current people.
	 */
	private void initReportPeople(String idsRead, String idsCopy) {
		WorkReporPeopleInfo repPeopleInfoRead = WorkReportUtil.getEmployeeByIds(idsRead);
		if (repPeopleInfoRead != null && repPeopleInfoRead.getEmployeeList() != null) {
			participantsRead = (ArrayList<Employee>) repPeopleInfoRead.getEmployeeList();
		}
		WorkReporPeopleInfo repPeopleInfoCopy = WorkReportUtil.getEmployeeByIds(idsCopy);
		if (repPeopleInfoCopy != null && repPeopleInfoCopy.getEmployeeList() != null) {
			participantsCopy = (ArrayList<Employee>) repPeopleInfoCopy.getEmployeeList();
		}
		
		if (participantsRead != null) {
			tvReportReadPeople.setText(getReadCopyerPeopleName(participantsRead));
		}
		if (participantsCopy != null) {
			tvReportCopyPeople.setText(getReadCopyerPeopleName(participantsCopy));
		}
	}
	

	/**
	 * Besides the row clicks, the retry action on the error view repeats the detail request for
	 * the current id.
	 */
	@Override
	protected void setListener() {
		super.setListener();

		this.llReportType.setOnClickListener(this);
		this.llReportTime.setOnClickListener(this);
		this.llReportSummary.setOnClickListener(this);
		this.llReportPlan.setOnClickListener(this);
		this.llReportExperience.setOnClickListener(this);
		this.llReportReadPeople.setOnClickListener(this);
		this.llReportCopyPeople.setOnClickListener(this);
		this.llReportAttachment.setOnClickListener(this);

		emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

			@Override
			public void onErrorViewClick(BaseEmptyView view) {
				getDetailWorkReport(String.valueOf(id));
			}
		});
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.work_report_detail;
	}

	/**
	 * Each row records an analytics event before acting. Text rows open an input activity, people
	 * rows open the contact picker, and the two buttons start a save.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_report_type:
			MobclickAgent.onEvent(getActivity(), "aq_Report_type");
			setReportType();
			break;

		case R.id.ll_report_time:
			MobclickAgent.onEvent(getActivity(), "aq_Report_time");
			// The time picker is chosen by comparing the displayed type label, not REPORT_TYPE, so
			// the label text and the string resources must match.
			if (tvReportType.getText().equals(getString(R.string.work_report_title_daily))) {
				setReportDailyTime();
			} else if (tvReportType.getText().equals(getString(R.string.work_report_title_weekly))) {
				setReportWeeklyTime();
			} else if (tvReportType.getText().equals(getString(R.string.work_report_title_monthly))) {
				setReportMonthlyTime();
			} else {
				Utils.showToast(R.string.work_report_choose_time_tip);
			}
			// Set as soon as a picker opens, before the user chooses, so a time left unchanged
			// still counts as matching the type.
			REPORT_TIME_FORMAT = REPORT_TYPE;
			break;

		case R.id.ll_report_summary:
			MobclickAgent.onEvent(getActivity(), "aq_summary");
			// The current text goes to the input activity; the edited text comes back under
			// "hasContent" with the same request code.
			WorkReportUtil.toInputTextActivity(this, getActivity(), tvReportSummary.getText().toString(), SUMMARY_FLAG);
			break;

		case R.id.ll_report_plan:
			MobclickAgent.onEvent(getActivity(), "aq_plan");
			WorkReportUtil.toInputTextActivity(this, getActivity(), tvReportPlan.getText().toString(), PLAN_FLAG);
			break;

		case R.id.ll_report_experience:
			MobclickAgent.onEvent(getActivity(), "aq_Experience");
			WorkReportUtil.toInputTextActivity(this, getActivity(), tvReportExperience.getText().toString(), EXPERIENCE_FLAG);
			break;

		case R.id.ll_report_read_people:
			MobclickAgent.onEvent(getActivity(), "aq_People_read");
			showCopyPeople(READ_PEOPLE_FLAG);
			break;

		case R.id.ll_report_copy_people:
			MobclickAgent.onEvent(getActivity(), "aq_Cc");
			showCopyPeople(COPY_PEOPLE_FLAG);
			break;

		case R.id.ll_report_attachment:
			MobclickAgent.onEvent(getActivity(), "aq_Add_attachment");
			WorkReportUtil.toWorkReportAttachmentActivity(this, getActivity(), attachments, ATTACHMENT_FLAG, true);
			break;

		case R.id.work_report_detail_save_draf:
			MobclickAgent.onEvent(getActivity(), "aq_Save_drafts");
			// The flag must be set before savaWorkReport, because check() and SaveTask read it to
			// decide on validation and the isdraft value.
			isSavaDraf = true;
			savaWorkReport();
			break;
		case R.id.work_report_detail_commit:
			MobclickAgent.onEvent(getActivity(), "aq_Submit");
			isSavaDraf = false;
			savaWorkReport();
			break;
		default:
			break;
		}
	}

	/**
	 * Refuses a save while one is running or after one has succeeded. Otherwise it validates and
	 * starts a new SaveTask, since an AsyncTask instance runs only once.
	 */
	private void savaWorkReport() {
		if (requesting || isFinishSava) {
			showToast("正在提交到服务器，请勿重复提交!");
			return;
		}
		if (check()) {
			saveTask = new SaveTask();
			saveTask.execute();
		}
	}

	/**
	 * Only RESULT_OK results are handled; any other result leaves the form as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case SUMMARY_FLAG:
				content = data.getStringExtra("hasContent");
				tvReportSummary.setText(content);
				break;

			case PLAN_FLAG:
				plan = data.getStringExtra("hasContent");
				tvReportPlan.setText(plan);
				break;

			case EXPERIENCE_FLAG:
				realize = data.getStringExtra("hasContent");
				tvReportExperience.setText(realize);
				break;

			case READ_PEOPLE_FLAG:
				dealCopyPeople(data, READ_PEOPLE_FLAG);
				break;

			case COPY_PEOPLE_FLAG:
				dealCopyPeople(data, COPY_PEOPLE_FLAG);
				break;

			case ATTACHMENT_FLAG:
				// The returned list replaces the current one. If it is null or empty, the label is
				// cleared and compressibility keeps its previous value.
				attachments = (ArrayList<WorkReportAttachment>) data.getSerializableExtra("attachments");

				if (attachments != null && attachments.size() > 0) {
					compressibility = (Common.ImageCompressibility) data.getSerializableExtra("compressibility");
					showAttachment(attachments);
				} else {
					tvReportAttachments.setText("");
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Leaving the screen keeps the work as a local draft unless a save succeeded or autosave was
	 * turned off.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (isAutoSava) {
			saveLocal();
		}
	}

	/**
	 * Copies the form fields into workReport and stores it as JSON under WORK_REPORT_DRAF. The
	 * preferences are opened here if initDataView has not run yet, for example while a detail
	 * request is still pending.
	 */
	private void saveLocal() {
		setWorkReportDate();
		Gson gson = new Gson();
		String json = gson.toJson(workReport);
		
		if (sharedPreferences == null) {
			sharedPreferences = MainApplication.getInstance().getSharedPreferences("WorkReport", Context.MODE_PRIVATE);
		}
		
		sharedPreferences.edit().putString(WORK_REPORT_DRAF, json).commit();
	}

	public static WorkReportDetailFragment newInstance() {

		return new WorkReportDetailFragment();
	}

	/**
	 * Positions 0 to 2 of the dialog map to daily, weekly and monthly. initReportTime then resets
	 * the period to the default for the new type, so the time always matches the new type.
	 */
	private void setReportType() { // 工作报告类型
		final List<DialogItemWithColorAdapter.ItemWithColor> list = new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();
		list.add(new DialogItemWithColorAdapter.ItemWithColor(getString(R.string.work_report_title_daily), R.color.dialog_bg_normal));
		list.add(new DialogItemWithColorAdapter.ItemWithColor(getString(R.string.work_report_title_weekly), R.color.dialog_bg_normal));
		list.add(new DialogItemWithColorAdapter.ItemWithColor(getString(R.string.work_report_title_monthly), R.color.dialog_bg_normal));

		final ListDialog listDialog = new ListDialog(getActivity());
		listDialog.setAdapter(new DialogItemWithColorAdapter(getActivity(), list));
		listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				switch (position) {
				case 0:
					tvReportType.setText(getString(R.string.work_report_title_daily));
					REPORT_TYPE = 0;
					break;
				case 1:
					tvReportType.setText(getString(R.string.work_report_title_weekly));
					REPORT_TYPE = 1;
					break;
				case 2:
					tvReportType.setText(getString(R.string.work_report_title_monthly));
					REPORT_TYPE = 2;
					break;
				default:
					break;
				}
				initReportTime();
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}

	/**
	 * The picker opens on today. The chosen day keeps the current hour and minute, and start, end
	 * and display all become that yyyy-MM-dd date.
	 */
	public void setReportDailyTime() {

		final Calendar mDialogTime = Calendar.getInstance();
		DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePickerDialog pickerDialog, int year, int month, int day) {
				mDialogTime.set(year, month, day, mDialogTime.get(Calendar.HOUR_OF_DAY), mDialogTime.get(Calendar.MINUTE));
				Date date = mDialogTime.getTime();
				reportTime = endDate = startDate = format.format(date);
				tvReportTime.setText(reportTime);

			}
		}, mDialogTime.get(Calendar.YEAR), mDialogTime.get(Calendar.MONTH), mDialogTime.get(Calendar.DAY_OF_MONTH), true);

		dialog.setVibrate(true);
		dialog.setYearRange(1900, 2050);
		dialog.setCloseOnSingleTapDay(false);
		dialog.show(getActivity().getSupportFragmentManager(), "DatePickerDialog");
	}

	/**
	 * Offers the periods returned by getMondaySundayOfWeeks(2, " > "); the clicked position
	 * indexes the same list, so the display string and the split dates match.
	 */
	public void setReportWeeklyTime() {
		final List<DialogItemWithColorAdapter.ItemWithColor> list = new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();

		final List<String> weeks = DateUtils.getMondaySundayOfWeeks(2, " > ");
		for (String weeklyItem : weeks) {
			list.add(new DialogItemWithColorAdapter.ItemWithColor(weeklyItem, R.color.dialog_bg_normal));
		}

		final ListDialog listDialog = new ListDialog(getActivity());
		listDialog.setAdapter(new DialogItemWithColorAdapter(getActivity(), list));
		listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				reportTime = weeks.get(position);
				tvReportTime.setText(reportTime);
				splitWeeklyReportTime();
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}

	/**
	 * Splits on ">" and trims, so "A > B" gives start "A" and end "B". reportTime must contain a
	 * ">", or reading arr[1] throws.
	 */
	public void splitWeeklyReportTime() {
		String arr[] = reportTime.split(">");
		startDate = arr[0].trim();
		endDate = arr[1].trim();
	}

	/**
	 * Offers the months from getLevelMonths(2); the chosen entry serves as start, end and display
	 * text.
	 */
	public void setReportMonthlyTime() {
		final List<DialogItemWithColorAdapter.ItemWithColor> list = new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();

		final List<String> months = DateUtils.getLevelMonths(2);
		for (String itemMonth : months) {
			list.add(new DialogItemWithColorAdapter.ItemWithColor(itemMonth, R.color.dialog_bg_normal));
		}

		final ListDialog listDialog = new ListDialog(getActivity());
		listDialog.setAdapter(new DialogItemWithColorAdapter(getActivity(), list));
		listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				reportTime = endDate = startDate = months.get(position);
				tvReportTime.setText(reportTime);
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}

	/**
	 * The chosen people are read from the host activity's SearchDataSetAccessible selection; the
	 * Intent is only checked for null. The lists are cleared and refilled in place, so a null
	 * selection empties the role.
	 */
	private void dealCopyPeople(Intent data, int requestCode) {
		if (data == null) {
			return ;
		}
		FragmentActivity activity = getActivity();
		
		if (activity == null || !(activity instanceof SearchDataSetAccessible)) {
			return ;
		}
		
		
		if (requestCode == READ_PEOPLE_FLAG) {
			ArrayList<Employee> read = (ArrayList<Employee>) ((SearchDataSetAccessible) activity).getSelectedDataSet();
			if (participantsRead == null){
				participantsRead = new ArrayList<>();
			}
			participantsRead.clear();
			if (read != null) {
				participantsRead.addAll(read);
			}
			
			tvReportReadPeople.setText(getReadCopyerPeopleName(participantsRead)); // 批阅人
		} else {
			ArrayList<Employee> copy = (ArrayList<Employee>) ((SearchDataSetAccessible) activity).getSelectedDataSet();
			if (participantsCopy == null) {
				participantsCopy = new ArrayList<>();
			}
			participantsCopy.clear();
			if (copy != null) {
				participantsCopy.addAll(copy);
			}
			
			if (participantsCopy != null) {
				tvReportCopyPeople.setText(String.valueOf(getReadCopyerPeopleName(participantsCopy)));
			}
		}
	}

	/**
	 * Joins at most three display names with commas and appends "..." when there is a fourth. For
	 * A, B, C, D, E the loop gives A, then ",B", then ",C", then stops at the fourth with "...",
	 * which yields "A,B,C...". An empty list gives "".
	 */
	private String getReadCopyerPeopleName(ArrayList<Employee> employees) {
		StringBuffer nameString = new StringBuffer();
		if (employees != null) {
			int nameIndex = 0;
			for (Employee temp : employees) {
				nameIndex++;
				if (nameIndex == 4) {
					nameString.append("...");
					break;
				}
				if (nameIndex > 1 && nameIndex < 4) {
					nameString.append(",");
				}
				nameString.append(temp.getDisplayName());
			}
		} else {
			logger.error("getReadCopyerPeopleName() -> Param employees is null");
		}
		return nameString.toString();
	}
	
	/**
	 * The filter holds the current user and everyone already in the other role, so no one can be
	 * both reviewer and cc. The host activity is reset and given this role's current selection
	 * before ContactsActivity starts.
	 */
	private void showCopyPeople(int flag) {// 选择批阅人/抄送人
		filterEmployees.clear();
		// Built from the current user's id alone, so the contact picker hides the user from the
		// choices.
		filterEmployees.add(new Employee(DataUtils.getUserId(), null, null));   //过滤自己

		Intent intent;

		intent = new Intent(getActivity(), ContactsActivity.class);
		intent.putExtra("module", Common.Module.CUSTEMP.getValue());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (flag == READ_PEOPLE_FLAG) { //过滤操作
			if (participantsCopy == null) {
				participantsCopy = new ArrayList<Employee>();
			}
			filterEmployees.addAll(participantsCopy);
			
			if (getActivity() != null && getActivity() instanceof SearchDataSetAccessible) {
				((SearchDataSetAccessible) getActivity()).clear();
				((SearchDataSetAccessible) getActivity()).setSelectedDataSet(participantsRead);
				((SearchDataSetAccessible) getActivity()).setFilterDataSet(filterEmployees);
			}
			
			startActivityForResult(intent, READ_PEOPLE_FLAG);
		} else {
			if (participantsRead == null ) {
				participantsRead = new ArrayList<Employee>();
			}
			filterEmployees.addAll(participantsRead);
			if (getActivity() != null && getActivity() instanceof SearchDataSetAccessible) {
				((SearchDataSetAccessible) getActivity()).clear();
				((SearchDataSetAccessible) getActivity()).setSelectedDataSet(participantsCopy);
				((SearchDataSetAccessible) getActivity()).setFilterDataSet(filterEmployees);
			}
			startActivityForResult(intent, COPY_PEOPLE_FLAG);
		}
	}

	/**
	 * Writes the local draft first so nothing is lost, shows the draft or submit failure message,
	 * then finishes the host activity when isFinish is true.
	 */
	private void SavaFailTip(boolean isFinish) {
		saveLocal();
		if (isSavaDraf) {
			showToast(R.string.work_report_savedraf_fail);
		} else {
			showToast(R.string.work_report_filter_add_failed);
		}
		
		if (getActivity() != null && isFinish) {
			getActivity().finish();
		}
	}

	/**
	 * Adds one comma to each of the five lists at once, so entry i sits at the same position in
	 * every list; the trailing comma is removed before sending.
	 */
	private void addString(StringBuffer fileAccessTypeList, StringBuffer itemTypeList, StringBuffer fileKeyList, StringBuffer fileNameList,
			StringBuffer fileSizeList) {
		fileAccessTypeList.append(",");
		itemTypeList.append(",");
		fileKeyList.append(",");
		fileNameList.append(",");
		fileSizeList.append(",");
	}
	
	/**
	 * Copies the form into workReport, creating it if needed. Text fields are copied only when
	 * non-empty, so an emptied field keeps the value workReport already held. Ids are joined with
	 * commas and null ids are skipped but still separated, so ids 1, null, 3 give "1,,3".
	 */
	private void setWorkReportDate() {
		if (workReport == null) {
			workReport = new ScheduleWorkReport();
		}
		
		workReport.setFiles(attachments);
		workReport.setType(REPORT_TYPE);
		if (StringUtils.hasLength(content)) {
			content = EmojiUtils.filter(content);
			workReport.setContent(content);
		}
		if (StringUtils.hasLength(plan)) {
			plan = EmojiUtils.filter(plan);
			workReport.setPlan(plan);
		}
		
		if (StringUtils.hasLength(realize)) {
			realize = EmojiUtils.filter(realize);
			workReport.setRealize(realize);
		}
		workReport.setStartdate(startDate);
		workReport.setEnddate(endDate);
		workReport.setCreateTime(reportTime);

		if (participantsRead != null) {
			int index = 0;

			// 批阅人
			StringBuffer checkerIds = new StringBuffer();
			for (Employee readPeople : participantsRead) {
				Long idRead = readPeople.getId();
				if (idRead != null) {
					checkerIds.append(idRead);
				}
				if (index < participantsRead.size() - 1) {
					checkerIds.append(",");
				}
				index++;
			}
			workReport.setCheckerIds(checkerIds.toString());
		}
		
		if (participantsCopy != null) {
			// 抄送人
			int cIndex = 0;
			StringBuffer ccIds = new StringBuffer();
			for (Employee copyPeople : participantsCopy) {
				Long idCopy = copyPeople.getId();
				if (idCopy != null) {
					ccIds.append(idCopy);
				}
				if (cIndex < participantsCopy.size() - 1) {
					ccIds.append(",");
				}
				cIndex++;
			}
			workReport.setCcIds(ccIds.toString());
		}
	}

	/**
	 * Also makes the given list the fragment's attachment list. It counts images by file extension
	 * and everything else as files, so one photo and two documents give "2个[文件]  1张[图片]".
	 */
	private void showAttachment(List<WorkReportAttachment> attachments) {

		int img = 0;
		int file = 0;
		if (attachments != null) {
			this.attachments = (ArrayList<WorkReportAttachment>) attachments;
			for (WorkReportAttachment temp : attachments) {
				String extension = FileUtils.getExtension(temp.getName());
				if (FileUtils.isPictrue(extension)) {
					img++;
				} else {
					file++;
				}
			}
		}

		String string = file + "个[文件]  " + img + "张[图片]";
		tvReportAttachments.setText(string);
	}

	/**
	 * Drafts skip all checks. A submit needs a type, a time chosen for that same type, a non-empty
	 * summary and at least one reviewer, and each missing item shows its own message.
	 */
	private boolean check() {
		if (isSavaDraf) {
			return true;
		}

		if (REPORT_TYPE == -1) {
			showToast("请填写工作报告类型");
			return false;
		}

		if (REPORT_TIME_FORMAT == -1) {
			showToast("请填写工作报告时间");
			return false;
		}
		if (REPORT_TYPE != REPORT_TIME_FORMAT) {
			showToast("报告时间和报告类型不符合");
			return false;
		}
		
		if (TextUtils.isEmpty(content)) {
			showToast("请填写报告总结");
			return false;
		}

		if (participantsRead == null || participantsRead.size() == 0) {
			showToast("请填写批阅人");
			return false;
		}

		return true;
	}
	
	/**
	 * Remembers the reviewer and cc ids for the next new report. An empty list does not overwrite
	 * the ids stored before.
	 */
	private void saveReadCopyPeople() {
		if (sharedPreferences == null) {
			return;
		}
			
		String ids = changeIdToString(participantsRead);
		if (StringUtils.hasLength(ids)) {
			sharedPreferences.edit().putString(WORK_REPORT_READ_PEOPLE, ids).commit();
		}
		
		ids = changeIdToString(participantsCopy);
		if (StringUtils.hasLength(ids)) {
			sharedPreferences.edit().putString(WORK_REPORT_DRAF_COPY_PEOPLE, ids).commit();
		}
	}

	/**
	 * Joins ids with commas and no trailing comma, so ids 4 and 7 give "4,7"; a null id is
	 * appended as "null". index only advances when a comma is written, which is enough to hold the
	 * comma back for the last element.
	 */
	private String changeIdToString(ArrayList<Employee> employees) {
		StringBuilder str = new StringBuilder();

		if (employees != null) {
			int index = 0;
			for (Employee employee : employees) {
				str.append(employee.getId());
				if (index < employees.size() - 1) {
					str.append(",");
					index++;
				}
			}
		} else {
			logger.error("changeIdToString() -> Param employees is null");
		}
		
		return str.toString();
	}

	/**
	 * Runs the whole save off the UI thread and always returns null. Failure is reported through
	 * isSavaFile for uploads or through SavaFailTip for the form post, and success finishes the
	 * host activity from inside doInBackground.
	 */
	class SaveTask extends AsyncTask<String, Integer, com.elvania.crm.data.model.Result<ScheduleWorkReport>> {
		private RequestResult<List<FileUploaded>> fileUploadedListRequestResult;
		private RequestResult<ScheduleWorkReport> workReportResultRequestResult;

		@Override
		protected void onPreExecute() {
			showDialog();
			requesting = true;
			isSavaFile = true;
			super.onPreExecute();

		}

		/**
		 * Cancels any upload or form request still running and releases the task so a new one can
		 * be created.
		 */
		@Override
		protected void onCancelled() {
			if (workReportResultRequestResult != null) {
				workReportResultRequestResult.cancle();
				workReportResultRequestResult = null;
			}
			if (fileUploadedListRequestResult != null) {
				fileUploadedListRequestResult.cancle();
				fileUploadedListRequestResult = null;
			}
			saveTask = null;
			super.onCancelled();
		}

		@Override
		protected com.elvania.crm.data.model.Result<ScheduleWorkReport> doInBackground(String... params) {
			List<FileUploaded> listFile = null;
			if (workReportResultRequestResult != null) {
				workReportResultRequestResult.cancle();
				workReportResultRequestResult = null;
			}
			
			if (workReport == null) {
				workReport = new ScheduleWorkReport();
			}

			// 值可能是 TypedString 或 String
			Map bodyMap = new HashMap();

			bodyMap.put("type", new TypedString(String.valueOf(REPORT_TYPE)));
			workReport.setType(REPORT_TYPE);

			// Content is sent only when non-empty, while plan and realize are sent whenever they
			// are non-null, including as empty strings.
			if (StringUtils.hasLength(content)) {
				content = EmojiUtils.filter(content);
				workReport.setContent(content);
				bodyMap.put("content", new TypedString(content));
			}

			if (plan != null) {
				plan = EmojiUtils.filter(plan);
				bodyMap.put("plan", new TypedString(plan));
				workReport.setPlan(plan);
			}

			if (realize != null) {
				realize = EmojiUtils.filter(realize);
				bodyMap.put("realize", realize);
				workReport.setRealize(realize);
			}

			if (startDate != null) {
				bodyMap.put("startdate", new TypedString(startDate));
			}
			if (endDate != null) {
				bodyMap.put("enddate", new TypedString(endDate));
			}
			workReport.setCreateTime(reportTime);

			if (participantsRead != null) {
				int index = 0;
				// 批阅人
				StringBuffer checkerIds = new StringBuffer();
				for (Employee readPeople : participantsRead) {
					Long idRead = readPeople.getId();
					if (idRead != null) {
						checkerIds.append(idRead);
					}
					if (index < participantsRead.size() - 1) {
						checkerIds.append(",");
					}
					index++;
				}
				bodyMap.put("checkerIds", new TypedString(checkerIds.toString()));
			}

			if (participantsCopy != null) {
				// 抄送人
				int cIndex = 0;
				StringBuffer ccIds = new StringBuffer();
				for (Employee copyPeople : participantsCopy) {
					Long idCopy = copyPeople.getId();
					if (idCopy != null) {
						ccIds.append(idCopy);
					}
					if (cIndex < participantsCopy.size() - 1) {
						ccIds.append(",");
					}
					cIndex++;
				}
				bodyMap.put("ccIds", new TypedString(ccIds.toString()));
			}

			String draf = "1";
			if (isSavaDraf) {
				draf = "0";// 0表示草稿箱，1表示已提交
			}

			// The id is sent only when one is known, from the arguments, the local draft or a
			// loaded report.
			if (id != -1) {
				bodyMap.put("id", String.valueOf(id));
			}

			bodyMap.put("isdraft", draf);

			// Attachments that already have a URL are listed as they are. Those with a local path
			// are uploaded, and those with neither are skipped.
			List<WorkReportAttachment> onlineAttachment = new ArrayList<WorkReportAttachment>();
			List<FileUpload> fileUploads = new ArrayList<FileUpload>();
			for (WorkReportAttachment attachment : attachments) {
				if (StringUtils.hasLength(attachment.getFileUrl())) {
					onlineAttachment.add(attachment);
				} else {
					FileUpload fileUpload = new FileUpload();
					String filePath = attachment.getFilePath();
					if (filePath != null) {
						filePath = filePath.replace("file://", "");
						File file;
						// Images are compressed with the compressibility chosen in the attachment
						// screen, and the mime type and size sent are those of the compressed
						// file.
						if (FileUtils.isPictrue(attachment.getFileExt())) {
							//压缩并上传图片图片
							file = ImageUtil.compressImagePixels(filePath, compressibility);
							fileUpload.setIsImageType(true);
							
							//得到图片的信息
							BitmapFactory.Options options = ImageUtil.getImageOptions(file.getPath(), compressibility);
							
							fileUpload.setMime(options.outMimeType);
							fileUpload.setWidth(options.outWidth);
							fileUpload.setHeight(options.outHeight);
						} else {
							//上传非图片
							file = new File(filePath);
							fileUpload.setIsImageType(false);
							fileUpload.setMime(FileUtils.getMimeType(file));
						}

						fileUpload.setFileAccessType("open");
						fileUpload.setItemType(Common.Module.WORK_REPORT.getName());
						fileUpload.setFile(file);
						fileUploads.add(fileUpload);
					}
				}
			}

			// The upload blocks this background thread. Any status other than SUCCESS_OK, or an
			// exception, stops the whole save before the form is posted.
			if (fileUploads.size() > 0) {
				if (fileUploadedListRequestResult != null) {
					fileUploadedListRequestResult.cancle();
					fileUploadedListRequestResult = null;
				}
				// 上传文件
				fileUploadedListRequestResult = HttpRequestProxy.getInstance().upload(fileUploads, null, null, false);
				try {
					if (fileUploadedListRequestResult != null && Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(fileUploadedListRequestResult.getResultCode()))) {
						listFile = fileUploadedListRequestResult.getResultData();
					} else {
						isSavaFile = false;
						return null;
					}
				} catch (Exception e) {
					logger.error(Utils.getStackTrace(e));
					isSavaFile = false;
					return null;
				}
			}

			// Builds five parallel comma lists, with uploaded files first and then files already
			// online; upload results without storage details are skipped.
			if ((listFile != null && listFile.size() > 0) || onlineAttachment.size() > 0) {
				StringBuffer fileAccessTypeList = new StringBuffer();
				StringBuffer itemTypeList = new StringBuffer();
				StringBuffer fileKeyList = new StringBuffer();
				StringBuffer fileNameList = new StringBuffer();
				StringBuffer fileSizeList = new StringBuffer();
				if (listFile != null) {
					for (final FileUploaded tmp : listFile) {
						final QiniuUploadResult qiniuUploadResult = tmp.getQiniuUploadResult();
						if (qiniuUploadResult == null) {
							continue;
						}
						fileAccessTypeList.append(qiniuUploadResult.getFileAccessType());
						itemTypeList.append(qiniuUploadResult.getItemType());
						fileKeyList.append(qiniuUploadResult.getKey());
						fileNameList.append(qiniuUploadResult.getName());
						fileSizeList.append(qiniuUploadResult.getSize());
						addString(fileAccessTypeList, itemTypeList, fileKeyList, fileNameList, fileSizeList);
					}
				}

				for (WorkReportAttachment attachment : onlineAttachment) {
					String downUrl = attachment.getFileUrl();
					// The key is the path part of the download URL, such as "/a/b.png" from a URL
					// ending in that path, and falls back to "path" if the URL cannot be parsed.
					String key = "path";
					try {
						key = new URL(downUrl).getPath();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}

					fileAccessTypeList.append("open");
					itemTypeList.append(attachment.getModule());
					fileKeyList.append(key);
					fileNameList.append(attachment.getName());
					fileSizeList.append(attachment.getFilesize());
					addString(fileAccessTypeList, itemTypeList, fileKeyList, fileNameList, fileSizeList);
				}

				String fileAccessTypeString = fileAccessTypeList.toString();
				String itemTypeListString = itemTypeList.toString();
				String fileKeyString = fileKeyList.toString();
				String fileNameString = fileNameList.toString();
				String fileSizeString = fileSizeList.toString();

				// Removes the trailing comma from every list, turning "x,y," into "x,y". All five
				// are trimmed together because each got exactly one comma per entry.
				if (StringUtils.hasLength(fileAccessTypeString) && fileAccessTypeString.length() > 1) {
					fileAccessTypeString = fileAccessTypeString.substring(0, fileAccessTypeString.length() - 1);
					itemTypeListString = itemTypeListString.substring(0, itemTypeListString.length() - 1);
					fileKeyString = fileKeyString.substring(0, fileKeyString.length() - 1);
					fileNameString = fileNameString.substring(0, fileNameString.length() - 1);
					fileSizeString = fileSizeString.substring(0, fileSizeString.length() - 1);
				}

				bodyMap.put("fileAccessTypeList", new TypedString(fileAccessTypeString));
				bodyMap.put("itemTypeList", new TypedString(itemTypeListString));
				bodyMap.put("fileKeyList", new TypedString(fileKeyString));
				bodyMap.put("fileNameList", new TypedString(fileNameString));
				bodyMap.put("fileSizeList", new TypedString(fileSizeString));
				bodyMap.put("storeType", new TypedString(String.valueOf(1)));
			}
			
			// Posts the multipart form with the report fields and file lists and blocks until the
			// server answers.
			workReportResultRequestResult = HttpRequestProxy.getInstance().upload(ScheduleWorkReport.class,
					R.string.action_work_report_addWorkReport, bodyMap, "Upload Approve info", new ProgressListener() {

						@Override
						public void transferred(long num, long total) {
							publishProgress((int) num);

						}
					}, null, true);

			try {
				// Non-null result data counts as success. Autosave is switched off first so onStop
				// does not rewrite the cleared draft, then the update broadcast, the toast, the
				// remembered people and RESULT_OK follow.
				if (workReportResultRequestResult != null && workReportResultRequestResult.getResultData() != null) {
					
					isAutoSava = false;
					
					cleanSaveData();
					
					Intent intent = new Intent();
					intent.setAction("com.action.workreport.info.update");
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

					if (workReportResultRequestResult.getResultData() != null) {
						if (isSavaDraf){
							showToast(R.string.work_report_savedraf_success);
						} else {
							showToast(R.string.work_report_filter_add_success);
						}
						
						saveReadCopyPeople();
						FragmentActivity activity = getActivity();
						if (activity != null) {
							activity.setResult(Activity.RESULT_OK);
							activity.finish();
						}
					}
					
					requesting = false;

					// Once set, savaWorkReport refuses every later save from this fragment.
					isFinishSava = true;
				} else {
					// Failure of the form post keeps a local draft and closes the screen;
					// onPostExecute does not report it again because isSavaFile is still true.
					SavaFailTip(true);
					requesting = false;

				}
			} catch (Exception e) {
				logger.debug(Utils.getStackTrace(e));
			}

			return null;
		}

		/**
		 * Only an attachment-upload failure is reported here; the form-post outcome was already
		 * handled in doInBackground.
		 */
		@Override
		protected void onPostExecute(com.elvania.crm.data.model.Result<ScheduleWorkReport> result) {
			dismissDialog();
			if (!isSavaFile) {
				SavaFailTip(true);
			}
		}
	}

	public void setAutoSava(boolean isAutoSava) {
		this.isAutoSava = isAutoSava;
	}

	/**
	 * Lets the host save the current form as a server draft without also writing a local copy when
	 * the fragment stops.
	 */
	public void saveDraf() {
		isAutoSava = false;
		isSavaDraf = true;
		savaWorkReport();
	}

	/**
	 * Discards the local draft text while keeping the remembered reviewer and cc ids.
	 */
	public void saveNoDraf(boolean isAutoSava) {
		this.isAutoSava = isAutoSava;
		cleanSaveData();
	}
	
	/**
	 * Removes the JSON draft and the three text keys. It does nothing if the preferences were
	 * never opened.
	 */
	private void cleanSaveData() {
		if (sharedPreferences == null) {
			return;
		}
		
		sharedPreferences.edit().remove(WORK_REPORT_DRAF).commit();
		sharedPreferences.edit().remove("workReportSummary").commit();
		sharedPreferences.edit().remove("workReportPlan").commit();
		sharedPreferences.edit().remove("workReportExperience").commit();
	}

	/**
	 * Shows the loading state and cancels any earlier detail request. Success fills the form with
	 * the server report in precedence over a different local draft, and failure shows the
	 * retryable error view.
	 */
	private void getDetailWorkReport(String id) {
		emptyView.showLoading(null);

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);

		if(workDetailReportRequestResult != null){
			workDetailReportRequestResult.cancle();
			workDetailReportRequestResult = null;
		}
		workDetailReportRequestResult = HttpRequestProxy.getInstance().request(ScheduleWorkReport.class, R.string.action_work_report_detail, params,
				new SubRequestCallback<ScheduleWorkReport>() {
					@Override
					public void success(ScheduleWorkReport result) {
						emptyView.showContent();
						isLoadResult = true;
						initDataView(result, true);
					}

					@Override
					public void responseError(int errorCode, String errorMsg) {
						isLoadResult = false;
						emptyView.showError();
					}

					@Override
					public void serverFailure(RetrofitError error) {
						emptyView.showError();
						isLoadResult = false;
					}
				}, new Boolean[] { false });
	}

	public boolean isLoadResult() {
		return isLoadResult;
	}
	
}
