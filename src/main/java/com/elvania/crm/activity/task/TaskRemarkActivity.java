/*
 * Edits a task remark received as the "remark" extra and returns the result as a "remark" extra
 * with RESULT_OK on every exit path. The microphone button first asks for RECORD_AUDIO. When
 * granted, FlyTekSpeechUtil starts recognition, and each recognized chunk is inserted at the
 * cursor through onResult. Save, back and the top-left button all end in saveRemarkAndExit.
 * Leaving without saving compares the edited text with the original. If they differ, a confirm
 * dialog either keeps the edits or returns the original.
 */
package com.elvania.crm.activity.task;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

public class TaskRemarkActivity extends CommonActivity implements FlyTekSpeechUtil.FlyTekRecordListener {

    private EditText etRemark;

    /**
     * Holds the original remark from the intent; it is the baseline for change detection. If the
     * extra is absent this is null, and checkRemarkChange then treats any text, even an empty one,
     * as changed.
     */
    private String remark;

    private FlyTekSpeechUtil speechUtil;

    private ImageView mSpeech;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.remark);
        setTvRightNextText(R.string.common_save);
        remark = getIntent().getStringExtra("remark");
        etRemark.setText(remark);
        // Placing the cursor at the end means speech results are appended by default.
        etRemark.setSelection(etRemark.getText().length());

        mSpeech = (ImageView) findViewById(R.id.dynamic_btn_speech);
        initListener();
    }

    private void initListener() {
        mSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
    }

    private void requestPermissions() {
        String[] mPermissionList = new String[]{ Manifest.permission.RECORD_AUDIO };
        // Request code 9998 is the same code that onRequestPermissionsResult checks. Both a denial
        // and a cancel end in the same toast.
        PermissionUtils.getInstance().performRequestPermissions(this, getString(R.string.permission_desc), mPermissionList,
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
        ToastUtil toastUtil = new ToastUtil(this);
        toastUtil.showToast("无法使用录音功能");
    }

    private void startSpeech() {
        doSpeech();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case 9998:
                // An empty result array, as from an interrupted request, counts as a denial. Only
                // the first entry is checked because a single permission was requested.
                if (grantResults.length == 0 || grantResults[ 0 ] != PackageManager.PERMISSION_GRANTED) {
                    recordAudioWithoutPrivilegeTips();
                } else {
                    startSpeech();
                }
                break;
            default:
                break;
        }
    }

    private void doSpeech() {
        // The speech helper is created on the first tap and reused for later ones.
        if(speechUtil == null) {
            speechUtil = new FlyTekSpeechUtil(this);
        }
        speechUtil.startSpeech(this);
    }

    @Override
    protected void findView() {
        super.findView();
        etRemark = (EditText) findViewById(R.id.et_remark);
    }

    @Override
    public void onBackPressed() {
        // super is not called; finishing happens inside saveRemarkAndExit after the change check.
        checkRemarkChange();
    }

    @Override
    protected void onTvLeftClick() {
        checkRemarkChange();
    }

    @Override
    protected void onTvRightNextClick() {
        // The saved remark is trimmed, so leading and trailing spaces never reach the caller from
        // this path.
        String newRemark = etRemark.getText().toString().trim();
        saveRemarkAndExit(newRemark);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.task_remark;
    }

    private void checkRemarkChange() {
        final String newRemark = etRemark.getText().toString().trim();
        // Trimmed text is compared with the untrimmed original. For example, an original of "abc "
        // against an unchanged field gives "abc", which differs, so the dialog appears.
        if (!newRemark.equals(remark)) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setCenter(true);
            confirmDialog.setmCancelText(getResources().getString(R.string.cancel));
            String message = getString(R.string.work_report_remark_exit_tip);

            confirmDialog.setMessageText(message);
            confirmDialog.setShowConfirm(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    confirmDialog.dismiss();
                    saveRemarkAndExit(newRemark);
                }
            });
            confirmDialog.setmCancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    confirmDialog.dismiss();
                    // Cancel discards the edits but still returns RESULT_OK, carrying the original
                    // remark.
                    saveRemarkAndExit(remark);
                }
            });

            confirmDialog.show();
        } else {
            saveRemarkAndExit(remark);
        }

    }

    /**
     * The parameter shadows the field, so callers choose whether the new text or the original is
     * returned. The keyboard is hidden before the activity finishes.
     */
    private void saveRemarkAndExit(String remark) {
        ViewHelper.retractKeyboard(this);
        Intent it = new Intent();
        it.putExtra("remark", remark);
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    public void onInitError(int code) {

    }

    @Override
    public void onResult(String result, RecognizerResult recognizerResult, boolean isLast) {
        // Results go in at the cursor. For example, with text "ab", cursor 1 and result "X", the
        // text becomes "aXb". A cursor at 2, equal to the length, or -1 when there is no cursor,
        // falls through to append and gives "abX".
        int index = etRemark.getSelectionStart();
        Editable editable = etRemark.getEditableText();

        if (index >= 0 && index < editable.length()) {
            editable.insert(index, result);
        } else {
            editable.append(result);
        }
    }

    @Override
    public void onError(SpeechError speechError) {
    }
}
