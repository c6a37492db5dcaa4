/*
 * Edits the discount rate of one opportunity. It shows the current rate from the Intent (100 when
 * absent), checks that the entered value lies within 0 to 100, and posts it with the
 * updateDiscount action. On success it returns the new rate under "currentDiscount" with RESULT_OK
 * and closes; on failure it stays open. The pending request is held in a static field, which is
 * cancelled before each new request and in onDestroy.
 */
package com.elvania.crm.activity.opportunity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 折扣率页面
 */
public class OppoProductDiscountActvity extends CommonActivity {

	private EditText etDiscount;

	/**
	 * Static, so it is shared by every instance of this activity; httpDiscount and onDestroy
	 * cancel it.
	 */
	public static RequestResult<Object> discountRequestResult;
	private Long mOppoId;

	private Double currentDiscount;

	@Override
	protected int getLayoutResID() {
		return R.layout.oppo_product_discount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.oppo_product_discount);
		setTvRightNextText(R.string.save);
		currentDiscount = getIntent().getDoubleExtra("currentDiscount", 100);
		// A missing id extra gives -1, which is sent as oppoId unchanged.
		mOppoId = getIntent().getLongExtra("id", -1);
		etDiscount.setText(String.valueOf(currentDiscount));
		// Puts the cursor after the prefilled value.
		etDiscount.setSelection(etDiscount.getText().length());
	}

	@Override
	protected void findView() {
		super.findView();
		etDiscount = (EditText) findViewById(R.id.et_discount);
		etDiscount.requestFocus();
	}

	@Override
	protected void setListener() {
		super.setListener();
		etDiscount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clears a lone "." so the field never holds only a dot.
				if (".".equals(s.toString())) {
					etDiscount.setText("");
					return;
				}
			}
		});

	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (discountRequestResult != null) {
			discountRequestResult.cancle();
			discountRequestResult = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onTvRightNextClick() {
		try {
			// Text that is not a number, such as an empty field, throws NumberFormatException and
			// shows the range tip instead of saving.
			currentDiscount = Double.valueOf(etDiscount.getText().toString());
		} catch (NumberFormatException e) {
			showToast(R.string.oppo_product_discount_rang);
			return;
		}
		// Both bounds are inclusive: 0 and 100 are accepted, 100.5 is rejected.
		if (currentDiscount < 0 || currentDiscount > 100) {
			showToast(R.string.oppo_product_discount_rang);
		} else {
			httpDiscount();
		}
	}

	private void httpDiscount() {

		if (discountRequestResult != null) {
			discountRequestResult.cancle();
			discountRequestResult = null;
		}
		showDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("oppoId", String.valueOf(mOppoId));
		params.put("discount", String.valueOf(currentDiscount));
		params.put("CONSTANT_OWNERID", String.valueOf(employeeId));// 登录用户id
		discountRequestResult = HttpRequestProxy.getInstance().request(Result.class, R.string.action_oppo_updateDiscount, params, new SubRequestCallback() {

			@Override
			public void success(Object result) {
				// The progress dialog is dismissed in all three callbacks; on errors the page
				// stays open with the entered value.
				Utils.dismissDialog();
				// 返回更新后的折扣率
				Intent i=new Intent();
				i.putExtra("currentDiscount", currentDiscount);
				setResult(RESULT_OK,i );
				finish();
			}

			@Override
			public void responseError(int errCode, String errMsg) {
				Utils.dismissDialog();

			}

			@Override
			public void serverFailure(RetrofitError exception) {
				Utils.dismissDialog();

			}
		}, new Boolean[] { true });

	}

}
