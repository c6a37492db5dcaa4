package com.elvania.crm.retrofit2.api;

import com.elvania.crm.data.model.BusinessData;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.retrofit2.HttpResult;
import java.util.Map;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server calls of the Oppo wrapper (Retrofit 2). Each path is "/" + the call's name,
 * or the action path the server already has for it.
 */
public interface OppoApiService {

    @FormUrlEncoded
    @POST("/getActByCustomer")
    Observable<HttpResult<PageList<BusinessData>>> getActByCustomer(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/opportunity_getQueryRepeat")
    Observable<HttpResult<String>> getQueryRepeat(@FieldMap Map<String, Object> params);
}
