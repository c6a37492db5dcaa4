/*
 * Shows a live camera preview, takes one JPEG photo of a business card, lets the user accept or
 * retake it, then uploads the accepted image for scanning and hands the returned vCard text to
 * contact or lead creation. The camera is opened when the SurfaceView's surface is created and
 * released when it is destroyed: SurfaceCallback owns that lifecycle, and cameraInst holds the
 * shared camera. A shutter tap sends the JPEG to MyPictureCallback, which decodes and rotates it
 * into croppedImage and swaps the capture layout for the preview layout. Confirming runs save,
 * compression and upload on the io scheduler and delivers the scan string back on the main thread,
 * together with intent extras read in onCreate.
 */
package com.elvania.crm.activity.vcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.CamParaUtil;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.VCardUtil;
import com.elvania.crm.util.camera.CameraHelper;
import com.elvania.crm.util.camera.IOUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VCardCameraActivity extends AppCompatActivity {
	private static int PICTURE_REQUEST_WIDTH = 1024;
	private static int PICTURE_REQUEST_HEIGHT = 768;
	/**
	 * 1024 * 768 = 786432 pixels, the target area that configPreviewSize and configPictureSize
	 * measure each supported size against.
	 */
	private static int PICTURE_REQUEST_PIXS = PICTURE_REQUEST_WIDTH * PICTURE_REQUEST_HEIGHT;
	private Logger logger = LoggerFactory.getLogger(getClass());

	private CameraHelper mCameraHelper;
	/**
	 * Filled from cameraInst in initCamera and written back there; changeFlashStatus fetches fresh
	 * parameters instead of reading this field.
	 */
	private Camera.Parameters parameters = null;

	@BindView(R.id.vcard_layout_take_photo)
	View layoutTakePhoto;// 拍照布局
	@BindView(R.id.vcard_surface_view)
	SurfaceView surfaceView;
	@BindView(R.id.vcard_take_picture)
	Button btnTakePicture;
	@BindView(R.id.vcard_btn_flash)
	ImageView btnFlash;// 闪光灯切换

	@BindView(R.id.vcard_photo_area)
	LinearLayout layoutPhotoArea;

	// 预览图
	@BindView(R.id.vcard_layout_preview)
	View layoutPreviewPhoto;// 拍照后的预览
	@BindView(R.id.vcard_tv_preview_cancle)
	TextView tvPreviewCancle;
	@BindView(R.id.vcard_tv_preview_confirm)
	TextView tvPreviewConfirm;
	@BindView(R.id.vcard_iv_preview)
	ImageView ivPrevewPhoto;

	/**
	 * Null until surfaceCreated opens a camera, and set back to null after surfaceDestroyed
	 * releases it, so a later surfaceCreated reopens it.
	 */
	private Camera cameraInst = null;

	/**
	 * Both read from intent extras in onCreate; they are forwarded to contact creation only when
	 * the flag is true and the id is above 0.
	 */
	private boolean isFromMarket = false;
	private Long activityId = 0L;

	@OnClick(R.id.vcard_take_picture)
	void takePicture() {
		try {
			// The shutter and raw callbacks are null, so only the JPEG callback,
			// MyPictureCallback, receives the photo.
			cameraInst.takePicture(null, null, new MyPictureCallback());
		} catch (Throwable t) {
			logger.warn(Utils.getStackTrace(t));
			Utils.showToast(R.string.vcard_camera_take_photo_failure);

			// A failed capture can leave the preview stopped, so it is restarted to keep the
			// viewfinder usable for another try; a failure here is only logged.
			try {
				cameraInst.startPreview();
			} catch (Throwable t2) {
				logger.warn(Utils.getStackTrace(t2));
			}
		}
	}

	@OnClick(R.id.vcard_btn_flash)
	void changeFlashStatus() {
		// Returns without change when there is no camera or the device reports no flash modes.
		if (cameraInst == null || cameraInst.getParameters() == null || cameraInst.getParameters().getSupportedFlashModes() == null) {
			return;
		}

		Camera.Parameters flashParameters = cameraInst.getParameters();
		String flashMode = cameraInst.getParameters().getFlashMode();
		List<String> supportedModes = cameraInst.getParameters().getSupportedFlashModes();
		// Cycles off -> on -> auto -> off, taking each step only if the target mode is supported.
		// From on with auto unsupported it goes straight to off, and any other current mode, such
		// as torch, is left as is.
		if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode) && supportedModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
			flashParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			cameraInst.setParameters(flashParameters);
			btnFlash.setImageResource(R.mipmap.camera_flash_on);
		} else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
			if (supportedModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
				flashParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				btnFlash.setImageResource(R.mipmap.camera_flash_auto);
				cameraInst.setParameters(flashParameters);
			} else if (supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				flashParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				btnFlash.setImageResource(R.mipmap.camera_flash_off);
				cameraInst.setParameters(flashParameters);
			}
		} else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode) && supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
			flashParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			cameraInst.setParameters(flashParameters);
			btnFlash.setImageResource(R.mipmap.camera_flash_off);
		}
	}

	// 预览图取消
	@OnClick(R.id.vcard_tv_preview_cancle)
	void photoCancle() {
		// The image view is cleared before the bitmap is recycled, so the view is never left
		// showing a recycled bitmap.
		layoutPreviewPhoto.setVisibility(View.GONE);
		layoutTakePhoto.setVisibility(View.VISIBLE);
		ivPrevewPhoto.setImageBitmap(null);
		croppedImage.recycle();
	}

	// 预览图确定
	@OnClick(R.id.vcard_tv_preview_confirm)
	void photoConfirm() {
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				logger.debug("onPictureTaken OnSubscribe.call: start save image");

				try {
					// Runs on the io scheduler. Any exception is logged here and passed to
					// onError. A missing requestResult emits null, and the emitted value may
					// itself be null, which onNext treats as a failed scan.
					File imageFile = saveImageToSdcard();
					// The file returned by compressImagePixels, not the saved original, is the one
					// attached to the upload.
					imageFile = ImageUtil.compressImagePixels(imageFile.getPath(), Common.ImageCompressibility.STANDARD);

					// the image file and the text fields are sent together in one multipart map
					Map parameters = new HashMap();
					parameters.put("uploadImageFile", new TypedFile("image/jpeg", imageFile));
					parameters.put("dbid", new TypedString(String.valueOf(DataUtils.getDbId())));
					parameters.put("userId", new TypedString(String.valueOf(DataUtils.getUserId())));

					// The result data is cast to String below, matching the String.class type
					// passed here.
					RequestResult requestResult = HttpRequestProxy.getInstance().upload(String.class, R.string.action_vcard_scan, parameters, null, null, null, true);
					if (requestResult != null) {
						String scanResult = (String) requestResult.getResultData();
						if (scanResult != null) {
							logger.debug("onPictureTaken OnSubscribe.call: scanResult -> " + scanResult.toString());
						} else {
							logger.debug("onPictureTaken OnSubscribe.call: upload VCardPhoto error");
						}

						subscriber.onNext(scanResult);
					} else {
						subscriber.onNext(null);
					}
				} catch (FileNotFoundException e) {
					logger.warn(Utils.getStackTrace(e));
					subscriber.onError(e);
				} catch (Exception e) {
					logger.warn(Utils.getStackTrace(e));
					subscriber.onError(e);
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
			@Override
			public void onStart() {
				super.onStart();
				logger.debug("onPictureTaken Subscriber.onStart: ......");

				Utils.showToast(R.string.vcard_camera_scan_start);
				Utils.showDialog(VCardCameraActivity.this);
			}

			@Override
			public void onCompleted() {
				// The dialog is also dismissed in onNext and onError, so those paths do not depend
				// on this call.
				logger.debug("onPictureTaken Subscriber.onCompleted: ......");

				Utils.dismissDialog();
			}

			@Override
			public void onError(Throwable e) {
				logger.debug("onPictureTaken Subscriber.onError: ......");
				logger.warn(Utils.getStackTrace(e));

				// Any error ends the screen: a toast is shown, the dialog is closed and the
				// activity finishes.
				btnTakePicture.setEnabled(true);

				Utils.showToast(R.string.vcard_camera_scan_error);
				Utils.dismissDialog();
				finish();
			}

			@Override
			public void onNext(String scanVCard) {
				logger.debug("onPictureTaken Subscriber.onNext: scanVCard -> " + scanVCard);

				Utils.dismissDialog();

				// Null and empty strings both count as a failed scan, and both branches finish the
				// activity.
				if (StringUtils.hasLength(scanVCard)) {
					Utils.showToast(R.string.contacts_add_contacts_scan_success);

					Bundle b = new Bundle();
					b.putBoolean("isAddByScan", true);
					b.putLong("employeeId", DataUtils.getUserId());
					b.putString("vcard", scanVCard);
					// Forwarded unchanged from the launching intent; type defaults to 0 and
					// marketActId may be null.
					b.putInt("type", getIntent().getIntExtra("type", 0));
					b.putString("marketActId", getIntent().getStringExtra("marketActId"));
					// For example, the default marketId of 0 leaves both market keys out of the
					// bundle, even when is_from_market is true.
					if (isFromMarket && activityId > 0) {
						b.putBoolean("is_from_market", isFromMarket);
						b.putLong("marketId", activityId);
					}

					VCardUtil.addLeadOrContact(VCardCameraActivity.this, getResources().getString(R.string.scan_info_save_tips), b);
				} else {
					Utils.showToast(R.string.vcard_camera_scan_error);
				}

				finish();
			}
		});
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ButterKnife.bind so the bound views exist, and binding
		// must come before initView, which uses surfaceView.
		setContentView(R.layout.activity_camera_vcard_layout);
		isFromMarket = getIntent().getBooleanExtra("is_from_market", false);
		activityId = getIntent().getLongExtra("marketId", 0L);

		mCameraHelper = new CameraHelper(this);

		ButterKnife.bind(this);

		initView();
	}

	private void initView() {
		// 初始化surfaceview
		SurfaceHolder holder = surfaceView.getHolder();
		// The push-buffers type is what older Android versions require for a camera preview
		// surface; newer versions set it automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setKeepScreenOn(true);
		surfaceView.setFocusable(true);

		surfaceView.setBackgroundColor(40);

		// Ties opening and releasing the camera to the surface's lifecycle through
		// SurfaceCallback.
		surfaceView.getHolder().addCallback(new SurfaceCallback());
	}

	private void initCamera() {
		// Must run after Camera.open and setPreviewDisplay in surfaceCreated, since it configures
		// and starts the preview on cameraInst.
		parameters = cameraInst.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);
		float previewRate = CamParaUtil.getScreenRate(this);
		// Picture and preview sizes are chosen by CamParaUtil from the supported lists, matched
		// against the screen's aspect rate.
		Camera.Size pictureSize = CamParaUtil.getInstance().getPropPictureSize(parameters.getSupportedPictureSizes(), previewRate, 800);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		Camera.Size previewSize = CamParaUtil.getInstance().getPropPreviewSize(parameters.getSupportedPreviewSizes(), previewRate, 800);
		parameters.setPreviewSize(previewSize.width, previewSize.height);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		setDispaly(parameters, cameraInst);

		// If the camera rejects the parameter set, the error is only printed and the preview
		// starts with the camera's previous settings.
		try {
			cameraInst.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}

		cameraInst.startPreview();
		cameraInst.cancelAutoFocus();
	}

	/**
	 * Picks the supported preview size whose area exceeds 786432 by the smallest margin. Sizes at
	 * or below the target never qualify, so null is returned when none is larger. Example: 640x480
	 * is skipped, 1280x720 (921600, +134836) wins over 1920x1080 (2073600, +1286832). Ties keep
	 * the earlier size because the comparison is strict.
	 */
	private Camera.Size configPreviewSize() {
		Camera.Size bestPreviewSize = null;
		List<Camera.Size> supportedPreviewSizes = cameraInst.getParameters().getSupportedPreviewSizes();
		List<Camera.Size> sortedSize = new ArrayList<>(supportedPreviewSizes);
		// Orders the copy by area, largest first.
		Collections.sort(sortedSize, new Comparator<Camera.Size>() {

			@Override
			public int compare(Camera.Size lSize, Camera.Size rSize) {
				int left = lSize.height * lSize.width;
				int right = rSize.height * rSize.width;
				if (right < left) {
					return -1;
				} else if (right > left) {
					return 1;
				} else {
					return 0;
				}
			}

		});

		StringBuilder pictureSizeValueString = new StringBuilder();
		int minDifference = Integer.MAX_VALUE;
		for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {
			pictureSizeValueString.append(supportedPreviewSize.width);
			pictureSizeValueString.append('x');
			pictureSizeValueString.append(supportedPreviewSize.height);
			pictureSizeValueString.append(' ');

			int abs = Math.abs(supportedPreviewSize.width * supportedPreviewSize.height - PICTURE_REQUEST_PIXS);
			int difference = (supportedPreviewSize.width * supportedPreviewSize.height - PICTURE_REQUEST_PIXS);
			if (abs < minDifference && difference > 0) {
				bestPreviewSize = supportedPreviewSize;
				minDifference = difference;
			}
		}

		logger.debug("Supported preview resolutions: " + pictureSizeValueString);
		logger.debug("Use preview resolutions: " + (bestPreviewSize != null ? (bestPreviewSize.width + "x" + bestPreviewSize.height) : "null"));

		return bestPreviewSize;
	}

	/**
	 * Applies the same larger-but-closest-to-786432 rule as configPreviewSize, over the supported
	 * picture sizes.
	 */
	private Camera.Size configPictureSize(Camera.Size previewSize) {
		Camera.Size bestPictureSize = null;
		List<Camera.Size> supportedPictureSizes = cameraInst.getParameters().getSupportedPictureSizes();
		List<Camera.Size> sortedSize = new ArrayList<>(supportedPictureSizes);
		Collections.sort(sortedSize, new Comparator<Camera.Size>() {

			@Override
			public int compare(Camera.Size lSize, Camera.Size rSize) {
				int left = lSize.height * lSize.width;
				int right = rSize.height * rSize.width;
				if (right < left) {
					return -1;
				} else if (right > left) {
					return 1;
				} else {
					return 0;
				}
			}

		});

		StringBuilder pictureSizeValueString = new StringBuilder();
		int minDifference = Integer.MAX_VALUE;
		for (Camera.Size supportedPreviewSize : supportedPictureSizes) {
			pictureSizeValueString.append(supportedPreviewSize.width);
			pictureSizeValueString.append('x');
			pictureSizeValueString.append(supportedPreviewSize.height);
			pictureSizeValueString.append(' ');

			int abs = Math.abs(supportedPreviewSize.width * supportedPreviewSize.height - PICTURE_REQUEST_PIXS);
			int difference = (supportedPreviewSize.width * supportedPreviewSize.height - PICTURE_REQUEST_PIXS);
			if (abs < minDifference && difference > 0) {
				bestPictureSize = supportedPreviewSize;
				minDifference = difference;
			}
		}

		logger.debug("Supported picture resolutions: " + pictureSizeValueString);
		logger.debug("Use picture resolutions: " + (bestPictureSize != null ? (bestPictureSize.width + "x" + bestPictureSize.height) : "null"));

		return bestPictureSize;
	}

	private void setDispaly(Camera.Parameters parameters, Camera camera) {
		// On FROYO and later, the 90-degree turn rotates only the on-screen preview, not the JPEG
		// bytes; MyPictureCallback therefore rotates the decoded bitmap itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			setDisplayOrientation(camera, 90);
		} else {
			parameters.setRotation(90);
		}
	}

	private void setDisplayOrientation(Camera camera, int degrees) {
		Method setDisplayOrientationMethod;
		try {
			// The method is looked up by reflection, so a missing method or failed call is only
			// logged and the preview stays unrotated.
			setDisplayOrientationMethod = camera.getClass().getMethod("setDisplayOrientation", int.class);

			if (setDisplayOrientationMethod != null) {
				setDisplayOrientationMethod.invoke(camera, degrees);
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			try {
				// The preview is stopped before release, and the field is nulled so surfaceCreated
				// opens a new camera when the surface returns.
				if (null != cameraInst) {
					cameraInst.stopPreview();
					cameraInst.release();
					cameraInst = null;
				}
			} catch (Exception e) {
				logger.warn(Utils.getStackTrace(e));
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (null == cameraInst) {
				try {
					// Camera.open takes the first back-facing camera and gives null if there is
					// none; the failing call that follows is caught below, leaving cameraInst
					// without a running preview.
					cameraInst = Camera.open();
					cameraInst.setPreviewDisplay(holder);

					initCamera();

					cameraInst.startPreview();
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
	}

	private final class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			logger.debug("onPictureTaken: preview image");

			// Empty data leaves croppedImage and the capture layout unchanged.
			if (data != null && data.length > 0) {
				croppedImage = BitmapFactory.decodeByteArray(data, 0, data.length);
				// Turns the sensor image 90 degrees to match the portrait preview that setDispaly
				// produces.
				croppedImage = ImageUtil.rotaingImageView(90, croppedImage);
				layoutPreviewPhoto.setVisibility(View.VISIBLE);
				layoutTakePhoto.setVisibility(View.GONE);
				ivPrevewPhoto.setImageBitmap(croppedImage);
			} else {
				logger.error("onPictureTaken: no data callback");
			}

			// Taking a picture stops the preview, so it is restarted whether or not data arrived.
			camera.startPreview();
		}
	}

	// 处理图片存储逻辑
	private File saveImageToSdcard() throws FileNotFoundException {
		logger.debug("saveImageToSdcard: start save image");

		// Runs on the io thread from photoConfirm and replaces the shared croppedImage at each
		// step. If croppedImage is null, the empty file from createFile is returned.
		try {
			final File file = createFile();
			if (file != null) {
				if (croppedImage != null) {
					// Scales the bitmap to fit within 720 by 1280 before encoding.
					croppedImage = ImageUtil.resizeBitmap(croppedImage, 720, 1280);
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					// The 270-degree turn adds to the earlier 90 degrees for a full 360, so the
					// saved JPEG is back in the sensor's original orientation; it is then encoded
					// at quality 70.
					croppedImage = ImageUtil.rotaingImageView(270, croppedImage);
					croppedImage.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
					IOUtil.closeStream(fileOutputStream);
				}
				return file;
			}
		} catch (IOException e) {
			logger.warn(Utils.getStackTrace(e));
		}
		// Reached when no data directory is available or file creation fails. photoConfirm then
		// fails on the null file, and that exception is logged there and passed to onError.
		return null;
	}

	private File createFile() throws IOException {
		Date date = new Date();
		// The name carries a timestamp to the second, so two saves within one second share one
		// file, which FileOutputStream then overwrites.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		File parentDir = FileUtils.getHbyDataDir();
		if (parentDir != null) {
			File file = new File(parentDir, "vcard_scan_" + dateFormat.format(date) + ".jpg");
			if (!file.exists()) {
				file.createNewFile();
			}
			return file;
		}
		// No data directory means no file; saveImageToSdcard then returns null.
		return null;
	}

	/**
	 * Shared by the picture callback, the cancel handler, saveImageToSdcard on the io thread and
	 * onDestroy.
	 */
	private Bitmap croppedImage;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmap's pixel memory when the screen closes; nulling the field keeps it from
		// being recycled twice.
		if (croppedImage != null) {
			croppedImage.recycle();
			croppedImage = null;
		}
	}
}
