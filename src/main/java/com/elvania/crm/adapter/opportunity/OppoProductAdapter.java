/*
 * Shows the products attached to an opportunity as swipe rows with name, unit price, quantity and
 * line total. Each row has edit and delete actions that first check the user's Product privileges.
 * Edit opens OppoProductDetailActivity through the fragment for a result. Delete asks for
 * confirmation, calls the server only for products that have an id, removes the row locally and
 * passes the remaining list to fragment.dealOppoData. The server call ends by calling
 * fragment.loadData on every outcome.
 */
package com.elvania.crm.adapter.opportunity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.opportunity.OppoProductDetailActivity;
import com.elvania.crm.data.model.Result;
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

/**
 * @Description:商机详情-产品列表数据填充类
 */
public class OppoProductAdapter extends SwipeLayoutAdapter<OppoProduct> {

    private Long oppoId;

    private List<OppoProduct> items;

    private FragmentActivity activity;

    private OppoProductFragment fragment;

    private String priceUnit;

    private Context context;

    public OppoProductAdapter(Context context, OppoProductFragment fragment, List<OppoProduct> items, com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter.ItemClickListener<OppoProduct> itemCliclListener, Long oppoId) {
        // Rows use trail_list_item_action as the action panel, and setActionView hides its third
        // slot.
        super(context, R.layout.oppo_product_item, R.layout.trail_list_item_action, DisplayUtil.getWindowWidth());
        this.context = context;
        this.activity = (FragmentActivity) context;
        this.fragment = fragment;
        this.items = items;
        this.itemCliclListener = itemCliclListener;
        this.oppoId = oppoId;
    }

    @Override
    public void setContentView(View convertView, int position, HorizontalScrollView scrollView) {
        super.setContentView(convertView, position, scrollView);
        ViewHolder holder = new ViewHolder(convertView);
        OppoProduct oppoProduct = getItem(position);

        if (oppoProduct != null) {
            holder.productName.setText(oppoProduct.getName());
            // The price pattern ###,###.00 asks for two decimals, unlike the ###,###.## used for
            // the total.
            String numberFormat = OppoUtil.numberFormat(new BigDecimal(oppoProduct.getPrice()), "###,###.00");
            String format = String.format(context.getString(R.string.oppo_product_productPrice), numberFormat);
            // The unit from setPriceUnit is appended as is after both the price and the total.
            holder.productPrice.setText(format + getPriceUnit());
            // 数量最多保留两位小数，去掉后面的0
            DecimalFormat df = new DecimalFormat("###,###.##");
            // For example, a count of 1234.567 shows as 1,234.57 and 2.50 shows as 2.5.
            String format2 = String.format(context.getString(R.string.oppo_product_productCount), df.format(Double.valueOf(oppoProduct.getCount())));
            holder.productCount.setText(format2 + oppoProduct.getUnit());
            // The total multiplies price by getDoubleCount; for example, 12.5 times 3 gives 37.5,
            // which shows as 37.5.
            double productTotal = oppoProduct.getPrice() * oppoProduct.getDoubleCount();

            String format3 = String.format(context.getString(R.string.oppo_product_productTotal), OppoUtil.numberFormat(new BigDecimal(productTotal), "###,###.##"));
            holder.productTotal.setText(format3 + getPriceUnit());
        }
    }

    @Override
    public void setActionView(View actionView, final int position, HorizontalScrollView scrollView) {
        final OppoProduct oppoProduct = getItem(position);

        if (oppoProduct == null) {
            return;
        }

        TextView action1 = (TextView) actionView.findViewById(R.id.action_0);
        action1.setText(R.string.edit);
        action1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each action checks the privilege when tapped, so a user without it sees a toast
                // and nothing else.
                if (!DataUtils.isPrivileged("Product", "update", DataUtils.getUserId())) {
                    Utils.showToast("没有编辑权限");
                    return;
                }
                Intent intent = new Intent(activity, OppoProductDetailActivity.class);
                intent.putExtra("oppoProduct", oppoProduct);
                intent.putExtra("isEdit", true);
                intent.putExtra("oppoId", oppoId);
                intent.putExtra("position", position);
                // The detail screen's result returns to the fragment under request code 9013,
                // along with the row position.
                fragment.startActivityForResult(intent, 9013);
            }
        });
        TextView action2 = (TextView) actionView.findViewById(R.id.action_1);
        action2.setText(R.string.delete);
        action2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!DataUtils.isPrivileged("Product", "delete", DataUtils.getUserId())) {
                    Utils.showToast("没有删除权限");
                    return;
                }
                final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                confirmDialog.setMessageText(activity.getString(R.string.oppo_product_delete_msg));
                confirmDialog.setShowConfirm(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // Only products with an id trigger the server delete; others are just
                        // dropped from the list.
                        if (oppoProduct.getId() != null) {
                            delete(oppoProduct.getId());
                        }
                        // Local removal and dealOppoData run right away, without waiting for the
                        // server reply.
                        items.remove(position);
                        notifyDataSetChanged();
                        OppoProductInfo productInfo = new OppoProductInfo();
                        productInfo.setProducts(items);
                        fragment.dealOppoData(productInfo);
                    }
                });
                confirmDialog.show();
            }
        });
        // The layout's third action slot is unused for products.
        actionView.findViewById(R.id.action_2).setVisibility(View.GONE);
    }

    @Override
    public int getCount() {
        // items must be set before the list is shown, as neither this nor getItem checks for null.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public OppoProduct getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<OppoProduct> items) {
        // Replaces the list without a refresh, so the caller must call notifyDataSetChanged.
        this.items = items;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void delete(Long productId) {
        // The progress dialog opened here is dismissed on each of the three callback paths.
        Utils.showDialog(activity);
        Map paramsMap = new HashMap();
        paramsMap.put("oppoId", String.valueOf(oppoId));
        paramsMap.put("productId", String.valueOf(productId));
        HttpRequestProxy.getInstance().request(Result.class, R.string.action_product_del, paramsMap, new SubRequestCallback<Object>() {

            @Override
            public void success(Object data) {
                try {
                    Utils.showToast(R.string.oppo_product_del_success);
                    // If the toast or reload throws, the failure toast shows instead, and the
                    // finally block still closes the dialog.
                    fragment.loadData();
                } catch (Exception e) {
                    Utils.showToast(R.string.oppo_product_del_fail);
                } finally {
                    Utils.dismissDialog();
                }
            }

            @Override
            public void responseError(int type, String message) {
                // Errors also reload, so the list reflects the server after a failed delete.
                Utils.dismissDialog();
                Utils.showToast(R.string.oppo_product_del_fail);
                fragment.loadData();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
                Utils.showToast(R.string.oppo_product_del_fail);
                fragment.loadData();
            }
        }, true);
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    class ViewHolder {

        TextView productName;

        TextView productPrice;

        TextView productCount;

        TextView productTotal;

        public ViewHolder(View convertView) {
            productName = (TextView) convertView.findViewById(R.id.product_name);
            productPrice = (TextView) convertView.findViewById(R.id.product_price);
            productCount = (TextView) convertView.findViewById(R.id.product_count);
            productTotal = (TextView) convertView.findViewById(R.id.product_total);
        }
    }
}
