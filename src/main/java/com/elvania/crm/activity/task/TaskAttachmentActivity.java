/*
 * Lets the user review, add and remove task attachments, then returns the edited set to the
 * caller. onCreate splits the incoming list by file extension into pictures and other files, and
 * shows each group in its own TaskAttachmentAdapter. New pictures come from the photo album screen
 * and new files from the file explorer. Both arrive through onActivityResult, keyed by the two
 * request codes, and are appended to the matching adapter. Saving merges both adapters' items and
 * deletion ids into one result intent, together with the last chosen image compressibility.
 */
package com.elvania.crm.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.PhotoAlbumActivity;
import com.elvania.crm.activity.im.ImagePagerViewActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.adapter.task.TaskAttachmentAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.task.TaskUtils;
import com.elvania.crm.widget.NoScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskAttachmentActivity extends CommonActivity implements
		View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult routes results by these values,
	 * so they must stay distinct.
	 */
	private final int ADD_PICTURE = 0;
	private final int ADD_fILE = 1;
	private ImageView ivAddPicture;
	private ImageView ivAddFile;
	private NoScrollListView nslvImage;
	private NoScrollListView nslvFile;
	private LinearLayout llFile;
	private LinearLayout llPicture;
	private TaskAttachmentAdapter picturesAdapter;
	private TaskAttachmentAdapter filesAdapter;
	private ArrayList<TaskAttachment> attachments = new ArrayList<TaskAttachment>();
	private boolean hideDeleteBtn;
	private ArrayList<TaskAttachment> pictures = new ArrayList<TaskAttachment>();
	private ArrayList<TaskAttachment> files = new ArrayList<TaskAttachment>();
	/**
	 * Stays null until a photo album result arrives, and is passed back on save either way.
	 */
	private Common.ImageCompressibility compressibility;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case ADD_PICTURE:
				handlePickPhoto(data);
				break;
			case ADD_fILE:
				handlePickFile(data);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.task_attachment);
		attachments = (ArrayList<TaskAttachment>) getIntent()
				.getSerializableExtra("attachments");
		// 设置是否可删除附件
		hideDeleteBtn = getIntent().getBooleanExtra("canDelete", false);
		// When the extra is true the save action is not offered and both add rows are hidden, so
		// the screen only shows attachments; the same flag goes to both adapters in showData.
		if (!hideDeleteBtn) {
			setTvRightNextText(R.string.common_save);
		} else {
			llFile.setVisibility(View.GONE);
			llPicture.setVisibility(View.GONE);
		}
		init();
		showData();
	}

	/**
	 * Each attachment is sorted by the extension of its file name, as judged by
	 * FileUtils.isPictrue, and keeps its incoming order within its group; a null list leaves both
	 * groups empty.
	 */
	private void init() {
		if (attachments != null) {
			for (TaskAttachment attachment : attachments) {
				String exc = FileUtils.getExtension(attachment.getFileName());
				boolean isPicture = FileUtils.isPictrue(exc);
				if (isPicture) {
					pictures.add(attachment);
				} else {
					files.add(attachment);
				}
			}
		}
	}

	/**
	 * Each adapter is created on the first call and afterwards only gets the new list and a
	 * refresh; the hide-delete flag is applied only at creation.
	 */
	private void showData() {
		if (picturesAdapter == null) {
			picturesAdapter = new TaskAttachmentAdapter(this, pictures);
			nslvImage.setAdapter(picturesAdapter);
			picturesAdapter.setHideDeleteBtn(hideDeleteBtn);
		} else {
			picturesAdapter.setItems(pictures);
			picturesAdapter.notifyDataSetChanged();
		}
		if (filesAdapter == null) {
			filesAdapter = new TaskAttachmentAdapter(this, files);
			nslvFile.setAdapter(filesAdapter);
			filesAdapter.setHideDeleteBtn(hideDeleteBtn);
		} else {
			filesAdapter.setItems(files);
			filesAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void findView() {
		super.findView();
		ivAddPicture = (ImageView) findViewById(R.id.iv_add_picture);
		ivAddFile = (ImageView) findViewById(R.id.iv_add_file);
		nslvImage = (NoScrollListView) findViewById(R.id.nslv_image);
		nslvFile = (NoScrollListView) findViewById(R.id.nslv_file);
		llFile = (LinearLayout) findViewById(R.id.ll_add_file);
		llPicture = (LinearLayout) findViewById(R.id.ll_add_picture);
	}

	@Override
	protected void setListener() {
		super.setListener();
		ivAddPicture.setOnClickListener(this);
		ivAddFile.setOnClickListener(this);
		nslvImage.setOnItemClickListener(new OnPictureItemClickListener());
		nslvFile.setOnItemClickListener(new OnFileItemClickListener());
	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

	/**
	 * Enforces a combined limit of nine: 6 pictures plus 4 files gives 10, which only shows a
	 * toast and leaves the screen open. Otherwise files are appended after pictures into one list
	 * and both adapters' deletion ids are merged, so the caller receives pictures first, then
	 * files.
	 */
	@Override
	protected void onTvRightNextClick() {
		pictures = picturesAdapter.getItems();
		files = filesAdapter.getItems();
		if (pictures.size() + files.size() > 9) {
			showToast("附件总数不能大于9");
			return;
		}
		pictures.addAll(files);
		ArrayList<String> deleteIds = picturesAdapter.getDeleteIds();
		deleteIds.addAll(filesAdapter.getDeleteIds());
		Intent intent = new Intent();
		intent.putExtra("attachments", pictures);
		intent.putExtra("deleteIds", deleteIds);
		intent.putExtra("compressibility", compressibility);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_add_picture:
			// The add-picture button does nothing unless a camera capture intent can be resolved.
			if (FileUtils.isIntentAvaliable(this,
					MediaStore.ACTION_IMAGE_CAPTURE)) {
				intent = new Intent(this, PhotoAlbumActivity.class);
				startActivityForResult(intent, ADD_PICTURE);
			}
			break;
		case R.id.iv_add_file:
			// Picking a file needs mounted external storage; otherwise only a toast is shown and
			// no explorer starts.
			String sdState = Environment.getExternalStorageState();
			if (sdState.equals(Environment.MEDIA_MOUNTED)) {
				/* 启动SD卡文件浏览器*/
				intent = new Intent(this, FileExplorerActivity.class);
				intent.putExtra("operation", "upload");
				startActivityForResult(intent, ADD_fILE);
			} else {
				Utils.showToast(R.string.mail_SD_unavailable);
			}
			break;
		default:
			break;
		}
	}

	private void handlePickPhoto(Intent data) {
		compressibility = (Common.ImageCompressibility) data
				.getSerializableExtra("compressibility");
		List<String> uris = (List<String>) data.getSerializableExtra("uris");
		if (uris == null || picturesAdapter == null) {
			return;
		}
		ArrayList<TaskAttachment> datas = new ArrayList<TaskAttachment>();
		for (String url : uris) {
			if (!StringUtils.hasLength(url)) {
				continue;
			}
			String fPath = url.replace("file://", "");
			// name holds the extension, not the file name; it feeds both the picture check and
			// setFileExt.
			String name = FileUtils.getExtension(fPath);
			boolean isPictrue = FileUtils.isPictrue(name);
			File file = new File(fPath);
			long length = file.length();
			if (isPictrue) {
				length = ImageUtil.getCompressibilitySize(fPath, length,
						compressibility);
			}
			TaskAttachment attachment = new TaskAttachment();
			attachment.setFilePath(url);
			attachment.setFileExt(name);
			attachment.setFileName(file.getName());
			attachment.setFileSize(length);
			attachment.setCreatedDate(DateUtils.getDateString(new Date(),"yyyy-MM-dd"));
			datas.add(attachment);
		}
		picturesAdapter.addPictrues(datas);
	}

	/**
	 * Builds one attachment from the explorer's filePath extra, using the raw file length as its
	 * size; a missing result or path leaves the list unchanged.
	 */
	private void handlePickFile(Intent data) {
		if (null == data) {
			return;
		}
		String fPath = data.getExtras().getString("filePath");
		if (null == fPath) {
			return;
		}
		File file = new File(fPath);
		TaskAttachment attachment = new TaskAttachment();
		attachment.setFilePath(fPath);
		attachment.setFileExt(FileUtils.getExtension(fPath));
		attachment.setFileName(file.getName());
		attachment.setFileSize(file.length());
		attachment.setCreatedDate(DateUtils.getDateString(new Date(),"yyyy-MM-dd"));
		filesAdapter.addFile(attachment);
	}

	/**
	 * Opens the tapped file by converting it to a MailAttachment and handing it to the shared
	 * attachment viewer; position indexes the adapter's current list.
	 */
	class OnFileItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemId) {
			if (filesAdapter == null) {
				return;
			}
			ArrayList<TaskAttachment> items = filesAdapter.getItems();
			if (items == null) {
				return;
			}
			MailAttachment attachment = FileUtils.toMailAttachment(items.get(position));
			// 点击附件,显示附件视图
			FileUtils.openMailAttachment(TaskAttachmentActivity.this,attachment);
		}
	}

	/**
	 * Opens a full-screen pager over all pictures: the uri array is built from the whole list and
	 * position picks the starting page. Nothing opens if the array is null or empty.
	 */
	class OnPictureItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemId) {
			if (picturesAdapter == null) {
				return;
			}
			ArrayList<TaskAttachment> items = picturesAdapter.getItems();
			if (items == null) {
				return;
			}
			String[] uriArray = TaskUtils.getUriArray(items);
			if (uriArray == null || uriArray.length <= 0) {
				return;
			}
			Intent intent = new Intent(TaskAttachmentActivity.this,
					ImagePagerViewActivity.class);
			// 图片下标
			intent.putExtra("image_index", position);
			// 图片路径
			intent.putExtra("image_urls", uriArray);
			// 显示小圆点指示器
			intent.putExtra("show_indicator", true);
			TaskAttachmentActivity.this.startActivity(intent);
			// 添加开屏动画
			overridePendingTransition(R.anim.scale_in, R.anim.alpha_in);
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.task_attachment;
	}
}
