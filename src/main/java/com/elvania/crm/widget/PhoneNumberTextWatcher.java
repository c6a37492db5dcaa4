/*
 * A TextWatcher that rewrites the watched view's text into formatted mobile or landline form as it
 * changes. When no type is fixed, the first non-empty text decides the type. For an EditText this
 * uses the leading digit; for any other view it uses the StringUtils checks. The formatted text is
 * written back only when it differs. The watcher detaches itself while doing so and reattaches
 * afterwards, and the listener hears about each rewrite first.
 */
package com.elvania.crm.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Formate phone number or mobile
 * */
public class PhoneNumberTextWatcher implements TextWatcher {
	private final static Logger logger = LoggerFactory.getLogger(HttpRequestProxy.class);
	private NumberFormatListener listener;
	private TextView edTxt;
	/**
	 * NUMBER_TYPE_ALL means the type is still undecided and is resolved from input.
	 */
	private int numberType = NUMBER_TYPE_ALL;
	public static final int NUMBER_TYPE_ALL = -1;
	public static final int NUMBER_TYPE_MOBILE = 0;
	public static final int NUMBER_TYPE_TEL = 1;

	public void setListener(NumberFormatListener listener) {
		this.listener = listener;
	}

	public PhoneNumberTextWatcher(TextView editText) {
		super();
		edTxt = editText;
	}

	public PhoneNumberTextWatcher(TextView edTxt, int numberType) {
		super();
		this.edTxt = edTxt;
		// Values other than mobile or tel are reset to ALL here, but setNumberType() stores
		// whatever it is given.
		if (numberType == NUMBER_TYPE_MOBILE || numberType == NUMBER_TYPE_TEL) {
			this.numberType = numberType;
		} else {
			this.numberType = PhoneNumberTextWatcher.NUMBER_TYPE_ALL;
		}
	}

	public void setNumberType(int numberType) {
		this.numberType = numberType;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String phoneValue = s.toString();
		if (phoneValue == null || phoneValue.isEmpty()) {
			return;
		}

		// Only the undecided (negative) type is resolved. Once set, it sticks for all later
		// changes, even if the text is cleared and retyped.
		if (numberType < NUMBER_TYPE_MOBILE) {
			// A leading digit other than 1, 0, 4 or 8 leaves the type undecided, and the number is
			// then formatted as mobile.
			if (edTxt instanceof EditText) { // edit text表示是新建或者编辑，不表示详情
				if (phoneValue.startsWith("1")) {
					numberType = NUMBER_TYPE_MOBILE; // 1开头认为是手机号
				} else if (phoneValue.startsWith("0") || phoneValue.startsWith("4") || phoneValue.startsWith("8")) {
					numberType = NUMBER_TYPE_TEL; // 固定电话
				}
			} else {
				// 某些地方用户输入的可以是座机型号或者手机号，对于这种情况需要另行判断
				if (StringUtils.checkMobile(phoneValue)) {
					numberType = NUMBER_TYPE_MOBILE;
				} else if (StringUtils.checkPhone(phoneValue)) {
					numberType = NUMBER_TYPE_TEL;
				}
			}
		}
		String formated;
		// Any type other than tel, including one still undecided, uses mobile formatting.
		if (numberType != NUMBER_TYPE_TEL) {
			// 默认当做手机号
			formated = StringUtils.formatMobileNumberMode01(phoneValue);
		} else {
			formated = StringUtils.formatTelNumber(phoneValue);
		}
		// Writing only when the text differs is what ends the cycle. Reformatting
		// already-formatted text yields the same string, so no further write follows.
		if (!formated.contentEquals(s.toString())) {
			if (listener != null) {
				// Called before the view's text is replaced, with the raw and formatted values.
				listener.onFormated(s.toString(), formated);
			}
			// Detaching first keeps setText from calling this method again while the text is being
			// replaced.
			edTxt.removeTextChangedListener(this);
			edTxt.setText(formated.toString());
			// Moves the cursor to the end, because setText would otherwise reposition it.
			if (edTxt instanceof EditText) {
				((EditText) edTxt).setSelection(edTxt.getText().toString().length());
			}
			edTxt.addTextChangedListener(this);
		}
	}

	public interface NumberFormatListener {
		/**
		 * On phone number formated </p> The original and formated phone number
		 * may not equal. So that we need to get formated instead of origin
		 * number in the editor
		 * */
		void onFormated(String original, String formated);
	}
}
