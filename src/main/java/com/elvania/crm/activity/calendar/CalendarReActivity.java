/*
 * Shows one employee's calendar as a month grid and a week strip. Below them it lists the
 * schedules, tasks and approvals of the selected day, optionally limited to one item. Paging the
 * month or picking a day calls loadData, which requests that day's entries; dealCalendarData then
 * expands repeating schedules into the day's list and sends it through the main-thread handler to
 * showData. When the visible grid range is known, getScheduleCount requests the whole range, and
 * dealCalendarData collects the days to mark; a single-thread executor matches those days against
 * the month view's cells before the handler applies the flags and redraws. The viewed employee,
 * the selected date, the user settings and the last grid range live in fields that these paths
 * reuse, as do the returns from the create, task, detail, settings and employee-picker screens.
 */
package com.elvania.crm.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrazo.ScrollLayout;
import com.ralrazo.bizs.calendars.DPCManager;
import com.ralrazo.cons.DPMode;
import com.ralrazo.entities.DPInfo;
import com.ralrazo.views.MonthView;
import com.ralrazo.views.WeekView;
import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.schedule.Filter;
import com.elvania.crm.data.model.schedule.Prarams;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.NoScrollListView;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
import com.elvania.crm.widget.wheelview.NumericWheelAdapter;
import com.elvania.crm.widget.wheelview.WheelView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit.RetrofitError;

/**
 * Acts as the month view's date-change and date-picked listener and as the click and popup-dismiss
 * listener. It also holds the employee selection that dealtParticipant reads back through
 * getSelectedDataSet.
 */
public class CalendarReActivity extends CommonActivity implements MonthView.OnDateChangeListener, MonthView.OnDatePickedListener, View.OnClickListener, PopupWindow.OnDismissListener,
        SearchDataSetAccessible<Employee> {
    /**
     * Used both as the popup type in showMenu and as the request code whose RESULT_OK return goes
     * to dealtParticipant.
     */
    private final int CHOOSE_OTHER_CALENDAR = 1;
    /**
     * Popup type for going back to the logged-in user's calendar. It equals SETTING_RESULT, but
     * one is matched against PopModel types and the other against request codes, so the two never
     * meet.
     */
    private final int CHOOSE_MY_CALENDAR = 2;
    private final int SETTING_RESULT = 2;
    /**
     * Request code for the calendar editor; the two public codes below are the detail and
     * task-creation returns. onActivityResult reloads the current day and the last grid range for
     * all three.
     */
    private final int CREATE_CALENDAR = 3;
    public static final int CALENDAR_DETAIL = 4;
    public static final int TASK_CREAT = 5;
    private int currentYear;
    private NoScrollListView listView;
    /**
     * Observer of timelineLayout that measureView hooks to read the time label's height.
     */
    ViewTreeObserver vto;
    private RelativeLayout emptyView;
    private TextView timeTv;
    /**
     * Measured height of timeTv, refreshed before every draw; addTimeLine subtracts half of it to
     * centre the label on its row boundary.
     */
    private int nowTimeViewHeight;
    private RelativeLayout timelineLayout;
    private LinearLayout timeChildLayout;
    private CalendarREAdapter calendarAdapter;
    private ArrayList<PopModel> popItems;
    private List<PopModel> types;
    private NormalListPopupWindow popupWindow;
    /**
     * Supplies the until-end expansions for weekly, monthly and yearly repeats and the getYMOneDay
     * bounds used in getMonthNoEnd.
     */
    private CalendarModel calendarMondel;
    private NormalListPopupWindow rightPopupWindow;
    /**
     * Opens the employee picker from showMenu.
     */
    private CalendarDetailModel mCalendarModel;
    private ImageView imgArror;
    /**
     * User settings sent with every list request. loadData replaces them with the server's copy on
     * each success, and the settings screen result replaces them too, so the defaults from
     * initFilterData only apply until the first response.
     */
    private List<CalendarFilter> filterList = new ArrayList<CalendarFilter>();
    /**
     * Last employee selection read back from the search holder; its first entry becomes the viewed
     * employee.
     */
    private ArrayList<Employee> participants = new ArrayList<Employee>();
    /**
     * Captured in createData and read by isCurrenMonth, so the today button compares against the
     * moment the screen was set up, not the live clock.
     */
    private Calendar now;
    private MonthView monthView;
    private WeekView weekView;
    private ScrollLayout scrolllayout;
    private Context context;
    private Context mContext;
    /**
     * Year and one-based month last reported by onDateChange; onDatePicked and onActivityResult
     * pass them on to loadData.
     */
    private int selectYear;
    private int selectMonth;
    /**
     * Corners of the visible grid, saved by getScheduleCount. They stay null until the first mark
     * request, and loadData only requests marks when the start day it receives is not null.
     */
    private DPInfo DPinfoStartDay;
    private DPInfo DPinfoEndDay;
    private TextView btnToday;
    /**
     * Static, so every instance of this screen shares one worker thread: marking jobs run one at a
     * time in submit order, and a new job waits behind a running one.
     */
    private static ExecutorService mFixedThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created in createData on the main thread; a no-argument Handler binds to the creating
     * thread's looper, so messages and runnables sent from request callbacks or the executor run
     * there.
     */
    private MyHandler myHandler;
    private String employeeName;
    private Long emId; // 查看员工的ID
    /**
     * Day that the list below the calendar shows. loadData sets it before requesting,
     * dealCalendarData picks the selected day's entries by it, and the create screens receive its
     * millis as their default time.
     */
    public Date currentSelectDate = new Date();
    private String itemId;
    private String itemName;

    /**
     * Latest marking job. onDatePicked cancels it so that a job still queued does not start after
     * the day has changed.
     */
    private Future<?> mFuture;

    /**
     * Runs showRedIdot on the executor thread. The loop over 42 cells times the number of marked
     * dates stays off the main thread, and only the marks and the redraw are posted back.
     */
    class TestThread implements Runnable {
        /**
         * The grid array and the deduplicated timestamps handed over by dealCalendarData.
         */
        DPInfo[][] dpInfos;
        List<Long> markedDayList;

        public TestThread(DPInfo[][] dpInfos, List<Long> markedDayList) {
            this.dpInfos = dpInfos;
            this.markedDayList = markedDayList;
        }

        @Override
        public void run() {
            showRedIdot(dpInfos, markedDayList);
        }
    }


    /**
     * Runs the list and redraw updates that dealCalendarData and showRedIdot trigger on the looper
     * the handler was created on.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // what 0 carries the entity that dealCalendarData built for the selected day.
                CalendarEntity m = (CalendarEntity) msg.obj;
                showData(m);
                break;
            case 1:
                // what 1 is sent by showRedIdot after it posts the isTask runnable; both go
                // through this handler's queue in order, so the redraw sees the new flags.
                monthView.invalidate();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Starts this screen with the item and employee extras that createData reads; showMenu and
     * dealtParticipant use it to switch the viewed employee.
     */
    public static void create(Activity activity, String itemId, String itemName,
        Long userId, String empName) {
        Intent intent = new Intent(activity, CalendarReActivity.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("itemName", itemName);
        intent.putExtra("emId", userId);
        intent.putExtra("empName", empName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createData(null);
        calendarMondel = new CalendarModel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Long emId1 = intent.getLongExtra("emId", 0L);
        emId = getIntent().getLongExtra("emId", 0L);
        createData(intent);
    }

    /**
     * Seeds three calendar settings, each with a key, a 0 or 1 value, a sort order and the code
     * "calendar". They are sent with the first requests until a response carries the user's own
     * settings.
     */
    private void initFilterData() {
        CalendarFilter calendarFilter1 = new CalendarFilter();
        calendarFilter1.setDescription("显示请假出差申请");
        calendarFilter1.setValue(0);
        calendarFilter1.setKey("showLeaveTravelAprv");
        calendarFilter1.setSort(1);
        calendarFilter1.setCode("calendar");
        filterList.add(calendarFilter1);
        CalendarFilter calendarFilter3 = new CalendarFilter();
        calendarFilter3.setDescription("只显示未完成任务");
        calendarFilter3.setValue(1);
        calendarFilter3.setKey("showNotCompletedScheduleEvent");
        calendarFilter3.setSort(3);
        calendarFilter3.setCode("calendar");
        filterList.add(calendarFilter3);

        CalendarFilter CalendarFilter2 = new CalendarFilter();
        CalendarFilter2.setDescription("显示任务");
        CalendarFilter2.setValue(0);
        CalendarFilter2.setKey("showScheduleEvent");
        CalendarFilter2.setSort(2);
        CalendarFilter2.setCode("calendar");
        filterList.add(CalendarFilter2);

    }

    /**
     * Sets up the whole screen from an intent's extras and can run more than once, from onCreate
     * and from onNewIntent. Views are bound and listeners attached before measureView and
     * initData, which need timeTv, timeChildLayout and the list to exist.
     */
    private void createData(Intent tempIntent) {
        // Without the emptiness check, a rerun from onNewIntent would append a second set of the
        // same three settings.
        if (filterList.isEmpty()) {
            initFilterData(); // 初始化日历的添加筛选项
        }


        context = this;
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextDraw(R.mipmap.common_add);
        setTvRightLastDraw(R.mipmap.common_setting);
        getBtnCenter().setVisibility(View.VISIBLE);
        getTopbarTitle().setText(R.string.my_calendar);

        if (tempIntent == null) {
            tempIntent = getIntent();
        }
        itemId = tempIntent.getStringExtra("itemId");
        itemName = tempIntent.getStringExtra("itemName");
        // getLongExtra gives 0 when emId is absent, and 0 is then replaced by the logged-in
        // employeeId, so a plain launch shows the user's own calendar.
        emId = tempIntent.getLongExtra("emId", 0);
        // An item name ties the calendar to one item, so the employee switcher in the top bar is
        // hidden; onBtnCenterClick checks the same condition.
        if (StringUtils.hasLength(itemName)) {
            getBtnCenter().setVisibility(View.INVISIBLE);
        } else {
            getBtnCenter().setVisibility(View.VISIBLE);
        }
        if (emId == 0) {
            emId = employeeId;
        }
        employeeName = tempIntent.getStringExtra("empName");
        // Viewing oneself keeps the default title; any other employee gets employeeName followed
        // by a fixed suffix.
        if (String.valueOf(emId).equals(String.valueOf(employeeId))) {
            getTopbarTitle().setText(R.string.my_calendar);
        } else {
            getTopbarTitle().setText(employeeName + "的日程");
        }

        monthText = (TextView) findViewById(R.id.tvCurrentMonth);
        monthText.setOnClickListener(this);
        btnToday = (TextView) findViewById(R.id.tv_today);
        btnToday.setOnClickListener(this);
        monthView = (MonthView) findViewById(R.id.month_calendar);
        weekView = (WeekView) findViewById(R.id.week_calendar);
        now = Calendar.getInstance();
        currentYear = now.get(Calendar.YEAR);
        monthView.setDPMode(DPMode.SINGLE);
        monthView.setFestivalDisplay(false);
        monthView.setTodayDisplay(true);
        monthView.setOnDateChangeListener(this);
        monthView.setOnDatePickedListener(this);
        // Calendar.MONTH is zero-based, so the views and selectMonth get month + 1.
        monthView.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        selectYear = now.get(Calendar.YEAR);
        selectMonth = now.get(Calendar.MONTH) + 1;
        weekView.setDPMode(DPMode.SINGLE);
        weekView.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        weekView.setFestivalDisplay(false);
        weekView.setTodayDisplay(true);
        weekView.setOnDatePickedListener(this);
        scrolllayout = (ScrollLayout) findViewById(R.id.scrolllayout);

        emptyView = (RelativeLayout) View.inflate(this, R.layout.calendar_empty, null);
        emptyView.findViewById(R.id.ll_create).setOnClickListener(this);
        // Empty-view height is the window height minus the status bar, minus dip2px(123), minus a
        // seventh of the window width. On a 1080x1920 screen at density 3 with a 60px status bar,
        // that is 1920 − 60 − 369 − 154 = 1337px.
        int hight = DisplayUtil.getWindowHight() - DisplayUtil.getStatusHeight(this) - DisplayUtil.dip2px(123) - DisplayUtil.getWindowWidth() / 7;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, hight);
        emptyView.setLayoutParams(params);
        listView = (NoScrollListView) findViewById(R.id.listview);
        // createData can run again from onNewIntent, and this check keeps a second empty view from
        // being inserted into the list's parent at index 1.
        if (listView.getEmptyView() == null) {
            ((ViewGroup) listView.getParent()).addView(emptyView, 1);
            listView.setEmptyView(emptyView);
        }
        mContext = this;

        mCalendarModel = new CalendarDetailModel(this);
        timelineLayout = (RelativeLayout) findViewById(R.id.timelineLayout);
        timeChildLayout = (LinearLayout) findViewById(R.id.timeChildLayout);
        timeTv = (TextView) findViewById(R.id.now_timeTv);
        vto = timelineLayout.getViewTreeObserver();
        myHandler = new MyHandler();
        measureView();
        initData();
        test();

    }

    private void test() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse("2017-2-10");
            Calendar calendar1=Calendar.getInstance();
            calendar1.setTime(date);

            Date date2 = sdf.parse("2017-2-12");
            Calendar calendar2=Calendar.getInstance();
            calendar2.setTime(date2);

            Log.e("test","--------------->>>" + calendar1.get(Calendar.WEEK_OF_YEAR) + "|||||----->" + calendar2.get(Calendar.WEEK_OF_YEAR)) ;
            Log.e("test","--------------->>>" + calendar1.get(Calendar.DAY_OF_WEEK) + "|||||----->" + calendar2.get(Calendar.DAY_OF_WEEK)) ;


        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records timeTv's measured height just before each draw; returning true lets the draw go
     * ahead. Until the first draw the value is still 0, so addTimeLine would place the line
     * without the half-label offset.
     */
    private void measureView() {
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                nowTimeViewHeight = timeTv.getMeasuredHeight();
                return true;
            }
        });
    }

    /**
     * Binds an empty entity so the adapter and the empty view exist before any response arrives;
     * later showData calls then take the setItems path.
     */
    private void initData() {
        CalendarEntity m = new CalendarEntity();
        showData(m);
        loadFilterData();

    }

    /**
     * Moves both views to the month parsed from day. setDate here receives Calendar.MONTH
     * unchanged (zero-based, unlike createData, which adds 1). moveForwad is then called on both
     * views before the month view selects its first day.
     */
    private void setCalendarView(String day) {
        Calendar selectedDate = getFormatDate(day);
        int Year = selectedDate.get(Calendar.YEAR);
        int Month = selectedDate.get(Calendar.MONTH);
        int Day = selectedDate.get(Calendar.DATE);
        monthView.setDate(Year, Month, Day);
        weekView.setDate(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE));
        monthView.moveForwad();
        weekView.moveForwad();
        monthView.seletFirstDayOfMonth();
    }

    /**
     * Parses "yyyy.MM.dd", first padding a year.month string with ".01", so "2024.03" becomes
     * 2024-03-01. Single-digit months parse too, and DateFormat.parse ignores trailing text, so
     * the picker's "2024.3.01", padded again to "2024.3.01.01", still gives March 1. On a parse
     * error the calendar stays at the current time.
     */
    private Calendar getFormatDate(String str) {
        if (str.length() < 10) {
            str = str + ".01";
        }
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy.MM.dd").parse(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar;
    }

    @Override
    public void onDateChange(int year, int month, DPInfo selectedInfo, DPInfo startDay, DPInfo endDay) {
        String temp1 = month < 10 ? "0" + month : month + "";
        monthText.setText(year + "." + temp1);
        if (isCurrenMonth(year, month)) {
            btnToday.setVisibility(View.INVISIBLE);
        } else {
            btnToday.setVisibility(View.VISIBLE);
        }
        selectYear = year;
        selectMonth = month;
        loadData(year, month, selectedInfo.getDate(), startDay, endDay);
    }

    /**
     * True only for the year and month held in now; now is not refreshed, so this follows the date
     * at setup.
     */
    private boolean isCurrenMonth(int year, int month) {
        return year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) + 1;
    }

    private boolean isClickTimePickerDialog = false;

    @Override
    public void onDatePicked(String result) {
        Date dates;
        try {
            dates = new SimpleDateFormat("yyyy.MM.dd").parse(result);
            cleanData();
            if (mFuture != null) {
                mFuture.cancel(true);
            }
            loadData(selectYear, selectMonth, dates, null, null);
        } catch (Exception e) {
            e.printStackTrace();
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
        showAddMenus();
    }

    @Override
    protected void onTvRightLastClick() {
        super.onTvRightLastClick();
        // Opens the settings screen with a request code handled in onActivityResult, passing the
        // current settings and the selected day's millis.
        CalendarSetActivity.CalendarSettingCreate(this, SETTING_RESULT, filterList, currentSelectDate.getTime());
    }

    @Override
    protected void onBtnCenterClick() {
        super.onBtnCenterClick();
        // Skipped when the screen is tied to an item; createData also hides the button in that
        // case.
        if (!StringUtils.hasLength(itemName)) {
            showMenu();
        }
    }

    /**
     * Rebuilds the cached list on every call, so the popup and its click handler see the same
     * entries by position. Type 2 (CHOOSE_MY_CALENDAR) is offered only when the logged-in user id
     * and emId differ, with both compared as strings. The other-employee entry always comes last.
     */
    private List<PopModel> getTypes() {
        if (types == null) {
            types = new ArrayList<PopModel>();
        }
        types.clear();
        Resources res = getResources();
        String userid = "" + DataUtils.getUserId();
        if (StringUtils.hasLength(userid)) {
            if (!userid.equals("" + emId)) {
                types.add(new PopModel(2, res.getString(R.string.my_calendar)));
            }
        }
        types.add(new PopModel(CHOOSE_OTHER_CALENDAR, res.getString(R.string.others_calendar)));
        return types;
    }

    private void showMenu() {
        // The arrow flips up while the popup is open; onDismiss flips it back.
        getBtnCenter().setImageResource(R.mipmap.customer_filter_up_new);

        popupWindow = PopupWindowFactory.createCenterListPopupWindow(this, getCommonBar(), getTypes(), getTopbarTitle().getText().toString());
        popupWindow.setOnDismissListener(this);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // position indexes types, the same list getTypes just built for this popup.
                int type = types.get(position).getType();
                TextView textView = getTopbarTitle();
                switch (type) {
                    case CHOOSE_OTHER_CALENDAR: {// 选择了“他人日历”
                        // The 1 passed here equals CHOOSE_OTHER_CALENDAR, the code that
                        // onActivityResult routes to dealtParticipant.
                        mCalendarModel.showParticipant(employeeId, 1, participants, true);
                    }
                    break;
                    case CHOOSE_MY_CALENDAR: {// 选择了“我的日历”
                        textView.setText(getResources().getString(R.string.my_calendar));
                        employeeName = DataUtils.getDisplayName();
                        // Switches back to the logged-in user and calls create with empty item
                        // extras, so the item filter is dropped as well.
                        emId = DataUtils.getUserId();
                        create(CalendarReActivity.this, "", "", emId, employeeName);
                    }
                    break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCurrentMonth:// 弹出年月选择框
                showDatePicker(monthText.getText().toString());
                break;
            case R.id.tv_today:// 点击New后回到今天的日期
                currentMonth();
                break;
            case R.id.ll_create:// 点击emptyView的添加日历
                CalendarUpdateREActivity.create(this, CREATE_CALENDAR, itemId, itemName, currentSelectDate.getTime(), emId, employeeName);
                break;
            default:
                break;

        }
    }

    /**
     * Today's day number is read from a fresh Calendar, not from now, so it follows the current
     * clock.
     */
    private void currentMonth() {
        weekView.currentWeek();
        monthView.currentMonth();
        Calendar cal = Calendar.getInstance();
        int dateOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        monthView.seletDay(dateOfMonth);
    }

    /**
     * Builds the add menu each time it opens. Position 0 opens the calendar editor and position 1
     * the task form, matching the order in which getAddMenus adds them.
     */
    private void showAddMenus() {
        rightPopupWindow = PopupWindowFactory.createNormalListPopupWindow(this, getCommonBar(), getAddMenus());
        rightPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        CalendarUpdateREActivity.create(CalendarReActivity.this, CREATE_CALENDAR, itemId, itemName, currentSelectDate.getTime(), emId, employeeName);
                        break;
                    case 1:
                        Intent intent = new Intent(CalendarReActivity.this, TaskCreateActivity.class);
                        // The task form gets the viewed employee, the item id as a long (-1 when
                        // there is none) and the selected day's millis as its creation time.
                        // Long.valueOf expects a non-empty itemId to be numeric.
                        intent.putExtra("employeeId", emId);
                        intent.putExtra("employeeName", employeeName);
                        intent.putExtra("itemid", (itemId == null || "".equals(itemId)) ? -1 : Long.valueOf(itemId));
                        intent.putExtra("itemName", itemName);
                        intent.putExtra("createTime", currentSelectDate.getTime());
                        startActivityForResult(intent, TASK_CREAT);
                        break;
                }
                rightPopupWindow.dismiss();
            }
        });

    }

    /**
     * Built once and cached; showAddMenus relies on the order of these two entries for its
     * positions.
     */
    private List<PopModel> getAddMenus() {
        if (popItems == null) {
            popItems = new ArrayList<PopModel>();
            popItems.add(new PopModel(getResources().getString(R.string.create_calendar), R.mipmap.calendar_create_img));
            popItems.add(new PopModel(getResources().getString(R.string.create_task), R.mipmap.task_create_white));
        }
        return popItems;
    }

    /**
     * 获取月视图显示范围内的日程，用于绘制日期标记
     */
    private void getScheduleCount(final int year, final int month, DPInfo startDay, DPInfo endDay) {
        // Saves the grid corners for later reloads, then requests every entry overlapping the 42
        // visible cells. DPInfo months are one-based, hence the − 1, and strG holds the day
        // number. The end bound is the day after the last cell, so a grid from Feb 26 to Apr 6
        // asks for Feb 26 00:00 up to Apr 7 00:00.
        DPinfoStartDay = startDay;
        DPinfoEndDay = endDay;
        Calendar calendar = Calendar.getInstance();
        int startYear = startDay.year;
        int startMonth = startDay.month;
        int startDate = Integer.valueOf(startDay.strG);
        calendar.set(startYear, startMonth - 1, startDate, 0, 0, 0);
        String start_time = String.valueOf(calendar.getTimeInMillis());
        logger.debug("start:" + DateUtils.convert2String(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
        int endYear = endDay.year;
        int endMonth = endDay.month;
        int endDate = Integer.valueOf(endDay.strG);
        calendar.set(endYear, endMonth - 1, endDate, 0, 0, 0);
        calendar.add(Calendar.DATE, 1);
        String end_time = String.valueOf(calendar.getTimeInMillis());
        logger.debug("end:" + DateUtils.convert2String(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));

        List<Filter> filter = new ArrayList<Filter>();
        // endTime >= start together with startTime < end selects every entry that overlaps the
        // window, including ones that begin before it or run past it.
        filter.add(new Filter("=", "a.ownerId", emId + ""));
        filter.add(new Filter(">=", "a.endTime", start_time));
        filter.add(new Filter("<", "a.startTime", end_time));
        if (StringUtils.hasLength(itemId)) {
            filter.add(new Filter("=", "a.itemId", itemId));
        }
        Prarams prarams = new Prarams("listView", filter);
        // The current filterList travels with the request as the user settings.
        prarams.setUserSetting(filterList);
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("data", new Gson().toJson(prarams));
        Log.i("calendar", "列表---》" + urlParams.toString());

        Type type = new TypeToken<Result<CalendarEntity>>() {}.getType();
        // A response goes to updateCalendarFlagDate, which ignores it if the month view has since
        // moved to another month.
        HttpRequestProxy.getInstance().request(type, R.string.action_calendarNew_listView, urlParams, new SubRequestCallback<CalendarEntity>() {

            @Override
            public void success(CalendarEntity result) {
                // 获取到了日历列表
                updateCalendarFlagDate(year, month, result);
            }

            @Override
            public void responseError(int errorCode, String errorDescription) {
                // A failed mark request leaves the day list below as it is.
            }

            @Override
            public void serverFailure(RetrofitError error) {
                // The day list below is kept.

            }
        }, true);

    }

    public void loadData(final int year, final int month, Date day, DPInfo startDay, DPInfo endDay) {
        // Set first, because dealCalendarData, showData and the create screens all read it for
        // this load.
        currentSelectDate = day;
        // The time line stays hidden until showData places it again for the new day.
        if (timeChildLayout != null) {
            timeChildLayout.setVisibility(View.GONE);
        }
        /**
         * 请求数据
         */
        Calendar calendar = Calendar.getInstance();
        // The window is from day 00:00 up to the next day 00:00. A day picked as 2024-06-12 15:20
        // requests 2024-06-12 00:00:00 to 2024-06-13 00:00:00, and the filters below return any
        // entry overlapping that day.
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // 得到当天的开始时间
        String start_time = String.valueOf(calendar.getTimeInMillis());
        logger.debug("start:" + DateUtils.convert2String(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
        calendar.add(Calendar.DATE, 1);
        // 日历当前选中的天的结束时间
        String end_time = String.valueOf(calendar.getTimeInMillis());
        logger.debug("end:" + DateUtils.convert2String(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
        List<Filter> filter = new ArrayList<Filter>();
        filter.add(new Filter("=", "a.ownerId", emId + ""));
        filter.add(new Filter(">=", "a.endTime", start_time));
        filter.add(new Filter("<", "a.startTime", end_time));
        // With an item set, only that item's entries are returned.
        if (StringUtils.hasLength(itemId)) {
            filter.add(new Filter("=", "a.itemId", itemId));
        }
        Prarams prarams = new Prarams("listView", filter);
        prarams.setUserSetting(filterList);
        Map<String, String> urlParams = new HashMap<>();
        Gson gson = new Gson();
        urlParams.put("data", gson.toJson(prarams));
        Log.e("calendar", "列表---》" + urlParams.toString());

        Type type = new TypeToken<Result<CalendarEntity>>() {}.getType();
        HttpRequestProxy.getInstance().request(type, R.string.action_calendarNew_listView, urlParams, new SubRequestCallback<CalendarEntity>() {


            // On success the server's settings replace filterList and the day list is rebuilt. A
            // second request for the grid marks is made only when a grid range was passed, as
            // onDateChange and onActivityResult do. onDatePicked passes null and keeps the old
            // marks.
            @Override
            public void success(CalendarEntity result) {
                // 获取到了日历列表
                filterList = result.getUserSetting();
                // 这个方法主要是获取到了底部日历列表数据
                getScheduleDate(year, month, result);
                if (startDay != null) {
                    // 这个方法主要是绘制红色标记
                    getScheduleCount(year, month, startDay, endDay);
                }

            }

            // A rejected or failed day request binds an empty entity, so the list shows its empty
            // view instead of the previous day's rows.
            @Override
            public void responseError(int errorCode, String errorDescription) {
                showData(new CalendarEntity());
            }

            @Override
            public void serverFailure(RetrofitError error) {
                showData(new CalendarEntity());
            }
        }, true);
    }


    /**
     * Empties the adapter's data and refreshes the list, so the old day's rows disappear while the
     * new request runs.
     */
    private void cleanData() {
        if (null != calendarAdapter) {
            calendarAdapter.cleanData();
            calendarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds m to the list, creating the adapter on the first call and updating it afterwards.
     * Every call passes the current emId and selected date along.
     */
    private void showData(CalendarEntity m) {
        if (calendarAdapter == null) {
            calendarAdapter = new CalendarREAdapter(this, m, emId, currentSelectDate);
            listView.setAdapter(calendarAdapter);
        } else {
            calendarAdapter.setItems(m, emId, currentSelectDate);
            calendarAdapter.notifyDataSetChanged();
        }
        // The scroll area takes the list background colour when there are rows, and white when the
        // list is empty and the empty view shows.
        if (calendarAdapter != null) {
            if (calendarAdapter.getCount() > 0) {
                if (scrolllayout != null) {
                    scrolllayout.setBackgroundColor(getResources().getColor(R.color.calendar_listview_bg));
                }
            } else {
                if (scrolllayout != null) {
                    scrolllayout.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
            calendarAdapter.notifyDataSetChanged();
        }
        // Runs after the adapter is bound, because addTimeLine reads its time position.
        addTimeLine();
    }

    /**
     * Places the current-time line only when the selected day is today, compared as "yyyy-MM-dd"
     * strings; any other day hides it.
     */
    private void addTimeLine() {
        String now = getYearMonthDay(new Date().getTime());
        if (!now.equals(getYearMonthDay(currentSelectDate.getTime()))) {
            timeChildLayout.setVisibility(View.GONE);
            return;
        }
        // getTimePosition gives a row count. Values of 0 or below return without showing the line.
        int line = calendarAdapter.getTimePosition();
        if (line <= -1) {
            return;
        }
        if (line == 0) {
            return;
        }
        timeChildLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int height = DisplayUtil.dip2px(50);
        long currentTime = new Date().getTime();
        timeTv.setText(calendarAdapter.getFormatTimes(currentTime));
        int top = line * height - nowTimeViewHeight / 2;
        lp.topMargin = top;
        timeChildLayout.setLayoutParams(lp);


    }



    /**
     * Switches to the first employee chosen in the picker. The intent is only null-checked; the
     * choice itself is read through this activity's SearchDataSetAccessible methods, since context
     * is this.
     */
    private void dealtParticipant(Intent intent) {
        if (intent == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (context != null && context instanceof SearchDataSetAccessible) {
            SearchDataSetAccessible<Employee> accessible = (SearchDataSetAccessible<Employee>) context;
            participants = (ArrayList<Employee>) accessible.getSelectedDataSet();
        }
        // Only the first selected employee is used; an empty or null selection leaves the screen
        // as it is.
        if (participants != null && participants.size() > 0) {
            Employee employee = participants.get(0);
            emId = employee.getId();
            Log.i("calendarReActivity", "----->>>>" + employee.getDisplayName());
            employeeName = employee.getDisplayName();
            // Calls create with empty item extras for the chosen employee; createData then reads
            // that employee's id and name.
            create(this, "", "", emId, employeeName);
        }
    }

    /**
     * Restores full window opacity and the down arrow when the employee popup closes.
     */
    @Override
    public void onDismiss() {
        setBackGround(1f);
        getBtnCenter().setImageResource(R.mipmap.customer_filter_down_new);
    }

    /**
     * Sets the window's alpha, where 1 is fully opaque.
     */
    private void setBackGround(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }

    private TextView monthText;
    private WheelView year, month;

    /**
     * 时间选择器
     * 
     * @param s
     */
    @SuppressWarnings("deprecation")
    private void showDatePicker(String s) {

        // Shows a full-screen year and month picker with a bottom animation, seeded from s. The
        // dialog is shown before its window content is set, and the wheels and buttons are then
        // looked up on that window.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.calendar_timepicker);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(R.style.AnimBottom); // 设置窗口弹出动画

        // s is the month label, such as "2024.03", which getFormatDate pads to the first day of
        // that month.
        Calendar selectedDate = getFormatDate(s);
        final int selectedYear = selectedDate.get(Calendar.YEAR);
        final int selectedMonth = selectedDate.get(Calendar.MONTH) + 1;
        int selectedDay = selectedDate.get(Calendar.DATE);

        year = (WheelView) window.findViewById(R.id.year);
        initYear(selectedYear);
        month = (WheelView) window.findViewById(R.id.month);
        initMonth();
        int textSize = (int) getResources().getDimension(R.dimen.text_size_thirteen);
        year.setVisibleItems(5);
        year.setItemsTextSize(textSize);
        month.setVisibleItems(5);
        month.setItemsTextSize(textSize);

        // Wheel positions are offsets: the year index is year − 1950 (2024 gives 74), and the
        // month index is month − 1.
        year.setCurrentItem(selectedYear - 1950);
        month.setCurrentItem(selectedMonth - 1);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        final Button set = (Button) window.findViewById(R.id.set);
        final Button cancel = (Button) window.findViewById(R.id.cancel);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the offsets, so year index 74 and month index 2 give 2024 and 3.
                int year1 = 1950 + year.getCurrentItem();
                int month1 = month.getCurrentItem() + 1;
                String year2 = year1 + "";
                String month2 = month1 + "";
                // This label is not zero-padded ("2024.3"), while onDateChange writes "2024.03";
                // getFormatDate parses both the same way.
                final String str = year2 + "." + month2;
                dialog.cancel();
                monthText.setText(str);
                // Appending ".01" asks setCalendarView for the first day of the chosen month.
                String temp = str + ".01";
                isClickTimePickerDialog = true;
                setCalendarView(temp);
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        LinearLayout view_none = (LinearLayout) window.findViewById(R.id.view_none);
        // A touch on the empty area cancels the dialog; returning false leaves the event to other
        // handlers.
        view_none.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.cancel();
                return false;
            }
        });

    }

    /**
     * Years run from 1950 to 2050 inclusive, 101 items, and wrap around. The 1950 offset in
     * showDatePicker must match this lower bound.
     */
    private void initYear(int year1) {
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(1950, 2050);
        year.setAdapter(numericWheelAdapter1);
        year.setCyclic(true);

    }

    /**
     * Months run from 1 to 12, shown as two digits (such as "03"), and wrap from 12 back to 1.
     */
    private void initMonth() {
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12, "%02d");
        month.setAdapter(numericWheelAdapter2);
        month.setCyclic(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 选中某一个或多个员工后返回的
            if (requestCode == CHOOSE_OTHER_CALENDAR) {// 选择人员的回调
                dealtParticipant(data);
            } else if (requestCode == SETTING_RESULT) {// 点击筛选的回调
                if (data != null) {
                    // The settings screen returns the edited settings under "schedlue" and a date
                    // under "date", which defaults to now; the reload then shows that date.
                    filterList = (List<CalendarFilter>) data.getSerializableExtra("schedlue");
                    Long dd = data.getLongExtra("date", new Date().getTime());
                    loadData(selectYear, selectMonth, new Date(dd), DPinfoStartDay, DPinfoEndDay);
                }
            } else if (requestCode == CREATE_CALENDAR) {// 创建返回的
                loadData(selectYear, selectMonth, currentSelectDate, DPinfoStartDay, DPinfoEndDay);
            } else if (requestCode == CALENDAR_DETAIL) {// 点击日历detail跳转回来刷新
                loadData(selectYear, selectMonth, currentSelectDate, DPinfoStartDay, DPinfoEndDay);
            } else if (requestCode == TASK_CREAT) {
                loadData(selectYear, selectMonth, currentSelectDate, DPinfoStartDay, DPinfoEndDay);
            }
        }
    }

    /**
     * Backs the SearchDataSetAccessible methods below, which all delegate to it; dealtParticipant
     * reads the chosen employees from its selected set.
     */
    private SearchDataSetHolder searchDataSetHolder = new SearchDataSetHolder<Employee>();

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

    @Override
    protected int getLayoutResID() {
        return R.layout.calendar_re;
    }

    /**
     * Formats millis as a local "yyyy-MM-dd" string so addTimeLine can compare calendar days;
     * 2024-06-12 09:00 and 23:59 both give "2024-06-12".
     */
    private String getYearMonthDay(Long timet) {
        Date date = new Date(timet);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }


    /**
     * Applies a grid-range response only while monthView's centerYear and centerMonth still equal
     * the requested year and month. A March response that arrives after paging to April is
     * dropped, so its marks never reach the April grid. An empty markedDayList with a null
     * dateList selects the marking path.
     */
    private void updateCalendarFlagDate(int year, int month, CalendarEntity calendarEntity) {
        if ((monthView.centerYear == year) && (monthView.centerMonth == month)) {
            // 只画界面上初始化的记录日期标志
            dealCalendarData(year, month, calendarEntity, new ArrayList<Long>(), null);
        }
    }


    /**
     * Expands a day response into the selected day's list; the null markedDayList switches off the
     * marking side.
     */
    private void getScheduleDate(int year, int month, CalendarEntity calendarEntity) {
        dealCalendarData(year, month, calendarEntity, null, new ArrayList<Schedlues>());
    }


    /**
     * Exactly one of markedDayList and dateList is non-null. markedDayList collects the timestamps of grid
     * days to mark, and dateList collects the selected day's schedules. Every expansion method
     * takes the same pair and leaves alone whichever side is null.
     */
    private void dealCalendarData(int year, int month, CalendarEntity calendarEntity, List<Long> markedDayList, List<Schedlues> dateList) {
        // m reuses the response's settings, task and approval lists and takes dateList as its
        // calendar list; on the marking path dateList is null.
        CalendarEntity m = new CalendarEntity();
        List<ScheduleTask> taskList = calendarEntity.getTaskList();
        List<ApprovalEntity> aprvList = calendarEntity.getAprvList();
        // 请假出差、日程、任务都生成之后再更新adapter
        m.setUserSetting(calendarEntity.getUserSetting());
        m.setAprvList(aprvList);
        m.setTaskList(taskList);
        m.setCalendarList(dateList);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentSelectDate);
        int selectYear = calendar.get(Calendar.YEAR);
        int selectMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The grid comes from DPCManager's cache by year and then by this method's month argument.
        // Every expansion below scans only its 42 cells, so occurrences outside the visible grid
        // are never produced.
        DPInfo[][] infos = DPCManager.DATE_CACHE.get(year).get(month);
        List<Schedlues> calendarList = calendarEntity.getCalendarList();
        Long selectedDateMillis = currentSelectDate.getTime();
        if (calendarList.size() > 0) {
            for (Schedlues schedlues : calendarList) {
                Long startTime = schedlues.getStartTime();
                Long endTime = schedlues.getEndTime();
                Long pollingEndTime = schedlues.getPolling_end_time();
                // is_polling is read through Integer.valueOf; any value other than 1 takes the
                // one-off branch further down.
                if (Integer.valueOf(schedlues.is_polling) == 1) {// 循环的计划
                    int polling_type = schedlues.getPolling_type();
                    switch (polling_type) {
                    case 1:// 日
                        // A polling end of null or -1 means the repeat never ends, so the no-end
                        // expansion runs; any other value goes to the until-end variant. Each
                        // expansion returns the cells to mark and, when dateList is non-null, adds
                        // the entries for the selected day.
                        if (((pollingEndTime == null) || (pollingEndTime == -1))) {// 如果结束时间为无或者null
                            List<Long> occurrenceDays = getEveryDayNoEnd(startTime, endTime, pollingEndTime, infos, dateList, schedlues);
                            if (markedDayList != null) {
                                markedDayList.addAll(occurrenceDays);
                            }
                        } else {
                            List<Long> occurrenceDays = getEveryDayDate(startTime, endTime, pollingEndTime, infos, dateList, schedlues);
                            if (markedDayList != null) {
                                markedDayList.addAll(occurrenceDays);
                            }
                        }
                        break;
                    case 2:// 周
                        if (((pollingEndTime == null) || (pollingEndTime == -1))) {// 如果结束时间为无或者null
                            List<Long> occurrenceDays = getWeekNoEnd(startTime, endTime, pollingEndTime, infos, dateList, schedlues);
                            if (markedDayList != null) {
                                markedDayList.addAll(occurrenceDays);
                            }
                        } else {// 如果结束时间不为无或者null
                            // The model's until-end variants receive the zero-based month (month −
                            // 1) and the selected date, and the yearly one receives only the date.
                            // The daily repeat with an end uses the local getEveryDayDate instead.
                            List<Long> occurrenceDays = calendarMondel.getWeekUntilEnd(year, month - 1, currentSelectDate, startTime, endTime, pollingEndTime, infos, dateList, schedlues);
                            if (markedDayList != null) {
                                markedDayList.addAll(occurrenceDays);
                            }
                        }
                        break;
                    case 3:// 月
                        if (((pollingEndTime == null) || (pollingEndTime == -1))) {// 如果结束时间为无或者null
                            List<Long> occurrenceDays = getMonthNoEnd(startTime, endTime, pollingEndTime, infos, dateList, schedlues);
                            if (markedDayList != null) {
                                markedDayList.addAll(occurrenceDays);
                            }
                        } else {
                            List<Long> occurrenceDays = calendarMondel.getMonthUntilEnd(year, month - 1, currentSelectDate, startTime, endTime, pollingEndTime, infos, dateList, schedlues);
                            if (markedDayList != null) {
                                markedDayList.addAll(occurrenceDays);
                            }
                        }
                        break;
                    case 4:// 年
                        if (((pollingEndTime == null) || (pollingEndTime == -1))) { // 如果结束时间为无或者null
                            List<Long> occurrenceDays = getYearNoEnd(startTime, endTime, pollingEndTime, infos, dateList, schedlues);
                            if (markedDayList != null) {
                                markedDayList.addAll(occurrenceDays);
                            }
                        } else {
                            List<Long> occurrenceDays = calendarMondel.getYearUntilEnd(currentSelectDate, startTime, endTime, pollingEndTime, infos, dateList, schedlues);
                            if (markedDayList != null) {
                                markedDayList.addAll(occurrenceDays);
                            }
                        }
                        break;
                    default:
                        break;
                    }
                } else {// 没有重复的数据
                    // A one-off schedule marks every grid cell from its start day through its end
                    // day.
                    if (markedDayList != null) {
                        markedDayList.addAll(notRepeatData(startTime, endTime, infos));
                    }
                    // The selected day's midnight is compared with startTime's midnight but with
                    // the raw endTime. A schedule ending at 18:00 therefore still counts on its
                    // end day, and so does one ending exactly at that day's midnight.
                    if (formatDateOnlyYMD(selectedDateMillis) >= formatDateOnlyYMD(startTime) && formatDateOnlyYMD(selectedDateMillis) <= endTime) {
                        if (dateList != null) {
                            // All-day entries are always type 2. Timed ones get 0 on the start
                            // day, 1 on the end day and 2 in between: June 11 09:00 to June 13
                            // 18:00 gives 0, 2 and 1. A same-day schedule meets the start check
                            // first and gets 0.
                            if (schedlues.getAllDay().equalsIgnoreCase("Y")) {
                                // 全天日程跨多天时，中间的日期也需要生成，所以类型为2
                                schedlues.setTimeType(2);
                            } else {
                                if (formatDateOnlyYMD(selectedDateMillis) == formatDateOnlyYMD(startTime)) {
                                    schedlues.setTimeType(0);
                                } else if (formatDateOnlyYMD(selectedDateMillis) == formatDateOnlyYMD(endTime)) {
                                    schedlues.setTimeType(1);
                                } else {
                                    schedlues.setTimeType(2);
                                }
                            }
                            dateList.add(schedlues);
                        }
                    }
                }
            }
        }



        // Tasks and approvals only add marks; for the day list they reach the adapter unchanged
        // through m.
        getTaskFlag(taskList, markedDayList, infos);
        getApprovalFlag(aprvList, markedDayList);

        // Only the day-list path posts m to the handler (what 0), where showData rebinds the list.
        if (dateList != null) {
            Message msg = myHandler.obtainMessage(0);
            msg.obj = m;
            msg.sendToTarget();
        }
        if (markedDayList != null) {
            // 去重
            Set<Long> list = new HashSet<>(markedDayList);
            ArrayList<Long> newMarkedDayList= new ArrayList<>(list);

            // The grid array is shared with the month view. The job works out its cells' isTask
            // flags off the main thread and sets them on the main thread.
            mFuture = mFixedThreadExecutor.submit(new TestThread(infos, newMarkedDayList));
        }
    }



    /**
     * Marks every grid cell whose day lies between a task's start day and end day, comparing local
     * midnights. A task from June 10 15:00 to June 12 09:00 marks June 10, 11 and 12.
     */
    private void getTaskFlag(List<ScheduleTask> data, List<Long> markedDayList, DPInfo[][] infos) {
        if ((data != null) && (data.size() > 0)) {
            for (ScheduleTask m : data) {
                long delayTime = m.getStartTime();
                long endTime = m.getEndTime();
                for (int weekNum = 0; weekNum < 6; weekNum++) {
                    for (int column = 0; column < 7; column++) {
                        long cellDateMillis = infos[weekNum][column].getTimeInMillis();
                        if (formatDateOnlyYMD(cellDateMillis) >= formatDateOnlyYMD(delayTime) && formatDateOnlyYMD(cellDateMillis) <= formatDateOnlyYMD(endTime)) {
                            if (markedDayList != null) {
                                markedDayList.add(cellDateMillis);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds only each approval's raw start time. showRedIdot compares by calendar day, so an
     * approval covering several days marks only its first day.
     */
    private void getApprovalFlag(List<ApprovalEntity> data, List<Long> markedDayList) {
        if ((data != null) && (data.size() > 0)) {
            for (ApprovalEntity m : data) {
                if (markedDayList != null) {
                    markedDayList.add(m.getStartTime());
                }
            }
        }
    }


    /**
     * Returns every grid cell whose day lies between startTime's day and endTime's day inclusive.
     * A meeting from June 11 22:00 to June 12 01:00 yields the cells for June 11 and June 12.
     */
    private List<Long> notRepeatData(long startTime, long endTime, DPInfo[][] infos) {
        List<Long> dateList = new ArrayList<>();
        for (int weekNum = 0; weekNum < 6; weekNum++) {
            for (int column = 0; column < 7; column++) {
                long cellDateMillis = infos[weekNum][column].getTimeInMillis();
                if (formatDateOnlyYMD(cellDateMillis) >= formatDateOnlyYMD(startTime) && formatDateOnlyYMD(cellDateMillis) <= formatDateOnlyYMD(endTime)) {
                    dateList.add(cellDateMillis);
                }
            }
        }
        return dateList;
    }

    /**
     * Matches every cell against every timestamp, so the work grows as 42 times the list size. The
     * results go into a fresh local array, and the cells themselves are not touched here.
     */
    private void showRedIdot(DPInfo[][] infos, List<Long> taskList) {
        final boolean[][] marks = new boolean[6][7];
        for (int weekNum = 0; weekNum < 6; weekNum++) {
            for (int column = 0; column < 7; column++) {
                DPInfo info = infos[weekNum][column];
                marks[weekNum][column] = false; // 需要初始化，因为有些日期随着上一个月和下一个月跳会需要初始化
                // One matching timestamp is enough to mark a cell, but the loop never stops early,
                // so each cell builds one DPInfo per timestamp.
                for (Long dd : taskList) {
                    long mm = dd;
                    Date date1 = new Date(mm);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date1);
                    Calendar calendar2 = Calendar.getInstance();
                    // calendar2 takes the timestamp's year, month and day but keeps the current
                    // time of day from getInstance(). The cell is marked when the DPInfo built
                    // from that date equals the cell's DPInfo.
                    calendar2.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                    calendar2.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                    calendar2.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                    Date mdate = new Date(calendar2.getTimeInMillis());
                    DPInfo newDpInfo = new DPInfo(mdate);
                    if (newDpInfo.equals(info)) {
                        marks[weekNum][column] = true;
                    }
                }
            }
        }


        // 这个方法会调用onDraw方法
        // 画日历
        Log.e("calendar->", " +++++++++++++++++++++要开始发送消息 ");
        // This job writes the cells' isTask flags only inside the posted runnable, on the
        // handler's thread.
        final DPInfo[][] cells = infos;
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int weekNum = 0; weekNum < 6; weekNum++) {
                    for (int column = 0; column < 7; column++) {
                        cells[weekNum][column].isTask = marks[weekNum][column];
                    }
                }
            }
        });
        // The redraw message is queued after the runnable on the same handler, so the flags are
        // already set when invalidate runs.
        Message msg = myHandler.obtainMessage(1);
        msg.sendToTarget();
    }


    private String getString(DPInfo dpInfo) {
        return dpInfo.year + "-" + dpInfo.month + "-" + dpInfo.strG;
    }

    private String getString(Calendar calendar) {
        return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private String getString(Long times) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(times);
        return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * Daily repeat without an end. Every grid cell on or after the start day is an occurrence and
     * goes into the returned list. Entries are added only for the cell that is the selected day.
     */
    private List<Long> getEveryDayNoEnd(Long startTime, Long endTime, Long pollingEndTime, DPInfo[][] infos, List<Schedlues> data, Schedlues schedlues) {
        List<Long> dateList = new ArrayList<>();
        int startDay = getDayOfMonth(startTime);
        int endDay = getDayOfMonth(endTime);
        for (int weekNum = 0; weekNum < 6; weekNum++) {
            for (int column = 0; column < 7; column++) {
                Long dateMillis = infos[weekNum][column].getTimeInMillis();
                int day = getDayOfMonth(dateMillis);
                if (formatDateOnlyYMD(dateMillis) >= formatDateOnlyYMD(startTime)) {
                    // Both values are days of the month, so a zero difference means start and end
                    // share a day number. One entry is added: type 2 for an all-day schedule, type
                    // 0 otherwise.
                    if (endDay - startDay == 0) {
                        dateList.add(dateMillis);
                        if ((data != null) && isSameDay(new Date(dateMillis), currentSelectDate)) {
                            if (schedlues.allDay.equalsIgnoreCase("Y")) {// 全天日程
                                schedlues.setTimeType(2);
                                data.add(schedlues);
                            } else {
                                schedlues.setTimeType(0);
                                data.add(schedlues);
                            }
                        }
                    } else {
                        // For a schedule crossing midnight, each day after the first both ends the
                        // previous occurrence and starts a new one, so the schedule itself gets
                        // type 0 and a clone gets type 1. Daily 22:00 to 02:00 from June 11 lists
                        // [0] on June 11 and [0, 1] on June 12.
                        dateList.add(dateMillis);
                        if ((data != null) && isSameDay(new Date(dateMillis), currentSelectDate)) {
                            // On the start day the difference is 0, so that day always takes this
                            // branch and adds only the start entry; on other days both branches
                            // add the same pair.
                            if (((day - startDay) % 2) == 0) {
                                schedlues.setTimeType(0);
                                data.add(schedlues);
                                if (formatDateOnlyYMD(dateMillis) != formatDateOnlyYMD(startTime)) {
                                    Schedlues schedlues1;
                                    try {
                                        // A clone is needed because setTimeType on the schedule
                                        // already added would change that entry too. If clone
                                        // throws, only the start entry remains.
                                        schedlues1 = (Schedlues) schedlues.clone();
                                        schedlues1.setTimeType(1);
                                        data.add(schedlues1);
                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }

                                }
                            } else {
                                schedlues.setTimeType(0);
                                data.add(schedlues);
                                Schedlues schedlues1;
                                try {
                                    schedlues1 = (Schedlues) schedlues.clone();
                                    schedlues1.setTimeType(1);
                                    data.add(schedlues1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }
            }
        }
        return dateList;
    }

    // 有截止日期的每天重复日程
    private List<Long> getEveryDayDate(Long startTime, Long endTime, Long pollingEndTime, DPInfo[][] infos, List<Schedlues> data, Schedlues schedlues) {
        // Works like getEveryDayNoEnd, but only cells from the start day through the polling end
        // day count, all compared as local midnights. Daily 22:00 to 02:00 from June 11 until June
        // 15 lists the start only on June 11, start and end on June 12 to 14, and the end only on
        // June 15.
        List<Long> dateList = new ArrayList<>();
        long startTimeNew = formatDateOnlyYMD(startTime);
        long endTimeNew = formatDateOnlyYMD(pollingEndTime);
        long endTimeA = formatDateOnlyYMD(endTime);
        int startDay = getDayOfMonth(startTime);
        int endDay = getDayOfMonth(endTime);
        for (int weekNum = 0; weekNum < 6; weekNum++) {
            for (int column = 0; column < 7; column++) {
                Long dateMillis = infos[weekNum][column].getTimeInMillis();
                int day = getDayOfMonth(dateMillis);
                long currentCellTime = formatDateOnlyYMD(dateMillis);
                if ((currentCellTime >= startTimeNew) && (currentCellTime <= endTimeNew)) {
                    if (endDay - startDay == 0) {
                        // For a single-day repeat the polling end day itself is neither marked nor
                        // listed. Daily 09:00 to 10:00 from June 11 until June 15 marks June 11 to
                        // 14.
                        if (currentCellTime != endTimeNew) {
                            dateList.add(dateMillis);
                            if ((data != null) && isSameDay(new Date(dateMillis), currentSelectDate)) {
                                if (schedlues.allDay.equalsIgnoreCase("Y")) {// 全天日程
                                    schedlues.setTimeType(2);
                                    data.add(schedlues);
                                } else {
                                    schedlues.setTimeType(0);
                                    data.add(schedlues);
                                }
                            }
                        }
                    } else {
                        dateList.add(dateMillis);
                        if ((data != null) && isSameDay(new Date(dateMillis), currentSelectDate)) {
                            if (((day - startDay) % 2) == 0) { // 一天跨两天的，如6-11至6-12的日程，6-11为开始点图标，6-12为结束点图标
                                // The first occurrence's start day gets only the start entry.
                                // Later days get a start entry, except on the polling end day,
                                // plus an end clone.
                                if (currentCellTime == startTimeNew) {
                                    schedlues.setTimeType(0);
                                    data.add(schedlues);
                                } else {
                                    if (currentCellTime != endTimeNew) {
                                        schedlues.setTimeType(0);
                                        data.add(schedlues);
                                    }
                                    Schedlues schedlues1;
                                    try {
                                        schedlues1 = (Schedlues) schedlues.clone();
                                        schedlues1.setTimeType(1);
                                        data.add(schedlues1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                if (currentCellTime != endTimeNew) {
                                    schedlues.setTimeType(0);
                                    data.add(schedlues);
                                }
                                Schedlues schedlues1;
                                try {
                                    schedlues1 = (Schedlues) schedlues.clone();
                                    schedlues1.setTimeType(1);
                                    data.add(schedlues1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        return dateList;
    }

    /**
     * 没有截止日期的每周重复日程
     */
    private List<Long> getWeekNoEnd(Long startTime, Long endTime, Long pollingEndTime, DPInfo[][] infos, List<Schedlues> data,
            Schedlues schedlues) {
        // Weekly repeat without an end. The occurrence's span is reduced to days of the week (1
        // for Sunday to 7 for Saturday) and matched against each grid cell on or after the start
        // day.
        List<Long> dateList = new ArrayList<>();
        // 获取单次的开始日期和结束时间
        int startDayOfWeek = getDayOfWeek(startTime);
        int endDayOfWeek = getDayOfWeek(endTime);
        int startWeek = getWeekOfYear(startTime);
        int endWeek = getWeekOfYear(endTime);
        // A zero difference means start and end share a WEEK_OF_YEAR, so the occurrence covers
        // startDayOfWeek through endDayOfWeek inside one week; otherwise it wraps over the week
        // boundary.
        int InterWeekDiffence = endWeek - startWeek;
        for (int weekNum = 0; weekNum < 6; weekNum++) {
            for (int column = 0; column < 7; column++) { // 遍历日历view中所有的格子
                Long cellDateTime = infos[weekNum][column].getTimeInMillis();
                if (formatDateOnlyYMD(cellDateTime) >= formatDateOnlyYMD(startTime)) {
                    if (InterWeekDiffence == 0) {// 起始时间（开始日期和截止日期）都在同一周
                        // Tuesday (3) to Thursday (5) marks Tuesday with type 0, Wednesday with 2
                        // and Thursday with 1. Both differences lie between 0 and 6, so % 7 == 0
                        // is plain equality.
                        for (int n = startDayOfWeek; n <= endDayOfWeek; n++) {
                            if (getDayOfWeek(cellDateTime) == n) {
                                dateList.add(cellDateTime);
                                if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                    if (((getDayOfWeek(cellDateTime) - startDayOfWeek) % 7) == 0) {
                                        schedlues.setTimeType(0);
                                    } else if (((getDayOfWeek(cellDateTime) - endDayOfWeek) % 7) == 0) {
                                        schedlues.setTimeType(1);
                                    } else {
                                        schedlues.setTimeType(2);
                                    }
                                    data.add(schedlues);
                                }
                            }
                        }
                    } else {
                        int dayOfWeek = getDayOfWeek(cellDateTime);
                        // Over the week boundary, only days after the end and before the start are
                        // skipped: Friday (6) to Monday (2) marks Friday, Saturday, Sunday and
                        // Monday and skips Tuesday to Thursday.
                        if (!((dayOfWeek < startDayOfWeek) && (dayOfWeek > endDayOfWeek))) {
                            dateList.add(cellDateTime);
                            if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                if (((getDayOfWeek(cellDateTime) - startDayOfWeek) % 7) == 0) {
                                    schedlues.setTimeType(0);
                                    // 604800000 ms is seven days. Only when this start cell is at
                                    // least a week after the first start, and start and end fall
                                    // on the same weekday (a span of whole weeks), does the
                                    // previous occurrence's end get a type 1 clone next to the
                                    // type 0 start.
                                    if ((formatDateOnlyYMD(cellDateTime) - 604800000) >= formatDateOnlyYMD(startTime)) {
                                        if (startDayOfWeek == endDayOfWeek) {// 开始和结束是同一个星期几时，另外生成一条作为截止节点
                                            Schedlues schedlues1;
                                            try {
                                                schedlues1 = (Schedlues) schedlues.clone();
                                                schedlues1.setTimeType(1);
                                                data.add(schedlues1);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else if (((getDayOfWeek(cellDateTime) - endDayOfWeek) % 7) == 0) {
                                    schedlues.setTimeType(1);
                                } else {
                                    schedlues.setTimeType(2);
                                }
                                data.add(schedlues);
                            }
                        }
                    }
                }
            }
        }
        return dateList;
    }

    private List<Long> getWeekUntilEnd(Long startTime, Long endTime, Long pollingEndTime, DPInfo[][] infos, List<Schedlues> data, Schedlues schedlues) {
        List<Long> dateList = new ArrayList<>();
        int firstDayOfWeek = getDayOfWeek(startTime);
        int lastDayOfWeek = getDayOfWeek(endTime);
        int pollingEndDayOfWeek = getDayOfWeek(pollingEndTime);
        int startWeek = getWeekOfYear(startTime);
        int endWeek = getWeekOfYear(endTime);
        int InterWeekDifference = endWeek - startWeek;
        int pollingEndWeek = getWeekOfYear(pollingEndTime);
        for (int weekNum = 0; weekNum < 6; weekNum++) {
            for (int column = 0; column < 7; column++) { // 遍历日历view中所有的格子
                Long cellDateTime = infos[weekNum][column].getTimeInMillis();
                int cellWeek = getWeekOfYear(cellDateTime);
                if (formatDateOnlyYMD(cellDateTime) >= formatDateOnlyYMD(startTime)) {
                    if (InterWeekDifference == 0) {
                        if (cellWeek <= pollingEndWeek) { // 当格子所在周数不大于重复循环所在的结束周时
                            for (int n = firstDayOfWeek; n <= lastDayOfWeek; n++) {
                                if (getDayOfWeek(cellDateTime) == n) {
                                    dateList.add(cellDateTime);
                                    if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                        if (((getDayOfWeek(cellDateTime) - firstDayOfWeek) % 7) == 0) {
                                            schedlues.setTimeType(0);
                                        } else if (((getDayOfWeek(cellDateTime) - lastDayOfWeek) % 7) == 0) {
                                            schedlues.setTimeType(1);
                                        } else {
                                            schedlues.setTimeType(2);
                                        }
                                        data.add(schedlues);
                                    }
                                }
                            }
                        }
                    } else {
                        int dayOfWeek = getDayOfWeek(cellDateTime);

                        int interDay = getDayOfMonth(endTime) - getDayOfMonth(startTime);
                        if (cellWeek < pollingEndWeek) {// 周数小于重复循环结束周数
                            if (!((dayOfWeek < firstDayOfWeek) && (dayOfWeek > lastDayOfWeek))) {
                                dateList.add(cellDateTime);
                                if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                    if (((getDayOfWeek(cellDateTime) - firstDayOfWeek) % 7) == 0) {
                                        schedlues.setTimeType(0);
                                    } else if (((getDayOfWeek(cellDateTime) - lastDayOfWeek) % 7) == 0) {
                                        schedlues.setTimeType(1);
                                    } else {
                                        schedlues.setTimeType(2);
                                    }
                                    data.add(schedlues);
                                }
                            }
                        } else if (cellWeek == pollingEndWeek) { // 当前格子的周数等于重复循环的结束周
                            if (dayOfWeek <= pollingEndDayOfWeek) { // 当前格子的天数位于重复循环结束的星期前面

                                if (dayOfWeek <= lastDayOfWeek) {
                                    dateList.add(cellDateTime);
                                    if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                        if (((getDayOfWeek(cellDateTime) - firstDayOfWeek) % 7) == 0) {
                                            schedlues.setTimeType(0);
                                        } else if (((getDayOfWeek(cellDateTime) - lastDayOfWeek) % 7) == 0) {
                                            schedlues.setTimeType(1);
                                        } else {
                                            schedlues.setTimeType(2);
                                        }
                                        data.add(schedlues);
                                    }
                                }
                                if (dayOfWeek == firstDayOfWeek) {
                                    // 提前return即可
                                    for (int interVal = 0; interVal <= interDay; interVal++) {
                                        Long fullTime = cellDateTime + 86400000 * interVal;
                                        dateList.add(fullTime);
                                        if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                            if (((getDayOfWeek(cellDateTime) - firstDayOfWeek) % 7) == 0) {
                                                schedlues.setTimeType(0);
                                            } else if (((getDayOfWeek(cellDateTime) - lastDayOfWeek) % 7) == 0) {
                                                schedlues.setTimeType(1);
                                            } else {
                                                schedlues.setTimeType(2);
                                            }
                                            data.add(schedlues);
                                        }
                                    }
                                    return dateList;
                                }
                            }
                        }
                    }
                }
            }
        }
        return dateList;
    }

    /**
     * Monthly repeat without an end. Each grid cell on or after the first start is compared with
     * the occurrence in its own month by day-of-month numbers. An occurrence within one month is
     * handled directly, and one crossing into the next month through two date windows.
     */
    private List<Long> getMonthNoEnd(Long startTime, Long endTime, Long pollingEndTime, DPInfo[][] infos, List<Schedlues> data, Schedlues schedlues) {
        List<Long> dateList = new ArrayList<>();
        int startDayOfMonth = getDayOfMonth(startTime);
        int endDayOfMonth = getDayOfMonth(endTime);
        int startMonth = getMonthOfYear(startTime);
        int endMonth = getMonthOfYear(endTime);
        int startYear = getYear(startTime);
        int endtYear = getYear(endTime);
        int tempEndDayOfMonth = startDayOfMonth;
        for (int weekNum = 0; weekNum < 6; weekNum++) {
            for (int column = 0; column < 7; column++) {
                Long cellDateTime = infos[weekNum][column].getTimeInMillis();
                int cellDayOfMonth = getDayOfMonth(cellDateTime);
                int cellCurYear = getYear(cellDateTime);
                int cellMonth = getMonthOfYear(cellDateTime);
                int cellMonthMaxDays = getMaxDayByYearMonth(cellCurYear, cellMonth + 1);
                long cell = formatDateOnlyYMD(cellDateTime);
                // tempEndDayOfMonth starts at the start day and only decreases, to the shortest
                // month length met so far in grid order. A start on the 31st drops to 30 at the
                // first April cell and to 28 or 29 at a February cell.
                if (cellMonthMaxDays < tempEndDayOfMonth) {
                    tempEndDayOfMonth = cellMonthMaxDays;
                }
                if (formatDateOnlyYMD(cellDateTime) >= formatDateOnlyYMD(startTime)) {
                    // Start and end share a month: a cell counts when its day number lies between
                    // the start day and the end day. A repeat from the 5th to the 7th marks each
                    // month's 5th, 6th and 7th in the grid.
                    if (startMonth == endMonth) {
                        if ((cellDayOfMonth >= startDayOfMonth) && (cellDayOfMonth <= endDayOfMonth)) {
                            dateList.add(cellDateTime);
                            if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                if (cellMonthMaxDays < endDayOfMonth) {// 得到当前真实的最大值
                                    endDayOfMonth = cellMonthMaxDays;
                                }
                                // endDayOfMonth has just been clamped to the cell month's length,
                                // so a repeat ending on the 31st gets type 1 on April 30.
                                if (cellDayOfMonth == startDayOfMonth) {
                                    schedlues.setTimeType(0);
                                } else if (cellDayOfMonth == endDayOfMonth) {
                                    schedlues.setTimeType(1);
                                } else {
                                    schedlues.setTimeType(2);
                                }
                                data.add(schedlues);
                            }
                        }
                    } else {
                        // 跨月
                        int preYearMaxDays = getMaxDayByYearMonth(cellCurYear, cellMonth);
                        // For the crossing case, two windows are built with getYMOneDay from
                        // cellMonth − 1, cellMonth and cellMonth + 1, with the days clamped by the
                        // month lengths computed here. One runs from the previous month's start
                        // day to the cell month's end day, the other from the cell month's start
                        // day to the next month's end day. For the 28th to the 2nd, March gives
                        // Feb 28–Mar 2 and Mar 28–Apr 2.
                        int curYearMaxDays = getMaxDayByYearMonth(cellCurYear, cellMonth + 1);
                        long preYearMonStartDay;
                        long preYearMonEndDay;
                        long curYearMonStartDay;
                        long curYearMonEndDay;
                        if (preYearMaxDays < startDayOfMonth) {
                            preYearMonStartDay = calendarMondel.getYMOneDay(cellCurYear, cellMonth - 1, preYearMaxDays);
                        } else {
                            preYearMonStartDay = calendarMondel.getYMOneDay(cellCurYear, cellMonth - 1, startDayOfMonth);
                        }
                        if (curYearMaxDays < endDayOfMonth) {
                            preYearMonEndDay = calendarMondel.getYMOneDay(cellCurYear, cellMonth, curYearMaxDays);
                        } else {
                            preYearMonEndDay = calendarMondel.getYMOneDay(cellCurYear, cellMonth, endDayOfMonth);
                        }
                        if (cellMonthMaxDays < startDayOfMonth) {
                            curYearMonStartDay = calendarMondel.getYMOneDay(cellCurYear, cellMonth, cellMonthMaxDays);
                        } else {
                            curYearMonStartDay = calendarMondel.getYMOneDay(cellCurYear, cellMonth, startDayOfMonth);
                        }
                        int nextMonMaxDays = getMaxDayByYearMonth(cellCurYear, (endMonth + 1));
                        if (nextMonMaxDays < endDayOfMonth) {
                            curYearMonEndDay = calendarMondel.getYMOneDay(cellCurYear, cellMonth + 1, nextMonMaxDays);
                        } else {
                            curYearMonEndDay = calendarMondel.getYMOneDay(cellCurYear, cellMonth + 1, endDayOfMonth);
                        }
                        long ll = formatDateOnlyYMD(cellDateTime);
                        // Only cells at or past the clamped start day, or at or before the end
                        // day, are considered. A cell is added once per window it falls in, and
                        // dealCalendarData removes the duplicates. With the windows above, Mar 1
                        // falls in the first window and Mar 30 in the second.
                        if ((cellDayOfMonth >= tempEndDayOfMonth) || (cellDayOfMonth <= endDayOfMonth)) {
                            if (ll >= preYearMonStartDay && ll <= preYearMonEndDay)
                                dateList.add(cellDateTime);
                            if (ll >= curYearMonStartDay && ll <= curYearMonEndDay)
                                dateList.add(cellDateTime);
                            // For the selected day: a day strictly inside the first window, once
                            // the repeat has begun, gets a type 2 clone, and that window's last
                            // day gets a type 1 clone. A day in the second window gets the
                            // schedule itself, typed 0, 1 or 2. So Mar 1 lists type 2, Mar 2 type
                            // 1 and Mar 28 type 0.
                            if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {// 最后一条data，要么是属于上个月的
                                // 结束日期，要么是本月的开始日期
                                // 跨月入口两个重复的日程，改成在同一格子里面展示
                                if ((preYearMonStartDay >= formatDateOnlyYMD(startTime)) && (formatDateOnlyYMD(currentSelectDate.getTime()) > preYearMonStartDay)
                                        && (formatDateOnlyYMD(currentSelectDate.getTime()) <= preYearMonEndDay)) {
                                    if (formatDateOnlyYMD(currentSelectDate.getTime()) < preYearMonEndDay) {
                                        try {
                                            Schedlues schedlues1;
                                            schedlues1 = (Schedlues) schedlues.clone();
                                            schedlues1.setTimeType(2);
                                            data.add(schedlues1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (formatDateOnlyYMD(currentSelectDate.getTime()) == preYearMonEndDay) {
                                        try {
                                            Schedlues schedlues1;
                                            schedlues1 = (Schedlues) schedlues.clone();
                                            schedlues1.setTimeType(1);
                                            data.add(schedlues1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if ((ll >= curYearMonStartDay && ll <= curYearMonEndDay)) {
                                    if (ll == curYearMonStartDay) {
                                        schedlues.setTimeType(0);
                                        data.add(schedlues);
                                    } else if (ll == curYearMonEndDay) {
                                        schedlues.setTimeType(1);
                                        data.add(schedlues);
                                    } else {
                                        schedlues.setTimeType(2);
                                        data.add(schedlues);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return dateList;
    }

    private List<Long> getMonthUntilEnd(Long startTime, Long endTime, Long pollingEndTime, DPInfo[][] infos, List<Schedlues> data, Schedlues schedlues) {
        List<Long> dateList11 = new ArrayList<>();
        List<Long> dateList = new ArrayList<>();
        int firstDayOfMonth = getDayOfMonth(startTime);
        int lastDayOfMonth = getDayOfMonth(endTime);
        int startMonth = getMonthOfYear(startTime);
        int endMonth = getMonthOfYear(endTime);
        int pollingEndMonth = getMonthOfYear(pollingEndTime);
        int pollingEndDayOfMonth = getDayOfMonth(pollingEndTime);
        int dayDifferOfEnd;
        for (int weekNum = 0; weekNum < 6; weekNum++) {
            for (int column = 0; column < 7; column++) {
                Long cellDateTime = infos[weekNum][column].getTimeInMillis();
                int cellDayOfMonth = getDayOfMonth(cellDateTime);
                int cellMonth = getMonthOfYear(cellDateTime);
                if (formatDateOnlyYMD(cellDateTime) >= formatDateOnlyYMD(startTime)) {
                    if (startMonth == endMonth) {
                        if (cellMonth < pollingEndMonth) {
                            if (cellDayOfMonth >= firstDayOfMonth && cellDayOfMonth <= lastDayOfMonth) {
                                dateList.add(cellDateTime);
                                if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                    if (cellDayOfMonth == firstDayOfMonth) {
                                        schedlues.setTimeType(0);
                                    } else if (cellDayOfMonth == lastDayOfMonth) {
                                        schedlues.setTimeType(1);
                                    } else {
                                        schedlues.setTimeType(2);
                                    }
                                    data.add(schedlues);
                                }
                            }
                        } else if (cellMonth == pollingEndMonth) {
                            if (firstDayOfMonth <= pollingEndDayOfMonth) {
                                if (cellDayOfMonth >= firstDayOfMonth && cellDayOfMonth <= lastDayOfMonth) {
                                    dateList.add(cellDateTime);
                                    if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                        if (cellDayOfMonth == firstDayOfMonth) {
                                            schedlues.setTimeType(0);
                                        } else if (cellDayOfMonth == lastDayOfMonth) {
                                            schedlues.setTimeType(1);
                                        } else {
                                            schedlues.setTimeType(2);
                                        }
                                        data.add(schedlues);
                                    }
                                }
                            }
                        }
                    } else {
                        if (cellMonth < pollingEndMonth) {
                            if ((cellDayOfMonth >= firstDayOfMonth) || (cellDayOfMonth <= lastDayOfMonth)) {
                                dateList.add(cellDateTime);
                                if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                    if (cellDayOfMonth == firstDayOfMonth) {
                                        schedlues.setTimeType(0);
                                    } else if (cellDayOfMonth == lastDayOfMonth) {
                                        schedlues.setTimeType(1);
                                    } else {
                                        schedlues.setTimeType(2);
                                    }
                                    data.add(schedlues);
                                }
                            }
                        } else if (cellMonth == pollingEndMonth) {
                            int cellWeek = getWeekOfYear(cellDateTime);
                            int endWeek = getWeekOfYear(pollingEndTime);
                            if (cellWeek < endWeek) {
                                if ((cellDayOfMonth >= firstDayOfMonth) || (cellDayOfMonth <= lastDayOfMonth)) {
                                    dateList.add(cellDateTime);
                                    if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                        if (cellDayOfMonth == firstDayOfMonth) {
                                            schedlues.setTimeType(0);
                                        } else if (cellDayOfMonth == lastDayOfMonth) {
                                            schedlues.setTimeType(1);
                                        } else {
                                            schedlues.setTimeType(2);
                                        }
                                        data.add(schedlues);
                                    }
                                }
                            } else if (cellWeek >= endWeek) {
                                if (firstDayOfMonth <= pollingEndDayOfMonth) {// 如果起始时间比终止时间要大，不予处理
                                    dayDifferOfEnd = ((dayDiffOfMonthEnd(startTime) - getDayOfMonth(startTime)) + lastDayOfMonth);
                                    if (cellDayOfMonth == firstDayOfMonth) {
                                        for (int m = 0; m <= dayDifferOfEnd; m++) {
                                            long currentTime = cellDateTime + (m * 86400000);
                                            dateList11.add(currentTime);
                                            dateList.add(currentTime);
                                        }
                                        if (data == null) {
                                            return dateList;
                                        }
                                    } else {
                                        if ((data != null) && (dateList11.size() > 0)) {
                                            for (int g1 = 0; g1 < dateList11.size(); g1++) {
                                                if (formatDateOnlyMD(cellDateTime) == formatDateOnlyMD(dateList11.get(g1))) {
                                                    if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                                        if (cellDayOfMonth == firstDayOfMonth) {
                                                            schedlues.setTimeType(0);
                                                        } else if (cellDayOfMonth == lastDayOfMonth) {
                                                            schedlues.setTimeType(1);
                                                        } else {
                                                            schedlues.setTimeType(2);
                                                        }
                                                        data.add(schedlues);
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        } else if (cellMonth > pollingEndMonth) {
                            if ((data != null) && (dateList11.size() > 0)) {
                                for (int g1 = 0; g1 < dateList11.size(); g1++) {
                                    if (formatDateOnlyMD(cellDateTime) == formatDateOnlyMD(dateList11.get(g1))) {
                                        if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                            if (cellDayOfMonth == firstDayOfMonth) {
                                                schedlues.setTimeType(0);
                                            } else if (cellDayOfMonth == lastDayOfMonth) {
                                                schedlues.setTimeType(1);
                                            } else {
                                                schedlues.setTimeType(2);
                                            }
                                            data.add(schedlues);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return dateList;
    }

    /**
     * Yearly repeat without an end. Each cell on or after the first start day is matched against
     * windows built from the start and end month and day in the cell's year, and in the years on
     * either side when the span crosses New Year. Days are clamped to month length, so a Feb 29
     * start falls on Feb 28 in other years.
     */
    private List<Long> getYearNoEnd(Long startTime, Long endTime, Long pollingEndTime, DPInfo[][] infos, List<Schedlues> data, Schedlues schedlues) {
        List<Long> dateList = new ArrayList<>();
        long firstDayOfYear = formatDateOnlyYMD(startTime);
        int startYear = getYear(startTime);
        int endYear = getYear(endTime);
        long firstDayOfDoubleYear = formatDateOnlyMD(startTime);
        long lastDayOfDoubleYear = formatDateOnlyMD(endTime);
        long firstMilli = formatDateOnlyYMD(startTime);
        long lastMilli = formatDateOnlyYMD(endTime);
        int firstDayOfMonth = getDayOfMonth(startTime);
        int lastDayOfMonth = getDayOfMonth(endTime);
        int firstMonth = getMonthOfYear(startTime);
        int lastMonth = getMonthOfYear(endTime);
        for (int weekNum = 0; weekNum < 6; weekNum++) {
            for (int column = 0; column < 7; column++) {
                DPInfo info = infos[weekNum][column];
                long currentMillis = info.getTimeInMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentMillis);
                int curMonth = info.month;
                int curDay = Integer.valueOf(info.strG);
                int cellYear = getYear(currentMillis);
                int cellMonth = getMonthOfYear(currentMillis);
                long cellDay = formatDateOnlyYMD(currentMillis);
                if (formatDateOnlyYMD(currentMillis) >= firstDayOfYear) {
                    // When start and end fall in one calendar year, the window runs from the start
                    // month and day to the end month and day of the cell's year. A yearly Mar 10
                    // to Mar 12 marks 2025-03-10 to 03-12 in a 2025 grid, typed 0, 2 and 1.
                    if (startYear == endYear) {// 单自然年
                        int preYearStartMonMaxDay = getMaxDayByYearMonth(cellYear, firstMonth + 1);
                        long currentMillisY;
                        if (preYearStartMonMaxDay < firstDayOfMonth) {
                            currentMillisY = getYMOneDay(cellYear, firstMonth, preYearStartMonMaxDay);
                        } else {
                            currentMillisY = getYMOneDay(cellYear, firstMonth, firstDayOfMonth);
                        }
                        int endYearEndMonMaxDay = getMaxDayByYearMonth(cellYear, lastMonth + 1);
                        long endTimeY;
                        if (endYearEndMonMaxDay < lastDayOfMonth) {
                            endTimeY = getYMOneDay(cellYear, lastMonth, endYearEndMonMaxDay);
                        } else {
                            endTimeY = getYMOneDay(cellYear, lastMonth, lastDayOfMonth);
                        }
                        if (cellDay >= currentMillisY && cellDay <= endTimeY) {
                            dateList.add(currentMillis);
                            if ((data != null) && isSameDay(new Date(currentMillis), currentSelectDate)) {

                                if (cellDay == currentMillisY) {
                                    schedlues.setTimeType(0);
                                } else if (cellDay == endTimeY) {
                                    schedlues.setTimeType(1);
                                } else {
                                    schedlues.setTimeType(2);
                                }
                                data.add(schedlues);
                            }
                        }
                    } else {// 跨年，可以是差一年或者多年

                        // 上一年开始月的最大天
                        int preYearStartMonMaxDay = getMaxDayByYearMonth(cellYear - 1, firstMonth + 1);
                        long tempEndTimePreM;// 上一年和开始月的某一天
                        long tempEndTimePreY;// 格子所在年和结束月的某一天
                        long tempEndTimeCurM;// 格子所在年和开始月的某一天
                        long tempEndTimeCurY;// 下一年和结束月的某一天
                        if (preYearStartMonMaxDay < firstDayOfMonth) {
                            tempEndTimePreM = getYMOneDay(cellYear - 1, firstMonth, preYearStartMonMaxDay);
                        } else {
                            tempEndTimePreM = getYMOneDay(cellYear - 1, firstMonth, firstDayOfMonth);
                        }
                        // 格子所在年结束月的某一天
                        int endYearEndMonMaxDay = getMaxDayByYearMonth(cellYear, lastMonth + 1);
                        if (endYearEndMonMaxDay < lastDayOfMonth) {// 结束月的日期大于该月最大天的情况
                            tempEndTimePreY = getYMOneDay(cellYear, lastMonth, endYearEndMonMaxDay);
                        } else {
                            tempEndTimePreY = getYMOneDay(cellYear, lastMonth, lastDayOfMonth);
                        }
                        // 格子所在年份的某一天
                        int currentYearEndMonMaxDay = getMaxDayByYearMonth(cellYear, firstMonth + 1);
                        // 下一年结束那一年的某一天
                        int nextYearEndMonMaxDay = getMaxDayByYearMonth(cellYear + 1, lastMonth + 1);
                        if (currentYearEndMonMaxDay < firstDayOfMonth) {
                            tempEndTimeCurM = getYMOneDay(cellYear, firstMonth, currentYearEndMonMaxDay);
                        } else {
                            tempEndTimeCurM = getYMOneDay(cellYear, firstMonth, firstDayOfMonth);
                        }
                        if (nextYearEndMonMaxDay < lastDayOfMonth) {
                            tempEndTimeCurY = getYMOneDay(cellYear + 1, lastMonth, nextYearEndMonMaxDay);
                        } else {
                            tempEndTimeCurY = getYMOneDay(cellYear + 1, lastMonth, lastDayOfMonth);
                        }
                        // Across New Year, the current window runs from the start in the cell's
                        // year to the end in the next year, and the previous window from the start
                        // in the year before to the end in the cell's year. For Dec 30 to Jan 2,
                        // Dec 31 2024 falls in the current window and Jan 1 2025 only in the
                        // previous one; both get type 2.
                        if ((cellDay >= tempEndTimeCurM && cellDay <= tempEndTimeCurY)) {
                            dateList.add(currentMillis);
                            if ((data != null) && isSameDay(new Date(currentMillis), currentSelectDate)) {
                                // 一个仍在跨年范围内，一个已经跨年的期限
                                if (tempEndTimePreM >= formatDateOnlyYMD(firstDayOfYear)) {
                                    // A cell inside both windows, possible only when the span
                                    // exceeds a year, also gets a clone typed by the previous
                                    // window, provided that window does not start before the first
                                    // occurrence. The clone keeps that type apart from the one set
                                    // on the schedule itself.
                                    if (cellDay >= tempEndTimePreM && cellDay <= tempEndTimePreY) {
                                        try {
                                            Schedlues schedlues1 = (Schedlues) schedlues.clone();
                                            if (cellDay == tempEndTimePreM) {
                                                schedlues1.setTimeType(0);
                                            } else if (cellDay == tempEndTimePreY) {
                                                schedlues1.setTimeType(1);
                                            } else if ((cellDay >= tempEndTimePreM) && (cellDay <= tempEndTimePreY)) {
                                                schedlues1.setTimeType(2);
                                            }
                                            data.add(schedlues1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (cellDay == tempEndTimeCurM) {
                                    schedlues.setTimeType(0);
                                } else if (cellDay == tempEndTimeCurY) {
                                    schedlues.setTimeType(1);
                                } else {
                                    schedlues.setTimeType(2);
                                }
                                data.add(schedlues);
                            }
                        } else if (cellDay >= tempEndTimePreM && cellDay <= tempEndTimePreY) {
                            dateList.add(currentMillis);
                            if ((data != null) && isSameDay(new Date(currentMillis), currentSelectDate)) {
                                if (cellDay == tempEndTimePreM) {
                                    schedlues.setTimeType(0);
                                } else if (cellDay == tempEndTimePreY) {
                                    schedlues.setTimeType(1);
                                } else {
                                    schedlues.setTimeType(2);
                                }
                                data.add(schedlues);
                            }
                        }
                    }
                }
            }
        }
        return dateList;
    }

    private List<Long> getYearUntilEnd(Long startTime, Long endTime, Long pollingEndTime, DPInfo[][] infos, List<Schedlues> data, Schedlues schedlues) {
        List<Long> dateList = new ArrayList<>();
        Calendar calendar4 = Calendar.getInstance();
        calendar4.setTimeInMillis(startTime);
        int firstMonth = calendar4.get(Calendar.MONTH);
        int firstDayOfMonth = calendar4.get(Calendar.DAY_OF_MONTH);
        int startYear = getYear(startTime);
        int endYear = getYear(endTime);
        long firstDayOfDoubleYear = formatDateOnlyMD(startTime);
        long lastDayOfDoubleYear = formatDateOnlyMD(endTime);
        for (int weekNum = 0; weekNum < 6; weekNum++) {
            for (int column = 0; column < 7; column++) {
                Long currentMillis = infos[weekNum][column].getTimeInMillis();
                long rCheck = formatDateOnlyMD(currentMillis);
                if ((formatDateOnlyMD(currentMillis) >= formatDateOnlyYMD(startTime)) && formatDateOnlyMD(currentMillis) < formatDateOnlyYMD(pollingEndTime)) {
                    Calendar calendar5 = Calendar.getInstance();
                    calendar5.setTimeInMillis(currentMillis);
                    int month = calendar5.get(Calendar.MONTH);
                    int day = calendar5.get(Calendar.DAY_OF_MONTH);
                    if (startYear == endYear) {// 起始日期在某一个自然年范围内，跨度在单年以内
                        if (rCheck >= firstDayOfDoubleYear && rCheck <= lastDayOfDoubleYear) {
                            dateList.add(currentMillis);
                            if ((data != null) && isSameDay(new Date(currentMillis), currentSelectDate)) {
                                if (rCheck == firstDayOfDoubleYear) {
                                    schedlues.setTimeType(0);
                                } else if (rCheck == lastDayOfDoubleYear) {
                                    schedlues.setTimeType(1);
                                } else {
                                    schedlues.setTimeType(2);
                                }
                                data.add(schedlues);
                            }
                        }
                    } else {
                        if (rCheck >= firstDayOfDoubleYear || rCheck <= lastDayOfDoubleYear) {
                            dateList.add(currentMillis);
                            if ((data != null) && isSameDay(new Date(currentMillis), currentSelectDate)) {
                                if (rCheck == firstDayOfDoubleYear) {
                                    schedlues.setTimeType(0);
                                } else if (rCheck == lastDayOfDoubleYear) {
                                    schedlues.setTimeType(1);
                                } else {
                                    schedlues.setTimeType(2);
                                }
                                data.add(schedlues);
                            }
                        }
                    }
                }
            }
        }
        return dateList;
    }

    private List<Long> getWorkDayNoEnd(Long startTime, Long endTime, DPInfo[][] infos, List<Schedlues> data, Schedlues schedlues) {
        List<Long> dateList = new ArrayList<>();
        int startDayOfWeek = getDayOfWeek(startTime);

        Date firstDate = new Date();
        firstDate.setTime(startTime);
        for (int weekNum = 0; weekNum < 6; weekNum++) {
            for (int column = 0; column < 7; column++) {
                Long cellDateTime = infos[weekNum][column].getTimeInMillis();
                if (formatDateOnlyYMD(cellDateTime) >= formatDateOnlyYMD(startTime)) {
                    if ((isSameDay(new Date(cellDateTime), firstDate))) {
                        dateList.add(cellDateTime);
                        if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                            data.add(schedlues);
                        }
                    }
                }

                if (!isWeekend(cellDateTime)) {
                    if (formatDateOnlyYMD(cellDateTime) >= formatDateOnlyYMD(startTime)) {
                        dateList.add(cellDateTime);
                        if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                            data.add(schedlues);
                        }
                    }
                } else {
                    if ((formatDateOnlyYMD(cellDateTime) >= formatDateOnlyYMD(startTime)) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                        dateList.add(cellDateTime);
                        if (data != null) {
                            data.add(schedlues);
                        }
                    }

                }
            }
        }
        return dateList;
    }

    private List<Long> getWorkDayUntilEnd(Long startTime, Long endTime, DPInfo[][] infos, List<Schedlues> data, Schedlues schedlues) {
        List<Long> dateList = new ArrayList<>();
        int startDayOfWeek = getDayOfWeek(startTime);

        Date firstDate = new Date();
        firstDate.setTime(startTime);
        for (int weekNum = 0; weekNum < 6; weekNum++) {
            for (int column = 0; column < 7; column++) {
                Long cellDateTime = infos[weekNum][column].getTimeInMillis();
                if ((formatDateOnlyYMD(cellDateTime) >= formatDateOnlyYMD(startTime)) && formatDateOnlyYMD(cellDateTime) < formatDateOnlyYMD(endTime)) {
                    if ((isSameDay(new Date(cellDateTime), firstDate))) {
                        dateList.add(cellDateTime);
                        if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                            data.add(schedlues);
                        }
                    } else {
                        if (!isWeekend(cellDateTime)) {
                            if (formatDateOnlyYMD(cellDateTime) >= formatDateOnlyYMD(startTime)) {
                                dateList.add(cellDateTime);
                                if ((data != null) && isSameDay(new Date(cellDateTime), currentSelectDate)) {
                                    data.add(schedlues);
                                }
                            }
                        }
                    }
                }
            }
        }
        return dateList;
    }

    /**
     * These getters read one Calendar field of a timestamp in the default time zone: the year
     * here, and below DAY_OF_WEEK (1 for Sunday to 7 for Saturday), WEEK_OF_YEAR, DAY_OF_MONTH and
     * the zero-based MONTH.
     */
    private int getYear(Long times) {
        Date d = new Date(times);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar.get(Calendar.YEAR);
    }

    private int getDayOfWeek(Long times) {
        Date d = new Date(times);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * WEEK_OF_YEAR follows the default locale's week rules, so a late-December day can report week
     * 1; getWeekNoEnd's same-week test depends on these numbers.
     */
    private int getWeekOfYear(Long times) {
        Date d = new Date(times);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Returns the length of a one-based month: (2023, 4) gives 30, and (2024, 2) gives 29 through
     * getFebDays. Only February's length depends on the year and it returns early, so the year set
     * below never changes the result. Month 0 becomes MONTH −1, which rolls over to December and
     * gives 31.
     */
    public int getMaxDayByYearMonth(int year, int month) {
        if (month == 2) {
            return getFebDays(year);
        }
        Calendar cal = Calendar.getInstance();
        // 先定位到1号，避免当前日期超出目标月天数时被顺延到下个月
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year - 1);
        cal.set(Calendar.MONTH, month - 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }


    private int getDayOfMonth(Long times) {
        Date d = new Date(times);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Zero-based, so January is 0; getMonthNoEnd adds 1 before asking getMaxDayByYearMonth for a
     * month length.
     */
    private int getMonthOfYear(Long times) {
        Date d = new Date(times);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar.get(Calendar.MONTH);
    }

    public boolean isWeekend(Long times) {
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTimeInMillis(times);
        if (((aCalendar.get(Calendar.DAY_OF_WEEK) == 7) || (aCalendar.get(Calendar.DAY_OF_WEEK) == 1))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares year, month and day in the default time zone and ignores the time, so 2024-06-12
     * 00:05 and 23:55 match.
     */
    public boolean isSameDay(Date first, Date second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(first);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(second);
        if ((calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR))
                && (calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH))
                && (calendar.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Truncates to local midnight, so 2024-06-12 15:30:10.250 becomes 2024-06-12 00:00:00.000. The
     * expansions compare these values, so the time of day never decides whether a day matches.
     */
    public long formatDateOnlyYMD(Long times) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(times);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Builds local midnight for a zero-based month. The default Calendar is lenient, so
     * out-of-range fields roll over: (2024, −1, 31) gives 2023-12-31, (2024, 12, 5) gives
     * 2025-01-05 and (2023, 1, 30) gives 2023-03-02. This is why callers clamp the day with
     * getMaxDayByYearMonth first.
     */
    public long getYMOneDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Drops the year by formatting as "MM-dd" and parsing back, which lands in 1970 in the default
     * time zone. 2024-03-05 and 2019-03-05 therefore give the same number, and comparisons order
     * by month and day only. "02-29" has no 1970 date, and lenient parsing turns it into March 1.
     */
    public long formatDateOnlyMD(Long times) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
        String format = simpleDateFormat.format(times);
        try {
            return simpleDateFormat.parse(format).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getTotalDay(Long times) {
        return (int) (formatDateOnlyMD(times) / 86400000);
    }

    public int dayDiffOfMonthEnd(Long times) {
        Calendar calendar = Calendar.getInstance();// 获得一个 Calendar 对象。
        calendar.setTimeInMillis(times);// 用给定的 Date 设置此 Calendar 的时间。
        int curYear = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        return getMaxDayByYearMonth(curYear, month + 1);
    }

    /**
     * Length of February, taken as the day before March 1 of that year: 2024 gives 29 and 2023
     * gives 28.
     */
    public static int getFebDays(int year) {
        Calendar v_cal = null;
        v_cal = Calendar.getInstance();
        v_cal.set(year, Calendar.MARCH, 1);
        v_cal.add(Calendar.DAY_OF_MONTH, -1);
        return v_cal.get(Calendar.DAY_OF_MONTH);
    }

    private void loadFilterData() {
    }
}
