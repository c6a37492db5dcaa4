/*
 * Runs a two-step screen for filing an approval application: a content fragment collects form
 * fields and attachments, and a flow-path fragment picks the approval flow, cc and reminder flag.
 * Intent extras decide whether a new document is created, an existing one is edited, or a vetoed
 * one is resubmitted. A new application goes from onNextClick to the flow step and is sent by
 * onSaveApply through submitDocument. An edit that is not vetoed saves straight from the content
 * step through onEditSaveClick and submitModifyDocument, while a vetoed edit shows the flow step
 * first. Both submit paths upload new attachments before posting a map of form values, then return
 * RESULT_OK and finish; their subscriptions are gathered in mCompositeSubscription and cleared in
 * onDestroy.
 */
package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.approval.Flow;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.form.FormTemplate;
import com.elvania.crm.data.model.form.FormTemplateItem;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.fragment.approval.ApplyContentFragment;
import com.elvania.crm.fragment.approval.ApplyFlowPathFragment;
import com.elvania.crm.listener.FlowLoadAccessible;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit2.apiwrapper.ApprovalApiWrapper;
import com.elvania.crm.retrofit2.apiwrapper.QiniuCloudApiWrapper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.approval.ApprovalUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ApprovalCreateActivity extends FragmentActivity implements IApplyCreateOperate, SearchDataSetAccessible<Employee>,
        FlowLoadAccessible {


    public static final String INTENT_PARAM_IS_EDIT = "is_edit";

    public static final String INTENT_PARAM_IS_VETO = "is_veto";

    public static final String INTENT_PARAM_DOCUMENT_DETAI = "document_detail";

    public static final String INTENT_PARAM_DOCUMENT_ID = "document_id";

    public static final String INTENT_PARAM_TEMPLE = "approval_temple";


    public static final String INTENT_PARAM_TEMPLE_NAME = "approval_temple_name";

    public static final String INTENT_PARAM_TITLE = "flowName";

    private ApplyContentFragment contentFragment;

    private ApplyFlowPathFragment flowPathFragment;

    /**
     * Index of the visible step: 0 for the content fragment, 1 for the flow-path fragment;
     * changeFragment sets it and onBackPressed reads it.
     */
    private int currentFragment;

    private List<TaskAttachment> files;

    /**
     * New attachments from the last edit save; they have no ContentFile yet and must be uploaded
     * before the edit request is sent.
     */
    private List<TaskAttachment> uploadFiles = new ArrayList<>();

    /**
     * Attachments already stored remotely, kept as ContentFile. submitModifyDocument reads this
     * list again, including inside the asynchronous upload callback, so it must keep its contents
     * until the request is built.
     */
    private List<ContentFile> hasUploadFiles = new ArrayList<>();

    private FormTemplate formTemplate;

    private DocumentDetail sourceDocumentDetail;

    private boolean isEdit;

    /**
     * Template id when creating, otherwise the document id; it is both the key for loading flows
     * and the document id sent with an edit.
     */
    private long theId;

    private String theName;

    private boolean isVetoed;

    /**
     * Flow chosen in the flow-path fragment; it stays null when an edit is saved without that step
     * ever being shown.
     */
    private Flow path;

    private boolean isReminder;

    /**
     * Backs the SearchDataSetAccessible methods below, which only delegate to it.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();

    private FragmentManager fragmentManager;

    /**
     * Kept apart from subscriptionEdit so that a repeated create cancels only an earlier create
     * still in flight, and likewise for edits.
     */
    private Subscription subscriptionCreate;

    private Subscription subscriptionEdit;

    protected CompositeSubscription mCompositeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list; onDestroy removes it by class name and
        // hashCode.
        MainApplication.getInstance().addActivity(this);
        mCompositeSubscription = new CompositeSubscription();
        setContentView(R.layout.approval_apply_base);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            formTemplate = (FormTemplate) intent.getSerializableExtra(INTENT_PARAM_TEMPLE);
            sourceDocumentDetail = (DocumentDetail) intent.getSerializableExtra(ApprovalCreateActivity.INTENT_PARAM_DOCUMENT_DETAI);
            // Example: a template with id 7 gives theId 7. With no template and a document_id
            // extra of 42, theId is 42. With neither, theId is 0 and the check below falls back to
            // the source document's id.
            theId = formTemplate != null ? formTemplate.getId() : intent.getLongExtra(ApprovalCreateActivity.INTENT_PARAM_DOCUMENT_ID, 0);
            theName = intent.getStringExtra(ApprovalCreateActivity.INTENT_PARAM_TITLE);
            isEdit = intent.getBooleanExtra(ApprovalCreateActivity.INTENT_PARAM_IS_EDIT, false);
            isVetoed = intent.getBooleanExtra(ApprovalCreateActivity.INTENT_PARAM_IS_VETO, false);
            if (sourceDocumentDetail != null && theId <= 0) {// 兼容否决
                theId = sourceDocumentDetail.getId();
            }
        } else {
            finish();
        }
        // The content step is always shown first, whatever mode the extras select.
        fragmentManager = getSupportFragmentManager();
        // 初始显示的fragment位置是contentfragment
        currentFragment = 0;
        changeFragment(currentFragment);
    }

    @Override
    public void onNextClick() {
        ViewHelper.retractKeyboard(this);
        // Not editing or vetoed edit: go to the flow step. Plain edit: save at once, keeping the
        // document's existing flow.
        if (!isEdit) {
            // 当前不是编辑状态，直接转到流路程
            changeFragment(1);
        } else if (isEdit && isVetoed) {
            // 编辑状态，而且是否决状态
            changeFragment(1);
        } else {
            // 编辑状态，非否决状态，执行编辑操作
            onEditSaveClick();
        }
    }

    /**
     * Gathers the edited form and attachments and sends a modify request. Only attachments without
     * a ContentFile are uploaded; the rest are resent by reference through hasUploadFiles.
     */
    public void onEditSaveClick() {
        if (contentFragment == null) {
            return;
        }
        // A vetoed document has to be resubmitted with a flow, so nothing happens until the flow
        // step has been created.
        if (isVetoed && flowPathFragment == null) {
            return;
        }
        if (flowPathFragment != null) {
            path = flowPathFragment.getFlowPath();
            isReminder = flowPathFragment.isHandlerReminde();
        }
        List<FormTemplateItem> formItems = contentFragment.getFormItems();
        files = contentFragment.getFiles();
        // At most ten attachments: with 11 a toast is shown and nothing is submitted.
        if (files != null && files.size() > 10) {
            Utils.showToast("文件上传不允许超过十个");
            return;
        }
        // Cleared on every save so that repeated attempts don't pile up duplicates from earlier
        // taps.
        uploadFiles.clear();
        hasUploadFiles.clear();
        if (files != null) {
            for (TaskAttachment taskAttachment : files) {
                // Attachments added here have no ContentFile yet and are uploaded. Those loaded from
                // the document are resubmitted through their existing ContentFile without uploading.
                if (taskAttachment.getContentFile() == null) {
                    // 根据路径上传到云
                    uploadFiles.add(taskAttachment);
                } else {
                    // 已经上传到云上的项
                    hasUploadFiles.add(taskAttachment.getContentFile());
                }
            }
        }
        List<MailAttachment> mailAttachments = FileUtils.toMailAttachments(uploadFiles);
        // With a chosen flow its cc and id go into the request; otherwise the overload sends
        // neither key.
        if (path != null) {
            submitModifyDocument(path.getCc(), path.getId(), theId, formItems, isReminder, mailAttachments);
        } else {
            submitModifyDocument(theId, formItems, isReminder, mailAttachments);
        }
    }

    @Override
    public void onPreviousClick() {

        changeFragment(0);
    }

    @Override
    public void onExitClick() {
        finish();
    }

    /**
     * Sends a new application. It expects both fragments to exist, which holds once onNextClick
     * has shown the flow step. Unlike the edit path, every attachment is converted and uploaded,
     * and any existing ContentFile is not looked at.
     */
    @Override
    public void onSaveApply() {
        path = flowPathFragment.getFlowPath();
        isReminder = flowPathFragment.isHandlerReminde();
        List<FormTemplateItem> formItems = contentFragment.getFormItems();
        files = contentFragment.getFiles();
        if (files != null && files.size() > 10) {
            Utils.showToast("文件上传不允许超过十个");
            return;
        }
        List<MailAttachment> mailAttachments = FileUtils.toMailAttachments(files);
        submitDocument(path.getCc(), path.getId(), formItems, isReminder, mailAttachments);
    }

    /**
     * Hides whichever fragment is visible, then adds the target on first use or shows it again,
     * all in one transaction.
     */
    private void changeFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (contentFragment != null && !contentFragment.isHidden()) {
            transaction.hide(contentFragment);
        }

        if (flowPathFragment != null && !flowPathFragment.isHidden()) {
            transaction.hide(flowPathFragment);
        }

        if (0 == index) {
            // 显示内容fragment
            if (contentFragment == null) {
                contentFragment = new ApplyContentFragment();
                transaction.add(R.id.apply_base_layou, contentFragment);
            } else {
                transaction.show(contentFragment);
            }
            transaction.commit();
            currentFragment = 0;
        } else {
            // 否决状态 导致的显示流路程
            // 编辑状态 导致的显示流路程
            // 申请状态 下一步导致的显示流路程
            // 显示流路程fragment
            if (flowPathFragment == null) {
                flowPathFragment = new ApplyFlowPathFragment();
                transaction.add(R.id.apply_base_layou, flowPathFragment);
            } else {
                // On later visits the flows are reloaded with the current id and form items. On
                // the first visit the fragment is freshly added and this call is not made.
                flowPathFragment.loadFlows(getTheId(), getFormItems());
                transaction.show(flowPathFragment);
            }
            transaction.commit();
            currentFragment = 1;
        }
    }

    @Override
    public void onBackPressed() {
        // From the flow step, back returns to the content step instead of closing the screen.
        if (currentFragment == 0) {
            finish();
        } else {
            changeFragment(0);
        }
    }

    private void submitModifyDocument(long documentId, List<FormTemplateItem> formItems, boolean isConfirm, List<MailAttachment> mailAttachments) {
        // Null cc and flowId leave both keys out of the request map.
        submitModifyDocument(null, null, documentId, formItems, isConfirm, mailAttachments);
    }

    /**
     * Builds the edit request map: flowId and cc when given, isConfirm, fileList, and one entry
     * per form field. With new attachments the upload runs first and the map is built from its
     * result; without them the request is built at once.
     */
    private void submitModifyDocument(final String cc, final Long flowId, final long documentId, final List<FormTemplateItem> formItems,
                                      final boolean isConfirm, List<MailAttachment> mailAttachments) {
        // A still-running earlier edit is unsubscribed, so only the latest tap can finish the
        // activity.
        if (subscriptionEdit != null && !subscriptionEdit.isUnsubscribed()) {
            subscriptionEdit.unsubscribe();
        }
        Observable<Object> objectObservable = null;
        if (mailAttachments != null && mailAttachments.size() > 0) {
            objectObservable = uploadAttachment(mailAttachments, 1).flatMap(
                    new Func1<List<ContentFile>, Observable<Object>>() {
                        @Override
                        public Observable<Object> call(List<ContentFile> contentFileInfos) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            if (flowId != null) {
                                map.put("flowId", flowId);
                            }
                            if (cc != null) {
                                map.put("cc", cc);
                            }
                            map.put("isConfirm", isConfirm);
                            if (contentFileInfos != null) {
                                // 已经上传到云端的附件也要显示出来，所有要添加到提交的附件中
                                contentFileInfos.addAll(hasUploadFiles);
                                if (contentFileInfos.size() > 0) {
                                    JsonElement jsonObject = (new GsonBuilder().create()).toJsonTree(contentFileInfos);
                                    map.put("fileList", jsonObject);
                                }
                            }
                            if (formItems != null) {
                                FormTemplateItem defaultForm;
                                for (int i = 0; i < formItems.size(); i++) {
                                    defaultForm = formItems.get(i);
                                    // Each form item becomes a top-level key named by its field
                                    // name. A null or empty default value is sent as an empty
                                    // string, so every field is present in the request.
                                    map.put(defaultForm.getFieldName(), TextUtils.isEmpty(defaultForm.getDefaultValue()) ? "" : defaultForm
                                            .getDefaultValue());
                                }
                            }

                            return ApprovalApiWrapper.getInstance().submitModifyDocument(documentId, map);
                        }
                    });

        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            if (flowId != null) {
                map.put("flowId", flowId);
            }
            if (cc != null) {
                map.put("cc", cc);
            }
            map.put("isConfirm", isConfirm);
            // With no new uploads only the stored attachments are sent, and fileList is left out
            // when there are none.
            if (hasUploadFiles.size() > 0) {
                JsonElement jsonObject = (new GsonBuilder().create()).toJsonTree(hasUploadFiles);
                map.put("fileList", jsonObject);
            }
            if (formItems != null) {
                FormTemplateItem defaultForm;
                for (int i = 0; i < formItems.size(); i++) {
                    defaultForm = formItems.get(i);
                    map.put(defaultForm.getFieldName(), TextUtils.isEmpty(defaultForm.getDefaultValue()) ? "" : defaultForm.getDefaultValue());
                }
            }
            objectObservable = ApprovalApiWrapper.getInstance().submitModifyDocument(documentId, map);
        }

        if (objectObservable == null) {
            return;
        }
        // Callbacks run on the main thread because they touch the dialog, toasts and the activity
        // result.
        subscriptionEdit = objectObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                Utils.showDialog(ApprovalCreateActivity.this);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the dialog is dismissed and the activity stays open, so the user can
                // try again.
                Utils.dismissDialog();
                ApprovalUtils.showExceptionToast(e);
            }

            @Override
            public void onNext(Object obj) {
                try {
                    // The result is set before finish so that the calling screen receives
                    // RESULT_OK; the finally block dismisses the dialog even if this throws.
                    ApprovalCreateActivity.this.setResult(RESULT_OK);
                    finish();
                    Utils.showToast("修改成功");
                } catch (Exception e) {
                } finally {
                    Utils.dismissDialog();
                }
            }
        });
        // Tracked so that onDestroy can cancel a request still pending.
        mCompositeSubscription.add(subscriptionEdit);

    }

    /**
     * Create counterpart of submitModifyDocument: cc and flowId go to the API as separate
     * arguments rather than in the map, and only freshly uploaded files make up fileList.
     */
    private void submitDocument(final String cc, final Long flowId, final List<FormTemplateItem> formItems, final boolean isConfirm,
                                List<MailAttachment> mailAttachments) {

        // Cancels an earlier create still in flight before a new one starts.
        if (subscriptionCreate != null && !subscriptionCreate.isUnsubscribed()) {
            subscriptionCreate.unsubscribe();
        }
        Observable<Object> observable = null;
        if (mailAttachments != null && mailAttachments.size() > 0) {
            observable = uploadAttachment(mailAttachments, 1).flatMap(new Func1<List<ContentFile>, Observable<Object>>() {
                @Override
                public Observable<Object> call(List<ContentFile> contentFileInfos) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    if (contentFileInfos != null && contentFileInfos.size() > 0) {
                        JsonElement jsonObject = (new GsonBuilder().create()).toJsonTree(contentFileInfos);
                        map.put("fileList", jsonObject);
                    }
                    map.put("isConfirm", isConfirm);
                    if (formItems != null) {
                        FormTemplateItem defaultForm;
                        for (int i = 0; i < formItems.size(); i++) {
                            defaultForm = formItems.get(i);
                            map.put(defaultForm.getFieldName(), TextUtils.isEmpty(defaultForm.getDefaultValue()) ? "" : defaultForm.getDefaultValue());
                        }
                    }

                    // Runs after the upload emits, so the document is created only once its files
                    // exist remotely.
                    return ApprovalApiWrapper.getInstance().submitDocument(cc, flowId, map);
                }
            });

        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("isConfirm", isConfirm);
            if (formItems != null) {
                FormTemplateItem defaultForm;
                for (int i = 0; i < formItems.size(); i++) {
                    defaultForm = formItems.get(i);
                    map.put(defaultForm.getFieldName(), TextUtils.isEmpty(defaultForm.getDefaultValue()) ? "" : defaultForm.getDefaultValue());
                }
            }

            observable = ApprovalApiWrapper.getInstance().submitDocument(cc, flowId, map);
        }

        if (observable == null) {
            return;
        }

        // Same dialog and result handling as the edit subscription, with a different success
        // message.
        subscriptionCreate = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                Utils.showDialog(ApprovalCreateActivity.this);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Utils.dismissDialog();
                ApprovalUtils.showExceptionToast(e);
            }

            @Override
            public void onNext(Object obj) {
                try {
                    ApprovalCreateActivity.this.setResult(RESULT_OK);
                    finish();
                    Utils.showToast("申请成功");
                } catch (Exception e) {
                } finally {
                    Utils.dismissDialog();
                }
            }
        });
        mCompositeSubscription.add(subscriptionCreate);
    }

    /**
     * Moves to the computation scheduler before turning attachments into upload entries, which
     * uses the content fragment's compressibility, then chains the cloud upload, whose emitted
     * ContentFile list feeds the callers' flatMap. Both callers pass module 1.
     */
    private Observable<List<ContentFile>> uploadAttachment(List<MailAttachment> mailAttachments, final int module) {
        Observable<List<MailAttachment>> observableMailAttachs = Observable.just(mailAttachments);

        return observableMailAttachs.observeOn(Schedulers.computation()).flatMap(
                new Func1<List<MailAttachment>, Observable<List<ContentFile>>>() {
                    @Override
                    public Observable<List<ContentFile>> call(List<MailAttachment> attachments) {
                        // 附件上传
                        List<FileUpload> fileUploads = ApprovalUtils.getFileUploadFiles(attachments, module,
                                contentFragment.compressibility);
                        return QiniuCloudApiWrapper.getInstance().uploadQiniuCloud(fileUploads, null);
                    }
                });
    }

    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> filterDataSet) {
        searchDataSetHolder.setFilterDataSet(filterDataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> selectedDataSet) {
        searchDataSetHolder.setSelectedDataSet(selectedDataSet);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    /**
     * Also used by changeFragment as the key for reloading flows.
     */
    @Override
    public long getTheId() {
        return theId;
    }

    public void setTheId(long theId) {
        this.theId = theId;
    }

    public String getTheName() {
        return theName;
    }

    public void setTheName(String theName) {
        this.theName = theName;
    }

    @Override
    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public boolean isVetoed() {
        return isVetoed;
    }

    public void setVetoed(boolean isVetoed) {
        this.isVetoed = isVetoed;
    }

    @Override
    public DocumentDetail getSourceDocumentDetail() {
        return sourceDocumentDetail;
    }

    public void setSourceDocumentDetail(DocumentDetail sourceDocumentDetail) {
        this.sourceDocumentDetail = sourceDocumentDetail;
    }

    /**
     * Reads live values from the content fragment, which initData creates at startup.
     */
    @Override
    public List<FormTemplateItem> getFormItems() {
        return contentFragment.getFormItems();
    }

    @Override
    public FormTemplate getFormTemplate() {
        return formTemplate;
    }

    @Override
    protected void onDestroy() {
        // clear unsubscribes every tracked request, so late callbacks don't touch a finished
        // activity.
        if (mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()) {
            mCompositeSubscription.clear();
        }
        super.onDestroy();
        MainApplication.getInstance().removeActivity(getClass().getName(), hashCode());
    }
}
