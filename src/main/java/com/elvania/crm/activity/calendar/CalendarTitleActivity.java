/*
 * Edits a schedule's text in a field of at most 80 characters, with optional voice input, and
 * returns the text to the caller. The caller's text arrives as the "title" extra and is kept in
 * title for comparison. The save button returns the trimmed text. Back and the top-left button go
 * through checkRemarkChange, which asks whether to keep the edits only when the text differs.
 * Voice input first requests the record-audio permission, then inserts each recognized piece at
 * the cursor; every exit path sets RESULT_OK with a "title" extra.
 */
package com.elvania.crm.activity.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.util.FlyTekSpeechUtil;
import com.elvania.crm.util.ToastUtil;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.customer.ConfirmDialog;

/**
 * 日程名称编辑界面
 */
public class CalendarTitleActivity extends CommonActivity
        implements View.OnClickListener,FlyTekSpeechUtil.FlyTekRecordListener {

    /**
     * Request code shared by the permission request and onRequestPermissionsResult, which handles
     * only this code.
     */
    public static final int RECORD_AUDIO_PERMISSION_REQ = 9998;

    private EditText etTitle;
    /**
     * Text the screen opened with; it is returned unchanged when the user leaves without keeping
     * the edits.
     */
    private String title;
    private View btnSpeech;
    private FlyTekSpeechUtil speechUtil;

    public static void create(Activity acty, String message, int requestCode) {
        Intent intent = new Intent(acty, CalendarTitleActivity.class);
        intent.putExtra("title", message);
        acty.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.task_remark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText("日程内容");
        setTvRightNextText(R.string.common_save);

        title = getIntent().getStringExtra("title");
        // Relies on findView having bound etTitle during super.onCreate. The cursor is placed at
        // the end so that typing continues the existing text.
        etTitle.setText(title);
        etTitle.setSelection(etTitle.getText().length());
    }

    @Override
    protected void findView() {
        super.findView();

        etTitle = (EditText) findViewById(R.id.et_remark);
        // Longer input, whether typed or pasted, is cut to 80 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(80)};
        etTitle.setFilters(filters);

        btnSpeech = findViewById(R.id.dynamic_btn_speech);
    }

    @Override
    protected void setListener() {
        super.setListener();
        btnSpeech.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same change check as the top-left button instead of closing
        // directly.
        onTvLeftClick();
    }

    @Override
    protected void onTvLeftClick() {
        checkRemarkChange();
    }

    @Override
    protected void onTvRightNextClick() {
        saveRemarkAndExit(etTitle.getText().toString().trim());
    }

    private void checkRemarkChange() {
        final String newRemark = etTitle.getText().toString().trim();
        // The trimmed text is compared with the untrimmed original, so an original with leading or
        // trailing spaces counts as changed. A missing title extra leaves title null, which also
        // always counts as changed.
        if (!newRemark.equals(title)) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(CalendarTitleActivity.this);
            confirmDialog.setCenter(true);
            confirmDialog.setmCancelText(getResources().getString(R.string.cancel));
            confirmDialog.setMessageText(getString(R.string.work_report_title_exit_tip));
            // Confirming keeps the edited text and cancelling returns the original; both choices
            // close the screen.
            confirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    saveRemarkAndExit(newRemark);
                }
            });
            confirmDialog.setmCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    saveRemarkAndExit(title);
                }
            });
            confirmDialog.show();
        } else {
            saveRemarkAndExit(title);
        }
    }

    private void saveRemarkAndExit(String remark) {
        ViewHelper.retractKeyboard(this);
        Intent intent = new Intent();
        // Closes with RESULT_OK even when the text is unchanged, so the caller always receives a
        // "title" extra.
        intent.putExtra("title", remark);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dynamic_btn_speech:
                requestPermissions();
                break;
        }
    }

    private void requestPermissions() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        PermissionUtils.getInstance().performRequestPermissions(this, getString(R.string.permission_desc),
                permissions, RECORD_AUDIO_PERMISSION_REQ, new PermissionsResultListener() {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RECORD_AUDIO_PERMISSION_REQ) {
            // Only one permission was requested, so the first result decides. An empty result
            // array, as when the request is interrupted, counts as denied.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSpeech();
            } else {
                recordAudioWithoutPrivilegeTips();
            }
        }
    }

    private void recordAudioWithoutPrivilegeTips() {
        new ToastUtil(this).showToast("无法使用录音功能");
    }

    private void startSpeech() {
        // The recognizer helper is created on first use and reused for later speech sessions.
        if (speechUtil == null) {
            speechUtil = new FlyTekSpeechUtil(this);
        }

        speechUtil.startSpeech(this);
    }

    @Override
    public void onError(SpeechError speechError) {

    }

    @Override
    public void onInitError(int i) {

    }

    @Override
    public void onResult(String s, RecognizerResult recognizerResult, boolean b) {
        int selection = etTitle.getSelectionStart();
        Editable text = etTitle.getEditableText();

        // Text goes in at the cursor, or at the end when there is no cursor or the cursor sits at
        // the end. For "abc" with the cursor after "a", "X" gives "aXbc"; with the cursor after
        // "c", it gives "abcX".
        if (selection < 0 || selection >= text.length()) {
            text.append(s);
        } else {
            text.insert(selection, s);
        }
    }
}
