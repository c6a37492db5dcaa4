/*
 * Backs a selectable customer list for approvals, using a base adapter that gives each row a
 * content view and an action view. setContentView fills each row with the customer name (the
 * search text highlighted), the address, the created date or distance, a checkbox, and header and
 * collection icons that depend on the list type. setActionView hides every action control. Private
 * helpers run the edit, delete, collection toggle and contact-lookup flows. Each network helper
 * first cancels the earlier request of the same kind and shows a progress dialog, which its
 * success, responseError and serverFailure callbacks all dismiss.
 */
package com.elvania.crm.adapter.approval;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.adapter.customer.ContactsDialogAdapter;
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
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.HighSeasCusomerOperation;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * @dsecription 审批选择新客户Adapter
 */

public class ApprovalCustomerListAdapter extends SwipeLayoutAdapter<Customer> {

    /**
     * List types read by setContentView: TYPE_NEARBY and TYPE_COLLECTION show the header and
     * collection icons, while TYPE_NORMAL and TYPE_HIGHSEAS hide both.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_NEARBY = 1;
    public static final int TYPE_COLLECTION = 2;
    public static final int TYPE_HIGHSEAS = 3;
    private int mListType = TYPE_NORMAL;
    /**
     * Picks how createdDate is parsed: 2 uses DateUtils.timeToDate, and any other value parses it
     * as a date string and then formats it.
     */
    private int mTimeType = 1;

    private FragmentActivity mContext;
    private Long         employeeId;

    /**
     * Each RequestResult field holds the last request of its kind, so the next call of that kind
     * can cancel it before starting again.
     */
    private RequestResult<List<CustomerContact>> customerContactsRequestResult;

    private RequestResult<String>                collectCustomerRequestResult;
    private RequestResult<Object>                deleteCustomerRequestResult;
    private HighSeasCusomerOperation             highSeasCusomerOperation;

    /**
     * Substring highlighted in each name; empty by default. Setting it does not redraw the list,
     * so callers must call notifyDataSetChanged.
     */
    private String                               search         = "";
    private boolean                              isLastTimeSort;

    public void setSearch(String search) {
        this.search = search;
    }

    /**
     * Uses the approval row layout and stores the click listener; both constructors use the same
     * action layout sized to the window width.
     */
    public ApprovalCustomerListAdapter(FragmentActivity mContext, List<Customer> items, ItemClickListener itemCliclListener, Long employeeId) {
        super(mContext, R.layout.approval_customer_list_item, R.layout.customer_list_action2, DisplayUtil.getWindowWidth());
        this.mContext = mContext;
        this.items = items;
        this.employeeId = employeeId;
        this.itemCliclListener = itemCliclListener;
    }

    /**
     * Uses the general customer row layout and sets no item click listener.
     */
    public ApprovalCustomerListAdapter(FragmentActivity mContext, List<Customer> items, Long employeeId) {
        super(mContext, R.layout.customer_list_item, R.layout.customer_list_action2, DisplayUtil.getWindowWidth());
        this.mContext = mContext;
        this.items = items;
        this.employeeId = employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Walks items in order and keeps the rows the inherited checked state marks. Returns null when
     * items is null, and an empty list when nothing is checked.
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
     * Same walk as getSelectedItems, but string concatenation turns each id into text, so a null
     * id becomes "null".
     */
    public List<String> getSeletedItemsId() {
        if (items == null) {
            return null;
        }
        List<String> selectedItems = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            if (isChecked(i)) {
                selectedItems.add(items.get(i).getId() + "");
            }
        }
        return selectedItems;
    }

    /**
     * Neither type setter redraws the list; a refresh is needed before visible rows change.
     */
    public void setListType(int listType) {
        this.mListType = listType;
    }

    public void setTimeType(int timeType) {
        this.mTimeType = timeType;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show on the next refresh.
     */
    public void setItems(List<Customer> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<Customer> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Customer getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * The id is just the position, so it changes for any row after an insert or removal.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The base class sets up the row first; this method then binds one customer into it.
     */
    @Override
    public void setContentView(final View view, final int position, HorizontalScrollView scrollView) {
        super.setContentView(view, position, scrollView);
        TextView name = (TextView) view.findViewById(R.id.cust_item_name);
        TextView addr = (TextView) view.findViewById(R.id.cust_item_address);
        TextView createdDate = (TextView) view.findViewById(R.id.cust_item_time);
        ImageView iv_header = (ImageView) view.findViewById(R.id.iv_header);
        ImageView iv_collection = (ImageView) view.findViewById(R.id.cust_item_collection);
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);

        Customer customer = items.get(position);
        if (customer != null) {
            // Owner null selects the high-seas header image; any owner selects the "my customer"
            // image.
            if (mListType == TYPE_NEARBY || mListType == TYPE_COLLECTION) {
                iv_header.setVisibility(View.VISIBLE);
                if (customer.getOwnerId() == null) {
                    iv_header.setImageResource(R.mipmap.customer_head_highsea);
                } else {
                    iv_header.setImageResource(R.mipmap.customer_head_my);
                }
            } else {
                iv_header.setVisibility(View.GONE);
            }

            // 高亮名称中的搜索关键字
            String nameString = customer.getName();
            SpannableString ss = new SpannableString(nameString);
            // Finds the search text and colours that range blue. "Acme Trading" with search "Trad"
            // gives curB 5, so the span is 5..9. When the text is absent, curB is -1 and the span
            // is 0..0, which colours nothing. An empty search gives 0..0 as well.
            int curB = nameString.indexOf(search);
            int startPos = 0;
            if (curB > 0) {
                startPos = curB;
            }
            int endPos = startPos;
            if (curB >= 0) {
                endPos = startPos + search.length();
            }
            ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
            ss.setSpan(span, startPos, endPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            name.setText(ss);
            String address = customer.getAddr();
            addr.setText(StringUtils.hasLength(address) ? address : mContext.getResources().getString(R.string.customer_no_address));
            // A non-empty date is reduced to yyyy-MM-dd by the method that mTimeType picks; an
            // empty one shows blank.
            String cdateTime = customer.getCreatedDate();
            if (StringUtils.hasLength(cdateTime)) {
                if (mTimeType == 2) {
                    cdateTime = DateUtils.timeToDate(cdateTime, "yyyy-MM-dd");
                } else {
                    cdateTime = DateUtils.getDateString(DateUtils.stringDateToDate(cdateTime), "yyyy-MM-dd");
                }
            } else {
                cdateTime = "";
            }
            createdDate.setText(cdateTime);
            // A non-empty distance replaces the date text just set.
            if (!TextUtils.isEmpty(customer.getDistance())) {
                createdDate.setText(customer.getDistance());
            }

            // The checkbox appears on every row once at least one row is checked, and is hidden on
            // all rows otherwise.
            if (getCheckedItemCount() > 0) {
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(isChecked(position));
            } else {
                checkbox.setVisibility(View.GONE);
            }

            if (mListType == TYPE_COLLECTION || mListType == TYPE_NEARBY) {
                iv_collection.setVisibility(View.VISIBLE);
                iv_collection.setImageResource(customer.isCollection() ? R.mipmap.collection : R.mipmap.uncollection);
            } else {
                iv_collection.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setActionView(View view, final int position, HorizontalScrollView scrollView) {

        // The action area is left with no visible button or tag for any row.
        final Customer customer = getItem(position);
        TextView btn0 = (TextView) view.findViewById(R.id.action_0);
        TextView btn1 = (TextView) view.findViewById(R.id.action_1);
        TextView btn2 = (TextView) view.findViewById(R.id.action_2);
        TextView tvTag = (TextView) view.findViewById(R.id.action_tag);
        btn0.setVisibility(View.GONE);
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        tvTag.setVisibility(View.GONE);
    }

    /**
     * Needs the Customer update privilege for the current user. It opens the create screen in edit
     * mode with the id as a string, and results come back under request code 40005.
     */
    private void editCustomer(final Customer customer) {
        if (DataUtils.isPrivileged("Customer", "update", DataUtils.getUserId())) {
            Intent intent = new Intent(mContext, CustomerCreateActivity.class);
            intent.putExtra("isEdit", true);
            intent.putExtra("mCustomerId", customer.getId() + "");
            mContext.startActivityForResult(intent, 40005);
        } else {
            Utils.showToast("没有编辑权限");
        }
    }

    /**
     * A null customer does nothing. Without the delete privilege it shows a toast and stops.
     */
    private void deleteCustomer(final Customer customer, final int position) {
        if (customer != null) {
            if (!DataUtils.isPrivileged("Customer", "delete", DataUtils.getUserId())) {
                Utils.showToast("没有删除权限");
                return;
            }

            // The confirm dialog appears only when the customer's owner equals employeeId and its
            // cstName equals "5010". In any other case a toast formats the not-your-customer
            // message with the word for delete.
            if (employeeId.equals(customer.getOwnerId()) && "5010".equals(customer.getCstName())) {

                    final ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                    confirmDialog.setMessageText(mContext.getResources().getString(R.string.customer_delete_message));
                    confirmDialog.setShowConfirm(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            deleteCustomer(position, customer);
                        }
                    });
                    confirmDialog.show();
            } else {
                Utils.showToast(String.format(mContext.getResources().getString(R.string.not_you_customer_cooperation_tips), mContext.getResources().getString(R.string.delete)));
            }

        }
    }

    private void setActionProperty(TextView btn, int res, int bg) {
        btn.setText(res);
        btn.setBackgroundResource(bg);
    }

    private void setActionProperty(TextView btn, String name, int bg) {
        btn.setText(name);
        btn.setBackgroundResource(bg);
    }

    /**
     * Sends the id and owner to the delete action. On success it removes the customer from items,
     * redraws, shows a toast, deletes the local database row and unchecks the position.
     */
    private void deleteCustomer(final int position, final Customer customer) {

        if (deleteCustomerRequestResult != null) {
            deleteCustomerRequestResult.cancle();
            deleteCustomerRequestResult = null;
        }

        Utils.showDialog(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", customer.getId() + "");
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        deleteCustomerRequestResult = HttpRequestProxy.getInstance().request((Type) Result.class, R.string.action_deleteCustomer, params,
                new SubRequestCallback<Object>() {

                    @Override
                    public void success(Object data) {
                        try {
                            removeItme(customer);
                             notifyDataSetChanged();
                            Utils.showToast(R.string.customer_delete_success);
                            // The local delete is skipped when no DAO is returned. Any exception
                            // in this block shows the failure toast, and finally still dismisses
                            // the dialog.
                            CustomerDaoImpl dao = (CustomerDaoImpl) DBHelper.getInstance().getDao(Customer.class);
                            if (dao != null) {
                                dao.deleteById(customer.getId());
                            }
                            setItemChecked(position, false);
                        } catch (Exception e) {
                            Utils.showToast(R.string.customer_delete_exception);
                        } finally {
                            Utils.dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int statusCode, String errorMessage) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }

                }, new Boolean[]{true});
    }

    /**
     * A flag of 0 looks up email addresses and any other value looks up phone numbers. The single
     * customer id is sent as the "ids" parameter.
     */
    private void loadContactsMsg(final Customer entity, final int flag) {
        if (customerContactsRequestResult != null) {
            customerContactsRequestResult.cancle();
            customerContactsRequestResult = null;
        }

        Utils.showDialog(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", String.valueOf(entity.getId()));
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        // The anonymous TypeToken subclass keeps the full generic type, so the response is parsed
        // as a Result holding a list of CustomerContact.
        Type dataType = new TypeToken<Result<List<CustomerContact>>>() {
        }.getType();
        customerContactsRequestResult = HttpRequestProxy.getInstance().request(dataType, R.string.action_customer_contacts, params, new SubRequestCallback<List<CustomerContact>>() {

            @Override
            public void success(final List<CustomerContact> contacts) {
                try {
                    // Contacts are stored on the customer before showList reads them back from it.
                    // Exceptions show a toast, and the dialog is still dismissed.
                    entity.setContacts(contacts);
                    showList(entity, flag);
                } catch (Exception e) {
                    Utils.showToast(R.string.contacts_not_found_contact);
                } finally {
                    Utils.dismissDialog();
                }
            }

            @Override
            public void responseError(int statusCode, String errorMessage) {
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }
        }, Boolean.valueOf(true));

    }

    /**
     * Sends type 1 when the customer is currently collected and 0 when it is not, so the value
     * gives the state before the toggle.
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
            params.put("type", String.valueOf(1));
        } else {
            params.put("type", String.valueOf(0));
        }
        collectCustomerRequestResult = HttpRequestProxy.getInstance().request(String.class, R.string.action_customer_collection, params, new SubRequestCallback<String>() {

            @Override
            public void success(final String id) {
                try {
                    if (customer == null) {
                        return;
                    }
                    // The local flag flips only after the server succeeds; error callbacks leave
                    // it as it was. finally redraws so the collection icon updates.
                    if (customer.isCollection()) {
                        customer.setCollection(false);
                        Utils.showToast(R.string.customer_uncollection_success);
                    } else {
                        customer.setCollection(true);
                        Utils.showToast(R.string.customer_collection_success);
                    }
                } catch (Exception e) {
                } finally {
                    Utils.dismissDialog();
                    notifyDataSetChanged();
                }
            }

            @Override
            public void responseError(int statusCode, String errorMessage) {
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }
        }, new Boolean[]{true});
    }

    /**
     * Builds the entries for the contact picker from the customer's contacts: email entries of
     * data type 2 for flag 0, otherwise phone entries of data type 0.
     */
    private void showList(final Customer customer, final int flag) {
        List<CustomerContact> contacts = customer.getContacts();

        final List<ContactsDialogData> dataList = new ArrayList<ContactsDialogData>();

        if (contacts != null) {
            CustomerContact contact;
            for (int i = 0; i < contacts.size(); i++) {
                contact = contacts.get(i);
                if (flag == 0) {
                    if (!TextUtils.isEmpty(contact.getEmail())) {
                        ContactsDialogData temp = new ContactsDialogData(2, contact.getEmail(), (contact.getName() == null ? null : contact.getName()), contact.getId(),
                                contact.getDataSource());

                        dataList.add(temp);

                    }
                } else {
                    // Tel and mobile are checked separately, so one contact can add two phone
                    // entries.
                    if (!TextUtils.isEmpty(contact.getTel())) {
                        ContactsDialogData temp = new ContactsDialogData(0, contact.getTel(), (contact.getName() == null ? null : contact.getName()), contact.getId(),
                                contact.getDataSource());

                        dataList.add(temp);

                    }
                    if (!TextUtils.isEmpty(contact.getMobile())) {
                        ContactsDialogData temp = new ContactsDialogData(0, contact.getMobile(), (contact.getName() == null ? null : contact.getName()), contact.getId(),
                                contact.getDataSource());

                        dataList.add(temp);
                    }

                }

            }

        }

        // 添加客户本身的信息
        if (flag == 0) {
            if (!TextUtils.isEmpty(customer.getEmail())) {
                ContactsDialogData temp = new ContactsDialogData(2, customer.getEmail(), customer.getName() == null ? null : customer.getName(), customer.getDataSource().longValue());
                // The customer's own email or tel is inserted at index 0, so it is listed before
                // any contact.
                dataList.add(0, temp);
            }
        } else {
            if (!TextUtils.isEmpty(customer.getTel())) {
                ContactsDialogData temp = new ContactsDialogData(0, customer.getTel(), customer.getName() == null ? null : customer.getName(), customer.getDataSource().longValue());
                // Only the customer's own phone entry is marked as the customer; its email entry
                // is not.
                temp.setIsCustomer(true);
                dataList.add(0, temp);
            }
        }

        // With no entries no dialog opens, and the toast depends on the flag.
        if (dataList.size() == 0) {
            if (flag == 0) {
                Utils.showToast(R.string.contacts_not_found_mail_address);
            } else {
                Utils.showToast(R.string.contacts_not_found_contact);
            }
            return;
        }

        final long customerId = customer.getId();
        final String name1 = customer.getName();

        final ListDialog mDialog = new ListDialog(mContext);
        mDialog.setAdapter(new ContactsDialogAdapter(mContext, dataList));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Type 0 dials the number and type 2 opens mail as the current user. Any other
                // type does nothing after the dialog closes.
                int type = dataList.get(position).getDataType();
                String data = dataList.get(position).getData();
                switch (type) {
                    case 0:
                        PhoneUtils.callHbyPhone(mContext, String.valueOf(data));
                        break;
                    case 2:
                        EmailUtil.sendMail(mContext, data, DataUtils.getUserId());
                        break;
                    default:
                        return;
                }

            }
        });
        mDialog.show();

    }

    /**
     * List.remove(Object) drops the first element equal to the customer.
     */
    private void removeItme(Customer customer) {
        items.remove(customer);
    }

    /**
     * Replaces every entry whose non-null id equals the given customer's id. It redraws even when
     * items is null or nothing matched.
     */
    public void replaceItem(Customer customer) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId() != null && items.get(i).getId().equals(customer.getId())) {
                    items.set(i, customer);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setHighSeasCusomerOperation(HighSeasCusomerOperation highSeasCusomerOperation) {
        this.highSeasCusomerOperation = highSeasCusomerOperation;
    }

    /**
     * Same effect as setTimeType.
     */
    public void setmTimeType(int mTimeType) {
        this.mTimeType = mTimeType;
    }
}
