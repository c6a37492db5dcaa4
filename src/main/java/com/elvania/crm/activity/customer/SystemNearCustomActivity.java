/*
 * Shows the customers near a given customer, fetched from the server using that customer's
 * coordinates. onCreate reads the customer from the "data" extra and calls loadData. loadData
 * cancels any request still running, sends lat, lng, id and the current user id, and on success
 * hands the whole returned item list to the CustomerListAdapter. Pull-down refresh and the
 * customer update and remove broadcasts all rerun loadData, so there is no paging. Tapping a row
 * opens the customer home page, and startLocation and stopLocation set up and tear down a location
 * client.
 */
package com.elvania.crm.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.customer.CustomerListAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.customer.HighSeasCusomerOperation;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Customers near the given customer's location.
 */
public class SystemNearCustomActivity extends CommonActivity implements SwipeLayoutAdapter.ItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, AMapLocationListener {

    private PullToRefreshListView listView;
    private CustomerListAdapter mAdapter;
    private Customer customer;
    /**
     * Handle of the latest nearby request. loadData cancels it before starting another, so only
     * one nearby request is pending at a time.
     */
    private RequestResult<PageList<Customer>> nearRequestResult;
    private AMapLocation curLocation;

    /**
     * Created lazily by startLocation and released and nulled by stopLocation. A null value means
     * no client exists.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    private HighSeasCusomerOperation highSeasCusomerOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTopbarTitle().setText(R.string.customer_nearby);

        setTvLeft(0, R.mipmap.common_back);
        // The extra is optional. Without it, customer stays null and loadData sends no
        // coordinates, only the owner id.
        if (getIntent().getSerializableExtra("data") != null) {
            customer = (Customer) getIntent().getSerializableExtra("data");
        }

        // listView is already set here, which relies on the base onCreate having run findView. The
        // loading state stays until a loadData callback replaces it with the list, the empty view
        // or the error view.
        listView.showLoading(null);
        loadData();

    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.list_listView);
        listView.setDefaultEmptyView();
        listView.setOnRefreshListener(this);

        // The adapter starts with no items and gets them from loadData. List type 1 and the
        // high-seas operation helper are given to it before it is attached to the list.
        mAdapter = new CustomerListAdapter(this, null, this, employeeId);
        highSeasCusomerOperation = new HighSeasCusomerOperation(this, employeeId);
        if (mAdapter != null) {
            mAdapter.setHighSeasCusomerOperation(highSeasCusomerOperation);
        }
        mAdapter.setListType(1);
        listView.setAdapter(mAdapter);

    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.system_nearby_list;
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    /**
     * Broadcast actions this screen listens for. Each one is handled in onBroadcastReceive by a
     * fresh load, so edits or removals made elsewhere show up here.
     */
    @Override
    protected List<String> getActionsLocal() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.customer.info.remove");
        actions.add("com.action.customer.info.update");
        actions.add("com.action.highseascustomer.info.update");
        return actions;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle bundle) {
        // Removal and both update actions take the same path: the whole nearby list is fetched
        // again.
        if ("com.action.customer.info.remove".equals(action)) {
            loadData();
        } else if ("com.action.customer.info.update".equals(action) || "com.action.highseascustomer.info.update".equals(action)) {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void loadData() {
        // 取消原有任务.
        if (nearRequestResult != null) {
            nearRequestResult.cancle();
            nearRequestResult = null;
        }

        // Gson needs the full generic type to parse the paged customer result, and the anonymous
        // TypeToken subclass keeps that type at run time.
        Type type = new TypeToken<Result<PageList<Customer>>>() {
        }.getType();

        Map<String, String> params = new HashMap<String, String>();
        if(customer != null){
            params.put("lat", String.valueOf(customer.getLat()));
            params.put("lng", String.valueOf(customer.getLng()));
            params.put("id", String.valueOf(customer.getId()));
        }
        // The owner id is sent on every load, with or without a customer.
        params.put("CONSTANT_OWNERID", String.valueOf(DataUtils.getUserId()));

        nearRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_system_getNearByCustomers, params,
                new SubRequestCallback<PageList<Customer>>() {

            @Override
            public void responseError(int errorCode, String errorMsg) {
                // On either kind of failure, the refresh spinner is stopped and the error view is
                // shown. The adapter keeps whatever items it already had.
                listView.onRefreshComplete();
                listView.showError(null);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                listView.onRefreshComplete();
                listView.showError(null);
            }

            @Override
            public void success(PageList<Customer> t) {
                // The empty view is set before the items arrive, so an empty result shows it. The
                // mode is then limited to pull from start, so no pull-up paging is offered.
                listView.showEmpty(null);
                listView.onRefreshComplete(true);
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mAdapter.setItems(t.getItems());
                mAdapter.notifyDataSetChanged();
            }
        }, true);
    }

    /**
     * SwipeListView Item click.
     *
     * @param v
     * @param data
     * @param position
     */
    @Override
    public void onItemClick(View v, Object data, int position) {
        // data is the row's Customer. The id and name are passed as strings, so a null name
        // becomes the text "null" through String.valueOf.
        Customer customer = (Customer) data;
        Intent intent = new Intent(SystemNearCustomActivity.this, CustomerHomePageActivity2.class);
        intent.putExtra("custId", String.valueOf(customer.getId()));
        intent.putExtra("custName", String.valueOf(customer.getName()));
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View v, Object data, int position) {

    }

    /**
     * PullToRefresh: Pull down to refresh.
     *
     * @see PullToRefreshBase.OnRefreshListener2#onPullDownToRefresh(PullToRefreshBase)
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData();
    }

    /**
     * PullToRefresh: Pull up to refresh.
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds a client only when none exists, so repeated calls do not start a second one. It asks
     * for high-accuracy fixes every 30000 ms (30 s) and reports them to onLocationChanged.
     */
    private void startLocation() {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setInterval(30000);

            mlocationClient.setLocationOption(mLocationOption);
            // 启动定位
            mlocationClient.startLocation();

        }

    }

    /**
     * Stops and destroys the client if there is one, then clears the field so a later
     * startLocation builds a fresh client.
     */
    private void stopLocation() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
    }
}
