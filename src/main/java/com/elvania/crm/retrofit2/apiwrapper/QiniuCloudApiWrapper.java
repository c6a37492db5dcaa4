/*
 * Uploads a batch of local files to Qiniu cloud storage and turns them into ContentFile entries,
 * chaining three remote steps into one RxJava Observable. uploadQiniuCloud first derives each
 * file's extension and byte size and sends them to checkStorage. Once that call emits,
 * uploadQiniuServer pushes each file through the shared UploadManager, blocking a computation
 * thread on a per-file latch until the SDK's completion handler fires. The results are joined into
 * comma-separated fields for batchUploadLogs, and only after that call emits are they mapped to
 * ContentFile objects.
 */
package com.elvania.crm.retrofit2.apiwrapper;

import androidx.annotation.NonNull;

import com.netease.notification.FileUploaded;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.QiniuUploadResult;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.QiniuUploadListener;
import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.retrofit2.api.QiniuCloudApiService;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.qiniu.QiniuUploadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 七牛上传
 * 
 * @filename QiniuCloudApiWrapper.java
 *
 */
public class QiniuCloudApiWrapper extends HttpRetrofitClient {

    /**
     * A single UploadManager is created with the wrapper and reused by every call to upload, so
     * all uploads made through the Holder instance share it.
     */
    private      UploadManager uploadManager    = new UploadManager();

    /**
     * Returns the instance built by Holder; the constructor is private, so getInstance() inside
     * this class yields this same object.
     */
    public static QiniuCloudApiWrapper getInstance() {
        return Holder.instance;
    }

    /**
     * The JVM initializes this nested class on first access from getInstance, so the instance is
     * built lazily and once, without explicit locking.
     */
    private static class Holder {
        static final QiniuCloudApiWrapper instance = new QiniuCloudApiWrapper();
    }

    private QiniuCloudApiWrapper() {
    }

    /**
     * A list with a null entry, a null file, an empty item type or an empty file name fails at
     * once with IllegalArgumentException, and no request is sent. The string emitted by
     * checkStorage is not inspected, so the storage check only lets the chain go on by emitting,
     * or stops it with an error.
     */
    public Observable<List<ContentFile>> uploadQiniuCloud(List<FileUpload> fileUploadList, ProgressListener progressListener) {
        Map<String, String[]> params = getCheckStaorageParams(fileUploadList);
        if (params == null) {
            return Observable.error(new IllegalArgumentException("fileUploadList"));
        }
        return getInstance().checkStorage(params.get("fileTypes"), params.get("fileSizes"), null)
                .flatMap(new Func1<String, Observable<List<FileUpload>>>() {
                    @Override
                    public Observable<List<FileUpload>> call(String s) {
                        // Replaces the storage check's reply with the original list so the next
                        // step receives the files to upload.
                        return Observable.just(fileUploadList);
                    }
                }).flatMap(new Func1<List<FileUpload>, Observable<List<FileUploaded>>>() {
                    @Override
                    public Observable<List<FileUploaded>> call(List<FileUpload> fileUploadLists) {
                        return getInstance().uploadQiniuServer(fileUploadLists, progressListener);
                    }
                }).flatMap(new Func1<List<FileUploaded>, Observable<List<ContentFile>>>() {
                    @Override
                    public Observable<List<ContentFile>> call(List<FileUploaded> fileUploadeds) {
                        // Each of the five buffers gets one value and a comma per file in the same
                        // iteration, so the i-th element of every joined string describes the same
                        // file. For two uploads with keys k1 and k2 the loop yields "k1,k2," and
                        // the trailing comma is removed below, giving "k1,k2".
                        StringBuffer fileAccessType = new StringBuffer();
                        StringBuffer itemType = new StringBuffer();
                        StringBuffer key = new StringBuffer();
                        StringBuffer name = new StringBuffer();
                        StringBuffer size = new StringBuffer();
                        for (FileUploaded fileUploaded : fileUploadeds) {
                            fileAccessType.append(fileUploaded.getFileAccessType());
                            fileAccessType.append(',');
                            itemType.append(fileUploaded.getItemType());
                            itemType.append(',');
                            key.append(fileUploaded.getKey());
                            key.append(',');
                            name.append(fileUploaded.getName());
                            name.append(',');
                            size.append(fileUploaded.getSize());
                            size.append(',');
                        }
                        // Guarded by length because an empty result list leaves the buffers empty
                        // and lastIndexOf would return -1; in that case empty strings are sent.
                        if (fileAccessType.length() > 0) {
                            fileAccessType.deleteCharAt(fileAccessType.lastIndexOf(","));
                        }
                        if (itemType.length() > 0) {
                            itemType.deleteCharAt(itemType.lastIndexOf(","));
                        }
                        if (key.length() > 0) {
                            key.deleteCharAt(key.lastIndexOf(","));
                        }
                        if (name.length() > 0) {
                            name.deleteCharAt(name.lastIndexOf(","));
                        }
                        if (size.length() > 0) {
                            size.deleteCharAt(size.lastIndexOf(","));
                        }

                        // The response object is ignored; the mapping below runs only after the
                        // log call emits, so a failed log request ends the chain with an error and
                        // no ContentFile list.
                        return getInstance().batchUploadLogs(fileAccessType.toString(), itemType.toString(), key.toString(), name.toString(), size.toString(), 1, null)
                                .flatMap(new Func1<Object, Observable<List<ContentFile>>>() {
                                    @Override
                                    public Observable<List<ContentFile>> call(Object o) {
                                        // Builds one ContentFile per uploaded file, copying name,
                                        // public URL and size; toList gathers them into the single
                                        // list the caller receives.
                                        return Observable.from(fileUploadeds).flatMap(new Func1<FileUploaded, Observable<ContentFile>>() {
                                            @Override
                                            public Observable<ContentFile> call(FileUploaded fileUploaded) {
                                                ContentFile contentFile = new ContentFile();
                                                contentFile.setFileName(fileUploaded.getName());
                                                contentFile.setFileUrl(fileUploaded.getUrl());
                                                contentFile.setFileLength(fileUploaded.getSize());
                                                return Observable.just(contentFile);
                                            }
                                        }).toList();
                                    }
                                });
                    }
                });

    }

    /**
     * Builds two arrays indexed like the input list: fileTypes holds the text after the last dot,
     * and fileSizes holds the byte length as a decimal string. For "report.pdf" of 2048 bytes,
     * entry i becomes "pdf" and "2048". Returns null if any entry lacks a file, an item type or a
     * name.
     */
    private Map<String, String[]> getCheckStaorageParams(List<FileUpload> fileUploadList) {
        String[] fileTypes = new String[fileUploadList.size()];
        String[] fileSizes = new String[fileUploadList.size()];
        // An empty list skips the loop and yields a map with two zero-length arrays rather than
        // null.
        if (fileUploadList != null && fileUploadList.size() > 0) {
            int i = 0;
            for (FileUpload fileUpload : fileUploadList) {
                if (fileUpload == null || fileUpload.getFile() == null || !StringUtils.hasLength(fileUpload.getItemType())) {
                    return null;
                }
                File file = fileUpload.getFile();
                String name = file.getName();
                int index = name.lastIndexOf(".");
                if (!StringUtils.hasLength(name)) {
                    return null;
                }
                // The literal string "null" is sent when the name has no dot or starts with its
                // only dot, since index must be above 0: "README" and ".env" both give "null",
                // while "a.b.c" gives "c".
                String fileType = "null";
                if (index > 0) {
                    fileType = name.substring(index + 1);
                }
                fileTypes[i] = fileType;
                fileSizes[i] = String.valueOf(file.length());
                i++;

            }
        }
        Map<String, String[]> params = new HashMap<>();
        params.put("fileTypes", fileTypes);
        params.put("fileSizes", fileSizes);
        return params;
    }

    /**
     * A null extra map is replaced by an empty one so the service always receives a map.
     */
    public Observable<String> checkStorage(@NonNull String[] fileTypes, @NonNull String[] fileSize,
            Map<String, String> param) {
        return this.getService(QiniuCloudApiService.class)
                .checkStorage(fileTypes, fileSize, null == param ? new HashMap<String, String>() : param)
                .compose(this.<String> applySchedulers());
    }

    /**
     * The five strings are the comma-joined fields built in uploadQiniuCloud; a null param is
     * replaced by an empty map.
     */
    public Observable<Object> batchUploadLogs(@NonNull String fileAccessType, @NonNull String itemType,
            @NonNull String key, @NonNull String name, @NonNull String size, @NonNull int bucketType,
            Map<String, String> param) {
        return this.getService(QiniuCloudApiService.class)
                .batchUploadLogs(fileAccessType, itemType, key, name, size, bucketType,
                        null == param ? new HashMap<String, String>() : param)
                .compose(this.<Object> applySchedulers());
    }

    public Observable<List<FileUploaded>> uploadQiniuServer(List<FileUpload> uploadFiles, final ProgressListener progressListener) {
        // observeOn moves the work onto one computation worker, so files are uploaded one after
        // another by the blocking upload method. Because each inner Observable is a synchronous
        // just, toList emits results in input order; an entry for which upload returns null is
        // emitted as null.
        return Observable.from(uploadFiles).observeOn(Schedulers.computation()).flatMap(new Func1<FileUpload, Observable<FileUploaded>>() {
            @Override
            public Observable<FileUploaded> call(FileUpload uploadFile) {
                FileUploaded fileUploadeds = upload(uploadFile, progressListener);
                return Observable.just(fileUploadeds);
            }
        }).toList();

    }

    /**
     * Returns null for a null entry, or when the handler holds no result after the upload completes. The
     * object key is built from the tenant id, the item type and the file name.
     */
    private FileUploaded upload(FileUpload uploadFlie, final ProgressListener progressListener) {
        if (uploadFlie == null) {
            return null;
        }
        File file = uploadFlie.getFile();
        // The tenant's database id from the stored preferences becomes part of the object key,
        // together with the item type and the file name.
        Long companyId = MainApplication.getInstance().getPreferces().getTenant().getDbid();
        String token = QiniuUploadUtils.getLocalUploadToken();
        String fileKey = QiniuUploadUtils.createKey(companyId, uploadFlie.getItemType(), file.getName());

        HbyUpCompletionHandler hbyUpCompletionHandler = new HbyUpCompletionHandler(null,null);
        // put returns before the transfer ends, and the handler's latch is what makes this method
        // wait. Progress is forwarded as transferred and total length only when a listener was
        // given.
        uploadManager.put(file, fileKey, token, hbyUpCompletionHandler, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent, int transferNum, int fileLength) {
                        if (progressListener != null) {
                            progressListener.transferred(transferNum, fileLength);
                        }
                    }

                }, null));

        try {
            // Blocks the current thread until complete counts the latch down, whether the upload
            // succeeded or failed.
            hbyUpCompletionHandler.latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see it, and reports no
            // result.
            Thread.currentThread().interrupt();
            return null;
        }
        QiniuUploadResult qiniuUploadResult = hbyUpCompletionHandler.getQiniuUploadResult();

        // Null when the SDK reported a non-OK response or no body, because the handler starts with
        // a null result and sets it only on success.
        if (qiniuUploadResult == null) {
            return null;
        }

        // These values come from the request rather than the server reply, and they are stored on
        // the result that is attached below.
        qiniuUploadResult.setFileAccessType(uploadFlie.getFileAccessType());
        qiniuUploadResult.setItemType(uploadFlie.getItemType());

        FileUploaded fileUploadeds = new FileUploaded();

        fileUploadeds.setFileAccessType(uploadFlie.getFileAccessType());
        fileUploadeds.setKey(qiniuUploadResult.getKey());
        fileUploadeds.setItemType(uploadFlie.getItemType());
        fileUploadeds.setName(qiniuUploadResult.getName());
        fileUploadeds.setDisplayName(qiniuUploadResult.getName());
        fileUploadeds.setRealName(qiniuUploadResult.getName());
        // The public URL is the fixed base address, a slash and the object key, so key k1 gives
        // the base followed by "/k1".
        fileUploadeds.setUrl("http://files.example".concat("/" + qiniuUploadResult.getKey()));
        fileUploadeds.setSize(Long.valueOf(qiniuUploadResult.getSize()));
        // The type is "image" when the request is flagged as an image and "file" otherwise; width
        // and height are copied as given.
        fileUploadeds.setFileType((uploadFlie.isImageType() ? "image" : "file"));
        fileUploadeds.setWidth(uploadFlie.getWidth());
        fileUploadeds.setHeight(uploadFlie.getHeight());
        fileUploadeds.setQiniuUploadResult(qiniuUploadResult);
        return fileUploadeds;

    }

    /**
     * Narrows the inherited lookup; the cast assumes the requested service is
     * QiniuCloudApiService.
     */
    @Override
    public QiniuCloudApiService getService(Class apiService) {
        return (QiniuCloudApiService) super.getService(apiService);
    }

    /**
     * Completion callback that bridges the asynchronous SDK to the blocking upload method: it
     * records a parsed result on success and releases the one-count latch.
     */
    class HbyUpCompletionHandler implements UpCompletionHandler {
        QiniuUploadResult qiniuUploadResult;
        QiniuUploadListener listener;
        final CountDownLatch latch = new CountDownLatch(1);

        public QiniuUploadResult getQiniuUploadResult() {
            return qiniuUploadResult;
        }

        public HbyUpCompletionHandler(QiniuUploadResult qiniuUploadResult, QiniuUploadListener listener) {
            super();
            this.qiniuUploadResult = qiniuUploadResult;
            this.listener = listener;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            try {
                // Parses only when the response info is OK and a JSON body is present; otherwise
                // the result keeps its constructor value.
                if (info != null && info.isOK() && response != null) {
                    qiniuUploadResult = new Gson().fromJson(response.toString(), QiniuUploadResult.class);
                }
            } finally {
                // Placed in finally so the waiting thread is released even if Gson throws on a
                // malformed body.
                latch.countDown();
            }
        }

    }

}
