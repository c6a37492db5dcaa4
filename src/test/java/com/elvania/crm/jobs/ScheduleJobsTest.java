package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elvania.crm.AppDriver;
import com.elvania.crm.data.model.attendance.AttendanceTodayInfo;
import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks, calendar, work reports and attendance from the launcher's main screen, tab 工作: the jobs that follow
 * their creation (edit, status, comments, log, reminders, settings, searches, replies, check-out, places, track).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h1000dp")
public class ScheduleJobsTest {

    private static AppDriver toWorkTab() throws Exception {
        AppDriver app = new AppDriver();
        app.logInToMainScreen("13800000001", "demo123");
        app.clickText("工作");
        return app;
    }

    /** The row of a list on screen that shows the text. */
    private static View row(AppDriver app, String text) {
        View[] found = new View[1];
        app.await("a row " + text, () -> (found[0] = rowIn(app.current().getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    private static View rowIn(View v, String text) {
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && v.getVisibility() == View.VISIBLE && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = rowIn(((ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the app's toast (a view of its own) shows the text (another queue's toast may follow it at once). */
    private static void untilToast(AppDriver app, String text) {
        app.untilToastView("the toast " + text, view -> shows(view, text));
    }

    /** The texts shown, in screen order, that are among these. */
    private static List<String> among(AppDriver app, String... texts) {
        List<String> out = new ArrayList<>();
        for (String t : app.texts()) {
            if (java.util.Arrays.asList(texts).contains(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * demo's task list: sorted by creation time; a row's status changed; a task edited in its detail (title and
     * status), discussed and its log read; the list filtered to the finished ones; a task deleted from its row.
     */
    @Test
    public void tasksAreSortedFilteredChangedDiscussedAndDeleted() throws Exception {
        try (AppDriver app = toWorkTab()) {
            app.clickText("任务");
            app.follow();
            app.untilShown("整理季度报表", "准备投标文件");
            assertEquals(List.of("整理季度报表", "准备投标文件"), among(app, "整理季度报表", "准备投标文件"));
            app.clickText("创建时间");
            app.await("the later created first", () -> among(app, "整理季度报表", "准备投标文件")
                    .equals(List.of("准备投标文件", "整理季度报表")));

            row(app, "整理季度报表").findViewById(R.id.tv_status).performClick();
            app.settle();
            app.clickText("已完成");
            app.await("the row's new status", () -> "已完成".contentEquals(
                    ((TextView) row(app, "整理季度报表").findViewById(R.id.tv_status)).getText()));

            app.clickText("准备投标文件");
            app.follow();
            TextView title = app.view(R.id.et_title);
            app.await("the task's detail", () -> "准备投标文件".contentEquals(title.getText()));
            title.setText("修改投标文件");
            app.clickText("已完成");
            app.settle();
            app.clickText("进行中");
            app.clickText("保存");
            app.follow();
            app.untilShown("修改投标文件");
            assertEquals("进行中", ((TextView) row(app, "修改投标文件").findViewById(R.id.tv_status)).getText().toString());

            app.clickText("修改投标文件");
            app.follow();
            app.clickText("任务讨论");
            app.follow();
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            ((TextView) app.view(R.id.et_content)).setText("标书终稿周五前定");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.untilShown("标书终稿周五前定");
            app.back();
            app.clickText("任务日志");
            app.follow();
            app.untilShown("更新了任务  *  修改投标文件");
            app.back();
            app.back();

            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.clickText("状态");
            app.follow();
            app.clickText("已完成");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.view(R.id.count_filter_sure).performClick();
            app.follow();
            app.untilGone("修改投标文件");
            app.untilShown("整理季度报表");
            row(app, "整理季度报表").findViewById(R.id.action_2).performClick();
            app.clickText("确定");
            app.untilShown("暂无数据");
            app.print();
        }
    }

    /**
     * A task saved without a title is refused; saved with one and a reminder five minutes before its end, its
     * alarm fires: the app raises the reminder (a notification and its reminder screen), where it is completed.
     */
    @Test
    public void aTaskReminderFiresAndTheTaskIsCompletedFromIt() throws Exception {
        try (AppDriver app = toWorkTab()) {
            app.clickText("任务");
            app.follow();
            app.view(R.id.tv_right_last).performClick();
            app.settle();
            app.clickMenuItem("新建任务");
            app.follow();
            app.clickText("保存");
            untilToast(app, "任务名称");
            assertTrue(app.current() instanceof com.elvania.crm.activity.task.TaskCreateActivity);

            ((TextView) app.view(R.id.et_title)).setText("电话回访客户");
            app.clickText("不提醒");
            app.settle();
            app.clickText("提前5分钟");
            app.clickText("保存");
            app.follow();
            app.untilShown("电话回访客户");
            assertEquals("未开始", ((TextView) row(app, "电话回访客户").findViewById(R.id.tv_status)).getText().toString());

            android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().stream()
                    .filter(a -> a.operation != null && "com.elvania.crm.TaskAlert".equals(shadowOf(a.operation).getSavedIntent().getAction()))
                    .findFirst().orElseThrow(() -> new AssertionError("no task alarm"));
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            shadowOf(alarms).fireAlarm(alarm);
            app.followTo(com.elvania.crm.activity.task.TaskNotifyActivity.class);
            app.untilShown("电话回访客户");
            android.app.NotificationManager notices = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            assertTrue(shadowOf(notices).getAllNotifications().stream()
                    .anyMatch(n -> "电话回访客户".contentEquals(shadowOf(n).getContentText())));
            app.clickText("完成");
            app.follow();
            app.back();
            app.clickText("任务");
            app.follow();
            app.await("the task completed", () -> "已完成".contentEquals(
                    ((TextView) row(app, "电话回访客户").findViewById(R.id.tv_status)).getText()));
            app.print();
        }
    }

    /** Picks the date (days from today) and then the time in the date and time pickers the app shows. */
    private static void pickDateTime(AppDriver app, int days, int hour, int minute) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, days);
        app.await("the date picker", () -> ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        app.await("the time picker", () -> ShadowDialog.getLatestDialog() instanceof android.app.TimePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    /**
     * The calendar: a schedule that ends before it starts is refused, then saved; its detail, edited from there;
     * the display settings hide finished tasks; a task row's status and detail; the old calendar of a market
     * activity lists the schedule; a schedule, made weekly in its edit, deleted from its row after the warning
     * that the whole series goes.
     */
    @Test
    public void schedulesAreEditedAndTheDayListFollowsTheSettings() throws Exception {
        try (AppDriver app = toWorkTab()) {
            app.clickText("日程");
            app.follow();
            app.untilShown("【任务】整理季度报表", "【任务】准备投标文件");
            app.view(R.id.tv_right_next).performClick();
            app.settle();
            app.clickMenuItem("新建日程");
            app.follow();
            app.view(R.id.titleLayout).performClick();
            app.follow();
            ((TextView) app.view(R.id.et_remark)).setText("季度复盘会");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.view(R.id.ll_end_time).performClick();
            pickDateTime(app, -1, 10, 0);
            app.view(R.id.tv_right_next).performClick();
            untilToast(app, "开始时间不能迟于截止时间");
            app.view(R.id.ll_end_time).performClick();
            pickDateTime(app, 1, 10, 0);
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.untilShown("季度复盘会");

            app.clickText("季度复盘会");
            app.followTo(com.elvania.crm.activity.calendar.CalendarDetailREActivity.class);
            app.untilShown("日程详情", "季度复盘会");
            // 编辑 shows from the start; it edits once the server has answered the user's rights on the schedule
            java.lang.reflect.Field rights = app.current().getClass().getDeclaredField("mPerssion");
            rights.setAccessible(true);
            app.await("the schedule's rights", () -> {
                try {
                    return rights.get(app.current()) != null;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            app.clickText("编辑");
            app.follow();
            app.view(R.id.titleLayout).performClick();
            app.follow();
            ((TextView) app.view(R.id.et_remark)).setText("年度复盘会");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.view(R.id.ll_repeat).performClick();
            app.clickText("每周重复");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.calendar.CalendarReActivity.class);
            app.untilShown("年度复盘会");

            // the schedule's discussion (two remarks, the first deleted) and its log (made, then edited), from its detail
            app.clickText("年度复盘会");
            app.followTo(com.elvania.crm.activity.calendar.CalendarDetailREActivity.class);
            app.untilShown("日程详情", "年度复盘会");
            // left before its (empty) cache has been read: the closed screen loads nothing
            List<Runnable> background = new ArrayList<>();
            ShadowPausedAsyncTask.overrideExecutor(background::add);
            app.clickText("任务讨论");
            app.followTo(com.elvania.crm.activity.task.TaskCommentActivity.class);
            app.back();
            ShadowPausedAsyncTask.overrideExecutor(null);
            background.forEach(Runnable::run);
            app.settle();
            app.clickText("任务讨论");
            app.followTo(com.elvania.crm.activity.task.TaskCommentActivity.class);
            app.untilShown("暂无数据");
            for (String remark : new String[]{"座谈会名单已确认", "会场改到三楼"}) {
                app.view(R.id.tv_right_next).performClick();
                app.followTo(com.elvania.crm.activity.task.TaskCommentCreateActivity.class);
                ((TextView) app.view(R.id.et_content)).setText(remark);
                app.view(R.id.tv_right_next).performClick();
                app.followTo(com.elvania.crm.activity.task.TaskCommentActivity.class);
                app.untilShown(remark);
            }
            row(app, "座谈会名单已确认").findViewById(R.id.task_comment_delete).performClick();
            app.clickText("确定");
            app.untilGone("座谈会名单已确认");
            app.untilShown("会场改到三楼");
            app.back();
            app.clickText("任务日志");
            app.followTo(com.elvania.crm.activity.task.TaskLogActivity.class);
            app.untilShown("更新了日程  *  年度复盘会", "新增日程  *  季度复盘会");
            app.back();
            app.back();

            app.view(R.id.tv_right_last).performClick();
            app.follow();
            app.view(R.id.toggle_undone_task).performClick();
            app.clickText("保存");
            app.follow();
            app.untilGone("【任务】准备投标文件");
            app.untilShown("【任务】整理季度报表");

            app.clickText("【任务】整理季度报表");
            app.followTo(com.elvania.crm.activity.task.TaskDetailActivity.class);
            app.await("the task's detail", () -> "整理季度报表".contentEquals(((TextView) app.view(R.id.et_title)).getText()));
            app.back();
            row(app, "【任务】整理季度报表").findViewById(R.id.tv_status).performClick();
            app.settle();
            app.clickText("进行中");
            app.await("the task row's new status", () -> "进行中".contentEquals(
                    ((TextView) row(app, "【任务】整理季度报表").findViewById(R.id.tv_status)).getText()));

            // the old calendar, from a market activity's related pages, lists the day's schedule; its "+" opens the new one
            app.back();
            app.clickText("CRM");
            app.view(R.id.guide_close_btn).performClick();
            app.settle();
            app.clickText("市场活动");
            app.follow();
            app.clickText("年终产品发布会");
            app.follow();
            app.clickText("相关信息");
            app.view(R.id.market_act_detail_relative_day_layout).performClick();
            app.followTo(com.elvania.crm.activity.calendar.CalendarActivity.class);
            app.untilShown("年度复盘会");
            app.print();
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.calendar.CalendarReActivity.class);
            app.untilShown("年度复盘会");

            app.await("the row's delete allowed", () -> row(app, "年度复盘会").findViewById(R.id.action_1).hasOnClickListeners());
            row(app, "年度复盘会").findViewById(R.id.action_1).performClick();
            app.untilShown("此日程为重复日程，删除所有日程");
            app.clickText("确定");
            app.untilGone("年度复盘会");
            app.print();
        }
    }

    /** Calendar settings whose save can't reach the server (no network) stay on their screen, not returned as saved. */
    @Test
    public void calendarSettingsThatCouldNotBeSavedAreNotReturnedAsSaved() throws Exception {
        try (AppDriver app = toWorkTab()) {
            app.clickText("日程");
            app.follow();
            app.untilShown("【任务】整理季度报表");
            app.view(R.id.tv_right_last).performClick();
            app.followTo(com.elvania.crm.activity.calendar.CalendarSetActivity.class);
            app.view(R.id.toggle_undone_task).performClick();
            app.server().stop(); // the network is gone
            app.clickText("保存");
            app.await("the save's answers", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(app.screen(), app.current().isFinishing());
        }
    }

    /** One check-in of a day's track, as the track screen reads it. */
    private static java.util.Map<String, Object> check(long time, String site, double lat, double lng) {
        return java.util.Map.of("signintime", time, "signinsite", site, "signindimensionality", lat, "signinlongitude", lng);
    }

    /** Plays the system's part in startService for the service class: creates it and hands it the intents. */
    private static void runStarted(Class<? extends android.app.Service> type) {
        for (android.content.Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                org.robolectric.Robolectric.buildService(type, i).create().startCommand(0, 1);
            }
        }
    }

    /** Writes a reply or a review of the open report, sends it and lets WorkReportService post it. */
    private static void replyOrReview(AppDriver app, String button, String text) throws Exception {
        app.clickText(button);
        app.followTo(com.elvania.crm.activity.workreport.WorkReportReplyApprovalActivity.class);
        ((TextView) app.view(R.id.et_content)).setText(text);
        app.view(R.id.tv_right_next).performClick();
        app.settle();
        runStarted(com.elvania.crm.service.WorkReportService.class);
        app.follow();
        app.await("\"" + text + "\" in the report", () -> app.screen().contains(text));
    }

    /**
     * Work reports: searched by a word of their text; lisi's report to demo opened with its attachment list,
     * replied to (an empty reply can't be sent) and reviewed through WorkReportService; the tips and statistics
     * computed from the stored reports follow the review.
     */
    @Test
    public void reportsAreSearchedRepliedReviewedAndCounted() throws Exception {
        try (AppDriver app = toWorkTab()) {
            app.clickText("工作报告提醒");
            app.follow();
            app.untilShown("李四的日报（2026-12-16）等待您批阅");
            app.print();
            app.back();

            app.clickText("工作报告");
            app.follow();
            app.clickText("搜索");
            app.follow();
            ((TextView) app.view(R.id.xSearch)).setText("季度报表");
            app.clickText("搜索");
            app.await("the report found", () -> app.screen().contains("报告时间: 12-14~12-20"));
            assertTrue(!app.screen().contains("【李四】的日报"));
            app.print();
            app.back();

            app.clickText("【李四】的日报");
            app.followTo(com.elvania.crm.activity.workreport.WorkReportDetailActivity.class);
            app.untilShown("走访了五家客户，两家有签约意向", "1个");
            app.clickText("1个");
            app.follow();
            app.untilShown("客户拜访记录.pdf");
            app.back();
            app.clickText("回复");
            app.followTo(com.elvania.crm.activity.workreport.WorkReportReplyApprovalActivity.class);
            ((TextView) app.view(R.id.et_content)).setText("  ");
            assertTrue(!app.view(R.id.tv_right_next).isEnabled());
            app.back();
            app.clickText("确定");
            app.follow();
            replyOrReview(app, "回复", "华东贸易的报价明天发出");
            replyOrReview(app, "批阅", "已阅，注意跟进节奏");
            app.back();
            app.back();

            app.clickText("工作报告统计");
            app.follow();
            app.untilShown("已批阅1篇，待批阅0篇");
            app.print();
        }
    }

    /**
     * Attendance at the location stand-in's fix: a sign-in place added at 王府井 (one with no address can't be set),
     * a check-in away from it recorded at the fix's own address, a check-out there (the app confirms leaving
     * early) recorded at the place; the day's record; the hub and the day's track on the map; the place deleted.
     */
    @Test
    public void attendanceChecksInAwayAndOutAtASignInPlace() throws Exception {
        try (AppDriver app = toWorkTab()) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            app.clickText("考勤打卡");
            app.follow();
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.attendance.AttendanceAddressListActivity.class);
            app.untilShown("暂无数据");
            // far from every known place there is no address nearby to set: nothing is saved
            System.setProperty(lbsstub.Places.LOCATION_PROPERTY, "45.0,100.0");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.customer.CustomerLocationActivity.class);
            app.await("the places around the fix (none)", () -> ((com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView)
                    app.view(R.id.location_list)).getRefreshableView().getAdapter() != null);
            app.view(R.id.location_set_address_layout).performClick();
            app.settle();
            assertTrue(!app.current().isFinishing());
            app.back();
            app.untilShown("暂无数据");

            System.setProperty(lbsstub.Places.LOCATION_PROPERTY, "39.914271,116.411294"); // 王府井百货大楼
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.customer.CustomerLocationActivity.class);
            app.untilShown("王府井百货大楼");
            app.view(R.id.location_set_address_layout).performClick();
            app.follow();
            app.untilShown("王府井百货大楼");
            app.print();
            app.back();

            // checked in at 国贸, away from the place: recorded at the fix's own address
            System.setProperty(lbsstub.Places.LOCATION_PROPERTY, "39.908905,116.460783");
            app.view(R.id.attendance_cheking_in_btn_go_work_sign).performClick();
            TextView in = app.view(R.id.attendance_cheking_in_tv_go_work_sign_time);
            app.await("the sign-in time", () -> in.getText().toString().matches("\\d\\d:\\d\\d"));
            // checked out at the place, before the rule's end: confirmed, recorded there as leaving early
            System.setProperty(lbsstub.Places.LOCATION_PROPERTY, "39.914271,116.411294");
            app.view(R.id.attendance_cheking_in_btn_off_work_sign).performClick();
            app.untilShown("确定现在签退吗？");
            app.clickText("确定");
            TextView out = app.view(R.id.attendance_cheking_in_tv_off_work_sign_time);
            app.await("the sign-out time", () -> out.getText().toString().matches("\\d\\d:\\d\\d"));
            app.print();

            app.view(R.id.attendance_cheking_btn_record).performClick();
            app.followTo(com.elvania.crm.activity.attendance.AttendanceRecordActivity.class);
            app.await("today's record, left early", () -> app.screen().contains("早退"));
            app.print();
            AttendanceTodayInfo today = ((com.elvania.crm.adapter.attendance.AttendanceListAdapter) ((android.widget.HeaderViewListAdapter)
                    ((com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView) app.view(R.id.attendance_record_list))
                            .getRefreshableView().getAdapter()).getWrappedAdapter()).getItems().get(0);
            assertTrue(today.getSigninSite().contains("建国门外大街1号"));
            assertTrue(today.getSignoutSite().startsWith("北京市东城区王府井大街255号"));
            app.back();
            app.back();

            // the hub (nothing in the app opens it) leads to the check-in screen and the records
            app.open(new android.content.Intent(RuntimeEnvironment.getApplication(),
                    com.elvania.crm.activity.attendance.AttendanceActivity.class));
            app.clickText("考勤记录");
            app.followTo(com.elvania.crm.activity.attendance.AttendanceRecordActivity.class);
            app.back();
            // the day's track (opened by its intent with the day's check-ins) on the map stand-in
            String day = new com.google.gson.Gson().toJson(java.util.Map.of("dailyData", java.util.List.of(
                    check(today.getSignoutTime(), today.getSignoutSite(), today.getSignoutDimensionality(), today.getSignoutLongitude()),
                    check(today.getSigninTime(), today.getSigninSite(), today.getSigninDimensionality(), today.getSigninLongitude()))));
            app.open(new android.content.Intent(RuntimeEnvironment.getApplication(),
                    com.elvania.crm.activity.attendance.AttendanceTrackActivity.class)
                    .putExtra("data", new com.google.gson.Gson().fromJson(day, com.elvania.crm.data.model.attendance.AttendanceDayData.class)));
            com.amap.api.maps2d.AMap map = ((com.amap.api.maps2d.SupportMapFragment) ((androidx.fragment.app.FragmentActivity) app.current())
                    .getSupportFragmentManager().findFragmentById(R.id.mapFrm)).getMap();
            app.await("the track's two check-ins", () -> map.getMapScreenMarkers().size() == 2);
            assertTrue(map.getMapScreenMarkers().get(1).getTitle().contains("王府井大街255号"));
            app.untilShown("上班时间：  " + new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(today.getSigninTime())));
            app.print();
            app.back();
            app.clickText("考勤打卡");
            app.followTo(com.elvania.crm.activity.attendance.AttendanceCheckingInActivity.class);
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.attendance.AttendanceAddressListActivity.class);
            row(app, "王府井百货大楼").findViewById(R.id.action_2).performClick();
            app.clickText("确定");
            app.untilShown("暂无数据");
        } finally {
            System.clearProperty(lbsstub.Places.LOCATION_PROPERTY);
        }
    }
}
