/*
 * Runs one chat screen, one-to-one or team, that sends text, voice, photo and file messages
 * through the NIM SDK. initData takes the session from a notification or intent extras, registers
 * observers, restores the draft and loads 20 local messages. Pulling the list down pages older
 * history, and messageFrom moves from LOCAL to NETEASE to ELVANIA to NONE as each source comes
 * back empty. Attachments go through handleFile, which saves a custom message locally, shows it
 * and starts an upload thread. isFaceShow and isAddBtnShow track the bottom panels, and handlers
 * close one panel before opening another.
 */
package com.elvania.crm.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.kubility.demo.MP3Recorder;
import com.netease.cache.TeamDataCache;
import com.netease.event.FileLoadEvent;
import com.netease.helper.IMChatManager;
import com.netease.helper.IMManager;
import com.netease.helper.MessageHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.notification.FileUploaded;
import com.netease.notification.Messages;
import com.netease.runnable.IMFileUpload;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.PhotoAlbumActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.adapter.im.MessagesAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.XEmojiView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 聊天activity
 */
public class ChatMainActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener,
        View.OnClickListener, View.OnTouchListener, SearchDataSetAccessible<Employee> {
    private Logger logger = LoggerFactory.getLogger(ChatMainActivity.class);

    /**
     * 创建群聊
     */
    public final int REQUEST_CODE_CREATE_CHAT = 0;

    /**
     * 记录表情显示状态
     */
    private boolean isFaceShow = false;

    /**
     * 记录+号的显示状态
     */
    private boolean isAddBtnShow;

    /**
     * 云信账号
     */
    private String contactId;
    /**
     * 账号名
     */
    private String contactName;
    /**
     * 会话频道
     */
    private SessionTypeEnum sessionType;
    /**
     * 群Id
     */
    private Long groupId;
    /**
     * ListView的适配器
     */
    private MessagesAdapter msgAdapter;

    /**
     * 发送文件名称
     */
    private String offlineFilePath;

    /**
     * 上拉列表控件
     */
    private PullToRefreshListView chatList;

    /**
     * 文字输入框
     */
    private EditText messageEt;

    /**
     * 底部：表情按钮
     */
    private ImageView faceBtn;

    /**
     * 底部：语音按钮
     */
    private Button btnVoice;

    /**
     * 底部：键盘按钮
     */
    private Button btnKeyboard;

    /**
     * 底部：文字输入区域
     */
    private LinearLayout llTextArea;

    /**
     * 底部：语音输入区域：文字，按钮，录音器
     */
    private TextView tvVoiceArea;
    /**
     * Created once in findView and reused for every voice message; a finished recording comes back
     * through the listener set in setListener and is sent as an audio message.
     */
    private MP3Recorder recorder;

    /**
     * 底部：表情界面部分
     */
    private XEmojiView xEmojiView;

    /**
     * 底部：加号按钮
     */
    private Button btnAddAttach;

    /**
     * 底部：加号按钮点击后显示的3钮：照相，图片，文件
     */
    private TextView imgBtnCamera, imgBtnImage, imgBtnFile;

    /**
     * 底部：按钮父布局
     */
    private LinearLayout llAddattch;
    /**
     * 底部：发送按钮
     */
    private Button btnSend;

    /**
     * 未读消息指引
     */
    private LinearLayout llUnreadGuidance;
    /**
     * Shows the unread count from the intent's unreadcount extra, written by setUnreadGuidance and
     * capped as 99+.
     */
    private TextView tvUnreadGuidance;

    /**
     * 消息由谁提供:本地，网易，enterprise
     */
    private MessageFrom messageFrom = MessageFrom.LOCAL;

    /**
     * 转发时携带的数据
     */
    private Bundle tranpondBubdle = new Bundle();

    /**
     * 判断是否已经进入过历史消息行
     */
    private boolean isAddHistoryLine = false;

    /**
     * Set by showHistoryLine when the adapter held fewer than 21 rows as the history line was
     * placed; toFirstUnreadMessage then scrolls to position -1 instead of computing an offset.
     */
    private boolean isHistoryDate = false;

    /**
     * 消息接收观察者
     */
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            logger.debug("收到消息：" + new Gson().toJson(messages));
            // Messages that arrive before showData has created the adapter, or empty batches, are
            // ignored.
            if (msgAdapter == null || messages == null || messages.isEmpty()) {
                return;
            }

            // Only the messages of this chat's session are shown; the rest of the batch is dropped.
            List<IMMessage> sessionMessages = new ArrayList<IMMessage>();
            for (IMMessage message : messages) {
                // Matching uses the session id alone; the session type of the incoming message is
                // not compared.
                if (message.getSessionId().equals(contactId)) {
                    sessionMessages.add(message);
                }
            }
            if (sessionMessages.isEmpty()) {
                return;
            }

            // The list counts as at the bottom when the last visible row is one of the final two.
            // With 30 rows, last visible position 28 or 29 qualifies; only then is it scrolled
            // after adding, so a reader looking at older messages stays where they are.
            boolean isBottom = false;
            if (chatList.getRefreshableView().getLastVisiblePosition() >= chatList
                    .getRefreshableView().getCount() - 2) {
                isBottom = true;
            }

            msgAdapter.addAndShowItems(sessionMessages, false);

            if (isBottom) {
                IMChatManager.getInstance().setSelection(chatList, chatList.getBottom());
            }
        }
    };

    /**
     * 群资料变化
     */
    TeamDataCache.TeamDataChangedObserver teamDataChangedObserver = new TeamDataCache.TeamDataChangedObserver() {
        // Updates the title when the changed batch contains this chat's team; break stops at the
        // first match.
        @Override
        public void onUpdateTeams(List<Team> teams) {
            logger.debug("群资料更改：" + new Gson().toJson(teams));
            for (Team team : teams) {
                if (team.getId().equals(contactId)) {
                    contactName = team.getName();
                    setAccountName(contactName);
                    break;
                }
            }
        }

        @Override
        public void onRemoveTeam(Team team) {
            logger.debug("群解散：" + new Gson().toJson(team));
            // Only the removal of this chat's own team clears its local history and closes the
            // screen; other teams are ignored.
            if (team.getId().equals(contactId)) {
                // 清空与群相关聊天记录
                NIMClient.getService(MsgService.class).clearChattingHistory(contactId, sessionType);

                ChatMainActivity.this.finish();
            }
        }
    };

    /**
     * While true, loadMessageFromElvania sends no endToTime, so the first backend page has no
     * upper time bound. It becomes false after the first non-empty page and is reset to true by
     * initData.
     */
    private boolean firstLoadMessageFromElvania = true;
    /**
     * Adapter row count recorded at the end of each showData call.
     */
    int currentMsgCount = 0;

    /**
     * 发送消息的状态：发送中，发送成功，发送失败
     */
    Observer<IMMessage> msgStatus = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            // Each send status change from the SDK is handed to IMChatManager to refresh the
            // matching row in the list.
            IMChatManager.getInstance().updateStatus(chatList, msgAdapter, msg);
        }
    };

    /**
     * Holds the compression choice from the most recent album pick and is attached to every image
     * message handleFile builds. Camera photos reuse whatever is stored, null if no album pick has
     * happened yet.
     */
    private Common.ImageCompressibility compressibility;

    /**
     * Exposes the last album compression choice to code outside this screen.
     */
    public Common.ImageCompressibility getCompressibility() {
        return compressibility;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData uses messageEt, chatList and the unread guidance views, so findView must
        // already have bound them when this runs.
        initData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent reloads the chat only when onActivityResult stored a forward bundle. Its
        // extras are merged into the new intent, so the forwarded fileInfo travels with the intent
        // that initData and transbondMessage receive.
        if (tranpondBubdle != null && !tranpondBubdle.isEmpty()) {
            intent.putExtras(tranpondBubdle);
            initData(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 设置当前聊天账号
        NIMClient.getService(MsgService.class).setChattingAccount(contactId, sessionType);
    }

    @Override
    protected void onPause() {
        // Paired with onResume, so the SDK treats no session as open while this screen is in the
        // background.
        super.onPause();
        logger.debug("ChatMainActivity onPause");

        // 设置无聊天对象
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
    }

    @Override
    protected void onStop() {
        // Cancels any pending backend history request and drops its handle, so the next
        // loadMessageFromElvania starts without one.
        if (historyMessagesRequestResult != null) {
            historyMessagesRequestResult.cancle();
            historyMessagesRequestResult = null;
        }

        // 停止声音播放
        Player.getInstance().stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        logger.debug("注销消息总线...");
        // 取消观察者注册
        EventBus.getDefault().unregister(this);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatus, false);
        TeamDataCache.getInstance().unregisterTeamDataChangedObserver(teamDataChangedObserver);

        // Evicts every image URI the adapter reports as displayed from the image loader's memory
        // cache, then empties that list and asks the VM for a garbage collection.
        if (null != msgAdapter) {
            List<String> uriList = msgAdapter.getDisplayedImages();
            if (null != uriList) {
                for (String uri : uriList) {
                    MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
                }
                uriList.clear();
                System.gc();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void findView() {
        super.findView();

        messageEt = (EditText) findViewById(R.id.msg_et);
        chatList = (PullToRefreshListView) findViewById(R.id.msg_listView);
        llTextArea = (LinearLayout) this.findViewById(R.id.ll_text_area);
        tvVoiceArea = (TextView) this.findViewById(R.id.tv_voice_area);
        tvVoiceArea.setText("按住说话");
        btnVoice = (Button) this.findViewById(R.id.btn_voice);
        btnKeyboard = (Button) this.findViewById(R.id.btn_keyboard);
        btnAddAttach = (Button) this.findViewById(R.id.btn_addsss);
        btnSend = (Button) this.findViewById(R.id.btn_im_send);
        // 加号菜单
        llAddattch = (LinearLayout) this.findViewById(R.id.attch_layout);
        imgBtnCamera = (TextView) this.findViewById(R.id.ib_camera);
        imgBtnImage = (TextView) this.findViewById(R.id.ib_image);
        imgBtnFile = (TextView) this.findViewById(R.id.ib_file);

        // The recorder is bound to this activity and built before setListener attaches its
        // completion listener.
        recorder = new MP3Recorder(this, 44100);

        // 表情图片
        faceBtn = (ImageView) findViewById(R.id.face_btn);
        // 表情区域
        xEmojiView = (XEmojiView) findViewById(R.id.emotion_layout);
        // The emoji panel is handed the input box it works on.
        xEmojiView.initEmotionUI(messageEt);

        // 指引
        llUnreadGuidance = (LinearLayout) this.findViewById(R.id.ll_unread_guidance);
        tvUnreadGuidance = (TextView) this.findViewById(R.id.tv_unread_guidance);
    }

    @Override
    protected void setListener() {
        super.setListener();

        faceBtn.setOnClickListener(this);
        btnVoice.setOnClickListener(this);
        btnKeyboard.setOnClickListener(this);
        btnAddAttach.setOnClickListener(this);

        imgBtnCamera.setOnClickListener(this);
        imgBtnImage.setOnClickListener(this);
        imgBtnFile.setOnClickListener(this);
        llUnreadGuidance.setOnClickListener(this);

        btnSend.setOnClickListener(this);

        // The list, the input box and the plus button share this activity's onTouch, which closes
        // open panels; onTouch returns false so these views still handle the touch themselves.
        chatList.getRefreshableView().setLongClickable(true);
        chatList.getRefreshableView().setOnTouchListener(this);
        chatList.setOnRefreshListener(this);
        messageEt.setOnTouchListener(this);
        btnAddAttach.setOnTouchListener(this);

        // 添加输入框的监听事件
        messageEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input swaps Send for the plus button with a fade. A change starting at
                // position 0, such as the first character typed, swaps them back with a 500 ms
                // fade; later edits leave the buttons alone.
                if (!StringUtils.hasLength(s)) {// 内容为空时
                    Animation fade = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    btnAddAttach.startAnimation(fade);
                    btnSend.setVisibility(View.GONE);
                    btnAddAttach.setVisibility(View.VISIBLE);
                } else {
                    if (start == 0) {
                        Animation a = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                        a.setDuration(500);
                        btnSend.startAnimation(a);
                        btnAddAttach.setVisibility(View.GONE);
                        btnSend.setVisibility(View.VISIBLE);
                    }
                }

                // Every change, including setText from initData and the clear after sending,
                // stores the current text as the draft under contactId.
                MainApplication.getInstance().getPreferces().put(contactId, s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tvVoiceArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tvVoiceArea.setBackgroundResource(R.drawable.bg_gray_boder_dark);
                        // 停止语音播放
                        Player.getInstance().stop();
                        // Each recording gets a new file named by the current time in
                        // milliseconds, in a voice folder under the app's folder on external
                        // storage.
                        String file = Environment.getExternalStorageDirectory().getAbsolutePath()
                                .concat("/").concat(getString(R.string.app_name_en)) +
                                "/voice/" + System.currentTimeMillis() + ".mp3";
                        if (recorder != null && file != null) {
                            recorder.start(file);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // A gesture the system cancels drops the recording, as a release far above
                        // the button does.
                        final float upY = event.getAction() == MotionEvent.ACTION_CANCEL ? -Float.MAX_VALUE
                                : event.getY();
                        // The prompt and background reset at once, while stopping runs on a new
                        // thread so the touch handler returns without waiting; the release height
                        // goes to the recorder so it can tell a cancel from a send.
                        tvVoiceArea.setText("按住说话");
                        tvVoiceArea.setBackgroundResource(R.drawable.bg_white_boder);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                recorder.stop(upY);
                            }
                        }).start();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float y = event.getY();
                        // Dragging more than 150 pixels above the top of the voice area switches
                        // to the release-to-cancel prompt: y = -200 shows it, y = -100 shows the
                        // normal one. The label is only set when it differs, so repeated move
                        // events do not reset it.
                        if (y < -150) {
                            if (!"松开手指取消发送".equals(tvVoiceArea.getText().toString().trim())) {
                                tvVoiceArea.setText("松开手指取消发送");
                            }
                            recorder.updateRecorderDialog("松开手指取消发送");
                        } else {
                            if (!"松开结束".equals(tvVoiceArea.getText().toString().trim())) {
                                tvVoiceArea.setText("松开结束");
                            }
                            recorder.updateRecorderDialog("手指上滑，取消发送");
                        }
                        break;
                }
                // Returning true consumes the gesture, so this view keeps getting MOVE, UP and
                // CANCEL events after DOWN.
                return true;
            }
        });

        recorder.setRecorderListener(new MP3Recorder.OnRecorderListener() {
            @Override
            public void onComplete(String filePath, int recordTime) {
                // The recorded time goes in as the varargs value that handleFile stores on the
                // audio attachment.
                handleFile(filePath, MsgTypeEnum.audio, recordTime);
                IMChatManager.getInstance().setSelection(chatList, chatList.getBottom());
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        dismissIMM();
        // Back closes the plus menu if it is open; only when the menu is already closed does the
        // screen finish.
        if (isAddBtnShow) {
            llAddattch.setVisibility(View.GONE);
            isAddBtnShow = false;
            btnAddAttach.setSelected(isAddBtnShow);
        } else {
            onTvLeftClick();
        }
    }

    @Override
    protected void onTvRightNextClick() {
        // Opens the members screen only once initData has set both the contact id and the session
        // type.
        if (contactId != null && sessionType != null) {
            // 跳转到成员界面
            Intent intent = new Intent(this, GroupMembersActivity.class);
            intent.putExtra("contactId", contactId);
            intent.putExtra("contactName", contactName);
            intent.putExtra("sessionType", sessionType);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // 滚动时间
        long scrollTime = 0;
        switch (v.getId()) {
        // 更多
            case R.id.btn_addsss:
                // 显示文字，隐藏语音
                btnKeyboard.setVisibility(View.GONE);
                btnVoice.setVisibility(View.VISIBLE);
                // 文字区域，隐藏语音
                tvVoiceArea.setVisibility(View.GONE);
                llTextArea.setVisibility(View.VISIBLE);

                // Toggles the plus menu. Opening it hides the keyboard and the emoji panel, so
                // only one bottom panel shows.
                if (!isAddBtnShow) {
                    dismissIMM();
                    llAddattch.setVisibility(View.VISIBLE);
                    isAddBtnShow = true;
                    btnAddAttach.setSelected(isAddBtnShow);

                    // 点+号，隐藏表情区域
                    if (isFaceShow) {
                        xEmojiView.setVisibility(View.GONE);
                        isFaceShow = false;
                    }
                } else {
                    llAddattch.setVisibility(View.GONE);
                    isAddBtnShow = false;
                }
                btnAddAttach.setSelected(isAddBtnShow);
                break;
            // 拍照，并发送
            case R.id.ib_camera:
                // 首先检测是否有摄像头应用程序可用
                if (FileUtils.isIntentAvaliable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                    logger.debug("camera is avaliable.");
                    // 1002 is the request code that onActivityResult routes to handleTakePhoto.
                    dispatchTakePictureIntent(1002);
                }
                break;
            // 发送图片
            case R.id.ib_image:
                // 跳转到相册界面
                Intent intent = new Intent(this, PhotoAlbumActivity.class);
                // 1001 is routed by onActivityResult to handlePickPhoto.
                startActivityForResult(intent, 1001);
                break;
            // 发送文件
            case R.id.ib_file:
                // If there is an SD Card can be read and write
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 打开内置文件浏览器
                    logger.debug("gallery is avaliable.");
                    Intent intentFile = new Intent(this, FileExplorerActivity.class);
                    intentFile.putExtra("operation", "upload");
                    // 1007 is routed by onActivityResult to handleChooseFile.
                    startActivityForResult(intentFile, 1007);
                } else {
                    showToast(R.string.setting_sdcard_unusable);// 没有sd卡
                }
                break;
            // 按住说话
            case R.id.btn_voice:
                // Switching to voice input closes both the emoji panel and the plus menu, and
                // swaps the text area for the hold-to-talk area.
                if (isFaceShow) {// 如果表情区域被点开，隐藏表情区域
                    xEmojiView.setVisibility(View.GONE);
                    isFaceShow = false;
                }

                if (isAddBtnShow) {
                    llAddattch.setVisibility(View.GONE);
                    isAddBtnShow = false;
                }

                // 显示键盘，隐藏语音
                btnVoice.setVisibility(View.GONE);
                btnKeyboard.setVisibility(View.VISIBLE);

                // 语音区域，显示语音区域，隐藏文字区域
                llTextArea.setVisibility(View.GONE);
                tvVoiceArea.setVisibility(View.VISIBLE);

                // 隐藏输入键盘
                ViewHelper.hideKeyboard(messageEt);

                break;
            // 键盘
            case R.id.btn_keyboard:
                // Switching back to the keyboard closes the same panels and restores the text area
                // with focus.
                if (isFaceShow) {// 如果表情区域被点开，隐藏表情区域
                    xEmojiView.setVisibility(View.GONE);
                    isFaceShow = false;
                }
                if (isAddBtnShow) {
                    llAddattch.setVisibility(View.GONE);
                    isAddBtnShow = false;
                }

                // 显示语音，隐藏键盘
                btnKeyboard.setVisibility(View.GONE);
                btnVoice.setVisibility(View.VISIBLE);

                // 语音区域，隐藏语音区域，显示文字区域
                tvVoiceArea.setVisibility(View.GONE);
                llTextArea.setVisibility(View.VISIBLE);
                // 弹出输入键盘
                messageEt.requestFocus();
                ViewHelper.showKeyboard(messageEt);

                // 因为设置光标滑到最后有动画效果，所以有一定的时间延迟
                scrollTime = 500;
                break;
            // 表情
            case R.id.face_btn:
                if (!isFaceShow) {
                    dismissIMM();

                    xEmojiView.setVisibility(View.VISIBLE);
                    isFaceShow = true;

                    // 隐藏其它按钮
                    if (isAddBtnShow) {
                        llAddattch.setVisibility(View.GONE);
                        isAddBtnShow = false;
                    }
                } else {
                    xEmojiView.setVisibility(View.GONE);
                    isFaceShow = false;
                }
                break;
            // 发送消息
            case R.id.btn_im_send:
                // The text is trimmed, so input made only of whitespace counts as empty and is
                // refused.
                String msg = messageEt.getText().toString().trim();
                if (msg.equals("")) {
                    showToast("请先输入内容");
                    break;
                }

                IMMessage iMMessage = MessageBuilder.createTextMessage(contactId, sessionType, msg);
                // The message is shown before sendMessage; its later status changes arrive through
                // msgStatus.
                msgAdapter.addAndShowItem(iMMessage);
                // Only on vivo devices is a push payload with vivoField classification 1 attached
                // before sending.
                if (MessageHelper.isManufacturer("vivo")) {
                    Map<String, Object> pushPayload = new HashMap<String, Object>();
                    Map<String, Object> vivoField = new HashMap<String, Object>();
                    vivoField.put("classification", 1);
                    pushPayload.put("vivoField", vivoField);
                    iMMessage.setPushPayload(pushPayload);
                }
                NIMClient.getService(MsgService.class).sendMessage(iMMessage, false);
                // Clearing the box fires the TextWatcher, which swaps the buttons back and stores
                // an empty draft; the next line then stores null over it.
                messageEt.setText("");

                // 删除缓存内容
                MainApplication.getInstance().getPreferces().put(contactId, null);

                break;
            // 未读消息部分显示
            case R.id.ll_unread_guidance:
                // 跳到第一行新消息
                toFirstUnreadMessage();
                // return skips the scroll to the bottom at the end of onClick, which would undo
                // the jump to the unread messages.
                return;
        }

        // Every case that reaches here scrolls to the bottom; scrollTime is 0 except for the
        // keyboard case, which waits 500 ms.
        IMChatManager.getInstance().setSelection(chatList, chatList.getBottom(), scrollTime);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        // 文本内容获取焦点
            case R.id.msg_et:
                if (isAddBtnShow) {
                    llAddattch.setVisibility(View.GONE);
                    isAddBtnShow = false;
                    btnAddAttach.setSelected(isAddBtnShow);
                }

                // 隐藏表情区域
                if (isFaceShow) {
                    xEmojiView.setVisibility(View.GONE);
                    isFaceShow = false;
                }

                // Waits 500 ms before scrolling, as the keyboard button does, so the soft keyboard
                // has time to appear.
                IMChatManager.getInstance().setSelection(chatList, chatList.getBottom(), 500L);
                break;
            // 加号
            case R.id.btn_addsss:
                IMChatManager.getInstance().setSelection(chatList, chatList.getBottom());
                break;
            // 消息列表
            case android.R.id.list:
                // 隐藏表情区域、+号区域和输入键盘
                if (isFaceShow) {
                    xEmojiView.setVisibility(View.GONE);
                    isFaceShow = false;
                }
                if (isAddBtnShow) {
                    llAddattch.setVisibility(View.GONE);
                    isAddBtnShow = false;
                    btnAddAttach.setSelected(isAddBtnShow);
                }

                dismissIMM();
                break;
        }

        // false lets each touched view continue its own handling, such as focusing the input or
        // scrolling the list.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQUEST_CODE_CREATE_CHAT:

                    // A forward happens only with exactly one selected employee and a fileInfo in
                    // the result; any other selection does nothing.
                    List<Employee> lists = searchDataSetHolder.getSelectedDataSet();
                    FileUploaded fileInfo = (FileUploaded) data.getSerializableExtra("fileInfo");
                    if (lists != null && lists.size() == 1 && fileInfo != null) {
                        Employee employee = lists.get(0);
                        // The same bundle is reused, with any earlier forward cleared, and it is
                        // what onNewIntent later merges into a new intent.
                        if (tranpondBubdle == null) {
                            tranpondBubdle = new Bundle();
                        } else {
                            tranpondBubdle.clear();
                        }
                        tranpondBubdle.putSerializable("fileInfo", fileInfo);

                        // 转发给单聊
                        IMManager.transpond(this, employee.getImAccountId(), employee.getDisplayName(), SessionTypeEnum.P2P,
                                tranpondBubdle);
                    }
                    break;

                // The camera result is not read; handleTakePhoto uses the path saved before the
                // camera was opened.
                case 1002:// 拍照
                    handleTakePhoto();
                    break;
                case 1001:
                    // 相册图片返回
                    handlePickPhoto(data);
                    break;
                case 1007:
                    // 文件选择返回
                    handleChooseFile(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 对数据初始化
     * 
     * @param intent
     */
    private void initData(Intent intent) {
        // initData can run again from onNewIntent, so every field tied to the previous session is
        // set again here.
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextDraw(R.mipmap.icon_im_members);

        // 从通知栏进入
        if (IMChatManager.getInstance().isFromNotification(intent)) {
            List<IMMessage> results = IMChatManager.getInstance().getMessagesFromNotification(intent);
            // The session comes from the last of the messages carried by the notification.
            IMMessage lastMessage = results.get(results.size() - 1);

            contactId = lastMessage.getSessionId();
            sessionType = lastMessage.getSessionType();
            contactName = IMManager.getContactName(contactId, sessionType);
        } else {
            contactId = intent.getStringExtra("contactId");
            contactName = intent.getStringExtra("contactName");
            sessionType = (SessionTypeEnum) intent.getSerializableExtra("sessionType");
        }

        // Guarded because initData can run more than once, and greenrobot EventBus throws when one
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 注册消息接收观察者
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        // 设置消息状态监听
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatus, true);
        TeamDataCache.getInstance().registerTeamDataChangedObserver(teamDataChangedObserver);

        setAccountName(contactName);
        // 加载缓存中的草稿
        String draft = MainApplication.getInstance().getPreferces().get(contactId);
        // Setting the draft fires the TextWatcher, which stores it again and picks the Send or
        // plus button.
        messageEt.setText(draft);
        // 显示初始化数据
        msgAdapter = null;
        messageFrom = MessageFrom.LOCAL;
        groupId = null;
        firstLoadMessageFromElvania = true;
        showData(null);
        // 加载20条消息
        loadMessageFromLocal(20);
        // 转发消息
        IMChatManager.getInstance().transbondMessage(chatList, intent, contactId, sessionType, msgAdapter);
        // 设置未读消息指引
        setUnreadGuidance();
    }

    private void setUnreadGuidance() {
        Intent intent = getIntent();
        // Reads unreadcount from the activity's current intent. The banner shows only for 15 or
        // more: 42 shows 42条新消息, 150 shows 99+条新消息.
        final int unreadcount = intent.getIntExtra("unreadcount", 0);
        if (unreadcount >= 15) {
            llUnreadGuidance.setVisibility(View.VISIBLE);
            if (unreadcount > 99) {
                tvUnreadGuidance.setText("99+条新消息");
            } else {
                tvUnreadGuidance.setText(String.valueOf(unreadcount).concat("条新消息"));
            }
        } else {
            llUnreadGuidance.setVisibility(View.GONE);
        }

        // 设置未读消息监听
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first unread row is expected at index total minus unreadcount. With 60 rows
                // and 20 unread that is 40, and the banner hides when first visible is 30 and
                // visible is 10, since 40 is above 30 and at most 40.
                int i = totalItemCount - unreadcount;
                if (totalItemCount >= unreadcount) {
                    if (i > firstVisibleItem && i <= (firstVisibleItem + visibleItemCount)) {
                        llUnreadGuidance.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * 显示历史消息提示
     */
    private void showHistoryLine() {
        Intent intent = getIntent();
        int unreadcount = intent.getIntExtra("unreadcount", 0);
        // Flags, once per activity, the message at index count minus unreadcount with
        // HISTORY_LINE_POSITION in its local extension for the adapter. It needs at least 15
        // unread and enough rows to hold them: 30 rows and 18 unread flag item 12.
        int count = msgAdapter.getCount();
        if (unreadcount >= 15 && count >= unreadcount) {
            if (!isAddHistoryLine) {
                logger.debug("currentMsgCount =15=count=>" + count);
                if (count < 21) {
                    isHistoryDate = true;
                }
                IMMessage iMMessage = msgAdapter.getItem(count - unreadcount);
                Map<String, Object> localExtension = iMMessage.getLocalExtension();
                // A message with no local extension gets a new map, so the flag does not depend on
                // earlier extensions.
                if (localExtension == null) {
                    localExtension = new HashMap<String, Object>();
                }
                localExtension.put(MessagesAdapter.HISTORY_LINE_POSITION, true);
                iMMessage.setLocalExtension(localExtension);
                isAddHistoryLine = true;
            }
        }
    }

    /**
     * 跳到第一行未读消息
     */
    private void toFirstUnreadMessage() {
        Intent intent = getIntent();
        // Over 20 unread, the list is emptied and reloaded with exactly unreadcount local
        // messages; with the adapter empty the reload starts from the newest message again.
        final int unreadcount = intent.getIntExtra("unreadcount", 0);
        // 超过20条
        if (unreadcount > 20) {
            msgAdapter.clearItems();
            // 重新装载消息
            loadMessageFromLocal(unreadcount);
        } else {
            // Otherwise it scrolls in place: with more than 20 rows loaded the target is 20 minus
            // unreadcount, so 16 unread gives row 4; otherwise count minus unreadcount, so 18 rows
            // and 15 unread give row 3.
            int count = msgAdapter.getCount();
            if (isHistoryDate) {
                chatList.getRefreshableView().smoothScrollToPosition(-1);
            } else if (count > 20) {
                chatList.getRefreshableView().smoothScrollToPosition(20 - unreadcount);
            } else {
                chatList.getRefreshableView().smoothScrollToPosition(msgAdapter.getCount() - unreadcount);
            }
        }

        llUnreadGuidance.setVisibility(View.GONE);
    }

    /**
     * 隐藏键盘
     */
    public void dismissIMM() {
        // 隐藏输入键盘
        ViewHelper.retractKeyboard(ChatMainActivity.this);
    }

    /**
     * 设置标题
     * 
     * @param title
     */
    private void setAccountName(String title) {
        getTopbarTitle().setText(title);
    }

    /**
     * Source of the next older page: onRefresh dispatches on it and the load methods move it on
     * when a source comes back empty.
     */
    private enum MessageFrom {
        // 从哪里获取的消息
        LOCAL, NETEASE, ELVANIA, NONE;
    }

    /**
     * Handle of the pending backend history call, kept so onStop or a new page request can cancel
     * it.
     */
    private RequestResult<List<Messages>> historyMessagesRequestResult;
    private final int MESSAGE_COUNT_DEFAULT = 20;

    /**
     * 从后台获取历史消息
     */
    @SuppressWarnings({ "serial", "unchecked", "rawtypes" })
    private void loadMessageFromElvania() {
        // At most one backend page is requested at a time; a pending one is cancelled first.
        if (historyMessagesRequestResult != null) {
            historyMessagesRequestResult.cancle();
            historyMessagesRequestResult = null;
        }

        // The oldest shown message bounds the page: with anchor time 1000, endToTime=1000 is sent
        // on every call after the first non-empty page. A time of 0 sends no bound.
        long time = anchor().getTime();

        Map<String, String> params = new HashMap<String, String>();
        params.put("dbId", String.valueOf(DataUtils.getDbId()));
        params.put("groupId", String.valueOf(groupId));
        params.put("limit", String.valueOf(MESSAGE_COUNT_DEFAULT));
        if (time != 0 && !firstLoadMessageFromElvania) {
            params.put("endToTime", String.valueOf(time));
        }

        Type type = new TypeToken<Result<List<Messages>>>() {
        }.getType();
        historyMessagesRequestResult = HttpRequestProxy.getInstance().request(type, R.string.act_im_group_get_history_message, params,
                new SubRequestCallback<List<Messages>>() {

                    @Override
                    public void success(List<Messages> data) {
                        // An empty page moves the source to NONE, so later pulls only show a
                        // no-more-messages toast; a non-empty page turns on endToTime for later
                        // calls.
                        if (data == null || data.isEmpty()) {
                            messageFrom = MessageFrom.NONE;
                        } else {
                            firstLoadMessageFromElvania = false;
                        }

                        // Backend Messages are converted to IMMessage objects for this session
                        // before being shown.
                        ChatMainActivity.this.showData(IMChatManager.getInstance().messagesTransform(data, contactId, sessionType));
                        chatList.onRefreshComplete();
                    }

                    @Override
                    public void responseError(int resultCode, String errorMessage) {
                        // 没有消息时调用
                        ChatMainActivity.this.showData(null);
                        chatList.onRefreshComplete();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        // 没有消息时调用
                        ChatMainActivity.this.showData(null);
                        chatList.onRefreshComplete();
                    }

                }, true);
    }

    /**
     * 显示消息
     * 
     * @param msgs
     *            消息数据
     */
    private void showData(List<IMMessage> msgs) {
        // null is treated as an empty page.
        if (msgs == null) {
            msgs = new ArrayList<IMMessage>();
        }

        // The first call creates the adapter around the page and binds it to the list; later calls
        // pass the page to addAndShowItems with true.
        if (msgAdapter == null) {
            msgAdapter = new MessagesAdapter(msgs, ChatMainActivity.this, contactId, sessionType);
            chatList.setAdapter(msgAdapter);
        } else {
            msgAdapter.addAndShowItems(msgs, true);
        }

        chatList.onRefreshComplete();
        // Only pulling from the top of the list is enabled, and that pull is what loads older
        // pages.
        chatList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The page size is the target row, for example 20 for a full default page.
        IMChatManager.getInstance().setSelection(chatList, msgs.size());
        // 总消息数量
        currentMsgCount = msgAdapter.getCount();
        logger.debug("currentMsgCount ==1=>" + currentMsgCount);
        // 显示历史消息
        showHistoryLine();

        // Only a page larger than 20, such as the reload of unreadcount messages from
        // toFirstUnreadMessage, scrolls to the first unread row at count minus unreadcount.
        if (msgs.size() > 20) {
            Intent intent = getIntent();
            int unreadcount = intent.getIntExtra("unreadcount", 0);
            chatList.getRefreshableView().smoothScrollToPosition(msgAdapter.getCount() - unreadcount);
        }
    }

    /**
     * 
     * the method Dispatch take picture intent.
     * 
     */
    private void dispatchTakePictureIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File f;
        switch (actionCode) {
            case 1002:
                try {
                    f = ImageUtil.createImageFile();
                    // The camera result carries no path when EXTRA_OUTPUT is set, so the path is
                    // kept here for handleTakePhoto. If file creation fails it stays null and the
                    // camera is not opened.
                    offlineFilePath = f.getAbsolutePath();
                    if (Utils.isVersion(24)) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getFileUri(f));
                    } else {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                    }
                } catch (IOException e) {
                    logger.error("IO error!" + Utils.getStackTrace(e));
                    offlineFilePath = null;
                    showToast("无法创建图片文件");
                    return;
                }
                break;
        }

        // Only code 1002 attaches an output file; any other code starts the camera without
        // EXTRA_OUTPUT.
        this.startActivityForResult(takePictureIntent, actionCode);
    }

    /**
     * 发送文件消息
     * 
     * @param filePath
     *            本地文件路径
     * @param msgTypeEnum
     *            消息类型，语音，图片，文件
     */
    private void handleFile(String filePath, MsgTypeEnum msgTypeEnum, int... recordTime) {
        // Sending any attachment closes the plus menu first.
        llAddattch.setVisibility(View.GONE);
        isAddBtnShow = false;
        btnAddAttach.setSelected(isAddBtnShow);

        FileUploaded fileUploaded = new FileUploaded();
        fileUploaded.setPath(filePath);
        fileUploaded.setFileType(msgTypeEnum.name());
        // text is both the message body and the push content, for example 语音 for audio; other
        // types leave it null.
        String text = null;
        switch (msgTypeEnum) {
            case audio:
                text = "语音";
                // Only audio reads recordTime, and only its first value; camera and file sends
                // pass none.
                if (recordTime != null && recordTime.length > 0) {
                    fileUploaded.setRecordTime(recordTime[0]);
                }
                break;
            case image:
                text = "图片";
                fileUploaded.setCompressibility(compressibility);
                break;
            case file:
                text = "文件";
                // The display name and byte size come from disk; File.length gives 0 for a file
                // that does not exist.
                File temp = new File(filePath);
                fileUploaded.setDisplayName(temp.getName());
                fileUploaded.setSize(temp.length());
                break;
            default:
                break;
        }

        CustomMessageConfig cmc = IMManager.getCustomMessageConfig(false);
        // The attachment built above becomes a custom message in this session with the config from
        // IMManager.
        final IMMessage message = MessageBuilder.createCustomMessage(contactId, sessionType, text, fileUploaded, cmc);
        message.setPushContent(text);
        // 设置消息状态为发送中
        message.setStatus(MsgStatusEnum.sending);
        logger.debug("发出消息：" + new Gson().toJson(message));

        // 保存消息到本地
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // 保存本地成功后再上传
                msgAdapter.addAndShowItem(message);
                uploadFile(message);
            }

            @Override
            public void onFailed(int code) {
                logger.error("消息保存本地失败：" + code);
                showToast("消息发送失败");
            }

            @Override
            public void onException(Throwable exception) {
                logger.error("消息保存本地失败：" + Utils.getStackTrace(exception));
                showToast("消息发送失败");
            }
        });
    }

    /**
     * 上传文件
     * 
     * @param mesg
     *            消息
     */
    public void uploadFile(IMMessage mesg) {
        // Each call starts a new thread running IMFileUpload for the message, so this returns at
        // once.
        new Thread(new IMFileUpload(mesg, null)).start();
    }

    /**
     * 响应文件上传下载状态事件
     * 
     * @param fileLoadEvent
     */
    public void onEventMainThread(FileLoadEvent fileLoadEvent) {
        // greenrobot EventBus calls this method on the main thread because of its name, so the
        // adapter can be updated directly. The attachment is cast to FileUploaded, and all six
        // listed states refresh the row; other states are ignored.
        IMMessage mesg = fileLoadEvent.getMsg();
        FileUploaded fileUploaded = (FileUploaded) mesg.getAttachment();
        // 文件状态变化，刷新页面
        switch (fileUploaded.getStatus()) {
            case UPLOADING:
            case UPLOAD_FAILED:
            case UPLOAD_SUCCESS:
            case DOWNLOADING:
            case DOWNLOAD_FAILED:
            case DOWNLOAD_SUCCESS:
                // 更新状态
                IMChatManager.getInstance().updateStatus(chatList, msgAdapter, mesg);
                break;
        }
    }

    /**
     * 相机拍照返回
     */
    private void handleTakePhoto() {
        // Uses the path saved by dispatchTakePictureIntent: the photo is added to the gallery,
        // then sent as an image.
        if (offlineFilePath != null) {
            ImageUtil.galleryAddPic(offlineFilePath);
            handleFile(offlineFilePath, MsgTypeEnum.image);
            IMChatManager.getInstance().setSelection(chatList, chatList.getBottom());
        }
    }

    /**
     * 相册图片返回
     * 
     * @param data
     */
    private void handlePickPhoto(Intent data) {
        compressibility = (Common.ImageCompressibility) data.getSerializableExtra("compressibility");
        ArrayList<String> uris = (ArrayList<String>) data.getSerializableExtra("uris");

        if (uris != null) {
            for (String temp : uris) {
                String fPath = temp.replace("file://", "");
                handleFile(fPath, MsgTypeEnum.image);
            }
            IMChatManager.getInstance().setSelection(chatList, chatList.getBottom());
        }
    }

    /**
     * 文件选择返回
     * 
     * @param data
     */
    private void handleChooseFile(Intent data) {
        // The chosen path also replaces offlineFilePath, the field the camera flow uses. Image
        // files are sent as image messages and others as files; a path that fails isValidFile
        // sends nothing.
        offlineFilePath = data.getExtras().getString("filePath");
        if (offlineFilePath != null) {
            if (FileUtils.isValidFile(offlineFilePath, true) != null) {
                MsgTypeEnum msgType = MsgTypeEnum.file;
                if (FileUtils.isImageFile(offlineFilePath)) {
                    msgType = MsgTypeEnum.image;
                }

                handleFile(offlineFilePath, msgType);
                IMChatManager.getInstance().setSelection(chatList, chatList.getBottom());
            }
        } else {
            showToast(R.string.im_file_notfound);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Without network the refresh ends at once for every source, LOCAL included, because local
        // loads also reenter here when they come back empty.
        if (!PhoneUtils.isNetAvailable()) {
            chatList.onRefreshComplete();
            showToast("没有网络");
            return;
        }
        // Sources chain by emptiness: LOCAL to NETEASE, NETEASE to ELVANIA, and ELVANIA to NONE.
        switch (messageFrom) {
            case LOCAL:
                loadMessageFromLocal(MESSAGE_COUNT_DEFAULT);
                break;
            case NETEASE:
                loadMessageFromNetease();
                break;
            case ELVANIA:
                // The backend group id is looked up once and reused for later pages.
                if (groupId == null) {
                    getGroupIdAndLoadMessage();
                } else {
                    loadMessageFromElvania();
                }
                break;
            case NONE:
                chatList.onRefreshComplete();
                showToast(R.string.im_no_more_message);
                break;
        }
    }

    /**
     * 获取群Id并且加载后台消息
     */
    private void getGroupIdAndLoadMessage() {
        switch (sessionType) {
            // 单聊
            case P2P:
                // A one-to-one chat's backend group is looked up from the local employee record
                // for contactId plus the current user. An unknown employee ends the refresh
                // without changing messageFrom, so a later pull tries again.
                Long employeeId = null;
                Employee employee = EmployeeDaoImpl.getInstance().getEmployee(contactId);
                if (employee != null) {
                    employeeId = employee.getId();
                }

                if (employeeId == null) {
                    chatList.onRefreshComplete();
                    return;
                }

                IMManager.getGroupId(employeeId, DataUtils.getUserId(), new SubRequestCallback<Long>() {
                    @Override
                    public void success(Long data) {
                        // A null group id from the server marks history as exhausted.
                        groupId = data;
                        if (groupId == null) {
                            chatList.onRefreshComplete();
                            messageFrom = MessageFrom.NONE;
                        } else {
                            loadMessageFromElvania();
                        }
                    }

                    @Override
                    public void responseError(int resultCode, String errorMessage) {
                        chatList.onRefreshComplete();
                        logger.error("resultCode:" + resultCode);
                        logger.error("errorMessage:" + errorMessage);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        chatList.onRefreshComplete();
                        logger.error(Utils.getStackTrace(error));
                    }
                });
                break;
            // 群聊
            case Team:
                // A team stores its backend group id in the extension string: extension 305 gives
                // groupId 305. An empty extension or a null team moves the source to NONE.
                NIMClient.getService(TeamService.class).queryTeam(contactId).setCallback(new RequestCallback<Team>() {
                    @Override
                    public void onSuccess(Team team) {
                        String extension = null;
                        if (team != null) {
                            extension = team.getExtension();
                        }

                        if (StringUtils.hasLength(extension)) {
                            groupId = Long.valueOf(extension);
                            loadMessageFromElvania();
                        } else {
                            chatList.onRefreshComplete();
                            messageFrom = MessageFrom.NONE;
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // Failures end the refresh and keep the ELVANIA source, so the next pull
                        // queries the team again.
                        chatList.onRefreshComplete();
                        logger.error("resultCode:" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        chatList.onRefreshComplete();
                        logger.error(Utils.getStackTrace(exception));
                    }

                });
                break;
        }
    }

    /**
     * 从本地加载消息
     * 
     * @param number
     *            加载消息条数
     */
    private void loadMessageFromLocal(int number) {
        // Loads number messages older than the anchor from local storage. An empty result moves to
        // NETEASE and reenters onRefresh; a non-empty page is filtered by IMChatManager, then
        // shown.
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor(), QueryDirectionEnum.QUERY_OLD, number, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        if (messages.isEmpty()) {
                            messageFrom = MessageFrom.NETEASE;
                            onRefresh(null);
                        } else {
                            IMChatManager.getInstance().filterMessage(messages);
                            showData(messages);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // Failures keep the LOCAL source, so the next pull reads local storage
                        // again.
                        logger.error("获取本地数据失败");
                        chatList.onRefreshComplete();
                        showToast("获取消息失败");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        logger.error("获取本地数据异常", exception);
                        chatList.onRefreshComplete();
                        showToast("获取消息失败");
                    }
                });
    }

    /**
     * 从网易云信服务端加载消息
     */
    private void loadMessageFromNetease() {
        // Pulls 20 messages older than the anchor from the NIM server and sorts them with
        // IMMessageComparator before showing. An empty result moves to ELVANIA; failures keep
        // NETEASE, so the next pull retries.
        NIMClient.getService(MsgService.class).pullMessageHistory(anchor(), 20, true).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> messages) {
                if (messages.isEmpty()) {
                    messageFrom = MessageFrom.ELVANIA;
                    ChatMainActivity.this.onRefresh(null);
                } else {
                    Collections.sort(messages, IMChatManager.getInstance().new IMMessageComparator());
                    showData(messages);
                }
            }

            @Override
            public void onFailed(int code) {
                logger.error("获取云信服务端数据失败");
                chatList.onRefreshComplete();
            }

            @Override
            public void onException(Throwable exception) {
                logger.error("获取云信服务端数据异常", exception);
                chatList.onRefreshComplete();
            }
        });
    }

    /**
     * 返回查询锚点消息
     * 
     * @return
     */
    private IMMessage anchor() {
        if (msgAdapter == null || msgAdapter.getItems() == null || msgAdapter.getItems().isEmpty()) {
            return MessageBuilder.createEmptyMessage(contactId, sessionType, 0);
        }

        // The oldest shown message is the anchor for paging backwards. An empty list gives an
        // empty message with time 0, and loadMessageFromElvania then sends no endToTime.
        return msgAdapter.getItems().get(0);
    }

    // 搜索用的
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();

    /**
     * The search data set members pass straight to searchDataSetHolder; its selected set is what
     * onActivityResult reads for a forward.
     */
    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> filterDataSet) {
        searchDataSetHolder.setFilterDataSet(filterDataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> selecteDataSet) {
        searchDataSetHolder.setSelectedDataSet(selecteDataSet);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    @Override
    protected int getLayoutResID() {
        // Layout that findView reads all the chat views from.
        return R.layout.im_chat_main;
    }
}
