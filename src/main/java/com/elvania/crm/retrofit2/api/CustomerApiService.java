package com.elvania.crm.retrofit2.api;

import com.elvania.crm.retrofit2.HttpResult;
import java.util.Map;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server calls of the Customer wrapper (Retrofit 2). Each path is "/" + the call's name,
 * or the action path the server already has for it.
 */
public interface CustomerApiService {

    @FormUrlEncoded
    @POST("/customer_getQueryRepeat")
    Observable<HttpResult<Object>> getQueryRepeat(@FieldMap Map<String, Object> params);
}
