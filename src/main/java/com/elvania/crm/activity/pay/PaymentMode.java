/*
 * One selectable payment method row: logo resource, name, payment type and a checked flag, the
 * only field that can change after construction.
 */
package com.elvania.crm.activity.pay;

import com.elvania.crm.data.constant.Common;

/**
 * 支付方式
 */
public class PaymentMode {

	private int logoSrc;
	private String modeName;
	private Common.PaymentType type;
	/**
	 * Changed by setIsChecked; nothing here keeps a single mode checked, so the caller must clear
	 * the others itself.
	 */
	private boolean isChecked;

	public PaymentMode(int logoSrc, String modeName, Common.PaymentType type, boolean isChecked) {
		this.logoSrc = logoSrc;
		this.modeName = modeName;
		this.type = type;
		this.isChecked = isChecked;
	}

	public int getLogoSrc() {
		return logoSrc;
	}

	public String getModeName() {
		return modeName;
	}

	public Common.PaymentType getType() {
		return type;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
