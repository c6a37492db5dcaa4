/*
 * Handles a login reply by storing the returned Login, marked as a temporary user, and sending the
 * app to the main screen, registration or tenant choice through
 * LoginCallback.OnResultCheckListener. success checks the result code. When called on the main
 * thread it runs dealResult on a new named thread, and otherwise in place. Every outcome ends in
 * notifyFilter, which reaches notifyResult directly on the main thread or through AsyncRun.run
 * from any other thread. Nothing is reported when the listener is null, and a cancel flag set
 * before the reply suppresses both success and failure handling.
 */
package com.elvania.crm.retrofit.callback;

import android.os.Looper;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.retrofit.AsyncRun;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ExperienceLoginCallBack extends RequestCallback<Login> {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	private static boolean debug = HttpRequestProxy.debug;
	
	/**
	 * This class keeps its own flag through the overridden setToCancle, and only this field is
	 * checked by success and failure.
	 */
	private boolean toCancle; // 是否需要取消请求
	
	private LoginCallback.OnResultCheckListener listener;
	
	private String account;
	
	private String identifyCode;
	
	public ExperienceLoginCallBack(LoginCallback.OnResultCheckListener listener) {
		super(null, true);
		this.listener = listener;
	}
	
	public ExperienceLoginCallBack(String account, String identifyCode, LoginCallback.OnResultCheckListener listener) {
		super(null, true);
		this.listener = listener;
		this.account = account;
		this.identifyCode = identifyCode;
	}
	
	@Override
	public void setToCancle(boolean toCancle) {
		this.toCancle = toCancle;
	}
	@Override
	public void success(Result<Login> tResult, Response response) {
		if(toCancle){
			if(debug) logger.info(getClass() + " need to cancle, return");
			return;
		}
		
		try {
			if (null == tResult) {
				throw new NullPointerException("experienceLoginResult is null");
			}
			
			if (debug) {
				logger.debug("experienceLoginResult resultCode -> " + tResult.getResultCode() + "; data -> "
						+ (tResult.getData() != null ? tResult.getData().toString() : "null")
						+ "; errorMessage -> " + (tResult.getErrorMsg() != null ? tResult.getErrorMsg() : "null")
						+ "; response -> " + response.getReason());
			}
			
			int tResultCode = tResult.getResultCode();
			Common.HttpStatusCode tHttpStatusCode = Common.HttpStatusCode.valueOf(tResultCode);
			
			// An OK code with non-null data leads to dealResult. An OK code with null data reports
			// error() without a toast.
			if(Common.HttpStatusCode.SUCCESS_OK.equals(tHttpStatusCode)) { // 成功
				final Login experienceLogin = tResult.getData();
				if(null != experienceLogin) {
					if(Looper.myLooper() == Looper.getMainLooper()) {
						Thread dealResultThread = new Thread(new Runnable() {
							@Override
							public void run() {
								dealResult(experienceLogin);
							}
						}, "Thread-experience_login-result");
						
						dealResultThread.start();
					} else {
						dealResult(experienceLogin);
					}
				} else {
					// experienceLogin is null on this branch, so resultType 0 ends in
					// listener.error() with no toast.
					notifyFilter(0, experienceLogin);
				}
			} else {
				String errorMsg = tResult.getErrorMsg();
				// A missing server message falls back to the login error string, and the code is
				// appended, e.g. code 3 gives the message followed by (3).
				errorMsg = StringUtils.hasLength(errorMsg) ? errorMsg : MainApplication.getInstance().getString(R.string.status_code_login_error);
				notifyFilter(0, errorMsg.concat("(")
						.concat(String.valueOf(tResultCode)).concat(")"));
			}
		} catch (Exception e) {
			if (debug) {
				logger.error(Utils.getStackTrace(e).toString());
			}
			
			// Any exception here, including a null tResult, ends in listener.error() without a
			// toast.
			notifyFilter(0);
		}
	}
	
	private void notifyFilter(int resultType) {
		notifyFilter(resultType, null, null);
	}
	
	private void notifyFilter(int resultType, final Login experienceLogin) {
		notifyFilter(resultType, experienceLogin, null);
	}
	
	private void notifyFilter(final int resultType, final String toastMessage) {
		notifyFilter(resultType, null, toastMessage);
	}
	
	/**
	 * Every overload lands here. toastMessage is read only for resultType values other than 1, 2
	 * and 3.
	 */
	private void notifyFilter(final int resultType, final Login experienceLogin, final String toastMessage) {
		if(null != listener) {
			if(Looper.getMainLooper() != Looper.myLooper()) {
				AsyncRun.run(new Runnable() {
					@Override
					public void run() {
						notifyResult(resultType, experienceLogin, toastMessage);
					}
				});
			} else {
				notifyResult(resultType, experienceLogin, toastMessage);
			}
		}
	}
	
	/**
	 * 通知结果
	 * @param resultType 1: 主页, 2: 注册, 3: 选择租户, 其他: 错误
	 * @param experienceLogin
	 * @param toastMessage
	 */
	private void notifyResult(int resultType, Login experienceLogin, String toastMessage) {
		if(null == listener) return;
		switch(resultType) {
		case 1:
			listener.forwardMain();
			break;
		case 2:
			listener.forwardRegister();
			break;
		case 3:
			listener.forwardChooseTenant(experienceLogin);
			break;
		default:
			if(StringUtils.hasLength(toastMessage)) {
				Utils.showToast(toastMessage);
			}
			listener.error();
			break;
		}
	}
	
	/**
	 * 处理结果跳转
	 * @param experienceLogin
	 */
	@SuppressWarnings("unchecked")
	private void dealResult(final Login experienceLogin) {
		// The temporary-user flag is set first, so every JSON copy written below already carries
		// it.
		experienceLogin.setTmpUser(1); // 标记体验用户
		
		Gson gson = new Gson();
		PrefercesService preferces = MainApplication.getInstance().getPreferces();
		
		preferces.setLogin(experienceLogin);
		preferces.put("LOGIN_INFO", gson.toJson(experienceLogin));	
		
		// A null list leads to registration (2). Exactly one tenant is stored as the current
		// tenant and leads to the main screen (1). Zero or several tenants lead to tenant choice
		// (3) and pass the Login along.
		List<Tenant> services = experienceLogin.getServices();
		if(null != services ) {
			if(services.size() == 1) {
				Tenant service = services.get(0);
				preferces.setTenant(service);
				preferces.put("SERVICE_TENANT",gson.toJson(service));
				String displayName = service.getDisplayName();
				// LOGIN_INFO is rewritten only when the single tenant has a display name, so the
				// stored JSON carries that name.
				if(StringUtils.hasLength(displayName)) {
					experienceLogin.setDisplayName(displayName);
					preferces.put("LOGIN_INFO", gson.toJson(experienceLogin));
				}
				
				// Login and tenant are saved before notifyFilter(1), so they are stored before the
				// main screen is requested.
				DataUtils.saveLoginInfo(experienceLogin);
				DataUtils.saveTenantInfo(service);
				notifyFilter(1);
			} else {
				notifyFilter(3, experienceLogin);
			}
		} else {
			notifyFilter(2);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		if(debug) logger.debug("retrofitError -> " + error.getMessage());
		if(toCancle){
			if(debug) logger.info(getClass() + " need to cancle, return");
			return;
		}
		
		Response response= error.getResponse();
		// Unlike DownloadCallback, there is no showToast switch, so a toast always appears. A 408
		// status gets the duplicated-request message, and every other failure, including one with
		// no response, gets the connection message.
		if(response!=null&&response.getStatus()==408){
			Utils.showToast(R.string.net_request_duplicated);
		}else{
			Utils.showToast(R.string.net_connection_unavailable);
		}
		
		notifyFilter(0);
	
	}
}
