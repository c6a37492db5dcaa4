/*
 * Shows contracts in an approval list. It reuses CommonContractAdapter's row binding and then
 * overrides the row text: the subject with the search text highlighted, the customer name, and the
 * paid and total amounts followed by the currency unit. Both amounts turn light gray once the
 * payment reaches the total and red otherwise. The status view is hidden, -1 is passed as the
 * action layout, and setActionView does nothing.
 */
package com.elvania.crm.adapter.approval;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.contract.CommonContractAdapter;
import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.contract.ContractUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.math.BigDecimal;
import java.util.List;

public class ApprovalContractListAdapter extends CommonContractAdapter

{
    private String search = "";

    public ApprovalContractListAdapter(Context mContext, List<ContractInfo> items) {
        super(mContext, R.layout.contract_item_list, -1, DisplayUtil.getWindowWidth());
        // mContext and items are inherited fields and are assigned after the super call.
        this.mContext = mContext;
        this.items = items;
    }

    public ApprovalContractListAdapter(Context activity, List<ContractInfo> list,
            SwipeLayoutAdapter.ItemClickListener itemClickListener) {
        super(activity, R.layout.contract_item_list, -1, DisplayUtil.getWindowWidth());
        this.mContext = activity;
        this.items = list;
        // Keeps the click listener in the inherited itemCliclListener field for the base adapter.
        this.itemCliclListener = itemClickListener;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    @Override
    public void setActionView(View contentView, int position, final HorizontalScrollView parent) {

    }

    @Override
    public void setContentView(View contentView, int position, final HorizontalScrollView parent) {
        // The base binding runs first, so the lines below replace whatever it set in the same
        // views.
        super.setContentView(contentView, position, parent);
        TextView tv_name = (TextView)contentView.findViewById(R.id.contract_list_item_tv_name);
        TextView tv_customerName =
                (TextView)contentView.findViewById(R.id.contract_list_item_tv_customer_name);
        TextView tv_money = (TextView)contentView.findViewById(R.id.contract_list_item_tv_money);
        TextView tv_payments =
                (TextView)contentView.findViewById(R.id.contract_list_item_tv_pay_money);
        TextView tv_status = (TextView)contentView.findViewById(R.id.contract_list_item_tv_status);
        // The status text is still set at the end, but the view stays hidden.
        tv_status.setVisibility(View.GONE);

        ContractInfo model = getItem(position);

        String itemName = model.getSubject();
        SpannableString spanStr = new SpannableString(itemName);
        // Same highlight rule as elsewhere: no match or an empty search gives an empty span. For
        // example, "Lease" in "Office Lease" gives index 7, so the span covers 7 to 12.
        int index = itemName.indexOf(search);
        int start = index > 0 ? index : 0;
        int end = index >= 0 ? start + search.length() : start;
        spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_name.setText(spanStr);
        tv_customerName.setText(model.getCustomName());

        // Missing amounts default to "0.00" so BigDecimal always gets a number. A non-numeric
        // string would throw NumberFormatException, which is not caught here.
        String payment = "0.00";
        if (StringUtils.hasLength(model.getPayment())) {
            payment = model.getPayment();
        }
        String total = "0.00";
        if (StringUtils.hasLength(model.getTotal())) {

            total = model.getTotal();
        }

        BigDecimal bigPayment = new BigDecimal(payment);
        BigDecimal bigTotal = new BigDecimal(total);

        // compareTo ignores scale, so 100 and 100.00 count as equal and show gray. For example, a
        // payment of 50.00 against a total of 100.00 is below the total, so both amounts show red.
        if (bigPayment.compareTo(bigTotal) >= 0) {
            tv_money.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            tv_payments.setTextColor(mContext.getResources().getColor(R.color.light_gray));
        } else {
            tv_money.setTextColor(mContext.getResources().getColor(R.color.red));
            tv_payments.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        // Each label is the localized prefix string followed by the formatted amount and
        // UserInfoUtil.unit.
        String str = OppoUtil.numberFormat(bigPayment, "") + UserInfoUtil.unit;
        tv_payments.setText(mContext.getString(R.string.contract_payments) + str);

        str = OppoUtil.numberFormat(bigTotal, "") + UserInfoUtil.unit;
        tv_money.setText(mContext.getString(R.string.contract_total_money) + str);
        tv_status.setText(ContractUtil.getCheckStatus(model.getCheckstatus()));
    }
}
