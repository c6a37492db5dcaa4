/*
 * Shows trail entries in a swipeable list with the company name, the contact name with the search
 * term highlighted, and a checkbox that appears once any row is checked. In market mode, set
 * through setMarketParams, the type label shows whether a visitor is assigned, and a delete
 * request uses the market action and parameters. A trail's phone numbers can be gathered into a
 * shared list for a dialog, whose item listener dismisses the dialog and dials the chosen number.
 * Deleting sends a request tied to the current employee and, on success, broadcasts the removed
 * trail locally for listeners to handle.
 */
package com.elvania.crm.adapter.approval;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.ContactsDialogData;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class ApprovalTrailListAdapter extends SwipeLayoutAdapter<TrailInfo> {
    private FragmentActivity mContext;
    private Long employeeId;

    private String search = "";
    private boolean isFromNewTrail;
    private String marketId;

    /**
     * Shared buffer that getPhoneData clears and refills on every call, so any list it returned
     * earlier changes as well.
     */
    private List<ContactsDialogData> phoneList = new ArrayList<>();
    private ListDialog mDialog;
    /**
     * Handle of the pending delete request, kept so that a new delete can cancel the previous one.
     */
    private RequestResult<Object> deleteCustomerRequestResult;

    public ApprovalTrailListAdapter(FragmentActivity context, List<TrailInfo> items,
            ItemClickListener itemCliclListener, Long employeeId) {
        // Both layouts are fixed here, and the window width is handed to the swipe base class.
        super(context, R.layout.trail_list_item, R.layout.trail_list_item_action, DisplayUtil.getWindowWidth());
        this.mContext = context;
        this.items = items;
        this.employeeId = employeeId;
        this.itemCliclListener = itemCliclListener;
        this.isFromNewTrail = isFromNewTrail;
        this.marketId = marketId;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Returns null when no list is set. Otherwise returns a new list of the checked entries in
     * list order, which is empty when none are checked.
     */
    public List<TrailInfo> getSelectedItems() {
        if (items == null) {
            return null;
        }

        List<TrailInfo> selelectedList = new ArrayList<TrailInfo>();
        for (int i = 0; i < items.size(); i++) {
            if (isChecked(i)) {
                selelectedList.add(items.get(i));
            }
        }

        return selelectedList;
    }

    /**
     * Replacing the list refreshes the view. setSearch and setEmployeeId do not, so a changed
     * search term shows only after a later refresh.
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
        return (items == null ? 0 : items.size());
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public TrailInfo getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public void setContentView(View view, final int position, HorizontalScrollView hsc) {
        super.setContentView(view, position, hsc);

        TextView tvName = (TextView) view.findViewById(R.id.trail_item_name);
        TextView tvType = (TextView) view.findViewById(R.id.trail_item_type);
        // The type label starts hidden on every bind, so a recycled row never keeps a label from
        // an earlier item. Only market mode can make it visible again.
        tvType.setVisibility(View.GONE);
        TextView tvCustomerName = (TextView) view.findViewById(R.id.trail_item_customer_name);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // Reads the list directly rather than through getItem, so the list must be set whenever
        // rows exist.
        final TrailInfo customerInfo = items.get(position);

        if (customerInfo != null) {
            tvName.setText(customerInfo.getCompName());
            String statusName = customerInfo.getStatusName();
            // Status names over 10 characters become their first 7 characters plus "...", so 12
            // characters become 10. The label stays hidden unless market mode shows it.
            if (StringUtils.hasLength(statusName) && statusName.length() > 10) {
                statusName = statusName.substring(0, 7) + "...";
            }
            tvType.setText(statusName);

            //联系人名字部分，查找的字样变成蓝色
            String contactsName = customerInfo.getName();
            Spannable text = null;
            text = new SpannableString(contactsName);
            // The search term must not be null, since indexOf would throw. With the name "Lee
            // Wang" and the search "Wang", index is 4 and the span covers characters 4 to 7. When
            // the term is absent, index is -1, start becomes 0 and end stays 0, leaving an empty
            // span. An empty search also gives an empty span at 0.
            int index = contactsName.indexOf(search);
            int start = index;
            if (start <= 0) {
                start = 0;
            }
            int end = start;
            if (index >= 0) {
                end = start + search.length();
            }
            text.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvCustomerName.setText(text);

            // As soon as any row is checked, the checkbox shows on every row with its own state.
            // With none checked, every box is hidden.
            if (getCheckedItemCount() > 0) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(isChecked(position));
            } else {
                checkBox.setVisibility(View.GONE);
            }
            handleNewTrailSearch(tvType, items.get(position));
        }
    }

    private void handleNewTrailSearch(TextView view, TrailInfo pojo) {
        if (isFromNewTrail) {
            // Clears any compound drawables on the label before the assignment text is set.
            view.setCompoundDrawables(null, null, null, null);
            handleVisitorType(view, pojo);
        }
    }

    private void handleVisitorType(TextView view, TrailInfo pojo) {
        // "AL" shows "已分配" (assigned), and "AC" or "AI" shows "未分配" (unassigned). "AS" hides the
        // label. Any other type leaves the visibility set earlier in setContentView, which is
        // hidden.
        if ("AL".equals(pojo.getVisitorType())) {
            view.setVisibility(View.VISIBLE);
            view.setText("已分配");
        } else if ("AC".equals(pojo.getVisitorType())
                || "AI".equals(pojo.getVisitorType())) {
            view.setVisibility(View.VISIBLE);
            view.setText("未分配");
        } else if ("AS".equals(pojo.getVisitorType())) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void setActionView(View view, final int position, HorizontalScrollView hsc) {
        // All three swipe actions are hidden on every row.
        view.findViewById(R.id.action_0).setVisibility(View.GONE);
        view.findViewById(R.id.action_1).setVisibility(View.GONE);
        view.findViewById(R.id.action_2).setVisibility(View.GONE);
    }

    private List<ContactsDialogData> getPhoneData(TrailInfo trailInfo) {
        phoneList.clear();
        if (trailInfo != null) {
            // Adds up to three entries in a fixed order: company phone, mobile, then phone,
            // skipping empty numbers. The company entry carries 0 as the fifth argument and the
            // others carry 1. A null trail yields an empty list.
            if (!TextUtils.isEmpty(trailInfo.getCompTel())) {
                phoneList.add(new ContactsDialogData(0, trailInfo.getCompTel(),
                        mContext.getResources().getString(R.string.company_phone), trailInfo.getId(), 0,
                        trailInfo.getCompName()));
            }
            if (!TextUtils.isEmpty(trailInfo.getMobile())) {
                phoneList.add(new ContactsDialogData(0, trailInfo.getMobile(),
                        mContext.getResources().getString(R.string.contacts_mobile), trailInfo.getId(), 1,
                        trailInfo.getCompName()));
            }
            if (!TextUtils.isEmpty(trailInfo.getTel())) {
                phoneList.add(new ContactsDialogData(0, trailInfo.getTel(),
                        mContext.getResources().getString(R.string.phone), trailInfo.getId(), 1,
                        trailInfo.getCompName()));
            }
        }
        return phoneList;
    }

    class MyDialogItemClickListener implements AdapterView.OnItemClickListener {

        private List<ContactsDialogData> phoheList;

        public MyDialogItemClickListener(List<ContactsDialogData> phoheList) {
            this.phoheList = phoheList;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // The dialog is dismissed before dialing. The click position indexes the list passed
            // at construction, so that list must hold entries in the same order the dialog shows
            // them.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // Guards against a null or empty list before indexing into it.
            if (phoheList != null && phoheList.size() > 0) {
                PhoneUtils.callHbyPhone(mContext, phoheList.get(position).getData());
            }
        }
    }

    private void deleteCustomer(final int position, final TrailInfo customer) {
        // Cancels any earlier delete that is still pending, so only the latest request reports
        // back. Then it shows the progress dialog, which every callback below dismisses.
        if (deleteCustomerRequestResult != null) {
            deleteCustomerRequestResult.cancle();
            deleteCustomerRequestResult = null;
        }
        Utils.showDialog(mContext);
        Map<String, String> params = new HashMap<>();
        int action = 0;
        // Market mode sends leadsIds and visitorType to the market delete action. Otherwise the id
        // goes to the plain trail delete action. Ids are joined to an empty string, so a null id
        // is sent as "null".
        if (isFromNewTrail) {
            params.put("leadsIds", "" + customer.getId());
            params.put("visitorType", "" + customer.getVisitorType());
            action = R.string.action_market_act__trail_del;
        } else {
            params.put("id", "" + customer.getId());
            action = R.string.action_trail_del;
        }
        // A null employeeId is sent as the text "null".
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        deleteCustomerRequestResult = HttpRequestProxy.getInstance()
                .request(Result.class, action, params, new SubRequestCallback<Object>() {

                    @Override
                    public void success(Object result) {
                        try {
                            Utils.showToast(R.string.trail_del_success);
                            // The item is not removed from this adapter. Its check is cleared, and
                            // the trail is broadcast in a one-element ArrayList, which is
                            // Serializable, under key_trail.
                            setItemChecked(position, false);
                            List<TrailInfo> temp = new ArrayList<>();
                            temp.add(customer);
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("key_trail", (Serializable) temp);
                            Intent intent = new Intent();
                            intent.setAction("com.action.trail_info_remove");
                            intent.putExtras(mBundle);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        } catch (Exception e) {
                            // Any exception in the success path shows the failure toast instead.
                            // The finally block dismisses the progress dialog either way.
                            Utils.showToast(R.string.trail_del_fail);
                        } finally {
                            Utils.dismissDialog();
                        }

                    }

                    @Override
                    public void serverFailure(RetrofitError e) {
                        // A server failure only dismisses the progress dialog, and no message is
                        // shown.
                        Utils.dismissDialog();
                    }

                    @Override
                    public void responseError(int code, String errorMsg) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Switches market mode and refreshes, so every row re-evaluates its type label.
     */
    public void setMarketParams(boolean isFromNewTrail, String marketId) {
        this.isFromNewTrail = isFromNewTrail;
        this.marketId = marketId;
        notifyDataSetChanged();
    }
}
