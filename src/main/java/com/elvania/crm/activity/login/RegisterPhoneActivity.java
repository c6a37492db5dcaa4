/*
 * Drives phone-number sign-up: the user picks an area code, enters a number, gets an SMS or voice
 * code, sets a password and submits. Every edit runs through displayOperationTag, which enables or
 * disables the buttons and, when the phone field changes, asks the server whether the number is
 * already registered. A shared counter, codeAgainCount, grows with each code request; from the
 * second one on, an image captcha is shown and must be checked before another code is sent. A
 * Handler-driven runnable counts down 60 seconds on the get-code button, and an SMS receiver fills
 * in the code when a message arrives. Each network call is kept in a RequestResult field so a
 * newer call can cancel an older one and onDestroy can cancel all of them.
 */
package com.elvania.crm.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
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
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.AreaAdapter;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.PhoneAreaCode;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.SuccessBean;
import com.elvania.crm.listener.receiver.SMSReceiver;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.PhoneNumberTextWatcher;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.login.AreaListDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

@SuppressLint("NewApi")
public class RegisterPhoneActivity extends CommonActivity implements View.OnClickListener,AdapterView.OnItemClickListener, SMSReceiver.OnReceiverIdentifyCodeListener{
	private LinearLayout activityRootView;
	private EditText etMobile;
	private TextView tvAreaName;
	private TextView tvAreaCode;
	private ImageView ivClear;
	private Button btnGetIdentifyCode;
	private EditText etPassword;
	private EditText etImgCode;
	private EditText etIdentifyCode;
	private CheckBox registerCB;
	/**
	 * handler and runnable drive the resend countdown; both stay null until the first
	 * startDisableResendTimer, and stopDisableResendTimer does nothing before then.
	 */
	private Handler handler;
	private ResendTimerRunnable runnable;
	/**
	 * Index into the filtered area list of the last choice; it starts at 0, so picking the first
	 * entry changes nothing.
	 */
	private int areaCodePoistion = 0;
	private Button registerSureBtn;
	private TextView tipsLoginTv;
	private LinearLayout tipsLayout;
	/**
	 * Set from the username check; while true the login tip is shown, the image-code row is hidden
	 * and the get-code button stays disabled.
	 */
	private boolean isRegisted = false;
	private ImageView imgCode;
	private TextView protocolTv;
	private TextView privacyTv;
	/**
	 * Counts code requests and decides when the image captcha is needed: 0 means no full countdown
	 * has finished yet, 1 means the next request needs a captcha image, and 2 or more means the
	 * typed captcha must be verified first.
	 */
	private int codeAgainCount = 0;
	private RequestResult<String> checkRequestResult;
	private RequestResult<String> identifyCodeRequestResult;
	private RequestResult<SuccessBean> imageIdentifyCodeRequestResult;
	private RequestResult<String> registerRequestResult;
	private RequestResult<Object> getVoiceCodeRequestResult;
	public static final int CHECK_USERNAME_RETRY_MAX_TIMES = 3;
	private AreaListDialogFragment dialogArea;
	private SMSReceiver identifyMsgReceiver;
	private LinearLayout areaLayout;
	/**
	 * Retries left for the registration check after a failure; reset to the maximum on success and
	 * on each phone edit.
	 */
	private int retryLeftTimesCheckUserName = CHECK_USERNAME_RETRY_MAX_TIMES;
	private View imgCodeLayout;
	private LinearLayout voiceCodeLayout;
	private TextView goVoiceCodeTv;
	private View marginTopImageIdentityCode;
	private View marginTopIdentityCode;
	private boolean isGetVoiceCode = false;//设置是否可以获取语音验证码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.register_title);
		// Registered here and unregistered in onDestroy, so incoming SMS codes can reach
		// onReceiveCode for the whole life of the screen.
		registerIdentifyMsgReceiver();//注册短信接收器
	}

	@Override
	protected void findView() {
		super.findView();
		activityRootView = (LinearLayout) findViewById(R.id.ll_root_view);
		areaLayout = (LinearLayout) findViewById(R.id.area_ll);
		tvAreaName = (TextView) findViewById(R.id.iv_register_area_name);
		tvAreaCode = (TextView) findViewById(R.id.iv_register_area_code);
		etMobile =  (EditText) findViewById(R.id.et_register_input_phone_number);
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		tipsLayout = (LinearLayout) findViewById(R.id.tips_ll);
		tipsLoginTv = (TextView) findViewById(R.id.register_phone_login_tip_tv);
		btnGetIdentifyCode = (Button) findViewById(R.id.btn_get_identify_code);
		registerCB = (CheckBox) findViewById(R.id.register_phone_login_show_password);
		etPassword = (EditText) findViewById(R.id.register_phone_login_password);
		marginTopImageIdentityCode = findViewById(R.id.register_phone_login_image_identify_code_margin_top);
		etImgCode = (EditText) findViewById(R.id.register_phone_login_imgcode_ed);
		etIdentifyCode = (EditText) findViewById(R.id.register_phone_login_identify_code_ed);
		marginTopIdentityCode = findViewById(R.id.register_phone_login_identify_code_margin_top);
		imgCode = (ImageView) findViewById(R.id.register_phone_login_imgcode_img);
		imgCodeLayout = findViewById(R.id.register_phone_login_imgcode_layout);
		registerSureBtn = (Button) findViewById(R.id.register_phone_login_sure);
		voiceCodeLayout = (LinearLayout) findViewById(R.id.ll_voice_code);
		goVoiceCodeTv = (TextView) findViewById(R.id.tv_go_voice_code);
		protocolTv = (TextView) findViewById(R.id.refister_phone_hby_protocol);
		privacyTv = (TextView) findViewById(R.id.refister_phone_hby_privacy);
		privacyTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				serviceTermsPrivacy();
			}
		});
	}
	/**
	 * The image-captcha row and its spacer appear only for an unregistered number after the second
	 * code request.
	 */
	private void refreshTipsLoginView(){
		tipsLayout.setVisibility(isRegisted ? View.VISIBLE : View.GONE);
		marginTopImageIdentityCode.setVisibility(!isRegisted && codeAgainCount > 1 ? View.VISIBLE : View.GONE);
		imgCodeLayout.setVisibility(!isRegisted && codeAgainCount > 1 ? View.VISIBLE : View.GONE);
		marginTopIdentityCode.setVisibility(isRegisted ? View.GONE : View.VISIBLE);
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		
		activityRootView.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		
		etMobile.addTextChangedListener(new ExNameTextWatcher(etMobile));
		etMobile.setOnFocusChangeListener(new ExOnFocusChangeListener());
		// All three watchers pass etPassword as their source, so editing the captcha, code or
		// password does not reset isRegisted, stop the timer or re-run the registration check;
		// only phone edits do.
		etImgCode.addTextChangedListener(new ExTextWatcher(etPassword));
		etIdentifyCode.addTextChangedListener(new ExTextWatcher(etPassword));
		etPassword.addTextChangedListener(new ExTextWatcher(etPassword));

		ivClear.setOnClickListener(this);
		btnGetIdentifyCode.setOnClickListener(this);
		registerSureBtn.setOnClickListener(this);
		tipsLoginTv.setOnClickListener(this);
		registerCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 密码不可见
				if (!isChecked) {
					etPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				} else {// 密码可见
					etPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				}
				// Moves the cursor to the end of the password after switching between hidden and
				// shown text.
				etPassword.setSelection(etPassword.getText().length());
			}
		});
		protocolTv.setOnClickListener(this);
		privacyTv.setOnClickListener(this);
		imgCode.setOnClickListener(this);
		goVoiceCodeTv.setOnClickListener(this);
	}
	
	/**
	 * 处理左按钮单击事件
	 */
	@Override
	protected void onTvLeftClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_root_view:
			// Tapping the background hides the keyboard and the clear icon and takes focus off the
			// inputs.
			ViewHelper.retractKeyboard(this);
			resetViewState();
			break;
			
		case R.id.area_ll:
			List<PhoneAreaCode> areaCodes = new ArrayList<PhoneAreaCode>();
			String[] nameStringArray = getResources().getStringArray(R.array.area_name);
			String[] codeStringArray = getResources().getStringArray(R.array.area_code);
			
			// Walks the name and code arrays in step, so the code array needs at least as many
			// entries as the name array; entries with an empty code are left out of the list.
			for (int i = 0; i < nameStringArray.length; i++) {
				if (!TextUtils.isEmpty(codeStringArray[i])) {
					areaCodes.add(new PhoneAreaCode(nameStringArray[i], codeStringArray[i]));
				}
			}
			
			dialogArea = new AreaListDialogFragment();
			dialogArea.setAdapter(new AreaAdapter(areaCodes, R.layout.area_code_list_item));
			dialogArea.setOnItemClickListener(this);
			dialogArea.show(getFragmentManager(), "registerAreaDialog");
			break;
		case R.id.iv_clear:
			etMobile.setText(null);
			break;
		case R.id.register_phone_login_imgcode_img:
			loadImagCode();
			break;
		case R.id.btn_get_identify_code:
			// Trace: the first tap sends an SMS code with the counter still at 0. After a full
			// countdown the timer sets it to 1, so the next tap makes it 2 and only loads a
			// captcha image. Tap three verifies the typed captcha and sends the code only if that
			// check passes.
			isGetVoiceCode = false;
			if(codeAgainCount > 0){
				codeAgainCount++;
			}
			if(codeAgainCount > 1){
				if(codeAgainCount == 2){
					loadImagCode();
				}else{
					checkImageIdentifyCode(smsCodeRequestCallback);
				}
			}else{
				getIdentifyCode();
			}
			break;
		case R.id.register_phone_login_sure:
			doRegister();
			break;
		case R.id.register_phone_login_tip_tv:
			forwardLogin(tvAreaCode.getText().toString(), getMobileText());
			break;
		case R.id.refister_phone_hby_protocol:
			serviceTermsActivity();
			break;
		case R.id.refister_phone_hby_privacy:
			serviceTermsPrivacy();
			break;
		case R.id.tv_go_voice_code:
			// Same captcha steps as the SMS button. When the counter is 0, the confirm dialog
			// opens directly, and confirming it raises the counter to 1.
			if(codeAgainCount > 0){
				codeAgainCount++;
				if(codeAgainCount == 2){
					loadImagCode();
				}else{
					checkImageIdentifyCode(voiceCodeRequestCallback);
				}
			}else{
				showVoiceCodeConfirmDialog();
			}
			break;
		default:
			break;
		}
	}
	
	private void serviceTermsPrivacy(){
		startActivity(new Intent(this, PrivatePolicyActivity.class));
	}
	
	private void showVoiceCodeConfirmDialog(){
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setmTitleText(getString(R.string.register_voice_code_dialog_title));
		confirmDialog.setMessageText(getString(R.string.register_voice_code_dialog_msg));
		confirmDialog.setShowConfirm(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming counts as a code request, so after a captcha check the counter moves
				// one more step.
				codeAgainCount++;
				confirmDialog.dismiss();
				isGetVoiceCode = true;
				getVoiceCode();
			}
		});
		confirmDialog.setmCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				isGetVoiceCode = false;
				goVoiceCodeTv.setEnabled(true);
			}
		});
		confirmDialog.show();
	}
	private void getVoiceCode(){
		// Sends the full number, built the same way as for registration, and cancels any voice
		// request still running.
		final String mobile = getMobile();
		
		if(getVoiceCodeRequestResult != null){
			getVoiceCodeRequestResult.cancle();
			getVoiceCodeRequestResult = null;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		getVoiceCodeRequestResult = HttpRequestProxy.getInstance().request(Object.class, R.string.action_get_voice_code, params,
				new SubRequestCallback<Object>()  {
					public void success(Object response) {
						Utils.showToast(String.format(getString(R.string.register_voice_code_response_tips_0),mobile));
						// Stopping first sets tickTime to zero, so the restart below counts down a
						// full 60 seconds.
						stopDisableResendTimer();
						updateTvRensendText(0);
						startDisableResendTimer();
						goVoiceCodeTv.setEnabled(false);
					}

					@Override
					public void responseError(int code, String message) {
						// On failure the voice link is enabled again and the button goes back to
						// its idle text, so the user can retry.
						Utils.showToast(R.string.register_voice_code_response_tips_1);
						goVoiceCodeTv.setEnabled(true);
						stopDisableResendTimer();
						updateTvRensendText(0);
					}

					@Override
					public void serverFailure(RetrofitError error) {
						Utils.showToast(R.string.register_voice_code_response_tips_1);
						goVoiceCodeTv.setEnabled(true);
						stopDisableResendTimer();
						updateTvRensendText(0);
					}
				},true);
	}
	
	private void loadImagCode(){
		refreshTipsLoginView();
		// The captcha image is downloaded to a timestamped file in a cache folder under external
		// storage, and the folder is created if it is missing.
		File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name_en) + "/cache");
		boolean isCreateSuccess = false;
		File cacheFile = null;
		if(!file.exists()){
			isCreateSuccess = file.mkdirs();
			
			if(isCreateSuccess){
				cacheFile = new File(file, "code_" + System.currentTimeMillis() + ".jpg");
			}
		}
		if(cacheFile == null){
			cacheFile = new File(file, "code_" + System.currentTimeMillis() + ".jpg");
		}
		
		HttpRequestProxy.getInstance().download(R.string.action_get_image_code, null, cacheFile, null, new SubRequestCallback<File>() {

			@Override
			public void success(File result) {
				if(result != null && result.exists()){
					// The bitmap is decoded into memory before the file is deleted, so the image
					// stays visible; any failure shows a placeholder instead.
					Bitmap bm = BitmapFactory.decodeFile(result.getAbsolutePath());
					result.delete();
					imgCode.setImageBitmap(bm);
				}
			}

			@Override
			public void responseError(int code, String message) {
				imgCode.setImageResource(R.mipmap.bg_file_download);
			}

			@Override
			public void serverFailure(RetrofitError error) {
				imgCode.setImageResource(R.mipmap.bg_file_download);
			}
		}, false);
	}
	
	/**
	 * 获取mobile
	 * @return
	 */
	private String getMobileText(){
		if(etMobile == null){ return null; }
		Editable editable = etMobile.getText();
		if(editable != null){
			// Removes the spaces and hyphens that the phone formatter may add, e.g. "138
			// 0013-8000" becomes "13800138000".
			return editable.toString().replaceAll(" ", "").replaceAll("\\-", "");
		}
		return null;
	}

	private void resetViewState(){
		ivClear.setVisibility(View.GONE);
		activityRootView.requestFocus();
	}
	
	/**
	 * Central state update after any edit or area change. A phone change resets the check retries.
	 * Any change other than the password resets the registered flag and stops the countdown. A
	 * valid number then recomputes the button states and returns early; an empty or invalid one
	 * falls through and disables all three action buttons.
	 */
	private void displayOperationTag(View view, boolean emphasis){
		if(view != null && view.getId() == R.id.et_register_input_phone_number ){
			retryLeftTimesCheckUserName = CHECK_USERNAME_RETRY_MAX_TIMES;
		}
		
		if(view != etPassword){
			isRegisted = false;
			stopDisableResendTimer();
		}
		
		String mobile = getMobileText();
		String password = getTextFromEditText(etPassword);
		String identifyCode = getTextFromEditText(etIdentifyCode);
		
		boolean hasText = false;
		boolean hasMobile = false;
		
		if(StringUtils.hasLength(mobile)){
			//用户名
			if(mobile.length() > 0){ hasMobile = true; }

			if(emphasis){
				etMobile.setSelection(etMobile.getText().length());
			}
			
			ivClear.setVisibility(hasMobile ? View.VISIBLE : View.GONE);
			if(hasMobile && StringUtils.checkMobile(tvAreaCode.getText().toString(), mobile)){
				// Get-code is enabled only for an unregistered number with no countdown running.
				btnGetIdentifyCode.setEnabled(!isRegisted && (runnable == null || !runnable.enable));
				// Submit needs a password and an SMS code, plus a typed captcha once the counter
				// is above 1.
				hasText = StringUtils.hasLength(password) && StringUtils.hasLength(identifyCode) && (codeAgainCount > 1 ? StringUtils.hasLength(getTextFromEditText(etImgCode)) : true);
				registerSureBtn.setEnabled(hasText);
				// 手机号变化时检测是否已注册
				if(view != null && view.getId() == R.id.et_register_input_phone_number ){
					registCheckUsername();
				}
				return;
			}
		}
		
		refreshTipsLoginView();
		btnGetIdentifyCode.setEnabled(false);
		goVoiceCodeTv.setEnabled(false);
		registerSureBtn.setEnabled(false);
	}
	
	/**
	 * 获取控件值
	 * @param editText
	 * @return
	 */
	private String getTextFromEditText(EditText editText){
		if(editText != null){
			// Returns the text trimmed, and null only when the field itself is null.
			return new StringBuffer().append(editText.getText().toString()).toString().trim();
		}
		return null;
	}
	
	private void checkImageIdentifyCode(SubRequestCallback<SuccessBean> callback){
		// Does nothing until the captcha step has started. The typed captcha must be exactly 4
		// characters; otherwise a toast tells the user whether it is empty or wrong.
		if(codeAgainCount <= 1){ return; }
		String imgCode = etImgCode.getText().toString();
		if(StringUtils.hasLength(imgCode) && imgCode.length() == 4){
			showDialog();
			
			if(imageIdentifyCodeRequestResult != null){
				imageIdentifyCodeRequestResult.cancle();
				imageIdentifyCodeRequestResult = null;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("vCode", imgCode);
			imageIdentifyCodeRequestResult = HttpRequestProxy.getInstance().request(SuccessBean.class, R.string.action_check_image_code, params,callback, true);
		}else if(!StringUtils.hasLength(imgCode)){
			Utils.showToast(R.string.register_phone_image_code_null);
		}else{
			Utils.showToast(R.string.register_phone_image_code_error);
		}
	}
	
	/**
	 * Runs after the captcha check on the voice path. A pass opens the voice confirm dialog. Any
	 * error loads a new captcha image and resets the countdown, since the old image may no longer
	 * be valid.
	 */
	private SubRequestCallback<SuccessBean> voiceCodeRequestCallback = new SubRequestCallback<SuccessBean>() {
		
		@Override
		public void success(SuccessBean result) {
			dismissDialog();
			if(result != null && result.isSuccess()){
				showVoiceCodeConfirmDialog();
			}else{
				stopDisableResendTimer();
				updateTvRensendText(0);
			}
		}
		
		@Override
		public void responseError(int code, String message) {
			dismissDialog();
			loadImagCode();
			stopDisableResendTimer();
			updateTvRensendText(0);
		}
		
		@Override
		public void serverFailure(RetrofitError error) {
			dismissDialog();
			loadImagCode();
			stopDisableResendTimer();
			updateTvRensendText(0);
		}
	};
	
	/**
	 * Same as the voice callback, but a pass sends the SMS code.
	 */
	private SubRequestCallback<SuccessBean> smsCodeRequestCallback = new SubRequestCallback<SuccessBean>() {
		
		@Override
		public void success(SuccessBean result) {
			dismissDialog();
			if(result != null && result.isSuccess()){
				getIdentifyCode();
			}else{
				stopDisableResendTimer();
				updateTvRensendText(0);
			}
		}
		
		@Override
		public void responseError(int code, String message) {
			dismissDialog();
			loadImagCode();
			stopDisableResendTimer();
			updateTvRensendText(0);
		}
		
		@Override
		public void serverFailure(RetrofitError error) {
			dismissDialog();
			loadImagCode();
			stopDisableResendTimer();
			updateTvRensendText(0);
		}
	};
	
	/**
	 * 获取验证码
	 */
	private void getIdentifyCode(){
		// The countdown starts before the request; any failure below stops it and shows the idle
		// button text again.
		startDisableResendTimer();
		// Mainland numbers ("+86") are sent as bare digits. Other areas put the selected entry's
		// real code, stored as the view tag, in front of the digits.
		String mobile = tvAreaCode.getText().toString().equals("+86") ? getMobileText() : (((String)tvAreaCode.getTag()).concat(getMobileText()));
		if(StringUtils.hasLength(mobile)){
			showDialog();
			if(identifyCodeRequestResult != null){
				identifyCodeRequestResult.cancle();
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userCode", mobile);
			identifyCodeRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<String>>() {
			}.getType(), R.string.action_get_code, params, new SubRequestCallback<String>() {
				@Override
				public void success(String result) {
					try{
						dismissDialog();
					}catch (Exception e) {
						logger.error(Utils.getStackTrace(e));
					}
				}

				@Override
				public void responseError(int code, String message) {
					dismissDialog();
					loadImagCode();
					stopDisableResendTimer();
					updateTvRensendText(0);
				}

				@Override
				public void serverFailure(RetrofitError error) {
					dismissDialog();
					loadImagCode();
					stopDisableResendTimer();
					updateTvRensendText(0);
				}
			}, true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the SMS-code request is cancelled when the screen leaves view; the others run on
		// until onDestroy.
		if(identifyCodeRequestResult != null){
			identifyCodeRequestResult.cancle();
		}
	}
	
	/**
	 * 转到登录页
	 */
	private void forwardLogin(String mobileCode, String mobile){
		StringBuffer buffer = new StringBuffer();
		// Uses the displayed area code as prefix, e.g. "+86" and "13800138000" give
		// "+8613800138000" as the login user name.
		buffer.append(mobileCode).append(mobile);
		
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("userName", buffer.toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		MainApplication.getInstance().addActivity(this);
		startActivity(intent);
	}
	
	private void serviceTermsActivity(){
		startActivity(new Intent(this, ServiceTermsActivity2.class));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialogArea.dismiss();
		// Re-selecting the current area is ignored. A new area clears the typed SMS code and
		// disables both code buttons until displayOperationTag checks the number against the new
		// area.
		if(areaCodePoistion != position){
			areaCodePoistion = position;
			btnGetIdentifyCode.setEnabled(false);
			goVoiceCodeTv.setEnabled(false);
			etIdentifyCode.setText("");
			tvAreaName.setText(dialogArea.getAdapter().getItem(position).getName());
			tvAreaCode.setText(dialogArea.getAdapter().getItem(position).getCode());
			// The tag holds the real code that getMobile puts in front of numbers outside "+86".
			tvAreaCode.setTag(dialogArea.getAdapter().getItem(position).getRealCode());
						
			displayOperationTag(parent,true);
		}
	}
	
	/**
	 * Any earlier check is cancelled before a new one starts, so the latest phone text decides the
	 * outcome.
	 */
	private void registCheckUsername() {
		
		if(checkRequestResult != null){
			checkRequestResult.cancle();
			checkRequestResult = null;
		}
		
		Utils.showDialog(this);
		final String mobile = getMobile();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", mobile);
		checkRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<String>>() {
		}.getType(), R.string.action_registCheckUsername, params, new SubRequestCallback<String>()  {
					public void success(String result) {
						Utils.dismissDialog();
						retryLeftTimesCheckUserName = CHECK_USERNAME_RETRY_MAX_TIMES;
						// The server answers "0" for a number that is already registered; any
						// other value marks it as free.
						if (StringUtils.hasLength(result) && "0".equals(result)) {
							isRegisted = true;
							btnGetIdentifyCode.setEnabled(false);
							goVoiceCodeTv.setEnabled(false);
						} else {
							isRegisted = false;
							btnGetIdentifyCode.setEnabled(true);
						}
						refreshTipsLoginView();
					}

					@Override
					public void responseError(int code, String message) {
						Utils.dismissDialog();
						// On failure the check repeats itself while retries remain, so with the
						// maximum of 3 it can run up to four times before giving up silently.
						if(retryLeftTimesCheckUserName > 0){
							retryLeftTimesCheckUserName--;
							registCheckUsername();
						}
					}

					@Override
					public void serverFailure(RetrofitError error) {
						Utils.dismissDialog();
						if(retryLeftTimesCheckUserName > 0){
							retryLeftTimesCheckUserName--;
							registCheckUsername();
						}
					}
				},true);
	}

	/**
	 * 更新重新获取验证码按钮的文字
	 * @param currentWaitTime 当前剩余时间
	 */
	private void updateTvRensendText(long currentWaitTime){
		
		// Example: 5 seconds left gives the resend text plus "(05)" in the muted color, 42 gives
		// "(42)", and 0 gives the plain text in the highlight color.
		StringBuilder stringBuilder = new StringBuilder(getString(R.string.resend));
		int color = getResources().getColor(R.color.blue_highlight);
		if(currentWaitTime > 0){
			if(currentWaitTime < 10){
				stringBuilder.append("(0");
			}else{
				stringBuilder.append("(");
			}
			stringBuilder.append(currentWaitTime);
			stringBuilder.append(")"); 

			color = getResources().getColor(R.color.list_item_two);
		}
		btnGetIdentifyCode.setTextColor(color);
		btnGetIdentifyCode.setText(stringBuilder);
	}
	
	private long tickTime;
	
	private void startDisableResendTimer(){
		// The Handler is created lazily on first use; an existing runnable has its pending post
		// removed so only one tick chain runs.
		if(handler == null){
			handler = new Handler();
		}
		if(runnable == null){
			runnable = new ResendTimerRunnable();
		}else{
			handler.removeCallbacks(runnable);
		}
		// tickTime is not reset here, only in stopDisableResendTimer, so starting without a stop
		// resumes from the current tick.
		runnable.enable = true;
		
		btnGetIdentifyCode.setEnabled(false);
		// The first tick runs at once, showing the full 60 before later ticks every second.
		handler.postDelayed(runnable, 0);
	}
	
	private void stopDisableResendTimer(){
		if(handler != null && runnable != null){
			// Zeroing tickTime and clearing enable ends the tick chain even if a tick is already
			// queued.
			tickTime = 0;
			runnable.enable = false;
			btnGetIdentifyCode.setEnabled(true);
			goVoiceCodeTv.setEnabled(true);
			btnGetIdentifyCode.setText(R.string.register_get_identify_code);
			
			handler.removeCallbacks(runnable);
		}
	}
	
	@Override
	public void onReceiveCode(String code) {
		if(etIdentifyCode != null){
			etIdentifyCode.setText(code);
		}
	}

	/**
	 * Each tick while enabled shows the seconds left, adds 1000 ms to tickTime and posts itself
	 * again after one second. At 60000 ms the countdown ends and the button is reset.
	 */
	final class ResendTimerRunnable implements Runnable{
		private boolean enable;
		
		@Override
		public void run() {
			if(enable){
				if(tickTime == 60000){
					// A countdown that runs to the end is what moves the counter from 0 to 1, so
					// the next request brings in the captcha.
					if(codeAgainCount == 0){//设置第一次必有图形验证码
						codeAgainCount++;
					}
					updateTvRensendText(0);
					stopDisableResendTimer();
					return;
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Trace: tickTime 0 shows 60, and tickTime 59000 shows 1; at 60000 the
							// branch above ends the countdown.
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
	 * Sends phone edits to displayOperationTag with the phone field as source, which triggers the
	 * registration check.
	 */
	private final class ExNameTextWatcher extends PhoneNumberTextWatcher{
		private View view;
		public ExNameTextWatcher(EditText editText) {
			super(editText);
			this.view = editText;
		}
		@Override
		public void afterTextChanged(Editable s) {
			displayOperationTag(view,true);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
	};

	/**
	 * The stored view is passed as the source of every change; see the etPassword note in
	 * setListener.
	 */
	private final class ExTextWatcher implements TextWatcher{
		private View view;
		public ExTextWatcher(View view) {
			this.view = view;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			displayOperationTag(view,true);
		}
	};

	private final class ExOnFocusChangeListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};
	
	private void registerIdentifyMsgReceiver(){
		if(identifyMsgReceiver == null){
			identifyMsgReceiver = new SMSReceiver(this);
		}
		// Listens for the system SMS broadcast; the receiver calls back into onReceiveCode.
		registerReceiver(identifyMsgReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	private void unRegisterReceiver(){
		if(identifyMsgReceiver != null){
			unregisterReceiver(identifyMsgReceiver);
		}
	}

	private String getMobile(){
		// Same number format as getIdentifyCode: bare digits for "+86", otherwise the selected
		// real code in front of the digits.
		return tvAreaCode.getText().toString().equals("+86") ? getMobileText() : (((String)tvAreaCode.getTag()).concat(getMobileText()));
	}

	/**
	 * Does nothing when the number is empty. Otherwise it sends the number, SMS code, trimmed
	 * password and an "APP" origin, and cancels any earlier register request.
	 */
	private void doRegister() {
		final String mobile = getMobile();

		if(StringUtils.hasLength(mobile)){
			showDialog();
			
			String identifyCode = etIdentifyCode.getText().toString().trim();
			final String password = etPassword.getText().toString().trim();
			
			if(registerRequestResult != null){
				registerRequestResult.cancle();
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("username", mobile);
			params.put("authCode", identifyCode);
			params.put("password", password);
			params.put("comeFrom", "APP");
			registerRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<String>>() {
			}.getType(), R.string.action_register, params, new SubRequestCallback<String>() {

				@Override
				public void success(String userId) {
					try{
						dismissDialog();
						// The user id comes back as a string and is parsed into a Long; if parsing
						// fails, the catch below logs the error and no navigation happens.
						if (userId != null) {
							Login user = new Login();
							user.setUserId(Long.valueOf(userId));
							user.setUserName(mobile);
							user.setPassword(password);
							PrefercesService preferces = MainApplication.getInstance().getPreferces();
							preferces.setLogin(user);
							//保存登录信息
							String loginInfoJson = new Gson().toJson(user);
							preferces.put("LOGIN_INFO", loginInfoJson);
							forwardSubmit(user);
						}
					}catch (Exception e) {
						logger.error(Utils.getStackTrace(e));
					}
				}

				@Override
				public void responseError(int code, String message) {
					dismissDialog();
				}

				@Override
				public void serverFailure(RetrofitError error) {
					dismissDialog();
				}
			},true);
		} 
	}

	private void forwardSubmit(Login login){
		// Opens the next sign-up step with CLEAR_TOP and registers this activity with the
		// application, as forwardLogin does.
		Intent intent = new Intent(this, RegisterSubmitActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MainApplication.getInstance().addActivity(this);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Cancels all five pending requests so no callback touches views after destruction, then
		// stops the countdown and unregisters the SMS receiver before the superclass teardown.
		if(checkRequestResult != null){
			checkRequestResult.cancle();
			checkRequestResult = null;
		}
		if(imageIdentifyCodeRequestResult != null){
			imageIdentifyCodeRequestResult.cancle();
			imageIdentifyCodeRequestResult = null;
		}
		if(identifyCodeRequestResult != null){
			identifyCodeRequestResult.cancle();
			identifyCodeRequestResult = null;
		}
		if(registerRequestResult != null){
			registerRequestResult.cancle();
			registerRequestResult = null;
		}
		if(getVoiceCodeRequestResult != null){
			getVoiceCodeRequestResult.cancle();
			getVoiceCodeRequestResult = null;
		}
		stopDisableResendTimer();
		unRegisterReceiver();
		super.onDestroy();
	}

	
	@Override
	protected int getLayoutResID() {
		return R.layout.register_phone;
	}
}
