/*
 * Downloads a mail attachment into local storage on an AsyncTask while showing a progress bar and
 * percentage. initData reads the attachment from the intent and starts DownloadTask.
 * doInBackground picks a directory with enough space, or the caller's save_path in save mode. It
 * builds the target file, skips the download if the file exists, forms the request from the
 * "action" extra, and returns a result code. onPostExecute turns that code into a toast and, on
 * success, opens the file unless in save mode. Leaving through back or the left button deletes a
 * partly written file, cancels the task and returns RESULT_OK.
 */
package com.elvania.crm.activity.mail;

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
import com.elvania.crm.data.model.mail.MailAttachment;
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
 * 邮件附件下载Activity
 */
public class MailAttachDownloadActivity extends CommonActivity {

	private final Logger logger = LoggerFactory.getLogger(MailAttachDownloadActivity.class);
	private TextView completeRate;
	private ProgressBar progress;
	/**
	 * Size from the attachment metadata, used as the progress maximum and as the free-space
	 * threshold.
	 */
	private long totalSize;
	private long downloadSize;
	private MailAttachment attachment;
	private DownloadTask downloadTask;
	private String fullPath;
	private Button btnOpen;
	/**
	 * Set to ACTIVE by the first progress update; flushResource deletes fullPath only in that
	 * state.
	 */
	private int downloadStatus;
	private File saveDir;
	private String save_path;

	/**
	 * Result codes passed from doInBackground to onPostExecute.
	 */
	private final int DOWNLOAD_RESULT_SUCCESS = 0;
	private final int DOWNLOAD_RESULT_SD_REMOVED = 1;
	private final int DOWNLOAD_RESULT_SD_FULL_LOAD = 2;
	private final int DOWNLOAD_RESULT_FILE_EXISTED = 3;
	private final int DOWNLOAD_RESULT_FILE_NOT_FOUND = 4;
	private final int DOWNLOAD_RESULT_FILE_DAMAGED = 5;
	private final int DOWNLOAD_STATUS_ACTIVE = 1;
	private final int DOWNLOAD_STATUS_COMPLETED = 2;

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
		super.onBackPressed();
		flushResource();
	}

	@Override
	protected void onTvLeftClick() {
		flushResource();
	}
	
	/**
	 * The partial file is removed only while a transfer is in progress. A completed or
	 * pre-existing file is left in place.
	 */
	private void flushResource() {
		if (downloadStatus == DOWNLOAD_STATUS_ACTIVE) {
			File TempFile = new File(fullPath);
			if (TempFile.exists() && TempFile.isFile()) {
				TempFile.delete();
			}
		}
		
		// cancel(true) leads to onCancelled, which aborts the HTTP request.
		downloadTask.cancel(true);
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void initData() {
		attachment = (MailAttachment) getIntent().getSerializableExtra("attachment");
		// totalSize must be known before execute(), because onPreExecute uses it as the bar
		// maximum.
		totalSize = attachment.getFileSize();
		downloadTask = new DownloadTask();
		downloadTask.execute();
	}
	
	private class DownloadTask extends AsyncTask<String, Integer, Integer> {

		RequestResult<File> responseRequestResult;

		@Override
		protected void onPreExecute() {
			progress.setProgress(0);
			progress.setVisibility(View.VISIBLE);
			// The bar works in bytes cast to int.
			progress.setMax((int) totalSize);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String sdcardState = Environment.getExternalStorageState();
			if (sdcardState.equals(Environment.MEDIA_REMOVED)) {
				return DOWNLOAD_RESULT_SD_REMOVED;
			}

			String state = sdcardState;
			File pathFile = null;
			// If external storage is mounted, it is the default target; any other state leaves
			// pathFile null and yields SD_FULL_LOAD.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				pathFile = Environment.getExternalStorageDirectory();
				//如果默认存放位置的存储空间不够 从其他存储设备里面寻找一个存储空间足够的路径
				if (FileUtils.getDirAvailableSize(pathFile) <= totalSize) {
					File[] files = FileUtils.getStorageDirectory();
					if(files != null && files.length > 0){
						for (File file : files) {
							if(!pathFile.getAbsolutePath().equals(file.getAbsolutePath()) &&
									FileUtils.getDirAvailableSize(file) > totalSize){
								pathFile = file;
								break;
							}
						} 
						//如果还是未找到的话 设置为空
						if(pathFile.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
							pathFile = null;
						}
					} else {
						pathFile = null;
					}
				}
			}
			if (pathFile == null) {
				return DOWNLOAD_RESULT_SD_FULL_LOAD;
			}

			String appName = getResources().getString(R.string.app_name_en);
			// Save mode writes into the folder picked in FileExplorerActivity. Otherwise files go
			// into an app-named subfolder of the chosen storage. The free-space check above runs
			// in both cases.
			if ("save".equals(getIntent().getExtras().getString("operation"))) {
				save_path = getIntent().getExtras().getString("save_path");
				saveDir = new File(save_path);
			} else {
				saveDir = new File(pathFile, appName);
			}

			// If a plain file occupies the directory name, it is deleted and a directory is
			// created in its place.
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			} else if (!saveDir.isDirectory()) {
				saveDir.delete();
				saveDir.mkdirs();
			}

			logger.debug("file_dir: " + saveDir);
			String fileName = FileUtils.getSaveFileName(attachment.getFileName(), attachment.getSourceId());
			File file = new File(saveDir, StringUtils.sanitizeFilename(fileName));
			// fullPath is set before the existence check, so the FILE_EXISTED toast, openFile and
			// flushResource can all use it.
			fullPath = file.getPath();
			logger.debug("file_path: " + file.getPath());
			if (file.exists()) {
				return DOWNLOAD_RESULT_FILE_EXISTED;
			}

			// Aborts any earlier request held by this task before starting a new one.
			if (responseRequestResult != null) {
				responseRequestResult.cancle();
				responseRequestResult = null;
			}
			int action = getIntent().getIntExtra("action", 0);
			Map<String, String> params1 = new HashMap<String, String>();
			StringBuilder serviceUrl = new StringBuilder();
			// The action selects which attachment id becomes the request text and which parameter
			// accompanies it.
			switch (action) {
				case R.string.action_document_down:
				case R.string.action_task_attach_down:
					serviceUrl.append(attachment.getSourceId());
					params1.put("mongodbFileId", attachment.getSourceId());
					break;
				case R.string.act_mail_download_email_attachment:
					serviceUrl.append(attachment.getAttachId());
					params1.put("attId", String.valueOf(attachment.getAttachId()));
					break;
				case 10004:
					serviceUrl.append(attachment.getSourceId());
					break;
				default:
					break;
			}
			try {
				URL url = new URL(serviceUrl.toString());
				String fileKey = url.getPath();
				fileKey = StringUtils.hasLength(fileKey) ? (fileKey.startsWith("/") ? fileKey.replaceFirst("/", "") : fileKey) : fileKey;
				params1.clear();
				params1.put("fileKey", fileKey);
				responseRequestResult = HttpRequestProxy.getInstance().download(url.toString(), params1, file, getProgressListener(), null, true);
			} catch (MalformedURLException e) {
				
				responseRequestResult = HttpRequestProxy.getInstance().download(action, params1, file, getProgressListener(), null, true);
				 Utils.getStackTrace(e);
			} finally {
				// Because the return is in finally, success is decided only by whether the
				// result's file exists, after either branch.
				if (dealDownloadResult(responseRequestResult, file)) {
					return DOWNLOAD_RESULT_SUCCESS;
				} else {
					return DOWNLOAD_RESULT_FILE_NOT_FOUND;
				}
			}
		}
		
		private ProgressListener getProgressListener() {
			return new ProgressListener() {
				@Override
				public void transferred(long currentSize, long totalSize) {
					// Records the transferred size and signals progress; onProgressUpdate then runs on the UI thread.
					downloadSize = currentSize;
					DownloadTask.this.publishProgress();
				}
			};
		}
		
		private boolean dealDownloadResult(RequestResult<File> responseRequestResult, File file) {
			boolean fileExists = false;
			try {
				if (responseRequestResult != null) {
					File responseFile = responseRequestResult.getResultData();
					if (responseFile != null && file != null && responseFile.exists()) {
						fileExists = true;
					}
				}
			} catch (Exception e) {
				logger.error(Utils.getStackTrace(e));
			}

			return fileExists;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			downloadStatus = DOWNLOAD_STATUS_ACTIVE;
			progress.setProgress((int) downloadSize);
			// Example: 2,500 of 10,000 bytes gives 25%. A zero totalSize shows 0% instead of
			// dividing by zero.
			int currentRate = totalSize > 0 ? (int) ((downloadSize * 100) / totalSize) : 0;
			completeRate.setText(currentRate + "%");
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
				case DOWNLOAD_RESULT_SUCCESS:{
					String noticedSavePath = new StringBuilder(getResources().getString(R.string.downloadSavePath)).append(saveDir).toString();
					showToast(noticedSavePath);
					progress.setProgress((int) totalSize);
					NumberUtils.displayFileSize(totalSize, 2);
					completeRate.setText("100%");
					// Save mode only reports the path, while other modes open the file straight
					// away.
					if (!"save".equals(getIntent().getExtras().getString("operation"))) {
						FileUtils.openFile(new File(fullPath), MailAttachDownloadActivity.this);
					}
					downloadStatus = DOWNLOAD_STATUS_COMPLETED;
					finish();
					break;
				}
				case DOWNLOAD_RESULT_SD_REMOVED:
					showToast(R.string.sd_tips);
					break;
				case DOWNLOAD_RESULT_SD_FULL_LOAD:
					showToast(R.string.sdnotenough_tips);
					break;
				case DOWNLOAD_RESULT_FILE_EXISTED: {
					showToast(String.format(getString(R.string.file_exists), fullPath));
					progress.setProgress((int) totalSize);
					completeRate.setText("100%");
					if (!"save".equals(getIntent().getExtras().getString("operation"))) {
						FileUtils.openFile(new File(fullPath), MailAttachDownloadActivity.this);
					}
					finish();
					break;
				}
				// On a missing file the screen stays open, so the user leaves through back, which
				// runs flushResource.
				case DOWNLOAD_RESULT_FILE_NOT_FOUND:
					showToast(R.string.file_notfound);
					break;
				case DOWNLOAD_RESULT_FILE_DAMAGED:
					showToast(R.string.file_damaged);
					finish();
					break;
				default:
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

	}
	

}
