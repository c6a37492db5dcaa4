/*
 * Shows the customers collected for employeeId in a pull-to-refresh list, loaded from the server
 * one page at a time. loadData sends the request. Its callback sets the pull mode and mCurpage
 * from the returned page, and showData then replaces or extends mItems and pushes it to the
 * adapter. Broadcasts about removed or updated customers either prune the list locally or reload
 * it. The top-right button clears the whole collection after the user confirms, and a tap opens
 * the customer's home page. Both network requests are kept in fields, so a newer call or onDestroy
 * cancels the older one first.
 */
package com.elvania.crm.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.adapter.customer.CustomerListAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * ta的收藏
 *
 */
public class MyCollectCustomerActivity extends CommonActivity implements SwipeLayoutAdapter.ItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView listView;
    private CustomerListAdapter mAdapter;
    /**
     * The list the adapter shows. A refresh replaces it, a load-more appends to it, and a
     * successful clear sets it to null.
     */
    private List<Customer> mItems;
    /**
     * Page number the server reported for the last successful load; a load-more asks for the page
     * after it.
     */
    private int mCurpage = 1;
    /**
     * The list request in flight, kept so a new load or onDestroy can cancel it.
     */
    private RequestResult<PageList<Customer>> customersRequestResult;
    private RequestResult<String> clearCustomerRequestResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.customer_mycollection);
        // The first load is a refresh, so it starts at page 1.
        loadData(true);
    }


    @Override
    protected List<String> getActionsLocal() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.customer.info.remove");
        actions.add("com.action.customer.info.update");
        return actions;
    }


    @Override
    protected void onBroadcastReceive(String action, Bundle extras) {
        if ("com.action.customer.info.remove".equals(action)) {
            // The remove broadcast carries customer ids as strings under key_customers.
            List temps = (List) extras.getSerializable("key_customers");
            if (mItems != null && temps != null) {
                List<Customer> cs = new ArrayList<Customer>();
                for (int i = 0; i < temps.size(); i++) {
                    // Each id string becomes a Customer holding only the id. removeAll then finds
                    // matches through Customer.equals.
                    Customer customer = new Customer(Long.valueOf((String) temps.get(i)));
                    cs.add(customer);
                }
                mItems.removeAll(cs);
                if (mAdapter != null) {
                    mAdapter.setItems(mItems);
                    mAdapter.unCheckAllItems();
                }
            }
        } else if ("com.action.customer.info.update".equals(action)) {
            // An update to any customer reloads the list from page 1 instead of patching a single
            // row.
            loadData(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // For request 40010 with RESULT_OK, the list starts refreshing at once and is set
                // refreshing again 250 ms later through postDelayed.
                case 40010:
                    final PointInfo location = (PointInfo) data.getSerializableExtra("location");
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setRefreshing(true);
                        }
                    }, 250);
                    listView.setRefreshing(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.customer_mycollections;
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setDefaultEmptyView();
        mAdapter = new CustomerListAdapter(this, mItems, this, employeeId);
        // The same list type 2 is passed to the search screen below.
        mAdapter.setListType(2);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnRefreshListener(this);
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                // Tapping the error view retries the load from page 1.
                loadData(true);
            }
        });
        findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(MyCollectCustomerActivity.this, SearchActivity.class);
                // Search gets the items currently shown, search type 10006 and employeeId, and
                // returns under request code 40004.
                it.putExtra("search_old_data", (ArrayList) mAdapter.getItems());
                it.putExtra("search_type", 10006);
                it.putExtra("search_id", employeeId);
                it.putExtra("customer_list_type", 2);
                startActivityForResult(it, 40004);
            }
        });
    }

    @Override
    protected void onTvRightNextClick() {
        // The collection is cleared only after the user confirms in this dialog.
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText(getString(R.string.clear_all_collected_customer));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                clear();
            }
        });
        confirmDialog.show();
    }

    /**
     * With isRefresh true, items replaces mItems. The clear button gets its label when items is
     * non-empty and is hidden when items is empty or null. With isRefresh false, items is appended
     * to the existing list, or becomes the list if there is none.
     */
    private void showData(boolean isRefresh, List<Customer> items) {
        if (isRefresh) {
            mItems = items;
            if (null != items && items.size() > 0) {
                setTvRightNextText(R.string.clear);
            } else {
                getTvRightNext().setVisibility(View.GONE);
            }
        } else {
            if (mItems != null) {
                mItems.addAll(items);
            } else {
                mItems = items;
            }
        }

        // Fallback for the case where findView has not created the adapter.
        if (mAdapter == null) {
            mAdapter = new CustomerListAdapter(this, null, this, employeeId);
            listView.setAdapter(mAdapter);
        }

        mAdapter.setItems(mItems);
        mAdapter.notifyDataSetChanged();
    }

    private void loadData(final boolean isRefresh) {
        // Any pending list request is cancelled first, so only the latest response updates the
        // list and mCurpage.
        if (customersRequestResult != null) {
            customersRequestResult.cancle();
            customersRequestResult = null;
        }
        listView.showLoading(null);
        Map<String, String> params = new HashMap<String, String>();
        // A refresh asks for page 1; a load-more asks for mCurpage + 1. For example, once page 2
        // has loaded, a pull-up requests page 3.
        if (isRefresh) {
            params.put("curpage", "1");
        } else {
            params.put("curpage", String.valueOf(mCurpage + 1));
        }
        customersRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<PageList<Customer>>>() {
        }.getType(), R.string.action_customer_listcollection, params, new SubRequestCallback<PageList<Customer>>() {
            @Override
            public void success(PageList<Customer> pageList) {
                listView.onRefreshComplete(true);
                listView.showEmpty(null);
                try {
                    List<Customer> customers = pageList.getItems();
                    // An empty page, or the last page (current equals total), allows pull-down
                    // only, which turns off load-more. A page before the last enables both
                    // directions. If current is greater than total, the mode is left unchanged.
                    if (customers == null || customers.size() == 0) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        if (pageList.getCurrentPage() == pageList.getTotalPages()) {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else if (pageList.getCurrentPage() < pageList.getTotalPages()) {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                    // mCurpage follows the page number the server returns, not the one requested.
                    mCurpage = pageList.getCurrentPage();
                    showData(isRefresh, customers);
                } catch (Exception e) {
                    // Exceptions while handling the page are logged and not rethrown.
                    logger.error("Exception: " + Utils.getStackTrace(e));
                }
            }

            @Override
            public void responseError(int errorCode, String errorMsg) {
                // Both failure paths stop the refresh indicator and show the error view, whose
                // click retries.
                listView.onRefreshComplete();
                listView.showError(null);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                listView.onRefreshComplete();
                listView.showError(null);
            }
        }, true);
    }

    private void clear() {
        if (clearCustomerRequestResult != null) {
            clearCustomerRequestResult.cancle();
            clearCustomerRequestResult = null;
        }
        // The clear request sends no parameters. On success, showData(true, null) empties the list
        // and hides the clear button.
        clearCustomerRequestResult = HttpRequestProxy.getInstance().request(String.class, R.string.action_customer_clear_collections, null, new SubRequestCallback<String>() {
            @Override
            public void success(String info) {
                try {
                    showToast(R.string.success);
                    showData(true, null);
                } catch (Exception e) {
                    logger.error("Exception: " + Utils.getStackTrace(e));
                } finally {
                    // The refresh indicator is stopped whether or not handling the result threw.
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void responseError(int errorCode, String errorMsg) {
                listView.onRefreshComplete();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                listView.onRefreshComplete();
            }
        }, true);
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        // Positions outside mItems are ignored.
        if (position < 0 || position >= mItems.size()) {
        } else {
            Customer customer = (Customer) item;
            Intent intent = new Intent(this, CustomerHomePageActivity2.class);
            intent.putExtra("custId", String.valueOf(customer.getId()));
            intent.putExtra("custName", String.valueOf(customer.getName()));
            // A customer without an owner is opened with isHighSea set to true.
            if (customer.getOwnerId() == null) {
                intent.putExtra("isHighSea", true);
            }
            startActivityForResult(intent, 40003);
        }

    }

    @Override
    public void onItemLongClick(View view, Object item, int position) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads from page 1.
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up loads the page after mCurpage.
        loadData(false);
    }

    @Override
    protected void onDestroy() {
        // Both pending requests are cancelled here, so their callbacks cannot update views after
        // the activity is destroyed.
        if (customersRequestResult != null) {
            customersRequestResult.cancle();
            customersRequestResult = null;
        }
        if (clearCustomerRequestResult != null) {
            clearCustomerRequestResult.cancle();
            clearCustomerRequestResult = null;
        }
        super.onDestroy();
    }
}
