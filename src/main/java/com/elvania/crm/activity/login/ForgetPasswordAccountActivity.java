/*
 * First step of password reset: the user types a phone number or email, and the next button is
 * enabled only when the stripped text passes the mobile or email check. Tapping it normalizes the
 * account and posts it to the validate-account action. On success it toasts the server message and
 * opens ForgetPasswordCodeActivity with the account and its type. NumberTextWatcher passes edits
 * to PhoneNumberTextWatcher only while the field is unfocused, and each focus change rewrites the
 * field without separators.
 */
package com.elvania.crm.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.PhoneNumberTextWatcher;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 忘记密码界面1
 */
public class ForgetPasswordAccountActivity extends CommonActivity implements View.OnClickListener {
    
    
	/** 请求注册验证码结果实例 */
	private RequestResult<String> identifyCodeRequestResult;
	
	/** 最外层layout */
	private View rootLayout;
	
	/** 手机号或邮箱 */
	private EditText etText;
	
	/** 清空按钮 */
	private ImageView ivClear;
	
	/** 下一步按钮 */
	private Button btnNextStep;
	
	/** 手机号输入器 */
	private NumberTextWatcher textWatcher;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		
		getTopbarTitle().setText(R.string.fp_reset_password);
	}
	
	@Override
	protected void findView() {
		super.findView();
		rootLayout = (LinearLayout) findViewById(R.id.root_layout_forget_pwd);
		etText = (EditText) findViewById(R.id.et_text);
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		btnNextStep = (Button) findViewById(R.id.btn_request_auth_code);
		
		// Starts in normal mode, so edits are not passed to PhoneNumberTextWatcher until focus is
		// first lost.
		textWatcher = new NumberTextWatcher(etText, true);
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		rootLayout.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		btnNextStep.setOnClickListener(this);
		
		etText.addTextChangedListener(textWatcher);
		etText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The mode is switched before setText so the rewrite is formatted only when focus
				// is leaving.
				textWatcher.setNormal(hasFocus);
				etText.setText(getMobileText());
				
				// The cursor is moved to the end so typing continues after the rewritten text.
				if (hasFocus) {
				    etText.setSelection(etText.getText().length());
				}
				
				displayOperationTag(hasFocus);
			}
		});
	}
	
    @Override
    protected void onTvLeftClick() {
        finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping outside the field hides the keyboard and the clear icon, then asks the root
            // layout for focus to draw it away from the input.
            case R.id.root_layout_forget_pwd:
                ViewHelper.retractKeyboard(this);
                resetViewState();
                break;
                
            case R.id.iv_clear:
                etText.setText(null);
                break;
                
            case R.id.btn_request_auth_code: // 获取验证码
				getIdentifyCode();
				break;
        }
    }
    
    /**
     * 重置页面状态, 主要用于取消对控件的聚焦
     */
    private void resetViewState() {
        ivClear.setVisibility(View.GONE);
        rootLayout.requestFocus();
    }
    
    /**
     * 返回用户名输入框的内容, 已经做了去空格处理<br>
     * 空格作为号码的分隔符，不显示，建议去掉
     * 
     * @return String
     */
    private String getMobileText() {
        // Returns null only when the field or its text is missing; otherwise spaces and hyphens
        // are removed, so 123 4567-890 becomes 1234567890.
        if (etText != null) {
            Editable e = etText.getText();
            
            if (e != null) {
                String txt = e.toString();
                txt = txt.replaceAll(" ", "");
                txt = txt.replaceAll("\\-", "");
                
                return txt;
            }
        }
        	
        return null;
    }
    
    /**
     * 请求注册验证码
     */
	private void getIdentifyCode() {
		String mobileOrEmail = getMobileText();
		// Nothing happens for empty input, so no dialog is shown.
		if (StringUtils.hasLength(mobileOrEmail)) {
			showDialog();
			// A valid mobile with +86 loses that prefix, and any remaining leading plus is
			// dropped: +8612345678901 becomes 12345678901, while +4412345 becomes 4412345.
			if (StringUtils.checkMobile(mobileOrEmail) && mobileOrEmail.startsWith("+86")) {
				mobileOrEmail = mobileOrEmail.replaceFirst("\\+86", "");
			}
			
			if (mobileOrEmail.startsWith("+")) {
				mobileOrEmail = mobileOrEmail.substring(1);
			}

			// A newer tap cancels the earlier request so only one result reaches the callback.
			if (identifyCodeRequestResult != null) {
				identifyCodeRequestResult.cancle();
			}
			
			Map<String, String> params = new HashMap<>();
			params.put("account", mobileOrEmail);
			
			identifyCodeRequestResult = HttpRequestProxy.getInstance().request(
					new TypeToken<Result<String>>() {}.getType(),
					R.string.action_validate_account, params,
					new SubRequestCallback<String>() {

						@Override
						public void serverFailure(RetrofitError error) {
							dismissDialog();
						}

						@Override
						public void responseError(int errrCode, String errorString) {
							dismissDialog();
						}

						@Override
						public void success(String t) {
							// The exception is logged so a failure in the toast or the navigation
							// does not escape the callback.
							try {
								dismissDialog();
								Utils.showToast(t);
								forwardFillInVerificationCode();
							} catch (Exception e) {
								logger.error(Utils.getStackTrace(e));
							}
						}
					}, true);
		}
	}
    
    /**
     * 控制界面操作部分的显示
     * 
     * @param isFocused 是否获得焦点
     */
    private void displayOperationTag(boolean isFocused) {
        String account = getMobileText();
        if (StringUtils.hasLength(account)) {
            if (isFocused) {
                ivClear.setVisibility(View.VISIBLE);
            } else {
                ivClear.setVisibility(View.GONE);
            }
        } else {
            ivClear.setVisibility(View.GONE);
        }
        
        // Next is enabled only for text that passes the mobile or the email check; text failing
        // both yields no type and disables it.
        String type = checkIsPhoneOrEmail(account);
        btnNextStep.setEnabled(type != null);
    }
    
    /**
     * 检测是否是手机号或邮箱
     * 
     * @param text 输入的内容
     * @return String<mobile 是手机号; email 是邮箱>
     */
    private String checkIsPhoneOrEmail(String text) {
        // Mobile is tested first, so text accepted by both checks is reported as mobile.
        boolean isMobile = StringUtils.checkMobile(text);
        String type = null;
        if (isMobile) {
            type = "mobile";
        } else {
            boolean isEmail = StringUtils.checkEmail(text);
            if (isEmail) {
                type = "email";
            }
        }
        
        return type;
    }
    
    /**
     * 转至填写验证码界面
     */
    private void forwardFillInVerificationCode() {
        // The account is re-read from the field and normalized again with the same rules as
        // getIdentifyCode, rather than reusing the value sent to the server.
        String mobile = getMobileText();
        String type = checkIsPhoneOrEmail(mobile);
        
        if (StringUtils.hasLength(mobile) && type != null) {
            Intent intent = new Intent(this, ForgetPasswordCodeActivity.class);
            intent.putExtra("type", type);
            
            if (StringUtils.checkMobile(mobile) && mobile.startsWith("+86")) {
				mobile = mobile.replaceFirst("\\+86", "");
			}
            
            if (mobile.startsWith("+")) {
            	mobile = mobile.substring(1);
			}
            
            intent.putExtra("account", mobile);
            // This screen is not finished, so going back from the code screen returns here.
            startActivity(intent);
        }
    }
    
    /**
     * Switches phone-number formatting on and off: when isNormal is true, onTextChanged skips the
     * parent's handling.
     */
    class NumberTextWatcher extends PhoneNumberTextWatcher {
		private boolean isNormal = false;
		
		public NumberTextWatcher(TextView textView, boolean isNormal) {
			super(textView, 0);
			this.isNormal = isNormal;
		}
		
		public void setNormal(boolean isNormal) {
			this.isNormal = isNormal;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!isNormal) {
				super.onTextChanged(s, start, before, count);
			}
		}
		/**
		 * Overridden empty so the parent's beforeTextChanged is not called.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Re-evaluates the clear icon and next button after every edit, treating the field as
			// focused.
			displayOperationTag(true);
		}
	}
    
        @Override
    protected void onStop() {
        super.onStop();
        // A pending validation is cancelled when the screen stops so its callback does not open
        // the next screen later.
        if (identifyCodeRequestResult != null) {
            identifyCodeRequestResult.cancle();
        }
    }

	@Override
	protected int getLayoutResID() {
		return R.layout.forget_password_account;
	}
}
