/*
 * Binds a list of CallRecord entries to swipeable rows. Each row shows a direction icon, the
 * number of the other party, a name, a company and a type label, and sits beside an action strip
 * inside a HorizontalScrollView. SwipeLayoutAdapter drives two callbacks: setContentView fills the
 * row and setActionView wires the strip. Both callbacks read the same record from items by
 * position. The strip's buttons open the call detail screen, the contact creation screen or the
 * feedback list, and each passes the record's ids as Intent extras.
 */
package com.elvania.crm.adapter.call;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.call.CallDetailActivity;
import com.elvania.crm.activity.call.CallFeedbackListActivity;
import com.elvania.crm.activity.customer.CustomerContactCreateActivity;
import com.elvania.crm.data.model.call.CallRecord;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.call.CallUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.Date;
import java.util.List;

/**
 * mContext, items and itemCliclListener are inherited rather than declared here. items may be
 * null, which getCount and getItem treat as an empty list.
 */
public class CallHistoryListAdapter extends SwipeLayoutAdapter<CallRecord> {

    public CallHistoryListAdapter(Activity mContext, List<CallRecord> items, ItemClickListener itemCliclListener) {
        // The base class receives the content layout id, the action layout id and the window width
        // from DisplayUtil.
        super(mContext, R.layout.call_history_list_item,
                              R.layout.call_history_list_action, DisplayUtil.getWindowWidth());
        this.mContext = mContext;
        this.items = items;
        this.itemCliclListener = itemCliclListener;
    }

    @Override
    public void setContentView(View contentView, int position, final HorizontalScrollView scrollView) {
        super.setContentView(contentView, position, scrollView);
        ViewHolder h = null;
        if (contentView == null) {
            contentView = MainApplication.getInstance().getInflater().inflate(R.layout.call_history_list_item, null);
            h = new ViewHolder();
            h.ivIconCall = (ImageView)contentView.findViewById(R.id.iv_icon_call);
            h.tvCallName = (TextView)contentView.findViewById(R.id.tv_call_name);
            h.tvCallNumber = (TextView)contentView.findViewById(R.id.tv_call_number);
            h.tvCallCompany = (TextView)contentView.findViewById(R.id.tv_from_company);
            h.tvCallTime = (TextView)contentView.findViewById(R.id.tv_call_time);
            h.tvCallType = (TextView)contentView.findViewById(R.id.tv_call_type);
            // The holder is stored under the key R.layout.call_history_list_item rather than
            // through setTag(Object), which leaves the view's plain tag free.
            contentView.setTag(R.layout.call_history_list_item, h);
        } else {
            // A supplied view may carry no holder under this key. In that case the six views are
            // looked up and cached exactly as for a new view.
            h = (ViewHolder)contentView.getTag(R.layout.call_history_list_item);
            if (h == null) {
                h = new ViewHolder();
                h.ivIconCall = (ImageView)contentView.findViewById(R.id.iv_icon_call);
                h.tvCallName = (TextView)contentView.findViewById(R.id.tv_call_name);
                h.tvCallNumber = (TextView)contentView.findViewById(R.id.tv_call_number);
                h.tvCallCompany = (TextView)contentView.findViewById(R.id.tv_from_company);
                h.tvCallTime = (TextView)contentView.findViewById(R.id.tv_call_time);
                h.tvCallType = (TextView)contentView.findViewById(R.id.tv_call_type);
                contentView.setTag(R.layout.call_history_list_item, h);
            }
        }

        // If the record is null, nothing below runs, so the row keeps whatever text and icon it
        // showed before.
        final CallRecord callRec = this.items.get(position);
        if (callRec != null) {
            h.ivIconCall.setImageResource(callRec.isCallOut() ? R.mipmap.call_out : R.mipmap.call_in);

            // caller holds the number of the other party: the callee for outgoing calls and the
            // caller for incoming ones. It also serves below as a fallback name.
            String caller = "";
            if (callRec.isCallOut()) {
                caller = callRec.getCalleeNbr();
            } else {
                caller = callRec.getCallerNbr();
            }
            // An empty number clears tvCallNumber.
            if (StringUtils.hasLength(caller)) {
                h.tvCallNumber.setText(StringUtils.formatPhoneNumber(caller));
            } else {
                h.tvCallNumber.setText("");
            }

            String calleeName = callRec.getCalleeName();
            // The first matching case sets the name, company and type. The three comeFrom
            // constants are checked first, then leadId, then linkerId, then customerId. Example: a
            // comeFrom matching none of the constants, leadId 0, linkerId 7 and an empty contact
            // name give the raw number as the name, an empty company and the contact label.
            if (callRec.getComeFrom() == CallUtil.CALL_COMEFROM_TYPE_1) {
                h.tvCallType.setText(R.string.call_display_call);
                // For CALL_COMEFROM_TYPE_1 the name view shows the unformatted number, while
                // tvCallNumber above shows the formatted one.
                h.tvCallName.setText(caller);
                h.tvCallCompany.setText("");
            } else if (callRec.getComeFrom() == CallUtil.CALL_COMEFROM_TYPE_2) {
                h.tvCallType.setText(R.string.call_display_company);
                h.tvCallName.setText(calleeName);
                h.tvCallCompany.setText("");
            } else if (callRec.getComeFrom() == CallUtil.CALL_COMEFROM_TYPE_3) {
                h.tvCallType.setText(R.string.call_display_local);
                h.tvCallName.setText(calleeName);
                h.tvCallCompany.setText("");
            } else if (callRec.getLeadId() > 0) {
                    h.tvCallName.setText(StringUtils.hasLength(callRec.getLeadName()) ? callRec.getLeadName() : caller);
                    h.tvCallCompany.setText("");
                    h.tvCallType.setText(R.string.call_display_lead);
            } else if (callRec.getLinkerId() > 0) {
                if (StringUtils.hasLength(callRec.getContactName())) {
                    h.tvCallName.setText(callRec.getContactName());
                } else {
                    h.tvCallName.setText(caller);
                }
                // The company line shows the customer name only when linker info exists and the
                // contact has a name. Every other case sets an empty string, so no earlier text
                // stays in the view.
                if (null != callRec.getLinkerInfo() && StringUtils.hasLength(callRec.getContactName())) {
                    h.tvCallCompany.setText(callRec.getOnlyCustomerName());
                } else {
                    h.tvCallCompany.setText("");
                }

                h.tvCallType.setText(R.string.call_display_contact);
            } else if (callRec.getCustomerId() > 0) {
                h.tvCallCompany.setText("");
                h.tvCallName.setText(StringUtils.hasLength(callRec.getCustomerName()) ? callRec.getCustomerName() : caller);
                h.tvCallType.setText(R.string.call_display_customer);
            }
            else {
                // No source matched, so all three labels are cleared for this row.
                h.tvCallCompany.setText("");
                h.tvCallName.setText("");
                h.tvCallType.setText("");
            }
            // getLastCallTime goes through Long.valueOf into a Date, so it is read as epoch
            // milliseconds; only the day is shown.
            h.tvCallTime.setText(DateUtils.getDateString(new Date(Long.valueOf(callRec.getLastCallTime())),
                                                         "yyyy-MM-dd"));
        }
    }

    @Override
    public void setActionView(View actionView, int position, final HorizontalScrollView scrollView) {
        // All three buttons read the record through this final local, so each click uses the
        // record bound when the strip was set up.
        final CallRecord callRecord = this.items.get(position);
        if (callRecord != null) {
            actionView.findViewById(R.id.action_0).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, CallDetailActivity.class);
                    // The name is chosen in a different order than in setContentView: lead info,
                    // then linker info, then the callee name for CALL_COMEFROM_TYPE_2 or TYPE_3,
                    // and otherwise the customer name. An empty result falls back to the other
                    // party's number.
                    String displayName = "";

                    if (callRecord.getLeadInfo() != null) {
                        displayName = callRecord.getLeadName();
                    } else if (callRecord.getLinkerInfo() != null) {
                        displayName = callRecord.getContactName();
                    } else if (callRecord.getComeFrom() == CallUtil.CALL_COMEFROM_TYPE_2) {
                        displayName = callRecord.getCalleeName();
                    } else if (callRecord.getComeFrom() == CallUtil.CALL_COMEFROM_TYPE_3) {
                        displayName = callRecord.getCalleeName();
                    } else {
                        displayName = callRecord.getCustomerName();
                    }

                    if (!StringUtils.hasLength(displayName)) {
                        if (callRecord.isCallOut()) {
                            displayName = callRecord.getCalleeNbr();
                        } else {
                            displayName = callRecord.getCallerNbr();
                        }
                    }
                    // CallDetailActivity receives these six keys. The ids are passed even when
                    // they are zero or negative.
                    i.putExtra("displayName", displayName);
                    i.putExtra("recordId", callRecord.getRecordId());
                    i.putExtra("customerId", callRecord.getCustomerId());
                    i.putExtra("linkerId", callRecord.getLinkerId());
                    i.putExtra("leadId", callRecord.getLeadId());
                    i.putExtra("comeFrom", callRecord.getComeFrom());
                    mContext.startActivity(i);
                }
            });
            // The add-contact button appears only for CALL_COMEFROM_TYPE_1 and TYPE_3 records.
            // Both branches set visibility, so the button's state never depends on what this view
            // showed before.
            if (callRecord.getComeFrom() == CallUtil.CALL_COMEFROM_TYPE_1 || callRecord.getComeFrom() == CallUtil.CALL_COMEFROM_TYPE_3) {
                actionView.findViewById(R.id.action_1).setVisibility(View.VISIBLE);
                actionView.findViewById(R.id.action_1).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The privilege check comes first: if the current user may not add a
                        // Contact, a toast appears and nothing opens.
                        if (!DataUtils.isPrivileged("Contact", "add", DataUtils.getUserId())) {
                            Utils.showToast("没有添加联系人权限");
                            return;
                        }
                        String contactNumber = "";

                        if (callRecord.isCallOut()) {
                            contactNumber = callRecord.getCalleeNbr();
                        } else {
                            contactNumber = callRecord.getCallerNbr();
                        }

                        // The number must be non-empty and pass either checkMobile or checkPhone.
                        // It then opens the contact form prefilled through contact_number; any
                        // other number shows call_error_number_illegal.
                        if (StringUtils.hasLength(contactNumber) && (StringUtils.checkMobile(contactNumber) || StringUtils.checkPhone(contactNumber))) {
                            Intent i = new Intent(mContext, CustomerContactCreateActivity.class);
                            i.putExtra("contact_number", contactNumber);
                            mContext.startActivity(i);
                        } else {
                            Utils.showToast(R.string.call_error_number_illegal);
                        }
                    }
                });
            } else {
                actionView.findViewById(R.id.action_1).setVisibility(View.GONE);
            }
            // The feedback button appears only when the last call time falls on today; otherwise
            // it is hidden.
            if (DateUtils.isToday(callRecord.getLastCallTime())) {
                actionView.findViewById(R.id.action_2).setVisibility(View.VISIBLE);
                actionView.findViewById(R.id.action_2).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext, CallFeedbackListActivity.class);
                        // The display name is chosen exactly as for the detail button: lead,
                        // linker, comeFrom callee name, customer, and then the number.
                        String displayName = "";

                        if (callRecord.getLeadInfo() != null) {
                            displayName = callRecord.getLeadName();
                        } else if (callRecord.getLinkerInfo() != null) {
                            displayName = callRecord.getContactName();
                        } else if (callRecord.getComeFrom() == CallUtil.CALL_COMEFROM_TYPE_2) {
                            displayName = callRecord.getCalleeName();
                        } else if (callRecord.getComeFrom() == CallUtil.CALL_COMEFROM_TYPE_3) {
                            displayName = callRecord.getCalleeName();
                        } else {
                            displayName = callRecord.getCustomerName();
                        }

                        if (!StringUtils.hasLength(displayName)) {
                            if (callRecord.isCallOut()) {
                                displayName = callRecord.getCalleeNbr();
                            } else {
                                displayName = callRecord.getCallerNbr();
                            }
                        }
                        i.putExtra("displayName", displayName);
                        i.putExtra("recordId", callRecord.getRecordId());
                        i.putExtra("customerId", callRecord.getCustomerId());
                        i.putExtra("linkerId", callRecord.getLinkerId());
                        i.putExtra("leadId", callRecord.getLeadId());
                        i.putExtra("comeFrom", callRecord.getComeFrom());
                        // Besides the ids, the feedback list gets the whole record, so CallRecord
                        // must be Serializable or Parcelable for putExtra to accept it.
                        i.putExtra("callRecordData", callRecord);
                        mContext.startActivity(i);
                    }
                });
            } else {
                actionView.findViewById(R.id.action_2).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the list reference itself rather than a copy, so the caller and the adapter share it.
     * notifyDataSetChanged then redraws the rows.
     */
    public void setItems(List<CallRecord> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public List<CallRecord> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null == items ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setItems.
        return position;
    }

    /**
     * Caches the row's views so each bind skips the findViewById lookups.
     */
    class ViewHolder {
        TextView tvCallTime;
        TextView tvCallName;
        TextView tvCallCompany;
        ImageView ivIconCall;
        TextView tvCallNumber;
        TextView tvCallType;
    }
}
