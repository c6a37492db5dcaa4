/*
 * Shows customers near a location in a pull-to-refresh list, loaded page by page from the server
 * and filtered on the device into all, unowned and owned views. The location comes either from
 * setLocation or from the host activity through INearCustomerOperate.onNeedLocation. loadData
 * cancels any pending request and builds the page parameters; its success callback saves each page
 * to the local DAO, merges it into allCustomers and calls showData, which applies the tab chosen
 * in mCurrentType. Tab clicks only change mCurrentType and re-render without a network call.
 * Broadcasts either prune removed customers in place or reload page 1.
 */
package com.elvania.crm.fragment.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.activity.customer.INearCustomerOperate;
import com.elvania.crm.activity.customer.MyCollectCustomerActivity;
import com.elvania.crm.adapter.customer.CustomerListAdapter;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.customer.CustomerDaoImpl;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.HighSeasCusomerOperation;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Registers itself as the item-click, pull-to-refresh and view-click listener, so all user input
 * arrives through the overridden callbacks below.
 */
public class NearbyListFragment extends CommonFragment implements SwipeLayoutAdapter.ItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

    /**
     * Centre of the search. It is set by setLocation or fetched lazily from the host in loadData,
     * and once set it is reused for later pages and for search.
     */
    private AMapLocation curLocation;
    private PullToRefreshListView listView;
    private CustomerListAdapter mAdapter;

    private CustomerDaoImpl custDao;

    /**
     * Page number last returned by the server. A pull-up requests currentPage + 1, so after page 2
     * has loaded the next request sends curpage=3.
     */
    private int currentPage;

    private HighSeasCusomerOperation highSeasCusomerOperation;
    INearCustomerOperate operater;

    /**
     * Handle of the pending request, kept so that a newer load or onDestroy can cancel it.
     */
    private RequestResult<PageList<Customer>> remoteDataRequestResult;
    private RelativeLayout mLoading;
    private TextView tvAll, tvHighSea, tvMine;
    /**
     * Stays false when no login is stored, which hides the header row in findView.
     */
    private boolean isHighSeaActived;
    /**
     * Every loaded page in server order, unfiltered. It is null until the first successful
     * response, and the tab clicks check for that.
     */
    private List<Customer> allCustomers;
    /**
     * 0 shows all customers, 1 shows those with no owner id and 2 those with an owner id; these
     * match tvAll, tvHighSea and tvMine.
     */
    private int mCurrentType = 0;


    @Override
    protected int getLayoutResID() {
        return R.layout.nearby_list;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        Login loginUser = MainApplication.getInstance().getPreferces().getLogin();
        if (loginUser != null) {
            // Only the exact flag "N" counts as not activated; any other value, including null,
            // activates the header.
            if ("N".equals(loginUser.getIsActivated())) {
                isHighSeaActived = false;
            } else {
                isHighSeaActived = true;
            }
        }
        listView = (PullToRefreshListView) view.findViewById(R.id.list_listView);
        listView.setDefaultEmptyView();
        listView.setOnRefreshListener(this);
        // The adapter starts with no items; showData fills it once a response arrives.
        mAdapter = new CustomerListAdapter(getActivity(), null, this, employeeId);
        mAdapter.setListType(1);
        listView.setAdapter(mAdapter);
        tvAll = (TextView) view.findViewById(R.id.list_all);
        tvHighSea = (TextView) view.findViewById(R.id.list_highsea);
        tvMine = (TextView) view.findViewById(R.id.list_mine);
        mLoading = (RelativeLayout) view.findViewById(R.id.nearby_list_loading);
        // The high-sea tab depends on the query privilege for "CustomerPool" and the mine tab on
        // the one for "Customer". Each divider line follows its tab's visibility.
        boolean createCustomerPrivileged = DataUtils.isPrivileged("CustomerPool", "query", DataUtils.getUserId());
        boolean createOpportunityPrivileged = DataUtils.isPrivileged("Customer", "query", DataUtils.getUserId());
        if (createCustomerPrivileged) {
            view.findViewById(R.id.line_one).setVisibility(View.VISIBLE);
            tvHighSea.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.line_one).setVisibility(View.GONE);
            tvHighSea.setVisibility(View.GONE);
        }
        if (createOpportunityPrivileged) {
            view.findViewById(R.id.line_two).setVisibility(View.VISIBLE);
            tvMine.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.line_two).setVisibility(View.GONE);
            tvMine.setVisibility(View.GONE);
        }
        // The whole header row is hidden when not activated, whatever the privileges decided
        // above.
        if (!isHighSeaActived) {
            view.findViewById(R.id.header).setVisibility(View.GONE);
        }
        view.findViewById(R.id.ll_search).setOnClickListener(this);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                // Retrying from the error view restarts at page 1 and shows the loading message
                // again.
                loadData(true,true);
            }
        });
        tvAll.setOnClickListener(this);
        tvHighSea.setOnClickListener(this);
        tvMine.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        getTopbarTitle().setText(R.string.customer_nearby);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextDraw(R.mipmap.nearby_map);
        setTvRightLastDraw(R.mipmap.my_collection_white);

        tvAll.setSelected(true);

        try {
            // The success callback uses this DAO to persist each page.
            custDao = (CustomerDaoImpl) DBHelper.getInstance().getDao(Customer.class);
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        // Created here rather than in findView, which has already built mAdapter, so the adapter
        // can receive it right away.
        highSeasCusomerOperation = new HighSeasCusomerOperation(getActivity(), employeeId);
        if (mAdapter != null) {
            mAdapter.setHighSeasCusomerOperation(highSeasCusomerOperation);
        }
        // The host activity must implement INearCustomerOperate, or this cast throws
        // ClassCastException; every navigation callback below goes through operater.
        operater = (INearCustomerOperate) getActivity();
        // Loads at once only if the host already has a location; otherwise the first load waits
        // for setLocation.
        if (operater.onNeedLocation(0) != null) {
            loadData(true,true);
        }
    }

    @Override
    protected void onTvLeftClick() {
        operater.OnFinish();
    }

    @Override
    protected void onTvRightNextClick() {
        MobclickAgent.onEvent(getActivity(), "ai_City_switch");
        operater.changeToMap();
    }

    @Override
    protected void onTvRightLastClick() {
        MobclickAgent.onEvent(getActivity(), "ai_My_collection_of_customers");
        Intent intent = new Intent(getActivity(), MyCollectCustomerActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(View view, Object data, int position) {
        Customer c = (Customer) data;
        Intent i = new Intent(getActivity(), CustomerHomePageActivity2.class);
        i.putExtra("custId", String.valueOf(c.getId()));
        i.putExtra("custName", String.valueOf(c.getName()));
        // Request code 40003 is matched in onActivityResult to refresh the list when the customer
        // page returns RESULT_OK.
        startActivityForResult(i, 40003);
    }

    @Override
    public void onItemLongClick(View view, Object data, int position) {
    }

    /**
     * Entry point for the host to push a new location; it always restarts at page 1 with the
     * loading message.
     */
    public void setLocation(AMapLocation curLocation) {
        this.curLocation = curLocation;
        loadData(true,true);
    }

    /**
     * When ascRequest is true, page 1 is requested (refresh); when false, the next page is
     * requested. isFirstLoad only decides whether the loading message appears.
     */
    private void loadData(boolean ascRequest,boolean isFirstLoad) {
        // Falls back to the host's location. If that is null too, the refresh indicator is closed
        // so a pull gesture does not stay spinning.
        if (curLocation == null) {
            AMapLocation location = operater.onNeedLocation(0);
            if (location == null) {
                listView.onRefreshComplete();
                return;
            } else {
                curLocation = location;
            }
        }
        // Cancels any earlier request before starting a new one, so overlapping pulls do not both
        // stay active.
        if (remoteDataRequestResult != null) {
            remoteDataRequestResult.cancle();
            remoteDataRequestResult = null;
        }
        if (isFirstLoad) {
            listView.showLoading("正在搜索附近的客户...");
        }

        // The anonymous TypeToken subclass captures the full generic type so the response can be
        // parsed into Result<PageList<Customer>>.
        Type type = new TypeToken<Result<PageList<Customer>>>() {
        }.getType();
        remoteDataRequestResult = HttpRequestProxy.getInstance().request(type,
                R.string.action_getNearByCustomers, getLoadNearByCustomerParamsField(ascRequest),
                new SubRequestCallback<PageList<Customer>>() {

                    @Override
                    public void success(PageList<Customer> data) {
                        mLoading.setVisibility(View.GONE);
                        try {
                            listView.onRefreshComplete(true);
                            // Pull-up is enabled only while more pages remain. Page 2 of 5 gives
                            // BOTH; page 5 of 5 allows only pull-down.
                            if (data.getCurrentPage() < data.getTotalPages()) {
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            listView.showEmpty(null);
                            Log.e("附近的客户", "listView.showEmpty(null);");

                            // Recorded before merging so that the page-1 check below and the next
                            // pull-up use this response's page.
                            currentPage = data.getCurrentPage();
                            List<Customer> curPageList = data.getItems();
                            // Each page is written to local storage under the current user before
                            // it is shown.
                            custDao.saveOrUpdateCustomer(curPageList, DataUtils.getUserId());
                            if (allCustomers == null)
                                allCustomers = new ArrayList<Customer>();
                            // Page 1 replaces everything gathered so far, while later pages
                            // append. A refresh after three pages leaves only page 1's items.
                            if (currentPage == 1)
                                allCustomers.clear();
                            if (curPageList != null)
                                allCustomers.addAll(curPageList);
                            // Re-renders through the selected tab's filter, so an appended page
                            // respects the current view.
                            showData();
                        } catch (Exception e) {
                            logger.error("Exception:" + Utils.getStackTrace(e));
                        }

                    }

                    @Override
                    public void responseError(int errCode, String errMsg) {
                        mLoading.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        listView.showError(null);
                        Log.e("附近的客户", "listView.showError(null);");
                        // This one error code starts FunctionUpgradeTask with the server message;
                        // any other code only shows the error view.
                        if (errCode == 999666) {
                            new FunctionUpgradeTask(getActivity(), errMsg).execute();
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        mLoading.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        listView.showError(null);
                        Log.e("附近的客户", "listView.showError(null);");
                    }

                }, true);
    }

    /**
     * curpage is 1 for a refresh and currentPage + 1 otherwise. The coordinates come from
     * curLocation, which loadData has already ensured is set, and the owner id is the current
     * user.
     */
    private Map<String, String> getLoadNearByCustomerParamsField(boolean ascRequest) {// 拼接参数
        Map<String, String> paramsMap = new HashMap<String, String>();
        if (ascRequest) {
            paramsMap.put("curpage", String.valueOf(1));
        } else {
            paramsMap.put("curpage", String.valueOf(currentPage + 1));
        }
        paramsMap.put("lat", String.valueOf(curLocation.getLatitude()));
        paramsMap.put("lng", String.valueOf(curLocation.getLongitude()));
        paramsMap.put("CONSTANT_OWNERID", String.valueOf(DataUtils.getUserId()));
        return paramsMap;
    }

    /**
     * For pages after the first, appends to the adapter's own list when both lists exist; for page
     * 1 it replaces the adapter's items.
     */
    private void showData(List<Customer> curPageList) {

        if (currentPage > 1) {
            List<Customer> cusList = mAdapter.getItems();
            if (cusList != null && curPageList != null) {
                cusList.addAll(curPageList);
                mAdapter.setItems(cusList);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mAdapter.setItems(curPageList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For tab 0 the adapter gets allCustomers itself. For tabs 1 and 2 it gets a new filtered
     * list, so changes to allCustomers do not reach that list.
     */
    private void showData() {
        switch (mCurrentType) {
            case 0:
                mAdapter.setItems(allCustomers);
                mAdapter.notifyDataSetChanged();
                break;
            case 1:
            case 2:
                // With owner ids [null, 7, null], tab 1 shows the first and third customers and
                // tab 2 shows the second.
                List<Customer> curPageList = new ArrayList<Customer>();
                for (Customer temp : allCustomers) {
                    if ( mCurrentType == 1 && temp.getOwnerId() == null) {
                        curPageList.add(temp);
                    }else if (mCurrentType == 2 && temp.getOwnerId() != null){
                        curPageList.add(temp);
                    }
                }
                mAdapter.setItems(curPageList);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads page 1 without the loading message.
        loadData(true,false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up asks for the page after currentPage.
        loadData(false,false);
    }

    @Override
    public void onDestroy() {
        // Cancels the pending request when the fragment is destroyed, so its callbacks are not
        // left running against the destroyed views.
        if (remoteDataRequestResult != null) {
            remoteDataRequestResult.cancle();
            remoteDataRequestResult = null;
        }
        super.onDestroy();
    }

    /**
     * Broadcast actions this fragment listens for; onBroadcastReceive handles each one.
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
        if ("com.action.customer.info.remove".equals(action)) {
            @SuppressWarnings("unchecked")
            List<String> removedIds = (List<String>) bundle.getSerializable("key_customers");
            if (allCustomers == null || removedIds == null)
                return;
            List<Customer> removedCusts = new ArrayList<Customer>();
            for (int i = 0; i < removedIds.size(); i++) {
                removedCusts.add(new Customer(Long.valueOf(removedIds.get(i))));
            }
            // Removes from both allCustomers and the adapter's list, because in tabs 1 and 2 these
            // are separate lists; in tab 0 they are the same list, so the second removal finds
            // nothing more.
            allCustomers.removeAll(removedCusts);
            if (mAdapter != null) {
                List<Customer> sources = mAdapter.getItems();
                if (sources != null) {
                    sources.removeAll(removedCusts);
                    mAdapter.notifyDataSetChanged();
                }
                // Clears any checked rows after the removal.
                mAdapter.unCheckAllItems();
            }
        } else if ("com.action.customer.info.update".equals(action)
                || "com.action.highseascustomer.info.update".equals(action)) {
            // Either update action reloads page 1 without the loading message, dropping any later
            // pages already loaded.
            loadData(true,false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 40003:
                    // Waits 250 ms after returning from the customer page before putting the list
                    // into its refreshing state.
                    listView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.setRefreshing(true);
                        }

                    }, 250);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.list_all:
                MobclickAgent.onEvent(getActivity(), "ai_All_customer");
                // Tab clicks do nothing until a first page has arrived, and choosing the tab
                // already selected does not re-render.
                if (allCustomers == null)
                    return;
                if (mCurrentType != 0) {
                    mCurrentType = 0;
                    showData();
                    tvAll.setSelected(true);
                    tvHighSea.setSelected(false);
                    tvMine.setSelected(false);
                }
                break;
            case R.id.list_highsea:
                MobclickAgent.onEvent(getActivity(), "ai_High_seas_customer");
                if (allCustomers == null)
                    return;
                if (mCurrentType != 1) {
                    mCurrentType = 1;
                    showData();
                    tvAll.setSelected(false);
                    tvHighSea.setSelected(true);
                    tvMine.setSelected(false);
                }
                break;
            case R.id.list_mine:
                MobclickAgent.onEvent(getActivity(), "ai_My_client");
                if (allCustomers == null)
                    return;
                if (mCurrentType != 2) {
                    mCurrentType = 2;
                    showData();
                    tvAll.setSelected(false);
                    tvHighSea.setSelected(false);
                    tvMine.setSelected(true);
                }
                break;
            case R.id.ll_search:
                MobclickAgent.onEvent(getActivity(), "ai_search");
                // Search opens only once a location is known, passing the coordinates and
                // employeeId to the search screen under request code 40004.
                if (curLocation != null) {
                    Intent i = new Intent(getActivity(), SearchNetWorkActivity.class);
                    i.putExtra("search_type", 100061);
                    i.putExtra("search_id", employeeId);
                    i.putExtra("lat", curLocation.getLatitude());
                    i.putExtra("lng", curLocation.getLongitude());
                    startActivityForResult(i, 40004);
                }
                break;
            default:
                break;
        }
    }

}
