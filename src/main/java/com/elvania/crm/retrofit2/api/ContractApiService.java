/*
 * Declares the contract calls for a Retrofit 2 client with the RxJava adapter, each a cold
 * Observable that sends its form when subscribed. They cover the detail view, approval checks and
 * submissions, document infos and pay types.
 */
package com.elvania.crm.retrofit2.api;

import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.retrofit2.HttpResult;
import java.util.List;
import java.util.Map;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server calls of the Contract wrapper (Retrofit 2). Each path is "/" + the call's name,
 * or the action path the server already has for it.
 */
public interface ContractApiService {

    /**
     * id and type are named fields, so a null in either is dropped from the body.
     */
    @FormUrlEncoded
    @POST("/getDetailView")
    Observable<HttpResult<CustomerBase>> getDetailView(@Field("id") Long id, @Field("type") String type, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getCheckApproval")
    Observable<HttpResult<String>> getCheckApproval(@FieldMap Map<String, Object> params);

    /**
     * There is no map here: only id and status go in the body. Since status is a primitive int it
     * is always sent, while a null id is left out.
     */
    @FormUrlEncoded
    @POST("/submitContractWithoutApproval")
    Observable<HttpResult<Object>> submitContractWithoutApproval(@Field("id") Long id, @Field("status") int status);

    @FormUrlEncoded
    @POST("/getContractCheckStatus")
    Observable<HttpResult<Object>> getContractCheckStatus(@FieldMap Map<String, Object> params);

    /**
     * This call takes nothing but id, so a null id leaves a form body with no fields.
     */
    @FormUrlEncoded
    @POST("/submitContractCancelApproval")
    Observable<HttpResult<Object>> submitContractCancelApproval(@Field("id") Long id);

    @FormUrlEncoded
    @POST("/submitContractApproveDocument")
    Observable<HttpResult<Object>> submitContractApproveDocument(@Field("status") Long status, @Field("pageId") Long pageId, @FieldMap Map<String, Object> params);

    /**
     * Unlike the other submissions, this one answers with an Integer in the envelope.
     */
    @FormUrlEncoded
    @POST("/submitModifyContractApproveDocument")
    Observable<HttpResult<Integer>> submitModifyContractApproveDocument(@Field("id") Long id, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getDocumentInfos")
    Observable<HttpResult<DocumentDetail>> getDocumentInfos(@Field("id") Long id, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getPayTypes")
    Observable<HttpResult<List<CombboxValue>>> getPayTypes(@FieldMap Map<String, Object> params);
}
