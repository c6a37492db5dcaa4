/*
 * Shows one approval document inside ApprovalDetailActivity, choosing how to render it from the
 * document's relBusinessType in onActivityCreated. Type 1 fetches contract detail through
 * ContractApiWrapper, type 2 fetches an activity record through HttpRequestProxy, and any other
 * type renders the document's own form items through showData. Both fetched paths pass the
 * response through addExtraItem, which adds document-number and submit-time fields, and then
 * showContractFormItem draws it in the custom-data view. Attachments become TaskAttachment entries
 * in footView, which is appended as the last child of whichever form view is in use. Rx
 * subscriptions are gathered in one CompositeSubscription that is released in onDestroy.
 */
package com.elvania.crm.fragment.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.approval.ApprovalDetailActivity;
import com.elvania.crm.activity.approval.ApprovalStateActivity;
import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.contract.ContractProductInfo;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.form.FormTemplateItem;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.ContractApiWrapper;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.approval.ApprovalUtils;
import com.elvania.crm.widget.approval.AddAttachView;
import com.elvania.crm.widget.approval.FormContentView;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.empty.BaseEmptyView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 审批详情
 */
public class ApprovalDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Plain form container filled by showFormItems; showContractFormItem hides it in favour of
     * formContractContentView.
     */
    private FormContentView formContentView;

    private BaseEmptyView emptyView;

    /**
     * The detail belongs to this instance and is also kept in the arguments Bundle so a recreated
     * fragment can read it again.
     */
    private DocumentDetail documentDetail;

    /**
     * Read-only attachment list built in code, not inflated. It is appended to formContentView or
     * formContractContentView, and showAttachments fills it.
     */
    private AddAttachView footView;

    private View stateLayout;

    /**
     * Raw "checkstatus" value from the contract entity, set only on the contract path. It is
     * parsed as an int, and the value 6 turns on the product comparison and the extra product
     * extras in the click handler.
     */
    private String mCheckstatus;

    private CustomDataView formContractContentView;

    /**
     * Host cast in onCreate, so hosting this fragment in any other activity throws
     * ClassCastException there.
     */
    ApprovalDetailActivity activity;

    /**
     * Created in onCreate so that both load methods can add to it, and unsubscribed in onDestroy.
     */
    protected CompositeSubscription mCompositeSubscription;

    /**
     * The detail always goes into the field, but it goes into the arguments only when it is
     * Serializable; otherwise only the field holds it, and onCreate has nothing to restore after
     * the fragment is recreated.
     */
    public static ApprovalDetailFragment newInstance(DocumentDetail detail) {
        ApprovalDetailFragment f = new ApprovalDetailFragment();
        f.documentDetail = detail;
        if (detail instanceof Serializable) {
            Bundle args = new Bundle();
            args.putSerializable("documentDetail", (Serializable) detail);
            f.setArguments(args);
        }
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ApprovalDetailActivity) getActivity();
        // A field set by newInstance takes precedence, and the arguments copy is used only when
        // the field is empty, as after recreation.
        if (documentDetail == null && getArguments() != null) {
            documentDetail = (DocumentDetail) getArguments().getSerializable("documentDetail");
        }
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.approval_detail, null);
        findView(view);
        return view;
    }

    private void findView(View view) {
        formContentView = (FormContentView) view.findViewById(R.id.approval_detail_layou);
        formContractContentView = (CustomDataView) view.findViewById(R.id.contract_detail_layout);
        stateLayout = view.findViewById(R.id.approval_detail_state);
        // A new AddAttachView is created every time the view is built, so attachments must be
        // shown again after each onCreateView.
        footView = new AddAttachView(getActivity());
        footView.isCanAddFile(false);
        stateLayout.setOnClickListener(this);
        emptyView = (BaseEmptyView) view.findViewById(R.id.emptyview);
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                // Retry does not reload here; it asks the host to refresh and only switches this
                // view to loading.
                if (activity != null) {
                    activity.refreshData();
                }
                emptyView.showLoading();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null detail loads nothing, and the empty view keeps its initial state.
        if (documentDetail != null) {
            long templateId = documentDetail.getTemplateId();
            if (documentDetail.getRelBusinessType() == 1) {// 合同
                // Types 1 and 2 need a positive business id; with an id of 0 or less no request is
                // made and nothing is rendered.
                if (documentDetail.getRelBusinessId() > 0) {
                    loadContractData(documentDetail.getRelBusinessId(), templateId);
                }
            } else {
                if (documentDetail.getRelBusinessType() == 2) {
                    if (documentDetail.getRelBusinessId() > 0) {
                        loadActivityData(documentDetail.getRelBusinessId());
                    }
                } else {
                    showData();
                }
            }
        }
    }

    /**
     * 加载数据
     */
    private void showData() {
        // A missing detail closes the host screen rather than showing an empty form.
        if (documentDetail == null) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        List<FormTemplateItem> items = documentDetail.getAprvDocumentItems();
        footView.isCanAddFile(false);
        // Attachments are filled in before the form items so footView already has its files when
        // showFormItems appends it.
        showAttachments(documentDetail.getAttachmentFiles());
        showFormItems(items);
    }

    private void showFormItems(List<FormTemplateItem> items) {
        // With a null or empty item list footView is never added, so attachments are not visible
        // either.
        if (items != null && items.size() > 0) {
            formContentView.addFromItem(items, getActivity(), false);
            formContentView.addView(footView);
        }
    }

    /**
     * Converts each ContentFile into a TaskAttachment with a URL and a file id, and skips entries
     * with a null URL. A null or empty list leaves footView untouched.
     */
    private void showAttachments(List<ContentFile> attachmentFiles) {
        if (attachmentFiles != null && attachmentFiles.size() > 0) {
            List<TaskAttachment> taskAttachments = new ArrayList<TaskAttachment>();
            for (ContentFile contentFile : attachmentFiles) {
                TaskAttachment attachment = new TaskAttachment();

                String fileUrl = contentFile.getFileUrl();
                if (fileUrl == null) {
                    continue;
                }

                // Three URL forms: one containing "files.example" is used as both URL and id; one
                // containing "=" keeps only the text after the first "=" as id, e.g. "get?id=42"
                // gives "42", and no URL is set; any other value is prefixed to form both URL and
                // id.
                if (fileUrl.contains("files.example")) {
                    attachment.setFileUrl(fileUrl);
                    attachment.setMongodbFileId(fileUrl);
                } else if (fileUrl.contains("=")) {
                    attachment.setMongodbFileId(fileUrl.split("=")[1]);
                } else {
                    attachment.setFileUrl("http://files.example/" + fileUrl);
                    attachment.setMongodbFileId("http://files.example/" + fileUrl);
                }
                attachment.setFileName(contentFile.getFileName());
                attachment.setFileSize(contentFile.getFileLength());
                taskAttachments.add(attachment);
            }
            footView.showFiles(taskAttachments);
        }
    }

    /**
     * Latest contract request, kept so that a new call can cancel a still-running one and an older
     * response cannot overwrite a newer one.
     */
    private Subscription contractSubscription;

    /**
     * 根据业务类型和id加载数据
     */
    public void loadContractData(final Long businessId, long templateId) {
        if (contractSubscription != null && !contractSubscription.isUnsubscribed()) {
            contractSubscription.unsubscribe();
        }
        Map<String, Object> data = new HashMap<String, Object>();
        // templateId is the only extra parameter sent with the detail request.
        data.put("templateId", templateId);

        contractSubscription = ContractApiWrapper.getInstance()
                .getDetailView(businessId, "Approve", data)
                .subscribe(new Subscriber<CustomerBase>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApprovalUtils.showExceptionToast(e);
                        emptyView.showError();
                        activity.onLoadFail();
                    }

                    @Override
                    public void onNext(CustomerBase base) {
                        emptyView.showContent();
                        // Stored before showContractFormItem runs, because that method reads
                        // mCheckstatus to decide whether products changed.
                        mCheckstatus = base.getEntity().get("checkstatus");

                        showContractFormItem(businessId, addExtraItem(base));
                        showAttachments(documentDetail.getAttachmentFiles());
                        // A non-empty status is parsed with Integer.valueOf and sent to the host
                        // for the reason text and title; a non-numeric value throws
                        // NumberFormatException.
                        if (!TextUtils.isEmpty(mCheckstatus)) {
                            ((ApprovalDetailActivity) getActivity()).setReason(Integer.valueOf(mCheckstatus));
                            ((ApprovalDetailActivity) getActivity()).setTopBarTitle(Integer.valueOf(mCheckstatus));
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs at subscribe time, before any result, so the loading state
                        // appears first.
                        emptyView.showLoading(null);
                    }
                });
        mCompositeSubscription.add(contractSubscription);
    }

    /**
     * 活动加载数据
     */
    public void loadActivityData(final Long businessId) {
        // Unlike loadContractData this neither cancels earlier requests nor sets mCheckstatus, so
        // products here are always treated as unchanged.
        emptyView.showLoading(null);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("id", businessId);
        HttpRequestProxy.getInstance().request(CustomerBase.class,
                R.string.action_market_act_create_req, data, new SubRequestCallback<CustomerBase>() {

                    @Override
                    public void success(CustomerBase result) {
                        emptyView.showContent();
                        // Uses the same contract-style rendering as the contract path, with the
                        // response's entity and items.
                        showContractFormItem(businessId, addExtraItem(result));
                        showAttachments(documentDetail.getAttachmentFiles());
                    }

                    @Override
                    public void responseError(int statusCode, String errorMsg) {
                        emptyView.showError();
                        activity.onLoadFail();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        ApprovalUtils.showExceptionToast(error);
                        emptyView.showError();
                        activity.onLoadFail();
                    }

                }, new Boolean[0]);
    }

    /**
     * Copies the entity into a new map, treating a null entity as empty, and adds documentId and
     * createOn from the document. It appends two read-only items whose mapping names match those
     * keys, with sort orders 1000 and 1001, then drops every "splitline" item. The same result
     * object is changed and returned. The item list must be non-null, because addAll(null) throws
     * NullPointerException.
     */
    private CustomerBase addExtraItem(CustomerBase result) {
        Map<String, String> entity = result.getEntity();
        Map<String, String> entityExtra = new HashMap<String, String>();
        if (entity != null) {
            entityExtra.putAll(entity);
        }
        entityExtra.put("documentId", String.valueOf(documentDetail.getCode()));
        entityExtra.put("createOn", documentDetail.getCreateOn());
        result.setEntity(entityExtra);
        List<CustomItem> items = result.getItems();
        List<CustomItem> itemsExtra = new ArrayList<CustomItem>();
        itemsExtra.addAll(items);
        CustomItem documentCode = new CustomItem();
        documentCode.setComboxid(-1L);
        documentCode.setFtype(Common.CustomItemType.TEXT.getValue());
        documentCode.setLable("单据编号");
        documentCode.setSortOrder(1000);
        documentCode.setEditable(false);
        documentCode.setMappingName("documentId");
        itemsExtra.add(documentCode);
        CustomItem createOn = new CustomItem();
        createOn.setComboxid(-1L);
        createOn.setFtype(Common.CustomItemType.DATE.getValue());
        createOn.setLable("提交申请时间");
        createOn.setSortOrder(1001);
        createOn.setEditable(false);
        createOn.setMappingName("createOn");
        itemsExtra.add(createOn);
        // Matches are collected first and removed afterwards, because removing while the for-each
        // loop runs would throw ConcurrentModificationException.
        List<CustomItem> removeSplitLine = new ArrayList<CustomItem>();
        for (CustomItem it : itemsExtra) {
            if ("splitline".equals(it.getFtype())) {
                removeSplitLine.add(it);
            }
        }
        itemsExtra.removeAll(removeSplitLine);
        result.setItems(itemsExtra);
        return result;
    }

    /**
     * Switches to the custom-data view and renders the entity, next to the entityNew values, in
     * contract module mode. It then adds a product row whose click opens RelatedInfoActivity, and
     * finally appends footView.
     */
    private void showContractFormItem(final Long businessId, final CustomerBase customerBase) {
        formContractContentView.setVisibility(View.VISIBLE);
        formContentView.setVisibility(View.GONE);
        formContractContentView.setModule(Common.Module.CONTRACT.getValue());
        formContractContentView.setApprovalDetail(true);
        Map<String, String> entity = customerBase.getEntity();

        Map<String, String> detail = new HashMap<String, String>();
        if (entity != null) {
            detail.putAll(entity);
        }
        // A payment that parses to exactly zero, such as "0" or "0.00", is dropped so the field
        // shows no value; "12.5" is kept. A non-numeric value makes Double.valueOf throw
        // NumberFormatException.
        if (detail.containsKey("payment") && StringUtils.hasLength(detail.get("payment")) && Double.valueOf(detail.get("payment")) == 0) {
            detail.remove("payment");
        }
        if (detail.containsKey("invoicePayment") && StringUtils.hasLength(detail.get("invoicePayment")) && Double.valueOf(detail.get("invoicePayment")) == 0) {
            detail.remove("invoicePayment");
        }
        List<CustomItem> items = customerBase.getItems();
        List<CustomItem> itemsExtra = new ArrayList<CustomItem>();
        itemsExtra.addAll(items);
        formContractContentView.addFromItem(itemsExtra, detail, customerBase.getEntityNew(), getActivity(), 3);
        List<ContractProductInfo> oldProduct = customerBase.getProduct();
        List<ContractProductInfo> newProduct = customerBase.getProductNew();
        boolean changeProduct = false;
        if (mCheckstatus != null) {
            if (Integer.valueOf(mCheckstatus) == 6) {
                // the product list counts as unchanged only if old and new lists match
                boolean sameProduct = (oldProduct != null && oldProduct.size() != 0) || (newProduct == null || newProduct.size() <= 0);
                // The first clause fails when old is empty but new is not, and this one fails when
                // old is non-empty but new is empty. The next one compares sizes and checks
                // containment both ways using equals. Example: old [A,B] and new [B,A] is the same
                // list; old [A] and new [A,B] counts as changed.
                sameProduct = sameProduct
                        && (oldProduct == null || oldProduct.size() <= 0 || (newProduct != null && newProduct.size() != 0));
                sameProduct = sameProduct && (oldProduct == null || newProduct == null
                        || (oldProduct.size() == newProduct.size() && oldProduct.containsAll(newProduct) && newProduct.containsAll(oldProduct)));
                changeProduct = !sameProduct;
            }
        }

        // Changed products always get a row with the change label. Otherwise a row showing the
        // count appears only when the old list is non-empty, so with no products there is no row
        // and no listener.
        if (changeProduct) {
            formContractContentView.addProductView("productName");
            formContractContentView.setProductChange("有变更，点击查看");
        } else {
            if (oldProduct != null && oldProduct.size() > 0) {
                formContractContentView.addProductView("productName");
                formContractContentView.setProductNum(oldProduct != null ? oldProduct.size() : 0);
            }
        }
        // The product row is looked up by the same "productName" key it was added with.
        View view = formContractContentView.getItemView("productName");
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RelatedInfoActivity.class);
                    intent.putExtra("module", Common.Module.CONTRACT.getName());
                    intent.putExtra("type", 16);
                    intent.putExtra("approvalFlag", true);
                    intent.putExtra("itemId", String.valueOf(businessId));
                    intent.putExtra("name", getActivity().getString(R.string.oppo_product));
                    intent.putExtra("discount", customerBase.getEntity().get("discount"));
                    // Only in status 6 does the product screen receive both old and new lists and
                    // the new discount, so it can show the modification.
                    if (mCheckstatus != null && Integer.valueOf(mCheckstatus) == 6) {
                        intent.putExtra("approvalModify", true);
                        intent.putExtra("productList", (Serializable) customerBase.getProduct());
                        intent.putExtra("productNewList", (Serializable) customerBase.getProductNew());
                        intent.putExtra("discountNew", customerBase.getEntityNew() != null ? customerBase.getEntityNew().get("discount") : null);
                    }
                    startActivity(intent);
                }
            });
        }
        // footView is appended after the product row, so attachments come last.
        formContractContentView.addView(footView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.approval_detail_state:
                Intent intent = new Intent(getActivity(), ApprovalStateActivity.class);
                intent.putExtra("id", documentDetail.getId());
                intent.putExtra("flowName", documentDetail.getName());
                // Opens the approval state screen for this document with request code 0.
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests so that no callback touches views after the fragment is
        // destroyed.
        if (mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()) {
            mCompositeSubscription.unsubscribe();
        }

        super.onDestroy();
    }

}
