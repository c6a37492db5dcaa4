/*
 * Fills the opportunity list. Each swipe row shows name, customer, formatted sales amount with its
 * unit, finish date and stage, and an action panel offers edit, transfer and delete through
 * OppoUtil. Tapping the stage opens an OppoStatusOnClick chooser, and when a stage is picked the
 * row's OppoInfo is sent as a local broadcast. The fromMarket flag turns off the stage chooser and
 * hides all actions. A non-empty module swaps in a plain action layout and leaves it unwired.
 * setItems, romoveItem and updateItem change the items list and then refresh.
 */
package com.elvania.crm.adapter.opportunity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.opportunity.OppoStatusOnClick;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.math.BigDecimal;
import java.util.List;

/**
 * 
 * @Description:商机列表数据填充类
 */
public class OppoListAdapter extends SwipeLayoutAdapter<OppoInfo> {

    /** @Fields fromMarket:是否来自市场活动 */
    private boolean fromMarket = false;

    public void setFromMarket(boolean fromMarket) {
        this.fromMarket = fromMarket;
    }

    private String module;

    List<OppoStageInfo> stageInfosList = null;

    private Long employeeId;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public OppoListAdapter(Context mContext, List<OppoInfo> items, ItemClickListener itemCliclListener, Long employeeId, String module) {
        // A non-empty module selects frame_layout for the action area, which setActionView then
        // leaves untouched.
        super(mContext, R.layout.oppo_list_item, StringUtils.hasLength(module) ? R.layout.frame_layout : R.layout.oppo_list_action, DisplayUtil.getWindowWidth());
        this.mContext = mContext;
        this.items = items;
        // Logs the whole items list at error level each time an adapter is built.
        Log.e("商机", "items: " + items);
        this.employeeId = employeeId;
        this.itemCliclListener = itemCliclListener;
        this.module = module;
    }

    public List<OppoInfo> getItems() {
        return items;
    }

    public void setItems(List<OppoInfo> items) {
        this.items = items;
        // Unlike setUnit and setEmployeeId, this refreshes the list at once.
        notifyDataSetChanged();
    }

    /** @Fields unit:金额单位 */
    private String unit;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public OppoInfo getItem(int position) {
        // No bounds check is made; only a null list yields null.
        return items == null ? null : items.get(position);
    }

    @Override
    public void setContentView(View convertView, int position, HorizontalScrollView scrollView) {
        super.setContentView(convertView, position, scrollView);
        final OppoInfo oppoInfo = getItem(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.oppo_list_item_name_tv);
        TextView custNameView = (TextView) convertView.findViewById(R.id.oppo_list_item_tv_cust_name);
        TextView finishDateView = (TextView) convertView.findViewById(R.id.oppo_list_item_tv_finish_date);
        TextView sumView = (TextView) convertView.findViewById(R.id.oppo_list_item_tv_sales_amount);
        TextView statusView = (TextView) convertView.findViewById(R.id.oppo_list_item_status_tv);

        nameView.setText(oppoInfo.getName());
        custNameView.setText(oppoInfo.getCustName());
        // The amount goes through String.valueOf into BigDecimal, and a null amount passes null on
        // to OppoUtil.numberFormat.
        BigDecimal salesD = oppoInfo.getSalesAmount() == null ? null : new BigDecimal(String.valueOf(oppoInfo.getSalesAmount()));
        String numberFormat = OppoUtil.numberFormat(salesD, "###,##0.##");
        // With no unit set, the amount ends in 元.
        sumView.setText(mContext.getString(R.string.oppo_sales_amount) + numberFormat + (getUnit() == null ? "元" : getUnit()));
        finishDateView.setText(mContext.getString(R.string.oppo_finish_date) + oppoInfo.getFinishDate());
        String stageName = oppoInfo.getStageName();
        // Names longer than 10 characters are cut to 7 plus "...", so a 12-character name shows as
        // 10 characters, while a name of exactly 10 is kept whole.
        statusView.setText(StringUtils.hasLength(stageName) && stageName.length() > 10 ? stageName.substring(0, 7) + "..." : stageName);
        if (fromMarket) {
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.more_down_blue, 0);
            // The chooser gets the adapter, the row's scroll view and the employee id as of this
            // bind.
            OppoStatusOnClick listener = new OppoStatusOnClick(mContext, statusView, oppoInfo, this, scrollView, employeeId, new OnSelectStageListener() {

                @Override
                public void onComplete(OppoStageInfo info) {
                    Bundle extras = new Bundle();
                    extras.putSerializable("data", oppoInfo);
                    Intent intent = new Intent();
                    // Receivers of this local action find the changed opportunity under the "data"
                    // extra; the chosen OppoStageInfo itself is not put in the intent.
                    intent.setAction("com.action.oppo.info.update");
                    intent.putExtras(extras);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            });

            statusView.setOnClickListener(listener);
        }
    }

    @Override
    public void setActionView(View actionView, int position, HorizontalScrollView scrollView) {
        if (StringUtils.hasLength(module)) {
            return;
        }
        View updateView = actionView.findViewById(R.id.action_0);
        View transferView = actionView.findViewById(R.id.action_1);
        View delView = actionView.findViewById(R.id.action_2);
        // When fromMarket is set, all three buttons are hidden and no listeners are set on them.
        if (fromMarket) {
            updateView.setVisibility(View.GONE);
            transferView.setVisibility(View.GONE);
            delView.setVisibility(View.GONE);
        } else {
            updateView.setVisibility(View.VISIBLE);
            transferView.setVisibility(View.VISIBLE);
            delView.setVisibility(View.VISIBLE);
            final OppoInfo oppoInfo = getItem(position);
            updateView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // employeeId is read when the button is clicked, so a later setEmployeeId
                    // affects these buttons but not a stage chooser made earlier.
                    OppoUtil.editOppo(mContext, true, "" + oppoInfo.getId(), employeeId);
                }
            });

            transferView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OppoUtil.transferOppo(mContext, oppoInfo, employeeId);
                }
            });

            delView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OppoUtil.delDialog(oppoInfo, mContext, employeeId, null);
                }
            });
            setMarginBottom(updateView, transferView, delView);
        }
    }

    /**
     * @方法名: romoveItem
     * @功能描述: 删除列表中的item
     * @param oppoInfo
     */
    public void romoveItem(OppoInfo oppoInfo) {
        // Both checks rely on OppoInfo.equals, and nothing happens when the item is absent.
        if (items != null && items.contains(oppoInfo)) {
            items.remove(oppoInfo);
            notifyDataSetChanged();
        }
    }

    /**
     * @方法名: updateItem
     * @功能描述: 更新列表中的item
     * @param oppoInfo
     */
    public void updateItem(OppoInfo oppoInfo) {
        if (items != null && items.contains(oppoInfo)) {
            // The passed object replaces the first equal entry, so an edited copy that equals the
            // stored one takes its place in the list.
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

    /**
     * Callback for receiving a whole stage list.
     */
    public interface StageListListener {

        public void onComplete(List<OppoStageInfo> stages);
    }

    /**
     * Callback for the stage picked in the chooser; setContentView uses it to broadcast the
     * update.
     */
    public interface OnSelectStageListener {

        public void onComplete(OppoStageInfo oppoStage);
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

}
