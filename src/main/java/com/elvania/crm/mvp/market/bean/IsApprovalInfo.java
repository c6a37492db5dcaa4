/*
 * Serializable holder of a single approval flag, read through isApprove and set through
 * setApprove.
 */
package com.elvania.crm.mvp.market.bean;

import java.io.Serializable;

public class IsApprovalInfo implements Serializable {
	boolean isApprove;

	public boolean isApprove() {
		return isApprove;
	}

	public void setApprove(boolean isApprove) {
		this.isApprove = isApprove;
	}
}
