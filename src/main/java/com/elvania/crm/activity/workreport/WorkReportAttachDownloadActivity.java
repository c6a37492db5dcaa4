/*
 * Downloads one work report attachment to local storage on a background AsyncTask while showing a
 * progress bar and percentage, then opens the file or shows where it was saved. initData reads the
 * "attachment" extra and starts DownloadTask. doInBackground picks a storage directory with room,
 * builds the save path, skips the network when a file already exists there, and otherwise starts
 * the download through HttpRequestProxy. A progress listener writes downloadSize and
 * publishProgress, so onProgressUpdate redraws on the UI thread, and onPostExecute turns the
 * integer result code into a toast and a finish decision. Leaving by back or the top-left button
 * deletes a partly written file and cancels the task.
 */
package com.elvania.crm.activity.workreport;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件下载对话框
 */
public class WorkReportAttachDownloadActivity extends CommonActivity {

    private final Logger logger = LoggerFactory.getLogger(WorkReportAttachDownloadActivity.class);

    private ProgressBar progress;

    private TextView completeRate;

    /**
     * Assigned in doInBackground once the directory and file name are known. flushResource reads
     * it only while downloadStatus is active, which is set by progress updates that come after
     * this assignment.
     */
    private String fullPath;

    /**
     * totalSize comes from the attachment and serves both as the free-space threshold and as the
     * progress maximum; downloadSize is written by the progress listener and read in
     * onProgressUpdate.
     */
    private long totalSize, downloadSize;

    private WorkReportAttachment attachment;

    private Button btnOpen;

    private DownloadTask downloadTask;

    private File saveDir;

 // 文件保存的路径地址
    private String save_path;

    /* 下载返回结果 */
    private final int DOWNLOAD_RESULT_SUCCESS = 0;// 下载成功
    /**
     * Codes returned by doInBackground and switched on in onPostExecute to pick the toast and
     * whether the activity finishes.
     */
    private final int DOWNLOAD_RESULT_SD_REMOVED = 1;// 查询不到自身文件系统 Removed 状态
    private final int DOWNLOAD_RESULT_SD_FULL_LOAD = 2;// SD 内存不足
    private final int DOWNLOAD_RESULT_FILE_EXISTED = 3;// 文件存在，无需重新下载
    private final int DOWNLOAD_RESULT_FILE_NOT_FOUND = 4;// 文件下载失败
    private final int DOWNLOAD_RESULT_FILE_DAMAGED = 5;// 文件损坏，无法打开

    /**
     * downloadStatus starts at 0, which matches neither status. It becomes active on the first
     * progress update and completed only after a successful download, and flushResource deletes
     * the file only in the active state.
     */
    private final int DOWNLOAD_STATUS_ACTIVE = 1;// 文件下载中

    private final int DOWNLOAD_STATUS_COMPLETED = 2;// 文件下载完成

    private int downloadStatus;

    @Override
    protected int getLayoutResID() {
        return R.layout.mail_attach_normal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.file_download);
        initData();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) only interrupts the worker thread, so the in-flight request held by the
        // task is also cancelled here to stop the transfer.
        downloadTask.cancel(true);
        RequestResult<File> request = downloadTask.responseRequestResult;
        if (null != request) {
            request.cancle();
        }
        super.onDestroy();
    }

    @Override
    protected void findView() {
        super.findView();
        completeRate = (TextView) findViewById(R.id.normal_attachment_pb_tv);
        progress = (ProgressBar) findViewById(R.id.normal_attachment_pb);
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    public void onBackPressed() {
        flushResource();
        super.onBackPressed();
    }

    @Override
    protected void onTvLeftClick() {
        flushResource();
    }

    private void flushResource() {
        // An active status means the file on disk is incomplete. If it were kept, the next attempt
        // would find it at the same path, return FILE_EXISTED and open the partial file.
        if (downloadStatus == DOWNLOAD_STATUS_ACTIVE) {
            File file = new File(fullPath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        downloadTask.cancel(true);
        // The caller receives RESULT_OK with an empty intent whether or not the download finished.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * 初始化传递过来的数据
     */
    
    private void initData() {
        // The attachment extra has to be present, because its size is read right away and the task
        // starts at once from onCreate.
        attachment = (WorkReportAttachment) this.getIntent().getSerializableExtra("attachment");
        totalSize = attachment.getFilesize();
        downloadTask = new DownloadTask();
        downloadTask.execute();
    }

    /**
     * 开始文件的下载
     */
    private class DownloadTask extends AsyncTask<String, Integer, Integer> {
    	
        RequestResult<File> responseRequestResult;

        @Override
        protected void onPreExecute() {
            progress.setProgress(0);
            progress.setVisibility(View.VISIBLE);
            // The bar counts bytes. intValue keeps the low 32 bits of the size, so the maximum
            // equals the size only while the size fits in an int.
            progress.setMax(Long.valueOf(totalSize).intValue());
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // 判断手机状态
            String sd_status = Environment.getExternalStorageState();
            // A removed card stops here. Any other state that is not mounted leaves availableDir
            // null and is reported as the not-enough-space result.
            if (sd_status.equals(Environment.MEDIA_REMOVED)) {// removed
                return DOWNLOAD_RESULT_SD_REMOVED;
            }
            // 获取可以用来存储文件的目录
            File availableDir = null;
            if (sd_status.equals(Environment.MEDIA_MOUNTED)) {// mounted
                File externalDir = Environment.getExternalStorageDirectory();
                long availableSize = FileUtils.getDirAvailableSize(externalDir);
                // 可用大小大于文件大小
                if (availableSize > totalSize) {
                    availableDir = externalDir;
                } else { // 主外部存储空间不足,检查其它存储空间
                    File[] storageDirectory = FileUtils.getStorageDirectory();
                    if (storageDirectory != null && storageDirectory.length > 0) {
                        for (File dir : storageDirectory) {
                            // The primary directory was already checked, so it is skipped, and the
                            // first other volume with more free space than the file is taken.
                            if (!externalDir.getAbsolutePath().equals(dir.getAbsolutePath())) {
                                availableSize = FileUtils.getDirAvailableSize(dir);
                                if (availableSize > totalSize) {// 合适的目录，后续统一处理
                                    availableDir = dir;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (availableDir == null) { // 内存空间不足
                return DOWNLOAD_RESULT_SD_FULL_LOAD;
            }

            String app_name = getResources().getString(R.string.app_name_en);// 默认存储到本地
            Bundle bundle = getIntent().getExtras();
            // With operation "save", the caller's save_path is used instead of the volume whose
            // space was just checked. The intent extras must be non-null for this lookup.
            if ("save".equals(bundle.getString("operation"))) {
                save_path = getIntent().getExtras().getString("save_path");
                saveDir = new File(save_path);
            } else {
                saveDir = new File(availableDir, app_name);
            }
            // If the path exists as a plain file, it is deleted and recreated as a directory so
            // the download can be written inside it.
            if (!saveDir.exists()) { // 创建下载目录(若不存在)
                saveDir.mkdirs();
            } else if (!saveDir.isDirectory()) { // 若已存在但非文件夹
                saveDir.delete();
                saveDir.mkdirs();
            }
            logger.debug("file_dir: " + saveDir);

            // 文件存放路径
            String file_name = FileUtils.getSaveFileName(attachment.getName(), attachment.getSourceId());
            // The name is built from the attachment name and source id, then sanitized before it
            // is joined to the directory.
            File saveFile = new File(saveDir, StringUtils.sanitizeFilename(file_name));
            fullPath = saveFile.getPath();
            logger.debug("file_path: " + saveFile.getPath());
            // 本地文件是否存在
            if (saveFile.exists()) {
                return DOWNLOAD_RESULT_FILE_EXISTED;
            }

            // Cancels a request left over from an earlier run of this task before a new one
            // starts.
            if (null != responseRequestResult) {
                responseRequestResult.cancle();
                responseRequestResult = null;
            }

            // The "action" extra decides what goes into downloadUrl and params1. The two document
            // and task actions use the source id with mongodbFileId, the mail action uses the
            // attachment id with attId, 10004 uses the source id with no params, and any other
            // value leaves the URL empty.
            int action = getIntent().getIntExtra("action", 0);
            Map<String, String> params1 = new HashMap<String, String>();
            StringBuilder downloadUrl = new StringBuilder();
            switch (action) {
                case R.string.action_document_down:
                    downloadUrl.append(attachment.getSourceId());
                    params1.put("mongodbFileId", attachment.getSourceId());
                    break;
                case R.string.action_task_attach_down:
                    downloadUrl.append(attachment.getSourceId());
                    params1.put("mongodbFileId", attachment.getSourceId());
                    break;
                case R.string.act_mail_download_email_attachment:
                    downloadUrl.append(attachment.getId());
                    params1.put("attId", String.valueOf(attachment.getId()));
                    break;
                case 10004:
                    downloadUrl.append(attachment.getSourceId());
                    break;
                default:
                    break;
            }

            // If the chosen id parses as a full URL, its path without the leading slash becomes
            // the only parameter. For example, a path of /docs/a.pdf gives fileKey docs/a.pdf, and
            // the mongodbFileId or attId entries are cleared.
            try {
                URL url = new URL(downloadUrl.toString());
                String path = url.getPath();
                String fileKey = "";
                if (StringUtils.hasLength(path) && path.startsWith("/")) {
                    fileKey = path.replaceFirst("/", "");
                } else {
                    fileKey = path;
                }
                params1.clear();
                params1.put("fileKey", fileKey);
                responseRequestResult = HttpRequestProxy.getInstance().download(url.toString(), params1, saveFile,
                        getProgressListener(), null, true);
            } catch (MalformedURLException e1) {
                try {
                    responseRequestResult = HttpRequestProxy.getInstance().download(action, params1, saveFile,
                            getProgressListener(), null, true);
                } catch (RuntimeException e2) {
                    logger.error(Utils.getStackTrace(e2));
                }
                Utils.getStackTrace(e1);
            } catch (RuntimeException e) {
                logger.error(Utils.getStackTrace(e));
            } finally {
                // Returning from finally makes this the only exit for both download paths. The
                // result is success only if the request holds a file that exists, and
                // FILE_NOT_FOUND otherwise. An unchecked exception from either download call is
                // logged and reported as FILE_NOT_FOUND rather than passed on.
                if (dealDownloadResult(responseRequestResult, saveFile)) {
                    return DOWNLOAD_RESULT_SUCCESS;
                } else {
                    return DOWNLOAD_RESULT_FILE_NOT_FOUND;
                }
            }
        }

        /**
         * Each callback stores the transferred byte count in the shared field and calls
         * publishProgress with no values, so onProgressUpdate reads downloadSize and not its
         * arguments.
         */
        private ProgressListener getProgressListener() {
            return new ProgressListener() {
                @Override
                public void transferred(long transferredBytes, long totalBytes) {
                    downloadSize = transferredBytes;
                    publishProgress();
                }
            };
        }

        /** 文件下载过程中结果处理 */
        private boolean dealDownloadResult(RequestResult<File> requestResult, File file) {
            // Returns true only when the request is non-null, its result file is non-null and
            // exists, and the target file is non-null. An exception thrown by getResultData is
            // logged and treated as failure.
            if (null != requestResult) {
                try {
                    File responseFile = requestResult.getResultData();
                    // 下载结果
                    if (null != responseFile && null != file && responseFile.exists()) {
                        // 下载完成
                        return true;
                    }
                } catch (Exception ex) {
                    logger.error(Utils.getStackTrace(ex));
                }
            }
            // 文件下载失败或被取消
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The first update marks the download active, so flushResource knows a partial file
            // may be on disk.
            downloadStatus = DOWNLOAD_STATUS_ACTIVE;

            progress.setProgress(Long.valueOf(downloadSize).intValue());
            // totalSize comes from the attachment, and a zero size shows 0%.
            int progress = totalSize > 0 ? (int) (downloadSize * 100 / totalSize) : 0;
            // Example: 2,500 of 10,000 bytes gives 2,500 * 100 / 10,000 = 25. The product is
            // computed in long, so large files do not overflow int here.
            completeRate.setText(progress + "%");
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The storage errors and not-found leave the activity open behind the toast; success,
            // an existing file and a damaged file finish it.
            switch (result) {
                case DOWNLOAD_RESULT_SD_REMOVED:
                    showToast(R.string.sd_tips);
                    break;
                case DOWNLOAD_RESULT_SD_FULL_LOAD:
                    showToast(R.string.sdnotenough_tips);
                    break;
                case DOWNLOAD_RESULT_SUCCESS:
                    // Success tells the user the save directory, fills the bar, and opens the file
                    // unless the caller asked only to save it.
                    StringBuffer strb = new StringBuffer(getResources().getString(R.string.downloadSavePath));
                    strb.append(saveDir);
                    showToast(strb.toString());
                    progress.setProgress(Long.valueOf(totalSize).intValue());
                    NumberUtils.displayFileSize(totalSize, 2);
                    completeRate.setText("100%");
                    if (!"save".equals(getIntent().getExtras().getString("operation"))) {
                        FileUtils.openFile(new File(fullPath), WorkReportAttachDownloadActivity.this);
                    }
                    // Marking the download completed before finishing keeps flushResource from
                    // deleting the finished file.
                    downloadStatus = DOWNLOAD_STATUS_COMPLETED;
                    finish();
                    break;
                case DOWNLOAD_RESULT_FILE_DAMAGED:
                    showToast(R.string.file_damaged);
                    finish();
                    break;
                case DOWNLOAD_RESULT_FILE_EXISTED:
                    // The file_exists message is formatted with the full local path of the file
                    // that was found.
                    String string = String.format(getString(R.string.file_exists), fullPath);
                    showToast(string);
                    // 文件下载完成
                    progress.setProgress(Long.valueOf(totalSize).intValue());
                    completeRate.setText("100%");
                    if (!"save".equals(getIntent().getExtras().getString("operation"))) {
                        FileUtils.openFile(new File(fullPath), WorkReportAttachDownloadActivity.this);
                    }
                    finish();
                    break;
                case DOWNLOAD_RESULT_FILE_NOT_FOUND:
                    showToast(R.string.file_notfound);
                    break;
            }
            super.onPostExecute(result);
        }

        /**
         * AsyncTask calls this on the UI thread in place of onPostExecute after cancel, so no
         * result toast appears. The pending request is cancelled and dropped here.
         */
        protected void onCancelled() {
            logger.debug("download task has been cancled.");
            if (null != responseRequestResult) {
                responseRequestResult.cancle();
                responseRequestResult = null;
            }
            super.onCancelled();
        }
    }

}
