/*
 * Base activity that runs a fixed setup in onCreate: set the pixel format, inflate the subclass's
 * getLayoutResID layout, then call the findView and setListener hooks in that order. It also
 * registers the activity with MainApplication and creates a ToastUtil. onDestroy clears that
 * ToastUtil's toasts and unregisters the activity by class name and hash code. Helpers show
 * toasts, count local pages and read the current tenant's dbid.
 */
package com.elvania.crm.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.ToastUtil;
import com.elvania.crm.util.Utils;

import java.util.List;

public abstract class CommonNoTopBarActivity extends BaseActivity {

	private ToastUtil mToastUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);

        setContentView(getLayoutResID());
		findView();
		setListener();

		MainApplication.getInstance().addActivity(this);

		try {
			mToastUtil = new ToastUtil(getApplicationContext());
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
	}

	protected void findView() {
	}

	protected void setListener() {
	}

	protected abstract int getLayoutResID();

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (null != mToastUtil) {
			mToastUtil.removeAll();
			mToastUtil = null;
		}

		MainApplication.getInstance().removeActivity(CommonNoTopBarActivity.this.getClass().getName(),hashCode());
	}

	protected void showToast(String text) {
		// Nothing is shown while finishing, and empty or null text is ignored.
		if (!isFinishing()) {
			if (!TextUtils.isEmpty(text)) {
				mToastUtil.showToast(text);
			}
		}
	}

	protected void showToast(String text, int gravity) {
		if (!isFinishing()) {
			if (!TextUtils.isEmpty(text)) {
				// The gravity is set on the shared ToastUtil before the text is shown.
				mToastUtil.setGravity(gravity);
				mToastUtil.showToast(text);
			}
		}
	}

	protected void showToast(int resId) {
		if (!isFinishing()) {
			mToastUtil.showToast(resId);
		}
	}

	/**
	 * Integer division counts only full pages of 20: 45 items give 2, 19 give 0, and a null list
	 * gives 0.
	 */
	public int getLocalPageCount(List<?> list) {
		if (list == null) {
			return 0;
		} else {
			// 20 items per page
			return (list.size()) / 20;
		}
	}

	/**
	 * Returns null as soon as the application, its preferences or the stored tenant is missing.
	 */
	public Long getDbId() {
		MainApplication mainPackagerApplication = MainApplication.getInstance();
		if (mainPackagerApplication == null) {
			return null;
		} else {
			PrefercesService preferces = mainPackagerApplication.getPreferces();
			if (preferces == null) {
				return null;
			} else {
				Tenant tenant = preferces.getTenant();
				if (tenant == null) {
					return null;
				} else {
					return tenant.getDbid();
				}
			}
		}

	}

}
