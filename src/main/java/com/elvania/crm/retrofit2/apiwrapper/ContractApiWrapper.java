/*
 * Exposes contract calls as RxJava Observables through one instance built on first use. Each
 * method gets ContractApiService from the inherited client, forwards its arguments in order and
 * composes applySchedulers. Where a params map is accepted, null becomes an empty HashMap. Two
 * submit calls take no map at all and send only their own arguments.
 */
package com.elvania.crm.retrofit2.apiwrapper;

import androidx.annotation.NonNull;

import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.retrofit2.api.ContractApiService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * 合同模块的网络请求对象
 */
public class ContractApiWrapper extends HttpRetrofitClient {

    private ContractApiWrapper() {
    }

    /**
     * Initialized by the JVM on the first getInstance call, so the instance is built once and only
     * then.
     */
    private static class Holder {
        static final ContractApiWrapper instance = new ContractApiWrapper();
    }

    public static ContractApiWrapper getInstance() {
        return Holder.instance;
    }

    /**
     * The cast succeeds only when the base client returns a ContractApiService, which is why every
     * call passes that class.
     */
    @Override
    public ContractApiService getService(Class clazz) {
        return (ContractApiService) super.getService(clazz);
    }

    /**
     * 查看合同详情
     * 
     * @param type 模块名称
     * @return 合同创建基础信息
     */
    public Observable<CustomerBase> getDetailView(@NonNull Long id, @NonNull String type, Map<String, Object> params) {
        // id and type go as separate arguments ahead of the defaulted params map.
        return getService(ContractApiService.class).getDetailView(id, type, null == params ? new HashMap<>() : params)
            .compose(this.<CustomerBase>applySchedulers());
    }

    /**
     * 判断当前用户是否有审批权限
     * 
     * @return 1 有(默认)，其他情况无权限
     */
    public Observable<String> getCheckApproval(Map<String, Object> params) {
        // The permission flag comes back as a String, so the value described above has to be
        // compared as text.
        return getService(ContractApiService.class).getCheckApproval(null == params ? new HashMap<>() : params)
            .compose(this.<String>applySchedulers());
    }

    /**
     * 执行提交合同(不需要审批时)
     * 
     * @param id 合同主键id
     * @param status 签单状态
     */
    public Observable<Object> submitContractWithoutApproal(Long id, int status) {
        // No params map is taken. id is not annotated and is forwarded as given, while status is a
        // primitive int and cannot be null.
        return getService(ContractApiService.class).submitContractWithoutApproval(id, status)
            .compose(this.<Object>applySchedulers());
    }

    /**
     * 执行提交合同-校验回款信息(不需要审批时)
     * 
     * @param params id 合同主键id;saleMoney 金额;quantity 数量;price 单价;formItems 表单值
     */
    public Observable<Object> getContractCheckStatus(Map<String, Object> params) {
        // The contract id, amounts and form values all have to be placed in params; a null map
        // sends none of them.
        return getService(ContractApiService.class).getContractCheckStatus(null == params ? new HashMap<>() : params)
            .compose(this.<Object>applySchedulers());
    }

    /**
     * 执行取消审批合同
     * 
     * @param id 合同主键id
     */
    public Observable<Object> submitContractCancelApproval(@NonNull Long id) {
        // Sends only the id, with no params map.
        return getService(ContractApiService.class).submitContractCancelApproval(id)
            .compose(this.<Object>applySchedulers());
    }

    /**
     * 提交审批合同，执行提交合同(重新提交审批时)
     * 
     * @param status 合同主键id
     * @param pageId 内容详情表单id
     */
    public Observable<Object> submitContractApproveDocument(@NonNull Long status, @NonNull Long pageId,
        Map<String, Object> params) {
        // status is passed first and pageId second, matching the service method's parameter order.
        return getService(ContractApiService.class)
            .submitContractApproveDocument(status, pageId, null == params ? new HashMap<>() : params)
            .compose(this.<Object>applySchedulers());
    }

    /**
     * 执行重新编辑合同，提交审批
     * 
     * @param id 合同主键id
     */
    public Observable<Integer> submitModifyContractApproveDocument(@NonNull Long id, Map<String, Object> params) {
        // Unlike the other submit calls, this one emits an Integer.
        return getService(ContractApiService.class)
            .submitModifyContractApproveDocument(id, null == params ? new HashMap<>() : params)
            .compose(this.<Integer>applySchedulers());
    }

    /**
     * 获取合同下的产品编辑信息
     * 
     * @param id 合同主键id
     * @return 合同下的审批编辑信息
     */
    public Observable<DocumentDetail> getDocumentInfos(@NonNull Long id, Map<String, Object> params) {
        return getService(ContractApiService.class).getDocumentInfos(id, null == params ? new HashMap<>() : params)
            .compose(this.<DocumentDetail>applySchedulers());
    }

    /**
     * 获取合同回款类型信息
     * 
     * @return 合同回款类型信息
     */
    public Observable<List<CombboxValue>> getPayTypes(Map<String, Object> params) {
        // Takes only a params map and emits the payment types as a List<CombboxValue>.
        return getService(ContractApiService.class).getPayTypes(null == params ? new HashMap<>() : params)
            .compose(this.<List<CombboxValue>>applySchedulers());
    }
}
