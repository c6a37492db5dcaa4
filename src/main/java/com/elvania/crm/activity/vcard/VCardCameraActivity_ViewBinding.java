/*
 * Connects VCardCameraActivity's annotated fields and click methods to views in a layout. The
 * constructor looks up each view by id, assigns it to the activity and, for four clickable views,
 * installs listeners that call takePicture, changeFlashStatus, photoCancle and photoConfirm. Those
 * four views are also kept in fields so unbind can detach their listeners after clearing every
 * bound field on the activity; unbind may run only once.
 */
package com.elvania.crm.activity.vcard;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;

public class VCardCameraActivity_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind, which makes a second unbind throw.
	 */
	private VCardCameraActivity target;

	/**
	 * Holds the take-picture button; the next three fields hold the flash button, the cancel text
	 * and the confirm text, in that order.
	 */
	private View view7f09099b;
	private View view7f090993;
	private View view7f09099c;
	private View view7f09099d;

	@UiThread
	public VCardCameraActivity_ViewBinding(VCardCameraActivity target) {
		// Uses the window's decor view as the lookup root, so any view in the activity's content
		// can be found.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public VCardCameraActivity_ViewBinding(final VCardCameraActivity target, View source) {
		this.target = target;

		View view;
		// Each lookup fails with an exception naming the field and method in the description when
		// the id is missing; castView also fails when the view has the wrong type.
		target.layoutTakePhoto = Utils.findRequiredView(source, R.id.vcard_layout_take_photo, "field 'layoutTakePhoto'");
		target.surfaceView = Utils.findRequiredViewAsType(source, R.id.vcard_surface_view, "field 'surfaceView'", SurfaceView.class);
		view = Utils.findRequiredView(source, R.id.vcard_take_picture, "field 'btnTakePicture' and method 'takePicture'");
		target.btnTakePicture = Utils.castView(view, R.id.vcard_take_picture, "field 'btnTakePicture'", Button.class);
		view7f09099b = view;
		// The debouncing listener drops repeated clicks in quick succession, so one tap calls
		// takePicture once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.takePicture();
			}
		});
		view = Utils.findRequiredView(source, R.id.vcard_btn_flash, "field 'btnFlash' and method 'changeFlashStatus'");
		target.btnFlash = Utils.castView(view, R.id.vcard_btn_flash, "field 'btnFlash'", ImageView.class);
		view7f090993 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.changeFlashStatus();
			}
		});
		target.layoutPhotoArea = Utils.findRequiredViewAsType(source, R.id.vcard_photo_area, "field 'layoutPhotoArea'", LinearLayout.class);
		target.layoutPreviewPhoto = Utils.findRequiredView(source, R.id.vcard_layout_preview, "field 'layoutPreviewPhoto'");
		view = Utils.findRequiredView(source, R.id.vcard_tv_preview_cancle, "field 'tvPreviewCancle' and method 'photoCancle'");
		target.tvPreviewCancle = Utils.castView(view, R.id.vcard_tv_preview_cancle, "field 'tvPreviewCancle'", TextView.class);
		view7f09099c = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.photoCancle();
			}
		});
		view = Utils.findRequiredView(source, R.id.vcard_tv_preview_confirm, "field 'tvPreviewConfirm' and method 'photoConfirm'");
		target.tvPreviewConfirm = Utils.castView(view, R.id.vcard_tv_preview_confirm, "field 'tvPreviewConfirm'", TextView.class);
		view7f09099d = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.photoConfirm();
			}
		});
		target.ivPrevewPhoto = Utils.findRequiredViewAsType(source, R.id.vcard_iv_preview, "field 'ivPrevewPhoto'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		VCardCameraActivity target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		// The field is cleared before the views are released, so a repeat call fails at the null
		// check above.
		this.target = null;

		target.layoutTakePhoto = null;
		target.surfaceView = null;
		target.btnTakePicture = null;
		target.btnFlash = null;
		target.layoutPhotoArea = null;
		target.layoutPreviewPhoto = null;
		target.tvPreviewCancle = null;
		target.tvPreviewConfirm = null;
		target.ivPrevewPhoto = null;

		// Removing each listener drops the view's reference to the activity held by the anonymous
		// listener.
		view7f09099b.setOnClickListener(null);
		view7f09099b = null;
		view7f090993.setOnClickListener(null);
		view7f090993 = null;
		view7f09099c.setOnClickListener(null);
		view7f09099c = null;
		view7f09099d.setOnClickListener(null);
		view7f09099d = null;
	}
}
