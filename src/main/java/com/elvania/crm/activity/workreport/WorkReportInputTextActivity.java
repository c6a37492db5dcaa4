/*
 * A text editor for one section of a work report: summary, plan or experience, chosen by the
 * "requestCode" extra. It returns the trimmed text as "hasContent". While the text is unsaved,
 * onStop stores it as a draft in the "WorkReport" preferences under a key from WorkReportUtil for
 * that section. Saving removes that draft and turns off further storing. A microphone button asks
 * for RECORD_AUDIO and then starts FlyTek recognition, whose results are inserted at the cursor.
 * Leaving with non-empty text first asks for confirmation.
 */
package com.elvania.crm.activity.workreport;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.FlyTekSpeechUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.ToastUtil;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.util.workreport.WorkReportUtil;
import com.elvania.crm.widget.customer.ConfirmDialog;

public class WorkReportInputTextActivity extends CommonActivity implements View.OnClickListener, FlyTekSpeechUtil.FlyTekRecordListener {

    private EditText etRemark;

    private View btnSpeech;

    /**
     * 0 selects the summary and 1 the plan. Any other value, including -1 when the extra is
     * missing, shows the experience title. The same value also picks the draft key.
     */
    private int REQUEST_CODE;

    private String hasContent;

    private FlyTekSpeechUtil speechUtil;

    private SharedPreferences sharedPreferences;

    /**
     * Cleared on save so that onStop does not write back the draft that was just removed.
     */
    private boolean isSaveInput = true;
    /**
     * Set only by the confirm button, so the re-entered onBackPressed goes straight to the default
     * handling instead of showing the dialog again.
     */
    boolean isBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.common_save);

        Intent intent = getIntent();
        hasContent = intent.getStringExtra("hasContent");
        REQUEST_CODE = intent.getIntExtra("requestCode", -1);
        //设置标题
        if (REQUEST_CODE == 0) {
            getTopbarTitle().setText(getString(R.string.work_report_summary));
        } else if (REQUEST_CODE == 1) {
            getTopbarTitle().setText(getString(R.string.work_report_plan));
        } else {
            getTopbarTitle().setText(getString(R.string.work_report_experience));
        }
        etRemark.setText(hasContent);
        // Puts the cursor after the initial text, so the next speech result is appended rather
        // than inserted at the front.
        etRemark.setSelection(etRemark.getText().length());
    }

    protected void findView() {
        super.findView();
        etRemark = (EditText) findViewById(R.id.report_input);
        btnSpeech = findViewById(R.id.dynamic_btn_speech);
    }

    protected void setListener() {
        super.setListener();
        btnSpeech.setOnClickListener(this);
    }

    /**
     * The preferences handle is created on first use and reused by both the save and onStop.
     */
    private void initPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = MainApplication.getInstance().getSharedPreferences("WorkReport", MODE_PRIVATE);
        }

    }

    @Override
    public void onBackPressed() {
        if (isBack) {
            super.onBackPressed();
            return;
        }

        boolean isShowDialog = createDialog(true);
        if (!isShowDialog) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onTvLeftClick() {
        boolean isShowDialog = createDialog(false);
        if (!isShowDialog) {
            finish();
        }
    }

    /**
     * Returns true only when there is text and the dialog was shown. In that case the caller must
     * not close the screen, because the confirm button does it. backEvent picks whether confirming
     * re-runs the back key path or just finishes.
     */
    private boolean createDialog(final boolean backEvent) {
        boolean isShowDialog = false;
        if (etRemark.getText().length() > 0) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessageText(getString(R.string.work_report_exit_tip));
            confirmDialog.setCenter(true);
            confirmDialog.setmCancelText(getString(R.string.cancel));
            confirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (backEvent) {
                        isBack = true;
                        onBackPressed();
                    } else {
                        finish();
                    }
                }
            });
            confirmDialog.show();
            isShowDialog = true;
        }
        return isShowDialog;
    }

    @Override
    protected void onTvRightNextClick() {
        initPreferences();
        // commit writes synchronously, so the draft is gone before the result is delivered.
        sharedPreferences.edit().remove(WorkReportUtil.getWorkSaveKey(REQUEST_CODE)).commit();
        isSaveInput = false;
        // Trimmed text, so "  note  " comes back as "note". The local variable hides the field of
        // the same name.
        String hasContent = etRemark.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("hasContent", hasContent);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dynamic_btn_speech:
                requestPermissions();
                break;
            default:
                break;
        }
    }

    private void requestPermissions() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        PermissionUtils permissionUtils = PermissionUtils.getInstance();
        // Code 9998 is the same value that onRequestPermissionsResult checks below. Denial and
        // cancellation both end in the same toast.
        permissionUtils.performRequestPermissions(this, getString(R.string.permission_desc), permissions, 9998, new PermissionsResultListener() {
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

    private void recordAudioWithoutPrivilegeTips(){
        new ToastUtil(this).showToast("无法使用录音功能");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9998) {
            // An empty grantResults array, as from an interrupted request, is treated as denied.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                recordAudioWithoutPrivilegeTips();
            }else{
                startSpeech();
            }
        }
    }

    private void startSpeech(){
        // Created once and reused, so repeated taps do not build new recognizers.
        if (speechUtil == null) {
            speechUtil = new FlyTekSpeechUtil(this);
        }

        speechUtil.startSpeech(this);
    }

    @Override
    public void onResult(String outText, RecognizerResult results, boolean isLast) {
        // Inserts at the cursor when it lies inside the text, and appends otherwise. With "ab" and
        // the cursor at 1, "X" gives "aXb". With the cursor at 2 (the text length) or -1, it gives
        // "abX".
        int index = etRemark.getSelectionStart();
        Editable text = etRemark.getEditableText();
        if (index >= 0 && index < text.length()) {
            text.insert(index, outText);
        } else {
            text.append(outText);
        }
    }

    @Override
    public void onError(SpeechError error) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        String input = etRemark.getText().toString();
        // Only non-empty, unsaved text is stored. Empty input leaves any earlier draft for this
        // section untouched.
        if (isSaveInput && StringUtils.hasLength(input)) {
            initPreferences();
            String key = WorkReportUtil.getWorkSaveKey(REQUEST_CODE);
            sharedPreferences.edit().putString(key, input).commit();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.work_report_input_text;
    }

    @Override
    public void onInitError(int errorCode) {

    }

}
