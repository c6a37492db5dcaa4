/*
 * Lets the user browse either the system root or the storage directories, and then pick a file to
 * upload or a folder to save a mail attachment into. The intent extra "operation" sets the mode.
 * In "upload" mode, clicking an accepted file returns its path as the result. In "save" mode, the
 * right top-bar button is enabled once a directory is entered, and pressing it either starts
 * MailAttachDownloadActivity or returns the chosen folder to the caller. The fields currentParent
 * and currentFiles hold the directory being shown and its entries, and every list adapter is built
 * from them. Item clicks descend into a directory, and onBack walks upward, with special cases at
 * the storage and system roots.
 */
package com.elvania.crm.activity.mail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.mail.FileExplorerAdapter;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.Utils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 文件浏览
 */
public class FileExplorerActivity extends CommonActivity implements View.OnClickListener{
	private final Logger logger = LoggerFactory.getLogger(FileExplorerActivity.class);
	private File currentParent;
	private File[] currentFiles;
	private ListView file_list;
	private LinearLayout memory;
	private LinearLayout sdcard;
	private LinearLayout storage_change;
	private MailAttachment attachment;
	/**
	 * Mode given by the caller ("save" or "upload"). It starts as "" so that the equals checks
	 * below have a value when the intent carries no extras.
	 */
	private String operation = "";
	//true:邮件模块调用
	private boolean isEmailModule;
	
	@Override
	protected int getLayoutResID() {
		return R.layout.mail_file_explorer;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getExtras();
		if (data != null) {
			isEmailModule = data.getBoolean("isEmailModule", false);
			operation = data.getString("operation");
		}

		// In save mode, the send button starts unclickable until a directory is entered, the
		// storage switch is hidden, and the attachment to save is taken from the intent.
		if ("save".equals(operation)) {
			setTvRightNextDraw(R.mipmap.common_send);
			getTvRightNext().setClickable(false);
			storage_change.setVisibility(View.GONE);
			attachment = (MailAttachment) getIntent().getSerializableExtra("attachment");
		}
		setTvLeft(0, R.mipmap.common_back);
		// Browsing starts at the list of storage directories.
		toSdcard();
	}
	
	@Override
	protected void findView() {
		super.findView();
		file_list = (ListView) findViewById(R.id.file_list);
		memory = (LinearLayout) findViewById(R.id.memory);
		sdcard = (LinearLayout) findViewById(R.id.sdcard);
		storage_change = (LinearLayout) findViewById(R.id.storage_change);
		
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		this.memory.setOnClickListener(this);
		this.sdcard.setOnClickListener(this);
		
		file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the back row labelled by the adapter's second argument, so entries
				// are offset by one: position 3 reads currentFiles[2].
				if (position == 0) {
					onBack();
				} else {

					if (currentFiles == null || currentFiles.length == 0) {
						return;
					}

					// 如果点击的是文件
					if (currentFiles[position - 1].isFile()) {
						File file = currentFiles[position - 1];

						// A file click has an effect only in upload mode and only when
						// FileUtils.isFurrencyFile accepts the file; otherwise nothing happens.
						if (operation.equals("upload") && FileUtils.isFurrencyFile(file)) {
							String upload_file = currentFiles[position - 1].getAbsolutePath();

							Intent data = new Intent();
							data.putExtra("filePath", upload_file);
							setResult(RESULT_OK, data);
							finish();
						}

					} else {

						if (operation.equals("save")) {
							getTvRightNext().setClickable(true);
						}

						// listFiles returns null for an unreadable directory. The null check above
						// then makes later clicks in that listing do nothing, apart from the back
						// row.
						File[] files = currentFiles[position - 1].listFiles();
						currentParent = currentFiles[position - 1];
						currentFiles = files;
						getTopbarTitle().setText(currentParent.getName());

						File parentFile = currentParent.getParentFile();
						// 获取sd卡的所有目录
						File[] sd = FileUtils.getStorageDirectory();
						// The back-row label depends on where the new directory sits. Example with
						// sd[0] = /storage/emulated/0: entering /storage/emulated/0 gives parent
						// /storage/emulated, which equals sd[0].getParentFile(), so the row reads
						// back_to_sdcard. Entering /storage/emulated/0/Download instead gives
						// "back" + "0".
						if (parentFile != null && parentFile.equals(Environment.getRootDirectory())) {
							file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.back_to_memory_device)));

						} else if (parentFile != null && sd != null && parentFile.equals(sd[0].getParentFile())) {
							file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.back_to_sdcard)));
						} else {
							file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.back) + currentParent.getParentFile().getName()));
						}

					}

				}

			}
		});
		
	}


	

	@Override
	protected void onTvRightNextClick() {
		if("save".equals(operation)){
			try{
				if (currentParent == null) {
					logger.error("currentParent is null");
					showToast(R.string.file_save_fail);
					return;
				}
				
				if (attachment == null) {
					logger.error("attachment is null");
					showToast(R.string.file_save_fail);
					return;
				}
				
				// Builds the file name the same way MailAttachDownloadActivity does, so the
				// existence check below refuses a folder where that download would already exist.
				String fileName = FileUtils.getSaveFileName(attachment.getFileName(), attachment.getSourceId());
				
				File savedFile = new File(currentParent + "/" + fileName);
				if (savedFile.exists()) {
					showToast(R.string.file_exists_here);
					return;
				}
				
				// Outside the email module, the download activity is started with the chosen
				// folder as save_path, and this screen closes. Inside it, the same extras are
				// returned to the caller as the result.
				if (!isEmailModule) {
					Intent intent = new Intent(this, MailAttachDownloadActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("attachment", attachment);
					intent.putExtra("operation", "save");
					intent.putExtra("action", getIntent().getIntExtra("action", 0));
					intent.putExtra("save_path", currentParent.getAbsolutePath());
					startActivityForResult(intent, 0);
					finish();

				} else {
					Intent data = new Intent();
					data.putExtra("attachment", attachment);
					data.putExtra("operation", "save");
					data.putExtra("action", getIntent().getIntExtra("action", 0));
					data.putExtra("save_path", currentParent.getAbsolutePath());
					setResult(RESULT_OK, data);
					finish();
				}
			} catch (Throwable e) {
				throw e;
			}
		} else{
			finish();
		}
	}


	@Override
	protected void onTvLeftClick() {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		onBack();
	}
	
	// 点击反回列表按钮
	private void onBack() {
		try{
			File[] storageDirs = FileUtils.getStorageDirectory();
			// Nothing has been browsed yet, or we are at the top of either tree, so back closes
			// the screen.
			if (currentParent == null || currentParent.equals(Environment.getRootDirectory()) || currentParent.equals(Environment.getExternalStorageDirectory().getParentFile())) {
				finish();
			} else if (storageDirs != null && currentParent.getParentFile().equals(storageDirs[0].getParentFile())) {
				if (operation.equals("save")) {
					getTvRightNext().setClickable(false);
				}

				// 获取sd卡的所有目录
				currentFiles = FileUtils.getStorageDirectory();
				if (currentFiles != null) {
					currentParent = currentFiles[0].getParentFile();
					getTopbarTitle().setText(R.string.sd_card);

					file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.exit_catalogue)));

				}
			} else if (storageDirs != null && currentParent.getParentFile().getParentFile().equals(storageDirs[0].getParentFile())) {
				currentParent = currentParent.getParentFile();
				currentFiles = currentParent.listFiles();
				getTopbarTitle().setText(currentParent.getName());
				file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.back_to_sdcard)));
			} else if (currentParent.getParentFile().equals(Environment.getRootDirectory())){

				File root = Environment.getRootDirectory();
				if (root.exists()) {
					getTopbarTitle().setText(R.string.memory_device);
					currentParent = root;
					currentFiles = currentParent.listFiles();
					file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.exit_catalogue)));
				}

			} else if (currentParent.getParentFile().getParentFile().equals(Environment.getRootDirectory())) {

				currentParent = currentParent.getParentFile();
				currentFiles = currentParent.listFiles();
				getTopbarTitle().setText(currentParent.getName());
				file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.back_to_memory_device)));

			} else {

				currentParent = currentParent.getParentFile();
				currentFiles = currentParent.listFiles();
				getTopbarTitle().setText(currentParent.getName());
				file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.back) + currentParent.getParentFile().getName()));

			}
		} catch (Exception e) {
			logger.error("Exception:" + Utils.getStackTrace(e));
		}
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switches to the system root directory, or shows a toast if it does not exist.
		case R.id.memory:
			File root = Environment.getRootDirectory();
			if (root.exists()) {
				storage_change.setBackgroundResource(R.mipmap.bg_fileexplorer_memory);
				getTopbarTitle().setText(R.string.memory_device);
				currentParent = root;
				currentFiles = currentParent.listFiles();
				file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.exit_catalogue)));

			} else {
				showToast(R.string.no_memory_device);
				return;
			}
			break;
			
		case R.id.sdcard:
			toSdcard();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Lists the storage directories. currentParent is set to the parent of the first one, so that
	 * onBack treats this level as the top and closes the screen. With no directories, a toast is
	 * shown and the adapter gets the null array.
	 */
	private void toSdcard(){
		// 获取sd卡的所有目录
		currentFiles = FileUtils.getStorageDirectory();

		if (currentFiles != null) {
			storage_change.setBackgroundResource(R.mipmap.bg_fileexplorer_sdcard);
			getTopbarTitle().setText(R.string.sd_card);
			currentParent = currentFiles[0].getParentFile();
			file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.exit_catalogue)));
		} else {
			showToast(R.string.no_sd_card);
			file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.exit_catalogue)));
		}
	}
	
}
