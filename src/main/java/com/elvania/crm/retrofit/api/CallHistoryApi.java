/*
 * Declares the call-history and dialing endpoints as form-encoded POSTs, each under a fixed path
 * and taking its fields from a map the caller builds. Every endpoint appears twice: the form
 * returning Result<T> runs on the calling thread, and the void form hands the Result<T> to the
 * Callback.
 */
package com.elvania.crm.retrofit.api;

import com.elvania.crm.data.model.Result;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface CallHistoryApi {

	/**
	 * The only endpoint under /common; all the others are under /call.
	 */
	@FormUrlEncoded
	@POST("/common/findMailList")
	<V, T> Result<T> findMailList(@FieldMap Map<String, V> params);

	@FormUrlEncoded
	@POST("/common/findMailList")
	<V, T> void findMailList(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

	@FormUrlEncoded
	@POST("/call/listCallRecents")
	<V, T> Result<T> listCallRecents(@FieldMap Map<String, V> params);
	
	@FormUrlEncoded
	@POST("/call/listCallRecents")
	<V, T> void listCallRecents(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

	@FormUrlEncoded
	@POST("/call/listCallDetails")
	<V, T> Result<T> listCallDetails(@FieldMap Map<String, V> params);
	
	@FormUrlEncoded
	@POST("/call/listCallDetails")
	<V, T> void listCallDetails(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

	@FormUrlEncoded
	@POST("/call/listCallDetailsByRecordId")
	<V, T> Result<T> listCallDetailsByRecordId(@FieldMap Map<String, V> params);
	
	@FormUrlEncoded
	@POST("/call/listCallDetailsByRecordId")
	<V, T> void listCallDetailsByRecordId(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

	/**
	 * Sends only the fields the caller puts in the map; the interface adds no fixed parameters
	 * here or in dialStop.
	 */
	@FormUrlEncoded
	@POST("/call/doCallByMobile")
	<V, T> Result<T> doCallByMobile(@FieldMap Map<String, V> params);
	
	@FormUrlEncoded
	@POST("/call/doCallByMobile")
	<V, T> void doCallByMobile(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

	@FormUrlEncoded
	@POST("/call/dialStop")
	<V, T> Result<T> dialStop(@FieldMap Map<String, V> params);

	@FormUrlEncoded
	@POST("/call/dialStop")
	<V, T> void dialStop(@FieldMap Map<String, V> params, Callback<Result<T>> callback);

	/**
	 * The caller chooses through T the type that the data in the Result is read as.
	 */
	@FormUrlEncoded
	@POST("/call/getAudioUrl")
	<V, T> Result<T> getAudioUrl(@FieldMap Map<String, V> params);
	
	@FormUrlEncoded
	@POST("/call/getAudioUrl")
	<V, T> void getAudioUrl(@FieldMap Map<String, V> params, Callback<Result<T>> callback);
}
