/*
 * Static helpers for the work-report screens: some methods build intents with named extras and
 * start the text input, approval, attachment, log and user-activity screens, picking a fragment or
 * an activity as the result receiver; others turn report data into display values such as
 * attachment URIs, joined employee names, type titles, date ranges and save keys. The class keeps
 * no state of its own, but dealDiscussion writes into the static logItems list of
 * WorkReportDetailActivity. getWorkReportType reads resources through the MainApplication
 * singleton, so that application instance must exist before it is called. The type codes 0, 1 and
 * 2 pick the branch in getWorkReportType, getWorkTime, getWorkTime2 and getWorkSaveKey alike.
 */
package com.elvania.crm.util.workreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.dynamic.UserDynamicActivity;
import com.elvania.crm.activity.workreport.WorkReportAttachmentActivity;
import com.elvania.crm.activity.workreport.WorkReportDetailActivity;
import com.elvania.crm.activity.workreport.WorkReportInputTextActivity;
import com.elvania.crm.activity.workreport.WorkReportLogActivity;
import com.elvania.crm.activity.workreport.WorkReportReplyApprovalActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.data.model.workreport.WorkReporPeopleInfo;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.attendance.AttendanceUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkReportUtil {

    /**
     * getWorkSaveKey maps type 0, type 1 and every other value onto these three keys.
     */
    public static final String WORK_REPORT_SUMMARY    = "workReportSummary";    // 工作总结
    public static final String WORK_REPORT_PLAN       = "workReportPlan";       // 下期计划
    public static final String WORK_REPORT_EXPERIENCE = "workReportExperience"; // 经验教训

    private static final Logger logger                = LoggerFactory.getLogger(WorkReportUtil.class);

    /**
     * The result goes to the fragment's onActivityResult, not the activity's; context only serves
     * to build the intent. The request code is also sent as an extra so the opened screen can read
     * which request it serves.
     */
    public static void toInputTextActivity(Fragment fragment, Activity context, String hasContent, int requestCode) {

        Intent intent = new Intent(context, WorkReportInputTextActivity.class);
        intent.putExtra("hasContent", hasContent);
        intent.putExtra("requestCode", requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void toReplyApprovalActivity(Activity context, int requestCode) {

        Intent intent = new Intent(context, WorkReportReplyApprovalActivity.class);
        // No extras are sent, and the result returns to the given activity.
        context.startActivityForResult(intent, requestCode);
    }

    public static void toWorkReportAttachmentActivity(Fragment fragment, Activity activity, ArrayList<WorkReportAttachment> attachmentList,
            int requestCode, boolean editable) {

        Intent intent = new Intent(activity, WorkReportAttachmentActivity.class);
        // The list goes through the Serializable overload of putExtra, so every attachment in it
        // must be serializable when the intent is delivered.
        intent.putExtra("attachments", attachmentList);
        intent.putExtra("editable", editable);
        // A non-null fragment receives the result in its own onActivityResult; with a null
        // fragment the activity starts the screen and gets the result.
        if(null != fragment) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Builds one display URI per attachment from the first non-empty source in this order: local
     * file path, remote file URL, then the stored file id appended to a fixed host prefix.
     * Attachments with none of the three are skipped, so the array can be shorter than the list. A
     * null list gives null and an empty list gives an empty array.
     */
    public static String[] getUriArrayFromWorkReport(List<WorkReportAttachment> attachmentList) {

        String[] uriArray = null;
        if(null != attachmentList) {
            List<String> uriList = new ArrayList<>();
            for(WorkReportAttachment attachment : attachmentList) {
                String localPath = attachment.getFilePath();
                String mongodbId = attachment.getMongodbFileId();
                String fileUrl = attachment.getFileUrl();
                // An attachment that has both a local path and a URL yields only the local path.
                if(StringUtils.hasLength(localPath)) {
                    uriList.add(localPath);
                } else if(StringUtils.hasLength(fileUrl)) {
                    uriList.add(fileUrl);
                } else if(StringUtils.hasLength(mongodbId)) {
                    uriList.add("http://files.example/" + mongodbId);
                }
            }
            uriArray = uriList.toArray(new String[uriList.size()]);
        }
        return uriArray;
    }

    /**
     * The report id is sent twice, as text under groupId and as a Long under id; a null id becomes
     * the text "null" in groupId. The request code also doubles as the mDynamicType extra.
     */
    public static void toDynamicCreateActivity(FragmentActivity context, int actionType, Long groupId, String name, int requestCode) {

        Intent intent = new Intent();
        intent.setClass(context, WorkReportReplyApprovalActivity.class);
        intent.putExtra("actionType", actionType);
        intent.putExtra("groupTypeId", Common.ItemTypeEnum.Workreport.getValue());
        intent.putExtra("groupId", String.valueOf(groupId));
        intent.putExtra("groupName", name);
        intent.putExtra("mDynamicType", requestCode);
        intent.putExtra("id", groupId);
        intent.putExtra("topBarTitle", "工作报告");
        intent.putExtra("isDynamicOperationVisible", true);
        // The CboValue carries only a label, the text of the work-report item type.
        CboValue cboValue = new CboValue();
        cboValue.setLabel(Common.ItemTypeEnum.Workreport.getText());
        intent.putExtra("cboValue", cboValue);
        context.startActivityForResult(intent, requestCode);
    }

    public static void toLogActivity(FragmentActivity context, Long workReportId) {

        Intent intent = new Intent();
        intent.setClass(context, WorkReportLogActivity.class);
        intent.putExtra("id", workReportId);
        // Started without a result, so nothing comes back to the caller.
        context.startActivity(intent);
    }

    public static void toUserDynamicActivity(Context context, Long userId) {

        // A null id opens nothing and returns quietly.
        if(null == userId) {
            return;
        }
        Intent intent = new Intent(context, UserDynamicActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * Turns a comma-separated id list into the matching employees plus their names joined by
     * commas; an empty string gives null. Ids with no employee are skipped, and employees without
     * a name stay in the list but are left out of the names. Long.valueOf throws
     * NumberFormatException on any piece that is not a plain number, such as the empty piece in
     * "1,,2" or " 2" in "1, 2".
     */
    public static WorkReporPeopleInfo getEmployeeByIds(String empIdsString) {

        if(!StringUtils.hasLength(empIdsString)) {
            return null;
        }
        String[] empIdsArray = empIdsString.split(",");
        if(null == empIdsArray) {
            return null;
        }
        WorkReporPeopleInfo info = new WorkReporPeopleInfo();
        List<Employee> empList = new ArrayList<>();
        StringBuilder empNames = new StringBuilder();
        for(String idStr : empIdsArray) {
            // A comma goes before a name only when an earlier name has already been added.
            // With "1,2,3" and all three found, the result is "A,B,C".
            Employee employee = DataUtils.getEmployee(Long.valueOf(idStr));
            if(null != employee) {
                empList.add(employee);
                String name = employee.getRealName();
                if(StringUtils.hasLength(name)) {
                    if(empNames.length() > 0) {
                        empNames.append(",");
                    }
                    empNames.append(name);
                }
            }
        }
        info.setEmployeeList(empList);
        info.setEmpName(empNames.toString());
        return info;
    }

    /**
     * @Title: getWorkReportType
     * @Description: 工作报告名称
     * @param type
     * @return String
     */
    public static String getWorkReportType(int type) {

        // Any type other than 0, 1 or 2 leaves this empty string as the result.
        String workReportType = "";
        // Strings are read through the MainApplication singleton, so no Context argument is
        // needed, but that application must already be set up.
        Resources resources = MainApplication.getInstance().getContext().getResources();
        switch (type) {
            case 0:
                workReportType = resources.getString(R.string.work_report_title_daily);
                break;
            case 1:
                workReportType = resources.getString(R.string.work_report_title_weekly);
                break;
            case 2:
                workReportType = resources.getString(R.string.work_report_title_monthly);
                break;
        }
        return workReportType;
    }

    /**
     * 取出日志和查看动态组成一个item
     * @param dynamics 动态总体集合
     * @return
     */
    public static List<Dynamic> dealDiscussion(List<Dynamic> dynamics) {

        // A null or empty list is returned as is and leaves logItems untouched.
        if(dynamics == null || dynamics.size() == 0)
            return dynamics;
        if(WorkReportDetailActivity.logItems == null)
            WorkReportDetailActivity.logItems = new ArrayList<>();
        // Cleared on every non-empty call, so logItems holds only the entries taken from the
        // latest list.
        WorkReportDetailActivity.logItems.clear();
        int i = 0;
        // Moves every addWorkreport and viewWorkreport entry out of the caller's list into
        // logItems, keeping their order. The index advances only when nothing is removed, because
        // a removal shifts the next entry into slot i; for example [add, comment, view] leaves
        // [comment] and fills logItems with [add, view].
        while(i < dynamics.size()) {
            Dynamic dynamic = dynamics.get(i);
            if("addWorkreport".equals(dynamic.getItemTypeValue()) || "viewWorkreport".equals(dynamic.getItemTypeValue())) {
                WorkReportDetailActivity.logItems.add(dynamic);
                dynamics.remove(dynamic);
            } else {
                i++;
            }
        }
        // The returned list is the same object the caller passed in, now changed in place.
        return dynamics;
    }

    /**
     * 处理工作时间导出显示(日->2016-06-20,周->2016-06-20~2016-06-21,月->2016-06)
     * @param workType      工作类型
     * @param weeklyStart   周报开始时间
     * @param weeklyEnd     周报结束时间
     * @return
     */
    public static String getWorkTime(int workType, String weeklyStart, String weeklyEnd) {
        // weeklyEnd is read only for type 1; any type other than 0, 1 or 2 returns the empty
        // string.
        String workTime = "";
        switch (workType) {
        case 0:
            workTime = AttendanceUtil.subSting(weeklyStart, 10);
            break;
        case 1:
            workTime = AttendanceUtil.subSting(weeklyStart, 10) + "~"
                    + AttendanceUtil.subSting(weeklyEnd, 10);
            break;
        case 2:
            workTime = AttendanceUtil.subSting(weeklyStart, 7);
            break;
        }
        return workTime;

    }

    /**
     * 处理列表时间显示,当年省略年份(日->06-20,周->06-20~06-21,月->2016-06)
     * @param workType      工作类型
     * @param weeklyStart   周报开始时间
     * @param weeklyEnd     周报结束时间
     * @return
     */
    public static String getWorkTime2(int workType, String weeklyStart, String weeklyEnd) {
        String workTime = "";
        switch (workType) {
        case 0:
            // When the first four characters of the start equal AttendanceUtil.getYear(), the
            // shorter 5-to-10 slice is shown; otherwise the full 10-character form is used.
            workTime = AttendanceUtil.getYear().equals(AttendanceUtil.subSting(weeklyStart, 4)) ? AttendanceUtil
                    .subSting(weeklyStart, 5, 10) : AttendanceUtil
                    .subSting(weeklyStart, 10);
            break;
        case 1:
            // The weekly case tests only the end date's year, so both ends lose their year
            // whenever the end falls in the current year, even if the start does not.
            workTime = AttendanceUtil.getYear().equals(
                            AttendanceUtil.subSting(weeklyEnd, 4)) ? AttendanceUtil
                    .subSting(weeklyStart, 5, 10) + "~"
                    + AttendanceUtil.subSting(weeklyEnd, 5, 10)
                    : AttendanceUtil.subSting(weeklyStart, 10) + "~"
                            + AttendanceUtil.subSting(weeklyEnd, 10);
            break;
        case 2:
            // Months always keep the year, unlike the other two cases.
            workTime = AttendanceUtil.subSting(weeklyStart, 7);
            break;
        }
        return workTime;

    }

    /**
     * Only 0 and 1 have their own keys; every other value, negatives included, maps to the
     * experience key.
     */
    public static String getWorkSaveKey(int type) {

        if(type == 0) {
            return WORK_REPORT_SUMMARY;
        } else if(type == 1) {
            return WORK_REPORT_PLAN;
        }
        return WORK_REPORT_EXPERIENCE;
    }
}
