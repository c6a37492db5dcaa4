/*
 * Server answer on an order's payment state, with the tenant service info that comes with it; both
 * fields are only read.
 */
package com.elvania.crm.activity.pay;

import com.elvania.crm.data.model.TenantInfo;

import java.io.Serializable;

/**
 * 订单支付状态：payed 已支付，not_payed 未支付
 */
public class OrderStatus implements Serializable {

	private String orderStatus;
	private TenantInfo service; // 支付后的服务信息

	public String getOrderStatus() {
		return orderStatus;
	}

	public TenantInfo getService() {
		return service;
	}
}
