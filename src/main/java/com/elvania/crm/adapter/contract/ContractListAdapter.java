/*
 * Shows contracts in a swipe list with subject, customer, total, paid amount and check status,
 * colouring the amounts gray once payment reaches the total and red before that. A checkbox
 * appears on each row in select mode or while any row is checked. Swiping reveals edit, transfer
 * and delete actions whose visibility depends on the contract's check status, the user's transfer
 * privilege, the selection state and the isFromMarket flag; each action hands the contract to
 * ContractUtil. setUnit should be called before binding, since the unit is appended to each
 * amount.
 */
package com.elvania.crm.adapter.contract;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.contract.ContractListActivity;
import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.contract.ContractUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ContractListAdapter extends CommonContractAdapter {

    /**
     * When true, all three swipe actions stay hidden whatever the status or privilege.
     */
    boolean isFromMarket;

    String  unit;

    public ContractListAdapter(Context mContext, List<ContractInfo> items, Long employeeId) {
        // The action layout is oppo_list_action, whose action_0, action_1 and action_2 views serve
        // here as edit, transfer and delete.
        super(mContext, R.layout.contract_item_list, R.layout.oppo_list_action, DisplayUtil
                .getWindowWidth());
        this.mContext = mContext;
        this.items = items;
        this.employeeId = employeeId;
    }

    public ContractListAdapter(Context mContext, List<ContractInfo> items,
            SwipeLayoutAdapter.ItemClickListener itemCliclListener, Long employeeId) {
        super(mContext, R.layout.contract_item_list, R.layout.oppo_list_action, DisplayUtil
                .getWindowWidth());
        this.mContext = mContext;
        this.items = items;
        this.employeeId = employeeId;
        this.itemCliclListener = itemCliclListener;
    }

    public ContractListAdapter(Context mContext, List<ContractInfo> items,
            SwipeLayoutAdapter.ItemClickListener itemCliclListener, Long employeeId, boolean isFromMarket) {
        super(mContext, R.layout.contract_item_list, R.layout.oppo_list_action, DisplayUtil
                .getWindowWidth());
        this.mContext = mContext;
        this.items = items;
        this.employeeId = employeeId;
        this.itemCliclListener = itemCliclListener;
        this.isFromMarket = isFromMarket;
    }

    @Override
    public void setContentView(View convertView, int position, HorizontalScrollView scrollView) {
        super.setContentView(convertView, position, scrollView);
        TextView nametv = (TextView) convertView.findViewById(R.id.contract_list_item_tv_name);
        TextView customerNameTv = (TextView) convertView
                .findViewById(R.id.contract_list_item_tv_customer_name);
        TextView moneyTv = (TextView) convertView.findViewById(R.id.contract_list_item_tv_money);
        TextView payMoneyTv = (TextView) convertView
                .findViewById(R.id.contract_list_item_tv_pay_money);
        TextView statusTv = (TextView) convertView.findViewById(R.id.contract_list_item_tv_status);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkbox);
        ContractInfo contractInfo = getItem(position);
        nametv.setText(contractInfo.getSubject());
        customerNameTv.setText(contractInfo.getCustomName());

        // Payment and total default to 0.00 when missing, so a contract with neither compares
        // equal and shows gray.
        String money = "0.00";
        if (StringUtils.hasLength(contractInfo.getPayment())) {
            money = contractInfo.getPayment();
        }
        String contractAmount = "0.00";
        if (StringUtils.hasLength(contractInfo.getTotal())) {
            contractAmount = contractInfo.getTotal();
        }
        // For example, a payment of 3000 against a total of 5000 is below it and both texts turn
        // red; 5000 or more turns them gray.
        if (new BigDecimal(money).compareTo(new BigDecimal(contractAmount)) >= 0) {
            moneyTv.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            payMoneyTv.setTextColor(mContext.getResources().getColor(R.color.light_gray));
        } else {
            moneyTv.setTextColor(mContext.getResources().getColor(R.color.red));
            payMoneyTv.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        money = OppoUtil.numberFormat(new BigDecimal(money), "") + unit;
        payMoneyTv.setText(mContext.getString(R.string.contract_payments) + money);
        money = OppoUtil.numberFormat(new BigDecimal(contractAmount), "") + unit;
        moneyTv.setText(mContext.getString(R.string.contract_total_money) + money);
        statusTv.setText(ContractUtil.getCheckStatus(contractInfo.getCheckstatus()));

        // Outside select mode, checking any one row makes the boxes appear on all rows once the
        // list redraws, and they go away when the last check is cleared.
        if (isSelectMode) {
            cb.setVisibility(View.VISIBLE);
            cb.setChecked(isChecked(position));
        } else {
            if (getCheckedItemCount() > 0) {
                cb.setVisibility(View.VISIBLE);
                cb.setChecked(isChecked(position));
            } else {
                cb.setVisibility(View.GONE);
            }
        }

    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public void setActionView(View convertView, int position, HorizontalScrollView scrollView) {
        TextView editTv = (TextView) convertView.findViewById(R.id.action_0);
        TextView transferTv = (TextView) convertView.findViewById(R.id.action_1);
        TextView deleteTv = (TextView) convertView.findViewById(R.id.action_2);

        // All actions start hidden because a recycled row may still show those of another
        // contract.
        editTv.setVisibility(View.GONE);
        transferTv.setVisibility(View.GONE);
        deleteTv.setVisibility(View.GONE);

        // While any row is checked or select mode is on, no swipe action is offered and no
        // listeners are rebound.
        if (getCheckedItemCount() > 0 || isSelectMode) {

            editTv.setVisibility(View.GONE);
            transferTv.setVisibility(View.GONE);
            deleteTv.setVisibility(View.GONE);
            return;
        }

        final ContractInfo contract = getItem(position);
        int contractMode = contract.getCheckstatus();

        // Status 1 or 9 allows edit and delete, status 7 allows delete only, and any other status
        // allows neither.
        if (contractMode == 1 || contractMode == 9 || contractMode == 7) {
            deleteTv.setVisibility(View.VISIBLE);
        }

        if (contractMode == 1 || contractMode == 9) {
            editTv.setVisibility(View.VISIBLE);
        }

        // Transfer depends only on the current user's privilege, not on the contract status.
        if (DataUtils
                .isPrivileged("Contract", "transfer", DataUtils.getUserId())) {
            transferTv.setVisibility(View.VISIBLE);
        }

        if (isFromMarket) {
            editTv.setVisibility(View.GONE);
            transferTv.setVisibility(View.GONE);
            deleteTv.setVisibility(View.GONE);
        }

        // Listeners are attached even to hidden actions; each captures the contract of this
        // position.
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContractUtil.editContract(mContext, "" + contract.getId());
            }
        });
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContractUtil.deleteContract(mContext, contract, employeeId, null);
            }
        });
        transferTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ContractInfo> contractInfoList = new ArrayList<ContractInfo>();
                contractInfoList.add(contract);
                // The single contract is wrapped in a list and passed with the ownerContracts
                // value held statically by ContractListActivity.
                ContractUtil.transferContract(mContext, ContractListActivity.ownerContracts,
                        contractInfoList, employeeId, false);
            }
        });
        setMarginBottom(editTv, transferTv, deleteTv);
    }
}
