/*
 * Shows the payment entries of a contract as swipeable rows, each labelled by its payment type:
 * plan, actual payment or invoicing. The row's label, date and status text depend on that type,
 * and the amount is formatted with the user's currency unit. Swiping reveals edit and delete
 * actions, both gated on the Contract payment privilege of the employee passed to the constructor.
 * Edit opens the add screen that matches the type, in edit mode, and delete is handed to
 * ContractUtil. While any item is checked, the actions are hidden.
 */
package com.elvania.crm.adapter.contract;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.contract.AddPaymentActualActivity;
import com.elvania.crm.activity.contract.AddPaymentInvoicingActivity;
import com.elvania.crm.activity.contract.AddPaymentPlanActivity;
import com.elvania.crm.data.model.contract.PaymentItem;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.ToastUtil;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.contract.ContractUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.math.BigDecimal;
import java.util.List;

public class EditPaymentsPeriodAdapter extends SwipeLayoutAdapter<PaymentItem>
{
    /**
     * Employee whose Contract payment privilege is checked before edit and before delete.
     */
    private Long employeeId;

    public EditPaymentsPeriodAdapter(Context mContext, List<PaymentItem> items,
            ItemClickListener itemCliclListener, Long employeeId)
    {
        super(mContext, R.layout.item_edit_payments_period, R.layout.market_list_item_action,
                DisplayUtil.getWindowWidth());
        this.mContext = mContext;
        this.items = items;
        this.itemCliclListener = itemCliclListener;
        this.employeeId = employeeId;
    }

    @Override
    public void setContentView(View view, int position, HorizontalScrollView scrollView)
    {
        super.setContentView(view, position, scrollView);

        TextView mTyoeName = (TextView) view.findViewById(
                R.id.tv_edit_payments_period_typeName);
        TextView mTime = (TextView) view.findViewById(R.id.tv_edit_payments_period_time);
        TextView mMoney = (TextView) view.findViewById(R.id.tv_edit_payments_period_money);
        TextView mStatus = (TextView) view.findViewById(R.id.tv_edit_payments_period_status);

        // Reads the list directly, so a null list throws here, unlike in getItem.
        PaymentItem paymentItem = items.get(position);
        int type = paymentItem.getPaymentType();
        String typeName = "";
        String time = "";
        // Plan and invoicing rows take their status from getStatus, while actual rows show the
        // invoiced flag. A type matching none of the three leaves the label and date empty and
        // does not set the status text.
        if (type == PaymentItem.PLAN)
        {
            typeName = mContext.getString(R.string.contract_payments_plan);
            time = paymentItem.getPlandate();
            mStatus.setText(paymentItem.getStatus() == 0
                    ? mContext.getString(R.string.contract_no_payment)
                    : mContext.getString(R.string.contract_has_payment));
        }
        else if (type == PaymentItem.ACTUAL)
        {
            typeName = mContext.getString(R.string.contract_payments_actual);
            time = paymentItem.getActualdate();
            // A flag of 0 shows the not-invoiced text; any other value shows the invoiced text.
            mStatus.setText(paymentItem.getInvoicefalge() == 0 ? "未开票" : "已开票");
        }
        else if (type == PaymentItem.INVOICING)
        {
            typeName = mContext.getString(
                    R.string.contract_payments_Invoicing);
            time = paymentItem.getInvoicedate();
            mStatus.setText(paymentItem.getStatus() == 0
                    ? mContext.getString(R.string.contract_no_payment)
                    : mContext.getString(R.string.contract_has_payment));
        }

        mTyoeName.setText(typeName);
        mTime.setText(time);
        // The amount passes through BigDecimal and is formatted with up to two decimals plus the
        // global unit suffix.
        mMoney.setText(OppoUtil.numberFormat(new BigDecimal(paymentItem.getAmount()),
                "###,###.##") + UserInfoUtil.unit);

    }


    @Override
    public void setActionView(View view, final int position, HorizontalScrollView scrollView)
    {
        TextView editButton = (TextView) view.findViewById(R.id.action_0);
        TextView deleteButton = (TextView) view.findViewById(R.id.action_1);

        // While any items are checked, the action buttons are hidden and no listeners are
        // attached.
        if (getCheckedItemCount() > 0)
        {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            return;
        }
        final PaymentItem paymentItem = items.get(position);
        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!DataUtils.isPrivileged("Contract", "payment", employeeId))
                {
                    new ToastUtil(mContext).showToast(
                            mContext.getString(R.string.contract_no_payment_permission));
                    return;
                }
                Intent intent = new Intent();

                int paymentsType = paymentItem.getPaymentType();
                if (paymentsType == PaymentItem.PLAN)
                {
                    intent.setClass(mContext, AddPaymentPlanActivity.class);
                }
                else if (paymentsType == PaymentItem.ACTUAL)
                {
                    intent.setClass(mContext, AddPaymentActualActivity.class);
                }
                else
                {
                    intent.setClass(mContext, AddPaymentInvoicingActivity.class);
                }
                intent.putExtra("isEdit", true);
                // The id and contractId extras are sent as strings, while the whole item and its
                // stage go along as the data and period extras.
                intent.putExtra("id", paymentItem.getId() + "");
                intent.putExtra("data", paymentItem);
                intent.putExtra("period", paymentItem.getStages());
                intent.putExtra("contractId", paymentItem.getContractId() + "");
                // Started without requesting a result, so this adapter is not told when the edit
                // finishes.
                mContext.startActivity(intent);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!DataUtils.isPrivileged("Contract", "payment", employeeId))
                {
                    new ToastUtil(mContext).showToast(
                            mContext.getString(R.string.contract_no_payment_permission));
                    return;
                }
                // Confirmation and removal are left to ContractUtil.
                ContractUtil.showDeletePayment(mContext, paymentItem);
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
    public PaymentItem getItem(int position)
    {
        return items == null ? null : items.get(position);
    }



    public void setItems(List<PaymentItem> items)
    {
        // Replaces the list without notifying, so callers must refresh the view.
        this.items = items;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

}
