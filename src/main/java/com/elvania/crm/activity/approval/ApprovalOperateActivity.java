/*
 * Collects an approver's remark, optional attachments and, for a hand-over, a target colleague,
 * then submits one approval action for a document and closes with RESULT_OK when the server
 * replies. The action kind and document id come from the launching intent. onTvRightNextClick
 * picks a per-action builder that returns an Observable of the server reply, or null to abort.
 * When attachments exist, each builder first uploads them through uploadAttachment and then
 * flatMaps the uploaded file list into the action's request; otherwise it sends the request
 * directly. Picker screens report back through onActivityResult, which fills the target id,
 * pictures or files that the submit path later reads.
 */
package com.elvania.crm.activity.approval;

import a_vcard.android.text.TextUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.netease.notification.FileUploaded;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.PhotoAlbumActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.data.constant.ApprovalConstant;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.approval.HandMessages;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit2.apiwrapper.ApprovalApiWrapper;
import com.elvania.crm.retrofit2.apiwrapper.QiniuCloudApiWrapper;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.approval.ApprovalUtils;
import com.elvania.crm.widget.ShSwitchView;
import com.elvania.crm.widget.approval.AddAttachView;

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

/**
 * 填写审批意见的Activity
 */
public class ApprovalOperateActivity extends CommonActivity implements View.OnClickListener,
        AddAttachView.OnAddAttachmentListener, SearchDataSetAccessible<Employee> {

    /**
     * Request code for the contacts picker started from onClick; onActivityResult matches it to
     * read the chosen employee. It differs from 1001 and 1007, which are used for photo and file
     * results.
     */
    public static final int REQUEST_CHOOSE_CHARACTER = 1; // 请求选择执行人

    /** 意见 **/
    private EditText etRemark;
    /** 添加文件视图 */
    private AddAttachView attachView;
    /**
     * Request handles that onDestroy cancels and clears when they are non-null.
     */
    private RequestResult<List<FileUploaded>> fileUploadedListRequestResult;
    private RequestResult<Long> applyRequestResult, saveRequestResult;
    /**
     * Action chosen by the caller through the "type" extra; while null, initView changes nothing
     * and the submit button does nothing.
     */
    private ApprovalConstant.OperateStatusEnum type;
    /**
     * Read from the "orderId" extra with a default of 0; submit returns early unless the value is
     * positive.
     */
    private Long documentId;
    /**
     * Image quality flag taken from the photo picker result and passed to
     * ApprovalUtils.getFileUploadFiles during upload; it stays null until a photo result arrives.
     */
    private Common.ImageCompressibility compressibility; // 图片质量标志


    /**
     * Scrolled to the bottom by onAddAttachmentShow so a newly shown attachment area is visible.
     */
    private ScrollView scrollView;
    /** 转交 */
    private View turnView, turnBackView;
    /** 转交目标人 **/
    private Long targetId;
    /** 打开开关 */
    private ShSwitchView turnBack;
    /**
     * Shows the display name of the employee chosen as the hand-over target.
     */
    private TextView tvTurn;
    /** 数据 holder */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<>();


    /**
     * initData runs after super.onCreate; initView reads turnView and turnBackView, so those views
     * must already be found by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvRightNextText(R.string.approval_sure);
        setTvLeft(0, R.mipmap.common_back);

        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // getSerializableExtra returns null when the extra is absent, which leaves type null
            // and disables both initView and submit.
            type = (ApprovalConstant.OperateStatusEnum) intent.getSerializableExtra("type");
            documentId = intent.getLongExtra("orderId", 0);
        }
        // initView needs type, so it must run after the extras are read.
        initView();
        getTopbarTitle().setText(getString(R.string.approval_remark));

    }

    private void initView() {
        // Without an action, the layout keeps its default visibility.
        if (type == null) {
            return;
        }
        // Only TURN shows the target picker row and the turn-back switch; every other action
        // leaves both views as the layout defines them.
        switch (type) {
            case TURN:
                turnView.setVisibility(View.VISIBLE);
                turnBackView.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    protected void findView() {
        super.findView();
        // Every view that the listeners and the submit path use is looked up here. A missing id
        // would cause a failure later, in setListener or initView.
        etRemark = findViewById(R.id.approval_operate_remark);
        attachView = findViewById(R.id.approval_operate_add_attachment);
        scrollView = findViewById(R.id.sv_scrollview);
        turnView = findViewById(R.id.approval_operate_turn);
        turnBackView = findViewById(R.id.approval_operate_turn_back_layout);
        turnBack = findViewById(R.id.approval_operate_turn_back);
        tvTurn = findViewById(R.id.tv_manager);
    }


    @Override
    protected void setListener() {
        super.setListener();
        // Routes the attachment widget's take-photo, choose-image, choose-file and shown callbacks
        // to this activity.
        attachView.setOnAddAttachListener(this);
        // The turn row is the only view clicked through onClick; it opens the contacts picker.
        turnView.setOnClickListener(this);
    }


    @Override
    protected void onTvLeftClick() {
        // Retracts the soft keyboard before finishing so it does not stay on screen over the
        // previous activity.
        ViewHelper.retractKeyboard(this);
        finish();
    }


    /**
     * Validates the input, builds the action's Observable, and subscribes to it on the main
     * thread. A null Observable means the builder has already shown a reason, or the action sends
     * nothing.
     */
    @Override
    protected void onTvRightNextClick() {
        if (type == null) {
            return;
        }

        // Guards against a missing or zero "orderId" extra.
        if (documentId <= 0) {
            return;
        }

        // Converts the widget's files to mail attachments. A list with more than ten entries, for
        // example 11, is rejected with a toast before anything is uploaded.
        List<MailAttachment> list = FileUtils.toMailAttachments(attachView.getFileList());
        if (list != null && list.size() > 10) {
            Utils.showToast("文件上传不允许超过十个");
            return;
        }

        // Stays null for MODIFY and when a builder refuses (a veto with an empty remark, or a turn
        // without a target), so no request is sent.
        Observable<HandMessages> observable = null;
        switch (type) {
            case TURN:
                observable = onClickTurn(documentId, list);

                break;
            case PASS:
                observable = onClickPass(documentId, list);

                break;
            case BACK:
                observable = onClickBack(documentId, list);
                break;
            case VETO:
                observable = onClickVeto(documentId, list);

                break;
            // Modification has no request here, so choosing it makes the submit button do nothing.
            case MODIFY: //改批

                break;
            case HANDLING:
                observable = onClickHandling(documentId, list);
                break;
            case HANDLED:
                observable = onClickHandled(documentId, list);
                break;
            case CONFIRM:
                observable = onClickConfirm(documentId, list);
                break;
        }
        if (observable != null) {
            // observeOn(mainThread) makes onNext and onError run on the UI thread, so they can
            // show toasts, set the result and finish.
            Subscription subscription = observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HandMessages>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // onStart runs on the subscribing thread before any upload or request
                            // starts. Here that thread is the click handler's, so the progress
                            // dialog appears right away.
                            Utils.showDialog(ApprovalOperateActivity.this);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the dialog closes and the screen stays open, so the user
                            // can edit and submit again.
                            ApprovalUtils.showExceptionToast(e);
                            dismissDialog();
                        }

                        @Override
                        public void onNext(HandMessages handMessages) {
                            // On success, shows the server's message, reports RESULT_OK to the
                            // caller and closes. The finally block dismisses the dialog even if
                            // those steps throw.
                            try {
                                showToast(handMessages.getMessage());
                                setResult(RESULT_OK);
                                finish();
                            } catch (Exception e) {
                            } finally {
                                dismissDialog();
                            }
                        }

                        @Override
                        public void onCompleted() {
                            // nothing
                        }
                    });
            // Kept in the inherited composite subscription together with the activity's other
            // subscriptions.
            mCompositeSubscription.add(subscription);
        }
    }

    /**
     * 执行完成
     */
    private Observable<HandMessages> onClickConfirm(final Long documentId, List<MailAttachment> list) {
        // With attachments, uploads them as document type 1 and then sends the confirm request
        // with the uploaded file list. Without attachments, it sends only the trimmed remark.
        if (list != null && list.size() > 0) {
            return uploadAttachment(list,
                    1).flatMap(
                    new Func1<List<ContentFile>, Observable<HandMessages>>() {
                        @Override
                        public Observable<HandMessages> call(List<ContentFile> files) {
                            // The remark is read inside call, after the upload finishes, so it
                            // reflects the text at that moment and not at the click.
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("description", etRemark.getText().toString().trim());
                            if (files != null && files.size() > 0) {
                                Gson gson = new GsonBuilder().create();
                                // The uploaded files go in as a Gson JSON tree under "fileList";
                                // the key is left out when the upload returns no files.
                                params.put("fileList", gson.toJsonTree(files));
                            }
                            return ApprovalApiWrapper.getInstance().operateAgentConfirm(documentId, params);
                        }
                    });
        } else {
            // Without attachments, the request body holds only "description", which may be an
            // empty string.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("description", etRemark.getText().toString().trim());

            return ApprovalApiWrapper.getInstance().operateAgentConfirm(documentId, params);
        }
    }

    /**
     * 我已执行那
     */
    private Observable<HandMessages> onClickHandled(final Long documentId, List<MailAttachment> list) {
        // Same upload-then-request flow as onClickConfirm, ending in operateAgentDone.
        if (list != null && list.size() > 0) {
            return uploadAttachment(list,
                    1).flatMap(
                    new Func1<List<ContentFile>, Observable<HandMessages>>() {
                        @Override
                        public Observable<HandMessages> call(List<ContentFile> files) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("description", etRemark.getText().toString().trim());
                            if (files != null && files.size() > 0) {
                                Gson gson = new GsonBuilder().create();
                                params.put("fileList", gson.toJsonTree(files));
                            }
                            return ApprovalApiWrapper.getInstance().operateAgentDone(documentId, params);
                        }
                    });
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("description", etRemark.getText().toString().trim());

            return ApprovalApiWrapper.getInstance().operateAgentDone(documentId, params);
        }
    }

    /**
     * 被委托人点击我已接收
     */
    private Observable<HandMessages> onClickHandling(final Long documentId, List<MailAttachment> list) {
        // Same upload-then-request flow as onClickConfirm, ending in operateAgentStart.
        if (list != null && list.size() > 0) {
            return uploadAttachment(list,
                    1).flatMap(
                    new Func1<List<ContentFile>, Observable<HandMessages>>() {
                        @Override
                        public Observable<HandMessages> call(List<ContentFile> files) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("description", etRemark.getText().toString().trim());
                            if (files != null && files.size() > 0) {
                                Gson gson = new GsonBuilder().create();
                                params.put("fileList", gson.toJsonTree(files));
                            }
                            return ApprovalApiWrapper.getInstance().operateAgentStart(documentId, params);
                        }
                    });
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("description", etRemark.getText().toString().trim());

            return ApprovalApiWrapper.getInstance().operateAgentStart(documentId, params);
        }
    }

    /**
     * 否决
     */
    private Observable<HandMessages> onClickVeto(final Long documentId, List<MailAttachment> list) {
        // A veto is the only action that requires a remark. The trimmed text is captured once here
        // and checked for emptiness, so a remark of only spaces is rejected.
        final String description = etRemark.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            showToast("意见不能为空！");
            // Returning null makes onTvRightNextClick skip the subscription after the toast.
            return null;
        }

        if (list != null && list.size() > 0) {
            return uploadAttachment(list,
                    1).flatMap(
                    new Func1<List<ContentFile>, Observable<HandMessages>>() {
                        @Override
                        public Observable<HandMessages> call(List<ContentFile> files) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("description", etRemark.getText().toString().trim());
                            if (files != null && files.size() > 0) {
                                Gson gson = new GsonBuilder().create();
                                params.put("fileList", gson.toJsonTree(files));
                            }
                            // The captured description goes as its own argument, while the
                            // "description" in params is read again after the upload, so the two
                            // can differ if the text changed in between.
                            return ApprovalApiWrapper.getInstance().operateVeto(documentId, description, params);
                        }
                    });
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("description", etRemark.getText().toString().trim());

            return ApprovalApiWrapper.getInstance().operateVeto(documentId, description, params);
        }
    }

    /**
     * 点击退回按钮
     */
    private Observable<HandMessages> onClickBack(final Long documentId, List<MailAttachment> list) {
        // Same upload-then-request flow as onClickConfirm, ending in operateBack; an empty remark
        // is allowed.
        if (list != null && list.size() > 0) {
            return uploadAttachment(list,
                    1).flatMap(
                    new Func1<List<ContentFile>, Observable<HandMessages>>() {
                        @Override
                        public Observable<HandMessages> call(List<ContentFile> files) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("description", etRemark.getText().toString().trim());
                            if (files != null && files.size() > 0) {
                                Gson gson = new GsonBuilder().create();
                                params.put("fileList", gson.toJsonTree(files));
                            }
                            return ApprovalApiWrapper.getInstance().operateBack(documentId, params);
                        }
                    });
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("description", etRemark.getText().toString().trim());

            return ApprovalApiWrapper.getInstance().operateBack(documentId, params);
        }
    }


    /**
     * 点击审批转交按钮
     */
    private Observable<HandMessages> onClickTurn(final Long documentId, List<MailAttachment> list) {
        // targetId stays null until onActivityResult receives a chosen contact, so a hand-over
        // cannot be sent without picking someone first.
        if (targetId == null) {
            showToast(R.string.approval_turn_null);
            return null;
        }

        if (list != null && list.size() > 0) {
            return uploadAttachment(list,
                    1).flatMap(
                    new Func1<List<ContentFile>, Observable<HandMessages>>() {
                        @Override
                        public Observable<HandMessages> call(List<ContentFile> files) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("description", etRemark.getText().toString().trim());
                            if (files != null && files.size() > 0) {
                                Gson gson = new GsonBuilder().create();
                                params.put("fileList", gson.toJsonTree(files));
                            }
                            // The turn-back switch state is read when the request is built, which
                            // with attachments is after the upload completes.
                            return ApprovalApiWrapper.getInstance().operateTurn(documentId, targetId,
                                    turnBack.isOn(), params);
                        }
                    });
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("description", etRemark.getText().toString().trim());

            return ApprovalApiWrapper.getInstance().operateTurn(documentId, targetId, turnBack.isOn(), params);
        }

    }

    /**
     * 同意
     */
    private Observable<HandMessages> onClickPass(final Long documentId, List<MailAttachment> list) {
        // Same upload-then-request flow as onClickConfirm, ending in operatePass.
        if (list != null && list.size() > 0) {
            return uploadAttachment(list,
                    1).flatMap(
                    new Func1<List<ContentFile>, Observable<HandMessages>>() {
                        @Override
                        public Observable<HandMessages> call(List<ContentFile> files) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("description", etRemark.getText().toString().trim());
                            if (files != null && files.size() > 0) {
                                Gson gson = new GsonBuilder().create();
                                params.put("fileList", gson.toJsonTree(files));
                            }
                            return ApprovalApiWrapper.getInstance().operatePass(documentId, params);
                        }
                    });
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("description", etRemark.getText().toString().trim());

            return ApprovalApiWrapper.getInstance().operatePass(documentId, params);
        }
    }

    /**
     * 上传附件
     *
     * @param mailAttachments 附件列表
     * @param documentType    文件类型
     * @return ContentFile Observable
     */
    private Observable<List<ContentFile>> uploadAttachment(List<MailAttachment> mailAttachments,
                                                           final int documentType) {
        // Wraps the list and moves work to the computation scheduler, so building the upload list,
        // including the use of the compressibility flag, and starting the upload happen off the UI
        // thread. The result is whatever list QiniuCloudApiWrapper emits, which the callers then
        // flatMap into their requests.
        return Observable.just(mailAttachments)
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<List<MailAttachment>, Observable<List<ContentFile>>>() {
                    @Override
                    public Observable<List<ContentFile>> call(
                            List<MailAttachment> mailAttachments) {
                        // documentType is always 1 in this class; compressibility is the value
                        // from the latest photo result and may be null.
                        List<FileUpload> uploadFiles = ApprovalUtils.getFileUploadFiles(mailAttachments,
                                documentType, compressibility);
                        return QiniuCloudApiWrapper.getInstance()
                                .uploadQiniuCloud(
                                        uploadFiles, null);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled pickers leave the current target and
        // attachments unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CHOOSE_CHARACTER: {
                        // Reads the selection from the shared holder instead of the intent. The
                        // picker runs in single-choice mode, so only the first employee is used,
                        // and an empty selection keeps any earlier target.
                        ArrayList<Employee> employees = (ArrayList<Employee>) searchDataSetHolder.getSelectedDataSet();
                        if (employees != null && employees.size() > 0) {
                            //只有一个人
                            Employee employee = employees.get(0);
                            targetId = employee.getId();
                            tvTurn.setText(employee.getDisplayName());
                        }
                        break;
                    }
                    // Request code used by onTakePhoto and onChooseImage for the photo album
                    // screen.
                    case 1001://拍照照片，拍完返回这
                        handlePickPhoto(data);
                        break;
                    // Request code used by onChooseFile for the file explorer.
                    case 1007:
                        addFile(data);
                        break;
                }
                break;
            default:
                break;
        }
    }


    /**
     * The SearchDataSetAccessible methods all delegate to searchDataSetHolder, whose selected set
     * onActivityResult reads when the contacts picker returns.
     */
    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> employeeList) {
        searchDataSetHolder.setFilterDataSet(employeeList);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> employeeList) {
        searchDataSetHolder.setSelectedDataSet(employeeList);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.approval_operate_turn:
                // Clears the holder before opening the picker so that a selection from an earlier
                // visit is not taken as the new choice.
                searchDataSetHolder.clear();
                Intent intent = new Intent(this, ContactsActivity.class);
                intent.putExtra("module", Common.Module.APPROVAL.getValue());
                // Asks the contacts screen for single selection, which matches onActivityResult
                // using only the first employee.
                intent.putExtra("radio", true);
                startActivityForResult(intent, REQUEST_CHOOSE_CHARACTER);

                break;
        }
    }


    /***
     * 拍照照片，拍完返回这
     *
     * @param data
     */
    private void handlePickPhoto(Intent data) {
        //拍照后压缩质量标志
        compressibility = (Common.ImageCompressibility) data.getSerializableExtra("compressibility");
        // The compressibility flag was just replaced, so the value from the latest photo result
        // applies to every picture uploaded later. Each entry in "uris" is cast to a String path
        // and wrapped in a TaskAttachment.
        List uris = (List) data.getSerializableExtra("uris");
        if (uris != null && attachView != null) {
            List<TaskAttachment> taskAttachments = new ArrayList<>();
            for (Object obj : uris) {
                String path = (String) obj;
                TaskAttachment taskAttachment = new TaskAttachment();
                taskAttachment.setFilePath(path);
                taskAttachments.add(taskAttachment);
            }
            attachView.addPictures(taskAttachments);
        }
    }


    private void addFile(Intent data) {
        // A null result intent is ignored. The extras are read next without a null check, so the
        // file explorer must return them.
        if (data == null) {
            return;
        }
        String fileName = data.getExtras().getString(
                "filePath");
        // A result without "filePath" adds nothing.
        if (fileName == null) {
            return;
        }
        attachView.addFile(fileName);
    }

    @Override
    public void onTakePhoto() {
        // The album screen is opened only when some app can handle image capture; either way the
        // keyboard is retracted.
        if (FileUtils.isIntentAvaliable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
            Intent intent = new Intent(this, PhotoAlbumActivity.class);
            startActivityForResult(intent, 1001);
        }

        ViewHelper.retractKeyboard(this);
    }

    @Override
    public void onChooseImage() {
        // Same check and same album screen as onTakePhoto, under the same request code 1001, so
        // both results go through handlePickPhoto.
        if (FileUtils.isIntentAvaliable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
            Intent intent = new Intent(this, PhotoAlbumActivity.class);
            startActivityForResult(intent, 1001);
        }

        ViewHelper.retractKeyboard(this);
    }

    @Override
    public void onChooseFile() {
        String sdStatus = Environment.getExternalStorageState();
        // Files are picked only while external storage is mounted; otherwise a toast explains why
        // nothing opens.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Utils.showToast(R.string.mail_SD_unavailable);
        } else {
            Intent intent2 = new Intent(this, FileExplorerActivity.class);
            // The "upload" operation tells the explorer it is picking a file to attach; its result
            // comes back as request code 1007.
            intent2.putExtra("operation", "upload");
            startActivityForResult(intent2, 1007);
        }

        ViewHelper.retractKeyboard(this);
    }

    @Override
    public void onAddAttachmentShow() {
        // Posting defers the scroll until the queued layout pass has run, so fullScroll reaches
        // the newly shown attachment area.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels each pending request handle before the base class tears down, then clears the
        // field so it is not cancelled twice.
        if (fileUploadedListRequestResult != null) {
            fileUploadedListRequestResult.cancle();
            fileUploadedListRequestResult = null;
        }
        if (applyRequestResult != null) {
            applyRequestResult.cancle();
            applyRequestResult = null;
        }
        if (saveRequestResult != null) {
            saveRequestResult.cancle();
            saveRequestResult = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResID() {
        // Layout that supplies every view id looked up in findView.
        return R.layout.approval_operate;
    }
}
