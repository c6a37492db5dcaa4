/*
 * Supports the calendar event editing screens with pick-list dialogs, checks on repeat ranges and
 * date/time helpers, all tied to the FragmentActivity passed to the constructor. Each selection
 * method shows a ListDialog. On a tap it dismisses the dialog, turns the row position into a value
 * and reports it through one of the nested listener interfaces. Reminder choices are kept as
 * minutes before the event, with -1 meaning no reminder. compareRepeatEndtimes rounds start and
 * end through formatDateYMDHm before measuring the span against the repeat type. Other methods
 * start ContactsActivity or BusinessSearchActivity for a result, or turn attachments into
 * FileUpload descriptors.
 */
package com.elvania.crm.activity.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.BusinessSearchActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.task.TaskDetailActivity;
import com.elvania.crm.adapter.DialogItemStrAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.customer.ListDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: CalendarDetailModel
 */
public class CalendarDetailModel {

    /**
     * Shared formatters, parsed against the default time zone; format1 is the "date HH:mm" form
     * that wholeDaySelect parses. SimpleDateFormat keeps internal state, so these instances belong
     * to one thread, normally the UI thread.
     */
    public SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
    public SimpleDateFormat format3 = new SimpleDateFormat("HH:mm");

    /**
     * Repeat labels whose list index is the repeat code: 0 none, 1 daily, 2 weekly, 3 monthly, 4
     * yearly. This matches the REPEAT_ constants, and getPollintStr indexes it directly. The
     * workday code 5 has no label here.
     */
    final ArrayList<String> PollintItems = new ArrayList<>();
    private FragmentActivity mContext;

    /**
     * Last reminder offset in minutes, with -1 for no reminder. selectRemindTime sets it, and
     * getAlertTimeText resets it to -1 when it meets an unknown value.
     */
    private long alertTime;

    // 不重复
    private static final int REPEAT_NONE = 0;
    // 每天重复
    private static final int REPEAT_EVERYDAY = 1;
    // 工作日重复
    private static final int REPEAT_WORKDAY = 5;
    // 每周重复
    private static final int REPEAT_EVERYWEEK = 2;
    // 每月重复
    private static final int REPEAT_EVERYMONTH = 3;
    // 每年重复
    private static final int REPEAT_EVERYYEAR = 4;

    /**
     * The context is cast to FragmentActivity, so any other Context type throws ClassCastException
     * here. Adding the labels in this order fixes their index-to-code mapping.
     */
    public CalendarDetailModel(Context context) {
        this.mContext = (FragmentActivity) context;
        PollintItems.add("不重复");
        PollintItems.add("每天重复");
        PollintItems.add("每周重复");
        PollintItems.add("每月重复");
        PollintItems.add("每年重复");

    }

    /**
     * Receives the tapped row position and the matching offset in minutes. The position's meaning
     * depends on which list was shown, whole-day or timed.
     */
    public interface iRemindTimeListener {
        public void getAlertTime(int index, Long alertTime);
    }

    /**
     * @param tv_select_time
     * @param iswhole
     * @param mIRemindTimeListener
     * @param listener
     * @Description 选择提醒时间
     */
    public void selectRemindTime(final TextView tv_select_time, final String iswhole,
            final iRemindTimeListener mIRemindTimeListener, final TaskDetailActivity.TaskEditListener listener) {

        // iswhole must be non-null because equals is called on it. "Y" gives the three-row
        // whole-day list; any other value gives the ten-row timed list.
        final ArrayList<String> items = new ArrayList<>();
        if (iswhole.equals("Y")) {
            items.add("不提醒");
            items.add("提前1天(9:00)");
            items.add("提前2天(9:00)");
        } else {
            items.add("不提醒");
            items.add("准时");
            items.add("提前15分钟");
            items.add("提前30分钟");
            items.add("提前45分钟");
            items.add("提前1小时");
            items.add("提前2小时");
            items.add("提前3小时");
            items.add("提前6小时");
            items.add("提前1天");
        }

        final ListDialog mDialog = new ListDialog(mContext);
        mDialog.setAdapter(new DialogItemStrAdapter(mContext, items));
        mDialog.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                // The label is written to the view before the value is worked out, so the text
                // always shows the tapped row.
                tv_select_time.setText(items.get(position));
                // Rows 1 and 2 are shared by both lists and map by mode. Whole-day gives 1440 and
                // 2880 minutes (one and two days); timed gives 0 and 15. Rows 3 to 9 exist only in
                // the timed list. For example, timed row 5, "提前1小时", gives 60.
                switch (position) {
                    case 0:
                        alertTime = -1L;
                        break;
                    case 1:
                        if (iswhole.equals("Y")) {
                            alertTime = 1440L;
                        } else {
                            alertTime = 0L;
                        }

                        break;
                    case 2:
                        if (iswhole.equals("Y")) {
                            alertTime = 2880L;
                        } else {
                            alertTime = 15L;
                        }
                        break;
                    case 3:
                        alertTime = 30L;
                        break;
                    case 4:
                        alertTime = 45L;
                        break;
                    case 5:
                        alertTime = 60L;
                        break;
                    case 6:
                        alertTime = 120L;
                        break;
                    case 7:
                        alertTime = 180L;
                        break;
                    case 8:
                        alertTime = 360L;
                        break;
                    case 9:
                        alertTime = 1440L;
                        break;
                    default:
                        break;

                }
                // The offset is reported before onEdit, so the caller already has the new value
                // when it handles the edit notice.
                if (mIRemindTimeListener != null) {
                    mIRemindTimeListener.getAlertTime(position, alertTime);
                }
                if (listener != null) {
                    listener.onEdit();
                }
            }

        });
        mDialog.show();

    }

    /*
     * 提醒时间所在时间段
     */
    public String getAlertTimeText(Long mTime) {
        // Maps stored minutes back to a label; mTime is unboxed, so null throws
        // NullPointerException. 720 maps to a 12-hour label that the picker does not offer. Any
        // unknown value, including -1, gives "不提醒" and also sets the alertTime field to -1.
        String str = "";
        if (mTime == 0L) {
            str = "准时";
        } else if (mTime == 15L) {
            str = "提前15分钟";

        } else if (mTime == 30L) {
            str = "提前30分钟";

        } else if (mTime == 45L) {
            str = "提前45分钟";
        } else if (mTime == 60L) {
            str = "提前1小时";

        } else if (mTime == 120L) {
            str = "提前2小时";

        } else if (mTime == 180L) {
            str = "提前3小时";

        } else if (mTime == 360L) {
            str = "提前6小时";
        } else if (mTime == 720L) {
            str = "提前12小时";

        } else if (mTime == 60 * 12 * 2L) {
            str = "提前1天(9:00)";

        } else if (mTime == 60 * 24 * 2L) {
            str = "提前2天(9:00)";
        } else {
            str = "不提醒";
            alertTime = -1L;
        }

        return str;
    }

    /**
     * Receives the tapped index, which is also the repeat code, together with its label.
     */
    public interface iRepeatModelListener {
        public void repeatModel(int index, String str);
    }

    /**
     * @param modelListener 回调函数
     * @Description 日程的重复模式
     */
    public void selectRepeatModel(final iRepeatModelListener modelListener) {
        // The dialog shows PollintItems, so the position passed back is the repeat code 0 to 4.
        final ListDialog mDialog = new ListDialog(mContext);
        mDialog.setAdapter(new DialogItemStrAdapter(mContext, PollintItems));
        mDialog.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                if (modelListener != null) {
                    modelListener.repeatModel(position, PollintItems.get(position));
                }
            }

        });
        mDialog.show();
    }

    /**
     * @param position 重复模式
     * @return 返回重复模式
     */
    public String getPollintStr(int position) {
        return PollintItems.get(position);
    }

    /**
     * Index 0 is "never ends" and index 1 is "on a chosen date"; the caller handles choosing the
     * date after index 1.
     */
    public interface iEndRepeatListener {
        public void endRepeat(int index, String mCycle);
    }

    /**
     * @param iendRepeatListener 回调函数
     * @Description 选择结束日期
     */
    public void selectEndRepeat(final iEndRepeatListener iendRepeatListener) {

        final ArrayList<String> items = new ArrayList<String>();
        // Only this label comes from a string resource, read through the application instance
        // rather than mContext.
        items.add(MainApplication.getInstance().getString(R.string.never_end));// 永不
        items.add("指定日期");

        final ListDialog mDialog = new ListDialog(mContext);
        mDialog.setAdapter(new DialogItemStrAdapter(mContext, items));
        mDialog.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                if (iendRepeatListener != null) {
                    iendRepeatListener.endRepeat(position, items.get(position));
                }

            }

        });
        mDialog.show();
    }

    /**
     * @param mPosition   重复模式
     * @param iswholeDay  是否全天
     * @param mStartTime  开始时间
     * @param mEndRepeats 结束时间
     * @return -2为不重复，2为不做操作有提醒，-1为可以操作
     * @Description 日程的重复模式时间处理
     */
    public int compareRepeatEndtimes(int mPosition, String iswholeDay, Long mStartTime, Long mEndRepeats) {

        // iswholeDay, mStartTime and mEndRepeats must all be non-null: the string is dereferenced,
        // and both Longs are unboxed into formatDateYMDHm's long parameters.
        boolean iswholeDays = iswholeDay.equalsIgnoreCase("Y");
        // Whole-day start is moved to 00:00 and end to 23:59, so a whole-day event on one date
        // spans 23h59m. That stays within the daily limit, while a start on one day and an end on
        // the next spans 47h59m and is rejected.
        Long c1 = formatDateYMDHm(mStartTime, false, iswholeDays); // 开始时间，全天时取当天0点
        Long c2 = formatDateYMDHm(mEndRepeats, true, iswholeDays); // 结束时间，全天时取当天23:59

        // Code 0, no repeat, short-circuits with -2 before any span check.
        if ((mPosition == 0)) {
            return -2;
        }

        // Workday repeat, code 5 (REPEAT_WORKDAY), has its own one-day rule with the comparison
        // operators swapped; see dealRepeatWorkday.
        if (mPosition == 5) {
            return dealRepeatWorkday(c1, c2, iswholeDays);
        }

        if (c1 == null || c2 == null) {
            return -1;
        }

        // Return codes: -1 means the range is acceptable, and 2 means it is too long and a toast
        // has been shown. Limits are fixed spans: 1, 7, 30 and 365 days.
        switch (mPosition) {
            case REPEAT_NONE:// 不重复
                return 0;

            case REPEAT_EVERYDAY:// 每天
                if (iswholeDays) {
                    // Whole-day uses strict >, so the 23h59m span of a single whole day passes.
                    // Timed events use >=, so 09:00 to 09:00 the next day (exactly 24h) is
                    // rejected.
                    if ((c2 - c1) > (24 * 60 * 60 * 1000L)) {
                        MainApplication.getInstance().getToastUtil().showToast(MainApplication.getInstance().getString(R.string.start_end_time_one_day));
                        return 2;
                    }
                } else {
                    if ((c2 - c1) >= (24 * 60 * 60 * 1000L)) {
                        MainApplication.getInstance().getToastUtil().showToast(MainApplication.getInstance().getString(R.string.start_end_time_one_day));
                        return 2;
                    }
                }

                break;
            case REPEAT_EVERYWEEK: // 每周
                if (iswholeDays) {
                    if ((c2 - c1) > (7 * 24 * 60 * 60 * 1000L)) {
                        MainApplication.getInstance().getToastUtil().showToast(MainApplication.getInstance().getString(R.string.start_end_time_one_week));
                        return 2;
                    }
                } else {
                    if ((c2 - c1) >= (7 * 24 * 60 * 60 * 1000L)) {
                        MainApplication.getInstance().getToastUtil().showToast(MainApplication.getInstance().getString(R.string.start_end_time_one_week));
                        return 2;
                    }
                }
                break;

            case REPEAT_EVERYMONTH: // 每月
                if (iswholeDays) {
                    // A month is taken as exactly 30 days, whatever the calendar month length.
                    if ((c2 - c1) > (30 * 24 * 60 * 60 * 1000L)) {
                        MainApplication.getInstance().getToastUtil().showToast(MainApplication.getInstance().getString(R.string.start_end_time_one_month));
                        return 2;
                    }
                } else {
                    if ((c2 - c1) >= (30 * 24 * 60 * 60 * 1000L)) {
                        MainApplication.getInstance().getToastUtil().showToast(MainApplication.getInstance().getString(R.string.start_end_time_one_month));
                        return 2;
                    }
                }
                break;

            case REPEAT_EVERYYEAR: // 每年
                if (iswholeDays) {
                    // A year is taken as exactly 365 days; the long literal keeps the product from
                    // overflowing int.
                    if ((c2 - c1) > (365 * 24 * 60 * 60 * 1000L)) {
                        MainApplication.getInstance().getToastUtil().showToast(MainApplication.getInstance().getString(R.string.start_end_time_one_year));
                        return 2;
                    }
                } else {
                    if ((c2 - c1) >= (365 * 24 * 60 * 60 * 1000L)) {
                        MainApplication.getInstance().getToastUtil().showToast(MainApplication.getInstance().getString(R.string.start_end_time_one_year));
                        return 2;
                    }
                }
                break;
            default:
                break;

        }
        return -1;
    }

    /**
     * @param mStartTime
     * @param mEndRepeats
     * @return
     * @Description 判断开始时间 与结束时间是否超过 1天
     */
    public boolean isMoreOneDay(Long mStartTime, Long mEndRepeats) {
        // Both values are unboxed, so null throws. The one-day limit of 86,400,000 ms fits in int,
        // and the result is true only when the span is strictly greater.
        Long c1 = mStartTime; // 开始时间
        Long c2 = mEndRepeats; // 结束时间
        if ((c2 - c1) > (24 * 60 * 60 * 1000))
            return true;
        else
            return false;
    }

    /**
     * @param startTime  开始日期
     * @param endTime    结束日期
     * @param wholeFlage 是否为全天
     * @return 2为超过1天有提醒，-1为可以操作
     * @Description 　处理工作日重复
     */
    public int dealRepeatWorkday(Long startTime, Long endTime, boolean wholeFlage) {
        // A null end means no limit and returns -1. startTime is unboxed only when endTime is
        // present.
        if (endTime != null) {
            if (wholeFlage) {
                // Here whole-day uses >= and timed uses >, the reverse of compareRepeatEndtimes.
                // With rounded whole-day times, a single day (23h59m) still passes.
                if (endTime - startTime >= (24 * 60 * 60 * 1000)) {
                    MainApplication.getInstance().getToastUtil().showToast("截止日期不能大于1天");
                    return 2;
                }
            } else {
                if (endTime - startTime > (24 * 60 * 60 * 1000)) {
                    MainApplication.getInstance().getToastUtil().showToast("截止日期不能大于1天");
                    return 2;
                }
            }

        }
        return -1;
    }

    /**
     * @param date1 日程开启时间
     * @param date2 当前时间
     * @return 日程开启时间与当前时间是否是同一个星期
     * @Description 日程开始日期与今天是否是本周
     */
    public boolean isSameWeekWithToday(Date date1, Date date2) {
        // Copies both Dates into default-locale Calendars so that week numbering follows the
        // device locale; a null argument gives false.
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(date1);
            cal2.setTime(date2);
            return isSameWeek(cal1, cal2);
        } else
            return false;
    }

    /**
     * @param cal1 时间1
     * @param cal2 时间2
     * @return 这两个时间是否是同一个星期
     * @Description 是否为同一个星期
     */
    public boolean isSameWeek(Calendar cal1, Calendar cal2) {
        // Null calendars give false rather than throwing.
        if (null == cal1 || null == cal2) {
            return false;
        }
        // The week numbers must match and the two times must lie less than 8 days apart, so week
        // 10 of two different years is not the same week, while a week spanning New Year still is.
        // Week boundaries follow the default locale's first day of the week.
        int subYear = cal1.get(Calendar.WEEK_OF_YEAR) - cal2.get(Calendar.WEEK_OF_YEAR);// 同属一年中的第几周
        if (subYear == 0 && Math.abs(cal1.getTimeInMillis() - cal2.getTimeInMillis()) < 8 * 24 * 60 * 60 * 1000L) {// subYear==0,说明是同一周
            return true;
        } else
            return false;
    }

    /**
     * @param mStartTime 开始时间
     * @param mEndRepeat 结束时间
     * @return 是否同一个月
     * @Description 开始时间与结束时间是否同一月
     */
    public boolean isSameMonth(Long mStartTime, Long mEndRepeat) {
        // Both instants are read in the default time zone, so a result near midnight at a month
        // boundary depends on the device zone.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(mStartTime);
        calendar2.setTimeInMillis(mEndRepeat);

        // Both the year and the month must match.
        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) {
            return true;
        }
        return false;
    }

    /**
     * @param mStartTime 开始时间
     * @param mEndRepeat 结束时间
     * @return 是否同一年
     * @Description 开始时间与结束是否同一年
     */
    public boolean isSameYear(Long mStartTime, Long mEndRepeat) {
        // Compares the calendar year only, in the default time zone; both arguments are unboxed
        // and must be non-null.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(mStartTime);
        calendar2.setTimeInMillis(mEndRepeat);

        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * @param calendarStartTime 开始时间
     * @return 是否是周六或周日
     * @Description 每周重复时，是否是周六或周日
     */
    public boolean isWeekend(Long calendarStartTime) {
        // DAY_OF_WEEK does not depend on the locale's first day of the week, so only the time zone
        // affects the result.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(calendarStartTime);
        if ((calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                || (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
            return true;
        }
        return false;
    }

    /**
     * @param wholeDay 是否是全天
     * @param tv_start 开始时间控件
     * @param tv_end   结束时间控件
     * @return 日程设置为全天后，时间是否变化
     * @Description 设置　是否为全天　监听
     */
    public Long[] wholeDaySelect(boolean wholeDay, TextView tv_start, TextView tv_end) {
        // Slots stay null when the matching text is empty: index 0 is start millis, index 1 is end
        // millis.
        Long[] mTime = new Long[2];
        String sStartTime = tv_start.getText().toString();
        String sEndTime = tv_end.getText().toString();
        String mStartTime = "";
        String mEndTime = "";

        if (StringUtils.hasLength(sStartTime)) {
            if (wholeDay) {
                // Whole-day keeps only the first 10 characters, the "yyyy-MM-dd" part, so the text
                // must have at least 10 characters or substring throws.
                mStartTime = sStartTime.substring(0, 10);
                tv_start.setText(mStartTime);
            } else {
                // The timed branch expects date-only text and appends 00:00 for display. A start
                // shown as a date becomes "date 00:00".
                mStartTime = sStartTime;
                mStartTime = mStartTime + " 00:00";
                tv_start.setText(mStartTime);
            }
            // An extra " 00:00" is appended before parsing. SimpleDateFormat.parse(String) stops
            // after the pattern and ignores trailing text, so "date 00:00 00:00" still parses to
            // midnight, and "date" plus " 00:00" parses to midnight too.
            mTime[0] = getFormatTimes(format1, mStartTime + " 00:00").getTimeInMillis();
        }
        if (StringUtils.hasLength(sEndTime)) {
            if (wholeDay) {
                mEndTime = sEndTime.substring(0, 10);
                tv_end.setText(mEndTime);
            } else {
                mEndTime = sEndTime;
                mEndTime = mEndTime + " 23:59";
                tv_end.setText(mEndTime);
            }
            // Same pattern for the end: date-only text becomes 23:59 that day. A parse failure
            // falls back to the current time through getFormatTimes.
            mTime[1] = getFormatTimes(format1, mEndTime + " 23:59").getTimeInMillis();
        }
        return mTime;
    }

    /**
     * Opens the contact picker for calendar participants. "radio" carries selectModle, and the
     * result returns to the host activity's onActivityResult under requestCode. A copy of
     * participans is pushed into the host first, when it implements SearchDataSetAccessible, so
     * the picker starts with them selected.
     */
    public void showParticipant(Long employeeId, int requestCode, ArrayList<Employee> participans, boolean selectModle) {
        ArrayList<Employee> selecteds = new ArrayList<Employee>();
        Employee my = null;
        my = new Employee(employeeId, null, null);
        selecteds.add(my);
        Intent intent = new Intent(mContext, ContactsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("module", Common.Module.CALENDAR.getValue());
        intent.putExtra("radio", selectModle);
        ArrayList<Employee> ss = new ArrayList<Employee>();
        ss.addAll(participans);
        // The host's selection is cleared before the copy is set, so nothing from an earlier pick
        // carries over.
        if (mContext != null && mContext instanceof SearchDataSetAccessible) {
            ((SearchDataSetAccessible) mContext).clear();
            ((SearchDataSetAccessible) mContext).setSelectedDataSet(ss);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivityForResult(intent, requestCode);
    }

    /**
     * Like showParticipant, but it opens the picker in customer-module mode with single selection
     * forced ("radio" true). The loveOwer copy becomes the preselected set.
     */
    public void selectManager(Long employeeId, String name, int requestCode, ArrayList<Employee> loveOwer) {
        ArrayList<Employee> selecteds1 = new ArrayList<Employee>();
        Employee my = null;
        my = new Employee(employeeId, name, null);
        ArrayList<Employee> ss = new ArrayList<Employee>();
        ss.addAll(loveOwer);
        selecteds1.add(my);
        Intent intent = new Intent(mContext, ContactsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("module", Common.Module.CUSTOMER.getValue());
        if (mContext != null && mContext instanceof SearchDataSetAccessible) {
            ((SearchDataSetAccessible) mContext).clear();
            ((SearchDataSetAccessible) mContext).setSelectedDataSet(ss);
        }
        intent.putExtra("radio", true);
        mContext.startActivityForResult(intent, requestCode);
    }

    /**
     * Delegates unchanged to showParticipant.
     */
    public void selectParticipant(Long employeeId, int requestCode, ArrayList<Employee> participans, boolean selectModle) {
        showParticipant(employeeId, requestCode, participans, selectModle);
    }

    /**
     * @Description 显示关联业务
     */
    public void showSelectRelationDialog(final int... resultCode) {

        // Only business types the user may query are listed. Each check reads that module's user
        // id from preferences.
        final ArrayList<String> items = new ArrayList<>();

        if (DataUtils.isPrivileged("Customer", "query", MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.CUSTOMER))) {
            items.add("客    户");
        }
        if (DataUtils.isPrivileged("Contact", "query", MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.CONTACT))) {
            items.add("联系人");
        }
        if (DataUtils.isPrivileged("Leads", "query", MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.LEADS))) {
            items.add("线    索");
        }
        if (DataUtils.isPrivileged("Opportunity", "query", MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.OPPORTUNITY))) {
            items.add("商    机");
        }

        // With no permitted type, a toast is shown and no dialog opens.
        if (items.size() == 0) {
            MainApplication.getInstance().getToastUtil().showToast("没有可以关联的业务");
            return;
        }

        // The try covers only building and showing the dialog; the click handler runs later,
        // outside it.
        try {

            final ListDialog mDialog = new ListDialog(mContext);
            mDialog.setAdapter(new DialogItemStrAdapter(mContext, items));
            mDialog.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    Intent intent = new Intent(mContext, BusinessSearchActivity.class);
                    // Matching is by label, not position, because rows are filtered by permission.
                    // resultCode must hold four entries in fixed order: customer, contact, leads,
                    // opportunity. A missing entry throws ArrayIndexOutOfBoundsException when that
                    // type is tapped.
                    String item = items.get(position);
                    if (item.equals("客    户")) {
                        intent.putExtra("module", String.valueOf(Common.Module.CUSTOMER.getName()));
                        mContext.startActivityForResult(intent, resultCode[0]);
                    } else if (item.equals("联系人")) {
                        intent.putExtra("module", String.valueOf(Common.Module.CONTACT.getName()));
                        // Only the contact search gets the isTaskModule flag.
                        intent.putExtra("isTaskModule", true);
                        mContext.startActivityForResult(intent, resultCode[1]);
                    } else if (item.equals("线    索")) {
                        intent.putExtra("module", String.valueOf(Common.Module.TRAIL.getName()));
                        mContext.startActivityForResult(intent, resultCode[2]);
                    } else if (item.equals("商    机")) {
                        intent.putExtra("module", String.valueOf(Common.Module.opportunity.getName()));
                        mContext.startActivityForResult(intent, resultCode[3]);
                    }
                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the type dialog and opens the customer search directly, with its add button turned
     * off.
     */
    public void relationBusiness(int resultCode) {

        Intent intent = new Intent(mContext, BusinessSearchActivity.class);
        intent.putExtra("module", Common.Module.CUSTOMER.getName());

        intent.putExtra("isNeedAdd", false); // 不需要添加按钮
        mContext.startActivityForResult(intent, resultCode);

    }

    /**
     * Builds FileUpload descriptors only; no transfer happens here. A null list gives an empty
     * list, and attachments with a null path are skipped, so the result can be shorter than the
     * input.
     */
    public List<FileUpload> UploadFileToQiNiu(ArrayList<TaskAttachment> addPhotos,
                                              Common.ImageCompressibility compressibility) {
        List<FileUpload> fileUploads = new ArrayList<>();

        if (addPhotos == null) {
            return fileUploads;
        }

        FileUpload fileUpload;
        File picture;
        for (TaskAttachment taskAttachment : addPhotos) {
            fileUpload = new FileUpload();

            String photoPath = taskAttachment.getFilePath();

            if (null == photoPath) {
                continue;
            }

            photoPath = photoPath.replace("file://", "");

            // For images, mime type and size come from the compressed file that is uploaded, not
            // the source. Other files are sent as-is, with the mime type guessed from the file.
            if (FileUtils.isPictrue(taskAttachment.getFileExt())) {
                picture = ImageUtil.compressImagePixels(photoPath, compressibility);
                fileUpload.setIsImageType(true);
                BitmapFactory.Options imageOptions = ImageUtil.getImageOptions(picture.getPath(), compressibility);
                fileUpload.setMime(imageOptions.outMimeType);
                fileUpload.setWidth(imageOptions.outWidth);
                fileUpload.setHeight(imageOptions.outHeight);
            } else {
                picture = new File(photoPath);
                fileUpload.setIsImageType(false);
                fileUpload.setMime(FileUtils.getMimeType(picture));
            }

            // Every descriptor gets access type "open" and the calendar module name as its item
            // type.
            fileUpload.setFileAccessType("open");
            fileUpload.setItemType(Common.Module.CALENDAR.getName());
            fileUpload.setFile(picture);
            fileUploads.add(fileUpload);

        }
        return fileUploads;
    }

    /**
     * @return
     * @Description 获取 日程 提醒时间点设置时间
     */
    public Calendar getFormatTimes(SimpleDateFormat format, String mM) {

        // On a parse failure the stack trace is printed and the Calendar still holds the current
        // time, so callers get "now" instead of an exception.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(mM));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public String getHourMin() {
        // Reads the current time in the default time zone and formats it as hours and minutes with
        // a fresh formatter.
        Calendar c = Calendar.getInstance();// 能取到秒
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(c.getTime());
    }

    /**
     * @param calendar
     * @param iswholeDay
     * @return
     * @Description：设置日期时间，全天时开始取当天0点0分、结束取23点59分，秒和毫秒置0
     */
    public long formatDateYMDHm(long calendar, boolean isEnd, boolean iswholeDay) {
        // Seconds and milliseconds are always cleared, so 14:37:25.500 becomes 14:37:00.000. For
        // whole-day values the hour and minute are also forced, to 23:59 for the end and 00:00 for
        // the start.
        Calendar mcalendar = Calendar.getInstance();
        mcalendar.setTimeInMillis(calendar);
        if (iswholeDay) {
            if (isEnd) {
                mcalendar.set(Calendar.HOUR_OF_DAY, 23);
                mcalendar.set(Calendar.MINUTE, 59);

            } else {
                mcalendar.set(Calendar.HOUR_OF_DAY, 0);
                mcalendar.set(Calendar.MINUTE, 0);
            }

        }
        mcalendar.set(Calendar.SECOND, 0);
        mcalendar.set(Calendar.MILLISECOND, 0);
        return mcalendar.getTimeInMillis();
    }

    /**
     * 返回 ：0：不重复 1：每天重复 2：每周重复3：每月重复 4：每年重复 5：工作日 -1：未知
     *
     * @param mCycle
     * @return
     */
    public int getPollingType(int mCycle) {
        // Passes codes 0 to 5 through unchanged and maps anything else, including negatives, to
        // -1.
        switch (mCycle) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                return -1;

        }
    }

}
