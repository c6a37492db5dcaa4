/*
 * Displays one summary row per payment period, with the period's name and its planned, actually
 * paid and invoiced totals. The period label puts the stage number, converted by
 * NumberUtils.Num2Cn, into a format string. Each amount is prefixed with its type label. The swipe
 * action buttons are hidden, so the rows offer no actions.
 */
package com.elvania.crm.adapter.contract;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.contract.BackSectionInfo;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.math.BigDecimal;
import java.util.List;

public class PaymentsAdapter extends SwipeLayoutAdapter<BackSectionInfo>
{
    /**
     * These four fields hold the views of the most recently bound row and are overwritten on each
     * bind.
     */
    private TextView mPeriod;

    private TextView mPlan;

    private TextView mReal;

    private TextView mInvoicing;

    public PaymentsAdapter(Context mContext, List<BackSectionInfo> items,
            ItemClickListener itemCliclListener)
    {
        super(mContext, R.layout.contract_payments_item_list, R.layout.market_list_item_action,
                DisplayUtil.getWindowWidth());
        this.mContext = mContext;
        this.items = items;
        this.itemCliclListener = itemCliclListener;
    }


    @Override
    public void setContentView(View view, int position, HorizontalScrollView scrollView)
    {
        super.setContentView(view, position, scrollView);

        mPeriod = (TextView) view.findViewById(R.id.tv_payments_period);
        mPlan = (TextView) view.findViewById(R.id.tv_payments_plan);
        mReal = (TextView) view.findViewById(R.id.tv_payments_real);
        mInvoicing = (TextView) view.findViewById(R.id.tv_payments_Invoicing);

        BackSectionInfo bean = items.get(position);
        // The converted stage number fills the placeholder of the period format string.
        mPeriod.setText(String.format(
                mContext.getString(R.string.contract_payments_period),
                NumberUtils.Num2Cn(bean.getStages())));
        // Amounts are formatted with up to two decimals and carry no currency suffix.
        mPlan.setText(mContext.getString(R.string.contract_payments_plan) + " "
                + OppoUtil.numberFormat(new BigDecimal(bean.getPlanMoney()),
                "###,###.##"));
        mReal.setText(mContext.getString(R.string.contract_payments_actual) + " "
                + OppoUtil.numberFormat(new BigDecimal(bean.getActualMoney()),
                "###,###.##"));
        mInvoicing.setText(mContext.getString(
                R.string.contract_payments_Invoicing) + " "
                + OppoUtil.numberFormat(
                new BigDecimal(bean.getInvoicingMoney()), "###,###.##"));
    }

    @Override
    public void setActionView(View view, int position, HorizontalScrollView scrollView)
    {
        TextView editButton = (TextView) view.findViewById(R.id.action_0);
        TextView deleteButton = (TextView) view.findViewById(R.id.action_1);
        // Both action buttons are hidden, so a swipe reveals no usable action.
        editButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, and getItem then returns null.
        return items == null ? 0 : items.size();
    }

    @Override
    public BackSectionInfo getItem(int position)
    {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


}
