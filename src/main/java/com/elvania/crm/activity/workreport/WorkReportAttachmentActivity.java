/*
 * Shows a work report's attachments as a picture list and a file list, lets the user add to them
 * when editable, and returns the edited set to the caller. onCreate reads the "attachments" and
 * "editable" extras, init splits the attachments by file extension, and showData binds each list
 * to its own WorkReportAttachmentAdapter. The add buttons start a photo album or a file explorer
 * for a result, and onActivityResult turns the returned paths into new WorkReportAttachment
 * objects handed to the matching adapter. Save reads both lists back from the adapters, enforces a
 * combined limit of 9, and returns the merged attachments, the deleted ids and the chosen image
 * compression.
 */
package com.elvania.crm.activity.workreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.PhotoAlbumActivity;
import com.elvania.crm.activity.im.ImagePagerViewActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.workreport.WorkReportUtil;
import com.elvania.crm.widget.NoScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkReportAttachmentActivity extends CommonActivity implements View.OnClickListener {
    private NoScrollListView nslvImage;

    private NoScrollListView nslvFile;

    private WorkReportAttachmentAdapter picturesAdapter;

    private WorkReportAttachmentAdapter filesAdapter;

    private ImageView ivAddPicture;

    private ImageView ivAddFile;

    /**
     * Request codes for startActivityForResult, used to route onActivityResult to the photo or
     * file handler.
     */
    private final int ADD_PICTURE = 0;

    private final int ADD_fILE = 1;

    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent; init
     * checks for that.
     */
    private ArrayList<WorkReportAttachment> attachments = new ArrayList<WorkReportAttachment>();

    private ArrayList<WorkReportAttachment> pictures = new ArrayList<WorkReportAttachment>();

    private ArrayList<WorkReportAttachment> files = new ArrayList<WorkReportAttachment>();

    private boolean editable = true;

    /**
     * Set from the photo picker's result and passed back on save, so it stays null if no photos
     * were picked.
     */
    private Common.ImageCompressibility compressibility;

    @Override
    protected int getLayoutResID() {
        return R.layout.task_attachment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, and only the two known request codes are handled.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case ADD_PICTURE:
                    handlePickPhoto(data);
                    break;

                case ADD_fILE:
                    handlePickFile(data);
                    break;

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachments = (ArrayList<WorkReportAttachment>) getIntent().getSerializableExtra("attachments");
        editable = getIntent().getBooleanExtra("editable", true);
        // topbar
        setTvLeft(0, R.mipmap.common_back);
        // In read-only mode there is no save button and both add rows are hidden, so the lists can
        // only be viewed.
        if (editable) {
            setTvRightNextText(R.string.save);
        } else {
            findViewById(R.id.ll_add_picture).setVisibility(View.GONE);
            findViewById(R.id.ll_add_file).setVisibility(View.GONE);
        }
        getTopbarTitle().setText(R.string.task_attachment);
        // init has to run before showData, because the adapters are built from the pictures and
        // files lists that init fills.
        init();
        showData();
    }

    private void init() {
        if (null != attachments) {
            for (WorkReportAttachment workReportAttachment : attachments) {
                // The split depends only on the extension of the attachment's name, so every name
                // whose extension FileUtils does not treat as a picture goes to the file list.
                if (FileUtils.isPictrue(FileUtils.getExtension(workReportAttachment.getName()))) {
                    pictures.add(workReportAttachment);
                } else {
                    files.add(workReportAttachment);
                }
            }
        }
    }

    private void showData() {
        // The first call creates each adapter and attaches it to its list view; later calls reuse
        // the adapters and only replace their items.
        if (null == picturesAdapter) {
            picturesAdapter = new WorkReportAttachmentAdapter(this, pictures, editable);
            nslvImage.setAdapter(picturesAdapter);
        } else {
            picturesAdapter.setItems(pictures);
        }

        if (null == filesAdapter) {
            filesAdapter = new WorkReportAttachmentAdapter(this, files, editable);
            nslvFile.setAdapter(filesAdapter);
        } else {
            filesAdapter.setItems(pictures);
        }
    }

    @Override
    protected void findView() {
        super.findView();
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
        // The adapters' current items are taken as the result, so additions and removals made in
        // the lists are included.
        pictures = picturesAdapter.getItems();
        files = filesAdapter.getItems();

        // Example: 6 pictures and 4 files make 10, so a toast is shown and the activity stays
        // open.
        if (pictures.size() + files.size() > 9) {
            showToast("附件总数不能超过9个");
        } else {
            // The files are appended after the pictures, so the returned list holds pictures
            // first, then files.
            pictures.addAll(files);

            ArrayList<String> deleteIds = picturesAdapter.getDeleteIds();
            deleteIds.addAll(filesAdapter.getDeleteIds());

            Intent data = new Intent();
            data.putExtra("attachments", pictures);
            data.putExtra("deleteIds", deleteIds);
            data.putExtra("compressibility", compressibility);
            this.setResult(Activity.RESULT_OK, data);

            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.iv_add_picture:
                // At 9 attachments no picker is opened. A picker can return several photos at
                // once, so the total is checked again on save.
                if (picturesAdapter.getItems().size() + filesAdapter.getItems().size() >= 9) {
                    showToast("附件总数不能超过9个");
                    break;
                }
                // The album opens only if some activity can handle the image capture intent;
                // otherwise the tap does nothing.
                if (FileUtils.isIntentAvaliable(this,
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE)) {
                    intent = new Intent(this, PhotoAlbumActivity.class);
                    intent.putExtra("reportAttach", true);
                    startActivityForResult(intent, ADD_PICTURE);
                }
                break;
            case R.id.iv_add_file:
                // The file explorer needs mounted external storage and is started with operation
                // "upload".
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 进入文件管理器
                    Intent intent2 = new Intent(this, FileExplorerActivity.class);
                    intent2.putExtra("operation", "upload");
                    startActivityForResult(intent2, ADD_fILE);
                } else {
                    Utils.showToast(R.string.mail_SD_unavailable);// SD不可用
                }
                break;
        }
    }

    private void handlePickPhoto(Intent data) {
        compressibility = (Common.ImageCompressibility) data.getSerializableExtra("compressibility");
        List<String> uris = (List<String>) data.getSerializableExtra("uris");
        if (null != uris && null != picturesAdapter) {
            ArrayList<WorkReportAttachment> workReportAttachments = new ArrayList<WorkReportAttachment>();
            for (String uri : uris) {
                if (StringUtils.hasLength(uri)) {
                    String imageAbsolutePath = uri.replace("file://", "");
                    String extension = FileUtils.getExtension(imageAbsolutePath);
                    boolean isPictrue = FileUtils.isPictrue(extension);

                    File file = new File(imageAbsolutePath);
                    long filesize = file.length();
                    // For pictures, the stored size is the estimate returned for the chosen
                    // compressibility, not the raw file length.
                    if (isPictrue) {
                        filesize = ImageUtil.getCompressibilitySize(imageAbsolutePath, filesize, compressibility);
                    }
                    WorkReportAttachment workReportAttachment = new WorkReportAttachment();
                    workReportAttachment.setFilePath(uri);
                    workReportAttachment.setFileExt(extension);
                    workReportAttachment.setName(file.getName());
                    workReportAttachment.setFilesize(filesize);
                    workReportAttachment.setCreatedDate(DateUtils.getDateString(new Date(), "yyyy-MM-dd"));
                    workReportAttachments.add(workReportAttachment);
                }
            }
            picturesAdapter.addPictrues(workReportAttachments);
        }
    }

    private void handlePickFile(Intent data) {
        if (null == data) {
            return;
        }
        // The explorer returns the chosen path in the filePath extra; a missing path adds nothing.
        String filePath = data.getExtras().getString("filePath");
        if (null == filePath) {
            return;
        }
        File filePathFile = new File(filePath);
        WorkReportAttachment workReportAttachment = new WorkReportAttachment();
        workReportAttachment.setFilePath(filePath);
        workReportAttachment.setFileExt(FileUtils.getExtension(filePath));
        workReportAttachment.setName(filePathFile.getName());
        // File.length returns 0 for a path that does not exist, so such a file is added with size
        // 0.
        workReportAttachment.setFilesize(filePathFile.length());
        workReportAttachment.setCreatedDate(DateUtils.getDateString(new Date(), "yyyy-MM-dd"));
        filesAdapter.addFile(workReportAttachment);
    }

    class OnPictureItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The pager is built from the pictures field, not from picturesAdapter's items, and
            // opens at the tapped position.
            if (pictures == null)
                return;
            Intent intent = null;
            String[] uris = WorkReportUtil.getUriArrayFromWorkReport(pictures);
            if (null != uris && uris.length > 0) {
                intent = new Intent(WorkReportAttachmentActivity.this, ImagePagerViewActivity.class);
                intent.putExtra("image_index", position);
                intent.putExtra("image_urls", uris);
                intent.putExtra("show_indicator", true);
                startActivity(intent); // 启动大图查看模式
                overridePendingTransition(R.anim.scale_in, R.anim.alpha_in);
            }
        }
    }

    /* 文件列表点击事件 */
    class OnFileItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (files == null)
                return;

            // The tapped item is taken from the files field at the same position, converted to a
            // MailAttachment, and opened through the mail attachment helper.
            MailAttachment mailAttachment = FileUtils.toMailAttachmentFromWorkReport(files.get(position));
            FileUtils.openMailAttachment(WorkReportAttachmentActivity.this, mailAttachment);

        }

    }
}
