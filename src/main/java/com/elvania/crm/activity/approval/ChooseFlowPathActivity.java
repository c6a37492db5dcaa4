/*
 * Lists the approval flows available for a form and returns the one the user taps. The form id,
 * optional form template fields and a flow list arrive as intent extras. loadData then asks
 * ApprovalApiWrapper for flows, passing the fields' default values as a filter when any fields
 * were given. Each load replaces the previous subscription, drives the list's loading, empty and
 * error states, and feeds results to the adapter in onNext. Pull-to-refresh, a tap on the error
 * view and a successful result for request code 0 all reload through loadData.
 */
package com.elvania.crm.activity.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.approval.FlowPathListAdapter;
import com.elvania.crm.data.model.approval.Flow;
import com.elvania.crm.data.model.form.FormTemplateItem;
import com.elvania.crm.retrofit2.apiwrapper.ApprovalApiWrapper;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

/**
 * 选择审批流程
 */
public class ChooseFlowPathActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener {

    /**
     * Intent keys shared with callers: the form id, template items and flow list are read in, and
     * the chosen flow is sent back.
     */
    public static final String INTENT_PARAM_FORM_ID = "intent_param_form_id";
    public static final String INTENT_PARAM_FORM_ITEMS = "intent_param_form_items";
    public static final String INTENT_PARAM_FLOW_PATH = "intent_param_flow_path";
    public static final String INTENT_PARAM_FLOWS = "intent_param_flows";

    private PullToRefreshListView listView;
    private FlowPathListAdapter mAdapter;
    /**
     * Form id from the intent; 0 when the extra is absent.
     */
    private long theId;
    private List<FormTemplateItem> formTemplateItems;

    /**
     * Flows currently held; replaced on each onNext, and null when the intent carries no flow
     * list.
     */
    private List<Flow> items;

    /**
     * Latest load subscription, unsubscribed before a new load starts and in onDestroy.
     */
    private Subscription subscription;

    @Override
    protected int getLayoutResID() {
        return R.layout.approval_choose_flowpath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextDraw(R.mipmap.common_add);
        getTopbarTitle().setText(R.string.approval_flowpath_list);

        initData();

    }

    private void initData() {
        items = new ArrayList<>();
        Intent intent = getIntent();
        if (null != intent) {
            theId = intent.getLongExtra(INTENT_PARAM_FORM_ID, 0);
            formTemplateItems = (List<FormTemplateItem>) intent.getSerializableExtra(INTENT_PARAM_FORM_ITEMS);
            // The intent's flow list replaces the empty list here but is not given to the adapter;
            // rows appear only after loadData delivers results.
            items = (List<Flow>) intent.getSerializableExtra(INTENT_PARAM_FLOWS);

            // The add button set up in onCreate is hidden whenever an intent is present.
            getTvRightNext().setVisibility(View.GONE);
        }
        // Loading starts from onCreate, so listView and mAdapter must already be set up by
        // findView.
        loadData(theId, formTemplateItems);
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.approval_choose_flowpath_list);
        listView.setDefaultEmptyView();
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        mAdapter = new FlowPathListAdapter(this);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // 点击错误页重新加载
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadData(theId, formTemplateItems);
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 0 starts a refresh after 300 ms, which reloads the
        // flows through onRefresh; other results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0:
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.setRefreshing(true);
                    }
                }, 300);
                break;
            default:
                break;
        }
    }

    private void loadData(long theId, List<FormTemplateItem> formTemplateItems) {

        Observable o = null;
        // With template fields, the query map holds isFilter=true plus one entry per field name
        // mapped to its default value, with null or empty defaults sent as an empty string. For
        // example, fields amount (default "500") and note (no default) give {isFilter=true,
        // amount=500, note=""}. A later field with the same name overwrites an earlier one.
        if (formTemplateItems != null && formTemplateItems.size() > 0) {
            o = (Observable.just(formTemplateItems).flatMap(new Func1<List<FormTemplateItem>, Observable<List<Flow>>>() {
                @Override
                public Observable<List<Flow>> call(List<FormTemplateItem> queryItems) {
                    Map<String, Object> datas = new HashMap<String, Object>();
                    datas.put("isFilter", true);
                    for (FormTemplateItem item : queryItems) {
                        datas.put(
                                item.getFieldName(),
                                ((!TextUtils.isEmpty(item.getDefaultValue())) ? item.getDefaultValue() : "") );
                    }
                    return ApprovalApiWrapper.getInstance().getFlows(theId, datas);
                }
            }));
        } else {
            // Without template fields the flows are requested unfiltered, with a null map.
            o = ApprovalApiWrapper.getInstance().getFlows(theId, null);
        }
        if (null == o) {
            return;
        }
        // A running load is dropped first, so a slower earlier response cannot overwrite newer
        // results.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = o.subscribe(new Subscriber<List<Flow>>() {

            @Override
            public void onStart() {
                super.onStart();
                listView.showLoading(null);
            }

            @Override
            public void onCompleted() {
                // Pull-to-refresh from the top is enabled only here, once a load has completed.
                listView.onRefreshComplete(true);
                listView.showEmpty(null);
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            @Override
            public void onError(Throwable e) {
                listView.onRefreshComplete();
                // Errors show the error view, whose click handler in setListener retries the same
                // load.
                listView.showError(null);
            }

            @Override
            public void onNext(List<Flow> flows) {
                // A null response is shown as an empty list.
                items = (null != flows) ? flows : new ArrayList<Flow>();
                mAdapter.setItems(items);
            }
        });
        // The subscription is also added to the inherited composite subscription, besides the
        // explicit unsubscribe in onDestroy.
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted from the position, and taps outside the adapter's range are
        // ignored.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        if (index < 0 || index > mAdapter.getCount() - 1) {
            return;
        }
        Flow item = mAdapter.getItem(index);
        Intent i = new Intent();
        // The chosen Flow goes back under INTENT_PARAM_FLOW_PATH with RESULT_OK.
        i.putExtra(INTENT_PARAM_FLOW_PATH, item);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(theId, formTemplateItems);
    }

    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

}
