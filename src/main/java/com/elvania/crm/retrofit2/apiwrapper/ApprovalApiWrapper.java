/*
 * Exposes the approval module's server calls as RxJava Observables through one shared instance.
 * Each public method gets ApprovalApiService from the inherited client and forwards its arguments
 * in the same order. When the params map is null, it sends a new empty HashMap instead. It then
 * composes the inherited applySchedulers transformer onto the service's Observable. The calls
 * cover templates and their fields, flows, the document list views, document detail, attachments,
 * submission, the handling actions, the dynamic feed, following, and lookups of linked business
 * records.
 */
package com.elvania.crm.retrofit2.apiwrapper;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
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
import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.retrofit2.api.ApprovalApiService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * 审批模块的网络请求对象
 */
public class ApprovalApiWrapper extends HttpRetrofitClient {

    /**
     * Private, so the only instance is the one held by Holder and returned from getInstance.
     */
    private ApprovalApiWrapper() {
    }

    /**
     * The JVM initializes this nested class only when getInstance first reads its field, so the
     * wrapper is built on first use and exactly once, with no explicit locking.
     */
    private static class Holder {
        static final ApprovalApiWrapper instance = new ApprovalApiWrapper();
    }

    public static ApprovalApiWrapper getInstance() {
        return Holder.instance;
    }

    /**
     * Narrows the inherited getService result to ApprovalApiService. The cast succeeds only when
     * the base client returns an object of that interface, which is why every call here passes
     * ApprovalApiService.class.
     */
    @Override
    public ApprovalApiService getService(Class clazz) {
        return (ApprovalApiService) super.getService(clazz);
    }

    /**
     * 获取当前用户有权限使用的合同模板列表
     * 
     * @param code 模块id
     * @return 表单模板列表
     */
    public Observable<List<FormTemplate>> getFormTemplates(Long code, Map<String, Object> params) {
        // A null params map becomes a new empty HashMap, so the service method never receives null
        // for it, while code is forwarded as given, null included. The explicit type argument on
        // applySchedulers pins the transformer to List<FormTemplate>, so compose keeps that
        // element type.
        return getService(ApprovalApiService.class).getFormTemplates(code, null == params ? new HashMap<>() : params)
                .compose(this.<List<FormTemplate>>applySchedulers());
    }

    /**
     * 获取合同模板指定以后各字段的详细信息，用于动态生成表单
     * 
     * @param tempId 表单模板id
     * @return 表单模板字段信息
     */
    public Observable<List<FormTemplateItem>> getFormItems(@NonNull Long tempId, Map<String, Object> params) {
        // tempId is marked @NonNull but is not checked here; it goes straight to the service
        // alongside the defaulted params map.
        return getService(ApprovalApiService.class).getFormItems(tempId, null == params ? new HashMap<>() : params)
                .compose(this.<List<FormTemplateItem>>applySchedulers());
    }

    /**
     * 获取表单模板指定的流程的审批流处理.
     * 
     * @param tempId 表单模板id.
     * @return 单一的流程模板。
     */
    public Observable<Flow> getTheFlow(@NonNull Long tempId, Map<String, Object> params) {
        // Emits a single Flow for the template, whereas getFlows emits the whole list for the same
        // tempId.
        return getService(ApprovalApiService.class).getTheFlow(tempId, null == params ? new HashMap<>() : params)
                .compose(this.<Flow>applySchedulers());
    }

    /**
     * 将设置好的审批流模板数据进行持久化
     * 
     * @param flowObjStr 流程模板对象JSON字符串
     * @return 流程模板对象
     */
    public Observable<Flow> saveFlow(@NonNull String flowObjStr, @NonNull JsonArray flowRes,
            Map<String, Object> params) {
        // The flow object arrives as a JSON string while flowRes is already a Gson JsonArray. Both
        // are forwarded untouched, so any serialization must happen before this call.
        return getService(ApprovalApiService.class).saveFlow(flowObjStr, flowRes, null == params ? new HashMap<>() : params)
                .compose(this.<Flow>applySchedulers());
    }

    /**
     * 获取表单模板对应的流程信息列表.
     * 
     * @param tempId 指定的表单模板id.
     * @return 流程列表
     */
    public Observable<List<Flow>> getFlows(@NonNull Long tempId, Map<String, Object> params) {
        // Same tempId and params handling as getTheFlow, but the stream carries a List<Flow>.
        return getService(ApprovalApiService.class).getFlows(tempId, null == params ? new HashMap<>() : params)
                .compose(this.<List<Flow>>applySchedulers());
    }

    /**
     * 获取我申请的审批列表.
     * 
     * @param params nextId;size;moduleCode;keyWord
     * @return 审批文件列表.
     */
    public Observable<DataPageList<AprovalDocumentBean>> getMyApplyDocuments(Map<String, Object> params) {
        // The four document list calls here and below share one shape. Only a params map is sent
        // and a DataPageList<AprovalDocumentBean> page comes back, so the caller must put paging
        // keys in the map.
        return getService(ApprovalApiService.class).getMyApplyDocuments(null == params ? new HashMap<>() : params)
                .compose(this.<DataPageList<AprovalDocumentBean>>applySchedulers());
    }

    /**
     * 获取我已审批的列表.
     * 
     * @param params nextId;size
     * @return 审批文件列表.
     */
    public Observable<DataPageList<AprovalDocumentBean>> getMyApproveDocuments(Map<String, Object> params) {
        // Passing null sends an empty map, so no paging keys are sent at all.
        return getService(ApprovalApiService.class).getMyApproveDocuments(null == params ? new HashMap<>() : params)
                .compose(this.<DataPageList<AprovalDocumentBean>>applySchedulers());
    }

    /**
     * 获取待我审批的列表.
     * 
     * @param params nextId;size
     * @return 审批文件列表.
     */
    public Observable<DataPageList<AprovalDocumentBean>> getMyHandleDocuments(Map<String, Object> params) {
        return getService(ApprovalApiService.class).getMyHandleDocuments(null == params ? new HashMap<>() : params)
                .compose(this.<DataPageList<AprovalDocumentBean>>applySchedulers());
    }

    /**
     * 获取抄送给我的列表.
     * 
     * @param params nextId;size
     * @return 审批文件列表.
     */
    public Observable<DataPageList<AprovalDocumentBean>> getMyCcDocuments(Map<String, Object> params) {
        return getService(ApprovalApiService.class).getMyCcDocuments(null == params ? new HashMap<>() : params)
                .compose(this.<DataPageList<AprovalDocumentBean>>applySchedulers());
    }

    /**
     * 获取各类型未读数
     * 
     * @param params nextId;size
     * @return 各类型未读数
     */
    public Observable<UnReadCount> getUnReadCount(Map<String, Object> params) {
        // Takes no id argument, so anything the server needs must be in params.
        return getService(ApprovalApiService.class).getUnReadCount(null == params ? new HashMap<>() : params)
                .compose(this.<UnReadCount>applySchedulers());
    }

    /**
     * 获取指定审批文件的详细信息.包含表单值和流程节点信息.
     * 
     * @param params nextId;size
     * @return 审批详情.
     */
    public Observable<DocumentDetail> getDocumentDetail(@NonNull Long approvalId, Map<String, Object> params) {
        // approvalId travels as its own argument; the map only carries extra keys.
        return getService(ApprovalApiService.class).getDocumentDetail(approvalId, null == params ? new HashMap<>() : params)
                .compose(this.<DocumentDetail>applySchedulers());
    }

    /**
     * 提交申请.这里设置的表单值是草稿状态依然能保存的.如果是验证状态,则所有必填项字段必须填.
     * 
     * @param formObjStr 表单值对象JSON字符串
     * @param transId 挂载流程配置
     * @param params checkStatus 数据验证状态;sendMsg 是否发送消息;syncApproval 是否同步至企业微信.
     * @return 提交结果状态
     */
    public Observable<Object> submitDocument(@NonNull String formObjStr,
            @NonNull Long transId, Map<String, Object> params) {
        // formObjStr and transId are separate arguments here, while the flags listed above ride in
        // the params map. Omitting the map therefore sends none of those flags.
        return getService(ApprovalApiService.class).submitDocument(formObjStr, transId,
                null == params ? new HashMap<>() : params).compose(this.<Object>applySchedulers());

    }

    /**
     * 重新编辑提交申请.这里设置的表单值是草稿状态依然能保存的.如果是验证状态,则所有必填项字段必须填.
     * 
     * @param approvalId 待审批文流程件id
     * @param params checkStatus 数据验证状态;formObjStr 表单值对象JSON字符串, transName挂载流程配置对象
     *            JSON字符串;sendMsg 是否发送消息;syncApproval 是否同步至企业微信.
     */
    public Observable<Object> submitModifyDocument(@NonNull Long approvalId, Map<String, Object> params) {
        // Unlike submitDocument, only approvalId is a separate argument: the form JSON and flow
        // configuration must be placed in params, so a null map produces a request with neither.
        return getService(ApprovalApiService.class).submitModifyDocument(approvalId, null == params ? new HashMap<>() : params)
                .compose(this.<Object>applySchedulers());
    }

    /**
     * 获取审批文件附件.
     * 
     * @param approvalId 审批文件id
     * @return 文件集合
     */
    public Observable<List<ContentFile>> getDocumentAttachments(@NonNull Long approvalId, Map<String, Object> params) {
        // Emits the attachment list for one document; the id is forwarded unchecked despite
        // @NonNull.
        return getService(ApprovalApiService.class).getDocumentAttachments(approvalId, null == params ? new HashMap<>() : params)
                .compose(this.<List<ContentFile>>applySchedulers());
    }

    /**
     * 执行审批通过操作.
     */
    public Observable<HandMessages> operatePass(@NonNull Long handleId, Map<String, Object> params) {
        // The pass, back, agent start, agent done and agent confirm calls differ only in the
        // service method they reach. Each takes the handle id plus params and emits HandMessages.
        return getService(ApprovalApiService.class).operatePass(handleId, null == params ? new HashMap<>() : params)
                .compose(this.<HandMessages>applySchedulers());
    }

    /**
     * 执行审批回退操作.
     */
    public Observable<HandMessages> operateBack(@NonNull Long handleId, Map<String, Object> params) {
        return getService(ApprovalApiService.class).operateBack(handleId, null == params ? new HashMap<>() : params)
                .compose(this.<HandMessages>applySchedulers());
    }

    /**
     * 执行审批否决操作.
     */
    public Observable<HandMessages> operateVeto(@NonNull Long handleId, String reason, Map<String, Object> params) {
        // reason carries no annotation and is forwarded as is; unlike params, it is never replaced
        // when null.
        return getService(ApprovalApiService.class).operateVeto(handleId, reason, null == params ? new HashMap<>() : params)
                .compose(this.<HandMessages>applySchedulers());
    }

    /**
     * 执行审批转交操作.
     */
    public Observable<HandMessages> operateTurn(@NonNull Long handleId, @NonNull Long targetId, @NonNull Boolean all,
            Map<String, Object> params) {
        // handleId, targetId and the boxed all flag are forwarded in that order, ahead of the
        // defaulted map.
        return getService(ApprovalApiService.class).operateTurn(handleId, targetId, all,
                null == params ? new HashMap<>() : params).compose(this.<HandMessages>applySchedulers());
    }

    /**
     * 执行审批代理处理操作.
     */
    public Observable<HandMessages> operateAgentStart(@NonNull Long handleId, Map<String, Object> params) {
        return getService(ApprovalApiService.class).operateAgentStart(handleId, null == params ? new HashMap<>() : params)
                .compose(this.<HandMessages>applySchedulers());
    }

    /**
     * 执行审批代理审核操作.
     */
    public Observable<HandMessages> operateAgentDone(@NonNull Long handleId, Map<String, Object> params) {
        return getService(ApprovalApiService.class).operateAgentDone(handleId, null == params ? new HashMap<>() : params)
                .compose(this.<HandMessages>applySchedulers());
    }

    /**
     * 执行审批代理确认操作.
     */
    public Observable<HandMessages> operateAgentConfirm(@NonNull Long handleId, Map<String, Object> params) {
        return getService(ApprovalApiService.class)
                .operateAgentConfirm(handleId, null == params ? new HashMap<>() : params).compose(this.<HandMessages>applySchedulers());
    }

    /**
     * 获取指定审批文件的表单数据和表单项
     * 
     * @return 审批详情.
     */
    public Observable<List<FormTemplateItem>> getDocumentFormItems(@NonNull Long approvalId, Map<String, Object> params) {
        // Returns the field list for an existing document, the counterpart of getFormItems, which
        // starts from a template id.
        return getService(ApprovalApiService.class).getDocumentFormItems(approvalId, null == params ? new HashMap<>() : params)
                .compose(this.<List<FormTemplateItem>>applySchedulers());
    }

    /**
     * 获取编辑审批文件详情.
     * 
     * @return 审批详情.
     */
    public Observable<DocumentDetail> getEditDocumentDetail(@NonNull Long approvalId, Map<String, Object> params) {
        // Emits the same DocumentDetail type as getDocumentDetail but goes through the service's
        // separate edit-detail call.
        return getService(ApprovalApiService.class).getEditDocumentDetail(approvalId,
                null == params ? new HashMap<>() : params).compose(this.<DocumentDetail>applySchedulers());
    }

    /**
     * 获取表单审批动态信息
     * 
     * @param approvalId 审批文件id
     * @param params nextId 分页id 默认0;size 分页条数 默认10
     * @return 审批动态列表
     */
    public Observable<DataPageList<ApproveOpinion>> getDocumentDynamic(@NonNull Long approvalId, Map<String, Object> params) {
        // Feed paging is driven by nextId and size in params; with a null map none are sent,
        // leaving the defaults noted above.
        return getService(ApprovalApiService.class).getDocumentDynamic(approvalId, null == params ? new HashMap<>() : params)
                .compose(this.<DataPageList<ApproveOpinion>>applySchedulers());
    }

    /**
     * 发布审批动态
     * 
     * @param approvalId 审批文件id
     * @return 是否发布成功 1成功 0失败
     */
    public Observable<String> publishDocumentDynamic(@NonNull Long approvalId, @NonNull String atMaster,
            Map<String, Object> params) {
        // atMaster is a required string sent after the approval id, and the outcome comes back as
        // a String.
        return getService(ApprovalApiService.class).publishDocumentDynamic(approvalId, atMaster,
                null == params ? new HashMap<>() : params).compose(this.<String>applySchedulers());
    }

    /**
     * 评论审批动态
     * 
     * @param dynimicId 被评论的动态或评论id
     * @return 是否发布成功 1成功 0失败
     */
    public Observable<String> commentDocumentDynamic(@NonNull String dynimicId, @NonNull String atMaster,
            Map<String, Object> params) {
        // dynimicId is typed as a String, not a Long like approvalId elsewhere in this wrapper.
        return getService(ApprovalApiService.class).commentDocumentDynamic(dynimicId, atMaster,
                null == params ? new HashMap<>() : params).compose(this.<String>applySchedulers());
    }

    /**
     * 关注审批
     * 
     * @param approvalId 审批文件id
     * @return 1成功 0失败
     */
    public Observable<Object> attentionDocument(@NonNull Long approvalId, Map<String, Object> params) {
        // Follow and unfollow emit Object, so callers must inspect or cast the value themselves to
        // tell the outcome.
        return getService(ApprovalApiService.class).attentionDocument(approvalId, null == params ? new HashMap<>() : params)
                .compose(this.<Object>applySchedulers());
    }

    /**
     * 取消关注审批
     * 
     * @param approvalId 审批文件id
     * @return 1成功 0失败
     */
    public Observable<Object> unAttentionDocument(@NonNull Long approvalId, Map<String, Object> params) {
        return getService(ApprovalApiService.class).unAttentionDocument(approvalId, null == params ? new HashMap<>() : params)
                .compose(this.<Object>applySchedulers());
    }

    /**
     * 获取表单客户模块，发起审批时的模块项
     * 
     * @return DataPageList<BusinessData>
     */
    public Observable<DataPageList<BusinessData>> getFormCustomers(Long approvalId, Map<String, Object> params) {
        // approvalId here carries no @NonNull and is passed on even when null.
        // ApprovalApiWrapper.this names the same instance as this, because the call is not inside
        // an inner class.
        return getService(ApprovalApiService.class)
                .getFormCustomers(approvalId, null == params ? new HashMap<>() : params)
                .compose(ApprovalApiWrapper.this.<DataPageList<BusinessData>>applySchedulers());
    }

    /**
     * 获取表单联系人模块，发起审批时的模块项
     * 
     * @return DataPageList<BusinessData>
     */
    public Observable<DataPageList<BusinessData>> getFormContacts(Long approvalId, Map<String, Object> params) {
        return getService(ApprovalApiService.class).getFormContacts(approvalId, null == params ? new HashMap<>() : params)
                .compose(ApprovalApiWrapper.this.<DataPageList<BusinessData>>applySchedulers());
    }

    /**
     * 获取一个合同id的合同信息
     */
    public Observable<List<SalesData>> getFormContract(Map<String, Object> params) {
        // The contract, opportunity and lead lookups take no id argument, so the id to look up
        // must be a key in params. Each emits a List<SalesData>.
        return getService(ApprovalApiService.class).getFormContract(null == params ? new HashMap<>() : params)
                .compose(ApprovalApiWrapper.this.<List<SalesData>>applySchedulers());
    }

    /**
     * 获取一个商机id的商机信息
     */
    public Observable<List<SalesData>> getFormOpportunity(Map<String, Object> params) {
        return getService(ApprovalApiService.class).getFormOpportunity(null == params ? new HashMap<>() : params)
                .compose(ApprovalApiWrapper.this.<List<SalesData>>applySchedulers());
    }

    /**
     * 获取一个线索id的线索信息
     */
    public Observable<List<SalesData>> getFormLeads(Map<String, Object> params) {
        return getService(ApprovalApiService.class).getFormLeads(null == params ? new HashMap<>() : params)
                .compose(ApprovalApiWrapper.this.<List<SalesData>>applySchedulers());
    }
}
