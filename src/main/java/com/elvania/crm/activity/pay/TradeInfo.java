/*
 * Serializable trade details for a payment: trade number, product name and detail, and price, all
 * strings set and read as they are.
 */
package com.elvania.crm.activity.pay;

import java.io.Serializable;

/**
 * 交易信息
 */
public class TradeInfo implements Serializable {

	private String tradeNo; // 订单号
	private String tradeName; // 商品名称
	private String tradeDetail; // 商品详情
	/**
	 * Price is kept as text, the same type AlipayUtils.getOrderInfo takes for total_fee.
	 */
	private String price; // 价格

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public String getTradeDetail() {
		return tradeDetail;
	}

	public void setTradeDetail(String tradeDetail) {
		this.tradeDetail = tradeDetail;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
