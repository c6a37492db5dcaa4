/*
 * A search screen whose behaviour is chosen by the "search_type" extra. initData creates a
 * BaseSearchUtil subclass for opportunities, contracts, customers, contacts or trails and
 * registers for broadcasts. Typing, paging gestures, item clicks and error retries are all
 * delegated to that util. getActionsLocal tells the base activity which broadcast actions to
 * receive for the current type. onBroadcastReceive routes each remove action to the util's
 * doRemove and each update action to its doUpdate, so results stay in step with edits made
 * elsewhere. onActivityResult applies the results of the employee picker (50001) and the
 * opportunity transfer (9014) to the util.
 */
package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.OperationListener;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.approval.ApprovalSearchCustomer;
import com.elvania.crm.util.approval.ApprovalSearchCustomerContact;
import com.elvania.crm.util.approval.ApprovalSearchOppo;
import com.elvania.crm.util.approval.ApprovalTrailSearch;
import com.elvania.crm.util.approval.AprovalSearchContract;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.util.search.BaseSearchUtil;
import com.elvania.crm.util.search.SearchCustomer;
import com.elvania.crm.util.search.SearchOppo;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.List;

public class ApprovalSearchNetWorkActivity extends CommonActivity implements View.OnClickListener,
        SwipeLayoutAdapter.ItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {
    private XClearEditText xSearch;
    private Button btnCacel;
    private PullToRefreshListView mList;
    private BaseSearchUtil baseSearchUtil;

    /**
     * -1 when the caller gives no "search_type".
     */
    private int searchType = -1;
    private boolean isFromNewTrail;
    private String marketId;

    @Override
    protected int getLayoutResID() {
        return R.layout.approval_search_from_service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        initData();
    }

    @Override
    protected void findView() {
        super.findView();
        mList = (PullToRefreshListView) findViewById(R.id.list);
        mList.setDefaultEmptyView();
        xSearch = (XClearEditText) findViewById(R.id.xSearch);
        btnCacel = (Button) findViewById(R.id.btn_cancel);
        xSearch.requestFocus();
        ViewHelper.showKeyboard(xSearch);
        xSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyWord = s.toString();
                // Whitespace-only text, including text just cleared, shows a "search null" toast
                // and runs no search. For example, "  " trims to empty. Any other change searches
                // with the untrimmed text.
                if (!StringUtils.hasLength(keyWord.trim())) {
                    Utils.showToast(R.string.search_null);
                    return;
                }
                baseSearchUtil.doSearch(keyWord);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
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
                // Tapping the error state retries through the util's pull-up path, not pull-down.
                baseSearchUtil.onPullUpToRefresh();
            }

        });
    }

    /**
     * searchType must be assigned before registerBroadcast, because getActionsLocal reads it to
     * choose the actions to listen for. Each branch reads "search_id" as a long and falls back to
     * the current employeeId.
     */
    private void initData() {
        Intent intent = getIntent();
        searchType = intent.getIntExtra("search_type", -1);
        switch (searchType) {
            case AmountUtil.SEARCH_OPPO_TYPE:
                getTopbarTitle().setText(R.string.oppo_search);
                employeeId = intent.getLongExtra("search_id", employeeId);
                baseSearchUtil = new ApprovalSearchOppo(this, mList, employeeId);
                registerBroadcast();
                break;

            case AmountUtil.SEARCH_TYPE_CONTRACT:
                getTopbarTitle().setText(R.string.contract_search);
                employeeId = intent.getLongExtra("search_id", employeeId);
                baseSearchUtil = new AprovalSearchContract(this, mList, employeeId);
                registerBroadcast();
                break;
            case 10006:
                getTopbarTitle().setText(R.string.customer_search_title);
                employeeId = intent.getLongExtra("search_id", employeeId);
                baseSearchUtil = new ApprovalSearchCustomer(this, mList, employeeId, this, searchType);
                registerBroadcast();
                break;
            case 10004:
                getTopbarTitle().setText(R.string.contacts_search);
                employeeId = intent.getLongExtra("search_id", employeeId);
                baseSearchUtil = new ApprovalSearchCustomerContact(this, mList, employeeId);

                registerBroadcast();
                break;
            case 10009:
                getTopbarTitle().setText(R.string.trail_search);
                employeeId = intent.getLongExtra("search_id", employeeId);
                isFromNewTrail = intent.getBooleanExtra("isFromNewTrail", false);
                marketId = intent.getStringExtra("marketId");
                // The trail search also receives the market parameters. currentType is -1 when the
                // caller omits it.
                int currentType = intent.getIntExtra("currentType", -1);
                baseSearchUtil = new ApprovalTrailSearch(this, mList, employeeId, this);
                baseSearchUtil.setMarketParams(isFromNewTrail, marketId, currentType, getWindow());
                registerBroadcast();
                break;
        }
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    /**
     * Only the cancel button is registered with this listener, so any click here closes the
     * screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Called by utils that were given this activity as their item listener, which are the customer
     * and trail searches. Only the position is forwarded.
     */
    @Override
    public void onItemClick(View view, Object item, int position) {
        baseSearchUtil.onItemClick(position);
    }

    @Override
    public void onItemLongClick(View view, Object item, int position) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        ViewHelper.hideKeyboard(xSearch);
        baseSearchUtil.onPullDownToRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        ViewHelper.hideKeyboard(xSearch);
        baseSearchUtil.onPullUpToRefresh();
    }

    /**
     * The list's own item click hides the keyboard before delegating the position to the util.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHelper.hideKeyboard(xSearch);
        baseSearchUtil.onItemClick(position);
    }

    /**
     * Customer-type searches share the customer remove and update actions. Type 10005 also listens
     * for high-seas customer updates. Any type not listed returns null.
     */
    @Override
    protected List<String> getActionsLocal() {
        switch (searchType) {
            case AmountUtil.SEARCH_OPPO_TYPE:
                List<String> oppoActions = new ArrayList<String>();
                oppoActions.add("com.action.oppo.info.remove");
                oppoActions.add("com.action.oppo.info.update");
                return oppoActions;

            case 10009:
                List<String> trailActions = new ArrayList<String>();
                trailActions.add("com.action.trail_info_remove");
                trailActions.add("com.action.trail.info.update");
                return trailActions;
            case 10006:
            case 10005:
            case 100061:
                List<String> customerActions = new ArrayList<String>();
                customerActions.add("com.action.customer.info.remove");
                customerActions.add("com.action.customer.info.update");
                if (10005 == searchType) {
                    customerActions.add("com.action.highseascustomer.info.update");
                }
                return customerActions;

            case 10004:
                List<String> contactsActions = new ArrayList<String>();
                contactsActions.add("com.action.contact.info.remove");
                contactsActions.add("com.action.contact.info.update");
                return contactsActions;
            case AmountUtil.SEARCH_TYPE_CONTRACT:
                List<String> contractActions = new ArrayList<String>();
                contractActions.add("com.action.contract.info.remove");
                contractActions.add("com.action.contract.info.update");
                return contractActions;
        }
        return null;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle intent) {
        // Every remove action hands the broadcast bundle to doRemove. Every update action,
        // including the high-seas one, hands it to doUpdate.
        if ("com.action.trail_info_remove".equals(action) || "com.action.oppo.info.remove".equals(action)
                || "com.action.customer.info.remove".equals(action) || "com.action.contact.info.remove".equals(action)
                || "com.action.contract.info.remove".equals(action)) {
            baseSearchUtil.doRemove(intent);
        } else if ("com.action.trail.info.update".equals(action) || "com.action.oppo.info.update".equals(action)
                || "com.action.customer.info.update".equals(action) || "com.action.contact.info.update".equals(action)
                || "com.action.contract.info.update".equals(action) || "com.action.highseascustomer.info.update".equals(action)) {
            baseSearchUtil.doUpdate(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Any other result is ignored.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    // From the employee picker, the first employee's user id, as a string, is
                    // passed to dealoperation. This happens only when the util is a SearchCustomer
                    // and at least one employee came back.
                    case 50001:
                        if (null != data) {
                            List<Employee> employees = (List<Employee>) data.getSerializableExtra("employees");
                            if (employees != null && employees.size() > 0) {
                                String resultString = employees.get(0).getUserId() + "";
                                if (null != baseSearchUtil && baseSearchUtil instanceof SearchCustomer) {
                                    ((SearchCustomer) baseSearchUtil).dealoperation(resultString);
                                }
                            }
                        }
                        break;
                    // From the transfer screen, the returned opportunity is transferred to the
                    // returned employees by OppoUtil. On success, it is removed from the results
                    // if the util is a SearchOppo. Nothing happens when the opportunity or the
                    // employee list is missing.
                    case 9014:
                        if (null != data) {
                            if (null != data.getSerializableExtra("data")) {
                                final OppoInfo oppoInfo = (OppoInfo) data.getSerializableExtra("data");
                                List<Employee> employees = (List<Employee>) data.getSerializableExtra("employees");
                                if (null != employees) {
                                    OppoUtil.oppoToTransferHttp(ApprovalSearchNetWorkActivity.this, oppoInfo.getId() + "", employeeId,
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
                        }
                        break;
                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
