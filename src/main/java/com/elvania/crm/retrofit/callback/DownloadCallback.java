/*
 * Turns a Retrofit reply for a download request into calls on a SubRequestCallback, with optional
 * error toasts. success checks the result and may post a download-log request. It then routes the
 * Result through notifyFilter and notifyResult, which dispatch on the result code. failure shows a
 * network toast and forwards the RetrofitError. Once setToCancle(true) has been called, both entry
 * points return without doing anything. Listener calls run directly on the main thread and are
 * passed to AsyncRun.run from any other thread.
 */
package com.elvania.crm.retrofit.callback;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.AsyncRun;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DownloadCallback <T> implements retrofit.Callback<Result<T>> {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	private static boolean debug = HttpRequestProxy.debug;
	
	/**
	 * When true, a reply is dropped before any toast or listener call is made.
	 */
	private boolean toCancle; // 是否需要取消请求
	
	/**
	 * Defaults to true and gates both the network toasts in failure and the server-message toast
	 * in notifyResult.
	 */
	private boolean showToast = true; // 是否需要显示请求错误
	
	/**
	 * Read only by success to build the download-log request; the one- and two-argument
	 * constructors leave it null.
	 */
	private String downloadUrl; // 下载地址
	
	public DownloadCallback(SubRequestCallback<T> listener) {
		this.listener = listener;
	}
	
	public DownloadCallback(SubRequestCallback<T> listener, String downloadUrl, boolean showToast) {
		this.listener = listener;
		this.showToast = showToast;
		this.downloadUrl = downloadUrl;
	}
	
	public DownloadCallback(SubRequestCallback<T> listener, boolean showToast) {
		this.listener = listener;
		this.showToast = showToast;
	}

	/**
	 * May be null. In that case success posts the download log when downloadUrl qualifies, and
	 * failure skips forwarding the error.
	 */
	private SubRequestCallback<T> listener;

	public void setToCancle(boolean toCancle) {
		this.toCancle = toCancle;
	}

	@Override
	public void success(Result<T> tResult, Response response) {
		if(toCancle){
			if(debug) logger.info(getClass() + " need to cancle, return");
			return;
		}
		
		try {
			if (null == tResult) {
				throw new NullPointerException("tResult is null");
			}

			if (debug) {
				logger.debug("tResult resultCode -> " + tResult.getResultCode() + "; data -> "
						+ (tResult.getData() != null ? tResult.getData().toString() : "null")
						+ "; errorMessage -> " + (tResult.getErrorMsg() != null ? tResult.getErrorMsg() : "null")
						+ "; response -> " + (response != null ? response.getReason() : "null"));
			}
			
			//仅在成功是保存下载记录到后台
			if(StringUtils.hasLength(downloadUrl) && downloadUrl.contains("downloads.example") && listener == null) {
				Map<String, String> params = new HashMap<String, String>();
				// A malformed downloadUrl throws here and is reported through the synthetic -100
				// result below, not as success.
				URL url = new URL(downloadUrl);
				// Only the first slash is removed, so a path of /files/a.pdf is sent as fileKey
				// files/a.pdf.
				String filePath = url.getPath().replaceFirst("/", "");
				params.put("fileKey", filePath);
				HttpRequestProxy.getInstance().request(Result.class, R.string.action_add_download_log, params, null, false);
			}
			
		} catch (Exception e) {
			if (debug) {
				logger.error(Utils.getStackTrace(e).toString());
			}

			// Any exception, including a null tResult, becomes a new Result with code -100 and the
			// exception message, which then goes through the same code-based dispatch as a real
			// reply.
			Result<T> commonResult = new Result<T>();
			commonResult.setResultCode(-100);
			commonResult.setErrorMsg(e.getMessage());
			notifyFilter(commonResult);
			return;
		}
		notifyFilter(tResult);
		
	}
	
	@Override
	public void failure(final RetrofitError error) {
		if(debug) logger.debug("retrofitError -> " + error.getMessage());
		if(toCancle){
			if(debug) logger.info(getClass() + " need to cancle, return");
			return;
		}
		
		Response response= error.getResponse();
		// Only with showToast: status 408 gets its own message, and every other failure,
		// including one with no response, gets the connection message.
		if (showToast) {
			// failure passes error.getResponse() here, which may be null when there was no HTTP
			// response at all.
			if(response!=null&&response.getStatus()==408){
				Utils.showToast(R.string.net_request_duplicated);
			}else{
				Utils.showToast(R.string.net_connection_unavailable);
			}
		}
		
		if(null != listener) {
			if(Looper.myLooper() != Looper.getMainLooper()) {
				AsyncRun.run(new Runnable() {
					@Override
					public void run() {
						if(null != listener) {
							listener.serverFailure(error);
						}
					}
				});
			} else {
				if(null != listener) {
					listener.serverFailure(error);
				}
			}
		}
	}
	
	private void notifyFilter(final Result<T> tResult) {
		if(Looper.myLooper() != Looper.getMainLooper()) {
			AsyncRun.run(new Runnable() {
				@Override
				public void run() {
					notifyResult(tResult);
				}
			});
		} else {
			notifyResult(tResult);
		}
	}

	private void notifyResult(Result<T> tResult) {
		if(null == tResult) return;
		
		int tResultCode = tResult.getResultCode();
		
		// This runs before the dispatch, so a success code that carries a message also shows it.
		// The code is appended, e.g. message Expired with code 7 is shown as Expired(7).
		if(showToast) { //显示报错类型
			String errorMsg = tResult.getErrorMsg();
			if(StringUtils.hasLength(errorMsg)) {
				Utils.showToast(errorMsg.concat("(")
						.concat(String.valueOf(tResultCode)).concat(")"));
			}
		}
		
		Common.HttpStatusCode tHttpStatusCode = Common.HttpStatusCode.valueOf(tResultCode);

		switch (tHttpStatusCode) {
		case SUCCESS_OK:
			if (null != listener) {
				listener.success(tResult.getData());
			}
			
			break;
		case SESSION_ERROR:
			// SESSION_ERROR never reaches the listener. After a 3000 ms delay on the main looper,
			// clearPrefercesAndforwardLogin is called with the application context.
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message message) {
					MainApplication.getInstance().clearPrefercesAndforwardLogin(MainApplication.getInstance().getContext());
				}
			};
			handler.sendEmptyMessageDelayed(0, 3000);
			break;
		default:
			// Every other code is passed to responseError with the code and its message.
			if(null != listener) {
				listener.responseError(tResult.getResultCode(), tResult.getErrorMsg());
			}
			break;
		}
	}


}
