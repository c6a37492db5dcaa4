/*
 * Wraps the follow-up visit service: each public method forwards to TrailApiService through
 * getService and composes the inherited applySchedulers transformer onto the returned Observable.
 */
package com.elvania.crm.retrofit2.apiwrapper;

import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.retrofit2.api.TrailApiService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * 回访
 * 
 * @filename TrailApiWrapper.java
 *
 */
public class TrailApiWrapper extends HttpRetrofitClient {
	private static TrailApiWrapper trailApiWrapper = null;
	private TrailApiWrapper(){}
	
	public static TrailApiWrapper getInstence(){
		if(null == trailApiWrapper){
			synchronized (TrailApiWrapper.class) {
				if(null == trailApiWrapper){
					return new TrailApiWrapper();
				}
			}
		}
		
		return trailApiWrapper;
	}
	
	/**
	 * 获取关闭记录项
	 */
	public Observable<List<CustomItem>> getCloseReasonList() {
		return getService(TrailApiService.class).getCloseReasonList().compose(this.<List<CustomItem>> applySchedulers());
	}

	/**
	 * 修改关闭理由
	 */
	public Observable<TrailInfo> updateCloseReason(String id, String closeReasonId) {
		return getService(TrailApiService.class).updateCloseReason(id, closeReasonId).compose(this.<TrailInfo> applySchedulers());
	}
	
	/**
	 * 查询重复
	 */
	public Observable<Object> getQueryRepeat(Map<String,Object> param){
		// A null param map is replaced by an empty one before the query is sent.
		return getService(TrailApiService.class).getQueryRepeat(param==null?new HashMap<String,Object>():param).compose(this.<Object>applySchedulers());
	}
	

	/**
	 * Turns on tips in the base client each time a service is looked up, then casts the result to
	 * TrailApiService.
	 */
	@Override
	public TrailApiService getService(Class apiService) {
		super.setIsShowTips(true);
		return (TrailApiService) super.getService(apiService);
	}
	
}
