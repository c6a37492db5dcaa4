/*
 * Adds the client's headers to each Retrofit request: device info, device id, UI language, an
 * optional Content-Type, an IM_AUTH_TOKEN header, the stored login code and tenant dbid when
 * present, and the app version code and name. The optional contentType lets one class serve both
 * ordinary calls and multipart uploads whose boundary is chosen per request.
 */
package com.elvania.crm.retrofit.interceptor;

import android.text.TextUtils;

import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.HttpUtil;
import com.elvania.crm.util.PhoneUtils;

import retrofit.RequestInterceptor;

/**
 * Common request interceptor.
 */
public class CommonRequestInterceptor implements RequestInterceptor {

	/**
	 * Set true by intercept once a login code header has been added; nothing in this class sets it
	 * back to false.
	 */
	private boolean containsCode;

	public boolean isContainsCode() {
		return containsCode;
	}

	public void setContainsCode(boolean containsCode) {
		this.containsCode = containsCode;
	}

	private String contentType;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public CommonRequestInterceptor() {
	}

	public CommonRequestInterceptor(String contentType) {
		this.contentType = contentType;
	}

	@Override public void intercept(RequestFacade request) {
		//Request Info
		request.addHeader("User-Agent", HttpUtil.getMobileInfo());
		request.addHeader("deviceID", PhoneUtils.getDeviceId());
		request.addHeader("Content-Language",
				MainApplication.getInstance().getContext().getResources().getConfiguration().locale.getLanguage());
		// Skipped when contentType is null or empty, as after the no-argument constructor.
		if (!TextUtils.isEmpty(contentType)) {
			request.addHeader("Content-Type", contentType);
		}
		request.addHeader("IM_AUTH_TOKEN", "IM_AUTH_TOKEN_PLACEHOLDER");

		PrefercesService prefercesService = MainApplication.getInstance().getPreferces();
		// Without preferences, or with a null login code or tenant dbid, those headers are left
		// out rather than sent empty.
		if (null != prefercesService) {
			Login login = prefercesService.getLogin();
			Tenant tenant = prefercesService.getTenant();
			if (null != login) {
				String code = login.getCode();
				if (null != code) {
					request.addHeader("code", code);
					setContainsCode(true);
				}
			}
			if (null != tenant) {
				Long dbid = tenant.getDbid();
				if (null != dbid) {
					request.addHeader("dbid", String.valueOf(dbid));
				}
			}
		}
		request.addHeader("version", String.valueOf(DataUtils.getVersionCode()));
		request.addHeader("Version_Name", String.valueOf(DataUtils.getVersionName()));
	}
}
