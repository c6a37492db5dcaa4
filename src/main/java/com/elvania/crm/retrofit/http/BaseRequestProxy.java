/*
 * Runs network work for the app on a shared thread pool and hands each job back as a RequestResult
 * that wraps its Future. A download builds a one-off Retrofit adapter whose FileConverter writes
 * the response body into a destination file. The multipart upload posts to the server's
 * qiniu_upload endpoint. The list upload asks the server whether the files may be stored, sends
 * each file in turn through the Qiniu UploadManager while its worker thread waits, and then
 * records a batch upload log. Failures reach listeners on the main thread through dealCheckError
 * or dealQiniuUploadError.
 */
package com.elvania.crm.retrofit.http;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.sytalin.saas.icrm.R;
import com.netease.notification.FileUploaded;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.okhttp.OkHttpClient;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.QiniuUploadResult;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.AsyncRun;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.ProgressMultipartTypedOutput;
import com.elvania.crm.retrofit.ProgressTypedFile;
import com.elvania.crm.retrofit.QiniuUploadListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.BaseApi;
import com.elvania.crm.retrofit.callback.DownloadCallback;
import com.elvania.crm.retrofit.callback.QiniuUploadCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.converter.FileConverter;
import com.elvania.crm.retrofit.interceptor.CommonRequestInterceptor;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.qiniu.QiniuUploadUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;

/**
 * 网络异步请求处理
 *
 * @ClassName: BaseRequestProxy
 */
abstract class BaseRequestProxy implements HttpProxy {

    /**
     * Charset appended to the default form-encoded content type that the constructor gives the
     * shared interceptor.
     */
    protected final static String DEFAULT_CHARSET = "UTF-8";

    /**
     * Static, so one switch sets the Retrofit log level of every adapter built here:
     * HEADERS_AND_ARGS when true, NONE when false.
     */
    protected static boolean debug;
    /**
     * 最大线程数
     */
    protected static final int MAX_THREAD_COUNT = Runtime.getRuntime().availableProcessors() * 4 + 16;
    /**
     * 网络辅助线程池
     */
    protected static ExecutorService executorService = Executors.newScheduledThreadPool(MAX_THREAD_COUNT);
    /**
     * Second name for the same pool object, sized at four threads per core plus 16 (8 cores give
     * 8*4+16 = 48 threads); it keeps the object it got at class load even if executorService is
     * later reassigned.
     */
    protected static ExecutorService EXECUTOR_SERVICE = executorService;

    /**
     * Created per instance from getClass(), so log lines carry the concrete subclass name.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Form-encoded interceptor kept for subclasses; download and the multipart upload build their
     * own interceptors with other content types.
     */
    protected CommonRequestInterceptor interceptor;
    /**
     * One manager serves every file of a list upload; files go through it one after another, never
     * in parallel.
     */
    private UploadManager uploadManager;
    /**
     * A single OkClient is shared by every adapter this proxy builds, so they share one cookie
     * store and one set of timeouts.
     */
    protected OkClient okClient;
    protected Gson gson;

    /**
     * The OkClient is built here from getOkHttpClient, so any override of that method runs during
     * construction.
     */
    protected BaseRequestProxy() {
        super();
        this.uploadManager = new UploadManager();
        this.interceptor = new CommonRequestInterceptor("application/x-www-form-urlencoded;charset=" + DEFAULT_CHARSET);
        this.okClient = new OkClient(getOkHttpClient());
        this.gson = new Gson();
    }

    /**
     * Builds a fresh client on each call; the constructor calls it once and keeps the result
     * inside okClient.
     */
    public OkHttpClient getOkHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // 120000 ms gives two minutes to connect and to read, while writes time out after 30
        // seconds.
        okHttpClient.setConnectTimeout(120000, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(120000, TimeUnit.MILLISECONDS);
        okHttpClient.setWriteTimeout(30000, TimeUnit.MILLISECONDS);
        okHttpClient.setRetryOnConnectionFailure(true);
        if (!"release".equalsIgnoreCase("release")) {
            okHttpClient.interceptors().add(new HttpLoggingInterceptor());
        }
        // An in-memory cookie manager that accepts every cookie, so cookies set by one response
        // are sent on later requests made through this client.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        okHttpClient.setCookieHandler(cookieManager);

        try {
            // The TLS context is initialised with the platform's default key and trust managers.
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Default trust managers, so server certificates are validated
            sslContext.init(null, null, null);
            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            okHttpClient.setSslSocketFactory(sslSocketFactory);
        } catch (GeneralSecurityException e) {
            // TLS is treated as always present, so its absence surfaces as an Error thrown from
            // construction rather than a checked exception.
            throw new AssertionError();
        }
        return okHttpClient;
    }

    /**
     * Returns null when the network or login check fails or when parsing or setup throws;
     * otherwise it returns at once with the Future of a download that runs on the pool.
     */
    protected <V> RequestResult<File> download(final String downloadUrl, final Map<String, V> mapParams, final @NonNull File destFile,
                                               final ProgressListener progressListener, final SubRequestCallback<File> listener,
                                               boolean showToast) {
        if (!checkNetwork(listener)) {
            return null;
        }
        if (!checkLoginCode(listener)) {
            return null;
        }
        try {
            // A malformed URL, a non-String fileKey or a null mapParams all throw here or below
            // and end in the catch, which reports serverFailure to the listener.
            URL url = new URL(downloadUrl);
            if (!StringUtils.hasLength(url.getProtocol())) {
                throw new MalformedURLException("url protocol can not be null");
            }
            final String fileKey;
            final Map<String, String> queryParams = new LinkedHashMap<>();
            // When the caller gives a fileKey, it is removed from the caller's own map and every
            // other entry becomes a query parameter, so those values must be Strings.
            if (StringUtils.hasLength((String) mapParams.get("fileKey"))) {
                fileKey = (String) mapParams.get("fileKey");
                mapParams.remove("fileKey");
                queryParams.putAll((Map<String, String>) mapParams);
            } else {
                fileKey = url.getPath().replaceFirst("/", "");
                String queryStr = url.getQuery();
                if (StringUtils.hasLength(queryStr)) {
                    String[] params = queryStr.split("&");
                    if (null != params && params.length > 0) {
                        for (String param : params) {
                            if (param.contains("=")) {
                                // Each '=' becomes '&' before splitting, so only exact name=value
                                // pairs survive: "a=b=c" splits into three parts and "a=" into one
                                // (Java drops trailing empty strings), and both are skipped.
                                param = param.replace("=", "&");
                                String[] paramArr = param.split("&");
                                if (paramArr.length == 2) {
                                    queryParams.put(paramArr[0], paramArr[1]);
                                }
                            }
                        }
                    }
                }
            }
            final SubRequestCallback<File> requestCallback = listener;
            // The adapter is built inside the task, so the endpoint (scheme plus authority of the
            // URL) and the FileConverter bound to destFile are fixed per download.
            Future<Result<File>> future = executorService.submit(new Callable<Result<File>>() {

                @Override
                public Result<File> call() throws Exception {
                    //noinspection ConstantConditions
                    RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(url != null ? (url.getProtocol() + "://" + url.getAuthority()) : Config.getAccessUrl())
                            .setLogLevel(debug ? RestAdapter.LogLevel.HEADERS_AND_ARGS : RestAdapter.LogLevel.NONE).setRequestInterceptor(new CommonRequestInterceptor())
                            .setConverter(new FileConverter(destFile, progressListener)).setClient(okClient).build();
                    BaseApi apiMethod = restAdapter.create(BaseApi.class);
                    Result<File> result = null;
                    DownloadCallback<File> callback = null;
                    // With a callback, Retrofit delivers asynchronously and the returned Result is
                    // only a holder for the DownloadCallback; without one, the synchronous call's
                    // Result is what the Future yields.
                    if (null != requestCallback) {
                        callback = new DownloadCallback<File>(requestCallback, showToast);
                        result = new Result<File>(); // Future return object
                        result.setRequestCallback(callback);
                    }
                    if (null != listener) {
                        apiMethod.downloadUnQiniu(fileKey, queryParams, callback);
                    } else {
                        result = apiMethod.downloadUnQiniu(fileKey, queryParams);
                        // Only synchronous downloads whose URL contains the files host string
                        // trigger a download-log request, and its outcome is not examined here.
                        if (StringUtils.hasLength(downloadUrl) && downloadUrl.contains("files.example")) {
                            // 添加下载日志
                            Map<String, String> logParams = new HashMap<String, String>();
                            logParams.put("fileKey", fileKey);
                            HttpRequestProxy.getInstance().request(Result.class, R.string.action_add_download_log, logParams, null, false);
                        }
                    }
                    return result;
                }
            });
            return new RequestResult<File>(future);
        } catch (Exception e) {
            //报错删除文件
            destFile.deleteOnExit();
            // Reports serverFailure(null) to the listener on the main thread.
            dealCheckError(listener);
            logger.error(Utils.getStackTrace(e).toString());
        }
        return null;
    }

    /**
     * Multipart upload through the server; unlike download, setup failures here propagate to the
     * caller as exceptions.
     */
    protected <V, T> RequestResult<T> upload(final GsonConverter gsonConverter, final int action, final @NonNull Map<String, V> mapParams,
                                             final String path, final ProgressListener progressListener, final SubRequestCallback<T> listener,
                                             final boolean showToast) throws Exception {
        if (!checkNetwork(listener)) {
            return null;
        }
        if (!checkLoginCode(listener)) {
            return null;
        }
        // An empty parameter map is rejected with an exception thrown to the caller; the listener
        // is not notified.
        if (mapParams.size() < 1) {
            throw new Exception("No attachment exception");
        }
        Future<Result<T>> future = executorService.submit(new Callable<Result<T>>() {

            @Override
            public Result<T> call() throws Exception {
                //boundary
                String boundary = UUID.randomUUID().toString();
                // The same random UUID goes into both the Content-Type header and
                // ProgressMultipartTypedOutput, because the body's part separators must match the
                // boundary the header announces.
                RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Config.getAccessUrl() + "/qiniu_upload")
                        .setLogLevel(debug ? RestAdapter.LogLevel.HEADERS_AND_ARGS : RestAdapter.LogLevel.NONE)
                        .setRequestInterceptor(new CommonRequestInterceptor("multipart/form-data; boundary=" + boundary)).setClient(okClient)
                        .setConverter(gsonConverter).setMultipartTypedOutput(new ProgressMultipartTypedOutput(boundary, "file", progressListener))
                        .build();
                BaseApi apiMethod = restAdapter.create(BaseApi.class);
                Result<T> future = null;

                // With a listener, the upload runs asynchronously through QiniuUploadCallback and
                // the Result only carries that callback; without one, the response becomes the
                // data of a Result marked SUCCESS_OK.
                if (listener != null) {
                    QiniuUploadCallback<T> callback = new QiniuUploadCallback<T>(listener, showToast);
                    future = new Result<T>(); // Future return object
                    future.setRequestCallback(callback);
                    apiMethod.upload(mapParams, path, callback);
                } else {
                    T t = (T) apiMethod.upload(mapParams, path);
                    if (t != null) {
                        future = new Result<T>(); // Future return object
                        future.setData(t);
                        future.setResultCode(Common.HttpStatusCode.SUCCESS_OK.getValue());
                    }
                }
                // A toast appears only on the synchronous path, formatted as the error text
                // followed by the code in parentheses, for example "message(500)".
                if (null == listener && null != future && showToast) {
                    String errorMsg = future.getErrorMsg();
                    if (StringUtils.hasLength(errorMsg)) {
                        Utils.showToast(errorMsg.concat("(").concat(String.valueOf(future.getResultCode())).concat(")"));
                    }
                }
                return future;
            }

        });
        return new RequestResult<T>(future);
    }

    /**
     * Uploads a batch straight to Qiniu; a null or empty list reports onError and returns null
     * without submitting any work.
     */
    protected RequestResult<List<FileUploaded>> upload(final List<FileUpload> uploadFiles, final ProgressListener progressListener,
                                                       final Map<String, String> isUploadLogParams, final QiniuUploadListener listener,
                                                       final boolean isUploadLog) {
        if (null == uploadFiles || uploadFiles.size() < 1) {
            dealQiniuUploadError(listener);
            return null;
        }
        Future<Result<List<FileUploaded>>> future = executorService.submit(new Callable<Result<List<FileUploaded>>>() {

            @Override
            public Result<List<FileUploaded>> call() throws Exception {
                //开始上传
                String[] fileTypes = new String[uploadFiles.size()];
                // First pass: each entry is validated and measured before any network call, so a
                // single bad entry aborts the whole batch with nothing sent.
                String[] fileSizes = new String[uploadFiles.size()];
                int index = 0;
                long totalSize = 0;
                long tmpTransferedParts = 0;
                for (FileUpload uploadFile : uploadFiles) {
                    if (uploadFile == null || uploadFile.getFile() == null || !StringUtils.hasLength(uploadFile.getItemType())) {
                        dealQiniuUploadError(listener);
                        return null;
                    } else {
                        File file = uploadFile.getFile();
                        String name = file.getName();
                        // Extension example: "report.pdf" gives "pdf", while "README" and
                        // ".bashrc" (dot at index 0) both give the literal string "null".
                        int extStartIndex = name.lastIndexOf(".");
                        String fileType = "";
                        if (!StringUtils.hasLength(name)) {
                            dealQiniuUploadError(listener);
                            return null;
                        } else if (extStartIndex > 0) {
                            fileType = name.substring(extStartIndex + 1);
                        } else {
                            fileType = "null";
                        }
                        fileTypes[index] = fileType;
                        fileSizes[index] = String.valueOf(file.length());
                        // The sum of every file's length is the denominator of the overall
                        // progress reported below.
                        totalSize += file.length();
                        index++;
                    }
                }
                final long allFilesSize = totalSize;
                Map<String, String[]> isUploadMap = new HashMap<String, String[]>();
                // Sent as array parameters so the server sees one type and one size per file, in
                // list order.
                isUploadMap.put("fileTypes[]", fileTypes);
                isUploadMap.put("fileSizes[]", fileSizes);
                //判断容量是否可以上传
                RequestResult<String> checkResult = HttpRequestProxy.getInstance().request(String.class, R.string.action_check_file_upload, isUploadMap, null, true);
                // The upload stops before any file is sent unless the capacity check comes back
                // SUCCESS_OK.
                if (checkResult == null || !Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(checkResult.getResultCode()))) {
                    dealQiniuUploadError(listener);
                    return null;
                }
                // Index is reset and reused to tell the last file from the rest when joining the
                // log lists.
                index = 0;
                StringBuffer fileUploadAccessTypes = new StringBuffer();
                StringBuffer itemTypes = new StringBuffer();
                StringBuffer fileKeys = new StringBuffer();
                StringBuffer fileNames = new StringBuffer();
                StringBuffer fileSizeLogs = new StringBuffer();
                List<FileUploaded> retFileUploadedList = new ArrayList<>();
                for (FileUpload uploadFile : uploadFiles) {
                    // Second pass repeats the same validity test and aborts the batch on any
                    // failing entry.
                    if (uploadFile != null && uploadFile.getFile() != null && StringUtils.hasLength(uploadFile.getItemType())) {
                        File file = uploadFile.getFile();
                        String fileName = file.getName();
                        // Tenant id and upload token are read again for every file, and the object
                        // key is derived from tenant, item type and file name.
                        Long tenantId = MainApplication.getInstance().getPreferces().getTenant().getDbid();
                        String uploadToken = QiniuUploadUtils.getLocalUploadToken();
                        String key = QiniuUploadUtils.createKey(tenantId, uploadFile.getItemType(), file.getName());
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("key", new TypedString(key));
                        params.put("token", new TypedString(uploadToken));
                        params.put("file", new ProgressTypedFile(uploadFile.getMime(), file, uploadFile.getProgressListener()));
                        if (uploadFile.getExtraParams() != null) {
                            params.putAll(uploadFile.getExtraParams());
                        }
                        // The handler starts with a null result. A null result after the upload
                        // means this file failed.
                        // Failure is reported below, not by the handler.
                        HbyUpCompletionHandler handler = new HbyUpCompletionHandler(null, null);
                        // Bytes of the files uploaded before this one
                        final long transferedParts = tmpTransferedParts;
                        // Progress for this file is shifted by the bytes of earlier files, so the
                        // listener sees one running total across the batch.
                        uploadManager.put(file, key, uploadToken, handler, new UploadOptions(null, null, false, new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent, int uploadedBytes, int fileBytes) {
                                logger.debug("qiniu: " + key + ": " + percent);
                                // Worked example with files of 100 and 300 bytes: when the second
                                // file reports 150 uploaded bytes, transferred(250, 400) is sent;
                                // while uploadedBytes is 0, the whole file length is used in its
                                // place.
                                int length = fileBytes > 0 ? fileBytes : (int) uploadFile.getFile().length();
                                if (uploadedBytes > 0) {
                                    length = uploadedBytes;
                                }
                                if (progressListener != null) {
                                    progressListener.transferred(length + transferedParts, allFilesSize);
                                }
                            }
                        }, null));
                        // The worker thread waits here until complete() counts the latch down,
                        // which makes the files upload strictly in sequence.
                        handler.latch.await();
                        QiniuUploadResult qiniuUploadResult = handler.getQiniuUploadResult();
                        // A null result means the completion handler saw a failed response, and
                        // the rest of the batch is dropped.
                        if (qiniuUploadResult == null) {
                            dealQiniuUploadError(listener);
                            return null;
                        } else {
                            qiniuUploadResult.setFileAccessType(uploadFile.getFileAccessType());
                            qiniuUploadResult.setItemType(uploadFile.getItemType());
                            // Each list gets a comma after every entry except the last index, so
                            // three files give "a,b,c".
                            fileUploadAccessTypes.append(uploadFile.getFileAccessType() + (index != uploadFiles.size() - 1 ? "," : ""));
                            itemTypes.append(uploadFile.getItemType() + (index != uploadFiles.size() - 1 ? "," : ""));
                            fileKeys.append(qiniuUploadResult.getKey() + (index != uploadFiles.size() - 1 ? "," : ""));
                            fileNames.append(fileName + (index != uploadFiles.size() - 1 ? "," : ""));
                            fileSizeLogs.append(qiniuUploadResult.getSize() + (index != uploadFiles.size() - 1 ? "," : ""));
                            FileUploaded upload = new FileUploaded();
                            upload.setKey(qiniuUploadResult.getKey());
                            upload.setItemType(uploadFile.getItemType());
                            upload.setName(qiniuUploadResult.getName());
                            upload.setDisplayName(qiniuUploadResult.getName());
                            upload.setRealName(qiniuUploadResult.getName());
                            // The public URL is the fixed files host followed by the returned
                            // object key.
                            upload.setUrl("http://files.example".concat("/" + qiniuUploadResult.getKey()));
                            upload.setSize(qiniuUploadResult.getSize());
                            upload.setFileType(uploadFile.isImageType() ? "image" : "file");
                            upload.setWidth(uploadFile.getWidth());
                            upload.setHeight(uploadFile.getHeight());
                            upload.setQiniuUploadResult(qiniuUploadResult);
                            retFileUploadedList.add(upload);
                            index++;
                            // After a success, the file's length is added to the offset that the
                            // next file's progress starts from.
                            tmpTransferedParts += uploadFile.getFile().length();
                        }
                    } else {
                        dealQiniuUploadError(listener);
                        return null;
                    }
                }
                // The later putAll calls can overwrite the built lists: caller parameters override
                // them, and the first file's extra log parameters override both.
                if (isUploadLog) {
                    Map<String, String> logParams = new HashMap<String, String>();
                    logParams.put("fileAccessTypeList", fileUploadAccessTypes.toString());
                    logParams.put("itemTypeList", itemTypes.toString());
                    logParams.put("fileKeyList", fileKeys.toString());
                    logParams.put("fileNameList", fileNames.toString());
                    logParams.put("fileSizeList", fileSizeLogs.toString());
                    logParams.put("storeType", String.valueOf(1));
                    if (isUploadLogParams != null) {
                        logParams.putAll(isUploadLogParams);
                    }
                    if (uploadFiles.get(0) != null && uploadFiles.get(0).getExtraLogParam() != null) {
                        logParams.putAll(uploadFiles.get(0).getExtraLogParam());
                    }
                    //批量提交上传日志
                    Type type = new TypeToken<Result<?>>() {
                    }.getType();
                    // The TypeToken carries the generic Result type, so Gson can parse the log
                    // response despite erasure.
                    RequestResult<?> logResult = HttpRequestProxy.getInstance().request(type, R.string.batch_add_upload_log, logParams, null, true);
                    if (logResult == null || !Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(logResult.getResultCode()))) {
                        dealQiniuUploadError(listener);
                        return null;
                    }
                }
                // The returned Future yields the same list passed to onSucess, marked SUCCESS_OK.
                Result<List<FileUploaded>> future = new Result<List<FileUploaded>>();
                future.setData(retFileUploadedList);
                future.setResultCode(Common.HttpStatusCode.SUCCESS_OK.getValue());
                if (listener != null) {
                    // onSucess is called directly on the main thread and otherwise posted through
                    // AsyncRun; this code runs on a pool thread, so the post path is the usual
                    // one.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        listener.onSucess(retFileUploadedList);
                    } else {
                        AsyncRun.run(new Runnable() {

                            @Override
                            public void run() {
                                listener.onSucess(retFileUploadedList);
                            }
                        });
                    }
                }
                return future;
            }
        });
        return new RequestResult<List<FileUploaded>>(future);
    }

    /**
     * Does nothing for a null listener; otherwise onError runs on the main thread.
     */
    private void dealQiniuUploadError(final QiniuUploadListener listener) {
        if (listener != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                listener.onError();
            } else {
                AsyncRun.run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError();
                    }
                });
            }
        }
    }

    /**
     * Same main-thread delivery rule as dealQiniuUploadError, but through serverFailure(null) on a
     * request callback.
     */
    protected <T> void dealCheckError(final SubRequestCallback<T> listener) {
        if (listener != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                listener.serverFailure(null);
            } else {
                AsyncRun.run(new Runnable() {
                    @Override
                    public void run() {
                        listener.serverFailure(null);
                    }
                });
            }
        }
    }

    @Override
    public synchronized <T> boolean checkNetwork(SubRequestCallback<T> requestCallback) {
        if (!PhoneUtils.isNetAvailable()) {
            Utils.showToast(R.string.net_connection_unavailable);
            dealCheckError(requestCallback);
            return false;
        }
        return true;
    }

    @Override
    public synchronized <T> boolean checkLoginCode(SubRequestCallback<T> requestCallback) {
        Login login = MainApplication.getInstance().getPreferces().getLogin();
        if (login == null) {
            return false;
        } else {
            String code = login.getCode();
            Context context = MainApplication.getInstance().getContext();
            if (!StringUtils.hasLength(code)) {
                MainApplication.getInstance().removeAllActivities();
                Intent prelogin = new Intent(context, PreLoginActivity.class);
                prelogin.putExtra("operation", 1);
                // NEW_TASK is set because the activity is started from the application's context
                // rather than from an activity.
                prelogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(prelogin);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Turns one asynchronous Qiniu completion into a blocking wait: each file gets its own handler
     * and its own single-use latch.
     */
    class HbyUpCompletionHandler implements UpCompletionHandler {

        QiniuUploadResult qiniuUploadResult;
        QiniuUploadListener listener;
        /**
         * Starts at one and is counted down exactly once per upload, in complete().
         */
        final CountDownLatch latch = new CountDownLatch(1);

        public QiniuUploadResult getQiniuUploadResult() {
            return qiniuUploadResult;
        }

        /**
         * The upload code passes null for both arguments, so a result only exists once a
         * successful response has been parsed.
         */
        public HbyUpCompletionHandler(QiniuUploadResult qiniuUploadResult, QiniuUploadListener listener) {
            this.qiniuUploadResult = qiniuUploadResult;
            this.listener = listener;
        }

        @Override
        public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
            logger.debug("qiniu: complete " + s + "; " + responseInfo + "; " + jsonObject);
            try {
                // Success needs an OK response and a JSON body, which Gson maps into a
                // QiniuUploadResult.
                if (responseInfo != null && responseInfo.isOK() && jsonObject != null) {
                    qiniuUploadResult = new Gson().fromJson(jsonObject.toString(), QiniuUploadResult.class);
                } else {
                    // Otherwise the stored result stays as constructed, and the listener given to
                    // this handler, if any, gets onError.
                    dealQiniuUploadError(listener);
                }
            } finally {
                // Counting down in finally releases the waiting worker even if parsing throws, so
                // the upload loop cannot block forever.
                latch.countDown();
            }
        }
    }

    /**
     * Retrofit请求转换器接口
     */
    protected abstract <V, T> RequestResult<T> request(String url, GsonConverter converter, int action, Map<String, V> mapParams,
                                                       SubRequestCallback<T> callback, Boolean... isUploadLog) throws Exception;
}
