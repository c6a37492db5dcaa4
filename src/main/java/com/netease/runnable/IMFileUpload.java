/*
 * Uploads the local file of a message's FileUploaded attachment, copies the server's url, key,
 * names and size onto that attachment, and only then sends the message through the SDK. While a
 * run is in progress, its message uuid sits in a shared static set that other code can query.
 * Progress goes both to FileLoadEvent subscribers and to an optional ProgressListener. A failure
 * sets the attachment to UPLOAD_FAILED and stores the message as failed. Either way, one final
 * event is posted after the uuid leaves the set.
 */
package com.netease.runnable;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.netease.event.FileLoadEvent;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.notification.FileUploaded;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * Uploads the file of an IM message (its FileUploaded attachment), then sends the message with the
 * file's url. Progress and the outcome are posted as FileLoadEvent; a failed upload marks the message
 * failed, and resending it uploads again.
 */
public class IMFileUpload implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(IMFileUpload.class);

    /** Uuids of the messages whose file is uploading now. */
    private static final Set<String> uploadQue = Collections.synchronizedSet(new HashSet<String>());

    private final IMMessage msg;
    private final ProgressListener listener;

    public IMFileUpload(IMMessage msg, ProgressListener listener) {
        this.msg = msg;
        this.listener = listener;
    }

    /**
     * True only between run's add and its finally removal for that uuid.
     */
    public static boolean inFileUploadQue(String uuid) {
        return uploadQue.contains(uuid);
    }

    /**
     * An upload already running still removes its own uuid in its finally block, so clearing while
     * one runs does no harm.
     */
    public static void clearFileUploadQue() {
        uploadQue.clear();
    }

    @Override
    public void run() {
        final FileUploaded fileInfo = (FileUploaded) msg.getAttachment();
        // Added before the try, so the finally block always removes what was added, even when the
        // upload throws.
        uploadQue.add(msg.getUuid());
        try {
            fileInfo.setStatus(FileUploaded.Status.UPLOADING);
            fileInfo.setProgress(0);
            EventBus.getDefault().post(new FileLoadEvent(msg));

            File file = new File(fileInfo.getPath());
            FileUpload upload = new FileUpload();
            upload.setFile(file);
            // Guessed from the file name's extension; an unknown extension yields null.
            upload.setMime(URLConnection.guessContentTypeFromName(file.getName()));
            // Flags an image only when the attachment's file type equals the name of
            // MsgTypeEnum.image.
            upload.setIsImageType(MsgTypeEnum.image.name().equals(fileInfo.getFileType()));
            upload.setItemType(Common.Module.IM.getName());
            upload.setFileAccessType("open");
            List<FileUpload> uploads = new ArrayList<FileUpload>();
            uploads.add(upload);

            RequestResult<List<FileUploaded>> result = HttpRequestProxy.getInstance().upload(uploads, new ProgressListener() {
                @Override
                public void transferred(long num, long totalSize) {
                    // Same whole-percent rule as downloads, e.g. 300 of 1200 gives 25. The
                    // caller's listener gets the raw byte counts.
                    fileInfo.setProgress(totalSize > 0 ? num * 100 / totalSize : 0);
                    EventBus.getDefault().post(new FileLoadEvent(msg));
                    if (listener != null) {
                        listener.transferred(num, totalSize);
                    }
                }
            }, null, false);
            List<FileUploaded> uploaded = result == null ? null : result.getResultData();
            if (uploaded == null || uploaded.isEmpty()) {
                throw new IllegalStateException("上传失败");
            }
            // One file was sent, so only the first result is used.
            FileUploaded done = uploaded.get(0);
            fileInfo.setUrl(done.getUrl());
            fileInfo.setKey(done.getKey());
            fileInfo.setName(done.getName());
            fileInfo.setRealName(done.getRealName());
            // A display name already set locally is kept; the server's is used only when none was
            // set.
            if (fileInfo.getDisplayName() == null) {
                fileInfo.setDisplayName(done.getDisplayName());
            }
            fileInfo.setSize(done.getSize());
            fileInfo.setProgress(100);
            fileInfo.setStatus(FileUploaded.Status.UPLOAD_SUCCESS);
            // Sent only after the attachment carries the url, so the receiver gets a link rather
            // than a local path.
            NIMClient.getService(MsgService.class).sendMessage(msg, false);
        } catch (Exception e) {
            logger.error("IM文件上传失败：" + fileInfo.getPath(), e);
            fileInfo.setStatus(FileUploaded.Status.UPLOAD_FAILED);
            // The failed state is stored in the SDK too, so the message still shows as failed
            // after reloading.
            msg.setStatus(MsgStatusEnum.fail);
            NIMClient.getService(MsgService.class).updateIMMessageStatus(msg);
        } finally {
            uploadQue.remove(msg.getUuid());
        }
        // Posted after the uuid is removed, so a subscriber checking inFileUploadQue sees the
        // upload as finished. On success this is the only event that reports UPLOAD_SUCCESS.
        EventBus.getDefault().post(new FileLoadEvent(msg));
    }
}
