/*
 * Shows a list of system notifications for the notification types passed in the launching intent.
 * The first entry of that type list sets the title, the adapter's mode and whether data comes from
 * the intent or from the server. initData runs once from onCreate. Server pages are fetched by
 * loadData, and each pull-down asks for items older than the first one shown. Notifications that
 * arrive while the screen is open come in through EventBus and are appended. After each batch,
 * showStart fetches read or status details for email and work report items and merges them into
 * the adapter.
 */
package com.elvania.crm.activity.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sytalin.saas.icrm.R;
import com.netease.event.CustomNotificationChangeEvent;
import com.netease.helper.CustomNotificationManager;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.notification.Announcement;
import com.netease.notification.CustomNotification;
import com.netease.notification.Email;
import com.netease.notification.WorkReport;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.utils.LogUtil;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.im.CustomNotificationAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.mail.MailReadStatus;
import com.elvania.crm.data.model.workreport.WorkReportStatus;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.EmailApiWrapper;
import com.elvania.crm.retrofit2.apiwrapper.WorkReportApiWrapper;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SweepeViewAdapter;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CustomNotificationActivity extends CommonActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, SweepeViewAdapter.ItemClickListener<CustomNotification> {
    private PullToRefreshListView listView;

    private CustomNotificationAdapter adapter;

    /**
     * Type filter read from the intent; only index 0 picks the adapter mode and branch, while the
     * whole list is sent as messageTypes and used to match live events, and loadData may append
     * workreportTips to it.
     */
    private List<CustomNotification.Type> module;

    /**
     * Handle for the one list request in flight; it is cancelled before a new request starts and
     * in onDestroy.
     */
    private RequestResult<List<CustomNotification>> listRequestResult;

    /**
     * The module list is cast to Serializable for the extra, so callers must pass a list type that
     * implements it, such as ArrayList; otherwise the cast throws ClassCastException.
     */
    public static void create(Context context, List<CustomNotification.Type> module) {
        Intent intent = new Intent(context, CustomNotificationActivity.class);
        intent.putExtra("module", (Serializable) module);
        context.startActivity(intent);
    }

    /**
     * The extra notification is read only when the first type is version_announcement, where it
     * becomes the single item shown instead of a server load.
     */
    public static void create(Context context, List<CustomNotification.Type> module, CustomNotification notification) {
        Intent intent = new Intent(context, CustomNotificationActivity.class);
        intent.putExtra("module", (Serializable) module);
        intent.putExtra("notification", notification);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.im_custom_notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps a late response from reaching callbacks that touch views of a
        // destroyed screen.
        if (listRequestResult != null) {
            listRequestResult.cancle();
            listRequestResult = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.lv_alert);
        listView.setDefaultEmptyView();
        listView.showLoading(null);
        // Only pull-down is enabled, which loads older pages; initData turns pulling off entirely
        // for announcements.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnRefreshListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        // Back, whether from the top bar or the system key, always returns RESULT_OK so the caller
        // can refresh its unread state.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        onTvLeftClick();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomNotification notification = (CustomNotification) parent.getAdapter().getItem(position);
        CustomNotificationManager.getInstance().forwardTarget(this, notification);
    }

    /**
     * Called by EventBus on the main thread. Only RECIEVE events are handled, and the notification
     * is appended only when its type equals some entry of module.
     */
    public void onEventMainThread(CustomNotificationChangeEvent event) {
        switch (event.getEvent()) {
        case RECIEVE:
            CustomNotification notificaton = event.getnotificaton();
            for (int i = 0; i < module.size(); i++) {
                if (notificaton.getType() == module.get(i)) {
                    List<CustomNotification> items = new ArrayList<CustomNotification>();
                    items.add(notificaton);
                    CustomNotificationManager.getInstance().filterEmail(items);
                    // The adapter is still null when no non-empty page has been shown, so showData
                    // builds it here.
                    if (adapter == null) {
                        showData(items);
                    } else {
                        adapter.addAndShowItems(items, false);
                    }
                    showStart(items);
                    listView.getRefreshableView().setSelection(listView.getBottom());
                    IMManager.readNotification(module);
                    // Leaving the loop on the first match adds the item once even if module holds
                    // the same type twice.
                    break;
                }
            }
            break;
        default:
            break;
        }
    }

    private void initData() {
        // The guard keeps a second initData call from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Precondition: the extra is present and non-empty, since get(0) is read at once for the
        // title.
        module = (List<CustomNotification.Type>) getIntent().getSerializableExtra("module");
        getTopbarTitle().setText(IMManager.getContactName(module.get(0).name(), SessionTypeEnum.System));

        CustomNotificationManager.getInstance().cancleNotification(IMManager.getWorkTipsNotificationType());

        // The first type decides the flow: announcements show only the intent's item, and all
        // other types load from the server.
        switch (module.get(0)) {
        case version_announcement:
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            CustomNotification notification = (CustomNotification) getIntent().getSerializableExtra("notification");
            List<CustomNotification> items = new ArrayList<CustomNotification>();
            if (notification != null) {
                items.add(notification);
                Gson gson = new Gson();
                // The notification content is JSON for an Announcement, and its dataId is stored
                // as read.
                Announcement announcement = gson.fromJson(notification.getContent(), Announcement.class);
                CustomNotificationManager.getInstance().saveAnnouncementIsRead(announcement.getDataId());
                ArrayList<String> names = new ArrayList<String>();
                for (CustomNotification.Type type : module) {
                    names.add(type.name());
                }
                // Posting DELETE with the module type names lets other subscribers drop these
                // notifications.
                EventBus.getDefault().post(new CustomNotificationChangeEvent(CustomNotificationChangeEvent.Event.DELETE, names));
            }
            // Without an extra notification the list is empty, so showData shows the no-data view.
            showData(items);
            showStart(items);
            break;
        default:
            loadData();
            break;
        }
    }

    /**
     * An empty batch shows the empty view. Otherwise the first batch creates the adapter using
     * module's first type, and later pages go through addAndShowItems with true, whereas live
     * arrivals use false.
     */
    private void showData(List<CustomNotification> items) {
        if (items.isEmpty()) {
            listView.showEmpty(getString(R.string.common_no_data_tips));
        } else {
            if (adapter == null) {
                adapter = new CustomNotificationAdapter(module.get(0), this, items, this);
                listView.setAdapter(adapter);
            } else {
                adapter.addAndShowItems(items, true);
            }
            listView.getRefreshableView().setSelection(listView.getBottom());
        }
    }

    /**
     * Paging cursor: the creation time of adapter item 0, or null when there is no adapter or it
     * is empty; for example, if that item was created at 1000, the next request sends
     * endToTime=1000.
     */
    private Long firstItemCreatedTime() {
        return adapter != null && adapter.getCount() > 0 ? adapter.getItem(0).getCreatedTime() : null;
    }

    private void loadData() {
        if (module == null) {
            return;
        }
        // Account identifiers plus a page size of 20 form the query.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dbId", String.valueOf(DataUtils.getDbId()));
        paramsMap.put("userId", String.valueOf(DataUtils.getUserId()));
        paramsMap.put("accountId", DataUtils.getAccount());
        paramsMap.put("limit", String.valueOf(20));
        // A work report screen also requests workreportTips, and the contains check stops repeated
        // loads from adding it again.
        if (CustomNotification.Type.workreport.equals(module.get(0))) {
            if (!module.contains(CustomNotification.Type.workreportTips)) {
                module.add(CustomNotification.Type.workreportTips);
            }
        }
        Gson gson = new Gson();
        // Gson writes the enum list as a JSON array of constant names, for example
        // ["workreport","workreportTips"].
        paramsMap.put("messageTypes", gson.toJson(module));
        if (firstItemCreatedTime() != null) {
            paramsMap.put("endToTime", String.valueOf(firstItemCreatedTime()));
        }

        // The TypeToken keeps the generic Result<List<CustomNotification>> type so Gson can parse
        // the response body.
        Type classOfT = new TypeToken<Result<List<CustomNotification>>>() {
        }.getType();
        // In experience mode no request is made at all.
        if (DataUtils.isExperienceType()) {
            return;
        }
        if (listRequestResult != null) {
            listRequestResult.cancle();
            listRequestResult = null;
        }
        listRequestResult = HttpRequestProxy.getInstance().request(classOfT, R.string.action_get_notification_query2, paramsMap, new SubRequestCallback<List<CustomNotification>>() {

            @Override
            public void success(List<CustomNotification> t) {
                LogUtil.d("customNotification:", t.toString());
                // The refresh header is closed before the page is handled, whether or not it has
                // items.
                listView.onRefreshComplete(true);
                // An empty page shows the empty view when nothing has been loaded yet, and tells the
                // user there is no more data.
                if (t.isEmpty()) {
                    if (adapter == null) {
                        showData(t);
                    }
                    showToast("没有更多数据了");
                } else {
                    // A non-empty page is filtered, shown, then its status details are fetched,
                    // and the types are marked read.
                    CustomNotificationManager.getInstance().filterEmail(t);
                    showData(t);
                    showStart(t);
                    IMManager.readNotification(module);
                }
            }

            @Override
            public void responseError(int responseCode, String msg) {
                // Both failure paths close the refresh and replace the list with a failure
                // message; the first also includes the response code.
                listView.onRefreshComplete(false);
                listView.showEmpty("获取数据失败, 错误码：" + responseCode);
            }

            @Override
            public void serverFailure(RetrofitError exception) {
                listView.onRefreshComplete(false);
                listView.showEmpty("获取数据失败");

            }
        }, false);
    }

    /**
     * The first item's type picks the status lookup for the whole batch; the helpers then skip
     * items of any other type.
     */
    private void showStart(List<CustomNotification> notificationList) {
        if (notificationList.isEmpty()) {
            return;
        }
        CustomNotification.Type notificationType = notificationList.get(0).getType();
        switch (notificationType) {
        case workreport:
            getWorkReportStatus(notificationList);
            break;
        case email:
            getEmailStatus(notificationList);
            break;
        default:
            break;
        }
    }

    /**
     * Email content is a JSON array of Email objects, and only the first element's dataId is used;
     * the ids are joined with commas and sent in one request whose statuses are added to the
     * adapter.
     */
    private void getEmailStatus(List<CustomNotification> notificationList) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();//不转义Html字符串
        String content = "";
        //获取每封邮件属性[已读或未读]
        StringBuffer idStrBuf = new StringBuffer("");
        for (int i = 0; i < notificationList.size(); i++) {
            CustomNotification customNotification = notificationList.get(i);
            content = customNotification.getContent();
            if (customNotification.getType() == CustomNotification.Type.email) {
                Type type = new TypeToken<List<Email>>() {
                }.getType();
                @SuppressWarnings("unchecked")
                List<Email> emailList = gson.fromJson(content, type);
                long id = emailList.get(0).getDataId();
                // A separator is added after every id except the one at the last index, so ids 11,
                // 12, 13 give "11,12,13".
                if (i == notificationList.size() - 1) {
                    //最后一个元素拼接
                    idStrBuf.append("" + id);
                } else {
                    idStrBuf.append(id + ",");
                }
            }
        }
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("ids", idStrBuf.toString());
        Subscription wrportStatusSubcr = EmailApiWrapper.getInstance().getEmailStatus(paramMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MailReadStatus>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<MailReadStatus> statusList) {
                        if (statusList != null) {
                            adapter.addStatus(statusList);
                        }
                    }
                });
        // Registering in the shared composite subscription ties this request's lifetime to the one
        // set up in the base activity.
        mCompositeSubscription.add(wrportStatusSubcr);
    }

    /**
     * Each work report's content is parsed as a WorkReport, and its id is collected; the status
     * list returned by the server replaces the adapter's statuses through setItems.
     */
    private void getWorkReportStatus(List<CustomNotification> notificationList) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();//不转义Html字符串
        String content = "";
        //获取每份工作报告的状态
        StringBuffer idStrBuf = new StringBuffer("");
        for (int i = 0; i < notificationList.size(); i++) {
            CustomNotification customNotification = notificationList.get(i);
            content = customNotification.getContent();
            if (customNotification.getType() == CustomNotification.Type.workreport) {
                WorkReport workReport = gson.fromJson(content, WorkReport.class);
                long id = workReport.getId();
                // A comma goes in only before the second and later ids, so skipped non-workreport
                // items never leave stray commas; for example, ids 5 and 7 give "5,7".
                if (idStrBuf.length() > 0) {
                    idStrBuf.append(",");
                }
                idStrBuf.append("" + id);
            }
        }
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("ids", idStrBuf.toString());
        Subscription wrportStatusSubcr = WorkReportApiWrapper.getInstance().getWorkReportStatus(paramMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<WorkReportStatus>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<WorkReportStatus> statusList) {
                        if (statusList != null) {
                            adapter.setItems(statusList);
                        }
                    }
                });
        mCompositeSubscription.add(wrportStatusSubcr);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Because firstItemCreatedTime is set once items exist, each pull-down fetches the next
        // older page.
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act: request 1 reloads when the result says checkSuccessfully,
        // and request 3003 reloads unconditionally.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1:
                if (data != null) {
                    boolean flag = data.getBooleanExtra("checkSuccessfully", false);
                    if (flag) {
                        // Clearing first makes firstItemCreatedTime() return null, so the reload starts again
                        // without an endToTime bound instead of paging.
                        adapter.clearItems();
                        loadData();
                    }
                }
                break;
            case 3003:
                adapter.clearItems();
                loadData();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onItemClick(View v, CustomNotification item, int position) {
        // workreportTips rows are not opened, and every other type is forwarded to its target
        // screen.
        if (item != null && CustomNotification.Type.workreportTips != item.getType()) {
            CustomNotificationManager.getInstance().forwardTarget(this, item);
        }
    }

    @Override
    public void onItemLongClick(View v, CustomNotification item, int position) {

    }
}
