/*
 * Screen for writing a text approval opinion with up to ten attachments and sending it. When an
 * ApproveOpinion arrives in the intent, the text is sent as a comment on that opinion instead. On
 * send, the content is checked, then any attachments are uploaded to Qiniu off the main thread,
 * and the resulting file list is passed to the ApprovalApiWrapper call; the main-thread subscriber
 * finishes the screen with RESULT_OK. Attachments come back from the photo album (request 1001)
 * and the file explorer (request 1007) through onActivityResult into AddAttachView. Older
 * HttpRequestProxy paths send comma-joined file lists and cache the results through the DAOs, and
 * onDestroy cancels those requests.
 */
package com.elvania.crm.activity.approval;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ScrollView;

import com.sytalin.saas.icrm.R;
import com.netease.notification.FileUploaded;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.PhotoAlbumActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.QiniuUploadResult;
import com.elvania.crm.data.model.approval.ApproveOpinion;
import com.elvania.crm.data.model.dynamic.Comment;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.dynamic.DynamicContent;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.data.result.customer.CommentResult;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.ApprovalApiWrapper;
import com.elvania.crm.retrofit2.apiwrapper.QiniuCloudApiWrapper;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.approval.ApproveOpinionDaoImpl;
import com.elvania.crm.storage.dao.dynamic.CommentDaoImpl;
import com.elvania.crm.storage.dao.dynamic.ContentDaoImpl;
import com.elvania.crm.storage.dao.dynamic.ContentFileDaoImpl;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.approval.ApprovalUtils;
import com.elvania.crm.widget.approval.AddAttachView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements AddAttachView's listener, so the attachment widget calls back here to open pickers
 * and to scroll its panel into view.
 */
public class ApprovalOpinionCreateActivity extends CommonActivity implements AddAttachView.OnAddAttachmentListener
{
    private Logger logger = LoggerFactory.getLogger(ApprovalOpinionCreateActivity.class);
    private Long orderId;                  // 流程Id
    private ApproveOpinion approveOpinion; // 流程意见
    private EditText etContent;
    private AddAttachView attachView;
    private ScrollView scrollView;
    // 图片压缩限制
    private Common.ImageCompressibility compressibility;
    private RequestResult<List<FileUploaded>> fileUploadedListRequestResult;
    /**
     * Handles to in-flight HttpRequestProxy requests; starting the same kind of request again
     * cancels the old handle first, and onDestroy cancels whatever is still held.
     */
    private RequestResult<ApproveOpinion> approveOpinionRequestResult;
    private RequestResult<CommentResult> commentResultRequestResult;

    /**
     * DAOs are looked up once in initData; any lookup still pending when an SQLException is thrown
     * stays null.
     */
    private ApproveOpinionDaoImpl approveOpinionDao;
    private ContentDaoImpl contentDao;
    private ContentFileDaoImpl contentFileDao;
    private CommentDaoImpl commentDao;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.send);
        getTopbarTitle().setText(R.string.approval_opinion);
        // Runs after the default title is set, so comment mode can replace it with the
        // dynamic_comment title.
        initData();
    }

    private void initData()
    {
        try
        {
            // Defaults to 0 when the caller passes no "orderId" extra.
            orderId = getIntent().getLongExtra("orderId", 0);
            // A null opinion means publish mode, keyed by orderId; a non-null one means comment
            // mode, keyed by the opinion's id.
            approveOpinion = (ApproveOpinion) getIntent().getSerializableExtra("approveOpinion");
            DBHelper dbHelper = DBHelper.getInstance();
            approveOpinionDao = (ApproveOpinionDaoImpl) dbHelper.getDao(ApproveOpinion.class);
            contentDao = (ContentDaoImpl) dbHelper.getDao(DynamicContent.class);
            contentFileDao = (ContentFileDaoImpl) dbHelper.getDao(ContentFile.class);
            commentDao = (CommentDaoImpl) dbHelper.getDao(Comment.class);
            if (null != approveOpinion)
            {
                logger.debug("approvalOpinion:" + new Gson().toJson(approveOpinion));
                getTopbarTitle().setText(R.string.dynamic_comment);
            }
        }
        catch (SQLException e)
        {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }

    }

    @Override
    protected void findView()
    {
        super.findView();
        etContent = (EditText) findViewById(R.id.approval_opinion_content);
        attachView = (AddAttachView) findViewById(R.id.approval_opinion_add_attachment);
        scrollView = (ScrollView) findViewById(R.id.sv_scrollview);
    }

    @Override
    protected void setListener()
    {
        super.setListener();
        // Without this registration, the attachment widget's buttons would never reach the picker
        // callbacks below.
        attachView.setOnAddAttachListener(this);
    }

    @Override
    protected int getLayoutResID()
    {
        return R.layout.approval_opinion_create;
    }

    @Override
    protected void onTvLeftClick()
    {
        // Hides the soft keyboard before closing so it does not linger over the previous screen.
        ViewHelper.retractKeyboard(ApprovalOpinionCreateActivity.this);
        finish();
    }

    @Override
    protected void onTvRightNextClick()
    {

        // Content is trimmed first, so input of only spaces is rejected like empty input.
        if (TextUtils.isEmpty(etContent.getText().toString().trim()))
        {
            showToast("内容不能为空！");
            return;
        }

        // Converts the attachment widget's current files into MailAttachment entries for the
        // upload step.
        List<MailAttachment> attachments = FileUtils.toMailAttachments(attachView.getFileList());

        // Caps attachments at ten: ten files pass and an eleventh is rejected with a toast. A null
        // list passes and is treated as having no attachments.
        if (null != attachments && attachments.size() > 10)
        {
            Utils.showToast("文件上传不允许超过十个");
            return;
        }
        // The mode chosen in initData decides the endpoint; both calls send the trimmed text.
        if (approveOpinion == null)
        {
            publishDocumentDynamic(orderId, etContent.getText().toString().trim(),attachments);
        }
        else
        {
            commentDocumentDynamic(approveOpinion.getId(), etContent.getText().toString().trim(),attachments);
        }

    }

    /**
     * Item type handed to ApprovalUtils.getFileUploadFiles for every file uploaded from this
     * screen.
     */
    private static final int ITEM_OPNION = 1;// 审批意见
    /**
     * Sends a comment on the opinion dyId. With attachments, the comment request starts only after
     * the upload emits its ContentFile list. Without attachments, it is sent directly with null
     * params.
     */
    private void commentDocumentDynamic(final String dyId,final  String content ,List<MailAttachment> attachmentList)
    {
    	Observable<String> observable ;
    	if (null != attachmentList && attachmentList.size() > 0) {
    		observable = uploadAttachment(attachmentList, ITEM_OPNION)
                    .flatMap(new Func1<List<ContentFile>, Observable<String>>() {
                        @Override
                        public Observable<String> call(List<ContentFile> contentFiles)
                        {
                            Map<String, Object> params = new HashMap<String, Object>();

                            // If the upload emits an empty or null list, the comment is still
                            // sent, just without a fileList parameter.
                            if (null != contentFiles && contentFiles.size() > 0) {
                                // The ContentFile list is sent as a Gson JSON tree under
                                // "fileList" rather than as separate form fields.
                                params.put("fileList", new GsonBuilder().create().toJsonTree(contentFiles));
                            }
                            return ApprovalApiWrapper.getInstance().commentDocumentDynamic(dyId, content, params);
                        }
                    });
		}else{
			observable =ApprovalApiWrapper.getInstance().commentDocumentDynamic(dyId, content, null);
		}
    	// When no observable was built, nothing is subscribed and the send button stays enabled.
    	if (observable == null) {
			return;
		}
    	// Results are moved to the main thread because the callbacks touch the dialog, the button
    	// and the activity result. The subscription is kept in the base activity's
    	// mCompositeSubscription.
    	Subscription sub = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showDialog();
                // Disabling send while the request runs stops a second tap from starting a
                // duplicate upload and comment.
                getTvRightNext().setEnabled(false);
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                getTvRightNext().setEnabled(true);
            }

            @Override
            public void onNext(String s) {
                dismissDialog();
                // A non-empty response string counts as success and is shown as the toast before
                // finishing. An empty string shows the generic failure toast and keeps the screen
                // open.
                if(!TextUtils.isEmpty(s)){
                    Utils.showToast(s);
                    setResult(RESULT_OK);
                    finish();
                }else{
                    showToast(R.string.approval_publish_fail);
                }
                getTvRightNext().setEnabled(true);
            }

            @Override
            public void onCompleted() {

            }
        });
        mCompositeSubscription.add(sub);
    }

    /**
     * Publishes a new opinion for the process documentId, which is the orderId passed in. The
     * upload and subscribe flow is the same as commentDocumentDynamic but calls
     * publishDocumentDynamic on the wrapper.
     */
    private  void publishDocumentDynamic(final Long documentId ,final String content,List<MailAttachment> attachmentList){
    	Observable<String> observable ;
    	if (null != attachmentList && attachmentList.size() > 0) {
             observable = uploadAttachment(attachmentList, ITEM_OPNION)
                    .flatMap(new Func1<List<ContentFile>, Observable<String>>() {
                        @Override
                        public Observable<String> call(List<ContentFile> contentFiles)
                        {
                            Map<String, Object> params = new HashMap<String, Object>();

                            // An empty upload result still publishes, just without the "fileList"
                            // parameter.
                            if (null != contentFiles && contentFiles.size() > 0) {
                                params.put("fileList", new GsonBuilder().create().toJsonTree(contentFiles));
                            }
                            return ApprovalApiWrapper.getInstance().publishDocumentDynamic(documentId, content, params);
                        }
                    });
		}else{
			observable =ApprovalApiWrapper.getInstance().publishDocumentDynamic(documentId, content, null);
		}
    	if (observable == null) {
			return;
		}
    	Subscription sub = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showDialog();
                getTvRightNext().setEnabled(false);
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                getTvRightNext().setEnabled(true);
            }

            @Override
            public void onNext(String s) {
                dismissDialog();
                // Same success rule as the comment path: a non-empty string finishes with
                // RESULT_OK, and an empty one shows approval_publish_fail.
                if(!TextUtils.isEmpty(s)){
                    Utils.showToast(s);

                    setResult(RESULT_OK);
                    finish();
                }else{
                    showToast(R.string.approval_publish_fail);
                }
                getTvRightNext().setEnabled(true);
            }

            @Override
            public void onCompleted() {

            }
        });
        mCompositeSubscription.add(sub);
    }
    /**
     * Emits the attachment list and switches to the computation scheduler, so building the
     * FileUpload entries and starting the Qiniu upload run off the main thread. The result is the
     * upload's List<ContentFile>, which the callers flatMap into their API request.
     */
    private Observable<List<ContentFile>> uploadAttachment(List<MailAttachment> attachments, final int type) {

        return Observable.just(attachments)
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<List<MailAttachment>, Observable<List<ContentFile>>>() {
                    @Override
                    public Observable<List<ContentFile>> call(List<MailAttachment> attachments)
                    {
                        // compressibility is whatever the last photo pick returned; it is null if
                        // no photos were picked through the album.
                        List<FileUpload> fileUploadFiles = ApprovalUtils.getFileUploadFiles(attachments, type, compressibility);
                        return QiniuCloudApiWrapper.getInstance().uploadQiniuCloud(fileUploadFiles, null);
                    }
                });
    }



    /**
     * Posts a comment through HttpRequestProxy as flat form fields. Each file property becomes its
     * own comma-joined list in matching order, so the same index across fileKeyList, fileNameList
     * and the others describes one file.
     */
    public void comment(List<FileUploaded> fileUploadeds)
    {
        if (commentResultRequestResult != null)
        {
            // Cancels any earlier comment request so only the newest one can finish the screen.
            commentResultRequestResult.cancle();
            commentResultRequestResult = null;
        }

        Map<String, String> params = new HashMap<String, String>();
        // Requires comment mode: approveOpinion must be non-null here.
        params.put("dyId", approveOpinion.getId());
        if (fileUploadeds != null && fileUploadeds.size() > 0)
        {

            StringBuffer fileAccessTypes = new StringBuffer();
            StringBuffer itemTypes = new StringBuffer();
            StringBuffer fileKeys = new StringBuffer();
            StringBuffer fileNames = new StringBuffer();
            StringBuffer fileSizes = new StringBuffer();
            StringBuffer fileUrls = new StringBuffer();
            // i counts only appended entries, so commas go between kept items only. For example,
            // uploads [no result, X, Y] give fileKeyList "kX,kY" with no leading comma.
            int i = 1;
            for (FileUploaded fileUploaded : fileUploadeds)
            {
                QiniuUploadResult qiniuUploadResult = fileUploaded.getQiniuUploadResult();
                // Uploads without a Qiniu result are skipped in every list, keeping the lists the
                // same length.
                if (qiniuUploadResult == null)
                {
                    continue;
                }

                if (i > 1)
                {
                    fileAccessTypes.append(",");
                    itemTypes.append(",");
                    fileKeys.append(",");
                    fileNames.append(",");
                    fileSizes.append(",");
                    fileUrls.append(",");
                }
                fileUrls.append(fileUploaded.getUrl());
                fileAccessTypes.append(qiniuUploadResult.getFileAccessType());
                itemTypes.append(qiniuUploadResult.getItemType());
                fileKeys.append(qiniuUploadResult.getKey());
                fileNames.append(qiniuUploadResult.getName());
                fileSizes.append(qiniuUploadResult.getSize());
                i++;
            }
            params.put("fileAccessTypeList", fileAccessTypes.toString());
            params.put("itemTypeList", itemTypes.toString());
            params.put("fileKeyList", fileKeys.toString());
            params.put("fileNameList", fileNames.toString());
            params.put("fileSizeList", fileSizes.toString());
            params.put("fileUrls", fileUrls.toString());
            // storeType "1" is sent only when the file block runs, that is, when the upload list
            // is non-empty.
            params.put("storeType", String.valueOf(1));
        }
        // Unlike the send checks, this uses the untrimmed text.
        params.put("content", etContent.getText().toString());

        commentResultRequestResult = HttpRequestProxy.getInstance().request(CommentResult.class, R.string.action_add_comment, params,
                new SubRequestCallback<CommentResult>()
                {
                    @Override
                    public void success(CommentResult result)
                    {
                        if (result != null)
                        {
                            // Only a result with a non-empty id counts as created. Then the
                            // comment is cached locally before finishing with RESULT_OK. In every
                            // path the dialog is closed afterwards.
                            if (!TextUtils.isEmpty(result.getId()))
                            {
                                Utils.showToast(R.string.customer_comment_success);
                                addComment(result);

                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                        Utils.dismissDialog();
                    }

                    @Override
                    public void responseError(int errNo, String errMsg)
                    {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error)
                    {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Rebuilds the server's CommentResult as a local Comment row, linked to the current opinion
     * and orderId. Its content and content files are saved before the comment itself.
     */
    private void addComment(CommentResult commentResult)
    {
        Comment result = new Comment();
        result.setId(commentResult.getId());

        result.setOpinionId(approveOpinion.getId());
        result.setOrderId(orderId);
        result.setCreateDate(commentResult.getCreateDate());

        result.setIndex(commentResult.getIndex());

        result.setCreateBy(commentResult.getCreateBy());
        DynamicContent content = commentResult.getContent();

        if (null != content)
        {
            result.setContent(content);
            // The content's opinionId is set to the comment's id, not the opinion's, so cached
            // content is looked up by the comment that owns it.
            content.setOpinionId(commentResult.getId());
            content.setOrderId(orderId);
            contentDao.saveData(content);
            List<ContentFile> contentFileList = content.getFileList();
            if (null != contentFileList && contentFileList.size() > 0)
            {
                for (ContentFile contentFile : contentFileList)
                {
                    // Each file is tagged with the same comment id and orderId as its content so
                    // the rows can be found together.
                    contentFile.setOpinionId(commentResult.getId());
                    contentFile.setOrderId(orderId);
                    contentFileDao.saveData(contentFile);
                }
            }
        }
        
        commentDao.saveData(result);
    }

    /**
     * Publishes an opinion for orderId through HttpRequestProxy, using the same comma-joined file
     * fields as comment. Any earlier publish request is cancelled first.
     */
    private void publishOpinion(List<FileUploaded> fileUploadeds)
    {
        if (approveOpinionRequestResult != null)
        {
            approveOpinionRequestResult.cancle();
            approveOpinionRequestResult = null;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", String.valueOf(orderId));
        if (fileUploadeds != null && fileUploadeds.size() > 0)
        {

            StringBuffer fileAccessTypes = new StringBuffer();
            StringBuffer itemTypes = new StringBuffer();
            StringBuffer fileKeys = new StringBuffer();
            StringBuffer fileNames = new StringBuffer();
            StringBuffer fileSizes = new StringBuffer();
            StringBuffer fileUrls = new StringBuffer();
            int i = 1;
            for (FileUploaded fileUploaded : fileUploadeds)
            {
                QiniuUploadResult qiniuUploadResult = fileUploaded.getQiniuUploadResult();
                if (qiniuUploadResult == null)
                {
                    continue;
                }

                if (i > 1)
                {
                    fileAccessTypes.append(",");
                    itemTypes.append(",");
                    fileKeys.append(",");
                    fileNames.append(",");
                    fileSizes.append(",");
                    fileUrls.append(",");
                }
                fileUrls.append(fileUploaded.getUrl());
                fileAccessTypes.append(qiniuUploadResult.getFileAccessType());
                itemTypes.append(qiniuUploadResult.getItemType());
                fileKeys.append(qiniuUploadResult.getKey());
                fileNames.append(qiniuUploadResult.getName());
                fileSizes.append(qiniuUploadResult.getSize());
                i++;
            }
            params.put("fileAccessTypeList", fileAccessTypes.toString());
            params.put("itemTypeList", itemTypes.toString());
            params.put("fileKeyList", fileKeys.toString());
            params.put("fileNameList", fileNames.toString());
            params.put("fileSizeList", fileSizes.toString());
            params.put("fileUrls", fileUrls.toString());
            params.put("storeType", String.valueOf(1));
        }
        params.put("content", etContent.getText().toString());

        approveOpinionRequestResult = HttpRequestProxy.getInstance().request(ApproveOpinion.class,
                R.string.action_approval_publish_opinion, params, new SubRequestCallback<ApproveOpinion>()
                {
                    @Override
                    public void success(ApproveOpinion result)
                    {
                        System.out.println("result::" + new Gson().toJson(result));
                        dismissDialog();
                        // A null result or an empty id both show approval_publish_fail. Only a
                        // non-empty id finishes with RESULT_OK. The send button is re-enabled on
                        // every path.
                        if (result != null)
                        {
                            if (!TextUtils.isEmpty(result.getId()))
                            {
                                setResult(RESULT_OK);
                                finish();
                            }
                            else
                            {

                                showToast(R.string.approval_publish_fail);
                            }
                        }
                        else
                        {

                            showToast(R.string.approval_publish_fail);
                        }
                        getTvRightNext().setEnabled(true);
                    }

                    @Override
                    public void responseError(int errNo, String errMsg)
                    {
                        // Protocol and network errors only close the dialog and re-enable send,
                        // leaving the text in place for a retry.
                        dismissDialog();
                        getTvRightNext().setEnabled(true);
                    }

                    @Override
                    public void serverFailure(RetrofitError error)
                    {
                        dismissDialog();
                        getTvRightNext().setEnabled(true);
                    }
                }, true);
    }

    /**
     * Caches a returned opinion: its content and each content file are tagged with the opinion id
     * and orderId, then saved before the opinion row.
     */
    private void addOpinion(ApproveOpinion result)
    {
        DynamicContent content = result.getContent();
        if (null != content)
        {
            content.setOpinionId(result.getId());
            content.setOrderId(orderId);
            contentDao.saveData(content);
            List<ContentFile> contentFileList = content.getFileList();
            if (null != contentFileList && contentFileList.size() > 0)
            {
                for (ContentFile contentFile : contentFileList)
                {
                    contentFile.setOpinionId(result.getId());
                    contentFile.setOrderId(orderId);
                    contentFileDao.saveData(contentFile);
                }
            }
        }
        
        approveOpinionDao.saveData(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed pickers return without changes, so their data is never read.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
        // Request codes match the ones used in onTakePhoto/onChooseImage (1001) and onChooseFile
        // (1007).
        case 1001:
            handlePickPhoto(data);
            break;
        case 1007:
            addFile(data);
            break;
        default:
            break;
        }
    }

    /**
     * Returns true when at least one activity answers the action under MATCH_DEFAULT_ONLY; an
     * empty query result gives false.
     */
    public boolean isIntentAvaliable(Context context, String action)
    {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private void handlePickPhoto(Intent intent)
    {
        // Each photo pick overwrites compressibility, so a later upload uses the setting from the
        // most recent pick.
        compressibility = (Common.ImageCompressibility) intent.getSerializableExtra("compressibility");
        @SuppressWarnings("unchecked")
        List<String> filePaths = (List<String>) intent.getSerializableExtra("uris");
        // Each returned path under "uris" becomes a TaskAttachment with only its file path set. If
        // the list is missing, the pick is ignored.
        if (filePaths != null)
        {
            if (null != attachView)
            {
                List<TaskAttachment> taskAttachments = new ArrayList<TaskAttachment>();
                for (String filePath : filePaths)
                {
                    TaskAttachment taskAttachment = new TaskAttachment();
                    taskAttachment.setFilePath(filePath);
                    taskAttachments.add(taskAttachment);
                }
                attachView.addPictures(taskAttachments);
            }
        }
    }

    private void addFile(Intent data)
    {
        if (data == null)
        {
            return;
        }
        Bundle bundle = data.getExtras();
        // The explorer returns a single path under "filePath"; a missing path adds nothing.
        String filepath = bundle.getString("filePath");
        if (filepath == null)
        {
            return;
        }
        attachView.addFile(filepath);
    }

    @Override
    public void onTakePhoto()
    {
        // Opens the album screen only if some app can handle image capture; otherwise the tap does
        // nothing.
        if (isIntentAvaliable(ApprovalOpinionCreateActivity.this, MediaStore.ACTION_IMAGE_CAPTURE))
        {
            startActivityForResult(new Intent(this, PhotoAlbumActivity.class), 1001);
        }
    }

    @Override
    public void onChooseImage()
    {
        // Uses the same image-capture check and the same album screen as onTakePhoto, so both
        // results arrive under request 1001.
        if (isIntentAvaliable(ApprovalOpinionCreateActivity.this, MediaStore.ACTION_IMAGE_CAPTURE))
        {
            startActivityForResult(new Intent(this, PhotoAlbumActivity.class), 1001);
        }
    }

    @Override
    public void onChooseFile()
    {
        // The file explorer needs mounted external storage; otherwise a toast explains that
        // storage is unavailable and no picker opens.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Intent intent = new Intent(ApprovalOpinionCreateActivity.this, FileExplorerActivity.class);
            // The "upload" operation extra is what the explorer receives from this screen.
            intent.putExtra("operation", "upload");
            startActivityForResult(intent, 1007);
        }
        else
        {
            Utils.showToast(R.string.mail_SD_unavailable);
        }
    }
    
    @Override
    public void onAddAttachmentShow()
    {
        // Posting delays the scroll until the newly shown attachment panel has been laid out, so
        // fullScroll reaches its real bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run()
            {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onDestroy()
    {

        // Pending proxy requests are cancelled before super.onDestroy so their callbacks do not
        // act on a destroyed activity.
        if (fileUploadedListRequestResult != null)
        {
            fileUploadedListRequestResult.cancle();
            fileUploadedListRequestResult = null;
        }

        if (approveOpinionRequestResult != null)
        {
            approveOpinionRequestResult.cancle();
            approveOpinionRequestResult = null;
        }

        if (commentResultRequestResult != null)
        {
            commentResultRequestResult.cancle();
            commentResultRequestResult = null;
        }
        super.onDestroy();
    }
}
