/*
 * Collects a complaint's text (at most 200 characters) and up to 9 images, then submits both for
 * the module and reason passed in the Intent. On submit, a worker thread first uploads the
 * compressed images in one request and then reports the complaint, with the uploaded files' keys,
 * names, sizes and item types as comma-joined lists. These four lists are shared state:
 * uploadImages fills them, reportResult reads them, and showAttachments empties them whenever the
 * image set changes. imageCount, the tvPicCount label and mAttachments, which the grid adapter
 * also holds, are kept in step by addAttachData and removeAttach.
 */
package com.elvania.crm.activity.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.netease.notification.FileUploaded;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.IRemoveAttach;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.PhotoAlbumActivity;
import com.elvania.crm.adapter.AttachAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.widget.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 选择投诉原因的详情界面
 */
public class ComplaintDetailActivity extends CommonActivity implements View.OnClickListener, IRemoveAttach {
    /**
     * Shows imageCount as text; its watcher reads this text back to choose between the add icon
     * and the image grid.
     */
    private TextView tvPicCount;

    private Button btnSubmit;
    private ImageView ivAddPic;
    /**
     * Intent extra keys: MODULE and REASON_ID must be present, while TYPE_ID is optional and reads
     * as -1 when absent.
     */
    public static final String MODULE = "module";
    public static final String REASON_ID = "reason_id";
    public static final String TYPE_ID = "type_id";
    private String module;
    private long reasonId;
    private long typeId;
    /**
     * Number of images in mAttachments, raised by addAttachData and lowered by removeAttach;
     * handlePickPhoto stops adding at 9.
     */
    private int imageCount;

    private EditText tvContent;
    private TextView tvContentLength;
    private ScrollView svImage;
    private NoScrollGridView attachmentGrid;

    /**
     * The same list object is handed to AttachAdapter, so changing it and then notifying is enough
     * to refresh the grid.
     */
    private List<MailAttachment> mAttachments;
    private AttachAdapter attachmentAdapter;
    /**
     * Taken from each picker result; it drives both the size shown in addAttachData and the
     * compression in uploadImages.
     */
    private Common.ImageCompressibility compressibility;

    /**
     * Filled in the same order by uploadImages, so the nth entry of each list describes the same
     * uploaded file; all four are empty when nothing has been uploaded for the current images.
     */
    private final StringBuffer fileKeyList = new StringBuffer();
    private final StringBuffer fileNameList = new StringBuffer();
    private final StringBuffer fileSizeList = new StringBuffer();
    private final StringBuffer fileItemType = new StringBuffer();

    /**
     * Sent with every upload; itemType is also repeated once per file in fileItemType.
     */
    private String fileAccessType = "open";
    private String itemType = "Complaint";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
        mAttachments = new ArrayList<>();
    }

    private void handleIntent(Intent intent) {
        module = intent.getStringExtra(MODULE);
        if (module == null || module.isEmpty()) {
            showToast("参数缺失，module 不能为空");
            finish();
        }

        // getLongExtra returns the -1 default when the extra is missing, so -1 serves as the "not
        // given" marker.
        reasonId = intent.getLongExtra(REASON_ID, -1);
        if (reasonId == -1) {
            showToast("参数缺失，reason_type 不能为空");
            finish();
        }

        // Stays -1 when the caller chose a first-level reason without a second level; reportResult
        // then leaves typeId out.
        typeId = intent.getLongExtra(TYPE_ID, -1);
    }

    @Override
    protected void findView() {
        super.findView();

        tvContent = findViewById(R.id.et_content);
        tvPicCount = findViewById(R.id.tv_pic_count);
        tvContentLength = findViewById(R.id.tv_content_count);
        ivAddPic = findViewById(R.id.iv_add_pic);
        attachmentGrid = findViewById(R.id.gv_attach);
        btnSubmit = findViewById(R.id.btn_submit);
        svImage = findViewById(R.id.sv_image);

        TextView tvTitle = findViewById(R.id.topbar_title);
        tvTitle.setText("投诉");

        setTvLeft(0, R.mipmap.common_back);
        tvLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void setListener() {
        super.setListener();

        tvPicCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A count above zero hides the add icon and shows the grid; removing the last
                // image sets "0" and brings the add icon back.
                if (Integer.parseInt(tvPicCount.getText().toString()) > 0) {
                    ivAddPic.setVisibility(View.GONE);
                    svImage.setVisibility(View.VISIBLE);
                } else {
                    ivAddPic.setVisibility(View.VISIBLE);
                    svImage.setVisibility(View.GONE);
                }
            }
        });

        tvContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable editable) {
                // Text past 200 characters is cut off. The setText call fires this watcher again,
                // now with exactly 200 characters, so nothing more is cut and the counter is
                // updated. For example, pasting 250 characters keeps the first 200 and shows
                // "200".
                if (editable.length() > 200) {
                    tvContent.setText(tvContent.getText().subSequence(0, 200));
                }

                tvContentLength.setText(tvContent.getText().length() + "");
            }
        });

        ivAddPic.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_pic:
                // The picker opens only if the device can handle an image-capture intent; request
                // code 1001 is matched again in onActivityResult.
                boolean isIntentAvailable = FileUtils.isIntentAvaliable(this, MediaStore.ACTION_IMAGE_CAPTURE);
                if (isIntentAvailable) {
                    Intent intent = new Intent(this, PhotoAlbumActivity.class);
                    startActivityForResult(intent, 1001);
                } else {
                    showToast("处理出错");
                }

                break;

            case R.id.btn_submit:
                // Only empty text is rejected; text made only of spaces still passes.
                if (tvContent.getText().toString().isEmpty()) {
                    showToast("投诉内容不能为空！");
                    return;
                } else {
                    handleSubmit();
                }
                break;

            default:
                break;
        }
    }

    private void handleSubmit() {
        // The button stays unclickable until an outcome is known. The catch below, success,
        // responseError and serverFailure each re-enable it and close the dialog.
        showDialog();
        btnSubmit.setClickable(false);

        // upload returns its result directly, so the work runs off the UI thread; reportResult is
        // reached only if uploadImages did not throw.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadImages();
                    reportResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing was reported: the user is told, and may submit again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnSubmit.setClickable(true);
                            dismissDialog();
                            showToast("图片上传失败");
                        }
                    });
                }
            }
        }).start();
    }

    private void reportResult() {
        // Every value is sent as a string; with no images, the four file lists are sent as empty
        // strings.
        Map<String, String> params = new HashMap<>();
        params.put("module", module);
        params.put("reasonId", reasonId + "");

        // typeId is included only when a second-level type was chosen.
        if (typeId != -1) {
            params.put("typeId", typeId + "");
        }

        params.put("content", tvContent.getText().toString());

        params.put("fileKeyList", fileKeyList.toString());
        params.put("fileNameList", fileNameList.toString());
        params.put("fileSizeList", fileSizeList.toString());
        params.put("itemTypeList", fileItemType.toString());

        HttpRequestProxy.getInstance().request(
                new TypeToken<Result<ComplaintSave>>() {}.getType(),
                R.string.action_complaint_report, params,
                new SubRequestCallback<ComplaintSave>() {
                    @Override
                    public void success(ComplaintSave complaintSave) {
                        btnSubmit.setClickable(true);
                        dismissDialog();

                        showToast("投诉提交成功");

                        // After a successful report, GroupMembersActivity is opened and this
                        // screen is closed.
                        Intent intent = new Intent(ComplaintDetailActivity.this, GroupMembersActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void responseError(int errCode, String errMsg) {
                        btnSubmit.setClickable(true);
                        dismissDialog();
                        showToast(errMsg);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        btnSubmit.setClickable(true);
                        dismissDialog();
                        showToast(error.getMessage());
                    }
                }
        );
    }

    private void uploadImages() throws Exception {
        List<FileUpload> uploadList = new ArrayList<>();

        // Images already uploaded for a report that failed are sent again by their keys, not
        // uploaded twice; a change of the images empties the lists (showAttachments).
        if (mAttachments != null && fileKeyList.length() == 0) {
            for (int i = 0; i < mAttachments.size(); i++) {
                MailAttachment attach = mAttachments.get(i);
                FileUpload fileUpload = new FileUpload();

                // Each image is compressed according to compressibility. The mime type, width and
                // height are then read from the compressed file, so they describe what is actually
                // uploaded.
                File file = ImageUtil.compressImagePixels(attach.getFilePath(), compressibility);
                fileUpload.setFile(file);
                fileUpload.setItemType(itemType);
                fileUpload.setFileAccessType(fileAccessType);
                fileUpload.setIsImageType(true);

                BitmapFactory.Options options = ImageUtil.getImageOptions(file.getPath(), compressibility);
                fileUpload.setMime(options.outMimeType);
                fileUpload.setWidth(options.outWidth);
                fileUpload.setHeight(options.outHeight);

                uploadList.add(fileUpload);
            }

            if (uploadList.size() > 0) {
                // All images go in a single upload request.
                RequestResult<List<FileUploaded>> rr = HttpRequestProxy.getInstance().upload(uploadList, null, null, true);

                // On a null or non-OK result the four file lists keep their current contents, and
                // the complaint is not reported: handleSubmit's catch shows the failure.
                if (rr == null || !Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(rr.getResultCode()))) {
                    throw new Exception("图片上传失败");
                }

                // Results are appended in the order the server returns them, each value followed
                // by a comma.
                for (FileUploaded fileUploaded : rr.getResultData()) {
                    fileKeyList.append(fileUploaded.getKey()).append(",");
                    fileNameList.append(fileUploaded.getName()).append(",");
                    fileSizeList.append(fileUploaded.getSize()).append(",");
                    fileItemType.append(itemType).append(",");
                }

                // Drops the trailing comma: "k1,k2," becomes "k1,k2". If the result list is empty,
                // lastIndexOf returns -1 and deleteCharAt throws, which the catch in handleSubmit
                // shows as a failed upload.
                fileKeyList.deleteCharAt(fileKeyList.lastIndexOf(","));
                fileNameList.deleteCharAt(fileNameList.lastIndexOf(","));
                fileSizeList.deleteCharAt(fileSizeList.lastIndexOf(","));
                fileItemType.deleteCharAt(fileItemType.lastIndexOf(","));
            }

            Log.d("TAG", fileKeyList.toString());
            Log.d("TAG", fileNameList.toString());
            Log.d("TAG", fileSizeList.toString());
            Log.d("TAG", fileItemType.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            List<String> uris = (List<String>) data.getSerializableExtra("uris");
            if (uris != null && uris.size() > 0) {
                // Each pick replaces compressibility, and it applies to all images when they are
                // compressed for upload.
                compressibility = (Common.ImageCompressibility) data.getSerializableExtra("compressibility");
                handlePickPhoto(uris);
            }
        }
    }

    private void handlePickPhoto(List<String> uris) {
        for (String uri : uris) {
            if (!TextUtils.isEmpty(uri)) {
                String imagePath = uri.replace("file://", "");

                // With 7 images already chosen and 4 existing files picked, 2 are added and the
                // limit toast appears twice. Paths that addAttachData rejects do not count toward
                // the limit.
                if (imageCount < 9) {
                    addAttachData(imagePath);
                } else {
                    showToast(R.string.dynamic_iamge_limit);
                }
            }
        }

        // Runs even when nothing was added, so any pick result with entries also empties the
        // upload lists.
        showAttachments();
    }

    /**
     * The adapter is created on the first pick and shares mAttachments, so later adds and removes
     * only need a notify. The file lists of an earlier upload are emptied, so the changed images
     * are uploaded anew.
     */
    private void showAttachments() {
        fileKeyList.setLength(0);
        fileNameList.setLength(0);
        fileSizeList.setLength(0);
        fileItemType.setLength(0);
        if (attachmentAdapter == null) {
            attachmentAdapter = new AttachAdapter(this, this, mAttachments);
            attachmentGrid.setAdapter(attachmentAdapter);
        } else {
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("SetTextI18n")
    private void addAttachData(String path) {
        File file = new File(path);
        // Paths that are missing or are not regular files are skipped silently, and the count is
        // unchanged.
        if (!file.exists() || !file.isFile()) {
            return;
        }

        String fileName = file.getName();
        String filePath = file.getAbsolutePath();
        String extName = "";

        // The extension is taken after the last dot of the file name, e.g. "/sdcard/a.jpg" gives
        // "jpg". No dot gives "".
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            extName = fileName.substring(index + 1, fileName.length());
        }

        MailAttachment attachment = new MailAttachment();
        attachment.setFilePath(path);
        attachment.setFileName(fileName);
        attachment.setAttExtension(extName);
        long fileSize = file.length();
        attachment.setType(0);

        // The size stored on the attachment is ImageUtil's estimate for the chosen
        // compressibility, not the raw file length.
        fileSize = ImageUtil.getCompressibilitySize(path, fileSize, compressibility);
        imageCount++;
        tvPicCount.setText(imageCount + "");

        attachment.setFileSize(fileSize);
        mAttachments.add(attachment);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void removeAttach(int index) {
        // Out-of-range indexes are ignored; otherwise the count, label, list and upload lists
        // change together.
        if (index >= 0 && index < mAttachments.size()) {
            imageCount--;
            tvPicCount.setText(imageCount + "");
            mAttachments.remove(index);
            showAttachments();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_complaint_detail;
    }
}
