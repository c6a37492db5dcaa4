/*
 * A comment input bar with a send button, an emoji panel and a grid of attachments.
 * initData(fragment) must run first: it binds the views and listeners and keeps the fragment that
 * launches the image, file and contact pickers, whose results return to that fragment. Attachments
 * enter through addAttachData and appear only after showAttachments. imageCount and fileCount move
 * in step with the list through add, remove and removeAllAttach. The emoji panel and the soft
 * keyboard take turns, and each switch is passed on to the registered IOnFaceChange observers.
 */
package com.elvania.crm.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.IOnFaceChange;
import com.elvania.crm.IRemoveAttach;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.PhotoAlbumActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.adapter.AttachAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XCommentBar extends LinearLayout implements View.OnClickListener, TextWatcher, IRemoveAttach {
    private EditText mCommentEt;
    private GridView attachmentGrid;
    private AttachAdapter attachmentAdapter;
    private Button mSendCommentBtn;
    private ImageView btnFile, btnImage, btnAt, btnFace;
    /**
     * The same list is passed to the adapter and returned as-is by getmAttachments, so callers see
     * and change live state.
     */
    private List<MailAttachment> mAttachments = new ArrayList<MailAttachment>();

    /**
     * Count attachments of type 0 (image) and type 1 (file); removeAttach treats any type other
     * than 0 as a file.
     */
    private int imageCount, fileCount;
    private OnAddAttachmentListener listener;

    private XEmojiView xEmojiView;
    /**
     * Lets showFace and hideFace return early on repeated calls, so observers are not notified
     * twice for the same state.
     */
    private boolean isFaceShow = false;
    private LinearLayout commentBottom;
    private Activity activity;
    private Fragment fragment;
    private Common.ImageCompressibility compressibility;
    List<IOnFaceChange> onFaceChangeList = new ArrayList<IOnFaceChange>();

    public XCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCommentBar(Context context) {
        super(context);
    }

    public void setCompressibility(Common.ImageCompressibility compressibility) {
        this.compressibility = compressibility;
    }

    public void setOnAddAttachListener(OnAddAttachmentListener listener) {
        this.listener = listener;
    }

    /**
     * Null is ignored, and the contains check keeps each observer registered once.
     */
    public void setOnFaceChange(IOnFaceChange faceChange) {
        if (faceChange == null) {
            return;
        }
        if (!onFaceChangeList.contains(faceChange)) {
            onFaceChangeList.add(faceChange);
        }
    }

    /**
     * Everything else in the class reads the views and the fragment bound here, so calling other
     * methods first throws on null fields.
     */
    public void initData(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        mCommentEt = (EditText) findViewById(R.id.et_comment);
        mSendCommentBtn = (Button) findViewById(R.id.btn_send_comment);
        // Starts disabled; afterTextChanged enables it once non-blank text is typed.
        mSendCommentBtn.setEnabled(false);
        attachmentGrid = (GridView) findViewById(R.id.gv_attach);
        btnImage = (ImageView) findViewById(R.id.btn_image);
        btnFile = (ImageView) findViewById(R.id.btn_file);
        btnAt = (ImageView) findViewById(R.id.btn_at);
        btnFace = (ImageView) findViewById(R.id.btn_face);
        xEmojiView = (XEmojiView) findViewById(R.id.emotion_layout);
        xEmojiView.initEmotionUI(mCommentEt);
        commentBottom = (LinearLayout) findViewById(R.id.comment_bottom);
        mCommentEt.addTextChangedListener(this);
        mSendCommentBtn.setOnClickListener(this);
        btnImage.setOnClickListener(this);
        btnFile.setOnClickListener(this);
        btnAt.setOnClickListener(this);
        btnFace.setOnClickListener(this);

        // Touching the field while the keyboard is active closes the emoji panel.
        mCommentEt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (activity != null) {
                    Object inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    View curView = activity.getCurrentFocus();
                    // the soft keyboard is in use, so the emoji panel gives way
                    if (inputMethodManager != null && curView != null) {
                        if (((InputMethodManager) inputMethodManager).isActive()) {
                            hideFace();
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch, so the cursor moves
                // and the keyboard opens as usual.
                return false;
            }
        });

    }

    public LinearLayout getCommentBottom() {
        return commentBottom;
    }

    public String getmCommentEtContent() {
        return mCommentEt.getText().toString();
    }

    public List<MailAttachment> getmAttachments() {
        return mAttachments;
    }

    public EditText getmCommentEt() {
        return mCommentEt;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getFileCount() {
        return fileCount;
    }

    /**
     * Must follow initData, since btnAt is bound there.
     */
    public void HideAtView() {
        btnAt.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The at, file and image actions close the emoji panel first; hideFace also brings the
        // keyboard back.
        switch (v.getId()) {
            case R.id.btn_send_comment:
                if (listener != null) {
                    listener.onCommitComment();
                }
                break;
            case R.id.btn_face:
                if (isFaceShow) {
                    hideFace();
                } else {
                    showFace();
                }
                break;
            case R.id.btn_at:
                hideFace();
                onAt();
                break;
            case R.id.btn_file:
                hideFace();
                onChooseFile();
                break;
            case R.id.btn_image:
                hideFace();
                onChooseImage();
                break;
            default:
                break;
        }
    }

    private void showFace() {
        if (!isFaceShow) {
            xEmojiView.setVisibility(View.VISIBLE);
            isFaceShow = true;
            // The keyboard is retracted so the panel takes its place. Observers are notified while
            // holding the list's lock, the same lock hideFace takes.
            ViewHelper.retractKeyboard(activity);
            synchronized (onFaceChangeList) {
                for (IOnFaceChange tmp : onFaceChangeList) {
                    tmp.showFace();
                }
            }
        }
    }

    public void hideFace() {
        if (isFaceShow) {
            xEmojiView.setVisibility(View.GONE);
            isFaceShow = false;
            // The reverse of showFace: the keyboard returns to the comment field when the panel
            // closes.
            ViewHelper.showKeyboard(mCommentEt);
            synchronized (onFaceChangeList) {
                for (IOnFaceChange tmp : onFaceChangeList) {
                    tmp.hideFace();
                }
            }
        }
    }

    /**
     * Resets the list and both counters together and hides the grid directly, without notifying
     * the adapter.
     */
    public void removeAllAttach() {
        mAttachments.clear();
        imageCount = 0;
        fileCount = 0;
        attachmentGrid.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        s.toString().trim();
        // Whitespace-only text counts as empty. The enabled state, text colour and background
        // change together so the button looks as usable as it is.
        if (s.toString().trim().length() > 0) {
            mSendCommentBtn.setEnabled(true);
            mSendCommentBtn.setTextColor(ColorStateList.valueOf(Color.WHITE));
            mSendCommentBtn.setBackgroundResource(R.drawable.dynamic_btn_send_selector);
        } else {
            mSendCommentBtn.setEnabled(false);
            mSendCommentBtn.setTextColor(ColorStateList.valueOf(Color.BLACK));
            mSendCommentBtn.setBackgroundResource(R.drawable.dynamic_btn_send_unenable);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Returns silently unless the path names an existing regular file. The grid is not refreshed
     * here, so showAttachments must follow.
     */
    public void addAttachData(String selectFile, boolean isImage) {
        File selectedF = new File(selectFile);
        if (!selectedF.exists() || !selectedF.isFile()) {
            return;
        }
        String fileName = selectedF.getName();
        String filePath = selectedF.getAbsolutePath();
        // The extension is whatever follows the last dot of the file name, e.g. "/sdcard/a.b.jpg"
        // gives "jpg". With no dot it stays "".
        int lastIndex = fileName.lastIndexOf(".");
        String extensionName = "";
        if (lastIndex != -1) {
            extensionName = fileName.substring(lastIndex + 1, fileName.length());
        }
        // The attachment is added to the list before its type and size are set; those fields are
        // filled in on the same object afterwards.
        MailAttachment attach = new MailAttachment();
        attach.setFilePath(selectFile);
        attach.setFileName(fileName);
        attach.setAttExtension(extensionName);
        Long fileSize = selectedF.length();
        mAttachments.add(attach);
        if (isImage) {
            attach.setType(0);
            imageCount++;
            // For images, the recorded size is the estimate from ImageUtil for the chosen
            // compressibility rather than the raw length; files keep their length on disk.
            fileSize = ImageUtil.getCompressibilitySize(selectFile, fileSize, compressibility);
        } else {
            attach.setType(1);
            fileCount++;
        }
        attach.setFileSize(fileSize);
    }

    /**
     * The grid is visible only while the list is non-empty. The adapter is created once with this
     * bar as its remover; later calls pass the list again and refresh it.
     */
    public void showAttachments() {
        if (mAttachments != null && mAttachments.size() != 0) {
            attachmentGrid.setVisibility(View.VISIBLE);
        } else {
            attachmentGrid.setVisibility(View.GONE);
        }

        if (attachmentAdapter == null) {
            attachmentAdapter = new AttachAdapter(activity, this, mAttachments);
            attachmentGrid.setAdapter(attachmentAdapter);
        } else {
            attachmentAdapter.setItems(mAttachments);
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void removeAttach(int i) {
        // Out-of-range indexes are ignored, so the counters cannot drift from the list.
        if (i < 0 || i >= mAttachments.size()) {
            return;
        }
        if (mAttachments.get(i).getType() == 0) {
            imageCount--;
        } else {
            fileCount--;
        }
        mAttachments.remove(i);
        showAttachments();
    }

    public void onChooseImage() {
        // The album opens only when some activity can handle image capture; otherwise the tap does
        // nothing and shows no message.
        if (!FileUtils.isIntentAvaliable(activity, MediaStore.ACTION_IMAGE_CAPTURE)) {
            return;
        }
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        // Started through the fragment, so request code 1001 comes back to that fragment's result
        // handling.
        fragment.startActivityForResult(intent, 1001);
    }

    public void onChooseFile() {
        // File picking needs external storage to be mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(activity, FileExplorerActivity.class);
            intent.putExtra("operation", "upload");
            fragment.startActivityForResult(intent, 1007);
        } else {
            Utils.showToast(R.string.mail_SD_unavailable);
        }
    }

    public void onAt() {
        Intent intent = new Intent(activity, ContactsActivity.class);
        intent.putExtra("module", Common.Module.DYNAMIC.getValue());
        // The contacts picker is told the dynamic module, and its result returns to the fragment
        // under request code 10005.
        fragment.startActivityForResult(intent, 10005);
    }

    /**
     * The host is called only when the send button is tapped; reading the text and attachments is
     * up to it.
     */
    public interface OnAddAttachmentListener {
        void onCommitComment();

    }
}
