/*
 * Shows a list of discussion topics under four tabs, with the tab chosen by mType from 0 to 3.
 * Each tab is backed by a local database cache and a paged server request. Opening the screen or
 * switching tabs first reads cached topics on a worker thread and posts them to mHandler; an empty
 * cache falls through to a server refresh in loadData. A successful response replaces or extends
 * mDatas, rewrites that tab's cache rows and refreshes the shared adapter. Tapping a row's focus
 * control toggles the follow state on the server and in the cache, and tapping the row itself
 * opens the topic's feed.
 */
package com.elvania.crm.activity.dynamic;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.dynamic.Topic;
import com.elvania.crm.data.model.dynamic.TopicType;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.dynamic.TopicDaoImpl;
import com.elvania.crm.storage.dao.dynamic.TopicTypeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BaseEmptyView.EmptyViewListener;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase.Mode;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit.RetrofitError;

public class DynamicTopicActivity extends CommonActivity implements OnClickListener, OnRefreshListener2<ListView>,
		OnItemClickListener {

	private PullToRefreshListView mList;
	/**
	 * The list shown by the adapter. MyAdapter holds this same instance, so clearing or appending
	 * here changes the rows once notifyDataSetChanged runs.
	 */
	private List<Topic> mDatas = new ArrayList<Topic>();
	private MyAdapter adapter;
	private int currentPage;
	/**
	 * Handle for the list request in flight. loadData cancels it before sending a new one, so at
	 * most one list request runs at a time, and onStop cancels it too.
	 */
	private RequestResult<PageList<Topic>> topicsRequestResult;
	/**
	 * Null when no list request is pending; otherwise it holds the isRefresh flag of the request
	 * in flight, so onRestart can send it again. Every callback of that request sets it back to
	 * null.
	 */
	private Boolean pendingIsRefresh;// 未完成请求的类型
	private View tabLayout;
	private View hotTopicBg;
	private View newTopicBg;
	private View attentionTopicBg;
	private View myTopicBg;
	private TextView hotTopic;
	private TextView newTopic;
	private TextView attentionTopic;
	private TextView myTopic;
	/**
	 * The selected tab, 0 to 3, matching the tab cases in onClick. It picks the server action, the
	 * type field and the cache rows used for loading.
	 */
	private int mType = 0;
	/**
	 * color1 colors the selected tab's text and color2 colors the other tabs.
	 */
	private ColorStateList color1 = ColorStateList.valueOf(0xFF5C5D79);
	private ColorStateList color2 = ColorStateList.valueOf(0xFF999999);
	private RequestResult<String> changeFocusRequestResult;

	/**
	 * Cache access: TopicType rows link a topic id to a tab type, and Topic rows hold the topics
	 * themselves.
	 */
	private TopicTypeDaoImpl topicTypeDao;
	private TopicDaoImpl topicDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.dynamic_topics);

		DBHelper instance = DBHelper.getInstance();
		try {
			topicTypeDao = (TopicTypeDaoImpl) instance.getDao(TopicType.class);
			topicDao = (TopicDaoImpl) instance.getDao(Topic.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Shows the cached list for the starting tab first; the server is asked only when the
		// cache yields nothing.
		loadLocalData(true);
	}

	/**
	 * 加载本地数据
	 * 
	 * @param showLoading
	 *            是否提示
	 */
	public void loadLocalData(boolean showLoading) {
		if (showLoading) {
			mList.showLoading(null);
		}
		// The tab is captured here and sent back in arg1, so mHandler can drop the result if the
		// user switched tabs while the thread ran.
		final int loadType = mType;
		new Thread() {
			public void run() {
				List<Topic> allTopic = new ArrayList<Topic>();
				try {
					// The cache is read in two steps: this tab's link rows give topic ids in
					// stored order, then each id is looked up as a Topic. Ids with no Topic row
					// are skipped.
					List<TopicType> topicTypes = topicTypeDao.getByType(loadType);
					if (topicTypes != null && topicTypes.size() > 0) {
						for (TopicType type : topicTypes) {
							Topic topic = topicDao.getById(type.getTopicId());
							if (topic != null) {
								allTopic.add(topic);
							}
						}
					}
				} catch (Exception e) {
					// the outcome is reported below from whatever was loaded
				} finally {
					// Reporting sits in finally so a message is posted even when a DAO call
					// throws. A partial list still counts as success if it holds at least one
					// topic.
					Message message;
					if (allTopic.size() > 0) {
						message = mHandler.obtainMessage(MSG_LOAD_LOACAL_DATA_SUCCESS);
					} else {
						message = mHandler.obtainMessage(MSG_LOAD_LOACAL_DATA_FAILED);
					}
					message.obj = allTopic;
					message.arg1 = loadType;
					message.sendToTarget();
				}
			}
		}.start();
	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void findView() {
		super.findView();

		mList = (PullToRefreshListView) findViewById(R.id.dynamic_topic_list);
		mList.setDefaultEmptyView();
		// Draws a 1 dp light grey divider between rows. A cache color hint of 0 stops the list
		// from painting a solid background while it scrolls.
		mList.getRefreshableView().setDivider(new ColorDrawable(0xFFEEEEEE));
		int dividerHeigh = DisplayUtil.dip2px(1.0F);
		mList.getRefreshableView().setDividerHeight(dividerHeigh);
		mList.getRefreshableView().setCacheColorHint(0);

		findViewById(R.id.dynamic_topic_add_ll).setVisibility(View.GONE);

		tabLayout = findViewById(R.id.dynamic_topic_tab);
		hotTopic = (TextView) findViewById(R.id.dynamic_hot_topic);
		newTopic = (TextView) findViewById(R.id.dynamic_new_topic);
		attentionTopic = (TextView) findViewById(R.id.dynamic_attention_topic);
		myTopic = (TextView) findViewById(R.id.dynamic_my_topic);

		hotTopicBg = findViewById(R.id.dynamic_hot_topic_bg);
		newTopicBg = findViewById(R.id.dynamic_new_topic_bg);
		attentionTopicBg = findViewById(R.id.dynamic_attention_topic_bg);
		myTopicBg = findViewById(R.id.dynamic_my_topic_bg);

		tabLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		super.setListener();

		mList.setOnRefreshListener(this);
		mList.setOnItemClickListener(this);
		// Tapping the error view retries with a fresh first page and shows the loading view.
		mList.getEmptyView().setEmptyViewListener(new EmptyViewListener() {

			@Override
			public void onErrorViewClick(BaseEmptyView emptyView) {
				loadData(true, true);
			}
		});
		hotTopic.setOnClickListener(this);
		newTopic.setOnClickListener(this);
		attentionTopic.setOnClickListener(this);
		myTopic.setOnClickListener(this);
	}

	/**
	 * Builds the request fields for loadData. Tabs 0 and 1 share one server action and differ only
	 * by type: tab 0 sends type 1 and tab 1 sends type 0. Tabs 2 and 3 send no type. A load-more
	 * request also sends the lastUpdate of the last topic in mDatas.
	 */
	private Map<String, String> getLoadDataParamsField(boolean isRefresh) {
		Map<String, String> params = new HashMap<String, String>();
		switch (mType) {
		case 0:
			params.put("type", "1");
			break;
		case 1:
			params.put("type", "0");
			break;
		}
		if (!isRefresh) {
			if (mDatas != null && mDatas.size() > 0) {
				params.put("lastUpdate", mDatas.get(mDatas.size() - 1).getLastUpdate());
			}
		}
		// A refresh resets currentPage to 0, and a load-more increments it.
		if (!isRefresh) {
			currentPage++;
			params.put("pageNo", String.valueOf(1));
		} else {
			currentPage = 0;
		}
		return params;
	}

	private List<NameValuePair> getLoadDataParams(boolean isRefresh) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		switch (mType) {
		case 0:
			params.add(new BasicNameValuePair("type", "1"));
			break;
		case 1:
			params.add(new BasicNameValuePair("type", "0"));
			break;
		}
		if (!isRefresh) {
			if (mDatas != null && mDatas.size() > 0) {
				params.add(new BasicNameValuePair("lastUpdate", mDatas.get(mDatas.size() - 1).getLastUpdate()));
			}
		}
		return params;
	}

	private void loadData(final boolean isRefresh, boolean showLoadingView) {
		if (topicsRequestResult != null) {
			topicsRequestResult.cancle();
			topicsRequestResult = null;
		}

		if (showLoadingView) {
			mList.showLoading(null);
		}
		// Recorded before sending, so a stop that comes before the response can be replayed on
		// restart.
		pendingIsRefresh = isRefresh;
		Map<String, String> params = getLoadDataParamsField(isRefresh);
		// The tab at send time. success compares it to mType and ignores any response for a tab
		// the user has since left.
		final int requestType = mType;
		// Each tab from 0 to 3 sets its own action. Tabs 0 and 1 use the same action and are told
		// apart by the type field.
		int action = R.string.action_feed_findMyTopics;
		switch (mType) {
		case 0:
			action = R.string.action_feed_findAllTopics;
			break;
		case 1:
			action = R.string.action_feed_findAllTopics;
			break;
		case 2:
			action = R.string.action_feed_findMyAttenTopic;
			break;
		case 3:
			action = R.string.action_feed_findMyTopics;
			break;
		}

		topicsRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<PageList<Topic>>>() {
		}.getType(), action, params, new SubRequestCallback<PageList<Topic>>() {

			@Override
			public void success(PageList<Topic> topics) {
				pendingIsRefresh = null;
				if (requestType != mType) {
					return;
				}
				try {

					List<Topic> newTopics = new ArrayList<Topic>();
					if (topics != null && topics.getItems() != null) {
						newTopics.addAll(topics.getItems());
					}

					// A refresh clears both the shown list and this tab's cache links before
					// storing the new page. After that, the cached links for the tab match what
					// the server just returned.
					if (isRefresh) {
						mDatas.clear();
						topicTypeDao.deleteByType(mType);
					}
					if (newTopics.size() == 0) {
						if (isRefresh) {
							showToast(R.string.common_no_data_tips);
						} else {
							showToast(R.string.common_no_more_data);
						}
					} else {
						// Collects the ids of topics already shown so a topic that arrives again
						// is skipped. For example, if mDatas holds A and B and the page brings B
						// and C, only C is added, tagged and stored.
						List<String> ids = new ArrayList<String>();
						for (Iterator<Topic> iterator = mDatas.iterator(); iterator.hasNext();) {
							Topic t = iterator.next();
							String id = t.getId().toString();

							ids.add(id);
						}
						List<Topic> willAddData = new ArrayList<Topic>();
						for (Topic topic : newTopics) {
							if (ids.contains(topic.getId().toString())) {
							} else {
								willAddData.add(topic);
								// Each new topic is tagged with the tab and saved along with a
								// link row, so loadLocalData finds it for this tab next time. If
								// the save fails, the error is logged and the topic is still
								// shown.
								topic.setType(mType);
								TopicType type = new TopicType();
								type.setTopicId(topic.getId());
								type.setType(mType);
								try {
									topicTypeDao.saveOrUpdate(type);
									topicDao.saveOrUpdate(topic);
								} catch (Exception e) {
									Log.e("MyTag", "Exception: " + Utils.getStackTrace(e));
								}
							}
						}
						// If every returned topic was already shown, the user is told there is no
						// more data even though the server sent items.
						if (willAddData.size() > 0) {
							mDatas.addAll(willAddData);
						} else {
							showToast(R.string.common_no_more_data);
						}
					}
				} catch (Exception e) {
					Log.e("MyTag", "Exception: " + Utils.getStackTrace(e));
				} finally {
					// Runs whether or not the body threw, so the pull indicator stops and the
					// adapter is handed the current mDatas.
					mList.onRefreshComplete(true);
					// A hasMore of 1 enables pulling up for the next page. Any other value, or a
					// null page, leaves only pull-down refresh.
					if (topics != null && topics.getHasMore() == 1) {
						mList.setMode(Mode.BOTH);
					} else {
						mList.setMode(Mode.PULL_FROM_START);
					}
					mList.showEmpty(null);
					showData(mDatas);
				}
			}

			@Override
			public void responseError(int code, String errorMsg) {
				// On a failed request the current rows stay. The empty view switches to its error
				// state, and tapping it retries through the listener set in setListener.
				pendingIsRefresh = null;
				mList.onRefreshComplete();
				mList.showError(null);
				showData(mDatas);
			}

			@Override
			public void serverFailure(RetrofitError error) {
				pendingIsRefresh = null;
				mList.onRefreshComplete();
				mList.showError(null);
				showData(mDatas);
			}
		}, true);
	}

	private final int MSG_LOAD_LOACAL_DATA_SUCCESS = 0x1;
	private final int MSG_LOAD_LOACAL_DATA_FAILED = 0x3;
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * touch views and mDatas.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_LOACAL_DATA_SUCCESS:
				// Drops cached results loaded for a tab other than the current one.
				if (msg.arg1 != mType) {
					break;
				}
				mDatas.clear();
				mDatas.addAll((List<Topic>) msg.obj);
				mList.onRefreshComplete();
				// Once cached rows are shown, both pull directions are enabled, so the user can
				// refresh from the server or load more.
				mList.setMode(Mode.BOTH);
				showData(mDatas);
				break;
			case MSG_LOAD_LOACAL_DATA_FAILED:
				if (msg.arg1 != mType) {
					break;
				}
				// An empty cache starts a server refresh. No loading view is requested here
				// because loadLocalData, called with true, already showed one.
				loadData(true, false);
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Creates the adapter on first use; after that it swaps in the list and redraws. Every caller
	 * passes mDatas, so the adapter stays on the same list.
	 */
	private void showData(List<Topic> datas) {
		if (adapter == null) {
			adapter = new MyAdapter(datas);
			mList.setAdapter(adapter);
		} else {
			adapter.setItems(datas);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The type field carries the topic's current attentionFlag: "0" (not followed) sends type 0,
	 * and any other value, including null, sends type 1.
	 */
	private Map<String, String> getFocusParamsField(Topic topic) {
		Map<String, String> params = new HashMap<String, String>();
		if ("0".equalsIgnoreCase(topic.getAttentionFlag())) {
			params.put("type", "0");
		} else {
			params.put("type", "1");
		}
		params.put("topicId", topic.getId());
		return params;
	}

	private List<NameValuePair> getFocusParams(Topic topic) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if ("0".equalsIgnoreCase(topic.getAttentionFlag())) {
			params.add(new BasicNameValuePair("type", "0"));
		} else {
			params.add(new BasicNameValuePair("type", "1"));
		}
		params.add(new BasicNameValuePair("topicId", topic.getId()));
		return params;
	}

	/**
	 * Toggles the follow state of the topic at position. view is that row's focus layout, and its
	 * icon is updated in place on success. A new tap cancels any toggle still in flight.
	 */
	private void changeFocus(final int position, final View view) {
		final Topic topic = mDatas.get(position);
		if (changeFocusRequestResult != null) {
			changeFocusRequestResult.cancle();
			changeFocusRequestResult = null;
		}
		showDialog();

		changeFocusRequestResult = HttpRequestProxy.getInstance().request(String.class,
				R.string.action_feed_attentionTopic, getFocusParamsField(topic), new SubRequestCallback<String>() {

					@Override
					public void success(String arg0) {
						try {
							// The flag is flipped only after the server accepts the change: a
							// topic at "0" becomes "1" and gets the followed icon, and any other
							// value becomes "0". The cache row is saved so the new state survives
							// a reload.
							if ("0".equalsIgnoreCase(topic.getAttentionFlag())) {
								showToast("关注成功");
								topic.setAttentionFlag("1");
								topicDao.saveOrUpdate(topic);
								((ImageView) view.findViewById(R.id.topic_focus_icon))
										.setImageResource(R.mipmap.dynamic_focused);
							} else {
								showToast("取消关注成功");
								topic.setAttentionFlag("0");
								topicDao.saveOrUpdate(topic);

								((ImageView) view.findViewById(R.id.topic_focus_icon))
										.setImageResource(R.mipmap.dynamic_focus);
							}
						} catch (Exception e) {
							Log.e("MyTag", "Exception: " + Utils.getStackTrace(e));
						} finally {
							// Closes the progress dialog opened by showDialog even when the cache
							// save throws.
							dismissDialog();
						}

					}

					@Override
					public void responseError(int arg0, String arg1) {
						dismissDialog();
					}

					@Override
					public void serverFailure(RetrofitError arg0) {
						dismissDialog();
					}
				}, true);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header views take the first positions, so with one header a tap at raw position 1 maps
		// to topic 0. Results outside mDatas, such as a tap on a header, are ignored.
		position = position - mList.getRefreshableView().getHeaderViewsCount();
		if (position >= 0 && position < mDatas.size()) {
			Topic topic = mDatas.get(position);
			toDynamicBaseActivity(topic.getId(), topic.getName());
		}
	}

	/**
	 * Opens the topic's feed, passing the topic id and its name for the title bar.
	 */
	private void toDynamicBaseActivity(String topicId, String topicName) {
		Intent intent = new Intent(DynamicTopicActivity.this, DynamicBaseActivity.class);
		intent.putExtra("topicId", topicId);
		intent.putExtra("topBarName", topicName);
		intent.putExtra("mDynamicType", 8);
		intent.putExtra("isRefresh", false);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_focus_ll:
			// The row index was stored as this view's tag in MyAdapter.getView. It is checked
			// again because mDatas may have changed since the row was bound.
			int position = (Integer) v.getTag();
			if (position >= 0 && position < mDatas.size()) {
				changeFocus(position, v);
			}
			break;
		// Each tab case acts only when the tab actually changes. It restyles all four tabs, clears
		// and redraws the list, then reloads from the cache, which may in turn start a server
		// refresh.
		case R.id.dynamic_hot_topic:
			if (mType != 0) {
				mType = 0;
				hotTopic.setTextColor(color1);
				newTopic.setTextColor(color2);
				attentionTopic.setTextColor(color2);
				myTopic.setTextColor(color2);
				hotTopicBg.setVisibility(View.VISIBLE);
				newTopicBg.setVisibility(View.GONE);
				attentionTopicBg.setVisibility(View.GONE);
				myTopicBg.setVisibility(View.GONE);
				if (mDatas != null) {
					mDatas.clear();
				}
				showData(mDatas);
				loadLocalData(true);
			}
			break;
		case R.id.dynamic_new_topic:
			if (mType != 1) {
				mType = 1;
				hotTopic.setTextColor(color2);
				newTopic.setTextColor(color1);
				attentionTopic.setTextColor(color2);
				myTopic.setTextColor(color2);
				hotTopicBg.setVisibility(View.GONE);
				newTopicBg.setVisibility(View.VISIBLE);
				attentionTopicBg.setVisibility(View.GONE);
				myTopicBg.setVisibility(View.GONE);
				if (mDatas != null) {
					mDatas.clear();
				}
				showData(mDatas);
				loadLocalData(true);
			}
			break;
		case R.id.dynamic_attention_topic:
			if (mType != 2) {
				mType = 2;
				hotTopic.setTextColor(color2);
				newTopic.setTextColor(color2);
				attentionTopic.setTextColor(color1);
				myTopic.setTextColor(color2);
				hotTopicBg.setVisibility(View.GONE);
				newTopicBg.setVisibility(View.GONE);
				attentionTopicBg.setVisibility(View.VISIBLE);
				myTopicBg.setVisibility(View.GONE);
				if (mDatas != null) {
					mDatas.clear();
				}
				showData(mDatas);
				loadLocalData(true);
			}
			break;
		case R.id.dynamic_my_topic:
			if (mType != 3) {
				mType = 3;
				hotTopic.setTextColor(color2);
				newTopic.setTextColor(color2);
				attentionTopic.setTextColor(color2);
				myTopic.setTextColor(color1);

				hotTopicBg.setVisibility(View.GONE);
				newTopicBg.setVisibility(View.GONE);
				attentionTopicBg.setVisibility(View.GONE);
				myTopicBg.setVisibility(View.VISIBLE);
				if (mDatas != null) {
					mDatas.clear();
				}
				showData(mDatas);
				loadLocalData(true);
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		// Cancels both requests when the screen is stopped. Only the list request is sent again
		// later, through pendingIsRefresh.
		if (topicsRequestResult != null) {
			topicsRequestResult.cancle();
			topicsRequestResult = null;
		}
		if (changeFocusRequestResult != null) {
			changeFocusRequestResult.cancle();
			changeFocusRequestResult = null;
		}

		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A list request cancelled by onStop is sent again.
		if (pendingIsRefresh != null) {
			loadData(pendingIsRefresh, false);
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.dynamic_topic;
	}

	/**
	 * Binds topics to rows. It keeps the list it is given rather than a copy, so rows change when
	 * that list changes and notifyDataSetChanged is called.
	 */
	class MyAdapter extends BaseAdapter {
		private List<Topic> items;

		public MyAdapter(List<Topic> items) {
			this.items = items;
		}

		public void setItems(List<Topic> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. A new row is inflated, and its child views cached in a ViewHolder
			// tag, only when no old row is offered.
			if (convertView == null) {
				convertView = View.inflate(DynamicTopicActivity.this, R.layout.dynamic_topic_item, null);
				holder = new ViewHolder();
				holder.topicIcon = (ImageView) convertView.findViewById(R.id.topic_icon);
				holder.topicFirstName = (TextView) convertView.findViewById(R.id.topic_fist_name);
				holder.topicName = (TextView) convertView.findViewById(R.id.topic_name);
				holder.topicDate = (TextView) convertView.findViewById(R.id.topic_date);
				holder.focusLayout = convertView.findViewById(R.id.topic_focus_ll);
				holder.focusIcon = (ImageView) convertView.findViewById(R.id.topic_focus_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position >= 0 && position < items.size()) {
				Topic topic = items.get(position);
				// createBy must parse as a long. The avatar letter is the first character of the
				// employee name, upper-cased in the default locale, or "?" when no name is found.
				String createByContent = DataUtils.getEmployeeName(Long.valueOf(topic.getCreateBy()));
				String firstName = "?";
				if (StringUtils.hasLength(createByContent)) {
					firstName = createByContent.substring(0, 1).toUpperCase(Locale.getDefault());
				}
				UserIconUtil.getUserIcon(Long.valueOf(topic.getCreateBy()), firstName, holder.topicIcon,
						holder.topicFirstName);

				holder.topicName.setText(topic.getName());
				holder.topicDate.setText(topic.getCreateOn());

				if ("0".equalsIgnoreCase(topic.getAttentionFlag())) { // 未关注
					holder.focusIcon.setImageResource(R.mipmap.dynamic_focus);
				} else {
					holder.focusIcon.setImageResource(R.mipmap.dynamic_focused);
				}

				// The position tag, with the activity as listener, lets onClick find which topic's
				// focus control was tapped. It is rewritten on every bind because a recycled row
				// can show a different position.
				holder.focusLayout.setTag(position);
				holder.focusLayout.setOnClickListener(DynamicTopicActivity.this);
			}
			return convertView;
		}
	}

	/**
	 * Child views of one row, kept as the row's tag so findViewById runs only once per inflated
	 * row.
	 */
	class ViewHolder {
		ImageView topicIcon;
		TextView topicFirstName;
		TextView topicName;
		TextView topicDate;
		View focusLayout;
		ImageView focusIcon;
	}
}
