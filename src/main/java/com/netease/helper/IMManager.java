/*
 * Wraps the NIM instant-messaging SDK for the app as static helpers that share static state.
 * initClient builds SDKOptions and initializes NIMClient with stored credentials. In the main
 * process only, it also registers listeners for incoming messages, custom business notifications,
 * login sync and network recovery. loginIM then logs in and keeps retrying on failure. Incoming
 * messages and notifications feed preferences, EventBus events and notification managers, while
 * the allowNotification flag decides whether the SDK or the receive listener alerts the user. The
 * other helpers open chat screens, create discussion teams, resolve session names and call the
 * HTTP backend for business-notification unread counts and read marks.
 */
package com.netease.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.netease.attachment.FileAttachmentParser;
import com.netease.cache.TeamDataCache;
import com.netease.event.CustomNotificationChangeEvent;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStrings;
import com.netease.nimlib.sdk.NotificationFoldStyle;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.settings.SettingsService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.notification.FileUploaded;
import com.netease.notification.NotificationCountInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.im.ChatMainActivity;
import com.elvania.crm.activity.im.TeamSyncActivity;
import com.elvania.crm.adapter.im.HistoryAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.receiver.NetworkStateReceiver;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 网易云信IM-Manager
 */
public class IMManager {
    private static final Logger logger = LoggerFactory.getLogger(IMManager.class);

    /**
     * Starts true and is changed only through allowNotification(boolean). While it is false, the
     * receive observer rings and vibrates itself, because the SDK has then been told the user is
     * chatting in every session.
     */
    private static boolean allowNotification = true;

    /**
     * 注册收到消息的监听器
     */
    private static Observer<List<IMMessage>> receiveMessageObserver = new Observer<List<IMMessage>>() {
        // The guard looks only at the first message's sender, so a batch that starts with one of
        // this user's own messages is ignored entirely. updateLocale still runs for every event,
        // including empty or own-message batches.
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages != null && !messages.isEmpty() && !messages.get(0).getFromAccount().equals(DataUtils.getAccount())) {
                // Wakes and unlocks the screen before recording, so the device lights up for any
                // incoming batch from another account.
                PhoneUtils.wakeAndUnlock(MainApplication.getInstance(), true);
                System.err.println("收到消息,点了屏幕");
                MessageHelper.addRecord(1);

                // Only the newest message in the batch (the last element) is saved as the preview.
                // For a batch of three, messages.get(2) supplies the name and content stored
                // below.
                IMMessage message = messages.get(messages.size() - 1);
                // The name comes from getContactName: an employee display name for P2P, the team
                // name for Team, a fixed label for System, and "" otherwise.
                String name = getContactName(message.getSessionId(), message.getSessionType());
                String content = message.getContent();
                MainApplication.getInstance().getPreferces().put("lastUnreadMessageContent", content);
                MainApplication.getInstance().getPreferces().put("lastUnreadMessageName", name);
                // When the app has taken over alerting (allowNotification false), this is the only
                // sound or vibration the user gets for the message.
                if (!allowNotification)
                    PhoneUtils.ringAndVibrator();
            }
            // Pushes the localized status-bar strings back to the SDK each time messages arrive,
            // so its notification texts follow the app's current resources.
            updateLocale();
        }
    };

    /**
     * 监听登录数据同步状态
     */
    private static Observer<LoginSyncStatus> loginSyncStatusObserver = new Observer<LoginSyncStatus>() {
        // Logs the start and end of the post-login data sync. Completion is not logged while
        // TeamSyncActivity.teamUpdate is set.
        @Override
        public void onEvent(LoginSyncStatus status) {
            switch (status) {
                case BEGIN_SYNC:
                    logger.info("IM数据同步开始");
                    break;
                case SYNC_COMPLETED:
                    if (!TeamSyncActivity.teamUpdate) {
                        logger.info("IM数据同步完成");
                    }
                    break;
                default:
                    break;
            }
            // Every status, including ones other than BEGIN_SYNC and SYNC_COMPLETED, is reposted
            // on the default EventBus for UI subscribers.
            EventBus.getDefault().post(status);
        }
    };

    /**
     * Registered with NetworkStateReceiver in initClient, so it lives for the whole process.
     */
    private static NetworkStateReceiver.NetworkStateChangeListener networkStateChangeListener = new NetworkStateReceiver.NetworkStateChangeListener() {

        @Override
        public void connected() {
            // Logs in again only when the SDK reports UNLOGIN. Any other status on reconnect is
            // left to the SDK, and loginIM itself gives up if the network or credentials are still
            // missing.
            if (NIMClient.getStatus() == StatusCode.UNLOGIN) {
                logger.error("网络恢复,重新登陆IM status:" + NIMClient.getStatus());
                loginIM();
            }
        }

        @Override
        public void disconnected() {
        }
    };

    /**
     * Returning null from each hook leaves the SDK to build the notification content, revoke tip
     * and ticker text itself.
     */
    private static MessageNotifierCustomization messageNotifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String account, IMMessage message) {
            return null;
        }

        @Override
        public String makeRevokeMsgTip(String account, IMMessage message) {
            return null;
        }

        @Override
        public String makeTicker(String account, IMMessage message) {
            return null;
        }
    };

    /**
     * 用户信息
     */
    public static UserInfoProvider infoProvider = new UserInfoProvider() {
        // Called by the SDK for each account it needs to display. The Employee is looked up once
        // per call and captured by the returned object, so later changes to the local employee
        // data are not reflected in an already returned UserInfo.
        @Override
        public UserInfo getUserInfo(final String account) {
            // Records the requested account in the shared static field account1, overwriting the
            // previous value on every lookup.
            account1 = account;
            final Employee employee = EmployeeDaoImpl.getInstance().getEmployee(account);
            UserInfo userInfo = new UserInfo() {

                @Override
                public String getAccount() {
                    return account;
                }

                @Override
                public String getName() {
                    // Name and avatar are null when no local Employee exists for the account.
                    return employee != null ? employee.getDisplayName() : null;
                }

                @Override
                public String getAvatar() {
                    return employee != null ? employee.getPhotoUrl() : null;
                }
            };
            return userInfo;
        }

        @Override
        public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
            // Resolves the sender by account alone. sessionId and sessionType do not change the
            // name shown in the notifier, and this call also overwrites account1.
            UserInfo info = getUserInfo(account);
            return info.getName();
        }

        @Override
        public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String sessionId) {
            // null lets the SDK choose the avatar for notifications.
            return null;
        }
    };

    /**
     * Last account passed to infoProvider.getUserInfo, shared by all callers and replaced on each
     * call.
     */
    public static String account1;

    /**
     * 注册业务通知的监听器
     */
    private static Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            // 处理自定义通知消息
            System.out.println("收到业务通知:" + message.getContent());
            // The SDK notification's content string is parsed with Gson into the app's own
            // CustomNotification model, which the manager calls and the change event then use.
            com.netease.notification.CustomNotification notification = new Gson().fromJson(message.getContent(), com.netease.notification.CustomNotification.class);
            // 保存
            CustomNotificationManager.getInstance().paserAndSave(notification);
            // 通知
            CustomNotificationManager.getInstance().notificationAndSave(notification);
            // Posted only after both manager calls have returned, so subscribers react after the
            // parse-and-save and notify steps.
            EventBus.getDefault().post(new CustomNotificationChangeEvent(notification));
        }
    };

    /**
     * Android runs Application code in every process of the app. The main process is the one whose
     * name equals the package name, so this check lets initClient register listeners only once.
     */
    private static boolean inMainProcess(Context context) {
        String mainProcessName = context.getPackageName();
        String processName = SystemUtil.getProcessName(context);

        return mainProcessName.equals(processName);
    }

    /**
     * 初始化IM客户端
     */
    public static void initClient(Context context) {
        // Options must be built before NIMClient.init, because the SDK reads them during
        // initialization.
        SDKOptions options = getOptions(context);
        // getLoginInfo returns null when credentials or tenant are missing. loginIM checks the
        // same condition later and gives up in that case.
        NIMClient.init(context, getLoginInfo(), options);

        // 仅在主进程中进行以下初始化
        if (inMainProcess(context)) {
            // 注册自定义消息附件解析器
            System.err.println("网易云信IM初始化-注册监听");
            // The attachment parser is registered before the receive observer, so custom
            // attachments arriving afterwards can be decoded.
            NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new FileAttachmentParser());
            // 注册接收消息的监听器
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveMessageObserver, true);
            // 注册群相关通知的监听器
            TeamDataCache.getInstance().registerObservers(true);
            // 注册业务通知的监听器
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, true);
            // Every register call here passes true. The SDK observe methods pair register with
            // true and unregister with false.
            NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncStatusObserver, true);
            // 注册网络状态监听
            NetworkStateReceiver.addNetstateChangeListener(networkStateChangeListener);
            // 打开IM内部通知栏
            NIMClient.toggleNotification(true);
            // 开启第三方推送
            NIMClient.getService(MixPushService.class).enable(true);
            // 注册多设备登录推送接口，该接口决定其他设备是否接收离线时消息提醒
            NIMClient.getService(SettingsService.class).updateMultiportPushConfig(true);
        }
    }

    /**
     * 更新通知栏提示文案
     */
    private static void updateLocale() {
        // Each field is read from app resources, so the SDK's status-bar texts follow the current
        // locale. The method is called from the receive observer rather than once at startup.
        NimStrings strings = new NimStrings();
        strings.status_bar_multi_messages_incoming = MainApplication.getInstance().getString(R.string.nim_status_bar_multi_messages_incoming);
        strings.status_bar_image_message = MainApplication.getInstance().getString(R.string.nim_status_bar_image_message);
        strings.status_bar_audio_message = MainApplication.getInstance().getString(R.string.nim_status_bar_audio_message);
        strings.status_bar_custom_message = MainApplication.getInstance().getString(R.string.nim_status_bar_custom_message);
        strings.status_bar_file_message = MainApplication.getInstance().getString(R.string.nim_status_bar_file_message);
        strings.status_bar_location_message = MainApplication.getInstance().getString(R.string.nim_status_bar_location_message);
        strings.status_bar_notification_message = MainApplication.getInstance().getString(R.string.nim_status_bar_notification_message);
        NIMClient.updateStrings(strings);
    }

    private static LoginInfo getLoginInfo() {
        Tenant tenant = DataUtils.getTenant();
        UserDetail user = DataUtils.getUserDetail();

        // All four of user, IM account id, IM token and tenant must be present, otherwise null is
        // returned and no login is attempted.
        if (user == null || user.getImAccountId() == null || user.getImToken() == null || tenant == null) {
            return null;
        } else {
            // Writes a default app key into the tenant object itself when it has none, so later
            // reads of that tenant see the value too.
            if (tenant.getNimAppKey() == null)
                tenant.setNimAppKey("YOUR_NIM_APP_KEY");
            // The LoginInfo is built from DataUtils.getAccount and getToken together with the
            // tenant's app key.
            return new LoginInfo(DataUtils.getAccount(), DataUtils.getToken(), tenant.getNimAppKey());
        }
    }

    private static SDKOptions getOptions(Context context) {
        // Assembles every SDK option used by initClient. The status-bar config comes from stored
        // preferences, and the user info and notifier hooks come from the static fields above.
        SDKOptions options = new SDKOptions();

        // 如果将新消息通知提醒托管给SDK完成，需要添加以下配置。
        options.statusBarNotificationConfig = getStatusBarNotificationConfig();

        // sdk存储路径根目录
        options.sdkStorageRootPath = Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/nim";

        // 配置数据库加密密钥
        options.databaseEncryptKey = "YOUR_DATABASE_ENCRYPT_KEY";
        // 配置是否需要预下载附件缩略图
        options.preloadAttach = true;

        // 配置附件缩略图的尺寸大小，
        options.thumbnailSize = (int) (DisplayUtil.getWindowWidth() * 0.515625);

        // 用户信息提供者
        options.userInfoProvider = infoProvider;

        // 定制通知栏提醒文案（可选，如果不定制将采用SDK默认方式）
        options.messageNotifierCustomization = messageNotifierCustomization;

        // 多端推送定制,小米/魅族/华为/VIVO/OPPO
        options.mixPushConfig = buildMixPushConfig();

        // 同步置顶会话
        options.notifyStickTopSession = true;
        // 打开消息已读未读功能
        options.sessionReadAck = true;

        return options;
    }

    /**
     * Prefers the canonical path of the app's external cache directory.
     */
    static String getAppCacheDir(Context context) {
        String storageRootPath = null;

        try {
            if (context.getExternalCacheDir() != null) {
                storageRootPath = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null cache directory, an IOException from getCanonicalPath, or an empty path all fall
        // back to external storage root + "/" + package name.
        if (TextUtils.isEmpty(storageRootPath)) {
            // 外部缓存目录获取失败时使用外部存储根目录
            storageRootPath = Environment.getExternalStorageDirectory() + "/" + MainApplication.getInstance().getContext().getPackageName();
        }

        return storageRootPath;
    }

    private static void initStatusBarNotificationConfig(SDKOptions options) {
        options.statusBarNotificationConfig = loadStatusBarNotificationConfig();
    }

    /**
     * Builds a fixed config: folded notifications in the ALL style, a badge, alerts enabled during
     * down time, and a green LED at 1000 ms on and 1500 ms off. The entrance is the main pager
     * activity.
     */
    public static StatusBarNotificationConfig loadStatusBarNotificationConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = MainPagerIndicatorActivity.class;
        config.notificationSmallIconId = R.drawable.nim_avatar_default;
        config.notificationColor = MainApplication.getInstance().getContext().getResources().getColor(R.color.color_0092db);
        config.notificationSound = "android.resource://com.netease.nim.demo/raw/msg";
        config.notificationFolded = true;
        config.notificationFoldStyle = NotificationFoldStyle.ALL;
        config.downTimeEnableNotification = true;
        // 呼吸灯配置
        config.ledARGB = Color.GREEN;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        config.showBadge = true;
        return config;
    }

    // 多端推送配置
    private static MixPushConfig buildMixPushConfig() {
        // Fills the SDK's mix-push config for each supported vendor channel. Each certificate name
        // has to match the one configured for the app on the NIM side.
        MixPushConfig config = new MixPushConfig();

        // 小米推送
        config.xmAppId = "YOUR_XIAOMI_APP_ID";
        config.xmAppKey = "YOUR_XIAOMI_APP_KEY";
        config.xmCertificateName = "isales_mi";

        // 华为推送
        config.hwAppId = "YOUR_HUAWEI_APP_ID";
        config.hwCertificateName = "isales-huawei";

        // 魅族推送
        config.mzAppId = "YOUR_MEIZU_APP_ID";
        config.mzAppKey = "YOUR_MEIZU_APP_KEY";
        config.mzCertificateName = "isales_mz";

        // VIVO 推送
        config.vivoCertificateName = "isales-vivo";

        // OPPO 推送的 AppId 为您在 OPPO 开放平台创建应用时生成的分配给应用的唯一身份标识。
        // OPPO 推送的 AppKey 为您在 OPPO 开放平台创建应用时生成的用于混合推送通信时进行身份验证的密钥。
        // OPPO 推送的 AppSecret 为您在 OPPO 开放平台创建应用时生成的用于混合推送通信时进行身份验证的密钥。
        config.oppoAppId = "YOUR_OPPO_APP_ID";
        config.oppoAppKey = "YOUR_OPPO_APP_KEY";
        config.oppoAppSercet = "YOUR_OPPO_APP_SECRET";
        config.oppoCertificateName = "isales-oppo";

        return config;
    }

    /**
     * Rebuilds the config from preferences written by updateStatusBarNotificationConfig.
     * Boolean.valueOf gives true only for a case-insensitive "true", so a missing or null
     * preference turns ring, vibrate and the down-time toggle off.
     */
    public static StatusBarNotificationConfig getStatusBarNotificationConfig() {
        PrefercesService preference = MainApplication.getInstance().getPreferces();
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = MainPagerIndicatorActivity.class;
        config.notificationSmallIconId = R.mipmap.ic_notification;
        // 铃声与震动
        config.ring = Boolean.valueOf(preference.get("isSound"));
        config.vibrate = Boolean.valueOf(preference.get("isVibrate"));

        // 免打扰时段
        config.downTimeBegin = preference.get("downTimeBegin");
        config.downTimeEnd = preference.get("downTimeEnd");
        config.downTimeToggle = Boolean.valueOf(preference.get("downTimeToggle"));
        
        config.showBadge = true;
        return config;
    }

    /**
     * 更新通知栏信息
     *
     * @param config
     */
    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        // SDK statusBarNotificationConfig 生效
        NIMClient.updateStatusBarNotificationConfig(config);
        // Applies the config to the SDK first, then persists the same five values as strings.
        // getStatusBarNotificationConfig can then restore them on the next initClient.
        PrefercesService preference = MainApplication.getInstance().getPreferces();
        preference.put("isSound", String.valueOf(config.ring));
        preference.put("isVibrate", String.valueOf(config.vibrate));
        preference.put("downTimeBegin", config.downTimeBegin);
        preference.put("downTimeEnd", config.downTimeEnd);
        preference.put("downTimeToggle", String.valueOf(config.downTimeToggle));
    }

    /**
     * 登陆IM服务器
     */
    public static void loginIM() {
        // 检测网络是否为可用状态
        if (!PhoneUtils.isNetAvailable()) {
            // No login is attempted offline. networkStateChangeListener calls loginIM again when
            // connectivity returns and the SDK is still UNLOGIN.
            logger.error("网络不可用，放弃登录");
            return;
        }
        // 登录
        LoginInfo loginInfo = getLoginInfo();
        if (loginInfo == null) {
            logger.error("登陆信息为null，放弃登录");
            return;
        }
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                logger.debug("网易云信登陆成功:" + (param != null ? param.getAccount() : null));
                // Builds the team cache after a successful login unless
                // TeamSyncActivity.teamUpdate is set.
                if (!TeamSyncActivity.teamUpdate) {
                    TeamDataCache.getInstance().buildCache();
                }
            }

            @Override
            public void onFailed(int code) {
                logger.error("网易云信登陆失败:" + code);
                // Code 302 ends the attempt. Any other failure code, and any exception, schedules
                // another loginIM, so retries go on every 3 seconds for as long as failures
                // continue.
                if (code != 302) {
                    relogin();
                }
            }

            @Override
            public void onException(Throwable exception) {
                logger.error("网易云信登陆异常:" + Utils.getStackTrace(exception));
                relogin();
            }

            // 3秒后重新登录
            private void relogin() {
                // new Handler() binds to the looper of the thread running this callback, and the
                // retry runs on that thread 3000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginIM();
                    }
                }, 3000L);
            }
        };
        // login is asynchronous. The callback is attached to the returned future, and its result
        // drives the retry logic above.
        AbortableFuture<LoginInfo> loginRequest = NIMClient.getService(AuthService.class).login(loginInfo);
        loginRequest.setCallback(callback);
    }

    /**
     * 注销IM服务器
     */
    public static void logoutIM() {
        NIMClient.getService(AuthService.class).logout();
    }

    /**
     * Convenience overload that opens a chat with an unread count of 0.
     */
    public static void toChat(Context context, String contactId, String contactName, SessionTypeEnum sessionType) {
        toChat(context, contactId, contactName, sessionType, 0);
    }

    public static void toChat(Context context, String contactId, String contactName, SessionTypeEnum sessionType, int unreadcount) {
        // A null context or contactId opens nothing and shows a toast instead.
        if (context != null && contactId != null) {
            Intent intent = new Intent(context, ChatMainActivity.class);
            intent.putExtra("contactId", contactId);
            intent.putExtra("contactName", contactName);
            intent.putExtra("sessionType", sessionType);
            intent.putExtra("unreadcount", unreadcount);
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing ChatMainActivity
            // instance, so repeated calls do not stack chat screens on top of each other.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            Utils.showToast("IM账号尚未配置");
        }
    }

    /**
     * 转发选人
     */
    public static void transpondSelect(Activity activity, FileUploaded info, int requestCode) {
        // Opens the contact picker for forwarding. The chosen contact comes back through
        // onActivityResult with requestCode.
        Intent intent = new Intent(activity, ContactsActivity.class);
        intent.putExtra("callingActivity", activity.getClass().getName());
        // If the activity keeps a search data set, it is cleared and given a filter list holding
        // only the current user's Employee.
        if (activity != null && activity instanceof SearchDataSetAccessible) {
            SearchDataSetAccessible ds = (SearchDataSetAccessible) activity;
            ds.clear();
            List<Employee> filterEmployees = new ArrayList<Employee>();
            filterEmployees.add(new Employee(DataUtils.getUserId()));
            ds.setFilterDataSet(filterEmployees);
        }
        setTranspondSelectExtras(intent, info);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the Activity variant, but the request is started from the fragment, so the result is
     * delivered to the fragment.
     */
    public static void transpondSelect(Fragment fragment, FileUploaded info, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, ContactsActivity.class);
        intent.putExtra("callingActivity", activity.getClass().getName());
        if (activity != null && activity instanceof SearchDataSetAccessible) {
            SearchDataSetAccessible ds = (SearchDataSetAccessible) activity;
            ds.clear();
            List<Employee> filterEmployees = new ArrayList<Employee>();
            filterEmployees.add(new Employee(DataUtils.getUserId()));
            ds.setFilterDataSet(filterEmployees);
        }
        setTranspondSelectExtras(intent, info);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Configures the picker for the IM module: the current user is excluded, groups are not
     * hidden, selection is single-choice (radio), and the FileUploaded info to forward is passed
     * along.
     */
    private static void setTranspondSelectExtras(Intent intent, FileUploaded info) {
        intent.putExtra("module", Common.Module.IM.getValue());
        intent.putExtra("exceptme", true);
        intent.putExtra("isHideGroup", false);
        intent.putExtra("radio", true);
        intent.putExtra("fileInfo", info);
    }

    /**
     * Unlike toChat, a null context or contactId opens nothing and gives no feedback. data must
     * not be null, because the contact fields are written into the caller's own Bundle before it
     * is copied into the intent.
     */
    public static void transpond(Context context, String contactId, String contactName, SessionTypeEnum sessionType, Bundle data) {
        if (context != null && contactId != null) {
            if (context != null && context instanceof SearchDataSetAccessible) {
                SearchDataSetAccessible ds = (SearchDataSetAccessible) context;
                ds.clear();
            }
            Intent intent = new Intent(context, ChatMainActivity.class);
            data.putSerializable("contactId", contactId);
            data.putSerializable("contactName", contactName);
            data.putSerializable("sessionType", sessionType);
            intent.putExtras(data);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * 自定义消息配置
     *
     * @param lastOne 消息是否计入未读
     * @return
     */
    public static CustomMessageConfig getCustomMessageConfig(boolean lastOne) {
        // Every delivery option is on. Only the unread-count flag depends on the caller: with
        // lastOne false, the message is stored and pushed but not counted as unread.
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableHistory = true; // 消息存离线
        config.enablePushNick = true; // 推送带昵称
        config.enablePush = true; // 消息推送
        config.enableRoaming = true; // 消息漫游
        config.enableSelfSync = true; // 消息同步
        config.enableUnreadCount = lastOne; // 消息计入未读
        return config;
    }

    /**
     * One employee opens a P2P chat with that employee's IM account. Two or more create a
     * discussion team. A null or empty list does nothing.
     */
    public static void createChat(Context context, List<Employee> contacters) {
        if (contacters != null) {
            int size = contacters.size();
            if (size == 1) {
                Employee contacter = contacters.get(0);
                toChat(context, contacter.getImAccountId(), contacter.getDisplayName(), SessionTypeEnum.P2P);
            } else if (size > 1) {
                createTeam(context, contacters);
            }
        }
    }

    /**
     * Builds the team name from the current user's display name plus up to two members that have
     * IM accounts; the third such member adds "...". Example: user "Me" with members A, B, C, D
     * gives "Me,A,B...", which is 9 characters and needs no truncation, so the name is
     * "讨论组(Me,A,B...)".
     */
    public static void createTeam(final Context context, List<Employee> contacters) {
        int size = contacters.size();
        List<String> accounts = new ArrayList<String>();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(DataUtils.getDisplayName());
        for (int i = 0; i < size; i++) {
            Employee employee = contacters.get(i);
            if (employee.getImAccountId() != null) {
                accounts.add(employee.getImAccountId());
                int sizeAccounts = accounts.size();
                if (sizeAccounts < 3) {
                    stringBuilder.append(",");
                    stringBuilder.append(employee.getDisplayName());
                } else if (sizeAccounts == 3) {
                    stringBuilder.append("...");
                }
            } else {
                // Employees without an IM account are skipped with a toast. They are neither added
                // to the team nor counted in the name.
                Utils.showToast("用户 " + employee.getDisplayName() + " IM账号尚未配置");
            }
        }
        // Keeps the first 10 characters and replaces the rest with "..". Example: a 14-character
        // builder becomes its first 10 characters followed by "..".
        if (stringBuilder.length() > 10) {
            // 名称过长时截断
            stringBuilder.replace(10, stringBuilder.length(), "..");
        }
        String name = "讨论组(" + stringBuilder.toString() + ")";
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<TeamFieldEnum, Serializable>();
        fields.put(TeamFieldEnum.Name, name);
        fields.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free); // 验证方式
        // Checked after the name is built. 200 or more accounts cancel creation, while 199 are
        // allowed.
        if (accounts.size() >= 200) {
            Utils.showToast("讨论组人员最多为200");
            return;
        }
        RequestCallback<CreateTeamResult> callback = new RequestCallback<CreateTeamResult>() {
            @Override
            public void onSuccess(CreateTeamResult result) {
                logger.debug("创建群组成功：" + new Gson().toJson(result.getTeam()));
                // On success, the new team's chat is opened with the name the server returned.
                if (context != null) {
                    toChat(context, result.getTeam().getId(), result.getTeam().getName(), SessionTypeEnum.Team);
                }
            }

            @Override
            public void onFailed(int code) {
                logger.error("创建群组失败：{}", code);
            }

            @Override
            public void onException(Throwable exception) {
                logger.error("创建群组失败：", exception);
            }
        };
        // 创建群。
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Normal, "", accounts).setCallback(callback);
    }

    /**
     * 根据id查询群
     */
    public static Team queryTeam(String id) {
        // Synchronous lookup: the Team is returned directly, with no callback.
        return NIMClient.getService(TeamService.class).queryTeamBlock(id);
    }

    /**
     * 获取消息收发中的标识
     */
    public static List<String> getAccounts(List<Employee> contacters) {
        // Skips employees without an IM account and shows a toast for each one. A null list gives
        // an empty result.
        List<String> accounts = new ArrayList<String>();
        if (contacters != null) {
            for (Employee employee : contacters) {
                if (employee.getImAccountId() != null) {
                    accounts.add(employee.getImAccountId());
                } else {
                    Utils.showToast("用户 " + employee.getDisplayName() + " IM账号尚未配置");
                }
            }
        }
        return accounts;
    }

    public static String getContactName(String sessionId, SessionTypeEnum sessionType) {
        String contactName = "";
        // A null sessionType makes the switch throw NullPointerException. Session types not listed
        // here leave the name as "".
        switch (sessionType) {
            case P2P:
                contactName = EmployeeDaoImpl.getInstance().getDisplayName(sessionId);
                break;
            case Team:
                Team team = queryTeam(sessionId);
                if (team != null)
                    contactName = team.getName();
                break;
            case System:
                // A sessionId that is not the exact name of a Type constant, and types not listed
                // below, leave the name as "".
                com.netease.notification.CustomNotification.Type systemType;
                try {
                    // valueOf needs the exact constant name, including case.
                    systemType = com.netease.notification.CustomNotification.Type.valueOf(sessionId);
                } catch (IllegalArgumentException e) {
                    break;
                }
                switch (systemType) {
                    case mmkt:
                        contactName = "微营销";
                        break;
                    case email:
                        contactName = "邮件";
                        break;
                    case scheduled:
                        contactName = "任务";
                        break;
                    case examine:
                        contactName = "审批";
                        break;
                    case workreport:
                        contactName = "工作报告";
                        break;
                    case customer_pool:
                        contactName = "客户";
                        break;
                    case leads:
                        contactName = "线索";
                        break;
                    case contacter:
                        contactName = "联系人";
                        break;
                    case opportunity:
                        contactName = "商机";
                        break;
                    case contract:
                        contactName = "合同";
                        break;
                    case contractBeforeEnddateNotify:
                        contactName = "合同";
                        break;
                    case contractEnddateMoneyNotify:
                        contactName = "合同";
                        break;
                    case contractRemitNotify:
                        contactName = "合同";
                        break;
                    case contractBeforePlanDateNotify:
                        contactName = "合同";
                        break;
                    case calendar:
                        contactName = "日程";
                        break;
                    case near_customer:
                        contactName = "附近客户";
                        break;
                    case version_announcement:
                        contactName = "系统公告";
                        break;
                }
                break;
        }
        return contactName;
    }

    /**
     * 获取业务通知未读数
     */
    public static void getBusinessNotificationCount(ArrayList<String> types) {
        // The types are sent as one JSON array string under messageTypes, next to the user's
        // database, user and account ids.
        String messageTypes = new Gson().toJson(types);
        System.out.println("业务通知类型:" + types);
        Map<String, String> params = new HashMap<>();
        params.put("dbId", String.valueOf(DataUtils.getDbId()));
        params.put("userId", String.valueOf(DataUtils.getUserId()));
        params.put("accountId", DataUtils.getAccount());
        params.put("messageTypes", messageTypes);
        Type type = new TypeToken<Result<List<NotificationCountInfo>>>() {
        }.getType();
        // Experience-type accounts return here before any request is made, so no count event is
        // posted for them.
        if (DataUtils.isExperienceType()) {
            return;
        }
        HttpRequestProxy.getInstance().request(type, R.string.action_get_notification_unread_count, params, new SubRequestCallback<List<NotificationCountInfo>>() {

            @Override
            public void success(List<NotificationCountInfo> data) {
                if (data != null) {
                    // 数量累加
                    int count = 0;
                    for (NotificationCountInfo info : data) {
                        // The summed count is only logged. The event carries the per-type list,
                        // and subscribers take their numbers from that.
                        count += info.getCount();
                    }
                    System.out.println("业务通知数量:" + count);
                    System.out.println("业务通知数量:" + new Gson().toJson(data));
                    // Posts a COUNT event with the requested types and the server data. A null
                    // response posts nothing.
                    EventBus.getDefault().post(new CustomNotificationChangeEvent(CustomNotificationChangeEvent.Event.COUNT, types, data));
                }
            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
                System.err.println("同步业务通知失败， resultCode：" + resultCode + ",errorMessage：" + errorMessage);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                System.err.println("同步业务通知失败， error：" + Utils.getStackTrace(error));
            }
        });
    }

    /**
     * Collects, in enum declaration order, the names of all types that isDynamicNotification
     * accepts.
     */
    public static ArrayList<String> getDynamicNotificationType() {
        ArrayList<String> types = new ArrayList<>();
        for (com.netease.notification.CustomNotification.Type type : com.netease.notification.CustomNotification.Type.values()) {
            if (isDynamicNotification(type)) {
                types.add(type.name());
            }
        }
        return types;
    }

    public static ArrayList<String> getWorkTipsNotificationType() {
        ArrayList<String> types = new ArrayList<>();
        for (com.netease.notification.CustomNotification.Type type : com.netease.notification.CustomNotification.Type.values()) {
            // 已删除状态的类型不再加入获取列表
            boolean isDelete = HistoryAdapter.getValue(type.name(), HistoryAdapter.Type.DELETE);
            if (isWorkTipsNotification(type) && !isDelete) {
                types.add(type.name());
            }
        }
        return types;
    }

    public static ArrayList<String> getFeedbackNotificationType() {
        ArrayList<String> types = new ArrayList<>();
        types.add(com.netease.notification.CustomNotification.Type.feedback.name());
        return types;
    }

    /**
     * 判断是否是动态通知
     */
    public static boolean isDynamicNotification(com.netease.notification.CustomNotification.Type type) {
        // A type counts as dynamic when its name contains the name of alter, which includes alter
        // itself.
        return type != null && type.name().contains(com.netease.notification.CustomNotification.Type.alter.name());
    }

    /**
     * 判断是否是工作提醒
     */
    public static boolean isWorkTipsNotification(com.netease.notification.CustomNotification.Type type) {
        if (type != null) {
            // A work tip is any non-null type that is not dynamic, not a user or department
            // change, and not feedback.
            return !isDynamicNotification(type) && !isUserInfoChangeNotification(type) && !isFeedbackNotification(type);
        }
        return false;
    }

    public static boolean isUserInfoChangeNotification(com.netease.notification.CustomNotification.Type type) {
        // A null type makes this switch throw NullPointerException, so callers such as
        // isWorkTipsNotification check for null first.
        switch (type) {
            case user_add:
            case user_disabled:
            case user_enabled:
            case user_update:
            case dept_add:
            case dept_remove:
            case dept_update:
                return true;
            default:
                return false;
        }
    }

    public static boolean isFeedbackNotification(com.netease.notification.CustomNotification.Type type) {
        return type == com.netease.notification.CustomNotification.Type.feedback;
    }

    /**
     * 单条业务通知已读
     */
    public static void readNotification(com.netease.notification.CustomNotification notification) {
        Map<String, String> params = new HashMap<>();
        params.put("dbId", String.valueOf(DataUtils.getDbId()));
        params.put("userId", String.valueOf(DataUtils.getUserId()));
        params.put("accountId", DataUtils.getAccount());
        // Marks a single notification read by its data id. Experience-type accounts skip the
        // request.
        params.put("id", notification.getDataId());
        if (DataUtils.isExperienceType()) {
            return;
        }
        HttpRequestProxy.getInstance().request(Object.class, R.string.action_notification_read, params, new SubRequestCallback<Object>() {

            @Override
            public void success(Object data) {
                System.err.println("业务通知已读成功");
                // After a successful read, only the dynamic-type unread counts are fetched again.
                // That fetch posts a new COUNT event.
                getBusinessNotificationCount(getDynamicNotificationType());
            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
                System.err.println("业务通知已读失败， resultCode：" + resultCode + ",errorMessage：" + errorMessage);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                System.err.println("业务通知已读失败， error：" + Utils.getStackTrace(error));
            }
        });
    }

    /**
     * Converts the enum types to their names and delegates to the string-list version.
     */
    public static void readNotification(List<com.netease.notification.CustomNotification.Type> types) {
        ArrayList<String> temp = new ArrayList<>();
        for (com.netease.notification.CustomNotification.Type type1 : types) {
            temp.add(type1.name());
        }
        readNotification(temp);
    }

    public static void readNotification(ArrayList<String> types) {
        Map<String, String> params = new HashMap<>();
        params.put("dbId", String.valueOf(DataUtils.getDbId()));
        params.put("userId", String.valueOf(DataUtils.getUserId()));
        params.put("accountId", DataUtils.getAccount());
        params.put("messageTypes", new Gson().toJson(types));
        Type type1 = new TypeToken<Result<List<NotificationCountInfo>>>() {
        }.getType();
        // Experience-type accounts return before the request, so no DELETE event is posted for
        // them.
        if (DataUtils.isExperienceType()) {
            return;
        }
        HttpRequestProxy.getInstance().request(type1, R.string.action_notification_read_all, params, new SubRequestCallback<Object>() {
            @Override
            public void success(Object data) {
                System.err.println("业务通知全部已读成功");
                // A DELETE event with the same type names lets subscribers clear those counts
                // locally after the server accepts the read-all.
                EventBus.getDefault().post(new CustomNotificationChangeEvent(CustomNotificationChangeEvent.Event.DELETE, types));
            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
                System.err.println("业务通知全部已读失败， resultCode：" + resultCode + ",errorMessage：" + errorMessage);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                System.err.println("业务通知全部已读失败， error：" + Utils.getStackTrace(error));
            }
        });
    }

    public static void getGroupId(Long userId1, Long userId2, SubRequestCallback<Long> subRequestCallback) {
        // The request is sent when at least one id is non-null. When both are null, no request is
        // made and the callback is never invoked.
        if (userId1 != null || userId2 != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("dbId", String.valueOf(DataUtils.getDbId()));
            params.put("userId1", userId1);
            params.put("userId2", userId2);
            HttpRequestProxy.getInstance().request(Long.class, R.string.act_im_group_add, params, subRequestCallback);
        }
    }

    public static void allowNotification(boolean allowNotification) {
        // The flag is stored first, so the receive observer knows whether it must ring and vibrate
        // itself.
        IMManager.allowNotification = allowNotification;
        if (allowNotification) {
            // MSG_CHATTING_ACCOUNT_NONE tells the SDK the user is in no chat, so its status-bar
            // alerts work as usual.
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        } else {
            // The "all" chatting account marks every session as being viewed, which stops the
            // SDK's own status-bar alerts.
            NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
        }
    }

    /**
     * Wraps one type name in a list and marks all notifications of that type read.
     */
    public static void readNotification(String messageType) {
        ArrayList<String> types = new ArrayList<String>();
        types.add(messageType);
        readNotification(types);
    }

    /**
     * 判断是否是动态通知
     */
    public static boolean isDynamicNotification(List<com.netease.notification.CustomNotification.Type> types) {
        // Returns true when any non-null element's name contains the name of alter. A null or
        // empty list gives false.
        if (types == null) {
            return false;
        }
        for (com.netease.notification.CustomNotification.Type type : types) {
            if (type != null && type.name().contains(com.netease.notification.CustomNotification.Type.alter.name())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是工作提醒
     */
    public static boolean isWorkTipsNotification(List<com.netease.notification.CustomNotification.Type> types) {
        // Every element must be non-null and a work tip. A null element or any dynamic,
        // user-change or feedback type gives false. An empty list gives true, and a null list
        // gives false.
        if (types == null) {
            return false;
        }
        for (com.netease.notification.CustomNotification.Type type : types) {
            if (type != null) {
                if (isDynamicNotification(type) || isUserInfoChangeNotification(type) || isFeedbackNotification(type)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }
}
