/*
 * Shows one chat image full screen: a small thumbnail appears at once, and the full image loads
 * over it into a zoomable view with a progress bar. The URLs and position come from the arguments
 * bundle built by newInstance and are read in onActivityCreated, after onCreateView has found the
 * views. A long press opens a two-item dialog to forward the image or save it. Forwarding returns
 * through onActivityResult, which reads the chosen employee from the host activity. Saving writes
 * a JPEG copy to external storage. Tapping the photo or the root view closes the activity.
 */
package com.elvania.crm.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.notification.FileUploaded;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.senab.photoview.PhotoViewAttacher;
import com.elvania.crm.adapter.DialogItemIntAdapter;
import com.elvania.crm.adapter.im.MessagesAdapter;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.XGifImageView;
import com.elvania.crm.widget.customer.ListDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageDetailFragment extends CommonFragment {

	private Logger logger = LoggerFactory.getLogger(ImageDetailFragment.class);
	/**
	 * Both URLs stay null until onActivityCreated reads the arguments. bigImgUrl is also the key
	 * for cache removal in onDestroyView and the source for saveImage.
	 */
	private String smallImgUrl;
	private String bigImgUrl;
	private ImageView smallImageView;
	private XGifImageView mImageView;

	private ProgressBar progressBar;
	private TextView tvProgress;

	private int mImagePosition;

	ListDialog mDialog;
	/**
	 * Rebuilt on every long press. The index of each entry must match the case numbers in
	 * MyDialogItemClickListener3.onItemClick.
	 */
	List<Integer> mDialogItems = new ArrayList<Integer>();

	/**
	 * onActivityResult acts only on this request code, and the forward dialog item passes the same
	 * value 0.
	 */
	public final int REQUEST_CODE_CREATE_CHAT = 0;

	/**
	 * Adds pinch zoom and tap handling to mImageView. It must be told through update() when the
	 * drawable changes, or its zoom bounds stay those of the old image.
	 */
	private PhotoViewAttacher mAttacher;

	/**
	 * The argument keys "smallImgUrl", "url" and "position" must match the ones read in
	 * onActivityCreated.
	 */
	public static ImageDetailFragment newInstance(String smallImgUrl, String imageUrl,
			int imagePosition) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString("smallImgUrl", smallImgUrl);
		args.putString("url", imageUrl);
		args.putInt("position", imagePosition);
		f.setArguments(args);
		return f;
	}

	@Override
	protected int getLayoutResID() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.im_image_detail_fragment, container, false);
        smallImageView = (ImageView) v.findViewById(R.id.small_image);
		mImageView = (XGifImageView) v.findViewById(R.id.image_detail);

		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showCustomDialog();
				return true;
			}
		});
		// A tap on the photo and a tap on the root view outside it both close the host activity
		// with the same scale_out exit animation.
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.scale_out);
            }
        });
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.scale_out);
			}
		});
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		tvProgress = (TextView) v.findViewById(R.id.tv_progress);
		return v;
	}

	/**
	 * Position 0 is the forward entry and position 1 is the save entry. The size check always
	 * passes because two items were just added.
	 */
	private void showCustomDialog() {
		mDialogItems.clear();
		mDialogItems.add(R.string.common_transbond);
		mDialogItems.add(R.string.common_save);
		if (mDialogItems.size() > 0) {
			mDialog = new ListDialog(getActivity());
			mDialog.setAdapter(new DialogItemIntAdapter(getActivity(), mDialogItems));
			mDialog.setOnItemClickListener(new MyDialogItemClickListener3());
			mDialog.show();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no arguments bundle, both URLs are null and the position is 0.
		smallImgUrl = getArguments() != null ? getArguments().getString("smallImgUrl") : null;
		bigImgUrl = getArguments() != null ? getArguments().getString("url") : null;
		mImagePosition = getArguments() != null ? getArguments().getInt("position") : 0;
       // The thumbnail options skip the memory cache and use RGB_565 with in-sample scaling, which
       // keeps the decoded bitmap small.
       DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType( ImageScaleType.IN_SAMPLE_INT )
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(smallImgUrl, smallImageView, options);
		// The full image is cached on disk but not in memory. A null or failed URI shows the
		// bg_file_download placeholder, and resetViewBeforeLoading clears any previous drawable
		// first.
		DisplayImageOptions options1 = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.bg_file_download)
				.showImageOnFail(R.mipmap.bg_file_download)
				.resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType( ImageScaleType.IN_SAMPLE_INT )
		        .considerExifParams(true)
				.build();
		ImageLoader.getInstance().displayImage(bigImgUrl, mImageView, options1,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {
						smallImageView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						tvProgress.setVisibility(View.GONE);
						if (FailReason.FailType.OUT_OF_MEMORY.equals(failReason.getType())) {
						}

					}

					// The full image now covers the thumbnail, so the thumbnail and the progress
					// views are hidden.
					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						smallImageView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						tvProgress.setVisibility(View.GONE);
						// Recomputes zoom bounds for the new drawable. After that, the URI and
						// view go to ImageUtil.parseAnimateImage.
						mAttacher.update();
						ImageUtil.parseAnimateImage(imageUri, mImageView);

					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {
						super.onLoadingCancelled(imageUri, view);
						view.destroyDrawingCache();
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri,
							View view, int current, int total) {
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
            // Only the forward flow is handled. The selected employees live in the host activity
            // through SearchDataSetAccessible, and the file info comes back in the result intent.
            if (requestCode == REQUEST_CODE_CREATE_CHAT) {
            	Activity activity = getActivity();
                if (activity != null && activity instanceof SearchDataSetAccessible) {
                    List<Employee> employees = ((SearchDataSetAccessible<Employee>) activity).getSelectedDataSet();
					FileUploaded fileInfo = (FileUploaded) data.getSerializableExtra("fileInfo");
                    // Forwarding happens only when exactly one employee was picked and fileInfo is
                    // present. Zero or several selections do nothing.
                    if (employees != null && employees.size() == 1 && fileInfo != null) {
                    	Employee employee = employees.get(0);
                    	Bundle extras = new Bundle();
                    	extras.putSerializable("fileInfo", fileInfo);
                    	IMManager.transpond(getActivity(), employee.getImAccountId(), employee.getDisplayName(), SessionTypeEnum.P2P, extras);
					}
                }
            }
        }
	}

	class MyDialogItemClickListener3 implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			if (mDialog == null) {
				return;
			}
			mDialog.dismiss();

			// The positions follow the order in which showCustomDialog fills mDialogItems.
			switch (position) {
			case 0:
				// Starts the forward selection with MessagesAdapter.seletedFileInfo and request
				// code 0, so the result comes back to this fragment's onActivityResult.
				IMManager.transpondSelect(ImageDetailFragment.this, MessagesAdapter.seletedFileInfo, 0);
				break;
			case 1:
				saveImage();
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Encodes the bitmap as PNG at quality 100 into an in-memory byte array.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	public void onDestroyView() {
		try {
			// Exceptions are logged here, so super.onDestroyView still runs if cache removal or
			// clearing the view fails.
			MemoryCacheUtils.removeFromCache(bigImgUrl, ImageLoader.getInstance().getMemoryCache());
			if (mImageView != null) {
				mImageView.setImageBitmap(null);
				mImageView.clear();
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
		super.onDestroyView();
	}

	private void saveImage() {
		FileOutputStream fos = null;
		try {
			// 图片目录地址
			File downloadDir = null;
			// Loads the full image again through the image loader, which can use its disk cache. A
			// null URL or a failed decode leads to the file_image_uncompleted toast.
			Bitmap ImageBitmap = ImageLoader.getInstance().loadImageSync(bigImgUrl);
			if (bigImgUrl != null && ImageBitmap != null) {
				String state = Environment.getExternalStorageState();
				// 检查sd卡是否可用
				if (state.equals(Environment.MEDIA_REMOVED)) {
					Utils.showToast(R.string.sd_tips);
					return;
				}
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					// 检查sd卡容量，图片占用空间
					long size = (long) ImageBitmap.getRowBytes() * ImageBitmap.getHeight();
					File dir = Environment.getExternalStorageDirectory();
					// Free space equal to the estimate counts as not enough. The other storage
					// roots are then scanned, and the first root that is not the primary one and
					// has more free space than the estimate is used.
					if (FileUtils.getDirAvailableSize(dir) <= size) {
						File[] dirs = FileUtils.getStorageDirectory();
						if (dirs != null && dirs.length > 0) {
							File candidate = null;
							for (File file : dirs) {
								if (!dir.getAbsolutePath().equals(file.getAbsolutePath())) {
									if (FileUtils.getDirAvailableSize(file) > size) {
										candidate = file;
										break;
									}
								}
							}
							// If no root qualifies, candidate stays null, so the sdnotenough_tips
							// toast is shown below.
							dir = candidate;
						} else {
							dir = null;
						}
					}
					downloadDir = dir;
				} else {
					downloadDir = null;
				}
				if (downloadDir == null) {
					Utils.showToast(R.string.sdnotenough_tips);
					return;
				}

				String APP_NAME = getResources().getString(R.string.app_name_en);
				File appDir = new File(downloadDir, APP_NAME);
				// If a plain file already has the folder's name, it is deleted and a directory is
				// created in its place.
				if (!appDir.exists()) {
					appDir.mkdirs();
				} else if(!appDir.isDirectory()){
					appDir.delete();
					appDir.mkdirs();
				}

				File fileImage = null;
				if (bigImgUrl.contains("file://")) {
					String fileName = bigImgUrl.substring(bigImgUrl.indexOf("file://") + "file://".length(), bigImgUrl.length());
					fileImage = new File(fileName);
				} else {
					String fileName = bigImgUrl.substring(bigImgUrl.lastIndexOf("/") + 1);
					fileImage = new File(appDir, fileName);
				}
				String filePath = fileImage.getPath();
				// An existing target file is never overwritten. The user is shown the file's path
				// instead.
				if (fileImage.exists()) {
					String downloadSavePath = String.format(getResources().getString(R.string.file_exists), filePath) ;
					Utils.showToast(downloadSavePath);
					return;
				}
				fos = new FileOutputStream(fileImage);
				// Writes the image as JPEG at quality 90, whatever its source format was, then
				// registers the path through ImageUtil.galleryAddPic.
				ImageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				String downloadSavePath = getResources().getString(R.string.downloadSavePath) + appDir;
				ImageUtil.galleryAddPic(filePath);
				Utils.showToast(downloadSavePath);
			} else {
				Utils.showToast(R.string.file_image_uncompleted);
				return;
			}
		} catch (Exception e) {
			Utils.showToast(R.string.server_error);
			logger.error("Exception: " + Utils.getStackTrace(e));
		} finally {
			// The stream is closed here on success, on early return and on failure alike.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					logger.error("Exception: " + Utils.getStackTrace(e));
				}
			}
		}
	}

}
