/*
 * Lets the user renew call service for one to three years and pay for it. Each edit to the years
 * field is converted to months in times and sent to the server for pricing, using an order built
 * by getTradeInfo; entries above three are rejected and cleared. The pay button checks the year
 * range from times, requests an order number with the same order JSON and opens PayActivity. A
 * successful payment returns RESULT_OK with this screen's launching intent, and the screen closes.
 * Request handles are kept so that a newer request or onDestroy can cancel the pending one.
 */
package com.elvania.crm.activity.tenant;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.pay.PayActivity;
import com.elvania.crm.activity.pay.TradeInfo;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.tenant.CallPrice;
import com.elvania.crm.data.model.tenant.CreateTradeInfo;
import com.elvania.crm.data.model.tenant.TradeInfoDetail;
import com.elvania.crm.data.model.tenant.TradeNoResult;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class RenewCallTimeActivity extends CommonActivity implements View.OnClickListener {

	public static final int PAY_SUCCESS_RESULT = 1001;
	public static String GOOD_NAME = "国内通话时间";
	public static String GOOD_DETAIL = "示例云商务电话国内通话时间";
	private EditText et;
	private TextView tvPrice;
	/**
	 * Holds months, set by calculatePrice from the years typed; 0 after an over-limit entry is cleared.
	 */
	private long times = 1;
	private double price;
	private Button payButton;
	DecimalFormat format;
	private RequestResult<TradeNoResult> tradeNoRequestResult;
	private RequestResult<CallPrice> getOdrderPriceRequestResult;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_renew_calltime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.buy);
		// The default is one year, priced directly so the label shows the price for 12 months when
		// the screen opens.
		et.setText("1");//默认一年
		et.setSelection(et.getText().toString().length());
		calculatePrice(1);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 0:// 付款成功
			// Unlike the buy screen, the result carries the intent that opened this screen, not
			// PayActivity's reply data.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		}
	}

	@Override
	protected void findView() {
		super.findView();
		et = (EditText) findViewById(R.id.time);
		tvPrice = (TextView) findViewById(R.id.price);
		payButton = (Button) findViewById(R.id.btn_pay);
	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

	@Override
	protected void setListener() {
		super.setListener();
		payButton.setOnClickListener(this);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Parsing happens as the text changes. A non-number throws and is caught,
					// which leaves times and the price label as they were.
					long years = Integer.valueOf(s.toString());
					// An entry over three years sets times to 0 and clears the field. Clearing
					// re-enters this watcher with empty text, which fails to parse, so times stays
					// 0 until a new valid entry is typed.
					if(years>3){
						times = 0;
						showToast(getString(R.string.calltime_tips_more_3));
						et.setText("");
					}else{
						calculatePrice(years);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * 计算费用
	 */
	private void calculatePrice(long val) {
		// For example, 2 years becomes 24 months, and getTradeInfo puts that figure in the order.
		times = val*12;//页面上填的是年，这里转化成月
		String record = getTradeInfo();
		// The older price request is cancelled so that only the request for the latest entry is
		// pending.
		if (getOdrderPriceRequestResult != null) {
			getOdrderPriceRequestResult.cancle();
			getOdrderPriceRequestResult = null;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("orderVOJson", record);
		Log.i("RenewCallTimeActivity", "---->需要上传的参数为："+paramMap.toString());
		getOdrderPriceRequestResult = HttpRequestProxy.getInstance().request(CallPrice.class, R.string.action_trade_get_order_price, paramMap, new SubRequestCallback<CallPrice>() {
			@Override
			public void success(CallPrice callPrice) {
				try {
					price = Double.valueOf(callPrice.getPrice());
					if (format == null){
						format = new DecimalFormat( "0.00" ); 
					}
					// Formats the price to two decimals for display and keeps the rounded figure
					// in price.
					String priceStr = format.format(price);
					price = Utils.parseDouble(priceStr);
					tvPrice.setText(priceStr+"元");
				}catch (Exception e) {
					logger.error(Utils.getStackTrace(e));
				}	
			}
			
			@Override
			public void responseError(int statusCode, String responseString) {
				
			}

			@Override
			public void serverFailure(RetrofitError error) {
				
			}
		},true);
		if (format == null){
			format = new DecimalFormat( "0.00" ); 
		}
	}

	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// Uses integer division on months: 12 to 47 months pass. A cleared entry leaves 0,
			// which gives 0 and the below-one-year toast.
			if(times/12<1){
				showToast(R.string.calltime_tips_less_1_year);
				return;
			}
			if(times/12>3){
				showToast(R.string.calltime_tips_more_3);
				return;
			}
			createTrade();
			break;
		}
	}
	
	

	private void createTrade() {
		// The dialog is shown before the order JSON is built. The success and error callbacks
		// dismiss it; without an order it is dismissed at once.
		showDialog();
		String record = getTradeInfo();
		if (record == null) {
			dismissDialog();
			return;
		}
		// A repeated tap cancels the previous order-number request.
		if (tradeNoRequestResult != null)
			tradeNoRequestResult.cancle();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("orderVOJson", record);
		tradeNoRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<TradeNoResult>>(){}.getType(), R.string.action_trade_no, paramMap, new SubRequestCallback<TradeNoResult>() {

			@Override
			public void success(TradeNoResult tradeNo) {
				dismissDialog();
				// A null reply only closes the dialog.
				if (tradeNo != null) {
					goToPayActivity(tradeNo.getOrderNo(),tradeNo.getPrice());
				}
			}

			@Override
			public void responseError(int statusCode, String responseString) {
				dismissDialog();
			}

			@Override
			public void serverFailure(RetrofitError error) {
				dismissDialog();
			}
		},true);
	}

	/**
	 * 组登记交易信息post
	 */
	private String getTradeInfo(){
		Tenant tenant = DataUtils.getTenant();
		if (tenant == null) {
			return null;
		}
		// Builds one renew detail carrying the month count. It is wrapped with the company id, the
		// user id and the fixed values 2001 and 1 (the buy screen passes 2), then serialized with
		// Gson.
		TradeInfoDetail detail = new TradeInfoDetail("renew",0, tenant.getDbid(),times);
		List<TradeInfoDetail> infoList = new ArrayList<TradeInfoDetail>();
		infoList.add(detail);
		CreateTradeInfo createTradeInfo = new CreateTradeInfo(tenant.getCompanyId(), 2001l, DataUtils.getUserId(), 1, infoList);

		Gson gson = new Gson();
		String json = gson.toJson(createTradeInfo);
		logger.info("CreateTradeInfo -> " + json);
		return json;
	}

	/**
	 * 跳转到付款界面
	 */
	private void goToPayActivity(String no,String price) {
		TradeInfo tradeInfo = new TradeInfo();
		// The price comes from the order-number reply, not from tvPrice.
		tradeInfo.setPrice(price);
		tradeInfo.setTradeName(GOOD_NAME);
		tradeInfo.setTradeDetail(GOOD_DETAIL);
		tradeInfo.setTradeNo(no);

		Intent intent = new Intent(RenewCallTimeActivity.this,
				PayActivity.class);
		intent.putExtra("data", tradeInfo);

		// onActivityResult matches request code 0.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels any request still pending when the screen closes.
		if (tradeNoRequestResult != null) {
			tradeNoRequestResult.cancle();
			tradeNoRequestResult = null;
		}
		
		if(getOdrderPriceRequestResult != null){
			getOdrderPriceRequestResult.cancle();
			getOdrderPriceRequestResult = null;
		}
	}

}
