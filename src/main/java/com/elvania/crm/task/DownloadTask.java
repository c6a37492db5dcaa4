/*
 * Downloads one attachment, taken as a MailAttachment from the given Intent, into local storage
 * while a DownAttachDialog shows progress, then opens the file or just reports where it was saved.
 * The constructor reads the attachment and its size; onPreExecute shows the dialog, whose cancel
 * button calls flushResource. doInBackground checks storage, picks the target folder, builds a
 * cleaned file name and either returns at once with a status code or runs a download through
 * HttpRequestProxy. onPostExecute turns that code into toasts, opening the file and closing the
 * dialog. Progress is shared through downloadSize and downloadStatus, and the running request
 * through responseRequestResult, so cancel paths can stop it.
 */
package com.elvania.crm.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.DownAttachDialog;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadTask extends AsyncTask<String, Integer, Integer> {

    private final Logger logger = LoggerFactory.getLogger(DownloadTask.class);

    private FragmentActivity activity;

    private Intent intent;

    private MailAttachment attachment;

    /**
     * Last byte count reported by the progress listener; onProgressUpdate reads it instead of the
     * published values.
     */
    private long downloadSize;

    /**
     * Taken from the attachment, not from the server; used for the free-space check and the
     * percentage.
     */
    private long totalSize;

    private DownAttachDialog dialog;

    private File saveDir;

    private String save_path;

    private String fullPath;

    /**
     * Zero until the first progress callback, ACTIVE while bytes arrive, COMPLETED after a
     * successful finish; flushResource deletes a partial file only when it is ACTIVE.
     */
    private int downloadStatus;

    /**
     * Handle on the running request, kept so onCancelled and a repeated run can cancel it.
     */
    RequestResult<File> responseRequestResult;

    private static final int DOWNLOAD_STATUS_ACTIVE = 1;

    private static final int DOWNLOAD_STATUS_COMPLETED = 2;

    /**
     * Result codes returned by doInBackground and handled one by one in onPostExecute.
     */
    public static final int DOWNLOAD_RESULT_SUCCESS = 0;

    public static final int DOWNLOAD_RESULT_SD_REMOVED = 1;

    public static final int DOWNLOAD_RESULT_SD_FULL_LOAD = 2;

    public static final int DOWNLOAD_RESULT_FILE_EXISTED = 3;

    public static final int DOWNLOAD_RESULT_FILE_NOT_FOUND = 4;

    private final int DOWNLOAD_RESULT_FILE_DAMAGED = 5;

    /**
     * The Intent must carry a MailAttachment under "attachment"; its "operation", "save_path" and
     * "action" extras are read later in doInBackground and onPostExecute.
     */
    public DownloadTask(Intent intent, FragmentActivity activity) {
        super();
        this.intent = intent;
        this.activity = activity;
        this.attachment = (MailAttachment) intent.getSerializableExtra("attachment");
        totalSize = attachment.getFileSize();
    }

    public String getFullPath() {
        return fullPath;
    }

    @Override
    protected void onPreExecute() {
        String fileName = attachment.getFileName();
        int iconID = FileUtils.getIconResId(fileName);
        dialog = new DownAttachDialog(activity);
        dialog.setmAttachNameText(fileName);
        dialog.setmAttachPath(iconID);
        String attactSize = "下载中(" + attachment.getDisplaySize() + ")";
        dialog.setmAttachSizeText(attactSize);
        dialog.setmAttactPb(0);
        dialog.setPbVisible(View.VISIBLE);
        dialog.setPbMax(100);

        // Cancelling from the dialog removes a partial file and cancels the task.
        dialog.setmCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flushResource();
            }
        });
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // sdcard is rm
        String state = Environment.getExternalStorageState();
        // A removed card is reported before any folder work is tried.
        if (state.equals(Environment.MEDIA_REMOVED)) {
            return DOWNLOAD_RESULT_SD_REMOVED;
        }

        // sdcard is too full to load
        File dir = null;
        // Same root choice as the size check elsewhere: the primary root if it has more free bytes
        // than totalSize, otherwise the first other root that does, otherwise null. This check
        // also gates the "save" operation, even though that path then uses save_path instead.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory();
            long availableSize = FileUtils.getDirAvailableSize(dir);
            if (availableSize <= totalSize) {
                File[] dirs = FileUtils.getStorageDirectory();
                if (dirs != null && dirs.length > 0) {
                    String absPath = dir.getAbsolutePath();
                    dir = null;
                    for (File file : dirs) {
                        if (!absPath.equals(file.getAbsolutePath())) {
                            if (FileUtils.getDirAvailableSize(file) > totalSize) {
                                dir = file;
                                break;
                            }
                        }
                    }
                } else {
                    dir = null;
                }
            }
        }
        if (dir == null) {
            return DOWNLOAD_RESULT_SD_FULL_LOAD;
        }

        String appName = MainApplication.getInstance().getContext().getResources()
                .getString(R.string.app_name_en);
        File saveDir;
        // The "save" operation writes to the caller's save_path folder and skips opening the file
        // afterwards; any other operation uses the app-named folder on the chosen root.
        if ("save".equals(intent.getExtras().getString("operation"))) {
            save_path = intent.getExtras().getString("save_path");
            saveDir = new File(save_path);
            this.saveDir = saveDir;
        } else {
            saveDir = new File(dir, appName);
            this.saveDir = saveDir;
        }
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        } else if (!saveDir.isDirectory()) {
            saveDir.delete();
            saveDir.mkdirs();
        }
        logger.debug("file_dir: " + saveDir);
        String fileName = attachment.getFileName();
        // The name comes from the attachment name and source id through FileUtils, then is cleaned
        // for the file system; fullPath is set before any return so onPostExecute can report it.
        String newFileName = FileUtils.getSaveFileName(fileName, attachment.getSourceId());
        newFileName = StringUtils.sanitizeFilename(newFileName);
        File file = new File(saveDir, newFileName);
        fullPath = file.getPath();
        logger.debug("file_path: " + file.getPath());
        // file exist in sd
        if (file.exists()) {
            return DOWNLOAD_RESULT_FILE_EXISTED;
        }
        // A request left from an earlier run of this task is cancelled before a new one starts.
        if (responseRequestResult != null) {
            responseRequestResult.cancle();
            responseRequestResult = null;
        }
        int action = intent.getIntExtra("action", 0);
        HashMap<String, String> params1 = new LinkedHashMap<String, String>();
        StringBuilder pathBuilder = new StringBuilder();
        // The action picks which attachment field is the download address and which parameter
        // identifies it; an action not listed leaves the address empty and the map empty.
        switch (action) {
        case R.string.action_document_down:
        case R.string.action_task_attach_down:
            pathBuilder.append(attachment.getSourceId());
            params1.put("mongodbFileId", attachment.getSourceId());
            break;
        case R.string.act_mail_download_email_attachment:
            pathBuilder.append(attachment.getAttachId());
            params1.put("attId", String.valueOf(attachment.getAttachId()));
            break;
        case 10004:
            pathBuilder.append(attachment.getSourceId());
            break;
        case R.string.action_call_get_audio_url:
            pathBuilder.append(attachment.getFilePath());
            break;
        }
        try {
            try {
                // When the address parses as a URL, the identifying parameters are replaced:
                // fileKey becomes the path without its leading slash, and each query pair is split
                // at its first '='. Example: path /a/b.pdf with query x=1&y=2=3 gives fileKey
                // a/b.pdf, x=1 and y=2=3; a pair such as z= has no value after the split and is
                // dropped.
                URL url = new URL(pathBuilder.toString());
                String path = url.getPath();
                if (StringUtils.hasLength(path) && path.startsWith("/")) {
                    path = path.replaceFirst("/", "");
                }
                params1.clear();
                params1.put("fileKey", path);
                String query = url.getQuery();
                if (StringUtils.hasLength(query)) {
                    String[] queryArray = query.split("&");
                    if (queryArray != null && queryArray.length > 0) {
                        for (String q : queryArray) {
                            if (q.contains("=")) {
                                q = q.replaceFirst("=", "&");
                                String[] kv = q.split("&");
                                if (kv.length > 1) {
                                    params1.put(kv[0], kv[1]);
                                }
                            }
                        }
                    }
                }
                responseRequestResult = HttpRequestProxy.getInstance().download(url.toString(),
                        params1, file, getProgressListener(), null, true);
            } catch (MalformedURLException e) {
                // not a full URL: download by action id instead
                responseRequestResult = HttpRequestProxy.getInstance().download(action, params1, file,
                        getProgressListener(), null, true);
                Utils.getStackTrace(e);
            }
        } catch (Throwable e) {
            // Any other error still checks for the target file; with no request handle this
            // returns FILE_NOT_FOUND.
            return dealDownloadResult(responseRequestResult, file) ? DOWNLOAD_RESULT_SUCCESS : DOWNLOAD_RESULT_FILE_NOT_FOUND;
        }
        return dealDownloadResult(responseRequestResult, file) ? DOWNLOAD_RESULT_SUCCESS : DOWNLOAD_RESULT_FILE_NOT_FOUND;
    }

    /**
     * Stores the transferred count for onProgressUpdate; the published values are cast to int and
     * not read there.
     */
    private ProgressListener getProgressListener() {
        return new ProgressListener() {

            @Override
            public void transferred(long transfered, long total) {
                downloadSize = transfered;
                publishProgress((int) transfered, (int) total);
            }
        };
    }

    /**
     * Success needs a request handle whose result file is non-null and exists on disk; an
     * exception while reading the result is logged and counts as failure.
     */
    private boolean dealDownloadResult(RequestResult<File> requestResult, File file) {
        if (requestResult != null) {
            try {
                File resultFile = requestResult.getResultData();
                if (resultFile != null && file != null) {
                    if (resultFile.exists()) {
                        return true;
                    }
                }
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        downloadStatus = DOWNLOAD_STATUS_ACTIVE;
        // Example: 512 of 2048 bytes gives 25; a totalSize of zero or less shows 0 instead of
        // dividing.
        int pro = totalSize > 0 ? (int) (100 * downloadSize / totalSize) : 0;

        if (dialog != null) {
            dialog.upDatePb(pro);
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        int resultInt = result.intValue();
        switch (resultInt) {
        // Not called after a cancel, so a cancelled download shows none of these messages.
        case DOWNLOAD_RESULT_SD_REMOVED:
            Utils.showToast(R.string.sd_tips);
            break;
        case DOWNLOAD_RESULT_SD_FULL_LOAD:
            Utils.showToast(R.string.sdnotenough_tips);
            break;
        case DOWNLOAD_RESULT_SUCCESS:
            Utils.showToast(new StringBuilder(activity.getResources().getString(
                    R.string.downloadSavePath)).append(saveDir).toString());
            if (dialog != null) {
                dialog.upDatePb(100);
            }
            if (!"save".equals(intent.getExtras().getString("operation"))) {
                FileUtils.openFile(new File(fullPath), activity);
            }
            // Marking completion stops a later cancel click from deleting the finished file; the
            // dialog stays for 3000 ms at 100 before closing.
            downloadStatus = DOWNLOAD_STATUS_COMPLETED;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, 3000);
            break;
        case DOWNLOAD_RESULT_FILE_EXISTED:
            Utils.showToast(String.format(activity.getString(R.string.file_exists), fullPath));
            if (dialog != null) {
                dialog.upDatePb(100);
            }
            if (!"save".equals(intent.getExtras().getString("operation"))) {
                FileUtils.openFile(new File(fullPath), activity);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            break;
        case DOWNLOAD_RESULT_FILE_NOT_FOUND:
            Utils.showToast(R.string.file_notfound);
            if (dialog != null) {
                dialog.dismiss();
            }
            break;
        case DOWNLOAD_RESULT_FILE_DAMAGED:
            Utils.showToast(R.string.file_damaged);
            if (dialog != null) {
                dialog.dismiss();
            }
            break;
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        logger.debug("download task has been cancled.");
        if (responseRequestResult != null) {
            responseRequestResult.cancle();
            responseRequestResult = null;
        }
        super.onCancelled();
    }

    private void flushResource() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // ACTIVE is only set by a progress callback, which comes after fullPath is assigned, so
        // the path is known when the partial file is deleted.
        if (downloadStatus == DOWNLOAD_STATUS_ACTIVE) {
            File delFile = new File(fullPath);
            if (delFile.exists() && delFile.isFile()) {
                delFile.delete();
            }
        }
        // cancel(true) interrupts the worker thread and leads to onCancelled instead of
        // onPostExecute.
        this.cancel(true);
    }
}
