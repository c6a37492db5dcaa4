/*
 * Shows the payment entries of one contract period and lets the user add or edit them. The data
 * comes from a BackSectionInfo passed under "payments". initTitle reads that extra and must run
 * before initData, which binds mPaymentList to the adapter using the mListView that findView
 * assigned. The add button opens a three-item popup that starts the plan, actual or invoicing
 * screen, and tapping a row opens the matching screen in edit mode. Update and remove broadcasts
 * then change mPaymentList in place, which is the same list the adapter displays.
 */
package com.elvania.crm.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.contract.EditPaymentsPeriodAdapter;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.contract.BackSectionInfo;
import com.elvania.crm.data.model.contract.PaymentItem;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.ToastUtil;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.List;

public class EditPaymentsPeriodActivity extends CommonActivity implements SwipeLayoutAdapter.ItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Same key that onItemClick writes as a literal when opening an entry for editing.
     */
    public static String ISEDIT = "isEdit";

    private PullToRefreshListView mListView;

    private EditPaymentsPeriodAdapter mAdapter;

    private List<PaymentItem> mPaymentList;

    private BackSectionInfo mSectionInfo;

    private NormalListPopupWindow mPopupWindow;
    
    /**
     * Type codes for the add popup: loadPopData tags each menu entry with one of these, and the
     * popup click switch dispatches on them.
     */
    private final int PLAN= 0;
    
    private final int ACTUAL = 1;
    
    private final int INVOICING = 2;
    
    private String mContractId;
    
    /**
     * Period number of the section, sent as "period" to every add screen.
     */
    private int mStages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitle();

        initData();
    }

    private void initTitle() {
        // The caller must supply the "payments" extra, because every later step dereferences
        // mSectionInfo.
        mSectionInfo = getIntent().getParcelableExtra("payments");
        mStages = mSectionInfo.getStages();
        // The period number, passed through NumberUtils.Num2Cn, fills the placeholder in the
        // title's format string.
        getTopbarTitle().setText(String.format(getString(R.string.contract_payments_period), NumberUtils.Num2Cn(mSectionInfo.getStages())));
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNext(0, R.mipmap.common_add);
    }

    private void initData() {
        // The adapter receives this same list instance, so removals made later in
        // onBroadcastReceive show up after notifyDataSetChanged.
        mPaymentList = mSectionInfo.getPaymentList();
        mAdapter = new EditPaymentsPeriodAdapter(this, mPaymentList, this, employeeId);
        mListView.setAdapter(mAdapter);
        // Kept as a String because the add screens receive "contractId" as a String extra.
        mContractId = mSectionInfo.getContractid()+"";
    }

    @Override
    protected void findView() {
        super.findView();

        mListView = (PullToRefreshListView) findViewById(R.id.lv_edit_payments_period);
        mListView.setDefaultEmptyView();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_edit_payments_period;
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Pull gestures are off, so the list only changes through the intent data and the
        // broadcasts, not through the refresh callbacks.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnRefreshListener(this);

        mListView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView baseEmptyView) {
                loadData(true);
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }
    
    

    @Override
    protected void onTvRightNextClick() {
        // A fresh popup is built on each tap, anchored to the common bar, and its item listener is
        // attached afterwards.
        mPopupWindow = PopupWindowFactory.createNormalListPopupWindow(this, getCommonBar(), loadPopData());

        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The permission is checked for each selection, and a refusal returns before
                // dismiss, so the popup stays open.
                if (!DataUtils.isPrivileged("Contract", "payment", employeeId)) {
                    showToast(getString(R.string.contract_no_payment_permission));
                    return;
                }
                // The PopModel is stored on the row as a tag under R.id.ll_common_pop, and a row
                // without one is ignored.
                PopModel popModel = (PopModel) view.getTag(R.id.ll_common_pop);
                if (popModel == null) {
                    return;
                }

                Intent intent = null;
                switch (popModel.getType()) {
                case PLAN:
                    // Only one plan is allowed per period: if mPaymentList already holds a PLAN
                    // entry, the toast is shown and no screen opens.
                    if (canAddPaymentPlan()) {
                        intent = new Intent(EditPaymentsPeriodActivity.this, AddPaymentPlanActivity.class);
                        intent.putExtra("contractId", mContractId);
                        intent.putExtra("period", mStages);
                        startActivity(intent);
                        break;
                    }
                    showToast(getString(R.string.contract_can_only_add_one_payment_plan));
                    break;
                case ACTUAL:
                    intent = new Intent(EditPaymentsPeriodActivity.this, AddPaymentActualActivity.class);
                    intent.putExtra("contractId", mContractId);
                    intent.putExtra("period", mStages);
                    startActivity(intent);
                    break;
                case INVOICING:
                    intent = new Intent(EditPaymentsPeriodActivity.this, AddPaymentInvoicingActivity.class);
                    intent.putExtra("contractId", mContractId);
                    intent.putExtra("period", mStages);
                    startActivity(intent);
                    break;

                default:
                    break;
                }
                // Reached for every recognised type, including a refused plan, so the popup closes
                // after the toast.
                mPopupWindow.dismiss();
            }
        });
    }

    @Override
    protected List<String> getActions() {
        // These are exactly the two actions that onBroadcastReceive switches on.
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.contract.payment.update");
        actions.add("com.action.contract.payment.remove");
        return actions;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Both actions need a PaymentItem under "data", and a missing bundle or item is ignored.
        PaymentItem paymentItem = bundle.getParcelable("data");
        if (paymentItem == null) {
            return;
        }

        switch (action) {
        case "com.action.contract.payment.update":
            updateList(paymentItem);
            break;
        case "com.action.contract.payment.remove":
            // Drops the entry whose id matches the broadcast item and refreshes the adapter after
            // each removal.
            for (int i = 0; i < mPaymentList.size(); i++) {
                if (mPaymentList.get(i).getId() == paymentItem.getId()) {
                    mPaymentList.remove(i);
                    mAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }

    @Override
    public void onItemClick(View view, Object data, int position) {
        PaymentItem paymentItem = mAdapter.getItem(position);
        if (!DataUtils.isPrivileged("Contract", "payment", employeeId)) {
            new ToastUtil(this).showToast(getString(R.string.contract_no_payment_permission));
            return;
        }
        Intent intent = new Intent();
        // The row's own type picks the screen, and any type other than PLAN or ACTUAL opens the
        // invoicing screen.
        if (paymentItem.getPaymentType() == PaymentItem.PLAN) {
            intent.setClass(this, AddPaymentPlanActivity.class);
        } else if (paymentItem.getPaymentType() == PaymentItem.ACTUAL) {
            intent.setClass(this, AddPaymentActualActivity.class);
        } else {
            intent.setClass(this, AddPaymentInvoicingActivity.class);
        }
        // Edit mode sends the item itself, plus its own period and contract id instead of the
        // activity's values.
        intent.putExtra("isEdit", true);
        intent.putExtra("id", paymentItem.getId() + "");
        intent.putExtra("data", paymentItem);
        intent.putExtra("period", paymentItem.getStages());
        intent.putExtra("contractId", paymentItem.getContractId() + "");
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, Object data, int position) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    private void loadData(boolean pullFromStart) {
    }
    
    /**
     * Returns true when there is no list or no PLAN entry, and false as soon as the first PLAN
     * entry is found.
     */
    private boolean canAddPaymentPlan() {
        if (mPaymentList == null) {
            return true;
        }
        for (PaymentItem paymentItem : mPaymentList) {
            if (paymentItem.getPaymentType() == PaymentItem.PLAN) {
                return false;
            }
        }
        return true;
    }
    
    private List<PopModel> loadPopData() {
        List<PopModel> list = new ArrayList<PopModel>();
        String[] menuList = getResources().getStringArray(R.array.payments_popmenu_list);
        // The string array must list the plan, actual and invoicing labels at indexes 0 to 2, in
        // that order.
        list.add(new PopModel(PLAN, menuList[0], R.mipmap.add_payment_plan));
        list.add(new PopModel(ACTUAL, menuList[1], R.mipmap.add_payment_record));
        list.add(new PopModel(INVOICING, menuList[2], R.mipmap.add_invoicing_record));
        return list;
    }
    
    /**
     * Inserts or replaces by id: matching entries are removed and the new one is appended, so
     * [A(1), B(2)] updated with B'(2) becomes [A, B']. The list is handed back to the adapter
     * because it may be a new one created just above.
     */
    private void updateList(PaymentItem paymentItem) {
        if (mPaymentList == null) {
            mPaymentList = new ArrayList<>();
        }
        for (int i = 0; i < mPaymentList.size(); i++) {
            if (mPaymentList.get(i).getId() == paymentItem.getId()) {
                mPaymentList.remove(i);
            }
        }
        mPaymentList.add(paymentItem);
        mAdapter.setItems(mPaymentList);
        mAdapter.notifyDataSetChanged();

    }

}
