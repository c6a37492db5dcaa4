/*
 * Sends, resends or saves a composed mail in the background from the fields in a Bundle, reporting
 * progress through one notification. onPreExecute shows that notification and reads the login
 * code. It cancels the task when there is no network or no code, starting PreLoginActivity in the
 * latter case, and parses attachments and flags from the extras. doInBackground either resends by
 * dataId, or splits attachments into new local files and old server ones, uploads the new files,
 * swaps in the records the server returns and posts the compose request. A draft save also writes
 * a local MailItem. onPostExecute shows the outcome and broadcasts a refresh code.
 */
package com.elvania.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.mail.Email;
import com.elvania.crm.data.model.mail.EmailMsg;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.mail.MailAttachmentInfo;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.mail.MailUnreadCount;
import com.elvania.crm.data.model.mail.Recipient;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.elvania.crm.storage.dao.mail.MailUnreadCountDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.NotificationWithProgressUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.mime.TypedFile;

public class MailSendTask extends AsyncTask<String, Integer, EmailMsg> {

    private Logger                          logger                    = LoggerFactory.getLogger(MailSendTask.class);

    private Context                         context;
    private Bundle                          extras;
    private String                          code;
    private RequestResult<EmailMsg>         emailMsgRequestResult;
    private RequestResult<MailAttachmentInfo> mailAttachmentInfoRequestResult;

    /**
     * Every show, update and cancel in this class uses this id, so they all act on the same
     * notification.
     */
    private final int                       mail_send_id              = 115647;
    /**
     * Assigned by the first showNotification call. cancelNotification and onProgressUpdate use it
     * without a null check, so showNotification must run before them, as onPreExecute ensures.
     */
    private NotificationWithProgressUtils   instance;

    private String                          operation;
    private String                          saveOperation;
    private PrefercesService                preferces;

    private String                          attachmentJson;
    /**
     * Parsed from the "attachments" extra. doInBackground sorts its entries into newAttachments
     * (with a local file path) and oldAttachments (without). uploadAttachment later empties
     * newAttachments and refills it with the server's records.
     */
    private List<MailAttachment>            attachments               = new ArrayList<MailAttachment>();
    private List<MailAttachment>            newAttachments            = new ArrayList<MailAttachment>();
    private List<MailAttachment>            oldAttachments            = new ArrayList<MailAttachment>();
    /**
     * 是否为快速回复
     */
    private boolean                         isQuickReply;
    /**
     * 是否为重发
     */
    private boolean                         isReSend;
    // 重发时Email的id，用于根据id重新发送
    private Long                            dataId;

    private final Gson                      gson;
    /**
     * Passed to ImageUtil.compressImagePixels for attachments whose extension marks them as
     * images.
     */
    private Common.ImageCompressibility compressibility;

    public MailSendTask(Context context, Bundle extras){
        super();
        this.context = context;
        this.extras = extras;
        gson = new Gson();
    }

    @Override
    protected void onPreExecute() {
        // Shown first so that instance exists for the cancelNotification calls below.
        showNotification();
        preferces = MainApplication.getInstance().getPreferces();
        code = preferces.getLogin().getCode();

        if(!PhoneUtils.isNetAvailable()){
            Utils.showToast(R.string.net_connection_unavailable);
            // Flag 0 leaves the notification up with the outbox message, whereas the missing-code
            // case below uses flag 1 to remove it.
            this.cancelNotification(context.getResources().getString(R.string.mail_save_outbox), 0);
            cancel(true);

        }else if(!StringUtils.hasLength(code)){
            Utils.showToast(R.string.status_code_client_error_forbidden);
            this.cancelNotification(context.getResources().getString(R.string.status_code_client_error_forbidden), 1);
            Intent intent = new Intent(context, PreLoginActivity.class);
            intent.putExtra("operation", 1);
            // Starting an activity from a Context that may not be an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("operation", 1);
            context.startActivity(intent);
            cancel(true);
        }

        attachmentJson = extras.getString("attachments");
        // Gson returns null for a null JSON string, so a missing "attachments" extra leaves
        // attachments null; doInBackground and saveDraftsBox both check for that.
        attachments = gson.fromJson(attachmentJson, new TypeToken<List<MailAttachment>>() {
        }.getType());
        compressibility = (Common.ImageCompressibility) extras.getSerializable("compressibility");

        // 编辑、重发或保存草稿时使用
        operation = extras.getString("operation");
        // A missing "dataId" extra yields 0, which getParamsField treats as no dataId.
        saveOperation = extras.getString("saveOperation");
        // 快速回复的标识
        isQuickReply = extras.getBoolean("isQuickReply", false);
        // 重发的标识
        isReSend = extras.getBoolean("isReSend", false);
        // 重发时Email的id，用于根据id重新发送
        dataId = extras.getLong("dataId", 0);
    }

    @Override
    protected EmailMsg doInBackground(String... params) {
        if(null != emailMsgRequestResult){
            emailMsgRequestResult.cancle();
            emailMsgRequestResult = null;
        }
        // A resend only passes the stored mail's dataId and the owner id to the sync-send action;
        // it uploads nothing and saves no draft.
        if (isReSend) {// 重发时需要传另一套参数
            EmailMsg emailResult = null;
            if (emailMsgRequestResult != null) {
                emailMsgRequestResult.cancle();
                emailMsgRequestResult = null;
            }

            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("dataId", String.valueOf(dataId));
            params1.put("CONSTANT_OWNERID", String.valueOf(DataUtils.getUserId()));

            emailMsgRequestResult = HttpRequestProxy.getInstance().request(EmailMsg.class, R.string.act_mail_sync_send_email,
                    params1, null, true);
            try {
                if(emailMsgRequestResult != null) {
                    emailResult = emailMsgRequestResult.getResultData();
                }
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
            return emailResult;
        } else {// 区分这个附件是否是新上传了的
            // A non-null file path marks a local file that still has to be uploaded; entries
            // without one already exist on the server and are passed on as oldAttachsJsonData.
            if(attachments != null && attachments.size() > 0) {
                for(MailAttachment a : attachments){
                    if(a.getFilePath() != null){
                        newAttachments.add(a);
                    }else{
                        oldAttachments.add(a);
                    }
                }
            }

            EmailMsg emailResult = null;
            // With new files, uploadAttachment uploads them and then calls doSendMail itself;
            // otherwise the mail is sent straight away.
            if(newAttachments != null && newAttachments.size() > 0) {
                emailResult = uploadAttachment();
            }else{
                emailResult = doSendMail();
            }
            // The local draft needs the dataId the server returns, so it is written only after a
            // non-null result and only for the save-draft operation.
            if (MailConstant.MailSendOperation.MAIL_OPERATION_SAVE_DRAFT.getValue().equals(saveOperation) && emailResult != null) {
                saveDraftsBox(emailResult.getDataId());
            }
            return emailResult;
        }
    }

    @Override
    protected void onPostExecute(final EmailMsg result) {
        // The bar is forced to 100 because upload progress is never published at 99 or above.
        instance.setProgressBar(100);
        showNotification();

        // A null result, including one left by a caught exception, reports the generic failure
        // text. On retcode 200 the broadcast code is 2 for a draft save, 1 for an edit or resend
        // and 0 otherwise, so listeners can tell the cases apart.
        if(result != null){
            // 添加返回数据处理
            if (result.getRetcode() == 200) {
                logger.info("发送成功");
                if(MailConstant.MailSendOperation.MAIL_OPERATION_SAVE_DRAFT.getValue().equals(saveOperation)) {
                    cancelNotification(context.getResources().getString(
                            R.string.mail_save_draft_success), 2);
                    sendBroadcast(2);
                } else if (MailConstant.MailSendOperation.MAIL_OPERATION_EDIT.getValue().equals(operation)
                        || isReSend) {
                    cancelNotification(context.getResources().getString(R.string.mail_save_success), 2);
                    sendBroadcast(1);
                } else {
                    cancelNotification(context.getResources().getString(R.string.mail_save_success), 2);
                    sendBroadcast(0);
                }
            } else {
                logger.info("发送失败");
                if(MailConstant.MailSendOperation.MAIL_OPERATION_SAVE_DRAFT.getValue().equals(saveOperation)) {
                    cancelNotification(context.getResources().getString(R.string.mail_save_draft_fail), 2);
                } else {
                    cancelNotification(context.getResources().getString(R.string.mail_save_fail), 2);
                }
            }
        }else {
            logger.info("发送失败");
            cancelNotification(context.getResources().getString(R.string.mail_save_fail), 2);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // The bar starts hidden and becomes visible only once upload progress arrives;
        // showNotification re-posts the notification so the new value is displayed.
        instance.setProgressBarVisible(View.VISIBLE);
        instance.setProgressBar(progress[0]);
        showNotification();
    }

    private EmailMsg doSendMail() {
        logger.info("开始保存邮件--------------------");
        long submitBegin = System.currentTimeMillis();
        EmailMsg emailResult = null;
        if (emailMsgRequestResult != null) {
            emailMsgRequestResult.cancle();
            emailMsgRequestResult = null;
        }

        // Any previous request has been cancelled above. The action is the quick-reply one when
        // isQuickReply is set, and the normal compose one otherwise. Exceptions from getResultData
        // are logged and give a null result.
        emailMsgRequestResult = HttpRequestProxy.getInstance().request(EmailMsg.class, isQuickReply ? R.string.act_quick_reply_email : R.string.act_mail_create_compose_normal_email,
                getParamsField(), null, true);
        try {
            if(emailMsgRequestResult != null) {
                emailResult = emailMsgRequestResult.getResultData();
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }

        return emailResult;
    }

    /**
     * Copies the compose fields from the extras into form parameters, adding email only when
     * present and dataId only when non-zero. When called after an upload, newAttachments holds the
     * server's records, so those, not local paths, are serialized. Example: one old attachment and
     * no new files gives an oldAttachsJsonData list with one entry and no newAttachsJsonData key.
     */
    private Map<String, String> getParamsField() {
        Map<String, String> params = new HashMap<String, String>();
        if(null != extras.getString("email")){
            params.put("email", extras.getString("email"));
        }
        params.put("emailId", extras.getString("emailId"));
        if (dataId != 0) {
            params.put("dataId", String.valueOf(dataId));
        }
        params.put("operation", extras.getString("operation"));
        params.put("saveOperation", extras.getString("saveOperation"));
        params.put("emailPriority", extras.getString("emailPriority"));
        params.put("keepAlive", extras.getString("keepAlive"));
        params.put("sentLater", extras.getString("sentLater"));
        params.put("scheduleTime", extras.getString("scheduleTime"));
        params.put("oriDataId", extras.getString("oriDataId"));
        params.put("oriAction", extras.getString("oriAction"));
        params.put("CONSTANT_OWNERID", String.valueOf(DataUtils.getUserId()));
        if(oldAttachments.size() > 0){
            params.put("oldAttachsJsonData", gson.toJson(oldAttachments));
        }
        if(newAttachments.size() > 0){
            params.put("newAttachsJsonData", gson.toJson(newAttachments));
        }
        params.put("editorContent", extras.getString("editorContent"));
        return params;
    }

    /**
     * 批量上传本地附件
     */
    private EmailMsg uploadAttachment() {
        // Collects readable files into a multipart map and uploads them in one request with
        // progress reporting. The mail is sent only if the server returns at least one attachment
        // record; otherwise this returns null and onPostExecute reports failure.
        logger.info("开始上传附件---新附件的个数为：" + newAttachments.size());
        long begin = System.currentTimeMillis();
        Map<String, TypedFile> fileMap = new HashMap<String, TypedFile>();
        for(MailAttachment a : newAttachments){
            String filePath = a.getFilePath();
            if (filePath == null) {
                continue;
            }
            String format = FileUtils.getExtension(filePath);
            // Extensions are matched as whole entries of the fileEndingImage array.
            String[] FileEndingImage = context.getResources().getStringArray(R.array.fileEndingImage);
            List<String> imageEndings = Arrays.asList(FileEndingImage);

            File file;
            // The extension is lower-cased with the default locale before the lookup, so an
            // upper-case extension still matches a lower-case array entry.
            if (format != null && imageEndings.contains(format.toLowerCase(Locale.getDefault()))) {
                // Images go through compression at the chosen compressibility; a null result is
                // dropped by the check below.
                file = ImageUtil.compressImagePixels(filePath, compressibility);
            } else {// 非图片文件直接读取file
                file = new File(filePath);
            }
            if (file != null && file.exists() && file.canRead()) {
                // Keys are "imFile-" plus the file name, so two attachments with the same name
                // share a key and only the later one is uploaded.
                fileMap.put("imFile-" + file.getName(), new TypedFile(file));
            }
        }
        // Cleared before the upload so the list can hold only the records returned by the server.
        newAttachments.clear();

        EmailMsg emailResult = null;
        // When no file was readable, no request is made and null is returned.
        if(fileMap.size() > 0){
            if(null != mailAttachmentInfoRequestResult){
                mailAttachmentInfoRequestResult.cancle();
                mailAttachmentInfoRequestResult = null;
            }
            try {
                mailAttachmentInfoRequestResult = HttpRequestProxy.getInstance().upload(MailAttachmentInfo.class, R.string.act_mail_upload_email_attachment, fileMap, "Email attachment", new ProgressListener() {
                    int lastProgress = 0;
                    @Override
                    public void transferred(long num, long fileSize) {
                        // Progress is num/fileSize as a percentage. It is published only when it
                        // rises, is even and is below 99, which limits notification updates.
                        // Example: 1040 of 2048 bytes gives 50, which is published; a later 51 is
                        // skipped, and 52 is published.
                        int currentProgress = (int) ((float)num / fileSize * 100);
                        if (currentProgress > lastProgress && currentProgress % 2 == 0 && currentProgress < 99) {
                            publishProgress(currentProgress);
                            lastProgress = currentProgress;
                        }
                    }
                }, null, true);

                MailAttachmentInfo info = mailAttachmentInfoRequestResult.getResultData();
                if (info != null) {
                    List<MailAttachment> ms = info.getAtts();
                    if (ms != null && ms.size() > 0) {
                        newAttachments.addAll(ms);
                    }
                }
                // An empty or missing attachment list from the server returns null before any mail
                // is sent.
                if (newAttachments.isEmpty()) {
                    return null;
                }

                long end = System.currentTimeMillis();
                logger.error("发送附件需要的时间：" + (end - begin));
                // doSendMail now serializes the server's attachment records through
                // getParamsField.
                emailResult = doSendMail();
            } catch (Exception e){
                // Any exception here, including one from the upload call, is printed and leaves
                // emailResult null.
                e.printStackTrace();
            }
        }
        return emailResult;
    }
    
    /**
     * The first call creates the notification with the progress bar hidden; later calls reset the
     * message and show it again under the same id.
     */
    public void showNotification() {
        if(instance == null) {
            instance = NotificationWithProgressUtils.getInstance();
            instance.setProgressBarVisible(View.GONE);
            instance.showCommonNotification(mail_send_id, context.getResources().getString(R.string.mail_send_message));
        } else {
            instance.setMessage(context.getResources().getString(R.string.mail_send_message));
            instance.showNotification(mail_send_id);
        }
    }

    /**
     * @param flag
     *            0：修改消息标题，1：取消显示，2.延迟取消显示
     */
    public void cancelNotification(String msg, int flag) {
        // For flag 2 the final message is shown and then cancelled after 1000 ms, so the user
        // briefly sees the outcome; any other flag value does nothing.
        switch (flag) {
            case 0:
                instance.showCommonNotification(mail_send_id, msg);
                break;
            case 1:
                instance.cancleNotification(mail_send_id);
                break;
            case 2:
                instance.showCommonNotification(mail_send_id, msg);
                instance.cancleNotification(mail_send_id, 1000L);
                break;
        }
    }

    /**
     * Writes a local MailItem for the server-assigned dataId under folder id 2, then raises the
     * stored unread count for that same folder id by one, so both ids must change together. Only
     * SQLException is caught; other exceptions leave the method.
     */
    private void saveDraftsBox(Long dataId) {
        try {
            logger.info("保存邮件到草稿箱");
            if(null != dataId) {
                MailItemDaoImpl mailItemDao = (MailItemDaoImpl) DBHelper.getInstance().getDao(MailItem.class);
                MailUnreadCountDaoImpl unreadCountDao = (MailUnreadCountDaoImpl) DBHelper.getInstance()
                        .getDao(MailUnreadCount.class);
                MailItem item = new MailItem();
                item.setDataId(dataId);
                item.setFolderId(2L);
                // The attachment flag comes from the original parsed list, not from the upload
                // result.
                item.setAttach((null != attachments && attachments.size() > 0));

                String emailJsonString = extras.getString("email");
                if (StringUtils.hasLength(emailJsonString)) {
                    Email email = gson.fromJson(emailJsonString, Email.class);
                    if (null != email) {
                        item.setSubject(email.getEmailSubject());
                        List<Recipient> addresses = email.getToAddresses();
                        if (null != addresses && addresses.size() > 0) {
                            // Each recipient contributes its name, or its mail address when the
                            // name is empty, followed by a comma. The trailing comma is then
                            // removed, so recipients named Ann and Bo give "Ann,Bo".
                            StringBuilder sb = new StringBuilder();
                            for (Recipient address : addresses) {
                                if (StringUtils.hasLength(address.getName())) { // 联系人姓名
                                    sb.append(address.getName());
                                } else {
                                    sb.append(address.getMail()); // 邮件地址
                                }
                                sb.append(",");
                            }
                            if (sb.indexOf(",") != -1) {
                                sb.deleteCharAt(sb.lastIndexOf(","));
                            }
                            item.setReceiverName(sb.toString());
                        } else {
                            item.setReceiverName(context.getResources().getString(R.string.mail_no_receiver));
                        }
                    }
                }

                String content = extras.getString("editorContent");
                if (StringUtils.hasLength(content)) {
                    // Html.fromHtml strips the editor's markup so only plain text is stored.
                    item.setContent(Html.fromHtml(content).toString());
                }

                item.setSentDateTime(System.currentTimeMillis());
                item.setRead(false);
                item.setFlag("0");
                item.setUserId(DataUtils.getUserId());
                mailItemDao.updateItem(item);

                // The read and the write use the same user and folder id, so the count becomes the
                // stored value plus one.
                int count = unreadCountDao.getUnreadCount(DataUtils.getUserId(), 2L, true);
                unreadCountDao.savaOrUpdateUnreadCount(DataUtils.getUserId(), 2L, count + 1);
            }
        } catch (SQLException e) {
            logger.error("SQLException" + Utils.getStackTrace(e));
        }
    }

    /**
     * A local broadcast, delivered only to receivers registered with LocalBroadcastManager for
     * this action; the int is the refresh code chosen in onPostExecute.
     */
    private void sendBroadcast(int operation) {
        Intent intent = new Intent("com.elvania.crm.IM_ACTION_REFRESH_DATA");
        intent.putExtra("operation", operation);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Cancels both the upload request and the send request if either is still in flight.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (emailMsgRequestResult != null) {
            emailMsgRequestResult.cancle();
            emailMsgRequestResult = null;
        }
        if (mailAttachmentInfoRequestResult != null) {
            mailAttachmentInfoRequestResult.cancle();
            mailAttachmentInfoRequestResult = null;
        }
    }

}
