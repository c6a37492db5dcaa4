/*
 * Shows approval opportunities in a swipeable list, one row per OppoInfo. Each row shows the name
 * with the search term in blue, the customer, the sales amount and the finish date, and its action
 * buttons are hidden. Callers can replace the whole list through setItems, or remove or replace
 * single entries; each of these refreshes the list. setSearch and setEmployeeId only store their
 * values, so the caller must trigger a refresh before a new search term shows.
 */
package com.elvania.crm.adapter.approval;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.math.BigDecimal;
import java.util.List;

public class ApprovalOppoListAdapter extends SwipeLayoutAdapter<OppoInfo> {
    private String module;
    private Long employeeId;
    private String search = "";

    List<OppoStageInfo> stageInfosList = null;

    public ApprovalOppoListAdapter(Context mContext, List<OppoInfo> items, ItemClickListener itemCliclListener,
            Long employeeId, String module) {
        // When module has text, frame_layout is passed as the action layout instead of
        // oppo_list_action. The window width is handed to the swipe base class.
        super(mContext, R.layout.oppo_list_item, StringUtils.hasLength(module) ? R.layout.frame_layout
                : R.layout.oppo_list_action, DisplayUtil.getWindowWidth());
        this.mContext = mContext;
        this.items = items;
        this.employeeId = employeeId;
        this.itemCliclListener = itemCliclListener;
        this.module = module;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public List<OppoInfo> getItems() {
        return items;
    }

    public void setItems(List<OppoInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no rows and getItem is not
        // reached with a null list.
        return (items == null ? 0 : items.size());
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public OppoInfo getItem(int i) {
        return items == null ? null : items.get(i);
    }

    public interface OnSelectStageListener {

        public void onComplete(OppoStageInfo oppoStageInfo);

    }

    public interface StageListListener {
        public void onComplete(List<OppoStageInfo> oppoStageInfos);
    }

    @Override
    public void setContentView(View view, final int position, HorizontalScrollView hsc) {
        super.setContentView(view, position, hsc);

        TextView tvDescription = (TextView) view.findViewById(R.id.oppo_list_item_name_tv);
        TextView tvCusName = (TextView) view.findViewById(R.id.oppo_list_item_tv_cust_name);
        TextView tvFinish = (TextView) view.findViewById(R.id.oppo_list_item_tv_finish_date);
        TextView tvSalesAmount = (TextView) view.findViewById(R.id.oppo_list_item_tv_sales_amount);
        TextView tvStatus = (TextView) view.findViewById(R.id.oppo_list_item_status_tv);
        tvStatus.setVisibility(View.GONE);

        OppoInfo oppoInfo = getItem(position);

        String description = oppoInfo.getName();

        Spannable text = null;
        text = new SpannableString(description);
        // The search term must not be null, since indexOf would throw. With the name "Alpha
        // Project" and the search "Project", index is 6, so characters 6 to 12 turn blue. When the
        // term is absent, index is -1, start is clamped to 0 and end stays 0, giving an empty
        // span. An empty search matches at 0 with length 0, which is also an empty span.
        int index = description.indexOf(search);
        int start = index;
        if (start <= 0) {
            start = 0;
        }
        int end = start;
        if (index >= 0) {
            end = start + search.length();
        }
        text.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvDescription.setText(text);
        tvCusName.setText(oppoInfo.getCustName());

        BigDecimal amount = null;
        if (oppoInfo.getSalesAmount() != null) {
            // The amount is converted through its text form, so the BigDecimal carries the digits
            // as printed. A null amount stays null and is left to OppoUtil.numberFormat.
            amount = new BigDecimal(String.valueOf(oppoInfo.getSalesAmount()));
        }
        String amountText = OppoUtil.numberFormat(amount, "###,##0.##");
        tvSalesAmount.setText(mContext.getString(R.string.oppo_sales_amount) + amountText + "元");
        tvFinish.setText(mContext.getString(R.string.oppo_finish_date) + oppoInfo.getFinishDate());

        String stage = oppoInfo.getStageName();
        // Stage names longer than 10 characters are cut to 7 characters plus "...", so a
        // 12-character name becomes exactly 10 characters. A name of exactly 10 characters stays
        // whole. tvStatus was hidden above, so this text shows only if the view is made visible
        // again.
        if (StringUtils.hasLength(stage) && stage.length() > 10) {
            stage = stage.substring(0, 7) + "...";
        }
        tvStatus.setText(stage);
    }

    @Override
    public void setActionView(View view, final int position, HorizontalScrollView hsc) {
        // Each of the three swipe actions is hidden, so swiping reveals no buttons.
        view.findViewById(R.id.action_0).setVisibility(View.GONE);
        view.findViewById(R.id.action_1).setVisibility(View.GONE);
        view.findViewById(R.id.action_2).setVisibility(View.GONE);
    }

    public void romoveItem(OppoInfo oppoInfo) {
        // Matching uses equals. When nothing matches, the list is left unchanged and no refresh
        // fires.
        if (items != null && items.contains(oppoInfo)) {
            items.remove(oppoInfo);
            notifyDataSetChanged();
        }
    }

    public void updateItem(OppoInfo oppoInfo) {
        // The passed object replaces the first element equal to it, so a fresh copy that is equal
        // to the stored one takes its place at the same index.
        if (items != null && items.contains(oppoInfo)) {
            int index = items.indexOf(oppoInfo);
            items.set(index, oppoInfo);
            notifyDataSetChanged();
        }
    }

    public List<OppoStageInfo> getStageInfosList() {
        return stageInfosList;
    }

    public void setStageInfosList(List<OppoStageInfo> stageInfosList) {
        this.stageInfosList = stageInfosList;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

}
