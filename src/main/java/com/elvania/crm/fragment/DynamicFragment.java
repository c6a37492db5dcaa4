/*
 * Shows a pull-to-refresh list of feed items ("dynamics") whose source is picked by the numeric
 * type code mDynamicType. refreshFragment reads the arguments, empties the list and loads either
 * the local cache through loadLocalData or the server through loadData. Both run as AsyncTasks on
 * the serial executor, so queued loads run one after another. Server pages are merged into the
 * shared mDatas and mUsers in the background, cached, then sorted and shown by showData.
 * Broadcasts and EventBus notification events trigger reloads and update the unread header and tab
 * badge. Call-recording items move through numeric play states: fetch the audio URL, download,
 * then play through the bound service's RecordPlayer.
 */
package com.elvania.crm.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.githang.viewpagerindicator.IconTabPageIndicator;
import com.githang.viewpagerindicator.IndicatorUpdateListener;
import com.sytalin.saas.icrm.R;
import com.netease.event.CustomNotificationChangeEvent;
import com.netease.helper.CustomNotificationDaoImpl;
import com.netease.helper.IMManager;
import com.netease.notification.CustomNotification;
import com.netease.notification.NotificationCountInfo;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.dynamic.DynamicCreateActivity;
import com.elvania.crm.activity.dynamic.UserDynamicActivity;
import com.elvania.crm.activity.im.DynamicNotificationActivity;
import com.elvania.crm.adapter.dynamic.DynamicAdapter;
import com.elvania.crm.commview.scrollable.CanScrollVerticallyDelegate;
import com.elvania.crm.commview.scrollable.OnFlingOverListener;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.call.CallRecordActionValue;
import com.elvania.crm.data.model.call.CallRecordDetail;
import com.elvania.crm.data.model.dynamic.DeleteSetting;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.listener.customer.IHomePageMenuListener;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.DynamicApiWrapper;
import com.elvania.crm.service.RecordPlayService;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.task.DownloadTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.NotificationUtils;
import com.elvania.crm.util.RecordPlayer;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.dynamic.DynamicUtil;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.media.MediaPlayerDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * Besides being the list's refresh and click handler, the fragment is the RecordPlayer listener,
 * so playback progress and errors for the list's recordings come back through onPlaying,
 * onPlayCompelete and onPlayError.
 */
public class DynamicFragment extends CommonFragment
		implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, IScrollList,
		RecordPlayer.PlayerListener, MediaPlayerDialog.OnDismissListener, CanScrollVerticallyDelegate, OnFlingOverListener {
	public static final String TAG = "DynamicFragment.tag";

	private Logger logger = LoggerFactory.getLogger(DynamicFragment.class);

	/**
	 * Created in onActivityCreated. It holds the delete-setting request started by
	 * loadDeleteSetting, and onDestroy unsubscribes it. loadDeleteSetting must not run before
	 * onActivityCreated, because it adds to this field.
	 */
	protected CompositeSubscription mCompositeSubscription;

	/**
	 * 动态类型，决定数据来源
	 */
	volatile int mDynamicType = 9;

	/**
	 * Synchronized because background AsyncTask steps clear and fill it while the main thread
	 * reads it. The same list object is handed to the adapter by showData. showData sorts it in
	 * place, newest first.
	 */
	List<Dynamic> mDatas = Collections.synchronizedList(new ArrayList<Dynamic>());
	/**
	 * Employees referenced by the shown items: the users of each server page plus every item's
	 * approvers. It is cleared on a pull-down refresh and only grows on load-more. It is passed to
	 * the adapter and to checkEmps.
	 */
	Set<Employee> mUsers = Collections.synchronizedSet(new HashSet<Employee>());

	private DynamicAdapter adapter;

	/**
	 * Filled asynchronously by DeleteSettingSubscriber. It stays null until the first response
	 * arrives, and keeps its last value when a later request fails.
	 */
	private DeleteSetting deleteSetting;

	private PrefercesService preferces;
	private PullToRefreshListView mList;
	private View headerView;
	private View commonTopBar;

	private View dynamicHeader;
	private TextView dynamicUnRead;
	private View addLayout;
	private View addEt;
	private View tipViewLayout;
	private UserDynamicActivity.ScrollHeaderView scrollHeaderView;
	private ImageView ivMenu;
	private TextView toast;

	/**
	 * The scope id whose meaning depends on the type: a topic for type 8, a user for type 17, a
	 * group for the record types. After refreshFragment it holds 0 when the arguments carry no
	 * "id", because Bundle.getLong defaults to 0.
	 */
	private Long id = null;

	private String name;
	private String relDynamic;
	/**
	 * When true in the arguments, refreshFragment goes to the server even on first entry.
	 */
	private boolean isRefresh = false;
	/**
	 * Controls a blocking progress dialog during loads. Either pull gesture sets it to false, so
	 * only the first programmatic load can show the dialog.
	 */
	private boolean isShowDialog;
	private boolean autoRefresh = true;

	private boolean isFocus;

	/**
	 * 各种动态入口进入动态的父类型（非必须）
	 */
	private int groupTypeId;

	private List<Object> modules = new ArrayList<Object>();

	/**
	 * Set when the unread header is tapped, to the number of stored "alter" alerts.
	 * onActivityResult reads it to decide between a server reload and a cache reload.
	 */
	private int atNewMsgCount = 0;

	/**
	 * The host activity when it implements IndicatorUpdateListener, otherwise null. Badge updates
	 * in updateAlertUnread are skipped while it is null. onDestroy clears it.
	 */
	private IndicatorUpdateListener indicatorUpdateListener;

	/**
	 * Optional holder that receives list scroll, header scroll and refresh-state callbacks. Every
	 * use checks it for null.
	 */
	private ScrollTabHolder mHolder;
	/**
	 * Pager position of this fragment. It is passed along with each scroll callback to mHolder.
	 */
	private int fragmentId;

	/**
	 * DAO for stored custom notifications. onClick uses it to count alerts and updateData uses it
	 * for the newest alert time.
	 */
	private CustomNotificationDaoImpl systemAlertDao;

	/**
	 * A tips view in the fragment layout, separate from the list's own empty view. showData and
	 * showEmptyView toggle it.
	 */
	private View emptyView;

	/**
	 * Supplied by the host. refreshFragment attaches it to the inner list only for type 17.
	 */
	private AbsListView.OnScrollListener listener;

	private RecordPlayService mPlayService;
	/**
	 * On connect, takes the service's RecordPlayer and registers this fragment as its listener, so
	 * play callbacks reach this class. onStart binds it and onStop unbinds it.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mPlayService = ((RecordPlayService.LocalBinder) service).getService();
			recordPlayer = mPlayService.getRecordPlayer();
			recordPlayer.setPlayerListener(DynamicFragment.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the service reference is dropped; recordPlayer keeps the player obtained on
			// connect.
			mPlayService = null;
		}
	};
	/**
	 * The one running recording download. operaVoiceFile refuses to start another until it reaches
	 * FINISHED, and downloadVoiceFile cancels any earlier one.
	 */
	private DownloadTask downloadTask;
	private RecordPlayer recordPlayer;
	private String staticsStyle;
	private String depIds;
	private String deptId;
	private String departCode;
	private MediaPlayerDialog mediaPlayerDialog;
	/**
	 * The pending audio-URL request. getVoiceFile cancels it before issuing a new one, so only the
	 * latest request can start a download.
	 */
	private RequestResult<CallRecordActionValue> voiceUrlRequestResult;

	/**
	 * Compared with 0 in setNotDateTip. While it is 0, the tip view is resized on every call.
	 */
	private int headHight = 0;

	/**
	 * Must be set before refreshFragment runs for type 17, because it is attached there.
	 */
	public void setScrollListener(AbsListView.OnScrollListener listener) {
		this.listener = listener;
	}

	public static DynamicFragment newInstance() {
		return new DynamicFragment();
	}

	/**
	 * Used only for type 17. refreshFragment adds it as a list header, so it must be supplied
	 * before that call.
	 */
	public void setHeaderView(View view) {
		this.headerView = view;
	}

	/**
	 * Read by setNotDateTip for type 17 to show or hide the no-data tip.
	 */
	public void setTipView(View view) {
		this.tipViewLayout = view;
	}

	/**
	 * Handed to the list in findView, so it must be set before the view is created.
	 */
	public void setScrollHeaderListener(UserDynamicActivity.ScrollHeaderView scrollHeaderListener) {
		this.scrollHeaderView = scrollHeaderListener;
	}

	public void hidenEmptyView() {
		if (null != emptyView)
			emptyView.setVisibility(View.GONE);
	}

	/**
	 * refreshFragment replaces this value whenever it receives a non-null bundle.
	 */
	public void setmDynamicType(int dynamicType) {
		this.mDynamicType = dynamicType;
	}

	public void setIsFocus(boolean isFocus) {
		this.isFocus = isFocus;
	}

	public DeleteSetting getDeleteSetting() {
		return deleteSetting;
	}

	public void setDeleteSetting(DeleteSetting deleteSetting) {
		this.deleteSetting = deleteSetting;
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.dynamic_main;
	}

	/**
	 * The order matters. The subscription container is created before loadDeleteSetting, which
	 * adds to it. The arguments are marked as a first entry before refreshFragment, and the spacer
	 * header for record types is added after the list has been set up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The guard avoids registering twice, for example when the activity is created again for
		// the same fragment instance.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mCompositeSubscription = new CompositeSubscription();
		loadDeleteSetting(new DeleteSettingSubscriber());
		try {
			preferces = MainApplication.getInstance().getPreferces();
			// getDao can throw SQLException. The catch swallows it, which also skips
			// refreshFragment and the record-type header for this pass.
			systemAlertDao = (CustomNotificationDaoImpl) DBHelper.getInstance().getDao(CustomNotification.class);
			if (getActivity() instanceof IndicatorUpdateListener) {
				indicatorUpdateListener = (IndicatorUpdateListener) getActivity();
			}
			Bundle bundle = getArguments();
			if (null != bundle) {
				// Writes into the arguments bundle itself. Because of this flag, refreshFragment
				// serves the first entry from the local cache instead of the server.
				bundle.putBoolean("isInit", true);
			}
			refreshFragment(bundle);
			if (DynamicUtil.isRecordType(mDynamicType)) {//跟进纪录需要下面属性
				setListHeader();
			}
		} catch (SQLException e) {
		}
		// Only requests the count. The answer arrives later as a COUNT
		// CustomNotificationChangeEvent, handled in onEventMainThread.
		IMManager.getBusinessNotificationCount(IMManager.getDynamicNotificationType());
	}

	/**
	 * Loads the delete setting through RxJava and delivers it to the given subscriber.
	 */
	public void loadDeleteSetting(Subscriber<DeleteSetting> subscriber) {
		if (mCompositeSubscription != null && mCompositeSubscription.isUnsubscribed()) {
			mCompositeSubscription.unsubscribe();
		}
		// The retry predicate receives the attempt number starting at 1. It allows a retry only
		// for SocketTimeoutException while that number is below 5, so at most five attempts are
		// made. Any other error goes straight to the subscriber's onError.
		Subscription subscription = DynamicApiWrapper.getInstance().loadOrSetDelete(null, null).retry(new Func2<Integer, Throwable, Boolean>() {
			@Override
			public Boolean call(Integer integer, Throwable throwable) {
				if (throwable instanceof SocketTimeoutException) {
					if (integer < 5)
						return true;
				}
				return false;
			}
		}).subscribe(subscriber);
		mCompositeSubscription.add(subscription);
	}

	/**
	 * Stores each emitted setting. Completion and errors are ignored, so a failure keeps the
	 * previous setting.
	 */
	class DeleteSettingSubscriber extends Subscriber<DeleteSetting> {

		@Override
		public void onCompleted() {

		}

		@Override
		public void onError(Throwable e) {
		}

		@Override
		public void onNext(DeleteSetting rs) {
			setDeleteSetting(rs);
		}
	}

	/**
	 * EventBus calls this on the main thread because of the method name. It only reacts when the
	 * event's type list matches the dynamic notification types.
	 */
	@SuppressWarnings("static-access")
	public void onEventMainThread(CustomNotificationChangeEvent notificationChange) {
		switch (notificationChange.getEvent()) {
			case COUNT:
				// Lists are compared with equals, which is order-sensitive, so the event's types
				// must match the list from getDynamicNotificationType element by element.
				if (notificationChange.getTypes().equals(IMManager.getDynamicNotificationType())) {
					updateAlertUnread(notificationChange.getCountList());
				}
				break;
			case RECIEVE:
				if (IMManager.isDynamicNotification(notificationChange.getnotificaton().getType())) {
					IMManager.getBusinessNotificationCount(IMManager.getDynamicNotificationType());
				}
				break;
			case DELETE:
				// A delete is counted as relevant when it covers the full dynamic type list or
				// exactly the single alter_dynamic type. Either case asks for a fresh count.
				List<String> dynamicTypes = new ArrayList<>();
				dynamicTypes.add(CustomNotification.Type.alter_dynamic.name());
				if (notificationChange.getTypes().equals(IMManager.getDynamicNotificationType())
						|| notificationChange.getTypes().equals(dynamicTypes)) {
					IMManager.getBusinessNotificationCount(IMManager.getDynamicNotificationType());
				}
				break;
		}
	}

	/**
	 * Dragging the indicator at tab index 1 marks every dynamic notification type as read.
	 */
	public void onEventMainThread(IconTabPageIndicator.DragEvent dragEvent) {
		if (dragEvent.getIndex() == 1) {
			IMManager.readNotification(IMManager.getDynamicNotificationType());
		}
	}

	/**
	 * The action strings the base class subscribes to for local broadcasts. Each must match the
	 * sender's string exactly to reach onBroadcastReceive.
	 */
	@Override
	protected List<String> getActionsLocal() {
		List<String> actions = new ArrayList<String>();
		actions.add("com.elvania.crm.BASE_DATA_UPDATE");
		actions.add("ccom.elvania.crm.DYNAMIC_DATA_REFRESH");
		actions.add("ccom.elvania.crm.DYNAMIC_ADD");
		actions.add("ccom.elvania.crm.COMMENT_DATA_REFRESH");
		actions.add("com.elvania.crm.UPLOAD_CONTACTS_ICON");
		return actions;
	}

	@Override
	protected void onBroadcastReceive(String action, Bundle data) {
		if ("com.elvania.crm.BASE_DATA_UPDATE".equals(action)) {
			loadLocalData();
		} else if ("ccom.elvania.crm.DYNAMIC_DATA_REFRESH".equals(action)) {
			if (data == null) {
				return;
			}
			// A missing type yields -1. In the branch below, -1 makes the refresh apply to a
			// fragment of any type.
			int type = data.getInt("mDynamicType", -1);
			// An item type id of "66", or a fragment of type 25 or 26, reloads from the server
			// without comparing types. Otherwise a matching type reloads from the cache, and type
			// 7 ignores the refresh entirely.
			if ("66".equals(data.getString("mItemTypeId"))
					|| mDynamicType == 25 || mDynamicType == 26) {
				loadData(true);
			} else if (type == -1 || mDynamicType == type) {
				if (mDynamicType == 7) {
					return;
				}
				loadLocalData();
			}
		} else if ("ccom.elvania.crm.DYNAMIC_ADD".equals(action)) {
			if (data == null) {
				return;
			}
			Dynamic d = (Dynamic) data.getSerializable("dynamic");
			// A missing type yields -100. The broadcast is then dropped unless the fragment's own
			// type is -100.
			int type = data.getInt("Send_Dynamic_Type", -100);
			if (type != mDynamicType) {
				return;
			}
			// Types other than the listed ones accept a new item only when its department name
			// equals the text in the top bar title.
			String groupName = getTopbarTitle().getText().toString();
			if (d != null && (mDynamicType == 9 || mDynamicType == 8 ||
					mDynamicType == 18 || mDynamicType == 19 || mDynamicType == 25
					|| mDynamicType == 27 || groupName.equals(d.getDepName()))) {
				if (adapter != null) {
					// Puts the new item at the head of the adapter without reloading or writing to
					// the cache.
					adapter.addFirstData(d);
				}
			}
		} else if ("ccom.elvania.crm.COMMENT_DATA_REFRESH".equals(action)) {
			loadLocalData();
		} else if ("com.elvania.crm.UPLOAD_CONTACTS_ICON".equals(action)) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Resets the fragment to the scope described by the bundle and starts the first load. A null
	 * bundle changes nothing. It needs findView to have run, because it touches mList, addLayout
	 * and the empty view.
	 */
	public void refreshFragment(Bundle b) {
		if (b == null) {
			return;
		}
		relDynamic = b.getString("relDynamic");
		// Without an "mDynamicType" key, getInt yields 0, which selects type 0 in
		// getLoadDataParams.
		mDynamicType = b.getInt("mDynamicType");
		id = b.getLong("id");
		name = b.getString("name");
		groupTypeId = b.getInt("mGroupTypeId", Common.ItemTypeEnum.Dynamic.getValue());
		isRefresh = b.getBoolean("isRefresh");
		isShowDialog = b.getBoolean("isShowDialog", false);
		isFocus = b.getBoolean("isFocus");
		// The owner id sent with the record types. It defaults to the signed-in user.
		employeeId = b.getLong("employeeId", DataUtils.getUserId());

		// Only type 24 reads its filter set; these values are sent as-is by getLoadDataParams.
		if (mDynamicType == 24) {
			staticsStyle = b.getString("staticsStyle");
			depIds = b.getString("depIds");
			deptId = b.getString("deptId");
			departCode = b.getString("departCode");

			itemTypeId = b.getString("itemTypeIds");
			createByIds = b.getString("createByIds");
			countModules = b.getString("modules");
			dateStatus = b.getString("dateStatus");
			startDate = b.getString("startDate");
			endDate = b.getString("endDate");
		}
		mDatas.clear();//重新加载动态前清空数据

		//初始化界面列表
		showData(mDatas, false);

		//设置各种类型列表样式
		if (this.mDynamicType == 17) {
			// Type 17 needs both the header view and the scroll listener supplied beforehand
			// through their setters.
			mList.getRefreshableView().addHeaderView(headerView);
			mList.getRefreshableView().setOnScrollListener(listener);
		} else if (DynamicUtil.isRecordType(mDynamicType)) {
			//跟进纪录，增加新增入口
			addLayout.setVisibility(View.VISIBLE);
			if (mDynamicType == 18) {
				ivMenu.setVisibility(View.VISIBLE);
			}
		}
		// Marks the alter_dynamic notifications read each time the fragment is reset.
		readNewDynamic();

		// The listed types get no default empty view. For the others it is installed once, guarded
		// by the null check, and tapping its error state retries a server refresh.
		if (mDynamicType != 17
				&& mDynamicType != 18
				&& mDynamicType != 19
				&& mDynamicType != 20
				&& mDynamicType != 25
				&& mDynamicType != 27) {
			if (mList != null && mList.getEmptyView() == null) {
				mList.setDefaultEmptyView();
				mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
					@Override
					public void onErrorViewClick(BaseEmptyView emptyView) {
						loadData(true);
					}
				});
			}
		}
		// Picks the first source. For example, type 9 entered from onActivityCreated has isInit
		// true and isRefresh false, so it reads the cache. A later call with a bundle lacking
		// isInit goes to the server, and types 13, 24, 25, 26 and 27 go to the server every time.
		if (mDynamicType == 13 || isRefresh || mDynamicType == 24
				|| mDynamicType == 25
				|| mDynamicType == 26 || mDynamicType == 27) {
			loadData(true);
		} else {//加载本地数据
			if (b.getBoolean("isInit")) {
				//首次进入，从本地加载动态
				loadLocalData();
			} else {
				loadData(true);
			}
		}
	}

	//更新未读标记
	private void readNewDynamic() {
		// Only alter_dynamic is marked read here; comment, like and reply alerts stay unread.
		ArrayList<String> dynamicTypes = new ArrayList<>();
		dynamicTypes.add(CustomNotification.Type.alter_dynamic.name());
		IMManager.readNotification(dynamicTypes);
	}

	public void setCommonTopBarVisible(int visibility) {
		// Requires findView to have run, because commonTopBar is set there.
		commonTopBar.setVisibility(visibility);
	}

	@SuppressWarnings("static-access")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// atNewMsgCount was counted when the unread header was tapped.
		// If alerts were pending then, the list reloads from the server, otherwise from the cache.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 10010:
					if (atNewMsgCount > 0) {
						//更新未读数时，更新未读标记
						loadData(true);
					} else {
						loadLocalData();
					}
					break;
				// This request code reloads from the cache whatever the alert count was. Results
				// other than RESULT_OK change nothing.
				case 10008:
					loadLocalData();
					break;
			}
		}
	}

	@Override
	protected void findView(View view) {
		super.findView(view);
		commonTopBar = view.findViewById(R.id.top_bar);
		mList = (PullToRefreshListView) view.findViewById(R.id.dynamic_list);
		// A cache color hint of 0 is transparent, so no solid color shows behind rows while
		// scrolling.
		mList.getRefreshableView().setCacheColorHint(0);
		// With pauseOnScroll false and pauseOnFling true, image loading pauses only during flings.
		mList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		mList.setScrollHeaderListener(scrollHeaderView);
		mList.setSelected(true);

		// Inflated without a parent and not attached here. updateAlertUnread adds it as a list
		// header or removes it as the alert count changes.
		dynamicHeader = View.inflate(getActivity(), R.layout.dynamic_header, null);
		dynamicUnRead = (TextView) dynamicHeader.findViewById(R.id.dynamic_unread);

		addLayout = view.findViewById(R.id.dynamic_add);
		ivMenu = (ImageView) view.findViewById(R.id.dynamic_menu);
		addEt = view.findViewById(R.id.et_search);
		toast = (TextView) view.findViewById(R.id.dynamic_toast);

		emptyView = view.findViewById(R.id.user_tips_view);
	}

	@Override
	protected void setListener() {
		super.setListener();
		mList.setOnRefreshListener(this);
		dynamicUnRead.setOnClickListener(this);
		// Logs an analytics event chosen by the parent item type (customer, contact, opportunity,
		// contract, or any other) and then opens the create screen.
		addEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Common.ItemTypeEnum.Customer.getValue() == groupTypeId) {
					MobclickAgent.onEvent(getActivity(), "s_I_also_say_something");
				} else if (Common.ItemTypeEnum.Contact.getValue() == groupTypeId) {
					MobclickAgent.onEvent(getActivity(), "w_I_want_to_say_something");
				} else if (Common.ItemTypeEnum.Opportunity.getValue() == groupTypeId) {
					MobclickAgent.onEvent(getActivity(), "ab_I_also_say_something");
				} else if (Common.ItemTypeEnum.Contract.getValue() == groupTypeId) {
					MobclickAgent.onEvent(getActivity(), "af_I_also_say_something...");
				} else {
					MobclickAgent.onEvent(getActivity(), "n_I_also_say_something");
				}
				toDynamicCreateActivity();
			}
		});
		ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu request is forwarded only when the host activity implements
				// IHomePageMenuListener; otherwise the tap does nothing.
				if (getActivity() instanceof IHomePageMenuListener) {
					((IHomePageMenuListener) getActivity()).onMenuShouldShow();
				}
			}
		});
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mHolder != null) {
					// The fragment position is sent with each scroll, so the holder can tell which
					// page scrolled.
					mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentPosition());
				}
			}
		});
		//记录顶部header的滚动
		mList.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
			@Override
			public void onHeaderScroll(boolean headerVisible, boolean headerTotallyVisible, int visibleY) {
				// Header movement is reported only while the header is completely visible.
				if (mHolder != null && headerTotallyVisible) {
					mHolder.onHeaderScroll(headerVisible, visibleY, getFragmentPosition());
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with unBindPlayerService in onStop, so the player is bound only while the
		// fragment is started.
		bindPlayerService();
	}

	/**
	 * Holds at most one cache load. loadLocalData cancels the previous task before starting a new
	 * one.
	 */
	private AsyncTask<Void, Void, Integer> localDataTask;

	/**
	 * Result codes returned by the cache task: SUCCESS when at least one item was read, FAILED
	 * when none were.
	 */
	private final int MSG_LOAD_LOACAL_DATA_SUCCESS = 1;
	private final int MSG_LOAD_LOACAL_DATA_FAILED = 3;

	@Override
	public void onDestroy() {
		// Cancels every background task and releases the player before the fragment goes away, so
		// no late callback touches the destroyed views.
		EventBus.getDefault().unregister(this);
		if (localDataTask != null) {
			localDataTask.cancel(true);
			localDataTask = null;
		}
		if (remoteDataTask != null) {
			remoteDataTask.cancel(true);
			remoteDataTask = null;
		}
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		if (recordPlayer != null) {
			recordPlayer.release();
			recordPlayer = null;
		}
		if (mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()) {
			mCompositeSubscription.unsubscribe();
		}

		indicatorUpdateListener = null;
		super.onDestroy();
	}

	/**
	 * Reads cached items for the current type, relDynamic and id into mDatas. An empty or failed
	 * read falls back to a server refresh. It runs on the serial executor, so it never overlaps a
	 * remote task started the same way.
	 */
	public void loadLocalData() {
		if (localDataTask != null) {
			localDataTask.cancel(true);
			localDataTask = null;
		}
		localDataTask = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mList.showLoading(null);
				if (isShowDialog) {
					Utils.showDialog(getActivity());
				}
			}

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					// mDatas is cleared on the background thread, so the adapter may briefly hold
					// an empty list until onPostExecute calls showData.
					mDatas.clear();
					List<Dynamic> list = DynamicUtil.getLocalDynamics(mDynamicType, relDynamic, id);
					if (list != null && list.size() > 0) {
						mDatas.addAll(list);
					}
				} catch (Exception e) {
					// Any cache error is logged and treated like an empty cache, which leads to
					// the server fallback below.
					logger.error("Exception:" + Utils.getStackTrace(e));
				}
				return mDatas.size() > 0 ? MSG_LOAD_LOACAL_DATA_SUCCESS : MSG_LOAD_LOACAL_DATA_FAILED;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				switch (result) {
					case MSG_LOAD_LOACAL_DATA_SUCCESS:
						mList.onRefreshComplete();
						if (DynamicUtil.isRecordType(mDynamicType) && mHolder != null) {
							mHolder.onRefreshComplete();
						}
						// Type 16 keeps whatever pull mode it already has; every other type allows
						// both pull directions after a cache load.
						if (mDynamicType != 16) {
							mList.setMode(PullToRefreshBase.Mode.BOTH);
						}
						showData(mDatas);
						Utils.dismissDialog();
						// Type 18 shows the cached items first and then refreshes them from the
						// server.
						if (18 == mDynamicType) {
							loadData(true);
						}
						break;
					case MSG_LOAD_LOACAL_DATA_FAILED:
						Utils.dismissDialog();
						loadData(true);
						break;
				}
			};

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// Clears the field only if it still points to this task, so a cancelled old task
				// cannot drop a newer one.
				if (localDataTask == this) {
					localDataTask = null;
				}
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	private AsyncTask<Void, Void, PageList<Dynamic>> remoteDataTask;

	/**
	 * Filter values for type 24, copied from the arguments in refreshFragment and sent unchanged
	 * by getLoadDataParams.
	 */
	private String itemTypeId;
	private String createByIds;
	private String countModules;
	private String dateStatus;
	private String startDate;
	private String endDate;

	/**
	 * Builds the request parameters for loadData. Load-more sends the index of the last item in
	 * mDatas, which is the oldest one because showData sorts newest first. A type with no case,
	 * such as 2 or 7, sends only that index, or nothing on refresh.
	 */
	private synchronized Map<String, String> getLoadDataParams(boolean isRefresh) {
		Map<String, String> params = new HashMap<String, String>();
		if (!isRefresh && mDatas.size() > 0) {
			// 上拉获取更多数据传递最后一条的index
			Dynamic lastDynamic = mDatas.get(mDatas.size() - 1);
			if (lastDynamic != null && lastDynamic.getIndex() != null) {
				params.put("lastIndex", lastDynamic.getIndex().toString());
			}
		}
		switch (mDynamicType) {
			case 0:
				params.put("type", "2");
				break;
			case 1:
				params.put("depId", "10000");
				break;
			case 3:
			case 5:
			case 9:
				params.put("type", "0");
				break;
			case 4:
			case 6:
			case 11:
				params.put("type", "1");
				break;
			case 8:
				if (id != null) {
					params.put("topicId", String.valueOf(id));
				}
				break;
			case 10:
				params.put("userId", String.valueOf(DataUtils.getUserId()));
				break;
			case 12:
				if (id != null) {
					params.put("userGroupId", String.valueOf(id));
				}
				break;
			case 13:
			case 16:
				params.put("ids", relDynamic);
				break;
			case 14:
				if (id != null) {
					params.put("depId", String.valueOf(id));
				}
				break;
			case 17:
				if (id != null) {
					params.put("userId", String.valueOf(id));
				}
				break;
			case 18:
			case 19:
			case 20:
			case 25:
			case 26:
			case 27:
				if (null != id) {
					params.put("id", String.valueOf(id));
				}
				// Sent for all six record types; it comes from the "employeeId" argument and
				// defaults to the signed-in user.
				params.put("CONSTANT_OWNERID", "" + employeeId);
				break;
			case 24:
				params.put("itemTypeIds", itemTypeId);
				params.put("createByIds", createByIds);
				params.put("modules", countModules);
				params.put("dateStatus", dateStatus);
				params.put("startDate", startDate);
				params.put("endDate", endDate);

				params.put("staticsStyle", staticsStyle);
				params.put("depIds", depIds);
				params.put("deptId", deptId);
				params.put("departCode", departCode);
				break;
		}
		return params;
	}

	/**
	 * Requests one page from the server for the current type and merges it into mDatas: replacing
	 * it when isRefresh is true, appending unseen items otherwise. Any running remote task is
	 * cancelled first.
	 */
	public void loadData(final boolean isRefresh) {
		isShowEmptyView = false;//下拉时隐藏emptyView
		autoRefresh = false;

		if (remoteDataTask != null) {
			remoteDataTask.cancel(true);
			remoteDataTask = null;
		}
		remoteDataTask = new AsyncTask<Void, Void, PageList<Dynamic>>() {
			RequestResult<PageList<Dynamic>> remoteDataRequestResult;
			private int mResultCode;
			private String mErrorMsg;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (isShowDialog) {
					Utils.showDialog(getActivity());
				}
				if (isRefresh && mHolder != null && DynamicUtil.isRecordType(mDynamicType)) {
					mHolder.onRefreshing();
				}
			}

			@Override
			protected PageList<Dynamic> doInBackground(Void... params) {
				if (remoteDataRequestResult != null) {
					remoteDataRequestResult = null;
				}
				// The request runs synchronously on the background thread. The endpoint is chosen
				// by DynamicUtil from the type, and the parameters come from getLoadDataParams.
				remoteDataRequestResult = HttpRequestProxy.getInstance().request(
						new TypeToken<com.elvania.crm.data.model.Result<PageList<Dynamic>>>() {
						}.getType(), DynamicUtil.getLoadDataAction(mDynamicType), getLoadDataParams(isRefresh),
						null, true);
				PageList<Dynamic> list = null;
				try {
					if (remoteDataRequestResult != null) {
						list = remoteDataRequestResult.getResultData();
						if (list != null) {
							if (isRefresh) {
								doRefreshResult(list);
							} else {
								doMoreResult(list);
							}
							// Runs after the merge, so organization data is checked against the
							// users of the merged result.
							checkEmps(mUsers);
						}
					}
					// Returns null when the request or its data is missing. An exception during
					// the merge also leaves whatever list was read, so onPostExecute can still
					// receive a page.
					return list;
				} catch (Exception e) {
					logger.error(Utils.getStackTrace(e));
				}
				return list;
			}

			@Override
			protected void onPostExecute(PageList<Dynamic> result) {
				super.onPostExecute(result);
				if (result != null) {
					mList.onRefreshComplete(true);
					if (isRefresh && mHolder != null && DynamicUtil.isRecordType(mDynamicType)) {
						mHolder.onRefreshComplete();
					}
					if (mDynamicType != 16) {
						if ((!isRefresh && result.getHasMore() == 1) || (isRefresh && result.getHasMore() == 1)) {
							// 上拉或下拉且后台返回hasmore=1时允许上拉
							mList.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							// Any hasMore value other than 1, including 0, limits the list to
							// pull-down, which ends paging.
							mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
					showData(mDatas);
				} else {
					mList.onRefreshComplete();
					if (isRefresh && mHolder != null && DynamicUtil.isRecordType(mDynamicType)) {
						mHolder.onRefreshComplete();
					}
					// A null result shows the list's error state. Its retry, when installed by
					// refreshFragment, calls loadData(true).
					mList.showError(null);
				}
				Utils.dismissDialog();
				// Updates the type-17 no-data tip after each server load, whether it succeeded or
				// not.
				setNotDateTip();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (remoteDataRequestResult != null) {
					remoteDataRequestResult = null;
				}
				if (remoteDataTask == this) {
					remoteDataTask = null;
				}
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	/**
	 * Replaces the list with a fresh first page while keeping items that failed to send. The cache
	 * for the same scope is wiped before saving, so afterwards it matches what is shown.
	 */
	private synchronized void doRefreshResult(PageList<Dynamic> result) {

		mUsers.clear();
		mUsers.addAll(result.getUsers());

		mDatas.clear();

		// Locally failed items are added first, so they are also saved again by saveData below.
		List<Dynamic> list = DynamicUtil.getFailedDynamics(mDynamicType, relDynamic, id);
		if (list != null && list.size() > 0) {
			mDatas.addAll(list);
		}
		// Picks the cache scope to wipe: the id for type 8, the user id for type 17, the group id
		// for record types, and otherwise the type code itself. saveData uses the same scopes.
		if (mDynamicType == 8) {
			DynamicUtil.deleteAllDynamicByType(id);
		} else if (mDynamicType == 17) {
			DynamicUtil.deleteAllDynamicByUserId(id);
		} else if (DynamicUtil.isRecordType(mDynamicType)) {
			DynamicUtil.deleteAllDynamicByGroupId(String.valueOf(id));
		} else {
			DynamicUtil.deleteAllDynamicByType(mDynamicType);
		}

		//取消通知并记录更新时间
		NotificationUtils.getInstance().cancleNotification(CustomNotification.Type.alter.value);
		// updateData compares the newest alert time with this timestamp to decide whether a
		// refresh is needed.
		preferces.setRefreshLastestTime(System.currentTimeMillis());

		List<Dynamic> temp = result.getItems();

		if (temp != null && temp.size() > 0) {
			mDatas.addAll(temp);

			for (Dynamic item : temp) {
				List<Employee> approvers = item.getApprovers();
				if (approvers != null && approvers.size() > 0) {
					mUsers.addAll(approvers);
				}
			}
		}
		readNewDynamic();
		saveData(mDatas);
	}

	/**
	 * Appends a load-more page without duplicates. For example, with ids 5, 4, 3 shown and a page
	 * of 3, 2, 1, only 2 and 1 are appended and cached. If nothing new arrives, a "no more data"
	 * toast is shown. Approvers are added even for duplicate items.
	 */
	private synchronized void doMoreResult(PageList<Dynamic> result) {
		mUsers.addAll(result.getUsers());

		List<String> ids = new ArrayList<String>();
		for (Dynamic dynamic : mDatas) {
			// Each shown item needs a non-null id here, because ids are compared as strings.
			ids.add(dynamic.getId().toString());
		}

		List<Dynamic> list = new ArrayList<Dynamic>();
		List<Dynamic> temp = result.getItems();

		if (temp != null && temp.size() > 0) {
			for (Dynamic item : temp) {
				List<Employee> approvers = item.getApprovers();
				if (approvers != null && approvers.size() > 0) {
					mUsers.addAll(approvers);
				}
				if (!ids.contains(item.getId().toString())) {
					list.add(item);
				}
			}
		}

		if (list.size() > 0) {
			mDatas.addAll(list);
			saveData(list);
		} else {
			Utils.showToast(R.string.common_no_more_data);
		}
	}

	/**
	 * Writes items to the local cache under the scope chosen by type. It iterates over a copy, so
	 * later changes to mDatas do not affect the loop. Type 8 unboxes id, so id must not be null
	 * for that type.
	 */
	private void saveData(List<Dynamic> list) {
		List<Dynamic> temp = new ArrayList<Dynamic>(list);
		synchronized (temp) {
			for (int i = 0; i < temp.size(); i++) {
				final Dynamic item = temp.get(i);
				if (mDynamicType == 8) {
					// save dynamic data after finished deleting all type corresponding dynamic data when refresh
					DynamicUtil.saveDynamicByType(item, id.longValue(), false, null);
				} else if (mDynamicType == 17) {
					// save dynamic data after finished deleting all type corresponding dynamic data when refresh
					DynamicUtil.saveDynamicByUserId(item, id, false, null);
				} else if (DynamicUtil.isRecordType(mDynamicType)) {
					//缓存检索界目录更多项数据
					DynamicUtil.saveDynamicByGroupId(item, String.valueOf(id), false, null, mDynamicType);
				} else {
					// save dynamic data after finished deleting all type corresponding dynamic data when refresh
					DynamicUtil.saveDynamicByType(item, mDynamicType, false, null);
				}
			}
		}
	}

	/**
	 * Reused buffer for checkEmps; it is cleared at the start of every call.
	 */
	List<Long> empIds = new ArrayList<Long>();

	/**
	 * Collects the non-null user ids of the given employees and asks DataUtils to check whether
	 * the organization data for them has changed. A null or empty set makes no call.
	 */
	private synchronized void checkEmps(Set<Employee> users) {
		empIds.clear();
		if (users != null && users.size() > 0) {
			for (Employee emp : users) {
				if (emp.getUserId() != null) {
					empIds.add(emp.getUserId());
				}
			}
			DataUtils.checkOrganizationHasUpdate(empIds.toArray(new Long[0]));
		}
	}

	/**
	 * Remembers whether the last showData call found the list empty; showEmptyView reapplies it.
	 * loadData resets it to false.
	 */
	private boolean isShowEmptyView = false;

	/**
	 * Shortcut that also shows the list's own empty state when appropriate.
	 */
	public void showData(List<Dynamic> items) {
		showData(items, true);
	}

	/**
	 * Sorts the given list in place by create date, newest first, toggles the tips view by
	 * emptiness, then creates the adapter on first use or feeds it the list.
	 */
	public void showData(List<Dynamic> items, boolean showEmpty) {
		try {//按创建时间倒序排序
			if (items != null) {
				Collections.sort(items, new Comparator<Dynamic>() {
					@Override
					public int compare(Dynamic lhs, Dynamic rhs) {
						return rhs.getCreateDate().compareTo(lhs.getCreateDate());
					}
				});
			}
		} catch (Exception e) {
		}
		if (items.isEmpty()) {
			isShowEmptyView = true;
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			isShowEmptyView = false;
		}
		// The adapter is built only once. Only type 17 passes id into the constructor, although
		// setId then sets id for every type.
		if (adapter == null) {
			if (mDynamicType == 17) {
				adapter = new DynamicAdapter(this, items, id, mDynamicType, groupTypeId);
			} else {
				adapter = new DynamicAdapter(this, items, null, mDynamicType, groupTypeId);
			}
			adapter.setId(id);
			adapter.setPullToRefreshListView(mList);
			adapter.setmUsers(mUsers);
			mList.setAdapter(adapter);
		} else {
			adapter.setItems(items);
			adapter.setmUsers(mUsers);
			adapter.notifyDataSetChanged();
		}
		// Record types never show the list's built-in empty state.
		if (showEmpty && !DynamicUtil.isRecordType(mDynamicType)) {
			mList.showEmpty(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dynamic_unread:
				// Counts the signed-in user's stored "alter" alerts before opening the
				// notification list. onActivityResult with 10010 uses this count.
				atNewMsgCount = 0;
				List<CustomNotification> notificationLst = systemAlertDao.getAlertsByModule(DataUtils.getUserId(), CustomNotification.Type.alter);
				if (notificationLst != null) {
					atNewMsgCount = notificationLst.size();
				}

				Intent intent = new Intent(getActivity(), DynamicNotificationActivity.class);
				intent.putExtra("module", IMManager.getDynamicNotificationType());
				intent.putExtra("topBarName", R.string.dynamic_new_msg);
				startActivityForResult(intent, 10010);
				break;
			/*语音播放*/
			case R.id.dynamic_call_voice:
				mediaPlayerDialog = MediaPlayerDialog.newInstance();
				mediaPlayerDialog.setPlayerListener(this);
				mediaPlayerDialog.setDismissListener(this);
				mediaPlayerDialog.setCallRecordActionValue((CallRecordActionValue) v.getTag(R.id.dynamic_call_voice));

				operaVoiceFile(v);
				break;
		}
	}

	/**
	 * Opens the create screen already set to this fragment's parent type, group, type code and
	 * focus flag.
	 */
	public void toDynamicCreateActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), DynamicCreateActivity.class);
		intent.putExtra("groupTypeId", groupTypeId);
		intent.putExtra("groupId", String.valueOf(id));
		intent.putExtra("groupName", name);
		intent.putExtra("mDynamicType", mDynamicType);
		intent.putExtra("id", id);
		intent.putExtra("topBarTitle", "写动态");
		intent.putExtra("isTypeLayoutVisible", true);
		intent.putExtra("isBtnFaceVisible", true);
		intent.putExtra("isBtnAtVisible", true);
		intent.putExtra("isEmpty1Visible", true);
		intent.putExtra("isFromDynamic", true);
		intent.putExtra("isBtnAddVisible", true);
		intent.putExtra("isBtnFirstvisitVisible", true);
		intent.putExtra("isFocus", isFocus);
		startActivity(intent);
	}

	/**
	 * Sums the counts for alter, alter_comment, alter_like and alter_reply into the unread header.
	 * alter_dynamic is kept apart and drives a short in-list toast instead. Each message type must
	 * be a name of CustomNotification.Type, since Enum.valueOf throws for any other string.
	 */
	public void updateAlertUnread(List<NotificationCountInfo> countLst) {
		int count = 0;
		int dynamicCount = 0;
		for (NotificationCountInfo countInfo : countLst) {
			switch (CustomNotification.Type.valueOf(countInfo.getMessageType())) {
				case alter:
				case alter_comment:
				case alter_like:
				case alter_reply:
					count += countInfo.getCount();
					break;
				case alter_dynamic:
					// Assignment, not addition, so only the last alter_dynamic entry in the list
					// counts.
					dynamicCount = countInfo.getCount();
					break;
				default:
					break;
			}
		}
		if (count > 0) {
			// findViewById checks whether the header is already attached, so it is added only
			// once. The record types listed below never get it.
			if (mList.findViewById(R.id.dynamic_unread) == null) {
				if (mDynamicType != 18
						&& mDynamicType != 19
						&& mDynamicType != 20
						&& mDynamicType != 25
						&& mDynamicType != 26
						&& mDynamicType != 27) {
					mList.getRefreshableView().addHeaderView(dynamicHeader);
				}
			}
			String text = String.format(getActivity().getResources().getString(R.string.im_system_alert_dynamic),
					count);
			dynamicUnRead.setText(text);
		} else {
			if (mList.findViewById(R.id.dynamic_unread) != null) {
				mList.getRefreshableView().removeHeaderView(dynamicHeader);
			}
			if (dynamicCount > 0) {
				// For example, alert counts of 0 with an alter_dynamic count of 4 send
				// Integer.MIN_VALUE to setUnReadCount instead of a number. Counts of alter 2 and
				// like 1 send 3 and show 3 in the header, and the dynamic count is ignored.
				count = Integer.MIN_VALUE;
				// The toast appears only for type 9 while the main pager's tab index 1 is
				// selected. It hides itself after 5000 ms.
				if (mDynamicType == 9 && MainPagerIndicatorActivity.getmSelectedTabIndex() == 1) {
					toast.setVisibility(View.VISIBLE);
					toast.setText(String.format(
							getActivity().getResources().getString(R.string.im_new_dynamic),
							dynamicCount));
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							toast.setVisibility(View.GONE);
						}
					}, 5*1000);
				}
			} else {
				count = 0;
			}
		}
		// The badge is updated only when the host activity implements IndicatorUpdateListener.
		if (indicatorUpdateListener != null) {
			setUnReadCount(count);
			indicatorUpdateListener.notifyUpdate();
		}
	}

	/**
	 * For type 9 only, refreshes from the server when the newest stored alert of any of the five
	 * types is later than the last refresh time saved by doRefreshResult. For example, an alert
	 * stored at time 2000 after a refresh saved at 1500 triggers a reload.
	 */
	public void updateData() {
		if (mDynamicType == 9) {
			CustomNotification.Type[] types = {CustomNotification.Type.alter,
					CustomNotification.Type.alter_like,
					CustomNotification.Type.alter_reply,
					CustomNotification.Type.alter_dynamic,
					CustomNotification.Type.alter_comment};
			long lastestTime = systemAlertDao.getLastestTime(DataUtils.getUserId(), types);
			if (lastestTime > preferces.getRefreshLastestTime()) {
				loadData(true);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down also reloads the delete setting and turns off the blocking dialog for later
		// loads.
		loadDeleteSetting(new DeleteSettingSubscriber());
		isShowDialog = false;
		loadData(true);
		if (DynamicUtil.isRecordType(mDynamicType)) {
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isShowDialog = false;
		// false makes getLoadDataParams send the last item's index, so the server returns the next
		// page.
		loadData(false);

	}

	@Override
	public void onStop() {
		// Resets every recording that is not in state 0 to state 2 with progress 0, because
		// playback stops when the service is unbound below. State 2 is the state operaVoiceFile
		// treats as ready to play. Items without a stream or call record throw and are skipped by
		// the catch.
		if (null != mDatas) {
			boolean needRefresh = false;
			for (int i = 0; i < mDatas.size(); i++) {
				try {
					CallRecordActionValue callRecordActionValue = mDatas.get(i).getStream().getCallRecordActionValue();
					if (callRecordActionValue.getStatusPlay() != 0) {
						callRecordActionValue.setStatusPlay(2);
						callRecordActionValue.setProgress(0);
						needRefresh = true;
					}
				} catch (Exception e) {

				}
			}
			if (null != adapter && needRefresh) {
				adapter.notifyDataSetChanged();
			}
		}

		unBindPlayerService();
		super.onStop();
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		if (scrollHeight == 0) {
			// The 10 ms delay lets the list finish its current layout before jumping to the first
			// row.
			mList.postDelayed(new Runnable() {
				@Override
				public void run() {
					mList.getRefreshableView().setSelection(0);
				}
			}, 10);
		}
	}

	@Override
	public void setFragmentPosition(int position) {
		this.fragmentId = position;
	}

	@Override
	public int getFragmentPosition() {
		return fragmentId;
	}

	@Override
	public void setScrollTabHolder(ScrollTabHolder holder) {
		this.mHolder = holder;
	}

	/**
	 * Adds a blank header as tall as the holder's header plus a margin, so the first row starts
	 * below it. It does nothing without a holder, so setScrollTabHolder must come before
	 * onActivityCreated.
	 */
	@Override
	public void setListHeader() {
		if (mHolder != null) {
			View view = new LinearLayout(getActivity());
			view.setLayoutParams(new AbsListView.LayoutParams(-1, (int) (mHolder.getHeaderHeight()
					+ getResources().getDimension(R.dimen.space_right_left_size))));
			mList.getRefreshableView().addHeaderView(view);
		}
	}

	@Override
	public int getFirstVisiblePosition() {
		return mList.getRefreshableView().getFirstVisiblePosition();
	}

	/**
	 * 绑定服务
	 */
	private void bindPlayerService() {
		// Binding through the application context with BIND_AUTO_CREATE creates the service if
		// needed and keeps the binding off the activity.
		Intent intent = new Intent(getActivity(), RecordPlayService.class);
		MainApplication.getInstance().getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 解绑定服务
	 */
	private void unBindPlayerService() {
		if (null != connection) {
			MainApplication.getInstance().getContext().unbindService(connection);
		}
	}


	/**
	 * Sends the dismissed dialog's recording back through operaVoiceFile, so a recording still in
	 * state 3 is paused and one in state 4 resumes.
	 */
	@Override
	public void onDismiss(DialogInterface arg0, CallRecordActionValue obj, CallRecordDetail item, int position) {

		if (null != obj) {
			operaVoiceFile(obj, position);
		}

	}

	@Override
	public boolean canScrollVertically(int direction) {
		return false;
	}

	@Override
	public void onFlingOver(int y, long duration) {
	}

	/**
	 * @param voiceView
	 */
	private void operaVoiceFile(View voiceView) {
		// The plain tag must be an Integer; it is unboxed directly into the position.
		int position = (Integer) voiceView.getTag();
		if (position < 0 || position > mDatas.size()) {
			return;
		}

		CallRecordActionValue callRecordActionValue = (CallRecordActionValue) voiceView.getTag(R.id.dynamic_call_voice);
		operaVoiceFile(callRecordActionValue, position);
	}

	/**
	 * @param callRecordActionValue 语音文件信息
	 * @param position              item位置索引
	 */
	private void operaVoiceFile(CallRecordActionValue callRecordActionValue, int position) {
		if (null == callRecordActionValue) {
			logger.error("operaVoiceFile() -> input param callRecordActionValue is null");
			return;
		}

		if (position < 0 || position > mDatas.size()) {
			logger.error("operaVoiceFile() -> input param positon can not be " + position);
			return;
		}

		if (null != callRecordActionValue) {
			switch (callRecordActionValue.getStatusPlay()) {
				case 0:
					// 防止连续点击下载多个文件
					if (null == downloadTask || downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
						getVoiceFile(callRecordActionValue, true, position);
					} else {
						Utils.showToast(R.string.call_detail_voice_download);
					}
					break;
				case 2:
					// Playing needs both the dialog and the player from the bound service. Before
					// starting, the previously playing row is reset to state 2 with progress 0; a
					// player position of -1 means nothing was played yet.
					if (null != mediaPlayerDialog && null != recordPlayer) {
						int lastPostion = recordPlayer.getPosition();
						if (lastPostion != -1 && lastPostion < mDatas.size()) {
							try {
								CallRecordActionValue callRecordActionValueLast = mDatas.get(lastPostion).getStream().getCallRecordActionValue(); // 获取上一次播放的文件信息
								if (null != callRecordActionValueLast) {
									callRecordActionValueLast.setStatusPlay(2);
									callRecordActionValueLast.setProgress(0);
									adapter.notifyDataSetChanged();
								}
							} catch (Exception e) {

							}
						}
						recordPlayer.setPosition(position);
						// The play length is the record's end time minus its start time, cast to
						// int.
						recordPlayer.startPlay(callRecordActionValue.getFilePath(), (int) (callRecordActionValue.getEndTime() - callRecordActionValue.getStartTime()));
						mediaPlayerDialog.setRecordPlayer(recordPlayer);
						mediaPlayerDialog.setCurrentSecond(recordPlayer.getCurrentPosition());
						mediaPlayerDialog.show(getActivity().getFragmentManager(), "Dialog_voice_play_progress");
					}
					break;
				case 3:
					// State 3 becomes 4 (paused); the adapter redraws the row even when no player
					// is available.
					callRecordActionValue.setStatusPlay(4);
					if (null != recordPlayer) {
						recordPlayer.pause();
					}
					adapter.notifyDataSetChanged();
					break;
				case 4:
					// State 4 goes back to 3 and playback resumes from the player's current
					// position.
					callRecordActionValue.setStatusPlay(3);
					if (null != mediaPlayerDialog && null != recordPlayer) {
						recordPlayer.play();
						mediaPlayerDialog.setRecordPlayer(recordPlayer);
						mediaPlayerDialog.setCurrentSecond(recordPlayer.getCurrentPosition());
						mediaPlayerDialog.show(getActivity().getFragmentManager(), "Dialog_voice_play_progress");
					}
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}

	/*
	 * 获取录音文件
	 */
	private void getVoiceFile(final CallRecordActionValue callRecordActionValue, boolean isAtt, final int position) {
		if (null == callRecordActionValue) {
			logger.error("getVoiceFile() -> input param callRecordActionValue is null");
			return;
		}
		if (position < 0 || position > mDatas.size()) {
			logger.error("getVoiceFile() -> input param positon can not be " + position);
			return;
		}

		if (null != voiceUrlRequestResult) { // 防止同时请求音频文件
			voiceUrlRequestResult.cancle();
			voiceUrlRequestResult = null;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("detailId", String.valueOf(callRecordActionValue.getDetailId()));
		params.put("isAtt", String.valueOf(isAtt ? 1 : 0));

		voiceUrlRequestResult = HttpRequestProxy.getInstance().request(CallRecordActionValue.class,
				R.string.action_call_get_audio_url, params, new SubRequestCallback<CallRecordActionValue>() {
					@Override
					public void success(CallRecordActionValue v) {
						// An empty or missing URL is treated as a failure and nothing is
						// downloaded.
						if (v != null && StringUtils.hasLength(v.getAudioUrl())) {
							callRecordActionValue.setAudioUrl(v.getAudioUrl());
							downloadVoiceFile(callRecordActionValue, position);
						} else {
							Utils.showToast(R.string.call_detail_get_autio_url_error);
						}
					}

					@Override
					public void responseError(int code, String msg) {
						if (204 == code) {
							Utils.showToast(R.string.call_detail_get_autio_url_no);
						} else {
							Utils.showToast(R.string.call_detail_get_autio_url_error);
						}
					}

					@Override
					public void serverFailure(RetrofitError error) {
						Utils.showToast(R.string.call_detail_get_autio_url_error);
					}
				}, true);
	}

	/*
	 * 下载音频文件
	 */
	private void downloadVoiceFile(final CallRecordActionValue callRecordActionValue, final int position) {

		if (null == callRecordActionValue) {
			logger.error("downloadVoiceFile() -> input param callRecordActionValue is null");
			return;
		}
		if (position < 0 || position > mDatas.size()) {
			logger.error("downloadVoiceFile() -> input param positon can not be " + position);
			return;
		}

		final Intent intent = new Intent();
		intent.putExtra("attachment", FileUtils.toMailAttachmentFromCallRecord(callRecordActionValue));
		intent.putExtra("action", R.string.action_call_get_audio_url);
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		downloadTask = new DownloadTask(intent, getActivity()) {

			@Override
			protected void onPreExecute() {
				callRecordActionValue.setStatusPlay(1);
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				if (values[1] > 0) {
					// Computed in long so large files cannot overflow. For example, 30,000,000 of
					// 60,000,000 bytes gives 50, whereas 100 × 30,000,000 would exceed the int
					// range.
					int progress = (int) (100L * values[0] / values[1]);
					// Only a higher percentage redraws, which limits adapter refreshes to at most
					// one per percent.
					if (progress > callRecordActionValue.getProgress()) {
						callRecordActionValue.setProgress(progress);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == 0) {
					callRecordActionValue.setStatusPlay(2);

					String fullPath = getFullPath();
					if (StringUtils.hasLength(fullPath)) {
						callRecordActionValue.setFilePath(fullPath);
					}
					adapter.notifyDataSetChanged();
				} else if (3 == result) {
					// Without a dialog or player the file is ready but playback is not started,
					// and the state is left unchanged.
					if (null == mediaPlayerDialog || null == recordPlayer) {
						return;
					}

					int lastPostion = recordPlayer.getPosition();
					if (lastPostion != -1 && lastPostion < mDatas.size()) {
						try {
							CallRecordActionValue callRecordActionValueLast = mDatas.get(lastPostion)
									.getStream().getCallRecordActionValue(); // 获取上一次播放的文件信息
							if (null != callRecordActionValueLast) {
								callRecordActionValueLast.setStatusPlay(2);
								callRecordActionValueLast.setProgress(0);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {

						}
					}

					recordPlayer.setPosition(position);
					callRecordActionValue.setFilePath(getFullPath());
					recordPlayer.startPlay(callRecordActionValue.getFilePath(), (int) (callRecordActionValue.getEndTime() - callRecordActionValue.getStartTime()));
					mediaPlayerDialog.setRecordPlayer(recordPlayer);
					mediaPlayerDialog.setCurrentSecond(recordPlayer.getCurrentPosition());
					mediaPlayerDialog.show(getActivity().getFragmentManager(), "Dialog_voice_play_progress");

				} else {
					super.onPostExecute(result);
					callRecordActionValue.setStatusPlay(0);
					adapter.notifyDataSetChanged();
				}
			}
		};
		downloadTask.execute();
	}

	/**
	 * Setting state 2 lets the next tap replay the finished recording.
	 */
	@Override
	public void onPlayCompelete(int position, String filePath) {

		if (position < 0 || position > mDatas.size()) {
			return;
		}

		try {
			CallRecordActionValue callRecordActionValue = mDatas.get(position).getStream().getCallRecordActionValue();
			if (null != callRecordActionValue) {
				callRecordActionValue.setStatusPlay(2);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onPlaying(int position, int totalDuration, int currentDuration, String filePath) {

		if (position < 0 || position > mDatas.size()) {
			return;
		}

		try {
			CallRecordActionValue callRecordActionValue = mDatas.get(position).getStream().getCallRecordActionValue();
			if (null != callRecordActionValue) {
				callRecordActionValue.setStatusPlay(3);
				// For example, 30000 ms played of 120000 gives 25. A totalDuration of 0 throws
				// ArithmeticException, which the catch swallows, leaving the state unchanged.
				callRecordActionValue.setProgress(100 * currentDuration / totalDuration);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Shows a playback error toast and returns the recording to state 2, so it can be tried again
	 * without downloading.
	 */
	@Override
	public void onPlayError(int position, String message) {
		if (position < 0 || position > mDatas.size()) {
			return;
		}

		try {
			Utils.showToast(R.string.call_detail_voice_paly);
			CallRecordActionValue callRecordActionValue = mDatas.get(position).getStream().getCallRecordActionValue();
			if (null != callRecordActionValue) {
				callRecordActionValue.setStatusPlay(2);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 显示或隐藏提示条
	 */
	private void setNotDateTip() {
		if (mDynamicType == 17 && adapter != null) {
			if (headHight == 0) {
				//提示条高度为屏幕高度的2/5
				int num = DisplayUtil.getWindowHight();
				int tipLayoutHight = num * 2 / 5;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tipLayoutHight);
				tipViewLayout.setLayoutParams(params);
			}
			List<Dynamic> datas = adapter.getItems();
			if (datas == null || (datas != null && datas.size() == 0 && tipViewLayout != null)) {
				tipViewLayout.setVisibility(View.VISIBLE);
			} else {
				if (tipViewLayout != null) {
					tipViewLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 显示emptyView
	 */
	public void showEmptyView() {
		if (isShowEmptyView) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	public ListEmptyListener listEmptyListener;

	/**
	 * 监听动态列表是否为空
	 */
	public interface ListEmptyListener {
		void onCallback(Boolean isListEmpty);
	}

	/**
	 * 设置监听是否为空
	 *
	 * @param listEmptyListener
	 */
	public void setListEmptyListener(ListEmptyListener listEmptyListener) {
		this.listEmptyListener = listEmptyListener;
	}

}
