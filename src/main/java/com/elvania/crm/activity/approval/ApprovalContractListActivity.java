package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.approval.ApprovalContractListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.data.model.contract.ContractListInfo;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * Lets the user pick one contract for an approval form. Contracts load 20 per page, ordered by
 * createdDate, and the choice is returned as a one-element CombboxValue list under "data".
 */
public class ApprovalContractListActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeLayoutAdapter.ItemClickListener {

    Logger logger = LoggerFactory.getLogger(ApprovalContractListActivity.class);

    private ViewGroup rootView;
    private PullToRefreshListView mList;
    private ApprovalContractListAdapter mAdapter;
    /**
     * Both counters are overwritten from every successful reply; a load-more request asks for
     * mCurpage + 1.
     */
    int mCurpage = 1;
    int totalPage = 1;
    private BaseEmptyView emptyView;

    private RequestResult<ContractListInfo> contractRequestResult;

    private List<ContractInfo> mDatas = new ArrayList<ContractInfo>();

    private String sortType = "createdDate";
    private String selContractStatus = "3";
    private SearchDataSetHolder searchDataSetHolder = new SearchDataSetHolder<>();
    private List<FilterItem> filterItems;
    private String filtersString;
    private List<CombboxValue> items;
    private boolean isRadio;
    private Common.Module module;
    private String title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        Intent intent = getIntent();
        if (intent != null) {
            isRadio = intent.getBooleanExtra("isRadio", false);
            title = intent.getStringExtra("label");
            items = (ArrayList<CombboxValue>) intent.getSerializableExtra("data");
            module = (Common.Module) intent.getSerializableExtra("module");
        }
        if (!TextUtils.isEmpty(title)) {
            getTopbarTitle().setText(title);
            setTvRightNextDraw(R.mipmap.common_search);
        }
        // Must be set before loadData and before any click, since the adapter, the search screen
        // and the privilege check all read it.
        employeeId = DataUtils.getModuleEmpId(Common.ModuleName.CONTRACT);
        loadData(true);
    }

    @Override
    protected void findView() {
        super.findView();
        rootView = (ViewGroup) findViewById(R.id.root_view);
        mList = (PullToRefreshListView) findViewById(R.id.customer_list);
        mList.setDefaultEmptyView();
        mList.getRefreshableView().setCacheColorHint(0);
        mAdapter = new ApprovalContractListAdapter(this, mDatas, this);
        mList.setAdapter(mAdapter);
        emptyView = (BaseEmptyView) findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Pull gestures stay off until a reply's page counts are applied.
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
        mList.setOnRefreshListener(this);
        findViewById(R.id.et_cancel).setOnClickListener(this);
        findViewById(R.id.et_search).setOnClickListener(this);
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                emptyView.showLoading();
                loadData(true);
            }
        });
        // The list's own empty view retries with a fresh first page.
        mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadData(true);
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    /**
     * The adapter always gets the shared mDatas list; employeeId is pushed with it so rows use the
     * current value.
     */
    private void notifyDataSetChanged(List<ContractInfo> list, boolean reset) {
        mAdapter.setListData(list);
        mAdapter.setEmployeeId(employeeId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_cancel:
                finish();
                break;
            case R.id.et_search:
                MobclickAgent.onEvent(ApprovalContractListActivity.this, "ad_search");
                Intent intent = new Intent(ApprovalContractListActivity.this, ApprovalSearchNetWorkActivity.class);
                intent.putExtra("search_type", AmountUtil.SEARCH_TYPE_CONTRACT);
                intent.putExtra("search_id", employeeId);
                intent.putExtra("filter", filtersString);
                startActivityForResult(intent, 40004);
                
                break;
           }
    }
    
    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        MobclickAgent.onEvent(ApprovalContractListActivity.this, "adad_search");
        Intent intent = new Intent(ApprovalContractListActivity.this, ApprovalSearchNetWorkActivity.class);
        intent.putExtra("search_type", AmountUtil.SEARCH_TYPE_CONTRACT);
        intent.putExtra("search_id", employeeId);
        intent.putExtra("filter", filtersString);
        startActivityForResult(intent, 40004);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any confirmed search result is forwarded unchanged to this screen's caller, and this
        // screen closes.
        if (resultCode != RESULT_OK) return;
        setResult(resultCode, data);
        finish();
    }

    /**
     * 获取 加载数据的参数
     */
    private Map<String, String> getLoadDataParamsField(boolean isClear) {
        Map<String, String> params = new HashMap<String, String>();
        if (isClear) { // 如果是下拉刷新
            params.put("curpage", String.valueOf(1));
        } else { // 如果是上拉更多
            // Example: after page 2 has loaded, mCurpage is 2 and this requests curpage 3.
            params.put("curpage", String.valueOf((mCurpage + 1)));
        }
        params.put("orderBy", sortType);
        params.put("pageSize", "20");
        params.put("desc", "1");
        return params;
    }

    private void loadData(final boolean isRefresh) {
        mList.showLoading(null);

        // Only one list request may be in flight. A new load cancels the previous one, so a late
        // reply cannot overwrite newer rows.
        if (contractRequestResult != null) {
            contractRequestResult.cancle();
            contractRequestResult = null;
        }
        // The anonymous subclass keeps the generic type, so the reply is parsed as
        // Result<ContractListInfo>.
        Type type = new TypeToken<Result<ContractListInfo>>() {
        }.getType();
        Map<String, String> params = getLoadDataParamsField(isRefresh);
        this.contractRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_contract_list, params,
                new SubRequestCallback<ContractListInfo>() {


                    @Override
                    public void success(ContractListInfo data) {

                        try {

                            mList.showEmpty(null);
                            mList.onRefreshComplete(true);
                            List<ContractInfo> items = data.getItems();
                            List<ContractInfo> datas = new ArrayList<ContractInfo>();
                            if (items != null) {
                                for (ContractInfo contractInfo : items) {
                                  
                                        datas.add(contractInfo);
                                }
                            }
                            // A refresh replaces the rows; load-more appends to them.
                            if (isRefresh) mDatas.clear();
                            // An empty page adds nothing. On refresh the rows were already
                            // cleared, so the list ends up empty.
                            if (datas.size() == 0) {
                                if (isRefresh) {
                                    showToast(R.string.common_no_data_tips);
                                } else {
                                    showToast(R.string.common_no_more_data);
                                }
                            } else {
                                // 更新数据列表
                                List<String> existedIds = new ArrayList<>();
                                // Ids are compared as strings, so a contract returned on two pages
                                // is listed once. Example: if page 1 ends with id 41 and page 2
                                // starts with 41, only the first row stays.
                                for (ContractInfo existed : mDatas) {
                                    existedIds.add(String.valueOf(existed.getId()));
                                }
                                for (ContractInfo data2 : datas) {
                                    // 去重
                                    if (!existedIds.contains(String.valueOf(data2.getId())))
                                        mDatas.add(data2);
                                }
                            }

                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            if (ApprovalContractListActivity.this == null) return;
                            // Runs even when building the rows threw, so the adapter and page
                            // counters always follow the latest reply.
                            if (isRefresh) {
                                notifyDataSetChanged(mDatas, true);
                                // The server's current page becomes the base for the next
                                // load-more.
                                mCurpage = data.getCurrentPage();
                                totalPage = data.getTotalPages();
                                ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);
                            } else {
                                notifyDataSetChanged(mDatas, false);
                                mCurpage = data.getCurrentPage();
                                totalPage = data.getTotalPages();
                                ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);
                            }
                        }
                    }


                    @Override
                    public void responseError(int errorCode, String msg) {
                        if (ApprovalContractListActivity.this == null) return;
                        // On failure the loaded rows stay visible and the page counters keep their
                        // values, so the next load-more asks for the same page again.
                        mList.onRefreshComplete();
                        mList.showError(null);
                        notifyDataSetChanged(mDatas, true);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (ApprovalContractListActivity.this == null) return;
                        mList.onRefreshComplete();
                        mList.showError(null);
                        notifyDataSetChanged(mDatas, true);
                    }
                }, true);

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking a contract requires the contract detail privilege for employeeId. Without it a
        // toast is shown and no result is returned.
        if (DataUtils.isPrivileged("Contract", "detail", employeeId)) {
            // ListView positions count header views, so they are subtracted to get the adapter
            // index. With one header, position 1 is adapter item 0.
            int hasHeaderCount = mList.getRefreshableView().getHeaderViewsCount();
            ContractInfo contractInfo = mAdapter.getItem(position - hasHeaderCount);
            if (contractInfo != null) {
                    List<CombboxValue> list = new ArrayList<>();
                    CombboxValue value = new CombboxValue();
                    value.setId(contractInfo.getId());
                    value.setLabel(contractInfo.getSubject());
                    list.add(value);
                    // The result is written onto the launching intent. Its other extras (label,
                    // isRadio, module) go back too, with "data" replaced by the chosen contract.
                    Intent intent = getIntent();
                    intent.putExtra("data", (ArrayList<CombboxValue>) list);
                    setResult(RESULT_OK, intent);
                    finish();
  

            }
        } else {
            Utils.showToast("没有查看详情权限");
        }

    }


    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so the callback cannot touch the list after teardown.
        if (contractRequestResult != null) {
            contractRequestResult.cancle();
            contractRequestResult = null;
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        if (DataUtils.isPrivileged("Contract", "detail", employeeId)) {
            ContractInfo contractInfo = mAdapter.getItem(position);
            if (contractInfo != null) {
                    List<CombboxValue> list = new ArrayList<>();
                    CombboxValue value = new CombboxValue();
                    value.setId(contractInfo.getId());
                    value.setLabel(contractInfo.getSubject());
                    list.add(value);
                    Intent intent = getIntent();
                    intent.putExtra("data", (ArrayList<CombboxValue>) list);
                    setResult(RESULT_OK, intent);
                    finish();
   
            }
        } else {
            Utils.showToast("没有查看详情权限");
        }
    }


    @Override
    public void onItemLongClick(View view, Object item, int position) {

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.approvalrelatedsearch;
    }

}
