/*
 * Shows the device's JPEG, PNG and GIF images in a grid grouped by parent folder, lets the user
 * pick images or take a new photo, and returns the chosen file URIs and a compression level to the
 * caller through setResult. Storage and camera permissions are requested first, and only after
 * they are granted does init build the views and start a background MediaStore scan. The scan
 * fills allUri and mGruopMap, then posts SCAN_OK to mHandler, which shows all images and builds
 * the folder list behind the sliding group panel. The child adapter owns the selected-URL list
 * that the preview, send and compression actions all read.
 */
package com.elvania.crm.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.im.ImagePagerViewActivity;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.adapter.DialogItemWithColorAdapter.ItemWithColor;
import com.elvania.crm.adapter.PhotoChildAdapter;
import com.elvania.crm.adapter.PhotoGroupAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.PhotoGroup;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.contract.ContractUtil;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.customer.ListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, grid-item and permission-result listener; the folder panel uses the
 * separate OnGroupItemClickListener.
 */
public class PhotoAlbumActivity extends FragmentActivity implements OnClickListener,
		OnItemClickListener, PermissionsResultListener {
	private ImageView ivBack;
	private TextView tvSend;
	private TextView tvFolder;
	private View shade;
	private TextView tvPreView;
	private GridView gvChild;
	private PhotoGroupAdapter groupAdapter;
	private ListView lvGroup;
	private PhotoChildAdapter childAdapter;
	private List<String> allUri = new ArrayList<>();
	private HashMap<String,List<String>> mGruopMap = new HashMap<String,List<String>>();
	/**
	 * Folder entries backing the group panel, with the all-images entry at index 0; replaced as a
	 * whole on SCAN_OK.
	 */
	private List<PhotoGroup> list = new ArrayList<PhotoGroup>();
	private ProgressDialog progressDialog;
	private TextView tvCompressibility;// 图片压缩程度

	/**
	 * Where the camera app is asked to save the shot; read back in onActivityResult for request
	 * code 1002.
	 */
	private Uri takePhotoUri;
	public final static int READ_AND_WRITE_STORAGE_REQ = 9991;
	
	/** 标识 是否添加 水印 */
	private boolean isAddWaterMark = false;
	
	/**
	 * Runs on the thread that created the activity, so scan results reach the views there. On
	 * SCAN_OK it closes the loading dialog, shows all images, and builds the folder list with an
	 * all-images entry in front.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SCAN_OK) {
				progressDialog.dismiss();
				List<String> imagePaths = allUri;
				showGridView(imagePaths, "所有图片");
				if (imagePaths != null && imagePaths.size() > 0) {
					PhotoGroup pg = new PhotoGroup();
					pg.setFolderName("所有图片");
					// showGridView has just put the camera null in front of allUri. With 5 scanned
					// images the size is 6, so the count is 5. Because the query sorts newest
					// first, the last element is the oldest image.
					pg.setImageCounts(imagePaths.size() - 1);
					pg.setLastImagePath(imagePaths.get(imagePaths.size()-1));
					
					// Every path in allUri was also put into a folder, so the map is not empty
					// here and subGroupOfImage returns a list.
					list = subGroupOfImage(mGruopMap);
					list.add(0,pg);
				}
			}
		}
	};
	
	/**
	 * Handles taps in the folder panel only while it is visible: it hides the panel and switches
	 * the grid to the tapped folder. The all-images entry maps to allUri and other names map to
	 * mGruopMap.
	 */
	private class OnGroupItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (lvGroup.getVisibility() == View.VISIBLE) {
				hideGroup();
				String groupName = getGroupName(position);
				if (groupName == null) {
					return;
				}
				List<String> imagePaths;
				if(groupName.equals("所有图片")){
					imagePaths = allUri;
				} else{
					imagePaths = mGruopMap.get(groupName);
				}
				
				// A folder with no paths leaves the grid showing what it had.
				if (imagePaths != null && imagePaths.size() > 0) {
					showGridView(imagePaths, groupName);
				}
			}
		}
	}

	/**
	 * Returns the folder name at a panel position, or null when the list is empty or the entry is
	 * null.
	 */
	private String getGroupName(int position) {
		if (list != null && list.size() > 0) {
			PhotoGroup group = list.get(position);
			if (group != null) {
				return group.getFolderName();
			}
		}
		return null;
	}

	/**
	 * Sent back with the selected URIs by the send button; changed only through the compression
	 * dialog.
	 */
	private Common.ImageCompressibility compressibility = Common.ImageCompressibility.STANDARD;// 默认标准压缩

	/**
	 * Loads a folder's paths into the grid, making index 0 a null entry that acts as the camera
	 * tile, which is why onItemClick treats position 0 as the camera. Re-selecting the folder
	 * already shown does nothing. Switching folders clears the selection and resets the preview
	 * label.
	 */
	private void showGridView(List<String> i, String groupName) {
		if (childAdapter != null && groupName != null
				&& groupName.equals(childAdapter.getCurrentGroup())) {
			return;
		}

		if (i != null && i.size() > 0) {
			// The passed list is changed in place, and a null is added only when the first entry
			// has length, so showing a folder again does not stack a second camera slot. Example:
			// [a, b] becomes [null, a, b], and a second call leaves it as it is.
			if (StringUtils.hasLength(i.get(0))) {
				i.add(0, null);
			}
		} else {
			// With no paths the grid still gets a single camera slot.
			i = new ArrayList<String>();
			i.add(0, null);
		}
		
		tvFolder.setText(groupName);
		tvPreView.setText("预览");
		if (childAdapter == null) {
			childAdapter = new PhotoChildAdapter(this, i);
			childAdapter.setCurrentGroup(groupName);
			gvChild.setAdapter(childAdapter);
		} else {
			// The selection belongs to the adapter, so it is dropped whenever the folder changes.
			childAdapter.getSelectedUrls().clear();
			childAdapter.setCurrentGroup(groupName);
			childAdapter.setUrls(i);
			childAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * No content is set here; init runs only once the permissions come back granted, so no view is
	 * touched before that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestPermissions();
	}
	
	/**
	 * Meant to run after permission is granted. It inflates the layout, binds views and listeners,
	 * then starts the scan. An exception while starting the scan is printed and swallowed.
	 */
	private void init(){
		setContentView(R.layout.photo_album);
		findView();
		setOnClickListener();
		try {
			getImages();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Read after the scan has started; it is only used once a photo result comes back.
		isAddWaterMark = getIntent().getBooleanExtra("flag", false);
	}
	
	/**
	 * Asks for storage and camera together under one request code; cancelling the explanation
	 * prompt closes the screen.
	 */
	private void requestPermissions() {
		String[] permissions = {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA
		};
		PermissionUtils.getInstance().performRequestPermissions(this,
				getString(R.string.permission_desc), permissions,
				READ_AND_WRITE_STORAGE_REQ, this, new PermissionCancel() {
					@Override
					public void cancelCallback() {
						finish();
					}
				});
	}
	
	/**
	 * Result path from the system dialog: every permission must be granted or the screen closes.
	 * An empty result array counts as denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == READ_AND_WRITE_STORAGE_REQ) {
			if (grantResults.length == 0 || !isGranted(grantResults)) {
				finish();
			} else {
				init();
			}
		}
	}

	/**
	 * Returns true only if no entry is denied, so an empty array also yields true; the caller
	 * checks the length first for that reason.
	 */
	private boolean isGranted(int[] grantResults) {
		for (int i : grantResults) {
			if( i != PackageManager.PERMISSION_GRANTED){
				return false;
			}
		}
		return true;
	}

	/**
	 * Dismisses a still-showing loading dialog so it does not outlive the activity window, then
	 * frees the group adapter's cached thumbnails.
	 */
	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		clearImageCache();
		super.onDestroy();
	}

	/**
	 * Handles the camera shot. On success the single photo URI is returned with standard
	 * compression, possibly swapped for its watermark copy, and the photo is registered with the
	 * gallery. A cancelled shot or any other request code leaves the screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1002 && takePhotoUri != null) {
			Intent result = new Intent();
			ArrayList<String> uris = new ArrayList<>();
			uris.add(takePhotoUri.toString());
			result.putExtra("uris", uris);
			result.putExtra("compressibility", Common.ImageCompressibility.STANDARD);
			isAddWaterMark(uris);
			setResult(RESULT_OK, result);
			ImageUtil.galleryAddPic(takePhotoUri.getPath());
			finish();
		}
	}
	
	/**
	 * 如果有水印标志 
	 * @param uris
	 */
	private void isAddWaterMark(ArrayList<String> uris){
		if(isAddWaterMark && takePhotoUri != null){
			uris.clear();
			String temp = takePhotoUri.toString();
			if(StringUtils.hasLength(temp) && temp.indexOf("file://") != -1){
				temp = temp.replace("file://", "");
			}
			File file = ImageUtil.compressImage(temp, Common.ImageCompressibility.STANDARD); // 保存添加水印的图片路径
			// Concatenating the File uses its path string.
			String uri = "file://" + file;
			uris.add(uri);
			ImageUtil.galleryAddPic(uri);
		}
	}
	
	/**
	 * Also applies translucent status-bar styling to the top bar view.
	 */
	private void findView() {
		lvGroup = (ListView) findViewById(R.id.lv_photo_album);
		gvChild = (GridView) findViewById(R.id.child_grid);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvSend = (TextView) findViewById(R.id.tv_send);
		tvFolder = (TextView) findViewById(R.id.tv_folder);
		tvPreView = (TextView) findViewById(R.id.tv_preview);
		tvCompressibility = (TextView) findViewById(R.id.tv_compressibility);
		shade = findViewById(R.id.shade);
		TextView top = (TextView) findViewById(R.id.photo_status);
		DisplayUtil.translucentStatus(this, top);
	}

	/**
	 * 控件设置监听器
	 * 
	 */
	private void setOnClickListener() {
		lvGroup.setOnItemClickListener(new OnGroupItemClickListener());
		gvChild.setOnItemClickListener(this);
		ivBack.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		tvFolder.setOnClickListener(this);
		tvPreView.setOnClickListener(this);
		tvCompressibility.setOnClickListener(this);
		shade.setOnClickListener(this);
	}

	/**
	 * Called on destroy and when the folder button closes the panel.
	 */
	public void clearImageCache() {
		if (groupAdapter != null) {
			groupAdapter.clearImageCache();
		}
	}

	/**
	 * Message code the scan thread sends after reading the cursor, or straight away when the query
	 * returns no cursor.
	 */
	private static final int SCAN_OK = 1;

	/**
	 * 
	 * 获取图片 回填数据方式
	 * 
	 * @throws Exception
	 */
	private void getImages() throws Exception {
		String SDCardStatus = Environment.getExternalStorageState();
		// Without mounted external storage the scan is skipped and no dialog is shown, so the grid
		// never receives an adapter.
		if (!SDCardStatus.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = ProgressDialog.show(this, null, "正在加载...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PhotoAlbumActivity.this.getContentResolver();
				// 只查询jpeg、png和gif的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
								+ " or " + MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
								+ MediaStore.Images.Media.MIME_TYPE + "=? ",
						new String[] { "image/jpeg", "image/png", "image/jpg", "image/gif" }, MediaStore.MediaColumns.DATE_MODIFIED + " desc");

				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						String fileName = mCursor
								.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						if (StringUtils.hasLength(fileName)) {
							fileName = "file://" + fileName;
							allUri.add(fileName);
							// Grouping goes by the immediate parent directory name, matched
							// case-insensitively, and a few known names are replaced by display
							// labels. Separate directories with the same name end up in one group.
							File parentFile = new File(fileName).getParentFile();
							String parentName = parentFile.getName();
							if ("camera".equalsIgnoreCase(parentName)) {
								parentName = "相机照片";
							} else if ("screenshots".equalsIgnoreCase(parentName)) {
								parentName = "系统截图";
							}  else if ("winbonsiCRM".equalsIgnoreCase(parentName)) {
								parentName = "智销云CRM";
							} else if ("elvania".equalsIgnoreCase(parentName)) {
								parentName = "示例科技";
							}
							// The first path in a folder creates that folder's list and later
							// paths append to it, which keeps newest-first order.
							if(!mGruopMap.containsKey(parentName)){
								List<String> stringList = new ArrayList<>();
								stringList.add(fileName);
								mGruopMap.put(parentName, stringList);
							} else{
								mGruopMap.get(parentName).add(fileName);
							}
						}
					}
					mCursor.close();
				}

				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(SCAN_OK);

			}
		}).start();

	}

	/**
	 * 组装分组界面
	 * 
	 * @param mGruopMap
	 */
	private List<PhotoGroup> subGroupOfImage(HashMap<String, List<String>> mGruopMap) {
		if (mGruopMap.size() == 0) {
			return null;
		}
		List<PhotoGroup> list = new ArrayList<PhotoGroup>();

		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
		while (it.hasNext()) {
			PhotoGroup mImageBean = new PhotoGroup();
			Map.Entry<String, List<String>> entry = it.next();
			String key = entry.getKey();
			List<String> value = entry.getValue();

			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			mImageBean.setLastImagePath(value.get(value.size() - 1));
			if ("相机照片".equalsIgnoreCase(key)) {
				list.add(0, mImageBean);
			} else if("系统截图".equalsIgnoreCase(key)){
				// 截图分组排在相机分组之后
				int index = -1;
				for (int j = 0; j < list.size(); j++) {
					if ("相机照片".equalsIgnoreCase(list.get(j).getFolderName())) {
						index = j;
						break;
					}
				}
				if(index >= 0){
					list.add(index + 1, mImageBean);
				} else{
					list.add(0,mImageBean);
				}
			} else{
				list.add(mImageBean);
			}
		}
		return list;
	}

	/**
	 * Builds a fresh adapter on every open and sizes the panel to four fifths of the window height
	 * less 100dp. It anchors the panel at the bottom, slides it in and fades in the shade.
	 * Example: a 2000px window where 100dp is 300px gives (2000-300)*4/5 = 1360px.
	 */
	private void showGroup() {
		if (list != null && list.size() > 0) {
			groupAdapter = new PhotoGroupAdapter(this, list);
			lvGroup.setAdapter(groupAdapter);

			// 分组列表高度
			int rvHeight = (DisplayUtil.getWindowHight() - DisplayUtil.dip2px(100)) * 4 / 5;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rvHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lvGroup.setLayoutParams(params);
			Animation anim = AnimationUtils.loadAnimation(PhotoAlbumActivity.this, R.anim.push_bottom_in_emp);
			anim.setFillAfter(false);
			lvGroup.startAnimation(anim);

			lvGroup.setVisibility(View.VISIBLE);

			/**
			 * 遮罩效果
			 */
			shadeAnimation(true);
		}
	}

	/**
	 * Visibility changes at once; the slide-out and shade fade only play over it.
	 */
	private void hideGroup() {
		Animation anim = AnimationUtils.loadAnimation(PhotoAlbumActivity.this, R.anim.push_bottom_out_emp);
		anim.setFillAfter(false);
		lvGroup.startAnimation(anim);

		lvGroup.setVisibility(View.GONE);
		shadeAnimation(false);
	}

	/**
	 * Fades the dark overlay in or out over 300ms; since fillAfter is false, the final look comes
	 * from the visibility set right after.
	 */
	private void shadeAnimation(boolean isShow) {
		AlphaAnimation shadeAn = new AlphaAnimation(isShow ? 0.0f : 1.0f, isShow ? 1.0f : 0.0f);
		shadeAn.setDuration(300);
		shadeAn.setFillAfter(false);
		shade.startAnimation(shadeAn);
		shade.setVisibility(isShow?View.VISIBLE:View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Needs at least one selection. It then offers both options labelled with sizes for the
		// selected files and ticks the current choice.
		case R.id.tv_compressibility:
			if (childAdapter != null) {
                ArrayList<String> selectedUrls = childAdapter.getSelectedUrls();
				if (selectedUrls == null || selectedUrls.size() == 0) {
					Toast.makeText(this, "未选中图片", Toast.LENGTH_LONG).show();
					return;
				}

				// Index 0 feeds the standard label and index 1 the original label; any result
				// other than two values leaves both sizes at 0.
				long[] fileLength = ImageUtil.getFileLength(selectedUrls);
				long selectedLength = 0;
				long originalLength = 0;
				if (fileLength != null && fileLength.length == 2) {
					selectedLength = fileLength[0];
					originalLength = fileLength[1];
				}

				List<ItemWithColor> items = new ArrayList<ItemWithColor>();
				boolean checked1 = compressibility == Common.ImageCompressibility.STANDARD;
				boolean checked2 = compressibility == Common.ImageCompressibility.ORIGINAL;
				items.add(new ItemWithColor(getString(R.string.compressibility_standard).concat(
						" (约" + NumberUtils.displayFileSize(selectedLength, null)) + ")",
						R.color.dialog_bg_normal, checked1));
				items.add(new ItemWithColor(getString(R.string.compressibility_original).concat(
						" (" + NumberUtils.displayFileSize(originalLength, null)) + ")",
						R.color.dialog_bg_normal, checked2));

				final ListDialog mDialog = new ListDialog(this);
				mDialog.setAdapter(new DialogItemWithColorAdapter(this, items));
				mDialog.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// Positions follow the order the items were added, 0 for standard and 1
						// for original. The choice changes only the label and the value sent back.
						switch (position) {
						case 0:
							compressibility = Common.ImageCompressibility.STANDARD;
							tvCompressibility.setText(getString(R.string.compressibility_standard));
							break;
						case 1:
							compressibility = Common.ImageCompressibility.ORIGINAL;
							tvCompressibility.setText(R.string.compressibility_original);
							break;
						}
					}
				});
				mDialog.show();
			}
			break;

		// Returns the adapter's selected URI list and the compression choice. More than nine
		// selections are refused whether or not the caller set reportAttach.
		case R.id.tv_send:
			ArrayList<String> urls = null;
			if (childAdapter != null) {
				urls = childAdapter.getSelectedUrls();
			}
			if (urls != null && urls.size() > 0) {
				boolean isReportAttach = false;
				if (getIntent() != null) {
					isReportAttach = getIntent().getBooleanExtra("reportAttach", false);
				}
				if(isReportAttach && urls.size() > 9){
					Toast.makeText(PhotoAlbumActivity.this, "一次最多选取9张", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!isReportAttach && urls.size() > 9) {
					Toast.makeText(PhotoAlbumActivity.this, "一次最多选取9张", Toast.LENGTH_SHORT).show();
					return;
				}

				Intent result = new Intent();
				result.putExtra("uris", urls);
				result.putExtra("compressibility", compressibility);
				setResult(RESULT_OK, result);
				finish();
			} else {
				Toast.makeText(this, "未选中图片", Toast.LENGTH_LONG).show();
			}
			break;
		// Closing through this button also drops cached thumbnails, unlike closing by the shade or
		// by a folder tap.
		case R.id.tv_folder:
			if (lvGroup.getVisibility() == View.GONE) {
				showGroup();
			} else {
				hideGroup();
				clearImageCache();
			}
			break;
		// Opens the pager on the selected images, starting at the first, with a page indicator.
		case R.id.tv_preview:
			ArrayList<String> previewUrls = null;
			if (childAdapter != null) {
				previewUrls = childAdapter.getSelectedUrls();
			}
			if (previewUrls != null && previewUrls.size() > 0) {
				Intent intent = new Intent(this, ImagePagerViewActivity.class);
				intent.putExtra("image_index", 0);
				List<String> images = previewUrls;
				intent.putExtra("image_urls", images.toArray(new String[0]));
				intent.putExtra("show_indicator", true);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.scale_in, R.anim.alpha_in);
			} else {
				Toast.makeText(this, "未选中图片", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.shade:
			if (lvGroup.getVisibility() == View.VISIBLE) {
				hideGroup();
			}
			break;
		}
	}

	/**
	 * PermissionUtils callback when the permissions are held or granted; this is the other route
	 * into init.
	 */
	@Override
	public void onPermissionGranted() {
		init();
	}

	@Override
	public void onPermissionDenied() {
		finish();
	}

    /**
     * Grid taps: position 0 starts the camera and other positions toggle selection, keeping the
     * checkbox, its overlay and the selected list in step. The count adds the contract attachments
     * held by ContractUtil to this selection. At nine or more, only a URI already in the list can
     * be toggled; other taps leave the selection as it is and just refresh the preview count.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int reportAttachment = ContractUtil.getContractAttachment().size();

        if (reportAttachment + childAdapter.getSelectedUrls().size() >= 9) {
            ArrayList<String> mArrayList = childAdapter.getSelectedUrls();
            CheckBox child_checkbox = (CheckBox) view.findViewById(R.id.child_checkbox);
            View mView = view.findViewById(R.id.shade);
            String uri = (String) child_checkbox.getTag();
            if (mArrayList.contains(uri)) {
                if (child_checkbox.isChecked()) {
                    mArrayList.remove(uri);
                    child_checkbox.setChecked(false);
                    mView.setVisibility(View.GONE);
                } else {
                    if (!mArrayList.contains(uri)) {
                        mArrayList.add(uri);
                        mView.setVisibility(View.VISIBLE);
                    }
                    child_checkbox.setChecked(true);
                }
            }
            tvPreView.setText("预览" + "(" + mArrayList.size() + ")");
            return;
        }
        if (position == 0) {
            // 相机跳转
            if (FileUtils.isIntentAvaliable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                // Launches the camera under request code 1002 and returns the target URI, or null.
                takePhotoUri = ImageUtil.takePhoto(this, 1002);
                if (Utils.isVersion(24) && takePhotoUri != null) {
                    String imgUri = takePhotoUri.toString();
                    imgUri = imgUri.replaceAll("content://com.sytalin.saas.icrm.fileprovider/./Pictures/isalesCRM", "");
                    String allUri = ImageUtil.getAlbumDir() + imgUri;
                    takePhotoUri = Uri.fromFile(new File(allUri));
                }
            }
            if (takePhotoUri == null) {
                Utils.showToast(R.string.photo_album_take_pic_error);
            }
            // Records the camera analytics event whether or not the camera opened.
            MobclickAgent.onEvent(this, "as_Camera");
        } else {
            ArrayList<String> mArrayList = childAdapter.getSelectedUrls();
            CheckBox child_checkbox = (CheckBox) view.findViewById(R.id.child_checkbox);
            View mView = view.findViewById(R.id.shade);
            String uri = (String) child_checkbox.getTag();
            // Toggling follows the checkbox state, and a URI is added only if absent, so repeated
            // taps never duplicate entries.
            if (child_checkbox.isChecked()) {
                mArrayList.remove(uri);
                child_checkbox.setChecked(false);
                mView.setVisibility(View.GONE);
            } else {
                if (!mArrayList.contains(uri)) {
                    mArrayList.add(uri);
                    mView.setVisibility(View.VISIBLE);
                }
                child_checkbox.setChecked(true);
            }
            // The preview label shows the running count, for example 预览(3) after three picks.
            tvPreView.setText("预览" + "(" + mArrayList.size() + ")");
        }
    }
}
