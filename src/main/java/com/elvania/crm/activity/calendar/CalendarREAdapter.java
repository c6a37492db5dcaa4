/*
 * Builds the rows for one selected day of a calendar screen from a CalendarEntity's schedules,
 * tasks and approvals, and shows them in swipeable list rows with edit and delete actions.
 * initData turns each entry into a map row and puts all-day rows first, then sortListByTime orders
 * the timed rows by time of day and requests one permission string per row from the server. Each
 * response is stored by row position in permHash and then redraws the list, so setActionView can
 * turn the edit and delete buttons on or off. Tapping a row opens a detail or edit screen once
 * permission returns. Delete calls the server, removes the row, and reloads the month through the
 * hosting activity.
 */
package com.elvania.crm.activity.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrazo.bizs.calendars.DPCManager;
import com.ralrazo.entities.DPInfo;
import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.task.TaskDetailActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.schedule.Prarams;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.task.TaskUtils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit.RetrofitError;

/**
 * Rows are HashMaps with the keys "module", "object" and "time", and sometimes "endtime", "allday"
 * and "type". Positions in items are the keys that permHash and current both depend on, so any
 * reorder or removal has to keep them in step.
 */
public class CalendarREAdapter extends SwipeLayoutAdapter
{
    /**
     * Index in items of the first timed row whose time of day is not earlier than now, counted
     * after the all-day rows; 0 when there are no rows.
     */
    private int current = 0;

    /**
     * Sublist views over items, used only while sortListByTime splits the all-day prefix from the
     * timed rows.
     */
    private List<HashMap<String, Object>> tempAllDayListItems;

    private List<HashMap<String, Object>> tempRestListItems;

    /**
     * Holds all-day rows first, in input order, followed by timed rows sorted by hour and minute.
     */
    private List<HashMap<String, Object>> items;

    /**
     * Start time of the entry last sent for deletion, written by delete and delTask.
     */
    private Long startTime = 0l;

    /**
     * Count of all-day rows at the front of items. Sorting relies on it to leave that prefix
     * untouched. Only the constructor and setItems reset it, before initData runs.
     */
    private int lastAlldayPosition = 0;

    /**
     * Maps a row position to the server's pipe-separated permission string, for example
     * "edit|delete". A position with no entry yet has both swipe actions disabled.
     */
    HashMap<Integer, String> permHash = new HashMap<Integer, String>();

    /**
     * Day being shown; initData compares task start and end days against it, and updateRedDot uses
     * its year and month.
     */
    private Date currentSelectDate = new Date();

    private CalendarReActivity context;

    private CalendarEntity entity;

    private RelativeLayout.LayoutParams params;

    /**
     * Left inset for the divider under timed rows (20dp); lineHeight below is the divider
     * thickness (1dp).
     */
    private int lineDiff;

    private int lineHeight;

    /**
     * User whose calendar is shown; checkPermission compares it with the logged-in user to choose
     * between other_user_id and user_id.
     */
    private Long employeeId;

    private static ExecutorService mFixedThreadExecutor = Executors.newFixedThreadPool(5);

    private Future mFuture;

    private View mcontentView;

    /**
     * Runnable that requests the permission string for one row with no navigation, then pauses for
     * 10 ms.
     */
    class PermissionThread implements Runnable
    {
        private HashMap<String, Object> map;

        private int position;

        public PermissionThread(HashMap<String, Object> map, int position)
        {
            this.map = map;
            this.position = position;
        }

        @Override
        public void run()
        {
            checkPermission(position, map, false, true);
            try {
                Thread.sleep(10l);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Builds the full row list at once, so rows, current and the permission requests exist before
     * the first getCount.
     */
    public CalendarREAdapter(CalendarReActivity context, CalendarEntity entity, Long employeeId, Date currentSelectDate)
    {
        // Passes the row layout, the swipe action layout and the screen width to the swipe base
        // adapter.
        super(context, R.layout.calendar_re_item, R.layout.customer_list_action, DisplayUtil.getWindowWidth());
        this.context = context;
        this.entity = entity;
        this.items = new ArrayList<HashMap<String, Object>>();
        this.lastAlldayPosition = 0;
        this.lineDiff = DisplayUtil.dip2px(20);
        this.lineHeight = DisplayUtil.dip2px(1);
        this.permHash = new HashMap<Integer, String>();
        current = 0;
        this.employeeId = employeeId;
        this.currentSelectDate = currentSelectDate;
        initData(entity);
    }

    /**
     * Resets rows, the all-day count, permissions and current, then rebuilds from the new entity.
     * It does not call notifyDataSetChanged itself. A new permHash is created, so pending
     * permission replies for the old rows write into the old map.
     */
    public void setItems(CalendarEntity entity, Long employeeId, Date currentSelectDate)
    {
        this.entity = entity;
        this.items = new ArrayList<HashMap<String, Object>>();
        this.lastAlldayPosition = 0;
        this.permHash = new HashMap<Integer, String>();
        current = 0;
        this.employeeId = employeeId;
        this.currentSelectDate = currentSelectDate;
        initData(entity);
    }

    /**
     * Lets the screen scroll to the row nearest the current time of day.
     */
    public int getTimePosition()
    {
        return current;
    }

    /**
     * Sorts entries into two groups. All-day ones go into allDayList, each raising
     * lastAlldayPosition. Timed ones go straight into items with the "time" value they should sort
     * by. The all-day group is then put in front and the whole list sorted.
     */
    private void initData(CalendarEntity entity)
    {
        this.items = new ArrayList<HashMap<String, Object>>();
        List<HashMap<String, Object>> allDayList = new ArrayList<HashMap<String, Object>>();

        List<Schedlues> calendarList = entity.getCalendarList();
        List<ScheduleTask> taskList = entity.getTaskList();
        List<ApprovalEntity> aprvList = entity.getAprvList();
        int dateDay = getDayOfMonth(currentSelectDate.getTime());
        if (calendarList != null && calendarList.size() > 0) {
            for (Schedlues cl : calendarList) {
                String sTime = cl.getStartTime() + "";
                String EndTime = cl.getEndTime() + "";

                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                int sDay = getDayOfMonth(cl.getStartTime());
                int eDay = getDayOfMonth(cl.getEndTime());

                // Entries flagged "Y" are forced to timeType 2, so setContentView shows the
                // all-day label for them whatever type the server sent.
                if (cl.getAllDay().equals("Y")) {
                    cl.setTimeType(2);
                    itemMap.put("allday", true);
                    itemMap.put("time", sTime);
                    itemMap.put("endtime", EndTime);
                    itemMap.put("object", cl);
                    itemMap.put("module", Common.Module.CALENDAR.getName());
                    lastAlldayPosition++;
                    allDayList.add(itemMap);
                }
                else {
                    // A type 0 entry sorts at its start time. Type 1 sorts at its end time. Any
                    // other value is treated as all-day.
                    int type = cl.getTimeType();// 0:超出开始,1:超出结束,2:全天
                    if (type == 0) {// 超出开始时间
                        itemMap.put("allday", false);
                        itemMap.put("time", sTime);
                        itemMap.put("endtime", EndTime);
                        itemMap.put("object", cl);
                        itemMap.put("module", Common.Module.CALENDAR.getName());
                        items.add(itemMap);
                    }
                    else if (type == 1) {// 超出结束时间
                        itemMap.put("allday", false);
                        // An entry shown on its end day sorts by when it ends. For example, 22:00
                        // yesterday to 10:00 today sorts at 10:00.
                        itemMap.put("time", EndTime);
                        itemMap.put("endtime", EndTime);
                        itemMap.put("object", cl);
                        itemMap.put("module", Common.Module.CALENDAR.getName());
                        items.add(itemMap);
                    }
                    else {
                        itemMap.put("allday", true);
                        itemMap.put("time", sTime);
                        itemMap.put("endtime", EndTime);
                        itemMap.put("object", cl);
                        itemMap.put("module", Common.Module.CALENDAR.getName());
                        lastAlldayPosition++;
                        allDayList.add(itemMap);
                    }
                }

            }

        }

        if (taskList != null && taskList.size() > 0) {
            // Every day comparison here uses local midnight, so a task matches the selected day
            // whatever its hour.
            long currTime = formatDateOnlyYMD(currentSelectDate.getTime());
            for (ScheduleTask task : taskList) {
                long sTime = formatDateOnlyYMD(task.getStartTime());
                long endTime = formatDateOnlyYMD(task.getEndTime());
                String sTimeStr = task.getStartTime() + "";
                // endTime is local midnight and only matches the day; a row placed on its end day
                // sorts at its real due time.
                String endTimeStr = task.getEndTime() + "";

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("object", task);
                map.put("module", Common.Module.SCHEDULED.getName());

                // If a task starts and ends on the selected day, the start test wins and it shows
                // as type 0 at its start time.
                if (currTime == sTime) {// 开始时间
                    map.put("type", 0);
                    items.add(map);
                    map.put("time", sTimeStr);
                }
                else if (currTime == endTime) {// 截止时间
                    map.put("type", 1);
                    items.add(map);
                    map.put("time", endTimeStr);
                }
                else {// 全天
                    map.put("time", sTimeStr);
                    map.put("type", 2);
                    allDayList.add(map);
                    lastAlldayPosition++;
                }
            }
        }

        // Approvals are always timed rows, sorted by their start time.
        if (aprvList != null && aprvList.size() > 0) {
            for (ApprovalEntity approval : aprvList) {
                String sTime = approval.getStartTime() + "";

                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                itemMap.put("time", sTime);
                itemMap.put("object", approval);
                itemMap.put("module", Common.Module.APPROVAL.getName());
                items.add(itemMap);
            }
        }

        // When all three lists are null, items stays empty and no sort or permission request
        // happens.
        if (calendarList == null && taskList == null && aprvList == null)
            return;

        // Putting all-day rows at index 0 creates the prefix of length lastAlldayPosition that
        // sortListByTime keeps out of the sort.
        items.addAll(0, allDayList);
        sortListByTime();
    }

    /**
     * Sorts only the rows after the all-day prefix. It then computes current and rebuilds items as
     * a new list, all-day rows first. An empty list returns early, so current stays 0 and no
     * permissions are requested.
     */
    private void sortListByTime()
    {
        if (items.size() <= 0) {
            return;
        }

        tempAllDayListItems = new ArrayList<HashMap<String, Object>>();
        tempRestListItems = new ArrayList<HashMap<String, Object>>();

        // With no all-day rows the whole list is sorted in place. Otherwise the two subList views
        // share items, so sorting the second view reorders that part of items directly.
        if (lastAlldayPosition == 0) {
            tempRestListItems = items;
        }
        else {
            tempAllDayListItems = items.subList(0, lastAlldayPosition);
            tempRestListItems = items.subList(lastAlldayPosition, items.size());
        }

        // 开始排序
        Collections.sort(tempRestListItems, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> s, HashMap<String, Object> s2)
            {
                String time1 = (String)s.get("time");
                String time2 = (String)s2.get("time");

                // Both times are moved onto today's date with seconds dropped, so rows order by
                // hour and minute only. For example, 09:30 yesterday sorts after 08:15 today, and
                // 10:00:05 ties with 10:00:50.
                Long tt1 = ChangeDateToToday(time1);
                Long tt2 = ChangeDateToToday(time2);
                if (tt1 > tt2) {
                    return 1;
                }
                else if (tt1 < tt2) {
                    return -1;
                }
                else {
                    return 0;
                }

            }
        });

        // Counts timed rows earlier than now, then adds the all-day count. For example, 3 all-day
        // rows and timed rows at 08:00, 10:00 and 14:00 with now at 11:30 give 2 + 3 = 5.
        current = getCurrentTimePostion(tempRestListItems);
        current = current + lastAlldayPosition;
        // Copies both views into a new list so items no longer depends on the sublists.
        items = new ArrayList<HashMap<String, Object>>();
        items.addAll(tempAllDayListItems);
        items.addAll(tempRestListItems);

        // Starts one permission request per row right after sorting, so every stored position
        // matches the final order.
        getPermission();
    }

    /**
     * Day of month in the device time zone.
     */
    private int getDayOfMonth(Long timeMillis)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return day;
    }

    /**
     * Takes epoch milliseconds as a decimal string and returns today's date at that hour and
     * minute. Comparing these values orders by time of day alone. A string that is not a number
     * makes Long.valueOf throw.
     */
    private Long ChangeDateToToday(String timeMillis)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((Long.valueOf(timeMillis)));
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);

        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, h);
        now.set(Calendar.MINUTE, m);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTimeInMillis();
    }

    /**
     * Sends a permission request for each row in order, with position counting from 0. It never
     * navigates, because isEdit is false.
     */
    private void getPermission()
    {
        int position = -1;
        for (HashMap<String, Object> map : items) {
            position++;
            checkPermission(position, map, false, true);
            // Waits 10 ms between requests on the calling thread, so n rows take at least n × 10
            // ms.
            try {
                Thread.sleep(10l);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Because the list is already sorted by time of day, the count of rows earlier than now is
     * also the index of the first row not yet passed.
     */
    private int getCurrentTimePostion(List<HashMap<String, Object>> list)
    {
        // A null list gives -1, and an empty list gives 0.
        if (list == null)
            return -1;

        int size = list.size();
        if (size == 0)
            return 0;
        int posotion = 0;

        for (int i = 0; i < list.size(); i++) {
            // Both sides go through formatDateOnlyHM, which drops the date and seconds. A row at
            // 11:30 is not counted when now is 11:30:40.
            long time = Long.parseLong(list.get(i).get("time") + "");
            long t = formatDateOnlyHM(time);
            Date curr = Calendar.getInstance().getTime();
            long now = formatDateOnlyHM(curr.getTime());

            if (now > t) {
                posotion++;
            }
        }

        return posotion;
    }

    /**
     * Renders epoch milliseconds as a 24-hour hour:minute label in the device time zone.
     */
    public String getFormatTimes(Long timesamp)
    {

        Date date = new Date(timesamp);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    @Override
    public int getCount()
    {
        if (items != null) {
            return items.size();
        }
        else {
            return 0;
        }

    }

    /**
     * Clears the rows in place but keeps permHash and current, which are reset only by setItems.
     */
    public void cleanData()
    {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Returns null only when the list is empty. A position past the end throws
     * IndexOutOfBoundsException.
     */
    @Override
    public HashMap<String, Object> getItem(int position)
    {
        if (items.size() == 0) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Fills a row view from scratch. Because views are reused, every branch sets the time label,
     * status visibility and divider layout again, and the tag area is cleared first.
     */
    @Override
    public void setContentView(View convertView, final int position, final HorizontalScrollView parent)
    {
        // Looks up the row's child views again on every bind instead of caching them on the view.
        ViewHolder viewHolder = new ViewHolder(convertView);
        final HashMap<String, Object> map = getItem(position);
        if (map == null) {
            return;
        }
        // Passing null empties and hides the tag dots left by an earlier row. Only calendar rows
        // add new ones.
        setTagDisplayText(viewHolder.llTag_area, null);
        String moduleName = (String)map.get("module");
        if (Common.Module.CALENDAR.getName().equals(moduleName)) {// 日程详情
            final Schedlues task = (Schedlues)map.get("object");

            viewHolder.tvContent.setText(task.getTitle());
            viewHolder.tvTaskState.setVisibility(View.GONE);
            viewHolder.tvTaskState.setOnClickListener(null);
            int type = task.getTimeType();// 0:超出开始,1:超出结束,2:全天

            // All-day rows keep a full-width divider with no inset padding set here.
            if (type == 2) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, lineHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                viewHolder.line.setLayoutParams(params);
                viewHolder.tvTime.setText("全天");
            }
            else {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, lineHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                viewHolder.line.setLayoutParams(params);
                viewHolder.line.setPadding(lineDiff, 0, 0, 0);

                if (type == 0) {
                    String start = getFormatTimes(task.getStartTime());
                    long startday = formatDateOnlyYMD(task.getStartTime());
                    long endday = formatDateOnlyYMD(task.getEndTime());
                    // Both ends are cut to local midnight, so a difference of 0 means the schedule
                    // starts and ends on the same date. Otherwise the label gets a suffix showing
                    // it only starts today.
                    long difday = endday - startday;
                    if (difday == 0) {// 同一天
                        viewHolder.tvTime.setText(start);
                    }
                    else {
                        viewHolder.tvTime.setText(start + "开始");
                    }
                }
                else if (type == 1) {
                    String end = getFormatTimes(task.getEndTime());
                    viewHolder.tvTime.setText(end + "截止");
                }

            }

            // Shows one colored dot per calendar tag.
            ArrayList<CalendarType> tag_list = task.getTag_list();
            setTagDisplayText(viewHolder.llTag_area, tag_list);
            if (tag_list != null && tag_list.size() > 0) {
            }
        }
        else if (Common.Module.SCHEDULED.getName().equals(moduleName)) {// 任务
            final ScheduleTask task = (ScheduleTask)map.get("object");
            viewHolder.tvTaskState.setVisibility(View.VISIBLE);
            viewHolder.tvContent.setText("【任务】" + task.getTitle());

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, lineHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            viewHolder.line.setLayoutParams(params);
            viewHolder.line.setPadding(lineDiff, 0, 0, 0);

            // The status label shows the task's progress and stays visible so it can be tapped to
            // change it.
            setStatus(viewHolder.tvTaskState, viewHolder.tvContent, task);
            try {
                // initData stores "type" as an Integer on every task row. A row without it would
                // fail to unbox here, be caught, and leave the previous time text.
                int type = (int)map.get("type");
                if (type == 0) {
                    String start = getFormatTimes(task.getStartTime());

                    long startday = formatDateOnlyYMD(task.getStartTime());
                    long endday = formatDateOnlyYMD(task.getEndTime());
                    long difday = endday - startday;
                    if (difday == 0) {// 同一天
                        viewHolder.tvTime.setText(start);
                    }
                    else {
                        String starts = getFormatTimes(task.getStartTime());
                        viewHolder.tvTime.setText(starts + "开始");
                    }
                }
                else if (type == 1) {
                    String end = getFormatTimes(task.getEndTime());
                    viewHolder.tvTime.setText(end + "截止");
                }
                else {
                    viewHolder.tvTime.setText("全天");
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Opens the status picker. On a choice it sends the new status to the server, and only
            // on success updates the label and the task object.
            viewHolder.tvTaskState.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v)
                {
                    final TextView tvStatus = (TextView)v;
                    TaskUtils.selectStatus(context, new TaskUtils.OnSelectStatusListener() {

                        @Override
                        public void onComplete(final int status, final int resId)
                        {
                            TaskUtils.changeServerTaskStatus(context, task.getId(), status,
                                    new TaskUtils.OperationListener() {
                                @Override
                                public void onSuccess()
                                {
                                    tvStatus.setText(resId);
                                    Drawable img_right = mContext.getResources().getDrawable(R.mipmap.more_down_blue);
                                    img_right.setBounds(0, 0, img_right.getMinimumWidth(), img_right.getMinimumHeight());
                                    tvStatus.setCompoundDrawables(null, null, img_right, null);
                                    Utils.showToast("修改任务状态成功");
                                    // Saving the new progress on the shared task object keeps the
                                    // label correct when the row is bound again.
                                    task.setProgress(status);
                                }

                                @Override
                                public void onError()
                                {
                                    Utils.showToast("修改任务状态失败");
                                }
                            }, Common.Module.CALENDAR.getName());
                        }
                    });
                }
            });
        }
        else if (Common.Module.APPROVAL.getName().equals(moduleName)) {// 审批
            // Approval rows show the name and start time; their status label is hidden and cannot
            // be clicked.
            ApprovalEntity approval = (ApprovalEntity)map.get("object");
            viewHolder.tvTaskState.setVisibility(View.VISIBLE);
            viewHolder.tvContent.setText("【申请】" + approval.getName());
            String start = getFormatTimes(approval.getStartTime());
            viewHolder.tvTime.setText(start);
            viewHolder.tvTaskState.setVisibility(View.GONE);
            viewHolder.tvTaskState.setOnClickListener(null);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, lineHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            viewHolder.line.setLayoutParams(params);
            viewHolder.line.setPadding(lineDiff, 0, 0, 0);
        }

        // mcontentView holds the most recently tapped content view; the click handlers re-enable it
        // after a permission or detail request finishes.
        // The row is disabled on click so a second tap cannot start another permission request.
        // The checkPermission callbacks or loadDetailCalendarData re-enable it through
        // mcontentView.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                mcontentView = v;
                mcontentView.setEnabled(false);
                clickEvent(position, map, true);
            }
        });

    }

    /**
     * Maps progress 0 to "not started", 2 to "finished" and any other value to "executing". The
     * label always gets the same blue text and down-arrow drawable.
     */
    private void setStatus(final TextView tvStatus, final TextView tvContent, final ScheduleTask task)
    {
        int grayColor = mContext.getResources().getColor(R.color.dark_gray);
        int blueColor = Color.parseColor("#0092da");
        Drawable img_right = mContext.getResources().getDrawable(R.mipmap.more_down_blue);
        img_right.setBounds(0, 0, img_right.getMinimumWidth(), img_right.getMinimumHeight());
        int status = task.getProgress();
        int strId = R.string.task_executing;
        switch (status) {
            case 0:
                strId = R.string.task_unstart;
                break;
            case 2:
                strId = R.string.task_finish;
                break;
        }

        if (status != 2) {
            Date endTime = new Date(task.getEndTime());
            Date nowTime = new Date();
        }

        tvStatus.setText(strId);
        tvStatus.setTextColor(blueColor);
        tvStatus.setCompoundDrawables(null, null, img_right, null);
    }

    /**
     * Calendar and task rows go through checkPermission with isEdit true, so navigation waits for
     * the permission reply. Approval rows open ApplyInfoActivity at once. Rows of any other module
     * do nothing.
     */
    private void clickEvent(int postion, HashMap<String, Object> map, boolean isDetal)
    {
        int moudle = getMoudle(map);
        switch (moudle) {
            case 0: // 日程
                checkPermission(postion, map, true, isDetal);
                break;
            case 1: // 任务
                checkPermission(postion, map, true, isDetal);
                break;
            case 2: // 审批
                // Approvals have no async step, so the disabled row is re-enabled before opening.
                if (mcontentView != null) {
                    mcontentView.setEnabled(true);
                }
                ApprovalEntity approval = (ApprovalEntity)map.get("object");
                ApplyInfoActivity.createApplyInfoActivity(context, approval);
                break;
        }
    }

    /**
     * Installs a touch listener whose distance callback does nothing.
     */
    @Override
    protected void setItouchListener()
    {
        miTouchListener = new ItouchListener() {

            @Override
            public void iDistatnce(int positon, int distance)
            {
            }
        };
    }

    /**
     * Requests permission for one position only when no non-empty string is cached for it yet.
     */
    private void getPermission(int positon)
    {
        String perm = permHash.get(positon);
        if (StringUtils.hasLength(perm)) {
            return;
        }

        HashMap<String, Object> map = getItem(positon);
        checkPermission(positon, map, false, true);
    }

    /**
     * Returns 0 for calendar, 1 for task, 2 for approval and -1 otherwise; clickEvent switches on
     * this code.
     */
    private int getMoudle(HashMap<String, Object> map)
    {
        int moudle = -1;
        String module = (String)map.get("module");
        if (Common.Module.CALENDAR.getName().equals(module)) {
            moudle = 0;
        }
        else if (module == Common.Module.SCHEDULED.getName()) {
            moudle = 1;
        }
        else if (module == Common.Module.APPROVAL.getName()) {
            moudle = 2;
        }
        return moudle;
    }

    /**
     * Returns true only when the string contains the exact token. For example, "view|edit" matches
     * "edit" but "editor" does not. A null or empty string gives false.
     */
    private boolean HasPerssion(String perssion, String per)
    {
        if (!StringUtils.hasLength(perssion)) {
            return false;
        }

        // The regex escapes the pipe, because a bare "|" in a regex would match the empty string.
        String[] s = perssion.split("\\|");
        if (s.length == 0) {
            return false;
        }
        for (String ss : s) {
            if (ss.equals(per)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the two swipe buttons from the cached permission for this position. Until the
     * permission reply arrives, pm is null and both buttons are grey with no listener. The redraw
     * after the reply turns them on.
     */
    @Override
    public void setActionView(View convertView, final int position, final HorizontalScrollView parent)
    {
        final HashMap<String, Object> map = getItem(position);
        final String pm = permHash.get(position);

        TextView tvUpdate = (TextView)convertView.findViewById(R.id.action_0);
        tvUpdate.setText("编辑");

        if (HasPerssion(pm, "edit")) {
            tvUpdate.setBackgroundColor(Color.parseColor("#FFB154"));
            tvUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Calls clickEvent with isDetail false, so a calendar row loads its detail and
                    // opens the update screen instead of the detail screen.
                    clickEvent(position, map, false);
                }
            });
        }
        else {
            tvUpdate.setBackgroundColor(Color.parseColor("#d9d9d9"));
            tvUpdate.setOnClickListener(null);
        }

        TextView delete = (TextView)convertView.findViewById(R.id.action_1);
        delete.setText("删除");
        if (HasPerssion(pm, "delete")) {
            delete.setBackgroundColor(Color.parseColor("#ff5353"));
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Closes the swiped row before showing the confirmation dialog.
                    parent.smoothScrollTo(0, 0);
                    deleteDialog(map);
                }
            });
        }
        else {
            delete.setBackgroundColor(Color.parseColor("#d9d9d9"));
            delete.setOnClickListener(null);
        }
    }

    /**
     * Tasks skip this dialog and go straight to delTask. Other entries ask for confirmation first;
     * for a recurring calendar entry (is_polling 1) it warns that the whole series is deleted.
     */
    private void deleteDialog(final HashMap<String, Object> map)
    {
        String tip = "";
        String module = (String)map.get("module");
        try {
            if (module == Common.Module.SCHEDULED.getName()) {// 任务
                delTask(map);
                return;
            }
            else if (module == Common.Module.CALENDAR.getName()) {
                int polling = ((Schedlues)map.get("object")).getIs_polling();
                if (polling == 1) {
                    tip = "此日程为重复日程，删除所有日程";
                }
                else {
                    tip = "确认删除日程 ？";
                }
            }
            else if (module == Common.Module.SCHEDULED.getName()) {// 任务
                tip = "确认删除任务 ？";
            }
            else if (module == Common.Module.APPROVAL.getName()) {
                tip = "确认删除审批 ？";
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessageText(tip);
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(context.getString(R.string.cancel));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                confirmDialog.dismiss();
                delete(map);
            }
        });
        confirmDialog.show();
    }

    /**
     * Deletes a task through TaskUtils and, on success, removes its row and reloads the month.
     */
    private void delTask(final Map<String, Object> map)
    {
        ScheduleTask task = (ScheduleTask)map.get("object");
        startTime = task.getStartTime();
        TaskUtils.deleteTask(context, task, DataUtils.getUserId(), new TaskUtils.OperationListener() {

            @Override
            public void onSuccess()
            {
                removeItem(map);
                notifyDataSetChanged();
                Utils.showToast("删除成功");
                updateRedDot();
            }

            @Override
            public void onError()
            {
                Utils.showToast("删除失败");
            }
        }, Common.Module.CALENDAR.getName());
    }

    /**
     * Removes the row and shifts permHash so positions still match. For example, removing index 2
     * from keys {0,1,2,3} leaves {0,1,2}, where the new 2 holds the old 3's value. current and
     * lastAlldayPosition are left as they were.
     */
    private void removeItem(Map<String, Object> map)
    {
        // indexOf uses HashMap.equals, so it finds the first row with equal contents, not
        // necessarily the same map instance.
        int index = items.indexOf(map);
        if (index < 0) {
            return;
        }
        items.remove(index);
        HashMap<Integer, String> shifted = new HashMap<Integer, String>();
        for (Map.Entry<Integer, String> e : permHash.entrySet()) {
            int key = e.getKey();
            if (key != index) {
                shifted.put(key > index ? key - 1 : key, e.getValue());
            }
        }
        permHash.clear();
        permHash.putAll(shifted);
    }

    /**
     * Asks the activity to reload the month that contains the selected date.
     */
    private void updateRedDot()
    {
        Calendar c = Calendar.getInstance();
        c.setTime(currentSelectDate);
        // Calendar.MONTH is zero-based, so 1 is added. perCal[0][0] and perCal[5][6] are the cells
        // at row 0 column 0 and row 5 column 6 of the month grid.
        DPInfo[][] perCal = DPCManager.getInstance().obtainDPInfo(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        context.loadData(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, context.currentSelectDate,
                perCal[0][0], perCal[5][6]);
    }

    /**
     * Asks the server for one row's permission string and caches it under its position. When
     * isEdit is true it then navigates: a calendar row opens the detail screen or, with isDetail
     * false, the update flow, and any other row opens the task detail screen. Every failure path
     * re-enables the tapped row.
     */
    private void checkPermission(final int positon, final HashMap<String, Object> map, final boolean isEdit,
            final boolean isDetail)
    {
        Long id = 0l;
        Long userId = DataUtils.getUserId();

        try {

            String module = (String)map.get("module");
            // The id sent depends on the row's module; the id stays 0 when the module matches none
            // of these.
            if (module == Common.Module.CALENDAR.getName()) {
                id = ((Schedlues)map.get("object")).getId();
            }
            else if (module == Common.Module.SCHEDULED.getName()) {
                id = ((ScheduleTask)map.get("object")).getId();
            }
            else if (module == Common.Module.APPROVAL.getName()) {
                id = ((ApprovalEntity)map.get("object")).getId();
            }
            else if (module == Common.Module.CUSTOMER.getName()) {
                id = ((Schedlues)map.get("object")).getId();
            }

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("id", id);

            // Task rows also send requestFrom "calendar".
            if (module == Common.Module.SCHEDULED.getName()) {
                data.put("requestFrom", "calendar");
            }

            // Compared as strings so that two equal Long values match whatever their boxing.
            // Viewing someone else's calendar sends other_user_id, and viewing your own sends
            // user_id.
            if (!(employeeId + "").equals(userId + "")) {
                data.put("other_user_id", employeeId);
            }
            else {
                data.put("user_id", DataUtils.getUserId());
            }

            data.put("module", module);
            // The request body is a single form field "data" holding the JSON of a Prarams with
            // action "getPermissionList".
            Prarams pd = new Prarams("getPermissionList", data);
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("data", new Gson().toJson(pd));

            // Captures the map that is current when the request is sent, so a reply that arrives
            // after setItems writes into the old map, not the new one.
            final HashMap<Integer, String> requestPermHash = permHash;
            Type type = new TypeToken<Result<PermissionEntity>>()
            {
            }.getType();

            HttpRequestProxy.getInstance()
                    .request(type, R.string.action_query_permission, dataMap,
                            new SubRequestCallback<PermissionEntity>() {

                                @Override
                                public void success(PermissionEntity rs)
                                {

                                    String permStr = rs.getPermission();

                                    requestPermHash.put(positon, permStr);

                                    Log.e("checkPermission", "-得到权限-->" + positon + "---" + permStr);
                                    // Redraws the list so the row's swipe buttons reflect the
                                    // permission just stored.
                                    notifyDataSetChanged();
                                    if (isEdit) {
                                        String module = (String)map.get("module");
                                        if (module == Common.Module.CALENDAR.getName()) {
                                            Schedlues schedlues = (Schedlues)map.get("object");
                                            String id = schedlues.getId() + "";
                                            // The row is re-enabled before opening the detail
                                            // screen. In the update flow it stays disabled until
                                            // loadDetailCalendarData succeeds.
                                            if (isDetail) {
                                                if (mcontentView != null) {
                                                    mcontentView.setEnabled(true);
                                                }
                                                CalendarDetailREActivity.create(context, 4, id, schedlues,
                                                        schedlues.getItemId() + "", schedlues.getItemName(),
                                                        employeeId);
                                            }
                                            else {
                                                loadDetailCalendarData(permStr, schedlues.getId() + "");
                                            }
                                        }
                                        else {
                                            if (mcontentView != null) {
                                                mcontentView.setEnabled(true);
                                            }
                                            // Here every non-calendar row is taken to be a task;
                                            // clickEvent only sends calendar and task rows with
                                            // isEdit true.
                                            ScheduleTask task = (ScheduleTask)map.get("object");
                                            Long id = task.getId();
                                            String itemName = task.getItemName();
                                            intentActivity(id, itemName);
                                        }
                                    }

                                }

                                @Override
                                public void responseError(int code, String msg)
                                {
                                    if (mcontentView != null) {
                                        mcontentView.setEnabled(true);
                                    }
                                }

                                @Override
                                public void serverFailure(RetrofitError error)
                                {
                                    if (mcontentView != null) {
                                        mcontentView.setEnabled(true);
                                    }
                                }
                            }, isEdit);
        }
        catch (Exception e) {
            // A ClassCastException or another exception while building the request is caught here,
            // and the row becomes tappable again.
            e.printStackTrace();
            if (mcontentView != null) {
                mcontentView.setEnabled(true);
            }
        }
    }

    /**
     * Deletes a calendar, task or approval entry by id through the calendar delete action. On
     * success it removes the row and reloads the month. Server errors are ignored.
     */
    private void delete(final HashMap<String, Object> map)
    {
        String id = "";
        try {
            String module = (String)map.get("module");
            if (module == Common.Module.CALENDAR.getName()) {
                id = ((Schedlues)map.get("object")).getId() + "";
                startTime = ((Schedlues)map.get("object")).getStartTime();
            }
            else if (module == Common.Module.SCHEDULED.getName()) {
                id = ((ScheduleTask)map.get("object")).getId() + "";
                startTime = ((ScheduleTask)map.get("object")).getStartTime();
            }
            else if (module == Common.Module.APPROVAL.getName()) {
                id = ((ApprovalEntity)map.get("object")).getId() + "";
                startTime = ((ApprovalEntity)map.get("object")).getStartTime();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // If the entry could not be read, an empty id is sent.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("id", id);
        Prarams pd = new Prarams("delete", data);
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("data", new Gson().toJson(pd));

        HttpRequestProxy.getInstance().request(String.class, R.string.action_calendarNew_delete, dataMap,
                new SubRequestCallback<String>() {

                    @Override
                    public void success(String rs)
                    {
                        removeItem(map);
                        notifyDataSetChanged();
                        Utils.showToast("删除成功");
                        updateRedDot();
                    }

                    @Override
                    public void responseError(int code, String msg)
                    {
                    }

                    @Override
                    public void serverFailure(RetrofitError error)
                    {
                    }
                }, true);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string to epoch milliseconds in the device time zone and
     * returns 0 when parsing fails.
     */
    private long compareTims(String time)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time1 = 0;
        try {
            time1 = formatter.parse(time).getTime();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return time1;
    }

    /**
     * Current moment as "yyyy-MM-dd HH:mm:ss" in the device time zone.
     */
    private String getNowDate()
    {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(d);
    }

    /**
     * Current time of day as "HH:mm:ss".
     */
    private String getNowDatehourMin()
    {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(d);
    }

    /**
     * Formats the moment as hour and minute and parses it back. The result is that hour and minute
     * on the formatter's base date, so values compare by time of day alone. For example, 09:05 on
     * any date gives the same number. It returns 0 if parsing fails.
     */
    public long formatDateOnlyHM(long date)
    {

        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm");

        String getDate = sdf.format(date);
        try {
            return sdf.parse(getDate).getTime();
        }
        catch (Exception e) {
            e.printStackTrace();
            return 0l;
        }
    }

    /**
     * Local midnight of the given moment's date; two moments on the same date give the same value.
     */
    public long formatDateOnlyYMD(Long timesamp)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timesamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Opens the task detail screen for a result, passing the logged-in user id, the task id, the
     * calendar module name and the item name.
     */
    private void intentActivity(Long id, String itemName)
    {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("moduleUserId", DataUtils.getUserId());
        intent.putExtra("id", id);
        intent.putExtra("module", Common.Module.CALENDAR.getName());
        intent.putExtra("itemName", itemName);
        context.startActivityForResult(intent, 5);
    }

    /**
     * Holds the row's child views, looked up by id on each bind.
     */
    class ViewHolder
    {
        private TextView tvTime;

        private TextView tvContent;

        private TextView tvTaskState;

        private View line;

        private LinearLayout llTag_area;

        public ViewHolder(View convertView)
        {
            tvTime = (TextView)convertView.findViewById(R.id.tv_time);
            tvContent = (TextView)convertView.findViewById(R.id.tv_content);
            tvTaskState = (TextView)convertView.findViewById(R.id.tv_status);
            line = convertView.findViewById(R.id.line);
            llTag_area = (LinearLayout)convertView.findViewById(R.id.ll_tag_area);

        }
    }

    /**
     * 设置标签的视图显示
     * 
     * @param llTag_area
     * @param tag_list
     */
    protected void setTagDisplayText(LinearLayout llTag_area, List<CalendarType> tag_list)
    {
        // Always clears and hides the area first, so a row with no tags shows nothing left over
        // from reuse.
        llTag_area.removeAllViews();
        llTag_area.setVisibility(View.GONE);
        if (tag_list == null || (tag_list != null && tag_list.size() == 0)) {
            return;
        }

        llTag_area.setVisibility(View.VISIBLE);
        for (CalendarType type : tag_list) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(DisplayUtil.dip2px(4));
            // The tag's color string is prefixed with "#"; a value Color.parseColor cannot read
            // throws IllegalArgumentException and stops the bind.
            bg.setColor(Color.parseColor("#".concat(type.getColor())));
            bg.setShape(GradientDrawable.OVAL);
            // Each tag becomes a 10dp oval dot with 5dp of space on its right.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(10),
                    DisplayUtil.dip2px(10));
            lp.setMargins(0, 0, DisplayUtil.dip2px(5), 0);
            ImageView iv_type = new ImageView(context);
            iv_type.setLayoutParams(lp);
            iv_type.setBackgroundDrawable(bg);

            llTag_area.addView(iv_type);
        }
    }

    /**
     * Fetches the full schedule with action "queryDetail" and opens the update screen. Delete is
     * allowed there only if the permission string has "delete".
     */
    private void loadDetailCalendarData(final String permission, String id)
    {
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("id", id);
        Prarams pd = new Prarams("queryDetail", data);
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("data", new Gson().toJson(pd));
        Log.e("detail", "获取详情--》" + dataMap.toString());

        Type type = new TypeToken<Result<Schedlues>>()
        {
        }.getType();

        HttpRequestProxy.getInstance().request(type, R.string.action_calendarNew_queryDetail, dataMap,
                new SubRequestCallback<Schedlues>() {

                    @Override
                    public void success(Schedlues task)
                    {
                        // A null result or a failed request leaves the tapped row disabled.
                        if (task != null) {
                            if (mcontentView != null) {
                                mcontentView.setEnabled(true);
                            }
                            CalendarUpdateREActivity.update(context, 4,
                                    task.getItemId() + "", task.getItemName(), task,
                                    HasPerssion(permission, "delete"));
                        }
                    }

                    // Request errors are ignored and no screen opens.
                    @Override
                    public void responseError(int code, String msg)
                    {
                    }

                    @Override
                    public void serverFailure(RetrofitError error)
                    {
                    }
                }, true);
    }
}
