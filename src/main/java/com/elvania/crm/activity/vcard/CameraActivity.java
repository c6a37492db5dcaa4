/*
 * Captures a business card and turns it into a contact or lead. onCreate reads the market extras
 * and builds the preview; the preview surface opens the camera on creation and releases it on
 * destruction; the button calls takePicture; and the JPEG goes to scan. scan saves, compresses and
 * uploads the picture on an io thread, then on the main thread opens a new lead or contact from
 * the returned vCard and closes the screen. cameraInst is the one camera shared by these steps:
 * openCamera fills it, releaseCamera clears it, and subclasses start their own preview on it.
 */
package com.elvania.crm.activity.vcard;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.VCardUtil;
import com.elvania.crm.util.camera.CameraHelper;
import com.elvania.crm.util.camera.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Business-card scan with the device camera (for devices before API 21; Camera2Activity is the
 * other). The picture is sent to action_vcard_scan, and the vCard text it returns opens a new
 * contact or lead in scan mode (VCardUtil.addLeadOrContact). Extras: type (14 for a lead),
 * is_from_market + marketId, marketActId.
 */
public class CameraActivity extends FragmentActivity {
	/**
	 * getClass() makes subclasses such as Camera2Activity log under their own class name.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	@BindView(R.id.fl_camera_preview)
	FrameLayout flCameraPreview;
	@BindView(R.id.iv_camera_button)
	ImageView ivCameraButton;
	@BindView(R.id.tv_camera_hint)
	TextView tvCameraHint;
	@BindView(R.id.view_camera_dark0)
	View viewDark0;
	@BindView(R.id.view_camera_dark1)
	LinearLayout viewDark1;

	/**
	 * Null while no camera is held; openCamera, releaseCamera and takePicture all test it before
	 * use.
	 */
	protected Camera cameraInst;
	private CameraHelper mCameraHelper;
	private boolean isFromMarket = false;
	/**
	 * Stays 0 when the extra is missing, and only a positive id is passed on together with
	 * is_from_market in onNext.
	 */
	private Long activityId = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResID());
		isFromMarket = getIntent().getBooleanExtra("is_from_market", false);
		activityId = getIntent().getLongExtra("marketId", 0L);
		mCameraHelper = new CameraHelper(this);
		// Binding must come before the click listener and initPreview, which use the bound views;
		// the helper is created first because openCamera needs it as soon as the surface appears.
		ButterKnife.bind(this);
		ivCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		initPreview();
	}

	protected int getLayoutResID() {
		return R.layout.activity_camera;
	}

	/** A SurfaceView in the preview frame; the camera opens when its surface exists. */
	protected void initPreview() {
		SurfaceView surfaceView = new SurfaceView(this);
		// Index 0 puts the preview behind any views the layout already placed in the frame.
		flCameraPreview.addView(surfaceView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// If the camera cannot open, openCamera has already shown a toast and the preview
				// stays empty; errors from setting the display or starting the preview are only
				// logged.
				if (openCamera()) {
					try {
						cameraInst.setPreviewDisplay(holder);
						cameraInst.startPreview();
					} catch (Exception e) {
						logger.warn(Utils.getStackTrace(e));
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Frees the camera whenever the surface goes away, and the next surfaceCreated
				// opens it again.
				releaseCamera();
			}
		});
	}

	/** Opens the back camera turned for the portrait screen; false when there is none. */
	protected boolean openCamera() {
		// A camera already held is reused, so repeated surface callbacks do not open it twice.
		if (cameraInst == null) {
			cameraInst = mCameraHelper.openBackCamera();
			if (cameraInst == null) {
				Utils.showToast(R.string.vcard_camera_take_photo_failure);
				return false;
			}
			// Turns the preview by 90 degrees for the portrait layout; this affects only the
			// preview, not the picture data.
			cameraInst.setDisplayOrientation(90);
		}
		return true;
	}

	protected void releaseCamera() {
		if (cameraInst != null) {
			try {
				// Preview is stopped before release; a failure is only logged, and the field is
				// still cleared so a later openCamera starts afresh.
				cameraInst.stopPreview();
				cameraInst.release();
			} catch (Exception e) {
				logger.warn(Utils.getStackTrace(e));
			}
			cameraInst = null;
		}
	}

	void takePicture() {
		if (cameraInst == null) {
			Utils.showToast(R.string.vcard_camera_take_photo_failure);
			return;
		}
		// Disabled so a second tap cannot start another capture; it is re-enabled only after a
		// failed capture, since a good one ends in scan, which closes the screen.
		ivCameraButton.setEnabled(false);
		try {
			// No shutter or raw callbacks are given; only the JPEG callback is used.
			cameraInst.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					if (data != null && data.length > 0) {
						scan(data);
					} else {
						ivCameraButton.setEnabled(true);
						Utils.showToast(R.string.vcard_camera_take_photo_failure);
						// The preview stops after a capture, so it is restarted here to allow
						// another try.
						camera.startPreview();
					}
				}
			});
		} catch (Throwable t) {
			logger.warn(Utils.getStackTrace(t));
			// A synchronous failure of takePicture re-enables the button so the user can try
			// again.
			ivCameraButton.setEnabled(true);
			Utils.showToast(R.string.vcard_camera_take_photo_failure);
		}
	}

	/** Saves the JPEG, sends it to the scan service and hands the vCard on. */
	protected void scan(final byte[] jpeg) {
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				try {
					// Runs on the io scheduler, so the file write, the compression and the
					// blocking upload stay off the main thread.
					File imageFile = saveImage(jpeg);
					// The compressed file replaces the saved one as the file that is uploaded.
					imageFile = ImageUtil.compressImagePixels(imageFile.getPath(), Common.ImageCompressibility.STANDARD);
					// Multipart parts: the image file plus the database id and the user id as
					// text.
					Map parameters = new HashMap();
					parameters.put("uploadImageFile", new TypedFile("image/jpeg", imageFile));
					parameters.put("dbid", new TypedString(String.valueOf(DataUtils.getDbId())));
					parameters.put("userId", new TypedString(String.valueOf(DataUtils.getUserId())));
					RequestResult requestResult = HttpRequestProxy.getInstance().upload(String.class, R.string.action_vcard_scan, parameters, null, null, null, true);
					// A null response is passed on as null and ends in the scan-error toast in
					// onNext; any exception goes to onError instead.
					subscriber.onNext(requestResult == null ? null : (String) requestResult.getResultData());
					subscriber.onCompleted();
				} catch (Exception e) {
					subscriber.onError(e);
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
			@Override
			public void onStart() {
				// Shows the start toast and the progress dialog before the background work begins.
				Utils.showToast(R.string.vcard_camera_scan_start);
				Utils.showDialog(CameraActivity.this);
			}

			@Override
			public void onCompleted() {
				Utils.dismissDialog();
			}

			@Override
			public void onError(Throwable e) {
				logger.warn(Utils.getStackTrace(e));
				Utils.dismissDialog();
				Utils.showToast(R.string.vcard_camera_scan_error);
				// Any failure closes the screen rather than letting the user retry.
				finish();
			}

			@Override
			public void onNext(String scanVCard) {
				Utils.dismissDialog();
				// A missing or empty vCard shows the scan-error toast; in both cases the screen
				// then closes.
				if (StringUtils.hasLength(scanVCard)) {
					Utils.showToast(R.string.contacts_add_contacts_scan_success);
					Bundle b = new Bundle();
					b.putBoolean("isAddByScan", true);
					b.putLong("employeeId", DataUtils.getUserId());
					b.putString("vcard", scanVCard);
					// type is passed through as 0 when absent, and marketActId may be null.
					b.putInt("type", getIntent().getIntExtra("type", 0));
					b.putString("marketActId", getIntent().getStringExtra("marketActId"));
					// The market fields are added only for a scan started from a market activity
					// with a positive id.
					if (isFromMarket && activityId > 0) {
						b.putBoolean("is_from_market", isFromMarket);
						b.putLong("marketId", activityId);
					}
					VCardUtil.addLeadOrContact(CameraActivity.this, getResources().getString(R.string.scan_info_save_tips), b);
				} else {
					Utils.showToast(R.string.vcard_camera_scan_error);
				}
				// Runs right after the hand-off or the error toast, whatever the outcome.
				finish();
			}
		});
	}

	private File saveImage(byte[] jpeg) throws Exception {
		// The yyyyMMddHHmmss stamp gives 14 digits of second resolution, so two shots in the same
		// second write to the same file.
		File file = new File(FileUtils.getHbyDataDir(), "vcard_scan_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(jpeg);
		} finally {
			// The finally closes the stream even when the write throws; the exception then reaches
			// scan's catch and becomes onError.
			IOUtil.closeStream(out);
		}
		return file;
	}

	@Override
	protected void onDestroy() {
		// Releases any camera still held; after surfaceDestroyed the field is already null, so
		// this call does nothing then.
		releaseCamera();
		super.onDestroy();
	}
}
