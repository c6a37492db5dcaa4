/*
 * Shows a full-screen dialog where the user opens app features either by tapping a shortcut in a
 * list or by saying a command. On creation it asks for the microphone permission and closes itself
 * if that is refused. Once the host activity exists, it builds the recognizer, starts listening
 * through the handler and loads the user's shortcuts, which are filtered by privilege before
 * display. Recognized text is gathered across partial results and sent to the server for matching.
 * The first match becomes a synthetic Shortcut that runs through the same executShortcut dispatch
 * as a tapped list item.
 */
package com.elvania.crm.fragment.speech;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.approval.ApprovalFormTypeActivity;
import com.elvania.crm.activity.attendance.AttendanceCheckingInActivity;
import com.elvania.crm.activity.call.CallHistoryMainActivity;
import com.elvania.crm.activity.customer.CustomerCheckingActivity;
import com.elvania.crm.activity.customer.CustomerContactCreateActivity;
import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.activity.dynamic.DynamicCreateActivity;
import com.elvania.crm.activity.mail.MailSendActivity;
import com.elvania.crm.activity.opportunity.OppoCreatActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.activity.vcard.Camera2Activity;
import com.elvania.crm.activity.vcard.CameraActivity;
import com.elvania.crm.activity.workreport.WorkReportCreateActivity;
import com.elvania.crm.adapter.ShortcutAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.Shortcut;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.data.model.speech.SpeechIntent;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * Acts as click listener for its own buttons and the adapter rows, as list item listener, and as
 * the callback for the microphone permission request.
 */
public class SpeechCommandFragment extends DialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, PermissionsResultListener {
    private static final Logger logger = LoggerFactory.getLogger(SpeechCommandFragment.class);
    private ListView scList;
    private ShortcutAdapter scAdapter;
    private BasicEmptyView emptyView;
    private ImageView micInputIv;
    private TextView titleTipsTv;
    private VoiceLineView speechVoiceLine;
    private ImageView closeSpeechIv;
    private FragmentActivity activity;
    private Context context;
    private File mFile;
    /**
     * Created once in initFlySpeechService and cancelled and destroyed in onDestroyView.
     */
    private SpeechRecognizer speechRecognizer;
    /**
     * Kept in a field so onDestroyView can recycle the decoded bitmap instead of leaving it to the
     * image view.
     */
    private Bitmap mBackground = null;// 背景图片

    /**
     * Message codes for speechHandler; recognizer callbacks and clicks post these instead of
     * touching the views directly.
     */
    private static final int SPEECH_START = 0;
    private static final int SPEECH_STOP = 1;
    private static final int SPEECH_REFRESH = 2;

    /**
     * Read only by setParam, so changing them after the recognizer is configured has no effect
     * until setParam runs again.
     */
    private String mEngineType = "cloud";// 引擎类型
    private String language = "zh_cn";// 识别语言
    private String resultType = "json";// 结果内容数据格式

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the fragment; all start, stop and wave redraws pass through here.
     */
    private Handler speechHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SPEECH_START:
                startSpeech();
                break;
            case SPEECH_STOP:
                stopSpeech();
                break;
            case SPEECH_REFRESH:
                // Reads speechWaveHeight when the message is handled, not when it was posted, so a
                // delayed refresh draws the most recent volume.
                speechVoiceLine.setVolume(speechWaveHeight);
                break;
            default:
                break;
            }
        };
    };

    /**
     * Written by onVolumeChanged and read by the SPEECH_REFRESH case.
     */
    private int speechWaveHeight = 0;
    private boolean isAlive = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists; if the user cancels the explanation, the cancel callback
        // dismisses the dialog.
        requestPermissions();
    }

    public static SpeechCommandFragment newInstance() {
        return new SpeechCommandFragment();
    }

    private void requestPermissions() {
        final String[] permissions = new String[] {Manifest.permission.RECORD_AUDIO};
        // The request code 9998 must match the check in onRequestPermissionsResult, otherwise a
        // refusal would not close the dialog.
        PermissionUtils.getInstance().performRequestPermissions(this.getActivity(),
                this.getString(R.string.permission_desc), permissions, 9998,
                this, new PermissionCancel() {

                    @Override
                    public void cancelCallback() {
                        SpeechCommandFragment.this.dismiss();
                    }

                });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestWindowFeature must be called before the dialog's content is set, which
        // DialogFragment does after this method returns.
        Dialog dialog = new Dialog(getActivity(), R.style.full_screnn_dialog_title);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speech_command, container, false);
        titleTipsTv = (TextView) view.findViewById(R.id.speech_tv_title_tips_layout);
        scList = (ListView) view.findViewById(R.id.speech_list_shortcut);
        scList.setOnItemClickListener(this);
        emptyView = (BasicEmptyView) view.findViewById(R.id.emptyView);

        emptyView = (BasicEmptyView) view.findViewById(R.id.emptyView);
        // Tapping the error view retries the shortcut load.
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadRemoteData(true);
            }
        });

        micInputIv = (ImageView) view.findViewById(R.id.speech_iv_input_mic);
        micInputIv.setOnClickListener(this);

        speechVoiceLine = (VoiceLineView) view.findViewById(R.id.speech_wave_line);
        // The wave is started once here; startSpeech and stopSpeech only toggle its visibility.
        speechVoiceLine.start();

        closeSpeechIv = (ImageView) view.findViewById(R.id.speech_iv_close);
        closeSpeechIv.setOnClickListener(this);

        ImageView bgImageView = (ImageView) view.findViewById(R.id.speech_shortcut_bg);
        mBackground = ImageUtil.readBitmap(R.mipmap.speech_shortcut_bg);
        bgImageView.setImageBitmap(mBackground);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();
        activity = getActivity();

        // Listening starts automatically, because initFlySpeechService posts SPEECH_START; it
        // begins after this method returns.
        initFlySpeechService();
        loadRemoteData(true);
    }

    /**
     * Keeps the server's order and drops only shortcuts the user lacks rights for. Customer,
     * Contact, Opportunity and Approve are checked with the shortcut's own object, Email against
     * "manager", and every other module is kept unchecked. For example, (Email, compose) survives
     * only if isPrivileged("Email", "manager", userId) is true. An empty input gives an empty
     * list; a null module makes the string switch throw.
     */
    private List<Shortcut> privilegedFilter(List<Shortcut> shortcuts) {
        List<Shortcut> filterShortcuts = new ArrayList<>();
        for (Shortcut shortcut : shortcuts) {
            boolean isPrivileged = true;
            switch (shortcut.getModule()) {
            case "Customer":
            case "Contact":
            case "Opportunity":
            case "Approve":
                isPrivileged = DataUtils.isPrivileged(shortcut.getModule(), shortcut.getObject(),
                        DataUtils.getUserId());
                break;
            case "Email":
                isPrivileged =
                        DataUtils.isPrivileged(shortcut.getModule(), "manager", DataUtils.getUserId());
            default:
                break;
            }
            if (isPrivileged) {
                filterShortcuts.add(shortcut);
            }
        }
        return filterShortcuts;
    }

    /**
     * Held so that a reload or onDestroyView can cancel a request still in flight.
     */
    RequestResult<List<Shortcut>> allShortcutRequestResult;

    RequestResult<List<SpeechIntent>> speechIntentRequestResult;

    private void loadRemoteData(boolean forced) {
        // A retry cancels the earlier load, so only the latest response updates the list and empty
        // view.
        if (allShortcutRequestResult != null) {
            allShortcutRequestResult.cancle();
            allShortcutRequestResult = null;
        }

        // show loading view
        emptyView.showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(DataUtils.getUserId()));
        allShortcutRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<Shortcut>>>() {}.getType(), R.string.act_shortcut_all_info,
                params, new SubRequestCallback<List<Shortcut>>() {

                    @Override
                    public void success(List<Shortcut> shortcuts) {
                        // A non-empty reply shows content even if filtering removes every entry;
                        // only a null or empty reply shows the empty state.
                        if (shortcuts != null && shortcuts.size() > 0) {
                            setData(privilegedFilter(shortcuts));
                            emptyView.showContent();
                        } else {
                            emptyView.showEmpty(null);
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        emptyView.showError();
                    }

                    @Override
                    public void serverFailure(RetrofitError ex) {
                        emptyView.showError();
                    }
                }, true);
    }

    /**
     * The adapter is created on the first load; later loads replace its items and notify the list
     * instead of setting a new adapter.
     */
    private void setData(List<Shortcut> shortcuts) {
        if (scAdapter == null) {
            scAdapter = new ShortcutAdapter(shortcuts, R.layout.shortcut_list_item);
            // Row views report clicks to onClick, which acts only on the close and microphone ids
            // and ignores the rest.
            scAdapter.setOnClickListener(this);
            scList.setAdapter(scAdapter);
        } else {
            scAdapter.setItems(shortcuts);
            scAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.speech_iv_close:
            dismiss();
            break;

        // 开始录音
        case R.id.speech_iv_input_mic:
            MobclickAgent.onEvent(getActivity(), "h_Voice_input");
            // Posted through the handler, so the start runs on the handler's looper like the
            // automatic start does.
            speechHandler.sendEmptyMessage(SPEECH_START);
            break;

        default:
            break;
        }
    }

    /**
     * Swaps the mic button for the wave and shows the listening tip. Listening starts only if the
     * recognizer exists and is idle, so repeated taps do not restart a session in progress.
     */
    private void startSpeech() {
        micInputIv.setVisibility(View.GONE);
        speechVoiceLine.setVisibility(View.VISIBLE);

        isAlive = true;
        titleTipsTv.setText(R.string.speech_tips_title_0);

        if (null != speechRecognizer && !speechRecognizer.isListening()) {
            speechRecognizer.startListening(mRecognizerListener);
        }
    }

    /**
     * Reverses startSpeech; stopListening is called only while a session is active.
     */
    private void stopSpeech() {
        micInputIv.setVisibility(View.VISIBLE);
        speechVoiceLine.setVisibility(View.GONE);

        isAlive = false;
        if (null != speechRecognizer && speechRecognizer.isListening()) {
            speechRecognizer.stopListening();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter that setData installed, so this relies on the list
        // having been loaded.
        Shortcut shortcut = scAdapter.getItem(position);
        if (shortcut != null) {
            executShortcut(shortcut);
        }
    }

    /**
     * The first branch whose module, and where tested, object match wins. module is compared
     * first, so it must be non-null; object is read only after its module matched. Callrecord and
     * Opportunity ignore object, so any Opportunity shortcut opens opportunity creation. Each
     * matched branch opens one screen and dismisses the dialog. A shortcut matching no branch does
     * nothing and leaves the dialog open.
     */
    private void executShortcut(Shortcut shortcut) {
        if (shortcut.getModule().equals("Callrecord")) {
            MobclickAgent.onEvent(getActivity(), "h_call");
            startActivity(new Intent(getActivity(), CallHistoryMainActivity.class));
            dismiss();
        } else if (shortcut.getModule().equals("Dynamic") && shortcut.getObject().equals("add")) {
            MobclickAgent.onEvent(getActivity(), "h_Hair_dynamic");
            Intent intent = new Intent(context, DynamicCreateActivity.class);
            intent.putExtra("topBarTitle", "写动态");
            intent.putExtra("isPrivilegeSettingVisible", true);
            intent.putExtra("isBtnFaceVisible", true);
            intent.putExtra("isBtnAtVisible", true);
            intent.putExtra("isBtnOpenVisible", true);
            intent.putExtra("isBtnAddVisible", true);
            intent.putExtra("isEmpty1Visible", true);
            startActivity(intent);
            dismiss();
        } else if (shortcut.getModule().equals("Signin") && shortcut.getObject().equals("add")) {
            MobclickAgent.onEvent(getActivity(), "h_The_attendance_card");
            Intent intent = new Intent(context, AttendanceCheckingInActivity.class);
            startActivity(intent);
            dismiss();
        } else if (shortcut.getModule().equals("Workreport") && shortcut.getObject().equals("add")) {
            MobclickAgent.onEvent(getActivity(), "h_submit_report");
            Intent intent = new Intent();
            intent.setClass(getActivity(), WorkReportCreateActivity.class);
            // 日报
            intent.putExtra("reportType", 0);
            startActivity(intent);
            dismiss();
        } else if (shortcut.getModule().equals("StreamDynamic") && shortcut.getObject().equals("add")) {
            MobclickAgent.onEvent(getActivity(), "h_Check_in"); // 友盟统计
            Intent intent = new Intent(context, DynamicCreateActivity.class);
            intent.putExtra("actionType", 2);
            intent.putExtra("groupTypeId", Common.ItemTypeEnum.Customer.getValue());
            intent.putExtra("mDynamicType", 18);
            intent.putExtra("topBarTitle", getResources().getString(R.string.call_sign));
            intent.putExtra("isBtnFaceVisible", true);
            intent.putExtra("isBtnImageVisible", true);
            intent.putExtra("isEmpty2Visible", true);
            intent.putExtra("isBtnFileVisible", true);
            intent.putExtra("isEmpty3Visible", true);
            CboValue cvalue = new CboValue();
            cvalue.setLabel(getResources().getString(R.string.call_sign));
            cvalue.setValue("66");
            intent.putExtra("cboValue", cvalue);
            startActivity(intent);
            // Unlike the other branches, this one dismisses with dismissAllowingStateLoss, which
            // does not throw if the fragment's state is already saved.
            dismissAllowingStateLoss();
        } else if (shortcut.getModule().equals("Contact") && shortcut.getObject().equals("scan")) {
            MobclickAgent.onEvent(getActivity(), "h_Business_card_scanning"); // 友盟统计
            // The Camera2 API exists from API 21 (LOLLIPOP), so older devices get the older camera
            // screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(context, Camera2Activity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, CameraActivity.class);
                startActivity(intent);
            }
            dismiss();
        } else if (shortcut.getModule().equals("Email") && shortcut.getObject().equals("compose")) {
            Intent intent = new Intent(context, MailSendActivity.class);
            intent.putExtra("operation",
                    MailConstant.MailSendOperation.MAIL_OPERATION_SEND.getValue());
            intent.putExtra("operationName", R.string.mail_write);
            // Started for result with request code 3004, then the dialog is dismissed right away.
            startActivityForResult(intent, 3004);
            dismiss();
        } else if (shortcut.getModule().equals("Customer") && shortcut.getObject().equals("query")) {
            Intent intent = new Intent(getActivity(), CustomerCheckingActivity.class);
            startActivity(intent);
            dismiss();
        } else if (shortcut.getModule().equals("Workflow") && shortcut.getObject().equals("add")) {
            Intent intent = new Intent(context, ApprovalFormTypeActivity.class);
            startActivity(intent);
            dismiss();
        } else if (shortcut.getModule().equals("Scheduled") && shortcut.getObject().equals("add")) {
            Intent intent = new Intent(context, TaskCreateActivity.class);
            startActivity(intent);
            dismiss();
        } else if (shortcut.getModule().equals("Opportunity")) {
            Intent intent = new Intent(getActivity(), OppoCreatActivity.class);
            startActivityForResult(intent, 9030);
            dismiss();
        } else if (shortcut.getModule().equals("Customer") && shortcut.getObject().equals("add")) {
            Intent intent = new Intent(context, CustomerCreateActivity.class);
            intent.putExtra("isHighSea", false);
            startActivity(intent);
            dismiss();
        } else if (shortcut.getModule().equals("Contact") && shortcut.getObject().equals("add")) {
            toCustomerContactCreate(null);
        }
    }

    /**
     * The bundle is optional and its extras are copied into the intent; the only call shown passes
     * null.
     */
    private void toCustomerContactCreate(Bundle bundle) {
        Intent intent = new Intent(context, CustomerContactCreateActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        dismiss();
    }

    @Override
    public void onDestroyView() {
        if (allShortcutRequestResult != null) {
            allShortcutRequestResult.cancle();
            allShortcutRequestResult = null;
        }

        if (speechIntentRequestResult != null) {
            speechIntentRequestResult.cancle();
            speechIntentRequestResult = null;
        }

        speechRecognizer.cancel();
        speechRecognizer.destroy();
        if (mBackground != null) {
            mBackground.recycle();
            mBackground = null;
        }
        super.onDestroyView();
    }

    /**
     * Cancels any earlier query, so only the latest utterance can trigger a command. Only the
     * first returned intent is used. A missing or blank intent shows tip 2; a server or transport
     * error shows tip 1.
     */
    private void speechQueryServer(String speechIntentText) {
        if (speechIntentRequestResult != null) {
            speechIntentRequestResult.cancle();
            speechIntentRequestResult = null;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", speechIntentText);
        speechIntentRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<SpeechIntent>>>() {}.getType(),
                R.string.act_shortcut_speech_query, params,
                new SubRequestCallback<List<SpeechIntent>>() {

                    @Override
                    public void success(List<SpeechIntent> speechIntents) {
                        if (speechIntents != null && speechIntents.size() > 0) {
                            SpeechIntent intent = speechIntents.get(0);
                            if (intent != null && StringUtils.hasLength(intent.getIntent())) {
                                // 匹配到指令，执行该指令
                                exeSpeechCommand(intent);
                                return;
                            }
                        }

                        titleTipsTv.setText(R.string.speech_tips_title_2);
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        titleTipsTv.setText(R.string.speech_tips_title_1);
                    }

                    @Override
                    public void serverFailure(RetrofitError ex) {
                        titleTipsTv.setText(R.string.speech_tips_title_1);
                    }
                });
    }

    /**
     * Maps the server's intent string to the module and object pair that the matching
     * executShortcut branch expects. Most keys are full activity class names. Matching is exact,
     * so "SignIn\r\n" matches only with its trailing carriage return and line feed. Callrecord
     * gets no object, which is safe because its executShortcut branch never reads one. An unknown
     * intent shows tip 2 and runs nothing.
     */
    private void exeSpeechCommand(SpeechIntent speechIntent) {
        Shortcut matchedShortcut = new Shortcut();
        switch (speechIntent.getIntent()) {
        // 写动态
        case "com.elvania.crm.activity.dynamic.DynamicCreateActivity":
            matchedShortcut.setModule("Dynamic");
            matchedShortcut.setObject("add");
            break;
        // 拨打电话
        case "com.elvania.crm.activity.call.CallHistoryMainActivity":
            matchedShortcut.setModule("Callrecord");
            break;
        // 考勤打卡
        case "com.elvania.crm.activity.attendance.AttendanceCheckingInActivity":
            matchedShortcut.setModule("Signin");
            matchedShortcut.setObject("add");
            break;
        // 填写日报
        case "com.elvania.crm.activity.workreport.WorkReportCreateActivity":
            matchedShortcut.setModule("Workreport");
            matchedShortcut.setObject("add");
            break;
        // 签到
        case "SignIn\r\n":
            matchedShortcut.setModule("StreamDynamic");
            matchedShortcut.setObject("add");
            break;
        // 名片扫描
        case "VCard":
            matchedShortcut.setModule("Contact");
            matchedShortcut.setObject("scan");
            break;
        // 邮件
        case "com.elvania.crm.activity.mail.MailSendActivity":
            matchedShortcut.setModule("Email");
            matchedShortcut.setObject("compose");
            break;
        // 人脉查询
        case "com.elvania.crm.activity.customer.CustomerCheckingActivity":
            matchedShortcut.setModule("Customer");
            matchedShortcut.setObject("query");
            break;
        // 填写审批
        case "com.elvania.crm.activity.approval.ApprovalFormTypeActivity":
            matchedShortcut.setModule("Workflow");
            matchedShortcut.setObject("add");
            break;
        // 创建任务
        case "com.elvania.crm.activity.task.TaskCreateActivity":
            matchedShortcut.setModule("Scheduled");
            matchedShortcut.setObject("add");
            break;
        // 创建商机
        case "com.elvania.crm.activity.opportunity.OppoCreatActivity":
            matchedShortcut.setModule("Opportunity");
            matchedShortcut.setObject("add");
            break;

        default:
            titleTipsTv.setText(R.string.speech_tips_title_2);
            return;
        }

        // 构造一个shortcut并执行
        executShortcut(matchedShortcut);
    }

    /**
     * The null check makes repeated calls harmless. setParam must come after createRecognizer
     * because it writes to the new instance.
     */
    private void initFlySpeechService() {
        if (null == speechRecognizer) {
            // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
            speechRecognizer =
                    SpeechRecognizer.createRecognizer(getContext(), mInitListener);

            // 设置听写参数
            setParam();

            // Posting SPEECH_START makes the dialog listen as soon as it opens, without a tap on
            // the mic.
            speechHandler.sendEmptyMessage(SPEECH_START);
        }
    }

    /**
     * 语音识别初始化回调
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // A non-zero init code is only logged; listening is still attempted afterwards.
            if (code != 0) {
                logger.error("iFlyTech engin inital error");
            }
        }
    };

    /**
     * 语音识别回调监听器，实时返回数据流。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        // Collects the text of one session across onResult calls; it is reset on the last result
        // and on error, so text never carries into the next session.
        private StringBuffer speechResultText = new StringBuffer();

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            // Clearing here keeps partial text from an aborted session out of the next one.
            speechResultText.setLength(0);
            titleTipsTv.setText(R.string.speech_tips_title_2);
            speechHandler.sendEmptyMessage(SPEECH_STOP);
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            if (null != results) {
                // Each chunk is parsed and appended. For example, chunks "a" then "b", the second
                // with isLast, give "ab", which is sent to the server.
                speechResultText.append(parseGrammarResult(results.getResultString()));
            }
            if (!isLast) {
                return;
            }
            String result = speechResultText.toString();
            speechResultText.setLength(0);
            // An empty final text, such as when every chunk was null, shows tip 1 and sends no
            // query.
            if (StringUtils.hasLength(result)) {
                // 向服务器查询语音语义
                speechQueryServer(result);
            } else {
                titleTipsTv.setText(R.string.speech_tips_title_1);
            }

            // Listening is stopped once the last result chunk has arrived.
            speechHandler.sendEmptyMessage(SPEECH_STOP);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // The raw volume is scaled by 4 for the wave, so volume 10 draws height 40. Each
            // callback posts a redraw 100 ms later.
            speechWaveHeight = volume * 4;
            speechHandler.sendEmptyMessageDelayed(SPEECH_REFRESH, 100);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

    };

    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        speechRecognizer.setParameter("params", null);
        // 设置听写引擎
        speechRecognizer.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        speechRecognizer.setParameter("result_type", resultType);

        // For zh_cn, an accent of "mandarin" is also set; any other language sets only the
        // language.
        if (language.equals("zh_cn")) {
            logger.error("language:" + language);
            // 设置语言
            speechRecognizer.setParameter("language", "zh_cn");
            // 设置语言区域
            speechRecognizer.setParameter("accent", "mandarin");
        } else {
            speechRecognizer.setParameter("language", language);
        }
        logger.error("last language:" + speechRecognizer.getParameter("language"));
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        // 取值范围{1000～10000}
        speechRecognizer.setParameter("vad_bos", "4000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音，范围{0~10000}
        speechRecognizer.setParameter("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        speechRecognizer.setParameter("asr_ptt", "1");
        // The recording is saved as WAV under msc/iat.wav on external storage.
        speechRecognizer.setParameter("audio_format", "wav");
        speechRecognizer.setParameter("asr_audio_path",
                Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * Expects an object whose "ws" array holds slots, each with a "cw" array of candidates
     * carrying a "w" word, and joins every candidate of every slot in order. For example, ws
     * [{cw:[{w:"a"}]},{cw:[{w:"b"},{w:"c"}]}] gives "abc". A word containing "nomatch" returns the
     * text so far plus the no-match phrase. Any parse error appends that phrase too, so the result
     * is non-empty and is still sent on as a query.
     */
    public String parseGrammarResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，拼接所有候选结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject obj = items.getJSONObject(j);
                    if (obj.getString("w").contains("nomatch")) {
                        ret = ret.append("没有匹配结果.");
                        return ret.toString();
                    }
                    ret.append(obj.getString("w"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret.append("没有匹配结果.");
        }
        return ret.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the microphone request is handled. An empty result array, which the platform
        // returns when the request is interrupted, also dismisses. Only the first entry is checked
        // because one permission was requested.
        if (requestCode == 9998) {
            if (grantResults.length == 0) {
                // The permission has not been granted
                dismiss();
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The permission has been never granted
                dismiss();
            }
        }
    }

    @Override
    public void onPermissionGranted() {

    }

    /**
     * Closes the dialog, because listening cannot work without the microphone.
     */
    @Override
    public void onPermissionDenied() {
        dismiss();
    }
}
