/*
 * Shows a pull-to-refresh list of entries fetched for one contract, whose id arrives in the
 * launching intent's "id" extra. loadData shows a loading state, cancels any request still tracked
 * in sectionRequest, and posts the contract id and owner id to the mobile payment list action. Its
 * callback either hands the list to setData or switches the list view to its empty or error state.
 * Pulling down and tapping the error view both call loadData again. loadData dereferences
 * listView, so it relies on findView having assigned it first.
 */
package com.elvania.crm.activity.contract;

import android.os.Bundle;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.contract.BackSetionAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.BackSectionInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase.Mode;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class BackSectionActivity extends CommonActivity implements OnRefreshListener<ListView> {

    /**
     * The latest list request, kept so a new load can cancel it before starting another.
     */
    private RequestResult<List<BackSectionInfo>> sectionRequest;
    private PullToRefreshListView               listView;
    /**
     * Contract id from the intent's "id" extra, sent unchanged as "contractId"; it is null when
     * the extra is absent.
     */
    private String                              id;
    /**
     * Created on the first successful load and reused for every later one.
     */
    private BackSetionAdapter                   adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.contract_back_section);
        // Must be read before loadData, because the request parameters use it.
        this.id = getIntent().getStringExtra("id");
        loadData();

    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.contract_activity_lsv_back_section);
        listView.setDefaultEmptyView();
        // Only pulling from the top triggers onRefresh; there is no pull-up to load more.
        listView.setMode(Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Retrying from the error view repeats the same request with the same parameters.
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData();
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    private void loadData() {
        listView.showLoading(null);
        // Cancelling first means a retry or pull that overlaps a running load does not get two
        // results delivered.
        if (sectionRequest != null) {
            sectionRequest.cancle();
            sectionRequest = null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("contractId", this.id);
        // Concatenating with an empty string sends the numeric employee id as text.
        params.put("CONSTANT_OWNERID", employeeId + "");
        sectionRequest = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<BackSectionInfo>>>() {
        }.getType(), R.string.action_contract_mobilePaymentlist, params,
                new SubRequestCallback<List<BackSectionInfo>>() {
                    @Override
                    public void success(List<BackSectionInfo> t) {
                        // The spinner is stopped in every success case; a null list goes to the
                        // empty view instead of setData.
                        listView.onRefreshComplete();
                        if (t != null) {
                            setData(t);
                        } else if (listView != null) {
                            listView.showEmpty(null);
                        }
                    }

                    @Override
                    public void responseError(int code, String description) {
                        // Both failure paths stop the refresh and show the error view, whose click
                        // listener from setListener calls loadData again.
                        if (listView != null) {
                            listView.onRefreshComplete();
                            listView.showError(null);
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (listView != null) {
                            listView.onRefreshComplete();
                            listView.showError(null);
                        }
                    }

                }, true);
    }

    private void setData(List<BackSectionInfo> sectionInfoList) {
        // On the first call the adapter is built with the list and then also given it through
        // setListData; later calls only swap the data.
        if (adapter == null) {
            adapter = new BackSetionAdapter(this, sectionInfoList);
            listView.setAdapter(adapter);
        }
        adapter.setListData(sectionInfoList);
        listView.showEmpty(null);
        listView.setMode(Mode.PULL_FROM_START);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.contract_activity_back_section;
    }

    /**
     * A pull-down gesture runs a full reload through loadData.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData();
    }

}
