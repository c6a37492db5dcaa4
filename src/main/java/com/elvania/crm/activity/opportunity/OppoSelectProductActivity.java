/*
 * Lets the user pick products for an opportunity from a paged list or from a keyword search, then
 * saves the picks. onCreate reads "id" and "module" from the intent and loads page 1. Pulling down
 * reloads page 1; pulling up fetches the next page and appends it to the values list. The search
 * button clears the ticks and shows one unpaged search result instead. Tapping a row toggles it in
 * the adapter's selection. Confirm sends the selected ids joined by commas. When the module is the
 * opportunity module, a successful save opens RelatedInfoActivity on the product list before
 * closing.
 */
package com.elvania.crm.activity.opportunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.adapter.opportunity.OppoSelectProductAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.OppoProduct;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 商机选择产品
 */
public class OppoSelectProductActivity extends CommonActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private XClearEditText etSearch;
    private Button btnSearch;
    private PullToRefreshListView mList;
    private OppoSelectProductAdapter adapter;
    /**
     * Page last requested. loadData moves it before sending, and a failed load-more moves it back.
     */
    private int curpage = 1;
    /**
     * Opportunity id from the intent, or -1 when the extra is absent. The paged load sends it as
     * "oppoId", while the search sends it as "id".
     */
    private Long id;
    /**
     * Used only after a successful save, to decide whether to open RelatedInfoActivity.
     */
    private String module;
    /**
     * Rows accumulated across pages and handed to the adapter by showData. A search replaces the
     * adapter's items with its own list but leaves this list untouched, so the next pull-up
     * appends to the paged rows.
     */
    private List<FilterItemValue> values = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.oppo_product_select);
        setTvRightNextText(R.string.confirm);
        btnSearch.setText(R.string.search);

        id = getIntent().getLongExtra("id", -1);
        module = getIntent().getStringExtra("module");

        loadData(true);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        saveProduct();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_select_product;
    }

    @Override
    protected void findView() {
        super.findView();
        etSearch = (XClearEditText) findViewById(R.id.xSearch);
        btnSearch = (Button) findViewById(R.id.btn_cancel);
        mList = (PullToRefreshListView) findViewById(R.id.select_product_list);
        mList.setDefaultEmptyView();
    }

    @Override
    protected void setListener() {
        super.setListener();
        btnSearch.setOnClickListener(this);
        mList.setOnItemClickListener(this);
        mList.setOnRefreshListener(this);
    }

    /**
     * 获取产品
     */
    private void loadData(final boolean isRefresh) {
        mList.showLoading(null);
        Map<String, String> paramHashMap = new HashMap<>();
        // A refresh resets to page 1, and a load-more increments first. For example, after pages 1
        // and 2 have loaded, a pull-up requests page 3.
        if (isRefresh) {
            curpage = 1;
        } else {
            curpage++;
        }
        paramHashMap.put("curpage", String.valueOf(curpage));
        if (id != -1) {
            paramHashMap.put("oppoId", String.valueOf(id));
        }
        Type type = new TypeToken<Result<OppoProduct>>() {
        }.getType();
        HttpRequestProxy.getInstance().request(type, R.string.action_product_loadProducrListForOppo, paramHashMap,
                new SubRequestCallback<OppoProduct>() {
                    @Override
                    public void success(OppoProduct oppoProduct) {
                        mList.onRefreshComplete();
                        mList.showEmpty(null);
                        // A null body only ends the refresh; the list and the mode stay as they
                        // were.
                        if (oppoProduct == null) {
                            return;
                        }
                        // An empty page changes neither values nor the adapter, so even a refresh
                        // keeps the old rows when the server returns none.
                        if (oppoProduct.getResultList() != null && oppoProduct.getResultList().size() > 0) {
                            if (isRefresh) {
                                values.clear();
                            }
                            values.addAll(oppoProduct.getResultList());
                            showData(values);
                        }

                        // Pull-up stays enabled only while the server reports another page;
                        // otherwise only pull-down remains.
                        if (oppoProduct.isHasNext()) {
                            mList.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        // A failed load-more undoes its increment so the same page is asked for
                        // again. For example, if page 3 fails, curpage goes back to 2 and the next
                        // pull-up requests 3 again. A failed refresh keeps curpage at 1.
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

    /**
     * 关键字查询数据
     * 
     * @param keyWord
     */
    private void searchProduct(String keyWord) {
        // Unlike loadData, this sends no page number and passes the keyword as typed, including
        // empty text.
        mList.showLoading(null);
        Map<String, String> paramHashMap = new HashMap<>();
        paramHashMap.put("module", "Opportunity");
        if (id != -1) {
            paramHashMap.put("id", String.valueOf(id));
        }
        paramHashMap.put("name", keyWord);
        paramHashMap.put("CONSTANT_OWNERID", employeeId + "");
        Type type = new TypeToken<Result<List<FilterItemValue>>>() {
        }.getType();
        HttpRequestProxy.getInstance().request(type, R.string.action_product_getSimpleInfoBySearch, paramHashMap,
                new SubRequestCallback<List<FilterItemValue>>() {
                    @Override
                    public void success(List<FilterItemValue> fiterItemValues) {
                        showData(fiterItemValues);
                        // Search results arrive as one unpaged list, so pull-up is turned off. A
                        // pull-down then calls loadData(true) and returns to the paged product
                        // list.
                        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        mList.onRefreshComplete();
                        mList.showEmpty(null);
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        mList.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        mList.showError(null);
                    }
                }, true);
    }

    /**
     * The first call creates and attaches the adapter; later calls swap its items and redraw.
     */
    private void showData(List<FilterItemValue> fiterItemValues) {
        if (adapter == null) {
            adapter = new OppoSelectProductAdapter(this, fiterItemValues);
            mList.setAdapter(adapter);
        } else {
            adapter.setItems(fiterItemValues);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Ticks are cleared before the search, so a save sends only products picked from
                // the list now shown.
                if (adapter != null) {
                    adapter.clearSelectItemValue();
                }
                String key = etSearch.getText().toString();
                searchProduct(key);
                break;
        }
    }

    /**
     * 保存所选产品
     */
    private void saveProduct() {
        // With no adapter, no data has been shown yet, so the screen closes without saving.
        if (adapter == null) {
            finish();
            return;
        }
        List<FilterItemValue> values = adapter.getSelectItemValue();
        // If nothing is ticked, the screen closes with no request and no result set.
        if (values == null || values.size() <= 0) {
            finish();
            return;
        }
        // Confirm is disabled while the save is in flight. Both failure paths re-enable it; on
        // success the activity finishes instead.
        getTvRightNext().setEnabled(false);
        mList.showLoading(null);
        Map<String, String> paramHashMap = new HashMap<>();
        paramHashMap.put("module", "Opportunity");
        if (id != -1) {
            paramHashMap.put("oppoId", String.valueOf(id));
        }
        // The ids are joined with commas and the trailing comma is removed. For example, ids 7, 9
        // and 30 become "7,9,30,", then "7,9,30".
        StringBuilder sIds = new StringBuilder();
        for (FilterItemValue value : values) {
            sIds.append(value.getId());
            sIds.append(",");
        }
        int index = sIds.lastIndexOf(",");
        if (index > -1) {
            sIds.deleteCharAt(index);
        }
        paramHashMap.put("productId", sIds.toString());
        paramHashMap.put("CONSTANT_OWNERID", employeeId + "");
        Type type = new TypeToken<Result<String>>() {
        }.getType();
        HttpRequestProxy.getInstance().request(type, R.string.action_oppo_saveProducts, paramHashMap,
                new SubRequestCallback<String>() {
                    @Override
                    public void success(String s) {
                        mList.onRefreshComplete();
                        mList.showEmpty(null);
                        showToast(R.string.contacts_save_success);
                        setResult(RESULT_OK);
                        // RelatedInfoActivity opens only when the caller passed the opportunity
                        // module's name. It receives the module, the opportunity id as a string, a
                        // type value of 16 and a fixed title string.
                        if (Common.Module.opportunity.getName().equals(module)) {
                            Intent intent = new Intent(OppoSelectProductActivity.this, RelatedInfoActivity.class);
                            // CSOFF: MagicNumber
                            intent.putExtra("module", Common.Module.opportunity.getName());
                            intent.putExtra("itemId", id + "");
                            intent.putExtra("type", 16);
                            intent.putExtra("name", "产品列表");
                            startActivity(intent);
                            // CSON: MagicNumber
                        }
                        // This runs whether or not RelatedInfoActivity was started, so this screen
                        // always closes after a successful save.
                        finish();
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        getTvRightNext().setEnabled(true);
                        mList.onRefreshComplete();
                        mList.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        getTvRightNext().setEnabled(true);
                        mList.onRefreshComplete();
                        mList.showError(null);
                    }
                }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted to map the tap to an adapter index, and taps on headers give
        // a negative index that is ignored. A second tap on the same item removes it, based on
        // FilterItemValue's equals.
        position = position - mList.getRefreshableView().getHeaderViewsCount();
        if (position >= 0) {
            FilterItemValue filterItemValue = (FilterItemValue) adapter.getItem(position);
            List<FilterItemValue> values = adapter.getSelectItemValue();
            if (filterItemValue == null || values == null) {
                return;
            }
            if (values.contains(filterItemValue)) {
                values.remove(filterItemValue);
            } else {
                values.add(filterItemValue);
            }
            adapter.setSelectItemValue(values);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always restarts from page 1 and replaces the accumulated rows when that page
        // has data.
        boolean isRefresh = true;
        loadData(isRefresh);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up appends the next page; it is reachable only while the mode includes pulling from
        // the end.
        boolean isRefresh = false;
        loadData(isRefresh);
    }
}
