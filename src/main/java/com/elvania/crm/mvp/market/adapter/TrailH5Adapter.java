/*
 * Shows the leads of one marketing activity as swipeable rows, each with a content view and an
 * action view holding edit and delete buttons. Binding a row fills its texts from the TrailInfo at
 * that position and installs a tap handler that opens TrailHomePageActivity. Each action is gated
 * by a user privilege from DataUtils.isPrivileged, and detail and delete are also gated by the
 * item's own deletePermissions list. Rows tagged TRANSFORMED_CUSTOM are refused for detail, edit
 * and delete. A delete asks for confirmation, sends a request and, on success, drops the matching
 * row and refreshes.
 */
package com.elvania.crm.mvp.market.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.Trail.TrailCreateActivity;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.view.activity.TrailH5Activity;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TrailH5Adapter extends SwipeLayoutAdapter<TrailInfo> {
    private boolean isOutTime;
    /**
     * Stays null when the constructor gets a non-Activity context; then taps open nothing and
     * showDialog deletes without asking.
     */
    private Activity mActivity;
    /**
     * Passed on as "activityId" to the detail screen and the delete request, and as "marketActId"
     * to the edit screen.
     */
    private String  marketActId;
    /**
     * Tag value on a TrailInfo that marks the lead as already turned into a customer; such rows
     * show a marker and block detail, edit and delete.
     */
    public static final String TRANSFORMED_CUSTOM = "tag.turned";

    /**
     * A non-null list is kept by reference, not copied, so addData and clearData also change the
     * caller's list.
     */
    public TrailH5Adapter(Context context, List<TrailInfo> list, String marketActId) {
        super(context, R.layout.macket_act_trail_item_layout, R.layout.market_new_trail_item_action, DisplayUtil.getWindowWidth());
        if (list != null) {
            this.items = list;
        }
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        this.marketActId = marketActId;
    }

    /**
     * Called for each visible row; the row's data always comes from items at that position, so the
     * list must still hold that index.
     */
    public void setContentView(View convertView, final int position, HorizontalScrollView scrollview) {
        super.setContentView(convertView, position, scrollview);
        TextView mNameTv = (TextView) convertView.findViewById(R.id.cust_item_name);
        TextView mAddrTv = (TextView) convertView.findViewById(R.id.cust_item_address);
        TextView mStatusTv = (TextView) convertView.findViewById(R.id.assign_status_tv);
        TextView mDayTv = (TextView) convertView.findViewById(R.id.new_trail_day);
        TextView mTransformCustomTv = (TextView) convertView.findViewById(R.id.market_act_trail_ananysis_transform_custom_tv);

        TrailInfo info = items.get(position);
        handleContentData(info, mNameTv, mAddrTv, mStatusTv, mDayTv, mTransformCustomTv);
        // The item click listener is set again on every bind; it uses the position handed to
        // onItemClick, not the one captured here.
        setItemCliclListener(new ItemClickListener() {

            @Override
            public void onItemLongClick(View convertView, Object obj, int position) {

            }

            @Override
            public void onItemClick(View convertView, Object obj, int position) {
                handleJumpToDetail(position);
            }
        });
    }

    /**
     * Checks run in order: privilege first, then the transformed tag, then the host type, so a
     * host other than TrailH5Activity gets no screen and no toast.
     */
    private void handleJumpToDetail(int position) {
        if (getJumpDetailPrivileged(position)) {
            if (!TRANSFORMED_CUSTOM.equals(items.get(position).getTag())) {
                if (mActivity instanceof TrailH5Activity) {
                    // Uses request code 11, the same as the edit screen, so the host cannot tell
                    // the two results apart by code; a null id is sent as the text "null".
                    mActivity.startActivityForResult(new Intent(mActivity, TrailHomePageActivity.class)
                            .putExtra("custId", items.get(position).getId() + "")
                            .putExtra("activityId", marketActId)
                            .putExtra("isFromNewTrail", true),
                            11);
                }

            } else {
                Utils.showToast(R.string.transformed_customer_not_login_detail_str);
            }
        } else {
            Utils.showToast(R.string.not_query_trail_detail);
        }
    }

    /**
     * Needs the MarketActivity/detailLeads privilege and no "detailLeads" entry in the item's
     * deletePermissions; for example, a list ["detailLeads"] returns false even for a privileged
     * user, while a null list allows it.
     */
    private boolean getJumpDetailPrivileged(int position) {

        return DataUtils.isPrivileged("MarketActivity", "detailLeads", DataUtils.getUserId())
                && (items.get(position).getDeletePermissions() == null
                || !items.get(position).getDeletePermissions().contains("detailLeads"));
    }

    public void setActionView(View convertView, final int position, HorizontalScrollView scrollview) {
        final TextView action0 = (TextView) convertView.findViewById(R.id.action_0);
        final TextView action1 = (TextView) convertView.findViewById(R.id.action_1);
        final TextView action2 = (TextView) convertView.findViewById(R.id.action_2);
        final TextView action3 = (TextView) convertView.findViewById(R.id.action_3);
        final TextView action4 = (TextView) convertView.findViewById(R.id.action_4);

        if (convertView != null) {
            action0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing checks only the Leads/update privilege and, unlike detail and
                    // delete, ignores the item's deletePermissions.
                    if (DataUtils.isPrivileged("Leads", "update", DataUtils.getUserId())) {
                        if (!TRANSFORMED_CUSTOM.equals(items.get(position).getTag())) {
                            // Opens TrailCreateActivity in edit mode; the id and visitor type are
                            // sent as strings built by concatenation.
                            mActivity.startActivityForResult(new Intent(mActivity, TrailCreateActivity.class)
                                    .putExtra("marketActId", marketActId)
                                    .putExtra("mCustomerId", items.get(position).getId() + "")
                                    .putExtra("isEdit", true)
                                    .putExtra("isFromMarketAct", true)
                                    .putExtra("type", items.get(position).getVisitorType() + ""),
                                    11);
                        } else {
                            Utils.showToast(R.string.transform_into_customer_not_edit_Str);
                        }
                    } else {
                        Utils.showToast("没有编辑权限");
                    }
                }
            });

            action1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A transformed lead is refused only after the privilege check passes, so
                    // users without the privilege see the permission message instead.
                    if (getDeleteActTrailPrivileged(position)) {
                        if (!TRANSFORMED_CUSTOM.equals(items.get(position).getTag())) {
                            showDialog(items.get(position).getId(), items.get(position).getVisitorType(), position);
                        } else {
                            Utils.showToast(R.string.transform_into_customer_not_del_Str);
                        }
                    } else {
                        Utils.showToast("没有删除权限");
                    }
                }
            });

            action2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            action3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            action4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        handleBtnShowOrHiddenByPrivileged(action0, action1, action2, action3, action4);
    }

    /**
     * Needs Leads/delete and no "delete" entry in the item's deletePermissions; ["detailLeads"]
     * still allows deleting, ["delete"] does not.
     */
    private boolean getDeleteActTrailPrivileged(int position) {
        return DataUtils.isPrivileged("Leads", "delete", DataUtils.getUserId()) && (items.get(position).getDeletePermissions() == null
                || !items.get(position).getDeletePermissions().contains("delete"));
    }

    /**
     * Only hides buttons and never shows them again, based on user privileges alone, not on the
     * row's data.
     */
    private void handleBtnShowOrHiddenByPrivileged(TextView action0, TextView action1, TextView action2, TextView action3, TextView action4) {
        if (!DataUtils.isPrivileged("Leads", "update", DataUtils.getUserId())) {
            action0.setVisibility(View.GONE);
        }

        if (!DataUtils.isPrivileged("MarketActivity", "deleteLeads", DataUtils.getUserId())) {
            action1.setVisibility(View.GONE);
        }
    }

    /**
     * The captured id and visitor type are used later by deleteTrail, so the request targets the
     * lead chosen now even if the list changes while the dialog is open.
     */
    private void showDialog(final Long id, final String visitorType, final int position) {
        if (mActivity instanceof FragmentActivity) {
            final ConfirmDialog dialog = new ConfirmDialog((FragmentActivity) mActivity);
            dialog.setMessageText("您确认要删除该条线索吗?");
            dialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the request starts, so a second tap on confirm
                    // cannot send a second request.
                    dialog.dismiss();
                    deleteTrail(id, visitorType, position);
                }
            });
            dialog.show();
        } else {
            // Hosts that are not a FragmentActivity, including a null mActivity, delete at once
            // without confirmation.
            deleteTrail(id, visitorType, position);
        }
    }

    private void deleteTrail(final Long id,
                             final String visitorType, final int position) {
        Map<String, String> paraMap = createDeletTrailParams(id, visitorType);
        // Posts the parameters to the endpoint named by the string resource and parses the reply
        // as a plain Result.
        HttpRequestProxy.getInstance().request(new TypeToken<Result>() {}.getType(), R.string.action_market_act__trail_del, paraMap,
                new SubRequestCallback<Result>() {

                    @Override
                    public void success(Result result) {
                        Utils.showToast("删除成功");
                        // Removes the row whose id matches the deleted lead, if it is still listed.
                        // On either failure callback the list stays as it was.
                        for (int i = 0; i < items.size(); i++) {
                            if (id != null && id.equals(items.get(i).getId())) {
                                items.remove(i);
                                break;
                            }
                        }
                        // Refreshes even when no row matched, such as when the lead was already
                        // gone from the list.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void responseError(int errorCode, String msg) {
                        Utils.showToast("删除失败");
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.showToast("删除失败");
                    }
                }, true);
    }

    /**
     * Example: id 42, visitorType "1" and marketActId "7" give leadsIds "42", visitorTypes "1" and
     * activityId "7"; a null id or type becomes the text "null".
     */
    private Map<String, String> createDeletTrailParams(final Long id, final String visitorType) {
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("leadsIds", id + "");
        paraMap.put("visitorTypes", visitorType + "");
        paraMap.put("activityId", marketActId);
        return paraMap;
    }

    /**
     * A null info leaves all five views untouched, so a reused row view keeps the texts of
     * whatever it showed before.
     */
    private void handleContentData(TrailInfo info, TextView mNameTv, TextView mAddrTv, TextView mStatusTv, TextView mDayTv, TextView mTransformCustomTv) {
        if (info != null) {
            // Concatenating with an empty string turns each null field into the text "null"
            // instead of throwing.
            mNameTv.setText(info.getName() + "");
            mAddrTv.setText(info.getCompName() + "");
            mStatusTv.setText(info.getDistributeStatusVal() + "");
            mDayTv.setText(info.getLastFollowPeriodVal() + "");
            // The marker is shown or hidden explicitly on each bind, so reused row views never
            // carry it over to another lead.
            if (TRANSFORMED_CUSTOM.equals(info.getTag())) {
                mTransformCustomTv.setVisibility(View.VISIBLE);
                mTransformCustomTv.setText(R.string.transformed_custom_str);
            } else {
                mTransformCustomTv.setVisibility(View.GONE);

            }
        }

    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * A null list throws from addAll; new leads are appended after the existing rows.
     */
    public void addData(List<TrailInfo> list) {
        items.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Empties the same list object the constructor received, so the caller's list is cleared too.
     */
    public void clearData() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
