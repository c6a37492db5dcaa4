/*
 * Declares the Retrofit 2 endpoints for market activities: QR codes, sign-up lists and payments,
 * activity edits, approval rights and trail conversion lists. Each call is a POST whose reply is
 * wrapped in HttpResult and delivered through an RxJava Observable. Single values go as named form
 * fields, and larger requests go as a string map of form fields.
 */
package com.elvania.crm.retrofit2.api;

import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.bean.ActivityInfo;
import com.elvania.crm.mvp.market.bean.GenerateQRInfo;
import com.elvania.crm.mvp.market.bean.IsApprovalInfo;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.retrofit2.HttpResult;
import java.util.Map;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server calls of the MarketAct wrapper (Retrofit 2). Each path is "/" + the call's name,
 * or the action path the server already has for it.
 */
public interface MarketActApiService {

    /**
     * The whole payload goes as one "data" form field, and the reply body stays untyped.
     */
    @FormUrlEncoded
    @POST("/createView")
    Observable<HttpResult<Object>> createView(@Field("data") String data);

    /**
     * Paging and filter values travel as the map's entries, and the reply is one page of trails.
     */
    @FormUrlEncoded
    @POST("/getTrailTransformList")
    Observable<HttpResult<PageList<TrailInfo>>> getTrailTransformList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/getMarketModifyData")
    Observable<HttpResult<CustomerBase>> getMarketModifyData(@Field("id") Long id);

    @FormUrlEncoded
    @POST("/getApproveRight")
    Observable<HttpResult<IsApprovalInfo>> getApproveRight(@Field("res") String res);

    /**
     * The reply is the inner DataBean of the list info, not the outer wrapper.
     */
    @FormUrlEncoded
    @POST("/getSignlist")
    Observable<HttpResult<MarketActListInfo.DataBean>> getSignlist(@FieldMap Map<String, String> params);

    /**
     * These three sign calls share the same map form and return untyped bodies.
     */
    @FormUrlEncoded
    @POST("/getSignEntry")
    Observable<HttpResult<Object>> getSignEntry(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/getSign")
    Observable<HttpResult<Object>> getSign(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/getSignPayment")
    Observable<HttpResult<Object>> getSignPayment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/getQrCode")
    Observable<HttpResult<GenerateQRInfo>> getQrCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/saveMarketModify")
    Observable<HttpResult<ActivityInfo>> saveMarketModify(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/saveMarketEdit")
    Observable<HttpResult<ActivityInfo>> saveMarketEdit(@FieldMap Map<String, String> params);

    @POST("/checkIsSubmitApproval")
    Observable<HttpResult<IsApprovalInfo>> checkIsSubmitApproval();
}
