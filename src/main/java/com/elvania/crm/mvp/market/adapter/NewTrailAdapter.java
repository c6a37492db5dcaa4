/*
 * Renders the leads of one market activity as swipeable rows, each with a content view and a
 * hidden strip of action buttons. currentType decides how a tap behaves. For types 3 and 4, each
 * row shows a checkbox and a tap toggles a flag in mBooleanList, which is kept index-aligned with
 * items, and updates currentSelectNum and the assign label. For the other types, a tap opens the
 * lead's home page if privileges allow. The action strip offers edit, and delete with
 * confirmation; delete calls the server and removes the matching row once the call succeeds.
 * getSelectedIdParamsString turns the checked flags back into item ids, so flags and items must
 * stay at the same indexes.
 */
package com.elvania.crm.mvp.market.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.Trail.TrailCreateActivity;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.view.activity.NewTrailActivity;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class NewTrailAdapter extends SwipeLayoutAdapter<TrailInfo> {

    private PullToRefreshListView mListView;
    private int currentType;
    private TextView mAssignTv;
    /**
     * Count of checked rows, changed step by step on toggle, delete, select-all and clear rather
     * than recounted from mBooleanList.
     */
    private int currentSelectNum;
    /**
     * One checked flag per item at the same index; filled only for types 3 and 4, and every read
     * by position is guarded by that type or by a size check.
     */
    private List<Boolean> mBooleanList = new ArrayList<Boolean>();
    /**
     * Buffer reused and rebuilt from scratch on each call to getSelectedIdParamsString.
     */
    public StringBuilder selectedParams = new StringBuilder();
    private String currentTypeString;
    private String marketActId;
    private boolean isOutTime;
    private Activity mActivity;

    public NewTrailAdapter(Context context, List<TrailInfo> items, PullToRefreshListView listView,
            int currentType, TextView assignTv,String activityId) {
        // Type 4 gets its own action layout, every other type the shared one; the window width is
        // passed to the base swipe adapter.
        super(context, R.layout.new_trail_item_layout, (currentType == 4 ? R.layout.market_new_trail_item_relative_action
                : R.layout.market_new_trail_item_action), DisplayUtil.getWindowWidth());
        this.currentType = currentType;
        // A null list keeps the base adapter's own list, and no flags are created.
        if (items != null) {
            this.items = items;
            // setBooleanList reads currentType, so the assignment above must come first or no
            // flags would be added for types 3 and 4.
            setBooleanList(this.items.size());
        }
        this.mListView = listView;
        mAssignTv = assignTv;
        marketActId=activityId;
        // Only type 0 gets a type code here; any other type leaves currentTypeString null.
        handleCurrentTypeString(currentType);
        // mActivity stays null when the context is not an Activity.
        if(context instanceof Activity){
            mActivity=(Activity)context;
        }
    }

    private void handleCurrentTypeString(int currentType) {
        switch (currentType) {
            case 0:

                currentTypeString = "AC";
                break;
        }
    }

    @Override
    public void setContentView(View view, final int position, HorizontalScrollView hsv) {
        super.setContentView(view, position, hsv);
        TextView tvName = (TextView) view.findViewById(R.id.cust_item_name);
        TextView tvAddress = (TextView) view.findViewById(R.id.cust_item_address);
        final CheckBox mSelectCB = (CheckBox) view.findViewById(R.id.checkbox);
        TextView assignStatusTv = (TextView) view.findViewById(R.id.assign_status_tv);
        TextView tvDay = (TextView) view.findViewById(R.id.new_trail_day);
        RelativeLayout rlBottom = (RelativeLayout) view.findViewById(R.id.new_trail_bottom_layout);
        View mView = view.findViewById(R.id.new_trail_line);
        // Texts and visibilities are filled first, then the checkbox is set from the flag for this
        // position so it never keeps the state the view last showed.
        handleContentData(items.get(position), tvName, tvAddress, mSelectCB, assignStatusTv, tvDay, rlBottom, mView);
        handleSelectState(mSelectCB, position);
        // The listener is replaced on every bind; pos comes from the base adapter's click
        // handling.
        setItemCliclListener(new ItemClickListener() {
            @Override
            public void onItemClick(View hiddenView, Object item, int pos) {
                if (3 == currentType || 4 == currentType) {
                    // Flip the stored flag, mirror it on the checkbox, then adjust the count with
                    // a floor of zero. Example: rows 0 and 2 checked gives count 2; tapping row 2
                    // again sets its flag false and the count to 1.
                    boolean isCheck = !mBooleanList.get(pos);
                    mBooleanList.set(pos, isCheck);
                    mSelectCB.setChecked(isCheck);
                    if (mSelectCB.isChecked()) {
                        currentSelectNum++;
                    } else {
                        if (currentSelectNum > 0) {
                            currentSelectNum--;
                        }
                    }
                    setAssignNumTv();
                    notifyDataSetChanged();
                } else {
                    handleJumpToDetail(pos);
                }
            }

            @Override
            public void onItemLongClick(View hiddenView, Object item, int pos) {

            }
        });
    }

    /**
     * The parameter is a row position in items, not a lead id.
     */
    private void handleJumpToDetail(int itemId) {
        if(getJumpDetailPrivileged(itemId)){
            // Only a NewTrailActivity host opens the detail screen, using request code 11, the
            // same code the edit screen uses; with any other host the tap does nothing.
            if(mActivity instanceof NewTrailActivity){
                mActivity.startActivityForResult(new Intent(mActivity, TrailHomePageActivity.class)
                        .putExtra("custId", "" + items.get(itemId).getId())
                        .putExtra("activityId",marketActId)
                        .putExtra("dataSource",items.get(itemId).getDataSource())
                        .putExtra("isFromNewTrail", true), 11);
            }
        }else{
            Utils.showToast(R.string.not_query_trail_detail);
        }
    }
    private boolean getJumpDetailPrivileged(int pos){
        // Needs the user's MarketActivity/detailLeads privilege and a row whose deletePermissions
        // does not contain "detailLeads"; a null list counts as no restriction on the row.
        return DataUtils.isPrivileged("MarketActivity","detailLeads",DataUtils.getUserId())&& (items.get(pos).getDeletePermissions() == null || !items.get(pos).getDeletePermissions().contains("detailLeads"));
    }
    private void setAssignNumTv() {
        if (currentType == 3 && mAssignTv != null) {
            // The label count is written only for type 3, although type 4 also keeps the count.
            mAssignTv.setText("分配(" + currentSelectNum + ")");
        }
    }

    private void handleSelectState(CheckBox mSelectCB, int pos) {
        // Other types never touch the checkbox state, since their rows hide it.
        if (3 == currentType || 4 == currentType) {
            if (mBooleanList.get(pos)) {
                mSelectCB.setChecked(true);
            } else {
                mSelectCB.setChecked(false);
            }
        }
    }

    @Override
    public void setActionView(View view, final int position, HorizontalScrollView hsv) {
        TextView editTv = (TextView) view.findViewById(R.id.action_0);
        TextView deleteTv = (TextView) view.findViewById(R.id.action_1);
        TextView action_2 = (TextView) view.findViewById(R.id.action_2);
        TextView action_3 = (TextView) view.findViewById(R.id.action_3);
        TextView action_4 = (TextView) view.findViewById(R.id.action_4);
        if (view != null) {
            editTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(DataUtils.isPrivileged("Leads","update",DataUtils.getUserId())) {
                        // The ids travel as strings; request code 11 brings the result back to the
                        // host activity.
                        mActivity.startActivityForResult(new Intent(mActivity, TrailCreateActivity.class)
                                .putExtra("marketActId",marketActId)
                                .putExtra("mCustomerId", "" + items.get(position).getId())
                                .putExtra("isEdit", true)
                                .putExtra("isFromMarketAct",true)
                                .putExtra("type", "" + items.get(position).getVisitorType()), 11);
                    }else{
                        Utils.showToast("没有编辑权限");
                    }
                }
            });
            deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This check uses Leads/delete plus the row's "delete" restriction, while the
                    // button's visibility comes from MarketActivity/deleteLeads in
                    // handleBtnShowOrHiddenByPrivileged.
                    if(getDeleteActTrailPrivileged(position)){
                        showDialog(items.get(position).getId(),items.get(position).getVisitorType(),position);
                    }else{
                        Utils.showToast("没有删除权限");
                    }
                }
            });
            action_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            action_3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                }
            });
            action_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        // Runs on each bind and can only hide the edit and delete buttons; nothing here sets them
        // back to VISIBLE.
        handleBtnShowOrHiddenByPrivileged(editTv,deleteTv,action_2,action_3,action_4);
    }


    private boolean getDeleteActTrailPrivileged(int pos){
        return DataUtils.isPrivileged("Leads","delete",DataUtils.getUserId())&& (items.get(pos).getDeletePermissions() == null || !items.get(pos).getDeletePermissions().contains("delete"));
    }

    private void handleBtnShowOrHiddenByPrivileged(TextView editTv,TextView deleteTv,TextView action_2,TextView action_3,TextView action_4){
        if(!DataUtils.isPrivileged("Leads","update",DataUtils.getUserId())){
            editTv.setVisibility(View.GONE);
        }
        if(!DataUtils.isPrivileged("MarketActivity","deleteLeads",DataUtils.getUserId())){
            deleteTv.setVisibility(View.GONE);
        }
    }


    private void showDialog(final Long id, final String visitorType, final int position){
        // A confirmation dialog needs a FragmentActivity; with any other host, or a null
        // mActivity, the delete is sent at once without asking.
        if(mActivity instanceof FragmentActivity) {
            final ConfirmDialog deleteActListDialog = new ConfirmDialog((FragmentActivity) mActivity);
            deleteActListDialog.setMessageText("您确认要删除该条线索吗?");
            deleteActListDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteActListDialog.dismiss();
                    deleteTrail(id, visitorType, position);
                }
            });
            deleteActListDialog.show();
        }else
            deleteTrail(id, visitorType, position);
    }
    private void deleteTrail(final Long leadsId,String visitorType,final int position){
        Map<String, String> map = createDeletTrailParams( leadsId, visitorType);
        HttpRequestProxy.getInstance().request(new TypeToken<Result>() {
        }.getType(), R.string.action_market_act__trail_del, map, new SubRequestCallback<Result>() {
            @Override
            public void success(Result data) {
                Utils.showToast("删除成功");
                // Removes the row whose id matches the deleted lead, if it is still listed, with
                // its checked flag.
                for (int i = 0; i < items.size(); i++) {
                    // The row is found again by id, not by the position captured at tap time,
                    // because the list may have changed before the response arrived.
                    if (leadsId != null && leadsId.equals(items.get(i).getId())) {
                        items.remove(i);
                        // Removing the same index keeps the flags aligned with items; remove(int)
                        // returns the removed flag, so the count drops only if that row was
                        // checked. Example: rows A, B, C with B checked and count 1; deleting B
                        // leaves flags [false, false] and count 0.
                        if (i < mBooleanList.size() && mBooleanList.remove(i) && currentSelectNum > 0) {
                            currentSelectNum--;
                            setAssignNumTv();
                        }
                        break;
                    }
                }
                // Redraws even when no row matched the id.
                notifyDataSetChanged();
            }

            @Override
            public void responseError(int errCode, String errString) {
                Utils.showToast("删除失败");
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.showToast("删除失败");
            }
        },true);
    }
    /**
     * String concatenation turns a null id or visitor type into the text "null".
     */
    private Map<String, String> createDeletTrailParams(Long leadsId,String visitorType) {
        Map<String, String> data = new HashMap<>();
        data.put("leadsIds", ""+leadsId);
        data.put("visitorTypes", "" + visitorType);
        data.put("activityId", marketActId);
        return data;
    }
    private void handleContentData(TrailInfo mTrail, TextView tvName, TextView tvAddress, CheckBox mSelectCB, TextView assignStatusTv, TextView tvDay, RelativeLayout rlBottom,
                                   View mView) {
        if (mTrail != null) {
            // Concatenation shows "null" for a missing field instead of throwing.
            tvName.setText("" + mTrail.getName());
            tvAddress.setText("" + mTrail.getCompName());
            assignStatusTv.setText("" + mTrail.getDistributeStatusVal());
            tvDay.setText("" + mTrail.getLastFollowPeriodVal());
        }
        // Type 4 rows drop the bottom bar and divider, which suits the separate action layout
        // chosen for that type.
        if(currentType==4){
            rlBottom.setVisibility(View.GONE);
            mView.setVisibility(View.GONE);
        }

        if (currentType == 3 || currentType == 4) {
            mSelectCB.setVisibility(View.VISIBLE);
        } else {
            mSelectCB.setVisibility(View.GONE);
        }

        // The assign status is shown for every type.
        assignStatusTv.setVisibility(View.VISIBLE);
    }

    /**
     * Appends one false flag per new item, so a page added by addData lines up with the items it
     * appended; for other types all flags are cleared.
     */
    private void setBooleanList(int size) {
        if (currentType == 3 || currentType == 4) {
            for (int i = 0; i < size; i++) {
                mBooleanList.add(false);
            }
        } else {
            mBooleanList.clear();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void addData(List<TrailInfo> mTrailsBeans, int currentType) {
        // The type is updated before the flags are added so that the new page follows the new
        // type's rule.
        this.currentType = currentType;
        items.addAll(mTrailsBeans);
        setBooleanList(mTrailsBeans.size());
        notifyDataSetChanged();
    }

    /**
     * Resets items, flags and count together, so they stay aligned for the next load.
     */
    public void clearData() {
        items.clear();
        currentSelectNum = 0;
        mBooleanList.clear();
        setAssignNumTv();
        notifyDataSetChanged();
    }

    public void allSelect() {
        for (int i = 0; i < mBooleanList.size(); i++) {
            mBooleanList.set(i, true);
        }
        // With every flag set, the count is simply the number of flags.
        currentSelectNum = mBooleanList.size();
        setAssignNumTv();
        notifyDataSetChanged();
    }

    /**
     * Zeroes the count and empties the flags without redrawing; flags only come back through the
     * constructor or addData.
     */
    public void resetSelectState() {
        currentSelectNum = 0;
        setAssignNumTv();
        mBooleanList.clear();
    }

    /**
     * Joins the ids of checked rows with commas. Example: flags [true, false, true] and ids 5, 7,
     * 9 give "5,9"; with nothing checked the result is "".
     */
    public String getSelectedIdParamsString() {
        selectedParams.delete(0, selectedParams.length());
        for (int i = 0; i < mBooleanList.size(); i++) {
            // The size check skips flags that have no matching item.
            if (mBooleanList.get(i) && items.size() > i) {
                selectedParams.append(items.get(i).getId() + ",");
            }
        }
        String strinfo = selectedParams.toString();
        if (!TextUtils.isEmpty(strinfo)) {
            // Drops the trailing comma that the loop leaves after the last id.
            strinfo = strinfo.substring(0, strinfo.length() - 1);
        }
       return strinfo;
    }

    public void setOutTime(boolean isOut) {
        // Stored only; nothing in this adapter reads it.
        this.isOutTime = isOut;
    }

    public void unAllSelect() {
        for (int i = 0; i < mBooleanList.size(); i++) {
            mBooleanList.set(i, false);
        }
        // Unlike resetSelectState, this keeps one flag per row and redraws.
        currentSelectNum = 0;
        setAssignNumTv();
        notifyDataSetChanged();
    }
}
