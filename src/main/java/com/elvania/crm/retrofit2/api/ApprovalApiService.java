/*
 * Declares the approval calls for a Retrofit 2 client with the RxJava adapter: templates and
 * flows, document lists, a document's detail and attachments, handling actions, dynamics, follow
 * state and the form's linked records. Each returns a cold Observable, so no request leaves until
 * it is subscribed, and each subscription sends it again. HTTP failures arrive as onError, and the
 * HttpResult envelope is left for the caller to unwrap.
 */
package com.elvania.crm.retrofit2.api;

import com.elvania.crm.data.model.BusinessData;
import com.elvania.crm.data.model.DataPageList;
import com.elvania.crm.data.model.approval.ApproveOpinion;
import com.elvania.crm.data.model.approval.AprovalDocumentBean;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.approval.Flow;
import com.elvania.crm.data.model.approval.HandMessages;
import com.elvania.crm.data.model.approval.SalesData;
import com.elvania.crm.data.model.approval.UnReadCount;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.form.FormTemplate;
import com.elvania.crm.data.model.form.FormTemplateItem;
import com.elvania.crm.retrofit2.HttpResult;
import com.google.gson.JsonArray;
import java.util.List;
import java.util.Map;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server calls of the Approval wrapper (Retrofit 2). Each path is "/" + the call's name,
 * or the action path the server already has for it.
 */
public interface ApprovalApiService {

    @FormUrlEncoded
    @POST("/getFormTemplates")
    Observable<HttpResult<List<FormTemplate>>> getFormTemplates(@Field("code") Long code, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getFormItems")
    Observable<HttpResult<List<FormTemplateItem>>> getFormItems(@Field("tempId") Long tempId, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getTheFlow")
    Observable<HttpResult<Flow>> getTheFlow(@Field("tempId") Long tempId, @FieldMap Map<String, Object> params);

    /**
     * flowRes is sent as its toString(), which for a Gson JsonArray is its JSON text, so the
     * server receives flowObjStr and flowRes as two strings.
     */
    @FormUrlEncoded
    @POST("/saveFlow")
    Observable<HttpResult<Flow>> saveFlow(@Field("flowObjStr") String flowObjStr, @Field("flowRes") JsonArray flowRes, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getFlows")
    Observable<HttpResult<List<Flow>>> getFlows(@Field("tempId") Long tempId, @FieldMap Map<String, Object> params);

    /**
     * The four document list calls take only the map, so page and filter values come from the
     * caller, and each answer is a DataPageList.
     */
    @FormUrlEncoded
    @POST("/getMyApplyDocuments")
    Observable<HttpResult<DataPageList<AprovalDocumentBean>>> getMyApplyDocuments(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getMyApproveDocuments")
    Observable<HttpResult<DataPageList<AprovalDocumentBean>>> getMyApproveDocuments(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getMyHandleDocuments")
    Observable<HttpResult<DataPageList<AprovalDocumentBean>>> getMyHandleDocuments(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getMyCcDocuments")
    Observable<HttpResult<DataPageList<AprovalDocumentBean>>> getMyCcDocuments(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getUnReadCount")
    Observable<HttpResult<UnReadCount>> getUnReadCount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getDocumentDetail")
    Observable<HttpResult<DocumentDetail>> getDocumentDetail(@Field("approvalId") Long approvalId, @FieldMap Map<String, Object> params);

    /**
     * transId is a boxed Long, so a null leaves the field out and only formObjStr and the map are
     * sent.
     */
    @FormUrlEncoded
    @POST("/submitDocument")
    Observable<HttpResult<Object>> submitDocument(@Field("formObjStr") String formObjStr, @Field("transId") Long transId, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/submitModifyDocument")
    Observable<HttpResult<Object>> submitModifyDocument(@Field("approvalId") Long approvalId, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getDocumentAttachments")
    Observable<HttpResult<List<ContentFile>>> getDocumentAttachments(@Field("approvalId") Long approvalId, @FieldMap Map<String, Object> params);

    /**
     * The handling actions from here to operateAgentConfirm all name the handle by handleId and
     * answer with HandMessages. Only veto adds a reason, and only turn adds a target and the all
     * flag.
     */
    @FormUrlEncoded
    @POST("/operatePass")
    Observable<HttpResult<HandMessages>> operatePass(@Field("handleId") Long handleId, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/operateBack")
    Observable<HttpResult<HandMessages>> operateBack(@Field("handleId") Long handleId, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/operateVeto")
    Observable<HttpResult<HandMessages>> operateVeto(@Field("handleId") Long handleId, @Field("reason") String reason, @FieldMap Map<String, Object> params);

    /**
     * all is a boxed Boolean sent as true or false; a null all or targetId is dropped from the
     * body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/operateTurn")
    Observable<HttpResult<HandMessages>> operateTurn(@Field("handleId") Long handleId, @Field("targetId") Long targetId, @Field("all") Boolean all, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/operateAgentStart")
    Observable<HttpResult<HandMessages>> operateAgentStart(@Field("handleId") Long handleId, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/operateAgentDone")
    Observable<HttpResult<HandMessages>> operateAgentDone(@Field("handleId") Long handleId, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/operateAgentConfirm")
    Observable<HttpResult<HandMessages>> operateAgentConfirm(@Field("handleId") Long handleId, @FieldMap Map<String, Object> params);

    /**
     * getDocumentFormItems asks by approvalId, where getFormItems above asks by template id.
     */
    @FormUrlEncoded
    @POST("/getDocumentFormItems")
    Observable<HttpResult<List<FormTemplateItem>>> getDocumentFormItems(@Field("approvalId") Long approvalId, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getEditDocumentDetail")
    Observable<HttpResult<DocumentDetail>> getEditDocumentDetail(@Field("approvalId") Long approvalId, @FieldMap Map<String, Object> params);

    /**
     * A document's dynamics come back paged, while publishing one and commenting on one answer
     * with a bare string. A comment is addressed by dynamicId, not approvalId.
     */
    @FormUrlEncoded
    @POST("/getDocumentDynamic")
    Observable<HttpResult<DataPageList<ApproveOpinion>>> getDocumentDynamic(@Field("approvalId") Long approvalId, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/publishDocumentDynamic")
    Observable<HttpResult<String>> publishDocumentDynamic(@Field("approvalId") Long approvalId, @Field("atMaster") String atMaster, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/commentDocumentDynamic")
    Observable<HttpResult<String>> commentDocumentDynamic(@Field("dynamicId") String dynamicId, @Field("atMaster") String atMaster, @FieldMap Map<String, Object> params);

    /**
     * Follow and unfollow take the same approvalId field and differ only in path.
     */
    @FormUrlEncoded
    @POST("/attentionDocument")
    Observable<HttpResult<Object>> attentionDocument(@Field("approvalId") Long approvalId, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/unAttentionDocument")
    Observable<HttpResult<Object>> unAttentionDocument(@Field("approvalId") Long approvalId, @FieldMap Map<String, Object> params);

    /**
     * Customers and contacts are paged and tied to approvalId. The contract, opportunity and lead
     * calls below take only the map and answer with a plain list.
     */
    @FormUrlEncoded
    @POST("/getFormCustomers")
    Observable<HttpResult<DataPageList<BusinessData>>> getFormCustomers(@Field("approvalId") Long approvalId, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getFormContacts")
    Observable<HttpResult<DataPageList<BusinessData>>> getFormContacts(@Field("approvalId") Long approvalId, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getFormContract")
    Observable<HttpResult<List<SalesData>>> getFormContract(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getFormOpportunity")
    Observable<HttpResult<List<SalesData>>> getFormOpportunity(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/getFormLeads")
    Observable<HttpResult<List<SalesData>>> getFormLeads(@FieldMap Map<String, Object> params);
}
