/*
 * Binds a list of Customer records to swipeable rows, where setContentView fills each row's
 * visible part and setActionView fills the action strip revealed by a swipe. The list mode set
 * with setListType decides which fields, icons and actions appear, and the check state inherited
 * from SwipeLayoutAdapter hides every action while any row is checked. Claim, allocate, move, edit
 * and delete clicks first check a privilege, then either start an activity, hand the customer to a
 * HighSeasCusomerOperation, or send an HTTP request whose callback changes items and redraws. The
 * phone action runs loadContactsMsg, then showList, then doCall: contacts are fetched, merged with
 * the customer's own number in a dialog, and the chosen entry starts DialingActivity. employeeId
 * and activityId feed both privilege checks and request parameters, so set them before rows are
 * shown.
 */
package com.elvania.crm.adapter.customer;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.call.DialingActivity;
import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.activity.tag.TagActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.data.model.customer.saas.ContactsDialogData;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.customer.CustomerDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.EmailUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.HighSeasCusomerOperation;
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

public class CustomerListAdapter extends SwipeLayoutAdapter<Customer> {
    /**
     * List modes for setListType. NEARBY and COLLECTION behave alike in both the content and the
     * action strip, while NORMAL and HIGHSEAS share the content layout but get different swipe
     * actions.
     */
    public static final int TYPE_NEARBY = 1;
    public static final int TYPE_COLLECTION = 2;
    public static final int TYPE_HIGHSEAS = 3;
    public static final int TYPE_MARKET_CUSTOMER = 4;
    public static final int TYPE_NORMAL = 0;

    /**
     * Sent as CONSTANT_OWNERID in every request and used for the CustomerPool privilege checks.
     * deleteCustomer calls equals on it outside market mode, so it must be non-null there.
     */
    private Long                          employeeId            = null;

    /**
     * Each holds the last request of its kind; starting a new one of the same kind first calls
     * cancle on the stored handle and drops it.
     */
    private RequestResult<Object>         deleteCustomerRequestResult;
    private RequestResult<String>         collectCustomerRequestResult;
    private RequestResult<List<CustomerContact>> customerContactsRequestResult;

    private int                           mListType              = TYPE_NORMAL;
    /**
     * Picks the date the time text shows: 2 means last contact date, 0 means updated date, and any
     * other value, including the default 1, means created date.
     */
    private int                           mTimeType             = 1;
    private FragmentActivity              mContext;
    /**
     * When true, every row shows its checkbox and the swipe actions are hidden; outside select
     * mode the same happens as soon as any row is checked.
     */
    private boolean                       isSelectMode          = false;
    private HighSeasCusomerOperation     highSeasCusomerOperation;

    private  boolean isLastTimeSort;
    /**
     * When true, deleteCustomer skips its ownership check; set through setIsFromMarket.
     */
    private boolean isMarket;

    /**
     * Market activity id, where 0 means none. When positive, editCustomer passes it as marketId,
     * and in TYPE_MARKET_CUSTOMER a delete unbinds the customer from this activity instead of
     * deleting it.
     */
    private Long                          activityId            = 0L;
    private boolean isOutTime;



    /**
     * The base adapter gets the row layout, the action layout and the window width; the listener
     * goes into the inherited itemCliclListener field. The list is stored by reference, so the
     * caller's later changes to it show on the next redraw.
     */
    public CustomerListAdapter(FragmentActivity context, List<Customer> list,
                               ItemClickListener itemCliclListener, Long employeeId) {
        super(context, R.layout.customer_list_item, R.layout.customer_list_action2,
                DisplayUtil.getWindowWidth());
        mContext = context;
        this.items = list;
        this.employeeId = employeeId;
        this.itemCliclListener = itemCliclListener;

    }

    /**
     * Like the other constructor, but leaves itemCliclListener as the base adapter set it.
     */
    public CustomerListAdapter(FragmentActivity context, List<Customer> list, Long employeeId) {
        super(context, R.layout.customer_list_item, R.layout.customer_list_action2,
                DisplayUtil.getWindowWidth());
        mContext = context;
        this.items = list;
        this.employeeId = employeeId;

    }
    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    /**
     * Only stores the flag and does not redraw, so notifyDataSetChanged must follow for visible
     * rows to update their checkboxes and actions.
     */
    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Walks items in order and keeps each one whose inherited check state is set, so the result
     * follows list order. It is null when items is null and empty when nothing is checked.
     */
    public List<Customer> getSelectedItems() {
        if (items == null) {
            return null;
        }
        List<Customer> selectedItems = new ArrayList<Customer>();

        for (int i = 0; i < items.size(); i++) {
            if (isChecked(i)) {
                selectedItems.add(items.get(i));
            }

        }
        return selectedItems;
    }

    /**
     * Same walk as getSelectedItems, but each checked customer's id is collected as a string built
     * with "" + getId().
     */
    public List<String> getSeletedItemsId() {
        if (items == null) {
            return null;
        }
        List<String> selectedItems = new ArrayList<String>();

        for (int i = 0; i < items.size(); i++) {
            if (isChecked(i)) {
                selectedItems.add("" + items.get(i).getId());
            }

        }
        return selectedItems;
    }

    /**
     * Stores the mode only; setItems or notifyDataSetChanged must follow for rows to use it.
     */
    public void setListType(int listType) {
        this.mListType = listType;
    }

    /**
     * Takes the same codes as the mTimeType field and does not redraw.
     */
    public void setTimeType(int timeType) {
        this.mTimeType = timeType;
    }

    /**
     * Replaces the list reference and redraws. The inherited check state is kept by position and
     * is not cleared here.
     */
    public void setItems(List<Customer> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<Customer> getItems() {
        return items;
    }

    /**
     * A null list counts as empty, so the adapter reports no rows.
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Customer getItem(int position) {
        // Like List.get, a position outside the list throws.
        return items == null ? null : items.get(position);
    }

    /**
     * The row id is just the position, so ids shift when items are removed or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills a row's visible part: name, address with a fallback, a date or distance text, and per
     * mode the header icon, checkbox and favourite star. A null entry in items leaves the recycled
     * views as they were.
     */
    @Override
    public void setContentView(View contentView, final int position, HorizontalScrollView scrollView) {
        super.setContentView(contentView, position, scrollView);
        TextView name = (TextView) contentView.findViewById(R.id.cust_item_name);
        TextView address = (TextView) contentView.findViewById(R.id.cust_item_address);
        TextView time = (TextView) contentView.findViewById(R.id.cust_item_time);
        ImageView header = (ImageView) contentView.findViewById(R.id.iv_header);
        ImageView collection = (ImageView) contentView.findViewById(R.id.cust_item_collection);
        CheckBox check = (CheckBox) contentView.findViewById(R.id.checkbox);
        RelativeLayout relative = (RelativeLayout) contentView.findViewById(R.id.market_cust_item_rel);
        TextView marketTime = (TextView) contentView.findViewById(R.id.market_cust_item_time);
        TextView marketLapse = (TextView) contentView.findViewById(R.id.market_cust_item_lapse);
        View line = contentView.findViewById(R.id.market_cut_line);
        View grayLine = contentView.findViewById(R.id.customer_gray_divider);

        final Customer customer = items.get(position);
        if (customer != null) {
            name.setText(customer.getName());
            String addr = customer.getAddr();
            // A missing or empty address shows the customer_no_address string instead.
            if (!StringUtils.hasLength(addr)) {
                addr = mContext.getResources().getString(R.string.customer_no_address);
            }
            address.setText(addr);
            // Created date is the default; mTimeType 2 swaps in the last contact date and 0 the
            // updated date.
            String dataTime = customer.getCreatedDate();
            if (mTimeType == 2) {
                dataTime = customer.getLastContactDate();
            } else if (mTimeType == 0) {
                dataTime = customer.getUpdatedDate();
            }
            // Stays empty when the chosen date is missing, so the time text is blank unless a
            // distance replaces it.
            String dataTimeStr = "";
            if (StringUtils.hasLength(dataTime)) {
                // The last contact date goes through timeToDate, while the created and updated
                // dates are parsed with stringDateToDate and formatted again; both end as
                // yyyy-MM-dd text.
                if (mTimeType == 2) {
                    dataTimeStr = DateUtils.timeToDate(dataTime, "yyyy-MM-dd");
                } else {
                    dataTimeStr = DateUtils.getDateString(DateUtils.stringDateToDate(dataTime), "yyyy-MM-dd");
                }
            }
            switch (mListType) {
                case TYPE_NORMAL:
                case TYPE_HIGHSEAS:
                    header.setVisibility(View.GONE);
                    time.setVisibility(View.VISIBLE);
                    time.setText(dataTimeStr);
                    // A non-empty distance overwrites the date text in the same view.
                    if (!TextUtils.isEmpty(customer.getDistance())) {
                        time.setText(customer.getDistance());
                    }
                    relative.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    grayLine.setVisibility(View.GONE);
                    break;
                case TYPE_NEARBY:
                case TYPE_COLLECTION:
                    header.setVisibility(View.VISIBLE);
                    // An unowned customer gets the high-seas head icon and an owned one the
                    // own-customer icon; the same ownerId test decides the claim and phone actions
                    // in setActionView.
                    if (customer.getOwnerId() == null)
                        header.setImageResource(R.mipmap.customer_head_highsea);
                    else
                        header.setImageResource(R.mipmap.customer_head_my);
                    time.setVisibility(View.VISIBLE);
                    time.setText(dataTimeStr);
                    if (!TextUtils.isEmpty(customer.getDistance())) {
                        time.setText(customer.getDistance());
                    }
                    relative.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    grayLine.setVisibility(View.GONE);
                    break;
                case TYPE_MARKET_CUSTOMER:
                    header.setVisibility(View.GONE);
                    time.setVisibility(View.GONE);

                    // Market rows show creation date and last follow period in an extra block, but
                    // in select mode that block and both divider lines are hidden.
                    if (isSelectMode) {
                        relative.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                        grayLine.setVisibility(View.GONE);
                    } else {
                        relative.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        // The created date is parsed and formatted as yyyy-MM-dd before filling
                        // the format string; the lapse text uses getLastFollowPeriodVal as it is.
                        marketTime.setText(String.format(mContext.getString(R.string.market_customer_list_item_time), DateUtils.getDateString(DateUtils.stringDateToDate(customer.getCreatedDate()), "yyyy-MM-dd")));
                        marketLapse.setText(String.format(mContext.getString(R.string.market_customer_list_item_lapse), customer.getLastFollowPeriodVal()));
                        grayLine.setVisibility(View.VISIBLE);
                    }


                    break;
                default:
                    break;

            }
            // The checkbox shows in select mode and also outside it while at least one row is
            // checked, so after the first check every redrawn row shows its box.
            if (isSelectMode) {
                check.setVisibility(View.VISIBLE);
                check.setChecked(isChecked(position));
            }
            else {
                if (getCheckedItemCount() > 0) {
                    check.setVisibility(View.VISIBLE);
                    check.setChecked(isChecked(position));
                }
                else {
                    check.setVisibility(View.GONE);
                }
            }
            // The favourite star appears only in nearby and collection lists, filled or empty
            // according to isCollection.
            if (mListType == TYPE_NEARBY || mListType == TYPE_COLLECTION) {
                collection.setVisibility(View.VISIBLE);
                collection.setImageResource(customer.isCollection() ? R.mipmap.collection
                        : R.mipmap.uncollection);
            }
            else {
                collection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the action strip behind a row and binds each button to the customer at this position.
     * Views are recycled, so each branch sets the visibility of all five buttons and none keeps a
     * state from an earlier row.
     */
    @Override
    public void setActionView(View actionView, final int position, HorizontalScrollView scrollView) {
        final Customer customer = getItem(position);
        TextView action0 = (TextView) actionView.findViewById(R.id.action_0);
        TextView action1 = (TextView) actionView.findViewById(R.id.action_1);
        TextView action2 = (TextView) actionView.findViewById(R.id.action_2);
        TextView actionTag = (TextView) actionView.findViewById(R.id.action_tag);//标签
        TextView action3 = (TextView) actionView.findViewById(R.id.action_3);

        // While any row is checked or select mode is on, all buttons are hidden and the method
        // returns before wiring listeners, so a swipe shows an empty strip.
        if (getCheckedItemCount() > 0 || isSelectMode) {
            action0.setVisibility(View.GONE);
            action1.setVisibility(View.GONE);
            action2.setVisibility(View.GONE);
            actionTag.setVisibility(View.GONE);
            action3.setVisibility(View.GONE);
            return;

        }
        switch (mListType) {
            case TYPE_NEARBY:
            case TYPE_COLLECTION:
                // Claim shows only for unowned customers; the phone button below shows only for
                // owned ones.
                action0.setVisibility(customer.getOwnerId() == null ? View.VISIBLE : View.GONE);
                setActionProperty(action0, R.string.highSea_customer_operate_claim,
                        R.color.swipe_action_0);
                action0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Claim needs the CustomerPool receive privilege for employeeId. The
                        // customer is wrapped in a one-item list and passed to operation with code
                        // 1, and nothing happens when no HighSeasCusomerOperation has been set.
                        if (DataUtils.isPrivileged("CustomerPool", "receive", employeeId)) {
                            if (highSeasCusomerOperation != null)
                            {
                                List<Customer> list = new ArrayList<>();
                                list.add(customer);
                                highSeasCusomerOperation.operation(1, list);
                            }
                        }else {
                            Utils.showToast("没有领取权限");
                        }

                    }
                });
                action1.setVisibility(
                        customer.getOwnerId() == null ? View.GONE : View.VISIBLE);
                setActionProperty(action1, R.string.phone, R.color.swipe_action_3);
                action1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Handler 1 makes showList collect telephone and mobile numbers instead of
                        // email addresses.
                        loadContactsMsg(customer, 1, position);

                    }
                });
                action2.setVisibility(View.VISIBLE);
                // The label switches between collect and cancel by the current flag;
                // changeCollection flips the flag only after the server answers with success.
                setActionProperty(action2,
                        customer.isCollection() ? R.string.collection_cancel
                                : R.string.collection,
                        R.color.swipe_action_2);
                action2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeCollection(customer);
                    }
                });

                action3.setVisibility(View.GONE);
                //标签
                actionTag.setVisibility(View.VISIBLE);
                // Opens TagActivity for this customer with its current tags, if any, and the
                // result comes back to the host activity. The normal and high-seas branches build
                // the same handler.
                actionTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TagActivity.class);
                        //把此前的数据传入标签界面
                        intent.putExtra("module", Common.Module.CUSTOMER);
                        intent.putExtra("id", customer.getId());
                        intent.putExtra("flag",true);
                        if (customer.getTags() != null){
                            intent.putExtra("tags", (Serializable) customer.getTags());
                        }
                        mContext.startActivityForResult(intent, 40014);
                    }
                });
                break;


            // Normal list: edit, phone, delete and tag are visible. Edit and delete check their
            // privileges inside editCustomer and deleteCustomer.
            case TYPE_NORMAL:
                action0.setVisibility(View.VISIBLE);
                setActionProperty(action0, R.string.edit, R.color.swipe_action_0);
                action0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editCustomer(customer);
                    }
                });
                action1.setVisibility(View.VISIBLE);
                setActionProperty(action1, R.string.phone, R.color.swipe_action_3);
                action1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (customer != null) {
                            loadContactsMsg(customer, 1, position);
                        }

                    }
                });
                action2.setVisibility(View.VISIBLE);
                setActionProperty(action2, R.string.delete, R.color.swipe_action_2);
                action2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCustomer(customer, position);
                    }
                });

                action3.setVisibility(View.GONE);
                //标签
                actionTag.setVisibility(View.VISIBLE);
                actionTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TagActivity.class);
                        //把此前的数据传入标签界面
                        intent.putExtra("module", Common.Module.CUSTOMER);
                        intent.putExtra("id", customer.getId());
                        intent.putExtra("flag",true);
                        if (customer.getTags() != null){
                            intent.putExtra("tags", (Serializable) customer.getTags());
                        }
                        mContext.startActivityForResult(intent, 40014);
                    }
                });

                break;
            // High-seas list: claim, allocate, move and tag. Claim calls operation with code 1
            // directly, while allocate and move go through confirmOperation with codes 3 and 2,
            // each behind its own CustomerPool privilege.
            case TYPE_HIGHSEAS:
                action0.setVisibility(View.VISIBLE);
                setActionProperty(action0, R.string.highSea_customer_operate_claim,
                        R.color.swipe_action_0);
                action0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DataUtils.isPrivileged("CustomerPool", "receive", employeeId)){
                            if (highSeasCusomerOperation != null)
                            {
                                List<Customer> list = new ArrayList<>();
                                list.add(customer);
                                highSeasCusomerOperation.operation(1, list);
                            }
                        }else {
                            Utils.showToast("没有领取权限");
                        }

                    }
                });
                action1.setVisibility(View.VISIBLE);
                setActionProperty(action1, R.string.highSea_customer_operate_allocate,
                        R.color.swipe_action_3);
                action1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DataUtils.isPrivileged("CustomerPool", "assignment", employeeId)){
                            if (highSeasCusomerOperation != null)
                            {
                                List<Customer> list = new ArrayList<>();
                                list.add(customer);
                                highSeasCusomerOperation.confirmOperation(3, list);
                            }
                        }else {
                            Utils.showToast("没有分配权限");
                        }

                    }
                });

                action2.setVisibility(View.VISIBLE);
                setActionProperty(action2, R.string.highSea_customer_operate_move,
                        R.color.swipe_action_2);
                action2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DataUtils.isPrivileged("CustomerPool", "move", employeeId)) {
                            if (highSeasCusomerOperation != null)
                            {
                                List<Customer> list = new ArrayList<>();
                                list.add(customer);
                                highSeasCusomerOperation.confirmOperation(2, list);
                            }
                        }else {
                            Utils.showToast("没有移动权限");
                        }

                    }
                });

                action3.setVisibility(View.GONE);

                //标签
                actionTag.setVisibility(View.VISIBLE);
                actionTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TagActivity.class);
                        //把此前的数据传入标签界面
                        intent.putExtra("module", Common.Module.CUSTOMER);
                        intent.putExtra("id", customer.getId());
                        intent.putExtra("flag",true);
                        if (customer.getTags() != null){
                            intent.putExtra("tags", (Serializable) customer.getTags());
                        }
                        mContext.startActivityForResult(intent, 40014);
                    }
                });
                break;
            // Market list: of these buttons, only action2 (edit) and action3 (delete) are set
            // visible in this branch.
            case TYPE_MARKET_CUSTOMER:
                action0.setVisibility(View.GONE);
                setActionProperty(action0, R.string.market_customer_list_baoming, R.color.swipe_action_3);
                action0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DataUtils.isPrivileged("CustomerPool", "receive", employeeId)) {
                            if (highSeasCusomerOperation != null) {
                                List<Customer> list = new ArrayList<>();
                                list.add(customer);
                                highSeasCusomerOperation.operation(1, list);
                            }
                        } else {
                            Utils.showToast("没有报名权限");
                        }
                    }
                });
                action1.setVisibility(View.GONE);
                setActionProperty(action1, R.string.market_customer_list_qiandao, R.color.swipe_action_0);
                action1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DataUtils.isPrivileged("CustomerPool", "assignment", employeeId)) {
                            if (highSeasCusomerOperation != null) {
                                List<Customer> list = new ArrayList<>();
                                list.add(customer);
                                highSeasCusomerOperation.confirmOperation(3, list);
                            }
                        } else {
                            Utils.showToast("没有签到权限");
                        }

                    }
                });
                actionTag.setVisibility(View.GONE);
                setActionProperty(actionTag, R.string.market_customer_list_pay, R.color.swipe_action_4);
                actionTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editCustomer(customer);
                    }
                });
                action2.setVisibility(View.VISIBLE);
                setActionProperty(action2, R.string.edit, R.color.swipe_action_1);
                action2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editCustomer(customer);
                    }
                });
                // Delete starts visible here, but handlePrivilegedByMarketAct below sets its final
                // visibility.
                action3.setVisibility(View.VISIBLE);
                setActionProperty(action3, R.string.delete, R.color.swipe_action_2);
                action3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCustomer(customer, position);
                    }
                });

                // Adds the bottom margin to all five buttons before the delete button's visibility
                // is worked out again.
                setMarginBottom(action0, action1, actionTag, action2, action3);
                handlePrivilegedByMarketAct(action3, position);
        }

    }

    /**
     * Shows the delete action only if the user may delete market activity customers
     * and the customer's delete permissions do not list "deleteCustomer".
     *
     * @param action3
     * @param position
     */

    private void handlePrivilegedByMarketAct(TextView action3, int position) {
        // The privilege is checked for the logged-in user from DataUtils.getUserId, not for
        // employeeId.
        boolean deletePri =
                DataUtils.isPrivileged("MarketActivity", "deleteCustomer", DataUtils.getUserId());
        // A null permissions list counts as no restriction, so the button shows. A list containing
        // "deleteCustomer" hides it even when the privilege is granted.
        if (deletePri && (items.get(position).getDeletePermissions() == null
                || !items.get(position).getDeletePermissions().contains("deleteCustomer"))) {
            action3.setVisibility(View.VISIBLE);
        } else {
            action3.setVisibility(View.GONE);
        }

    }

    /**
     * Needs the Customer update privilege for the logged-in user. It opens CustomerCreateActivity
     * in edit mode with the id as a string and a market flag taken from the list mode; marketId is
     * added only when activityId is positive, and the result comes back to the host activity.
     */
    private void editCustomer(Customer customer)
    {
        if (DataUtils.isPrivileged("Customer", "update", DataUtils.getUserId())) {
            Intent intent = new Intent(mContext, CustomerCreateActivity.class);
            intent.putExtra("isEdit", true);
            intent.putExtra("mCustomerId", customer.getId() + "");
            intent.putExtra("is_from_market", mListType == TYPE_MARKET_CUSTOMER);
            if (activityId > 0) {
                intent.putExtra("marketId", activityId);
            }
            mContext.startActivityForResult(intent, 40005);
        }else {
            Utils.showToast("没有编辑权限");
        }
    }

    /**
     * First step of a delete: privilege check, then ownership check, then a confirm dialog whose
     * OK button calls the overload deleteCustomer(int, Customer) that sends the request. A null
     * customer does nothing.
     */
    private void deleteCustomer(final Customer customer,final int position)
    {
        if (customer == null)
        {
            return;
        }
        if (!DataUtils.isPrivileged("Customer", "delete", DataUtils.getUserId())){
            Utils.showToast("没有删除权限");
            return;
        }
        // Outside market mode, the delete goes on only when employeeId equals the customer's
        // ownerId and getCstName equals the literal in the condition. Otherwise it shows a toast
        // built from not_you_customer_cooperation_tips with the delete label.
        if (!isMarket && (!employeeId.equals(customer.getOwnerId()) || !"5010".equals(customer.getCstName())) ) {
            Utils.showToast(String.format(
                    mContext.getResources().getString(R.string.not_you_customer_cooperation_tips),
                    mContext.getResources().getString(R.string.delete)));
            return;

        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
        confirmDialog.setMessageText(mContext.getResources().getString(R.string.customer_delete_message));
        // OK closes the dialog first and then starts the request, which shows its own progress
        // dialog.
        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deleteCustomer(position, customer);
            }
        });
        confirmDialog.show();
    }
    /**
     * Sets the label and background resource of one action button; the String overload below does
     * the same with literal text.
     */
    private void setActionProperty(TextView action, int textId, int bgColorId) {
        action.setText(textId);
        action.setBackgroundResource(bgColorId);
    }

    private void setActionProperty(TextView action, String text, int bgColorId) {
        action.setText(text);
        action.setBackgroundResource(bgColorId);
    }


    /**
     * Sends the delete or the unbind request. In TYPE_MARKET_CUSTOMER with a positive activityId
     * it sends customerIds and activityId to the unbind action, for example customer 42 and
     * activity 7 give customerIds "42" and activityId "7". Otherwise it sends id and owner to the
     * delete action.
     */
    private void deleteCustomer(final int position, final Customer customer) {
        if (deleteCustomerRequestResult != null) {
            deleteCustomerRequestResult.cancle();
            deleteCustomerRequestResult = null;
        }
        // The progress dialog opens before sending, and each callback below dismisses it.
        Utils.showDialog(mContext);
        Map<String, String> params = new HashMap<String, String>();
        int actionId;
        if (mListType == TYPE_MARKET_CUSTOMER && activityId > 0) {
            params.put("customerIds", "" + customer.getId());//解绑
            params.put("activityId", "" + activityId);//活动id
            actionId = R.string.action_market_contract_unbind;
        }else {
            params.put("id", customer.getId() + "");
            params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
            actionId = R.string.action_deleteCustomer;
        }

        // On success the customer leaves items, the list redraws and a toast shows. Then the local
        // database row is deleted by id when a CustomerDaoImpl is returned, and the check state at
        // the old position is cleared. An exception at any step shows the delete-exception toast,
        // and steps before it stay done. Error callbacks only close the progress dialog, leaving
        // the list as it was.
        deleteCustomerRequestResult = HttpRequestProxy.getInstance().request((Type) Result.class, actionId,
                params, new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object result) {
                        try {
                            removeItme(customer);
                            notifyDataSetChanged();
                            Utils.showToast(R.string.customer_delete_success);

                            CustomerDaoImpl customerDaoImpl = (CustomerDaoImpl) DBHelper
                                    .getInstance().getDao(
                                            Customer.class);
                            if (customerDaoImpl != null)
                            {
                                customerDaoImpl.deleteById(customer.getId());
                            }

                            setItemChecked(position, false);

                        } catch (Exception e) {
                            Utils.showToast(R.string.customer_delete_exception);
                        } finally {
                            Utils.dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int statusCode, String msg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Fetches the contacts of one customer, since ids holds a single id, and parses the reply as
     * Result<List<CustomerContact>> through a Gson TypeToken. The list is stored on the customer
     * and passed on to showList with the option given as handler. Server errors only close the
     * progress dialog, with no message.
     */
    private void loadContactsMsg(final Customer customer, final int handler, final int position) {
        if (customerContactsRequestResult != null) {
            customerContactsRequestResult.cancle();
            customerContactsRequestResult = null;
        }
        Utils.showDialog(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", String.valueOf(customer.getId()));
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));

        customerContactsRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<CustomerContact>>>() {
                }.getType(), R.string.action_customer_contacts, params,
                new SubRequestCallback<List<CustomerContact>>() {
                    @Override
                    public void success(List<CustomerContact> list) {
                        try {
                            // Exceptions thrown while storing the contacts or building the dialog
                            // show a toast. The progress dialog is still dismissed.
                            customer.setContacts(list);
                            showList(customer, handler, position);
                        } catch (Exception e) {
                            Utils.showToast(R.string.contacts_not_found_contact);
                        }
                        finally {
                            Utils.dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int statusCode, String msg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);
    }
    /**
     * Toggles the favourite flag on the server: type 1 when the customer is collected now, 0 when
     * not. The local flag changes only on success, so a failed request leaves the star and label
     * as they were.
     */
    private void changeCollection(final Customer customer) {
        if (collectCustomerRequestResult != null) {
            collectCustomerRequestResult.cancle();
            collectCustomerRequestResult = null;
        }
        Utils.showDialog(mContext);
        Map<String, String> params = new HashMap<String, String>();

        params.put("id", customer.getId() + "");
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        if (customer.isCollection()) {
            // 取消收藏
            params.put("type", String.valueOf(1));
        } else {
            // 收藏
            params.put("type", String.valueOf(0));
        }
        collectCustomerRequestResult = HttpRequestProxy.getInstance().request(String.class,
                R.string.action_customer_collection, params,
                new SubRequestCallback<String>() {
                    @Override
                    public void success(String result) {
                        try {
                            if (customer == null)
                                return;
                            // Flips whatever the flag is when the response arrives and shows the
                            // matching toast. Exceptions are swallowed, and the redraw in finally
                            // updates the star and the action label.
                            if (customer.isCollection()) {
                                customer.setCollection(false);
                                Utils.showToast(R.string.customer_uncollection_success);
                            } else {
                                customer.setCollection(true);
                                Utils.showToast(R.string.customer_collection_success);
                            }

                        } catch (Exception e) {} finally {
                            Utils.dismissDialog();
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void responseError(int statusCode, String msg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Builds the dialog rows. Option 0 gathers contact emails as type 2; any other option gathers
     * each contact's telephone and then mobile as type 0, skipping empty values. The customer's
     * own email or telephone goes in at index 0, so a customer telephone plus one contact with
     * both numbers gives customer tel, contact tel, contact mobile, with only the telephone row
     * marked as the customer.
     */
    private void showList(final Customer customer, int option, int position) {
        List<CustomerContact> contacts = customer.getContacts();
        final List<ContactsDialogData> dataList = new ArrayList<ContactsDialogData>();
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {

                final CustomerContact contact = contacts.get(i);
                if (option == 0) {

                    if (!TextUtils.isEmpty(contact.getEmail())) {
                        dataList.add(new ContactsDialogData(2, contact.getEmail(),
                                contact.getName() != null ? contact.getName() : null, contact.getId(), contact.getDataSource()));
                    }
                } else {
                    if (!TextUtils.isEmpty(contact.getTel())) {
                        dataList.add(new ContactsDialogData(0, contact.getTel(),
                                contact.getName() != null ? contact.getName() : null, contact.getId(), contact.getDataSource()));
                    }
                    if (!TextUtils.isEmpty(contact.getMobile())) {
                        dataList.add(new ContactsDialogData(0, contact.getMobile(),
                                contact.getName() != null ? contact.getName() : null, contact.getId(), contact.getDataSource()));
                    }
                }
            }
        }
        if (option == 0) {
            if (!TextUtils.isEmpty(customer.getEmail())) {
                ContactsDialogData data = new ContactsDialogData(2, customer.getEmail(),
                        customer.getName() != null ? customer.getName() : null, items.get(position).getDataSource().longValue());
                dataList.add(0, data);
            }
        } else {
            if (!TextUtils.isEmpty(customer.getTel())) {
                ContactsDialogData data = new ContactsDialogData(0, customer.getTel(),
                        customer.getName() != null ? customer.getName() : null, items.get(position).getDataSource().longValue());
                data.setIsCustomer(true);
                dataList.add(0, data);
            }
        }

        // An empty list gives a toast, the missing-mail message for option 0 and the
        // missing-contact message otherwise.
        if (dataList.size() == 0) {
            if (option == 0) {
                Utils.showToast(R.string.contacts_not_found_mail_address);
            } else {
                Utils.showToast(R.string.contacts_not_found_contact);
            }
        } else {
            final long customerId = customer.getId();
            final String customerName = customer.getName();
            final ListDialog mDialog = new ListDialog(mContext);
            mDialog.setAdapter(new ContactsDialogAdapter(mContext, dataList));
            // The position here is the dialog row, not the adapter position, and it indexes
            // dataList. Type 0 rows dial, type 2 rows start mail for the logged-in user, and other
            // types do nothing.
            mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mDialog != null)
                        mDialog.dismiss();
                    int dataType = dataList.get(position).getDataType();
                    String data = dataList.get(position).getData();
                    switch (dataType) {
                        case 0:
                            doCall(position, data, customerId, customerName, dataList);
                            break;
                        case 2:
                            EmailUtil.sendMail(mContext, data, DataUtils.getUserId());
                            break;
                    }
                }
            });
            mDialog.show();
        }
    }

    /**
     * Starts DialingActivity with the customer id, empty when not positive, the customer name, the
     * number to call and the row's dataSource. linkerId and linkerName are added only for contact
     * rows, not for the customer's own number. String.valueOf turns a null name into the text
     * "null".
     */
    private void doCall(final int position, String calleeNumber,
                        long customerId, String customerName, final List<ContactsDialogData> dataList) {
        Intent intent=new Intent(mContext, DialingActivity.class);
        intent.putExtra("customerId", customerId > 0 ? String.valueOf(customerId) : "");
        intent.putExtra("customerName", String.valueOf(customerName));

        if(!dataList.get(position).isCustomer()){
            intent.putExtra("linkerId", dataList.get(position).getContactId() > 0 ? String.valueOf(dataList.get(position).getContactId()) : "");
            intent.putExtra("linkerName", String.valueOf(dataList.get(position).getName()));
        }

        intent.putExtra("calleeNbr", calleeNumber); // 被叫
        intent.putExtra("dataSource",dataList.get(position).getDataSource());
        mContext.startActivity(intent);
    }

    /**
     * Removes the first element equal to the given customer by equals; nothing happens when none
     * matches.
     */
    private void removeItme(Customer customer) {
        items.remove(customer);
    }

    /**
     * Replaces every entry whose non-null id equals the new customer's id, then redraws even when
     * items is null or nothing matched.
     */
    public void replaceItem(Customer customer) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if ((items.get(i).getId() != null && items.get(i).getId().equals(customer.getId()))) {
                    items.set(i, customer);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Needed for claim, allocate and move; without it, those clicks do nothing once the privilege
     * check passes.
     */
    public void setHighSeasCusomerOperation(HighSeasCusomerOperation highSeasCusomerOperation) {
        this.highSeasCusomerOperation = highSeasCusomerOperation;
    }

    /**
     * Same as setTimeType.
     */
    public void setmTimeType(int timeType) {
        this.mTimeType = timeType;
    }

    /**
     * Sets an 11dp bottom margin on each non-null view by converting with density and rounding:
     * density 2.0 gives 22.5, cast to 22 px, and density 1.5 gives 17 px. Each view's layout
     * params must be LinearLayout.LayoutParams, or the cast throws.
     */
    private void setMarginBottom(TextView... texts) {
        if (texts != null && texts.length > 0) {
            for (TextView tv : texts) {
                if (tv != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    layoutParams.bottomMargin = (int) (mContext.getResources().getDisplayMetrics().density * 11 + 0.5f);
                    tv.setLayoutParams(layoutParams);
                }
            }
        }
    }


    public void setOutTime(boolean isOutTime) {
        this.isOutTime = isOutTime;
    }

    /**
     * Sets isMarket, which lets deleteCustomer skip its ownership check.
     */
    public void setIsFromMarket(boolean isMarket)
    {
        this.isMarket = isMarket;
    }
}
