/*
 * Collects a contact name and a company name and posts them, with the user id of the login stored
 * in preferences, as a company-info request. When that succeeds, it logs in again with the stored
 * username and password. The login callback then either reopens this screen for company info,
 * fetches base data and opens the main pager, or opens the tenant chooser; each of these routes
 * adds this activity to the application's list and then clears that list. One handle per request
 * kind lets a repeated request cancel its predecessor and lets onStop cancel whatever is pending.
 * Focus and text listeners both go through displayOperationTag, which drives the clear icons and
 * the submit button.
 */
package com.elvania.crm.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.ChooseTenantActivity;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.checkoutinfo.CheckoutInfoModule;
import com.elvania.crm.data.model.BaseData;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.GetBaseDataCallback;
import com.elvania.crm.retrofit.callback.LoginCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.login.LoginUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Depends on the CommonActivity hooks: getLayoutResID supplies the layout, and findView must
 * assign the views before setListener attaches listeners to them.
 */
public class RegisterSubmitActivity extends CommonActivity implements
		View.OnClickListener {

	private LinearLayout rootView;
	private EditText etName, etCompanyName;
	private ImageView ivClearName, ivClearCompanyName;
	private Button btnNextStep;

	// 请求结果
	private RequestResult<BaseData> baseDataRequestResult;
	/**
	 * Each handle is overwritten by the next request of its kind only after the old one is
	 * cancelled. comInfoRequestResult's Integer payload is not read by its success callback.
	 */
	private RequestResult<Login> loginRequestResult;
	private RequestResult<Integer> comInfoRequestResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		// forwardRegister reopens this class with the company_info title, so the same layout
		// serves both the registration step and a company-info step; without an extra the default
		// register title is used.
		if (getIntent() != null
				&& StringUtils.hasLength(getIntent().getStringExtra("title"))) {
			getTopbarTitle().setText(getIntent().getStringExtra("title"));
		} else {
			getTopbarTitle().setText(R.string.register_title);
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.register_submit;
	}

	@Override
	protected void findView() {
		super.findView();
		rootView = (LinearLayout) findViewById(R.id.ll_root_view);
		etName = (EditText) findViewById(R.id.et_name);
		etCompanyName = (EditText) findViewById(R.id.et_company_name);
		ivClearName = (ImageView) findViewById(R.id.iv_clear_name);
		ivClearCompanyName = (ImageView) findViewById(R.id.iv_clear_company_name);
		btnNextStep = (Button) findViewById(R.id.btn_register_submit);
	}

	@Override
	protected void setListener() {
		super.setListener();
		rootView.setOnClickListener(this);
		btnNextStep.setOnClickListener(this);
		ivClearName.setOnClickListener(this);
		ivClearCompanyName.setOnClickListener(this);

		etName.addTextChangedListener(new ExTextWatcher(etName));
		etCompanyName.addTextChangedListener(new ExTextWatcher(etCompanyName));
		etName.setOnFocusChangeListener(new ExOnFocusChangeListener());
		etCompanyName.setOnFocusChangeListener(new ExOnFocusChangeListener());
	}

	@Override
	protected void onTvLeftClick() {
		// Only a launch carrying isFromStartActivity=true goes back to PreLoginActivity with
		// operation 0, and CLEAR_TOP drops anything above an existing instance of it; in every
		// case this screen then finishes.
		if (getIntent() != null
				&& getIntent().getBooleanExtra("isFromStartActivity", false)) {
			Intent intent = new Intent(this, PreLoginActivity.class);
			intent.putExtra("operation", 0);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the background hides the keyboard, hides both clear icons and moves focus to
		// the root, so neither edit text keeps focus.
		case R.id.ll_root_view:
			ViewHelper.retractKeyboard(this);
			resetViewState();
			break;
		case R.id.btn_register_submit:// 注册
			doSubmitRegister();
			break;
		case R.id.iv_clear_name:
			etName.setText(null);
			break;
		case R.id.iv_clear_company_name:
			etCompanyName.setText(null);
			break;
		}
	}

	private void resetViewState() {
		ivClearCompanyName.setVisibility(View.GONE);
		ivClearName.setVisibility(View.GONE);
		rootView.requestFocus();
	}

	/**
	 * Returns quietly, with no dialog and no request, if UserInfoUtil rejects either value, if
	 * either is empty, or if there is no stored login.
	 */
	private void doSubmitRegister() {
		String userName = etName.getText().toString();
		String companyName = etCompanyName.getText().toString();
		// 判断信息是否合格
		if (!UserInfoUtil.isCompanyNameNorm(companyName)
				|| !UserInfoUtil.isNameNorm(userName)) {
			return;
		}
		// This stored login supplies the userId here and the credentials for execLoginTask, so it
		// is captured as final for the success callback.
		final Login login = MainApplication.getInstance().getPreferces()
				.getLogin();
		// 注册
		if (!StringUtils.hasLength(userName)
				|| !StringUtils.hasLength(companyName) || login == null) {
			return;
		}

		// The dialog shown here is dismissed by whichever of the three callbacks runs.
		showDialog();
		if (comInfoRequestResult != null) {
			comInfoRequestResult.cancle();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(login.getUserId()));
		map.put("name", companyName);
		map.put("contactor", userName);
		comInfoRequestResult = HttpRequestProxy.getInstance().request(
				new TypeToken<Result<Integer>>() {
				}.getType(), R.string.action_init_company_info, map,
				new SubRequestCallback<Integer>() {
					@Override
					public void success(Integer result) {
						// The dialog is dismissed first, because execLoginTask shows its own
						// through Utils. Any exception thrown while starting the login is logged
						// here and is not propagated.
						try {
							dismissDialog();
							execLoginTask(login);
						} catch (Exception e) {
							logger.error(Utils.getStackTrace(e));
						}
					}

					@Override
					public void responseError(int code, String errorMsg) {
						dismissDialog();
					}

					@Override
					public void serverFailure(RetrofitError error) {
						dismissDialog();
					}
				}, true);
	}

	/**
	 * LoginUtil.dealLogout runs before the login request, which is sent with the username and
	 * password held in the stored Login, not with the values typed on this screen.
	 */
	private void execLoginTask(final Login login) {
		Utils.showDialog(RegisterSubmitActivity.this);
		LoginUtil.dealLogout(RegisterSubmitActivity.this);
		if (loginRequestResult != null) {
			loginRequestResult.cancle();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", login.getUserName());
		map.put("pwd", login.getPassword());
		loginRequestResult = HttpRequestProxy.getInstance().request(
				new TypeToken<Result<Login>>() {
				}.getType(),
				R.string.act_login,
				map,
				new LoginCallback.OnResultCheckListener() {
					@Override
					public void success(Login login) {
						Utils.dismissDialog();
					}

					@Override
					public void responseError(int code, String errorMsg) {
						Utils.dismissDialog();
					}

					@Override
					public void serverFailure(RetrofitError error) {
						Utils.dismissDialog();
					}

					// Reopens this activity titled company_info. Adding this instance to the
					// application list just before removeAllActivities closes it together with the
					// other listed activities.
					@Override
					public void forwardRegister() {
						Utils.dismissDialog();
						Intent intent = new Intent(
								RegisterSubmitActivity.this,
								RegisterSubmitActivity.class);
						intent.putExtra("title",
								getString(R.string.company_info));
						startActivity(intent);
						MainApplication.getInstance().addActivity(
								RegisterSubmitActivity.this);
						MainApplication.getInstance().removeAllActivities();
					}

					// Before opening the main screen it requests base data for
					// DataUtils.getUserId(), cancelling any earlier base-data request still
					// pending.
					@Override
					public void forwardMain() {
						if (baseDataRequestResult != null) {
							baseDataRequestResult.cancle();
						}

						Map<String, String> map = new HashMap<String, String>();
						map.put("userId", String.valueOf(DataUtils.getUserId()));
						baseDataRequestResult = HttpRequestProxy
								.getInstance()
								.request(
										new TypeToken<Result<BaseData>>() {
										}.getType(),
										R.string.act_get_base_data,
										map,
										new GetBaseDataCallback.OnResultCheckListener() {
											@Override
											public void success(
													BaseData baseData) {
												Utils.dismissDialog();
											}

											@Override
											public void error() {
												Utils.dismissDialog();
											}

											// Only the no-argument success leads on to the main
											// screen: bindEquipment asks for the device code, and
											// any existing MainPagerIndicatorActivity is finished
											// so that the new one started here replaces it.
											@Override
											public void success() {
												bindEquipment();
												Utils.dismissDialog();
												MainPagerIndicatorActivity instance = MainPagerIndicatorActivity
														.getInstance();
												if (instance != null) {
													instance.finish();
												}
												Intent intent = new Intent(
														RegisterSubmitActivity.this,
														MainPagerIndicatorActivity.class);
												intent.putExtra(
														"title",
														getString(R.string.company_info));
												startActivity(intent);
												MainApplication.getInstance()
														.addActivity(
																RegisterSubmitActivity.this);
												MainApplication.getInstance()
														.removeAllActivities();
											}

											@Override
											public void responseError(int code,
													String errorMsg) {
												Utils.dismissDialog();
											}

											@Override
											public void serverFailure(
													RetrofitError error) {
												Utils.dismissDialog();
											}
										}, true);
					}

					@Override
					public void error() {
						Utils.dismissDialog();
					}

					// The Login received by this callback, not the stored one, is passed to
					// ChooseTenantActivity as the serializable extra "login".
					@Override
					public void forwardChooseTenant(Login login) {
						Utils.dismissDialog();
						Bundle bundle = new Bundle();
						bundle.putSerializable("login", login);
						Intent intent = new Intent(RegisterSubmitActivity.this,
								ChooseTenantActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtras(bundle);
						startActivity(intent);
						MainApplication.getInstance().addActivity(
								RegisterSubmitActivity.this);
						MainApplication.getInstance().removeAllActivities();
					};
				}, true);
	}

	/**
	 * 展示操作标识
	 * 
	 * @param v
	 * @param hasFocus
	 */
	private void displayOperationTag(View v, boolean hasFocus) {
		// At most one clear icon is visible at a time, because the other field's icon is always
		// set to GONE. For example, with name "Ann" focused and company "  ", ivClearName becomes
		// VISIBLE, ivClearCompanyName becomes GONE, and submit is disabled because the trimmed
		// company text is empty.
		int ivVisibility = View.GONE;
		switch (v.getId()) {
		case R.id.et_name:
			ivClearCompanyName.setVisibility(View.GONE);
			ivVisibility = StringUtils.hasLength(etName.getText().toString()
					.trim())
					&& hasFocus ? View.VISIBLE : View.GONE;
			ivClearName.setVisibility(ivVisibility);
			break;
		case R.id.et_company_name:
			ivClearName.setVisibility(View.GONE);
			ivVisibility = StringUtils.hasLength(etCompanyName.getText()
					.toString().trim())
					&& hasFocus ? View.VISIBLE : View.GONE;
			ivClearCompanyName.setVisibility(ivVisibility);
			break;
		}
		// Starts from both fields and removes those with non-blank trimmed text, so the list ends
		// up holding the blank fields; submit is enabled only when none remain.
		EditText[] views = new EditText[] { etName, etCompanyName };
		List<EditText> tmpList = new ArrayList<EditText>(Arrays.asList(views));
		for (Iterator<EditText> isEmpty = tmpList.iterator(); isEmpty.hasNext();) {
			if (StringUtils.hasLength(isEmpty.next().getText().toString()
					.trim())) {
				isEmpty.remove();
			}
		}
		btnNextStep.setEnabled(tmpList.isEmpty());
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (baseDataRequestResult != null) {
			baseDataRequestResult.cancle();
		}
		if (loginRequestResult != null) {
			loginRequestResult.cancle();
		}
		if (comInfoRequestResult != null) {
			comInfoRequestResult.cancle();
		}
	}

	/**
	 * 注册码领取设备编号
	 */
	private void bindEquipment() {
		new CheckoutInfoModule(RegisterSubmitActivity.this)
				.getCheckoutEquipmentCode(false);
	}

	// 监听器
	private final class ExOnFocusChangeListener implements
			View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On gaining focus the caret moves to the end of the existing text.
			if (hasFocus) {
				EditText editText = (EditText) v;
				editText.setSelection(editText.getText().length());
			}
			displayOperationTag(v, hasFocus);
		}

	}

	/**
	 * Every text change, including setText(null) from a clear icon, re-evaluates with hasFocus
	 * true. Clearing a field therefore hides its icon and disables submit.
	 */
	private final class ExTextWatcher implements TextWatcher {
		private View v;

		public ExTextWatcher(View v) {
			this.v = v;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			displayOperationTag(v, true);
		}
	}

}
