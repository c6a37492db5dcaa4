/*
 * Sends a feed post, a work-report read receipt or reply, or a comment from an IntentService
 * worker thread, with a progress notification and local database updates. initData reads the
 * intent, resets the per-send buffers and files the request under a millisecond key in
 * dynamicDataMap and commentMap. checkoutSend then checks network, login and upload token, and
 * upLoad uploads any attachments before posting form fields to the server. upLoad fills
 * comma-joined StringBuffers that the param builders read afterwards, so uploading must finish
 * before any params are built. Results and failure codes go through mHandler, whose thread shows
 * toasts, updates the notification, writes rows via DynamicUtil and sends local broadcasts.
 */
package com.elvania.crm.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.netease.notification.FileUploaded;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.IDbListener;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.dynamic.Comment;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.data.model.dynamic.DynamicContent;
import com.elvania.crm.data.model.dynamic.DynamicServiceBase;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.result.customer.CommentResult;
import com.elvania.crm.data.result.customer.ReleaseResult;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.NotificationWithProgressUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.dynamic.DynamicUtil;
import com.elvania.crm.util.qiniu.QiniuUploadUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发送动态Service
 *
 */
public class WorkReportService extends IntentService implements IDbListener {
    /**
     * 处理接口多次调用
     */
    private static Map<String, String> map;
    /**
     * Result codes of checkoutSend. Every code except SUCCESS is sent to mHandler as a message
     * "what", so these values must stay distinct from the HANDLE_WHAT_* codes.
     */
    private static final int CHECKOUT_SEND_SUCCESS = 20000;
    private static final int CHECKOUT_SEND_NOT_NETWORK = 20001;
    private static final int CHECKOUT_SEND_NOT_LOGIN_CODE = 20002;
    private static final int CHECKOUT_SEND_NOT_TOKEN = 20003;
    /**
     * HANDLE_WHAT_SHOW_NOTIF carries the request key in Message.obj. HANDLE_WHAT_UPDATE_PROGRESS
     * has no case in mHandler.
     */
    private static final int HANDLE_WHAT_SHOW_NOTIF = 100001;
    private static final int HANDLE_WHAT_UPDATE_PROGRESS = 100002;
    /**
     * Intent extra keys read by initData. The bundle under SEND_DYNAMIC_BUNDLE holds either the
     * Dynamic, under its lowercase simple class name, or a "comment" entry. It may also hold
     * "topBarName" and "compressibility".
     */
    public static final String SEND_DYNAMIC_BUNDLE = "send_Dynamic_bundle";
    public static final String SEND_DYNAMIC_TYPE = "Send_Dynamic_Type";
    public static final String SEND_DYNAMIC_ID = "Send_Dynamic_Id";
    public static final String SEND_DYNAMIC_GROUP_TYPE = "Send_Dynamic_group_type";
    public static final String SEND_DYNAMIC_SHOW_ERROR = "send_dynamic_show_error";
    public static final String SEND_DYNAMIC_ADD_FIRST_DATE = "send_dynamic_add_first_date";
    public static final int ATTACH_TYPE_IMAGE = 0;
    public static final int ATTACH_TYPE_FILE = 1;
    /**
     * Set only when the intent carries no Dynamic, so it is null for feed and work-report sends.
     */
    private Comment comment;
    private Context context;
    /**
     * Chooses the endpoint, params and local list. 21 posts a work-report read, 22 a work-report
     * reply, and the remaining types a feed post or comment.
     */
    int dynamicType;
    private List<MailAttachment> attachments;
    /**
     * Comma-separated upload results that upLoad appends to and the param builders read. initData
     * recreates all of them empty for each intent, so values from a previous send are not carried
     * over.
     */
    private StringBuffer imageUrls;
    private StringBuffer fileUrls;
    private StringBuffer fileKeyList;
    private StringBuffer itemTypeList;

    private StringBuffer imageNameList;
    private StringBuffer imageSizeList;
    private StringBuffer fileNameList;
    private StringBuffer fileSizeList;
    private Bundle extras;
    /**
     * Filled by checkoutSend. A null token stops the send before any upload.
     */
    private String token;
    private Long dbid;

    /** 上传到qiniu的文件类型 */
    private String fileAccessType = "open";
    private String itemType = "Dynamic";
    /** 是否显示错误提示 */
    private boolean isShowError = true;
    /**
     * Passed to the upload call as its last argument. initData sets it to false only for type 21.
     */
    private boolean isUploadLog = true;

    private String topBarName;
    private String fileKey = null;
    /** 上传到qiniu的文件大小上限 */
    private long LAGEST_SIZE = 50 * 1024 * 1024;
    private Gson gson;

    private volatile boolean hasError = false;
    /**
     * Read from the bundle and passed to ImageUtil for both compression and size decoding, so a
     * null value reaches those calls unchanged.
     */
    private Common.ImageCompressibility compressibility;
    private Logger logger = LoggerFactory.getLogger(WorkReportService.class);
    private volatile int progress;
    private volatile long transferedSize;
    /**
     * Fetched lazily by showNotification. cancelNotification and onDealResult use it without a
     * null check. That works because HANDLE_WHAT_SHOW_NOTIF is queued on mHandler before any
     * result or failure message for the same send.
     */
    private NotificationWithProgressUtils instanceNotification;
    /**
     * From SEND_DYNAMIC_ADD_FIRST_DATE. When true and a Dynamic is present, the list gets a
     * DYNAMIC_ADD broadcast before the send starts.
     */
    private boolean isFlag;
    private volatile int uploadedCount = 0;
    private volatile long tmpTotalSize = 0;
    private int totalSize;

    private String actionContent;

    /**
     * Timestamps in seconds, one per handled intent, used only for the debug log in
     * onHandleIntent.
     */
    private List<Long> testSize = new ArrayList<Long>();

    /**
     * Key of the request currently being handled: the millisecond time at which initData ran.
     */
    private Long dynamicKeyMap;

    private static ExecutorService executorService;

    private static ThreadPoolExecutor executor;

    /**
     * Per-send state keyed by request key, guarded by synchronizing on the map itself. Read
     * through getDynamicService and the getters below it.
     */
    private HashMap<Long, DynamicServiceBase> dynamicDataMap = new HashMap<Long, DynamicServiceBase>();

    /**
     * Holds the comment for each request key, or null for dynamic sends. onDealResult reads it
     * back for addComment.
     */
    private Map<Long, Comment> commentMap = Collections.synchronizedMap(new HashMap<Long, Comment>());

    public WorkReportService() {
        // Name of the worker thread that IntentService uses for onHandleIntent.
        super("SendDynamicService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        testSize.add(System.currentTimeMillis() / 1000);
        logger.debug("service==size======" + testSize.size() + "*****" + testSize.get(testSize.size() - 1));

        // 获取数据
        initData(intent);
        // Copies the key into a final local so runnables posted later act on this send's entry
        // even after dynamicKeyMap changes.
        final Long keyMaps = dynamicKeyMap;
        final Dynamic dynamic = getDynamic(keyMaps);
        // 如果需要发送广播，发送广播通知动态列表更新
        if (dynamic != null && isFlag) {
            sendBroadcast(keyMaps);
        }

        // Blocks on the worker thread. The notification message is posted first, so every later
        // message for this send finds the notification set up.
        int checkoutSendCode = checkoutSend(context, keyMaps);
        // 判断是否检查成功
        if (checkoutSendCode == CHECKOUT_SEND_SUCCESS) {
            // Uploading and posting run here on the worker thread. The result is handed to
            // mHandler because onDealResult touches the notification and shows toasts.
            final Result<?> result = upLoad(keyMaps);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    onDealResult(result, keyMaps);
                }
            });
        } else {
            // The failure code itself is the message "what". doReset has already marked the
            // dynamic failed inside checkoutSend.
            mHandler.sendEmptyMessage(checkoutSendCode);
        }
    }

    /**
     * 获取数据 (这里区分动态和评论，有一个是动态，有一个是评论为空)
     * 
     * @param intent
     *            调用方法传递的intent源
     */
    private void initData(Intent intent) {
        // The bundle is required. Without it, reading the Dynamic from it below throws.
        Bundle bundle = intent.getBundleExtra(SEND_DYNAMIC_BUNDLE);
        dynamicType = intent.getIntExtra(SEND_DYNAMIC_TYPE, 0);
        // Defaults to 0 when absent. Later it is the list or group id used by saveDynamicByType
        // for types 8 and 18 to 22.
        Long id = intent.getLongExtra(SEND_DYNAMIC_ID, 0);
        isShowError = intent.getBooleanExtra(SEND_DYNAMIC_SHOW_ERROR, true);
        // For example, a class named Dynamic is looked up under the key "dynamic".
        Dynamic dynamic = (Dynamic) bundle.getSerializable(Dynamic.class.getSimpleName().toLowerCase());
        context = getBaseContext();
        isFlag = intent.getBooleanExtra(SEND_DYNAMIC_ADD_FIRST_DATE, false);
        // 发送到小组里面，要传小组数据
        int itemTypeValue = intent.getIntExtra(SEND_DYNAMIC_GROUP_TYPE, Common.ItemTypeEnum.Dynamic.getValue());
        extras = bundle;
        topBarName = extras.getString("topBarName");
        // No Dynamic means this is a comment send. actionContent also becomes the key of the
        // static map cleared at the end of upLoad.
        if (dynamic == null) {
            comment = (Comment) extras.getSerializable("comment");
            actionContent = Config.getAction(R.string.action_customer_feed_addGroupComments);
        } else {
            actionContent = Config.getAction(R.string.action_customer_feed);
        }
        compressibility = (Common.ImageCompressibility) extras.getSerializable("compressibility");

        // All buffers are rebuilt here, so nothing from the previous intent reaches the params of
        // this one.
        gson = new Gson();
        attachments = new ArrayList<MailAttachment>();
        imageUrls = new StringBuffer();
        fileUrls = new StringBuffer();
        fileKeyList = new StringBuffer();
        itemTypeList = new StringBuffer();
        imageNameList = new StringBuffer();
        imageSizeList = new StringBuffer();
        fileNameList = new StringBuffer();
        fileSizeList = new StringBuffer();
        DynamicServiceBase dynamicBase = new DynamicServiceBase(dynamic, dynamicType, id, itemTypeValue);
        // The new key is stored in both maps before any other step uses it.
        dynamicKeyMap = System.currentTimeMillis();
        synchronized (dynamicDataMap) {
            dynamicDataMap.put(dynamicKeyMap, dynamicBase);
        }
        commentMap.put(dynamicKeyMap, comment);

        // Example: type 21 gives itemType "Workreport" without an upload log. Types 22 and 23 give
        // "Workreport" with a log. Any other type gives "Dynamic" with a log.
        switch (dynamicType) {
        case 21:
            itemType = "Workreport";
            isUploadLog = false;
            break;
        case 22:
        case 23:
            itemType = "Workreport";
            isUploadLog = true;
            break;
        default:
            itemType = "Dynamic";
            isUploadLog = true;
            break;
        }
    }

    /**
     * 检查权限
     */
    public int checkoutSend(Context context, Long keyMap) {
        // Queued, not run here. The handler thread shows the notification and sets progress 0
        // before handling any later message for this key.
        mHandler.sendMessage(mHandler.obtainMessage(HANDLE_WHAT_SHOW_NOTIF, keyMap));
        // 1、检查网络
        if (!PhoneUtils.isNetAvailable()) {
            doReset(keyMap);
            return CHECKOUT_SEND_NOT_NETWORK;
        }
        // 2、检查是否登录
        if (!StringUtils.hasLength(MainApplication.getInstance().getPreferces().getLogin().getCode())) {
            doReset(keyMap);
            if (null != context) {
                Intent intent = new Intent(context, PreLoginActivity.class);
                intent.putExtra("operation", 1);
                // Needed because the context passed in from onHandleIntent is the base context,
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // checkoutSend is public and accepts any context, so finish only applies when the
                // caller passes an Activity.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
            return CHECKOUT_SEND_NOT_LOGIN_CODE;
        }
        // 3、检查上传token
        dbid = MainApplication.getInstance().getPreferces().getTenant().getDbid();
        // 获取token
        token = QiniuUploadUtils.getLocalUploadToken();
        if (token == null) {
            doReset(keyMap);
            return CHECKOUT_SEND_NOT_TOKEN;
        }
        return CHECKOUT_SEND_SUCCESS;
    }

    /**
     * 执行上传操作
     */
    public Result<?> upLoad(Long keyMap) {
        // Null result is reported by onDealResult as a connection error. Every early return below
        // yields null.
        Result<?> result = null;
        try {
            List<ContentFile> list = null;
            // Attachments come from the Dynamic when one exists. Otherwise they come from the
            // comment, which must then be non-null.
            if (getDynamic(keyMap) != null) {
                list = getDynamic(keyMap).getContent().getFileList();
            } else {
                list = comment.getContent().getFileList();
            }
            List<FileUpload> fileList = new ArrayList<FileUpload>();
            RequestResult requestResult = null;
            if (list != null) {
                for (ContentFile attachment : list) {
                    // Example: a 60 MB file (62,914,560 bytes) exceeds 52,428,800. The too-large
                    // toast is queued, then null is returned. onHandleIntent then queues
                    // onDealResult(null), which replaces the notification text with the connection
                    // error and marks the dynamic failed.
                    if (Long.valueOf(attachment.getFileLength()) > LAGEST_SIZE) {
                        // 文件过大弹窗提示
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cancelNotification(context.getResources().getString(R.string.file_too_larger), 0);
                                Utils.showToast(R.string.file_too_larger);
                            }
                        });
                        return result;
                    }
                    FileUpload fileUpload = new FileUpload();
                    String imagePath = attachment.getImageUrl();
                    File file = null;
                    // A non-empty image URL marks an image. The compressed copy is uploaded, and
                    // its MIME type, width and height come from decoding that file.
                    if (!TextUtils.isEmpty(imagePath)) {// 是图片类型
                        fileUpload.setIsImageType(true);
                        file = ImageUtil.compressImagePixels(imagePath, compressibility);
                        fileUpload.setIsImageType(true);
                        BitmapFactory.Options options = ImageUtil.getImageOptions(file.getPath(), compressibility);
                        fileUpload.setMime(options.outMimeType);
                        fileUpload.setWidth(options.outWidth);
                        fileUpload.setHeight(options.outHeight);
                    } else {
                        // Non-image attachments are uploaded from their file URL as is, with the
                        // MIME type taken from the file.
                        String path = attachment.getFileUrl();
                        fileUpload.setIsImageType(false);
                        file = new File(path);
                        fileUpload.setMime(FileUtils.getMimeType(file));
                    }
                    fileUpload.setFileAccessType(fileAccessType);
                    fileUpload.setItemType(itemType);
                    fileUpload.setFile(file);
                    fileList.add(fileUpload);
                }

                // The upload call is skipped when there is no attachment. The buffers then stay
                // empty and the param builders leave out the url fields.
                if (fileList.size() > 0) {
                    RequestResult<List<FileUploaded>> qiniuResult = HttpRequestProxy.getInstance().upload(fileList,
                            new ProgressListener() {
                                int lastPercent = 0;

                                @Override
                                public void transferred(long transferedBytes, long totalBytes) {
                                    // Example: 3,000 of 10,000 bytes gives 30, which is reported
                                    // if above the last value. 31 is skipped as odd. 99 and above
                                    // are never reported, so the bar stops at 98 until
                                    // onDealResult sets 100.
                                    int percent = (int) ((float) transferedBytes / totalBytes * 100);
                                    if (percent > lastPercent && percent % 2 == 0) {
                                        if (percent < 99) {
                                            lastPercent = percent;
                                            publishProgress(lastPercent, keyMap);
                                        }
                                    }
                                }
                            }, null, isUploadLog);
                    // Any non-OK upload result ends the send with null, so the server request
                    // below is never made.
                    if (null != qiniuResult
                            && Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(qiniuResult.getResultCode()))) {
                        List<FileUploaded> fileUploads = qiniuResult.getResultData();
                        // 1-based counter, used only to detect the last uploaded file, where
                        // trailing commas are stripped.
                        int i = 1;
                        for (FileUploaded u : fileUploads) {
                            fileKeyList.append(u.getKey()).append(",");
                            itemTypeList.append(u.getItemType()).append(",");
                            // For type 21 every upload goes into the file lists. For other types
                            // the server's fileType "image" decides between the image and file
                            // lists.
                            if (21 == dynamicType) {
                                fileNameList.append(u.getName()).append(",");
                                fileSizeList.append(u.getSize()).append(",");
                                fileUrls.append(u.getUrl()).append(",");
                            } else {
                                if ("image".equals(u.getFileType())) {
                                    imageNameList.append(u.getName()).append(",");
                                    imageSizeList.append(u.getSize()).append(",");
                                    imageUrls.append(u.getUrl()).append(",");
                                } else {
                                    fileNameList.append(u.getName()).append(",");
                                    fileSizeList.append(u.getSize()).append(",");
                                    fileUrls.append(u.getUrl()).append(",");
                                }
                            }
                            // On the last item one trailing comma is removed. Example: one image
                            // and one file give "u1," and "u2,", which become "u1" and "u2". If a
                            // group received nothing, lastIndexOf returns -1 and deleteCharAt
                            // throws. The empty catch then leaves that group's buffers empty.
                            if (i == fileUploads.size()) {
                                fileKeyList.deleteCharAt(fileKeyList.lastIndexOf(","));
                                itemTypeList.deleteCharAt(itemTypeList.lastIndexOf(","));
                                try {
                                    imageNameList.deleteCharAt(imageNameList.lastIndexOf(","));
                                    imageSizeList.deleteCharAt(imageSizeList.lastIndexOf(","));
                                    imageUrls.deleteCharAt(imageUrls.lastIndexOf(","));
                                } catch (Exception e) {
                                }
                                try {
                                    fileNameList.deleteCharAt(fileNameList.lastIndexOf(","));
                                    fileSizeList.deleteCharAt(fileSizeList.lastIndexOf(","));
                                    fileUrls.deleteCharAt(fileUrls.lastIndexOf(","));
                                } catch (Exception e) {
                                }
                            }
                            i++;
                        }
                    } else {
                        return null;
                    }
                }
            }
            // Types 21 and 22 read the Dynamic without a null check, so they require one. Type 23
            // falls to the default branch like feed posts.
            switch (dynamicType) {
            case 21:
                requestResult = HttpRequestProxy.getInstance().request(ReleaseResult.class,
                        R.string.action_work_report_read, getWorkReportParams(getDynamic(keyMap)), null, true);
                break;
            case 22:
                requestResult = HttpRequestProxy.getInstance().request(ReleaseResult.class,
                        R.string.action_customer_feed, getReplyWorkReportParams(getDynamic(keyMap), keyMap), null, true);
                break;
            default:
                // The result type follows the payload: ReleaseResult for a Dynamic, CommentResult
                // for a comment. onDealResult casts to these. getCommentParamsField returns null
                // params for empty comment text.
                requestResult = HttpRequestProxy.getInstance().request(
                        (Type) (getDynamic(keyMap) != null ? ReleaseResult.class : CommentResult.class),
                        (getDynamic(keyMap) != null ? R.string.action_customer_feed
                                : R.string.action_customer_feed_addGroupComments),
                        getDynamic(keyMap) != null ? getReleaseParamsField(getDynamic(keyMap), keyMap)
                                : getCommentParamsField(comment), (SubRequestCallback) null, false);
                break;
            }

            if (requestResult != null) {
                result = requestResult.getResult();
            }
        } catch (OutOfMemoryError e) {
            logger.error(Utils.getStackTrace(e));
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        } finally {
            // Clears the static map entry for this action on every exit path, so
            // isDuplicatedRequest treats the next call with the same action as new.
            if (null != map && null != this.actionContent && map.containsKey(this.actionContent)) {
                map.remove(this.actionContent);
            }
        }
        return result;
    }

    /**
     * 处理不同的返回结果
     * 
     * @param result
     *            请求结果
     */
    protected void onDealResult(final Result<?> result, final Long keyMap) {
        // A null Dynamic here means the send was a comment.
        final Dynamic dynamicSend = getDynamic(keyMap);
        // Fills the bar before showing the final state, since upload progress tops out at 98.
        instanceNotification.setProgressBar(100);
        showNotification(keyMap);
        if (result == null) {
            cancelNotification(context.getResources().getString(R.string.net_connection_error), 0);
            Utils.showToast(R.string.net_connection_error);
            doReset(keyMap);
            return;
        }
        if (result instanceof Result<?>) {
            int code = result.getResultCode();
            // HttpStatusCode.valueOf maps the numeric code to the enum cases below.
            switch (Common.HttpStatusCode.valueOf(code)) {
            case SUCCESS_OK:
                // 更新动态数据
                switch (getDynamicType(keyMap)) {
                case 21:
                case 22:
                case 23:
                    Intent intent = new Intent("ccom.elvania.crm.DYNAMIC_DATA_REFRESH");
                    intent.putExtra("mDynamicType", getDynamicType(keyMap));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    break;
                default:
                    break;
                }
                // Dynamic sends show a per-type toast, then replace the pending local row through
                // saveDynamic. The data is cast to ReleaseResult, which matches the result type
                // used for every Dynamic branch in upLoad.
                if (dynamicSend != null) {
                    if (null != mHandler) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String notificationMsg = "";
                                switch (getDynamicType(keyMap)) {
                                case 21:
                                    notificationMsg = context.getResources().getString(R.string.work_report_read_success);
                                    Utils.showToast(notificationMsg);
                                    break;
                                case 22:
                                case 23:
                                    notificationMsg = context.getResources().getString(R.string.work_report_reply_success);
                                    Utils.showToast(notificationMsg);
                                    break;
                                default:
                                    Utils.showToast(R.string.customer_feed_success);
                                    break;
                                }
                                cancelNotification(notificationMsg, 2);
                            }
                        });
                    }
                    saveDynamic(dynamicSend, (ReleaseResult) result.getData(), keyMap);
                } else {
                    // 发送评论成功
                    if (null != mHandler) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cancelNotification(context.getResources().getString(R.string.customer_comment_success), 2);
                                Utils.showToast(R.string.customer_comment_success);
                            }
                        });
                    }
                    // The comment is looked up by key rather than from the field, so it belongs to
                    // this send.
                    addComment(commentMap.get(keyMap), (CommentResult) result.getData());
                }
                // doFinal runs only for a CommentResult, so only comment sends get the
                // comment-refresh broadcast.
                if (null != mHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 发送评论成功后做一些收尾的工作
                            if (result.getData() != null && result.getData() instanceof CommentResult) {
                                doFinal((CommentResult) result.getData());
                            }
                        }
                    });
                }
                break;
            // Hides the notification at once and marks the dynamic failed.
            case CLIENT_ERROR_FORBIDDEN:
                cancelNotification(context.getResources().getString(R.string.status_code_client_error_unauthorized), 1);
                Utils.showToast(R.string.status_code_client_error_unauthorized);
                doReset(keyMap);
                break;
            // Unlike the other failures, this case does not call doReset. After 3000 ms the stored
            // login data is cleared and the login screen opens. The Handler binds to the current
            // thread, the one mHandler runs on.
            case SESSION_ERROR:
                cancelNotification(context.getResources().getString(R.string.status_code_client_error_forbidden), 1);
                Utils.showToast(R.string.status_code_client_error_forbidden);
                // 延迟清除登录信息并跳转登录页
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        MainApplication.getInstance().clearPrefercesAndforwardLogin(context);
                    }
                }.sendEmptyMessageDelayed(0, 3000);
                break;
            // The server message is shown only when isShowError is set. The notification is
            // cancelled after 1000 ms.
            case LOGIN_FORBIDDEN:
                when501(result.getErrorMsg());
                doReset(keyMap);
                instanceNotification.cancleNotification(R.layout.notification_whith_progress, 1000);
                break;
            // Any other code shows the server message when isShowError is set and the message is
            // non-null, then marks the send failed.
            default:
                if (isShowError && result.getErrorMsg() != null) {
                    Utils.showToast(result.getErrorMsg());
                }
                doReset(keyMap);
                instanceNotification.cancleNotification(R.layout.notification_whith_progress, 1000);
                break;
            }
        } else {
            doReset(keyMap);
        }
    }

    /**
     * 组装发送动态的参数
     */
    private Map<String, String> getReleaseParamsField(Dynamic dynamic, Long keyMap) {
        // Builds the feed-post form from the dynamic and the upload buffers, which upLoad must
        // have filled before this call.
        String str = dynamic.getContent().getContent();
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", str);
        params.put("groupTypeId", String.valueOf(getGroupType(keyMap)));
        // Target precedence: itemTypeId adds group and item-type fields, else groupId adds only
        // group fields, else userGroupId, else depId.
        String itemTypeId = dynamic.getItemTypeId();
        if (!TextUtils.isEmpty(dynamic.getItemTypeId())) {
            params.put("itemTypeId", itemTypeId + "");
            params.put("groupId", dynamic.getGroupId() + "");
            params.put("groupName", dynamic.getGroupName());
            params.put("itemTypeText", dynamic.getItemTypeText() + "");
        } else if (dynamic.getGroupId() != null) {
            params.put("groupId", dynamic.getGroupId() + "");
            params.put("groupName", dynamic.getGroupName());
        } else {
            if (!TextUtils.isEmpty(dynamic.getUserGroupId())) {
                params.put("userGroupId", dynamic.getUserGroupId());
            } else {
                params.put("depId", dynamic.getDepId());
            }
        }
        // 是否转发
        if (!TextUtils.isEmpty(dynamic.getRepostDynamicId())) {
            params.put("relDynamic", dynamic.getRepostDynamicId());
            params.put("itemTypeValue", "hp_transpondDynamic");
        } else {

            // Each url list is sent only when it is non-empty, together with its matching name and
            // size lists.
            if (!TextUtils.isEmpty(imageUrls.toString())) {
                params.put("imageUrls", imageUrls.toString());
                params.put("imageNameLists", imageNameList.toString());
                params.put("imageSizeLists", imageSizeList.toString());
            }
            if (!TextUtils.isEmpty(fileUrls.toString())) {
                params.put("fileUrls", fileUrls.toString());
                params.put("fileNameLists", fileNameList.toString());
                params.put("fileSizeLists", fileSizeList.toString());
            }
        }
        params.put("itemType", itemType);
        // DataUtils extracts @-mentions and topics from the text. Each param is added only when
        // the extraction is non-empty.
        String atUsers = DataUtils.getAtUsers(str);
        if (!TextUtils.isEmpty(atUsers)) {
            params.put("atUsers", atUsers);
        }
        String topics = DataUtils.getTopics(str);
        if (!TextUtils.isEmpty(topics)) {
            params.put("topics", topics);
        }
        if (dynamic.getLocation() != null) {
            params.put("latitude", dynamic.getLocation().getLatitude() + "");
            params.put("longitude", dynamic.getLocation().getLongitude() + "");
            params.put("locationName", dynamic.getLocation().getName());
            params.put("locationAddress", dynamic.getLocation().getLocationAddress());

        }
        return params;
    }

    /**
     * 组装工作读取签收参数
     */
    private Map<String, String> getWorkReportParams(Dynamic dynamic) {
        // Read-receipt form. "id" is the dynamic's group id and itemTypeId is fixed at -1. The
        // three lists are sent even when empty.
        String str = dynamic.getContent().getContent();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", dynamic.getGroupId() + "");
        params.put("content", str);
        params.put("itemTypeId", "-1");
        params.put("itemTypeList", itemTypeList.toString());
        params.put("fileKeyList", fileKeyList.toString());
        params.put("fileNameList", fileNameList.toString());
        params.put("fileSizeList", fileSizeList.toString());
        return params;
    }

    /**
     * 组装工作读取回复参数
     */
    private Map<String, String> getReplyWorkReportParams(Dynamic dynamic, Long keyMap) {
        // Reply form: group fields and fixed work-report item values, plus url lists when the
        // upload produced any.
        String str = dynamic.getContent().getContent();
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", str);
        // 设置动态群类型
        params.put("groupTypeId", String.valueOf(getGroupType(keyMap)));
        params.put("groupId", dynamic.getGroupId() + "");
        params.put("itemType", itemType);
        params.put("itemTypeId", "-1");
        params.put("itemTypeValue", "workreportDynamic");
        params.put("itemTypeText", Common.ItemTypeEnum.Workreport.getText());
        if (!TextUtils.isEmpty(imageUrls.toString())) {
            params.put("imageUrls", imageUrls.toString());
            params.put("imageNameLists", imageNameList.toString());
            params.put("imageSizeLists", imageSizeList.toString());
        }
        if (!TextUtils.isEmpty(fileUrls.toString())) {
            params.put("fileUrls", fileUrls.toString());
            params.put("fileNameLists", fileNameList.toString());
            params.put("fileSizeLists", fileSizeList.toString());
        }
        return params;
    }

    /**
     * 组装发送评论参数的方法
     * 
     * @param comment
     *            评论
     * @return 参数，评论内容为空时返回null
     */
    private Map<String, String> getCommentParamsField(Comment comment) {
        // Empty text shows a toast and returns null. upLoad still passes that null on as the
        // request params.
        String str = comment.getContent().getContent();
        if (TextUtils.isEmpty(str)) {
            Utils.showToast(R.string.customer_comment_toast);
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("message", str);

        Long replyTo = comment.getReplyTo();
        if (replyTo != null) {
            params.put("replyTo", String.valueOf(replyTo));
        }
        params.put("id", comment.getDynamicId());

        String atUsers = DataUtils.getAtUsers(str);
        if (!TextUtils.isEmpty(atUsers)) {
            params.put("atUsers", atUsers.toString());
        }
        // TextUtils.isEmpty takes a CharSequence, so the StringBuffers are tested directly.
        if (!TextUtils.isEmpty(imageUrls)) {
            params.put("imageUrls", imageUrls.toString());
            params.put("imageNameLists", imageNameList.toString());
            params.put("imageSizeLists", imageSizeList.toString());
        }
        if (!TextUtils.isEmpty(fileUrls)) {
            params.put("fileUrls", fileUrls.toString());
            params.put("fileNameLists", fileNameList.toString());
            params.put("fileSizeLists", fileSizeList.toString());
        }
        params.put("itemType", "Dynamic");
        return params;
    }

    /**
     * 组装发送评论参数的方法
     * 
     * @param comment
     *            评论
     * @return 参数，评论内容为空时返回null
     */
    private List<NameValuePair> getCommentParams(Comment comment) {
        String str = comment.getContent().getContent();
        if (TextUtils.isEmpty(str)) {
            Utils.showToast(R.string.customer_comment_toast);
            return null;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("message", str));
        Long replyTo = comment.getReplyTo();
        if (replyTo != null) {
            params.add(new BasicNameValuePair("replyTo", String.valueOf(replyTo)));
        }
        params.add(new BasicNameValuePair("id", comment.getDynamicId()));
        String atUsers = DataUtils.getAtUsers(str);
        if (!TextUtils.isEmpty(atUsers)) {
            params.add(new BasicNameValuePair("atUsers", atUsers.toString()));
        }
        if (!TextUtils.isEmpty(imageUrls)) {
            params.add(new BasicNameValuePair("imageUrls", imageUrls.toString()));
            params.add(new BasicNameValuePair("imageNameLists", imageNameList.toString()));
            params.add(new BasicNameValuePair("imageSizeLists", imageSizeList.toString()));
        }
        if (!TextUtils.isEmpty(fileUrls)) {
            params.add(new BasicNameValuePair("fileUrls", fileUrls.toString()));
            params.add(new BasicNameValuePair("fileNameLists", fileNameList.toString()));
            params.add(new BasicNameValuePair("fileSizeLists", fileSizeList.toString()));
        }
        params.add(new BasicNameValuePair("itemType", "Dynamic"));
        return params;
    }

    /**
     * 组装上传文件日志的方法
     * 
     * @param fileAccessType
     * @param itemType
     * @param fileKey
     * @param fileName
     * @param fileSize
     * @return 是否成功
     */
    private static boolean batchAddUploadLog(String fileAccessType, String itemType, String fileKey, String fileName, String fileSize) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("fileAccessTypeList", fileAccessType);
            params.put("itemTypeList", itemType);
            params.put("fileKeyList", fileKey);
            params.put("fileNameList", fileName);
            params.put("fileSizeList", fileSize);
            Type type = new TypeToken<Result<?>>() {
            }.getType();
            RequestResult<?> batchResult = HttpRequestProxy.getInstance().request(type, R.string.batch_add_upload_log,
                    params, null, true);
            if (batchResult != null && batchResult.getResultCode() == 200) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送结束
     */
    public void doFinal(final CommentResult result) {
        // Sends the comment-refresh broadcast. onDealResult posts this to mHandler.
        sendCommentBroadcast(result);
    }

    /**
     * 发送失败，重置数据
     */
    protected void doReset(Long keyMap) {
        // Marks the pending dynamic failed and saves it through the same per-type routing as a
        // success. Comment sends have no row to reset.
        if (getDynamic(keyMap) != null) {
            getDynamic(keyMap).setIsSendFailed(1);
            saveDynamicByType(getDynamic(keyMap), true, keyMap);
        }
    }

    /**
     * 501错误
     */
    protected void when501(String errMsg) {
        // Shows the server message under the same conditions as the default error case.
        if (isShowError && errMsg != null) {
            Utils.showToast(errMsg);
        }
    }

    /**
     * 判断接口是否多次调用
     * 
     * @param params
     *            key-value
     * @return true 已经调用
     */
    private boolean isDuplicatedRequest(List<NameValuePair> params) {
        if (null == gson) {
            gson = new Gson();
        }
        String json = gson.toJson(params);
        if (null == map) {
            map = Collections.synchronizedMap(new LinkedHashMap<String, String>());
        }
        if (map.containsKey(actionContent)) {
            String value = map.get(actionContent);
            if (null != value) {
                if (null == gson) {
                    gson = new Gson();
                }
                if (value.equals(json)) {
                    return true;
                }
            }
        } else {
            map.put(actionContent, json);
        }
        return false;
    }

    /**
     * Created with no looper argument while the service is constructed, so it runs on that
     * thread's looper. It handles the notification messages and the failure codes from
     * checkoutSend.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Creates or re-shows the notification, then sets progress 0.
            case HANDLE_WHAT_SHOW_NOTIF:
                // 显示发送中的进度通知
                showNotification((Long) msg.obj);
                publishProgress(0, (Long) msg.obj);
                break;
            // Shows the no-network text, cancels the notification after 1000 ms and shows a toast.
            case CHECKOUT_SEND_NOT_NETWORK:
                // 取消通知
                cancelNotification(context.getResources().getString(R.string.net_connection_unavailable), 0);
                Utils.showToast(R.string.net_connection_unavailable);
                break;
            // Hides the notification at once, since checkoutSend has already opened the login
            // screen.
            case CHECKOUT_SEND_NOT_LOGIN_CODE:
                // 取消通知
                cancelNotification(context.getResources().getString(R.string.status_code_client_error_forbidden), 1);
                break;
            case CHECKOUT_SEND_NOT_TOKEN:
                if (null != context) {
                    // 取消通知
                    cancelNotification(context.getResources().getString(R.string.net_connection_error), 1);
                }
                Utils.showToast(R.string.net_connection_error);
                break;
            default:
                break;
            }
        }
    };

    /**
     * 更新进度
     */
    public void publishProgress(int percent, Long keyMap) {
        // Calls showNotification first so instanceNotification exists before the bar is set. The
        // upload listener also calls this, with values from 2 to 98.
        logger.debug("send=========" + percent);
        showNotification(keyMap);
        instanceNotification.setProgressBarVisible(View.VISIBLE);
        progress = percent;
        instanceNotification.setProgressBar(progress);
    }

    public interface OnDynamicSendListener {
        void onPreExecute();

        void onSuccess(Object result);

        void onError();
    }

    /**
     * 评论成功后把评论信息插入数据库
     */
    protected void addComment(Comment comment, CommentResult result) {
        // Builds the local comment from the server's id, date, index and files, plus the original
        // text and reply target. Nothing is stored when either argument is null.
        if (comment == null || result == null) {
            return;
        }
        Comment c = new Comment();
        c.setId(result.getId());
        c.setCreateDate(result.getCreateDate());
        c.setIndex(result.getIndex());
        c.setCreateBy(DataUtils.getUserId());
        String commentContent = comment.getContent().getContent();
        DynamicContent content = new DynamicContent(commentContent);
        List<ContentFile> contentFiles = result.getFileList();
        if (contentFiles != null && contentFiles.size() > 0) {
            content.setFileList(contentFiles);
        }
        c.setContent(content);
        c.setDynamicId(comment.getDynamicId());
        Long replyTo = comment.getReplyTo();
        if (replyTo != null) {
            c.setReplyTo(replyTo);
        }
        DynamicUtil.addDynamicComment(c);
    }

    /**
     * 发送成功，上传返回数据并存入数据库
     * 
     * @param dynamicSend
     *            发送的动态
     * @param result
     *            发送结果
     */
    protected void saveDynamic(Dynamic dynamicSend, ReleaseResult result, Long keyMap) {

        // Replaces the pending local dynamic with one built from the server id, the current user
        // and the current date, saved with isSendFailed 0. Nothing happens when either argument is
        // null.
        if (dynamicSend != null && result != null) {
            Dynamic dynamic = new Dynamic();
            dynamic.setId(result.getId());
            dynamic.setCreateBy(DataUtils.getUserId());
            dynamic.setCreateDate(DateUtils.getCurrentDate());
            DynamicContent content = new DynamicContent();
            content.setDynamicId(result.getId());
            // A repost copies the reposted dynamic and fixed item type value. Otherwise the item
            // type, group fields and server file list are copied.
            if (!TextUtils.isEmpty(dynamicSend.getRepostDynamicId())) {
                dynamic.setRelDy(dynamicSend.getRelDy());
                dynamic.setRepostDynamicId(dynamicSend.getRepostDynamicId());
                dynamic.setItemTypeValue("hp_transpondDynamic");
            } else {
                dynamic.setItemTypeValue(dynamicSend.getItemTypeValue());
                if (!TextUtils.isEmpty(dynamicSend.getItemTypeId())) {
                    dynamic.setItemTypeId(dynamicSend.getItemTypeId());
                    dynamic.setGroupId(dynamicSend.getGroupId());
                    dynamic.setGroupName(dynamicSend.getGroupName());
                    dynamic.setItemTypeText(dynamicSend.getItemTypeText());
                }
                List<ContentFile> contentList = result.getFileList();
                if (contentList != null && contentList.size() > 0) {
                    // Each returned file is stamped with the new server id so it links to the
                    // saved dynamic.
                    for (ContentFile c : contentList) {
                        if (c != null) {
                            c.setDynamicId(result.getId());
                        }
                    }
                    content.setFileList(contentList);
                }
            }

            dynamic.setGroupTypeId(dynamicSend.getGroupTypeId());
            content.setContent(dynamicSend.getContent().getContent());
            dynamic.setContent(content);
            dynamic.setDepName(dynamicSend.getDepName());
            dynamic.setDepId(dynamicSend.getDepId());
            dynamic.setUserGroupId(dynamicSend.getUserGroupId());
            dynamic.setIsSendFailed(0);
            if (dynamicSend.getLocation() != null) {
                dynamic.setLocation(dynamicSend.getLocation());
            }
            // The pending row is deleted before the replacement is saved under the new id.
            DynamicUtil.deleteDynamic(dynamicSend);
            saveDynamicByType(dynamic, false, keyMap);
        }
    }

    /**
     * 保存动态根据类型区分
     * 
     * @param isSendFailed
     *            是否发送失败
     */
    private void saveDynamicByType(Dynamic dynamic, boolean isSendFailed, Long keyMap) {
        // Types 21 and 22 skip list 9. All other types are saved there with this service as
        // IDbListener.
        switch (getDynamicType(keyMap)) {
        case 21:
        case 22:
            break;
        default:
            // 发送动态插入部门动态列表
            DynamicUtil.saveDynamicByType(dynamic, 9L, isSendFailed, this, keyMap);
            break;
        }

        // Example: type 8 with id 5 is saved to list 5. Type 18 with id 42 is saved under group
        // "42". Type 23 goes to list 9 and then to its own type only when topBarName equals the
        // dynamic's department name. Type 9 goes to list 9 only.
        if (getDynamicType(keyMap) == 8) {
            DynamicUtil.saveDynamicType(dynamic, getId(keyMap), isSendFailed);
        } else if (getDynamicType(keyMap) == 18 || getDynamicType(keyMap) == 19
                || getDynamicType(keyMap) == 20 || getDynamicType(keyMap) == 21
                || getDynamicType(keyMap) == 22) {
            logger.debug("id:" + getId(keyMap));
            DynamicUtil.saveTypeByGroupId(dynamic, String.valueOf(getId(keyMap)), isSendFailed, getDynamicType(keyMap));
        } else {
            if (getDynamicType(keyMap) != 9 && StringUtils.hasLength(topBarName)
                    && topBarName.equals(dynamic.getDepName())) {
                DynamicUtil.saveDynamicType(dynamic, getDynamicType(keyMap), isSendFailed);
            }
        }
    }

    // 通知栏
    public void showNotification(Long keyMap) {
        // The first call fetches the shared instance and shows a notification with the bar hidden.
        // Later calls only update the text and re-show it.
        String notificationMsg = getNotficationMsg(getDynamic(keyMap));
        if (instanceNotification == null) {
            instanceNotification = NotificationWithProgressUtils.getInstance();
            instanceNotification.setProgressBarVisible(View.GONE);
            instanceNotification.showCommonNotification(R.layout.notification_whith_progress, notificationMsg);
        } else {
            instanceNotification.setMessage(notificationMsg);
            instanceNotification.showNotification(R.layout.notification_whith_progress);
        }
    }

    private String getNotficationMsg(Dynamic dynamicSend) {
        // Uses the dynamicType field of the current intent, not the type stored under the key.
        // Comments and other types get the generic sending text.
        if (dynamicSend != null && dynamicType == 21) {
            return context.getResources().getString(R.string.work_report_read_sending);
        } else if (dynamicSend != null && dynamicType == 22) {
            return context.getResources().getString(R.string.work_report_reply_sending);
        }
        return context.getResources().getString(R.string.dynamic_comment_send_message);
    }

    public void cancelNotification(String message, int style) {
        // Styles 0 and 2 show the message and cancel after 1000 ms. Style 1 cancels at once. Other
        // values do nothing.
        switch (style) {
        // 显示失败在隐藏
        case 0:
            instanceNotification.showCommonNotification(R.layout.notification_whith_progress, message);
            instanceNotification.cancleNotification(R.layout.notification_whith_progress, 1000);
            break;
        // 直接隐藏
        case 1:
            instanceNotification.cancleNotification(R.layout.notification_whith_progress);
            break;
        // 显示成功
        case 2:
            instanceNotification.showCommonNotification(R.layout.notification_whith_progress, message);
            instanceNotification.cancleNotification(R.layout.notification_whith_progress, 1000);
            break;
        default:
            break;
        }
    }

    /**
     * IDbListener callback. Only a Dynamic triggers the refresh broadcast, which carries the type
     * stored under the key.
     */
    @Override
    public void onUpdate(Object data, Long keyMap) {
        if (data != null && data instanceof Dynamic) {
            Intent intent = new Intent("ccom.elvania.crm.DYNAMIC_DATA_REFRESH");
            intent.putExtra("mDynamicType", getDynamicType(keyMap));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * 发送广播
     */
    private void sendBroadcast(Long keyMap) {
        // Carries the pending dynamic and its type so the list can show it before the send
        // completes.
        Intent intent = new Intent("ccom.elvania.crm.DYNAMIC_ADD");
        intent.putExtra(Dynamic.class.getSimpleName().toLowerCase(), getDynamic(keyMap));
        intent.putExtra(SEND_DYNAMIC_TYPE, getDynamicType(keyMap));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendCommentBroadcast(CommentResult result) {
        // Carries the server's CommentResult so the comment list can refresh.
        Intent intent = new Intent("ccom.elvania.crm.COMMENT_DATA_REFRESH");
        intent.putExtra("comment", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns null for an unknown key. The getters below then fall back to null, null, 0 and -1.
     */
    private DynamicServiceBase getDynamicService(Long keyMap) {
        synchronized (dynamicDataMap) {
            if (dynamicDataMap.containsKey(keyMap)) {
                return dynamicDataMap.get(keyMap);
            } else {
                return null;
            }
        }
    }

    private Dynamic getDynamic(Long keyMap) {
        DynamicServiceBase dynamicService = getDynamicService(keyMap);
        if (dynamicService != null) {
            return dynamicService.getDynamic();
        } else {
            return null;
        }

    }

    private Long getId(Long keyMap) {
        DynamicServiceBase dynamicService = getDynamicService(keyMap);
        if (dynamicService != null) {
            return dynamicService.getId();
        } else {
            return null;
        }
    }

    private int getDynamicType(Long keyMap) {
        DynamicServiceBase dynamicService = getDynamicService(keyMap);
        if (dynamicService != null) {
            return dynamicService.getDynamicType();
        } else {
            return 0;
        }
    }

    /**
     * -1 when the key is unknown. That value is then sent as groupTypeId.
     */
    private int getGroupType(Long keyMap) {
        DynamicServiceBase dynamicService = getDynamicService(keyMap);
        if (dynamicService != null) {
            return dynamicService.getGroupType();
        } else {
            return -1;
        }
    }
}
