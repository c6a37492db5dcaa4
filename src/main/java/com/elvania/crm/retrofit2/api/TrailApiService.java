package com.elvania.crm.retrofit2.api;

import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.retrofit2.HttpResult;
import java.util.List;
import java.util.Map;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server calls of the Trail wrapper (Retrofit 2). Each path is "/" + the call's name,
 * or the action path the server already has for it.
 */
public interface TrailApiService {

    @POST("/getCloseReasonList")
    Observable<HttpResult<List<CustomItem>>> getCloseReasonList();

    @FormUrlEncoded
    @POST("/updateCloseReason")
    Observable<HttpResult<TrailInfo>> updateCloseReason(@Field("id") String id, @Field("closeReasonId") String closeReasonId);

    @FormUrlEncoded
    @POST("/leads_getQueryRepeat")
    Observable<HttpResult<Object>> getQueryRepeat(@FieldMap Map<String, Object> params);
}
