/*
 * Shows a time-sorted list of custom notifications in swipeable rows. For each row, the
 * notification's JSON content is parsed by type into a title, a label and a value. Items are kept
 * in ascending creation-time order, and after every insertion a pass over them picks which rows
 * show a timestamp. Read states for work reports and emails are handed in from outside and only
 * control an unread dot. Deleting an email row goes through a confirm dialog, a server request
 * that drops the notification, then a background task that removes the mail, moves it to the
 * deleted folder locally and finally removes the row.
 */
package com.elvania.crm.adapter.im;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.netease.helper.CustomNotificationManager;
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
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.mail.MailPreview;
import com.elvania.crm.data.model.mail.MailReadStatus;
import com.elvania.crm.data.model.mail.MailUnreadCount;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.data.model.workreport.WorkReportStatus;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.elvania.crm.storage.dao.mail.MailPreviewDaoImpl;
import com.elvania.crm.storage.dao.mail.MailUnreadCountDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.SpanUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.workreport.WorkReportUtil;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SweepeViewAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * When built for work reports, rows split into ordinary rows and tips rows with their own layout;
 * for every other type the base class's view type is used unchanged.
 */
public class CustomNotificationAdapter extends SweepeViewAdapter<CustomNotification> {

    private final Logger logger = LoggerFactory.getLogger(CustomNotificationAdapter.class);

    private final Gson gson;
    /**
     * Type the whole list was built for; it decides whether the mail DAOs are opened and whether
     * work-report tips rows get their own view type.
     */
    private CustomNotification.Type mCurrentType;
    /**
     * View type values for getItemViewType; only WORK_REPORT_TIPS is returned here, and only for a
     * tips item in a list built for work reports.
     */
    public static final int WORK_REPORT = 0;
    public static final int WORK_REPORT_TIPS = 1;
    /**
     * Pending server call that deletes an email notification; a new delete cancels it before
     * starting another.
     */
    private RequestResult<Object> deleteImMsgRequestResult;
    /**
     * Held as a FragmentActivity because the constructor casts the given Context, so any other
     * Context type fails with ClassCastException.
     */
    private FragmentActivity context;
    /**
     * These DAOs stay null when the list is built for work reports or when opening them fails;
     * only the email delete path uses them.
     */
    private MailPreviewDaoImpl mailPreviewDao;
    private MailItemDaoImpl mailItemDao;
    private MailUnreadCountDaoImpl mailUnreadCountDao;
    private RequestResult<Object> deleteMailRequestResult;
    /**
     * Running email removal task; onCancelled sets it back to null.
     */
    private AsyncTask<Void, Void, Integer> deleteMailTask;
    /**
     * Appended to by setItems and matched by report id when drawing read dots; clearItems empties
     * it.
     */
    private List<WorkReportStatus> mWorkReportStatuses = new ArrayList<WorkReportStatus>();
    /**
     * Appended to by addStatus and matched by email id; nothing here removes entries, so when the
     * same email appears twice the later entry wins.
     */
    private List<MailReadStatus> mailReadStatuses = new ArrayList<MailReadStatus>();
    private List<String> showTimeIds = new ArrayList<String>();// 显示时间的dataId
    /**
     * Creation times of the rows in showTimeIds, in the same order and kept ascending, so the
     * first and last entries are the neighbours the one-minute gap test compares against.
     */
    private List<Long> showTimes = new ArrayList<Long>();
    private HorizontalScrollView _currentActiveHSV = null;
    /**
     * Whether the email being deleted was read; written by deleteEmail on the UI thread and read
     * by the background task, where false makes it update the stored unread count.
     */
    private boolean misRead = true;

    public CustomNotificationAdapter(CustomNotification.Type type, Context context,
            List<CustomNotification> items, ItemClickListener popListener) {
        // The base class gets the row layout, the swipe action layout and the screen width; the
        // tips layout passed here is the same one getWorkreportTipsContentViewResourceId returns.
        super(context, R.layout.im_custom_notification_work_report_tips_item2,
                R.layout.customer_list_action2, DisplayUtil.getWindowWidth());// item会有滑动事件
        mCurrentType = type;
        // Shared parser for notification content in ordinary rows and on the delete path.
        gson = new GsonBuilder().disableHtmlEscaping().create();
        this.context = (FragmentActivity) context;
        // itemCliclListener is the base class's click listener field, set from popListener.
        itemCliclListener = popListener;
        DBHelper helper = DBHelper.getInstance();
        if (mCurrentType != CustomNotification.Type.workreport
                && mCurrentType != CustomNotification.Type.workreportTips) {// 工作报告消息不创建这些dao
            // A failed DAO lookup is only logged, leaving the DAOs null; the adapter is still
            // built.
            try {
                mailPreviewDao = (MailPreviewDaoImpl) helper.getDao(MailPreview.class);
                mailItemDao = (MailItemDaoImpl) helper.getDao(MailItem.class);
                mailUnreadCountDao = (MailUnreadCountDaoImpl) helper.getDao(MailUnreadCount.class);
            } catch (SQLException e) {
                logger.error("cannot get MailPreviewDao or mailItemDao" + Utils.getStackTrace(e));
            }
        }
        // The initial items go through the same sort and timestamp pass as later additions.
        addItems(items, false);
    }

    public List<CustomNotification> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return super.getView(position, convertView, parent);
    }

    /**
     * Entry point for new notifications: adds, re-sorts, recomputes timestamps and redraws.
     */
    public void addAndShowItems(List<CustomNotification> items, boolean addFront) {
        addItems(items, addFront);
        notifyDataSetChanged();
    }

    /**
     * Null input is ignored. Because the list is re-sorted by creation time right after the
     * insert, addFront does not decide where items end up; it only picks the direction setShowTime
     * scans in. Collections.sort is stable, so items with equal times keep their insertion order.
     */
    private void addItems(List<CustomNotification> items, boolean addFront) {
        if (items != null) {
            if (addFront) {
                this.items.addAll(0, items);
            } else {
                this.items.addAll(items);
            }
            Collections.sort(this.items, new SystemAlertComparator());
            setShowTime(this.items, addFront);
        }
    }

    /**
     * Marks a row for a timestamp when it is more than 60000 ms from the last marked row, scanning
     * from the newest end when addFront is set and from the oldest end otherwise; a gap of exactly
     * 60000 is not enough. Example with times 0, 30000, 70000, 100000: the forward scan marks 0
     * and 70000, the backward scan marks 100000 and 30000.
     */
    private void setShowTime(final List<CustomNotification> items, boolean addFront) {
        showTimeIds.clear();// 先清除不然总会包含之前的
        showTimes.clear();
        if (items == null || items.isEmpty()) {
            return;
        }

        if (addFront) {
            // Walks newest to oldest; each marked row is inserted at index 0, so showTimes stays
            // ascending and get(0) is the oldest time marked so far.
            for (int i = items.size() - 1; i >= 0; i--) {
                CustomNotification item = items.get(i);
                if (showTimes.isEmpty() || showTimes.get(0) - item.getCreatedTime() > 60000) {
                    showTimeIds.add(0, item.getDataId());
                    showTimes.add(0, item.getCreatedTime());
                }
            }
        } else {
            // Walks oldest to newest and compares against the last marked time at the end of
            // showTimes.
            for (CustomNotification item : items) {
                if (showTimes.isEmpty()
                        || item.getCreatedTime() - showTimes.get(showTimes.size() - 1) > 60000) {
                    showTimeIds.add(item.getDataId());
                    showTimes.add(item.getCreatedTime());
                }
            }
        }
    }

    /**
     * Removes the entry at position - 1, so callers pass a position one above the item index, and
     * position 0 throws IndexOutOfBoundsException. Timestamp marks are not recomputed.
     */
    public void removeItemAtPosition(int position) {
        if (this.items != null) {
            this.items.remove(position - 1);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 for every position, so row ids cannot tell items apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only a list built for work reports gives tips items WORK_REPORT_TIPS; setContentView uses
     * this value to choose the tips rendering.
     */
    @Override
    public int getItemViewType(int position) {
        if (CustomNotification.Type.workreport.equals(mCurrentType)) {
            if (CustomNotification.Type.workreportTips.equals(getItem(position).getType())) {
                return WORK_REPORT_TIPS;
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * Same layout id the constructor passes to the base class.
     */
    @Override
    public int getWorkreportTipsContentViewResourceId() {
        return R.layout.im_custom_notification_work_report_tips_item2;
    }

    /**
     * Returns null only when items is null; an out-of-range position throws from List.get.
     */
    @Override
    public CustomNotification getItem(int position) {
        if (this.items != null) {
            return this.items.get(position);
        }
        return null;
    }

    /**
     * Clears items and work-report statuses but keeps mail read statuses and the timestamp marks.
     */
    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
            mWorkReportStatuses.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends rather than replaces, so repeated calls build up statuses; when several match one
     * report, the last one processed decides the dot.
     */
    public void setItems(List<WorkReportStatus> mWorkReportStatuses) {
        this.mWorkReportStatuses.addAll(mWorkReportStatuses);
        notifyDataSetChanged();
    }

    /**
     * Appends email read statuses and redraws; later entries for the same email override earlier
     * ones when rows are drawn.
     */
    public void addStatus(List<MailReadStatus> mailReadStatuses) {
        this.mailReadStatuses.addAll(mailReadStatuses);
        notifyDataSetChanged();
    }

    /**
     * Orders by creation time, oldest first; a null creation time throws NullPointerException from
     * compareTo.
     */
    class SystemAlertComparator implements java.util.Comparator<CustomNotification> {
        @Override
        public int compare(CustomNotification lhs, CustomNotification rhs) {
            return lhs.getCreatedTime().compareTo(rhs.getCreatedTime());
        }
    }

    /**
     * Shows the formatted creation time only for rows whose dataId was marked by setShowTime and
     * hides it for the rest; with tvTime null nothing changes. Because the test is by dataId,
     * items sharing a dataId share the decision.
     */
    @Override
    protected void setTime(TextView tvTime, int position, View v) {
        CustomNotification item = getItem(position);

        TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
        Long createdTime = item.getCreatedTime();
        if (tvTime != null) {
            if (showTimeIds.contains(item.getDataId())) {
                tvTime.setText(DateUtils.dateToString(new Date(createdTime),
                        DateUtils.Type.message));
                tvTime.setVisibility(View.VISIBLE);
            } else {
                tvTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only email rows show the delete action (action_2), though its text, colour and click
     * listener are set for every row. The click captures this row's item and position for the
     * confirm dialog.
     */
    @Override
    protected void setActionView(View actionView, final int position,
            HorizontalScrollView scrollView) {

        final CustomNotification item = getItem(position);
        TextView action0 = (TextView) actionView.findViewById(R.id.action_0);
        TextView action1 = (TextView) actionView.findViewById(R.id.action_1);
        TextView action2 = (TextView) actionView.findViewById(R.id.action_2);
        TextView action3 = (TextView) actionView.findViewById(R.id.action_3);
        TextView actionTag = (TextView) actionView.findViewById(R.id.action_tag);

        if (item.getType() == CustomNotification.Type.email) {
            action2.setVisibility(View.VISIBLE);
        } else {
            action2.setVisibility(View.GONE);
        }

        setActionProperty(action2, R.string.delete, R.color.swipe_action_2);
        action2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteNotification(item, position);
            }
        });
    }

    /**
     * Fills a work-report tips row from its JSON content: title, optional subtitle and
     * description, creation date text and an unread dot. Views are looked up inside
     * item_view_container of the scroll view rather than convertView. The plain content line is
     * hidden and the tips block shown, the reverse of what setContentView does for ordinary rows.
     */
    private void handleWorkreportTipsView(View convertView, int position,
            HorizontalScrollView scrollView) {
        LinearLayout itemFileld = (LinearLayout) scrollView.findViewById(R.id.item_view_container);
        TextView tv_title = (TextView) itemFileld.findViewById(R.id.tv_title);
        LinearLayout work_report_tips_content_layout = (LinearLayout) itemFileld
                .findViewById(R.id.work_report_tips_content_layout);
        TextView tv_subtitle = (TextView) itemFileld.findViewById(R.id.work_report_tips_tv_subtitle);
        TextView description = (TextView) itemFileld
                .findViewById(R.id.work_report_tips_tv_sub_content);
        TextView tv_content = (TextView) itemFileld.findViewById(R.id.tv_content);
        TextView tv_value = (TextView) itemFileld.findViewById(R.id.tv_value);
        ImageView tv_read_spot = (ImageView) itemFileld.findViewById(R.id.tv_read_spot);
        tv_content.setVisibility(View.GONE);
        work_report_tips_content_layout.setVisibility(View.VISIBLE);

        CustomNotification notification = items.get(position);
        // A fresh default Gson parses the content here instead of the shared field.
        WorkReport workReport = new Gson().fromJson(notification.getContent(), WorkReport.class);
        // An empty or null subtitle or description hides its view so no blank line remains.
        if (TextUtils.isEmpty(workReport.getSubTitle())) {
            tv_subtitle.setVisibility(View.GONE);
        } else {
            tv_subtitle.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(workReport.getContent())) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
        }

        tv_title.setText(workReport.getTitle());
        tv_subtitle.setText(workReport.getSubTitle());
        description.setText(workReport.getContent());

        tv_value.setText(workReport.getCreateDateStr());

        // valueOf throws for a missing or unknown type string. The catch below logs it and hides
        // the spot.
        try {
        switch (WorkReport.Type.valueOf(workReport.getType())) {
            case reader:
                // Status 0 shows the dot and 1 hides it. If no status matches the report id, or
                // the status is another value, the dot keeps whatever visibility the reused row
                // view already had.
                for (WorkReportStatus status : mWorkReportStatuses) {
                    if (status.getId() == workReport.getId()) {
                        switch (status.getStatus()) {
                            case 0:
                                tv_read_spot.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                tv_read_spot.setVisibility(View.GONE);
                                break;
                        }
                    }
                }
                break;
            // Report types other than reader never show the dot.
            default:
                tv_read_spot.setVisibility(View.GONE);
                break;
        }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            tv_read_spot.setVisibility(View.GONE);
        }
    }

    private void setActionProperty(TextView textView, int res, int color) {
        textView.setText(res);
        textView.setBackgroundResource(color);
    }

    /**
     * Asks for confirmation first; only the confirm button goes on to the overload with the
     * (position, item) order, and the dialog is dismissed before that starts.
     */
    private void deleteNotification(final CustomNotification item, final int position) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessageText(mContext.getResources().getString(R.string.mail_preview_delete_message));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deleteNotification(position, item);
            }
        });
        confirmDialog.show();
    }

    /**
     * Acts only on email notifications; other types return without doing anything. The content is
     * parsed as a JSON list of Email and only the first element is used, so it must hold at least
     * one email.
     */
    private void deleteNotification(int position, CustomNotification item) {
        if (item == null)
            return;
        Map<String, String> params;
        if (item.getType() == CustomNotification.Type.email) {
            // The loading dialog is shown here and dismissed by either failure callback or at the
            // end of the mail removal task.
            Utils.showDialog(context);
            String content = item.getContent();
            List<Email> emailList = gson.fromJson(content, new TypeToken<List<Email>>() {
            }.getType());
            final Email email = emailList.get(0);
            // Cancels any earlier notification delete still pending so only the latest one reaches
            // its callbacks.
            if (deleteImMsgRequestResult != null) {
                deleteImMsgRequestResult.cancle();
                deleteImMsgRequestResult = null;
            }
            params = new HashMap<String, String>();
            params.put("accountId", DataUtils.getAccount());
            params.put("messageType", item.getType().toString());
            params.put("notificationId", item.getDataId());
            // In experience mode it stops here, before any request is sent.
            if (DataUtils.isExperienceType()) {
                return;
            }
            // Once the server drops the notification, deleteEmail removes the mail itself; the row
            // stays until that also succeeds.
            deleteImMsgRequestResult = HttpRequestProxy.getInstance().request(Object.class,
                    R.string.action_get_notification_del, params, new SubRequestCallback<Object>() {
                        @Override
                        public void success(Object data) {
                            deleteEmail(email, item);
                        }

                        @Override
                        public void responseError(int error, String msg) {
                            Utils.dismissDialog();
                        }

                        @Override
                        public void serverFailure(RetrofitError error) {
                            Utils.dismissDialog();
                        }
                    });
        }
    }

    /**
     * Decides from mailReadStatuses whether the mail was unread, then runs an AsyncTask that asks
     * the server to remove the mail and, on success, updates local storage before the row is
     * dropped on the UI thread. The last status with a matching id wins: Y sets misRead true, N
     * sets it false, and other values leave it unchanged.
     */
    private void deleteEmail(Email email, final CustomNotification item) {
        long id = email.getDataId();
        // If no status matches the email id, misRead stays true. In that case the unread count is
        // not touched.
        misRead = true;
        for (final MailReadStatus mailReadStatus : mailReadStatuses) {
            if (id == mailReadStatus.getEmailId()) {
                String isRead = mailReadStatus.getIsRead();
                if ("Y".equals(isRead)) {
                    misRead = true;
                } else if ("N".equals(isRead)) {
                    misRead = false;
                }
            }
        }

        // Owner id for the mail module; when null the owner parameter is left out of the request.
        Long employeeId = DataUtils.getModuleEmpId(Common.ModuleName.MAIL);
        final Long dataId = email.getDataId();
        Map<String, String> param = new HashMap<String, String>();
        param.put("dataId", String.valueOf(email.getDataId()));
        if (employeeId != null) {
            param.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        }
        deleteMailTask = new AsyncTask<Void, Void, Integer>() {
            // This task's own request handle; it hides the adapter field of the same name, so
            // cancelling here never touches that field.
            RequestResult<?> deleteMailRequestResult;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Utils.showDialog(context);
            }

            // Runs off the UI thread and reads the result code right after the request call
            // returns; it returns 0 unless that code is SUCCESS_OK, in which case it returns the
            // code.
            protected Integer doInBackground(Void... params) {
                if (deleteMailRequestResult != null) {
                    deleteMailRequestResult.cancle();
                    deleteMailRequestResult = null;
                }
                int code = 0;
                Map<String, String> param = new HashMap<String, String>();
                param.put("dataId", String.valueOf(email.getDataId()));
                if (employeeId != null) {
                    param.put("CONSTANT_OWNERID", String.valueOf(employeeId));
                }
                deleteMailRequestResult = HttpRequestProxy.getInstance().request(
                        com.elvania.crm.data.model.Result.class, R.string.act_mail_remove_one_email,
                        param, null, true);
                try {
                    if (deleteMailRequestResult != null) {
                        if (deleteMailRequestResult.getResultCode() == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
                            // code is set before the local writes, so if a database write below
                            // throws, the error is logged and the row is still removed.
                            code = deleteMailRequestResult.getResultCode();
                            // Only a mail known to be unread (misRead false) updates the stored
                            // unread count for its folder.
                            if (!misRead) {
                                // 在本地数据库中更新未读数
                                mailUnreadCountDao.saveOrUpdateOneUnreadCount(employeeId,
                                        email.getFolderId(), true);
                            }

                            // The mail is not deleted locally; both the item and the preview
                            // record move to the DELBOX folder by dataId.
                            mailItemDao.updateFolderId(dataId, MailConstant.MailFolder.DELBOX.getValue());
                            mailPreviewDao.updateFolderId(dataId, MailConstant.MailFolder.DELBOX.getValue());
                        }

                    }
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                }
                return code;
            }

            // Back on the UI thread the dialog is always dismissed, and the row is removed only on
            // the success code.
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                Utils.dismissDialog();
                if (result == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
                    removeItem(item);// 刷新页面 删除该对象
                }
            }

            // On cancel, the pending request is cancelled and the adapter drops its reference to
            // the task.
            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (deleteMailRequestResult != null) {
                    deleteMailRequestResult.cancle();
                    deleteMailRequestResult = null;
                }
                deleteMailTask = null;
            }

        }.execute();
    }

    /**
     * Removes the first entry equal to item and redraws; timestamp marks are not recomputed, so a
     * neighbour of the removed row does not gain a time.
     */
    private void removeItem(CustomNotification item) {
        if (item != null) {
            items.remove(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Tips rows are handed to setWorkreportTipsItem; for the rest the content is parsed by
     * notification type into title, content (a label) and value (the text after the label). Types
     * with no case keep all three empty.
     */
    @Override
    public void setContentView(View convertView, int position, HorizontalScrollView scrollView) {
        super.setContentView(convertView, position, scrollView);
        if (getItemViewType(position) == WORK_REPORT_TIPS) {
            setWorkreportTipsItem(convertView, position, scrollView);
            return;
        }
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        LinearLayout work_report_tips_content_layout = (LinearLayout) convertView
                .findViewById(R.id.work_report_tips_content_layout);
        TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
        ImageView tv_read_spot = (ImageView) convertView.findViewById(R.id.tv_read_spot);
        // Hides the tips block and shows the plain content line, undoing what a reused tips row
        // may have set.
        work_report_tips_content_layout.setVisibility(View.GONE);
        tv_content.setVisibility(View.VISIBLE);
        // Any exception in parsing or in the switch is logged by the catch at the end; since the
        // text views are written only after the switch, a failure there leaves the row's earlier
        // text in place.
        try {
            CustomNotification notification = items.get(position);
            if (notification == null)
                return;
            String title = "";
            String content = "";
            String value = "";
            Alter alter = null;
            String notificationContent = notification.getContent();
            Long createTime = notification.getCreatedTime();
            switch (notification.getType()) {
                case calendar:
                    Schedlue sch = gson.fromJson(notificationContent, Schedlue.class);
                    String flag = sch.getFlag();
                    // An immediate schedule shows its own title and message; any other flag shows
                    // a fixed prompt, with the schedule title as the value after the label.
                    if (!TextUtils.isEmpty(flag) && flag.equals("immediate")) {
                        title = sch.getTitle();
                        content = sch.getMsgContent();
                    } else {
                        title = "请及时处理待办事项";
                        value = sch.getTitle();
                        value = value == null ? "" : value;
                        content = "日程名称：";
                    }
                    break;
                case scheduled:
                    Scheduled scheduled = gson.fromJson(notificationContent, Scheduled.class);
                    title = CustomNotificationManager.getInstance().getScheduledTitle(scheduled);
                    value = scheduled.getName();
                    value = value == null ? "" : value;
                    content = "任务名称：";
                    break;
                case workreport:
                    WorkReport workReport = gson.fromJson(notificationContent, WorkReport.class);
                    // Same read-dot rule as tips rows, but here an unknown type string throws into
                    // the outer catch, so the row's text is not updated.
                    switch (WorkReport.Type.valueOf(workReport.getType())) {
                        case reader:
                            for (WorkReportStatus status : mWorkReportStatuses) {
                                if (status.getId() == workReport.getId()) {
                                    switch (status.getStatus()) {
                                        case 0:
                                            tv_read_spot.setVisibility(View.VISIBLE);
                                            break;
                                        case 1:
                                            tv_read_spot.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            }
                            break;
                        default:
                            tv_read_spot.setVisibility(View.GONE);
                            break;
                    }
                    title = CustomNotificationManager.getInstance().getWorkReportTitle(workReport);
                    value = WorkReportUtil.getWorkTime2(workReport.getReportType(),
                            workReport.getReportStartDate(), workReport.getReportEndDate());
                    value = (value == null ? "" : value);
                    content = "报告时间：";
                    break;
                case mmkt:
                    MicroMarketing leadsMarketing = gson.fromJson(notificationContent,
                            MicroMarketing.class);
                    title = leadsMarketing.getMsgphone();
                    value = leadsMarketing.getDocName();
                    value = (value == null ? "" : value);
                    content = "微营销名称: ";
                    break;
                case contract:
                case contractEnddateMoneyNotify:
                case contractBeforeEnddateNotify:
                case contractRemitNotify:
                case contractBeforePlanDateNotify:
                    Contract contract = gson.fromJson(notificationContent, Contract.class);
                    title = contract.getMsgInfo();
                    value = contract.getConstName();
                    value = (value == null ? "" : value);
                    content = "合同主题：";
                    break;
                case opportunity:
                    Opportunity opportunity = gson.fromJson(notificationContent,
                            Opportunity.class);
                    title = opportunity.getMsgInfo();
                    value = opportunity.getOppoName();
                    value = (value == null ? "" : value);
                    content = "商机名称：";
                    break;
                case leads:
                    Leads leads = gson.fromJson(notificationContent, Leads.class);
                    title = leads.getMsgInfo();
                    value = leads.getLeadsName();
                    value = (value == null ? "" : value);
                    content = "公司名称：";
                    break;
                case customer_pool:
                    CustomerPool customer_pool = gson.fromJson(notificationContent,
                            CustomerPool.class);
                    title = customer_pool.getMsgInfo();
                    value = customer_pool.getCustName();
                    value = (value == null ? "" : value);
                    content = "客户名称：";
                    break;
                case near_customer:
                    com.elvania.crm.data.model.customer.saas.Customer customer = gson.fromJson(
                            notificationContent,
                            com.elvania.crm.data.model.customer.saas.Customer.class);
                    title = "您附近还有" + customer.getNum() + "家客户可拜访";
                    value = customer.getLocationAddress();
                    value = (value == null ? "" : value);
                    content = "当前位置：";
                    break;
                case contacter:
                    Contacter contacter = gson.fromJson(notificationContent, Contacter.class);
                    title = contacter.getMsgInfo();
                    value = contacter.getContactName();
                    value = (value == null ? "" : value);
                    content = "联系人名称：";
                    break;
                case email:
                    List<Email> emails = gson.fromJson(notificationContent,
                            new TypeToken<List<Email>>() {
                            }.getType());
                    Email email = emails.get(0);
                    long id = email.getDataId();
                    // The last read status for this email id decides the dot: Y hides it, N shows
                    // it, and with no match the dot is left as it was.
                    for (final MailReadStatus mailReadStatus : mailReadStatuses) {
                        if (id == mailReadStatus.getEmailId()) {
                            String isRead = mailReadStatus.getIsRead();
                            if ("Y".equals(isRead)) {
                                tv_read_spot.setVisibility(View.GONE);
                            } else if ("N".equals(isRead)) {
                                tv_read_spot.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    title = "邮件主题：".concat(email.getSubject());
                    value = email.getSender();
                    value = (value == null ? "" : value);
                    content = "发件人：";
                    break;
                case examine:
                    Examine examine = gson.fromJson(notificationContent, Examine.class);
                    title = examine.getMsg();
                    value = examine.getDocumentCode();
                    String orderCode = examine.getOrderNo();
                    // Uses the document code when present, else the order number, else an empty
                    // string.
                    value = value == null ? (orderCode == null ? "" : orderCode) : value;
                    content = "单据编号：";
                    break;
                // Each alter case only picks a format string; the sender's name is filled in after
                // the switch.
                case alter_reply:
                    alter = gson.fromJson(notificationContent, Alter.class);
                    title = context.getString(R.string.im_system_alert_dynamic_reply_me);
                    break;
                case alter:
                    alter = gson.fromJson(notificationContent, Alter.class);
                    title = context.getString(R.string.im_system_alert_dynamic_at_me);
                    break;
                case alter_comment:
                    alter = gson.fromJson(notificationContent, Alter.class);
                    title = context.getString(R.string.im_system_alert_dynamic_comment_me);
                    break;
                case alter_dynamic:
                    alter = gson.fromJson(notificationContent, Alter.class);
                    title = context.getString(R.string.im_system_alert_dynamic_new);
                    break;
                case alter_like:
                    alter = gson.fromJson(notificationContent, Alter.class);
                    title = context.getString(R.string.im_system_alert_dynamic_like);
                    break;
                case version_announcement:
                    Announcement announcement = gson.fromJson(notificationContent,
                            Announcement.class);
                    title = "公告";
                    content = announcement.getAnnouncement();
                    break;
            }
            // The title is a format string that takes the sender name. The colour span covers the
            // first userName.length() characters, which lines up with the name only when the
            // format string starts with the placeholder; for a four-character name, characters 0
            // to 3 of the formatted title are coloured.
            if (alter != null) {
                String userName = alter.getFromName();
                SpannableString ss = new SpannableString(String.format(title, userName));
                SpanUtil.setTextColor(ss, 0, userName.length(), context.getResources().getColor(R.color.dark_blue));
                tv_title.setText(ss);
            } else {
                tv_title.setText(title);
            }
            // The null checks let a layout without these views still render the title.
            if (tv_content != null) {
                tv_content.setText(content);
            }
            if (tv_value != null) {
                tv_value.setText(value);
            }

        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Base-class hook for tips rows; the work is done in handleWorkreportTipsView.
     */
    @Override
    protected void setWorkreportTipsItem(View convertView, int position,
            HorizontalScrollView scrollView) {
        handleWorkreportTipsView(convertView, position, scrollView);
    }
}
