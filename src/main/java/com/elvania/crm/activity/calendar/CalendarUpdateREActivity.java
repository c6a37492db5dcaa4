/*
 * Runs the screen for creating or editing one schedule entry. create() and update() start it with
 * intent extras, findView reads them and fills default times and reminder through initCreateData,
 * then loadData overlays any passed Schedlues through showData. Each field row opens a picker or a
 * sub-screen, and their results come back through callbacks or onActivityResult into shared fields
 * such as startTime, endTime, reeatEndTime, participants and attachments. Saving passes
 * onTvRightNextClick's checks, then SaveTask uploads attachments on a worker thread, builds the
 * request map and sends it through uploadToServer, after a confirmation dialog for an existing
 * repeating entry. A successful save or delete hands the Schedlues back with RESULT_OK and
 * finishes.
 */
package com.elvania.crm.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sytalin.saas.icrm.R;
import com.netease.notification.FileUploaded;
import com.google.gson.Gson;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.elvania.crm.activity.BusinessSearchActivity;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.task.TaskAttachmentActivity;
import com.elvania.crm.activity.task.TaskCommentActivity;
import com.elvania.crm.activity.task.TaskDetailActivity;
import com.elvania.crm.activity.task.TaskLogActivity;
import com.elvania.crm.activity.task.TaskRemarkActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.QiniuUploadResult;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.schedule.Prarams;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.ShSwitchView;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.mime.TypedString;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;

public class CalendarUpdateREActivity extends CommonActivity implements View.OnClickListener, SearchDataSetAccessible<Employee>, ShSwitchView.OnSwitchStateChangeListener {
    /**
     * Message codes handled by myHandler: RED marks an empty title, GRAY restores the normal
     * border. Together with SHOW_EDIT_DIALOG (2) they must stay distinct, because handleMessage
     * switches on msg.what alone.
     */
    private static final int BACKGROUND_GRAY = 1;
    private static final int BACKGROUND_RED = 0;
    /**
     * Passed as the "type" extra. getLayoutResID picks the new-entry layout only for CALENDAR_ADD,
     * and setRightBtnState switches the screen into edit mode only for CALENDAR_UPDATE; any other
     * value, such as the default 0, gets the edit layout without either setup.
     */
    public static final int CALENDAR_ADD = 1;//创建日程
    public static final int CALENDAR_UPDATE = 2;//编辑日程

    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    private RelativeLayout llAllDay;

    /**
     * Request code for the READ_CALENDAR/WRITE_CALENDAR request; onRequestPermissionsResult reacts
     * only when it gets this code back.
     */
    private static final int READ_AND_WRITE_CALENDAR_REQ = 9999;
    private ShSwitchView toggleWholeDay;
    private ShSwitchView toggleSync;
    private Activity context;

    // 日程标题
    protected TextView tvTitle;
    private TextView deleteTv;
    /**
     * Handler code used by SaveTask to ask the UI thread for the repeating-entry confirmation;
     * arg1 carries the action resource id and obj the request map.
     */
    private static final int SHOW_EDIT_DIALOG = 2;

    protected TextView tvStartTime;
    protected TextView tvEndTime;
    protected TextView openRangeDescTv;

    /**
     * “提醒”标签
     */
    protected TextView tvRemind;
    protected TextView tvParticipant;
    protected TextView tvRelation;
    protected TextView tvRepeat;
    protected TextView tvEndRepeat;
    protected TextView tvType;
    /**
     * 日程标签 布局
     */
    private LinearLayout llTagArea;
    protected TextView tvRemark;
    protected TextView tvAttachment;
    // 创建人
    protected TextView tvCreate;
    // 负责人
    protected TextView tvInCharge;
    // 可见范围
    protected TextView tvLimit;

    // 开始时间
    protected LinearLayout llStartTime;
    // 结束时间
    protected LinearLayout llEnd_time;
    // 提醒
    protected LinearLayout llRemind;
    // 参与人
    protected LinearLayout llParticipant;
    // 关联
    protected LinearLayout llRelationBusiness;
    // 重复
    protected LinearLayout llRepeat;
    // 结束重复
    protected LinearLayout llEndRepeat;
    // 备注
    protected LinearLayout llRemark;
    // 附件
    protected LinearLayout llAttachment;
    //评论
    protected LinearLayout llComment;
    //操作日志
    protected LinearLayout llLog;
    // 日程分类
    protected LinearLayout llType;
    // 负责人
    protected LinearLayout llInCharge;
    // 创建人
    protected LinearLayout llCreate;
    // 可见范围
    protected LinearLayout llLimit;
    protected LinearLayout titleLayout;

    private LinearLayout rightMenu;

    // 事件发生时间
    private Calendar mTaskTime;
    // 编辑时间框的时间
    Calendar tempCalendar;

    private LinearLayout lLayoutMoreItems;
    private LinearLayout lLayoutShowOrHide;
    private ImageView iVShowArrow;
    private TextView tVShowOrHide;

    // 全天的开关
    private String isWholeDay = "N";
    //原始日程数据
    private Schedlues mSchedlue;
    private String strStartTime;
    private String strEndTime;
    // 是否提醒
    private String alert = "Y";
    // 提醒的时间
    private long alertTime = -2L;
    // 是否存在重复日程
    private int isPolling;
    /**
     * Set from outside through setEditListener; every user edit that reaches onEdit checks it for
     * null first, and it is also handed to the reminder picker.
     */
    private TaskDetailActivity.TaskEditListener editListener;
    /**
     * Request code for the title editor; its result only replaces the title text and realigns it.
     */
    private final int REQUEST_CODE_TITLE_EDIT = 13;
    /**
     * Read from the "type" extra in getLayoutResID and again in findView, so both see the same
     * mode.
     */
    private int calenderType = 0;

    /**
     * Request codes for the pickers and sub-screens. onActivityResult tells results apart by these
     * values plus the literal 60003 for tags, so none may repeat.
     */
    private final int CHOOSE_MANAGER = 11;//责任人
    private final int CHOOSE_PARTICIPANT = 1;//参与人
    private final int RELATION_CUSTOMER = 2;
    private final int RELATION_PARENT = 4;
    private final int SHOW_ATTACHMENT = 5;
    private final int SHOW_REMARK = 6;
    private final int OPEN_RANGE_RESULT = 14;

    /**
     * itemId is the related customer id as a string, from the intent or the customer search
     * result; saveToServer sends it only when it is not null, "null" or empty and parses it with
     * Long.valueOf, so it must be numeric.
     */
    private String itemId = "", itemName = "", remark = "";
    /**
     * managerId defaults to employeeId when no "manageID" extra is given; createTime is 0 when the
     * extra is missing, as with update().
     */
    private Long itemid, managerId, parentid, createTime;
    /**
     * isEdit is true only in CALENDAR_UPDATE mode and picks the update action in saveToServer.
     * isDetail mirrors the last showData argument; when true, saveToServer checks edit_isPolling
     * before sending.
     */
    private boolean isEdit = false, isDetail = false;
    /**
     * Owner id as text; filled from the loaded entry, and if still empty at save time it becomes
     * the current user id.
     */
    private String ownerId = "";
    private String module;
    private String title = "";
    // 日程开始时间，结束时间
    private Long startTime, endTime, reeatEndTime = 0L;
    //时间选择框的时间
    private Calendar mDialogTime;
    /**
     * Repeat flag of the entry as loaded, recorded only when showData runs with isDetail true; 1
     * routes the save through the confirmation dialog.
     */
    private int edit_isPolling;
    // 是否同步到日历
    private boolean syscLocal;


    /**
     * 是否有权限删除
     */
    private boolean deletePerm;
    /**
     * Display name shown in the in-charge row and copied onto the saved Schedlues along with
     * managerId.
     */
    private String managerName = "";
    private Long UserId;
    /**
     * Selected tags, shown as chips by setTagDisplayText and sent with only id and color by
     * saveToServer.
     */
    protected ArrayList<CalendarType> calendarTags;
    /**
     * Timed labels use this 16-character pattern. The whole-day switch relies on the first 10
     * characters being the date and the rest being the " HH:mm" tail.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Date-only pattern for whole-day labels and the repeat end label.
     */
    private SimpleDateFormat wholeDayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * 是否开放
     */
    private int isOpen = 1;
    /**
     * 参与人集合
     */
    private ArrayList<Employee> participants = new ArrayList<Employee>();
    /**
     * 可见范围 查看范围
     */
    private ArrayList<Employee> openRangeList = new ArrayList<Employee>();
    /**
     * Attachment list shown in the attachment row, passed to and replaced by
     * TaskAttachmentActivity, and handed to the model for upload when saving.
     */
    private ArrayList<TaskAttachment> attachments = new ArrayList<>();
    /**
     * 责任人
     */
    private ArrayList<Employee> managerList = new ArrayList<Employee>();

    /**
     * File records that end up in the request's "files" entry. showData loads them,
     * removeFilesUpload and saveToServer drop deleted ones, and saveToServer appends freshly
     * uploaded ones.
     */
    private List<FileUploadEntity> filesUpload = new ArrayList<>();

    /**
     * Image compression choice returned by the attachment screen and passed to the model when
     * preparing uploads; it stays null until that screen returns.
     */
    private Common.ImageCompressibility compressibility;
    /**
     * Created in findView on the UI thread, so its messages are handled there even when SaveTask
     * posts them from the worker thread.
     */
    private Handler myHandler;


    /**
     * Model that supplies the pickers, repeat and reminder texts, time parsing, the start/end
     * consistency check and upload preparation.
     */
    private CalendarDetailModel mCalendarModel;

    /**
     * pollingStr is the repeat label text, always sent as "polling_str"; pollingType is the
     * model's code for the chosen repeat rule and is sent only for repeating entries.
     */
    private String pollingStr = "";
    private int pollingType;
    /**
     * Current save task; onCancelled clears it, and cancelSaveTask ignores a null value.
     */
    private SaveTask saveTask;
    /**
     * 当前请求是否正在处理
     */
    private boolean requesting;

    /**
     * Ids of attachments removed on the attachment screen. It starts empty and is replaced by that
     * screen's "deleteIds" result, and saveToServer drops files whose url matches an entry.
     */
    private ArrayList<String> deleteIds = new ArrayList<String>();
    /**
     * Becomes true once calendar permission has been granted by either callback path; from then on
     * the sync switch sets syscLocal directly.
     */
    private boolean isPrivileged = false;
    /**
     * Taken from the passed entry's id, so it is null in create mode; isCreate reports that and
     * saveToServer sends it as "id" when present.
     */
    private Long calendarId;
    // 切换全天前的时分，用于恢复
    private String startHourMinute = " 00:00";
    /**
     * startHourMinute and endHourMinute keep the " HH:mm" tail, leading space included, cut off
     * when whole day is switched on, and re-appended when it is switched off. Before any cut they
     * give 00:00 and 23:59.
     */
    private String endHourMinute = " 23:59";

    /**
     * Asks for both calendar permissions through PermissionUtils. A grant marks the activity
     * privileged and makes syscLocal follow the switch state passed in; a denial or a cancel turns
     * the sync switch back off, which leaves syscLocal unchanged.
     */
    private void requestPermissions(final boolean isChecked) {
        String[] perms = new String[]{READ_CALENDAR, WRITE_CALENDAR};
        PermissionUtils.getInstance().performRequestPermissions(CalendarUpdateREActivity.this, getString(R.string.permission_desc), perms, READ_AND_WRITE_CALENDAR_REQ,
                new PermissionsResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        //已授权进行下一部操作  这里调用逻辑处理方法
                        isPrivileged = true;
                        syscLocal = isChecked;
                    }

                    @Override
                    public void onPermissionDenied() {
                        //拒绝授权做拒绝授权逻辑处理
                        toggleSync.setOn(false);
                    }
                }, new PermissionCancel() {
                    @Override
                    public void cancelCallback() {
                        toggleSync.setOn(false);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // System path for the same request. Only the first entry of grantResults is checked, and
        // an empty array, as with a cancelled request, counts as denial.
        switch (requestCode) {
            case READ_AND_WRITE_CALENDAR_REQ: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                    isPrivileged = true;
                    // Here syscLocal follows the switch as it is now, not the state it had when
                    // the request started.
                    syscLocal = toggleSync.isOn();
                } else {
                    // permission denied
                    toggleSync.setOn(false);
                }
                return;
            }
        }
    }

    public void setEditListener(TaskDetailActivity.TaskEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Opens the screen in add mode. "createTime" gives the day used for the default times,
     * "manageID" and "displayName" the preset person in charge; the caller receives the result
     * under requestCode.
     */
    public static void create(Activity context, int requestCode, String projectid, String projectName, Long addtime, Long manageId, String manageName) {

        Intent intent = new Intent(context, CalendarUpdateREActivity.class);
        intent.putExtra("type", CALENDAR_ADD);
        intent.putExtra("itemId", projectid);
        intent.putExtra("itemName", projectName);
        intent.putExtra("createTime", addtime);
        intent.putExtra("manageID",manageId);
        intent.putExtra("displayName",manageName);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     *
     * @param context
     * @param requestCode
     * @param schedlueId
     * @param schedlueName
     * @param mSchedlue
     * @param deletePerm true-有权限删除  false-无权限删除
     */

    public static void update(Activity context, int requestCode, String schedlueId, String schedlueName, Schedlues mSchedlue, boolean deletePerm) {
        // Opens the screen in edit mode with the entry itself as a Serializable extra. No
        // "createTime" or "manageID" is put, so findView sees 0 and employeeId, and showData then
        // replaces the defaults with the entry's values.
        Intent intent = new Intent(context, CalendarUpdateREActivity.class);
        intent.putExtra("type", CALENDAR_UPDATE);
        intent.putExtra("itemId", schedlueId);
        intent.putExtra("schedlue", mSchedlue);
        intent.putExtra("itemName",schedlueName);
        intent.putExtra("canDelete",deletePerm);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResID() {
        // The mode is read before the layout is chosen, because add and edit use different
        // layouts.
        calenderType = getIntent().getIntExtra("type",0);
        if (calenderType == CALENDAR_ADD) {
            return R.layout.calendar_update_new;
        }
        return R.layout.calendar_update_edit;
    }

    @Override
    protected void findView() {
        // Order matters: the extras must be read before initCreateData uses createTime and
        // managerName, loadData then overwrites those defaults with the entry, and
        // setRightBtnState runs last so its title wins over the ones set at 362 and by showTitle.
        super.findView();
        setTvLeft(0,R.mipmap.common_back);
        mCalendarModel = new CalendarDetailModel(this);
        context = this;
        calenderType = getIntent().getIntExtra("type",0);
        itemId = getIntent().getStringExtra("itemId");//客户Id
        itemName = getIntent().getStringExtra("itemName");
        mSchedlue = (Schedlues) getIntent().getSerializableExtra("schedlue");
        createTime = getIntent().getLongExtra("createTime",0);
        deletePerm=getIntent().getBooleanExtra("canDelete",false);

        // Falls back to employeeId when the extra is absent, so saveToServer sends a manager
        // unless that id is null or 0.
        managerId = getIntent().getLongExtra("manageID",employeeId);
        managerName = getIntent().getStringExtra("displayName");
        // Only an entry passed by update() gives calendarId a value, which is what isCreate and
        // the "id" parameter depend on.
        if (mSchedlue != null) {
            calendarId = mSchedlue.getId();
        }
        topbarTitle.setText("创建日程");
        rightMenu = (LinearLayout) findViewById(R.id.taskDetailRightMenu);

        titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
        // 开始日期
        llStartTime = (LinearLayout) findViewById(R.id.ll_start_time);
        llEnd_time = (LinearLayout) findViewById(R.id.ll_end_time);
        llRemind = (LinearLayout) findViewById(R.id.ll_remind);
        llParticipant = (LinearLayout) findViewById(R.id.ll_participant);
        llRelationBusiness = (LinearLayout) findViewById(R.id.ll_relation_item);
        llRepeat = (LinearLayout) findViewById(R.id.ll_repeat);
        llEndRepeat = (LinearLayout) findViewById(R.id.ll_endRepeat);
        llRemark = (LinearLayout) findViewById(R.id.ll_remark);
        llAttachment = (LinearLayout) findViewById(R.id.ll_attachment);
        llComment = (LinearLayout) findViewById(R.id.ll_comment);
        llLog = (LinearLayout) findViewById(R.id.ll_log);
        llType = (LinearLayout) findViewById(R.id.ll_type);
        llInCharge = (LinearLayout) findViewById(R.id.ll_inCharge_item);
        llCreate = (LinearLayout) findViewById(R.id.ll_create);
        llLimit = (LinearLayout) findViewById(R.id.ll_limit);
        llTagArea = findViewById(R.id.ll_tag_area);
        llAllDay = (RelativeLayout) findViewById(R.id.allDayLayout);
        tvTitle = (TextView) findViewById(R.id.et_title);

        toggleWholeDay = (ShSwitchView) findViewById(R.id.toggle_wholeDay);
        toggleSync = (ShSwitchView) findViewById(R.id.toggle_sync);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvRemind = (TextView) findViewById(R.id.tv_remind);
        tvParticipant = (TextView) findViewById(R.id.tv_participant);
        tvRelation = (TextView) findViewById(R.id.tv_relation_business);
        tvRepeat = (TextView) findViewById(R.id.tv_repeat);
        tvEndRepeat = (TextView) findViewById(R.id.tv_endRepeat);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        tvAttachment = (TextView) findViewById(R.id.tv_attachment);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvInCharge = (TextView) findViewById(R.id.tv_in_charge);
        tvCreate = (TextView) findViewById(R.id.tv_create);
        tvLimit = (TextView) findViewById(R.id.tv_limit);
        openRangeDescTv = (TextView) findViewById(R.id.open_range_desc_tv);
        deleteTv=findViewById(R.id.deleteTv);
        // Hidden by default; setListener decides whether it reacts to taps, depending on
        // deletePerm.
        deleteTv.setVisibility(View.GONE);
        lLayoutShowOrHide = findViewById(R.id.ll_show_or_hide);
        tVShowOrHide = findViewById(R.id.tv_show_or_hide);
        iVShowArrow = findViewById(R.id.iv_show_arrow);
        lLayoutMoreItems = findViewById(R.id.ll_items_more);

        calendarTags = new ArrayList<>();

        UserId = DataUtils.getUserId();
        initHandler();
        // Runs before loadData so create mode gets its defaults; in edit mode showData overwrites
        // most of them.
        initCreateData();
        loadData();
        setRightBtnState();
    }

    private void initHandler() {
        // A no-argument Handler binds to the current thread's looper, which is the UI thread here,
        // so the dialogs and background changes below run there.
        myHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 不合法的界面
                    case BACKGROUND_RED:
                        showToast("请输入内容");
                        titleLayout.setBackgroundResource(R.drawable.calendar_red_underline);
                        break;
                    // 当出现不合法的时候回复，便于重建
                    case BACKGROUND_GRAY:
                        titleLayout.setBackgroundResource(R.drawable.mail_send_linearlayout_border);
                        break;
                    case SHOW_EDIT_DIALOG:
                        // arg1 and obj are filled by saveToServer with the save or update action
                        // id and the "data" parameter map.
                        int httpAction = msg.arg1;
                        Map<String, Object> paramsMap = (Map<String, Object>) msg.obj;
                        showEditPollingDialog(httpAction, paramsMap);
                        break;
                }
            }
        };
    }
    //初始化默认创建数据
    private void initCreateData() {
        // Sets the defaults for a new entry: no repeat, a 15-minute reminder, a one-hour slot and
        // the preset person in charge and customer.
        llEndRepeat.setVisibility(View.GONE);
        // Worked example: with createTime on some day and the clock at 14:37, the start becomes
        // that day 14:37:00.000 and the end 15:37. In update mode createTime is 0, so the day
        // comes from epoch millisecond 0 until showData overwrites it.
        Calendar targetCalendar = getCalendarFromTimeInMillis(createTime);
        //开始时间获取当前时间
        this.startTime = targetCalendar.getTimeInMillis();
        // mTaskTime is the same Calendar object as targetCalendar, so after the add below it holds
        // the end time, not the start.
        mTaskTime = targetCalendar;
        //结束时间默认当前时间加1小时
        targetCalendar.add(Calendar.HOUR_OF_DAY,1);
        this.endTime = targetCalendar.getTimeInMillis();
        tvStartTime.setText(DateUtils.getDateString(new Date(startTime), "yyyy-MM-dd HH:mm"));
        tvEndTime.setText(DateUtils.getDateString(new Date(endTime), "yyyy-MM-dd HH:mm"));
        //重复 默认不重复
        pollingStr = "不重复";
        tvRepeat.setText(pollingStr);
        //提醒 默认提前15分钟提醒
        alert = "Y";
        // Alert delay is in minutes per the comment above; -1 means no alert and values below -1
        // are replaced by a default in showData.
        alertTime = 15;
        tvRemind.setText(getAlertTimeStr(alertTime));
        //责任人
        tvInCharge.setText(managerName);
        //关联客户  传递过来的客户ID以及客户名称
        if (StringUtils.hasLength(itemName)) {
            // The relation label always carries the "客户:" prefix; uploadToServer strips that
            // prefix again to recover the name.
            tvRelation.setText("客户".concat(":").concat(itemName));
        } else {
            tvRelation.setText("");
        }
    }
    /**
     * Keeps the date of timeInMillis but takes hour and minute from the current clock and zeroes
     * seconds and milliseconds; for example a value at 09:05:12 on some day, called at 16:40,
     * gives that day at 16:40:00.000.
     */
    private Calendar getCalendarFromTimeInMillis(long timeInMillis) {
        //默认当前时间
        Calendar mCalendar = Calendar.getInstance();
        //获取到自变量日期
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(timeInMillis);
        //日期取自变量，小时和分钟取当前时间
        targetCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.get(Calendar.HOUR_OF_DAY));
        targetCalendar.set(Calendar.MINUTE, mCalendar.get(Calendar.MINUTE));
        targetCalendar.set(Calendar.SECOND,0);
        targetCalendar.set(Calendar.MILLISECOND,0);
        return targetCalendar;
    }

    /**
     * Copies an entry into the form and fields. Each group of fields has its own try/catch, so a
     * failure in one group, such as a missing participant list, leaves the following groups still
     * filled. With isDetail true the entry is also kept as the original and its repeat flag saved
     * in edit_isPolling.
     */
    protected void showData(Schedlues event, boolean isDetail) {
        if (event == null) return;
        this.isDetail = isDetail;
        if (isDetail) {
            // 保存原始事件
            mSchedlue = event;
            edit_isPolling = event.getIs_polling();
        }

        if (event != null) {
            // 日程标题
            String title = event.getTitle();
            tvTitle.setText(title);
            // 日程的拥有者
            ownerId = event.getOwnerId() + "";
            // 是否为全天事件
            isWholeDay = event.getAllDay();
            // Only the exact value "Y" counts as whole day; null or any other value gives a timed
            // entry.
            boolean wholeDay = "Y".equals(isWholeDay);
            try {
                toggleWholeDay.setOn(wholeDay);
                //日程开始时间
                startTime = event.getStartTime();
                // 日程结束时间
                endTime = event.getEndTime();
                if (startTime != null) {
                    // A fresh Calendar replaces mTaskTime so that later picker edits start from
                    // the entry's start.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startTime);
                    mTaskTime = calendar;
                }
                if (wholeDay) {
                    tvStartTime.setText(DateUtils.getDateString(new Date(startTime), "yyyy-MM-dd"));
                    if (endTime != null) {
                        tvEndTime.setText(DateUtils.getDateString(new Date(endTime), "yyyy-MM-dd"));
                    }
                } else {
                    tvStartTime.setText(DateUtils.getDateString(new Date(startTime), "yyyy-MM-dd HH:mm"));
                    if (endTime != null) {
                        tvEndTime.setText(DateUtils.getDateString(new Date(endTime), "yyyy-MM-dd HH:mm"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 是否存在重复日程
            try {
                isPolling = event.is_polling;
                // For a repeating entry the end-repeat row is shown; a missing or -1 end is
                // normalized to -1 on the entry itself, which both the label and later checks read
                // as never ending.
                if (isPolling == 1) {
                    llEndRepeat.setVisibility(View.VISIBLE);
                    //重复结束的时间
                    reeatEndTime = event.getPolling_end_time();
                    if (reeatEndTime == null || reeatEndTime == -1) {
                        tvEndRepeat.setText("永不结束");
                        event.setPolling_end_time((long) -1);
                    } else {
                        tvEndRepeat.setText(DateUtils.getDateString(new Date(reeatEndTime), "yyyy-MM-dd") + "结束");
                    }
                    //重复的类型
                    pollingType = event.getPolling_type();
                    // The model turns the stored repeat code back into the label text, which is
                    // sent again as polling_str on save.
                    pollingStr = mCalendarModel.getPollintStr(pollingType);
                    tvRepeat.setText(pollingStr);
                }else {
                    llEndRepeat.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 关于负责人
            managerName = event.getManager_name();
            try {
                //日程创建人名称
                String ownerName = event.getOwnerName();
                tvCreate.setText(ownerName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Participants are rebuilt from the entry; names are joined with commas and the
                // last comma is cut, so "A,B," becomes "A,B".
                List<SchedluesInfo> participant = event.getParticipant();
                participants = new ArrayList<Employee>();
                StringBuffer sb = new StringBuffer();
                for (SchedluesInfo newParticipant : participant) {
                    Employee employee = new Employee();
                    employee.setId(newParticipant.getUser_Id());
                    employee.setDisplayName(newParticipant.getUserName());
                    participants.add(employee);
                    sb.append(newParticipant.getUserName());
                    sb.append(",");
                }
                String listName = "";
                if (sb.length() > 0) {
                    listName = sb.substring(0, sb.length() - 1).toString();
                }
                tvInCharge.setText(managerName);
                tvParticipant.setText(listName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //责任人id
            try {
                // The loaded manager is appended to managerList, which is passed to the manager
                // picker as its current selection.
                managerId = event.getManager_id();
                if (managerId!=null){
                    Employee employee = new Employee();
                    employee.setId(managerId);
                    employee.setDisplayName(managerName);
                    managerList.add(employee);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //客户ID
            itemid = event.getItemId();

            // module and itemName are read from the entry; saveToServer sends module as the
            // customer module name regardless of this value.
            module = event.getModule();
            itemName = event.getItemName();
            if (itemName != null) {
                tvRelation.setText("客户".concat(":").concat(itemName));
            } else {
                tvRelation.setText("");
            }
            //提醒字段
            try {
                alert = event.alert;
                // A missing delay becomes -1 (no alert). A value below -1 gets the default for the
                // entry kind: 1440 minutes for whole day, 15 otherwise; for example -2 on a timed
                // entry becomes 15.
                alertTime = event.getAlertDelay() == null ? -1 : event.getAlertDelay();
                if (alertTime < -1) {
                    alertTime = wholeDay ? 1440 : 15;
                }
                tvRemind.setText(getAlertTimeStr(alertTime));
            } catch (Exception e) {
                e.printStackTrace();
            }

            //备注
            remark = event.getRemark();
            if (remark != null) {
                tvRemark.setText(remark);
            }

            //可见范围
            try {
                List<SchedluesInfo> open_range = event.getOpenRange();
                StringBuffer sb = new StringBuffer();
                openRangeList = new ArrayList<>();
                if (open_range != null && open_range.size() > 0) {
                    for (SchedluesInfo info : open_range) {
                        Employee employee = new Employee();
                        employee.setId(info.getUser_Id());
                        employee.setDisplayName(info.getUserName());
                        openRangeList.add(employee);
                        sb.append(info.getUserName());
                        sb.append(",");
                    }
                }
                //显示可见人员姓名
                String listName = "";
                if (sb.length() > 0) {
                    listName = sb.substring(0, sb.length() - 1);
                }
                tvLimit.setText(listName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //日程分类 //日程标签数据
            try {
                calendarTags = event.getTag_list();
                if (calendarTags != null && calendarTags.size() > 0) {
                    setTagDisplayText(calendarTags);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored files are kept in filesUpload for resending and also turned into
            // TaskAttachment items for display. A record without a url uses its file name, and a
            // value without "http" gets a fixed base address in front.
            filesUpload = event.getFiles();
            if (filesUpload == null) {
                filesUpload = new ArrayList<>();
            }
            if(filesUpload!=null&&filesUpload.size()>0){
                for (FileUploadEntity file : filesUpload){
                    TaskAttachment entity = new TaskAttachment();
                    String fileUrl = file.getFile_url();
                    if (fileUrl == null) {
                        fileUrl = file.getFile_name();
                    }
                    if (!fileUrl.contains("http")) {
                        fileUrl = "http://cdn.example/" + fileUrl;
                    }
                    entity.setFileName(file.getFile_name());
                    entity.setFileSize(file.getFile_size());
                    entity.setCreatedDate(file.getCreatedDate()+"");
                    entity.setFileUrl(fileUrl);
                    // The full url doubles as the attachment id, which is what later comes back in
                    // deleteIds and is matched against file_url.
                    entity.setMongodbFileId(fileUrl);
                    entity.setFileExt(FileUtils.getExtension(fileUrl));
                    attachments.add(entity);
                }
                showAttachment(attachments);
            }
        }

    }

    /**
     * Takes the model's reminder text; for a timed entry a text containing "(9:00)" loses its last
     * six characters, which removes that suffix when the text ends with it.
     */
    private String getAlertTimeStr(long _alertTime) {
        String alertTime = mCalendarModel.getAlertTimeText(_alertTime);
        if (!"Y".equals(isWholeDay)) {
            if (alertTime.contains("(9:00)")) {
                alertTime = alertTime.substring(0, alertTime.length() - 6);
            }
        }
        return alertTime;
    }

    protected void loadData() {
        // showTitle(true) sets an interim title; setRightBtnState, run after this in findView,
        // sets the final one for both modes.
        showTitle(true);
        if(mSchedlue!=null){
            showData(mSchedlue, false);
        }
    }
    /**
     * Edit mode shows the visibility row and its hint, right-aligns title and remark, and hides
     * the comment, log and sync rows; add mode only sets the title and the save button.
     */
    private void setRightBtnState() {
        if (calenderType == CALENDAR_ADD) {
            getTopbarTitle().setText("新建日程");
            setTvRightNextText(R.string.common_save);
            isEdit = false;
        } else if (calenderType == CALENDAR_UPDATE) {
            getTopbarTitle().setText("编辑日程");
            setTvRightNextText(R.string.common_save);
            llLimit.setVisibility(View.VISIBLE);
            openRangeDescTv.setVisibility(View.VISIBLE);
            tvTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tvRemark.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            llComment.setVisibility(View.GONE);
            llLog.setVisibility(View.GONE);
            findViewById(R.id.rl_sysn).setVisibility(View.GONE);
            isEdit = true;
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Both switches share this activity as listener; onSwitchStateChange tells them apart by
        // view id.
        toggleWholeDay.setOnSwitchStateChangeListener(this);
        toggleSync.setOnSwitchStateChangeListener(this);
        // 标题
        titleLayout.setOnClickListener(this);
        // 开始时间
        llStartTime.setOnClickListener(this);
        llEnd_time.setOnClickListener(this);
        // 提醒
        llRemind.setOnClickListener(this);
        // 选择参与人
        llParticipant.setOnClickListener(this);
        // 关联客户
        llRelationBusiness.setOnClickListener(this);
        // 重复
        llRepeat.setOnClickListener(this);
        llEndRepeat.setOnClickListener(this);
        llRemark.setOnClickListener(this);
        llAttachment.setOnClickListener(this);
        llType.setOnClickListener(this);
        llInCharge.setOnClickListener(this);
        llLimit.setOnClickListener(this);
        llLog.setOnClickListener(this);
        llComment.setOnClickListener(this);
        // Without delete permission the delete label gets no click handler and a gray background.
        if (deletePerm){
            deleteTv.setOnClickListener(this);
        }else {
            deleteTv.setOnClickListener(null);
            deleteTv.setBackgroundColor(Color.parseColor("#d9d9d9"));
        }
        // The show-more toggle is wired only when the layout contains the extra-items container.
        if (lLayoutMoreItems != null) {
            lLayoutShowOrHide.setOnClickListener(this);
        }
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        onBackPressed();
    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        //提交
        //确认title不为空
        title = tvTitle.getText().toString().trim();
        if (title.length() == 0) {
            // The title check is posted through myHandler, which also shows the "please enter
            // content" toast and marks the title row red.
            myHandler.obtainMessage(BACKGROUND_RED).sendToTarget();
            return;
        } else {
            myHandler.obtainMessage(BACKGROUND_GRAY).sendToTarget();
            // Both null and 0 count as no start, because clearing a time elsewhere writes 0L
            // rather than null; the end time is treated the same way.
            if (startTime == null){
                showToast("开始时间为必填项");
                return;
            }else if(startTime==0){
                showToast("开始时间为必填项");
                return;
            }
            if (endTime==null){
                showToast("结束时间为必填项");
                return;
            }else if (endTime==0){
                showToast("结束时间为必填项");
                return;
            }
            // For whole-day entries start and end may be equal; for timed entries they may not, so
            // 10:00 to 10:00 is rejected while a whole day from 00:00 to 23:59 of one date passes.
            if (isWholeDay.equalsIgnoreCase("Y")) {
                if (endTime != null && startTime > endTime) {
                    showToast("开始时间不能迟于截止时间");
                    return;
                }
                if (startTime != null && endTime < startTime) {
                    showToast("截止时间不能早于开始时间");
                    return;
                }
            } else {
                if (endTime != null && startTime >= endTime) {
                    showToast("开始时间不能迟于截止时间");
                    return;
                }
                if (startTime != null && endTime <= startTime) {
                    showToast("截止时间不能早于开始时间");
                    return;
                }

            }
            // 判断是否为重复日程，有的话结束日期时间是否填入
            if (isPolling == 1) {
                // reeatEndTime uses 0 for not chosen yet and -1 for never ending; any other value
                // is a time in milliseconds and must not be before endTime.
                if (reeatEndTime == 0) {
                    showToast("请选择结束条件时间");
                    return;
                }
                if (reeatEndTime != -1) {
                    if (reeatEndTime < endTime) {
                        showToast( MainApplication.getInstance().getString(R.string.end_earlier_than_end));
                        return;
                    }
                }
            }
            if (startTime != null && endTime != null) {
                // Result 1 clears the start and result 2 the end, both in the label and in the
                // field, so the user must pick that time again; any other result lets the save
                // continue.
                int result = mCalendarModel.compareRepeatEndtimes(pollingType, isWholeDay, startTime, endTime);
                if (result == 1) {
                    tvStartTime.setText("");
                    startTime = 0L;
                    return;
                } else if (result == 2) {
                    tvEndTime.setText("");
                    endTime = 0L;
                    return;
                }
            }

            // requesting is set before the task starts and cleared in uploadToServer's
            // callbacks or when the attachment upload fails. A second tap while a save is in
            // flight therefore only shows a toast.
            if (requesting) {
                showToast("正在提交到服务器，请勿重复提交!");
                return;
            }
            requesting = true;
            // The task receives no arguments; it reads everything it needs from the activity's
            // fields.
            saveTask = new SaveTask();
            saveTask.execute(new String[]{});
        }
    }

    /**
     * Calls SaveTask.onCancelled directly, which cancels an attachment upload request still held
     * by the task and clears saveTask.
     */
    public void cancelSaveTask() {
        if (saveTask != null) {
            saveTask.onCancelled();
        }
    }

    /**
     * Reached from the worker thread, so the dialog and toast are moved to the UI thread;
     * resetting requesting allows another save attempt.
     */
    private void onAttachmentUploadFailed() {
        requesting = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                showToast("附件上传失败");
            }
        });
    }

    protected void showTitle(boolean isDetail) {
        if (isDetail) {
            getTopbarTitle().setText("日程编辑");
        } else {
            getTopbarTitle().setText("创建日程");
        }
    }

    /**
     * 重复日程时，弹出修改日程的选项
     *
     * @param httpAction
     * @param paramsMap
     */
    private void showEditPollingDialog(final int httpAction, final Map<String, Object> paramsMap) {
        // On confirm the dialog closes and the prepared request is sent; the map already holds the
        // serialized "data" entry built by saveToServer.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText("修改重复日程会修改本系列所有日程");
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(getString(R.string.cancel));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmDialog.dismiss();
                uploadToServer(httpAction, paramsMap);
            }
        });
        confirmDialog.show();


    }

    /**
     * 修改事件并上传服务器，成功后，设置本地提醒
     *
     * @param httpAction
     * @param paramsMap
     */
    private void uploadToServer(int httpAction, Map<String, Object> paramsMap) {
        // Sends the map as a request for the given action, expecting a Schedlues back. On success
        // the local entry is completed, optionally copied into the device calendar, returned with
        // RESULT_OK and the screen finishes; on either failure callback the save button becomes
        // clickable again, the dialog is closed and requesting is cleared.
        Log.e("calendarUpdateRe", "需要上传的参数--->" + paramsMap.toString());
        HttpRequestProxy.getInstance().request(Schedlues.class, httpAction, paramsMap, new SubRequestCallback<Schedlues>() {
            @Override
            public void success(Schedlues t) {
                showToast("保存成功");
                //设置客户名称
                String name = tvRelation.getText().toString().trim().replace("客户:", "");
                mSchedlue.setItemName(name);
                // Runs before finish so the device calendar entry is written while the activity
                // still exists.
                saveLocalCalendar();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
                Intent intent = new Intent();
                intent.putExtra("schedlue",mSchedlue);
                CalendarUpdateREActivity.this.setResult(RESULT_OK,intent);
                CalendarUpdateREActivity.this.finish();
                requesting = false;
            }

            @Override
            public void responseError(int errorCode, String errorMsg) {
                getTvRightNext().setClickable(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
                requesting = false;

            }

            @Override
            public void serverFailure(RetrofitError error) {
                getTvRightNext().setClickable(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
                requesting = false;
            }
        }, new Boolean[]{true});
    }

    /**
     * Writes the saved entry to the device calendar only when sync is on and an entry exists.
     * Times go as millisecond strings and the "Y"/"N" flags as booleans, so getAllDay and getAlert
     * must not be null here.
     */
    private void saveLocalCalendar() {
        if (syscLocal && mSchedlue != null) {
            SyncCalendarManager.addCalendarEvent(CalendarUpdateREActivity.this, mSchedlue.getTitle(), String.valueOf(mSchedlue.getStartTime()),
                    String.valueOf(mSchedlue.getEndTime()), mSchedlue.getAllDay().equalsIgnoreCase("Y") ? true : false,
                    mSchedlue.getAlert().equalsIgnoreCase("Y") ? true : false, mSchedlue.getAlertDelay());
        }
    }

    @Override
    protected void onTvRightLastClick() {
        super.onTvRightLastClick();
    }

    @Override
    public void onBackPressed() {
        // The save task is cancelled after the default back handling has run.
        super.onBackPressed();
        cancelSaveTask();
    }

    /**
     * Builds an exit confirmation whose message depends on isCreate; confirming runs the normal
     * back handling.
     */
    private void createDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        if (isCreate()) {
            confirmDialog.setMessageText(getString(R.string.task_tag_exit_new));
        } else {
            confirmDialog.setMessageText(getString(R.string.task_tag_exit_edit));
        }

        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(getString(R.string.cancel));

        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
                confirmDialog.dismiss();
            }

        });
        confirmDialog.show();
    }

    /**
     * An entry is new exactly when no calendarId came with the intent.
     */
    public boolean isCreate() {
        return calendarId == null;
    }

    @Override
    public void onClick(View v) {
        // Routes each row tap by view id: pickers handled in place report through callbacks, while
        // sub-screens report through onActivityResult with the matching request code.
        int id = v.getId();
        switch (id) {
            case R.id.deleteTv:
                deleteDialog();
                break;
            case R.id.ll_show_or_hide:
                onClickShowOrHideMoreItems();
                break;
            case R.id.titleLayout:
                CalendarTitleActivity.create(this, tvTitle.getText().toString().trim(), REQUEST_CODE_TITLE_EDIT);
                break;
            case R.id.ll_start_time:
                // tempCalendar is the same object as mTaskTime, so setting it to the stored start
                // also moves mTaskTime, and the picker then edits that same object.
                tempCalendar = mTaskTime;
                if (startTime != null && startTime != 0) {
                    // With no start yet (null or 0), the picker opens at whatever time mTaskTime
                    // holds.
                    tempCalendar.setTimeInMillis(startTime);
                }
                showDateTimePicker(R.id.tv_start_time, tempCalendar);
                break;
            case R.id.ll_end_time:
                tempCalendar = mTaskTime;
                if (endTime != null && endTime != 0) {
                    tempCalendar.setTimeInMillis(endTime);
                }
                showDateTimePicker(R.id.tv_end_time, tempCalendar);
                break;
            case R.id.ll_endRepeat: // 结束重复
                tempCalendar = mTaskTime;
                // Only a real end date (not 0 and not -1) positions the picker; otherwise it opens
                // at mTaskTime's time.
                if (reeatEndTime != null && reeatEndTime != 0 && reeatEndTime != -1) {
                    tempCalendar.setTimeInMillis(reeatEndTime);
                }
                mCalendarModel.selectEndRepeat(new CalendarDetailModel.iEndRepeatListener() {

                    @Override
                    public void endRepeat(int index, String summary) {
                        // Choice 0 means never ending and stores -1; the summary gets "结束"
                        // appended unless it already contains it. Any other choice opens the date
                        // picker for the repeat end, whose date updateLabel checks against
                        // endTime.
                        if (index == 0) {
                            reeatEndTime = (long) -1;
                            tvEndRepeat.setText(summary.contains("结束") ? summary : summary + "结束");
                        } else {
                            showDateTimePicker(R.id.tv_endRepeat, tempCalendar);
                        }

                    }
                });
                break;
            case R.id.ll_remind:
                mCalendarModel.selectRemindTime(tvRemind, isWholeDay, new CalendarDetailModel.iRemindTimeListener() {

                    @Override
                    public void getAlertTime(int isRemind, Long time) {
                        // isRemind 0 turns the reminder off and stores -1; otherwise the delay
                        // from the picker is kept. The picker receives isWholeDay so it can offer
                        // the options for the entry kind.
                        if (isRemind == 0) {
                            alert = "N";
                            alertTime = -1;
                        } else {
                            alert = "Y";
                            alertTime = time;
                        }

                    }
                }, editListener);

                break;
            case R.id.ll_participant://点击参与人
                // The participant picker returns through onActivityResult with CHOOSE_PARTICIPANT;
                // the chosen people are read from this activity's search data holder, not from the
                // intent.
                mCalendarModel.showParticipant(employeeId, CHOOSE_PARTICIPANT, participants, false);
                break;
            case R.id.ll_relation_item:
                // The customer search returns "itemid" and "itemname", read under
                // RELATION_CUSTOMER; "isNeedAdd" false is passed to the search screen.
                Intent intent = new Intent(CalendarUpdateREActivity.this, BusinessSearchActivity.class);
                intent.putExtra("module", Common.Module.CUSTOMER.getName());
                intent.putExtra("isNeedAdd", false);
                startActivityForResult(intent, RELATION_CUSTOMER);
                break;
            case R.id.ll_repeat:
                mCalendarModel.selectRepeatModel(new CalendarDetailModel.iRepeatModelListener() {
                    @Override
                    public void repeatModel(int index, String summary) {
                        // The repeat code is taken for every choice, including 0, which marks the
                        // entry as not repeating.
                        pollingType = mCalendarModel.getPollingType(index);
                        if (index == 0) {
                            llEndRepeat.setVisibility(View.GONE);
                            isPolling = 0;
                        } else {
                            // Switching to a repeating rule with no end chosen defaults the end to
                            // never (-1), so the save check for a missing repeat end passes.
                            if (reeatEndTime == 0) {
                                tvEndRepeat.setText("永不结束");
                                reeatEndTime = (long) -1;
                            }

                            llEndRepeat.setVisibility(View.VISIBLE);
                            isPolling = 1;
                            // A new repeat rule may no longer fit the current start and end, so
                            // the same check as on save runs and clears the start or the end on
                            // results 1 or 2.
                            int result = mCalendarModel.compareRepeatEndtimes(pollingType, isWholeDay, startTime, endTime);
                            if (result == 1) {
                                tvStartTime.setText("");
                                startTime = 0L;
                            } else if (result == 2) {
                                tvEndTime.setText("");
                                endTime = 0L;
                            }
                        }
                        pollingStr = summary;
                        tvRepeat.setText(pollingStr);
                    }
                });
                break;
            case R.id.ll_attachment:
                Intent attachmentIntent = new Intent(CalendarUpdateREActivity.this, TaskAttachmentActivity.class);
                attachmentIntent.putExtra("attachments", attachments);
                // Deletion on the attachment screen is allowed only when isDetail is true.
                attachmentIntent.putExtra("canDelete",isDetail);
                CalendarUpdateREActivity.this.startActivityForResult(attachmentIntent, SHOW_ATTACHMENT);
                break;
            case R.id.ll_remark:
                Intent remarkIntent = new Intent(CalendarUpdateREActivity.this, TaskRemarkActivity.class);
                remarkIntent.putExtra("remark", remark);
                CalendarUpdateREActivity.this.startActivityForResult(remarkIntent, SHOW_REMARK);
                break;
            case R.id.ll_type:
                Intent tagIntent = new Intent(CalendarUpdateREActivity.this, TypeActivity.class);
                tagIntent.putExtra("module", Common.Module.SCHEDULED);
                tagIntent.putExtra("tags",calendarTags);
                // 60003 is the tag screen's request code, matched literally in onActivityResult.
                CalendarUpdateREActivity.this.startActivityForResult(tagIntent, 60003);
                break;
            case R.id.ll_inCharge_item:
                //责任人
                mCalendarModel.selectManager(managerId, managerName, CHOOSE_MANAGER, managerList);
                break;
            case R.id.ll_limit:
                //可见范围
                mCalendarModel.showParticipant(employeeId, OPEN_RANGE_RESULT, openRangeList, false);
                break;
            case R.id.ll_comment:
                Intent firstIntent = new Intent(this, TaskCommentActivity.class);
                firstIntent.putExtra("id", mSchedlue.getId());
                // The comment screen receives the entry id and the calendar module name under the
                // key "moudle", spelled as here.
                firstIntent.putExtra("moudle", Common.Module.CALENDAR.getName());
                CalendarUpdateREActivity.this.startActivity(firstIntent);
                break;
            case R.id.ll_log:
                Intent secondIntent = new Intent(this, TaskLogActivity.class);
                if(mSchedlue!=null){
                    secondIntent.putExtra("id",mSchedlue.getId());
                }
                CalendarUpdateREActivity.this.startActivity(secondIntent);
                break;
            default:
                break;
        }
    }

    /**
     * The toggle keeps its state in its view tag as "Y" (expanded) or "N"; a missing or non-string
     * tag is treated as "N", so the first tap expands the extra items.
     */
    private void onClickShowOrHideMoreItems() {
        if (lLayoutShowOrHide != null && lLayoutMoreItems != null) {
            Object exParamsObj = lLayoutShowOrHide.getTag();
            String parentLayoutVisibility = null;
            if (exParamsObj == null || !(exParamsObj instanceof String)) {
                exParamsObj = "N";
                lLayoutShowOrHide.setTag(exParamsObj);
            }

            parentLayoutVisibility = (String) exParamsObj;
            if ("Y".equals(parentLayoutVisibility)) {
                tVShowOrHide.setText(R.string.form_show_more);
                iVShowArrow.setImageResource(R.mipmap.more_down);
                lLayoutShowOrHide.setTag("N");
                lLayoutMoreItems.setVisibility(View.GONE);
            } else {
                tVShowOrHide.setText(R.string.form_show_less);
                iVShowArrow.setImageResource(R.mipmap.more_up);
                lLayoutShowOrHide.setTag("Y");
                lLayoutMoreItems.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the date picker first. Its listener snaps whole-day times to 00:00 or 23:59 and the
     * repeat end to midnight and updates the label directly; for a timed start or end it opens the
     * time picker, whose listener sets hour and minute and then updates the label. Both listeners
     * write into the shared mDialogTime.
     */
    protected void showDateTimePicker(final int target, Calendar targetTime) {
        //设置全局时间
        mDialogTime = targetTime;
        if (mDialogTime == null) {
            mDialogTime = Calendar.getInstance();
        }
        // The time picker is created before the date is chosen, so its initial hour and minute
        // come from mDialogTime as it was when the picker opened.
        timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                // reviseHour swaps 0 and 12 both here and for the initial hour, so a stored 12 is
                // handed to the picker as 0 and comes back as 12 when the hour is left unchanged.
                hourOfDay = reviseHour(hourOfDay);
                minute = reviseMinute(minute);
                // This set call keeps the date the date picker already wrote and replaces only
                // hour and minute.
                mDialogTime.set(mDialogTime.get(Calendar.YEAR), mDialogTime.get(Calendar.MONTH), mDialogTime.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                mDialogTime.set(Calendar.SECOND,0);
                mDialogTime.set(Calendar.MILLISECOND,0);
                // updateLabel reads mTaskTime, so it must point at the edited Calendar before the
                // call.
                mTaskTime = mDialogTime;
                //获取时间，更新标签
                updateLabel(target);


                if (editListener != null) {
                    editListener.onEdit();
                }

            }
        }, reviseHour(mDialogTime.get(Calendar.HOUR_OF_DAY)), mDialogTime.get(Calendar.MINUTE), false, true);


        //选择日期
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                //时间选择框传回来的时间
                mDialogTime.set(year, month, day, mDialogTime.get(Calendar.HOUR_OF_DAY), mDialogTime.get(Calendar.MINUTE));

                // Whole-day end dates snap to 23:59 and start dates, including the repeat end, to
                // 00:00, matching the times the whole-day switch uses.
                if (isWholeDay.equals("Y")) {
                    if (target == R.id.tv_end_time) {
                        mDialogTime.set(Calendar.HOUR_OF_DAY, 23);
                        mDialogTime.set(Calendar.MINUTE, 59);
                        mDialogTime.set(Calendar.SECOND,0);
                        mDialogTime.set(Calendar.MILLISECOND,0);
                    } else {
                        mDialogTime.set(Calendar.HOUR_OF_DAY, 0);
                        mDialogTime.set(Calendar.MINUTE,0);
                        mDialogTime.set(Calendar.SECOND,0);
                        mDialogTime.set(Calendar.MILLISECOND,0);
                    }
                    mTaskTime = mDialogTime;
                    updateLabel(target);
                } else {
                    // In timed mode the repeat end still needs no time of day, so it snaps to
                    // midnight and skips the time picker.
                    if (target == R.id.tv_endRepeat){
                        mDialogTime.set(Calendar.HOUR_OF_DAY, 0);
                        mDialogTime.set(Calendar.MINUTE,0);
                        mDialogTime.set(Calendar.SECOND,0);
                        mDialogTime.set(Calendar.MILLISECOND,0);
                        mTaskTime = mDialogTime;
                        updateLabel(target);
                    }else {
                        //如果不是全天  弹出的 时间选择器需要选择时分
                        timePickerDialog.setVibrate(true);
                        // Keeps the time picker open after a minute tap.
                        timePickerDialog.setCloseOnSingleTapMinute(false);
                        timePickerDialog.show(getSupportFragmentManager(), "TimePickerDialog");
                    }

                }

            }
        }, mDialogTime.get(Calendar.YEAR), mDialogTime.get(Calendar.MONTH), mDialogTime.get(Calendar.DAY_OF_MONTH), true);
        datePickerDialog.setVibrate(true);
        // Dates outside 1900 to 2050 cannot be picked.
        datePickerDialog.setYearRange(1900, 2050);
        datePickerDialog.setCloseOnSingleTapDay(false);
        datePickerDialog.show(getSupportFragmentManager(), "DatePickerDialog");
    }


    /**
     * Applies the time in mTaskTime to the field named by target. Each target runs its own check:
     * start and end through refreshStartTime or refreshEndTime, the repeat end against endTime.
     */
    public void updateLabel(int target) {
        if (mTaskTime != null) {
            Date date = mTaskTime.getTime();
            //获取时间戳
            long timeInMillis = mTaskTime.getTimeInMillis();
            switch (target) {
                case R.id.tv_end_time:
                    //校验时间
                    refreshEndTime(date, timeInMillis);
                    break;
                case R.id.tv_endRepeat://重复结束时间
                    // A repeat end before the entry's end is rejected with a toast and the
                    // previous value stays; for example an end at 18:00 and a repeat end of that
                    // day's midnight is refused.
                    if (endTime != null && timeInMillis < endTime) {
                        showToast(MainApplication.getInstance().getString(R.string.end_earlier_than_end));
                    } else {
                        tvEndRepeat.setText(wholeDayFormat.format(date) + "结束");
                        reeatEndTime = timeInMillis;
                    }
                    break;
                case R.id.tv_start_time:
                    refreshStartTime(date, timeInMillis);
                    //校验开始时间格式化
                    if (calenderType == CALENDAR_UPDATE) {//编辑模式 默认开始时间修改后，结束时间加1小时
                        // Edit mode only: after a new start the end moves to start plus one hour,
                        // for example 09:00 gives 10:00. The add call moves mTaskTime itself,
                        // since tempCalendar is that object.
                        Calendar tempCalendar = mTaskTime;
                        tempCalendar.add(Calendar.HOUR_OF_DAY,1);
                        timeInMillis= tempCalendar.getTimeInMillis();
                        date = tempCalendar.getTime();
                        refreshEndTime(date, timeInMillis);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The start is stored and shown first, then checked against the current end. Result 1 clears
     * the start again; result 2 clears the end but keeps the new start, and the label is rewritten
     * after the check.
     */
    private void refreshStartTime(Date date, long timeInMillis) {
        startTime = timeInMillis;
        //开始时间一旦被修改，直接覆盖之前的开始时间
        if (isWholeDay.equals("Y")) {
            tvStartTime.setText(wholeDayFormat.format(date));
        } else {
            tvStartTime.setText(format.format(date));
        }
        // With no end yet there is nothing to compare, so the new start stands unchecked.
        if (endTime == null) {
            return;
        }
        int result = mCalendarModel.compareRepeatEndtimes(pollingType, isWholeDay, timeInMillis, endTime);
        if (result == 1) {
            tvStartTime.setText("");
            startTime = 0L;
            return;
        } else if (result == 2) {
            tvEndTime.setText("");
            endTime = 0L;
        }
        if (isWholeDay.equals("Y")) {
            tvStartTime.setText(wholeDayFormat.format(date));
        } else {
            tvStartTime.setText(format.format(date));
        }

    }

    /**
     * Unlike the start, the new end is stored only when the check passes; result 1 clears the
     * start and result 2 clears the end instead of storing the new value.
     */
    private void refreshEndTime(Date date, long timeInMillis) {
        //校验格式化时间
        int result = mCalendarModel.compareRepeatEndtimes(pollingType, isWholeDay, startTime, timeInMillis);
        if (result == 1) {
            tvStartTime.setText("");
            startTime = 0L;
        } else if (result == 2) {
            tvEndTime.setText("");
            endTime = 0L;
        } else {
            if (isWholeDay.equals("Y")) {
                tvEndTime.setText(wholeDayFormat.format(date));
            } else {
                tvEndTime.setText(format.format(date));
            }
            endTime = timeInMillis;
        }
    }

    /**
     * The returned intent only has to be non-null; the selection itself comes from this activity's
     * search data holder through SearchDataSetAccessible. A non-null selection replaces
     * participants, and the label is set even when the selection is null, giving an empty text.
     */
    private void dealtParticipant(Intent intent) {
        if (intent == null) {
            return;
        }
        StringBuilder buffer = new StringBuilder();
        ArrayList<Employee> selctorParticipants = new ArrayList<Employee>();
        if (context != null && context instanceof SearchDataSetAccessible) {
            selctorParticipants = (ArrayList<Employee>) ((SearchDataSetAccessible) context).getSelectedDataSet();
        }
        if (selctorParticipants != null) {
            int index = 0;
            for (Employee employee : selctorParticipants) {
                buffer.append(employee.getDisplayName());
                // The comma goes between names only, so three people give "A,B,C" with no trailing
                // comma.
                if (index < selctorParticipants.size() - 1) {
                    buffer.append(",");
                }
                index++;
            }
            participants.clear();
            participants.addAll(selctorParticipants);
        }
        tvParticipant.setText(buffer);
        if (editListener != null) {
            editListener.onEdit();
        }
    }

    /**
     * 获取到选择的责任人
     *
     * @param intent
     */
    private void dealtManager(Intent intent) {
        // Takes only the first selected employee. It becomes managerId and managerName and is
        // appended to managerList, so earlier entries stay in that list.
        if (intent == null) {
            return;
        }
        ArrayList<Employee> selectorManager = null;
        if (context != null && context instanceof SearchDataSetAccessible) {
            selectorManager = (ArrayList<Employee>) ((SearchDataSetAccessible) context).getSelectedDataSet();
        }
        if (selectorManager != null && selectorManager.size() > 0) {
            Employee employee = selectorManager.get(0);
            if (employee != null) {
                managerId = employee.getId();
                managerName = employee.getDisplayName();
                tvInCharge.setText(managerName);
                if (editListener != null) {
                    editListener.onEdit();
                }
                managerList.add(employee);
            }
        }
    }

    /**
     * openRangeList is replaced by the list returned from the holder, not a copy; a null result
     * leaves the label empty.
     */
    private void dealtOpenRange(Intent intent) {
        if (intent == null) {
            return;
        }
        StringBuilder buffer = new StringBuilder();
        if (context != null && context instanceof SearchDataSetAccessible) {
            openRangeList = (ArrayList<Employee>) ((SearchDataSetAccessible) context).getSelectedDataSet();
        }
        if (openRangeList != null) {
            int index = 0;
            for (Employee employee : openRangeList) {
                buffer.append(employee.getDisplayName());
                if (index < openRangeList.size() - 1) {
                    buffer.append(",");
                }
                index++;
            }
        }
        tvLimit.setText(buffer);
        if (editListener != null) {
            editListener.onEdit();
        }
    }

    /**
     * Replaces attachments with the given list, which must be an ArrayList for the cast, and shows
     * the count, so three files show "3个[附件]  ". The count line needs a non-null list.
     */
    private void showAttachment(List<TaskAttachment> fileList) {
        if (fileList != null) {
            attachments = (ArrayList<TaskAttachment>) fileList;
            for (TaskAttachment fileInfo : fileList) {
                FileUtils.isPictrue(fileInfo.getFileExt());
            }
        }
        tvAttachment.setText(fileList.size() + "个[附件]  ");
    }

    /**
     * Only RESULT_OK results are handled; a cancelled picker or sub-screen leaves all fields as
     * they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PARTICIPANT://选择参与人
                    dealtParticipant(data);
                    break;
                case RELATION_CUSTOMER:
                    // A result without "itemname" clears the label, while itemId takes whatever
                    // "itemid" holds.
                    itemId = data.getStringExtra("itemid");
                    itemName = data.getStringExtra("itemname");
                    if (itemName != null) {
                        tvRelation.setText("客户".concat(":").concat(itemName));
                    } else {
                        tvRelation.setText("");
                    }
                    break;
                case SHOW_ATTACHMENT:
                    // The attachment screen returns the full new list plus deleted ids and the
                    // compression choice; the deleted ids are dropped from filesUpload before the
                    // list is shown.
                    attachments = (ArrayList<TaskAttachment>) data.getSerializableExtra("attachments");
                    deleteIds = (ArrayList<String>) data.getSerializableExtra("deleteIds");
                    compressibility = (Common.ImageCompressibility) data.getSerializableExtra("compressibility");
                    removeFilesUpload(deleteIds);
                    showAttachment(attachments);
                    if (this.editListener != null) {
                        this.editListener.onEdit();
                    }
                    break;
                case SHOW_REMARK:
                    remark = data.getStringExtra("remark");
                    tvRemark.setText(remark);
                    // Realigns the remark after the text changes: left if it is wider than the
                    // view at 16sp, otherwise right.
                    setTitleLayoutParams(tvRemark,16);
                    if (editListener != null) {
                        editListener.onEdit();
                    }
                    break;
                case CHOOSE_MANAGER:
                    dealtManager(data);
                    break;
                case REQUEST_CODE_TITLE_EDIT:
                    String stringExtra = data.getStringExtra("title");
                    tvTitle.setText(stringExtra);
                    setTitleLayoutParams(tvTitle,16);
                    break;
                case OPEN_RANGE_RESULT:
                    dealtOpenRange(data);
                    break;
                // The tag screen returns the whole selection, which replaces calendarTags and the
                // chips.
                case 60003://修改日程标签类型后
                    calendarTags = (ArrayList<CalendarType>) data.getSerializableExtra("tags");
                    setTagDisplayText(calendarTags);
                    if (editListener != null) {
                        editListener.onEdit();
                    }
                    break;
            }
        }

    }

    /**
     * 显示标签类型展示
     *
     * @param labels
     */
    protected void setTagDisplayText(List<CalendarType> labels) {
        //删除原先视图
        llTagArea.removeAllViews();
        // Old chips are removed before this check, so a null list leaves the area empty. Each
        // label's color must be a hex value without "#", for example "FF0000" becomes "#FF0000",
        // since Color.parseColor throws on other text.
        if (labels == null) {
            return;
        }
        for (CalendarType label : labels) {
            GradientDrawable gd = new GradientDrawable();//创建drawable
            gd.setCornerRadius(DisplayUtil.dip2px(4));
            gd.setColor(Color.parseColor("#".concat(label.getColor())));

            // Chips are 80 by 27 dp with a 7 dp right gap, single line and ellipsized at the end.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(80), DisplayUtil.dip2px(27));
            layoutParams.setMargins(0,0,DisplayUtil.dip2px(7),0);
            TextView textView = new TextView(this);
            textView.setEms(5);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setLayoutParams(layoutParams);
            textView.setText(label.getName());
            textView.setTextColor(getResources().getColor(android.R.color.white));
            textView.setTextSize(13);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundDrawable(gd);

            llTagArea.addView(textView);
        }

    }

    /**
     * Shared store for the person pickers. The five interface methods below delegate to it, and
     * dealtParticipant, dealtManager and dealtOpenRange read getSelectedDataSet from it after a
     * picker returns.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<>();

    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> filterDataSet) {
        searchDataSetHolder.setFilterDataSet(filterDataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> selectedDataSet) {
        searchDataSetHolder.setSelectedDataSet(selectedDataSet);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    /**
     * Handles both switches by view id: the whole-day switch rewrites the times, labels and
     * reminder, and the sync switch starts the permission flow.
     */
    @Override
    public void onSwitchStateChange(ShSwitchView toggleButtonView, boolean isOn) {
        String startDate;
        String endDate;
        // Worked example for whole day on: a start label "yyyy-MM-dd 14:30" keeps its first 10
        // characters, " 14:30" is saved in startHourMinute and startTime becomes that date at
        // 00:00. Switching off appends " 14:30" back and parses the result.
        switch (toggleButtonView.getId()) {
            case R.id.toggle_wholeDay:
                isWholeDay = (isOn ? "Y" : "N");
                startDate = tvStartTime.getText().toString();
                endDate = tvEndTime.getText().toString();
                // With both labels empty only isWholeDay changes; the times and the reminder stay
                // as they are.
                if (!StringUtils.hasLength(startDate) && !StringUtils.hasLength(endDate)) {
                    return;
                }
                if (isOn) {
                    if (startTime != null && startTime != 0) {
                        // The substrings assume the label is in the 16-character timed format; a
                        // whole-day label would be only 10 characters long.
                        tvStartTime.setText(startDate.substring(0, 10));
                        startHourMinute = startDate.substring(10, startDate.length());
                        startDate = tvStartTime.getText().toString();
                        startTime = mCalendarModel.getFormatTimes(format, startDate + " 00:00").getTimeInMillis();
                    }
                    if (endTime != null && endTime != 0) {
                        tvEndTime.setText(endDate.substring(0, 10));
                        endHourMinute = endDate.substring(10, endDate.length());
                        endDate = tvEndTime.getText().toString();
                        endTime = mCalendarModel.getFormatTimes(format, endDate + " 23:59").getTimeInMillis();
                    }
                    // Switching kind also resets the reminder to that kind's default, 1440 minutes
                    // for whole day and 15 for timed, overwriting any chosen delay.
                    alertTime = 1440;
                } else {
                    // Switching off checks only that the labels have text, so a label holding just
                    // a date gets the saved tail appended.
                    if (StringUtils.hasLength(startDate)) {
                        tvStartTime.setText(startDate + startHourMinute);
                        startTime = mCalendarModel.getFormatTimes(format, startDate + startHourMinute).getTimeInMillis();
                    }
                    if (StringUtils.hasLength(endDate)) {
                        tvEndTime.setText(endDate + endHourMinute);
                        endTime = mCalendarModel.getFormatTimes(format, endDate + endHourMinute).getTimeInMillis();
                    }
                    alertTime = 15;
                }
                tvRemind.setText(getAlertTimeStr(alertTime));
                break;
            case R.id.toggle_sync:
                requestPermissions(isOn);
                // syscLocal follows the switch here only when isPrivileged was already true at
                // this point. Otherwise the grant callback sets it.
                if (isPrivileged) {
                    syscLocal = isOn;
                }
                break;
        }
    }

    /**
     * 校验的时候删除其对应数据
     *
     * @param fileUrls
     */
    private void removeFilesUpload(List<String> fileUrls) {
        // Nothing happens for a null list. Otherwise each url removes the first file record whose
        // file_url equals it exactly; urls with no match are skipped.
        if (fileUrls == null || (fileUrls != null && fileUrls.size() == 0 && filesUpload == null)) {
            return;
        }

        for (String url : fileUrls) {
            for (int i = 0; i < filesUpload.size(); i++) {
                FileUploadEntity file = filesUpload.get(i);
                if (url.equals(file.getFile_url())) {
                    filesUpload.remove(file);
                    break;
                }
            }
        }

    }

    /**
     * Asks for confirmation before deleting, with a separate message for a repeating entry, where
     * the whole series is deleted.
     */
    private void deleteDialog() {
        if (mSchedlue==null){
            showToast("请稍后重试");
            return ;
        }
        String dialogText="确认删除日程 ？";
        if (mSchedlue.getIs_polling() == 1) {
            dialogText = "此日程为重复日程，删除所有日程";
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText(dialogText);
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(getString(R.string.cancel));

        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmDialog.dismiss();
                delete();

            }
        });
        confirmDialog.show();
    }

    /**
     * Sends the entry id wrapped like a save: a Prarams with action "delete", serialized by Gson
     * into the "data" parameter.
     */
    private void delete() {
        if (mSchedlue==null){
            showToast("请稍后重试");
            return ;
        }
        Long scheduleId =mSchedlue.getId();
        //参数
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", scheduleId);
        Prarams prarams = new Prarams( "delete", map);
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        // On success the deleted entry goes back to the caller with RESULT_OK so it can drop it
        // from its view.
        stringObjectHashMap.put("data", new Gson().toJson(prarams));
        HttpRequestProxy.getInstance().request(String.class, R.string.action_calendarNew_delete, stringObjectHashMap, new SubRequestCallback<String>() {
            @Override
            public void success(String s) {
                Utils.showToast("删除成功");
                Intent intent = new Intent();
                intent.putExtra("schedlue",mSchedlue);
                CalendarUpdateREActivity.this.setResult(RESULT_OK,intent);
                CalendarUpdateREActivity.this.finish();
            }

            // Both failure callbacks leave the screen as it is, with no message.
            @Override
            public void responseError(int errorCode, String errorMsg) {

            }

            @Override
            public void serverFailure(RetrofitError error) {

            }
        }, new Boolean[]{true});
    }
    /**
     * 动态设置TitleLayout的布局参数
     * @param tvName  标题前面的字段名称布局
     * @param size   字段名称所设置的字号大小
     */
    private void setTitleLayoutParams(TextView tvName,int size){
        //获取控件宽度
        int tvWidth = tvName.getWidth();
        // The text is measured at the given size in sp converted to pixels with scaledDensity, for
        // example 16 at a density of 3 gives 48 px, and compared with the view's current width.
        String text = tvName.getText().toString();
        TextPaint textPaint = new TextPaint();
        Resources resources = getResources();
        float scaledDensity = resources.getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(size*scaledDensity);
        float textMetrices_length = textPaint.measureText(text);
        // Text wider than the view is left-aligned so its start stays visible; shorter text is
        // right-aligned like the other values.
        if (textMetrices_length>tvWidth){
            tvName.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        }else {
            tvName.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        }
    }
    /**
     * SaveTask reports nothing through its result; the outcome arrives through uploadToServer's
     * callbacks, or a toast when the attachment upload fails.
     */
    class SaveTask extends AsyncTask<String, Integer, Result<Schedlues>> {

        /**
         * Handle of the running attachment upload, kept so onCancelled and a repeated upload can
         * cancel it.
         */
        private RequestResult<List<FileUploaded>> fileUploadedListRequestResult;

        /**
         * Waits 500 ms on the worker thread, then runs saveToServer there, so the attachment
         * upload inside it blocks that thread and not the UI.
         */
        @Override
        protected Result<Schedlues> doInBackground(String... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            saveToServer();
            return null;
        }

        /**
         * Shows the progress dialog on the UI thread before the worker starts; requesting is set
         * again here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();

            // requesting is cleared by uploadToServer's callbacks or by onAttachmentUploadFailed.
            requesting = true;
        }

        @Override
        protected void onPostExecute(Result<Schedlues> result) {
            super.onPostExecute(result);
        }

        /**
         * Also called directly by cancelSaveTask; it cancels the pending upload and drops the task
         * reference.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (fileUploadedListRequestResult != null) {
                fileUploadedListRequestResult.cancle();
                fileUploadedListRequestResult = null;
            }

            saveTask = null;
        }

        /**
         * Repeats the time checks, copies every field into mSchedlue and into the request map,
         * uploads attachments, then builds the "data" parameter and hands it to uploadToServer or,
         * for an existing repeating entry, to the confirmation dialog through myHandler.
         */
        private void saveToServer() {
            if (startTime == null || startTime == 0) {
                showToast("请选择开始时间");
                return;
            }

            if (endTime == null || endTime == 0) {
                showToast("请选择结束时间");
                return;
            }

            if (isPolling == 1 && reeatEndTime == 0) {
                showToast("请选择结束条件时间");
                return;
            }

            // In create mode there is no entry yet, so a new one collects the values returned to
            // the caller.
            if (mSchedlue == null) {
                mSchedlue = new Schedlues();
            }

            mSchedlue.setTitle(title);
            Map<String, Object> map = new HashMap<>();
            // An empty owner id is replaced by the current user id, so the request always carries
            // an owner.
            if (!StringUtils.hasLength(ownerId)) {
                ownerId = DataUtils.getUserId() + "";
            }
            map.put("ownerId", ownerId);

            // Only an edited entry sends its id; the server action below is chosen separately by
            // isEdit.
            if (calendarId != null){
                map.put("id",String.valueOf(calendarId));
            }

            map.put("title", title);

            if (startTime != null) {
                // Timed entries are re-parsed from the label text, so the time actually shown, at
                // minute precision, is what gets saved; whole-day entries keep the stored 00:00
                // and 23:59 values.
                if (isWholeDay.equals("N")) {
                    Calendar time = mCalendarModel.getFormatTimes(format, tvStartTime.getText().toString());
                    startTime = time.getTimeInMillis();
                }
                map.put("startTime", "" + startTime);
                mSchedlue.setStartTime(startTime);
            }
            if (endTime != null) {
                if (isWholeDay.equals("N")) {
                    Calendar time = mCalendarModel.getFormatTimes(format, tvEndTime.getText().toString());
                    endTime = time.getTimeInMillis();
                }
                map.put("endTime", "" + endTime);
                mSchedlue.setEndTime(endTime);
            }
            map.put("allDay", isWholeDay);
            mSchedlue.setAllDay(isWholeDay);

            map.put("is_polling", isPolling);
            mSchedlue.setIs_polling(isPolling);
            // Repeat rule and repeat end go out only for repeating entries; a never-ending series
            // sends -1.
            if (isPolling == 1) {
                map.put("polling_type", pollingType);
                mSchedlue.setPolling_type(pollingType);

                map.put("polling_end_time", reeatEndTime);
                mSchedlue.setPolling_end_time(reeatEndTime);
            }
            // The repeat label is sent even when the entry does not repeat, for example the
            // default "不重复".
            map.put("polling_str", pollingStr);
            mSchedlue.setPolling_str(pollingStr);
            // 日程分类
            ArrayList<CalendarType> calendarLabels = new ArrayList<>();
            //标签多选
            if (calendarTags != null && calendarTags.size() > 0) {
                // Each tag is copied with only its id and color; the id list built alongside is
                // not part of the request.
                StringBuilder builder = new StringBuilder();
                for (CalendarType tag : calendarTags) {
                    builder.append(tag.getId());
                    builder.append(",");
                    //仅保留类型的ID和颜色
                    CalendarType calendarType = new CalendarType();
                    calendarType.setId(tag.getId());
                    calendarType.setColor(tag.getColor());
                    calendarLabels.add(calendarType);
                }
                //标签
                map.put("tag_list", calendarLabels);
                mSchedlue.setTag_list(calendarLabels);
            }

            //责任人
            if (managerId != null && managerId != 0) {
                // managerId comes from the intent (defaulting to employeeId) or from the loaded
                // event. 0 or null means no manager, and the manager fields are then left out.
                map.put("manager_id", managerId);
                mSchedlue.setManager_id(managerId);
                mSchedlue.setManager_name(managerName);
            }

            // Participants go out as user-id objects under "participant", while mSchedlue gets
            // info objects holding only the id, so names are not returned to the caller.
            List<SchedluesBase> participant = new ArrayList<>();//描述参与人的ID
            ArrayList<SchedluesInfo> mParticipantInfos = new ArrayList<>();//返回参与人的信息
            //参与人数组 传递形式为id 数组
            if (participants != null && participants.size() > 0) {
                // The id array is filled only for participants with an id, so its tail stays null
                // when some ids are missing.
                TypedString[] typedStrings = new TypedString[participants.size()];
                int index1 = 0;
                for (Employee employee : participants) {
                    Long id = employee.getId();
                    if (id != null) {
                        typedStrings[index1] = new TypedString(String.valueOf(id));
                        index1++;
                    }
                    //id数组信息
                    SchedluesBase schedluesBase = new SchedluesBase();
                    schedluesBase.setUser_Id(id);
                    participant.add(schedluesBase);

                    SchedluesInfo info = new SchedluesInfo();
                    info.setUser_Id(id);
                    mParticipantInfos.add(info);

                }
                try {
                    map.put("participant", participant);
                    mSchedlue.setParticipant(mParticipantInfos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The string "null" is treated like a missing id, matching what text conversion of a
            // null value produces.
            if (itemId != null && !itemId.equals("null") && !itemId.equals("")) {
                map.put("itemId", itemId);
                map.put("module", Common.Module.CUSTOMER.getName());
                // The item name is set to the module name here; uploadToServer overwrites it with
                // the customer name from the label after a successful save.
                mSchedlue.setItemName(Common.Module.CUSTOMER.getName());
                mSchedlue.setItemId(Long.valueOf(itemId));
            }

            List<FileUploaded> fileUploadedList = null;
            // The model turns the attachments into upload requests; an empty list skips the upload
            // step entirely.
            List<FileUpload> fileUploadList = mCalendarModel.UploadFileToQiNiu(attachments,compressibility);

            if (fileUploadList.size() > 0) {
                if (fileUploadedListRequestResult != null) {
                    fileUploadedListRequestResult.cancle();
                    fileUploadedListRequestResult = null;
                }

                // The upload runs synchronously on this worker thread, and any earlier upload
                // still held is cancelled first.
                fileUploadedListRequestResult = HttpRequestProxy.getInstance().upload(fileUploadList, null, null, false);
                try {
                    // A missing result, a non-success code or any exception while reading it ends
                    // the save through onAttachmentUploadFailed without sending the entry.
                    if (fileUploadedListRequestResult != null && Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(fileUploadedListRequestResult.getResultCode()))) {
                        fileUploadedList = fileUploadedListRequestResult.getResultData();
                    } else {
                        Log.i("CalendarUpdateRe", "fileUploadedListRequestResult 为空");
                        onAttachmentUploadFailed();
                        return;
                    }
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                    onAttachmentUploadFailed();
                    return;
                }
            }


            // Each uploaded file that has an upload result is appended to filesUpload with its
            // upload key as file_url and the calendar module name; files without one are skipped.
            if (fileUploadedList != null && fileUploadedList.size() > 0) {
                StringBuffer fileAccessType = new StringBuffer();
                StringBuffer itemType = new StringBuffer();
                StringBuffer key = new StringBuffer();
                StringBuffer name = new StringBuffer();
                StringBuffer fileSize = new StringBuffer();
                int index = 1;
                for (FileUploaded fileUploaded : fileUploadedList) {
                    QiniuUploadResult result = fileUploaded.getQiniuUploadResult();
                    if (result == null) {
                        continue;
                    }
                    fileAccessType.append(result.getFileAccessType());
                    itemType.append(result.getItemType());
                    key.append(result.getKey());
                    name.append(result.getName());
                    fileSize.append(result.getSize());
                    if (index < fileUploadedList.size()) {
                        fileAccessType.append(",");
                        itemType.append(",");
                        key.append(",");
                        name.append(",");
                        fileSize.append(",");
                    }
                    index++;

                    FileUploadEntity file = new FileUploadEntity();
                    file.setFile_name(fileUploaded.getName());
                    file.setFile_url(fileUploaded.getKey());
                    file.setFile_size(fileUploaded.getSize());
                    file.setModule(Common.Module.CALENDAR.getName());
                    filesUpload.add(file);
                }

            }
            // A record is dropped when a deleted id contains its file_url, so an id holding a full
            // url also matches a record that stores only the relative key.
            List<FileUploadEntity> deleteFilesUpload = new ArrayList<>();
            if (deleteIds.size() > 0) {
                for (FileUploadEntity file : filesUpload) {
                    for (String id : deleteIds) {
                        if (id.contains(file.getFile_url()) && !deleteFilesUpload.contains(file)) {
                            deleteFilesUpload.add(file);
                        }
                    }
                }
                filesUpload.removeAll(deleteFilesUpload);
            }

            map.put("files", filesUpload);
            mSchedlue.setFiles(filesUpload);

            map.put("remark", remark);
            mSchedlue.setRemark(remark);

            map.put("alert", alert);
            mSchedlue.setAlert(alert);

            // alertTime is sent as is, so -1 goes out when the reminder is off.
            map.put("alertDelay", alertTime);
            mSchedlue.setAlertDelay(alertTime);

            List<SchedluesBase> openRange = new ArrayList<>();
            List<SchedluesInfo> mOpenRange=new ArrayList<>();
            // The entry counts as open only when at least one person is in the visibility range;
            // with none, is_open is 0 and no "open_range" key is sent.
            if (openRangeList.size() > 0) {
                isOpen = 1;
                for (Employee employee : openRangeList) {
                    SchedluesBase schedluesBase = new SchedluesBase();
                    schedluesBase.setUser_Id(employee.getId());
                    openRange.add(schedluesBase);
                    SchedluesInfo info = new SchedluesInfo();
                    info.setUser_Id(employee.getId());
                    mOpenRange.add(info);
                }
                map.put("open_range", openRange);
                mSchedlue.setOpenRange(mOpenRange);
            } else {
                isOpen = 0;
            }
            //是否开放
            map.put("is_open", isOpen);
            mSchedlue.setIs_open(isOpen);

            // Edit mode uses the update action and create mode the save action; the action name
            // inside Prarams matches the chosen resource id.
            String action = "save";
            int httpAction = R.string.action_calendarNew_save;
            if (isEdit) {
                httpAction = R.string.action_calendarNew_update;
                action = "update";
            } else {
                action = "save";
            }
            // The whole map is serialized by Gson into a single "data" parameter, the same
            // envelope delete uses.
            Prarams prarams = new Prarams(action, map);
            HashMap<String, Object> stringObjectHashMap = new HashMap<>();
            stringObjectHashMap.put("data", new Gson().toJson(prarams));
            Log.e("Update", "params-->" + stringObjectHashMap.toString());
            // Only an entry loaded with isDetail true and marked repeating goes through the
            // confirmation dialog, which must be shown on the UI thread through myHandler; all
            // other saves are sent straight from this thread.
            if (isDetail) {
                if (edit_isPolling == 1) {
                    Log.e("Update", "edit_isPolling  ==1");
                    //判断如果是当前日程为周期自动区分弹出框
                    Message msg = myHandler.obtainMessage(SHOW_EDIT_DIALOG);
                    // The action id and the finished parameter map travel in the message so the
                    // dialog can send exactly this request.
                    msg.arg1 = httpAction;
                    msg.obj = stringObjectHashMap;
                    msg.sendToTarget();

                } else {
                    Log.e("Update", "edit_isPolling  !!==1");
                    uploadToServer(httpAction, stringObjectHashMap);
                }
            } else {
                uploadToServer(httpAction, stringObjectHashMap);
            }
        }
    }

    /**
     * Swaps 0 and 12 and passes every other hour through, so 0 becomes 12, 12 becomes 0 and 15
     * stays 15.
     */
    private int reviseHour(int hour) {
        if (hour == 0) {
            return 12;
        } else {
            if (hour == 12) {
                return 0;
            } else
                return hour;
        }
    }

    /**
     * Returns the minute unchanged.
     */
    private int reviseMinute(int minute){
        return minute;
    }

}
