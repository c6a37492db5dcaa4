/*
 * Routes the app's HTTP calls through one singleton. The public request, download and upload
 * overloads pick a host URL, a Gson converter and flags from an action's string resource id, then
 * pass them to a core method. The core method re-creates the executor if needed, checks the
 * network and login, and submits a Callable to the executor. Each Callable builds a fresh Retrofit
 * RestAdapter for the chosen endpoint. The URL path is the action's string resource with its first
 * slash removed. With a plain listener the call is async and the returned Result only carries the
 * callback; without one the call blocks a pool thread and the Result holds the data. The executor
 * is shared inherited state: shutdownThreadPool stops it, and checkThreadPool lazily replaces it.
 */
package com.elvania.crm.retrofit.http;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytalin.saas.icrm.R;
import com.netease.notification.FileUploaded;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.ProgressMultipartTypedOutput;
import com.elvania.crm.retrofit.QiniuUploadListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.BaseApi;
import com.elvania.crm.retrofit.callback.ExperienceLoginCallBack;
import com.elvania.crm.retrofit.callback.GetBaseDataCallback;
import com.elvania.crm.retrofit.callback.LoginCallback;
import com.elvania.crm.retrofit.callback.RequestCallback;
import com.elvania.crm.retrofit.callback.SubAsyncOrSyncRequestCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.converter.FileConverter;
import com.elvania.crm.retrofit.converter.StringConverter;
import com.elvania.crm.retrofit.interceptor.CommonRequestInterceptor;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.AES256Encryption;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public final class HttpRequestProxy extends BaseRequestProxy {
	public final static Logger logger = LoggerFactory.getLogger(HttpRequestProxy.class);
	/**
	 * Copied once from BaseRequestProxy.debug when the class initialises, and it hides that field
	 * here. Log levels in this class read this copy, so changing the base flag later has no effect
	 * on them.
	 */
	public static boolean debug = BaseRequestProxy.debug;

	// static inner holder singleton
	public static HttpRequestProxy getInstance() {
		// The JVM initialises Holder only on the first call, so the instance is created lazily and
		// exactly once without explicit locking.
		return Holder.instance;
	}

	/**
	 * Its only member is the singleton, so loading this class is what triggers construction.
	 */
	private static class Holder {
		final static HttpRequestProxy instance = new HttpRequestProxy();
	}

	private HttpRequestProxy() {
	}

	/**
	 * The Type goes to Gson unchanged, so it must already describe the full response envelope, not
	 * just the payload.
	 */
	public <V, T> RequestResult<T> request(final Type type, final int action, final Map<String, V> paramsMap,
			final SubRequestCallback<T> callback, final Boolean... bool) {
		// Missing bool entries keep these defaults because the index error is swallowed. For
		// example, passing only false sets showToast to false, then bool[1] throws, so checkLogin
		// and posted stay true.
		boolean showToast = true, checkLogin = true, posted = true;
		try {
			showToast = bool[0];
			checkLogin = bool[1];
			posted = bool[2];
		} catch (Exception e) {
		}

		// Actions that can run before a user is logged in skip the login-code check, whatever the
		// caller passed.
		switch (action) {
		case R.string.act_get_login_info:
		case R.string.act_login:
		case R.string.action_loadingPage:
		case R.string.action_get_code:
		case R.string.action_registCheckUsername:
		case R.string.action_register:
		case R.string.action_check_image_code:
		case R.string.action_get_voice_code:
		case R.string.action_validate_code:
		case R.string.action_reset_password:
		case R.string.action_validate_account:
		case R.string.act_init_config:
		case R.string.action_init_company_info:
		case R.string.action_online_notice:
		case R.string.action_experience_login:
		case R.string.action_experience_get_code:
		case R.string.action_experience_get_roles_list:
		case R.string.action_experience_selectRoleMobile:
			checkLogin = false;
			break;

		default:
			break;
		}

		// choose the host address by action
		String baseUrl = Config.getAccessUrl();// get site url
		// The access URL is the default host; a matching case below replaces it. Some cases also
		// force a GET by setting posted to false.
		switch (action) {
		case R.string.act_im_consume_by_groupid:
			baseUrl = Config.getImSynUrl();
			break;
		case R.string.act_team_tenant_ids:
		case R.string.act_team_tenant_recent:
		case R.string.act_team_tenant_users:
		case R.string.act_im_team_create:
		case R.string.act_team_tenant_groups:
			baseUrl = MainApplication.getInstance().getContext().getString(R.string.act_sync_server);
			break;
		case R.string.act_im_group_get_history_message:
		case R.string.action_get_notification_del:// 删除消息
		case R.string.action_get_notification_query2:
		case R.string.action_get_notification_recent:
		case R.string.action_get_notification_unread_count:
		case R.string.action_get_notification_unread:
		case R.string.action_notification_read_all:
			// "/imnew" is removed before "/im" because removing "/im" first would turn "/imnew"
			// into "new". String.replace removes every occurrence, not just the last path segment.
			if (baseUrl != null) {
				baseUrl = baseUrl.replace("/imnew", "");
				baseUrl = baseUrl.replace("/im", "");
			}
			// Overrides the caller's third flag: these notification actions are always sent as
			// GET.
			posted = false;
			break;

		case R.string.act_auth_apps:
			baseUrl = MainApplication.getInstance().getContext().getString(R.string.auth_base_url);
			posted = false;
			break;
		case R.string.action_check_image_code:
		case R.string.action_get_code:
		case R.string.action_get_voice_code:
		case R.string.action_init_company_info:
		case R.string.action_reset_password:
		case R.string.action_validate_code:
		case R.string.action_validate_account:
		case R.string.action_registCheckUsername:
		case R.string.action_register:
		case R.string.act_init_config:
		case R.string.action_online_notice:
		case R.string.act_login:
		case R.string.action_loadingPage:
		case R.string.action_trade_no:
		case R.string.action_trade_get_order_price:
		case R.string.action_check_pay_status:
		case R.string.act_get_login_info:
			baseUrl = Config.Web.getUrl();
			break;
		case R.string.action_experience_login:
		case R.string.action_experience_get_code:
		case R.string.action_experience_get_roles_list:
		case R.string.action_experience_selectRoleMobile:
		case R.string.action_experience_input_try_info:
			baseUrl = Config.getExperirenceUrl();
			break;

		default:
			break;
		}
		// Gson parses with the caller's Type exactly, unlike the Class overload, which wraps the
		// class in Result.
		GsonConverter gsonConverter = new GsonConverter(gson, "UTF-8", type);
		return request(baseUrl, gsonConverter, action, paramsMap, callback, showToast, checkLogin, posted);
	}

	/**
	 * The class names the payload type only; typeOf wraps it so Gson parses Result<cls>.
	 */
	public <V, T> RequestResult<T> request(Class<T> cls, final int action, final Map<String, V> paramsMap,
			final SubRequestCallback<T> callback, final Boolean... bool) {
		boolean showToast = true, checkLogin = true, posted = true;
		try {
			showToast = bool[0];
			checkLogin = bool[1];
			posted = bool[2];
		} catch (Exception e) {
		}

		switch (action) {
		case R.string.act_get_login_info:
		case R.string.act_login:
		case R.string.action_loadingPage:
		case R.string.action_get_code:
		case R.string.action_registCheckUsername:
		case R.string.action_register:
		case R.string.action_check_image_code:
		case R.string.action_get_voice_code:
		case R.string.action_validate_code:
		case R.string.action_reset_password:
		case R.string.action_validate_account:
		case R.string.act_init_config:
		case R.string.action_init_company_info:
		case R.string.action_online_notice:
		case R.string.action_experience_login:
		case R.string.action_experience_get_code:
		case R.string.action_experience_get_roles_list:
		case R.string.action_experience_selectRoleMobile:
		case R.string.action_experience_input_try_info:
			checkLogin = false;
			break;

		default:
			break;
		}

		// choose the host address by action
		String baseUrl = Config.getAccessUrl();// get site url
		// This routing table differs from the Type overload's. Here the notification and IM-group
		// actions start from the IM sync URL, rather than the access URL, before the "/imnew" and
		// "/im" parts are removed.
		switch (action) {
		case R.string.act_team_tenant_count:
		case R.string.act_team_tenant_complete:
		case R.string.act_team_tenant_recent_message:
		case R.string.act_team_tenant_check:
			baseUrl = MainApplication.getInstance().getContext().getString(R.string.act_sync_server);
			break;
		case R.string.act_im_group_add:
		case R.string.act_im_team_create:
		case R.string.action_notification_read:
		case R.string.action_sync_proxy_account:
		case R.string.action_get_notification_unread:
		case R.string.action_get_notification_del:// 删除消息
			baseUrl = Config.getImSynUrl();
			if (baseUrl != null) {
				baseUrl = baseUrl.replace("/imnew", "");
				baseUrl = baseUrl.replace("/im", "");
			}
			posted = false;
			break;
		case R.string.act_im_consume_by_groupid:
			baseUrl = Config.getImSynUrl();
			break;
		case R.string.act_auth_apps:
			baseUrl = MainApplication.getInstance().getContext().getString(R.string.auth_base_url);
			posted = false;
			break;
		case R.string.action_check_image_code:
		case R.string.action_get_code:
		case R.string.action_get_voice_code:
		case R.string.action_init_company_info:
		case R.string.action_reset_password:
		case R.string.action_validate_code:
		case R.string.action_validate_account:
		case R.string.action_registCheckUsername:
		case R.string.action_register:
		case R.string.act_init_config:
		case R.string.action_online_notice:
		case R.string.act_login:
		case R.string.action_loadingPage:
		case R.string.action_trade_no:
		case R.string.action_trade_get_order_price:
		case R.string.action_check_pay_status:
		case R.string.act_get_login_info:
			baseUrl = Config.Web.getUrl();
			break;
		case R.string.action_experience_login:
		case R.string.action_experience_get_code:
		case R.string.action_experience_get_roles_list:
		case R.string.action_experience_selectRoleMobile:
		case R.string.action_experience_input_try_info:
			baseUrl = Config.getExperirenceUrl();
			break;

		default:
			break;
		}
		// For example, cls = String.class gives a converter for Result<String>.
		GsonConverter gsonConverter = new GsonConverter(gson, "UTF-8", typeOf(Result.class, cls));
		return request(baseUrl, gsonConverter, action, paramsMap, callback, showToast, checkLogin, posted);
	}

	/**
	 * Takes the host from the caller and skips every routing table. bool is passed through
	 * unchanged, so the login check runs unless bool[1] is false.
	 */
	public <V, T> RequestResult<T> request(final String baseUrl, Class<T> cls, final int action,
			final Map<String, V> paramsMap, final SubRequestCallback<T> callback, final Boolean... bool) {
		GsonConverter converter = new GsonConverter(gson, "UTF-8", typeOf(Result.class, cls));
		return request(baseUrl, converter, action, paramsMap, callback, bool);
	}

	/**
	 * @param bool
	 *            - 3 params. <br>
	 *            true:show error message Toast. false: no Toast. <br>
	 *            true: check the logined info. false:no check. This is for the
	 *            login/register request. No login before you call this API.
	 *            <br>
	 *            true: POST request. false: GET request.
	 */
	@Override
	protected <V, T> RequestResult<T> request(final String baseUrl, final GsonConverter converter, final int action,
			final Map<String, V> paramsMap, final SubRequestCallback<T> listener, final Boolean... bool) {
		// Failures before submission are caught below and return null. An exception thrown inside
		// call() does not reach that catch; it is kept in the Future and surfaces from Future.get
		// as an ExecutionException.
		try {
			checkThreadPool();// if thread pool has shutdown, re-create a new
								// pool to use.
			// if check the network connect.
			if (!checkNetwork(listener)) {
				// A null RequestResult here means nothing was sent, so callers must check for null
				// before waiting on the result.
				return null;
			}

			// if User isLogin(user id permission check)
			Boolean checkLogin = true;
			// checkLogin stays true when bool has fewer than two entries. The check in finally runs
			// either way, and a failed check returns null before anything is submitted.
			try {
				checkLogin = bool[1];
			} catch (Exception e) {
			} finally {
				if (checkLogin) {
					boolean b = checkLoginCode(listener);
					if (!b) {
						// if LoignCode Error return null, this request cancel
						return null;
					}
				}
			}

			// The Callable captures the final parameters, so paramsMap should not be changed by
			// the caller until the call has run.
			Future<Result<T>> result = executorService.submit(new Callable<Result<T>>() {

				@Override
				public Result<T> call() throws Exception {
					// The flags are read again inside the task with the same defaults, because
					// only the final bool array is captured, not the locals parsed above.
					Boolean showToast = true, posted = true;
					try {
						showToast = bool[0];
						posted = bool[2];
					} catch (Exception e) {
					}
					// The adapter is rebuilt on every call because the endpoint and converter
					// differ per action. The email-content action gets a StringConverter instead
					// of the Gson one.
					RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(baseUrl)
							.setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
							.setRequestInterceptor(interceptor)
							.setConverter(
									action != R.string.act_display_email_content ? converter : new StringConverter())
							.setClient(okClient);
					BaseApi baseApi = builder.build().create(BaseApi.class);
					Result<T> result;
					RequestCallback requestCallback = null;
					Map<String, V> params = null;
					// Picks the callback used on the async path. The special cases apply only when
					// the listener implements the matching OnResultCheckListener; otherwise
					// requestCallback stays null.
					switch (action) {
					case R.string.act_get_base_data:
						if (listener instanceof GetBaseDataCallback.OnResultCheckListener) {
							requestCallback = new GetBaseDataCallback(
									(GetBaseDataCallback.OnResultCheckListener) (listener), showToast);
						}
						break;
					// Login sends a new map holding only username and the AES-encrypted pwd, so
					// any other entries in paramsMap are not sent. experienceType reaches
					// LoginCallback instead of the server.
					case R.string.act_login:// transform to AES256 Password
						if (listener instanceof LoginCallback.OnResultCheckListener) {
							if (paramsMap != null) {
								Object usernameObj = paramsMap.get("username");
								Object pwdObj = paramsMap.get("pwd");
								Object experienceTypeObj = paramsMap.get("experienceType");
								if (!(usernameObj instanceof String) || !(pwdObj instanceof String)) {
									// Thrown inside the task, so it reaches the caller through the
									// Future rather than the outer catch.
									throw new Exception("username & password must be String type");
								}
								String pwd = (String) pwdObj;
								String pwdAES = AES256Encryption.encrypt(pwd);

								params = new HashMap<>();
								params.put("username", (V) usernameObj);
								params.remove("pwd");
								params.put("pwd", (V) pwdAES);

								// LoginCallback receives the plain password, not the encrypted one
								// that is sent.
								requestCallback = new LoginCallback((String) usernameObj, (String) pwdObj,
										(LoginCallback.OnResultCheckListener) (listener));
								if (experienceTypeObj != null) {
									((LoginCallback) requestCallback).setExperienceType(experienceTypeObj.toString());
								}
							}
						}
						break;
					case R.string.action_experience_login:
						if (listener instanceof LoginCallback.OnResultCheckListener) {
							// userId must be a String. Otherwise the task logs an error and the
							// Future completes with a null Result, and nothing is sent.
							Object userName = paramsMap.get("userId");
							if (userName instanceof String) {
								requestCallback = new ExperienceLoginCallBack(
										(LoginCallback.OnResultCheckListener) (listener));
							} else {
								logger.error("userId must be String type");
								return null;
							}
						}
						break;

					default:
						// Every action without a special case wraps the listener as-is, with the
						// resolved showToast flag.
						requestCallback = new RequestCallback<>(listener, showToast);
						break;
					}

					// Sync path: no listener, or a listener that wants the data returned. The call
					// blocks this pool thread until the server answers.
					if (listener == null || listener instanceof SubAsyncOrSyncRequestCallback) {
						// sync request, the result has data.
						if (posted) {
							// replaceFirst drops the first slash wherever it sits. For example,
							// "/user/login" becomes "user/login", so the path stays relative to
							// the endpoint.
							result = baseApi.request(
									MainApplication.getInstance().getString(action).replaceFirst("/", ""),
									params == null ? paramsMap : params);
						} else {
							result = baseApi.requestGet(
									MainApplication.getInstance().getString(action).replaceFirst("/", ""),
									params == null ? paramsMap : params);
						}
						// The sync call does not use requestCallback. This second wrapper delivers
						// the returned Result to the listener, which may be null.
						RequestCallback<T> requestCallback2 = new RequestCallback<>(listener, showToast);
						if (result != null) {
							requestCallback2.success(result, null);
						} else {
							// A null body is turned into an exception inside the Future instead of
							// a null Result.
							throw new Exception("Server comunication fail");
						}
					} else {
						// Async request, the result does not has data.
						result = new Result<>();
						result.setRequestCallback(requestCallback);
						Map<String, V> mapParas = params == null ? paramsMap : params;
						if (posted) {
							baseApi.request(MainApplication.getInstance().getString(action).replaceFirst("/", ""),
									mapParas,
									requestCallback);
						} else {
							baseApi.requestGet(
									MainApplication.getInstance().getString(action).replaceFirst("/", ""),
									mapParas, requestCallback);
						}
					}

					// Toasts here only on the sync path; on the async path RequestCallback gets
					// showToast itself. For example, the message "denied" with code 403 shows as
					// "denied(403)".
					if (listener == null || (listener != null && listener instanceof SubAsyncOrSyncRequestCallback)) {
						// if result has data, may it has error..
						if (result != null) {
							// post 后台的是否成功的信息
							if (showToast) {
								String msg = result.getErrorMsg();
								if (StringUtils.hasLength(msg)) {
									Utils.showToast(msg + "(" + result.getResultCode() + ")");
								}
							}
						}
					}

					return result;

				}
			});

			// The caller gets the pending Future wrapped, not a finished result.
			return new RequestResult<T>(result);

		} catch (Exception e) {
			// Reached for failures before submission, such as a rejected submit. The listener is
			// notified through dealCheckError, the stack trace is logged, and null is returned.
			dealCheckError(listener);

			String stackTraceElements = Utils.getStackTrace(e);
			logger.error(stackTraceElements.toString());

			return null;
		}
	}

	/**
	 * Downloads the response body into destFile. Only the image-code action skips the login check
	 * and uses the web host; every other action needs a login and uses the access URL.
	 */
	public <V> RequestResult<File> download(final int action, final Map<String, V> paramsMap,
			@NonNull final File destFile, final ProgressListener progressListener, final SubRequestCallback<File> listener,
			final boolean showToast) {
		try {
			checkThreadPool();// if thread pool has shutdown, re-create a new pool to use.

			if (!checkNetwork(listener)) {
				return null;
			}

			// A StringBuilder is used so the final reference can be captured by the Callable while
			// its content is chosen in the switch.
			final StringBuilder baseUrl = new StringBuilder();

			// A fresh interceptor is built per download instead of the shared interceptor that
			// request uses.
			final CommonRequestInterceptor requestInterceptor = new CommonRequestInterceptor();
			switch (action) {
			case R.string.action_get_image_code:// 参看验证码
				baseUrl.append(Config.Web.getUrl());
				break;

			default:
				baseUrl.append(Config.getAccessUrl());
				// if User isLogin(user id permission check)
				boolean b = checkLoginCode(listener);
				if (!b) {
					// not login, canceled the request.
					return null;
				}
				break;
			}
			// The login check in the default case has already passed when this is logged, since a
			// failed check returns earlier.
			Log.i("TAG", "baseUrl: " + baseUrl);

			Future<Result<File>> result = executorService.submit(new Callable<Result<File>>() {

				@Override
				public Result<File> call() throws Exception {
					// FileConverter writes the body to destFile and reports progress, so the
					// Result's data is the file rather than parsed JSON.
					RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(baseUrl.toString())
							.setLogLevel(debug ? RestAdapter.LogLevel.HEADERS_AND_ARGS : RestAdapter.LogLevel.NONE)
							.setRequestInterceptor(requestInterceptor)
							.setConverter(new FileConverter(destFile, progressListener)).setClient(okClient);

					BaseApi baseApi = builder.build().create(BaseApi.class);
					Result<File> result = null;
					RequestCallback<File> requestCallback = null;

					// A listener makes the download async and returns a placeholder Result that
					// carries its callback. Without a listener the call blocks and returns the
					// real Result.
					if (listener != null) {
						requestCallback = new RequestCallback<>(listener, showToast);
						result = new Result<>();
						result.setRequestCallback(requestCallback);
					}
					if (listener != null) {
						// async request, no return the result data.
						baseApi.download(MainApplication.getInstance().getString(action).replaceFirst("/", ""),
								paramsMap, requestCallback);
					} else {
						// sync request, has the return result data.
						result = baseApi.download(MainApplication.getInstance().getString(action).replaceFirst("/", ""),
								paramsMap);
					}

					// The toast appears only for sync downloads; async ones leave the error
					// message to RequestCallback.
					if (listener == null && result != null && showToast) {
						String errorMsg = result.getErrorMsg();
						if (StringUtils.hasLength(errorMsg)) {
							Utils.showToast(errorMsg + "(" + result.getResultCode() + ")");
						}
					}
					if(result != null) {
						Log.i("TAG", "result: " + result.getErrorMsg() + ", " + result.getData());
					} else {
						Log.i("TAG", "result = null");
					}
					return result;
				}
			});

			return new RequestResult<File>(result);

		} catch (Exception e) {
			dealCheckError(listener);

			String stackTraceElements = Utils.getStackTrace(e);
			logger.error(stackTraceElements.toString());

			return null;
		}
	}

	/**
	 * Delegates to the base implementation after making sure the pool exists; routing and the
	 * login check are left to the base.
	 */
	@Override
	public <V> RequestResult<File> download(final String baseUrl, final Map<String, V> paramsMap, @NonNull final File destFile,
			final ProgressListener progressListener, final SubRequestCallback<File> listener, final boolean showToast) {
		try {
			checkThreadPool();// if thread pool has shutdown, re-create a new pool to use.
			return super.download(baseUrl, paramsMap, destFile, progressListener, listener, showToast);
		} catch (Exception e) {
			dealCheckError(listener);

			String stackTraceElements = Utils.getStackTrace(e);
			logger.error(stackTraceElements.toString());

			return null;
		}
	}

	/**
	 * The qiniu upload response is parsed straight into cls. Every other action is parsed as
	 * Result<cls>.
	 */
	public <V, T> RequestResult<T> upload(Class<T> cls, final int action, @NonNull final Map<String, V> partsMap,
			final String description, final ProgressListener progressListener, final SubRequestCallback<T> listener,
			final boolean showToast) {
		GsonConverter gsonConverter;
		if (R.string.action_upload_qiniu == action) {// qiniu upload file must be the type.
			gsonConverter = new GsonConverter(gson, "UTF-8", cls);
		} else {// Result type
			gsonConverter = new GsonConverter(gson, "UTF-8", typeOf(Result.class, cls));
		}
		return upload(gsonConverter, action, partsMap, description, progressListener, listener, showToast);
	}

	/**
	 * The Type is used unchanged, as in the Type request overload.
	 */
	public <V, T> RequestResult<T> upload(Type type, final int action, @NonNull final Map<String, V> partsMap,
			final String description, final ProgressListener progressListener, final SubRequestCallback<T> listener,
			final boolean showToast) {
		GsonConverter gsonConverter = new GsonConverter(gson, "UTF-8", type);
		return upload(gsonConverter, action, partsMap, description, progressListener, listener, showToast);
	}

	/**
	 * When the login check fails, no branch returns, so control falls to the final return null
	 * without sending anything. An empty partsMap throws and ends in the catch, which also returns
	 * null.
	 */
	@Override
	protected <V, T> RequestResult<T> upload(final GsonConverter gsonConverter, final int action,
			@NonNull final Map<String, V> partsMap, final String description, final ProgressListener progressListener,
			final SubRequestCallback<T> listener, final boolean showToast) {
		try {
			checkThreadPool();// if thread pool has shutdown, re-create a new pool to use.
			if (!checkNetwork(listener)) {
				return null;
			}

			// if User isLogin(user id permission check)
			boolean b = checkLoginCode(listener);
			if (!b) {
			} else {

				if (partsMap.size() < 1) {
					throw new Exception("No file to upload exception");
				}

				switch (action) {
				// Qiniu uploads go through the base implementation, which does not use the
				// multipart setup below.
				case R.string.action_upload_qiniu:
					return super.upload(gsonConverter, action, partsMap, description, progressListener, listener,
							showToast);
				default:
					break;
				}

				Future<Result<T>> result = executorService.submit(new Callable<Result<T>>() {

					@Override
					public Result<T> call() throws Exception {
						// A random boundary per upload; the same value goes into the Content-Type
						// header and the multipart body, and the server can split the parts only
						// if they match.
						final String boundary = UUID.randomUUID().toString();
						ProgressMultipartTypedOutput multipartTypedOutput;

						// the multipart field name depends on the action
						switch (action) {
						case R.string.action_work_report_addWorkReport:
						case R.string.action_work_report_new:
						case R.string.action_task_update:
							multipartTypedOutput = new ProgressMultipartTypedOutput(boundary, "uploadFile",
									progressListener);
							break;
						case R.string.action_task_save:
							multipartTypedOutput = new ProgressMultipartTypedOutput(boundary, "uploadFile",
									progressListener);
							break;
						case R.string.action_upload:
							multipartTypedOutput = new ProgressMultipartTypedOutput(boundary, "file", progressListener);
							break;
						case R.string.act_im_jms_im_upload:
						case R.string.act_mail_upload_email_attachment:
							multipartTypedOutput = new ProgressMultipartTypedOutput(boundary, "imFile",
									progressListener);
							break;

						default:
							multipartTypedOutput = new ProgressMultipartTypedOutput(boundary, progressListener);
							break;
						}

						// Uploads other than qiniu always go to the access URL, whatever the
						// action.
						RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(Config.getAccessUrl())
								.setLogLevel(debug ? RestAdapter.LogLevel.HEADERS_AND_ARGS : RestAdapter.LogLevel.NONE)
								.setRequestInterceptor(new CommonRequestInterceptor("multipart/form-data; boundary=" + boundary))
								.setClient(okClient).setConverter(gsonConverter)
								.setMultipartTypedOutput(multipartTypedOutput);
						BaseApi baseApi = builder.build().create(BaseApi.class);
						Result<T> result = null;

						// A listener makes the upload async with a placeholder Result. Without
						// one, the call blocks and the parsed response is returned and may be
						// toasted.
						if (listener != null) {
							RequestCallback<T> requestCallback = new RequestCallback<>(listener, showToast);
							result = new Result<>();
							result.setRequestCallback(requestCallback);
							baseApi.upload(MainApplication.getInstance().getString(action).replaceFirst("/", ""),
									partsMap, description, requestCallback);
						} else {
							result = baseApi.upload(MainApplication.getInstance().getString(action).replaceFirst("/", ""),
									partsMap, description);
						}

						if (listener == null && result != null && showToast) {
							String errorMsg = result.getErrorMsg();
							if (StringUtils.hasLength(errorMsg)) {
								Utils.showToast(errorMsg + "(" + result.getResultCode() + ")");
							}
						}
						return result;
					}
				});

				return new RequestResult<T>(result);
			}

		} catch (Exception e) {
			dealCheckError(listener);

			String stackTraceElements = Utils.getStackTrace(e);
			logger.error(stackTraceElements.toString());

			return null;
		}

		return null;

	}

	/**
	 * Same as the overload below, with null passed for the extra parameters.
	 */
	public RequestResult<List<FileUploaded>> upload(List<FileUpload> entity, ProgressListener progressListener,
			QiniuUploadListener listener, boolean showToast) {
		checkThreadPool();
		return super.upload(entity, progressListener, null, listener, showToast);
	}

	@Override
	public RequestResult<List<FileUploaded>> upload(List<FileUpload> entity, ProgressListener progressListener,
			Map<String, String> mapParams, QiniuUploadListener listener, boolean showToast) {
		// Only makes sure the pool exists; the base class does all of the upload work.
		checkThreadPool();
		return super.upload(entity, progressListener, mapParams, listener, showToast);
	}

	/**
	 * Builds a Type for Gson at runtime, where generic arguments would otherwise be erased. For
	 * example, typeOf(Result.class, User.class) describes Result<User>. No owner type is reported.
	 */
	private ParameterizedType typeOf(final Class<?> raw, final Type... args) {
		return new ParameterizedType() {
			public Type getRawType() {
				return raw;
			}

			public Type[] getActualTypeArguments() {
				return args;
			}

			public Type getOwnerType() {
				return null;
			}
		};
	}

	/**
	 * if executorService had shutdown, create a new instance of
	 * ScheduledThreadPool
	 */
	private synchronized void checkThreadPool() {
		// synchronized so two threads seeing a stopped pool do not each create one.
		// MAX_THREAD_COUNT comes from the base class.
		if (executorService == null || executorService.isShutdown()) {
			executorService = Executors.newScheduledThreadPool(MAX_THREAD_COUNT);
		}
	}

	/**
	 * shutdownNow interrupts running tasks and drops queued ones, so their Futures will not
	 * complete normally. The next call that runs checkThreadPool creates a new pool.
	 */
	public void shutdownThreadPool() {
		if(executorService != null) {
			if(!executorService.isShutdown()) {
				executorService.shutdownNow();
			}
		}
	}

}
