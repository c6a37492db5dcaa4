/*
 * Lists the products of a contract in a swipe list, showing name, sale price, quantity with its
 * unit, and a total computed as price times quantity. With the approval flag set, each row also
 * carries a modify-type marker: modified rows strike through each changed old value and show the
 * new one beside it, added rows get a blue label, and deleted rows get a red label with all text
 * greyed. The swipe actions open OppoProductDetailActivity for editing through the fragment, or
 * confirm and remove the row, asking the server to delete it too when it has a product id and then
 * reloading the fragment's data.
 */
package com.elvania.crm.adapter.contract;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.opportunity.OppoProductDetailActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.ContractProductInfo;
import com.elvania.crm.fragment.opportunity.OppoProductFragment;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/***
 * @ClassName: ContractProductAdapter
 * @Description: 合同产品
 */
public class ContractProductAdapter extends
        SwipeLayoutAdapter<ContractProductInfo> {

    private Context            context;
    private FragmentActivity   activity;
    private OppoProductFragment fragment;
    /**
     * getCount, getItem and the delete action all read this list, so it must not be null.
     */
    private List<ContractProductInfo> items;
    /**
     * Sent as oppoId both in the edit intent and in the server delete request.
     */
    private Long               id;
    private String             unit;
    /**
     * Turns on the modify-type markers; when false, rows show only current values.
     */
    private boolean            approvalFlag;
    /** The text colour of a row as inflated, taken at the first bind, before a deleted product greys it. */
    private ColorStateList     textColors;

    /**
     * The context is cast to FragmentActivity, so passing any other kind of context throws
     * ClassCastException here.
     */
    public ContractProductAdapter(Context context,
                                  OppoProductFragment fragment,
                                  List<ContractProductInfo> items,
                                  SwipeLayoutAdapter.ItemClickListener<ContractProductInfo> itemCliclListener, Long id) {
        super(context, R.layout.contract_product_item, R.layout.trail_list_item_action,
                DisplayUtil.getWindowWidth());
        this.context = context;
        this.activity = (FragmentActivity) context;
        this.fragment = fragment;
        this.items = items;
        this.itemCliclListener = itemCliclListener;
        this.id = id;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public void setContentView(View convertView, int position, HorizontalScrollView scrollView) {
        super.setContentView(convertView, position, scrollView);
        // A new holder is built on every bind, so all eleven views are looked up each time.
        ViewHolder holder = new ViewHolder(convertView);
        ContractProductInfo item = getItem(position);
        if (item == null) {
            return;
        }
        holder.productName.setText(item.getProductName());
        // The unit field is appended to both price and total, while item.getUnit is the quantity's
        // own unit.
        String money = OppoUtil.numberFormat(new BigDecimal(item.getSalePrice()), "###,###.00") + unit;
        holder.productPrice.setText(money);
        // This pattern drops trailing zeros: 3.0 prints as 3, 2.5 as 2.5, and 1234.567 as
        // 1,234.57.
        DecimalFormat df = new DecimalFormat("###,###.##");

        String number = df.format(item.getNumber()) + item.getUnit();
        holder.productCount.setText(number);
        // The shown total is recomputed here, for example 12.5 times 4 gives 50, rather than read
        // from getSumProduct, which is only compared in the modify case.
        double total = item.getSalePrice() * item.getNumber();
        money = OppoUtil.numberFormat(new BigDecimal(total), "###,###.##") + unit;
        holder.productTotal.setText(money);
        if (approvalFlag) {
            // A recycled row may still show another product's marker, new values and grey, so
            // each row starts with no marker, no new values and the colour of a row as inflated.
            if (textColors == null) {
                textColors = holder.productName.getTextColors();
            }
            holder.modifyType.setText("");
            holder.modifyType.setBackgroundResource(0);
            holder.productPriceNew.setVisibility(View.GONE);
            holder.productCountNew.setVisibility(View.GONE);
            holder.productTotalNew.setVisibility(View.GONE);
            holder.productName.setTextColor(textColors);
            holder.productCount.setTextColor(textColors);
            holder.productPrice.setTextColor(textColors);
            holder.productTotal.setTextColor(textColors);
            holder.priceTitle.setTextColor(textColors);
            holder.countTitle.setTextColor(textColors);
            holder.totalTitle.setTextColor(textColors);
            // Type 1 marks a modification, type 2 an addition and type 3 a deletion; any other
            // value keeps the reset row.
            switch (item.getModifyType()) {
                case 1:
                    holder.modifyType.setText("修改");
                    holder.modifyType.setBackgroundResource(R.drawable.product_blue_shape);
                    // Each value is compared exactly as a double, and only a changed one gets the
                    // strike-through; for example, a price going from 10 to 12 strikes the old
                    // price text and shows the new one in productPriceNew, while an unchanged
                    // quantity keeps its plain text.
                    if (item.getSalePrice() != item.getSalePriceNew()) {
                        money = OppoUtil.numberFormat(new BigDecimal(item.getSalePriceNew()), "###,###.00") + unit;
                        setModifyText(holder.productPrice, holder.productPriceNew, holder.productPrice.getText().toString(), money);
                    }
                    if (item.getNumber() != item.getNumberNew()) {
                        number = df.format(item.getNumberNew()) + item.getUnit();
                        setModifyText(holder.productCount, holder.productCountNew, holder.productCount.getText().toString(), number);
                    }
                    // The old text struck here is the locally computed total, while the test
                    // compares getSumProduct with getSumProductNew.
                    if (item.getSumProduct() != item.getSumProductNew()) {
                        money = OppoUtil.numberFormat(new BigDecimal(item.getSumProductNew()), "###,###.00") + unit;
                        setModifyText(holder.productTotal, holder.productTotalNew, holder.productTotal.getText().toString(), money);
                    }
                    break;
                case 2:
                    holder.modifyType.setText("新增");
                    holder.modifyType.setBackgroundResource(R.drawable.product_blue_shape);
                    break;
                case 3:
                    holder.modifyType.setText("已删除");
                    holder.modifyType.setBackgroundResource(R.drawable.product_red_shape);
                    // Deleted rows override the reset colours with the color_999999 resource for
                    // every value and title.
                    holder.productName.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                    holder.productCount.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                    holder.productPrice.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                    holder.productTotal.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                    holder.priceTitle.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                    holder.countTitle.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                    holder.totalTitle.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces the old text with a copy struck through end to end and shows the new text in the
     * companion view, which the approval reset hides again on the next bind.
     */
    private void setModifyText(TextView textView, TextView modifyTextView, String oldText, String newText) {
        SpannableString spannableString = new SpannableString(oldText);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        spannableString.setSpan(strikethroughSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        modifyTextView.setVisibility(View.VISIBLE);
        modifyTextView.setText(newText);
    }

    @Override
    public void setActionView(View convertView, int position, HorizontalScrollView scrollView) {
        // The whole action view is hidden at the start of every bind; the handlers below are still
        // attached to its child views.
        convertView.setVisibility(View.GONE);
        final ContractProductInfo oppoProduct = getItem(position);
        if (oppoProduct == null) {
            return;
        }

        TextView editTv = (TextView) convertView.findViewById(R.id.action_0);
        editTv.setText(R.string.edit);
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OppoProductDetailActivity.class);
                intent.putExtra("oppoProduct", oppoProduct);
                intent.putExtra("isEdit", true);
                intent.putExtra("oppoId", id);
                // The position is captured at bind time and is also what the delete action uses to
                // remove the row.
                intent.putExtra("position", position);
                // Request code 9013 goes to the fragment, so the result arrives in the fragment
                // rather than the activity.
                fragment.startActivityForResult(intent, 9013);
            }
        });

        TextView deleteTv = (TextView) convertView.findViewById(R.id.action_1);
        deleteTv.setText(R.string.delete);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                confirmDialog.setMessageText(activity.getString(R.string.oppo_product_delete_msg));
                confirmDialog.setShowConfirm(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // Only a product with a positive id triggers the server delete; the row is
                        // removed from the local list at once in either case, before the server
                        // answers.
                        if (oppoProduct.getProductId() > 0) {
                            delete(oppoProduct.getProductId());
                        }
                        items.remove(position);
                        notifyDataSetChanged();
                    }
                });

                confirmDialog.show();
            }
        });
        // Only edit and delete are used, so the third action is hidden.
        convertView.findViewById(R.id.action_2).setVisibility(View.GONE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContractProductInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged after replacing the list.
     */
    public void setItems(List<ContractProductInfo> items) {
        this.items = items;
    }

    /**
     * The parameter carries the product id and goes out as productId, while the id field goes out
     * as oppoId. The progress dialog shown first is dismissed on success, on an error response and
     * on a server failure.
     */
    private void delete(Long oppoId) {
        Utils.showDialog(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("oppoId", String.valueOf(id));
        params.put("productId", String.valueOf(oppoId));
        HttpRequestProxy.getInstance().request((Type) Result.class, R.string.action_product_del, params, new SubRequestCallback<Object>() {
            @Override
            public void success(Object data) {
                // If the toast or the fragment reload throws, a failure toast is shown instead,
                // and finally always dismisses the dialog.
                try {
                    Utils.showToast(R.string.oppo_product_del_success);

                    fragment.loadData();
                } catch (Exception e) {
                    Utils.showToast(R.string.oppo_product_del_fail);
                } finally {
                    Utils.dismissDialog();
                }
            }

            @Override
            public void responseError(int code, String message) {
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }
        }, true);
    }

    public void setApprovalFlag(boolean approvalFlag) {
        this.approvalFlag = approvalFlag;
    }

    /**
     * Looks up the eleven text views of one product row: name, price, count and total, the
     * new-value companions for price, count and total, the modify-type marker and three titles.
     */
    class ViewHolder {
        TextView productName, productPrice, productPriceNew;
        TextView productCount, productCountNew;
        TextView productTotal, productTotalNew;
        TextView modifyType;
        TextView priceTitle, countTitle, totalTitle;

        public ViewHolder(View itemView) {
            productName = (TextView) itemView.findViewById(R.id.product_name);
            productPrice = (TextView) itemView.findViewById(R.id.product_price);
            productCount = (TextView) itemView.findViewById(R.id.product_count);
            productTotal = (TextView) itemView.findViewById(R.id.product_total);
            modifyType = (TextView) itemView.findViewById(R.id.product_modify_type);
            productPriceNew = (TextView) itemView.findViewById(R.id.product_price_new);
            productCountNew = (TextView) itemView.findViewById(R.id.product_count_new);
            productTotalNew = (TextView) itemView.findViewById(R.id.product_total_new);
            priceTitle = (TextView) itemView.findViewById(R.id.product_price_title);
            countTitle = (TextView) itemView.findViewById(R.id.product_count_title);
            totalTitle = (TextView) itemView.findViewById(R.id.product_total_title);
        }
    }

}
