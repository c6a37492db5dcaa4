/*
 * Sends work report calls through Retrofit on the shared executor and hands back a RequestResult
 * that wraps the pending Future. Both entry points first run the network and login-code checks.
 * They then build a fresh WorkReportApi inside the worker task and pick the endpoint by switching
 * on the action's string resource id. With a callback, the call goes asynchronous and the returned
 * Result is an empty holder carrying that callback. Without one, the call blocks in the worker and
 * its Result comes back through the Future, while uploads differ only in using a multipart
 * interceptor and a progress-aware body.
 */
package com.elvania.crm.retrofit.http;

import androidx.annotation.NonNull;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.ProgressMultipartTypedOutput;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.WorkReportApi;
import com.elvania.crm.retrofit.callback.RequestCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.interceptor.CommonRequestInterceptor;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * 工作汇报模块代理类（工作总结）
 */

public class WorkReportProxy extends BaseRequestProxy {
	/**
	 * ANDing with true leaves this equal to the base class flag, which selects FULL or NONE
	 * Retrofit logging below.
	 */
	protected static boolean debug = BaseRequestProxy.debug & (1 != 0);

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Runs a plain request for actionValue, casting params unchecked to Map<String, T> for the API
	 * call. Returns null with nothing submitted when the network or login-code check fails,
	 * otherwise a RequestResult over the task's Future.
	 */
	protected <V, T> RequestResult<T> request(final GsonConverter converter, final int actionValue, final Map<String, V> params,
			final SubRequestCallback<T> callback, final boolean showToast) {
		if (!checkNetwork(callback)) {
			return null;
		}
		if (!checkLoginCode(callback)) {
			return null;
		}
		@SuppressWarnings("unchecked") Future<Result<T>> resultFuture = executorService.submit(new Callable<Result<T>>() {
			@Override public Result<T> call() throws Exception {
				// The adapter is built inside the task, so each call reads Config.getAccessUrl()
				// afresh and all Retrofit work runs off the caller's thread.
				WorkReportApi service = new RestAdapter.Builder().setEndpoint(Config.getAccessUrl()).setLogLevel(
						debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE).setRequestInterceptor(interceptor)
						.setConverter(converter).setClient(okClient).build().create(WorkReportApi.class);
				Result<T> result = null;
				RequestCallback<T> requestCallback = null;
				// With a callback, Retrofit delivers the response to RequestCallback, so the
				// Result returned from this task is only a holder linked to that callback, not the
				// server's reply.
				if (callback != null) {
					requestCallback = new RequestCallback<T>(callback, showToast);
					result = new Result<T>();
					result.setRequestCallback(requestCallback);
				}
				// An actionValue that matches no case leaves result as that empty holder, or null
				// when there is no callback.
				switch (actionValue) {
					case R.string.action_work_report_addWorkReport:
						if (callback != null) {
							service.creatWrokReport((Map<String, T>)params, (RequestCallback<Result<T>>)requestCallback);
						} else {
							result = (Result<T>)service.creatWrokReport((Map<String, T>)params);
						}
						break;
					case R.string.action_work_report_copy_me:
						if (callback != null) {
							service.requestWorkReportCopyMeList((Map<String, T>)params, (RequestCallback<Result<T>>)requestCallback);
						} else {
							result = (Result<T>)service.requestWorkReportCopyMeList((Map<String, T>)params);
						}
						break;
					case R.string.action_work_report_delete:
						if (callback != null) {
							service.requestWorkReportDelete((Map<String, T>)params, (RequestCallback<Result<T>>)requestCallback);
						} else {
							result = (Result<T>)service.requestWorkReportDelete((Map<String, T>)params);
						}
						break;
					case R.string.action_work_report_detail:
						if (callback != null) {
							service.requestWorkReportDetail((Map<String, T>)params, (RequestCallback<Result<T>>)requestCallback);
						} else {
							result = (Result<T>)service.requestWorkReportDetail((Map<String, T>)params);
						}
						break;
					case R.string.action_work_report_find_my:
						if (callback != null) {
							service.requestWorkReportList((Map<String, T>)params, (RequestCallback<Result<T>>)requestCallback);
						} else {
							result = (Result<T>)service.requestWorkReportList((Map<String, T>)params);
						}
						break;
					case R.string.action_work_report_hadread:
						if (callback != null) {
							service.requestWorkReportHadReadList((Map<String, T>)params, (RequestCallback<Result<T>>)requestCallback);
						} else {
							result = (Result<T>)service.requestWorkReportHadReadList((Map<String, T>)params);
						}
						break;
					case R.string.action_work_report_new:
						if (callback != null) {
							service.newWrokReport((Map<String, T>)params, (RequestCallback<Result<T>>)requestCallback);
						} else {
							result = (Result<T>)service.newWrokReport((Map<String, T>)params);
						}
						break;
					case R.string.action_work_report_read:
						if (callback != null) {
							service.requestWorkReportRead((Map<String, T>)params, (RequestCallback<Result<T>>)requestCallback);
						} else {
							result = (Result<T>)service.requestWorkReportRead((Map<String, T>)params);
						}
						break;
					case R.string.action_work_report_sub_user:
						if (callback != null) {
							service.requestWorkReportSubUser((Map<String, T>)params, (RequestCallback<Result<T>>)requestCallback);
						} else {
							result = (Result<T>)service.requestWorkReportSubUser((Map<String, T>)params);
						}
						break;
					case R.string.action_work_report_unread:
						if (callback != null) {
							service.requestWorkReportUncheckedList((Map<String, T>)params, (RequestCallback<Result<T>>)requestCallback);
						} else {
							result = (Result<T>)service.requestWorkReportUncheckedList((Map<String, T>)params);
						}
						break;
				}
				// Toasts only on the blocking path, because the callback path passes showToast to
				// RequestCallback instead; errorMsg "timeout" with code 500 shows "timeout(500)".
				if (callback == null && result != null && showToast) {
					String errorMsg = result.getErrorMsg();
					if (StringUtils.hasLength(errorMsg)) {
						Utils.showToast(errorMsg.concat("(").concat(String.valueOf(result.getResultCode())).concat(")"));
					}
				}
				return result;
			}
		});
		return new RequestResult<T>(resultFuture);
	}

	/**
	 * Unlike request, this throws when partsMap is empty. The throw happens on the caller's thread
	 * before any network work, so callers must handle Exception.
	 */
	@Override
	protected <V, T> RequestResult<T> upload(final GsonConverter gsonConverter, final int actionId, @NonNull
			final Map<String, V> partsMap, final String modelName, final ProgressListener listener,
			final SubRequestCallback<T> callback, final boolean showToast) throws Exception {
		if (!checkNetwork(callback)) {
			return null;
		}
		if (!checkLoginCode(callback)) {
			return null;
		}
		if (partsMap.size() < 1) {
			throw new Exception("No attachment exception");
		}
		@SuppressWarnings("unchecked") Future<Result<T>> resultFuture = executorService.submit(new Callable<Result<T>>() {
			@Override public Result<T> call() throws Exception {
				// One random boundary feeds both the Content-Type header and the multipart body;
				// if the two differed, the server could not split the parts.
				String boundary = UUID.randomUUID().toString();
				// A per-call CommonRequestInterceptor replaces the shared interceptor so the
				// boundary header matches this request, and listener is passed to
				// ProgressMultipartTypedOutput with the part name uploadFile.
				WorkReportApi service = new RestAdapter.Builder().setEndpoint(Config.getAccessUrl()).setLogLevel(
						debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE).setRequestInterceptor(
						new CommonRequestInterceptor("multipart/form-data; boundary=" + boundary)).setClient(okClient)
						.setConverter(gsonConverter)
						.setMultipartTypedOutput(new ProgressMultipartTypedOutput(boundary, "uploadFile", listener)).build()
						.create(WorkReportApi.class);
				Result<T> result = null;
				RequestCallback<T> requestCallback = null;
				if (callback != null) {
					requestCallback = new RequestCallback<T>(callback, showToast);
					result = new Result<T>();
					result.setRequestCallback(requestCallback);
				}
				// Only two actions have upload endpoints: addWorkReport goes to updatWorkReport
				// and new goes to updateSchedule, and any other id returns the empty holder or
				// null as in request.
				switch (actionId) {
					case R.string.action_work_report_addWorkReport:
						if (callback != null) {
							service.updatWorkReport((Map<String, T>)partsMap, modelName, (RequestCallback<Result<T>>)requestCallback);
						} else {
							result = (Result<T>)service.updatWorkReport((Map<String, T>)partsMap, modelName);
						}
						break;
					case R.string.action_work_report_new:
						if (callback != null) {
							service.updateSchedule((Map<String, T>)partsMap, modelName, (RequestCallback<Result<T>>)requestCallback);
						} else {
							result = (Result<T>)service.updateSchedule((Map<String, T>)partsMap, modelName);
						}
						break;
				}
				if (callback == null && result != null && showToast) {
					String errorMsg = result.getErrorMsg();
					if (StringUtils.hasLength(errorMsg)) {
						Utils.showToast(errorMsg.concat("(").concat(String.valueOf(result.getResultCode())).concat(")"));
					}
				}
				return result;
			}
		});
		return new RequestResult<T>(resultFuture);
	}



	@Override
	protected <V, T> RequestResult<T> request(String actionName, GsonConverter converter, int actionId,
			Map<String, V> params, SubRequestCallback<T> callback, Boolean... toasts) throws Exception {
		return null;
	}

}
