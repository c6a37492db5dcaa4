/*
 * Shows attendance sign-in addresses in swipeable rows: the content side gives the local address
 * and the site, and the action side gives a delete button. Deletion runs from the button to a
 * confirm dialog, then to delAttendanceAddr, which sends a request by the address id. On success
 * removeItem drops the entry and copies the remaining list into the static
 * AttendanceCheckingInActivity.addrInfoList, which this class shares with that activity. A
 * progress dialog opens before the request and closes in each of the three callbacks. Starting a
 * new delete cancels any earlier one still pending.
 */
package com.elvania.crm.adapter.attendance;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.attendance.AttendanceCheckingInActivity;
import com.elvania.crm.data.model.attendance.AttendanceAddressInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class AttendanceAddressAdapter extends SwipeLayoutAdapter<AttendanceAddressInfo> {
    /**
     * Handle to the latest delete request; it is kept so that a new delete can cancel the pending
     * one.
     */
    private RequestResult<Object> delAttendAddrRequestResult;

    public AttendanceAddressAdapter(Context mContext, List<AttendanceAddressInfo> items) {
        // Passes the row layout, the action layout and the full window width to the swipe base
        // class.
        super(mContext, R.layout.attendance_address_list_item, R.layout.customer_list_action2,
                DisplayUtil.getWindowWidth());
        // Sets the base class's fields; the list is held by reference, so removals change the
        // caller's list too.
        this.mContext = mContext;
        this.items = items;
    }

    @Override
    public void setContentView(View contentView, final int position, HorizontalScrollView hsv) {
        // Base setup runs first, then this row's texts are filled from the item at this position.
        super.setContentView(contentView, position, hsv);
        TextView tvName = (TextView) contentView.findViewById(R.id.attendance_address_list_name);
        TextView tvAddr = (TextView) contentView.findViewById(R.id.attendance_address_list_addr);

        final AttendanceAddressInfo item = getItem(position);
        tvName.setText(item.getLocalAddr());
        tvAddr.setText(item.getSite());
    }

    @Override
    public void setActionView(View actionView, int itemPosition, HorizontalScrollView hsv) {
        // The item is captured when the action view is bound, so the click deletes the entry that
        // was shown in that row.
        final AttendanceAddressInfo addressInfo = getItem(itemPosition);
        TextView mActionButton2 = (TextView) actionView.findViewById(R.id.action_2);
        mActionButton2.setVisibility(View.VISIBLE);
        mActionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDialog(addressInfo);
            }
        });
    }

    private void delDialog(final AttendanceAddressInfo addressInfo) {
        // Casts the context to FragmentActivity, so the adapter must be built with such an
        // activity.
        final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) mContext);
        confirmDialog.setMessageText(mContext.getResources().getString(
                R.string.attendance_delete_message));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // 删除地址
                delAttendanceAddr(addressInfo);
            }
        });
        confirmDialog.show();
    }

    private void delAttendanceAddr(final AttendanceAddressInfo addressInfo) {
        // Cancels any earlier delete still pending, so only the latest request can call back and
        // remove an item.
        if (delAttendAddrRequestResult != null) {
            delAttendAddrRequestResult.cancle();
            delAttendAddrRequestResult = null;
        }
        Utils.showDialog(null);
        Map<String, String> urlVariables = new HashMap<String, String>();
        // The id is sent as the "id" URL variable, turned to text by string concatenation.
        urlVariables.put("id", addressInfo.getId() + "");
        delAttendAddrRequestResult = HttpRequestProxy.getInstance().request(Object.class,
                R.string.action_attendance_signinSetting_delete, urlVariables,
                new SubRequestCallback<Object>() {
                
                    @Override
                    public void success(Object result) {
                        // The toast and the removal sit in a try block so that the progress dialog
                        // is closed in finally even if either one throws.
                        try {
                            Utils.showToast(R.string.common_delete_success);
                            removeItem(addressInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Utils.dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int statusCode, String respMsg) {
                        // On a server error or a network failure only the progress dialog closes;
                        // the address stays in the list.
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError err) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public AttendanceAddressInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by their id.
        return 0;
    }

    public void setItems(List<AttendanceAddressInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public void removeItem(AttendanceAddressInfo item) {
        // Removes by equals, then clears the shared static list, creating it first if it is null,
        // and refills it from this list, so both end with the same entries in the same order.
        if (items != null) {
            items.remove(item);
            if (AttendanceCheckingInActivity.addrInfoList == null) {
                AttendanceCheckingInActivity.addrInfoList = new ArrayList<AttendanceAddressInfo>();
            }
            AttendanceCheckingInActivity.addrInfoList.clear();
            if (items != null) {
                AttendanceCheckingInActivity.addrInfoList.addAll(items);
            }
            notifyDataSetChanged();
        }
    }
}
