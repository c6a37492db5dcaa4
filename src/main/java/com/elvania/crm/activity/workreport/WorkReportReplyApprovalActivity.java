/*
 * Collects reply text, typed or dictated through the speech helper, plus picked images and files.
 * It then sends either a comment on a dynamic or a reject-reason record by handing a bundle to
 * WorkReportService and closing. onCreate reads the intent extras that choose the send mode
 * (actionType) and the send-button rule (mDynamicType). Picker results flow through
 * handlePickPhoto or handleChooseFile into addAttachData, which fills mAttachments and the
 * imageCount/fileCount counters that removeAttach reverses, and showAttachments redraws the grid.
 * Leaving with unsent text or attachments asks for confirmation first.
 */
package com.elvania.crm.activity.workreport;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.sytalin.saas.icrm.R;
import com.elvania.crm.IRemoveAttach;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.PhotoAlbumActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.adapter.AttachAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.data.model.dynamic.Comment;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.data.model.dynamic.DynamicContent;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.service.WorkReportService;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.FlyTekSpeechUtil;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.ToastUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.NoScrollGridView;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发送工作点评/审核退回原因
 * 
 */
public class WorkReportReplyApprovalActivity extends CommonActivity implements IRemoveAttach, View.OnClickListener, FlyTekSpeechUtil.FlyTekRecordListener {
    private NoScrollGridView attachmentGrid;
    private EditText mContent;
    private String deptId = "10000";
    private String deptName = "公开";
    private int actionType;
    private String mCurrentDynamicId;
    private List<MailAttachment> mAttachments;
    private AttachAdapter attachmentAdapter;
    /**
     * Counts of file (type 1) and image (type 0) entries in mAttachments. They rise only in
     * addAttachData and fall in removeAttach, and the pickers stop adding once either reaches 10.
     */
    private int fileCount;
    private int imageCount;
    /**
     * Compression level returned by the photo picker. It stays null until a photo pick succeeds,
     * and it is used to estimate image sizes and is passed to the service.
     */
    private Common.ImageCompressibility compressibility;
    private View btnSpeech;
    private View btnImage;
    private View btnFile;
    private FlyTekSpeechUtil speechUtil;
    private TextView btnSend;
    private View empty2;
    /**
     * Read from the intent, with -2 when the extra is absent. Only the reject-reason path sends
     * it.
     */
    private Long id = null;
    /** 动态类型 */
    int mDynamicType;
    private CboValue mCurrentType;
    private RequestResult<List<CboValue>> cboValuesRequestResult;
    private String mGroupId;
    private String mGroupName;
    private int mGroupTypeId;
    private String userGroupId;
    /**
     * Set by the confirm dialog so that the re-entered onBackPressed skips the dialog and performs
     * the normal back action.
     */
    boolean isBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.send);
        btnSend = getTvRightNext();
        // May be null when the extra is absent; saveSendFailedReportReplyCheck reads it only when
        // it is non-null.
        mCurrentType = (CboValue) this.getIntent().getSerializableExtra("cboValue");
        this.getTopbarTitle().setText(this.getIntent().getStringExtra("topBarTitle"));
        // Defaults to 9 when the caller passes no type.
        this.mDynamicType = this.getIntent().getIntExtra("mDynamicType", 9);
        this.id = this.getIntent().getLongExtra("id", -2);

        // With type 21 the send button starts enabled and the text watcher never changes it, so an
        // empty reply can be sent. Other types start disabled until non-blank text is typed.
        if (mDynamicType == 21) {
            btnSend.setEnabled(true);
            btnSend.setTextColor(this.getResources().getColor(R.color.white));
        } else {
            btnSend.setEnabled(false);
            btnSend.setTextColor(this.getResources().getColor(R.color.unable_send));
        }

        this.mGroupTypeId = getIntent().getIntExtra("groupTypeId", Common.ItemTypeEnum.Dynamic.getValue());

        this.mGroupId = this.getIntent().getStringExtra("groupId");
        this.mGroupName = this.getIntent().getStringExtra("groupName");
        this.mCurrentDynamicId = this.getIntent().getStringExtra("mCurrentDynamicId");
        // A value of 0 sends a comment; any other value, including the default -1, takes the
        // reject-reason path in onTvRightNextClick.
        actionType = getIntent().getIntExtra("actionType", -1);
        // This single list is shared by the attachment grid adapter, the counters and both send
        // paths.
        mAttachments = new ArrayList<MailAttachment>();
    }

    @Override
    public void removeAttach(int position) {
        // Out-of-range positions are ignored so the counters are not decremented for nothing. Type
        // 0 is counted as an image and any other type as a file, which matches the types set in
        // addAttachData.
        if (position < 0 || position >= mAttachments.size()) return;
        int type = mAttachments.get(position).getType();
        if (type == 0) imageCount--;
        else fileCount--;

        mAttachments.remove(position);
        // Redraws the grid, which hides it once the list becomes empty.
        showAttachments(mAttachments);
    }

    @Override
    protected void findView() {
        super.findView();
        mContent = (EditText) findViewById(R.id.et_content);
        btnSpeech = findViewById(R.id.dynamic_btn_speech);
        btnImage = findViewById(R.id.dynamic_btn_image);
        btnFile = findViewById(R.id.dynamic_btn_file);
        empty2 = findViewById(R.id.dynamic_empty_2);
        // Shows the image button, the file button and the spacer between them, so all three
        // attachment actions are offered.
        btnImage.setVisibility(View.VISIBLE);
        btnFile.setVisibility(View.VISIBLE);
        empty2.setVisibility(View.VISIBLE);
        attachmentGrid = (NoScrollGridView) findViewById(R.id.gv_attach);

        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check trims the text, so "   " keeps the button disabled while "a " enables
                // it.
                if (mDynamicType != 21) {
                    if (s.length() > 0 && !TextUtils.isEmpty(s.toString().trim())) {
                        btnSend.setEnabled(true);
                        btnSend.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        btnSend.setEnabled(false);
                        btnSend.setTextColor(getResources().getColor(R.color.unable_send));
                    }
                }
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        btnSpeech.setOnClickListener(this);
        btnImage.setOnClickListener(this);
        btnFile.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.work_report_reply_approval;
    }

    @Override
    protected void onTvLeftClick() {
        // createDialog returns true when it shows the dialog; the screen closes at once only when
        // there is nothing to lose.
        if (!createDialog(false))
            finish();
    }

    @Override
    public void onBackPressed() {
        // After the user confirms in the dialog, isBack makes this second call go straight to the
        // default back handling.
        if (isBack) {
            super.onBackPressed();
            return;
        }
        if (!createDialog(true)) {
            super.onBackPressed();
        }
    }

    /**
     * Shows the exit confirmation when there is any attachment or any text, and returns whether it
     * did. On confirm, backEvent chooses between re-running back handling with isBack set and
     * calling finish directly.
     */
    private boolean createDialog(final boolean backEvent) {
        // Whitespace-only text counts as content here, unlike the rule for the send button.
        boolean has = mAttachments.size() > 0 || mContent.getText().length() > 0;
        if (has) {
            ConfirmDialog dialog = new ConfirmDialog(WorkReportReplyApprovalActivity.this);
            dialog.setMessageText(getString(R.string.work_report_exit_tip));
            dialog.setCenter(true);
            dialog.setmCancelText(getString(R.string.cancel));
            dialog.setShowConfirm(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (backEvent) {
                        isBack = true;
                        onBackPressed();
                    } else {
                        finish();
                    }
                }
            });
            dialog.show();
        }
        return has;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and the keyboard is reopened after either request
        // code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // Photo picker result. The chosen compression level is stored before handlePickPhoto
            // runs because addAttachData uses it for image sizes.
            case 1001: {
                if (resultCode == Activity.RESULT_OK) {
                    List<String> uris = (List<String>) data.getSerializableExtra("uris");
                    if (uris == null || uris.size() <= 0) break;
                    compressibility = (Common.ImageCompressibility) data.getSerializableExtra("compressibility");
                    handlePickPhoto(uris);
                }
                break;
            }
            // File explorer result started with code 1007 from onClick.
            case 1007:
                if (data != null) {
                    handleChooseFile(data);
                }
                break;
            }
            // Reopens the keyboard on the content field 150 ms after returning from a picker, so
            // typing can continue.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewHelper.showKeyboard(mContent);
                }
            }, 150);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.dynamic_btn_speech:
            requestPermissions();
            break;
        case R.id.dynamic_btn_image:
            // The photo screen opens only when some app can handle image capture; otherwise the
            // click does nothing.
            if (FileUtils.isIntentAvaliable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                Intent intent = new Intent(this, PhotoAlbumActivity.class);
                intent.putExtra("reportAttach", true);
                startActivityForResult(intent, 1001);
            }
            break;
        case R.id.dynamic_btn_file:
            // File picking needs mounted external storage.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(this, FileExplorerActivity.class);
                intent.putExtra("operation", "upload");
                startActivityForResult(intent, 1007);
            } else {
                showToast(R.string.mail_SD_unavailable);
            }
            break;
        }
    }

    private void requestPermissions() {
        String[] permissions = new String[] { Manifest.permission.RECORD_AUDIO };
        // Request code 9998 matches the check in onRequestPermissionsResult. A grant starts
        // dictation, while a denial or cancel shows the "no recording" toast.
        PermissionUtils.getInstance().performRequestPermissions(this, getString(R.string.permission_desc), permissions,
                9998, new PermissionsResultListener() {

                    @Override
                    public void onPermissionGranted() {
                        startSpeech();
                    }

                    @Override
                    public void onPermissionDenied() {
                        recordAudioWithoutPrivilegeTips();
                    }
                }, new PermissionCancel() {

                    @Override
                    public void cancelCallback() {
                        recordAudioWithoutPrivilegeTips();
                    }

                });

    }

    private void recordAudioWithoutPrivilegeTips() {
        new ToastUtil(WorkReportReplyApprovalActivity.this).showToast("无法使用录音功能");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9998) {
            // Only the first entry is checked because a single permission was requested; an empty
            // result is treated as a denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                recordAudioWithoutPrivilegeTips();
            } else {
                startSpeech();
            }
        }
    }

    private void startSpeech() {
        // The recognizer helper is created lazily and reused for later dictations.
        if (speechUtil == null) {
            speechUtil = new FlyTekSpeechUtil(this);
        }
        speechUtil.startSpeech(this);
    }

    @Override
    public void onInitError(int errorcode) {

    }

    @Override
    public void onResult(String msg, RecognizerResult result, boolean arg2) {
        // Inserts dictated text at the cursor. With "abc", the cursor at 1 and msg "X", the result
        // is "aXbc". A cursor at the end (position equal to the length) or no cursor (-1) appends
        // instead.
        int curPos = mContent.getSelectionStart();
        Editable editable = mContent.getEditableText();
        if (curPos >= 0 && curPos < editable.length()) {
            editable.insert(curPos, msg);
        } else {
            editable.append(msg);
        }
    }

    @Override
    public void onError(SpeechError arg0) {

    }

    private void handlePickPhoto(List<String> uris) {
        for (String uri : uris) {
            if (TextUtils.isEmpty(uri)) continue;
            String currentPath = uri.replace("file://", "");
            // The limit is checked per uri. With 8 images held and 4 picked, the first two are
            // added (if the files exist) and the other two each show the limit toast.
            if (imageCount < 10) addAttachData(currentPath, true);
            else showToast(R.string.work_report_image_count_limit);
        }
        // The grid is refreshed once, after the whole batch.
        showAttachments(mAttachments);
    }

    private void handleChooseFile(Intent data) {
        // Acts only when the "filePath" extra exists. An empty path shows the not-found toast, and
        // the 10-file cap shows the limit toast instead of adding.
        if (data.getExtras() != null && data.getExtras().containsKey("filePath")) {
            String filePath = data.getExtras().getString("filePath");
            if (!TextUtils.isEmpty(filePath)) {
                if (fileCount < 10) {
                    addAttachData(filePath, false);
                    showAttachments(mAttachments);
                } else showToast(R.string.dynamic_file_limit);
            } else {
                showToast(R.string.im_file_notfound);
            }
        }
    }

    /**
     * Builds an attachment only for an existing regular file and silently skips anything else, so
     * the counters count only what was actually added.
     */
    private void addAttachData(String currentPath, boolean isImage) {
        File file = new File(currentPath);
        if (file.exists() && file.isFile()) {
            String fileName = file.getName();
            String filePath = file.getAbsolutePath();
            // Takes the text after the last dot of the file name, e.g. "/sdcard/report.pdf" gives
            // "pdf". A file name with no dot gives "".
            String ext = fileName.lastIndexOf(".") != -1 ? fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()) : "";
            MailAttachment attachment = new MailAttachment();
            attachment.setFilePath(currentPath);
            attachment.setFileName(fileName);
            attachment.setAttExtension(ext);
            long fileSize = file.length();
            if (isImage) {
                attachment.setType(0);
                // For images the raw length is replaced by an estimate for the chosen compression,
                // so the size shown and sent reflects the compressed upload.
                fileSize = ImageUtil.getCompressibilitySize(currentPath, fileSize, compressibility);
                imageCount++;
            } else {
                attachment.setType(1);
                fileCount++;
            }
            attachment.setFileSize(fileSize);
            mAttachments.add(attachment);
        }
    }

    /**
     * Creates the adapter on the first call; later calls hand it the list and notify it of the
     * change.
     */
    private void showAttachments(List<MailAttachment> mData) {
        if (mData == null || mData.size() == 0) {
            attachmentGrid.setVisibility(View.GONE);
        } else {
            attachmentGrid.setVisibility(View.VISIBLE);
        }
        if (attachmentAdapter == null) {
            attachmentAdapter = new AttachAdapter(this, this, mData);
            attachmentGrid.setAdapter(attachmentAdapter);
        } else {
            attachmentAdapter.setItems(mData);
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    /** 发送审核退回原因 */
    public void sendReportReplyCheck() {
        String content = mContent.getText().toString();
        // The topics extracted from the text are limited by their GB2312 byte length. More than
        // 200 bytes is rejected, which is about 100 Chinese characters at 2 bytes each.
        String topics = DataUtils.getTopics(content);
        try {
            if (!TextUtils.isEmpty(topics)) {
                if (topics.getBytes("gb2312").length > 200) {
                    Utils.showToast("不允许超过200个字符");
                    return;
                }
            }
        } catch (UnsupportedEncodingException e) {
            // If GB2312 is unavailable, the check falls back to a limit of 100 characters.
            if (!TextUtils.isEmpty(topics) && topics.length() > 100) {
                Utils.showToast("不允许超过200个字符");
                return;
            }
        }

        Dynamic dynamic = saveSendFailedReportReplyCheck();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("dynamic", dynamic);
        mBundle.putSerializable("compressibility", compressibility);
        // topBarName is copied only when the caller supplied it.
        if (getIntent().getStringExtra("topBarName") != null) {
            mBundle.putString("topBarName", getIntent().getStringExtra("topBarName"));
        }
        // The result is set and the screen finishes before the service starts. The service works
        // from the bundle, so the send continues after this screen closes.
        setResult(Activity.RESULT_OK);
        this.finish();
        if (dynamic != null) {
            Intent service = new Intent(this, WorkReportService.class);
            service.putExtra("send_Dynamic_bundle", mBundle);
            service.putExtra("send_dynamic_show_error", true);
            service.putExtra("send_dynamic_add_first_date", true);
            service.putExtra("Send_Dynamic_Type", mDynamicType);
            // Passes the id read in onCreate, which is -2 when the extra was absent.
            service.putExtra("Send_Dynamic_Id", id);
            service.putExtra("Send_Dynamic_group_type", mGroupTypeId);
            startService(service);
        }
    }

    /** 发送点评 */
    public void sendReportComment() {
        // finish() only schedules the close, so the views are still readable by the code below.
        this.finish();
        Comment comment = new Comment();
        // Each comment gets a fresh random 24-character id and a local timestamp in "yyyy-MM-dd
        // HH:mm:ss" form.
        comment.setId(StringUtils.getRandomString(24));
        comment.setCreateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        comment.setCreateBy(DataUtils.getUserId());
        // Trims the text, whereas the reject path uses clearTopicBlankSpace instead.
        String content = mContent.getText().toString().trim();
        DynamicContent dynamicContent = new DynamicContent(content);
        // The attached files are tagged with the id of the dynamic being commented on.
        List<ContentFile> fileList = getFileList(mAttachments, mCurrentDynamicId);
        if (fileList != null && fileList.size() > 0) {
            dynamicContent.setFileList(fileList);
        }

        comment.setContent(dynamicContent);
        comment.setDynamicId(mCurrentDynamicId);

        Bundle mBundle = new Bundle();
        mBundle.putSerializable("compressibility", compressibility);
        mBundle.putSerializable("comment", comment);

        Intent service = new Intent(this, WorkReportService.class);
        service.putExtra("send_Dynamic_bundle", mBundle);
        service.putExtra("send_dynamic_show_error", true);
        // Set to false for comments, while the reject-reason path sets it to true.
        service.putExtra("send_dynamic_add_first_date", false);
        service.putExtra("Send_Dynamic_Type", mDynamicType);
        startService(service);
    }

    /**
     * Maps each attachment to a ContentFile with a fresh random id. Images (type 0) put the local
     * path in both image URLs, and other types put it in the file URL. Null input gives an empty
     * list, never null.
     */
    private List<ContentFile> getFileList(List<MailAttachment> attachments, String dynamicId) {
        List<ContentFile> fileList = new ArrayList<ContentFile>();
        if (attachments != null) {
            for (MailAttachment mailAttachment : attachments) {
                ContentFile contentFile = new ContentFile();

                contentFile.setFileLength(mailAttachment.getFileSize());
                contentFile.setFileName(mailAttachment.getFileName());

                if (mailAttachment.getType() == 0) {
                    contentFile.setFileType(0);
                    contentFile.setImageUrl(mailAttachment.getFilePath());
                    contentFile.setSmallImgUrl(mailAttachment.getFilePath());
                } else {
                    contentFile.setFileType(1);
                    contentFile.setFileUrl(mailAttachment.getFilePath());
                }
                contentFile.setDynamicId(dynamicId);
                contentFile.setId(StringUtils.getRandomString(24));
                fileList.add(contentFile);
            }
        }
        return fileList;
    }

    /**
     * Builds a new Dynamic with one random id that is shared by the Dynamic, its content and every
     * attached file.
     */
    protected Dynamic saveSendFailedReportReplyCheck() {
        Dynamic dynamic = new Dynamic();
        dynamic.setIsSendFailed(2);
        String dynamicId = StringUtils.getRandomString(24);
        dynamic.setId(dynamicId);
        dynamic.setCreateBy(DataUtils.getUserId());

        dynamic.setCreateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        DynamicContent content = new DynamicContent();
        content.setDynamicId(dynamicId);
        List<ContentFile> fileList = getFileList(mAttachments, dynamicId);
        if (fileList != null && fileList.size() > 0) {
            content.setFileList(fileList);
        }

        // Stores the raw text after clearTopicBlankSpace, without trimming it.
        content.setContent(DataUtils.clearTopicBlankSpace(mContent.getText().toString()));
        dynamic.setContent(content);
        dynamic.setGroupTypeId(mGroupTypeId);
        if (mCurrentType != null) {
            dynamic.setItemTypeId(mCurrentType.getValue());
            dynamic.setItemTypeText(mCurrentType.getLabel());
        }
        // mGroupId must hold a decimal number when present, or Long.valueOf throws
        // NumberFormatException.
        if (mGroupId != null) dynamic.setGroupId(Long.valueOf(mGroupId));
        dynamic.setGroupName(mGroupName);
        return dynamic;
    }

    @Override
    protected void onTvRightNextClick() {
        // Both counters allow 10 each, so this overall cap matters: for example, 6 images plus 5
        // files makes 11 and is refused.
        if (mAttachments != null && mAttachments.size() > 10) {
            showToast("附件数量不能大于10");
            return;
        }
        ViewHelper.retractKeyboard(this);
        // The keyboard is already closed, so the screen finishes cleanly on either path.
        if (actionType == 0) {// 点评
            sendReportComment();
        } else {// 审核退回
            sendReportReplyCheck();
        }
    }

    @Override
    protected void onStop() {
        // Cancels any pending request held in cboValuesRequestResult and drops the reference when
        // the screen stops.
        if (cboValuesRequestResult != null) {
            cboValuesRequestResult.cancle();
            cboValuesRequestResult = null;
        }
        super.onStop();
    }

}
