/*
 * Lets the user write a text comment on a task, or on a calendar item when the "moudle" extra
 * matches the calendar module, and posts it, handing the created TaskComment back to the caller.
 * onCreate reads the target id and module from the intent and disables the send button. findView
 * hides the parts of the shared layout that comments do not use. setListener enables send only
 * while the text is not blank. Text can be typed, picked from the emoji panel, or dictated: the
 * speech button first asks for audio permission, and recognized text is then spliced in at the
 * cursor. Only one request is kept at a time; a new send or onStop cancels it.
 */
package com.elvania.crm.activity.task;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.task.Content;
import com.elvania.crm.data.model.task.TaskComment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.FlyTekSpeechUtil;
import com.elvania.crm.util.ToastUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.XEmojiView;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class TaskCommentCreateActivity extends CommonActivity implements View.OnClickListener, FlyTekSpeechUtil.FlyTekRecordListener {

    /**
     * Id of the item being commented on, or -1 when the intent has no "id" extra; it is sent as
     * the "id" request parameter.
     */
    private Long id;

    private TextView btnSend;//送

    private EditText mContent;//内容

    private View btnImage;

    private View btnFile;

    private View btnFace;//表情

    private ImageView mSpeech;

    private XEmojiView xEmojiView;

    /**
     * True while the emoji panel is visible; the face button toggles it and hideFace clears it.
     */
    private boolean isFaceShow = false;

    /**
     * Created on the first permitted speech start and reused after that.
     */
    private FlyTekSpeechUtil speechUtil;

    /**
     * Handle of the comment request in flight, or null when there is none; comment() and onStop
     * cancel it before dropping it.
     */
    private RequestResult<TaskComment> taskCommentRequestResult;//请求

    /**
     * Replaced in onCreate by the "moudle" extra, which is null if absent; equals(null) is false,
     * so comment() then picks the task action.
     */
    private String moudle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.task_comment_create);
        setTvRightNextText(R.string.send);
        btnSend = getTvRightNext();
        // Send starts disabled because the editor is empty; the text watcher set up in setListener
        // turns it on.
        btnSend.setEnabled(false);
        btnSend.setTextColor(getResources().getColor(R.color.unable_send));
        id = getIntent().getLongExtra("id", -1L);
        moudle = getIntent().getStringExtra("moudle");
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.dynamic_create;
    }

    @Override
    protected void findView() {
        super.findView();
        mContent = (EditText) findViewById(R.id.et_content);

        // The shared dynamic_create layout is reused, so its privilege, position and type sections
        // are hidden for comments.
        findViewById(R.id.ly_privilege_setting).setVisibility(View.GONE);
        findViewById(R.id.ly_dynamic_position).setVisibility(View.GONE);

        findViewById(R.id.ly_dynamic_type).setVisibility(View.GONE);
        //艾特、话题这两处不显示
        findViewById(R.id.dynamic_btn_at).setVisibility(View.INVISIBLE);
        findViewById(R.id.dynamic_btn_topic).setVisibility(View.INVISIBLE);
        btnImage = findViewById(R.id.dynamic_btn_image);
        btnImage.setVisibility(View.INVISIBLE);

        btnFile = findViewById(R.id.dynamic_btn_file);
        btnFile.setVisibility(View.INVISIBLE);

        btnFace = findViewById(R.id.dynamic_btn_face);
        xEmojiView = (XEmojiView) findViewById(R.id.emotion_layout);
        // Hands the editor to the emoji panel, so the panel works on mContent.
        xEmojiView.initEmotionUI(mContent);

        mSpeech = (ImageView) findViewById(R.id.dynamic_btn_speech);
    }

    @Override
    protected void setListener() {
        super.setListener();
        btnImage.setOnClickListener(this);
        btnFile.setOnClickListener(this);
        btnFace.setOnClickListener(this);
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps whitespace-only text from enabling send: "  " trims to length 0,
                // so the button stays disabled and greyed.
                if (s.toString().trim().length() > 0) {
                    btnSend.setEnabled(true);
                    btnSend.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btnSend.setEnabled(false);
                    btnSend.setTextColor(getResources().getColor(R.color.unable_send));
                }
            }
        });
        mContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //如果点击到editText 应该隐藏表情栏
                hideFace();
                // Returning false leaves the touch unconsumed, so the EditText still places the
                // cursor and shows the keyboard.
                return false;
            }
        });

        // Touches anywhere else in the content area also close the emoji panel.
        findViewById(R.id.content_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideFace();
                return false;
            }
        });
        mSpeech.setOnClickListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        // A non-blank draft needs confirmation before it is discarded; a blank one closes at once.
        if (mContent.getText().toString().trim().length() > 0) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(TaskCommentCreateActivity.this);
            confirmDialog.setMessageText(getString(R.string.new_comment_delete_message));
            confirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    finish();
                }
            });
            confirmDialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onTvRightNextClick() {
        comment();
    }

    private void comment() {
        // The progress dialog opens before the request, and each of the three callbacks dismisses
        // it.
        showDialog();
        // Cancels any earlier request, so a second tap on send leaves only the newest request able
        // to finish the screen.
        if (taskCommentRequestResult != null) {
            taskCommentRequestResult.cancle();
            taskCommentRequestResult = null;
        }
        Map<String, Object> map = new HashMap<>();
        // Holds the string resource that names the request action: action_add_issues for the
        // calendar module, action_task_add_comment for anything else.
        int str = 0;
        if (Common.Module.CALENDAR.getName().equals(moudle)) {
            str = R.string.action_add_issues;
        } else {
            str = R.string.action_task_add_comment;
        }

        // The id is sent as a string, so a missing extra goes out as "-1".
        map.put("id", String.valueOf(id));
        // The content is sent as typed, without trimming.
        map.put("content", mContent.getText().toString());

        Log.e("moudle-->", moudle + ":--->" + getString(str));

        taskCommentRequestResult = HttpRequestProxy.getInstance().request(TaskComment.class, str,//请求
                map, new SubRequestCallback<TaskComment>() {
                    @Override
                    public void success(TaskComment taskComment) {
                        Utils.dismissDialog();
                        Utils.showToast(R.string.customer_comment_success);
                        // The response's content is replaced by the editor text, so the caller
                        // gets what was typed; a null response is still returned, as a null extra.
                        if (taskComment != null) {
                            Content content = new Content();
                            content.setContent(mContent.getText().toString());
                            taskComment.setContent(content);
                        }
                        Intent i = new Intent();
                        i.putExtra("taskComment", taskComment);
                        // The caller receives RESULT_OK with the comment under the "taskComment"
                        // key.
                        setResult(RESULT_OK, i);
                        finish();
                    }

                    @Override
                    public void responseError(int errorCode, String reason) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dynamic_btn_face:
                if (!isFaceShow) {
                    showFace();
                } else {
                    hideFace();
                }
                break;
            // Speech input goes through the permission request first; startSpeech runs only once
            // access is granted.
            case R.id.dynamic_btn_speech:
                requestPermissions();
                break;
        }
    }

    private void requestPermissions() {
        // 9998 is the request code that onRequestPermissionsResult matches.
        final String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        PermissionUtils.getInstance().performRequestPermissions(
                TaskCommentCreateActivity.this,
                getString(R.string.permission_desc),
                permissions,
                9998,
                new PermissionsResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        startSpeech();
                    }

                    @Override
                    public void onPermissionDenied() {
                        // A denial and a cancel both end in the same toast.
                        recordAudioWithoutPrivilegeTips();
                    }
                },
                new PermissionCancel() {
                    @Override
                    public void cancelCallback() {
                        //取消后给个提示
                        recordAudioWithoutPrivilegeTips();
                    }
                });
    }

    private void recordAudioWithoutPrivilegeTips() {
        ToastUtil toastUtil = new ToastUtil(TaskCommentCreateActivity.this);
        toastUtil.showToast("\u65e0\u6cd5\u4f7f\u7528\u5f55\u97f3\u529f\u80fd");
    }

    private void startSpeech() {
        // An analytics event is logged on every speech start.
        MobclickAgent.onEvent(this, "j_Voice_input");
        if (speechUtil == null) {
            speechUtil = new FlyTekSpeechUtil(TaskCommentCreateActivity.this);
        }
        // This activity is the listener, so recognized text arrives in onResult.
        speechUtil.startSpeech(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9998) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                recordAudioWithoutPrivilegeTips();
            } else {
                startSpeech();
            }
        }
    }

    @Override
    public void onResult(String result, RecognizerResult recognizerResult, boolean isLast) {
        // A selection start below 0 or at the end appends; any other position inserts there.
        // Example: with "abc", cursor 1 and result "X", insert gives "aXbc"; with cursor 3 (equal
        // to the length) it appends, giving "abcX".
        int mPosition = mContent.getSelectionStart();
        Editable mEditable = mContent.getEditableText();
        if (mPosition < 0 || mPosition >= mEditable.length()) {
            mEditable.append(result);
        } else {
            mEditable.insert(mPosition, result);
        }
    }

    /**
     * Init and recognition errors are ignored here and no message is shown.
     */
    @Override
    public void onInitError(int errorCode) {

    }

    @Override
    public void onError(SpeechError error) {

    }

    private void showFace() {
        if (!isFaceShow) {
            xEmojiView.setVisibility(View.VISIBLE);
            isFaceShow = true;
            // The keyboard is retracted when the panel opens, so the two never show at once.
            ViewHelper.retractKeyboard(this);
        }
    }

    private void hideFace() {
        // No guard is needed: setting GONE again does nothing, and every touch on the editor or
        // content area calls this.
        xEmojiView.setVisibility(View.GONE);
        isFaceShow = false;

    }

    @Override
    protected void onStop() {
        // The pending request is cancelled when the screen stops, so a send still in flight then
        // never completes here.
        if (taskCommentRequestResult != null) {
            taskCommentRequestResult.cancle();
            taskCommentRequestResult = null;
        }
        super.onStop();
    }
}
