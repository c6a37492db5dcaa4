/*
 * Sends a user's new post, work-report item or comment to the server in the background. Each
 * intent is unpacked, then checked for network, login and an upload token. Its attached images and
 * files are uploaded, and one request then publishes the content with the uploaded keys, names,
 * sizes and URLs. The work runs one intent at a time on the IntentService worker thread, while
 * notifications, toasts and result handling are posted to mHandler on the main thread. Each
 * intent's data is stored under a millisecond key, and that key is carried through every later
 * step so a posted result still finds its own entry after the next intent has reset the shared
 * fields. On success the local copy is replaced by the server's record and local broadcasts tell
 * screens to refresh; on failure doReset marks the local copy as failed.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
 * Implements IDbListener so that the local save calls in saveDynamicByType can pass this service
 * and later get onUpdate back with the same key.
 */
public class SendDynamicService extends IntentService implements IDbListener {

    private Logger logger = LoggerFactory.getLogger(SendDynamicService.class);

    private Context context;

    /**
     * Upper bound in bytes for any single attachment: 50 * 1024 * 1024 = 52,428,800. A
     * 60,000,000-byte file therefore stops the whole send in upLoad.
     */
    private long LAGEST_SIZE = 50 * 1024 * 1024;

    private Bundle extras;

    private Long dbid;

    private String token;

    /**
     * Read from the bundle for each intent and passed to both image compression and image option
     * reading, so the recorded size matches the compressed copy.
     */
    private Common.ImageCompressibility compressibility;

    /**
     * Set on every FileUpload built in upLoad.
     */
    private String fileAccessType = "open";

    /**
     * Reassigned for each intent in initData from dynamicType. It is sent as the item type of each
     * upload and as the itemType parameter of posts and work-report replies.
     */
    private String itemType = "Dynamic";

    /**
     * Set from the bundle only when the intent has no dynamic. upLoad falls back to it when the
     * key's entry holds no dynamic.
     */
    private Comment comment;

    private Gson gson;

    private List<MailAttachment> attachments;

    /**
     * Comma-joined lists filled by upLoad from the upload results and read by the parameter
     * builders. initData creates new buffers for each intent so values never carry over between
     * sends.
     */
    private StringBuffer imageUrls;

    private StringBuffer fileUrls;

    private StringBuffer fileKeyList;

    private StringBuffer itemTypeList;

    private StringBuffer imageNameList;

    private StringBuffer imageSizeList;

    private StringBuffer fileNameList;

    private StringBuffer fileSizeList;

    private NotificationWithProgressUtils instanceNotification;

    /**
     * Key of the most recent intent, taken from System.currentTimeMillis in initData.
     * onHandleIntent copies it to a local variable before anything is posted.
     */
    private Long dynamicKeyMap;

    /**
     * Static, so it is shared by every instance of the service. It maps an action string to the
     * JSON of the last parameters seen for it, is created lazily in isDuplicatedRequest, and
     * upLoad's finally removes the current action's entry.
     */
    private static Map<String, String> map;

    /**
     * When true, onHandleIntent broadcasts the pending dynamic before the send starts.
     */
    private boolean isFlag;

    /**
     * Consulted only by isSaveToHomePage for the group types it lists.
     */
    private boolean isFocus;

    private String actionContent;

    /**
     * Gates the server error toasts in the default result branch and in when501. The intent extra
     * can turn it off.
     */
    private boolean isShowError = true;

    int dynamicType;

    private String currentTabName;

    /**
     * Passed as the last argument of the upload call. initData sets it to false only for type 21.
     */
    private boolean isUploadLog = true;

    /**
     * What codes for mHandler. The notification code carries the intent's key in msg.obj.
     */
    private static final int HANDLE_WHAT_SHOW_NOTIF = 100001;

    private static final int HANDLE_WHAT_UPDATE_PROGRESS = 100002;

    /**
     * Return values of checkoutSend. The failure values double as mHandler what codes, so they
     * must stay distinct from the HANDLE_WHAT values.
     */
    private static final int CHECKOUT_SEND_SUCCESS = 20000;

    private static final int CHECKOUT_SEND_NOT_NETWORK = 20001;

    private static final int CHECKOUT_SEND_NOT_LOGIN_CODE = 20002;

    private static final int CHECKOUT_SEND_NOT_TOKEN = 20003;

    private volatile int progress;

    private volatile long transferedSize;

    private int totalSize;

    private String fileKey = null;

    private volatile boolean hasError = false;

    private volatile int uploadedCount = 0;

    private volatile long tmpTotalSize = 0L;

    private static ThreadPoolExecutor executor;

    private static ExecutorService executorService;

    /**
     * Intent extra keys a caller uses to start this service. The bundle under SEND_DYNAMIC_BUNDLE
     * must also hold "dynamic" or "comment", and "compressibility".
     */
    public static final String SEND_DYNAMIC_BUNDLE = "send_Dynamic_bundle";

    public static final String SEND_DYNAMIC_ID = "Send_Dynamic_Id";

    public static final String SEND_DYNAMIC_TYPE = "Send_Dynamic_Type";

    public static final String SEND_DYNAMIC_SHOW_ERROR = "send_dynamic_show_error";

    public static final String SEND_DYNAMIC_ADD_FIRST_DATE = "send_dynamic_add_first_date";

    public static final String SEND_DYNAMIC_GROUP_TYPE = "Send_Dynamic_group_type";

    public static final String SEND_DYNAMIC_CUST_FOCUS = "send_dynamic_cust_focus";

    public static final String SEND_DYNAMIC_CURRENT_TAB_NAME = "send_dynamic_current_tab_name";

    public static final int ATTACH_TYPE_IMAGE = 0;

    public static final int ATTACH_TYPE_FILE = 1;

    private List<Long> testSize = new ArrayList<Long>();

    /**
     * Per-intent data keyed by initData's timestamp. It is written on the worker thread and read
     * from main-thread runnables, so every access synchronizes on the map itself.
     */
    private HashMap<Long, DynamicServiceBase> dynamicDataMap = new HashMap<Long, DynamicServiceBase>();

    /**
     * Comment for each comment-sending key. The entry is removed in onDealResult once success is
     * handled.
     */
    private Map<Long, Comment> commentMap = Collections.synchronizedMap(new HashMap<Long, Comment>());


    /**
     * The name given to IntentService is used for its worker thread.
     */
    public SendDynamicService() {
        super("SendDynamicService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Records one timestamp in seconds per intent, used only in the debug log below.
        testSize.add(System.currentTimeMillis() / 1000);
        logger.debug("service==size======" + testSize.size() + "*****" + testSize.get(testSize.size() - 1));
        initData(intent);
        // Copied to a local so the runnable posted below uses this intent's key, even if the next
        // intent overwrites dynamicKeyMap before the runnable runs.
        Long keyMap = dynamicKeyMap;
        // A comment has no dynamic for its key, so only posts are announced before sending.
        if (getDynamic(keyMap) != null && isFlag) {
            sendBroadcast(keyMap);
        }
        // checkoutSend has already queued the notification and, on failure, called doReset. The
        // failing code is then sent to mHandler, which shows the matching message.
        int checkoutSendMSG = checkoutSend(context, keyMap);
        if (checkoutSendMSG == CHECKOUT_SEND_SUCCESS) {
            // Blocks the worker thread through upload and request. A null result stands for any
            // failure and is turned into the network-error path by onDealResult.
            final Result<?> result = upLoad(keyMap);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDealResult(result, keyMap);
                }
            });
        } else {
            mHandler.sendEmptyMessage(checkoutSendMSG);
        }
    }

    /**
     * Resets every per-intent field, stores a DynamicServiceBase under a new timestamp key, and
     * picks the item type and upload-log flag. The intent must carry the bundle, because it is
     * read without a null check.
     */
    private void initData(Intent intent) {
        Bundle bundle = intent.getBundleExtra(SEND_DYNAMIC_BUNDLE);
        dynamicType = intent.getIntExtra(SEND_DYNAMIC_TYPE, 0);
        Long id = intent.getLongExtra(SEND_DYNAMIC_ID, 0);
        // Defaults to true when the caller omits the extra.
        isShowError = intent.getBooleanExtra(SEND_DYNAMIC_SHOW_ERROR, true);
        Dynamic dyn = (Dynamic) bundle.getSerializable("dynamic");

        context = getBaseContext();

        isFlag = intent.getBooleanExtra(SEND_DYNAMIC_ADD_FIRST_DATE, false);
        int groupType = intent.getIntExtra(SEND_DYNAMIC_GROUP_TYPE, Common.ItemTypeEnum.Dynamic.getValue());
        isFocus = intent.getBooleanExtra(SEND_DYNAMIC_CUST_FOCUS, false);
        currentTabName = intent.getStringExtra(SEND_DYNAMIC_CURRENT_TAB_NAME);
        extras = bundle;
        // A null "dynamic" means the intent sends a comment. The action string chosen here is also
        // the key that upLoad's finally clears in the static map.
        if (dyn == null) {
            comment = (Comment) extras.getSerializable("comment");
            actionContent = Config.getAction(R.string.action_customer_feed_addGroupComments);
        } else {
            actionContent = Config.getAction(R.string.action_customer_feed);
        }
        compressibility = (Common.ImageCompressibility) extras.getSerializable("compressibility");

        gson = new Gson();

        attachments = new ArrayList<>();

        imageUrls = new StringBuffer();
        fileUrls = new StringBuffer();
        fileKeyList = new StringBuffer();
        itemTypeList = new StringBuffer();
        imageNameList = new StringBuffer();
        imageSizeList = new StringBuffer();
        fileNameList = new StringBuffer();
        fileSizeList = new StringBuffer();
        DynamicServiceBase DynamicServiceBean = new DynamicServiceBase(dyn, dynamicType, id, groupType);
        // Entries in dynamicDataMap and commentMap are both filed under this millisecond value.
        dynamicKeyMap = System.currentTimeMillis();
        synchronized (dynamicDataMap) {
            dynamicDataMap.put(dynamicKeyMap, DynamicServiceBean);
        }
        if (dyn == null) {
            commentMap.put(dynamicKeyMap, comment);
        }
        // Example: dynamicType 22 gives "Workreport" with the upload log on. Any value other than
        // 21 to 23, such as 8, gives "Dynamic".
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
     * Runs three checks in order (network, stored login code, then local upload token) and returns
     * the first failing code, or CHECKOUT_SEND_SUCCESS after also storing dbid and token.
     */
    public int checkoutSend(Context context, Long keyMap) {
        // Queued before any check, so the notification and its 0% progress appear before any
        // failure message, which goes to the same looper behind it.
        mHandler.sendMessage(mHandler.obtainMessage(HANDLE_WHAT_SHOW_NOTIF, keyMap));
        if (!PhoneUtils.isNetAvailable()) {
            doReset(keyMap);
            return CHECKOUT_SEND_NOT_NETWORK;
        }
        // The code is read only when both preferences and login exist; if either is missing, the
        // user counts as not logged in.
        String code = null;
        if (MainApplication.getInstance().getPreferces() != null && MainApplication.getInstance().getPreferces().getLogin() != null) {
            code = MainApplication.getInstance().getPreferces().getLogin().getCode();
        }
        if (!StringUtils.hasLength(code)) {
            doReset(keyMap);
            if (context != null) {
                Intent intent = new Intent(context, PreLoginActivity.class);
                intent.putExtra("operation", 1);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is
                // not an activity, such as this service's base context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                if (context instanceof Activity)
                    ((Activity) context).finish();
            }
            return CHECKOUT_SEND_NOT_LOGIN_CODE;
        }
        dbid = MainApplication.getInstance().getPreferces().getTenant().getDbid();

        token = QiniuUploadUtils.getLocalUploadToken();

        // A null local upload token ends the send with CHECKOUT_SEND_NOT_TOKEN after the dynamic
        // is marked failed.
        if (token == null) {
            doReset(keyMap);
            return CHECKOUT_SEND_NOT_TOKEN;
        }
        return CHECKOUT_SEND_SUCCESS;
    }

    /**
     * Uploads the attachments, then sends the main request and returns its Result. It returns null
     * when a file is over the limit, the upload reply is not a success, the request yields
     * nothing, or anything throws, including OutOfMemoryError.
     */
    public Result<?> upLoad(final Long keyMap) {
        Result<?> result = null;

        // 上传文件
        try {
            List<ContentFile> fileList = getDynamic(keyMap) != null ? getDynamic(keyMap).getContent().getFileList() : comment.getContent().getFileList();
            List<FileUpload> filteredFileList = new ArrayList<>();
            if (fileList != null) {
                for (ContentFile file : fileList) {
                    // Checked file by file while building the upload list, so the first oversized
                    // file ends the whole send before anything is uploaded. The finally block
                    // still runs on this early return.
                    if (Long.valueOf(file.getFileLength()) > LAGEST_SIZE) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cancelNotification(context.getResources().getString(R.string.file_too_larger), 0);
                                Utils.showToast(R.string.file_too_larger);
                            }
                        });
                        return null;
                    }
                    File uploadFile = null;
                    FileUpload fileTmp = new FileUpload();
                    String imageUrl = file.getImageUrl();

                    // An image URL takes priority. The image is compressed according to
                    // compressibility, and the MIME type, width and height are read from the
                    // compressed copy. Otherwise the file path is used as is, with the MIME type
                    // taken from the file.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        fileTmp.setIsImageType(true);
                        uploadFile = ImageUtil.compressImagePixels(imageUrl, compressibility);

                        fileTmp.setIsImageType(true);
                        BitmapFactory.Options options = ImageUtil.getImageOptions(uploadFile.getPath(), compressibility);
                        fileTmp.setMime(options.outMimeType);
                        fileTmp.setWidth(options.outWidth);
                        fileTmp.setHeight(options.outHeight);

                    } else {
                        String fileUrl = file.getFileUrl();
                        fileTmp.setIsImageType(false);
                        uploadFile = new File(fileUrl);
                        String mimeType = FileUtils.getMimeType(uploadFile);
                        fileTmp.setMime(mimeType);
                    }
                    fileTmp.setFileAccessType(fileAccessType);
                    fileTmp.setItemType(itemType);
                    fileTmp.setFile(uploadFile);
                    filteredFileList.add(fileTmp);
                }
            }

            // With no attachments, no upload happens and the string lists stay empty, so the
            // parameter builders leave out every attachment field.
            if (0 < filteredFileList.size()) {
                RequestResult<List<FileUploaded>> resultFiles = HttpRequestProxy.getInstance()
                        .upload(
                                filteredFileList,
                                new ProgressListener() {
                                    int lastPercent = 0;

                                    @Override
                                    public void transferred(long sendTotal, long fileLength) {
                                        // Computed in float, then truncated. Example: 3,800,000 of
                                        // 10,000,000 bytes gives 38, which is published; 39 is odd
                                        // and skipped. 99 and 100 are never published here;
                                        // onDealResult sets 100.
                                        int percent = (int) (sendTotal / (float) fileLength * 100);
                                        if (percent > lastPercent && percent % 2 == 0 && percent < 99) {
                                            publishProgress(percent, keyMap);
                                            lastPercent = percent;
                                        }
                                    }
                                }, null, isUploadLog);

                // Any upload reply other than the success code returns null, so no post or comment
                // request is made.
                if (resultFiles != null && Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(resultFiles.getResultCode()))) {

                    List<FileUploaded> resultData = resultFiles.getResultData();
                    // A work report lists names files first, so its keys and item types follow
                    // that same order.
                    if (dynamicType == 21) {
                        resultData = new ArrayList<>(resultData);
                        Collections.sort(resultData, new Comparator<FileUploaded>() {
                            @Override
                            public int compare(FileUploaded a, FileUploaded b) {
                                return Boolean.compare("image".equals(a.getFileType()), "image".equals(b.getFileType()));
                            }
                        });
                    }
                    // A 1-based position counter, so processing the last item trims the trailing
                    // commas. Example: image k1 then file k2 gives fileKeyList "k1,k2", imageUrls
                    // "u1" and fileUrls "u2".
                    int size = 1;
                    for (FileUploaded files : resultData) {
                        fileKeyList.append(files.getKey()).append(",");
                        itemTypeList.append(files.getItemType()).append(",");
                        if ("image".equals(files.getFileType())) {
                            imageNameList.append(files.getName()).append(",");
                            imageSizeList.append(files.getSize()).append(",");
                            imageUrls.append(files.getUrl()).append(",");
                        } else {
                            fileNameList.append(files.getName()).append(",");
                            fileSizeList.append(files.getSize()).append(",");
                            fileUrls.append(files.getUrl()).append(",");
                        }
                        if (size == resultData.size()) {
                            fileKeyList.deleteCharAt(fileKeyList.lastIndexOf(","));
                            itemTypeList.deleteCharAt(itemTypeList.lastIndexOf(","));
                            // When the results hold no images, lastIndexOf returns -1 and
                            // deleteCharAt throws. The catch lets the file lists still be trimmed;
                            // the file block works the same way when there are no files.
                            try {
                                imageNameList.deleteCharAt(imageNameList.lastIndexOf(","));
                                imageSizeList.deleteCharAt(imageSizeList.lastIndexOf(","));
                                imageUrls.deleteCharAt(imageUrls.lastIndexOf(","));
                            } catch (Exception ex) {
                            }
                            try {
                                fileNameList.deleteCharAt(fileNameList.lastIndexOf(","));
                                fileSizeList.deleteCharAt(fileSizeList.lastIndexOf(","));
                                fileUrls.deleteCharAt(fileUrls.lastIndexOf(","));
                            } catch (Exception ex) {
                            }
                        }
                        size++;
                    }

                } else {
                    return null;
                }
            }
            RequestResult<?> requestResult = null;
            // Type 21 goes to the work-report read action with its own parameters, and type 22 to
            // the feed action with reply parameters. Every other type posts a dynamic or a
            // comment, depending on whether the key holds a dynamic.
            switch (dynamicType) {
                case 21:
                    requestResult = HttpRequestProxy.getInstance().request(ReleaseResult.class, R.string.action_work_report_read,
                            getWorkReportParams(getDynamic(keyMap)), null, new Boolean[]{true});
                    break;
                case 22:
                    requestResult = HttpRequestProxy.getInstance().request(ReleaseResult.class, R.string.action_customer_feed,
                            getReplyWorkReportParams(getDynamic(keyMap), keyMap), null, new Boolean[]{true});
                    break;
                default:
                    //主页发布动态，添加评论
                    requestResult = HttpRequestProxy.getInstance().request(
                            getDynamic(keyMap) != null ? new TypeToken<Result<ReleaseResult>>() {
                            }.getType() : new TypeToken<Result<CommentResult>>() {
                            }.getType(), getDynamic(keyMap) != null ? R.string.action_customer_feed : R.string.action_customer_feed_addGroupComments,
                            getDynamic(keyMap) != null ? getReleaseParamsField(getDynamic(keyMap), keyMap) : getCommentParamsField(comment), null, false);
                    break;
            }
            if (requestResult != null) {
                result = requestResult.getResult();
            }
        } catch (OutOfMemoryError oomEx) {
            logger.error(Utils.getStackTrace(oomEx));
        } catch (Exception ex) {
            logger.error(Utils.getStackTrace(ex));
        } finally {
            // Clears this action's remembered parameters in the shared static map, whether or not
            // the send succeeded.
            if (map != null && actionContent != null && map.containsKey(actionContent))
                map.remove(actionContent);
        }
        return result;
    }

    /**
     * Runs on the main thread from the runnable posted in onHandleIntent. The show-notification
     * message was queued earlier on the same looper, so instanceNotification is already set. It
     * fills the bar to 100 and then branches on the status code.
     */
    protected void onDealResult(final Result<?> result, Long keyMap) {
        instanceNotification.setProgressBar(100);
        showNotification(keyMap);
        if (result == null) {
            cancelNotification(context.getResources().getString(R.string.net_connection_error), 0);
            Utils.showToast(R.string.net_connection_error);
            doReset(keyMap);
            return;
        }

        if (!(result instanceof Result<?>)) {
            doReset(keyMap);
            return;
        }
        int resultCode = result.getResultCode();
        switch (Common.HttpStatusCode.valueOf(resultCode)) {
            case SUCCESS_OK:
                // 如果是汇报 回复 批阅 发送成功通知详情页面数据更新
                switch (getDynamicType(keyMap)) {
                    case 21:
                    case 22:
                    case 23: {
                        // For types 21 to 23, the detail screen is told to refresh, and the type
                        // is passed along with the broadcast.
                        Intent intent = new Intent("ccom.elvania.crm.DYNAMIC_DATA_REFRESH");
                        intent.putExtra("mDynamicType", getDynamicType(keyMap));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        break;
                    }
                }
                if (getDynamic(keyMap) != null) {
                    if (null != mHandler) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                cancelNotification(context.getResources().getString(R.string.customer_feed_success), 2);
                                switch (getDynamicType(keyMap)) {
                                    case 21:
                                        Utils.showToast("批阅成功");
                                        break;
                                    case 22:
                                    case 23:
                                        Utils.showToast("回复成功");
                                        break;
                                    default:
                                        Utils.showToast(R.string.customer_feed_success);
                                }
                            }
                        });
                    }

                    // In the dynamic branch, the data is cast to ReleaseResult. saveDynamic then
                    // replaces the pending local copy with one that carries the server id.
                    saveDynamic(getDynamic(keyMap), (ReleaseResult) result.getData(), keyMap);

                } else {
                    if (null != mHandler) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cancelNotification(context.getResources().getString(R.string.customer_comment_success), 2);
                                Utils.showToast(R.string.customer_comment_success);
                            }
                        });
                    }

                    // remove both fetches this intent's comment and drops its entry. addComment
                    // ignores a null comment or result.
                    addComment(commentMap.remove(keyMap), (CommentResult) result.getData());
                }
                // Posted after the toast runnables above, so the comment refresh broadcast follows
                // the success notification. Only CommentResult data triggers it.
                if (null != mHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getData() != null && result.getData() instanceof CommentResult) {
                                doFinal((CommentResult) result.getData());
                            }
                        }
                    });

                }
                break;
            case LOGIN_FORBIDDEN:
                // Shows the server's message when allowed, marks the dynamic failed, and cancels
                // the notification after one second.
                when501(result.getErrorMsg());
                doReset(keyMap);
                instanceNotification.cancleNotification(R.layout.notification_whith_progress, 1000L);
                break;
            case CLIENT_ERROR_FORBIDDEN:
                cancelNotification(context.getResources().getString(R.string.status_code_client_error_unauthorized), 1);
                Utils.showToast(R.string.status_code_client_error_unauthorized);
                doReset(keyMap);
                break;
            case SESSION_ERROR:
                cancelNotification(context.getResources().getString(R.string.status_code_client_error_forbidden), 1);
                Utils.showToast(R.string.status_code_client_error_forbidden);
                // Created on the main thread, since onDealResult runs there. After 3 seconds, it
                // clears the stored preferences and forwards to login.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        MainApplication.getInstance().clearPrefercesAndforwardLogin(context);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 3000L);
                break;
            default:
                // Any other status code shows the server's message when allowed and present, then
                // marks the send as failed.
                if (isShowError && result.getErrorMsg() != null) {
                    Utils.showToast(result.getErrorMsg());
                }
                doReset(keyMap);
                instanceNotification.cancleNotification(R.layout.notification_whith_progress, 1000L);
                break;
        }


    }


    /**
     * Builds the form map for a new post. The target goes by precedence: item type with its group,
     * then group, then user group, then department.
     */
    private Map<String, String> getReleaseParamsField(Dynamic dynamic, Long keyMap) {
        Map<String, String> params;

        String message = dynamic.getContent().getContent();

        params = new HashMap<>();
        params.put("content", message);
        params.put("groupTypeId", String.valueOf(getGroupType(keyMap)));

        // Example: no itemTypeId but groupId 5 sends groupId "5" and groupName, with no
        // userGroupId or depId.
        String itemTypeId = dynamic.getItemTypeId();
        if (!TextUtils.isEmpty(dynamic.getItemTypeId())) {
            params.put("itemTypeId", String.valueOf(itemTypeId));
            params.put("groupId", String.valueOf(dynamic.getGroupId()));
            params.put("groupName", dynamic.getGroupName());
            params.put("itemTypeText", String.valueOf(dynamic.getItemTypeText()));
        } else if (dynamic.getGroupId() != null) {
            params.put("groupId", String.valueOf(dynamic.getGroupId()));
            params.put("groupName", dynamic.getGroupName());
        } else if (!TextUtils.isEmpty(dynamic.getUserGroupId())) {
            params.put("userGroupId", dynamic.getUserGroupId());
        } else {
            params.put("depId", dynamic.getDepId());
        }

        // A repost sends the reposted id and a fixed item type value instead of any attachment
        // lists.
        if (!TextUtils.isEmpty(dynamic.getRepostDynamicId())) {
            params.put("relDynamic", dynamic.getRepostDynamicId());
            params.put("itemTypeValue", "hp_transpondDynamic");
        } else {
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

        // At-mentions and topics are parsed from the text and added only when the result is
        // non-empty.
        String atUsers = DataUtils.getAtUsers(message);
        if (!TextUtils.isEmpty(atUsers)) {
            params.put("atUsers", atUsers);
        }

        String topics = DataUtils.getTopics(message);
        if (!TextUtils.isEmpty(topics)) {
            params.put("topics", topics);
        }
        if (dynamic.getLocation() != null) {
            params.put("latitude", String.valueOf(dynamic.getLocation().getLatitude()));
            params.put("longitude", String.valueOf(dynamic.getLocation().getLongitude()));
            params.put("locationName", dynamic.getLocation().getName());
            params.put("locationAddress", dynamic.getLocation().getLocationAddress());
        }
        return params;
    }

    /**
     * Appends the image names and sizes after the file names and sizes in the shared buffers. This
     * mutates them, so it must be built only once per intent. Example: fileNameList "a.pdf" and
     * imageNameList "p.jpg" give "a.pdf,p.jpg"; with no files, it is just "p.jpg".
     */
    private Map<String, String> getWorkReportParams(Dynamic dynamic) {
        Map<String, String> params;
        String message = dynamic.getContent().getContent();
        if (fileNameList.length() > 0) {
            fileNameList.append(",").append(imageNameList);
        } else {
            fileNameList.append(imageNameList);
        }
        if (fileSizeList.length() > 0) {
            fileSizeList.append(",").append(imageSizeList);
        } else {
            fileSizeList.append(imageSizeList);
        }

        params = new HashMap<>();
        // The work report is addressed by the dynamic's groupId, with itemTypeId fixed at "-1".
        params.put("id", String.valueOf(dynamic.getGroupId()));
        params.put("content", message);
        params.put("itemTypeId", "-1");
        params.put("itemTypeList", itemTypeList.toString());
        params.put("fileKeyList", fileKeyList.toString());
        params.put("fileNameList", fileNameList.toString());
        params.put("fileSizeList", fileSizeList.toString());
        return params;
    }

    /**
     * Builds a reply to a work report for the feed action, with a fixed item type value and text,
     * and attachments sent as separate image and file lists.
     */
    private Map<String, String> getReplyWorkReportParams(Dynamic dynamic, Long keyMap) {
        Map<String, String> params;
        String message = dynamic.getContent().getContent();

        params = new HashMap<>();
        params.put("content", message);
        params.put("groupId", String.valueOf(dynamic.getGroupId()));
        params.put("groupTypeId", String.valueOf(getGroupType(keyMap)));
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

    private Map<String, String> getCommentParamsField(Comment comment) {
        Map<String, String> params;
        String message = comment.getContent().getContent();
        // An empty message shows a toast and returns null instead of a map.
        if (TextUtils.isEmpty(message)) {
            Utils.showToast(R.string.customer_comment_toast);
            return null;
        }

        params = new HashMap<>();
        params.put("message", message);
        Long replyTo = comment.getReplyTo();
        if (replyTo != null) {
            params.put("replyTo", String.valueOf(replyTo));
        }
        // Holds the id of the dynamic being commented on, taken from the comment itself.
        params.put("id", comment.getDynamicId());

        CharSequence atUsers = DataUtils.getAtUsers(message);
        if (!TextUtils.isEmpty(atUsers)) {
            params.put("atUsers", atUsers.toString());
        }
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
     * Carries the same fields as getCommentParamsField, but as an ordered name-value list, the
     * form that isDuplicatedRequest takes.
     */
    private List<NameValuePair> getCommentParams(Comment comment) {
        List<NameValuePair> params;
        String message = comment.getContent().getContent();
        if (TextUtils.isEmpty(message)) {
            Utils.showToast(R.string.customer_comment_toast);
            return null;
        }

        params = new ArrayList<>();
        params.add(new BasicNameValuePair("message", message));
        Long replyTo = comment.getReplyTo();
        if (replyTo != null) {
            params.add(new BasicNameValuePair("replyTo", String.valueOf(replyTo)));
        }

        params.add(new BasicNameValuePair("id", comment.getDynamicId()));

        CharSequence atUsers = DataUtils.getAtUsers(message);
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
     * Posts five comma-joined lists to the upload-log action. It returns true only when the result
     * code is 200; exceptions are printed and give false.
     */
    private static boolean batchAddUploadLog(String fileAccessTypeList, String itemTypeList,
                                             String fileKeyList, String fileNameList,
                                             String fileSizeList) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("fileAccessTypeList", fileAccessTypeList);
            params.put("itemTypeList", itemTypeList);
            params.put("fileKeyList", fileKeyList);
            params.put("fileNameList", fileNameList);
            params.put("fileSizeList", fileSizeList);

            RequestResult<?> result = HttpRequestProxy.getInstance().request(
                    new TypeToken<Result<?>>() {
                    }.getType(), R.string.batch_add_upload_log, params, null, true);
            if ((result != null) && (result.getResultCode() == 200)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送评论刷新广播
     */
    public void doFinal(final CommentResult commentResult) {
        // Delegates to sendCommentBroadcast.
        sendCommentBroadcast(commentResult);
    }

    /**
     * Marks the key's dynamic as failed and saves it with isSendFailed true. A comment has no
     * dynamic, so nothing is saved for it.
     */
    protected void doReset(Long keyMap) {
        if (getDynamic(keyMap) != null) {
            getDynamic(keyMap).setIsSendFailed(1);
            saveDynamicByType(getDynamic(keyMap), true, keyMap);
        }
    }

    protected void when501(String errorMag) {
        if (isShowError && errorMag != null) {
            Utils.showToast(errorMag);
        }
    }

    /**
     * The first call for an action stores the parameters' JSON and returns false. A later call for
     * the same action returns true only if its JSON is equal. Example: sending ["message=hi"]
     * twice in a row gives false, then true, unless upLoad's finally removed the entry in between.
     */
    private boolean isDuplicatedRequest(List<NameValuePair> params) {
        if (gson == null)
            gson = new Gson();

        String paramValue = gson.toJson(params);

        if (map == null)
            map = Collections.synchronizedMap(new LinkedHashMap<String, String>());

        String key4Action = actionContent;
        if (map.containsKey(key4Action)) {
            String valueTmp = map.get(key4Action);
            if (valueTmp == null)
                return false;
            else {
                if (gson == null)
                    gson = new Gson();

                if (valueTmp.equals(paramValue))
                    return true;
                else
                    return false;
            }
        } else {
            map.put(key4Action, paramValue);
            return false;
        }
    }

    public void publishProgress(int progress, Long key) {
        // Re-shows the notification so it exists and is visible, then makes the bar visible and
        // sets it to the given percent.
        logger.debug("send=========" + progress);
        showNotification(key);
        instanceNotification.setProgressBarVisible(View.VISIBLE);
        this.progress = progress;
        instanceNotification.setProgressBar(this.progress);
    }

    /**
     * Builds the local comment from the server's id, date and index, the current user as author,
     * the original text, and the server's file list when it is non-empty.
     */
    protected void addComment(Comment comment, CommentResult result) {
        if (comment == null || result == null) {
            return;
        }

        Comment commentTmp = new Comment();

        commentTmp.setId(result.getId());
        commentTmp.setCreateDate(result.getCreateDate());
        commentTmp.setIndex(result.getIndex());
        commentTmp.setCreateBy(DataUtils.getUserId());

        String message = comment.getContent().getContent();

        DynamicContent dContent = new DynamicContent(message);

        List<ContentFile> fileList = result.getFileList();
        if (fileList != null && fileList.size() > 0) {
            dContent.setFileList(fileList);
        }
        commentTmp.setContent(dContent);

        commentTmp.setDynamicId(comment.getDynamicId());
        Long replyTo = comment.getReplyTo();
        if (replyTo != null) {
            commentTmp.setReplyTo(replyTo);
        }
        DynamicUtil.addDynamicComment(commentTmp);
    }

    protected void saveDynamic(Dynamic old, ReleaseResult release, Long key) {
        if (old == null || release == null) {
            return;
        }

        // Builds a fresh record with the server id and the current date. The original pending
        // record is deleted, and the new one is saved as not failed.
        Dynamic nDynamic = new Dynamic();

        nDynamic.setId(release.getId());
        nDynamic.setCreateBy(DataUtils.getUserId());
        nDynamic.setCreateDate(DateUtils.getCurrentDate());

        DynamicContent nContent = new DynamicContent();
        nContent.setDynamicId(release.getId());


        // A non-repost copies the item type and group, and tags each server file with the new id.
        // A repost copies the related dynamic and its id, with a fixed item type value.
        if (TextUtils.isEmpty(old.getRepostDynamicId())) {
            nDynamic.setItemTypeValue(old.getItemTypeValue());
            // 判断是不是转发的数据，如果是 就不添加到详情中去
            if (!TextUtils.isEmpty(old.getItemTypeId())) {
                nDynamic.setItemTypeId(old.getItemTypeId());
                nDynamic.setGroupId(old.getGroupId());
                nDynamic.setGroupName(old.getGroupName());
                nDynamic.setItemTypeText(old.getItemTypeText());
            }
            List<ContentFile> resultFileList = release.getFileList();
            if (resultFileList != null && resultFileList.size() > 0) {
                for (ContentFile contentFile : resultFileList) {
                    if (contentFile != null)
                        contentFile.setDynamicId(release.getId());
                }
                nContent.setFileList(resultFileList);
            }
        } else {
            nDynamic.setRelDy(old.getRelDy());
            nDynamic.setRepostDynamicId(old.getRepostDynamicId());
            nDynamic.setItemTypeValue("hp_transpondDynamic");
        }
        nDynamic.setGroupTypeId(old.getGroupTypeId());
        nContent.setContent(old.getContent().getContent());
        nDynamic.setContent(nContent);

        nDynamic.setDepName(old.getDepName());
        nDynamic.setDepId(old.getDepId());
        nDynamic.setUserGroupId(old.getUserGroupId());
        nDynamic.setIsSendFailed(0);
        if (old.getLocation() != null) {
            nDynamic.setLocation(old.getLocation());
        }
        DynamicUtil.deleteDynamic(old);
        saveDynamicByType(nDynamic, false, key);

    }

    /**
     * 按照类型保存数据到本地数据库
     *
     * @param Dynamic
     * @param isSendFailed
     */
    private void saveDynamicByType(Dynamic Dynamic, boolean isSendFailed, Long keyMap) {
        // First stage: types 21 and 22 skip it. Every other type is saved with the home-page id 9L
        // when isSaveToHomePage allows, otherwise with the plain save.
        switch (getDynamicType(keyMap)) {
            case 21:
            case 22:
                break;
            default:
                if (isSaveToHomePage(keyMap, isSendFailed)) {
                    DynamicUtil.saveDynamicByType(Dynamic, 9L, isSendFailed, this, keyMap);
                } else {
                    DynamicUtil.saveDynamic(Dynamic, this, keyMap);
                }
        }
        // Second stage by type. Type 8 saves under the entry's id. The listed group types save
        // under that id as a group id. Any other type except 9 saves under its own type only when
        // the current tab name equals the dynamic's department name.
        if (getDynamicType(keyMap) == 8) {
            DynamicUtil.saveDynamicType(Dynamic, getId(keyMap), isSendFailed);
        } else if (getDynamicType(keyMap) == 18
                || getDynamicType(keyMap) == 19
                || getDynamicType(keyMap) == 20
                || getDynamicType(keyMap) == 25
                || getDynamicType(keyMap) == 26
                || getDynamicType(keyMap) == 21
                || getDynamicType(keyMap) == 22
                || getDynamicType(keyMap) == 27) {
            logger.debug("id:" + getId(keyMap));
            DynamicUtil.saveTypeByGroupId(Dynamic, String.valueOf(getId(keyMap)), isSendFailed, getDynamicType(keyMap));
        } else {
            if (getDynamicType(keyMap) != 9 && StringUtils.hasLength(currentTabName)) {
                if (currentTabName.equals(Dynamic.getDepName())) {
                    DynamicUtil.saveDynamicType(Dynamic, getDynamicType(keyMap), isSendFailed);
                }
            }
        }
    }

    public void showNotification(Long keyMap) {
        // Lazily fetches the shared notification helper. The first call hides the bar and shows
        // the notification; later calls only update the message and re-show it.
        String message = getNotficationMsg(getDynamic(keyMap));
        if (instanceNotification == null) {
            instanceNotification = NotificationWithProgressUtils.getInstance();
            instanceNotification.setProgressBarVisible(View.GONE);
            instanceNotification.showCommonNotification(R.layout.notification_whith_progress, message);
        } else {
            instanceNotification.setMessage(message);
            instanceNotification.showNotification(R.layout.notification_whith_progress);
        }
    }

    private String getNotficationMsg(Dynamic dynamic) {
        // A null dynamic means a comment is being sent, so the comment message is used.
        return dynamic != null ? context.getResources().getString(R.string.dynamic_send_message)
                : context.getResources().getString(R.string.dynamic_comment_send_message);
    }

    /**
     * 取消通知
     */
    public void cancelNotification(String message, int type) {
        // Types 0 and 2 both show the final message, then cancel after 1000 ms. Type 1 cancels at
        // once, and any other value does nothing.
        switch (type) {
            case 0: {
                instanceNotification.showCommonNotification(R.layout.notification_whith_progress, message);
                instanceNotification.cancleNotification(R.layout.notification_whith_progress, 1000L);
                break;
            }
            case 1: {
                instanceNotification.cancleNotification(R.layout.notification_whith_progress);
                break;
            }
            case 2: {
                instanceNotification.showCommonNotification(R.layout.notification_whith_progress, message);
                instanceNotification.cancleNotification(R.layout.notification_whith_progress, 1000L);
                break;
            }
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, which
     * is the main thread for an Android service.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECKOUT_SEND_NOT_LOGIN_CODE: {
                    cancelNotification(context.getResources().getString(R.string.status_code_client_error_forbidden), 1);
                    break;
                }
                case CHECKOUT_SEND_NOT_NETWORK: {
                    cancelNotification(context.getResources().getString(R.string.net_connection_unavailable), 0);
                    Utils.showToast(R.string.net_connection_unavailable);
                    break;
                }
                // The message carries the key of the intent that sent it.
                case HANDLE_WHAT_SHOW_NOTIF: {
                    showNotification((Long) msg.obj);
                    publishProgress(0, (Long) msg.obj);
                    break;
                }
                // The context is checked before it is used, but the toast still shows without one.
                case CHECKOUT_SEND_NOT_TOKEN:
                    if (context != null)
                        cancelNotification(context.getResources().getString(R.string.net_connection_error), 1);
                    Utils.showToast(R.string.net_connection_error);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Three-stage callback contract for a send: before it starts, on success with the returned
     * data, and on error.
     */
    public interface OnDynamicSendListener {

        void onPreExecute();

        void onSuccess(Object data);

        void onError();
    }

    @Override
    public void onUpdate(Object t, Long key) {
        // Only Dynamic objects trigger the refresh. The item type id is added as an extra only
        // when it equals "66".
        if (t != null && t instanceof Dynamic) {
            Intent intent = new Intent("ccom.elvania.crm.DYNAMIC_DATA_REFRESH");
            Dynamic dynamic = getDynamic(key);
            if (dynamic != null && "66".equals(dynamic.getItemTypeId()))
                intent.putExtra("mItemTypeId", dynamic.getItemTypeId());
            intent.putExtra("mDynamicType", getDynamicType(key));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    }

    /**
     * 发送广播数据更新发送广播
     */
    private void sendBroadcast(Long key) {
        // Carries the pending dynamic and its type, so listeners can show the post before the
        // upload finishes.
        Intent intent = new Intent("ccom.elvania.crm.DYNAMIC_ADD");
        intent.putExtra("dynamic", getDynamic(key));
        intent.putExtra("Send_Dynamic_Type", getDynamicType(key));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送评论之后的刷新广播
     */
    private void sendCommentBroadcast(CommentResult commentResult) {
        Intent intent = new Intent("ccom.elvania.crm.COMMENT_DATA_REFRESH");
        intent.putExtra("comment", commentResult);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The lookup happens under the map's lock; a missing key gives null.
     */
    private DynamicServiceBase getDynamicService(Long key) {
        synchronized (dynamicDataMap) {
            return dynamicDataMap.containsKey(key) ? dynamicDataMap.get(key) : null;
        }
    }

    private Dynamic getDynamic(Long key) {
        DynamicServiceBase dynamicBase = getDynamicService(key);
        return dynamicBase != null ? dynamicBase.getDynamic() : null;
    }

    private Long getId(Long key) {
        DynamicServiceBase dynamicBase = getDynamicService(key);
        return dynamicBase != null ? dynamicBase.getId() : null;
    }

    /**
     * A missing key gives 0, which falls into the default branch of every type switch.
     */
    private int getDynamicType(Long key) {
        DynamicServiceBase dynamicBase = getDynamicService(key);
        return dynamicBase != null ? dynamicBase.getDynamicType() : 0;
    }

    /**
     * A missing key gives -1, which is then sent as groupTypeId "-1".
     */
    private int getGroupType(Long key) {
        DynamicServiceBase dynamicBase = getDynamicService(key);
        return dynamicBase != null ? dynamicBase.getGroupType() : -1;
    }

    /**
     * The listed group types go to the home page only when the send did not fail and isFocus is
     * set; every other type always does. Example: type 19 sent successfully with isFocus false
     * returns false, so the plain save is used.
     */
    private boolean isSaveToHomePage(Long key, boolean isSendFailed) {
        if (getDynamicType(key) == 18
                || getDynamicType(key) == 19
                || getDynamicType(key) == 20
                || getDynamicType(key) == 25
                || getDynamicType(key) == 26
                || getDynamicType(key) == 27) {
            return !isSendFailed && isFocus;
        }
        return true;
    }
}
