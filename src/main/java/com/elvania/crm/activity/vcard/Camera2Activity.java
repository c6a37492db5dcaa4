/*
 * Replaces the CameraActivity preview with a TextureView and keeps its shooting, scanning and
 * camera release, overriding only the layout and initPreview.
 */
package com.elvania.crm.activity.vcard;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import butterknife.BindView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.util.Utils;

/**
 * Business-card scan for API 21 and later: the same flow as CameraActivity, with the preview in a
 * TextureView.
 */
public class Camera2Activity extends CameraActivity {

	@BindView(R.id.texture_camera_preview)
	TextureView mTextureView;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_camera2;
	}

	@Override
	protected void initPreview() {
		mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// The camera opens once the texture exists; openCamera reuses a camera already
				// held, and errors while setting up the preview are only logged, leaving it blank.
				if (openCamera()) {
					try {
						cameraInst.setPreviewTexture(surface);
						cameraInst.startPreview();
					} catch (Exception e) {
						logger.warn(Utils.getStackTrace(e));
					}
				}
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning true lets the TextureView free the SurfaceTexture itself; the camera
				// is released first so it no longer draws into it.
				releaseCamera();
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});
	}
}
