/*
 * Binds trail records to swipeable list rows: each row shows the company name, a clickable status
 * and the contact name, and a swipe reveals edit, call, tag and delete actions. The list passed to
 * the constructor is the one read by getCount, getItem and both binding callbacks, and setItems
 * swaps it and redraws. setMarketParams switches every row between normal mode and new-trail
 * search mode. That mode changes the status label, hides the call and tag actions, and changes the
 * edit extras and the delete request. A delete does not remove the row itself; on success it
 * broadcasts the deleted trail locally.
 */
package com.elvania.crm.adapter.trail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.Trail.TrailCreateActivity;
import com.elvania.crm.activity.call.DialingActivity;
import com.elvania.crm.activity.tag.TagActivity;
import com.elvania.crm.adapter.customer.ContactsDialogAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.ContactsDialogData;
import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.trail.TrailStatusOnclick;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TrailListAdapter extends SwipeLayoutAdapter<TrailInfo> {

    private FragmentActivity mContext;
    /**
     * Owner id used in the edit and delete privilege checks, handed to the status picker, and sent
     * as CONSTANT_OWNERID with deletes; setEmployeeId changes it without a redraw.
     */
    private Long employeeId;
    /**
     * Handle of the delete request in flight, cancelled before a new one starts so only the latest
     * delete is pending.
     */
    private RequestResult<Object> deleteCustomerRequestResult;
    /**
     * Phone chooser currently shown, kept so the item listener can dismiss it.
     */
    private ListDialog mDialog;
    /**
     * True in new-trail search mode; set only through setMarketParams.
     */
    private boolean isFromNewTrail;
    /**
     * Buffer reused by getPhoneData: each call clears and refills this same list.
     */
    private List<ContactsDialogData> phoneList = new ArrayList<>();
    /**
     * Market activity id, sent as marketActId when editing in new-trail mode.
     */
    private String marketId;

    public TrailListAdapter(FragmentActivity mContext, List<TrailInfo> items, ItemClickListener itemCliclListener, Long employeeId) {
        super(mContext, R.layout.trail_list_item, R.layout.trail_list_item_action, DisplayUtil.getWindowWidth());
        this.mContext = mContext;
        this.items = items;
        this.employeeId = employeeId;
        this.itemCliclListener = itemCliclListener;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Collects checked rows in list order; returns null when no list is set and an empty list when
     * nothing is checked.
     */
    public List<TrailInfo> getSelectedItems() {
        if (items == null) {
            return null;
        }
        List<TrailInfo> selectedTrails = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (isChecked(i)) {
                selectedTrails.add(items.get(i));
            }
        }
        return selectedTrails;
    }

    /**
     * Replaces the backing list by reference and redraws all rows.
     */
    public void setItems(List<TrailInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<TrailInfo> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public TrailInfo getItem(int i) {
        return items == null ? null : items.get(i);
    }

    /**
     * Ids are positions, so they change whenever the list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void setContentView(View view, final int i, HorizontalScrollView horizontalScrollView) {
        super.setContentView(view, i, horizontalScrollView);
        final TextView tv_trail_name = (TextView) view.findViewById(R.id.trail_item_name);
        final TextView tv_trail_status = (TextView) view.findViewById(R.id.trail_item_type);
        TextView tv_trail_customer_name = (TextView) view.findViewById(R.id.trail_item_customer_name);
        final CheckBox cbMultiSelected = (CheckBox) view.findViewById(R.id.checkbox);
        // Reads the backing list directly, so items must be non-null whenever rows are drawn.
        final TrailInfo trailInfo = items.get(i);
        if (trailInfo != null) {
            tv_trail_name.setText(trailInfo.getCompName());
            String status = trailInfo.getStatusName();
            // Long names are cut. A 12-character status is longer than 10, so it shows its first 7
            // characters plus three dots, 10 characters in all. A status of 10 or fewer
            // characters, or an empty or null one, is shown unchanged.
            tv_trail_status.setText(StringUtils.hasLength(status) && status.length() > 10 ? status.substring(0, 7) + "..." : status);
            // The picker gets the trail id as text and the owner id. A choice writes the new name
            // into this TrailInfo and invalidates all rows, so the label is cut again from the new
            // value.
            tv_trail_status.setOnClickListener(new TrailStatusOnclick(mContext, String.valueOf(trailInfo.getId()), employeeId, new TrailStatusOnclick.SelectItemListener() {
                @Override
                public void selListener(OppoStageInfo info) {
                    String status = info.getStatusName();
                    trailInfo.setStatusName(status);
                    notifyDataSetInvalidated();
                }
            }));
            tv_trail_customer_name.setText(trailInfo.getName());
            // Checkboxes show on every row once any row is checked, which makes the list
            // multi-select; with none checked they stay hidden.
            if (getCheckedItemCount() > 0) {
                cbMultiSelected.setVisibility(View.VISIBLE);
                cbMultiSelected.setChecked(isChecked(i));
            } else {
                cbMultiSelected.setVisibility(View.GONE);
            }
            // Runs last so new-trail mode can overwrite the status text and visibility set above.
            handleNewTrailSearch(tv_trail_status, items.get(i));
        }
    }

    /**
     * 来自于新线索搜索页面，根据visitorType判断类型
     */
    private void handleNewTrailSearch(TextView tvTrailStatus, TrailInfo trailInfo) {
        // The first time a view is bound, its original compound drawables are saved in its tag.
        // Recycled views keep that saved set, so normal mode can restore the icons after new-trail
        // mode cleared them.
        if (!(tvTrailStatus.getTag() instanceof Drawable[])) {
            tvTrailStatus.setTag(tvTrailStatus.getCompoundDrawables());
        }
        // Visibility is reset first because handleVisitorType may have hidden this recycled view
        // on an earlier bind.
        tvTrailStatus.setVisibility(View.VISIBLE);
        if (isFromNewTrail) {
            tvTrailStatus.setCompoundDrawables(null, null, null, null);
            handleVisitorType(tvTrailStatus, trailInfo);
        } else {
            Drawable[] drawables = (Drawable[]) tvTrailStatus.getTag();
            tvTrailStatus.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * AL shows the assigned label, AC and AI the unassigned label, and AS hides the label. Any
     * other value, null included, keeps the status name set during binding.
     */
    private void handleVisitorType(TextView tvTrailStatus, TrailInfo trailInfo) {
        if ("AL".equals(trailInfo.getVisitorType())) {
            tvTrailStatus.setVisibility(View.VISIBLE);
            tvTrailStatus.setText("已分配");
        } else if ("AC".equals(trailInfo.getVisitorType()) || "AI".equals(trailInfo.getVisitorType())) {
            tvTrailStatus.setVisibility(View.VISIBLE);
            tvTrailStatus.setText("未分配");
        } else if ("AS".equals(trailInfo.getVisitorType())) {
            tvTrailStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void setActionView(View view, int i, HorizontalScrollView horizontalScrollView) {

        // Captured for the click handlers; getItem returns null only when no list is set.
        final TrailInfo customer = getItem(i);
        final int position = i;
        //编辑
        view.findViewById(R.id.action_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Privilege is checked on each click against the current employeeId, not at bind
                // time.
                if (!DataUtils.isPrivileged("Leads", "update", employeeId)) {
                    Utils.showToast("没有编辑权限");
                    return;
                }
                Intent i = new Intent(mContext, TrailCreateActivity.class);
                i.putExtra("isEdit", true);
                // The id goes as a string. In new-trail mode the visitor type and market id are
                // added, and the result returns to the hosting activity under this request code.
                i.putExtra("mCustomerId", customer.getId() + "");
                if (isFromNewTrail) {
                    i.putExtra("type", customer.getVisitorType());
                    i.putExtra("marketActId", marketId);
                }
                mContext.startActivityForResult(i, 40005);
            }
        });

        //拨打电话
        view.findViewById(R.id.action_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<ContactsDialogData> phoneList = getPhoneData(customer);
                // Opens the chooser only when the trail has at least one number; otherwise it
                // shows a toast.
                if(phoneList!=null && phoneList.size()>0){
                    mDialog = new ListDialog(mContext);
                    mDialog.setAdapter(new ContactsDialogAdapter(mContext, phoneList));
                    // The listener keeps the row position so the call can carry that row's data
                    // source.
                    mDialog.setOnItemClickListener(new MyDialogItemClickListener(phoneList,position));
                    mDialog.show();
                }else{
                    Utils.showToast(R.string.trail_tip_not_conteacts);
                }
            }
        });

        //标签
        View mTagView = view.findViewById(R.id.action_tag);
        mTagView.setVisibility(View.VISIBLE);
        mTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, TagActivity.class);
                i.putExtra("module", Common.Module.TRAIL);
                i.putExtra("id", customer.getId());
                i.putExtra("flag", true);//线索添加标签
                // Existing tags are passed only when present, so the tag screen starts from them.
                if (customer.getTags() != null) {
                    i.putExtra("tags", (Serializable) customer.getTags());
                }
                mContext.startActivityForResult(i, 40014);
            }
        });

        // Both branches set visibility because swiped action views are reused across rows.
        if(isFromNewTrail) {
            view.findViewById(R.id.action_1).setVisibility(View.GONE);
            mTagView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.action_1).setVisibility(View.VISIBLE);
            mTagView.setVisibility(View.VISIBLE);
        }
        //删除
        view.findViewById(R.id.action_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null trail does nothing; otherwise the delete privilege is checked before any
                // confirmation appears.
                if (customer != null) {
                    if (!DataUtils.isPrivileged("Leads", "delete", employeeId)) {
                        Utils.showToast("没有删除权限");
                        return;
                    }
                    final ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                    confirmDialog.setMessageText(mContext.getResources().getString(R.string.trail_tip_delete_message));

                    confirmDialog.setShowConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            // The request runs only after the user confirms.
                            deleteCustomer(position, customer);
                        }
                    });
                    confirmDialog.show();
                }
            }
        });
    }

    /**
     * Builds entries in a fixed order of company phone, mobile, then other phone, skipping empty
     * or null numbers. The company phone gets type 0 and the others 1, and doCall passes that type
     * on as identity.
     */
    private List<ContactsDialogData> getPhoneData(TrailInfo info){
        phoneList.clear();
        if(info!=null){
            if(!TextUtils.isEmpty(info.getCompTel())){
                phoneList.add(new ContactsDialogData(0, info.getCompTel(), mContext.getResources().getString(R.string.company_phone), info.getId(), 0, info.getCompName()));
            }
            if(!TextUtils.isEmpty(info.getMobile())){
                phoneList.add(new ContactsDialogData(0, info.getMobile(),  mContext.getResources().getString(R.string.contacts_mobile), info.getId(), 1, info.getCompName()));
            }
            if(!TextUtils.isEmpty(info.getTel())){
                phoneList.add(new ContactsDialogData(0, info.getTel(), mContext.getResources().getString(R.string.phone), info.getId(), 1, info.getCompName()));
            }
        }
        return phoneList;
    }

    /**
     * 呼叫
     *
     * @param calledId
     * @param calledName
     * @param phoneNo
     */
    private void doCall(Context context, int identity, long calledId, String calledName, String phoneNo, long dataSource) {
        // Starts the dialing screen; the lead id goes as a string, while dataSource stays a long.
        Intent intent = new Intent(context, DialingActivity.class);
        intent.putExtra("identity", identity);
        intent.putExtra("leadId", calledId + "");
        intent.putExtra("leadName", calledName);
        intent.putExtra("calleeNbr", phoneNo);
        intent.putExtra("dataSource", dataSource);
        context.startActivity(intent);
    }

    private void deleteCustomer(final int position, final TrailInfo customer) {
        // Cancels an earlier delete still in flight before starting another.
        if (deleteCustomerRequestResult != null) {
            deleteCustomerRequestResult.cancle();
            deleteCustomerRequestResult = null;
        }
        // A progress dialog opens here, and each callback closes it: success, response error and
        // server failure.
        Utils.showDialog(mContext);

        Map<String, String> params = new HashMap<>();
        int actionId;
        // New-trail mode deletes through a separate action using leadsIds and visitorType; normal
        // mode sends only the id.
        if (isFromNewTrail) {
            params.put("leadsIds", customer.getId() + "");
            params.put("visitorType", customer.getVisitorType() + "");
            actionId = R.string.action_market_act__trail_del;//删除线索资源库
        } else {
            params.put("id", customer.getId() + "");
            actionId = R.string.action_trail_del;
        }

        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));

        deleteCustomerRequestResult = HttpRequestProxy.getInstance().request((Type) Result.class, actionId, params,
                new SubRequestCallback<Object>() {

                    @Override
                    public void success(Object obj) {
                        try {
                            Utils.showToast(R.string.trail_del_success);
                            // Clears the row's checked flag so the multi-select count stays right;
                            // the row itself stays in items.
                            setItemChecked(position, false);
                            ArrayList<TrailInfo> trails = new ArrayList<>();
                            trails.add(customer);
                            Bundle bundle = new Bundle();
                            // The deleted trail goes as a one-element list under key_trail in a
                            // local broadcast with this action.
                            bundle.putSerializable("key_trail", trails);
                            Intent intent = new Intent();
                            intent.setAction("com.action.trail_info_remove");
                            intent.putExtras(bundle);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        } catch (Exception e) {
                            // Any exception while notifying shows the failure toast, and the
                            // finally block still closes the progress dialog.
                            Utils.showToast(R.string.trail_del_fail);
                        } finally {
                            Utils.dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int status, String msg) {
                        // Errors only close the progress dialog; no message is shown from here.
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Sets the mode and market id together, then redraws so labels and action buttons switch at
     * once.
     */
    public void setMarketParams(boolean isFromNewTrail, String marketId){
        this.isFromNewTrail = isFromNewTrail;
         this.marketId = marketId;
        notifyDataSetChanged();
    }

    /**
     * Handles a pick in the phone chooser: it closes the dialog and starts a call with that
     * entry's type, trail id, company name and number.
     */
    class MyDialogItemClickListener implements  AdapterView.OnItemClickListener{
        private List<ContactsDialogData> phoheList;
        private int position;

        public MyDialogItemClickListener(List<ContactsDialogData> phoheList, int position){
            this.phoheList = phoheList;
            this.position = position;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // Reads the picked entry from the shared phone buffer, which holds the numbers last
            // built by getPhoneData.
            ContactsDialogData data = phoneList.get(position);
            // data source comes from the trail row the dialog was opened for
            doCall(parent.getContext(), data.getPhoneType(), data.getContactId(), data.getRealName(),data.getData(), items.get(this.position).getDataSource());
        }
    }

}
