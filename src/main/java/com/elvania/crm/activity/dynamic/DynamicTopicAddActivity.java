/*
 * Shows the topics a user can attach when composing a post, filled first from the local database
 * and then from the server, with a search box that filters an in-memory copy of every locally
 * known topic. onCreate starts two background threads: one builds mDatas through loadLocalData,
 * the other loads mAllLocalDatas for searching. loadLocalData posts a success or failure message
 * to mHandler, and a failure triggers loadData(true), the server request, whose callback merges
 * new topics into both lists, saves them and sets the pull mode from hasMore. Tapping a row or the
 * add button returns a "#name#" result and finishes; onStop cancels an outstanding request and
 * onRestart repeats it using pendingIsRefresh.
 */
package com.elvania.crm.activity.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 
 * summary : 发布动态时的话题列表页面
 */
public class DynamicTopicAddActivity extends CommonActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private PullToRefreshListView mList;
    private MyAdapter adapter;
    private View addLayout;
    private View add;
    private TopicTypeDaoImpl topicTypeDao;
    private TopicDaoImpl topicDao;
    /**
     * The list shown when the search box is empty; it is written by the loader thread and by the
     * request callback and is handed to the adapter by reference.
     */
    private List<Topic> mDatas = new ArrayList<Topic>();
    private EditText contentEt;
    /**
     * Every topic known locally, searched by changeList; it stays null until the background load
     * in onCreate finishes or loadData creates it, and search does nothing while it is null.
     */
    private List<Topic> mAllLocalDatas;
    /**
     * Current search matches; while it is non-empty, onItemClick indexes this list instead of
     * mDatas.
     */
    private List<Topic> mSearchCustomers = new ArrayList<Topic>();
    private String keyString;
    private RequestResult<PageList<Topic>> topicsRequestResult;// 请求话题列表
    /**
     * Null when no request is outstanding; otherwise the isRefresh flag of that request, kept so
     * onRestart can send the same kind of request again after onStop has cancelled it.
     */
    private Boolean pendingIsRefresh;// 未完成请求的类型

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.dynamic_topics);
        // If getDao throws, both DAOs stay null; the loader thread then fails inside its try block
        // and ends by asking the server for data.
        DBHelper dbHelper = DBHelper.getInstance();
        try {
            topicTypeDao = (TopicTypeDaoImpl) dbHelper.getDao(TopicType.class);
            topicDao = (TopicDaoImpl) dbHelper.getDao(Topic.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // mList is used at once by loadLocalData, so findView must already have assigned it by
        // this point.
        loadLocalData();
        // 加载全部本地话题，用于搜索
        new Thread() {
            @Override
            public void run() {
                try {
                    // Any failure here is swallowed and leaves mAllLocalDatas null, which turns
                    // search off until a successful server page creates the list.
                    mAllLocalDatas = topicDao.getAllData();
                } catch (Exception e) {
                }

            };
        }.start();
    }

    // 加载本地数据
    public void loadLocalData() {
        // Runs on the calling thread before the worker starts, so the loading view appears before
        // the database query begins.
        mList.showLoading(null);
        new Thread() {
            @Override
            public void run() {
                try {
                    // The list is emptied first and filled only once every lookup has succeeded.
                    mDatas.clear();

                    List<Topic> mTopics = new ArrayList<Topic>();
                    // Type-0 TopicType rows are the index of topics in this list; loadData writes
                    // one per newly shown topic and deletes them all on a refresh, and the
                    // matching Topic rows are then read one by one.
                    List<TopicType> topicTypes = topicTypeDao.getByType(0);
                    if (topicTypes != null && topicTypes.size() > 0) {
                        for (TopicType temp : topicTypes) {
                            // An index row whose topic row cannot be found is skipped instead of
                            // adding a null entry.
                            Topic topic = topicDao.getById(temp.getTopicId());
                            if (topic != null) {
                                mTopics.add(topic);
                            }
                        }
                    }

                    mDatas.addAll(mTopics);
                } catch (Exception e) {
                    // 查询数据库错误
                    if (mDatas.size() > 0) {
                        // 直接显示内存数据
                        Message msg = mHandler.obtainMessage(MSG_LOAD_LOACAL_DATA_SUCCESS);
                        msg.obj = null;
                        msg.sendToTarget();
                    } else {
                        // 内存数据也为空
                        Message msg = mHandler.obtainMessage(MSG_LOAD_LOACAL_DATA_FAILED);
                        msg.obj = null;
                        msg.sendToTarget();
                    }
                    return;
                }
                // An empty local result counts as a failure, and the handler answers a failure by
                // requesting the first page from the server, so an empty database leads straight
                // to a network load.
                if (mDatas.size() > 0) {
                    // 加载成功，且数据不为空
                    Message msg = mHandler.obtainMessage(MSG_LOAD_LOACAL_DATA_SUCCESS);
                    msg.obj = null;
                    msg.sendToTarget();
                } else {
                    Message msg = mHandler.obtainMessage(MSG_LOAD_LOACAL_DATA_FAILED);
                    msg.obj = null;
                    msg.sendToTarget();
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
    protected int getLayoutResID() {
        return R.layout.dynamic_topic;
    }

    @Override
    protected void findView() {
        super.findView();
        mList = (PullToRefreshListView) findViewById(R.id.dynamic_topic_list);
        mList.setDefaultEmptyView();
        mList.setMode(Mode.BOTH);
        mList.getRefreshableView().setDivider(new ColorDrawable(0xffeeeeee));
        int dp1 = DisplayUtil.dip2px(1);
        mList.getRefreshableView().setDividerHeight(dp1);
        mList.getRefreshableView().setCacheColorHint(0);
        addLayout = findViewById(R.id.dynamic_topic_add_ll);
        findViewById(R.id.dynamic_topic_tab).setVisibility(View.GONE);
        this.contentEt = (EditText) findViewById(R.id.dynamic_topic_content);
        this.add = findViewById(R.id.dynamic_topic_add);
        addLayout.setVisibility(View.VISIBLE);

        contentEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box gives a null key, which makes changeList show mDatas again.
                keyString = StringUtils.hasLength(s) ? s.toString() : null;
                changeList(keyString);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Case-insensitive substring match over mAllLocalDatas, with both sides lowercased in the
     * English locale; for example, the key "Sale" becomes "sale" and matches a topic named "Q3
     * sales plan". Pulling is turned off while matches are shown and set back to BOTH when the key
     * is cleared, and clearing mSearchCustomers first also makes onItemClick use mDatas again.
     */
    private void changeList(String key) {
        if (mAllLocalDatas == null) {
            return;
        }
        mSearchCustomers.clear();
        if (StringUtils.hasLength(key)) {
            String k = key.toLowerCase(Locale.ENGLISH);
            for (Topic customer : mAllLocalDatas) {
                String name = customer.getName().toLowerCase(Locale.ENGLISH);
                if (StringUtils.hasLength(name) && name.contains(k)) {
                    mSearchCustomers.add(customer);
                }
            }
            showData(mSearchCustomers);
            mList.setMode(Mode.DISABLED);
        } else {
            mList.setMode(Mode.BOTH);
            showData(mDatas);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        mList.setOnRefreshListener(this);
        mList.setOnItemClickListener(this);
        // Tapping the error view asks for the first page again.
        mList.getEmptyView().setEmptyViewListener(new EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadData(true);
            }
        });
        add.setOnClickListener(this);
    }

    /**
     * Builds the request fields: "type" is always "1", and a load-more request also sends the
     * lastUpdate of the last shown topic as the paging point. A refresh, or an empty mDatas, sends
     * no lastUpdate, so the server is asked for the start of the list.
     */
    private Map<String, String> getLoadDataParamsField(boolean isRefresh) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("type", "1");
        if (!isRefresh) {
            if (mDatas != null && mDatas.size() > 0) {
                param.put("lastUpdate", mDatas.get(mDatas.size() - 1).getLastUpdate());
            }
        }
        return param;
    }

    /**
     * Only one request is kept at a time: any earlier one is cancelled before the new one is sent,
     * and its handle is stored so onStop can cancel it.
     */
    private void loadData(final boolean isRefresh) {
        if (topicsRequestResult != null) {
            topicsRequestResult.cancle();
            topicsRequestResult = null;
        }
        mList.showLoading(null);
        pendingIsRefresh = isRefresh;
        int actionId = R.string.action_feed_findAllTopics;
        Map<String, String> param = getLoadDataParamsField(isRefresh);
        // The anonymous TypeToken subclass captures the full generic type so Gson can parse the
        // Result wrapper; the callback then receives the inner PageList.
        Type type = new TypeToken<Result<PageList<Topic>>>() {

        }.getType();
        topicsRequestResult = HttpRequestProxy.getInstance().request(type, actionId, param,
                new SubRequestCallback<PageList<Topic>>() {

                    @Override
                    public void success(PageList<Topic> t) {
                        try {
                            List<Topic> mPageResult = new ArrayList<Topic>();
                            if (t != null && t.getItems() != null) {
                                mPageResult.addAll(t.getItems());
                            }

                            // A refresh drops the shown list and every type-0 index row, so the
                            // returned page becomes the new local index; the Topic rows and
                            // mAllLocalDatas are left as they are.
                            if (isRefresh) {
                                mDatas.clear();
                                topicTypeDao.deleteByType(0);
                            }
                            if (mPageResult.size() == 0) {
                                if (isRefresh) {
                                    showToast(R.string.common_no_data_tips);
                                } else {
                                    showToast(R.string.common_no_more_data);
                                }
                            } else {
                                // Built after any refresh clear, so on a refresh every returned
                                // topic counts as new, while a load-more skips topics already
                                // shown. Example: with ids 1, 2 and 3 shown and a page holding 3
                                // and 4, only 4 is added, saved and indexed.
                                List<String> ids = new ArrayList<String>();
                                for (Topic temp : mDatas) {
                                    ids.add(temp.getId().toString());
                                }
                                List<Topic> adds = new ArrayList<Topic>();

                                // Created here when the background load has not finished or
                                // failed, so the search list still gains server topics.
                                if (mAllLocalDatas == null) {
                                    mAllLocalDatas = new ArrayList<Topic>();
                                }

                                List<String> allIds = new ArrayList<String>();
                                for (Topic temp : mAllLocalDatas) {
                                    allIds.add(temp.getId().toString());
                                }
                                for (Topic temp : mPageResult) {

                                    // 去除本地已存在的
                                    if (!ids.contains(temp.getId().toString())) {
                                        adds.add(temp);
                                        // 保存到本地数据库
                                        temp.setType(0);
                                        TopicType localTemp = new TopicType();
                                        localTemp.setTopicId(temp.getId());
                                        localTemp.setType(0);
                                        topicTypeDao.saveOrUpdate(localTemp);
                                        topicDao.saveOrUpdate(temp);
                                    }
                                    // 避免重复加入全部话题列表
                                    if (!allIds.contains(temp.getId().toString())) {
                                        mAllLocalDatas.add(temp);
                                    }
                                }
                                // A page whose topics are all already shown gives the same toast
                                // as an empty page.
                                if (adds.size() > 0) {
                                    mDatas.addAll(adds);
                                } else {
                                    // 去除重复之后没有新数据
                                    showToast(R.string.common_no_more_data);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("MyTag", "Exception: " + Utils.getStackTrace(e));
                        } finally {
                            // Runs even after an exception above, so the pending flag is cleared,
                            // the refresh spinner stops and the list is redrawn. Pull-up stays
                            // enabled only when the page reports hasMore equal to 1; any other
                            // value or a null page leaves pull-down only.
                            pendingIsRefresh = null;
                            mList.onRefreshComplete(true);
                            if (t != null && t.getHasMore() == 1) {
                                // 还有更多数据
                                mList.setMode(Mode.BOTH);
                            } else {
                                // 没有更多数据
                                mList.setMode(Mode.PULL_FROM_START);
                            }
                            showData(mDatas);
                        }

                    }

                    @Override
                    public void responseError(int statusCode, String reason) {
                        // On an error the current mDatas stays on screen and pendingIsRefresh is
                        // cleared, so onRestart will not resend this request.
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

    /**
     * The adapter is created on the first call and afterwards only has its list reference swapped,
     * so a list passed in is read live by the adapter rather than copied.
     */
    private void showData(List<Topic> data) {
        System.out.println("showData");
        if (adapter == null) {
            adapter = new MyAdapter(data);
            mList.setAdapter(adapter);
        } else {
            adapter.setItems(data);
            adapter.notifyDataSetChanged();
        }
        mList.showEmpty(null);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    /**
     * Message codes sent from the loader thread in loadLocalData to mHandler.
     */
    private final int MSG_LOAD_LOACAL_DATA_SUCCESS = 0x01;
    private final int MSG_LOAD_LOACAL_DATA_FAILED = 0x03;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper; the
     * loader thread posts here instead of touching views itself.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Cached topics are shown without contacting the server; pulling down is how the user
            // gets fresh data.
            case MSG_LOAD_LOACAL_DATA_SUCCESS:
                mList.onRefreshComplete();
                mList.setMode(Mode.BOTH);
                showData(mDatas);
                break;
            case MSG_LOAD_LOACAL_DATA_FAILED:
                loadData(true);
                break;
            }
            super.handleMessage(msg);
        }
    };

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
            // A null list is treated as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null; onItemClick reads the backing lists directly instead of calling this.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                // Each new row hides its focus control once; recycled rows reuse the views stored
                // in the ViewHolder tag.
                convertView = View.inflate(DynamicTopicAddActivity.this, R.layout.dynamic_topic_item, null);
                vh = new ViewHolder();

                vh.topicIcon = (ImageView) convertView.findViewById(R.id.topic_icon);
                vh.topicFirstName = (TextView) convertView.findViewById(R.id.topic_fist_name);
                vh.topicName = (TextView) convertView.findViewById(R.id.topic_name);
                vh.topicDate = (TextView) convertView.findViewById(R.id.topic_date);
                convertView.findViewById(R.id.topic_focus_ll).setVisibility(View.GONE);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Guards against a position outside the list currently set, for example just after
            // setItems swapped in a shorter list.
            if ((position >= 0) && (position < items.size())) {
                Topic topic = items.get(position);
                String employeeName = DataUtils.getEmployeeName(topic.getCreateBy());
                // The creator's first name letter, uppercased in the default locale, or "?" when
                // no name is found; it is passed with the creator id to UserIconUtil.
                String firstLetter = StringUtils.hasLength(employeeName) ? employeeName.substring(0, 1).toUpperCase(
                        Locale.getDefault()) : "?";
                UserIconUtil.getUserIcon(topic.getCreateBy(), firstLetter, vh.topicIcon, vh.topicFirstName);
                vh.topicName.setText(topic.getName());
                vh.topicDate.setText(topic.getCreateOn());
            }
            return convertView;
        }

        class ViewHolder {
            ImageView topicIcon;
            TextView topicFirstName;
            TextView topicName;
            TextView topicDate;
        }
    }

    /**
     * Returns the chosen topic's id and name (in # marks, as a new topic's) to the caller. The
     * position is corrected for list headers first. A non-empty search result list means the
     * search results are being shown, so they are indexed instead of mDatas.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position -= mList.getRefreshableView().getHeaderViewsCount();
        if (mSearchCustomers != null && mSearchCustomers.size() > 0) {
            if ((position >= 0) && (position < mSearchCustomers.size())) {
                Topic t = mSearchCustomers.get(position);
                Intent i = new Intent();
                // Only a picked existing topic sends topicId; the add button's result carries just
                // topicName.
                i.putExtra("topicId", t.getId());
                i.putExtra("topicName", "#" + t.getName() + "#");
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        } else {
            if ((position >= 0) && (position < mDatas.size())) {
                Topic t = mDatas.get(position);
                Intent i = new Intent();
                i.putExtra("topicId", t.getId());
                i.putExtra("topicName", "#" + t.getName() + "#");
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dynamic_topic_add) {
            // The typed text is used as it is, without trimming; "launch" is returned as
            // "#launch#", and an empty box does nothing.
            String word = contentEt.getEditableText().toString();
            if (!TextUtils.isEmpty(word)) {
                Intent i = new Intent();
                i.putExtra("topicName", "#" + word + "#");
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        // pendingIsRefresh is deliberately left set, so onRestart can reissue the request that was
        // cut off here.
        if (topicsRequestResult != null) {
            topicsRequestResult.cancle();
            topicsRequestResult = null;
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A null flag means no request was cut off, so nothing is reloaded on return.
        if (pendingIsRefresh != null) {
            loadData(pendingIsRefresh);
        }
    }

}
