/*
 * Lets the user pick a product for a contract from a paged, searchable list and returns that pick
 * to the caller. loadData requests a page built by getParams, which also moves curpage. The
 * success callback appends the page to values, and showData drops products whose names already
 * appear in Utils.getList() before pushing the rest to the adapter. The search button turns on a
 * name filter, and every later page carries that filter until a pull-down clears it. Tapping a row
 * sets a RESULT_OK intent with the selected items and the row's unit, then closes the screen.
 */
package com.elvania.crm.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.contract.ContractSelectProductAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.ContractProduct;
import com.elvania.crm.data.model.contract.ContractProductInfo;
import com.elvania.crm.data.model.opportunity.OppoProduct;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 合同产品选择
 *
 *
 */
public class ContractSelectProductActivity extends CommonActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private XClearEditText etSearch;
    private Button btnSearch;
    private PullToRefreshListView mList;
    private int curpage = 1;
    private int totalPages;
    /**
     * Accumulated pages. showData removes filtered products from this list itself, so they stay
     * out for the rest of the screen's life, not only out of the view.
     */
    private List<OppoProduct> values = new ArrayList<>();
    private String module;
    private Long id;
    private boolean isSearch = false;
    private ContractSelectProductAdapter adapter;
    /**
     * Unit of the product tapped last, returned in the result intent.
     */
    private String mUnit = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // btnSearch and mList must already have been assigned by findView at this point, since
        // both are used before any listener fires.
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.oppo_product_select);
        btnSearch.setText(R.string.search);
        // A missing id extra reads as -1.
        id = getIntent().getLongExtra("id", -1);
        module = getIntent().getStringExtra("module");
        loadData(true);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void findView() {
        super.findView();

        etSearch = findViewById(R.id.xSearch);
        btnSearch = findViewById(R.id.btn_cancel);

        mList = findViewById(R.id.select_product_list);
        mList.setDefaultEmptyView();
    }

    @Override
    protected void setListener() {
        super.setListener();

        btnSearch.setOnClickListener(this);

        mList.setOnItemClickListener(this);
        mList.setOnRefreshListener(this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_select_product;
    }

    private void loadData(final boolean isRefresh) {
        mList.showLoading(null);
        Map<String, Object> params = getParams(isRefresh);
        HttpRequestProxy.getInstance().request(new TypeToken<Result<ContractProduct>>() {
        }.getType(), R.string.action_contract_product_list, params,
                new SubRequestCallback<ContractProduct>() {

                    @Override
                    public void success(ContractProduct t) {
                        mList.onRefreshComplete();
                        mList.showEmpty(null);
                        if (t != null) {

                            // An empty page leaves values and the list unchanged, except on a
                            // refresh or search, which clears them.
                            if (t.getItems() != null && (isRefresh || t.getItems().size() > 0)) {
                                if (isRefresh) {
                                    values.clear();
                                }

                                values.addAll(t.getItems());

                                showData(values);
                            }
                            // Paging state is updated even when the page has no items. For
                            // example, with totalPages 3, a load-more that reaches curpage 3 is
                            // passed to setListCanLoadMore and shows the no-more-data toast.
                            totalPages = t.getTotalPages();
                            ListUtil.setListCanLoadMore(mList, totalPages, curpage);
                            if (!isRefresh && curpage >= totalPages) {
                                Utils.showToast(R.string.common_no_more_data);
                            }
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        if (!isRefresh) {
                            curpage--;
                        }
                        mList.onRefreshComplete();
                        mList.showError(null);

                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (!isRefresh) {
                            curpage--;
                        }
                        mList.onRefreshComplete();
                        mList.showError(null);
                    }
                }, true);
    }

    private Map<String, Object> getParams(boolean isRefresh) {
        Map<String, Object> params = new HashMap<String, Object>();
        // CONSTANT_OWNERID goes in as a string, while getOpportunityByContract below goes in as a
        // Boolean, so the map holds Object values.
        params.put("CONSTANT_OWNERID", employeeId + "");
        if (isRefresh) {
            // curpage advances when the request is built, and a failed load-more steps it back,
            // so the next pull-up asks for the same page again.
            curpage = 1;
        } else {
            curpage = curpage + 1;
        }
        params.put("curpage", String.valueOf(curpage));
        // isSearch is set by the search button and reset by a pull-down, so a search's later
        // pages carry the name filter too.
        if (isSearch) {
            params.put("name", etSearch.getText().toString());
        }
        params.put("getOpportunityByContract", true);

        // custId is read from the intent on every call and is sent only when it is non-empty.
        String custId = getIntent().getStringExtra("custId");
        if (!TextUtils.isEmpty(custId)) {
            params.put("custId", custId);
        }
        return params;
    }

    private void showData(List<OppoProduct> products) {
        if (products == null) {
            return;
        }
        // Loaded products are dropped when their name equals the product name of any entry in
        // Utils.getList(). For example, with loaded names A, B and C and B already listed, the
        // adapter receives A and C.
        List<ContractProductInfo> list = Utils.getList();
        if (list.size() != 0) {
            List<OppoProduct> resultList = new ArrayList<OppoProduct>();
            for (int i = 0; i < products.size(); i++) {
                String str1 = products.get(i).getName();
                for (int j = 0; j < list.size(); j++) {
                    String str2 = list.get(j).getProductName();
                    if (str1.equals(str2)) {
                        resultList.add(products.get(i));
                    }
                }
            }
            // removeAll acts on the list passed in, which is values, so the accumulated list loses
            // these products too.
            products.removeAll(resultList);
        }

        // The adapter is created with the first result and reused for later ones.
        if (adapter == null) {
            adapter = new ContractSelectProductAdapter(this, products);
            mList.setAdapter(adapter);
        } else {
            adapter.setItems(products);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search button clears any selection, turns on the name filter and reloads from
            // page one.
            case R.id.btn_cancel:
                if (adapter != null) {
                    adapter.clearSelectItemValue();
                }
                isSearch = true;
                loadData(true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift the positions, so the header count is subtracted first. A tap on a
        // header sets no result, and the screen still closes.
        position = position - mList.getRefreshableView().getHeaderViewsCount();
        if (position >= 0) {
            Object obj = adapter.getItem(position);
            List<OppoProduct> selectedList = adapter.getSelectItemValue();

            // The result intent is filled before the selection is toggled, and it takes the
            // clicked product's unit. Since the screen closes right afterwards, this single tap
            // decides the result.
            Intent intent = new Intent();
            intent.putExtra("selectedItems", (Serializable) selectedList);
            OppoProduct product = (OppoProduct) obj;
            mUnit = product.getUnit();
            intent.putExtra("unit", mUnit);
            setResult(RESULT_OK, intent);

            if (obj != null && selectedList != null) {
                if (selectedList.contains(obj)) {
                    selectedList.remove(obj);
                } else {

                    selectedList.add((OppoProduct) obj);
                }

                adapter.setSelectItemValue(selectedList);
                adapter.notifyDataSetChanged();
            }
        }

        finish();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clearing isSearch here makes the page-one reload unfiltered.
        isSearch = false;
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up requests the next page and keeps whatever filter is active.
        loadData(false);
    }
}
