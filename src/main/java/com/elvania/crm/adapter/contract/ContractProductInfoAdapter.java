/*
 * Binds a list of contract products into swipeable rows. The content side shows the name, unit
 * price, quantity with its unit and a computed line total; the swiped-out side offers edit and
 * delete buttons. Edit opens the product detail screen through the owning fragment for a result.
 * Delete asks for confirmation, removes the row from the shared list and hands the remaining list
 * back to the fragment. Both actions first check the current user's Product privilege and show a
 * toast when it is missing.
 */
package com.elvania.crm.adapter.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.opportunity.OppoProductDetailActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.ContractProductInfo;
import com.elvania.crm.data.model.opportunity.OppoProduct;
import com.elvania.crm.data.model.opportunity.OppoProductInfo;
import com.elvania.crm.fragment.opportunity.OppoProductFragment;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class ContractProductInfoAdapter extends SwipeLayoutAdapter<OppoProduct>
{

    private Context context;

    /**
     * Backing list for getCount and getItem; the delete action removes entries from this same list
     * object, so the caller's list shrinks too.
     */
    private List<ContractProductInfo> items;

    private OppoProductFragment fragment;

    private FragmentActivity activity;

    /**
     * Opportunity id sent to the detail screen as the oppoId extra and put into the delete request
     * parameters.
     */
    private Long oppoId;

    /**
     * Currency suffix appended after the formatted unit price and line total.
     */
    private String unit;

    public ContractProductInfoAdapter(Context context, OppoProductFragment fragment, List<ContractProductInfo> items,
            ItemClickListener<ContractProductInfo> itemCliclListener, Long oppoId, String unit)
    {
        super(context, R.layout.contract_product_item, R.layout.trail_list_item_action, DisplayUtil.getWindowWidth());
        this.context = context;
        // The cast requires the context to be a FragmentActivity; any other context throws
        // ClassCastException here.
        this.activity = (FragmentActivity) context;
        this.fragment = fragment;
        this.items = items;
        this.itemCliclListener = itemCliclListener;
        this.oppoId = oppoId;
        this.unit = unit;
    }

    @Override
    public void setContentView(View view, int position, HorizontalScrollView scrollView)
    {
        super.setContentView(view, position, scrollView);

        // A fresh holder is built on every bind, so the four view lookups run each time a row is
        // shown.
        ViewHolder holder = new ViewHolder(view);
        ContractProductInfo item = getItem(position);

        if (item != null)
        {
            holder.productName.setText(item.getProductName());
            // The pattern "###,###.00" keeps two fraction digits on the price, while quantity and
            // total below drop trailing zeros.
            holder.productPrice.setText(
                    OppoUtil.numberFormat(new BigDecimal(item.getSalePrice()), "###,###.00") + this.unit);
            // DecimalFormat with "###,###.##" groups thousands and shows up to two decimals, so
            // 1234.5 becomes "1,234.5" and 3.0 becomes "3"; the item's own unit is then appended.
            String countText = new DecimalFormat("###,###.##").format(item.getNumber()) + item.getUnit();
            holder.productCount.setText(countText);
            // The line total is computed here rather than read from the item; for example, price
            // 12.5 times quantity 4 gives 50.0.
            double total = item.getSalePrice() * item.getNumber();
            holder.productTotal.setText(OppoUtil.numberFormat(new BigDecimal(total), "###,###.##") + this.unit);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void setActionView(View view, final int position, HorizontalScrollView scrollView)
    {
        // Rows with no item get no listeners on their action buttons.
        final ContractProductInfo oppoProduct = getItem(position);
        if (oppoProduct == null)
        {
            return;
        }
        TextView editButton = (TextView) view.findViewById(R.id.action_0);
        editButton.setText(R.string.edit);
        editButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Edit is gated on the current user's Product update privilege.
                if (DataUtils.isPrivileged("Product", "update", DataUtils.getUserId()))
                {
                    Intent intent = new Intent(activity, OppoProductDetailActivity.class);
                    intent.putExtra("contractProduct", oppoProduct);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("oppoId", oppoId);
                    intent.putExtra("module", Common.Module.CONTRACT.getName());
                    intent.putExtra("position", position);
                    // Started through the fragment so that its onActivityResult receives request
                    // code 9013; the position extra tells which row was edited.
                    fragment.startActivityForResult(intent, 9013);
                }
                else
                {
                    Utils.showToast("没有编辑权限");
                }
            }
        });

        TextView deleteButton = (TextView) view.findViewById(R.id.action_1);
        deleteButton.setText(R.string.delete);
        deleteButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red));
        deleteButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (DataUtils.isPrivileged("Product", "delete", DataUtils.getUserId()))
                {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                    confirmDialog.setMessageText(activity.getString(R.string.oppo_product_delete_msg));
                    confirmDialog.setShowConfirm(new View.OnClickListener()
                    {

                        public void onClick(View v)
                        {
                            confirmDialog.dismiss();
                            // Removes by the index captured at bind time, and notifyDataSetChanged
                            // rebinds the rows so later listeners capture the shifted indices. No
                            // request is sent here; the shortened list is wrapped in an
                            // OppoProductInfo for the fragment to process.
                            items.remove(position);
                            notifyDataSetChanged();
                            OppoProductInfo opp = new OppoProductInfo();
                            opp.setProduct(items);
                            fragment.dealContractData(opp);
                        }
                    });
                    confirmDialog.show();
                }
                else
                {
                    Utils.showToast("没有删除权限");
                }
            }
        });

        // Only two actions are used, so the third slot of the action layout is hidden.
        view.findViewById(R.id.action_2).setVisibility(View.GONE);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public ContractProductInfo getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they do not stay the same for an item after a deletion.
        return position;
    }

    public void setItems(List<ContractProductInfo> items)
    {
        // Replaces the list without calling notifyDataSetChanged, so the caller must refresh the
        // view.
        this.items = items;
    }

    /**
     * Looks up the four text views of the product row layout.
     */
    class ViewHolder
    {
        TextView productName;
        TextView productPrice;
        TextView productCount;
        TextView productTotal;

        public ViewHolder(View view)
        {
            productName = (TextView) view.findViewById(R.id.product_name);
            productPrice = (TextView) view.findViewById(R.id.product_price);
            productCount = (TextView) view.findViewById(R.id.product_count);
            productTotal = (TextView) view.findViewById(R.id.product_total);
        }
    }

    private void delete(Long productId)
    {
        Utils.showDialog(this.activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("oppoId", String.valueOf(oppoId));
        params.put("productId", String.valueOf(productId));
        HttpRequestProxy.getInstance().request(Result.class, R.string.action_product_del, params,
                new SubRequestCallback<Object>()
                {

                    @Override
                    public void success(Object result)
                    {
                        try
                        {
                            Utils.showToast(R.string.oppo_product_del_success);
                            fragment.loadData();
                        }
                        catch (Exception e)
                        {
                            Utils.showToast(R.string.oppo_product_del_fail);
                        }
                        finally
                        {
                            Utils.dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int code, String message)
                    {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error)
                    {
                        Utils.dismissDialog();
                    }
                }, true);

    }

}
