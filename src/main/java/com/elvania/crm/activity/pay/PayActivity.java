/*
 * Lets the user pick a payment method and pay for a trade through the Alipay SDK, then reports the
 * outcome. The trade arrives as the serializable "data" extra, or from saved state together with
 * the selected row index. Tapping pay builds and signs an order string, runs PayTask.pay on a
 * worker thread, and posts the raw result to mHandler on the main thread, which shows a success,
 * pending or failure dialog. A pending result leads to checkPayStatus, which asks the server for
 * the order status and finishes with RESULT_OK when the order is "payed".
 */
package com.elvania.crm.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.data.constant.AlipayConfig;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

// 支付
public class PayActivity extends CommonActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	Logger logger = LoggerFactory.getLogger(CustomerListActivity.class);

	private Button btnSure;
	private ListView listView;

	private PaymentAdapter mAdapter;
	private List<PaymentMode> mList;
	private TradeInfo tradeInfo; // 交易信息
	private PaymentMode mCurrentMode; // 当前支付方式

	/**
	 * Index of the selected row in the adapter, or -1 after the user unchecks it; it starts at 0
	 * to match the single mode that initPayInfo creates already checked, and it is saved across
	 * recreation.
	 */
	private int checkedPosition = 0;
	/**
	 * Handle of the order status request in flight, kept so a repeated check or onDestroy can
	 * cancel it.
	 */
	private RequestResult<OrderStatus> payStatusRequestResult;

	/**
	 * Message codes for mHandler: SDK_PAY_FLAG carries the SDK result string, SDK_CHECK_FLAG a
	 * Boolean telling whether an account exists.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created with the activity, so it runs on the main thread and worker threads can hand it
	 * results that need to show dialogs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 支付线程可能在页面销毁后才返回，此时不再在已销毁的页面上弹框
			if (isDestroyed()) {
				return;
			}
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				payResult = new PayResult((String) msg.obj);
				/***
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 ***/
				String resultStatus = payResult.getResultStatus();
				// Only PAY_SUCCESS confirmed by isSuccess counts as paid; a still-operating or
				// connection-error status is ambiguous, so the user is asked and the server is
				// queried; any other status is a failure.
				if (TextUtils.equals(resultStatus, AlipayUtils.PAY_SUCCESS) && payResult.isSuccess()) {
					showSuccessDialog();
				} else if (TextUtils.equals(resultStatus, AlipayUtils.PAY_OPERATING)
						|| TextUtils.equals(resultStatus, AlipayUtils.CONNECTION_ERROR)) {
					showConfirmDialog();
				} else {
					showFailureDialog(getString(R.string.pay_tips_failure_sure));
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				dismissDialog();
				// Unboxes the Boolean posted by checkAlipay; an existing account goes straight on
				// to pay with the mode stored at click time.
				boolean isExist = (boolean) msg.obj;
				if (isExist) {
					pay(mCurrentMode);
				} else {
					showFailureDialog(getResources().getString(R.string.pay_no_account));
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Last parsed SDK result, written only by the handler.
	 */
	private PayResult payResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.pay);
		// On recreation the saved bundle wins over the intent so the selection survives; tradeInfo
		// stays null if neither source supplies it.
		if (savedInstanceState != null) {
			checkedPosition = savedInstanceState.getInt("checkedPosition");
			tradeInfo = (TradeInfo) savedInstanceState.getSerializable("data");
		} else {
			Intent data = getIntent();
			if (data != null) {
				tradeInfo = (TradeInfo) data.getSerializableExtra("data");
			}
		}
		// initPayInfo uses listView, so findView must already have assigned it before this call.
		initPayInfo();
	}

	private void initPayInfo() {
		// Rebuilt on every onCreate; the Alipay mode is created checked, so with checkedPosition 0
		// the pay button works without a tap.
		mList = new ArrayList<PaymentMode>();
		mList.add(new PaymentMode(R.mipmap.alipay_logo, getResources().getString(R.string.alipay),
				Common.PaymentType.Alipay, true));
		mAdapter = new PaymentAdapter(this, mList);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both keys match the ones read back in onCreate.
		outState.putSerializable("data", tradeInfo);
		outState.putInt("checkedPosition", checkedPosition);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_pay;
	}

	@Override
	protected void findView() {
		super.findView();
		listView = (ListView) findViewById(R.id.pay_list);
		btnSure = (Button) findViewById(R.id.btn_pay);
	}

	@Override
	protected void setListener() {
		super.setListener();
		btnSure.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay: {
			// -1 means the user unchecked the row, so nothing is paid.
			if (checkedPosition == -1) {
				return;
			}
			// Stored so the account-check branch of the handler can pay with the same mode.
			mCurrentMode = mAdapter.getItem(checkedPosition);
			pay(mCurrentMode);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 向服务端查询订单的支付状态
	 */
	private void checkPayStatus() {
		// The progress dialog stays up until one of the three callbacks dismisses it.
		showDialog();
		// A previous check still in flight is cancelled so only the latest response updates the
		// screen.
		if (payStatusRequestResult != null) {
			payStatusRequestResult.cancle();
		}
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("orderNo", tradeInfo.getTradeNo());
		Type type = new TypeToken<Result<OrderStatus>>() {
		}.getType();
		payStatusRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_check_pay_status,
				paramsMap, new SubRequestCallback<OrderStatus>() {
					@Override
					public void success(OrderStatus entity) {
						// "payed" returns the service to the caller with RESULT_OK and closes;
						// "not_payed" shows the failure dialog; any other status only closes the
						// progress dialog and leaves the screen as it is.
						if ("payed".equals(entity.getOrderStatus())) {// 支付成功
							showToast(getResources().getString(R.string.pay_tips_success));
							Intent data = new Intent();
							data.putExtra("data", entity.getService());
							setResult(RESULT_OK, data);
							finish();
						} else if ("not_payed".equals(entity.getOrderStatus())) {// 未支付
							showFailureDialog(getString(R.string.pay_tips_failure_sure));
						}
						dismissDialog();
					}

					public void responseError(int resultCode, String errorMessage) {
						dismissDialog();
					};

					public void serverFailure(RetrofitError error) {
						dismissDialog();
					};
				}, true);
	}

	/**
	 * Dispatches on the mode type; only Alipay is handled, and other types do nothing.
	 */
	private void pay(PaymentMode mode) {
		switch (mode.getType()) {
		case Alipay: {
			alipay();
			break;
		}
		default:
			break;
		}
	}

	private void alipay() {
		// 订单
		String orderInfo = AlipayUtils.getOrderInfo(tradeInfo.getTradeName(), tradeInfo.getTradeDetail(),
				tradeInfo.getPrice(), tradeInfo.getTradeNo());

		// 对订单做RSA 签名
		String sign = AlipayUtils.sign(orderInfo);
		// If signing yields null, nothing is sent and no dialog appears.
		if (sign == null) {
			return;
		}
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, AlipayConfig.input_charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = AlipayUtils.getWholePayInfo(orderInfo, sign);
		// PayTask.pay runs the whole SDK flow before returning, so it is kept off the main thread;
		// its result string comes back through mHandler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 检测支付宝账户是否存在
	 */
	@SuppressWarnings("unused")
	private void checkAlipay() {
		// Same pattern as alipay: the SDK call runs on a worker thread, the answer is posted as
		// SDK_CHECK_FLAG, and the handler dismisses this progress dialog.
		showDialog();
		final Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(PayActivity.this);
				boolean isExist = payTask.checkAccountIfExist();
				logger.error("alipay Account（支付宝账号）:" + isExist);
				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};
		new Thread(checkRunnable).start();
	}

	/**
	 * Shown when the SDK result is uncertain; both buttons query the server, so the outcome never
	 * rests on what the user taps, and the dialog cannot be cancelled, so back cannot skip the
	 * check.
	 */
	private void showConfirmDialog() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setCenter(true);
		confirmDialog.setCancelable(false);
		confirmDialog.setmCancelText(getResources().getString(R.string.pay_tips_problem));
		confirmDialog.setmConfirmText(getResources().getString(R.string.pay_tips_success));
		confirmDialog.setMessageText(getString(R.string.pay_tips_title));
		confirmDialog.setmCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPayStatus();
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setShowConfirm(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPayStatus();
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	/**
	 * Finishes with RESULT_OK but no data extra, unlike the server path in checkPayStatus, which
	 * adds the service.
	 */
	private void showSuccessDialog() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setCenter(true);
		confirmDialog.setCancelable(false);
		confirmDialog.setmCancelText(null);
		confirmDialog.setMessageText(getString(R.string.pay_tips_success_sure));
		confirmDialog.setShowConfirm(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});
		confirmDialog.show();
	}

	/**
	 * Only dismisses, so the user stays on this screen and can pay again.
	 */
	private void showFailureDialog(String msg) {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setCenter(true);
		confirmDialog.setCancelable(false);
		confirmDialog.setmCancelText(null);
		confirmDialog.setMessageText(msg);
		confirmDialog.setShowConfirm(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards taps that arrive before initPayInfo has set the adapter.
		if (mAdapter == null) {
			return;
		}
		PaymentMode aMode = mAdapter.getItem(position);
		// Tapping the checked row clears it and disables the button; tapping another row makes it
		// the only checked one, e.g. with rows 0 and 1 and row 0 checked, tapping 1 sets
		// checkedPosition to 1 and unchecks 0.
		if (aMode.isChecked()) {
			aMode.setIsChecked(false);
			btnSure.setEnabled(false);
			checkedPosition = -1;
		} else {
			btnSure.setEnabled(true);
			checkedPosition = position;
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (i == checkedPosition) {
					mAdapter.getItem(i).setIsChecked(true);
				} else {
					mAdapter.getItem(i).setIsChecked(false);
				}
			}
		}
		// Redraws the rows so the check marks follow the new flags.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps the request callback from acting on a finished activity, while results
		// from the SDK threads are dropped by the isDestroyed check in the handler.
		if (payStatusRequestResult != null) {
			payStatusRequestResult.cancle();
			payStatusRequestResult = null;
		}
	}
}
