/*
 * Runs a phone-number sign-up page inside the login pager. Each edit, focus change or checkbox
 * toggle goes to displayOperationTag, which reads the mobile, password, SMS-code and image-code
 * fields and enables or disables the clear icon, the get-code button and the register button. When
 * a valid mobile number gets focus on the page being shown, the server is asked whether the number
 * already has an account. Requesting an SMS or voice code first checks the four-character image
 * code, then calls the send endpoint and starts a one-second handler tick that counts down 60
 * seconds on the resend button. The flags isRegisted and codeAgainCount, runnable.enable and
 * tickTime tie these paths together, and onActivityCreated must run before any click because it
 * sets activity and viewPager.
 */
package com.elvania.crm.fragment.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.activity.login.PrivatePolicyActivity;
import com.elvania.crm.activity.login.RegisterSubmitActivity;
import com.elvania.crm.activity.login.ServiceTermsActivity;
import com.elvania.crm.adapter.login.LoginViewPagerAdapter;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.SuccessBean;
import com.elvania.crm.listener.receiver.SMSReceiver;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.api.BaseApi;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit.interceptor.CommonRequestInterceptor1;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.ToastUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.login.LoginUtil;
import com.elvania.crm.widget.LoginViewPager;
import com.elvania.crm.widget.PhoneNumberTextWatcher;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSink;
import okio.Okio;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 注册
 */
public class RegisterFragment extends BaseLoginFragment implements View.OnClickListener,
		SMSReceiver.OnReceiverIdentifyCodeListener {
	/**
	 * Logs state traces at debug level, and exceptions caught in request callbacks at error level.
	 */
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Cast from getActivity() in onActivityCreated and null before it. Dialogs, progress dialogs,
	 * the SMS receiver and navigation all depend on it.
	 */
	private PreLoginActivity activity;

	/**
	 * Created once and reused across registrations. It hands codes it receives to onReceiveCode.
	 */
	private SMSReceiver identifyMsgReceiver;
	/**
	 * Each request handle is kept so that a new request of the same kind can cancel the older one,
	 * and so that onStop can cancel whatever is still running.
	 */
	private RequestResult<String> checkRequestResult;// 校验是否已注册
	private RequestResult<Object> getVoiceCodeRequestResult;
	private RequestResult<SuccessBean> imageIdentifyCodeRequestResult;
	private RequestResult<String> identifyCodeRequestResult;// 获取验证码
	private RequestResult<String> registerRequestResult;// 注册

	/**
	 * Taken from the host activity. It is used to test whether the page now shown is this fragment
	 * before a check runs or a dialog appears.
	 */
	private LoginViewPager viewPager;// 登录与注册的viewPager
	private TextView goVoiceCodeTv;// 点击获取语音验证码
	private CheckBox serviceProtocolCB;// 服务协议check框
	private TextView protocolTv;// 服务协议
	private TextView privacyTv;// 隐私
	private LinearLayout activityRootView;// 整个注册的容器
	private EditText etMobile;// 手机
	private EditText etPassword;// 密码
	private EditText etIdentifyCode;// 验证码
	private EditText etImgCode;// 图片验证码
	private ImageView ivClear;// 清空所输入的内容
	private Button btnGetIdentifyCode;// 获取验证码
	private Button registerSureBtn;// 注册-确定按钮
	private CheckBox registerCB;// 显示密码的checkbox
	private LinearLayout mobileLayout; // 手机号的LinearLayout
	private ImageView imgCode;// 图片验证码
	private View imgCodeLayout;
	private LinearLayout voiceCodeLayout;// 提供语音验证码layout
	private View viewMargin;

	/**
	 * Created lazily by startDisableResendTimer and drives every countdown tick.
	 */
	private Handler handler;
	private ResendTimerRunnable runnable; // 验证码
	/**
	 * Milliseconds elapsed in the current countdown, raised by 1000 per tick and reset to 0 by
	 * stopDisableResendTimer.
	 */
	private long tickTime;
	/**
	 * Set by the username check. While it is true, displayOperationTag keeps the get-code button
	 * disabled, and only an event from the mobile field or onDestroyView clears it.
	 */
	private boolean isRegisted = false; // 该用户名已经被注册
	/**
	 * Starting value for retryLeftTimesCheckUserName. It is restored after a mobile edit and after
	 * each successful check.
	 */
	public static final int CHECK_USERNAME_RETRY_MAX_TIMES = 3;
	// 获取第n次验证码
	private int codeAgainCount = 1;
	private int retryLeftTimesCheckUserName = CHECK_USERNAME_RETRY_MAX_TIMES;
	/**
	 * True only after the voice-code dialog is confirmed, and reset by the SMS button or the
	 * dialog's cancel. It is read only in the countdown debug log.
	 */
	private boolean isGetVoiceCode = false;
	/**
	 * Mirrors serviceProtocolCB and feeds canRegister. Because it starts true, the register button
	 * can become enabled before the box is touched, so onClick checks the box again before
	 * registering.
	 */
	private boolean isCheckedProtocol = true;

	/**
	 * Inflates the page, binds the views and then attaches listeners. The order matters because
	 * setListener dereferences every view field.
	 */
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_register, container, false);
		findView(view);
		setListener();
		return view;
	}

	private void findView(View view) {
		activityRootView = view.findViewById(R.id.root_view_register);
		viewMargin = view.findViewById(R.id.view_margin);
		mobileLayout = view.findViewById(R.id.ll_input_phone_number);
		etMobile = view.findViewById(R.id.et_register_input_phone_number);
		ivClear = view.findViewById(R.id.iv_clear);
		btnGetIdentifyCode = view.findViewById(R.id.btn_get_identify_code);
		registerCB = view.findViewById(R.id.register_phone_login_show_password);
		etPassword = view.findViewById(R.id.register_phone_login_password);
		// When LoginUtil.checkHonor20Version() is false, the field is forced to a masked text
		// input. The two flags do not overlap, so adding them equals OR-ing them. Otherwise the
		// layout's input type is kept.
		if (!LoginUtil.checkHonor20Version())
			etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
		etImgCode = view.findViewById(R.id.register_phone_login_imgcode_ed);
		etIdentifyCode = view.findViewById(R.id.register_phone_login_identify_code_ed);
		imgCode = view.findViewById(R.id.register_phone_login_imgcode_img);
		imgCodeLayout = view.findViewById(R.id.register_phone_login_imgcode_layout);
		registerSureBtn = view.findViewById(R.id.register_phone_login_sure);
		voiceCodeLayout = view.findViewById(R.id.ll_voice_code);
		goVoiceCodeTv = view.findViewById(R.id.tv_go_voice_code);
		serviceProtocolCB = view.findViewById(R.id.register_cb_service_protocol);
		protocolTv = view.findViewById(R.id.refister_phone_hby_protocol);
		privacyTv = view.findViewById(R.id.refister_phone_hby_privacy);
	}

	/**
	 * 该手机已注册且当前页为注册页时，提示去登录
	 */
	private void refreshTipsLoginView() {
		// The cast assumes the pager uses LoginViewPagerAdapter. The dialog appears only while
		// this page is the current item, so a check that finishes after the user swipes away stays
		// silent.
		if (isRegisted
				&& ((LoginViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()) instanceof RegisterFragment) {
			showRegisterDialog();
		}
	}

	/**
	 * The button slots are relabelled. The cancel slot reads "login" and leaves for the login
	 * screen with the current number, while the confirm slot reads "cancel" and only dismisses.
	 */
	private void showRegisterDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessageText(getString(R.string.login_dialog_msg_account_registed));
		dialog.setCenter(true);
		dialog.setShowConfirm(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setmCancelClickListener(new View.OnClickListener() {// "登录"按钮（去登陆）
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				forwardLogin(getMobileText());
			}
		});
		dialog.setmCancelText(getString(R.string.login));
		dialog.setmConfirmText(getString(R.string.cancel));
		dialog.show();
	}

	/**
	 * 需要勾选CB
	 */
	private void showNeedtoSelectCB() {
		ToastUtil toastUtil = new ToastUtil(activity);
		toastUtil.showToast(R.string.need_to_select_checkbox);
	}

	/**
	 * The mobile field gets a phone-number watcher and the other fields plain watchers. Every path
	 * ends in displayOperationTag, so the button states follow each keystroke.
	 */
	protected void setListener() {
		activityRootView.setOnClickListener(this);
		mobileLayout.setOnClickListener(this);
		etMobile.addTextChangedListener(new ExNameTextWatcher(etMobile));
		etMobile.setOnFocusChangeListener(new ExOnFocusChangeListener());
		etImgCode.addTextChangedListener(new ExTextWatcher(etImgCode));
		etIdentifyCode.addTextChangedListener(new ExTextWatcher(etIdentifyCode));
		etPassword.addTextChangedListener(new ExTextWatcher(etPassword));
		ivClear.setOnClickListener(this);
		btnGetIdentifyCode.setOnClickListener(this);
		registerSureBtn.setOnClickListener(this);
		registerCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The show-password toggle only switches between masked and plain display when
				// LoginUtil.checkHonor20Version() is false. Otherwise it changes nothing.
				if (!LoginUtil.checkHonor20Version()) {
					if (!arg1) {
						//隐藏密码
						etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					} else {
						//显示密码
						etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
					// 切换后将EditText光标置于末尾
					etPassword.setSelection(etPassword.getText().length());
				}
			}
		});
		serviceProtocolCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Sends an analytics event for the agreement box.
				MobclickAgent.onEvent(getContext(), "d_Hua_Bangyun_service_agreement");
				// Stores the new state, then re-runs displayOperationTag with the checkbox view
				// and hasFocus false. That leaves isRegisted untouched and does not move the
				// mobile cursor.
				isCheckedProtocol = arg1;
				displayOperationTag(serviceProtocolCB, false);
			}
		});
		protocolTv.setOnClickListener(this);
		privacyTv.setOnClickListener(this);
		imgCode.setOnClickListener(this);// 加载图片验证码
		goVoiceCodeTv.setOnClickListener(this);
	}

	/**
	 * Pre-fills the mobile number from the "account" extra, which fires the watcher and
	 * re-evaluates the buttons. Resetting codeAgainCount to 1 drops the image-code requirement for
	 * registering.
	 */
	@Override
	public void refreshData(Bundle bundle) {
		if (bundle != null) {
			String userName = bundle.getString("account");
			etMobile.setText(userName);
		}
		codeAgainCount = 1;
	}

	/**
	 * activity and viewPager are assigned here, before any click can use them. The SMS receiver
	 * registered here is unregistered in onDestroyView.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (PreLoginActivity) getActivity();
		viewPager = activity.findViewById(R.id.view_pager_login);
		registerIdentifyMsgReceiver();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Tapping the background or the phone row hides the keyboard, hides the clear icon and
			// moves focus to the root, which sends the mobile field a focus-lost event.
			case R.id.root_view_register:// 容器（焦点设置）
			case R.id.ll_input_phone_number:
				ViewHelper.retractKeyboard(activity);
				resetViewState();
				break;
			case R.id.iv_clear:// 清空手机号
				etMobile.setText(null);
				break;
			case R.id.btn_get_identify_code:// 获取验证码
				// Sends an analytics event for the get-code tap.
				MobclickAgent.onEvent(getContext(), "d_Get_verification_code");
				isGetVoiceCode = false;
				// Any positive count is raised, so the first tap turns 1 into 2. canRegister then
				// needs image-code text, because codeAgainCount <= 1 is no longer true.
				if (codeAgainCount > 0)
					codeAgainCount++;
				// The SMS is not requested yet. smsCodeRequestCallback calls getIdentifyCode only
				// after the server accepts the image code.
				checkImageIdentifyCode(smsCodeRequestCallback);
				break;
			case R.id.refister_phone_hby_protocol:// 服务协议（点击跳转到服务协议）
				serviceTermsActivity();
				break;
			case R.id.refister_phone_hby_privacy:// 个人隐私（点击跳转到隐私政策）
				privacyActivity();
				break;
			case R.id.register_phone_login_sure:// 注册（确定按钮）
				// Reads the checkbox itself rather than isCheckedProtocol before registering.
				if (!serviceProtocolCB.isChecked()) {// 判断protocolcb是否没有勾选
					showNeedtoSelectCB();// 显示“请选择check”
					return;
				}
				MobclickAgent.onEvent(getContext(), "d_Start_using");
				doRegister();
				break;

			case R.id.register_phone_login_imgcode_img://图片验证码显示框
				loadImagCode();
				break;
			case R.id.tv_go_voice_code:// 点击语音验证码
				// Shows the confirm dialog at once when the count is exactly 2 or a countdown is
				// running. Otherwise the image code is checked first, and voiceCodeRequestCallback
				// opens the same dialog on success.
				if (codeAgainCount == 2 || (runnable != null && runnable.enable)) {
					showVoiceCodeConfirmDialog();
				} else {
					checkImageIdentifyCode(voiceCodeRequestCallback);
				}
		}
	}

	/**
	 * Confirming raises the count, marks a voice request and calls the voice endpoint. Cancelling
	 * re-enables the voice link so the user can try again.
	 */
	private void showVoiceCodeConfirmDialog() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
		confirmDialog.setmTitleText(getString(R.string.register_voice_code_dialog_title));
		confirmDialog.setMessageText(getString(R.string.register_voice_code_dialog_msg));
		confirmDialog.setShowConfirm(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				codeAgainCount += 1;
				confirmDialog.dismiss();
				isGetVoiceCode = true;
				getVoiceCode();
			}
		});
		confirmDialog.setmCancelClickListener(new View.OnClickListener() {// 取消按钮
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				isGetVoiceCode = false;
				goVoiceCodeTv.setEnabled(true);
			}
		});
		confirmDialog.show();
	}

	/**
	 * Cancels any voice request still running and posts the trimmed mobile number. The toast shown
	 * on success includes that number.
	 */
	private void getVoiceCode() {
		final String mobile = getMobile();
		if (getVoiceCodeRequestResult != null) {
			getVoiceCodeRequestResult.cancle();
			getVoiceCodeRequestResult = null;
		}
		Map<String, String> map = new HashMap<>();
		map.put("mobile", mobile);
		getVoiceCodeRequestResult = HttpRequestProxy.getInstance().request(Object.class,
				R.string.action_get_voice_code, map, new SubRequestCallback<Object>() {
					@Override
					public void success(Object successBean) {
						Utils.showToast(String.format(getString(R.string.register_voice_code_response_tips_0), mobile));
						// stopDisableResendTimer resets tickTime to 0, so the restart counts a
						// full 60 seconds. The stop also re-enables the voice link, which is why
						// it is disabled again last.
						stopDisableResendTimer();
						updateTvRensendText(0);
						startDisableResendTimer();
						goVoiceCodeTv.setEnabled(false);
					}

					@Override
					public void serverFailure(RetrofitError error) {
						// On any failure the voice link is re-enabled and the countdown stops,
						// with the button showing the plain resend text.
						Utils.showToast(R.string.register_voice_code_response_tips_1);
						goVoiceCodeTv.setEnabled(true);
						stopDisableResendTimer();
						updateTvRensendText(0);
					}

					@Override
					public void responseError(int resultCode, String message) {
						Utils.showToast(R.string.register_voice_code_response_tips_1);
						goVoiceCodeTv.setEnabled(true);
						stopDisableResendTimer();
						updateTvRensendText(0);
					}
				}, new Boolean[]{true});
	}

	/**
	 * Handles the image-code check for the voice path. A successful check opens the voice confirm
	 * dialog. A rejected code shows an error, loads a new image and ends any countdown.
	 */
	private SubRequestCallback<SuccessBean> voiceCodeRequestCallback = new SubRequestCallback<SuccessBean>() {

		@Override
		public void success(SuccessBean successBean) {
			Utils.dismissDialog();
			if (successBean != null && successBean.isSuccess()) {
				showVoiceCodeConfirmDialog();
			} else {
				Utils.showToast(R.string.login_img_code_error);
				loadImagCode();
				stopDisableResendTimer();
				updateTvRensendText(0);
			}
		}

		@Override
		public void responseError(int resultCode, String message) {
			Utils.dismissDialog();
			loadImagCode();
			stopDisableResendTimer();
			updateTvRensendText(0);
		}

		@Override
		public void serverFailure(RetrofitError error) {
			Utils.dismissDialog();
			loadImagCode();
			stopDisableResendTimer();
			updateTvRensendText(0);
		}
	};
	/**
	 * Handles the image-code check for the SMS path. Only a success flag continues to
	 * getIdentifyCode; every other outcome loads a fresh image and resets the countdown display.
	 */
	private SubRequestCallback<SuccessBean> smsCodeRequestCallback = new SubRequestCallback<SuccessBean>() {

		@Override
		public void success(SuccessBean successBean) {
			Utils.dismissDialog();
			if (successBean != null && successBean.isSuccess()) {
				getIdentifyCode();
			} else {
				Utils.showToast(R.string.login_img_code_error);
				loadImagCode();
				stopDisableResendTimer();
				updateTvRensendText(0);
			}
		}

		@Override
		public void responseError(int resultCode, String message) {
			Utils.dismissDialog();
			loadImagCode();
			stopDisableResendTimer();
			updateTvRensendText(0);
		}

		@Override
		public void serverFailure(RetrofitError error) {
			Utils.dismissDialog();
			loadImagCode();
			stopDisableResendTimer();
			updateTvRensendText(0);
		}
	};

	/**
	 * Downloads a new image code into the app cache under a folder named after app_name_en. A
	 * timestamped file name keeps each download separate.
	 */
	public void loadImagCode(){
		File cacheFolder = new File(getActivity().getCacheDir() + File.separator + getString(R.string.app_name_en) + File.separator + "cache");
		File imgFile = null;
		// mkdirs runs only when the folder is missing.
		if(cacheFolder.exists() || cacheFolder.mkdirs()){
			imgFile = new File(cacheFolder, "code_" + System.currentTimeMillis() + ".jpg");
		}
		if(imgFile == null){
			imgFile = new File(cacheFolder, "code_" + System.currentTimeMillis() + ".jpg");
		}
		HttpRequestProxy.getInstance().download(R.string.action_get_image_code, null, imgFile, null, new SubRequestCallback<File>() {

			@Override
			public void responseError(int resultCode, String message) {
				Log.i("TAG", "resultCode: "+resultCode+", errorMessage: "+message);
				imgCode.setImageResource(R.mipmap.bg_file_download);
			}

			@Override
			public void serverFailure(RetrofitError error) {
				Log.i("TAG", "error: "+error.toString());
				imgCode.setImageResource(R.mipmap.bg_file_download);
			}

			@Override
			public void success(File imgFile) {
				Log.i("TAG", "imgFile: "+imgFile.getAbsolutePath());
				// The bitmap is decoded before the file is deleted, so the temporary image does
				// not pile up in the cache. The typed image code is cleared because it belonged to
				// the previous image.
				if (imgFile != null && imgFile.exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					imgFile.delete();
					imgCode.setImageBitmap(bitmap);
					etImgCode.setText(null);
				}
			}
		}, false);
	}

	/**
	 * Builds its own OkHttp client with the common request interceptor and body-level logging,
	 * then fetches an image through BaseApi.downloadFile.
	 */
	private void downloadFile() {
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(new CommonRequestInterceptor1())
				.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
				.build();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://api.vendor.example/")
				.client(client)
				.build();
		BaseApi os = retrofit.create(BaseApi.class);
		Call<ResponseBody> responseBodyCall = os.downloadFile();
		responseBodyCall.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					File imgFile = new File(getActivity().getCacheDir().getAbsoluteFile(), System.currentTimeMillis() + ".jpg");
					// Okio drains the response stream into a timestamped cache file. It is flushed
					// and closed before decoding so BitmapFactory reads the complete bytes.
					BufferedSink sink = Okio.buffer(Okio.sink(imgFile));
					sink.writeAll(response.body().source());
					sink.flush();
					sink.close();
					Log.i("TAG", "imgFile: "+imgFile.getAbsolutePath());
					if (imgFile != null && imgFile.exists()){
						Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						imgCode.setImageBitmap(bitmap);
						etIdentifyCode.setText(null);
					}
				} catch (IOException e) {
					// An IOException while writing shows the placeholder image, and so does a
					// network failure.
					Log.i("TAG", e.toString());
					imgCode.setImageResource(R.mipmap.bg_file_download);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.i("TAG", "onFailure: "+t.getStackTrace());
				imgCode.setImageResource(R.mipmap.bg_file_download);
			}
		});

	}

	/**
	 * 获取输入框的手机号码String
	 * 
	 * @return
	 */
	private String getMobileText() {
		// Removes spaces and hyphens from the displayed text, so "123 4567-8900" becomes
		// "12345678900". Returns null only when the field or its text is null.
		if (etMobile != null && etMobile.getText() != null)
			return etMobile.getText().toString().replaceAll(" ", "").replaceAll("\\-", "");
		return null;
	}

	/**
	 * 重置页面
	 */
	private void resetViewState() {
		// Hides the clear icon and hands focus to the root layout.
		ivClear.setVisibility(View.GONE);
		activityRootView.requestFocus();
	}

	/**
	 * 根据输入内容控制清空图标及获取验证码、注册按钮的可用状态
	 * 
	 * @param view
	 * @param hasFocus
	 */
	private void displayOperationTag(View view, boolean hasFocus) {
		// Central state check for the page, called on every edit, mobile focus change and
		// agreement toggle.
		logger.debug("tester displayOperationTag: view.id -> " + view.getId() + "; hasFocus -> " + hasFocus);
		// Only events from the mobile field clear the registered flag and the retry count, so a
		// new number gets a fresh existence check.
		if (view != null && view.getId() == R.id.et_register_input_phone_number) {
			isRegisted = false;
			retryLeftTimesCheckUserName = CHECK_USERNAME_RETRY_MAX_TIMES;
		}
		String mobileStr = getMobileText();
		String pwdStr = getTextFromEditText(etPassword);
		String identifyCodeStr = getTextFromEditText(etIdentifyCode);
		boolean mobileNotNull = false;
		// An empty number skips straight to the tail below, which disables the get-code button,
		// the voice link and the register button.
		if (StringUtils.hasLength(mobileStr)) {
			mobileNotNull = mobileStr.length() > 0;
			if (hasFocus) {
				etMobile.setSelection(etMobile.getText().length());
			}
			ivClear.setVisibility(mobileNotNull ? View.VISIBLE : View.GONE);
			if (mobileNotNull && StringUtils.checkMobile(mobileStr)) {
				// Get-code is allowed only for a number not known to be registered and while no
				// countdown is running.
				btnGetIdentifyCode.setEnabled(!isRegisted && (runnable == null || !runnable.enable));
				// For example, the password "abc12" is trimmed to 5 characters and fails the >= 6
				// rule. After the first code request, the image-code field must also be non-empty.
				boolean canRegister = isCheckedProtocol && StringUtils.hasLength(pwdStr) && pwdStr.length() >=6 && StringUtils.hasLength(identifyCodeStr) &&
						(codeAgainCount <=1 || StringUtils.hasLength(getTextFromEditText(etImgCode)));
				registerSureBtn.setEnabled(canRegister);
				// Because the text watchers pass hasFocus true, each edit that leaves a valid
				// number on this page starts a new existence check.
				if (view != null && view.getId() == R.id.et_register_input_phone_number && hasFocus && ((LoginViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()) instanceof RegisterFragment) {
					registCheckUsername();
				}
				// Returning here keeps the states just set. A number that fails checkMobile falls
				// through and everything is disabled.
				return;
			}
		}
		btnGetIdentifyCode.setEnabled(false);
		goVoiceCodeTv.setEnabled(false);
		registerSureBtn.setEnabled(false);
	}

	/**
	 * 获取输入框的字符串
	 * 
	 * @param editText
	 * @return
	 */
	private String getTextFromEditText(EditText editText) {
		// Returns the trimmed text, or null when no view is given.
		if (editText != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(editText.getText().toString());
			return sb.toString().trim();
		}
		return null;
	}


	/**
	 * 检测图片验证码是否正确
	 */
	private void checkImageIdentifyCode(SubRequestCallback<SuccessBean> requestCallback) {
		// Only a code of exactly four characters is sent. Empty input gets a "missing" toast and
		// any other length gets an "error" toast, and no request is made in either case.
		final String imageVCode = etImgCode.getText().toString();
		if (StringUtils.hasLength(imageVCode) && imageVCode.length() == 4) {
			Utils.showDialog(activity);
			// A check still running is cancelled. The callback passed in decides whether an SMS
			// request or the voice dialog follows.
			if (imageIdentifyCodeRequestResult != null) {
				imageIdentifyCodeRequestResult.cancle();
				imageIdentifyCodeRequestResult = null;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("vCode", imageVCode);
			imageIdentifyCodeRequestResult = HttpRequestProxy.getInstance().request(SuccessBean.class,
					R.string.action_check_image_code, map, requestCallback, true);
		} else if(!StringUtils.hasLength(imageVCode)){
			Utils.showToast(R.string.register_phone_image_code_null);
		}else{
			Utils.showToast(R.string.register_phone_image_code_error);
		}
	}

	/**
	 * 获取验证码
	 */
	private void getIdentifyCode() {
		// The countdown starts before the mobile number is read and before the request is sent, so
		// the button is disabled immediately.
		startDisableResendTimer();
		final String mobileStr = getMobileText();
		if (StringUtils.hasLength(mobileStr)) {
			Utils.showDialog(activity);
			// The previous handle is cancelled and then replaced by the new request.
			if (identifyCodeRequestResult != null)
				identifyCodeRequestResult.cancle();
			Map<String, String> map = new HashMap<String, String>();
			map.put("userCode", mobileStr);
			identifyCodeRequestResult = HttpRequestProxy.getInstance().request(//
					new TypeToken<Result<String>>() {
					}.getType(),//
					R.string.action_get_code, map, new SubRequestCallback<String>() {

						@Override
						public void success(String codeMap) {
							// On success only the progress dialog closes, so the countdown keeps
							// running until it ends or is stopped.
							try {
								Utils.dismissDialog();
							} catch (Exception e) {
								logger.error(Utils.getStackTrace(e));
							}
						}

						@Override
						public void responseError(int errorCode, String errorMsg) {
							// A failed send loads a fresh image code, because the old one has
							// already been used, and ends the countdown.
							Utils.dismissDialog();
							loadImagCode();
							stopDisableResendTimer();
							updateTvRensendText(0);
						}

						@Override
						public void serverFailure(RetrofitError error) {
							Utils.dismissDialog();
							loadImagCode();
							stopDisableResendTimer();
							updateTvRensendText(0);
						}
					}, true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (checkRequestResult != null) {
			checkRequestResult.cancle();
			checkRequestResult = null;
		}
		if (identifyCodeRequestResult != null) {
			identifyCodeRequestResult.cancle();
		}
		if (imageIdentifyCodeRequestResult != null) {
			imageIdentifyCodeRequestResult.cancle();
		}
		if (registerRequestResult != null) {
			registerRequestResult.cancle();
		}
		if(getVoiceCodeRequestResult != null){
			getVoiceCodeRequestResult.cancle();
		}
	}

	/**
	 * @param
	 */
	private void forwardLogin(String userName) {
		// Restarts PreLoginActivity in operation 1 with the cleaned number under "userName", then
		// finishes the current activity.
		Bundle bundle = new Bundle();
		bundle.putString("userName", getMobileText());

		Intent intent = new Intent(activity, PreLoginActivity.class);
		intent.putExtra("operation", 1);// 返回登录界面
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		startActivity(intent);
		activity.finish();
	}

	/**
	 * 显示协议条款；
	 */
	private void serviceTermsActivity() {
		Intent termsIntent = new Intent(activity, ServiceTermsActivity.class);
		startActivity(termsIntent);
	}

	private void privacyActivity() {
		Intent intent = new Intent(activity, PrivatePolicyActivity.class);
		startActivity(intent);
	}

	/**
	 * 校验用户名是否已经存在
	 */
	private void registCheckUsername() {
		// Cancels an existence check still running before posting the current number as
		// "username".
		if (checkRequestResult != null) {
			checkRequestResult.cancle();
			checkRequestResult = null;
		}
		Utils.showDialog(activity);
		final String mobileStr = getMobile();
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", mobileStr);
		checkRequestResult = HttpRequestProxy.getInstance().request(//
				new TypeToken<Result<String>>() {
				}.getType(), R.string.action_registCheckUsername, map, new SubRequestCallback<String>() {

					@Override
					public void success(String data) {
						Utils.dismissDialog();
						// A successful check restores the retry count and sets codeAgainCount to
						// 1, so the image code is not needed again until the next get-code tap.
						retryLeftTimesCheckUserName = CHECK_USERNAME_RETRY_MAX_TIMES;
						codeAgainCount = 1;
						// A data value of "0" marks the number as registered and disables both
						// code actions. Any other value clears the flag and enables get-code.
						if (StringUtils.hasLength(data) && "0".equals(data)) {
							isRegisted = true;
							btnGetIdentifyCode.setEnabled(false);
							goVoiceCodeTv.setEnabled(false);
						} else {
							isRegisted = false;
							btnGetIdentifyCode.setEnabled(true);
						}
						refreshTipsLoginView();
					}

					// On failure only the progress dialog closes, and isRegisted keeps its
					// previous value.
					@Override
					public void responseError(int errorCode, String errorMsg) {
						Utils.dismissDialog();
					}

					@Override
					public void serverFailure(RetrofitError error) {
						Utils.dismissDialog();
					}
				}, true);
	}

	/**
	 * 显示获取验证码剩余时间
	 * 
	 * @param second
	 */
	private void updateTvRensendText(long second) {
		// getResources needs an attached fragment, so late callbacks and ticks after detaching are
		// ignored.
		if (!isAdded())
			return;
		StringBuilder str = new StringBuilder(getString(R.string.resend));
		int color = getResources().getColor(R.color.blue_highlight);
		// A positive value appends the seconds in grey, for example "45s". Zero leaves the bare
		// resend label in the highlight colour.
		if (second > 0) {
			str.append(second);
			str.append("s");
			color = getResources().getColor(R.color.list_item_two);
			logger.debug("updateTvRensendText: codeAgainCount -> " + codeAgainCount + "; isGetVoiceCode -> "
					+ isGetVoiceCode);
		}
		btnGetIdentifyCode.setTextColor(color);
		btnGetIdentifyCode.setText(str);
	}

	/**
	 * 启动验证码60s倒计时显示
	 */
	private void startDisableResendTimer() {
		// The handler is created on the calling thread, which here is the main thread.
		if (handler == null) {
			handler = new Handler();
		}
		if (runnable == null) {
			runnable = new ResendTimerRunnable();
		} else {
			// Removing pending posts of the reused runnable stops two tick chains from running at
			// once and counting down at double speed.
			handler.removeCallbacks(runnable);
		}
		runnable.enable = true;
		btnGetIdentifyCode.setEnabled(false);
		// Posting with zero delay makes the first tick run at once and show 60s.
		handler.postDelayed(runnable, 0);
	}

	/**
	 * 停止倒计时，恢复获取验证码按钮
	 */
	private void stopDisableResendTimer() {
		// Does nothing until startDisableResendTimer has created both the handler and the
		// runnable.
		if (handler != null && runnable != null) {
			tickTime = 0;
			runnable.enable = false;
			btnGetIdentifyCode.setEnabled(true);
			goVoiceCodeTv.setEnabled(true);
			btnGetIdentifyCode.setText(R.string.register_get_identify_code);
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * Passes the real focus state, so losing focus re-evaluates the buttons without starting a
	 * username check.
	 */
	private final class ExOnFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Sends an analytics event when the mobile field's focus changes.
			MobclickAgent.onEvent(getContext(), "d_Mobile_phone_input_box");
			displayOperationTag(view, hasFocus);
		}
	}

	/**
	 * Called by the SMS receiver. Setting the text fires the watcher, which may enable the
	 * register button.
	 */
	@Override
	public void onReceiveCode(String code) {
		if (etIdentifyCode != null) {
			etIdentifyCode.setText(code);
		}
	}

	/**
	 * Every change is reported with hasFocus true, whichever field it comes from.
	 */
	private final class ExTextWatcher implements TextWatcher {
		private View view;

		public ExTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Sends an analytics event for the edit.
			MobclickAgent.onEvent(getContext(), "d_Enter_the_password_box");
			displayOperationTag(view, true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Its afterTextChanged replaces the parent's and only re-evaluates the button states for the
	 * mobile field.
	 */
	private final class ExNameTextWatcher extends PhoneNumberTextWatcher {

		private View view;

		public ExNameTextWatcher(EditText editText) {
			super(editText);
			this.view = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			displayOperationTag(view, true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

	}

	/**
	 * 获取手机号码
	 * 
	 * @return
	 */
	private String getMobile() {
		// Same as getMobileText, with spaces and hyphens removed.
		return getMobileText();
	}

	/**
	 * 执行注册任务
	 */
	private void doRegister() {
		// Nothing is sent when the mobile field is empty.
		final String mobile = getMobile();
		if (StringUtils.hasLength(mobile)) {
			Utils.showDialog(activity);
			// The code and password are sent trimmed, with "comeFrom" set to "APP".
			final String authCode = etIdentifyCode.getText().toString().trim();
			final String password = etPassword.getText().toString().trim();
			if (registerRequestResult != null)
				registerRequestResult.cancle();
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", mobile);
			map.put("authCode", authCode);
			map.put("password", password);
			map.put("comeFrom", "APP");
			registerRequestResult = HttpRequestProxy.getInstance().request(// ;
					new TypeToken<Result<String>>() {
					}.getType(), R.string.action_register, map, new SubRequestCallback<String>() {

						@Override
						public void success(String userId) {
							// 将登陆成功信息保存到缓存
							try {
								Utils.dismissDialog();
								// The returned id is parsed with Long.valueOf. Text that is not a
								// number throws, and the catch below logs it without navigating.
								if (userId != null) {
									Login login = new Login();
									login.setUserId(Long.valueOf(userId));
									login.setUserName(mobile);
									login.setPassword(password);
									// Saves the login both as an object and as JSON under
									// "LOGIN_INFO", then moves on to the next step.
									PrefercesService mPreferces = MainApplication.getInstance().getPreferces();
									mPreferces.setLogin(login);
									mPreferces.put("LOGIN_INFO", new Gson().toJson(login));
									forwardSubmit(login);
								}
							} catch (Exception e) {
								logger.error(Utils.getStackTrace(e));
							}

						}

						@Override
						public void responseError(int errorCode, String errorMsg) {
							// On failure only the progress dialog closes, and the form keeps its
							// values.
							Utils.dismissDialog();
						}

						@Override
						public void serverFailure(RetrofitError error) {
							Utils.dismissDialog();
						}
					}, true);
		}

	}

	@Override
	public void onDestroyView() {
		// Stops the countdown and unregisters the SMS receiver. Clearing the mobile text fires the
		// watcher, which disables the buttons.
		super.onDestroyView();
		stopDisableResendTimer();
		unRegisterReceiver();
		isRegisted = false;
		etMobile.setText(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 注册成功，跳转至填写公司信息界面
	 * 
	 * @param login
	 */
	private void forwardSubmit(Login login) {
		// Opens RegisterSubmitActivity with FLAG_ACTIVITY_CLEAR_TOP and no extras.
		Intent intent = new Intent(activity, RegisterSubmitActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Runs once per second while enable is true. A tickTime of 0 shows 60s, 1000 shows 59s, and
	 * 59000 shows 1s; at 60000 it resets the label and stops.
	 */
	final class ResendTimerRunnable implements Runnable {
		private boolean enable;

		@Override
		public void run() {
			if (enable) {
				if (tickTime == 60000) {
					// A count of 0 is raised back to 1 when the countdown ends.
					if (codeAgainCount == 0)
						codeAgainCount += 1;
					updateTvRensendText(0);
					stopDisableResendTimer();
					return;
				} else {
					// runOnUiThread runs at once on the main thread, so the label reads tickTime
					// before the increment below.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateTvRensendText(60 - (tickTime / 1000));
						}
					});
				}
				tickTime += 1000;
				handler.postDelayed(this, 1000);
			}

		}
	}

	/**
	 * 注册短信验证码
	 */
	private void registerIdentifyMsgReceiver() {

		// Reuses one receiver instance across registrations.
		if (identifyMsgReceiver == null) {
			identifyMsgReceiver = new SMSReceiver(this);
		}
		// Listens for the system SMS_RECEIVED broadcast so the code can be filled in
		// automatically.
		activity.registerReceiver(identifyMsgReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	/**
	 * 取消注册短信验证码
	 */
	private void unRegisterReceiver() {

		// Unregistering needs the receiver that onActivityCreated registered, and this runs from
		// onDestroyView.
		if (identifyMsgReceiver != null) {
			activity.unregisterReceiver(identifyMsgReceiver);
		}
	}
}
