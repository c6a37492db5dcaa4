/*
 * Drives the app under Robolectric through the office jobs reached from the work tab: creating a
 * task with attachments and then editing them, sending a daily report with attachments to a
 * reader, filing a leave application and approving a waiting request, creating a schedule, and
 * checking in. Each test logs in afresh through toWorkTab and closes its AppDriver with
 * try-with-resources. Tests that attach files call phoneWithFiles before logging in, and attach
 * then picks those files through the file explorer. The helpers shows, all and listItem walk the
 * window's view tree recursively to find rows and fields by their text or type.
 */
package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.crm.AppDriver;
import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The office jobs (tasks, work reports, approvals, calendar, attendance) from the launcher's main screen, tab 工作. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h1000dp")
public class OfficeJobsTest {

    /**
     * Logs in with the demo account and taps the work tab. The caller owns the returned driver and
     * must close it.
     */
    private static AppDriver toWorkTab() throws Exception {
        AppDriver app = new AppDriver();
        app.logInToMainScreen("13800000001", "demo123");
        app.clickText("工作");
        return app;
    }

    /**
     * Depth-first search that is true when v or any descendant is a TextView whose text equals the
     * given text exactly. contentEquals compares against a CharSequence, so styled text still
     * matches.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        // The instanceof test in the loop condition makes the loop run zero times for a leaf view,
        // which ends the recursion there.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the row of a list or grid on screen that shows the text, as a tap on a list row does. */
    private static void listItem(AppDriver app, String text) {
        List<AbsListView> lists = new ArrayList<>();
        // Collects every list and grid in the window in tree order, so the first one that has a
        // matching row wins.
        all(app.current().getWindow().getDecorView(), AbsListView.class, lists);
        for (AbsListView list : lists) {
            // Only laid-out children are checked, so a row scrolled off screen is not found.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    // Child indexes are relative to the first visible row. For example, with
                    // adapter row 3 first on screen, child 2 is position 5, and performItemClick
                    // needs that position along with its item id.
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                    app.settle();
                    return;
                }
            }
        }
        // The message names the current screen, to show which page lacked the row.
        throw new AssertionError("no list row " + text + " on " + app.screen());
    }

    /**
     * Appends v and each descendant that is an instance of type to out, in pre-order. out is never
     * cleared here, so a caller that retries must clear it first, as the application form test
     * does.
     */
    private static <T> void all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** The phone: a mounted storage card with these files in Download, and a camera app (the attachment screens ask for one). */
    private static void phoneWithFiles(String... names) throws Exception {
        // Marks external storage as mounted so that the Download folder under it can be listed.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File download = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        for (String name : names) {
            // Each file's content is its own name in UTF-8, so no file is empty.
            java.nio.file.Files.write(new java.io.File(download, name).toPath(), name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // Registers 100 blocks with 50 free and 50 available for the Download path, so
        // storage-size queries on it get these figures.
        org.robolectric.shadows.ShadowStatFs.registerStats(download, 100, 50, 50);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** On the attachment screen: adds each file from Download through the file explorer, then saves. */
    private static void attach(AppDriver app, Class<? extends android.app.Activity> screen, String... names) throws Exception {
        // The tap made before this call must lead to the given screen.
        app.followTo(screen);
        for (String name : names) {
            // Each file makes its own round trip: add, explorer, Download, the file, then back to
            // the attachment screen, which must list the name before the next file.
            app.view(R.id.iv_add_file).performClick();
            app.followTo(com.elvania.crm.activity.mail.FileExplorerActivity.class);
            app.clickText("Download");
            app.clickText(name);
            app.followTo(screen);
            app.untilShown(name);
        }
        // The right title button saves the attachment list and returns to the form that opened it.
        app.view(R.id.tv_right_next).performClick();
        app.follow();
    }

    /** A task saved with two files from Download: its detail counts them; edited to drop one and add another, it keeps two. */
    @Test
    public void aNewTaskIsSavedAndShownInTheTaskListAndItsDetail() throws Exception {
        // Two files are attached when the task is created, and the third is added in the edit
        // after one has been deleted.
        phoneWithFiles("拜访路线.txt", "客户名单.txt", "会议纪要.txt");
        try (AppDriver app = toWorkTab()) {
            app.clickText("任务");
            app.follow();
            // The right title button opens a menu, and its create item leads to the task form.
            app.view(R.id.tv_right_last).performClick();
            app.settle();
            app.clickMenuItem("新建任务");
            app.follow();
            ((TextView) app.view(R.id.et_title)).setText("拜访客户");
            app.view(R.id.ll_participant).performClick();
            app.followTo(com.elvania.crm.activity.ContactsActivity.class);
            app.clickText("李四");
            app.clickText("保存(1)");
            app.follow();
            app.view(R.id.ll_attachment).performClick();
            attach(app, com.elvania.crm.activity.task.TaskAttachmentActivity.class, "拜访路线.txt", "客户名单.txt");
            // The attachment summary on the form counts two files and no pictures.
            app.untilShown("2个[文件]  0张[图片]");
            // Saves the task, after which the task list should show its title.
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.await("the task listed", () -> app.texts(R.id.task_tasklist).contains("拜访客户"));
            app.print();
            app.clickText("拜访客户");
            app.follow();
            app.await("the task's detail", () -> "拜访客户".equals(((TextView) app.view(R.id.et_title)).getText().toString()));
            app.untilShown("2个[文件]  0张[图片]", "李四");
            app.print();

            // Edit: the saved task's attachment screen lists its files, and one is deleted through
            // the delete button in the row of its name.
            app.view(R.id.ll_attachment).performClick();
            app.followTo(com.elvania.crm.activity.task.TaskAttachmentActivity.class);
            // The parent of the TextView holding the file name is the row, and the row's tv_delete
            // removes that file.
            List<TextView> names = new ArrayList<>();
            all(app.current().getWindow().getDecorView(), TextView.class, names);
            ((View) names.stream().filter(t -> "拜访路线.txt".contentEquals(t.getText())).findFirst().get().getParent())
                    .findViewById(R.id.tv_delete).performClick();
            app.untilGone("拜访路线.txt");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.view(R.id.ll_attachment).performClick();
            // Adds the third file, which brings the count back to two.
            attach(app, com.elvania.crm.activity.task.TaskAttachmentActivity.class, "会议纪要.txt");
            // Saves the edited task and goes back to the list.
            app.clickText("保存");
            app.follow();
            app.clickText("拜访客户");
            app.follow();
            // Reopened from the list, the detail reads the saved attachments: two files.
            app.untilShown("2个[文件]  0张[图片]");
            app.view(R.id.ll_attachment).performClick();
            app.followTo(com.elvania.crm.activity.task.TaskAttachmentActivity.class);
            app.untilShown("客户名单.txt", "会议纪要.txt");
            // The deleted file did not come back with the saved set.
            assertFalse(app.texts().contains("拜访路线.txt"));
        }
    }

    /** A daily report sent with two files from Download: its detail counts them. */
    @Test
    public void aWrittenDailyReportIsSentToItsReviewerAndShownInTheReportList() throws Exception {
        phoneWithFiles("拜访纪要.txt", "报价单.txt");
        try (AppDriver app = toWorkTab()) {
            app.clickText("工作报告");
            app.follow();
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            // Dismisses the first-use guide so that the form's rows can be tapped.
            app.view(R.id.guide_create_workreport_know_btn).performClick();
            app.view(R.id.ll_report_summary).performClick();
            app.follow();
            ((TextView) app.view(R.id.report_input)).setText("完成了三次拜访");
            // Saves the summary text and returns to the report form.
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.view(R.id.ll_report_read_people).performClick();
            app.follow();
            app.untilShown("李四");
            // The reader picker is an AbsListView, so its row is clicked as an item through
            // listItem.
            listItem(app, "李四");
            app.view(R.id.btn_confirm).performClick();
            app.follow();
            app.view(R.id.ll_report_attachment).performClick();
            attach(app, com.elvania.crm.activity.workreport.WorkReportAttachmentActivity.class, "拜访纪要.txt", "报价单.txt");
            // Submits the report with its summary, reader and two files.
            app.view(R.id.work_report_detail_commit).performClick();
            app.follow();
            app.await("the report listed", () -> app.texts(R.id.report_list).stream().anyMatch(t -> t.contains("我的日报")));
            app.print();
            // The sent report is opened from this tab, and its detail shows the summary and the
            // file count.
            app.clickText("未阅");
            app.follow();
            app.untilShown("完成了三次拜访", "2个");
            app.print();
        }
    }

    /** demo applies for leave on the form (its flow goes to lisi), and approves lisi's leave request that waits for him. */
    @Test
    public void anApplicationFromAFormShowsInMyApplicationsAndTheApproverPassesARequest() throws Exception {
        try (AppDriver app = toWorkTab()) {
            app.clickText("审批");
            app.follow();
            // Adds a form without an icon on the server before the application list loads.
            crmserver.Outside.formWithoutIcon(app.server(), 100, 502); // its row shows the placeholder
            app.clickText("发起申请");
            app.follow();
            app.untilShown("请假申请", "费用报销");
            listItem(app, "请假申请");
            app.follow();
            List<EditText> fields = new ArrayList<>();
            // The form's fields are built after loading. The list is cleared on each try so that
            // retries don't pile up duplicates.
            app.await("the form's fields", () -> {
                fields.clear();
                all(app.view(R.id.apply_detail_layou), EditText.class, fields);
                return fields.size() >= 2;
            });
            // The form's first two editable fields, in tree order, take the two values.
            fields.get(0).setText("家中有事");
            fields.get(1).setText("2");
            // The first tap shows the approval flow path, and the second tap submits the
            // application.
            app.view(R.id.tv_right_next).performClick();
            app.untilShown("部门审批"); // the flow path, with the form's flow
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.back();
            app.clickText("我的申请");
            app.follow();
            // The new application waits on its flow's approver.
            app.untilShown("请假申请 等待 李四 审批");
            app.back();

            // Second half: a request from the other user that was already waiting for this user's
            // approval.
            app.clickText("我的审批");
            app.follow();
            app.untilShown("李四 发起的 请假申请");
            listItem(app, "李四 发起的 请假申请");
            app.follow();
            // Approves the request with the approve choice and a null second argument.
            app.decide("同意", null);
            // Once approved, the request leaves the pending list and shows under the approved tab.
            app.untilGone("李四 发起的 请假申请");
            app.clickText("我已审批");
            app.untilShown("李四 发起的 请假申请");
            app.print();
        }
    }

    /**
     * Creates a schedule from the calendar's menu with a remark, and checks that the day list
     * shows it.
     */
    @Test
    public void aNewScheduleIsSavedAndShownInTheDayListOfTheCalendar() throws Exception {
        try (AppDriver app = toWorkTab()) {
            app.clickText("日程");
            app.follow();
            app.view(R.id.tv_right_next).performClick();
            app.settle();
            app.clickMenuItem("新建日程");
            app.follow();
            // a schedule not yet saved has no discussion or log
            app.untilShown("新建日程");
            assertFalse(app.texts().contains("任务讨论") || app.texts().contains("任务日志"));
            // The title row opens the text editor for the schedule's remark.
            app.view(R.id.titleLayout).performClick();
            app.follow();
            ((TextView) app.view(R.id.et_remark)).setText("客户年会");
            // The first save stores the remark and the second saves the schedule itself.
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.await("the schedule listed", () -> app.texts(R.id.listview).contains("客户年会"));
            app.print();
        }
    }

    /** Check-in at the location the stand-in hands back, against the tenant's attendance rule (09:00-18:00). */
    @Test
    public void checkingInAtWorkRecordsTheSignInTime() throws Exception {
        try (AppDriver app = toWorkTab()) {
            app.clickText("考勤打卡");
            app.follow();
            // the day's weekday as its users read it (周四), in the app's zh-CN locale
            String weekday = java.time.LocalDate.now().getDayOfWeek()
                    .getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.CHINA);
            // The weekday label is filled once the page has loaded, so waiting for it to match the
            // local day makes sure the page is ready.
            TextView week = app.view(R.id.attendance_cheking_in_tv_week);
            app.await("the weekday " + weekday, () -> weekday.equals(week.getText().toString()));
            TextView signTime = app.view(R.id.attendance_cheking_in_tv_go_work_sign_time);
            // Before the tap, no sign-in time is shown.
            assertEquals("", signTime.getText().toString());
            app.view(R.id.attendance_cheking_in_btn_go_work_sign).performClick();
            // The sign-in time appears as two digits, a colon and two digits, for example 09:05.
            app.await("the sign-in time", () -> signTime.getText().toString().matches("\\d\\d:\\d\\d"));
            app.print();
            // Once the user has signed in, the sign-in button is hidden.
            assertEquals(View.GONE, app.current().findViewById(R.id.attendance_cheking_in_btn_go_work_sign).getVisibility());
        }
    }
}
