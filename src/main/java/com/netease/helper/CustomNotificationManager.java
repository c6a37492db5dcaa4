/*
 * Turns pushed system alerts, each a CustomNotification with a type and a JSON content string,
 * into Android status-bar notifications, stored records, local database updates and, when the user
 * taps an alert, navigation to a detail screen. notificationAndSave parses the JSON for each type,
 * builds a title and text, and sends every alert through updateNotification. updateNotification
 * posts it under an integer id, with a PendingIntent that opens the main pager activity and
 * carries the affected module types. forwardTarget cancels the notification and opens the matching
 * detail activity after a privilege check; mail that asks for a receipt first goes through a
 * confirm dialog and a network request. paserAndSave applies pushed user and department changes to
 * the local DAOs, and one shared instance holds the context, preferences, Gson and mail DAO.
 */
package com.netease.helper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.netease.notification.Alter;
import com.netease.notification.Announcement;
import com.netease.notification.Contacter;
import com.netease.notification.Contract;
import com.netease.notification.CustomNotification;
import com.netease.notification.CustomerPool;
import com.netease.notification.Email;
import com.netease.notification.Examine;
import com.netease.notification.Leads;
import com.netease.notification.MicroMarketing;
import com.netease.notification.Opportunity;
import com.netease.notification.Scheduled;
import com.netease.notification.WorkReport;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.activity.approval.ApprovalDetailActivity;
import com.elvania.crm.activity.calendar.CalendarDetailREActivity;
import com.elvania.crm.activity.calendar.Schedlues;
import com.elvania.crm.activity.contract.ContractHomePageActivity;
import com.elvania.crm.activity.customer.ContactMainActivity2;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.activity.customer.SystemNearCustomActivity;
import com.elvania.crm.activity.dynamic.DynamicDetailActivity;
import com.elvania.crm.activity.mail.MailPreviewActivity;
import com.elvania.crm.activity.opportunity.OppoHomePageActivity;
import com.elvania.crm.activity.workreport.WorkReportDetailActivity;
import com.elvania.crm.data.constant.ApprovalConstant;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.dynamic.DynamicAlertContent;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.BaseDataUpdateService;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.DepartmentDaoImpl;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.elvania.crm.storage.dao.task.ScheduleTaskDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.NotificationUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.task.TaskUtils;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class CustomNotificationManager {
    private Logger logger = LoggerFactory.getLogger(CustomNotificationManager.class);
    /**
     * Taken from the application once, when the single instance is built, so building
     * notifications and resolving strings never depends on a short-lived Activity.
     */
    private Context context = MainApplication.getInstance().getApplicationContext();
    private PrefercesService preferces = MainApplication.getInstance().getPreferces();
    /**
     * Overwritten by every updateNotification call; only the most recently built notification is
     * kept here.
     */
    private Notification notif;
    private NotificationManager manager;
    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Stays null if the lookup in the constructor throws; the local-count call in handleEmailAlert
     * then throws inside that method's own try block and is logged.
     */
    private MailItemDaoImpl mailItemDao;
    /**
     * Handle of the receipt request in flight, kept so that a new sendReceipt call can cancel the
     * previous request before it starts another.
     */
    private RequestResult<String> sendReceiptRequestResult;

    /**
     * Private so getInstance is the only way to obtain the object. A failed DAO lookup is logged
     * rather than thrown, so the instance is still created.
     */
    private CustomNotificationManager() {
        try {
            mailItemDao = (MailItemDaoImpl) DBHelper.getInstance().getDao(MailItem.class);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Holder class: the JVM initializes it on the first getInstance call, and class initialization
     * runs only once, so every caller receives the same instance.
     */
    private static class CustomNotificationManagerHelpre {
        private static CustomNotificationManager customNotificationManager = new CustomNotificationManager();
    }

    public static CustomNotificationManager getInstance() {
        return CustomNotificationManagerHelpre.customNotificationManager;
    }

    /**
     * 转发系统提醒
     */
    public void forwardTarget(FragmentActivity activity, CustomNotification cn) {
        // Removes the status-bar entry whose id is the type's value before navigating, so the
        // tapped alert does not stay on screen.
        NotificationUtils.getInstance().cancleNotification(cn.getType().value);
        // A plain Gson local to this method that hides the HTML-escaping field of the same name.
        Gson gson = new Gson();
        String content = cn.getContent();
        switch (cn.getType()) {
        case alter:
        case alter_like:
        case alter_reply:
        case alter_comment:
        	toDynamicDetatilActivity(activity,content);
            break;
        case email:
            // Email content is a JSON array and only its first element is used. After filterEmail
            // each record holds a one-element list, so that element is the whole alert.
            List<Email> emails = gson.fromJson(content, new TypeToken<List<Email>>() {}.getType());
            Email email = emails.get(0);
            // A mail that needs a receipt opens only after the user answers the dialog and the
            // receipt request finishes; otherwise the preview opens at once.
            if (email.isNeedReceipt()) {// 需要回执
                showConfirmDialog(activity, email);
            } else {
                forwardMailPreview(activity, email);
            }
            break;
        case examine:
            forwardApprovalDetail(activity, gson.fromJson(content, Examine.class));
            break;
        case scheduled:
            TaskUtils.toTaskDetail(activity, gson.fromJson(content, Scheduled.class).getId());
            break;
        case workreport:
            forwardWorkReport(activity, gson.fromJson(content, WorkReport.class));
            break;
        case customer_pool:
            forwardCustomerDetail(activity, gson.fromJson(content, CustomerPool.class));
            break;
        case contacter:
            forwardContactDetail(activity, gson.fromJson(content, Contacter.class));
            break;
        case leads:
            forwardLeadsDetail(activity, gson.fromJson(content, Leads.class));
            break;
        case opportunity:
            forwardOppoDetail(activity, gson.fromJson(content, Opportunity.class));
            break;
        case contract:
        case contractBeforeEnddateNotify:// 合同到期提醒
        case contractEnddateMoneyNotify:// 合同到期回款提醒
        case contractRemitNotify:// 合同超出回款期提醒
        case contractBeforePlanDateNotify:// 合同超出回款计划时间提醒
            // All five contract reminder types share one payload class and one detail screen.
            Contract contract = gson.fromJson(content, Contract.class);
            // When the payload's flag is "2", the user sees the no-privileges tip and no screen
            // opens.
            if("2".equals(contract.getFlag())){
                Utils.showNoPrivilegesTips();
                return;
            }
            forwardContractDetail(activity, contract);
            break;
        case calendar:
            try {
                // Gson returns null for null content, and that case returns early. Any parse or
                // launch exception is printed and the method simply falls out of the switch.
                Schedlues schedule = gson.fromJson(content, Schedlues.class);
                if (schedule == null) {
                    return;
                }
                CalendarDetailREActivity.create(activity, 4, String.valueOf(schedule.getId()), schedule, "", "", DataUtils.getDbId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case near_customer:
            // The raw JSON is passed on because forwardNearCustomer parses it itself into a
            // Customer.
            forwardNearCustomer(activity, content);
            break;
        default:
            break;

        }
    }

    /**
     * 取消通知栏消息
     */
    public void cancleNotification(ArrayList<String> notificationType) {
    	IMManager.getWorkTipsNotificationType();
        // A null list is ignored. Each string must equal a Type constant name exactly; otherwise
        // valueOf throws IllegalArgumentException, which is not caught here and stops the
        // remaining cancellations.
        if (notificationType != null) {
            for (String type : notificationType) {
                NotificationUtils.getInstance().cancleNotification(CustomNotification.Type.valueOf(type).value);

            }
        }
    }

    /**
     * Entry point for an incoming alert. It rings first, then dispatches on type to a handler that
     * parses the content and posts a notification. Of these handlers, only the email handler
     * stores records through CustomNotificationDaoImpl, and the approval handler writes a
     * preference entry. Every exception is logged and never reaches the caller.
     */
    public void notificationAndSave(CustomNotification cn) {
        try {
            // The ring happens before the null-content check, so a qualifying alert with no
            // content still rings and vibrates.
            if (PhoneUtils.canRing() && IMManager.isWorkTipsNotification(cn.getType())) {
                PhoneUtils.ringAndVibrator();
            }
            if (cn.getContent() == null) {
                return;
            }
            switch (cn.getType()) {
            case email: {
                handleEmailAlert(cn);
                break;
            }
            case examine: {
                handleApprovalAlert(cn.getContent());
                break;
            }
            case scheduled: {
                handleScheduledAlert(cn.getContent());
                break;
            }
            case workreport: {
                handleWorkReportAlert(cn.getContent());
                break;
            }
            case customer_pool: {
                handleCustomerPoolAlert(cn.getContent());
                break;
            }
            case contacter: {
                handleContacterAlert(cn.getContent());
                break;
            }
            case leads: {
                handleLeadsAlert(cn.getContent());
                break;
            }
            case opportunity: {
                handleOppoAlert(cn.getContent());
                break;
            }
            case contract:
            case contractBeforeEnddateNotify:// 合同到期提醒
            case contractEnddateMoneyNotify:// 合同到期回款提醒
            case contractRemitNotify:// 合同超出回款期提醒
            case contractBeforePlanDateNotify: {// 合同超出回款计划时间提醒
                handleContractAlert(cn.getContent());
                break;
            }
            case calendar: {
                handleCalendarAlert(cn);
                break;
            }
            case near_customer: {
                handleNearCustomer(cn.getContent());
                break;
            }
            case version_announcement: {
                handleAnnouncement(cn.getContent());
                break;
            }
                case mmkt:{
                    handleMmktAlert(cn.getContent());
                    break;
                }
            // Types without a case here, such as the dynamic alter types and feedback, produce
            // neither a notification nor a stored record.
            default:
                return;
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Example: content [{dataId:11},{dataId:12}] makes dataIdStr "11,12," and then "11,12" once
     * the trailing comma is removed. Each email is saved as its own record. If
     * getLocalCount("11,12") returns 1, the title announces 1 mail, and the text uses the first
     * email's subject.
     */
    private void handleEmailAlert(CustomNotification cn) {
        try {
            String content = cn.getContent();
            List<Email> emailList = gson.fromJson(content, new TypeToken<List<Email>>() {}.getType());
            if (emailList == null) {
                return;
            }
            StringBuilder dataIdStr = new StringBuilder();
            for (Email email : emailList) {
                dataIdStr.append(email.getDataId());
                dataIdStr.append(",");
                // Replaces cn's content with one email object, not a list, before each save. After
                // the loop, cn is left holding the last email's JSON.
                cn.setContent(gson.toJson(email));
                // 这里存储的数据为单个邮件。
                CustomNotificationDaoImpl.getInstance().saveData(cn);
                if (email.getFolderId() != null) {
                    // Records the folder id as a preference key, with the id itself as the value.
                    preferces.put(String.valueOf(email.getFolderId()), String.valueOf(email.getFolderId()));
                }
            }
            dataIdStr.deleteCharAt(dataIdStr.length() - 1);
            // Mails already present in the local mail table are subtracted, so the count covers
            // only those not yet stored locally.
            int emailsSize = emailList.size() - mailItemDao.getLocalCount(dataIdStr.toString());
            String subject = emailList.get(0).getSubject();
            String notificationTitle = String.format(context.getString(R.string.im_system_alert_email_title),
                    emailsSize);
            String notificationContent = String.format(context.getString(R.string.im_system_alert_email_subject),
                    subject);
            ArrayList<CustomNotification.Type> module = new ArrayList<>();
            module.add(CustomNotification.Type.email);
            // Unlike the other handlers, this one passes showContent false, so the title carries
            // the count, and it uses the type's value as the notification id instead of a fixed
            // number.
            updateNotification(notificationTitle, notificationContent, cn.getType().value, false, module);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 不使用该方法了。
     */
    private void handleAlterAlert(CustomNotification.Type cn, String content) {
        // Null content or JSON null gives a null Alter, and nothing is posted.
        Alter alter = gson.fromJson(content, Alter.class);
        if (alter == null) {
            return;
        }

        String title = null;
        // 按枚举序号区分动态提醒类型
        switch (cn.ordinal()) {
        case 2:
            title = context.getString(R.string.dynamic_at_me); // "@我的";
            break;
        case 3:
            title = context.getString(R.string.dynamic_reply_to_me); // "回复了我";
            break;
        case 4:
            title = context.getString(R.string.dynamic_concerned); // "关注了该文章";
            break;
        case 5:
            title = context.getString(R.string.dynamic_approved_to_me);
            break;
        case 6:
            title = context.getString(R.string.dynamic_comment_to_me); // "评论了我";
        	break;
        default:
            break;
        }

        if (title != null) {
            // Text has the form "sender: title", for example "Li: Weekly plan".
            String desc = alter.getFromName().concat(": ").concat(alter.getTitle());
            ArrayList<CustomNotification.Type> module = new ArrayList<>();
            module.add(cn);
            updateNotification(title, desc, cn.value,true, module);
        }

    }

    /**
     * The title is the status description, or an empty string when there is no status. Because
     * showContent is true, the message text is what actually appears as the notification title.
     */
    private void handleApprovalAlert(String content) {
        Examine examine = new Gson().fromJson(content, Examine.class);
        String notificationContent = examine.getMsg();
        ApprovalConstant.OperateStatusEnum operateStateEnum = examine.getOperateStateEnum();
        String operateStateEnumName = "";
        if (operateStateEnum != null) {
            operateStateEnumName = operateStateEnum.getDescription();
        }
        ArrayList<CustomNotification.Type> module = new ArrayList<>();
        module.add(CustomNotification.Type.examine);
        updateNotification(operateStateEnumName, notificationContent, 70003,true, module);
        // The status value is saved as both preference key and value; a missing status saves the
        // empty string.
        saveApprovalNotification(
                String.valueOf(operateStateEnum == null ? "" : operateStateEnum.getValue()));
    }

    public void saveApprovalNotification(String id) {
        MainApplication.getInstance().getPreferces().put(id, id);
    }

    /**
     * The text comes from getScheduledTitle, which also has side effects for some categories. A
     * fixed id of 70002 means a new task alert replaces the previous one.
     */
    public void handleScheduledAlert(String content) {
        Scheduled s = new Gson().fromJson(content, Scheduled.class);
        String title = context.getString(R.string.im_system_alert_scheduled_title);
        String content1 = getScheduledTitle(s);
        ArrayList<CustomNotification.Type> module = new ArrayList<>();
        module.add(CustomNotification.Type.scheduled);
        updateNotification(title, content1, 70002,true, module);
    }

    /**
     * Resolves the manager and operator to display names. When a lookup returns the id itself as
     * text, for example 1001 giving "1001", the code treats local employee data as out of date and
     * starts BaseDataUpdateService unless it is already running.
     */
    public String getScheduledTitle(Scheduled scheduled) {
        String fromName = null;
        String toName = null;
        Long manager = scheduled.getManager();
        Long operator = scheduled.getOperator();
        if (manager != null) {
            fromName = DataUtils.getEmployeeName(manager);
            if (String.valueOf(manager).equals(fromName) && !BaseDataUpdateService.isStarted()) {
                context.startService(new Intent(context, BaseDataUpdateService.class));
            }
        }
        if (operator != null) {
            toName = DataUtils.getEmployeeName(operator);
            if (String.valueOf(operator).equals(toName) && !BaseDataUpdateService.isStarted()) {
                context.startService(new Intent(context, BaseDataUpdateService.class));
            }
        }
        String operateString = null;
        // The category must equal a Scheduled.Type constant name, otherwise valueOf throws. Cases
        // with no branch leave the result null.
        Scheduled.Type stUtil = Scheduled.Type.valueOf(scheduled.getCategory());
        switch (stUtil) {
        case delegate:
            operateString = String.format(context.getString(R.string.im_system_alert_scheduled_one), toName,
                    scheduled.getName());
            break;
        case finish:
            operateString = String.format(context.getString(R.string.im_system_alert_scheduled_two), toName,
                    scheduled.getName());
            break;
        case distribute:
            operateString = String.format(context.getString(R.string.im_system_alert_scheduled_three), toName,
                    scheduled.getName());
            break;
        case cancelResponsible:
            // This is the only template with a third argument: the manager's name follows the task
            // name.
            operateString = String.format(context.getString(R.string.im_system_alert_scheduled_four), toName,
                    scheduled.getName(), fromName);
            break;
        case cancelParticipants:
            operateString = String.format(context.getString(R.string.im_system_alert_scheduled_five), toName,
                    scheduled.getName());
            // Cancelling participation also deletes the local ScheduleTask row for the current
            // user, so the local task list drops it. A SQL error is only printed, and the text is
            // still returned.
            try {
                ScheduleTaskDaoImpl dao = (ScheduleTaskDaoImpl) DBHelper.getInstance().getDao(ScheduleTask.class);
                dao.deleteDataById(DataUtils.getUserId(), scheduled.getId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            break;
        case expiration:
            // The end date is read as epoch milliseconds and formatted for the message, together
            // with the task name.
            operateString = String.format(context.getString(R.string.im_system_alert_scheduled_six),
                    scheduled.getName(), DateUtils.getDateEN(new Date(scheduled.getEndDate())));
            break;
        case delete:
            // Here the task name comes before the person's name, which is the reverse of most
            // other templates.
            operateString = String.format(context.getString(R.string.im_system_alert_scheduled_seven),
                    scheduled.getName(), toName);
            try {
                // Deletion of a task removes the local row for the current user in the same way as
                // cancelled participation.
                ScheduleTaskDaoImpl dao = (ScheduleTaskDaoImpl) DBHelper.getInstance().getDao(ScheduleTask.class);
                dao.deleteDataById(DataUtils.getUserId(), scheduled.getId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            break;
        case comment:
            operateString = String.format(context.getString(R.string.im_system_alert_scheduled_eight), toName,
                    scheduled.getName());
            break;
        default:
            break;
        }
        return operateString;
    }


    /**
     * Fixed id 70004 means each new work-report alert replaces the previous one on the status bar.
     */
    public void handleWorkReportAlert(String content) {
        WorkReport workReport = new Gson().fromJson(content, WorkReport.class);
        String title = context.getString(R.string.work_report);
        String content1 = getWorkReportTitle(workReport);
        ArrayList<CustomNotification.Type> module = new ArrayList<>();
        module.add(CustomNotification.Type.workreport);
        updateNotification(title, content1, 70004,true, module);
    }

    /**
     * The same stale-name check as for tasks applies to the operator. The report type chooses the
     * daily, weekly or monthly label, and the alert type chooses the template.
     */
    public String getWorkReportTitle(WorkReport workReport) {
        String fromId = null;
        Long operId = workReport.getOperId();
        if (operId != null) {
            fromId = DataUtils.getEmployeeName(operId);
            if (String.valueOf(operId).equals(fromId) && !BaseDataUpdateService.isStarted()) {
                context.startService(new Intent(context, BaseDataUpdateService.class));
            }
        }
        String operateString = "";
        String category = "";
        workReport.getReportEndDate();
        workReport.getReportStartDate();
        // Both getReportType and getType must equal constant names of their enums, or valueOf
        // throws.
        WorkReport.ReportType reportType = WorkReport.ReportType.valueOf(workReport.getReportType());
        switch (reportType) {
        case day:
            category = context.getString(R.string.work_report_title_daily);
            break;
        case week:
            category = context.getString(R.string.work_report_title_weekly);
            break;
        case month:
            category = context.getString(R.string.work_report_title_monthly);
            break;

        default:
            break;
        }
        WorkReport.Type oType = WorkReport.Type.valueOf(workReport.getType());
        switch (oType) {
        case reader:
            operateString = String.format(context.getString(R.string.im_system_alert_work_report_reader), fromId,
                    category);
            break;
        case author:
            operateString = String.format(context.getString(R.string.im_system_alert_work_report_author), fromId,
                    category);
            break;
        case participants:
            operateString = String.format(context.getString(R.string.im_system_alert_work_report_participants), fromId,
                    category);
            break;
        case comment:
            String s = context.getString(R.string.im_system_alert_work_report_comment);
            // For comments, the reporter is named unless the reporter is the current user, in
            // which case "您" is shown. The object code 0, 1 or 2 chooses the verb phrase, and any
            // other value leaves it empty.
            String reporter = DataUtils.getEmployeeName(workReport.getReporter());
            String operate = "";
            switch (workReport.getObject()) {
            case 0:
                operate = "提交";
                break;
            case 1:
                operate = "提交给您";
                break;
            case 2:
                operate = "抄送给您";
                break;
            default:
                break;
            }
            // Template arguments in order: commenter, reporter or "您", verb phrase, report
            // category.
            operateString = String.format(s, fromId, DataUtils.getUserId().equals(workReport.getReporter()) ? "您"
                    : reporter, operate, category);
            break;
        default:
            break;
        }

        return operateString;
    }

    /**
     * Returns a short verb for the work-report type. The comment type and unmatched types give an
     * empty string.
     */
    public String getWorkReportOperate(WorkReport workReport) {
        String operateString = "";
        WorkReport.Type oType = WorkReport.Type.valueOf(workReport.getType());
        switch (oType) {
        case reader:
            operateString = "提交";
            break;
        case author:
            operateString = "批阅";
            break;
        case participants:
            operateString = "抄送";
            break;
        default:
            break;
        }
        return operateString;
    }

    /**
     * Overload for tasks. Both cancel categories map to the same verb, and unmatched categories
     * give an empty string.
     */
    public String getWorkReportOperate(Scheduled scheduled) {
        String operateString = "";
        Scheduled.Type stUtil = Scheduled.Type.valueOf(scheduled.getCategory());
        switch (stUtil) {
        case delegate:
            operateString = "委派";
            break;
        case finish:
            operateString = "完成";
            break;
        case distribute:
            operateString = "分配";
            break;
        case cancelResponsible:
            operateString = "提醒";
            break;
        case cancelParticipants:
            operateString = "提醒";
            break;
        case expiration:
            operateString = "结束";
            break;
        case delete:
            operateString = "删除";
            break;
        case comment:
            operateString = "评论";
            break;
        default:
            break;
        }
        return operateString;
    }

    /**
     * The text is the server-supplied message; the title is the customer menu label.
     */
    public void handleCustomerPoolAlert(String content) {
        CustomerPool customerPool = new Gson().fromJson(content, CustomerPool.class);
        String customerPoolTitle = context.getString(R.string.menu_customer);
        String msg = customerPool.getMsg();
        ArrayList<CustomNotification.Type> module = new ArrayList<>();
        module.add(CustomNotification.Type.customer_pool);
        // Each module has its own fixed id, and notify with an existing id replaces that
        // notification, so one entry per module is shown.
        updateNotification(customerPoolTitle, msg, 70005,true, module);
    }

    public void handleContacterAlert(String content) {
        Contacter contacter = new Gson().fromJson(content, Contacter.class);
        String customerPoolTitle = context.getString(R.string.menu_contacts);
        String msg = contacter.getMsg();
        ArrayList<CustomNotification.Type> module = new ArrayList<>();
        module.add(CustomNotification.Type.contacter);
        updateNotification(customerPoolTitle, msg, 70006,true, module);
    }

    public void handleLeadsAlert(String content) {
        Leads leads = new Gson().fromJson(content, Leads.class);
        String customerPoolTitle = context.getString(R.string.menu_trail);
        String msg = leads.getMsg();
        ArrayList<CustomNotification.Type> module = new ArrayList<>();
        module.add(CustomNotification.Type.leads);
        updateNotification(customerPoolTitle, msg, 70007,true, module);
    }
    /**
     * The title is a literal string, and the text is taken from getMsgphone rather than a msg
     * field.
     */
    private void handleMmktAlert(String content){
        MicroMarketing mmkt = gson.fromJson(content, MicroMarketing.class);
        String customerPoolTitle = "微营销";
        String msg = mmkt.getMsgphone();
        ArrayList<CustomNotification.Type> module = new ArrayList<>();
        module.add(CustomNotification.Type.mmkt);
        // Id 70022 is also the PendingIntent request code, which keeps this module's intent
        // separate from the others.
        updateNotification(customerPoolTitle, msg, 70022,true, module);
    }
    public void handleOppoAlert(String content) {
        Opportunity opportunity = new Gson().fromJson(content, Opportunity.class);
        String customerPoolTitle = context.getString(R.string.oppo_name);
        String msg = opportunity.getMsg();
        ArrayList<CustomNotification.Type> module = new ArrayList<>();
        module.add(CustomNotification.Type.opportunity);
        updateNotification(customerPoolTitle, msg, 70008,true, module);
    }

    /**
     * The module list names all five contract types, so the main screen gets every contract kind
     * from a single tap. All of them share id 70009, so any contract reminder replaces the
     * previous one.
     */
    public void handleContractAlert(String content) {
        Contract contract = new Gson().fromJson(content, Contract.class);
        String customerPoolTitle = context.getString(R.string.contract_name);
        String msg = contract.getMsg();
        ArrayList<CustomNotification.Type> module = new ArrayList<>();
        module.add(CustomNotification.Type.contract);
        module.add(CustomNotification.Type.contractBeforeEnddateNotify);// 合同到期提醒
        module.add(CustomNotification.Type.contractEnddateMoneyNotify);// 合同到期回款提醒
        module.add(CustomNotification.Type.contractRemitNotify);// 合同超出回款期提醒
        module.add(CustomNotification.Type.contractBeforePlanDateNotify);
        updateNotification(customerPoolTitle, msg, 70009,true, module);
    }
    /**
     * 日程提醒
     */
    public void handleCalendarAlert(CustomNotification cn) {
        // Parses into Schedlue, not the Schedlues class that forwardTarget uses, and shows its
        // title as the text.
        Schedlue obj = new Gson().fromJson(cn.getContent(), Schedlue.class);
        String calendarTitle = context.getString(R.string.calendar);
        String msg = obj.getTitle();
        ArrayList<CustomNotification.Type> module = new ArrayList<>();
        module.add(CustomNotification.Type.calendar);
        updateNotification(calendarTitle, msg, 70011,true, module);
    }

    /**
     * 反馈提醒。
     */
    public void handleFeedback(String content) {
        // The content is parsed as a Contract only to read its msg field. This handler has no case
        // in notificationAndSave's switch.
        Contract feedBack = new Gson().fromJson(content, Contract.class);
        String title = context.getString(R.string.feed_back);
        String msg = feedBack.getMsg();
        ArrayList<CustomNotification.Type> module = new ArrayList<>();
        module.add(CustomNotification.Type.feedback);
        updateNotification(title, msg, 70010,true, module);
    }

    /**
     * 附近客户提醒
     */
    public void handleNearCustomer(String content) {
        String nearCustomer = context.getString(R.string.nearby_customer);
        // Example: a num of 3 gives "您附近还有3家客户可拜访，请查看。". A null num appears as "null" in the text.
        String msg = "您附近还有" + new Gson().fromJson(content, Customer.class).getNum() + "家客户可拜访，请查看。";
        ArrayList<CustomNotification.Type> module = new ArrayList<>();
        module.add(CustomNotification.Type.near_customer);
        updateNotification(nearCustomer, msg, 70012,true, module);
    }

    /**
     * 系统公告推送
     */
    public void handleAnnouncement(String content) {
        // The announcement text is the content, and the title is a fixed literal.
        Announcement bean = new Gson().fromJson(content, Announcement.class);
        String title = bean.getAnnouncement();
        ArrayList<CustomNotification.Type> module = new ArrayList<>();
        module.add(CustomNotification.Type.version_announcement);
        updateNotification("系统公告", title, 70013,true, module);
    }

    /**
     * 更新或者创建提醒通知
     *
     * @param title       通知标题
     * @param content     通知内容
     * @param type        通知ID
     * @param showContent 为true时以通知内容作为标题
     * @param list        模块标识
     */
    private void updateNotification(String title, String content, int type, boolean showContent, List<CustomNotification.Type> list) {
        // Fetched again on every call, and stored in the shared field.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent systemMessageIntent = new Intent(context.getApplicationContext(), MainPagerIndicatorActivity.class);
        if (list != null) {
            // The cast holds because every caller passes an ArrayList. The main activity reads
            // this extra to learn which modules the alert concerns.
            systemMessageIntent.putExtra("module", (Serializable) list);
        }
        // Using the notification id as the request code keeps one PendingIntent per id.
        // FLAG_UPDATE_CURRENT replaces its extras with the latest module list.
        PendingIntent contentIntent = PendingIntent.getActivity(context, type, systemMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // On Android O and later a notification needs a channel. Here the channel id is the
        // notification id as text, and the channel name is set to the current content, so
        // re-creating the channel renames it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("" + type,
                    content, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
             notif = new Notification.Builder(context, "" + type)
                    .setContentTitle(showContent ? content : title)
                    .setSmallIcon(R.mipmap.icon_app)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(contentIntent).build();
            // Posting with an id that is already showing replaces that notification instead of
            // adding a new one.
            manager.notify(type, notif);
        } else {
            // Before O there are no channels, and PRIORITY_MAX alone raises the notification's
            // priority.
            notif = new Notification.Builder(context)
                    .setContentTitle(showContent ? content : title)
                    .setSmallIcon(R.mipmap.icon_app)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(contentIntent).build();
            manager.notify(type, notif);
        }

    }

    // 保存推送过来的组织或用户相关信息
    public void paserAndSave(CustomNotification cn) {
        // A null notification is ignored. Types with no case here are treated as department
        // changes.
        if (cn != null) {
            switch (cn.getType()) {
            // 添加用户
            case user_add: {
                UserUpdateOrAdd(cn.getContent());
                break;
            }
            // 更新用户
            case user_update: {
                UserUpdateOrAdd(cn.getContent());
                break;
            }
            case user_disabled: {
                updateAble(cn.getContent(), false);
                break;
            }
            case user_enabled: {
                updateAble(cn.getContent(), true);
                break;
            }
            default:
                dealDept(cn.getType(), cn.getContent());
            }
        }
    }

    /**
     * If parsing fails, employee stays null and nothing is saved. After a save, a broadcast tells
     * listeners that base data changed.
     */
    private void UserUpdateOrAdd(String content) {
        Employee employee = null;
        try {
            employee = new Gson().fromJson(content, Employee.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (employee != null) {
            EmployeeDaoImpl.getInstance().saveOrUpdate(employee);
            BaseDataUpdateService.sendUpdateBroadcast();
        }
    }

    /**
     * Content carries a list of user ids, and each listed user's enabled flag is set to the given
     * value. A null list or a failed parse changes nothing.
     */
    private void updateAble(String content, boolean userAbled) {
        Employee employee = null;
        try {
            employee = new Gson().fromJson(content, Employee.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (employee != null) {
            List<Long> ids = employee.getUserIds();
            if (ids != null) {
                for (Long id : ids) {
                    EmployeeDaoImpl.getInstance().updateUserAbled(id, userAbled);
                }
            }
        }
    }

    private DepartmentDaoImpl getDepartmentDaoImpl() throws SQLException {
        return (DepartmentDaoImpl) DBHelper.getInstance().getDao(Department.class);
    }

    /**
     * Add and update both go through saveOrUpdate, and remove deletes by id. Other types are
     * parsed but ignored, and any exception, including a DAO lookup failure, is only printed.
     */
    private void dealDept(CustomNotification.Type type, String content) {
        try {
            Department dept = new Gson().fromJson(content, Department.class);
            if (dept != null) {
                DepartmentDaoImpl deptDao = getDepartmentDaoImpl();
                switch (type) {
                case dept_update: {
                    deptDao.saveOrUpdate(dept);
                    break;
                }
                case dept_add: {
                    deptDao.saveOrUpdate(dept);
                    break;
                }
                case dept_remove: {
                    deptDao.deleteById(dept.getId());
                    break;
                }
                default:
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is the current user id, so only one read announcement id per user is kept and each
     * call overwrites the previous one.
     */
    public void saveAnnouncementIsRead(Long id) {
        MainApplication.getInstance().getPreferces().put(String.valueOf(DataUtils.getUserId()), String.valueOf(id));
    }

    /**
     * Example: stored "42" and id 42 returns true. No stored value returns false, and a stored
     * value that is not numeric makes Long.valueOf throw.
     */
    public boolean isAnnouncementRead(Long id) {
        String readId = MainApplication.getInstance().getPreferces().get(String.valueOf(DataUtils.getUserId()));
        return readId != null && id.equals(Long.valueOf(readId));
    }

    /**
     * A null bean or a missing expiry date counts as expired. Otherwise the bean is expired once
     * the current epoch milliseconds pass the expiry value.
     */
    public boolean isExpired(Announcement bean) {
        if (bean != null && bean.getExpiredDate() != null) {
            return System.currentTimeMillis() > bean.getExpiredDate();
        }
        return true;
    }

    /**
     * Maps a type to its shortcut icon. All contract variants share one icon, and types with no
     * case get the launcher icon.
     */
    public int getCustomNotificationRes(CustomNotification.Type type) {
        switch (type) {
        case email:
            return R.mipmap.shortcut_mail;
        case examine:
            return R.mipmap.shortcut_workflow;
        case scheduled:
            return R.mipmap.shortcut_task;
        case workreport:
            return R.mipmap.shortcut_work_report;
        case customer_pool:
            return R.mipmap.shortcut_customer;
        case contacter:
            return R.mipmap.shortcut_contact;
        case leads:
            return R.mipmap.shortcut_trail;
        case opportunity:
            return R.mipmap.shortcut_opportunity;
        case contract:
        case contractBeforeEnddateNotify:// 合同到期提醒
        case contractEnddateMoneyNotify:// 合同到期回款提醒
        case contractRemitNotify:// 合同超出回款期提醒
        case contractBeforePlanDateNotify:// 合同超出回款计划时间提醒
            return R.mipmap.shortcut_contracts;
        case calendar:
            return R.mipmap.shortcut_calendar;
        case near_customer:
            return R.mipmap.shortcut_nearbycustomer;
        case version_announcement:
            return R.mipmap.shortcut_announcement;
        case mmkt:
            return R.mipmap.shortcut_wei_marketing;
        default:
            break;
        }
        return R.mipmap.ic_launcher;
    }
    /**
     * Null content or a null parse does nothing. Otherwise the dynamic id is passed on with
     * isRefresh true, and the activity starts for result with request code 10008.
     */
    private void toDynamicDetatilActivity(Activity activity,String content){
    	//转到动态详情界面
        if (content != null) {
            DynamicAlertContent alert = new Gson().fromJson(content, DynamicAlertContent.class);
            if (alert != null) {
                logger.info("dynamicId:" + alert.getDynamicId());
                Intent intent = new Intent(activity, DynamicDetailActivity.class);
                intent.putExtra("dynamicId", alert.getDynamicId());
                intent.putExtra("isRefresh", true);
                activity.startActivityForResult(intent, 10008);
            }
        }
    }
    //系统提醒转发 邮件
	private void forwardMailPreview(Activity activity, Email email) {
        // Opening a mail requires the Email manager privilege; without it, a toast is shown and
        // nothing opens.
        if (!DataUtils.isPrivileged("Email", "manager", DataUtils.getUserId())) {
            Utils.showToast("没有查看邮件详情的权限");
            return;
        }
        Intent mailIntent = new Intent(activity, MailPreviewActivity.class);
        mailIntent.putExtra("dataId", email.getDataId());
        mailIntent.putExtra("folderId", email.getFolderId());
        mailIntent.putExtra("folderName", activity.getString(R.string.mail_inbox));
        mailIntent.putExtra("needReceipt", email.isNeedReceipt());
        // CLEAR_TOP reuses an existing preview activity in the task and removes the activities
        // above it, instead of stacking a second preview.
        mailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(mailIntent, 3003);
        activity.overridePendingTransition(R.anim.act_in_righttoleft,R.anim.act_out_righttoleft);
    }
	//系统提醒转发 审批
    private void forwardApprovalDetail(Activity activity, Examine examine) {
        // Requires the Approve query privilege.
        if (!DataUtils.isPrivileged("Approve", "query", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情的权限");
            return;
        }
        Long documentId = examine.getDocumentId();
        // A documentId of 0 means the order id identifies the approval instead.
        if (documentId.longValue() == 0) {
            documentId = examine.getOrderId();
        }
        ApprovalConstant.OperateStatusEnum operateStateEnum = examine.getOperateStateEnum();
        Intent intent = new Intent(activity, ApprovalDetailActivity.class);
        // The status extra is added only when a status is present, so the detail screen receives
        // no status otherwise.
        if (operateStateEnum != null) {
            intent.putExtra("intent_param_status", operateStateEnum.getValue());
        }
        intent.putExtra("intent_param_document_id", documentId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.act_in_righttoleft,R.anim.act_out_righttoleft);
    }
  //系统提醒转发 工作报告
    private void forwardWorkReport(Activity activity, WorkReport workReport) {
        // Unlike the other detail screens, work reports open without a privilege check, with
        // request code 1.
        Intent intent = new Intent(activity, WorkReportDetailActivity.class);
        intent.putExtra("id", workReport.getId());
        activity.startActivityForResult(intent, 1);
    }
  //系统提醒转发 客户
    private void forwardCustomerDetail(Activity activity, CustomerPool customerPool) {
        // Requires the Customer detail privilege. The id is sent as text, for example 5 becomes
        // "5".
        if (!DataUtils.isPrivileged("Customer", "detail", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情的权限");
            return;
        }
        Intent intent = new Intent(activity, CustomerHomePageActivity2.class);
        intent.putExtra("custId", customerPool.getCustId() + "");
        activity.startActivity(intent);
    }
    //系统提醒转发 联系人
    private void forwardContactDetail(Activity activity, Contacter contacter) {
        // Requires the Contact detail privilege. The contact id is passed as it is, not converted
        // to text.
        if (!DataUtils.isPrivileged("Contact", "detail", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情的权限");
            return;
        }
        Intent intent = new Intent(activity, ContactMainActivity2.class);
        intent.putExtra("contactId", contacter.getContId());
        activity.startActivity(intent);
    }
    //系统提醒转发 线索
    private void forwardLeadsDetail(Activity activity, Leads leads) {
        // Requires the Leads detail privilege. The leads id goes under the key custId because the
        // trail screen reads it there.
        if (!DataUtils.isPrivileged("Leads", "detail", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情的权限");
            return;
        }
        Intent intent = new Intent(activity, TrailHomePageActivity.class);
        intent.putExtra("custId", leads.getLeadsId() + "");
        activity.startActivity(intent);
    }
    //系统提醒转发 商机
    private void forwardOppoDetail(Activity activity, Opportunity opportunity) {
        // Requires the Opportunity detail privilege, and the id is sent as text.
        if (!DataUtils.isPrivileged("Opportunity", "detail", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情的权限");
            return;
        }
        Intent intent = new Intent(activity, OppoHomePageActivity.class);
        intent.putExtra("id", opportunity.getOppoId() + "");
        activity.startActivity(intent);
    }
    //系统提醒转发 合同
    private void forwardContractDetail(Activity activity, Contract contract) {
        // Requires the Contract detail privilege, and the id is sent as text.
        if (!DataUtils.isPrivileged("Contract", "detail", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情的权限");
            return;
        }
        Intent intent = new Intent(activity, ContractHomePageActivity.class);
        intent.putExtra("id", contract.getConstId() + "");
        activity.startActivity(intent);
    }
    //系统提醒转发 附近客户
    private void forwardNearCustomer(Activity activity, String content) {
        Intent intent = new Intent(activity, SystemNearCustomActivity.class);
        Customer customer = new Gson().fromJson(content, Customer.class);
        if (customer != null) {
            // A customer with no owner is checked against the CustomerPool privilege, and an owned
            // one against Customer. Failing either check shows a toast, and a null parse does
            // nothing.
            if (customer.getOwnerId() == null
                    ? !DataUtils.isPrivileged("CustomerPool", "detail", DataUtils.getUserId())
                    : !DataUtils.isPrivileged("Customer", "detail", DataUtils.getUserId())) {
                Utils.showToast("没有查看详情权限");
            } else {
                intent.putExtra("data", customer);
                activity.startActivity(intent);
            }
        }
    }
    //系统提醒转发 弹出是否发送回执的确认对话框
    private void showConfirmDialog(FragmentActivity activity, Email email) {
        // The confirm button sends a receipt and the cancel button sends a refusal. Both dismiss
        // the dialog first, and in both cases the mail opens when the request finishes.
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setContentView(R.layout.confirm_dialog_center);
        confirmDialog.setCenter(true);
        confirmDialog.setmConfirmText(activity.getResources().getString(R.string.send_receipt));
        confirmDialog.setmCancelText(activity.getResources().getString(R.string.no_send_receipt));
        confirmDialog.setMessageText(activity.getResources().getString(R.string.require_receipt));
        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                // Without a data id no receipt is sent, and the preview does not open either.
                if (email.getDataId() == null) {
                    return;
                }
                sendReceipt(activity, true, email);
            }

        });
        confirmDialog.setmCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                sendReceipt(activity, false, email);
            }
        });

        confirmDialog.show();
    }
    //系统提醒转发 发送或不发送回执后打开邮件
    private void sendReceipt(final Activity activity, final boolean readReceipt, final Email email) {
        // Any earlier receipt request is cancelled and forgotten, so only the latest request's
        // callback opens the preview.
        if (sendReceiptRequestResult != null) {
            sendReceiptRequestResult.cancle();
            sendReceiptRequestResult = null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("dataId", String.valueOf(email.getDataId()));
        // A string resource id is passed as the request key: send-receipt when confirmed, no-send
        // otherwise.
        int requestCode = readReceipt ? R.string.act_send_mail_receipt : R.string.act_no_send_mail_receipt;
        sendReceiptRequestResult = HttpRequestProxy.getInstance().request(String.class, requestCode, params,
                new SubRequestCallback<String>() {
                    @Override
                    public void serverFailure(RetrofitError error) {
                        // Server failure, success and response error all open the preview, so the
                        // mail is shown whatever the receipt request's outcome.
                        forwardMailPreview(activity, email);
                    }

                    @Override
                    public void success(String data) {
                        forwardMailPreview(activity, email);
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        forwardMailPreview(activity, email);
                    }

                }, new Boolean[] { true });
    }

    /**
     * Replaces each email record in the given list, in place, with one clone per contained email,
     * each holding a one-element list. Example: content [A,B] becomes two records with [A] and
     * [B]. Other records keep their position, and a null list is left unchanged.
     */
    public void filterEmail(List<CustomNotification> current) {
        if (current != null) {
            List<CustomNotification> newList = new ArrayList<>();
            for (CustomNotification obj : current) {
                if (obj.getType() == CustomNotification.Type.email) {
                    // 把邮件里面的多条邮件信息拆成单条
                    Gson gson = new Gson();
                    List<Email> emailList = gson.fromJson(obj.getContent(), new TypeToken<List<Email>>() {}.getType());
                    for (Email e : emailList) {
                        List<Email> singleEmailList = new ArrayList<>();
                        singleEmailList.add(e);
                        CustomNotification clone = (CustomNotification) obj.clone();
                        clone.setContent(new Gson().toJson(singleEmailList));
                        newList.add(clone);
                    }
                } else {
                    newList.add(obj);
                }
            }
            // The list is cleared and refilled rather than reassigned, so the caller's own
            // reference sees the split result.
            current.clear();
            current.addAll(newList);
        }
    }
}
