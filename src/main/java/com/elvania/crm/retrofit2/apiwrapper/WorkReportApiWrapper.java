/*
 * Exposes the work report status query through a lazily built instance held by Holder, forwarding
 * to WorkReportApiService with the inherited schedulers.
 */
package com.elvania.crm.retrofit2.apiwrapper;

import com.elvania.crm.data.model.workreport.WorkReportStatus;
import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.retrofit2.api.WorkReportApiService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * 工作报告
 * 
 * @filename WorkReportApiWrapper.java
 *
 */
public class WorkReportApiWrapper extends HttpRetrofitClient {

	public static WorkReportApiWrapper getInstance() {
		return Holder.instance;
	}

	private static class Holder {
		final static WorkReportApiWrapper instance = new WorkReportApiWrapper();
	}

	public Observable<List<WorkReportStatus>> getWorkReportStatus(Map<String, Object> params) {
		// A null params map is replaced by an empty one before the request is built.
		return getService(WorkReportApiService.class).getWorkReportStatus(params == null ? new HashMap<String, Object>() : params).compose(this.<List<WorkReportStatus>>applySchedulers());
	}

	/**
	 * Turns on tips in the base client on every lookup, then casts the result to
	 * WorkReportApiService.
	 */
	@Override
	public WorkReportApiService getService(Class apiService) {
		super.setIsShowTips(true);
		return (WorkReportApiService) super.getService(apiService);
	}
}
