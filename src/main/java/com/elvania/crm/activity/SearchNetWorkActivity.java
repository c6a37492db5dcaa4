/*
 * Hosts a single search screen whose behaviour is chosen by the integer search_type extra.
 * initData picks one BaseSearchUtil helper for that type, and each later user action is forwarded
 * to that helper: the search button, list taps, pull to refresh and error-view retry. For the
 * types that register broadcasts, getActionsLocal lists the remove and update actions to hear, and
 * onBroadcastReceive routes them to the helper's doRemove or doUpdate. This keeps the shown
 * results in step with edits made elsewhere. onActivityResult handles two returned requests that
 * act on an item in the current results.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.Trail.TrailSearchActivity;
import com.elvania.crm.activity.call.CallSearchActivity;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.mvp.market.MarketActSearch;
import com.elvania.crm.mvp.market.search.MarketActTrailSearch;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.OperationListener;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.util.search.BaseSearchUtil;
import com.elvania.crm.util.search.SearchContract;
import com.elvania.crm.util.search.SearchCustomer;
import com.elvania.crm.util.search.SearchCustomerContact;
import com.elvania.crm.util.search.SearchOppo;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchNetWorkActivity extends CommonActivity implements View.OnClickListener,
        SwipeLayoutAdapter.ItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {
    private PullToRefreshListView mList;

    private XClearEditText xSearch;

    private Button btnCacel;

    /**
     * Helper chosen in initData for the current search type; the list, button and broadcast
     * callbacks forward to it, and it stays null when search_type matches no case.
     */
    private BaseSearchUtil baseSearchUtil;

    /**
     * Stays -1 until initData reads the extra; it also selects the broadcast actions returned by
     * getActionsLocal.
     */
    private int searchType = -1;

    /**
     * Value of the "type" extra, passed only to the contract search helper.
     */
    private String mUnit;

    /**
     * Market context read from the extras; isFromNewTrail decides which of the two trail search
     * helpers is built.
     */
    private boolean isFromMarket = false;
    private boolean isFromNewTrail;
    private String marketId;

    @Override
    protected int getLayoutResID() {
        return R.layout.search_from_service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(0, R.mipmap.common_back);

        // initData hands mList to the helper and may set xSearch's hint, so it relies on findView
        // having bound those views before this point.
        initData();
    }

    @Override
    protected void findView() {
        super.findView();

        mList = findViewById(R.id.list);
        mList.setDefaultEmptyView();
        xSearch = findViewById(R.id.xSearch);

        btnCacel = findViewById(R.id.btn_cancel);
        // The layout's cancel button is reused as the search trigger, and onClick runs the search.
        btnCacel.setText(getResources().getString(R.string.search));

        xSearch.requestFocus();
        // Focus and keyboard go to the search box so the user can type at once.
        ViewHelper.showKeyboard(xSearch);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mList.setOnRefreshListener(this);
        mList.setOnItemClickListener(this);
        btnCacel.setOnClickListener(this);
        mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                // Tapping the error view retries through the helper's pull-up path, the same call
                // a pull-up gesture makes.
                baseSearchUtil.onPullUpToRefresh();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // An absent extra leaves -1, which matches no case and leaves baseSearchUtil null.
        searchType = intent.getIntExtra("search_type", -1);
        isFromMarket = intent.getBooleanExtra("is_from_market", false);
        marketId = intent.getStringExtra("marketId");
        switch (searchType) {
            case 10006:
                getTopbarTitle().setText(R.string.customer_search_title);
                // getLongExtra falls back to the inherited employeeId, so that value is kept when
                // search_id is absent.
                employeeId = intent.getLongExtra("search_id", employeeId);
                baseSearchUtil = new SearchCustomer(this, mList, employeeId, this, searchType);
                // Here market parameters are set only when opened from a market, while the
                // opportunity and contract cases below always pass the flag through.
                if (isFromMarket) {
                    baseSearchUtil.setMarketParams(true, marketId, 0, null);
                }
                // Only the types that getActionsLocal lists call registerBroadcast; the call and
                // market-activity cases below skip it.
                registerBroadcast();

                break;
            case 100061:
                getTopbarTitle().setText(R.string.nearby_customer_search_title);
                employeeId = intent.getLongExtra("search_id", employeeId);
                // Both coordinates default to 0 when the caller omits them.
                double lat = intent.getDoubleExtra("lat", 0);
                double lng = intent.getDoubleExtra("lng", 0);
                baseSearchUtil = new SearchCustomer(this, mList, employeeId, this, searchType, lat, lng);
                registerBroadcast();

                break;
            case 10004:
                getTopbarTitle().setText(R.string.contacts_search);
                employeeId = intent.getLongExtra("search_id", employeeId);
                baseSearchUtil = new SearchCustomerContact(this, mList, employeeId);
                registerBroadcast();
                break;
            case AmountUtil.SEARCH_OPPO_TYPE:
                getTopbarTitle().setText(R.string.oppo_search);
                employeeId = intent.getLongExtra("search_id", employeeId);
                baseSearchUtil = new SearchOppo(this, mList, employeeId);
                baseSearchUtil.setMarketParams(isFromMarket, marketId, 0, null);
                registerBroadcast();
                break;
            case AmountUtil.SEARCH_TYPE_CONTRACT:
                getTopbarTitle().setText(R.string.contract_search);
                employeeId = intent.getLongExtra("search_id", employeeId);
                // The "type" extra is kept in mUnit and handed to the contract helper.
                mUnit = intent.getStringExtra("type");
                baseSearchUtil = new SearchContract(this, mList, employeeId, mUnit);
                baseSearchUtil.setMarketParams(isFromMarket, marketId, 0, null);
                registerBroadcast();
                break;
            case AmountUtil.SEARCH_CALL_TYPE:
                getTopbarTitle().setText(R.string.call_search);
                // Call search takes no employee id and registers no broadcasts.
                baseSearchUtil = new CallSearchActivity(this, mList);
                break;
            case 10005://高海的
                getTopbarTitle().setText(R.string.highsea_customer_search_title);
                employeeId = intent.getLongExtra("search_id", employeeId);
                String poolId = intent.getStringExtra("poolId");
                baseSearchUtil = new SearchCustomer(this, mList, employeeId, this, searchType, poolId);
                // An optional preloaded list for the customer helper; it is cast to a raw List, so
                // the caller must put a List under this key.
                Serializable highSeasData = intent.getSerializableExtra("highSeasData");
                if (highSeasData != null) {
                    ((SearchCustomer) baseSearchUtil).setHighSeas((List) highSeasData);
                }
                registerBroadcast();
                break;
            case 10009:
                getTopbarTitle().setText(R.string.trail_search);
                employeeId = intent.getLongExtra("search_id", employeeId);
                isFromNewTrail = intent.getBooleanExtra("isFromNewTrail", false);
                marketId = intent.getStringExtra("marketId");
                // currentType defaults to -1 and is used only by MarketActTrailSearch.
                int currentType = intent.getIntExtra("currentType", -1);
                // isFromNewTrail picks the market trail helper, which also needs marketId and the
                // window; otherwise the plain trail search is used.
                if (isFromNewTrail) {
                    baseSearchUtil = new MarketActTrailSearch(this, mList, employeeId, marketId, currentType,
                            getWindow());
                } else {
                    baseSearchUtil = new TrailSearchActivity(this, mList, employeeId, this);
                }
                registerBroadcast();

                break;
            case AmountUtil.SEARCH_TYPE_MARKET_ACT:
                getTopbarTitle().setText(R.string.market_act_search);
                baseSearchUtil = new MarketActSearch(this, mList);
                // Only the market-activity search changes the box's hint.
                xSearch.setHint(R.string.search_for_market_act_text);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Whitespace-only input shows a toast instead of searching. Other text is sent untrimmed,
        // so "  abc " reaches doSearch with its spaces.
        String content = xSearch.getText().toString();
        if (StringUtils.hasLength(content.trim())) {
            baseSearchUtil.doSearch(content);
        } else {
            // 弹出提示
            Utils.showToast(R.string.search_null);
        }
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    /**
     * Swipe-adapter taps forward the position unchanged, just as the list tap handler below does.
     */
    @Override
    public void onItemClick(View v, Object obj, int position) {
        baseSearchUtil.onItemClick(position);
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onItemLongClick(View v, Object obj, int position) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both pull directions are handed to the helper, which handles reloading and paging.
        baseSearchUtil.onPullDownToRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        baseSearchUtil.onPullUpToRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        baseSearchUtil.onItemClick(position);
    }

    @Override
    protected List<String> getActionsLocal() {
        // Returns null for the call, market-activity and unknown types, which register nothing.
        // Types 10005 and 100061 also listen for the high-seas update action.
        List<String> actions = null;
        switch (searchType) {
            case 10006:
            case 10005:
            case 100061:
                actions = new ArrayList<String>();
                actions.add("com.action.customer.info.remove");
                actions.add("com.action.customer.info.update");
                if (10005 == searchType
                        || 100061 == searchType) {
                    actions.add("com.action.highseascustomer.info.update");
                }
                break;
            case 10004:
                actions = new ArrayList<String>();
                actions.add("com.action.contact.info.remove");
                actions.add("com.action.contact.info.update");
                break;
            case AmountUtil.SEARCH_OPPO_TYPE:
                actions = new ArrayList<String>();
                actions.add("com.action.oppo.info.remove");
                actions.add("com.action.oppo.info.update");
                break;
            case AmountUtil.SEARCH_TYPE_CONTRACT:
                actions = new ArrayList<String>();
                actions.add("com.action.contract.info.remove");
                actions.add("com.action.contract.info.update");
                break;
            case 10009:
                actions = new ArrayList<String>();
                actions.add("com.action.trail_info_remove");
                actions.add("com.action.trail.info.update");
                break;
            default:
                break;
        }

        return actions;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle params) {
        // Remove actions go to doRemove and update actions to doUpdate, each with the broadcast's
        // params; any other action is ignored.
        if ("com.action.trail_info_remove".equals(action) || "com.action.oppo.info.remove".equals(action)
                || "com.action.customer.info.remove".equals(action)
                || "com.action.contact.info.remove".equals(action) || "com.action.contract.info.remove".equals(action)) {
            // 删除
            baseSearchUtil.doRemove(params);
        } else if ("com.action.trail.info.update".equals(action) || "com.action.oppo.info.update".equals(action)
                || "com.action.customer.info.update".equals(action)
                || "com.action.contact.info.update".equals(action) || "com.action.contract.info.update".equals(action)
                || "com.action.highseascustomer.info.update".equals(action)) {
            baseSearchUtil.doUpdate(params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 9014://商机转移
                // The transfer needs both the returned OppoInfo and the employee list; if either
                // is missing, nothing is sent.
                if (data != null && data.getSerializableExtra("data") != null) {
                    final OppoInfo oppoInfo = (OppoInfo) data.getSerializableExtra("data");
                    List<Employee> employees = (List<Employee>) data.getSerializableExtra("employees");
                    if (employees != null) {
                        // Sends the opportunity id as text, the current employeeId and the chosen
                        // employees joined by DataUtils. Only after the request succeeds is the
                        // item dropped from the results, and only when the helper is a SearchOppo.
                        OppoUtil.oppoToTransferHttp(this, oppoInfo.getId() + "", employeeId,
                                DataUtils.employeeListToString(employees), new OperationListener() {
                                    @Override
                                    public void successful() {
                                        if (baseSearchUtil instanceof SearchOppo) {
                                            ((SearchOppo) baseSearchUtil).doRemove(oppoInfo);
                                        }
                                    }
                                });
                    }
                }
                break;
            case 50001:
                if (data != null) {
                    List<Employee> sharelist = (List<Employee>) data.getSerializableExtra("employees");
                    // Only the first chosen employee's userId is used: if three employees come
                    // back, the other two are ignored.
                    if (sharelist != null && sharelist.size() > 0) {
                        String ids = sharelist.get(0).getUserId() + "";
                        // The id reaches the helper only when it is a SearchCustomer; other
                        // helpers ignore this result.
                        if (baseSearchUtil != null && baseSearchUtil instanceof SearchCustomer) {
                            ((SearchCustomer) baseSearchUtil).dealoperation(ids);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Plain delegation; key handling is left to the base class.
        return super.onKeyDown(keyCode, event);

    }

}
