/*
 * Shows a month calendar with a week strip and, below it, the schedules of one picked day for the
 * current user, optionally limited to one item. Moving to another month refreshes the heading, the
 * Today button, the per-day markers through getScheduleCount and the day list through loadData;
 * picking a day only reloads the list. Both requests send a Gson-encoded Prarams filter to the
 * same calendar action, and stale replies are dropped: the list by a request counter, the markers
 * by checking which month is still shown. A saved create or edit comes back through
 * onActivityResult, which repeats both requests.
 */
package com.elvania.crm.activity.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrazo.bizs.calendars.DPCManager;
import com.ralrazo.cons.DPMode;
import com.ralrazo.entities.DPInfo;
import com.ralrazo.views.MonthView;
import com.ralrazo.views.WeekView;
import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.schedule.Filter;
import com.elvania.crm.data.model.schedule.Prarams;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.data.model.schedule.ScheduleCount;
import com.elvania.crm.data.model.schedule.Sort;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.NoScrollListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class CalendarActivity extends CommonActivity implements MonthView.OnDateChangeListener,
        MonthView.OnDatePickedListener, View.OnClickListener {

    /**
     * onActivityResult handles both request codes the same way; the adapter also passes
     * REQUEST_CODE_CREATE when it opens a schedule for viewing or editing.
     */
    public final int REQUEST_CODE_CREATE  = 0;

    public final int REQUEST_CODE_EDIT    = 1;

    private ImageButton preImgBtn, nextImgBtn;

    private TextView monthText;

    private TextView btnToday;

    private MonthView monthView;

    private WeekView weekView;

    private NoScrollListView listView;

    private CalendarAdapter calendarAdapter;

    private Context mContext;

    private RelativeLayout emptyView;

    private Calendar now;

    /**
     * Incremented by every loadData call; each reply compares its captured value with this field,
     * so only the newest list request may change the adapter.
     */
    private int listRequestSeq;

    /**
     * Optional item the schedules belong to. When StringUtils.hasLength accepts it, both queries
     * get an a.itemId filter, and it is forwarded to the create, edit and detail screens.
     */
    private String itemId;

    private String itemName;

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public static void create(Context context, String itemId, String itemName) {
        Intent intent = new Intent(context, CalendarActivity.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("itemName", itemName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextDraw(R.mipmap.common_add);
        getTopbarTitle().setText("日程");

        itemId = getIntent().getStringExtra("itemId");
        itemName = getIntent().getStringExtra("itemName");
        preImgBtn = (ImageButton) findViewById(R.id.btnPreMonth);
        nextImgBtn = (ImageButton) findViewById(R.id.btnNextMonth);
        monthText = (TextView) findViewById(R.id.tvCurrentMonth);
        preImgBtn.setOnClickListener(this);
        nextImgBtn.setOnClickListener(this);

        btnToday = (TextView) findViewById(R.id.tv_today);
        btnToday.setOnClickListener(this);

        monthView = (MonthView) findViewById(R.id.month_calendar);
        weekView = (WeekView) findViewById(R.id.week_calendar);

        // Both views start on today. Calendar.MONTH is zero-based while the views take 1-based
        // months, so one is added, e.g. MONTH 0 becomes month 1.
        now = Calendar.getInstance();
        monthView.setDPMode(DPMode.SINGLE);
        monthView.setFestivalDisplay(false);
        monthView.setTodayDisplay(true);
        monthView.setOnDateChangeListener(this);
        monthView.setOnDatePickedListener(this);
        monthView.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));

        weekView.setDPMode(DPMode.SINGLE);
        weekView.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        weekView.setFestivalDisplay(false);
        weekView.setTodayDisplay(true);
        weekView.setOnDatePickedListener(this);

        emptyView = (RelativeLayout) View.inflate(this, R.layout.calendar_empty, null);
        emptyView.findViewById(R.id.ll_create).setOnClickListener(this);
        // The placeholder height is the window height minus the status bar, a fixed 55+16+45+7 =
        // 123 dp and one seventh of the window width.
        int emptyHeight = DisplayUtil.getWindowHight() - DisplayUtil.getStatusHeight(this)
                - DisplayUtil.dip2px(55 + 16 + 45 + 7) - DisplayUtil.getWindowWidth() / 7;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                emptyHeight);
        emptyView.setLayoutParams(params);
        listView = (NoScrollListView) findViewById(R.id.listview);
        ((ViewGroup) listView.getParent()).addView(emptyView, 2);
        listView.setEmptyView(emptyView);

        mContext = this;
        initData();
    }

    /**
     * 初始化加载数据
     */
    private void initData() {
        // Creating the adapter with an empty list up front means later showData calls only swap
        // its items and notify.
        showData(new ArrayList<Schedlue>());
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.calendar_main;
    }

    @Override
    protected void onTvLeftClick() {
        onBackPressed();
    }

    @Override
    protected void onTvRightNextClick() {
        // The new-schedule screen replaces this one: this activity finishes rather than waiting
        // for a result.
        CalendarReActivity.create(this, itemId, itemName, employeeId, "");
        finish();
    }

    /**
     * 判断是否当前日历
     */
    private boolean isCurrenMonth(int year, int month) {
        // month arrives 1-based, as the calendar views report it, so Calendar.MONTH is shifted by
        // one before comparing.
        return year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) + 1;
    }

    @Override
    public void onDateChange(int year, int month, DPInfo firstDay, DPInfo firstCell, DPInfo lastCell) {
        // The Today button is shown only while a month other than the current one is on screen.
        monthText.setText(year + "年" + month + "月");
        if (isCurrenMonth(year, month)) {
            btnToday.setVisibility(View.INVISIBLE);
        } else {
            btnToday.setVisibility(View.VISIBLE);
        }
        // The marker query covers the whole visible grid from firstCell to lastCell, including
        // spill-over days of the adjacent months, while the list loads the day given as firstDay.
        getScheduleCount(year, month, firstCell, lastCell);
        loadData(firstDay.getDate());
    }

    @Override
    public void onDatePicked(String date) {
        try {
            // The views report picked dates as yyyy.MM.dd strings; a string that fails to parse is
            // only logged, and the list stays as it was.
            loadData(new SimpleDateFormat("yyyy.MM.dd").parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Schedlue schedlue = (Schedlue) data.getSerializableExtra("schedlue");
            // Only a returned schedule that has a start time triggers a refresh; other result
            // codes or an empty result change nothing.
            if ((schedlue != null) && (schedlue.getStartTime() != null)) {
                switch (requestCode) {
                case REQUEST_CODE_CREATE:
                case REQUEST_CODE_EDIT:
                    // The cached 6 by 7 grid of the month centred in the month view supplies the
                    // marker range through its corner cells [0][0] and [5][6].
                    DPInfo[][] selectedMonth = DPCManager.getInstance().obtainDPInfo(monthView.centerYear,
                            monthView.centerMonth);
                    getScheduleCount(monthView.centerYear, monthView.centerMonth, selectedMonth[0][0], selectedMonth[5][6]);
                    // The list reloads the day still chosen in the month view, not necessarily the
                    // day of the saved schedule.
                    loadData(monthView.chooseDay.getDate());
                    break;
                }
            }
        }
    }

    /**
     * 获取日历每天的日程个数
     */
    public void getScheduleCount(final int year, final int month, DPInfo firstDay, DPInfo lastDay) {
        // Asks the server for per-day schedule counts from the start of firstDay up to the start
        // of the day after lastDay, then sets isTask on the matching cells of the cached month
        // grid. It is public because the adapter calls it after a deletion.
        logger.debug("=================获取数量===================");

        Calendar calendar = Calendar.getInstance();

        // DPInfo months are 1-based and strG holds the day number as text, hence month - 1 and the
        // parse, with the time set to 00:00:00.
        calendar.set(firstDay.year, firstDay.month - 1, Integer.valueOf(firstDay.strG), 00, 00, 00);
        // Setting date fields leaves the milliseconds alone, so they are cleared once here; the
        // second set below keeps them at zero.
        calendar.set(Calendar.MILLISECOND, 0);
        final String start = String.valueOf(calendar.getTimeInMillis());
        logger.debug("start:" + DateUtils.convert2String(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));

        calendar.set(lastDay.year, lastDay.month - 1, Integer.valueOf(lastDay.strG), 00, 00, 00);
        // Adding one day makes the end exclusive, matching the < filter: a grid whose last cell is
        // day 6 gets an end at 00:00 of day 7, so all of day 6 is counted.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        final String end = String.valueOf(calendar.getTimeInMillis());
        logger.debug("end:" + DateUtils.convert2String(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));

        List<Filter> filters = new ArrayList<>();
        // The filters combine the current user, the half-open start-time range and, if set, the
        // item.
        filters.add(new Filter("=", "a.ownerId", String.valueOf(DataUtils.getUserId())));
        filters.add(new Filter(">=", "a.startTime", start));
        filters.add(new Filter("<", "a.startTime", end));
        if (StringUtils.hasLength(itemId)) {
            filters.add(new Filter("=", "a.itemId", itemId));
        }
        // The listByMobile operation is sent with no sort, and its reply is parsed as
        // ScheduleCount rows rather than full schedules.
        Prarams praram = new Prarams("listByMobile", filters, new ArrayList<Sort>());
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("data", new Gson().toJson(praram));
        requestParams.toString();

        Type type = new TypeToken<Result<List<ScheduleCount>>>() {
        }.getType();
        HttpRequestProxy.getInstance().request(type, R.string.action_calendar_executedto, requestParams,
                new SubRequestCallback<List<ScheduleCount>>() {

                    @Override
                    public void success(List<ScheduleCount> t) {
                        // The reply is dropped if the month view has moved to another month in the
                        // meantime, because the grid it would mark no longer matches.
                        if ((monthView.centerYear != year) || (monthView.centerMonth != month)) {
                            return;
                        }

                        // Markers are written into DPCManager's shared DATE_CACHE, whose grids the
                        // month view draws, and invalidate then repaints it; if that year has no
                        // cached grid, nothing is marked.
                        HashMap<Integer, DPInfo[][]> map = DPCManager.DATE_CACHE.get(year);
                        if (map != null) {
                            DPInfo[][] dpInfo = map.get(month);
                            for (int i = 0; i < 6; i++) {
                                for (int j = 0; j < 7; j++) {
                                    DPInfo info = dpInfo[i][j];
                                    // All 42 cells are cleared first, so a day whose schedules are
                                    // gone loses its marker. A cell is marked again when any count
                                    // above zero has a start time whose DPInfo equals that cell.
                                    info.isTask = false;
                                    for (ScheduleCount count : t) {
                                        if (count.getCountFm() > 0) {
                                            Date d = new Date(count.getStartTimeFm());
                                            Calendar.getInstance().setTime(d);
                                            DPInfo countInfo = new DPInfo(d);
                                            if (countInfo.equals(info)) {
                                                info.isTask = true;
                                            }
                                        }
                                    }
                                }
                            }
                            monthView.invalidate();
                        }
                    }

                    @Override
                    public void responseError(int code, String message) {
                        // A reply with this code starts FunctionUpgradeTask with the server
                        // message; other errors and network failures leave the markers unchanged.
                        if (code == 999666) {
                            new FunctionUpgradeTask(mContext, message).execute();
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                    }
                }, true);
    }

    /**
     * 获取日程列表
     */
    private void loadData(Date date) {
        logger.debug("=================获取列表===================");
        // The counter value is captured before the request, so the callbacks can tell whether a
        // newer loadData has started since.
        final int seq = ++listRequestSeq;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The range runs from midnight of the given day to midnight of the next, so the upper
        // bound stays exclusive under the < filter.
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        final String start = String.valueOf(calendar.getTimeInMillis());
        logger.debug("start:" + DateUtils.convert2String(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));

        calendar.add(Calendar.DAY_OF_MONTH, 1);
        final String end = String.valueOf(calendar.getTimeInMillis());
        logger.debug("end:" + DateUtils.convert2String(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));

        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("=", "a.ownerId", String.valueOf(DataUtils.getUserId())));
        filters.add(new Filter(">=", "a.startTime", start));
        filters.add(new Filter("<", "a.startTime", end));
        if (StringUtils.hasLength(itemId)) {
            filters.add(new Filter("=", "a.itemId", itemId));
        }
        List<Sort> sorts = new ArrayList<>();
        // Schedules come back sorted by start time in ascending order, and the list shows them in
        // that order.
        sorts.add(new Sort("a.startTime", "asc"));
        Prarams praram = new Prarams("listView", filters, sorts);
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("data", new Gson().toJson(praram));
        requestParams.toString();

        Type type = new TypeToken<Result<List<Schedlue>>>() {
        }.getType();
        HttpRequestProxy.getInstance().request(type, R.string.action_calendar_executedto, requestParams,
                new SubRequestCallback<List<Schedlue>>() {

                    @Override
                    public void success(List<Schedlue> t) {
                        if (seq != listRequestSeq) {
                            return;
                        }
                        showData(t);
                    }

                    @Override
                    public void responseError(int code, String message) {
                        // On error, only the latest request clears the list, so an older failure
                        // cannot wipe out newer results.
                        if (seq == listRequestSeq) {
                            showData(new ArrayList<Schedlue>());
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                        if (seq == listRequestSeq) {
                            showData(new ArrayList<Schedlue>());
                        }
                    }
                }, true);
    }

    /**
     * The first call creates and attaches the adapter; later calls replace its list and notify it.
     */
    private void showData(List<Schedlue> list) {
        if (calendarAdapter == null) {
            calendarAdapter = new CalendarAdapter(this, list);
            listView.setAdapter(calendarAdapter);
        } else {
            calendarAdapter.setItems(list);
            calendarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_create:
            // Creation starts at the day selected in the month view and passes
            // REQUEST_CODE_CREATE, which onActivityResult answers by reloading the counts and the
            // list.
            CalendarUpdateActivity.create(this, REQUEST_CODE_CREATE, monthView.chooseDay.getTimeInMillis(), itemId,
                    itemName);
            break;
        case R.id.btnPreMonth:
            // Both views move together so the week strip follows the month; the month view then
            // selects its first day.
            monthView.moveBack();
            weekView.moveBack();
            monthView.seletFirstDayOfMonth();
            break;
        case R.id.btnNextMonth:
            monthView.moveForwad();
            weekView.moveForwad();
            monthView.seletFirstDayOfMonth();
            break;
        case R.id.tv_today:
            currentMonth();
            break;
        }
    }

    /**
     * Returns both views to today: the week strip goes to the current week, and the month view
     * goes to the current month with today's day of month selected.
     */
    private void currentMonth() {
        weekView.currentWeek();
        monthView.currentMonth();
        monthView.seletDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }
}
