/*
 * Shows the performance statistics menu fetched from the server and opens the matching report when
 * an item is tapped. Intent extras decide which menu is requested (the market activity analysis
 * list or the general one), which screen a report opens in, and whether the adapter shows
 * approval. loadData issues the request, cancelling any earlier one, and its callbacks switch the
 * list between data, empty and error views; tapping the error view retries. Each tap also logs an
 * analytics event for known report types.
 */
package com.elvania.crm.activity.Count;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.CommonCordovaActivity;
import com.elvania.crm.adapter.Count.CountListAdapter;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Count.CountMenuInfo;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 业绩列表
 *
 */
public class CountListActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    /**
     * 列表控件
     */
    private PullToRefreshListView listView;

    /**
     * 数据接口请求
     */
    private RequestResult<List<CountMenuInfo>> requestResult;

    /**
     * Created on the first successful load; later loads only swap its data.
     */
    private CountListAdapter adapter;

    /**
     * webview页面跳转时所需的属性
     */
    private String acticityId;

    /**
     * 是市场活动列表进来的统计，还是主页面工作台进来的统计界面
     */
    private boolean isFromMarket;

    /**
     * 统计请求审批是否显示
     */
    private boolean mNeedApply;

    @Override
    protected int getLayoutResID() {
        return R.layout.count_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.count_main);
        UserInfoUtil.getUnit();
        loadData();
        mContext = this;
    }

    /**
     * Missing extras default to false for the flags and null for the id.
     */
    private void handleIntent(Intent intent) {
        isFromMarket = intent.getBooleanExtra("isFromMarket", false);
        acticityId = intent.getStringExtra("activityId");
        mNeedApply = intent.getBooleanExtra("mNeedApply", false);
    }

    @Override
    protected void findView() {
        super.findView();

        listView = (PullToRefreshListView) findViewById(R.id.count_list_listview);
        listView.setOnItemClickListener(this);
        listView.setDefaultEmptyView();
        // Pulling is disabled, so apart from onCreate a load starts only from the error view's
        // retry.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData();
            }
        });
    }

    private void loadData(){
        // Only one request runs at a time: a pending one is cancelled before the next is issued.
        if(requestResult != null){
            requestResult.cancle();
            requestResult = null;
        }

        // The action is a string resource id naming the endpoint; entry from a market activity
        // switches it to the market analysis list.
        int action = R.string.action_get_count_getMenu;
        if(isFromMarket){//市场活动的统计
            action = R.string.action_market_act_analysis_list;
        }
        Map<String,String> map = new HashMap<String,String>();
        // The owner id is the current user's id, sent as text.
        map.put("CONSTANT_OWNERID",""+ DataUtils.getUserId());
        map.put("apiurl", Config.getAccessUrl());
        requestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<CountMenuInfo>>>(){}.getType(), action, map,new SubRequestCallback<List<CountMenuInfo>>(){

            @Override
            public void success(List<CountMenuInfo> data) {
                listView.showEmpty(null);
                listView.onRefreshComplete(true);
                showData(data);
            }

            @Override
            public void responseError(int code, String message) {
                listView.showError(null);
                listView.onRefreshComplete(true);
                // 付费功能未开通
                if (code == 999666) {
                    // Runs FunctionUpgradeTask with the server's message; other error codes only
                    // show the error view.
                    FunctionUpgradeTask task = new FunctionUpgradeTask(mContext, message);
                    task.execute();
                }
            }

            @Override
            public void serverFailure(RetrofitError error) {
                listView.showError(null);
                listView.onRefreshComplete(true);
            }
        }, false);
    }

    private void showData(List<CountMenuInfo> data){
        // mNeedApply is read only when the adapter is built, so the first successful load fixes
        // it.
        if(adapter == null){
            adapter = new CountListAdapter(this,data,mNeedApply);
            listView.setAdapter(adapter);
        }else{
            adapter.setListData(data);
        }
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions count header rows, so they are subtracted before indexing the adapter; with
        // one header, position 3 maps to item 2.
        int headViewCount = listView.getRefreshableView().getHeaderViewsCount();
        int realPosition = position - headViewCount;
        CountMenuInfo conntMenuData = (CountMenuInfo) adapter.getItem(realPosition);
        if(conntMenuData == null){
            //无效果处理
        }else{
            // Logged before navigating; type -1 and unknown types produce no event.
            mobileCount(conntMenuData.getType());

            // Type -1 opens the native activity-record screen. Every other type opens the web
            // statistics page for its module; a market activity's reports open in the web app
            // with the activity's id.
            if(conntMenuData.getType() == -1){
                Intent intent = new Intent(this,ActiveRecordCountActivity.class);
                startActivity(intent);
            }else{
                // Both targets get the module; activityId is null unless the caller passed it.
                Intent intent = new Intent(this,isFromMarket ? CommonCordovaActivity.class : StatisticsActiveRecordActivity.class);
                intent.putExtra("module", conntMenuData.getModule());
                intent.putExtra("activityId", acticityId);
                startActivity(intent);
            }
        }
    }

    private Context mContext;

    /**
     * Maps report types 1 to 4 to analytics event names; type 5 and every other value leave the
     * name empty, so no event is sent.
     */
    private void mobileCount(int type){
        String s = "";
        switch (type) {
            case 1://活动记录统计
                s = "aj_Activity_statistical_analysis";
                break;
            case 2://合同统计
                s = "aj_Contract_amount_statistics";
                break;
            case 3://销售机会统计
                s = "aj_Sales_statistics";
                break;
            case 4://回款额度统计
                s = "aj_The_amount_of_payment_statistics";
                break;
            case 5:
                s = "";
                break;
        }
        if(StringUtils.hasLength(s)){
            MobclickAgent.onEvent(this, s);
        }
    }

}
