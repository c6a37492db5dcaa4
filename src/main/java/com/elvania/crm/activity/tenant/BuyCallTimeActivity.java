/*
 * Lets the user buy call minutes in blocks of ten thousand and pay for them. Each edit to the
 * amount field is turned into a minute count and sent to the server for pricing, using an order
 * built by getTradeInfo, and the two-decimal reply is shown. The pay button checks the minute
 * range, requests an order number with the same order JSON, and opens PayActivity with it. A
 * successful payment result is passed back to the caller. The minute field is the state that the
 * text watcher, the range check and the order JSON share.
 */
package com.elvania.crm.activity.tenant;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class BuyCallTimeActivity extends CommonActivity implements View.OnClickListener {

	public static String GOOD_NAME = "国内通话时间";
	public static String GOOD_DETAIL = "示例云商务电话国内通话时间";
	private EditText et;
	private TextView tvPrice;
	/**
	 * Order size in minutes. calculatePrice sets it to ten thousand times the number typed, and
	 * onClick and getTradeInfo both read it.
	 */
	private long minute = 10000;
	private double price;
	private Button payButton;
	DecimalFormat format;
	private RequestResult<TradeNoResult> tradeNoRequestResult;
	private RequestResult<CallPrice> getOdrderPriceRequestResult;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_buy_calltime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.buy);
		// The default entry of 1 means 10000 minutes. calculatePrice(1) fetches its price so the
		// label is filled when the screen opens.
		et.setText("1");//默认一万分钟
		et.setSelection(et.getText().toString().length());
		calculatePrice(1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen only acts on a successful result for request code 0, which is the payment
		// screen started in goToPayActivity. PayActivity's reply data becomes this screen's
		// result, and the screen closes.
		if(resultCode != RESULT_OK) return ;
		switch (requestCode) {
		case 0:
			setResult(RESULT_OK,data);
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reprices at once, so typing 12 sends a request for 1 and then one for
				// 12.
				long val = Utils.parseLong(s.toString());
				calculatePrice(val);
			}
		});
	}
	
	/**
	 * 计算费用
	 */
	private void calculatePrice(long val) {
		// The typed value counts ten-thousands of minutes, so 5 gives 50000 minutes.
		minute = val*10000;
		String record = getTradeInfo();
		// Any earlier price request is cancelled first, so only the request for the latest amount
		// stays pending.
		if(getOdrderPriceRequestResult != null){
			getOdrderPriceRequestResult.cancle();
			getOdrderPriceRequestResult = null;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("orderVOJson", record);
		getOdrderPriceRequestResult = HttpRequestProxy.getInstance().request(CallPrice.class, R.string.action_trade_get_order_price, paramMap, new SubRequestCallback<CallPrice>() {
			@Override
			public void success(CallPrice callPrice) {
				try {
					price = Double.valueOf(callPrice.getPrice());
					if (format == null){
						format = new DecimalFormat( "0.00" ); 
					}
					// Rounds to two decimals for display and stores the rounded figure back in
					// price; for example, 1200.456 shows as 1200.46元.
					String priceStr = format.format(price);
					price = Utils.parseDouble(priceStr);
					tvPrice.setText(priceStr + "元");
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
			// Typed values 1 through 50 pass, since 1 gives 10000 minutes and 50 gives 500000. A
			// value such as 0 or 51 shows a toast, and no order is made.
			if(minute<10000){
				showToast(R.string.calltime_tips_less_10000);
				return;
			}
			if(minute>500000){
				showToast(R.string.calltime_tips_more_500000);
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
		// A repeated tap cancels the previous order-number request, so only the newest one leads
		// to the payment screen.
		if(tradeNoRequestResult != null)tradeNoRequestResult.cancle();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("orderVOJson", record);
		tradeNoRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<TradeNoResult>>(){}.getType(), R.string.action_trade_no, paramMap, new SubRequestCallback<TradeNoResult>() {

			@Override
			public void success(TradeNoResult tradeNo) {
				dismissDialog();
				// A null reply only closes the dialog, and no payment screen opens.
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
		// Builds one detail line carrying the minute count. It is wrapped with the tenant's
		// company id, the current user id and the fixed values 2001 and 2, then serialized with
		// Gson for the orderVOJson parameter.
		TradeInfoDetail detail = new TradeInfoDetail(minute,"upgrade","CALL_DURATION", 0, tenant.getDbid());
		List<TradeInfoDetail> infoList = new ArrayList<TradeInfoDetail>();
		infoList.add(detail);
		CreateTradeInfo createTradeInfo = new CreateTradeInfo(tenant.getCompanyId(),2001l,DataUtils.getUserId(), 2, infoList);

		Gson gson = new Gson();
		String json = gson.toJson(createTradeInfo);
		logger.info("CreateTradeInfo -> "+json);
		return json;
	}

	/**
	 * 跳转到付款界面
	 */
	private void goToPayActivity(String no, String price) {
		TradeInfo tradeInfo = new TradeInfo();
		// The price passed on comes from the order-number reply, not from the figure shown in
		// tvPrice.
		tradeInfo.setPrice(price);
		tradeInfo.setTradeName(GOOD_NAME);
		tradeInfo.setTradeDetail(GOOD_DETAIL);
		tradeInfo.setTradeNo(no);

		Intent intent = new Intent(BuyCallTimeActivity.this,
				PayActivity.class);
		intent.putExtra("data", tradeInfo);

		// onActivityResult matches request code 0 to finish this screen after payment.
		startActivityForResult(intent,0);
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
