/*
 * Shows, creates and edits one scheduled task inside a drawer layout, keeping the form's values in
 * fields that the click handlers, picker callbacks and activity results all write. The arguments
 * decide the mode: without an "id" the fragment fills defaults for a new task, and with one it
 * shows a loading view and calls loadData. loadData fetches the detail, fills the form through
 * showDetail, caches it on a worker thread through saveOrUpdate, then fetches attachments. Most
 * edits call editListener.onEdit, which sets the edit flag that turns the right button into save.
 * Saving runs check, then the SaveTask AsyncTask, which uploads new files, posts the form as
 * multipart parts, caches the result and finishes the activity with RESULT_OK.
 */
package com.elvania.crm.activity.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sytalin.saas.icrm.R;
import com.netease.notification.FileUploaded;
import com.google.gson.reflect.TypeToken;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.elvania.crm.activity.BusinessSearchActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.im.ImagePagerViewActivity;
import com.elvania.crm.activity.tag.TagActivity;
import com.elvania.crm.adapter.DialogItemStrAdapter;
import com.elvania.crm.adapter.DialogItemTAdapter;
import com.elvania.crm.adapter.task.TaskAttachmentFileAdapter;
import com.elvania.crm.adapter.task.TaskAttachmentPictrueAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.Menu;
import com.elvania.crm.data.model.QiniuUploadResult;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.data.model.task.ScheduleTaskDetail;
import com.elvania.crm.data.model.task.ScheduleTask_Employee;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.data.model.task.TaskResult;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.fragment.TaskFragment2;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.storage.dao.task.ScheduleTaskDaoImpl;
import com.elvania.crm.storage.dao.workreport.ScheduleWorkReport_EmployeeDaoImpl;
import com.elvania.crm.storage.dao.task.TaskAttachmentDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.task.TaskUtils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.mime.TypedString;

/**
 * One onClick switch handles every detail row and right-menu item that setListener registers,
 * because the fragment itself is the View.OnClickListener.
 */
public class TaskDetailFragment extends CommonFragment implements
        View.OnClickListener {
    /**
     * Receives stack traces from DAO lookup failures, upload and request exceptions, and
     * background cache writes; none of these are shown to the user.
     */
    private Logger logger = LoggerFactory.getLogger(TaskDetailFragment.class);
    
    /* 列表 ***********************************************************************************/
    private LinearLayout llDynamic;
    private TextView tvDynamic;

    private LinearLayout llParent;
    private TextView tvParent;

    private LinearLayout llChildren;
    private TextView tvChildren;

    private LinearLayout llComment;
    private TextView tvComment;

    private LinearLayout llLog;
    private TextView tvLog;
    
    /**
     * Static, so the value is shared by every instance and outlives this fragment. Only the
     * id-based newInstance assigns it; onClick reads it to lock the relation row when it equals
     * "Activity".
     */
    private static String currentModule;
    /**
     * Also static and set only by the id-based newInstance. When it equals the CALENDAR module
     * name, manager selection is open to anyone, the participant picker gets clickable=true, and
     * loadData adds requestFrom=calendar.
     */
    private static String moduleFrom;//关联的模块 如当前从日历进入 关联为日历（calendar）
    
    private View lvDynamic;
    private View lvParent;
    private View lvChildren;
    private View lvComment;
    private View lvLog;

    /* 详情 ************************************************************************************/
    private View lvCreator;
    private View lvStatus;
    private View lvManager;
    private View lvRelationBusiness;
    private View lvStartTime;
    private View lvEndTime;
    private View lvPriority;
    private View llTag;
    private View lvParticipant;
    private View lvParticipant_access;
    private View lvRemind;
    private View lvRemark;
    private View lvAttachment;

    private EditText etTitle;
    private TextView tvCreator;
    private TextView tvStatus;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvPriority;
    private ImageView imgPriority;//任务优先级对应的图片
    private TextView tvManager;

    private TextView tvParticipant;
    private TextView tvRelationBusiness;
    private TextView tvRemind;
    private TextView tvRemark;
    private TextView tvAttachment;
    
    private LinearLayout llTagArea;

    /**
     * Epoch milliseconds; null until set. check() refuses to save while either bound is null, and
     * updateLabel refuses any pick that would put the start after the end.
     */
    private Long startTime;
    private Long endTime;
    private ArrayList<Tag> tags;
    /**
     * Id and display name of the responsible employee. check() needs both to be non-null, and
     * SaveTask leaves this id out of the participant list it sends.
     */
    private Long managerId;
    private String managerName;
    /**
     * Related business record. In create mode it defaults to -1, and SaveTask sends it only when
     * it is non-null and not -1.
     */
    private Long itemid;
	private String module;
    private String itemName;
    private String dynamic_id;
    private String dynamic_content;

    /**
     * Compression setting returned by the attachment screen and handed to ImageUtil when SaveTask
     * shrinks pictures. It stays null until that screen has returned at least once.
     */
    private Common.ImageCompressibility compressibility;

    /**
     * Handle of the in-flight detail request. loadData cancels the previous one before starting
     * another, and onStop cancels it.
     */
    private RequestResult<ScheduleTaskDetail> scheduleTaskDetailRequestResult;// 获取日程
    /**
     * Set when a new task is opened with a related record already attached. onClick then ignores
     * taps on the relation row, so that link cannot be changed.
     */
    private boolean lockItemId;
    
    /* 交互 ************************************************************************************/
    private SaveTask saveTask;
    private RequestResult<List<TaskAttachment>> taskAttachmentsRequestResult;// 获取日程附件
    private EmployeeDaoImpl empDao;
    private TaskAttachmentDaoImpl taskAttachmentDao;
    private ScheduleWorkReport_EmployeeDaoImpl task_empDao;
    private ScheduleTaskDaoImpl scheduleTaskDao;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;

    /* 右侧菜单 ************************************************************************************/
    private DrawerLayout drawerLayout;
    private LinearLayout rightMenu;
    private TextView tvMenuDelete;
    private TextView tvMenuEdit;
    private TextView tvMenuDiscuss;

    /* 属性 ************************************************************************************/
    private Activity context;
    /**
     * -1 marks a new task (see isCreate). Any other value is the server id used by loadData,
     * loadAttachment and the update request.
     */
    private Long id;// 不为空
    private boolean canEdit = true;
    /**
     * "showtype" argument. A value of 1 makes the participant-access row visible; any other value
     * hides it.
     */
    private int type;
    private ScheduleTask task;
    /**
     * Turns true only when attachments have been shown and the empty view has switched to content,
     * from either the local cache or the network.
     */
    private boolean isLoadSuccess = false;
    private BasicEmptyView emptyView;
    private ScrollView scrollView;

    // 创建日程参数列表
    private Long rootid;
    private Long parentid;
    private String parentName;
    private Long alertTime;

    /**
     * Guards against a second submit. SaveTask.onPreExecute sets it and onPostExecute clears it,
     * and onTvRightNextClick shows a toast instead of saving while it is true.
     */
    private boolean requesting;
    /**
     * Trimmed title text, kept up to date by the title's TextWatcher. check() and SaveTask read
     * this field rather than the EditText.
     */
    private String taskName;

    /* 用户操作标志位 *******************************************************************************/
    private boolean edit = false;// 编辑状态
    /**
     * Progress code sent as "progress". A new task starts at 0, which is shown as unstarted.
     */
    private int progress = -1;// 任务进展
    /**
     * Priority code from 3 to 6; showPriority maps each to a label and a star. Both pickers
     * produce list position + 3, so the first entry gives 3.
     */
    private int priority = 3;// 任务优先级
    /**
     * Index into the 11-entry reminder list built by selectRemindTime. getAlertTimeText sets it
     * from a millisecond value.
     */
    private int remind = -1;// 提醒时间
    private String remark = "";// 备注
    /**
     * Editable participant list. showDetail fills it with a copy of the server list, and
     * dealtParticipant clears and refills it from the picker.
     */
    private ArrayList<Employee> participants = new ArrayList<Employee>();// 下属
    /**
     * The participant list as loaded, kept by reference. It is only passed to the
     * participant-access screen.
     */
    private ArrayList<Employee> participantsOld = new ArrayList<Employee>();// 下属
    /**
     * Preselected set for the manager picker. dealtManager replaces it; showDetail appends the
     * loaded manager to it.
     */
    private ArrayList<Employee> managerList = new ArrayList<Employee>();// 负责人
    /**
     * Attachments shown in the form. Entries that still have a local filePath are uploaded by
     * SaveTask; entries from the server are not.
     */
    private ArrayList<TaskAttachment> attachments = new ArrayList<TaskAttachment>();// 添加附件
    /**
     * Server file ids removed in the attachment screen. Each return from that screen adds to the
     * list, so earlier removals are kept; SaveTask sends them as "mongodbFileIds[]" and
     * saveOrUpdate deletes the matching cached rows.
     */
    private ArrayList<String> deleteIds = new ArrayList<String>();// 删除的附件id

    /* 选择 *************************************************************************************/
    private final int CHOOSE_MANAGER = 0;// 选择对象
    private final int CHOOSE_PARTICIPANT = 1;
    private final int RELATION_CUSTOMER = 2;
    private final int RELATION_CONTACT = 3;
    private final int RELATION_PARENT = 4;
    private final int SHOW_ATTACHMENT = 5;
    private final int SHOW_REMARK = 6;
    private final int RELATION_TRAIL = 7;

    /* 编辑 *************************************************************************************/
    private final int TASK_NAME = 8;
    private final int TASK_PROGRESS = 9;
    private final int TASK_PRIORITY = 10;
    private final int TASK_REMIND = 11;
    private final int RELATION_OPPORTUNITY = 12;

    /**
     * Calendar the date and time pickers edit. showDateTimePicker assigns mTaskTime to it by
     * reference, so a pick changes mTaskTime's object too.
     */
    private Calendar mDialogTime;
    /**
     * Last time applied through setTime or a picker. The next picker opens at this moment,
     * whichever field it belonged to.
     */
    private Calendar mTaskTime;
    
    /**
     * Priority dialog. changePriority creates it on first use and reuses it afterwards.
     */
    ListDialog mDialog;
    
    /**
     * Display format for the start and end labels, e.g. "2024/01/05 09:30" style: year/month/day,
     * then 24-hour hour and minute.
     */
    @SuppressLint("SimpleDateFormat") private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * 详情页面编辑事件监听
     */
    private TaskDetailActivity.TaskEditListener editListener;

    /**
     * onActivityCreated replaces this field with its own listener, so a listener set before that
     * point does not stay in effect.
     */
    public void setEditListener(TaskDetailActivity.TaskEditListener editListener){
        this.editListener = editListener;
    }

    /**
     * 针对现有日程进行显示
     */
    public static TaskDetailFragment newInstance(Long id, boolean canEdit,String module,String itemName, int type) {
    	currentModule=module;
    	moduleFrom=module;
        TaskDetailFragment fragment = new TaskDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putBoolean("canEdit", canEdit);// 判断修改权限
        /* 关联创建任务、目前以客户、联系人 ****** */
    	bundle.putString("module", module);
    	bundle.putString("itemName", itemName);
    	bundle.putInt("showtype", type);
        /***************************************/
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 进行本地创建及编辑
     * 
     * @param itemName 客户名称
     * @param module 相关活动模块
     * @param dynamic_content 动态内容 
     */
    public static TaskDetailFragment newInstance(Long userId, String text,Long rootid,
    		Long parentid,String parentName, String dynamic_content, Long alertTime,Long endTime, ArrayList<Employee> emps,
            Long itemid, String itemName, String dynamic_id, String module,boolean canEdit,long startTime,int type) {
        TaskDetailFragment fragment = new TaskDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("rootid", rootid);
        bundle.putLong("parentid", parentid);
        bundle.putString("parentName", parentName);
        bundle.putLong("alertTime", alertTime);
        bundle.putLong("endTime", endTime);
        bundle.putSerializable("emps", emps);
        bundle.putLong("itemid", itemid);
        bundle.putString("itemName", itemName);
        bundle.putString("dynamic_id", dynamic_id);
        bundle.putString("dynamic_content", dynamic_content);
        bundle.putString("module", module);
        bundle.putLong("employeeId", userId);
        bundle.putBoolean("canEdit", canEdit);// 判断修改权限
        bundle.putLong("createTime", startTime);
        bundle.putInt("showtype", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Unboxes id, so it is only valid once onActivityCreated has assigned it.
     */
    public boolean isCreate() {// 新建任务
        return id == -1L;
    }

    /**
     * Only focuses the title. Edit mode begins when the TextWatcher sees a title that differs from
     * the loaded one.
     */
    public void toEdit(){
        etTitle.requestFocus();
    }

    public boolean isDetailLoadSuccess() {
        return isLoadSuccess;
    }

    /**
     * Expects findView to have assigned the views already, since both branches write to them. It
     * picks create or display mode from the "id" argument, then sets the top bar and installs the
     * edit listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();

        // If the DAO lookup throws SQLException, the error is only logged and the DAO fields stay
        // null for every later use.
        try {
            DBHelper helper = DBHelper.getInstance();
            scheduleTaskDao = (ScheduleTaskDaoImpl) helper.getDao(ScheduleTask.class);
            empDao = (EmployeeDaoImpl) helper.getDao(Employee.class);
            task_empDao = (ScheduleWorkReport_EmployeeDaoImpl) helper.getDao(ScheduleTask_Employee.class);
            taskAttachmentDao = (TaskAttachmentDaoImpl) helper.getDao(TaskAttachment.class);
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }

        Bundle bundle = getArguments();
        id = bundle.getLong("id", -1L);// 判断接口中是不是有id，没有的话就为-1新建任务
        // The create factory passes a user id under "employeeId"; it becomes the default manager
        // below. When absent, the signed-in user is used.
        employeeId = bundle.getLong("employeeId", DataUtils.getUserId());// 日历详情中的userId
        type = bundle.getInt("showtype", 0);
        String name = DataUtils.getDisplayName();
        // "createTime" from the create factory; 0 when absent, which selects the "start now"
        // branch below.
        long startTime = bundle.getLong("createTime", 0);

        if (isCreate()) {// 创建状态
            rootid = bundle.getLong("rootid", -1L);
            parentid = bundle.getLong("parentid", -1L);
            // With no root given, the parent serves as the root: rootid -1 and parentid 42 give
            // rootid 42. If both are -1, they stay -1 and SaveTask sends neither.
            if (rootid == -1L) {
                rootid = parentid;
            }
            parentName = bundle.getString("parentName");
            tvParent.setText(parentName);

            itemid = bundle.getLong("itemid", -1L);
            itemName = bundle.getString("itemName");
            module = bundle.getString("module");

            Long userId = getUserId();
            getDisplayName();
            // The creator label uses the cached employee record; if no record is found, the label
            // keeps its layout text.
            Employee creator = empDao.getEmployee(userId);
            if (creator != null) {
                String displayName = creator.getDisplayName();
                tvCreator.setText(displayName);
            }

            // A new task always starts as unstarted with progress 0. The status row's click
            // handler in onClick does nothing in create mode.
            tvStatus.setText(R.string.task_unstart);
            tvStatus.setTag(0);
            progress = 0;
            dynamic_content = bundle.getString("dynamic_content");

            tvStatus.setOnClickListener(null);
            dynamic_id = bundle.getString("dynamic_id");// 查看关联
            // The linked-dynamic row is shown only when both the dynamic id and its content were
            // passed, and that content then pre-fills the title.
            if (dynamic_id == null || dynamic_content == null) {
                llDynamic.setVisibility(View.GONE);
            } else {
                etTitle.setText(dynamic_content);
            }

            // 关联创建任务的时间
            Calendar taskStartCalendar = Calendar.getInstance();
            taskStartCalendar.setTimeInMillis(startTime);

            if (taskStartCalendar.get(Calendar.MINUTE) > 0
                    || taskStartCalendar.get(Calendar.SECOND) > 0) {
                taskStartCalendar.add(Calendar.HOUR_OF_DAY, 1);
            }
            Calendar calendar = Calendar.getInstance();
            taskStartCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            taskStartCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
            taskStartCalendar.set(Calendar.SECOND, 0);
            taskStartCalendar.set(Calendar.MILLISECOND, 0);
            // With no createTime, the start is the current instant (seconds are not cleared on
            // this Calendar) and the end is one hour later. Otherwise the end is one hour after
            // the computed start.
            if (startTime == 0) {
                tvStartTime.setText(format.format(calendar.getTime()));
                this.startTime = calendar.getTimeInMillis();
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                tvEndTime.setText(format.format(calendar.getTime()));
                endTime = calendar.getTimeInMillis();
            } else {
                tvStartTime.setText(format.format(taskStartCalendar.getTime()));
                this.startTime = taskStartCalendar.getTimeInMillis();
                taskStartCalendar.add(Calendar.HOUR_OF_DAY, 1);
                tvEndTime.setText(format.format(taskStartCalendar.getTime()));
                endTime = taskStartCalendar.getTimeInMillis();
            }
            // 0 means no reminder. getAlertTimeText also sets remind to 0 for it.
            alertTime = 0L;
            tvRemind.setText(getAlertTimeText(alertTime));

            // The default manager is the employee from the arguments. Its name falls back to the
            // signed-in user's display name when there is no cached record.
            managerId = employeeId;
            managerName = name;
            Employee manager = empDao.getEmployee(managerId);
            if (manager != null) {
                managerName = manager.getDisplayName();
            }
            tvManager.setText(managerName);
            // An "endTime" argument overrides the default end through setTime. updateLabel rejects
            // it with a toast if it is before startTime, leaving the one-hour default in place.
            Long et = bundle.getLong("endTime", -1L);
            if (et != -1L) {
                setTime(et, R.id.tv_end_time);
            }
            // 关联创建任务
            if (itemid != null && itemName != null) {
                if ("Customer".equals(module)) {
                    itemName = "客户: " + itemName;
                }else if ("Contact".equals(module)) {
                    itemName = "联系人: " + itemName;
                }else if ("Leads".equals(module)) {
                    itemName = "线索: " + itemName;
                }else if ("Opportunity".equals(module)) {
                    itemName = "商机： " + itemName;
                }else if ("MarketActivity".equals(module)) {
                    itemName = "活动: " + itemName;
                }
                tvRelationBusiness.setText(itemName);
                tvRelationBusiness.setOnClickListener(null);
                lockItemId = true;
            }

            // An empty tag list makes SaveTask send an empty "tagIds". Parent, children, comment
            // and log rows are hidden because their handlers read task.getId(), and task is null
            // before the first save.
            tags = new ArrayList<Tag>();
            llParent.setVisibility(View.GONE);
            llChildren.setVisibility(View.GONE);
            llComment.setVisibility(View.GONE);
            llLog.setVisibility(View.GONE);

        } else {
        	// Display mode: shows the name passed in until showDetail replaces it, then shows the
        	// loading view while loadData runs.
        	module = bundle.getString("module");// 模块名称   
            canEdit = bundle.getBoolean("canEdit");

            /* 联系人与客户归属 ****/
            itemName = bundle.getString("itemName");
            tvRelationBusiness.setText(itemName);
        	/**********************/
            emptyView.showLoading();
            loadData();
        }

        // Create mode opens ready to save. Display mode shows the catalog icon, which opens the
        // right menu until an edit switches the button to save.
        if (isCreate()) {// 新建状态
            getTopbarTitle().setText(R.string.task_new);
            setTvRightNextText(R.string.common_save);
            edit = true;
        } else {
            getTopbarTitle().setText(R.string.task_detail_base);
            setTvRightNextDraw(R.mipmap.catalog);
        }
        // Every later onEdit call sets edit to true. For the CUSTOMER_HIGHSEA module the button
        // keeps its icon, yet a tap then still saves because edit is true.
        editListener = new TaskDetailActivity.TaskEditListener() {
            @Override
            public void onEdit() {
                edit = true;
                if (!Common.Module.CUSTOMER_HIGHSEA.getName().equals(module)) {
                    setTvRightNextAndDraw(R.string.common_save, 0);
                }
            }

        };
    	/**** 此处加入share逻辑 *****/
        if (type == 1) {
            lvParticipant_access.setVisibility(View.VISIBLE);
        } else {
            lvParticipant_access.setVisibility(View.GONE);
        }
    }
    /**
     * Toggles the right-hand menu, except for the CUSTOMER_HIGHSEA module, where the tap does
     * nothing.
     */
    @Override
    protected void onTvRightLastClick() {
    	super.onTvRightLastClick();
    	if (Common.Module.CUSTOMER_HIGHSEA.getName().equals(module)) {
            return;
        }
        if (drawerLayout.isDrawerOpen(rightMenu)) {
            drawerLayout.closeDrawer(rightMenu);
        } else {
            drawerLayout.openDrawer(rightMenu);
        }
    }
    /**
     * Only RESULT_OK is handled, so cancelling a picker leaves every field as it was. Each case
     * copies the returned values into the form fields and labels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CHOOSE_MANAGER:// 选择负责人
                    dealtManager(data);
                    break;

                case CHOOSE_PARTICIPANT:// 选择联系人
                    dealtParticipant(data);
                    break;

                case RELATION_CONTACT:
                    dealtRelation(data,RELATION_CONTACT);
                    break;
                
                case RELATION_CUSTOMER:// 关联客户
                    dealtRelation(data,RELATION_CUSTOMER);
                    break;
                    
                case RELATION_PARENT:// 关联父任务
                    dealtRelation(data,RELATION_PARENT);
                    break;
                case RELATION_OPPORTUNITY:// 关联商机
                    dealtRelation(data,RELATION_OPPORTUNITY);
                    break;
                
                case RELATION_TRAIL:// 关联线索
                    dealtRelation(data,RELATION_TRAIL);
                    break;
                
                // 60003 matches the request code used by changeTag.
                case 60003:// 标签
                    tags = (ArrayList<Tag>) data.getSerializableExtra("tags");
                    setTagDisplayText(tags);
                    if (editListener != null) {
                        editListener.onEdit();
                    }
                    break;

                // The returned list replaces the attachments, while returned delete ids are
                // appended to those already collected.
                case SHOW_ATTACHMENT:// 显示附件
                    attachments = (ArrayList<TaskAttachment>) data.getSerializableExtra("attachments");
                    deleteIds.addAll((ArrayList<String>) data.getSerializableExtra("deleteIds"));
                    compressibility = (Common.ImageCompressibility) data
                            .getSerializableExtra("compressibility");
                    showAttachment(attachments);
                    if (editListener != null) {
                        editListener.onEdit();
                    }
                    break;

                case SHOW_REMARK:// 显示备注
                    remark = data.getStringExtra("remark");
                    tvRemark.setText(remark);
                    if (editListener != null) {
                        editListener.onEdit();
                    }
                    break;

                case TASK_NAME: // 编辑任务名
                    dealtTaskName(data);
                    break;
                case TASK_PROGRESS: // 编辑任务执行进展
                    dealtTaskProgress(data);
                    break;
                case TASK_PRIORITY: // 编辑任务执行优先级
                    dealtTaskPriority(data);
                    break;
                case TASK_REMIND: // 编辑任务提醒时间
                    dealtTaskRemind(data);
                    break;
            }
        }
    }

    /**
     * Setting the text fires the TextWatcher, which refreshes taskName.
     */
    private void dealtTaskName(Intent data) {
        etTitle.setText(data.getStringExtra("taskName"));
    }

    /**
     * task must already be loaded, because its progress is updated directly. "progressText" is a
     * string resource id for the status label.
     */
    private void dealtTaskProgress(Intent data) {
        progress = data.getIntExtra("progress", -1);
        int progressText = data.getIntExtra("progressText", -1);

        task.setProgress(progress);
        tvStatus.setText(progressText);// 显示文本
        tvStatus.setTag(progress);
        if (editListener != null) {
            editListener.onEdit();
        }
    }

    /**
     * Turns the returned index 0–3 into priority 3–6. A missing extra gives -1 + 3 = 2, which
     * check() rejects.
     */
    private void dealtTaskPriority(Intent data) {
        priority = data.getIntExtra("taskPriority", -1) + 3;

        showPriority(priority);
        if (editListener != null) {
            editListener.onEdit();
        }
    }

    /**
     * Uses the same position-to-milliseconds table as selectRemindTime. Position 1 is stored as -1
     * to mean "at the deadline", and an unknown position leaves alertTime unchanged.
     */
    private void dealtTaskRemind(Intent data) {
        remind = data.getIntExtra("taskRemindPosition", -1);
        String newText = data.getStringExtra("taskRemindText");
        tvRemind.setText(newText);
        switch (remind) {
            case 0:
                alertTime = 0L;
                break;
            case 1:
                alertTime = -1L;
                break;
            case 2:
                alertTime = 300000L;
                break;
            case 3:
                alertTime = 600000L;
                break;
            case 4:
                alertTime = 1800000L;
                break;
            case 5:
                alertTime = 3600000L;
                break;
            case 6:
                alertTime = 7200000L;
                break;
            case 7:
                alertTime = 21600000L;
                break;
            case 8:
                alertTime = 43200000L;
                break;
            case 9:
                alertTime = 86400000L;
                break;
            case 10:
                alertTime = 172800000L;
                break;

            default:
                break;
        }
        if (editListener != null) {
            editListener.onEdit();
        }
    }

    /**
     * Rebuilds one rounded chip per tag, each 80×27 dp with a 7 dp right gap and white 13sp
     * ellipsized text. tagcolor holds hex digits without the '#', and Color.parseColor throws on a
     * value it cannot parse. A null list just clears the area.
     */
    private void setTagDisplayText(List<Tag> tags) {
        llTagArea.removeAllViews();
        if (tags == null) {
            return;
        }
        for (final Tag tag : tags) {
            final GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(DisplayUtil.dip2px(4));
            shape.setColor(Color.parseColor("#" + tag.getTagcolor()));

            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(80), DisplayUtil.dip2px(27));
            lp.setMargins(0, 0, DisplayUtil.dip2px(7), 0);

            TextView tv = new TextView(getActivity());
            tv.setEms(5);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setLayoutParams(lp);
            tv.setText(tag.getTagname());
            tv.setTextColor(getResources().getColor(android.R.color.white));
            tv.setTextSize(13);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundDrawable(shape);

            llTagArea.addView(tv);
        }
    }

    /**
     * Looks up every view this fragment writes. The ll_parent, ll_children, ll_dynamic, ll_comment
     * and ll_log views are stored twice, as View and as LinearLayout, and both fields point to the
     * same object.
     */
    @Override
    public void findView(View view) {
        super.findView(view);

        setTvLeft(0, R.mipmap.common_back);

        TextView ss = (TextView) view.findViewById(R.id.right_common_status);
        DisplayUtil.translucentStatus(getActivity(), ss);

        drawerLayout = (DrawerLayout) view.findViewById(R.id.taskDrawerLayout);
        rightMenu = (LinearLayout) view.findViewById(R.id.taskDetailRightMenu);
        tvMenuDelete = (TextView) view.findViewById(R.id.taskDelete);
        tvMenuEdit = (TextView) view.findViewById(R.id.taskEdit);
        tvMenuDiscuss = (TextView) view.findViewById(R.id.taskDiscuss);

        /* 详情-基础部分 *******************************************************************/
        etTitle = (EditText) view.findViewById(R.id.et_title);
        tvCreator = (TextView) view.findViewById(R.id.tv_creator);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        tvPriority = (TextView) view.findViewById(R.id.tv_priority);
        imgPriority = (ImageView) view.findViewById(R.id.img_priority);
        tvManager = (TextView) view.findViewById(R.id.tv_manager);
        tvParticipant = (TextView) view.findViewById(R.id.tv_participant);
        tvRelationBusiness = (TextView) view.findViewById(R.id.tv_relation_business);
        tvRemind = (TextView) view.findViewById(R.id.tv_remind);
        tvRemark = (TextView) view.findViewById(R.id.tv_remark);
        tvParent = (TextView) view.findViewById(R.id.tv_parent);
        tvChildren = (TextView) view.findViewById(R.id.tv_children);
        tvDynamic = (TextView) view.findViewById(R.id.tv_dynamic);
        tvAttachment = (TextView) view.findViewById(R.id.tv_attachment);
        tvComment = (TextView) view.findViewById(R.id.tv_comment);
        tvLog = (TextView) view.findViewById(R.id.tv_log);

        lvCreator = view.findViewById(R.id.ll_creator);
        lvStatus = view.findViewById(R.id.ll_status);
        lvStartTime = view.findViewById(R.id.ll_start_time);
        lvEndTime = view.findViewById(R.id.ll_end_time);
        lvPriority = view.findViewById(R.id.ll_priority);
        llTag = view.findViewById(R.id.ll_tag);
        lvManager = view.findViewById(R.id.ll_manager);
        lvParticipant = view.findViewById(R.id.ll_participant);
        lvParticipant_access = view.findViewById(R.id.ll_participant_access);
        lvRelationBusiness = view.findViewById(R.id.ll_relation_item);
        lvRemind = view.findViewById(R.id.ll_remind);
        lvRemark = view.findViewById(R.id.ll_remark);
        lvParent = view.findViewById(R.id.ll_parent);
        lvChildren = view.findViewById(R.id.ll_children);
        lvDynamic = view.findViewById(R.id.ll_dynamic);
        lvAttachment = view.findViewById(R.id.ll_attachment);
        lvComment = view.findViewById(R.id.ll_comment);
        lvLog = view.findViewById(R.id.ll_log);
        llParent = (LinearLayout) view.findViewById(R.id.ll_parent);
        llChildren = (LinearLayout) view.findViewById(R.id.ll_children);
        llDynamic = (LinearLayout) view.findViewById(R.id.ll_dynamic);
        llComment = (LinearLayout) view.findViewById(R.id.ll_comment);
        llLog = (LinearLayout) view.findViewById(R.id.ll_log);

        llTagArea = (LinearLayout) view.findViewById(R.id.ll_tag_area);
        /* 详情-动态 *************************************************************************/
        scrollView = (ScrollView) view.findViewById(R.id.sv_scrollview);
        // The scroll view is placed inside the empty view, so loading, error and content states
        // cover the whole form. A tap on the error view retries loadData.
        emptyView = new BasicEmptyView(getActivity());
        emptyView.addView(scrollView);
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView baseEmptyView) {
                loadData();
                TaskDetailFragment.this.emptyView.showLoading();
            }
        });
    }

    /**
     * Sends every row and menu item to onClick. The title watcher keeps taskName current.
     */
    @Override
    protected void setListener() {
        super.setListener();

        lvStatus.setOnClickListener(this);
        lvStartTime.setOnClickListener(this);
        lvEndTime.setOnClickListener(this);
        lvPriority.setOnClickListener(this);
        llTag.setOnClickListener(this);
        lvManager.setOnClickListener(this);
        lvParticipant.setOnClickListener(this);
        lvParticipant_access.setOnClickListener(this);
        lvRelationBusiness.setOnClickListener(this);
        lvRemind.setOnClickListener(this);
        lvRemark.setOnClickListener(this);
        lvParent.setOnClickListener(this);
        lvChildren.setOnClickListener(this);
        lvDynamic.setOnClickListener(this);
        lvAttachment.setOnClickListener(this);
        lvComment.setOnClickListener(this);
        lvLog.setOnClickListener(this);

        rightMenu.setOnClickListener(this);
        tvMenuDelete.setOnClickListener(this);
        tvMenuEdit.setOnClickListener(this);
        tvMenuDiscuss.setOnClickListener(this);

        etTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed before use, so a title of only spaces counts as empty in check(). onEdit
                // fires only when a loaded task exists and the title differs from it; in create
                // mode edit is already true.
                taskName = s.toString().trim();
                if (editListener != null && task != null && !taskName.equals(task.getTitle())) {
                    editListener.onEdit();
                }
            }
        });

    }

    /**
     * Converts the tapped attachment to a MailAttachment so FileUtils can open it.
     */
    class OnFileItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            TaskAttachmentFileAdapter adapter = (TaskAttachmentFileAdapter) adapterView.getAdapter();
            if (adapter != null) {
                MailAttachment mailAttachment = FileUtils.toMailAttachment(adapter.getItem(position));
                FileUtils.openMailAttachment(getActivity(), mailAttachment);
            }
        }
    }

    /**
     * Opens the image pager at the tapped position. getUriArray drops items with neither a path
     * nor a file id, so the index matches the list only when every item has one.
     */
    class OnPictrueItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            TaskAttachmentPictrueAdapter adapter = (TaskAttachmentPictrueAdapter) adapterView.getAdapter();
            if (adapter != null) {
                List<TaskAttachment> ls = adapter.getItems();
                String[] uris = getUriArray(ls);
                if (uris != null && uris.length > 0) {
                    Intent intent = new Intent(getActivity(), ImagePagerViewActivity.class);
                    intent.putExtra("image_index", position);
                    intent.putExtra("image_urls", uris);
                    intent.putExtra("show_indicator", true);
                    startActivity(intent);

                    getActivity().overridePendingTransition(R.anim.scale_in, R.anim.alpha_in);
                }

            }
        }

    }

    /**
     * Reads the cached task for the current user (0 when there is none) and its participants on a
     * worker thread, and assigns the shared task field there.
     */
    class LoadLocalData extends AsyncTask<String, String, ScheduleTaskDetail> {

        protected ScheduleTaskDetail doInBackground(String... params) {

            task = scheduleTaskDao.getDataByTaskId(getUserId() == null ? 0 : Long.valueOf(getUserId()), id);

            List<Employee> relEmp = null;

            if (task != null) {
                relEmp = task_empDao.getEmployeesByTaskId(task.getId());
            }
            ScheduleTaskDetail scheduleTaskDetail = new ScheduleTaskDetail(task, relEmp);

            return scheduleTaskDetail;
        }

        /**
         * A cached task with participants goes on to the cached attachments. A missing task, no
         * participants, or an itemid with an empty itemName triggers a full loadData instead.
         */
        protected void onPostExecute(ScheduleTaskDetail scheduleTaskDetail) {
            showDetail(scheduleTaskDetail);
            List<Employee> employees = scheduleTaskDetail.getRelUserInfo();
            if (scheduleTaskDetail.getEntity() != null && employees != null && employees.size() > 0) {
                if (scheduleTaskDetail.getEntity().getItemid() != null
                        && scheduleTaskDetail.getEntity().getItemName().equals("")) {
                    loadData();// 关联为空则加载
                } else {
                    new LoadLocalAttachment().execute(new Long[] { id });
                }
            } else {
                loadData();
            }
        }

    }

    /**
     * Returns the cached attachments for the task id passed as the first parameter, or null when
     * no parameter is given.
     */
    class LoadLocalAttachment extends AsyncTask<Long, String, List<TaskAttachment>> {

        protected List<TaskAttachment> doInBackground(Long... params) {
            if (params != null && params.length > 0) {
                List<TaskAttachment> taskAttachments = taskAttachmentDao.getDataByEventId(params[0]);

                return taskAttachments;
            }

            return null;
        }

        /**
         * An empty or missing cached list falls back to loadAttachment over the network.
         */
        protected void onPostExecute(List<TaskAttachment> taskAttachments) {
            if (taskAttachments != null && taskAttachments.size() > 0) {
                showAttachment(taskAttachments);
                if (emptyView != null) {
                    emptyView.showContent();
                    isLoadSuccess = true;
                }
            } else {
                loadAttachment();
            }
        }

    }

    /**
     * The selection is read from the host activity's SearchDataSetAccessible set, not from the
     * Intent; the Intent is only checked for null. The first selected employee becomes manager,
     * and the whole selection becomes the next preselection.
     */
    private void dealtManager(Intent data) {
        if (data == null) { return; }
        ArrayList<Employee> employees = null;
        if (context != null && context instanceof SearchDataSetAccessible) {
            employees = (ArrayList<Employee>) ((SearchDataSetAccessible) context).getSelectedDataSet();
        }
        if (employees != null && employees.size() > 0) {
            Employee manager = employees.get(0);
            if (manager != null) {
                managerId = manager.getId();
                managerName = manager.getDisplayName();
                tvManager.setText(managerName);
                if (editListener != null) {
                    editListener.onEdit();
                }
            }
            managerList = new ArrayList<Employee>();
            managerList.addAll(employees);
        }
    }

    /**
     * Replaces participants with the selection. The label shows at most three names followed by
     * "...": A, B, C, D gives "A,B,C...", and A, B, C gives "A,B,C".
     */
    private void dealtParticipant(Intent data) {
        if (data == null) { return; }
        StringBuilder nameBuilder = new StringBuilder();
        if (context != null && context instanceof SearchDataSetAccessible) {
            ArrayList<Employee> relationEmps = (ArrayList<Employee>) ((SearchDataSetAccessible) context)
                    .getSelectedDataSet();
            if (participants == null) {
                participants = new ArrayList<Employee>();
            }
            participants.clear();
            if (relationEmps != null) {
                participants.addAll(relationEmps);
            }
        }
        if (participants != null) {
            int i = 0;
            for (Employee emp : participants) {
                nameBuilder.append(emp.getDisplayName());

                if (i == 2 && participants.size() > 3) {
                    nameBuilder.append("...");
                    tvParticipant.setText(nameBuilder);
                    if (editListener != null) {
                        editListener.onEdit();
                    }
                    return;
                }

                if (i < participants.size() - 1) {
                    nameBuilder.append(",");
                }

                i++;
            }
        }
        tvParticipant.setText(nameBuilder);
        if (editListener != null) {
            editListener.onEdit();
        }
    }
    
    /**
     * In edit mode it refuses to save while a request is running or no user is known, and it
     * blocks non-creators and non-managers on a task whose isLocked is "Y". It then validates and
     * starts a new SaveTask. Otherwise it toggles the right menu.
     */
    @Override
    protected void onTvRightNextClick() {
    	if (edit) {
            if (requesting) {
                showToast("正在提交到服务器，请勿重复提交!");
                return;
            }
            if (getUserId() == null) { return; }
            if (id != -1L) {
                if (task != null) {
                    if ("Y".equals( task.getIsLocked() )) {
                        if (!isCreaterOrManager()) {
                            showToast("任务已锁定，只有创建者和负责人可以修改任务");
                            return;
                        }
                    }
                }
            }
            if (check()) {
                saveTask = new SaveTask();
                saveTask.execute();
            }
        } else {
        	countCreatTask(module);
        	if (drawerLayout.isDrawerOpen(rightMenu)) {
                drawerLayout.closeDrawer(rightMenu);
            } else {
                drawerLayout.openDrawer(rightMenu);
            }
        }
    }
    
    /**
     * While editing, leaving asks for confirmation first.
     */
    @Override
    protected void onTvLeftClick() {
        if (edit) {
            createDialog();
        } else {
            onBackPressed();
        }
    }

    /**
     * The message differs for new and existing tasks. Confirming calls the activity's own
     * onBackPressed, not this fragment's private method.
     */
    private void createDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        if (isCreate()) {
            confirmDialog.setMessageText(getString(R.string.task_tag_exit_new));
        } else {
            confirmDialog.setMessageText(getString(R.string.task_tag_exit_edit));
        }
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(getString(R.string.cancel));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Cancels any save request before finishing the activity.
     */
    private void onBackPressed() {
        cancelSaveTask();
        getActivity().finish();
    }

    /**
     * Checks the fields in a fixed order and shows one toast for the first failure. For priority,
     * only 0, 1 and 2 are rejected, which covers the value 2 that dealtTaskPriority produces when
     * the extra is missing.
     */
    private boolean check() {
        if (TextUtils.isEmpty(taskName)) {
            showToast(R.string.task_add_title);
            return false;
        }
        if (startTime == null) {
            showToast(R.string.task_add_start_time);
            return false;
        }
        if (endTime == null) {
            showToast(R.string.task_add_end_time);
            return false;
        }
        if (priority == 0 || priority == 1 || priority == 2) {
            showToast(R.string.task_add_priority);
            return false;
        }
        if (managerId == null || managerName == null) {
            showToast(R.string.task_add_manager);
            return false;
        }
        if (alertTime == null) {
            showToast(R.string.task_add_alert_time);
            return false;
        }
        return true;
    }

    // 停止任务，针对查看编辑原日程
    public void cancelSaveTask() {
        if (saveTask != null) {
            saveTask.cancelSaveTask();
        }
    }

    /**
     * Runs the upload and the save request on a worker thread, both synchronously. A null result
     * means failure, and onPostExecute then shows a generic failure message.
     */
    class SaveTask extends AsyncTask<String, Integer, Result<TaskResult>> {
        private RequestResult<TaskResult> taskResultRequestResult;
        private RequestResult<List<FileUploaded>> fileUploadedListRequestResult;

        /**
         * Cancels both requests and clears the outer saveTask reference so a later save starts
         * fresh.
         */
        @Override
        protected void onCancelled() {
            if (taskResultRequestResult != null) {
                taskResultRequestResult.cancle();
                taskResultRequestResult = null;
            }
            if (fileUploadedListRequestResult != null) {
                fileUploadedListRequestResult.cancle();
                fileUploadedListRequestResult = null;
            }
            saveTask = null;
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showDialog();
            requesting = true;
            super.onPreExecute();
        }

        @Override
        protected Result<TaskResult> doInBackground(String... params) {
            if (taskResultRequestResult != null) {
                taskResultRequestResult.cancle();
                taskResultRequestResult = null;
            }
            // In create mode there is no task yet, so a blank one is made to collect the values
            // and be cached after success.
            if (task == null) {
                task = new ScheduleTask();
            }// 处理附件
            List<FileUpload> fileUploadList = new ArrayList<FileUpload>();
            // Only attachments with a local filePath are uploaded; server attachments have no
            // path. Pictures are recompressed using compressibility, and their MIME type and size
            // come from the compressed file. Other files are sent as they are.
            for (TaskAttachment attachment : attachments) {
                FileUpload fileUpload = new FileUpload();
                String filePath = attachment.getFilePath();

                if (filePath != null) {
                    String strFilePath = filePath.replace("file://", "");
                    File file = null;

                    if (FileUtils.isPictrue(attachment.getFileExt())) {
                        file = ImageUtil.compressImagePixels(strFilePath, compressibility);
                        fileUpload.setIsImageType(true);

                        BitmapFactory.Options ops = ImageUtil.getImageOptions(file.getPath(), compressibility);
                        fileUpload.setMime(ops.outMimeType);
                        fileUpload.setWidth(ops.outWidth);
                        fileUpload.setHeight(ops.outHeight);
                    } else {
                        file = new File(strFilePath);
                        fileUpload.setIsImageType(false);
                        fileUpload.setMime(FileUtils.getMimeType(file));
                    }
                    fileUpload.setFileAccessType("open");
                    fileUpload.setItemType(Common.Module.SCHEDULED.getName());
                    fileUpload.setFile(file);
                    fileUploadList.add(fileUpload);
                }
            }// 上传文件
            // Any upload failure (null handle, non-OK code or an exception) returns null before
            // the task request is built, so nothing is saved.
            List<FileUploaded> fileUploadeds = null;
            if (fileUploadList.size() > 0) {
                if (fileUploadedListRequestResult != null) {
                    fileUploadedListRequestResult.cancle();
                    fileUploadedListRequestResult = null;
                }
                fileUploadedListRequestResult = HttpRequestProxy.getInstance().upload( fileUploadList, null,
                        null, false );

                try {
                    if (fileUploadedListRequestResult == null) { // 上传失败
                        return null;
                    }
                    Common.HttpStatusCode httpStatusCode = Common.HttpStatusCode.valueOf( fileUploadedListRequestResult
                            .getResultCode() );
                    if (Common.HttpStatusCode.SUCCESS_OK.equals( httpStatusCode )) {
                        fileUploadeds = fileUploadedListRequestResult.getResultData();
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                    return null;
                }
            }
            // Values are TypedString multipart parts, or arrays of them for the "[]" keys. The
            // same values are copied into task for the local cache.
            Map params4Task = new HashMap<String, Object>();

            // 创建时候需要提起参数
            if (isCreate()) {
                Long createdBy = getUserId();
                String createName = getDisplayName();
                if (createdBy != null) {
                    TypedString typedString = new TypedString(String.valueOf(createdBy));
                    params4Task.put("createdBy", typedString);
                    task.setCreatedBy(createdBy);
                }
                if (createName != null) {
                    TypedString typedString = new TypedString(createName);
                    params4Task.put("createrName", typedString);
                    task.setCreaterName(createName);
                }
            } else {// 编辑状态
                TypedString typedString = new TypedString(String.valueOf(id));
                params4Task.put("id", typedString);
                List<TypedString> deleteIdsTy = new ArrayList<TypedString>();
                for (String item : deleteIds) {
                    if (item != null) {
                        System.err.println("=============删掉的文件(包括图片):" + item);
                        TypedString deleteId = new TypedString(item);
                        deleteIdsTy.add(deleteId);
                    }
                }
                params4Task.put("mongodbFileIds[]", deleteIdsTy);// 保存删除的附件和图片
             }

            // 创建关联属于通用参数
            if (parentid != null && parentid != -1L) {
                TypedString typedString = new TypedString(String.valueOf(parentid));
                params4Task.put("parentid", typedString);
                task.setParentid(parentid);
            }
            if (rootid != null && rootid != -1L) {
                TypedString typedString = new TypedString(String.valueOf(rootid));
                params4Task.put("rootid", typedString);
                task.setRootid(rootid);
            }

            // For the opportunity module the id goes under "itemidType"; in every other case it
            // goes under "itemid".
            if (itemid != null && itemid != -1L) {
                if (module!=null && module.equals(Common.Module.opportunity.getName())) {
                	 TypedString typedString = new TypedString(String.valueOf(itemid));
                     params4Task.put("itemidType", typedString);
				}else if (moduleFrom!=null && Common.Module.CALENDAR.getName().equals(moduleFrom)) {
					 TypedString typedString = new TypedString(String.valueOf(itemid));
                     params4Task.put("itemid", typedString);
				}
				else {
					 TypedString typedString = new TypedString(String.valueOf(itemid));
	                  params4Task.put("itemid", typedString);
				}
               task.setItemid(itemid);
            }
            if (itemName != null) {
                TypedString typedString = new TypedString(itemName);
                params4Task.put("itemName", typedString);
                task.setItemName(itemName);
            }
            // "module" is always sent, as an empty string when no module is set.
            if (module != null) {
                TypedString typedString = new TypedString(module);
                params4Task.put("module", typedString);
                task.setModule(module);
            }else{
            	TypedString typedString = new TypedString("");
            	params4Task.put("module", typedString);
            	task.setModule(module);
            }
            if (dynamic_id != null) {
                TypedString typedString = new TypedString(dynamic_id);
                params4Task.put("relDynamic", typedString);
                task.setRelDynamic(dynamic_id);
            }

            // check() has already rejected an empty title, so the toast fallback below is only
            // reached if taskName changes during the save.
            if (!TextUtils.isEmpty( taskName )) {
                TypedString typedString = new TypedString(taskName);
                params4Task.put("title", typedString);
                task.setTitle(taskName);
                TypedString typedStringProgress = new TypedString(String.valueOf(progress));
                params4Task.put("progress", typedStringProgress);
                task.setProgress(progress);
                if (startTime != null) {
                    TypedString typedString1 = new TypedString(String.valueOf(startTime));
                    params4Task.put("startTime", typedString1);
                    task.setStartTime(startTime);
                }
                if (endTime != null) {
                    TypedString typedString1 = new TypedString(String.valueOf(endTime));
                    params4Task.put("endTime", typedString1);
                    task.setEndTime(endTime);
                }
                // 准时提醒时按截止时间提交
                if (alertTime == -1L) {
                    TypedString typedString1 = new TypedString(String.valueOf(endTime));
                    params4Task.put("alertTime", typedString1);
                } else {
                    TypedString typedString1 = new TypedString(String.valueOf(alertTime));
                    params4Task.put("alertTime", typedString1);
                }
                task.setAlertTime(alertTime);
                if (alertTime != null && alertTime != 0) {
                    TypedString typedString1 = new TypedString("Y");
                    params4Task.put("isAlert", typedString1);
                    task.setIsAlert("Y");
                } else {
                    TypedString typedString1 = new TypedString("N");
                    params4Task.put("isAlert", typedString1);
                    task.setIsAlert("N");
                }
                if (managerId != null) {
                    TypedString typedString1 = new TypedString(String.valueOf(managerId));
                    params4Task.put("managerId", typedString1);
                    task.setManagerId(managerId);
                }
                if (managerName != null) {
                    TypedString typedString1 = new TypedString(managerName);
                    params4Task.put("managerName", typedString1);
                    task.setManagerName(managerName);
                }
                // The manager is left out of "userIds[]", and the array is trimmed to the ids
                // actually kept: participants 5, 7 and 9 with manager 7 send ["5","9"].
                if (participants != null) {
                    TypedString[] userIds = new TypedString[participants.size()];
                    int i = 0;
                    for (Employee em : participants) {
                        Long id = em.getId();
                        Long managerId2 = task.getManagerId();
                        if (id != null && !id.equals(managerId2)) {
                            TypedString typedString1 = new TypedString(String.valueOf(id));
                            userIds[i] = typedString1;
                            i++;
                        }
                    }
                    params4Task.put("userIds[]", Arrays.copyOf(userIds, i));
                }
                TypedString typedStringPriority = new TypedString(String.valueOf(priority));
                params4Task.put("priority", typedStringPriority);
                task.setPriority(priority);
                // Tag ids are joined with a trailing comma, e.g. tags 3 and 8 give "3,8,", and an
                // empty list gives "".
                if (tags != null) {
                    StringBuilder builder = new StringBuilder();
                    for (Tag item : tags) {
                        builder.append(item.getTagid());
                        builder.append(",");
                    }
                    TypedString typedString1 = new TypedString(builder.toString());
                    params4Task.put("tagIds", typedString1);
                }
                if (remark != null) {
                    TypedString typedString1 = new TypedString(remark);
                    params4Task.put("remark", typedString1);
                    task.setRemark(remark);
                }

                // 封装上传结果的数据
                if (fileUploadeds != null && fileUploadeds.size() > 0) {
                    StringBuffer fileAccessTypeListBuffer = new StringBuffer();
                    StringBuffer itemTypeListBuffer = new StringBuffer();
                    StringBuffer fileKeyListBuffer = new StringBuffer();
                    StringBuffer fileNameListBuffer = new StringBuffer();
                    StringBuffer fileSizeListBuffer = new StringBuffer();
                    int i = 1;
                    for (FileUploaded fileUploaded : fileUploadeds) {
                        QiniuUploadResult qiniuUploadResult = fileUploaded.getQiniuUploadResult();
                        if (qiniuUploadResult == null) {
                            continue;
                        }
                        fileAccessTypeListBuffer.append(qiniuUploadResult.getFileAccessType());
                        itemTypeListBuffer.append(qiniuUploadResult.getItemType());
                        fileKeyListBuffer.append(qiniuUploadResult.getKey());
                        fileNameListBuffer.append(qiniuUploadResult.getName());
                        fileSizeListBuffer.append(qiniuUploadResult.getSize());
                        if (i < fileUploadeds.size()) {
                            fileAccessTypeListBuffer.append(",");
                            itemTypeListBuffer.append(",");
                            fileKeyListBuffer.append(",");
                            fileNameListBuffer.append(",");
                            fileSizeListBuffer.append(",");
                        }
                        i++;
                    }// 将数据封装到接口的请求参数中
                    TypedString typedStringFileAccessType = new TypedString( fileAccessTypeListBuffer.toString() );
                    params4Task.put("fileAccessTypeList", typedStringFileAccessType);
                    TypedString typedStringItemType = new TypedString(itemTypeListBuffer.toString());
                    params4Task.put("itemTypeList", typedStringItemType);
                    TypedString typedStringFileKey = new TypedString(fileKeyListBuffer.toString());
                    params4Task.put("fileKeyList", typedStringFileKey);
                    TypedString typedStringFileName = new TypedString(fileNameListBuffer.toString());
                    params4Task.put("fileNameList", typedStringFileName);
                    TypedString typedStringFileSize = new TypedString(fileSizeListBuffer.toString());
                    params4Task.put("fileSizeList", typedStringFileSize);
                    TypedString typedStringStoreType = new TypedString(String.valueOf(1));
                    params4Task.put("storeType", typedStringStoreType);
                }
                params4Task.toString();
                // Updates also carry requestFrom=calendar.
                if (!isCreate()) {
                    params4Task.put("requestFrom", "calendar");
                }
                Log.e("dev", "doInBackground: 1111"+params4Task.toString());
                // 上传的请求参数
                HttpRequestProxy httpRequestProxy = HttpRequestProxy.getInstance();
                // Chooses the save action for a new task and the update action otherwise. The
                // request blocks this thread, and an exception while reading its result is logged
                // and yields null.
                int action = isCreate() ? R.string.action_task_save : R.string.action_task_update;
                taskResultRequestResult = httpRequestProxy.upload( TaskResult.class, action,
                        params4Task, "Upload Shedule info", new ProgressListener() {

                            @Override
                            public void transferred(long num, long totalSize) {
                                publishProgress( Long.valueOf( num ).intValue() );
                            }
                        }, null, false );
                Result<TaskResult> taskResultResult = null;
                try {
                    if (taskResultRequestResult != null) {
                        taskResultResult = taskResultRequestResult.getResult();
                    }
                } catch (Exception e) {
                   logger.error(Utils.getStackTrace(e));
                }
                return taskResultResult;
            }
            showToast(R.string.task_add_title);
            return null;
        }

        @Override
        protected void onPostExecute(Result<TaskResult> result) {
            if (result != null
                    && Common.HttpStatusCode.SUCCESS_OK.equals( Common.HttpStatusCode.valueOf( result
                            .getResultCode() ) )) {
                TaskResult taskResult = result.getData();
                if (taskResult != null) {
                    task.setId(taskResult.getId());
                    if (id == -1L) {
                        showToast(R.string.task_add_success);
                        task.setUserId(getUserId());                    
                    } else {
                        showToast(R.string.task_update_success);
                        for (TaskAttachment taskAttachment : attachments) {
                            taskAttachment.setFilePath(null);
                        }
                    }
                    saveOrUpdate(new ScheduleTaskDetail(task, participants,taskResult.getAttList()));
                    
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK, new Intent());
                        activity.finish();
                    }
                }
            } else if (result != null && StringUtils.hasLength(result.getErrorMsg())) {
                showToast(result.getErrorMsg());
            } else {
                if (id == -1L) {
                    showToast(R.string.task_add_failed);
                } else {
                    showToast(R.string.task_update_failed);
                }
            }
            dismissDialog();
            requesting = false;
        }

        /**
         * Called from the outer cancelSaveTask and onStop; it leaves the file upload handle alone.
         */
        public void cancelSaveTask() {
            if (taskResultRequestResult != null) {
                taskResultRequestResult.cancle();
                taskResultRequestResult = null;
            }
        }
    }

    // 显示下属
    private void showParticipant() {
        ArrayList<Employee> filters = new ArrayList<Employee>();
        Employee emp = new Employee(managerId, null, null);
        filters.add(emp);
        Intent intent = new Intent(getActivity(), ContactsActivity.class);
        intent.putExtra("module", Common.Module.CUSTEMP.getValue());
        if (context != null && context instanceof SearchDataSetAccessible) {
            ((SearchDataSetAccessible) context).clear();
            ((SearchDataSetAccessible) context).setSelectedDataSet(participants);
            ((SearchDataSetAccessible) context).setFilterDataSet(filters);
        }

        /* 日程成员权限 *********/
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Common.Module.CALENDAR.getName().equals(moduleFrom) ) {
            intent.putExtra("clickable", true);
        } else if (!isCreate()) {
            if (task != null) {
                if (!task.getManagerId().equals(employeeId) && !task.getCreatedBy().equals(employeeId)) {
                    intent.putExtra("clickable", false);
                }
            }
        }

        startActivityForResult(intent, CHOOSE_PARTICIPANT);
    }

    /**
     * False when no task is loaded. The current user id must be non-null, which onTvRightNextClick
     * checks before calling this.
     */
    private boolean isCreaterOrManager() {
        if (task != null) {
            Long createdBy = task.getCreatedBy();
            Long managerId = task.getManagerId();
            Long currentId = getUserId();
            if (currentId.equals(createdBy) || currentId.equals(managerId)) { return true; }
        }
        return false;
    }

    // 编辑
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_manager:
                // A new task or a calendar entry may always change the manager; otherwise only the
                // creator or the current manager may.
                if (isCreate()) {
                    selectManager();
                } else {
                	if (Common.Module.CALENDAR.getName().equals(moduleFrom) ) {
						selectManager();
					}else if (isCreaterOrManager()) {
						selectManager();
					} else {
						showToast("你没有修改人员权限");
					}
                }
                break;
            case R.id.ll_parent:// 父任务
                TaskUtils.toTaskSelectParentActivity( this, getActivity(), task.getId(), RELATION_PARENT );
                break;
            case R.id.ll_children:// 子任务
                TaskUtils.toTaskChildrenActivity( this, getActivity(), task.getId() );
                break;
            case R.id.ll_comment:// 评论
                TaskUtils.toTaskCommentActivity( getActivity(), task.getId() );
                break;
            case R.id.ll_log:// 日志
                TaskUtils.toTaskLogActivity( this, getActivity(), task.getId() );
                break;
            case R.id.ll_dynamic:// 关联动态
                TaskUtils.toTaskDynamicActivity( this, getActivity(), dynamic_id);
                break;
            case R.id.ll_attachment:// 添加附件
                TaskUtils.toTaskAttachmentActivity( this, getActivity(), attachments, SHOW_ATTACHMENT );
                break;
            case R.id.ll_remark:// 编辑备注
                TaskUtils.toTaskRemarkActivity( this, getActivity(), remark, SHOW_REMARK );
                break;
            case R.id.ll_status:// 选择任务进展
                if(!isCreate()){
                    TaskUtils.selectStatus(getActivity(), new TaskUtils.OnSelectStatusListener(){

                        @Override
                        public void onComplete(int textStatus, int stringStatus) {
                            progress = textStatus;
                            task.setProgress(progress);
                            tvStatus.setText(stringStatus);// 显示文本
                            tvStatus.setTag(progress);
                            if (editListener != null) {
                                editListener.onEdit();
                            }
                        }
                    });
                }
                break;
            case R.id.ll_priority:// 编辑新建优先级
                changePriority();
                break;
            case R.id.ll_tag:
                changeTag();
                break;
            case R.id.ll_remind:// 选择编辑新建提醒时间
                selectRemindTime();
                break;
            case R.id.ll_relation_item:// 关联的客户、联系人、线索、商机（编辑及创建）
                // The relation cannot be changed once locked at creation, or when currentModule is
                // "Activity".
                if (lockItemId || "Activity".equals( currentModule)) {
                    break;
                }
                showSelectRelationDialog();
                break;
            case R.id.ll_start_time:// 开始时间
                showDateTimePicker(R.id.tv_start_time);
                break;
            case R.id.ll_end_time:// 截止时间
                showDateTimePicker(R.id.tv_end_time);
                break;
            case R.id.ll_participant_access:// 编辑权限
                showParticipantAccess();
                break;
            case R.id.ll_participant:
                showParticipant();
                break;
            case R.id.taskDelete:// 删除
                deleteTask();
                drawerLayout.closeDrawer(rightMenu);
                break;
            case R.id.taskEdit:// 编辑
                /* 进入编辑*********/
                toEdit();
                /********/
                drawerLayout.closeDrawer(rightMenu);
                break;
            case R.id.taskDiscuss:// 讨论
                TaskUtils.toTaskCommentActivity(getActivity(), id);
                drawerLayout.closeDrawer(rightMenu);
                break;
        }
    }

    /**
     * Passes the participants as loaded, not the edited copy.
     */
    private void showParticipantAccess() {
        Intent intent = new Intent( getActivity(), TaskParticipantAccessActivity.class );
        intent.putExtra("start",participantsOld);
        startActivity( intent );
    }

    /**
     * List positions 0–10 must stay aligned with getAlertTimeText and dealtTaskRemind. 0 means
     * none, 1 means at the deadline (stored as -1), and 2–10 are lead times in milliseconds;
     * position 5 gives 3600000, one hour.
     */
    private void selectRemindTime() {
        final ArrayList<String> items = new ArrayList<String>();
        items.add("不提醒");
        items.add("准时");
        items.add("提前5分钟");
        items.add("提前10分钟");
        items.add("提前30分钟");
        items.add("提前1小时");
        items.add("提前2小时");
        items.add("提前6小时");
        items.add("提前12小时");
        items.add(getResources().getString(R.string.task_remind_one_days));
        items.add("提前2 天");
        final ListDialog mDialog = new ListDialog(getActivity());
        mDialog.setAdapter(new DialogItemStrAdapter(getActivity(), items));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                tvRemind.setText(items.get(position));
                switch (position) {
                    case 0:
                        alertTime = 0L;
                        break;
                    case 1:
                        alertTime = -1L;
                        break;
                    case 2:
                        alertTime = 300000L;
                        break;
                    case 3:
                        alertTime = 600000L;
                        break;
                    case 4:
                        alertTime = 1800000L;
                        break;
                    case 5:
                        alertTime = 3600000L;
                        break;
                    case 6:
                        alertTime = 7200000L;
                        break;
                    case 7:
                        alertTime = 21600000L;
                        break;
                    case 8:
                        alertTime = 43200000L;
                        break;
                    case 9:
                        alertTime = 86400000L;
                        break;
                    case 10:
                        alertTime = 172800000L;
                        break;
                }
                if (editListener != null) {
                    editListener.onEdit();
                }
            }
        });
        mDialog.show();
    }

    /**
     * The order of these four entries defines the priority code: position + 3, so the red star
     * gives 3 and the gray star gives 6.
     */
    private List<Menu> getFlagData() {
        List<Menu> menusList = new ArrayList<Menu>();
        menusList.clear();
        menusList.add(new Menu(R.string.task_important_urgent, R.mipmap.star_red));
        menusList.add(new Menu(R.string.task_important_unurgent, R.mipmap.star_blue));
        menusList.add(new Menu(R.string.task_unimportant_urgent,  R.mipmap.star_yellow));
        menusList.add(new Menu(R.string.task_unimportant_unurgent,  R.mipmap.star_gray));
        return menusList;
    }

    /**
     * The dialog and its listener are created once and kept in mDialog.
     */
    private void changePriority() {
        if (mDialog == null) {
            mDialog = new ListDialog(getActivity());
            mDialog.setAdapter(new DialogItemTAdapter(getActivity(), getFlagData(), 
                    R.layout.customer_dialog_item6));
            mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    mDialog.dismiss();
                    priority = position + 3;
                    showPriority(priority);
                    if (editListener != null) {
                        editListener.onEdit();
                    }
                }

            });
        }
        mDialog.show();
    }
    /**
     * Sends the module, the full tag list held by TaskFragment2 and the current selection; the
     * result returns under request code 60003.
     */
    private void changeTag() {
        Intent intent = new Intent(getActivity(), TagActivity.class);
        intent.putExtra("module", Common.Module.SCHEDULED);
        intent.putExtra("allTags", TaskFragment2.getAllTags());
        intent.putExtra("tags", tags);
        startActivityForResult(intent, 60003);
    }

    /**
     * Offers only the modules the user may query, and shows a toast when there are none. The
     * chosen label is matched by exact string below, so the padded labels in both places must stay
     * identical.
     */
    private void showSelectRelationDialog() {
        final ArrayList<String> items = new ArrayList<String>();
        if (DataUtils.isPrivileged("Customer", "query",
                MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.CUSTOMER))) {
            items.add("客    户");
        }
        if (DataUtils.isPrivileged("Contact", "query",
                MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.CONTACT))) {
            items.add("联系人");
        }
        if (DataUtils.isPrivileged("Leads", "query",
                MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.LEADS))) {
            items.add("线    索");
        }
        if (DataUtils.isPrivileged("Opportunity", "query",
                MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.OPPORTUNITY))) {
            items.add("商    机");
        }
        if (items.size()==0) {
            Toast.makeText(getActivity(), "没有可以关联的业务", Toast.LENGTH_SHORT).show();
            return;
        }
        final ListDialog mDialog = new ListDialog(getActivity());
        mDialog.setAdapter(new DialogItemStrAdapter(getActivity(), items));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Intent intent = new Intent(getActivity(), BusinessSearchActivity.class);
                String module = items.get(position);
                if (module.equals("客    户")) {
                    intent.putExtra("module",
                            String.valueOf(Common.Module.CUSTOMER.getName()));
                    startActivityForResult(intent, RELATION_CUSTOMER);
                }else if (module.equals("联系人")) {
                    intent.putExtra("module",
                            String.valueOf(Common.Module.CONTACT.getName()));
                    /*日期详情需要 判断关联模块 这里设置flag*/
                    intent.putExtra("isTaskModule", true);
                    startActivityForResult(intent, RELATION_CONTACT);
                }else if (module.equals("线    索")) {
                    intent.putExtra("module",
                            String.valueOf(Common.Module.TRAIL.getName()));
                    startActivityForResult(intent, RELATION_TRAIL);
                }
                else if (module.equals("商    机")) {
                	intent.putExtra("module",
                			String.valueOf(Common.Module.opportunity.getName()));
                	startActivityForResult(intent, RELATION_OPPORTUNITY);
                }
            }
        });
        mDialog.show();
    }

    /**
     * True when at least one activity resolves the action with the default category.
     */
    public boolean isIntentAvaliable(Context context, String action) {
        final PackageManager mPackageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> mResolveInfo = mPackageManager.queryIntentActivities( intent,
                PackageManager.MATCH_DEFAULT_ONLY );
        return mResolveInfo.size() > 0;
    }

    /**
     * Shows the date dialog first; setting a date opens the time dialog, and setting a time
     * applies the result through updateLabel. reviseHour swaps 0 and 12 both when seeding the time
     * dialog and when reading its hour, so the swaps cancel: hour 0 is shown as 12 and read back
     * as 0.
     */
    protected void showDateTimePicker(final int resId) {
        mDialogTime = mTaskTime;
        if (mDialogTime == null) {
            mDialogTime = Calendar.getInstance();
        }
        timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout radialPickerLayout,
                    int hourOfDay, int minute) {
                hourOfDay = reviseHour(hourOfDay);
                minute = reviseMinute(minute);
                mDialogTime.set(mDialogTime.get(Calendar.YEAR), mDialogTime.get(Calendar.MONTH),
                        mDialogTime.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                mDialogTime.set(Calendar.SECOND, 0);
                mDialogTime.set(Calendar.MILLISECOND, 0);
                mTaskTime = mDialogTime;
                updateLabel(resId);
                if (editListener != null) {
                    editListener.onEdit();
                }
            }
        }, reviseHour(mDialogTime.get(Calendar.HOUR_OF_DAY)), mDialogTime.get(Calendar.MINUTE), false,
                true);

        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                mDialogTime.set(year, month, day, mDialogTime.get(Calendar.HOUR_OF_DAY),
                        mDialogTime.get(Calendar.MINUTE));
                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(false);
                timePickerDialog.show(getActivity().getSupportFragmentManager(), "TimePickerDialog");
            }
        }, mDialogTime.get(Calendar.YEAR), mDialogTime.get(Calendar.MONTH),
                mDialogTime.get(Calendar.DAY_OF_MONTH), true);
        datePickerDialog.setVibrate(true);
        datePickerDialog.setYearRange(1900, 2050);
        datePickerDialog.setCloseOnSingleTapDay(false);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "DatePickerDialog");
    }

    /**
     * Rejects a start later than the end or an end earlier than the start with a toast, leaving
     * the field and label unchanged; equal times are accepted. With end 11:00, picking start 11:30
     * is refused. A null mTaskTime does nothing.
     */
    public void updateLabel(int resId) {
        if (mTaskTime == null) {
            return;
        }
        Date date = mTaskTime.getTime();
        long time = mTaskTime.getTimeInMillis();
        switch (resId) {
            case R.id.tv_start_time:
                if (endTime != null  && time > endTime) {
                    showToast("开始时间不能迟于截止时间");
                } else {
                    tvStartTime.setText( format.format(date) );
                    this.startTime = time;
                }
                break;
            case R.id.tv_end_time:
                if (startTime != null   && time < startTime) {
                    showToast("截止时间不能早于开始时间");
                } else {
                    tvEndTime.setText( format.format(date) );
                    this.endTime = time;
                }
                break;
        }
    }

    /**
     * Cancels any earlier detail request first. On success, employees without an id take their
     * userId, then the detail is shown, cached and followed by the attachment request.
     */
    private void loadData() {
        if (scheduleTaskDetailRequestResult != null) {
            scheduleTaskDetailRequestResult.cancle();
            scheduleTaskDetailRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf( id));
        if (Common.Module.CALENDAR.getName().equals(moduleFrom) ) {
        	params.put("requestFrom", "calendar");
			
		}
        scheduleTaskDetailRequestResult = HttpRequestProxy.getInstance().request( ScheduleTaskDetail.class,
                R.string.action_get_task_detail, params, new SubRequestCallback<ScheduleTaskDetail>() {
                    @Override
                    public void success(ScheduleTaskDetail entity) {
                        if (entity != null) {
                            List<Employee> employees = entity.getRelUserInfo();
                            if (employees != null) {
                                for (Employee employee : employees) {
                                    if (employee.getId() == null) {
                                        employee.setId( employee.getUserId() );
                                    }
                                }
                            }
                            showDetail( entity );
                            saveOrUpdate( entity );
                            loadAttachment();
                        } else {
                            if (emptyView != null) {
                                emptyView.showError();
                            }
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        if (emptyView != null) {
                            emptyView.showError();
                        }
                        // When the error message reports the task as deleted, the cached copy for
                        // this user is removed as well.
                        if (errorMessage != null && errorMessage.contains("任务已被删除")) {
                            scheduleTaskDao.deleteDataById( getUserId(), id );
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (emptyView != null) {
                            emptyView.showError();
                        }
                    }

                }, new Boolean[] { true } );
    }

    /**
     * Stores the given list as the attachment list, so callers must pass an ArrayList. A null list
     * leaves attachments unchanged and shows zero files and zero pictures.
     */
    private void showAttachment(List<TaskAttachment> attachmentResult) {
        int pictrueSize = 0;
        int fileSize = 0;
        if (attachmentResult != null) {
            attachments = (ArrayList<TaskAttachment>) attachmentResult;
            for (TaskAttachment taskAttachment : attachments) {
                if (FileUtils.isPictrue( taskAttachment.getFileExt() )) {
                    pictrueSize++;
                } else {
                    fileSize++;
                }
            }
        }
        tvAttachment.setText(fileSize + "个[文件]" + "  " + pictrueSize + "张[图片]");
    }

    /**
     * The TypeToken keeps the generic Result<List<TaskAttachment>> type for parsing. Only success
     * switches the empty view to content and sets isLoadSuccess.
     */
    private void loadAttachment() {
        if (taskAttachmentsRequestResult != null) {
            taskAttachmentsRequestResult.cancle();
            taskAttachmentsRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf( id));
        Type type = new TypeToken<Result<List<TaskAttachment>>>() {
        }.getType();
        taskAttachmentsRequestResult = HttpRequestProxy.getInstance().request( type,
                R.string.action_get_task_attachment, params,
                new SubRequestCallback<List<TaskAttachment>>() {
                    @Override
                    public void success(List<TaskAttachment> taskAttachmentResult) {
                        showAttachment( taskAttachmentResult );
                        if (emptyView != null) {
                            emptyView.showContent();
                            isLoadSuccess = true;
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        emptyView.showError();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        emptyView.showError();
                    }
                }, true );
    }

    /**
     * Writes on a plain thread and logs any exception. Both created and updated dates are stamped
     * with the current time, and the parent title is taken from the first parent. For an existing
     * task, the old participant links are deleted before participants other than the manager are
     * re-linked. Removed attachments are then deleted and the returned ones saved.
     */
    private void saveOrUpdate(final ScheduleTaskDetail scheduleTaskDetail) {
        if (scheduleTaskDetail != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        ScheduleTask scheduleTask = scheduleTaskDetail.getEntity();
                        scheduleTask.setUserId(getUserId());
                        scheduleTask.setCreatedDate( DateUtils.getDateTimeString( new Date() ));
                        scheduleTask.setUpdatedDate( DateUtils.getDateTimeString( new Date() ));
                        List<ScheduleTask> parents = scheduleTask.getParents();
                        if (parents != null && parents.size() > 0) {
                            scheduleTask.setParentTitle( parents.get( 0 ).getTitle() );
                        }
                        scheduleTaskDao.saveOrUpdate(scheduleTask);
                        if (id != -1L) {
                            task_empDao.deleteDataByTaskId(scheduleTask.getId());
                        }
                        List<Employee> employees = scheduleTaskDetail.getRelUserInfo();
                        if (employees != null) {
                            for (Employee employee : employees) {
                                Employee emp = employee;
                                Long empid = emp.getId();// 存放下属id
                                Long managerId = scheduleTask.getManagerId();
                                if (empid != null && !empid.equals(managerId)) {
                                    empDao.saveOrUpdate(emp);
                                    ScheduleTask_Employee task_Employee = new ScheduleTask_Employee(
                                            scheduleTask.getId(), empid);
                                    task_empDao.saveOrUpdate(task_Employee);
                                }
                            }
                        }
                        for (String mango_deleteid : deleteIds) {
                            if (mango_deleteid != null) {
                                taskAttachmentDao.deleteDataByMangoDbId(mango_deleteid);
                            }
                        }
                        List<TaskAttachment> attListResultrResult = scheduleTaskDetail.getAttList();
                        if (attListResultrResult != null) {
                            for (TaskAttachment item : attListResultrResult) {
                                taskAttachmentDao.saveOrUpdate(item);
                            }
                        }
                    } catch (Exception e) {
                        logger.error(Utils.getStackTrace(e));
                    }
                }
            }).start();
        }

    }

    /**
     * Does nothing for a null detail or entity. Otherwise copies every server value into both the
     * fields and the labels, so a later save sends what was loaded unless edited.
     */
    protected void showDetail(ScheduleTaskDetail entity) {
        if (entity == null) { return; }
        task = entity.getEntity();
        if (task == null) { return; }
        String title = task.getTitle();
        if (title != null) {
            etTitle.setText(title);
            etTitle.setSelection(title.length());
        }
        String createrName = task.getCreaterName();
        tvCreator.setText(createrName);
        progress = task.getProgress();
        tvStatus.setText(TaskUtils.getStatus(task));
        tvStatus.setTag(progress);
        startTime = task.getStartTime();
        setTime(startTime, R.id.tv_start_time);
        endTime = task.getEndTime();
        setTime(endTime, R.id.tv_end_time);
        priority = task.getPriority();
        showPriority(priority);
        /* 标签*/
        tags = (ArrayList<Tag>) entity.getTags();
        setTagDisplayText(tags);
        
        managerId = task.getManagerId();
        managerName = task.getManagerName();
        tvManager.setText(managerName);

        // Adds the loaded manager to the picker's preselection.
        Employee employee = new Employee();
        employee.setId(managerId);
        employee.setDisplayName(managerName);
        managerList.add(employee);
        /* 关联创建任务的逻辑 ***************************************************************/
        itemid = task.getItemid();
        itemName = task.getItemName();
        this.module = task.getModule();
        	String item_name= task.getItemName();
        	String item_module= task.getModule();
        	// The relation label is replaced only when the server has a name; otherwise the name
        	// passed in the arguments stays.
        	if (StringUtils.hasLength( item_name )) {
        		if ("Customer".equals(item_module)) {
					item_name = "客户: " + item_name;
				}else if ("Contact".equals(item_module)) {
					item_name = "联系人: " + item_name;
				}
        	else if ("Leads".equals(item_module)) {
				item_name = "线索: " + item_name;
			}
        	else if ("Opportunity".equals(item_module)) {
        		item_name = "商机: " + item_name;
			}
        	else if ("MarketActivity".equals( item_module )) {
        		item_name = "活动: " + item_name;
        	}
        	tvRelationBusiness.setText( item_name );
        }
        /***********************************************************************************/
        alertTime = task.getAlertTime();
        if (alertTime != null) {
            tvRemind.setText(getAlertTimeText(alertTime));
        }
        remark = task.getRemark();
        tvRemark.setText(remark);
        // The cached parent title is used unless the server supplies parents, in which case the
        // first parent's title wins.
        String parentTitle = task.getParentTitle();
        String parentText = parentTitle;
        List<ScheduleTask> parents = task.getParents();
        if (parents != null && parents.size() > 0) {
            parentText = parents.get( 0 ).getTitle();
        }
        tvParent.setText(parentText);
        
        dynamic_id = task.getRelDynamic();
        if (dynamic_id == null) {
            llDynamic.setVisibility(View.GONE);
        }

        // A copy, so picker edits do not change the list held by the detail object.
        // participantsOld keeps that original list.
        participants = entity.getRelUserInfo() == null ? null : new ArrayList<Employee>(entity.getRelUserInfo());
        participantsOld = (ArrayList<Employee>) entity.getRelUserInfo();
        if (participants != null) {
            int i = 0;
            StringBuilder builder = new StringBuilder();
            for (Employee emp : participants) {
                builder.append(emp.getDisplayName());
                // The same three-names-then-"..." label as dealtParticipant; returning early here
                // skips nothing, since this is the last step.
                if (i == 2 && participants.size() > 3) {
                    builder.append("...");
                    tvParticipant.setText(builder);
                    return;
                }
                if (i < participants.size() - 1) {
                    builder.append(",");
                }
                i++;
            }
            tvParticipant.setText(builder);
        }
    }

    /**
     * Any value outside 3–6, such as a legacy priority, shows task_old_priority with the bg_field
     * image.
     */
    private void showPriority(int priority2) {
        int priorityText;
        int priorityImg;
        switch (priority2) {
            case 3:
                priorityText = R.string.task_important_urgent;
                priorityImg = R.mipmap.star_red;
                break;
            case 4:
                priorityText = R.string.task_important_unurgent;
                priorityImg = R.mipmap.star_blue;
                break;
            case 5:
                priorityText = R.string.task_unimportant_urgent;
                priorityImg = R.mipmap.star_yellow;
                break;
            case 6:
                priorityText = R.string.task_unimportant_unurgent;
                priorityImg = R.mipmap.star_gray;
                break;
            default:
                priorityText = R.string.task_old_priority;
                priorityImg = R.mipmap.bg_field;
                break;
        }
        tvPriority.setText( getActivity().getString( priorityText ));
        imgPriority.setImageResource(priorityImg);
    }

    /**
     * Inverse of the reminder table, and it sets remind as a side effect. Any value not in the
     * table, including -1, is shown as "at the deadline" and forces the field alertTime to -1: a
     * stored 900000 becomes -1, and the next save sends endTime as the alert. The argument is
     * unboxed and must not be null.
     */
    private String getAlertTimeText(Long alertTime2) {
        if (alertTime2 == 0L) {
            remind = 0;
            return "不提醒";
        } else if (alertTime2 == 300000L) {
            remind = 2;
            return "提前5分钟";
        } else if (alertTime2 == 600000L) {
            remind = 3;
            return "提前10分钟";
        } else if (alertTime2 == 1800000L) {
            remind = 4;
            return "提前30分钟";
        } else if (alertTime2 == 3600000L) {
            remind = 5;
            return "提前1小时";
        } else if (alertTime2 == 7200000L) {
            remind = 6;
            return "提前2小时";
        } else if (alertTime2 == 21600000L) {
            remind = 7;
            return "提前6小时";
        } else if (alertTime2 == 43200000L) {
            remind = 8;
            return "提前12小时";
        } else if (alertTime2 == 86400000L) {
            remind = 9;
            return "提前1天";
        } else if (alertTime2 == 172800000L) {
            remind = 10;
            return "提前2天";
        }
        remind = 1;
        alertTime = -1L;
        return "准时";
    }

    /**
     * Replaces mTaskTime, so the next picker opens at this time. The value then passes the same
     * ordering check as a manual pick. time is unboxed and must not be null.
     */
    private void setTime(Long time, int resId) {
        mTaskTime = Calendar.getInstance();
        mTaskTime.setTimeInMillis(time);
        updateLabel(resId);
    }

    /**
     * Opens the employee picker in single-select ("radio") mode with managerList preselected;
     * dealtManager reads the result.
     */
    private void selectManager() {
        List<Employee> filters = new ArrayList<Employee>();
        Employee emp = new Employee(managerId, managerName, null);
        filters.add(emp);
        Intent intent = new Intent(getActivity(), ContactsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("module", Common.Module.SCHEDULED.getValue());
        if (context != null && context instanceof SearchDataSetAccessible) {
            ((SearchDataSetAccessible) context).clear();
            ((SearchDataSetAccessible) context).setSelectedDataSet(managerList);
        }
        intent.putExtra("radio", true);
        startActivityForResult(intent, CHOOSE_MANAGER);
    }

    /**
     * Each business case parses the id with Long.valueOf, which throws on non-numeric text, and
     * takes the module and name from the result. The parent case stores parentid and rootid, -1
     * when absent. Every case ends with onEdit.
     */
    private void dealtRelation(Intent data,int request) {
        if (data == null) {
            return;
        }
        switch (request) {
            case RELATION_CUSTOMER: {// 关联客户
                String itemid2 = data.getStringExtra( "itemid" );
                if (itemid2 != null) {
                    itemid = Long.valueOf( itemid2 );
                }
                module = data.getStringExtra( "module" );
                itemName = data.getStringExtra( "itemname" );
                tvRelationBusiness.setText( "客户：".concat(itemName) );
                break;
            }
            case RELATION_CONTACT: {// 关联联系人
                String itemid3 = data.getStringExtra( "itemid" );
                if (itemid3 != null) {
                    itemid = Long.valueOf( itemid3 );
                }
                module = data.getStringExtra( "module" );
                itemName = data.getStringExtra( "itemname" );
                tvRelationBusiness.setText( "联系人：".concat(itemName) );
                break;
            }
            case RELATION_OPPORTUNITY: {// 关联商机
            	String itemid3 = data.getStringExtra( "itemid" );
            	if (itemid3 != null) {
            		itemid = Long.valueOf( itemid3 );
            	}
            	itemName = data.getStringExtra( "itemname" );
            	module =  data.getStringExtra( "module" );
            	tvRelationBusiness.setText( "商机：".concat(itemName) );
            	break;
            }
            case RELATION_TRAIL: {// 关联线索
                String itemid3 = data.getStringExtra("itemid");
                if (itemid3 != null) {
                    itemid = Long.valueOf(itemid3);
                }
                itemName = data.getStringExtra("itemname");
                module = data.getStringExtra("module");
                tvRelationBusiness.setText("线索：".concat(itemName));
                break;
            }
            case RELATION_PARENT: {// 关联父任务
                parentid = data.getLongExtra( "id", -1L);
                rootid = data.getLongExtra( "rootid", -1L);
                String title = data.getStringExtra( "title" );
                tvParent.setText( title );
                break;
            }
        }
        if (editListener != null) {
            editListener.onEdit();
        }
    }

    /**
     * Delegates the permission check and the request to TaskUtils. Success shows a toast and
     * closes the activity; an error shows the no-permission message.
     */
    public void deleteTask() {
        final FragmentActivity activity = getActivity();
        TaskUtils.deleteTask( activity, task, employeeId, new TaskUtils.OperationListener() {
            @Override
            public void onSuccess() {
                if (activity != null) {
                    showToast(R.string.common_delete_success);
                    activity.finish();
                }
            }

            @Override
            public void onError() {
                Utils.showToast( R.string.task_delete_no_permission );
            }
        }, module );
    }

    /**
     * The child inherits this task's root, title and deadline, with this task as parent. The alert
     * is passed only when isAlert is "Y", otherwise 0. Nothing happens until a task is loaded.
     */
    public void createChildTask(int requestCode) {
        if (task !=null) {
            Long alertTime2 = 0L;
            if ("Y".equals(task.getIsAlert())) {
                alertTime2 = task.getAlertTime();
            }
            // 创建任务参数
            Intent intent = new Intent(getActivity(), TaskCreateActivity.class);
            intent.putExtra("rootid", task.getRootid());
            intent.putExtra("parentid", task.getId());
            intent.putExtra("title", task.getTitle());
            intent.putExtra("alertTime", alertTime2);
            intent.putExtra("endTime", task.getEndTime());
            getActivity().startActivityForResult( intent, requestCode );
        }
    }

    /**
     * Prefers the local file path and otherwise builds the server image URL from the file id.
     * Items with neither are skipped; a null list returns null.
     */
    private String[] getUriArray(List<TaskAttachment> ls) {
        if (ls != null) {
            List<String> uris = new ArrayList<String>();
            for (TaskAttachment taskAttachment : ls) {
                String filePath = taskAttachment.getFilePath();
                String mongodbFileId = taskAttachment.getMongodbFileId();
                if (StringUtils.hasLength(filePath)) {
                    uris.add(filePath);
                } else if (StringUtils.hasLength(mongodbFileId)){
                    uris.add(String.format( Config.getAction(R.string.request_image_url), mongodbFileId) );
                }
            }
            return uris.toArray(new String[0]);
        }
        return null;
    }

    /**
     * Cancels the detail, attachment and save requests whenever the fragment stops.
     */
    @Override
    public void onStop() {
        if (scheduleTaskDetailRequestResult != null) {
            scheduleTaskDetailRequestResult.cancle();
            scheduleTaskDetailRequestResult = null;
        }
        if (taskAttachmentsRequestResult != null) {
            taskAttachmentsRequestResult.cancle();
            taskAttachmentsRequestResult = null;
        }
        cancelSaveTask();
        super.onStop();
    }

	/**
	 * Layout inflated for this fragment; it must contain every id that findView looks up.
	 */
	@Override
	protected int getLayoutResID() {
		return R.layout.task_detail;
	}

	/**
	 * Maps the related module to an event name; Customer_Highsea and Customer share one name, and
	 * an empty or missing module returns at once.
	 */
	private void countCreatTask(String module) {
        if (!StringUtils.hasLength(module)) {
			return;
		}
		String eventName="";
        switch (module) {
        case "Customer_Highsea":
        case "Customer":
        	eventName="b_createCustomerTask";
        	break;
        case "Opportunity":
        	eventName="c_createBusinessOpportunitiesForTheTask";
        	break;
        case "Leads":
        	eventName="a_createLeadsTast";
        	break;
        }
        StringUtils.hasLength(eventName);
	}
	private int reviseMinute(int minute) {
		return minute;
	}
	/**
	 * Swaps 0 and 12 and leaves every other hour unchanged, so applying it twice restores the
	 * input: 0 → 12 → 0.
	 */
	private int reviseHour(int hour) {
		if (hour == 0) {
			return 12;
		} else if(hour == 12){
			return 0;
		}
		return hour;
	}
}
