package com.elvania.crm.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.githang.viewpagerindicator.IconTabPageIndicator;
import com.githang.viewpagerindicator.IndicatorUpdateListener;
import com.githang.viewpagerindicator.OnPagerTabClickListener;
import com.sytalin.saas.icrm.R;
import com.meizu.cloud.pushsdk.PushManager;
import com.netease.event.CustomNotificationChangeEvent;
import com.netease.helper.CustomNotificationDaoImpl;
import com.netease.helper.CustomNotificationManager;
import com.netease.helper.IMManager;
import com.netease.helper.MessageHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.notification.Announcement;
import com.netease.notification.CustomNotification;
import com.netease.notification.CustomNotificationRecentSession;
import com.netease.notification.FileUploaded;
import com.netease.notification.XRecentContact;
import com.netease.runnable.IMFileUpload;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.SettingActivity;
import com.elvania.crm.activity.im.DynamicNotificationActivity;
import com.elvania.crm.activity.im.IMSearchActivity;
import com.elvania.crm.activity.im.TeamSyncActivity;
import com.elvania.crm.activity.login.ChooseRoleActivity;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.adapter.im.HistoryAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.guide.XCommonGuideView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;

import retrofit.RetrofitError;

public class IMMainFragment extends CommonFragment implements PullToRefreshBase.OnRefreshListener, View.OnClickListener, OnPagerTabClickListener,
		SearchDataSetAccessible<Employee>, AbsListView.OnScrollListener {

	private static final int ALL_PERMISSION_REQ = 9998;

	private int count;

	private long firstClick;

	private long lastClick;

	private BroadcastReceiver messageLocalDeletedReceiver;

	private BroadcastReceiver alertReceiver;

	private IndicatorUpdateListener indicatorUpdateListener;

	private LinearLayout alertHeader;

	private LinearLayout connectionWarnLayer;
	private TextView connectionWarnText;
	private ProgressBar connectionProgress;

	private RelativeLayout rlWorkAlert;

	private RelativeLayout rlSystemNotification;

	private RelativeLayout rlCallHistory;

	private TextView tvWACount;

	private TextView tvSNCount;

	private PullToRefreshListView historyList;

	private HistoryAdapter historyAdapter;

	private static ReentrantLock locker = new ReentrantLock();

	private static final int READ_PHONE_STATE_PERMISSION = 9997;

	private CustomNotificationDaoImpl alertDao;

	private List<XRecentContact> notificationSession =  new ArrayList<XRecentContact>();

	private int notificationUnreadCount;
	
	private View chooseRoleLayout;
	private TextView chooseEntryBtn;
	private View chooseRoleBtn;
	private boolean isRegister;
	
	Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
		@Override
		public void onEvent(StatusCode code) {
			// In an experience login, connection states are ignored and no warning bar is shown.
			if(DataUtils.getLogin() != null && DataUtils.getLogin().isExperience()) {
				return;
			}
			logger.info("用户状态 : " + code);
			switch (code) {
			// The 2-second delay followed by a fresh network check keeps the warning hidden when
			// the link drops only briefly.
			case NET_BROKEN: {
				// 为了防止误判，采用2秒延后判断
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!PhoneUtils.isNetAvailable()) {
							connectionWarnText.setText("世界上最遥远的距离就是没网");
							connectionWarnLayer.setVisibility(View.VISIBLE);
							connectionProgress.setVisibility(View.GONE);
						}
					}
				}, 2000);
				break;
			}
			// This falls through on purpose. Being kicked out and being logged in elsewhere both
			// force a logout.
			case KICKOUT:
				
			case KICK_BY_OTHER_CLIENT:
				SettingActivity.onLogout(getActivity(), logger, true);
				break;
			case CONNECTING:
			case LOGINING: {
				connectionWarnText.setText("连接中...");
				connectionWarnLayer.setVisibility(View.VISIBLE);
				connectionProgress.setVisibility(View.VISIBLE);
				break;
			}
			case VER_ERROR: {
				connectionWarnText.setText("客户端版本错误");
				connectionWarnLayer.setVisibility(View.VISIBLE);
				connectionProgress.setVisibility(View.GONE);
				break;
			}
			case PWD_ERROR:
				connectionWarnText.setText("IM账户错误，请联系管理员");
				connectionWarnLayer.setVisibility(View.VISIBLE);
				connectionProgress.setVisibility(View.GONE);
				break;
			case FORBIDDEN:
				connectionWarnText.setText("被服务器禁止登录");
				connectionWarnLayer.setVisibility(View.VISIBLE);
				connectionProgress.setVisibility(View.GONE);
				break;
			case LOGINED: {
				connectionProgress.setVisibility(View.GONE);
				connectionWarnLayer.setVisibility(View.GONE);
				// 群聊条件下，不在MainFragment进行更新
				if (TeamSyncActivity.teamUpdate) {
					break;
				}
				logger.debug("LOGINED----------");
				// Only a fresh login passes true, so the notification sessions are fetched from
				// the server again.
				loadData(true);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 消息状态
	 */
	Observer<IMMessage> msgStatusObsever = new Observer<IMMessage>() {
		@Override
		public void onEvent(IMMessage message) {
			switch (message.getStatus()) {
			case success:
			case fail:
				// 群聊条件下，不在MainFragment进行更新
				if (TeamSyncActivity.teamUpdate) {
					break;
				}
				// Only final send states trigger a reload. The reload reuses the cached
				// notification rows and does not call the server.
				loadData(false);
				break;
			default:
				break;
			}
		}
	};

	Observer<List<RecentContact>> recentsObserver = new Observer<List<RecentContact>>() {
		@Override
		public void onEvent(List<RecentContact> list) {
			// 群聊条件下，不在MainFragment进行更新
			if (TeamSyncActivity.teamUpdate) {
				return;
			}
			logger.debug("最近会话列表：" + new Gson().toJson(list));
			handleRecentContacts(list);

		}
	};

	// 双击事件分发
	private int lastUnreadPosition = -1;

	private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();
	
	private boolean isScrollTop = true;
	/**
	 * @see com.elvania.crm.fragment.CommonFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * @see com.elvania.crm.fragment.CommonFragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getTopbarTitle().setText(getString(R.string.im_main));
		setTvRightNextDraw(R.mipmap.common_add);
		setTvRightLastDraw(R.mipmap.common_search);
		logger.debug("onActivityCreated----------");
		guideView();
		initData();
		
		if (isExperienceType()) {
			getNotificationRecentSession();
		}
	}
	/**
	 * @see com.elvania.crm.fragment.CommonFragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		logger.debug("onDestroy----------");
		// Every observer and receiver that initData registers is removed here with the same
		// objects, and the receivers are nulled so that a later pass does not unregister them
		// twice.
		EventBus.getDefault().unregister(this);
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);
		NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentsObserver, false);
		NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObsever, false);
		LocalBroadcastManager mLBM = LocalBroadcastManager.getInstance(MainApplication.getInstance());
		if (null != messageLocalDeletedReceiver) {
			mLBM.unregisterReceiver(messageLocalDeletedReceiver);
			messageLocalDeletedReceiver = null;
		}
		if (null != alertReceiver) {
			mLBM.unregisterReceiver(alertReceiver);
			alertReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * @see com.elvania.crm.fragment.CommonFragment#setUserVisibleHint(boolean)
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// In-app notifications are allowed only while this tab is not visible. onPause always
		// allows them.
		IMManager.allowNotification(!isVisibleToUser);
	}
	
	/**
	 * @see com.elvania.crm.fragment.CommonFragment#onResume()
	 */
	@Override
	public void onResume() {
		logger.debug("onResume----------");
		super.onResume();
		IMManager.allowNotification(!getUserVisibleHint());
	}
	
    private static final int RC_LOCATION_CONTACTS_PERM = 101;
    
	private void startRequestPermission() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR};
		PermissionUtils.getInstance().performRequestPermissions(getActivity(), getActivity().getString(R.string.permission_desc), permissions, ALL_PERMISSION_REQ, new PermissionsResultListener() {

			@Override
			public void onPermissionGranted() {

			}

			@Override
			public void onPermissionDenied() {

			}
		}, IMMainFragment.this, new PermissionCancel() {
			
			@Override
			public void cancelCallback() {
			}
		});
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.getInstance().onRequestPermissionsResult(RC_LOCATION_CONTACTS_PERM, requestCode, permissions, grantResults, new PermissionsResultListener() {

            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied() {

            }
        });
    }
	
	
	public static void onLogout(final Context context, final Logger logger, boolean loginAgain) {
		// The whole logout runs inside one try, so an exception at any step is logged and every
		// later step, such as IM logout or push unregistration, is skipped.
		try {
			MessageHelper.clearRecord();
			Login login = MainApplication.getInstance().getPreferces().getLogin();
            // A temporary user with tmpUser equal to 1 is sent to the marketing flow instead of
            // the login screen.
            if (login!=null && login.getTmpUser() == 1) {
            	MainApplication.getInstance().clearPrefercesAndforwardMarketing(context);
    		} else {
    			MainApplication.getInstance().clearPrefercesAndforwardLogin(context, loginAgain);
    		}
			HttpRequestProxy.getInstance().shutdownThreadPool();
			SharedPreferences preferences = context.getSharedPreferences("TaskListFilter", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			editor.commit();
			IMManager.logoutIM();
			IMFileUpload.clearFileUploadQue();
			// Push is unregistered only for the vendor SDK that matches the device brand. Other
			// brands get no call.
			if (Utils.isBrand("HUAWEI")) {
				delHMSToken();
			} else if (Utils.isBrand("Xiaomi")) {
				closeXiaomiPush();
			} else if (Utils.isBrand("Meizu")) {
				closeMeizuPush();
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
	}

	private static void delHMSToken() {
	}

	private static void closeMeizuPush() {
		MainApplication app = MainApplication.getInstance();
		PushManager.unRegister(app.getContext(), app.getResources().getString(R.string.MEIZU_PUSH_APPID),
				app.getResources().getString(R.string.MEIZU_PUSH_APPKEY));
	}

	private static void closeXiaomiPush() {
		Context context = MainApplication.getInstance().getContext();
		MiPushClient.unregisterPush(context);
	}

	/**
	 * @see com.elvania.crm.fragment.CommonFragment#onPause()
	 */
	@Override
	public void onPause() {
		logger.debug("onPause----------");
		super.onPause();
		IMManager.allowNotification(true);
	}


	/**
	 * @see com.elvania.crm.fragment.CommonFragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (RequestCode.valueOf(requestCode)) {
			case CREATE_CHAT:
				// The selected employees are read from the host activity, which is cast to
				// SearchDataSetAccessible, and only when the host is MainPagerIndicatorActivity.
				if (getActivity() instanceof MainPagerIndicatorActivity) {
					List<Employee> list = ((SearchDataSetAccessible<Employee>) getActivity()).getSelectedDataSet();
					IMManager.createChat(getActivity(), list);
				}
				break;
			default:
				break;
			}
		}
	}

	enum RequestCode {
		NONE(-1), CREATE_CHAT(0);

		private int value;

		private RequestCode(int value) {
			this.value = value;
		}

		/**
		 * Any request code that is not known maps to NONE, so onActivityResult ignores it.
		 */
		public static RequestCode valueOf(int value) {
			for (RequestCode code : values()) {
				if (value == code.value) {
					return code;
				}
			}
			return NONE;
		}
	}

	public void onEventMainThread(LoginSyncStatus status) {
		switch (status) {
		case SYNC_COMPLETED:
			// 群聊条件下，不在MainFragment进行更新
			if (TeamSyncActivity.teamUpdate) {
				break;
			}
			logger.info("IM数据同步完成, 刷新最近会话列表");
			loadData(false);
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(IconTabPageIndicator.DragEvent event) {
		// Index 0 is the tab this check targets. Work-tip notifications are marked read and unread
		// counts are cleared for the team and P2P sessions in the list.
		if (event.getIndex() == 0) {
			IMManager.readNotification(IMManager.getWorkTipsNotificationType());
			clearAllUnreadCount();
		}
	}
	
	/**
	 * 业务通知变化事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(CustomNotificationChangeEvent event) {
		switch (event.getEvent()) {
		case RECIEVE:
			// Only work-tip notification types are merged into the list. Other received types only
			// refresh the total badge.
			if (IMManager.isWorkTipsNotification(event.getnotificaton().getType())) {
				// 当收到工作通知时,需要重置列表顺序
				HistoryAdapter.setValue(event.getnotificaton().getType().name(), HistoryAdapter.Type.DELETE, false);
				updateRecentContact(event.getnotificaton());
			}
			break;
		case DELETE:
			clearNotificationUnreadCount(event.getTypes());
			break;
		default:
			break;
		}
		showTotalUnReadCount(notificationUnreadCount);
	}
	
	/**
	 * 删除业务通知的未读数
	 * 
	 * @param types
	 */
	private void clearNotificationUnreadCount(List<String> types) {
		// Only the first row whose contact id equals the type is cleared. Its unread count is
		// subtracted from the total before being zeroed.
		for (String type : types) {
			for (XRecentContact contact : notificationSession) {
				if (type.equals(contact.getContactId())) {
					notificationUnreadCount -= contact.getUnreadCount();
					contact.setUnreadCount(0);
					break;
				}
			}
		}
		historyAdapter.notifyDataSetChanged();
		showTotalUnReadCount(notificationUnreadCount);
	}


	/**
	 * 更新业务消息
	 * 
	 * @param alert
	 */
	private void updateRecentContact(CustomNotification alert) {
		// 推送完一条消息后要更新会话列表
		List<RecentContact> list = historyAdapter.getItems();
		// A missing adapter list is replaced with a new one, and that new list is what showData
		// then installs.
		if (list == null) {
			list = new ArrayList<RecentContact>();
		}
		XRecentContact newContact = new XRecentContact();
		newContact.setContactId(alert.getType().name());
		newContact.setContent(CustomNotification.getTitle(getActivity(), alert.getType().name(), alert.getContent()));
		newContact.setMsgType(MsgTypeEnum.tip);
		newContact.setTime(alert.getCreatedTime());
		int count = 1;
		for (RecentContact contact : list) {
			// 原有的业务消息，未读数在原有基础上加一并替换为新的会话
			if (alert.getType().name().equals(contact.getContactId()) || (alert.getType().name().startsWith("contract") && contact.getContactId().startsWith("contract"))) {
				// An existing row with 3 unread becomes a new top row with 4 unread.
				count = contact.getUnreadCount() + 1;
				list.remove(contact);
				notificationSession.remove(contact);
				break;
			}
		}
		// For announcements the previous count is not carried over. The row shows 1 if the
		// announcement is unread and 0 if it has been read, and the total is raised only in the
		// unread case.
		if (alert.getType() == CustomNotification.Type.version_announcement) {
			Announcement announcement = new Gson().fromJson(alert.getContent(), Announcement.class);
			Map<String, Object> extension = new HashMap<String, Object>();
			extension.put("alert", alert);
			newContact.setExtension(extension);
			if (!CustomNotificationManager.getInstance().isAnnouncementRead(announcement.getDataId())) {
				notificationUnreadCount++;
				count = 1;
			} else {
				count = 0;
			}
		} else {
			// The total rises by exactly one per call, whatever count the merged row ends up with.
			notificationUnreadCount++;
		}
		newContact.setUnreadCount(count);
		notificationSession.add(0, newContact);
		list.add(0, newContact);
		showData(list);
	}

	private void handleRecentContacts(List<RecentContact> list) {
		// 每次由于存在推送完一条消息就立马更新最近会话列表 (都是最新的会话),但后台会重新返回所有会话列表,从而导致列表有冲突时，合并列表
		List<RecentContact> current = historyAdapter.getItems();
		if (current == null) {
			current = new ArrayList<RecentContact>();
		}
		// Incoming contacts replace the existing row with the same contact id and session type.
		// They are inserted at index 0 in order, so the last incoming contact ends up first. A
		// contact that fails needShow loses its old row and is not added back.
		for (RecentContact newContact : list) {
			// 后台会重新返回最新的最近会话列表,将原有存在的，保持最新
			for (RecentContact oldContact : current) {
				if (newContact.getContactId().equals(oldContact.getContactId()) && newContact.getSessionType().equals(oldContact.getSessionType())) {
					current.remove(oldContact);
					break;
				}
			}
			if (needShow(newContact)) {
				current.add(0, newContact);
			}
		}
		showData(current);
	}

	/**
	 * 是否在最近会话列表中显示，已解散或已退出的群会话会被删除
	 *
	 * @param contact
	 * @return
	 */
	private boolean needShow(RecentContact contact) {
		if (contact == null) {
			return false;
		}
		switch (contact.getMsgType()) {
		case notification:
			// The cast assumes that a notification-type message always carries a
			// NotificationAttachment.
			NotificationAttachment attachment = (NotificationAttachment) contact.getAttachment();
			switch (attachment.getType()) {
			case DismissTeam:
				// 删除此群
				NIMClient.getService(MsgService.class).deleteRecentContact(contact);
				return false;
			case LeaveTeam:
				// 如果自己退群了，删除会话
				if (contact.getFromAccount().equals(DataUtils.getAccount())) {
					NIMClient.getService(MsgService.class).deleteRecentContact(contact);
					return false;
				}
				break;
			case KickMember:
				// 如果自己被踢了，删除会话
				MemberChangeAttachment membAttach = (MemberChangeAttachment) contact.getAttachment();
				for (String account : membAttach.getTargets()) {
					if (account.equals(DataUtils.getAccount())) {
						NIMClient.getService(MsgService.class).deleteRecentContact(contact);
						return false;
					}
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * @see com.elvania.crm.fragment.CommonFragment#findView(android.view.View)
	 */
	@Override
	protected void findView(View view) {
		super.findView(view);
		Activity activity = getActivity();
		connectionWarnLayer = (LinearLayout) view.findViewById(R.id.im_main_tips_warning);
		connectionWarnText = (TextView) view.findViewById(R.id.im_main_tips_warning_text);
		connectionProgress = (ProgressBar) view.findViewById(R.id.connection_progress);
		// The header is inflated without a parent and added above the list items before the
		// adapter is set.
		alertHeader = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.im_main_alert_header, null);
		tvSNCount = (TextView) alertHeader.findViewById(R.id.tv_sn_count);
		tvWACount = (TextView) alertHeader.findViewById(R.id.tv_wa_count);
		rlWorkAlert = (RelativeLayout) alertHeader.findViewById(R.id.rl_wa);
		rlSystemNotification = (RelativeLayout) alertHeader.findViewById(R.id.rl_sn);
		historyList = (PullToRefreshListView) view.findViewById(R.id.recent_list);
		historyList.getRefreshableView().addHeaderView(alertHeader);
		historyAdapter = new HistoryAdapter(new ArrayList<RecentContact>(), getActivity());
		historyList.setAdapter(historyAdapter);
		
		chooseRoleLayout = view.findViewById(R.id.im_main_choss_role_layout);
		// The role bar is visible from the start only for experience accounts.
		chooseRoleLayout.setVisibility(isExperienceType() ? View.VISIBLE : View.GONE);
		chooseEntryBtn = (TextView) view.findViewById(R.id.im_main_choss_role_entry_tv);
		isRegister = DataUtils.getLogin() != null && DataUtils.getLogin().isRegister();
		chooseEntryBtn.setText(isRegister ? R.string.login : R.string.register);
		
		chooseRoleBtn = view.findViewById(R.id.im_main_choss_role_change_tv);
	}

	/**
	 * 是否为体验账号
	 *
	 * @return
	 */
	private boolean isExperienceType() {
		return getActivity()!= null && getActivity() instanceof MainPagerIndicatorActivity && ((MainPagerIndicatorActivity)getActivity()).isExperienceType();
	}

	/**
	 * @see com.elvania.crm.fragment.CommonFragment#setListener()
	 */
	@Override
	protected void setListener() {
		super.setListener();
		rlWorkAlert.setOnClickListener(this);
		rlSystemNotification.setOnClickListener(this);

		historyList.setOnRefreshListener(this);
		// ListView实际是PullRefreshListView的子View
		historyList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		getTopbarTitle().setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		 historyList.getRefreshableView().setOnScrollListener(this);
		 chooseEntryBtn.setOnClickListener(this);
		 chooseRoleBtn.setOnClickListener(this);
	}

	/**
	 * @see com.elvania.crm.fragment.CommonFragment#onTvRightNextClick()
	 */
	@Override
	protected void onTvRightNextClick() {
		MobclickAgent.onEvent(getActivity(), "e_Build_group_chat");
		List<Employee> list = new ArrayList<Employee>();
		list.add(new Employee(DataUtils.getUserId()));
		Intent intent = new Intent(getActivity(), ContactsActivity.class);
		intent.putExtra("module", Common.Module.IM.getValue());
		intent.putExtra("exceptme", true);
		if (getActivity() instanceof MainPagerIndicatorActivity) {
			MainPagerIndicatorActivity activity = (MainPagerIndicatorActivity) getActivity();
			MainPagerIndicatorActivity.setSearchIndex(0);
			// The filter set is reset to hold only the current user's employee before the contact
			// picker opens.
			searchDataSetHolder.clear();
			searchDataSetHolder.setFilterDataSet(list);
		}
		intent.putExtra("isHideGroup", false);
		// CREATE_CHAT's value is the code that onActivityResult maps back through
		// RequestCode.valueOf.
		startActivityForResult(intent, RequestCode.CREATE_CHAT.value);
	}

	@Override
	protected void onTvRightLastClick() {
		MobclickAgent.onEvent(getActivity(), "e_search");
		Activity activity = getActivity();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mode", IMSearchActivity.SearchMode.ALL);
		IMSearchActivity.create(activity, bundle);
		activity.overridePendingTransition(R.anim.fading_in, R.anim.fading_out);
	}

	private void initData() {
		// The register call is skipped when this instance is already registered with EventBus.
		if(!EventBus.getDefault().isRegistered(this)){
		    EventBus.getDefault().register(this);
		}	
		// The observers are registered before loginIM, so the status change to LOGINED is observed
		// and triggers the first load.
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, true);
		NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObsever, true);
		NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentsObserver, true);
		registerMessageLocalDeletedReceiver();
		// If the host activity is not an IndicatorUpdateListener, the cast fails and is only
		// logged. The listener then stays null and the tab badge is never updated, but the unread
		// record is still stored.
		try {
			indicatorUpdateListener = (IndicatorUpdateListener) this.getActivity();
			alertDao = (CustomNotificationDaoImpl) DBHelper.getInstance().getDao(CustomNotification.class);
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
		IMManager.loginIM();
	}

	private List<RecentContact> filterRecents(List<RecentContact> list) {
		List<RecentContact> items = new ArrayList<RecentContact>();
		// A null list yields an empty result.
		if (list != null) {
			for (RecentContact contact : list) {
				// 要上传的文件不在任务队列中，状态设置为失败
				if (contact.getMsgStatus() == MsgStatusEnum.sending && !IMFileUpload.inFileUploadQue(contact.getRecentMessageId())
						&& contact.getAttachment() instanceof FileUploaded) {
					contact.setMsgStatus(MsgStatusEnum.fail);
					NIMClient.getService(MsgService.class).updateRecent(contact);
				}
				if (needShow(contact)) {
					items.add(contact);
				}
			}
		}
		return items;
	}

	private void loadData(final boolean getNotification) {
		// The static lock is shared by all instances. It is taken before the async query and
		// released only in the callback's finally block, so every exit from onResult, including
		// the error return, has to pass through that finally.
		locker.lock();
		logger.debug("loadData----------");
		NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
			@Override
			public void onResult(int code, List<RecentContact> list, Throwable e) {
				try {
					// 获取最近会话列表失败或者参数异常
					if (code != 200) {
						logger.error("本地最近会话code:" + code);
						logger.error(Utils.getStackTrace(e));
						return;
					}
					logger.debug("本地最近会话数量：" + list.size());
					List<RecentContact> items = filterRecents(list);
					showData(items);
					// True fetches notification sessions from the server. False reuses the cached
					// notificationSession and appends it after the IM rows that showData just set.
					if (getNotification) {
						getNotificationRecentSession();
					} else {
						handleNotificationRecentSession();
					}
				} finally {
					locker.unlock();
				}
			}
		});
	}

	private void handleNotificationRecentSession() {
		List<RecentContact> items = historyAdapter.getItems();
		// This appends straight onto the adapter's current list, so calling it twice without a
		// reload shows the cached notification rows twice.
		items.addAll(notificationSession);
		showData(items);
	}

	/**
	 * 获取最近的业务通知信息
	 */
	public void getNotificationRecentSession() {
		String json = new Gson().toJson(IMManager.getWorkTipsNotificationType());
		System.out.println("业务通知类型:" + json);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("dbId", String.valueOf(DataUtils.getDbId()));
		param.put("userId", String.valueOf(DataUtils.getUserId()));
		param.put("accountId", DataUtils.getAccount());
		param.put("messageTypes", json);
		Type mType = new TypeToken<Result<List<CustomNotificationRecentSession>>>() {
		}.getType();
		// This check comes after the parameters are built. For experience accounts no request is
		// sent and the announcement is not fetched.
		if(DataUtils.isExperienceType()) {
			return;
		}
		HttpRequestProxy.getInstance().request(mType, R.string.action_get_notification_recent, param, new SubRequestCallback<List<CustomNotificationRecentSession>>() {
			@Override
			public void success(List<CustomNotificationRecentSession> data) {
				/*
				 * 还是需要处理 1. 获取之前的最近会话列表 2. 是否存在相同会话 3. 相同会话的会话时间是否为最新 4. 不同于消息，业务通知是可以根据类型一一对应的
				 */
				notificationSession.clear();
				if (data != null) {
					List<RecentContact> current = historyAdapter.getItems();
					notificationUnreadCount = 0;
					// Contract-type sessions are collapsed to the newest one. Each contract
					// session is compared with the next contract session after it, the older of
					// the two is removed, and i is stepped back so the same index is checked
					// again. For example, [contractA t=5, x, contractB t=9] becomes [x,
					// contractB].
					for (int i = 0; i < data.size() - 1; i++) {
						CustomNotificationRecentSession newSession = data.get(i);
						// 合同类业务通知聚合显示，只保留最新的一条
						String messageType = newSession.getMessageType();
						if(messageType != null && messageType.startsWith("contract")) {
							for(int j = i +1; j < data.size(); j++) {
								CustomNotificationRecentSession oldSession = data.get(j);
								String oldMessageType = oldSession.getMessageType();
								if(oldMessageType != null && oldMessageType.startsWith("contract")) {
									if(newSession.getLastUpdatedTime() > oldSession.getLastUpdatedTime()){
										data.remove(j);
									} else {
										data.remove(i);
									}
									i--;
									break;
								}
							}
						}
					}
					for (CustomNotificationRecentSession newSession : data) {
						notificationUnreadCount += newSession.getUnreadCount();
						XRecentContact newContact = newSession.toXRecentContact();
						// Each server session replaces an equal row already in the list and is
						// moved to the top, so the last element of data ends up first.
						if (current.contains(newContact)) {
							current.remove(newContact);
						}
						notificationSession.add(0, newContact);
						current.add(0, newContact);
					}
					showData(current);
				}
				// This runs after the sessions are merged. A non-expired announcement is then
				// added on top through updateRecentContact, which can raise
				// notificationUnreadCount again.
				getLastestAnnouncement();
			}

			@Override
			public void responseError(int resultCode, String errorMessage) {
				System.err.println("获取业务通知会话失败， resultCode：" + resultCode + ",errorMessage：" + errorMessage);
			}

			@Override
			public void serverFailure(RetrofitError error) {
				System.err.println("获取业务通知会话失败， error：" + Utils.getStackTrace(error));
			}
		});

	}
	
	/**
	 * 获取最新的系统公告
	 */
	public void getLastestAnnouncement() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("dbId", String.valueOf(DataUtils.getDbId()));
		// Experience accounts never request the announcement.
		if(!DataUtils.isExperienceType()) {
			HttpRequestProxy.getInstance().request(Announcement.class, R.string.action_announcement_getLastest, param, new SubRequestCallback<Announcement>() {
				@Override
				public void success(Announcement data) {
					// A null or expired announcement adds no row.
					if (data != null && !CustomNotificationManager.getInstance().isExpired(data)) {
						CustomNotification alert = new CustomNotification();
						alert.setType(CustomNotification.Type.version_announcement);
						alert.setContent(new Gson().toJson(data));
						alert.setCreatedTime(data.getCreateDate());
						updateRecentContact(alert);
					}
				}
	
				@Override
				public void responseError(int resultCode, String errorMessage) {
					System.err.println("获取系统公告话失败， resultCode：" + resultCode + ",errorMessage：" + errorMessage);
				}
	
				@Override
				public void serverFailure(RetrofitError error) {
					System.err.println("获取系统公告话失败， error：" + Utils.getStackTrace(error));
				}
			});
		}
	}

	private void showData(List<RecentContact> items) {
		if (historyAdapter == null) {
			historyAdapter = new HistoryAdapter(items, getActivity());
			historyList.setAdapter(historyAdapter);
		} else {
			historyAdapter.setItems(items);
			historyAdapter.notifyDataSetChanged();
		}
		// The badge is recomputed from the notification total on every list update.
		showTotalUnReadCount(notificationUnreadCount);
	}

	private void showTotalUnReadCount(int unread) {
		int count = 0;
		count += unread;
		// The badge is the notification unread total plus the IM unread total. For example, 3
		// notifications and 5 messages show 8.
		count += MessageHelper.getMessageTotalUnreadCount();
		if (indicatorUpdateListener != null) {
			setUnReadCount(count);
			indicatorUpdateListener.notifyUpdate();
		}
		MessageHelper.setRecord(count);
	}

	private void registerMessageLocalDeletedReceiver() {
		if (null != messageLocalDeletedReceiver) {
			LocalBroadcastManager.getInstance(MainApplication.getInstance()).unregisterReceiver(messageLocalDeletedReceiver);
		}
		messageLocalDeletedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 所有的未读会话消息清空完毕
				try {
					// When local messages are deleted the whole list is emptied, notification rows
					// included, and it is rebuilt only on the next load.
					showData(new ArrayList<RecentContact>(0));
				} catch (Exception e) {
					logger.error(Utils.getStackTrace(e));
				}
			}
		};
		LocalBroadcastManager mLBM = LocalBroadcastManager.getInstance(MainApplication.getInstance());
		mLBM.registerReceiver(messageLocalDeletedReceiver, new IntentFilter("com.elvania.crm.IM_ACTION_MESSAGE_LOCAL_DELETED"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_wa:
				Intent intent = new Intent(getActivity(), DynamicNotificationActivity.class);
				startActivity(intent);
				break;
		case R.id.im_main_choss_role_entry_tv:
			Intent intent2 = new Intent(getActivity(), PreLoginActivity.class);
			intent2.putExtra("operation", 1);
			// 100 is sent for a registered account and 101 otherwise, both as an intent extra and
			// inside the bundle.
			intent2.putExtra("type", isRegister ? 100 : 101);
			Bundle bundle = new Bundle();
			bundle.putString("userName", getExperienceUserName());
			bundle.putInt("type", isRegister ? 100 : 101);
			intent2.putExtras(bundle);
			startActivity(intent2);
			break;
		case R.id.im_main_choss_role_change_tv:
			Intent intent3 = new Intent(getActivity(), ChooseRoleActivity.class);
			intent3.putExtra("account", getExperienceUserName());
			intent3.putExtra("roleId", getExperienceRoleId());
			intent3.putExtra("isBackKeyVisible", true);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取体验账号，优先取启动页面传入的值
	 * @return
	 */
	private String getExperienceUserName() {
		String userName = getActivity()!= null?getActivity().getIntent().getStringExtra("experience_account"):"";
		// A user name from the starting intent takes priority. An empty or missing one falls back
		// to the stored preference.
		if(!StringUtils.hasLength(userName)) {
			userName = MainApplication.getInstance().getPreferces().get("experience_account");
		}
		return userName;
	}
	
	private int getExperienceRoleId() {
		int roleId = getActivity() != null?getActivity().getIntent().getIntExtra("experience_roleId", -1):-1;
		// -1 means the intent carried no role id, and any negative value falls back to the stored
		// preference.
		if(roleId < 0) {
			roleId = MainApplication.getInstance().getPreferces().getInt("experience_roleId");
		}
		return roleId;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// 下拉刷新不做处理
	}

	@Override
	public void onClick(View v, int scrollState, int position) {
		// A gap of more than 300 ms since the first tap starts a new sequence. With taps at 0 and
		// 250 ms a double tap fires. With taps at 0 and 400 ms the second tap becomes a new first
		// tap.
		if (firstClick != 0 && System.currentTimeMillis() - firstClick > 300) {
			count = 0;
		}
		count++;
		// count is not reset after a double tap. A third tap within 300 ms does nothing, and the
		// next tap after that gap starts over.
		if (count == 1) {
			firstClick = System.currentTimeMillis();
		} else if (count == 2) {
			lastClick = System.currentTimeMillis();
			if (lastClick - firstClick < 300) {// 判定为双击事件
				System.out.println(">>>>>>>>执行了双击事件");
				if (historyAdapter != null) {
					// Each double tap moves on from the last jump target. It starts at -1, the
					// value before any jump.
					lastUnreadPosition = historyAdapter.getNextUnreadPosition(lastUnreadPosition);
					// Adds 2 to the adapter position so the jump skips the rows placed above the
					// first item, among them alertHeader.
					historyList.getRefreshableView().setSelection(lastUnreadPosition + 2);
				}
			}
		}
	}

	@Override
	public String getTitle() {
		String title = super.getTitle();
		// An empty title from the base class falls back to the message string.
		if (!StringUtils.hasLength(title)) {
			title = MainApplication.getInstance().getString(R.string.message);
		}
		return title;
	}

	@Override
	public int getIconId() {
		int iconId = super.getIconId();
		// A non-positive icon id from the base class falls back to the message tab selector.
		if (iconId <= 0) {
			iconId = R.drawable.tab_message_selector;
		}
		return iconId;
	}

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
	public void setSelectedDataSet(List<Employee> selectedDataSet) {
		searchDataSetHolder.setSelectedDataSet(selectedDataSet);
	}

	@Override
	public void clear() {
		searchDataSetHolder.clear();
	}

	private void clearAllUnreadCount() {
		if (historyAdapter != null && historyAdapter.getItems() != null) {
			for (RecentContact contact : historyAdapter.getItems()) {
				// Only team and P2P sessions have their unread count cleared. Notification rows of
				// other session types keep theirs.
				switch (contact.getSessionType()) {
				case Team:
				case P2P:
					NIMClient.getService(MsgService.class).clearUnreadCount(contact.getContactId(), contact.getSessionType());
					break;
				default:
					break;
				}
			}
		}
	}

    @Override
    protected int getLayoutResID() {
        return R.layout.im_main;
    }

    private XCommonGuideView xCommonGuideView;  //引导图控件
    private ImageView mShortCutImg; //语音快捷键

    public void setShortCut(ImageView imageView) {
        this.mShortCutImg = imageView;
    }

    /**
     * 会话列表引导图
     */
    private void guideView() {
        // Once this key has been shown, the whole guide chain is skipped.
        boolean isGuide = AmountUtil.isGuideShow("guide_im_page");
        if(isGuide) {
			return;
		}
        xCommonGuideView = new XCommonGuideView(getActivity());
        xCommonGuideView.setTargetView(getCommonBar());
        xCommonGuideView.setCenterTipImage(R.mipmap.guide_im_historylist_img,R.drawable.guide_dash_border_bg,14);
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
        xCommonGuideView.setCenterBackgrouthight(DisplayUtil.dip2px(300));
        xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {
            @Override
            public void onGuideNextListener() {
                voideGuideView();
            }
        });
        xCommonGuideView.show();
    }


    /**
     * 语音引导图
     */
    private void voideGuideView() {
        // The second step targets the shortcut image, so setShortCut has to be called before the
        // user advances past the first step.
        xCommonGuideView.setTargetView(mShortCutImg);
        xCommonGuideView.setLeftTipImage(R.mipmap.icon_shortcut_speech,R.mipmap.guide_im_arrowdown_img,R.mipmap.guide_im_voide_tip_img);
        xCommonGuideView.setDirection(XCommonGuideView.Direction.LEFT_TOP);
        xCommonGuideView.setCurrentPage(3,1);
        xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {
            @Override
            public void onGuideNextListener() {
                functionGuideView();
            }
        });
        xCommonGuideView.showNextView();
    }

    /**
     * 新功能引导
     */
    private void functionGuideView() {
        xCommonGuideView.setTargetView(getCommonBar());
        xCommonGuideView.setCenterTipImage(R.mipmap.guide_im_fuction_tip_img,0,13);
        xCommonGuideView.setCurrentPage(3,2);
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
        xCommonGuideView.showNextView();
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For experience accounts the role bar reappears whenever scrolling stops. It is hidden
		// during a scroll only when the list is away from the top.
		boolean isVisionEmployee = isExperienceType() && isChooseRoleVisibile(scrollState);
		if(isVisionEmployee){
			if(chooseRoleLayout.getVisibility() != View.VISIBLE){
				chooseRoleLayout.setVisibility(View.VISIBLE);
			}
		}else{
			if(chooseRoleLayout.getVisibility() == View.VISIBLE && !isScrollTop){
				chooseRoleLayout.setVisibility(View.GONE);
			}
		}
	}

	private boolean isChooseRoleVisibile(int scrollState) {
		boolean isVisionEmployee = false;
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			isVisionEmployee = true;
			break;
		default:
			break;
		}
		return isVisionEmployee;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Tracks whether the first row is on screen. onScrollStateChanged keeps the role bar while
		// this is true.
		if(firstVisibleItem == 0) {
			isScrollTop = true;
		}else{
			isScrollTop = false;
		}
	}
}
