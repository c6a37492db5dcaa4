/*
 * Fills each row of a contract swipe list with the contract name, customer name, total amount and
 * a second amount, which is the back amount when the action is backSectionAnalysis and the billing
 * amount otherwise. Both amount texts turn light gray once that second amount reaches the contract
 * amount, and red while it falls short. Tapping a row opens ContractHomePageActivity for that
 * contract, and the swipe action view is left empty. setUnit should be called before rows are
 * bound, since the unit is appended to every amount.
 */
package com.elvania.crm.adapter.contract;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.contract.ContractHomePageActivity;
import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.math.BigDecimal;
import java.util.List;

public class BackSectionListAdapter extends CommonContractAdapter {

    /**
     * Suffix appended to each formatted amount; Java string concatenation writes the text null if
     * it was never set.
     */
    String     unit;

    /**
     * Chooses the second amount shown on each row; it must not be null, because equals is called
     * on it for every row.
     */
    String action;

    public BackSectionListAdapter(Context mContext, List<ContractInfo> items, Long employeeId, String action) {
        super(mContext, R.layout.contract_item_list, -1, DisplayUtil.getWindowWidth());
        this.mContext = mContext;
        this.items = items;
        this.employeeId = employeeId;
        this.action = action;
    }

    public BackSectionListAdapter(Context mContext, List<ContractInfo> items,
            SwipeLayoutAdapter.ItemClickListener itemCliclListener, Long employeeId, String action) {
        super(mContext, R.layout.contract_item_list, -1, DisplayUtil.getWindowWidth());
        this.mContext = mContext;
        this.items = items;
        this.employeeId = employeeId;
        this.itemCliclListener = itemCliclListener;
        this.action = action;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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
        final ContractInfo contractInfo = getItem(position);
        nametv.setText(contractInfo.getContractName());
        customerNameTv.setText(contractInfo.getCustName());

        String money = null;
        // An amount that is null becomes the text null here, and the BigDecimal constructor below
        // rejects that text with NumberFormatException.
        if (action.equals("backSectionAnalysis")) {
            money = String.valueOf(contractInfo.getBackAmount());
        } else {
            money = String.valueOf(contractInfo.getBillingAmount());
        }
        String contractAmount = String.valueOf(contractInfo.getContractAmount());
        // For example, a back amount of 5000 against a contract amount of 8000 compares below zero
        // and shows red, while 8000 or more shows light gray.
        if (new BigDecimal(money).compareTo(new BigDecimal(contractAmount)) >= 0) {
            moneyTv.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            payMoneyTv.setTextColor(mContext.getResources().getColor(R.color.light_gray));
        } else {
            moneyTv.setTextColor(mContext.getResources().getColor(R.color.red));
            payMoneyTv.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        if (action.equals("backSectionAnalysis")) {
            // longValue drops any fraction before formatting, so 1234.56 is shown from 1234; the
            // colour test above still used the full value.
            money = OppoUtil.numberFormat(new BigDecimal(contractInfo.getBackAmount().longValue()), "") + unit;
            payMoneyTv.setText(mContext.getString(R.string.contract_payments) + money);
        } else {
            money = OppoUtil.numberFormat(new BigDecimal(contractInfo.getBillingAmount().longValue()), "")
                    + unit;
            payMoneyTv.setText(mContext.getString(R.string.contract_billing) + money);
        }

        money = OppoUtil.numberFormat(new BigDecimal(contractInfo.getContractAmount().longValue()), "") + unit;
        moneyTv.setText(mContext.getString(R.string.contract_total_money) + money);

        // The listener is set on every bind, so a recycled row opens the contract it now shows;
        // the contract id is passed as a string extra named id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContractHomePageActivity.class);
                intent.putExtra("id", String.valueOf(contractInfo.getContractId()));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void setActionView(View convertView, int position, HorizontalScrollView scrollView) {

    }

}
