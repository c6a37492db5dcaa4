/*
 * Base AsyncTask that uploads a list of mail attachments to the action URL taken from Config and
 * parses the server's JSON reply into a Result. onPreExecute cancels the task when there is no
 * context or no network, and sends the user to the login screen when no login code is stored.
 * doInBackground uploads the first attachment list through HttpUtil and parses the reply.
 * onPostExecute routes by result code, either to the subclass's doFinal or to doReset. A task
 * cancelled early gets onCancelled instead of onPostExecute, per AsyncTask's contract.
 */
package com.elvania.crm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.storage.MainApplication;

import java.lang.reflect.Type;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UploadTaskUtil<T> extends AsyncTask<List<MailAttachment>,Integer, Result<T>>{
	private final Logger logger = LoggerFactory.getLogger(UploadTaskUtil.class);

	private Context context;

	private String action;
	private Class<T> clazz;
	/**
	 * Target type set by the second constructor for parsing the Result; when it is null, parsing
	 * falls back to clazz.
	 */
	private java.lang.reflect.Type type;
	/**
	 * fileType and compressibility are handed unchanged to HttpUtil.getUploadString; the first
	 * constructor leaves them at 0 and null.
	 */
	private int fileType;
	private Common.ImageCompressibility compressibility;
	
	public UploadTaskUtil(Context context, int action) {
		this.context = context;
		this.action = Config.getAction(action);
	}
	
	public UploadTaskUtil(Type type, Context context, int action, int fileType, Common.ImageCompressibility compressibility) {
		this.type = type;
		this.context = context;
		this.action = Config.getAction(action);
		this.fileType = fileType;
		this.compressibility = compressibility;
	}
	
	@Override
	protected void onPreExecute() {
		if (context == null) {
			doReset();
			cancel(true);
			return;
		}
		if (!PhoneUtils.isNetAvailable()) {
			Utils.showToast(R.string.net_connection_unavailable);
			doReset();
			cancel(true);
			return;
		}
		// A non-empty login code counts as logged in; anything else sends the user to
		// PreLoginActivity.
		if (StringUtils.hasLength(MainApplication.getInstance().getPreferces().getLogin().getCode())) {
			super.onPreExecute();
		} else {// 未登录，跳转到登录页
			doReset();
			Intent intent = new Intent(context, PreLoginActivity.class);
			intent.putExtra("operation", 1);
			// NEW_TASK is set because context need not be an Activity; when it is one, it is
			// finished after the login screen starts.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			if (context instanceof Activity) {
				((Activity)context).finish();
			}
			cancel(true);
			return;
		}
	}

	@Override
	protected Result<T> doInBackground(List<MailAttachment>... params) {
		try {
			String json = "";
			List<MailAttachment> files = null;
			if (params != null && params.length > 0) {
				// Only the first varargs list is uploaded; with no params, files stays null.
				files = params[0];
			}
			json = HttpUtil.getUploadString(action, files, fileType,compressibility);
			logger.debug("json" + json);
			// An empty reply, or neither type nor clazz set, gives null. Any exception in upload
			// or parsing is logged and also gives null, which onPostExecute reports as a
			// connection error.
			return StringUtils.hasLength(json) ? (type != null ? new Result<T>().fromJson(json, type) : clazz != null ? new Result<T>().fromJson(json, clazz) : null) : null;
		} catch (Exception e) {
			logger.error("json parse error: " + Utils.getStackTrace(e));
		}
		return null;
	}

	@Override
	protected void onPostExecute(Result<T> result) {
		if (result == null) {
			Utils.showToast(R.string.net_connection_error);
			doReset();
			cancel(true);
			return;
		}
		
		// Only SUCCESS_OK reaches doFinal with the parsed data. CLIENT_ERROR_FORBIDDEN also shows
		// the unauthorized message, and every other code just calls doReset so the subclass can
		// restore its state.
		switch (Common.HttpStatusCode.valueOf(result.getResultCode())) {
		case SUCCESS_OK:    		   
			doFinal(result.getData());
			break;
		case CLIENT_ERROR_FORBIDDEN:
			Utils.showToast(R.string.status_code_client_error_unauthorized);
			doReset();
			break;
		default:
			doReset();
			break;
		}
	}
	
	/** 重置状态 */
	protected void doReset() {}

	/** 请求网络结束后, 对返回的结果进行处理 */
	public abstract void doFinal(T result);

}
