/*
 * Lets the user pick photos and files to attach to a record in the module named by the launching
 * intent, shows them in two lists, and uploads them together. Attachments passed in through the
 * intent are split by file extension into the picture and file lists, which each back their own
 * adapter. Picks come back through onActivityResult, are checked against a per-module size limit,
 * and are appended to the matching adapter. Save gathers both adapters' items, rejects more than
 * nine in total, and sends the rest in one upload request, closing the screen with RESULT_OK on
 * success.
 */
package com.elvania.crm.activity.document;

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
import com.elvania.crm.adapter.task.TaskAttachmentAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.QiniuUploadListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.task.TaskUtils;
import com.elvania.crm.widget.NoScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentUploadActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Module name from the intent; it selects the upload size limit and is sent as the item type
     * of each upload.
     */
    private String module;
    private Long pId;
    private Long itemId;
    /**
     * Set by the photo picker's result and reused when compressing pictures at upload time, so it
     * stays null until a photo pick has returned.
     */
    private Common.ImageCompressibility compressibility;

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell photo picks
     * from file picks.
     */
    private final int ADD_PICTURE = 0;
    private final int ADD_fILE = 1;

    private NoScrollListView nslvImage;
    private TaskAttachmentAdapter picturesAdapter;
    private NoScrollListView nslvFile;
    private TaskAttachmentAdapter filesAdapter;

    /**
     * Replaced in onCreate by the intent's list, which may be null; init then leaves both lists
     * empty.
     */
    private ArrayList<TaskAttachment> attachments = new ArrayList<TaskAttachment>();
    private ArrayList<TaskAttachment> pictures = new ArrayList<TaskAttachment>();
    private ArrayList<TaskAttachment> files = new ArrayList<TaskAttachment>();
    private View picLine;
    private View fileLine;
    private ImageView ivAddPicture;
    private ImageView ivAddFile;
    /**
     * Handle to the upload in flight, kept so a new save or onDestroy can cancel it first.
     */
    private RequestResult<List<FileUploaded>> fileUploadedListRequestResult;

    @Override
    protected int getLayoutResID() {
        return R.layout.task_attachment;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.doc_menu_upload);
        setTvRightNextText(R.string.common_save);
        module = getIntent().getStringExtra("module");
        pId = getIntent().getLongExtra("pid", 0l);
        itemId = getIntent().getLongExtra("itemid", 0l);
        // The picture and file lists are built before showData so the adapters start with the
        // passed-in items.
        attachments = (ArrayList<TaskAttachment>) getIntent().getSerializableExtra("attachments");
        init();
        showData();
    }

    /**
     * Sorts attachments by extension: any extension FileUtils treats as a picture goes to the
     * picture list, all others to the file list.
     */
    private void init() {
        if (attachments != null) {
            for (TaskAttachment attachment : attachments) {
                String ext = FileUtils.getExtension(attachment.getFileName());
                if (FileUtils.isPictrue(ext)) {
                    pictures.add(attachment);
                } else {
                    files.add(attachment);
                }
            }
        }
    }

    /**
     * Creates each adapter on the first call and later only swaps in the current list; it relies
     * on findView having assigned the two list views and separator lines.
     */
    private void showData() {
        if (picturesAdapter == null) {
            picturesAdapter = new TaskAttachmentAdapter(this, pictures);
            picturesAdapter.setTopLine(picLine);
            nslvImage.setAdapter(picturesAdapter);
        } else {
            picturesAdapter.setItems(pictures);
            picturesAdapter.notifyDataSetChanged();
        }

        if (filesAdapter == null) {
            filesAdapter = new TaskAttachmentAdapter(this, files);
            filesAdapter.setTopLine(fileLine);
            nslvFile.setAdapter(filesAdapter);
        } else {
            filesAdapter.setItems(files);
            filesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void findView() {
        super.findView();
        picLine = findViewById(R.id.line_pic);
        fileLine = findViewById(R.id.line_file);
        ivAddPicture = (ImageView) findViewById(R.id.iv_add_picture);
        ivAddFile = (ImageView) findViewById(R.id.iv_add_file);
        nslvImage = (NoScrollListView) findViewById(R.id.nslv_image);
        nslvFile = (NoScrollListView) findViewById(R.id.nslv_file);
    }

    @Override
    protected void setListener() {
        super.setListener();
        ivAddPicture.setOnClickListener(this);
        ivAddFile.setOnClickListener(this);
        nslvImage.setOnItemClickListener(new OnPictureItemClickListener());
        nslvFile.setOnItemClickListener(new OnFileItemClickListener());
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // The adapters hold the current items, including later picks, so the lists are rebuilt
        // from them before counting.
        pictures.clear();
        List<TaskAttachment> temp = picturesAdapter.getItems();
        if (temp != null && temp.size() > 0) {
            pictures.addAll(temp);
        }
        files = filesAdapter.getItems();
        countUpload(module);
        // Pictures and files share a limit of nine: 6 pictures plus 3 files uploads, while 6 plus
        // 4 shows the warning and uploads nothing.
        if (pictures.size() + files.size() > 9) {
            showToast(R.string.doc_warn_upload_over_count);
        } else {
            // Files are appended after pictures so one request carries both kinds.
            pictures.addAll(files);
            uploadDocs(pictures);
        }
    }

    /**
     * Maps the module name to a business reference string; an empty module or an unlisted one
     * returns early.
     */
    private void countUpload(String module) {
        String busiRef = "";
        if (!StringUtils.hasLength(module)) {
            return;
        }
        switch (module) {
            case "Customer":
            case "Customer_Highsea":
                busiRef = "b_uploadTheCustomerDocument";
                break;
            case "Opportunity":
                busiRef = "c_uploadBusinessOpportunitiesDocument";
                break;
            case "Contract":
                busiRef = "c_uploadContractDocument";
                break;
        }
        if (!StringUtils.hasLength(busiRef)) {
            return;
        }

    }

    // 上传文件
    private void uploadDocs(ArrayList<TaskAttachment> uploads) {
        // An empty selection only shows a warning and never opens the progress dialog.
        if (uploads.size() < 1) {
            showToast(R.string.doc_warn_upload_no_doc);
            return;
        }
        Utils.showDialog(this);
        List<FileUpload> fileUploads = new ArrayList<FileUpload>();
        for (TaskAttachment task : uploads) {
            FileUpload fileUpload = new FileUpload();
            String filePath = task.getFilePath();
            File file = null;
            // Entries without a path are skipped, so the upload list can end up shorter than the
            // selection.
            if (filePath != null) {
                filePath = filePath.replace("file://", "");
                if (FileUtils.isPictrue(task.getFileExt())) {
                    // 压缩
                    file = ImageUtil.compressImagePixels(filePath, compressibility);
                    fileUpload.setIsImageType(true);
                    // Width, height and MIME type are read from the compressed file, so they
                    // describe what is actually sent.
                    BitmapFactory.Options options = ImageUtil.getImageOptions(file.getPath(), this.compressibility);
                    fileUpload.setMime(options.outMimeType);
                    fileUpload.setWidth(options.outWidth);
                    fileUpload.setHeight(options.outHeight);
                } else {
                    file = new File(filePath);
                    fileUpload.setIsImageType(false);
                    fileUpload.setMime(FileUtils.getMimeType(file));
                }
                fileUpload.setFileAccessType("open");
                fileUpload.setItemType(module);
                fileUpload.setFile(file);
                fileUploads.add(fileUpload);
            }
        }

        // If every entry lacked a path, the dialog opened above is closed here before warning.
        if (fileUploads.size() < 1) {
            Utils.dismissDialog();
            showToast(R.string.doc_warn_upload_no_doc);
        } else {
            // Any earlier request is cancelled first so only one upload is ever tracked.
            if (fileUploadedListRequestResult != null) {
                fileUploadedListRequestResult.cancle();
                fileUploadedListRequestResult = null;
            }
            Map<String, String> otherParams = new HashMap<String, String>();
            // Missing intent extras default to 0, so the server then receives "0" for itemid or
            // pid.
            otherParams.put("itemid", String.valueOf(itemId));
            otherParams.put("pid", String.valueOf(pId));
            fileUploadedListRequestResult = HttpRequestProxy.getInstance().upload(fileUploads, new ProgressListener() {

                @Override
                public void transferred(long transferedBytes, long totalBytes) {

                }
            }, otherParams, new QiniuUploadListener() {
                @Override
                public void onSucess(List<FileUploaded> fileUploadeds) {
                    Utils.dismissDialog();
                    showToast(R.string.doc_warn_upload_ok);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError() {
                    Utils.dismissDialog();
                    showToast(R.string.doc_warn_upload_error);
                }
            }, true);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_add_picture:
                // The album screen opens only when some app can handle an image capture intent;
                // otherwise the tap does nothing.
                if (FileUtils.isIntentAvaliable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                    intent = new Intent(this, PhotoAlbumActivity.class);
                    startActivityForResult(intent, ADD_PICTURE);
                }
                break;
            case R.id.iv_add_file:
                String state = Environment.getExternalStorageState();
                // File picking needs mounted external storage; without it a toast is shown and the
                // explorer is not opened.
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    Utils.showToast(R.string.mail_SD_unavailable);
                    return;
                }

                intent = new Intent(this, FileExplorerActivity.class);
                intent.putExtra("operation", "upload");
                startActivityForResult(intent, ADD_fILE);
                break;
        }
    }

    /**
     * Opens a full-screen pager over all picture URIs, starting at the tapped position.
     */
    class OnPictureItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (pictures == null) {
                return;
            }
            String[] uris = TaskUtils.getUriArray(pictures);
            if (uris != null && uris.length > 0) {
                Intent intent1 = new Intent(DocumentUploadActivity.this, ImagePagerViewActivity.class);
                intent1.putExtra("image_index", position);
                intent1.putExtra("image_urls", uris);
                intent1.putExtra("show_indicator", true);
                startActivity(intent1);
                overridePendingTransition(R.anim.scale_in, R.anim.alpha_in);
            }
        }
    }

    class OnFileItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (files == null) {
                return;
            }

            // Converts the attachment to the mail attachment model so the shared opener can show
            // it.
            MailAttachment mailAttachment = FileUtils.toMailAttachment(files.get(position));
            FileUtils.openMailAttachment(DocumentUploadActivity.this, mailAttachment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so data is only read after RESULT_OK.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case ADD_PICTURE:
                    handlePickPhoto(data);
                    break;
                case ADD_fILE:
                    handlePickFile(data);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Turns the picked URIs into picture attachments; blank URIs are skipped and oversized files
     * are dropped one by one with a tip each.
     */
    private void handlePickPhoto(Intent data) {
        compressibility = (Common.ImageCompressibility) data.getSerializableExtra("compressibility");

        @SuppressWarnings("unchecked")
        List<String> uris = (List<String>) data.getSerializableExtra("uris");
        if (uris == null || picturesAdapter == null) {
            return;
        }
        ArrayList<TaskAttachment> attachments = new ArrayList<TaskAttachment>();
        for (String uri : uris) {
            if (StringUtils.hasLength(uri)) {
                String path = uri.replace("file://", "");
                String extension = FileUtils.getExtension(path);
                boolean isPictrue = FileUtils.isPictrue(extension);
                File file = new File(path);
                long size = file.length();
                // The limit is checked against the original file size, before any compression
                // estimate.
                if (size > getMaxFileSize()) {
                    showOverFileTip();
                    continue;
                }

                if (isPictrue) {
                    // For pictures the stored size is the estimated size after compression, not
                    // the file's length on disk.
                    size = ImageUtil.getCompressibilitySize(path, size, compressibility);
                }
                TaskAttachment attachment = new TaskAttachment();
                attachment.setFilePath(uri);
                attachment.setFileExt(extension);
                attachment.setFileName(file.getName());
                attachment.setFileSize(size);
                attachment.setCreatedDate(DateUtils.getDateString(new Date(), "yyyy-MM-dd"));
                attachments.add(attachment);
            }
        }

        picturesAdapter.addPictrues(attachments);
    }

    /**
     * Adds the single file chosen in the explorer, or nothing if no path came back or it is over
     * the limit.
     */
    private void handlePickFile(Intent data) {
        if (data == null) {
            return;
        }
        Bundle fileinfo = data.getExtras();
        String path = fileinfo.getString("filePath");
        if (path == null) {
            return;
        }

        File f = new File(path);
        long size = f.length();
        if (size > getMaxFileSize()) {
            showOverFileTip();
            return;
        }
        TaskAttachment attachment = new TaskAttachment();
        attachment.setFilePath(path);
        attachment.setFileExt(FileUtils.getExtension(path));
        attachment.setFileName(f.getName());
        attachment.setFileSize(f.length());
        attachment.setCreatedDate(DateUtils.getDateString(new Date(), "yyyy-MM-dd"));
        filesAdapter.addFile(attachment);
    }

    /**
     * 10 * 1024 * 1024 = 10485760 bytes for most modules; the larger modules allow 1073741824
     * bytes, which still fits in an int.
     */
    private int getMaxFileSize() {
        int maxFileSize = 10 * 1024 * 1024;
        if (isMaxType()) {
            maxFileSize = 1024 * 1024 * 1024;
        }
        return maxFileSize;
    }

    /**
     * True only for the six listed modules, which get the 1GB limit; any other or null module gets
     * 10MB.
     */
    private boolean isMaxType() {
        return Common.Module.TRAIL.getName().equals(module)
                || Common.Module.CUSTOMER.getName().equals(module)
                || Common.Module.CONTACT.getName().equals(module)
                || Common.Module.opportunity.getName().equals(module)
                || Common.Module.CONTRACT.getName().equals(module)
                || Common.Module.SCHEDULED.getName().equals(module);
    }

    /**
     * The text shown matches getMaxFileSize, so both must change together.
     */
    private void showOverFileTip() {
        String sizeStr = "10MB";
        if (isMaxType()) {
            sizeStr = "1GB";
            showToast(String.format(getString(R.string.doc_warn_upload_single_doc_over_size), sizeStr));
        } else showToast(String.format(getString(R.string.doc_warn_upload_single_doc_over_size), sizeStr));
    }


    @Override
    protected void onDestroy() {
        // Cancels a pending upload when the screen is destroyed.
        if (fileUploadedListRequestResult != null) {
            fileUploadedListRequestResult.cancle();
            fileUploadedListRequestResult = null;
        }
        super.onDestroy();
    }
}
