/*
 * Turns a message's FileUploaded attachment into a local file on whatever thread runs it. Status
 * and progress are written onto that attachment object, and a FileLoadEvent for the message
 * follows each change so subscribers read them from the message. The listener hears only of a
 * success; every failure ends as DOWNLOAD_FAILED with one more event.
 */
package com.netease.runnable;

import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.netease.event.FileLoadEvent;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.notification.FileUploaded;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * Downloads the file of an IM message from its url into the given file. Progress and the outcome are
 * posted as FileLoadEvent; when the file is there the listener gets it.
 */
public class IMFileDownload implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(IMFileDownload.class);

    private final File file;
    private final IMMessage msg;
    private final SimpleFileLoadListener listener;

    public IMFileDownload(File file, IMMessage msg, SimpleFileLoadListener listener) {
        this.file = file;
        this.msg = msg;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The attachment must be a FileUploaded; any other type throws here, before the try, so no
        // event is posted.
        final FileUploaded fileInfo = (FileUploaded) msg.getAttachment();
        // With no target file, no request is made; the message is marked failed straight away.
        if (file == null) {
            fileInfo.setStatus(FileUploaded.Status.DOWNLOAD_FAILED);
            EventBus.getDefault().post(new FileLoadEvent(msg));
            return;
        }
        try {
            fileInfo.setStatus(FileUploaded.Status.DOWNLOADING);
            fileInfo.setProgress(0);
            EventBus.getDefault().post(new FileLoadEvent(msg));
            RequestResult<File> result = HttpRequestProxy.getInstance().download(fileInfo.getUrl(),
                    new HashMap<String, String>(), file, new ProgressListener() {
                        @Override
                        public void transferred(long num, long totalSize) {
                            // Whole percent by integer division, e.g. 512 of 2048 bytes gives 25;
                            // an unknown or zero total gives 0 instead of dividing by zero.
                            fileInfo.setProgress(totalSize > 0 ? num * 100 / totalSize : 0);
                            EventBus.getDefault().post(new FileLoadEvent(msg));
                        }
                    }, null, false);
            File downloaded = result == null ? null : result.getResultData();
            // A missing result and a file absent from disk are both turned into an exception, so
            // they take the same failure path as a network error.
            if (downloaded == null || !downloaded.exists()) {
                throw new IllegalStateException("下载失败");
            }
            fileInfo.setProgress(100);
            fileInfo.setStatus(FileUploaded.Status.DOWNLOAD_SUCCESS);
            EventBus.getDefault().post(new FileLoadEvent(msg));
            if (listener != null) {
                // Called after the success event, on this same thread.
                listener.onComplete(fileInfo.getUrl(), downloaded);
            }
        } catch (Exception e) {
            logger.error("IM文件下载失败：" + fileInfo.getUrl(), e);
            fileInfo.setStatus(FileUploaded.Status.DOWNLOAD_FAILED);
            EventBus.getDefault().post(new FileLoadEvent(msg));
        }
    }
}
