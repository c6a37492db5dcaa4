/*
 * Lets the user pick the approval flow for a form, shows its designated approver, its pending-task
 * reminder switch and its CC list, and edits that CC list before submitting. On creation it loads
 * either the one flow stored on an existing document or every flow of the form template, and picks
 * the flow from the result. That data comes from the fragment arguments in contract mode, or from
 * the hosting ApprovalCreateActivity otherwise. Each change of flow goes through onChangeFlow,
 * which merges the document's original CC users into the flow and then redraws the views. Submit
 * either returns an intent to the contract activity or hands the save to the host activity.
 */
package com.elvania.crm.fragment.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.approval.ApprovalCreateActivity;
import com.elvania.crm.activity.approval.ChooseFlowPathActivity;
import com.elvania.crm.activity.contract.ContractApprovalActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.approval.CcUsersBean;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.approval.Flow;
import com.elvania.crm.data.model.form.FormTemplate;
import com.elvania.crm.data.model.form.FormTemplateItem;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.fragment.contract.AbolishOrTerminalFragment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit2.apiwrapper.ApprovalApiWrapper;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.approval.ApprovalUtils;
import com.elvania.crm.widget.ShSwitchView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

/**
 * 创建（选择）审批流程
 */
public class ApplyFlowPathFragment extends CommonFragment implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult;
     * ADD_FLOWPATH is handled there but no click in this class starts it.
     */
    public static final int CHOOSE_FLOWPATH = 0;
    public static final int ADD_FLOWPATH = 1;
    public static final int ADD_CC = 2;

    /**
     * Argument key under which contract mode receives the DocumentDetail whose CC users are
     * carried over.
     */
    public static final String INTENT_APPROVAL_DOCUMENT_DETAIL = "intent_approval_document_detail";

    /**
     * 选择流程明细项
     */
    private View chooseFlowPath;
    /**
     * 流程名称
     */
    private TextView tvName;
    /**
     * 指定审批人layout
     */
    private View itemAttnNamesView;
    /**
     * 指定审批人名称
     */
    private TextView itemAttnNames;
    // 待处理提醒
    private View itemReminderLayout;
    /**
     * Enabled only while the shown flow has a designated approver; switched off otherwise, and
     * read on contract submit as notifyExecuted.
     */
    private ShSwitchView handleReminder;

    /**
     * Visible only while a flow is selected; tapping it opens the multi-select contact picker for
     * CC users.
     */
    private View itemCcNamesView;
    /**
     * 指定抄送人名称
     */
    private TextView itemCcNames;

    /**
     * Contract mode only: true makes the back button finish the activity, false swaps back to the
     * abolish/terminate fragment.
     */
    private boolean mFlag;
    private String mReason;
    private String name;

    /**
     * 流程
     */
    private Flow flowPath;
    private FormTemplate formTemplate;
    private List<Flow> flows;
    private List<FormTemplateItem> formTemplateItems;
    /**
     * Kept so that a repeated load can unsubscribe the request still in flight before starting a
     * new one.
     */
    private Subscription subscriptionFlows;
    private Subscription subscriptionTheFlow;

    private FragmentActivity createActivity;
    /**
     * Taken from ApprovalCreateActivity; chooses between onEditSaveClick and onSaveApply on
     * submit, and where formID comes from.
     */
    private boolean isEdit;
    private DocumentDetail sourceDocumentDetail;
    /**
     * Form template id; sent to getFlows and to ChooseFlowPathActivity.
     */
    private long formID;
    /**
     * filterEmps holds the CC users passed to the picker as its filter set, and selectedEmps the
     * other picked CC users; the two are kept apart before the picker opens.
     */
    private ArrayList<Employee> filterEmps = new ArrayList<>();
    private ArrayList<Employee> selectedEmps = new ArrayList<>();
    /**
     * CC users already on the source document, parsed from its comma-separated id string.
     */
    private List<Employee> sourceCcs = new ArrayList<>();
    /**
     * The "type" argument; the Contract item type value switches the whole fragment into contract
     * mode.
     */
    private int module;

    /**
     * When set, a contract-modify toast is shown on submit.
     */
    private boolean contractModify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            module = extras.getInt("type");
            formID = extras.getLong("id");
            mReason = extras.getString("reason");
            name = extras.getString("name");
            mFlag = extras.getBoolean("flag");
            contractModify = extras.getBoolean("ContractModify");
            // Contract mode builds a bare FormTemplate holding only the id, because no
            // ApprovalCreateActivity supplies one.
            if (module == Common.ItemTypeEnum.Contract.getValue()) {
                boolean hasRight = extras.getBoolean("hasRight");
                sourceDocumentDetail = (DocumentDetail) extras.getSerializable(INTENT_APPROVAL_DOCUMENT_DETAIL);
                formTemplate = new FormTemplate();
                formTemplate.setId(formID);
                // Only a true hasRight sets isForceFlow to 0; otherwise the template keeps its
                // default.
                if (hasRight) {
                    formTemplate.setIsForceFlow(0);
                }
                if (null != sourceDocumentDetail) {
                    sourceCcs.clear();
                    sourceCcs.addAll(getEmployees(ApprovalUtils.contactUserId(sourceDocumentDetail.getAprvCcs(), ',')));
                }
            }
        }
        createActivity = getActivity();
        // Outside contract mode the template, items, edit flag and document come from the host
        // activity and replace any argument values.
        if (module != Common.ItemTypeEnum.Contract.getValue()) {
            refreshData();
        }
        // Runs after refreshData so it sees the host's document and items; in contract mode
        // formTemplateItems is still null, so the flows are fetched without filter parameters.
        initFlowData(sourceDocumentDetail, formID, formTemplateItems);
    }

    /**
     * The host data is read only when the activity is an ApprovalCreateActivity. In edit mode
     * formID is the document's template id, or 0 when there is no document; otherwise it is the
     * activity's own id.
     */
    public void refreshData() {
        if (createActivity != null && createActivity instanceof ApprovalCreateActivity) {
            formTemplateItems = ((ApprovalCreateActivity) createActivity).getFormItems();
            formTemplate = ((ApprovalCreateActivity) createActivity).getFormTemplate();
            isEdit = ((ApprovalCreateActivity) createActivity).isEdit();
            sourceDocumentDetail = ((ApprovalCreateActivity) createActivity).getSourceDocumentDetail();
            formID = !isEdit ? ((ApprovalCreateActivity) createActivity).getTheId()
                    : (sourceDocumentDetail != null ? sourceDocumentDetail.getTemplateId() : 0L);
        }
        // Rebuilds sourceCcs from the document's CC users so a later flow change can merge them
        // in.
        if (null != sourceDocumentDetail) {
            sourceCcs.clear();
            sourceCcs.addAll(getEmployees(ApprovalUtils.contactUserId(sourceDocumentDetail.getAprvCcs(), ',')));
        }
    }

    /**
     * 流程数据初始化
     * 
     * @param sourceDocumentDetail
     * @param formId
     * @param formTemplateItems
     */
    private void initFlowData(DocumentDetail sourceDocumentDetail, Long formId, List<FormTemplateItem> formTemplateItems) {
        // Chooses the request: a document with a positive template flow id loads that one flow; a
        // new form or a document without a stored flow loads every flow of the form.
        if (null != sourceDocumentDetail) {
            long processId = sourceDocumentDetail.getTemplateFlowId();
            // 加载单个流程
            if (processId > 0) {
                loadTheFlow(processId);
            } else {
                loadFlows(formId, formTemplateItems);
            }
        } else {
            loadFlows(formId, formTemplateItems);
        }
    }

    /**
     * 加载单个流程
     * 
     * @param id
     *            流程ID
     */
    public void loadTheFlow(final Long id) {
        // 已订阅过请求取消
        if (subscriptionTheFlow != null && !subscriptionTheFlow.isUnsubscribed()) {
            // Drops the earlier request so a late reply cannot overwrite the newer flow.
            subscriptionTheFlow.unsubscribe();
        }
        // The loading dialog opens in onStart, and closes on completion or on error.
        subscriptionTheFlow = ApprovalApiWrapper.getInstance().getTheFlow(id, null).subscribe(new Subscriber<Flow>() {
            @Override
            public void onStart() {
                super.onStart();
                // 请求开始打开加载
                Utils.showDialog(createActivity);
            }

            @Override
            public void onCompleted() {
                // 请求完成关闭加载
                Utils.dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                ApprovalUtils.showExceptionToast(e);
                Utils.dismissDialog();
            }

            @Override
            public void onNext(Flow t) {
                // The fetched flow becomes the selection directly, without the list-based choice
                // in refreshFlowsData.
                flowPath = t;
                onChangeFlow(flowPath);
            }
        });
        // Registered with the fragment's composite subscription so that the request belongs to it.
        mCompositeSubscription.add(subscriptionTheFlow);
    }

    /**
     * 加载表单下的所有流程
     * 
     * @param formId
     * @param formTemplateItems
     */
    public void loadFlows(long formId, List<FormTemplateItem> formTemplateItems) {
        // With form items, the flow query carries the item values, so the flows can be filtered by
        // what was entered; without items, all flows of the form are asked for.
        Observable<List<Flow>> observable = null;
        if (null != formTemplateItems && formTemplateItems.size() > 0) {
            observable = Observable.just(formTemplateItems).flatMap(new Func1<List<FormTemplateItem>, Observable<List<Flow>>>() {
                @Override
                public Observable<List<Flow>> call(List<FormTemplateItem> formTemplateItemList) {
                    Map<String, Object> params = new HashMap<>();
                    // Each field name maps to its default value, or "" when empty. For example,
                    // items amount=500 and dept="" give {isFilter=true, amount=500, dept=""}; a
                    // repeated field name keeps the last value.
                    params.put("isFilter", true);
                    for (FormTemplateItem itemTemplateObj : formTemplateItemList) {
                        params.put(itemTemplateObj.getFieldName(),
                                TextUtils.isEmpty(itemTemplateObj.getDefaultValue()) ? "" : itemTemplateObj.getDefaultValue());
                    }
                    return ApprovalApiWrapper.getInstance().getFlows(formId, params);
                }
            });
        } else {
            observable = ApprovalApiWrapper.getInstance().getFlows(formId, null);
        }
        if (null == observable) {
            return;
        }
        // 已订阅过请求取消
        if (subscriptionFlows != null && !subscriptionFlows.isUnsubscribed()) {
            subscriptionFlows.unsubscribe();
        }
        subscriptionFlows = observable.subscribe(new Subscriber<List<Flow>>() {
            @Override
            public void onStart() {
                super.onStart();
                // 请求开始打开加载
                Utils.showDialog(createActivity);
            }

            @Override
            public void onCompleted() {
                // 请求完成关闭加载
                Utils.dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                // Uses the two-argument toast variant, unlike the single-flow load.
                ApprovalUtils.showExceptionToast(e, false);
                Utils.dismissDialog();
            }

            @Override
            public void onNext(List<Flow> t) {
                // Cached so ChooseFlowPathActivity can be given the list without fetching it
                // again.
                flows = t;
                // Preselects the document's stored flow when there is one; -1 means no stored
                // flow.
                refreshFlowsData(t, null != sourceDocumentDetail ? sourceDocumentDetail.getTemplateFlowId() : -1);
                onChangeFlow(flowPath);
            }
        });
        if (null != mCompositeSubscription) {
            mCompositeSubscription.add(subscriptionFlows);
        }
    }

    /**
     * Merges CC users: filterEmps gets the combined list when isRemoveCc is 1, or the document's
     * CCs otherwise. When isRemoveCc is 0, selectedEmps gets the flow's CCs minus the document's.
     * The flow's cc ids and ccUsers are then overwritten with the combined list before the views
     * are drawn.
     */
    private void onChangeFlow(Flow selectedFlow) {
        updateCcViewVisible();
        if (null != selectedFlow) {
            List<Employee> selectedFlowEmps = getEmployees(selectedFlow.getCc());
            if (null != selectedFlowEmps) {
                // The result of ApprovalUtils.unionList, built from the document CCs and the flow
                // CCs, also becomes the flow's stored CC list below.
                List<Employee> intersectColl = ApprovalUtils.unionList(sourceCcs, selectedFlowEmps);
                filterEmps.clear();
                filterEmps.addAll(selectedFlow.getIsRemoveCc() == 1 ? intersectColl : sourceCcs);
                selectedEmps.clear();
                if (selectedFlow.getIsRemoveCc() == 0) {
                    if (null != sourceCcs) {
                        selectedFlowEmps.removeAll(sourceCcs);
                    }
                    selectedEmps.addAll(selectedFlowEmps);
                }
                selectedFlow.setCc(ApprovalUtils.contactUserId(intersectColl, ','));
                selectedFlow.setCcUsers(transformCcUsersBeanToEmployee(intersectColl));
            }
        }
        showData(selectedFlow);
    }

    /**
     * 刷新流程数据
     * 
     * @param refreshFlows
     * @param id
     */
    private void refreshFlowsData(List<Flow> refreshFlows, long id) {
        // Picks the selection from a fetched list: none clears it, exactly one is chosen
        // automatically, and several need a positive id. For example, flows with ids 3, 7 and id 7
        // select the second. With several flows and no id, the selection is cleared.
        if (null != refreshFlows) {
            if (refreshFlows.size() == 0) {
                flowPath = null;
            } else if (refreshFlows.size() == 1) {
                flowPath = refreshFlows.get(0);
            } else {
                // The last flow whose id matches wins; if none matches, flowPath keeps its
                // previous value.
                if (id > 0) {
                    for (Flow fowPathObj : refreshFlows) {
                        if (id == fowPathObj.getId()) {
                            flowPath = fowPathObj;
                        }
                    }
                } else {
                    flowPath = null;
                }
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Contract mode shows only a back icon on the left; the create flow shows a "previous"
        // text button.
        if (isContractType()) {
            setTvLeft(0, R.mipmap.common_back);
        } else {
            setTvLeft(R.string.approval_previous, 0);
        }
        setTvRightNextText(R.string.submit);

        getTopbarTitle().setText(R.string.approval_choose_flowpath);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the current selection and CC lists stay as
        // they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case CHOOSE_FLOWPATH:
            // The picked flow goes through onChangeFlow so that the document CCs are merged into
            // it.
            flowPath = (Flow) data.getSerializableExtra("intent_param_flow_path");
            onChangeFlow(flowPath);
            break;
        case ADD_FLOWPATH:
            // Unlike CHOOSE_FLOWPATH, this result is only redrawn; its CC list is not merged with
            // the document's.
            flowPath = (Flow) data.getSerializableExtra("intent_param_flow_path");
            if (null != flowPath) { // 选择或添加流程
                showData(flowPath);
            }
            break;
        // The contact picker leaves its result in the host activity's search data sets, not in the
        // returned intent, so both sets are read back from there.
        case ADD_CC:
            if (null != createActivity) {
                filterEmps.clear();
                filterEmps.addAll(((SearchDataSetAccessible) createActivity).getFilterDataSet());
                selectedEmps.clear();
                selectedEmps.addAll(((SearchDataSetAccessible) createActivity).getSelectedDataSet());
            }
            if (null != flowPath) {
                updateCcViewVisible();
                if (null != selectedEmps) {
                    // The filter and selected sets are combined into the flow's new CC list, and
                    // the label, the cc id string and the ccUsers are all updated from it.
                    List<Employee> selectedFlowEmps = ApprovalUtils.unionList(filterEmps, selectedEmps);
                    itemCcNames.setText(ApprovalUtils.contactNames(selectedFlowEmps, ','));
                    flowPath.setCc(ApprovalUtils.contactUserId(selectedFlowEmps, ','));
                    flowPath.setCcUsers(transformCcUsersBeanToEmployee(selectedFlowEmps));
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Employee数据集合转化为查询人员数据集合
     */
    private List<CcUsersBean> transformCcUsersBeanToEmployee(List<Employee> selectedFlowEmps) {
        // Converts each Employee into a CcUsersBean, keeping the order; an empty input gives an
        // empty list.
        List<CcUsersBean> ccUserBeanList = new ArrayList<>();
        for (Employee employee : selectedFlowEmps) {
            ccUserBeanList.add(employee.transformToCcUsersBean());
        }
        return ccUserBeanList;
    }

    /**
     * employeesIds转为Employee集合
     */
    private List<Employee> getEmployees(String employeesIds) {
        // Splits a comma-separated id string such as "12,34" into employees looked up by id. Empty
        // or null input gives an empty list. A non-numeric id stops the loop with a warning log,
        // keeping the employees parsed before it.
        List<Employee> employeesLists = new ArrayList<>();
        if (!StringUtils.hasLength(employeesIds)) {
            return employeesLists;
        }
        String[] items = employeesIds.split(",");
        try {
            for (String id : items) {
                employeesLists.add(DataUtils.getEmployee(Long.valueOf(id)));
            }
        }
        catch (Exception e) {
            logger.warn(Utils.getStackTrace(e));
        }
        return employeesLists;
    }

    @Override
    protected void findView(View v) {
        super.findView(v);
        // 选择流程
        tvName = (TextView) v.findViewById(R.id.approval_name);
        chooseFlowPath = v.findViewById(R.id.approval_name_layout);
        itemAttnNamesView = v.findViewById(R.id.approval_apply_flowpath_attn_name);
        itemAttnNames = (TextView) v.findViewById(R.id.approval_attn_name);
        // 提醒
        itemReminderLayout = v.findViewById(R.id.approval_apply_flowpath_reminder_rl);
        handleReminder = (ShSwitchView) v.findViewById(R.id.approval_apply_flowpath_reminder);
        // 抄送人
        itemCcNamesView = v.findViewById(R.id.approval_apply_flowpath_cc_name);
        // Needs itemCcNamesView to be found first; with no flow selected yet, the CC row starts
        // hidden.
        updateCcViewVisible();
        itemCcNames = (TextView) v.findViewById(R.id.approval_cc_name);
    }

    private void updateCcViewVisible() {
        itemCcNamesView.setVisibility(null != flowPath ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListener() {
        super.setListener();
        chooseFlowPath.setOnClickListener(this);
        itemCcNamesView.setOnClickListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        // Back goes up one level: in contract mode it finishes or returns to the abolish/terminate
        // fragment depending on mFlag, and otherwise it lets the host move to its previous step.
        if (isContractType()) {
            if (!mFlag) {
                ContractApprovalActivity contractApprovalActivity = (ContractApprovalActivity) getActivity();
                contractApprovalActivity.addFragment((AbolishOrTerminalFragment) contractApprovalActivity.toAbolishOrTerminalFragment());
            } else {
                getActivity().finish();
            }
        } else if (null != createActivity && createActivity instanceof ApprovalCreateActivity) {
            ((ApprovalCreateActivity) createActivity).onPreviousClick();
        }
    }

    @Override
    protected void onTvRightNextClick() {
        // Nothing is submitted unless check passes.
        if (check()) {
            // 合同类型
            if (isContractType()) {
                Intent intent = new Intent();
                if (null != flowPath) {
                    // The result intent carries the flow id, reminder flag, reason, name and CC
                    // ids for ContractApprovalActivity's caller.
                    intent.putExtra("processId", flowPath.getId() );
                }
                // 是否待处理时提醒
                intent.putExtra("notifyExecuted", isHandlerReminde() ? "1" : "0");

                ContractApprovalActivity contractApprovalActivity = (ContractApprovalActivity) getActivity();
                intent.putExtra("reason", contractApprovalActivity.getReason());
                intent.putExtra("name", contractApprovalActivity.mName);
                if (null != flowPath) {
                    intent.putExtra("cc", flowPath.getCc());
                }

                // The toast follows the host's mName: "abolish" and "terminal" each have their own
                // message.
                if ("abolish".equals(contractApprovalActivity.mName)) {
                    showToast(R.string.contract_abolish_submit);
                }

                if ("terminal".equals(contractApprovalActivity.mName)) {
                    showToast(R.string.contract_terminal_submit);
                }
                
                if (contractModify) {
                    showToast(R.string.contract_modify_submit);
                }

                ((Activity) getActivity()).setResult(Activity.RESULT_OK, intent);
                ((Activity) getActivity()).finish();
            } else if (isEdit) { // 编辑
                // Edit mode saves the existing document through the host; the else branch submits
                // a new one.
                if (null != createActivity && createActivity instanceof ApprovalCreateActivity) {
                    ((ApprovalCreateActivity) createActivity).onEditSaveClick();
                }
            } else { // 创建
                if (null != createActivity && createActivity instanceof ApprovalCreateActivity) {
                    ((ApprovalCreateActivity) createActivity).onSaveApply();
                }
            }

        }
    }

    /**
     * A flow must be selected and have a positive id; otherwise a toast is shown and submit stops.
     */
    private boolean check() {
        if (null != flowPath && flowPath.getId() > 0) {
            return true;
        } else {
            showToast("请选择一个流程");
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        // The form id, items and cached flow list are passed, so the chooser can show the same set
        // of flows; the result returns under CHOOSE_FLOWPATH.
        case R.id.approval_name_layout:
            intent = new Intent(getActivity(), ChooseFlowPathActivity.class);
            intent.putExtra("intent_param_form_id", formID);
            if (formTemplateItems != null) {
                intent.putExtra("intent_param_form_items", (Serializable) formTemplateItems);
            }
            if (flows != null) {
                intent.putExtra("intent_param_flows", (Serializable) flows);
            }
            startActivityForResult(intent, CHOOSE_FLOWPATH);
            break;
        case R.id.approval_apply_flowpath_cc_name:
            // Before opening the picker, the host's search state is reset and loaded with the
            // current selection and filter sets.
            if (null != createActivity && createActivity instanceof SearchDataSetAccessible) {
                ((SearchDataSetAccessible) createActivity).clear();
                // The filter users are removed from the selection, so the two sets handed over do
                // not overlap.
                selectedEmps.removeAll(filterEmps);
                ((SearchDataSetAccessible) createActivity).setSelectedDataSet(selectedEmps);
                ((SearchDataSetAccessible) createActivity).setFilterDataSet(filterEmps);
            }
            intent = new Intent(getActivity(), ContactsActivity.class);
            // radio=false asks for multi-select; hash_code and callingActivity identify this
            // fragment to the picker.
            intent.putExtra("module", Common.Module.APPROVAL.getValue());
            intent.putExtra("radio", false);
            intent.putExtra("hash_code", hashCode());
            intent.putExtra("callingActivity", this.getClass().getName());
            startActivityForResult(intent, ADD_CC);
            break;
        default:
            break;
        }
    }

    /**
     * Redraws every flow view from one flow; null clears the name and CC label and hides the
     * approver, reminder and CC rows.
     */
    private void showData(Flow flow) {
        tvName.setText((null == flow || TextUtils.isEmpty(flow.getName())) ? "" : flow.getName());
        itemAttnNamesView.setVisibility(null != flow && null != flow.getAgenter() ? View.VISIBLE : View.GONE);
        itemAttnNames.setText((null != flow && null != flow.getAgenter()) ? flow.getAgenter().getDisplayName() : "");
        itemReminderLayout.setVisibility(null != flow && null != flow.getAgenter() ? View.VISIBLE : View.GONE);

        itemCcNamesView.setVisibility(null != flow ? View.VISIBLE : View.GONE);
        itemCcNames.setText(null != flow ? ApprovalUtils.contactNames(flow.getCcUsers(), ',') : "");

        // Without a designated approver the reminder is switched off as well as disabled, so a
        // stale "on" cannot be submitted.
        if (null != flow && null != flow.getAgenter()) {
            handleReminder.setEnabled(true);
        } else {
            handleReminder.setOn(false);
            handleReminder.setEnabled(false);
        }
    }

    /**
     * Current selection, which may be null until a flow is loaded or chosen.
     */
    public Flow getFlowPath() {
        return flowPath;
    }

    /**
     * Reads the switch directly, so it needs the views to have been created.
     */
    public boolean isHandlerReminde() {
        return handleReminder.isOn();
    }
    
    /**
     * Contract mode is decided only by the module value from the arguments.
     */
    private boolean isContractType() {
        return this.module == Common.ItemTypeEnum.Contract.getValue();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.approval_apply_flowpath;
    }

}
