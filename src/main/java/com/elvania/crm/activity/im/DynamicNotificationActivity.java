package com.elvania.crm.activity.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sytalin.saas.icrm.R;
import com.netease.event.CustomNotificationChangeEvent;
import com.netease.helper.CustomNotificationManager;
import com.netease.helper.IMManager;
import com.netease.notification.CustomNotification;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.im.DynamicNotificationAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Shows unread dynamic notifications. The right-hand action marks them all read after a
 * confirmation.
 */
public class DynamicNotificationActivity extends CommonActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView lvAlert;

    private DynamicNotificationAdapter alertAdapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.im_system_alert;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        // topBarName is a string resource id. 0 means it is absent and the default title is used.
        int topBarName = getIntent().getIntExtra("topBarName", 0);
        if (topBarName != 0) {
            getTopbarTitle().setText(topBarName);
        } else {
            getTopbarTitle().setText(R.string.im_main_system_notification);
        }
        setTvRightNextText(R.string.system_alter_clear);
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void findView() {
        super.findView();
        lvAlert = (PullToRefreshListView) findViewById(R.id.lv_alert);
        lvAlert.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void setListener() {
        super.setListener();
        lvAlert.setOnItemClickListener(this);
        lvAlert.setOnRefreshListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        onTvLeftClick();
    }

    @Override
    protected void onTvRightNextClick() {
        showConfirmDialog();
    }

    private void showConfirmDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setCenter(true);
        confirmDialog.setmConfirmText(getResources().getString(R.string.confirm));
        confirmDialog.setmCancelText(getResources().getString(R.string.cancel));
        confirmDialog.setMessageText(getResources().getString(R.string.system_alter_clear_tips));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Removes the system-tray notifications and marks every dynamic type read.
                CustomNotificationManager.getInstance().cancleNotification(IMManager.getDynamicNotificationType());
                IMManager.readNotification(IMManager.getDynamicNotificationType());
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomNotification notification = (CustomNotification) parent.getAdapter().getItem(position);
        // Marks the item read before navigating away from this screen.
        IMManager.readNotification(notification);
        CustomNotificationManager.getInstance().forwardTarget(this, notification);
    }

    public void onEventMainThread(CustomNotificationChangeEvent event) {
        switch (event.getEvent()) {
        // Any COUNT change triggers a full reload, so the list follows the unread state.
        case COUNT:
            loadData();
            break;
        default:
            break;
        }
    }

    private void initData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        CustomNotificationManager.getInstance().cancleNotification(IMManager.getDynamicNotificationType());
        // Shows an empty list first so the adapter exists before the first response arrives.
        showData(new ArrayList<CustomNotification>());
        loadData();
    }

    private void showData(List<CustomNotification> items) {
        // A null result is treated as empty.
        if (items == null) {
            items = new ArrayList<CustomNotification>();
        }

        if (alertAdapter == null) {
            alertAdapter = new DynamicNotificationAdapter(this.getApplicationContext(), items);
            lvAlert.setAdapter(alertAdapter);
        } else {
            // Each load returns the whole unread set of up to 20 items, so the items are replaced,
            // not appended.
            alertAdapter.getItems().clear();
            alertAdapter.getItems().addAll(items);
            alertAdapter.notifyDataSetChanged();
        }

        if (items.isEmpty()) {
            lvAlert.showEmpty(getString(R.string.common_no_data_tips));
            // With nothing to clear, the clear action is hidden by passing 0.
            setTvRightNextText(0);
        } else {
            setTvRightNextText(R.string.system_alter_clear);
        }
    }

    private void loadData() {
        if (DataUtils.isExperienceType()) {
            return;
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dbId", String.valueOf(DataUtils.getDbId()));
        paramsMap.put("userId", String.valueOf(DataUtils.getUserId()));
        paramsMap.put("accountId", DataUtils.getAccount());
        paramsMap.put("limit", String.valueOf(20));
        Gson gson = new Gson();
        paramsMap.put("messageTypes", gson.toJson(IMManager.getDynamicNotificationType()));

        Type type = new TypeToken<Result<List<CustomNotification>>>() {
        }.getType();
        HttpRequestProxy.getInstance().request(type, R.string.action_get_notification_unread, paramsMap, new SubRequestCallback<List<CustomNotification>>() {

            @Override
            public void success(List<CustomNotification> t) {
                // Every outcome dismisses the dialog and ends the refresh, so the list never stays
                // in the refreshing state.
                dismissDialog();
                lvAlert.onRefreshComplete(true);
                showData(t);
            }

            @Override
            public void responseError(int responseCode, String msg) {
                dismissDialog();
                lvAlert.onRefreshComplete(false);
                lvAlert.showEmpty("获取数据失败, 错误码：" + responseCode);
            }
            
            @Override
            public void serverFailure(RetrofitError exception) {
                dismissDialog();
                lvAlert.onRefreshComplete(false);
                lvAlert.showEmpty("获取数据失败");
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The list mode allows pulling from both ends, but there is no paging, so the pull-up just
        // ends at once.
        lvAlert.onRefreshComplete();
    }

}
