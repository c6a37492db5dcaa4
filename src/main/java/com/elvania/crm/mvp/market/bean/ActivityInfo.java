/*
 * Holds an activity's long id and a submitted flag, each read and written through a plain getter
 * and setter.
 */
package com.elvania.crm.mvp.market.bean;

public class ActivityInfo {
	private long activityId;
	private boolean isSubmmit;
	public boolean getSubmmit() {
		return isSubmmit;
	}
	public void setSubmmit(boolean submmit) {
		this.isSubmmit = submmit;
	}

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}
}
