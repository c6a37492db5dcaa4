/*
 * Lets the user search customers by name, pick one, and return it to the caller as "id" and "name"
 * extras with RESULT_OK. Text from SpeechSearchLayout is kept in searchText. A search, a pull-down
 * or a tap on the search tip loads page 1, and a pull-up loads the next page of 20 into the list
 * shared with CustomerCheckingAdapter. Depending on its type, tapping an item returns it directly,
 * asks to claim it through a server request first, or only shows a tip. When nothing is found, a
 * link in the hint opens CustomerCreateActivity, and the created customer is returned the same
 * way.
 */
package com.elvania.crm.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.adapter.customer.CustomerCheckingAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CustomerCheckingItem;
import com.elvania.crm.data.model.customer.HighSeaCustomerResult;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.SpeechSearchLayout;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class DynamicSiginAddCustmerActivity extends CommonNoTopBarActivity implements SpeechSearchLayout.SearchResult,
        SwipeLayoutAdapter.ItemClickListener<CustomerCheckingItem>,
        PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

    private PullToRefreshListView listView;
    private CustomerCheckingAdapter mAdapter;
    private TextView tvHint;
    private TextView mStatusTv;
    private SpeechSearchLayout speechSearchLayout;

    private View searchLayout;
    private View searchBtn;
    private TextView searchTip;

    /**
     * Holds the current query. It is updated on every edit as well as on submit, so any load uses
     * the latest typed text.
     */
    private String searchText = "";
    /**
     * The same list instance is handed to the adapter, so loadData and cleanData change what the
     * adapter shows by mutating this list and then notifying.
     */
    private List<CustomerCheckingItem> items = new ArrayList<CustomerCheckingItem>();
    /**
     * Holds the list request in flight, so a new load can cancel it.
     */
    private RequestResult<List<CustomerCheckingItem>> dataRequest;

    /**
     * Holds the page last requested, starting at 1. It moves forward before a load-more and moves
     * back if that load fails.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.dynamic_sigin_add_custmer_listView);
        listView.setDefaultEmptyView();
        tvHint = (TextView) findViewById(R.id.dynamic_sigin_add_custmer_checking_hint);
        mStatusTv = (TextView) findViewById(R.id.dynamic_sigin_status);
        speechSearchLayout = (SpeechSearchLayout) findViewById(R.id.speech_search_layout);
        speechSearchLayout.init(this);
        speechSearchLayout.setEdHint(getString(R.string.please_input_customer_tip));

        DisplayUtil.translucentStatus(this, mStatusTv);
        searchLayout = findViewById(R.id.search_tip_layout);
        searchBtn = findViewById(R.id.search_tip_btn);
        searchTip = (TextView) findViewById(R.id.search_tip_tv);
    }

    @Override
    protected void setListener() {
        super.setListener();

        speechSearchLayout.setSearchResultListener(this);
        mAdapter = new CustomerCheckingAdapter(this);
        mAdapter.setItems(items);

        mAdapter.setDynamicSigin(true);

        listView.setAdapter(mAdapter);
        listView.setOnRefreshListener(this);
        mAdapter.setItemCliclListener(this);
        searchBtn.setOnClickListener(this);
    }

    /**
     * Example: after pages 1 and 2 load, a pull-up asks for page 3. If that fails, currentPage
     * returns to 2, so the next pull-up asks for page 3 again. A refresh always asks for page 1.
     */
    private void loadData(final boolean isRefresh) {
        hideSearchLayout();
        if (isRefresh) {
            currentPage = 1;
        } else {
            currentPage++;
        }

        // Cancels an earlier request that is still running, so its late response cannot append to
        // or clear the list after this one.
        if (dataRequest != null) {
            dataRequest.cancle();
            dataRequest = null;
        }

        listView.setVisibility(View.VISIBLE);
        tvHint.setVisibility(View.GONE);
        listView.showLoading(null);
        Map<String, String> map = new HashMap<String, String>();
        // Sends searchText as the value for the customer.name field, with the other filter values
        // fixed and 20 rows per page.
        map.put("filterId", "1");
        map.put("name", "customer.name");
        map.put("scope", "false");
        map.put("value", searchText);
        map.put("currentPage", currentPage + "");
        map.put("limit", "20");

        dataRequest = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<CustomerCheckingItem>>>() {
                }.getType(), R.string.action_customer_checking_list, map,
                new SubRequestCallback<List<CustomerCheckingItem>>() {
                    @Override
                    public void success(List<CustomerCheckingItem> data) {
                        listView.onRefreshComplete();
                        if (items == null) {
                            items = new ArrayList<CustomerCheckingItem>();
                        }
                        // A refresh replaces the list and a load-more appends to it. If the
                        // request fails, the items stay as they were.
                        if (isRefresh) {
                            items.clear();
                        }
                        if (data != null) {
                            items.addAll(data);
                        }
                        showData();
                        // A full page of 20 may mean more rows exist, so pull-up is enabled. A
                        // shorter or null page leaves only pull-down.
                        if (data != null && data.size() >= 20) {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }

                    @Override
                    public void responseError(int statusCode, String error) {
                        // Undoes the page increment of a failed load-more.
                        if (!isRefresh) {
                            currentPage--;
                        }
                        listView.onRefreshComplete();
                        listView.showError(null);

                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (!isRefresh) {
                            currentPage--;
                        }
                        listView.onRefreshComplete();
                        listView.showError(null);
                    }
                });
    }

    private void showData() {
        // An empty result hides the list and shows the hint with the create-customer link in its
        // place.
        if (items == null || items.size() == 0) {
            listView.setVisibility(View.GONE);
            setSearchNoResultTips();
        } else {
            listView.showEmpty(null);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the list at once so that old results are not shown while the new search runs.
     */
    private void cleanData() {
        items.clear();
        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();
    }

    private void setSearchNoResultTips() {
        tvHint.setVisibility(View.VISIBLE);
        tvHint.setText("");
        tvHint.setText(R.string.customer_checking_no_result);
        // LinkMovementMethod is needed for the ClickableSpan appended below to receive taps. A
        // highlight colour of 0 hides the press highlight.
        tvHint.setMovementMethod(LinkMovementMethod.getInstance());
        tvHint.setHighlightColor(0);

        SpannableString ss = new SpannableString(getResources().getString(
                R.string.customer_checking_create_customer));
        // Only characters 2 through 5 of the create-customer string are clickable. They are drawn
        // underlined in dark blue, and tapping them calls addCustomer.
        ss.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                addCustomer();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.dark_blue));
                ds.setUnderlineText(true);
            }
        }, 2, 6, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvHint.append(ss);
    }

    /**
     * Opens the customer create page with searchText prefilled as the name. Without the add
     * privilege for the current employee it only shows a toast. The result arrives in
     * onActivityResult.
     */
    private void addCustomer() {
        MobclickAgent.onEvent(this, "as_New_customers");
        if (!DataUtils.isPrivileged("Customer", "add", employeeId)) {
            Utils.showToast("没有新建客户的权限");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        Intent intent = new Intent(this, CustomerCreateActivity.class);
        map.put("name", searchText);
        map.put("type", "Customer");
        intent.putExtra("isSiginAddCust", true);
        intent.putExtra("name_value", (Serializable) map);
        startActivityForResult(intent, 40005);
    }

    @Override
    public void onSearchResult(String searchText) {
        MobclickAgent.onEvent(this, "as_search");
        this.searchText = searchText;
        cleanData();
        loadData(true);
    }

    @Override
    public void onEditTextChanged(String text) {
        searchText = text;
        if (StringUtils.hasLength(text)) {
            showSearchLayout();
            searchTip.setText(text);
        } else {
            hideSearchLayout();
            searchTip.setText(text);
        }

    }

    @Override
    public void onItemLongClick(View childView, CustomerCheckingItem item, int position) {

    }

    @Override
    public void onItemClick(View childView, final CustomerCheckingItem customerCheckingItem, int position) {
        // Types 1 and 5 return the customer at once. Type 3 must be claimed first through a
        // confirmation dialog, types 2 and 4 only show a tip, and any other type does nothing.
        if (customerCheckingItem.getType() == 1
                || customerCheckingItem.getType() == 5) {
            dealActivityResult(String.valueOf(customerCheckingItem.getCustomerid()),
                    customerCheckingItem.getCustomerName());
        } else if (customerCheckingItem.getType() == 3) {
            dealTipDialog(customerCheckingItem);
        } else if (customerCheckingItem.getType() == 2) {
            showToast(getString(R.string.customer_other_followUp_tip), Gravity.CENTER);
        } else if (customerCheckingItem.getType() == 4) {
            showToast(getString(R.string.customer_highSeas_unlook_tip), Gravity.CENTER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            dealActivityResult(data.getStringExtra("id"), data.getStringExtra("name"));
        }
    }

    /**
     * Ends this screen and hands the customer id and name to the caller.
     */
    private void dealActivityResult(String cudtomerId, String customerName) {
        Intent intent = new Intent();
        intent.putExtra("id", cudtomerId);
        intent.putExtra("name", customerName);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void dealTipDialog(final CustomerCheckingItem customerCheckingItem) {
        String messageText = getString(R.string.customer_ishighSeas_tip);
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText(messageText);
        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                claimOrAllocateCustomer(customerCheckingItem.getCustomerid() + "",
                        customerCheckingItem.getCustomerName());
            }
        });
        confirmDialog.show();
    }

    private RequestResult<HighSeaCustomerResult> highSeaCustomerResultRequestResult;

    /**
     * Sends one customer id with type 0 to the claim action. On success, any non-empty server
     * message is shown as a toast and the customer is returned. On either kind of failure the
     * dialog closes and the user stays on the list.
     */
    private void claimOrAllocateCustomer(final String customerid, final String customerName) {

        showDialog();
        // Cancels an earlier claim that is still running, so only the latest claim can return a
        // customer.
        if (highSeaCustomerResultRequestResult != null) {
            highSeaCustomerResultRequestResult.cancle();
            highSeaCustomerResultRequestResult = null;
        }
        showDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(0));
        params.put("custIds", customerid + "");
        highSeaCustomerResultRequestResult = HttpRequestProxy.getInstance().request(
                HighSeaCustomerResult.class, R.string.action_highSeas_setCustomerHead, params,
                new SubRequestCallback<HighSeaCustomerResult>() {
                    @Override
                    public void success(HighSeaCustomerResult result) {
                        dismissDialog();
                        if (!TextUtils.isEmpty(result.getResult())) {
                            showToast(result.getResult());
                        }
                        dealActivityResult(customerid, customerName);
                    }

                    @Override
                    public void responseError(int statusCode, String error) {
                        dismissDialog();

                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, Boolean.valueOf(true));
    }

    /**
     * A pull-down empties the list and loads page 1 again.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        cleanData();
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    @Override
    public void onClick(View view) {
        // Starts a search from the tip row with the text typed so far, and loadData hides the row.
        // The items are not cleared first, but a successful refresh replaces them.
        if (view.getId() == R.id.search_tip_btn) {
            if (speechSearchLayout != null) {
                speechSearchLayout.hideKeyboard();
            }
            loadData(true);
        }
    }

    private void hideSearchLayout() {
        searchLayout.setVisibility(View.GONE);
    }

    private void showSearchLayout() {
        searchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.dynamic_sigin_add_custmer_activity;
    }
}
