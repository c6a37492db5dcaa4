/*
 * Sends or resends a mail for each queued intent on the IntentService worker thread, taking every
 * input from the intent extras. onStart shows a sending notification. onHandleIntent copies the
 * login code, the extras and a JSON attachment list into fields, then detectCanRequest checks
 * network and login before it picks a path. A normal send splits attachments into local files
 * (those with a file path) and stored ones, uploads the local files, then posts the compose
 * request with both lists as JSON; a resend posts only the draft ID. Results are shown through
 * cancelNotification under ID 1003, and successes can send a local refresh broadcast and update
 * the drafts row in the local database.
 */
package com.elvania.crm.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.mail.Email;
import com.elvania.crm.data.model.mail.EmailMsg;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.mail.MailAttachmentInfo;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.mail.Recipient;
import com.elvania.crm.fragment.MailListFragment;
import com.elvania.crm.listener.receiver.NetworkStateReceiver;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.HttpUtil;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.NotificationUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.RequestTaskUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发送邮件的IntentService
 */
public class MailSendService extends IntentService {

    private Logger logger = LoggerFactory.getLogger(MailSendService.class);

    private Long emailAccountId;// 邮箱帐号ID

    /**
     * Filled at the start of each intent, only to read the login code.
     */
    private PrefercesService preferces;

    /**
     * 用于缓存所有附件
     */
    private List<MailAttachment> attachments = new ArrayList<MailAttachment>();
    /**
     * 用于缓存新添加的附件
     */
    private List<MailAttachment> newAttachments = new ArrayList<MailAttachment>();
    /**
     * 用于缓存旧附件
     */
    private List<MailAttachment> oldAttachments = new ArrayList<MailAttachment>();

    /**
     * Raw JSON from the "attachments" extra; onHandleIntent parses it into attachments.
     */
    private String attachmentString;
    /**
     * Taken from the "compressibility" extra and passed to ImageUtil.compressImagePixels for image
     * attachments during upload; it may be null when the extra is absent.
     */
    private Common.ImageCompressibility compressibility;
    /**
     * Read only by the disconnect listener, which shows the offline notice only while this is
     * false.
     */
    private boolean isRequest = false;// 请求状态
    /**
     * The "operation" extra of the current intent; doSendMail compares it with the edit operation
     * to decide whether to broadcast.
     */
    private String operation;
    private String operate;
    /**
     * The "saveOperation" extra; doSendMail compares it with the save-draft value to choose draft
     * or send notices, so it must be non-null once a request completes.
     */
    private String saveOperation;
    /**
     * When true, doSendMail posts to the quick-reply action instead of the normal compose action.
     */
    private boolean isQuickReply;

    public MailSendService() {
        // The string names the worker thread that runs onHandleIntent.
        super("MailSendService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopForeground(false);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        System.out.println("onstart---");
        super.onStart(intent, startId);
        // onStart runs on the main thread each time an intent is queued, so the sending notice
        // appears before the worker reaches the intent; every intent reuses ID 1003, so queued
        // sends share one notification.
        showNotification();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The instance is reused for queued intents, so every field below is reloaded per intent
        // rather than kept from the previous one.
        preferces = MainApplication.getInstance().getPreferces();
        // Read fresh per intent; detectCanRequest treats a null or empty code as logged out.
        code = preferces.getLogin().getCode();
        extras = intent.getExtras();
        attachmentString = extras.getString("attachments");
        Type type = new TypeToken<List<MailAttachment>>() {
        }.getType();
        // Gson returns null for a null string, so attachments is null when the extra is missing;
        // sendNormalMail checks for that.
        attachments = gson.fromJson(attachmentString, type);
        // Both lists are fields and would otherwise still hold entries from the previous intent.
        newAttachments.clear();
        oldAttachments.clear();
        compressibility = (Common.ImageCompressibility) intent.getSerializableExtra("compressibility");
        operation = extras.getString("operation");
        saveOperation = extras.getString("saveOperation");

        isQuickReply = extras.getBoolean("isQuickReply", false);
        detectCanRequest();
    }

    private boolean isReSend;// 是否是重发，false:为正常的发送邮件，true:为重发邮件，重发邮件只做发送操作
    /**
     * Extras of the intent being handled, shared by detectCanRequest, getSendParams, doReSendMail
     * and saveDraftsBox.
     */
    private Bundle extras;

    /**
     * 用来监听网络变化的监听器
     */
    private final NetworkStateReceiver.NetworkStateChangeListener networkStateChangeListener = new NetworkStateReceiver.NetworkStateChangeListener() {
        @Override
        public void disconnected() {
            // Compares operation with the resend value converted to text, so operation must be
            // non-null when this runs; a resend never gets the offline notice from here.
            if (!isRequest && !operation.equals(String.valueOf(MailConstant.MailSendOperation.MAIL_OPERATION_RESEND.getValue()))) {
                cancelNotification(R.string.net_connection_unavailable_save_offline);
            }
        }

        @Override
        public void connected() {

        }
    };

    /**
     * Every intent passes through here. With no network it shows the offline notice and returns
     * without a request. Without a login code it shows the forbidden notice and opens login. Otherwise
     * "isReSend" picks resend or normal send.
     */
    private void detectCanRequest() {
        if (!PhoneUtils.isNetAvailable()) {
            cancelNotification(R.string.net_connection_unavailable_save_offline);
            return;
        }

        if (!StringUtils.hasLength(code)) {
            cancelNotification(R.string.status_code_client_error_forbidden);
            Intent intentLogin = new Intent(MailSendService.this, PreLoginActivity.class);
            intentLogin.putExtra("operation", 1);
            // Needed because the activity is started from a Service context, which has no task of
            // its own.
            intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentLogin);
            return;
        }

        isReSend = extras.getBoolean("isReSend", false);
        if (!isReSend) {
            sendNormalMail();
        } else {
            // 重发邮件
            Object rawId = extras.get("dataId");
            // The draft ID may arrive as a Long or as a digit string: 42L and "42" both give 42,
            // while "-3", "4a" or an empty string match neither case, leave null and end in the
            // failure notice. A digit string beyond the range of a long makes Long.valueOf throw.
            Long dataId = rawId instanceof Long ? (Long) rawId : null;
            if (rawId instanceof String && ((String) rawId).matches("\\d+")) {
                dataId = Long.valueOf((String) rawId);
            }
            if (dataId != null) {
                doReSendMail(dataId);
            } else {
                cancelNotification(R.string.mail_save_fail);
            }
        }

    }

    /**
     * Login code of the current user, set in onHandleIntent.
     */
    private String code;

    /**
     * 发送普通邮件
     */
    private void sendNormalMail() {
        // With no attachments the compose request goes out at once, without an upload.
        if (attachments == null || attachments.size() == 0) {
            doSendMail();
        } else {
            // A file path marks a file picked on the device that must be uploaded first; no path
            // marks an attachment already held by the server, which is passed back unchanged. For
            // example, three attachments with one path give one new and two old, so one file is
            // uploaded and then both lists are sent.
            for (MailAttachment attachment : attachments) {
                if (attachment.getFilePath() != null) {
                    newAttachments.add(attachment);
                } else {
                    oldAttachments.add(attachment);
                }
            }
            if (newAttachments != null && newAttachments.size() != 0) {
                // uploadAttachment calls doSendMail itself once the upload succeeds, so the send
                // waits for the upload.
                uploadAttachment();
            } else {
                doSendMail();
            }
        }
    }

    private String content;
    private String originalContent;// 原文
    private String receipt;// 回执
    private String urgency;// 邮件级别
    private String employeeId;// 员工id
    private String senderName;// 发件人名称
    private String innerReceiver;
    private String receiver;// 收件人
    private String emailAddress;// 电子邮件
    private String subject;// 主题
    private String innerReceiverIds;

    /**
     * 使用post请求将新添加的附件上传到服务器
     */
    private void uploadAttachment() {
        // Sends every new local file as an "imFile" part of one multipart request. newAttachments
        // is then replaced with the descriptors the server returns, so getSendParams sends server
        // entries rather than local paths.
        long start = System.currentTimeMillis();
        // Upload endpoint built from a string resource by Config.getAction.
        String linkMailUpload = Config.getAction(R.string.act_mail_upload_email_attachment);
        logger.debug("link: " + linkMailUpload);
        HttpPost post = new HttpPost(linkMailUpload);
        HttpClient client = HttpUtil.getHttpClient();

        // multipart 分隔符
        String boundary = UUID.randomUUID().toString();
        logger.info("boundary:" + boundary);
        // A random UUID makes it unlikely that the boundary appears inside file bytes; the same
        // string is repeated in the Content-Type header below, and the two must match for the
        // server to split the parts.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, Charset.forName("UTF-8"));
        if (newAttachments != null && newAttachments.size() > 0) {
            for (MailAttachment attachment : newAttachments) {
                String filePath = attachment.getFilePath();
                if (filePath != null) {
                    String fileSuffix = FileUtils.getExtension(filePath);
                    File file;
                    // Arrays.toString joins the resource array into one text such as "[jpg, png]",
                    // and contains then does a substring test, so any suffix that occurs inside
                    // that text counts as an image. The suffix is lower-cased first, so "JPG"
                    // matches too.
                    String imageEndings = Arrays.toString(getResources().getStringArray(R.array.fileEndingImage));
                    if (!(fileSuffix != null && imageEndings.contains(fileSuffix.toLowerCase(Locale.getDefault())))) {
                        // A non-image or a path without a suffix is sent as is.
                        file = new File(filePath);
                    } else {
                        // 压缩图片
                        file = ImageUtil.compressImagePixels(filePath, compressibility);
                        if (file == null) {
                            file = new File(filePath);
                        }
                    }

                    // Files that are missing or unreadable are skipped without notice; a failed
                    // compression falls back to the original file. The request still goes out with the remaining parts.
                    if (file != null && file.exists() && file.canRead()) {
                        // Every file is sent with the same generic binary MIME type, whatever its
                        // real type.
                        FileBody fileBody = new FileBody(file, "binary/octet-stream", "UTF-8");
                        entity.addPart("imFile", fileBody);
                    }
                }
            }
        }
        // Cleared even when no part was added, so after this point the list holds only what the
        // server returns.
        newAttachments.clear();

        post.setEntity(entity);
        HttpUtil.addHeaders(post, false);
        // Set by hand so that the header carries the boundary of this entity.
        post.addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);

        HttpResponse res;
        // doSendMail is reached only when both the request and the JSON parsing succeed. Protocol
        // and I/O failures are logged and show the failure notice.
        try {
            res = client.execute(post);
            String json = HttpUtil.getResponseText(res);
            logger.debug("json: " + json);
            Type type = new TypeToken<Result<MailAttachmentInfo>>() {
            }.getType();
            Result<MailAttachmentInfo> attachmentInfoRes = gson.fromJson(json, type);
            // A null parse result ends the send with the failure notice, and the mail is not
            // posted.
            if (attachmentInfoRes == null) {
                cancelNotification(R.string.mail_save_fail);
                return;
            }
            // Missing data or an empty atts list leaves newAttachments empty, and the mail is
            // still sent with only the old attachments.
            MailAttachmentInfo attachmentInfo = attachmentInfoRes.getData();
            if (attachmentInfo != null) {
                List<MailAttachment> atts = attachmentInfo.getAtts();
                if (atts != null && atts.size() > 0) {
                    newAttachments.addAll(atts);
                }
            }
            long end = System.currentTimeMillis();
            logger.error("发送附件需要的时间：" + (end - start));
            doSendMail();
        } catch (ClientProtocolException e) {
            logger.error(Utils.getStackTrace(e));
            cancelNotification(R.string.mail_save_fail);
        } catch (IOException e) {
            logger.error(Utils.getStackTrace(e));
            cancelNotification(R.string.mail_save_fail);
        }
    }

    /**
     * One Gson instance is shared for parsing the attachment extra and server results and for
     * turning the attachment lists into JSON.
     */
    private final Gson gson = new Gson();

    /**
     * Uploads the same files as uploadAttachment, but picks images by each attachment's own
     * extension field rather than the path suffix, checks the HTTP status, and reads and decodes
     * the response stream itself.
     */
    private void uploadAttachment1() {
        StringBuilder linkMailUpload = new StringBuilder(Config.getAction(R.string.act_mail_upload_email_attachment));
        logger.debug("link: " + linkMailUpload);
        HttpPost post = new HttpPost(linkMailUpload.toString());

        // multipart 分隔符
        String boundary = UUID.randomUUID().toString();
        logger.info("boundary:" + boundary);
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, Charset.forName("UTF-8"));
        if (newAttachments != null && newAttachments.size() > 0) {
            for (MailAttachment attachment : newAttachments) {
                // Attachments with a null or empty path are skipped, and a missing or unreadable
                // file is skipped before any compression is tried.
                if (StringUtils.hasLength(attachment.getFilePath())) {
                    File file = new File(attachment.getFilePath());
                    if (file.exists() && file.canRead()) {
                        FileBody fileBody = null;
                        String attExtension = attachment.getAttExtension();
                        if (StringUtils.hasLength(attExtension)) {
                            // Same joined-array substring test as in uploadAttachment, applied to
                            // the stored extension.
                            boolean isImage = Arrays.toString(getResources().getStringArray(R.array.fileEndingImage)).contains(attExtension.toLowerCase(Locale.getDefault()));
                            if (isImage) {
                                // 压缩图片
                                File cImageFile = ImageUtil.compressImagePixels(attachment.getFilePath(), compressibility);

                                // When compression yields no file, the uncompressed original is
                                // sent instead.
                                if (cImageFile != null) {
                                    fileBody = new FileBody(cImageFile, "binary/octet-stream", "UTF-8");
                                } else {
                                    fileBody = new FileBody(file, "binary/octet-stream", "UTF-8");
                                }
                            } else {
                                fileBody = new FileBody(file, "binary/octet-stream", "UTF-8");
                            }
                        } else {
                            fileBody = new FileBody(file, "binary/octet-stream", "UTF-8");
                        }
                        entity.addPart("imFile", fileBody);
                    }
                }
            }
        }
        newAttachments.clear();

        post.setEntity(entity);
        HttpUtil.addHeaders(post, false);
        post.addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);

        StringBuffer sb = new StringBuffer();
        HttpClient httpClient = HttpUtil.getHttpClient();
        InputStream bis = null;
        BufferedReader breader = null;
        HttpEntity httpEntity = null;
        try {
            HttpResponse resp = httpClient.execute(post);
            int status = resp.getStatusLine().getStatusCode();
            // Released in the finally below, whatever the status.
            httpEntity = resp.getEntity();
            // Any status other than 200 ends in the failure notice without reading the body.
            if (HttpStatus.SC_OK == status) {

                // The body is wrapped in a GZIP or Inflater stream to match Content-Encoding; any
                // other or missing encoding is read raw.
                Header encoding = resp.getFirstHeader("Content-Encoding");
                if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
                    bis = new GZIPInputStream(httpEntity.getContent());
                } else if (encoding != null && "deflate".equalsIgnoreCase(encoding.getValue())) {
                    bis = new InflaterInputStream(httpEntity.getContent());
                } else {
                    bis = httpEntity.getContent();
                }
                // readLine drops line breaks, so a JSON body split over lines is joined without
                // them, which leaves the JSON valid.
                breader = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
                String output = null;
                while ((output = breader.readLine()) != null) {
                    sb.append(output);
                }
                httpEntity.consumeContent();
                Type type = new TypeToken<Result<MailAttachmentInfo>>() {
                }.getType();
                Result<MailAttachmentInfo> attachmentInfoRes = gson.fromJson(sb.toString(), type);
                // A null parse result throws here, and the catch below turns that into the failure
                // notice.
                MailAttachmentInfo attachmentInfo = attachmentInfoRes.getData();
                if (attachmentInfo != null) {
                    List<MailAttachment> atts = attachmentInfo.getAtts();
                    if (atts != null && atts.size() != 0) {
                        newAttachments.addAll(atts);
                    }
                }
                doSendMail();
            } else {
                cancelNotification(R.string.mail_save_fail);
            }
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
            cancelNotification(R.string.mail_save_fail);
        } finally {
            // Reader, stream and entity are closed in separate try blocks so that an error closing
            // one does not skip the others.
            if (breader != null) {
                try {
                    breader.close();
                } catch (Exception e) {
                    logger.error("getString() reader close: " + Utils.getStackTrace(e));
                }

            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    logger.error("getString() stream close: " + Utils.getStackTrace(e));
                }

            }
            if (httpEntity != null) {
                try {
                    httpEntity.consumeContent();
                } catch (Exception e) {
                    logger.error("getString() entity consume: " + Utils.getStackTrace(e));
                }
            }
        }
    }

    /**
     * 执行发送邮件
     */
    private void doSendMail() {
        logger.info("开始保存邮件--------------------");
        // Start time used only for the elapsed time logged in doFinal.
        final long start = System.currentTimeMillis();
        List<NameValuePair> pairs = getSendParams();
        // A quick reply posts to its own action resource; every other send uses the normal compose
        // action.
        int id = isQuickReply ? R.string.act_quick_reply_email : R.string.act_mail_create_compose_normal_email;
        // The task is given the pairs; its doFinal override handles the parsed EmailMsg and
        // doReset shows the failure notice.
        new RequestTaskUtil<EmailMsg>(EmailMsg.class, this, id) {

            @Override
            public void doFinal(EmailMsg result) {
                try {
                    long end = System.currentTimeMillis();
                    logger.error("保存邮件需要的时间：" + (end - start));
                    // A retcode of 200 means success; a null result throws here and the catch
                    // shows the failure notice.
                    if (result.getRetcode() == 200) {
                        if (saveOperation.equals(MailConstant.MailSendOperation.MAIL_OPERATION_SAVE_DRAFT.getValue())) {
                            cancelNotification(R.string.mail_save_draft_success);
                            // The local drafts row is written before broadcast 2, so a list
                            // refreshed by the broadcast can read the updated row.
                            saveDraftsBox();
                            sendBroadcast(2);
                        } else {
                            cancelNotification(R.string.mail_save_success);
                            // After a successful send, only the edit operation triggers a refresh
                            // broadcast.
                            if (MailConstant.MailSendOperation.MAIL_OPERATION_EDIT.getValue().equals(operation)) {
                                sendBroadcast(1);
                            }
                        }
                    } else {
                        // Failures show a draft-specific notice when a draft was being saved and
                        // the general one otherwise.
                        if (saveOperation.equals(MailConstant.MailSendOperation.MAIL_OPERATION_SAVE_DRAFT.getValue())) {
                            cancelNotification(R.string.mail_save_draft_fail);
                        } else {
                            cancelNotification(R.string.mail_save_fail);
                        }
                    }
                } catch (Exception e) {
                    logger.error("exception=" + Utils.getStackTrace(e));
                    cancelNotification(R.string.mail_save_fail);
                }

            }

            @Override
            protected void doReset() {
                cancelNotification(R.string.mail_save_fail);
            }

        }.exec(pairs);
    }

    /**
     * 获取发送邮件的参数
     *
     * @return
     */
    private List<NameValuePair> getSendParams() {
        // Values are copied from the extras as strings, so an absent extra gives a pair with a
        // null value; "email" is the only key that is left out when absent.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (extras.getString("email") != null) {
            pairs.add(new BasicNameValuePair("email", extras.getString("email")));
        }
        pairs.add(new BasicNameValuePair("emailId", extras.getString("emailId")));
        // Read with getString, so a draft ID stored as a Long is not sent here, even though
        // detectCanRequest accepts one.
        pairs.add(new BasicNameValuePair("dataId", extras.getString("dataId")));// 草稿ID
        pairs.add(new BasicNameValuePair("operation", extras.getString("operation")));
        pairs.add(new BasicNameValuePair("saveOperation", extras.getString("saveOperation")));// 操作类型，保存草稿还是发送邮件
        pairs.add(new BasicNameValuePair("emailPriority", extras.getString("emailPriority")));// 优先级
        pairs.add(new BasicNameValuePair("keepAlive", extras.getString("keepAlive")));
        pairs.add(new BasicNameValuePair("sentLater", extras.getString("sentLater")));
        pairs.add(new BasicNameValuePair("scheduleTime", extras.getString("scheduleTime")));// 发送时间
        pairs.add(new BasicNameValuePair("oriDataId", extras.getString("oriDataId")));
        pairs.add(new BasicNameValuePair("oriAction", extras.getString("oriAction")));
        pairs.add(new BasicNameValuePair("CONSTANT_OWNERID", extras.getString("CONSTANT_OWNERID")));

        // Old entries are the attachments that had no file path; new entries are the server
        // descriptors set by uploadAttachment. Each key is added only when its list is non-empty.
        if (oldAttachments.size() > 0) {
            pairs.add(new BasicNameValuePair("oldAttachsJsonData", gson.toJson(oldAttachments)));
        }
        if (newAttachments.size() > 0) {
            pairs.add(new BasicNameValuePair("newAttachsJsonData", gson.toJson(newAttachments)));
        }
        pairs.add(new BasicNameValuePair("editorContent", extras.getString("editorContent")));
        return pairs;

    }

    /**
     * 重发邮件
     */
    private void doReSendMail(Long dataId) {
        logger.info("开始发送邮件--------------------");
        // A resend posts only the draft ID and owner: no upload, no attachments and no mail
        // fields.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("dataId", String.valueOf(dataId)));// 草稿ID
        pairs.add(new BasicNameValuePair("CONSTANT_OWNERID", extras.getString("CONSTANT_OWNERID")));
        new RequestTaskUtil<EmailMsg>(EmailMsg.class, MailSendService.this, R.string.act_mail_sync_send_email) {

            @Override
            public void doFinal(EmailMsg result) {
                try {
                    if (result.getRetcode() == 200) {

                        cancelNotification(R.string.mail_save_success);

                        // Success always broadcasts 1 here, whatever the operation.
                        sendBroadcast(1);
                    } else {

                        cancelNotification(R.string.mail_save_fail);
                    }
                } catch (Exception e) {
                    logger.error("exception=" + Utils.getStackTrace(e));
                    cancelNotification(R.string.mail_save_fail);
                }

            }

            @Override
            protected void doReset() {
                cancelNotification(R.string.mail_save_fail);
            }

        }.exec(pairs);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process get it. The parameter
     * shadows the operation field; callers pass 1 after a successful send or resend and 2 after a
     * draft save.
     */
    private void sendBroadcast(int operation) {
        Intent intent = new Intent("com.elvania.crm.IM_ACTION_REFRESH_DATA");
        intent.putExtra("operation", operation);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 显示通知
     */
    public void showNotification() {
        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1003, new Intent(this, MailListFragment.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Send the notification.
        NotificationUtils.getInstance().setContentIntent(contentIntent).showSendingNotification(1003, getText(R.string.mail_send_message));
    }

    /**
     * 显示通知信息，600毫秒后取消
     *
     * @param message 通知信息
     */
    public void cancelNotification(int message) {
        // Shows the result under ID 1003, replacing the sending notice, then sleeps 600 ms on the
        // calling thread before removing it. On the worker thread this also delays the next queued
        // intent by 600 ms.
        try {
            NotificationUtils.getInstance().showCommonNotification(1003, getText(message));
            Thread.sleep(600);

            NotificationUtils.getInstance().cancleNotification(1003);

        } catch (InterruptedException e) {
            // If the sleep is interrupted, the cancel call is skipped and the result notice stays
            // visible.
            logger.error("cancelNotification-InterruptedException: " + Utils.getStackTrace(e));
        }

    }

    /**
     * Fetched from DBHelper each time saveDraftsBox finds a draft ID.
     */
    private MailItemDaoImpl mailItemDao;

    /**
     * 保存邮件到草稿箱
     */
    private void saveDraftsBox() {
        // Called only after a successful draft save. Nothing is written when the "dataId" extra is
        // null or empty.
        try {
            logger.info("保存邮件到草稿箱");
            String dataId = extras.getString("dataId");
            if (StringUtils.hasLength(dataId)) {
                mailItemDao = (MailItemDaoImpl) DBHelper.getInstance().getDao(MailItem.class);
                MailItem mailItem = new MailItem();
                // A non-numeric dataId throws here; only SQLException is caught in this method, so
                // the error reaches the handler in doFinal, which shows the failure notice.
                mailItem.setDataId(Long.valueOf(dataId));
                mailItem.setFolderId(2L);// 草稿箱文件夹ID固定为2
                // Set from the full attachments list, so old attachments count as well as new
                // ones.
                mailItem.setAttach((attachments != null && attachments.size() > 0));// 是否含有附件
                String email = extras.getString("email");
                if (StringUtils.hasLength(email)) {
                    // The "email" extra holds the mail as JSON; a null parse result leaves the
                    // subject and receiver fields unset.
                    Email emailObj = gson.fromJson(email, Email.class);
                    if (emailObj != null) {
                        mailItem.setSubject(emailObj.getEmailSubject());
                        List<Recipient> toAddresses = emailObj.getToAddresses();
                        if (toAddresses != null && toAddresses.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            // Each recipient adds "name<mail>," and the final comma is removed
                            // after the loop, so two recipients N1/M1 and N2/M2 give
                            // "N1<M1>,N2<M2>". A null name or address appears as the text "null".
                            for (Recipient treceipient : toAddresses) {
                                sb.append(treceipient.getName());
                                sb.append("<");
                                sb.append(treceipient.getMail());
                                sb.append(">");
                                sb.append(",");
                            }
                            // A non-empty recipient list always adds a comma, so this check passes
                            // whenever the loop ran.
                            int lastIndex = sb.indexOf(",");
                            if (lastIndex != -1) {
                                sb.deleteCharAt(sb.lastIndexOf(","));
                            }
                            mailItem.setReceiverName(sb.toString());
                        } else {
                            // Placeholder text stored when the mail has no recipients.
                            mailItem.setReceiverName("(收件人未填写)");
                        }
                    }
                }

                String content = extras.getString("editorContent");
                if (StringUtils.hasLength(content)) {
                    // Html.fromHtml drops the markup, so the stored content is plain text.
                    mailItem.setContent(Html.fromHtml(content).toString());
                }

                // Save time stands in as the sent time of the draft row.
                mailItem.setSentDateTime(System.currentTimeMillis());
                mailItem.setRead(true);// 草稿箱里的邮件设置为已读
                mailItemDao.updateItem(mailItem);
            }
        } catch (SQLException e) {
            logger.error("SQLException" + Utils.getStackTrace(e));
        }

    }

}
