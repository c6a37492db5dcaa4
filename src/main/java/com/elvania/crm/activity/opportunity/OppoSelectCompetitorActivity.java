/*
 * Lets the user search the competitors linked to an opportunity, tick any number of them, and save
 * the picks to the server. onCreate reads the opportunity id from the intent and starts a search
 * with an empty keyword. The search button clears the ticks and searches again with the typed
 * text, and tapping a row toggles that row in the adapter's selection list. The confirm button
 * sends the selected ids joined by commas; on success it returns RESULT_OK and closes. Each
 * request's handle is kept in a field so that a newer request or onDestroy can call cancle on the
 * older one.
 */
package com.elvania.crm.activity.opportunity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.opportunity.OppoSelectCompetitorAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class OppoSelectCompetitorActivity extends CommonActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private XClearEditText etSearch;
    private Button btnSearch;
    private PullToRefreshListView mList;
    private OppoSelectCompetitorAdapter adapter;
    /**
     * Handle of the pending search request, or null when none is tracked; loadData and onDestroy
     * call cancle on it before dropping it.
     */
    private RequestResult<List<FilterItemValue>> fiterItemValuesRequestResult;
    /**
     * Handle of the pending save request, managed the same way by saveCompetitor and onDestroy.
     */
    private RequestResult<String> searchRequestResult;
    /**
     * Opportunity id from the intent extra "id", or -1 when the extra is absent; with -1 the
     * requests omit the id parameter.
     */
    private Long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.oppo_competitor_select_title);
        setTvRightNextText(R.string.confirm);
        // The button with id btn_cancel serves as the search button here: its label is set to the
        // search text, and onClick routes it to a new search.
        btnSearch.setText(R.string.search);
        // The id must be read before loadData, because the first request includes it.
        id = getIntent().getLongExtra("id", -1);
        // loadData turns a null keyword into "", so the first load searches with an empty name.
        loadData(null);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_select_competitor;
    }

    @Override
    protected void findView() {
        super.findView();
        etSearch = (XClearEditText) findViewById(R.id.xSearch);
        btnSearch = (Button) findViewById(R.id.btn_cancel);
        mList = (PullToRefreshListView) findViewById(R.id.select_competitor_list);
        mList.setDefaultEmptyView();
    }

    /**
     * The first result creates the adapter and attaches it to the list. Later results swap the
     * item list inside the same adapter and redraw it, so the adapter instance and its selection
     * list object stay the same.
     */
    private void showData(List<FilterItemValue> fiterItemValues) {
        if (adapter == null) {
            adapter = new OppoSelectCompetitorAdapter(this, fiterItemValues);
            mList.setAdapter(adapter);
        } else {
            adapter.setItems(fiterItemValues);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 搜索竞争对手
     */
    private void loadData(String keyWord) {
        // Any earlier search handle gets cancle and is cleared first, so only one search is
        // tracked at a time.
        if (fiterItemValuesRequestResult != null) {
            fiterItemValuesRequestResult.cancle();
            fiterItemValuesRequestResult = null;
        }
        mList.showLoading(null);
        Map<String, String> paramHashMap = new HashMap<>();
        paramHashMap.put("module", "Opportunity");
        if (id != -1) {
            paramHashMap.put("id", String.valueOf(id));
        }
        // A null or empty keyword is sent as "", so the "name" parameter is always present.
        if (!StringUtils.hasLength(keyWord)) {
            keyWord = "";
        }
        paramHashMap.put("name", keyWord);
        // employeeId is not declared in this class; it comes from the base activity.
        paramHashMap.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        // The anonymous TypeToken subclass keeps the full generic type at runtime so Gson can
        // parse Result<List<FilterItemValue>>. The callback then receives the inner
        // List<FilterItemValue>.
        Type type = new TypeToken<Result<List<FilterItemValue>>>() {
        }.getType();
        fiterItemValuesRequestResult = HttpRequestProxy.getInstance().request(type,
                R.string.action_oppo_competitor_getSimpleInfoBySearch, paramHashMap,
                new SubRequestCallback<List<FilterItemValue>>() {
                    @Override
                    public void success(List<FilterItemValue> result) {
                        showData(result);
                        mList.onRefreshComplete();
                        mList.showEmpty(null);
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        // Both failure paths only switch the list to its error view. The handle
                        // stays set until the next search or onDestroy.
                        mList.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        mList.showError(null);
                    }
                }, true);
    }

    @Override
    protected void setListener() {
        super.setListener();
        btnSearch.setOnClickListener(this);
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Ticks are cleared before a new search, so a later save sends only competitors
                // picked from the current results.
                if (adapter != null && adapter.getSelectItemValue() != null) {
                    adapter.getSelectItemValue().clear();
                }
                String key = etSearch.getText().toString();
                loadData(key);
                break;
        }
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        saveCompetitor();
    }

    /**
     * 保存竞争对手
     */
    private void saveCompetitor() {
        if (mList != null) {
            mList.showLoading(null);
        }
        if (searchRequestResult != null) {
            searchRequestResult.cancle();
            searchRequestResult = null;
        }
        Map<String, String> paramHashMap = new HashMap<>();
        paramHashMap.put("module", "Opportunity");
        paramHashMap.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        if (id != -1) {
            paramHashMap.put("oppoId", String.valueOf(id));
        }
        // With no adapter, no search has succeeded yet, so there is nothing to read a selection
        // from.
        if (adapter == null) {
            return;
        }
        List<FilterItemValue> values = adapter.getSelectItemValue();
        // If nothing is ticked, the screen closes without a request and without setting a result.
        if (values == null || values.size() <= 0) {
            finish();
            return;
        }

        // The ids are joined with commas, and the trailing comma is then removed. For example, ids
        // 12 and 15 build "12,15,"; the last comma is at index 5, and deleting it leaves "12,15".
        StringBuilder sIds = new StringBuilder();
        for (FilterItemValue value : values) {
            sIds.append(value.getId());
            sIds.append(",");
        }
        int index = sIds.lastIndexOf(",");
        // lastIndexOf returns -1 only for an empty builder; the early return above keeps that from
        // happening here.
        if (index > -1) {
            sIds.deleteCharAt(index);
        }
        paramHashMap.put("competitorId", sIds.toString());
        Type type = new TypeToken<Result<String>>() {
        }.getType();
        searchRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_oppo_saveCompetitors,
                paramHashMap, new SubRequestCallback<String>() {
                    @Override
                    public void success(String result) {
                        if (mList != null) {
                            mList.onRefreshComplete();
                        }
                        showToast(R.string.contacts_save_success);
                        // The caller gets RESULT_OK only on this success path. Closing through the
                        // back button or with an empty selection sets no result.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        if (mList != null) {
                            mList.showError(null);
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (mList != null) {
                            mList.showError(null);
                        }
                    }
                }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts header rows of the inner ListView, so the header count is subtracted
        // to get an adapter index. For example, with one header, a tap at position 3 maps to item
        // 2. Taps on a header give a negative index and are ignored.
        position = position - mList.getRefreshableView().getHeaderViewsCount();
        if (position >= 0) {
            FilterItemValue filterItemValue = (FilterItemValue) adapter.getItem(position);
            List<FilterItemValue> values = adapter.getSelectItemValue();
            if (filterItemValue == null || values == null) {
                return;
            }
            // Toggling relies on FilterItemValue's equals: a second tap on the same row removes it
            // from the selection.
            if (values.contains(filterItemValue)) {
                values.remove(filterItemValue);
            } else {
                values.add(filterItemValue);
            }
            // The list is written back to the adapter and the rows are redrawn so the tick state
            // updates.
            adapter.setSelectItemValue(values);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Both pending requests get cancle before the base class tears the activity down.
        if (fiterItemValuesRequestResult != null) {
            fiterItemValuesRequestResult.cancle();
            fiterItemValuesRequestResult = null;
        }
        if (searchRequestResult != null) {
            searchRequestResult.cancle();
            searchRequestResult = null;
        }
        super.onDestroy();
    }
}
