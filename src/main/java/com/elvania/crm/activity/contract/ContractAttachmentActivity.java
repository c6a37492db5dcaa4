/*
 * Screen for viewing, adding and saving contract attachments. It splits them into a picture list
 * and a file list, each bound to its own adapter and list view. onCreate reads the intent extras,
 * init splits the incoming attachments, and showData binds the two lists. The add buttons open a
 * photo picker or a file explorer. onActivityResult hands each pick to a handler that builds
 * attachment records, appends them to ContractUtil's list and to the matching adapter. Save either
 * uploads that ContractUtil list with the item and parent ids, or returns the merged list, the
 * delete ids and the compressibility to the caller.
 */
package com.elvania.crm.activity.contract;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sytalin.saas.icrm.R;
import com.netease.notification.FileUploaded;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.PhotoAlbumActivity;
import com.elvania.crm.activity.im.ImagePagerViewActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.activity.workreport.WorkReportAttachmentAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.QiniuUploadListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.contract.ContractUtil;
import com.elvania.crm.util.workreport.WorkReportUtil;
import com.elvania.crm.widget.NoScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合同附件
 * 
 */
public class ContractAttachmentActivity extends CommonActivity implements View.OnClickListener {
    // 请求码
    private final int ADD_PICTURE = 0;
    /**
     * onActivityResult matches the returned requestCode against this value and ADD_PICTURE to
     * choose which handler runs.
     */
    private final int ADD_fILE = 1;
    private ImageView ivAddPicture;
    private ImageView ivAddFile;
    private NoScrollListView nslvImage;
    private NoScrollListView nslvFile;

    private WorkReportAttachmentAdapter filesAdapter;
    private WorkReportAttachmentAdapter picturesAdapter;
    /**
     * onCreate replaces this with the "attachments" extra, which may be null; init then skips the
     * split and both lists stay empty.
     */
    private ArrayList<WorkReportAttachment> attachments = new ArrayList<WorkReportAttachment>();
    /**
     * onTvRightNextClick reassigns this to the picture adapter's items, so later taps index that
     * list.
     */
    private ArrayList<WorkReportAttachment> pictures = new ArrayList<WorkReportAttachment>();
    private ArrayList<WorkReportAttachment> files = new ArrayList<WorkReportAttachment>();
    /**
     * Stays null until a photo pick returns one. It is sent back with the result and passed to
     * image compression during upload.
     */
    private Common.ImageCompressibility compressibility;
    private boolean editable = true;
    /**
     * Chooses the save path: true uploads straight to the server, false returns the list to the
     * caller.
     */
    private boolean isFromRelatedInfo;
    /**
     * Defaults to 0 when the "pid" extra is absent; it is sent as a string upload parameter.
     */
    private  long pId;
    private  long itemId;
    /**
     * Holds the in-flight upload so that a repeated save can cancel the earlier request before
     * starting a new one.
     */
    private RequestResult<List<FileUploaded>> fileUploadedListRequestResult;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers are ignored. handlePickFile still checks for null data, but
        // handlePickPhoto reads extras directly.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
            case ADD_PICTURE:
                this.handlePickPhoto(data);
                break;
            case ADD_fILE:
                this.handlePickFile(data);
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast; the caller must pass an ArrayList of WorkReportAttachment, or null.
        attachments = (ArrayList<WorkReportAttachment>) this.getIntent().getSerializableExtra("attachments");
        editable = getIntent().getBooleanExtra("editable", true);
        isFromRelatedInfo = getIntent().getBooleanExtra("isFromRelatedInfo", false);
        pId = getIntent().getLongExtra("pid", 0);
        itemId = getIntent().getLongExtra("itemid", 0);
        this.setTvLeft(0, R.mipmap.common_back);
        this.setTvRightNextText(R.string.save);
        this.getTopbarTitle().setText(R.string.task_attachment);
        // init must run before showData, because showData hands the already split lists to the
        // adapters. nslvImage and nslvFile must already be found by this point.
        this.init();
        this.showData();
    }

    private void init() {
        if (this.attachments != null) {

            for (WorkReportAttachment attachment : attachments) {
                // Classifies by the extension of the display name. Names that FileUtils.isPictrue
                // accepts go to pictures, and all others go to files.
                if (FileUtils.isPictrue(FileUtils.getExtension(attachment.getName()))) {
                    this.pictures.add(attachment);
                } else {
                    this.files.add(attachment);
                }
            }
        }

    }

    private void showData() {
        // The first call creates both adapters and binds them to the list views. Later calls only
        // replace the items.
        if (this.picturesAdapter == null) {
            this.picturesAdapter = new WorkReportAttachmentAdapter(this, pictures, editable);
            this.nslvImage.setAdapter(picturesAdapter);
        } else {
            picturesAdapter.setItems(pictures);
        }

        if (this.filesAdapter == null) {
            this.filesAdapter = new WorkReportAttachmentAdapter(this, files, editable);
            this.nslvFile.setAdapter(filesAdapter);
        } else {
            filesAdapter.setItems(pictures);
        }

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.task_attachment;
    }

    @Override
    protected void findView() {
        super.findView();
        this.ivAddPicture = (ImageView) findViewById(R.id.iv_add_picture);
        this.ivAddFile = (ImageView) findViewById(R.id.iv_add_file);
        this.nslvImage = (NoScrollListView) findViewById(R.id.nslv_image);
        this.nslvFile = (NoScrollListView) findViewById(R.id.nslv_file);
    }

    @Override
    protected void setListener() {
        super.setListener();
        this.ivAddPicture.setOnClickListener(this);
        this.ivAddFile.setOnClickListener(this);
        this.nslvImage.setOnItemClickListener(new OnPictureItemClickListener());
        this.nslvFile.setOnItemClickListener(new OnFileItemClickListener());
    }

    @Override
    protected void onTvLeftClick() {
        this.finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // Takes the lists back from the adapters so that additions and removals made there count
        // toward the limit and the result.
        pictures = picturesAdapter.getItems();
        files = filesAdapter.getItems();
        // The limit is combined: 6 pictures plus 4 files gives 10, so the save is blocked, while a
        // total of exactly 9 passes.
        if (this.pictures.size() + this.files.size() > 9) {
            showToast("附件总数不能超过9个");
        } else {
            if (isFromRelatedInfo) {
                upLoadToService();
            } else {
                // Files are appended after the pictures, so the caller receives one "attachments"
                // list with pictures first.
                pictures.addAll(files);
                for (int i = 0; i < pictures.size(); i++) {
                    // Any item with size 0 or less aborts the whole save with a toast, and no
                    // result is set. Picked photos carry their estimated compressed size here.
                    if (pictures.get(i).getFilesize() <= 0) {
                        showToast("请勿上传空附件");
                        return;
                    }
                }
                // Merges the removed ids from both adapters so the caller can delete them together
                // with the saved list.
                ArrayList<String> deleteIds = picturesAdapter.getDeleteIds();
                deleteIds.addAll(filesAdapter.getDeleteIds());
                Intent intent = new Intent();
                intent.putExtra("attachments", pictures);
                intent.putExtra("deleteIds", deleteIds);
                intent.putExtra("compressibility", compressibility);
                this.setResult(Activity.RESULT_OK, intent);
                this.finish();
            }
        }
    }

    // 将附件上传到服务器
    private void upLoadToService() {
        // Uploads come from the shared list in ContractUtil; the adapters' delete buttons remove
        // from it too, so removals made in this screen are not sent. The list is cleared only after a
        // successful upload, so a failed upload keeps it for a retry.
        ArrayList<WorkReportAttachment> fileList = ContractUtil.getContractAttachment();
        // An empty shared list gives a warning and returns before the progress dialog is shown.
        if (fileList.size() < 1) {
            showToast(R.string.doc_warn_upload_no_doc);
            return;
        }
        // The dialog is dismissed in both upload callbacks.
        Utils.showDialog(ContractAttachmentActivity.this);

        List<FileUpload> fileUploadList = new ArrayList<FileUpload>();
        FileUpload fileUpload;
        String pathReplace;
        File fileAttachment = null;
        for (WorkReportAttachment reportAttach : fileList) {
            fileUpload = new FileUpload();
            pathReplace = reportAttach.getFilePath();
            // Entries without a path are skipped, so they never reach the upload list.
            if (pathReplace != null) {
                pathReplace = pathReplace.replace("file://", "");
            } else {
                continue;
            }

            // Uses the stored fileExt rather than the name, unlike init.
            if (FileUtils.isPictrue(reportAttach.getFileExt())) {// 图片
                // Pictures are compressed first, and the mime type, width and height are then read
                // from the compressed file rather than the original.
                fileAttachment = ImageUtil.compressImagePixels(pathReplace, compressibility);
                fileUpload.setIsImageType(true);
                BitmapFactory.Options imageOptions = ImageUtil.getImageOptions(fileAttachment.getPath(), compressibility);
                fileUpload.setMime(imageOptions.outMimeType);
                fileUpload.setWidth(imageOptions.outWidth);
                fileUpload.setHeight(imageOptions.outHeight);
            } else { // 附件
                fileAttachment = new File(pathReplace);
                fileUpload.setIsImageType(false);
                fileUpload.setMime(FileUtils.getMimeType(fileAttachment));
            }
            // Every upload is marked open access and tagged with the contract module's item type.
            fileUpload.setFileAccessType("open");
            fileUpload.setItemType(Common.Module.CONTRACT.getName());
            fileUpload.setFile(fileAttachment);
            fileUploadList.add(fileUpload);
        }

        if (fileUploadList.size() > 0) {
            // Cancels a previous upload that is still tracked here, so only the newest request can
            // report back.
            if (this.fileUploadedListRequestResult != null) {
                this.fileUploadedListRequestResult.cancle();
                this.fileUploadedListRequestResult = null;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("itemid", String.valueOf(itemId));
            params.put("pid", String.valueOf(pId));

            // The progress callback ignores the byte counts. Completion is reported only through
            // the QiniuUploadListener.
            this.fileUploadedListRequestResult = HttpRequestProxy.getInstance().upload(fileUploadList, new ProgressListener() {
                @Override
                public void transferred(long num, long totalSize) {

                }
            }, params, new QiniuUploadListener() {
                @Override
                public void onSucess(List<FileUploaded> fileUploadeds) {
                    Utils.dismissDialog();
                    showToast(R.string.doc_warn_upload_ok);
                    // The shared list is cleared only here, and the caller receives RESULT_OK with
                    // no data intent.
                    ContractUtil.getContractAttachment().clear();
                    ContractAttachmentActivity.this.setResult(RESULT_OK);
                    ContractAttachmentActivity.this.finish();
                }

                @Override
                public void onError() {
                    // On error the shared list is kept, so pressing save again retries the same
                    // attachments.
                    Utils.dismissDialog();
                    showToast(R.string.doc_warn_upload_error);
                }

            }, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_add_picture:
            // The limit counts ContractUtil's shared list, not the adapters, so items added
            // earlier and still held there count toward the 9.
            if (ContractUtil.getContractAttachment().size() >= 9) {// 附件总数不能超过9个
                showToast("附件总数不能超过9个");
                return;
            }
            // The album opens only when some app handles the image capture action; otherwise the
            // tap does nothing.
            if (FileUtils.isIntentAvaliable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                Intent intent = new Intent(this, PhotoAlbumActivity.class);
                intent.putExtra("reportAttach", true);
                startActivityForResult(intent, ADD_PICTURE);
            }
            break;
        case R.id.iv_add_file:
            if (ContractUtil.getContractAttachment().size() >= 9) {
                showToast("附件总数不能超过9个");
                return;
            }
            // The file explorer needs mounted external storage; otherwise a toast explains why
            // nothing opened.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(this, FileExplorerActivity.class);
                intent.putExtra("operation", "upload");
                startActivityForResult(intent, ADD_fILE);
            } else {
                Utils.showToast(R.string.mail_SD_unavailable);
            }
            break;

        default:
            break;
        }
    }

    /**
     * 拍照或者从相册选择完图片进行处理
     * 
     * @param intent
     */
    private void handlePickPhoto(Intent intent) {
        // Each photo pick overwrites the compressibility, so the last pick decides how all
        // pictures are compressed on save or upload.
        this.compressibility = (Common.ImageCompressibility) intent.getSerializableExtra("compressibility");
        List<String> addUris = (List<String>) intent.getSerializableExtra("uris");
        // Nothing happens when the picker returns no "uris" or the picture adapter is not created
        // yet.
        if (addUris != null && picturesAdapter != null) {
            ArrayList<WorkReportAttachment> attachments = new ArrayList<WorkReportAttachment>();
            for (String uri : addUris) {
                if (!StringUtils.hasLength(uri)) {
                    continue;
                }
                // The stripped path is used only to read the file and its size, while the
                // attachment keeps the original uri.
                String fileUri = uri.replace("file://", "");
                String fileExt = FileUtils.getExtension(fileUri);
                boolean isPicture = FileUtils.isPictrue(fileExt);
                File file = new File(fileUri);
                long fileLength = file.length();
                if (isPicture) {
                    // For pictures, the raw length is replaced with the size expected after
                    // compression at the chosen level.
                    fileLength = ImageUtil.getCompressibilitySize(fileUri, fileLength, this.compressibility);
                }
                WorkReportAttachment attachment = new WorkReportAttachment();
                attachment.setFilePath(uri);
                attachment.setFileExt(fileExt);
                attachment.setName(file.getName());
                attachment.setFilesize(fileLength);
                attachment.setCreatedDate(DateUtils.getDateString(new Date(), "yyyy-MM-dd"));
                attachments.add(attachment);
                // The item is added to the shared list only when contains reports it absent, so
                // duplicate handling depends on WorkReportAttachment's equality.
                if (!ContractUtil.getContractAttachment().contains(attachment)) {
                    ContractUtil.getContractAttachment().add(attachment);
                }
            }
            // The adapter receives the whole batch at once, including any items already in the
            // shared list.
            picturesAdapter.addPictrues(attachments);
        }
    }

    /**
     * 从手机选择文件进行处理
     * 
     * @param data
     */
    private void handlePickFile(Intent data) {
        if (data == null) {
            return;
        } else {
            // The explorer returns a single path under "filePath"; a null path ends the handler
            // with no change.
            String filepath = data.getExtras().getString("filePath");
            if (filepath == null)
                return;
            File file = new File(filepath);
            WorkReportAttachment attachment = new WorkReportAttachment();
            attachment.setFilePath(filepath);
            attachment.setFileExt(FileUtils.getExtension(filepath));
            attachment.setName(file.getName());
            // Raw byte length: File.length gives 0 for a missing file, which later blocks the
            // non-upload save.
            attachment.setFilesize(file.length());
            attachment.setCreatedDate(DateUtils.getDateString(new Date(), "yyyy-MM-dd"));
            if (!ContractUtil.getContractAttachment().contains(attachment)) {
                ContractUtil.getContractAttachment().add(attachment);
            }
            filesAdapter.addFile(attachment);
        }
    }

    class OnFileItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is used directly as an index into files, the list bound to nslvFile.
            if (files == null) {
                return;
            }
            MailAttachment attachment = FileUtils.toMailAttachmentFromWorkReport(files.get(position));
            FileUtils.openMailAttachment(ContractAttachmentActivity.this, attachment);
        }
    }

    class OnPictureItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (pictures == null) {
                return;
            }
            // Builds the uri array of every picture and opens the pager at the tapped position,
            // with an indicator shown.
            String[] pictures2 = WorkReportUtil.getUriArrayFromWorkReport(pictures);
            if (pictures2 != null && pictures2.length > 0) {
                Intent intent = new Intent(ContractAttachmentActivity.this, ImagePagerViewActivity.class);
                intent.putExtra("image_index", position);
                intent.putExtra("image_urls", pictures2);
                intent.putExtra("show_indicator", true);
                startActivity(intent);
                overridePendingTransition(R.anim.scale_in, R.anim.alpha_in);
            }
        }
    }
}
