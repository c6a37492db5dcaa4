/*
 * Resolves a lead that duplicates an existing customer owned by the user, or a high-seas customer
 * when the type argument is 5. The user picks field by field whether to keep the lead's value or
 * the customer's, and the choice is then sent as a transfer request. onActivityCreated reads the
 * transfer info from the arguments, sets the tip text and loads the conflicting fields into a
 * TrailRepeatOwerAdapter. The confirm button calls tansferTrail, which uses getRepeatValue and
 * setHashMap to turn each row's choice into form parameters. On success it broadcasts the lead's
 * removal, asks other screens to close and finishes the host activity.
 */
package com.elvania.crm.fragment.Trail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.trail.TrailRepeatOwerAdapter;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.trail.TrailConflictFieldInfo;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.data.model.trail.TrailTransferInfo;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.Trail.TrailDaoImpl;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.NoScrollListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TrailRepeatOwerCustomerFragment extends CommonFragment implements View.OnClickListener {
    private TextView tipTv;
    private NoScrollListView listView;
    private TextView companyNameTv;
    private TextView mSureBtn;
    private TrailRepeatOwerAdapter adapter;
    private TrailTransferInfo transferInfo;
    private int type;
    /**
     * The transfer request in flight, kept so a repeated confirm tap can cancel it before sending
     * again.
     */
    private RequestResult<Customer> newTransferRequestResult;
    TrailDaoImpl custDao;

    public static TrailRepeatOwerCustomerFragment newInstance() {
        return new TrailRepeatOwerCustomerFragment();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.trail_repeat_ower_customer_frag;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        companyNameTv = (TextView) view.findViewById(R.id.trail_repeat_ower_customer_company_name);
        tipTv = (TextView) view.findViewById(R.id.trail_repeat_ower_customer_tip);
        listView = (NoScrollListView) view.findViewById(R.id.trail_repeat_ower_customer_listview);
        view.findViewById(R.id.trail_transfer_cancel_btn).setOnClickListener(this);
        mSureBtn = (TextView) view.findViewById(R.id.trail_transfer_sure_btn);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mSureBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // The arguments must be present, since they are read with no null check. Type, employee id
        // and the transfer info all come from them.
        Serializable obj = arguments.getSerializable("trailCustomerInfo");
        List<TrailConflictFieldInfo> conflictField = null;
        type = arguments.getInt("type");
        employeeId = arguments.getLong("employeeId");
        // Type 5 means the duplicate is a high-seas customer, so the button and both tip texts use
        // the wording for claiming it.
        if (type == 5) {
            mSureBtn.setText("转为客户并领取");
        }
        if (obj != null) {
            transferInfo = (TrailTransferInfo) obj;
            conflictField = transferInfo.getConflictField();
            String tipStr = "";
            // Tips differ by whether there are conflicting fields to choose from, or only a
            // duplicate with nothing to merge.
            if (conflictField != null && conflictField.size() != 0) {
                if (type == 5) {
                    tipStr = "该线索与您的公海客户\'" + transferInfo.getLeads().getCompName() + "\'重复,请选择需要把线索信息更新替换到公海客户信息";
                } else {
                    tipStr = "该线索与您的客户\'" + transferInfo.getLeads().getCompName() + "\'重复,请选择需要把线索信息更新替换到客户信息";
                }

            } else {
                if (type == 5) {
                    tipStr = "该线索与您的公海客户\'" + transferInfo.getLeads().getCompName() + "\'信息重复,你可以把线索转为公海客户\'" + transferInfo.getLeads().getCompName() + "\'";
                } else {
                    tipStr = "该线索与您的客户\'" + transferInfo.getLeads().getCompName() + "\'信息重复,你可以把线索转为客户\'" + transferInfo.getLeads().getCompName() + "\'";
                }

            }
            tipTv.setText(tipStr);
            companyNameTv.setText(transferInfo.getLeads().getCompName());
        }

        // The adapter is built even when no transfer info was passed; in that case it gets a null
        // list.
        adapter = new TrailRepeatOwerAdapter(getActivity(), conflictField);
        listView.setAdapter(adapter);
        try {
            // If the DAO lookup fails, the error is logged and custDao stays null.
            custDao = (TrailDaoImpl) DBHelper.getInstance().getDao(TrailInfo.class);
        } catch (Exception ex) {
            logger.error(Utils.getStackTrace(ex));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.trail_transfer_cancel_btn:
                getActivity().finish();
                break;
            case R.id.trail_transfer_sure_btn:

                tansferTrail();

                break;
            default:
                break;
        }

    }

    /**
     * Sends the transfer: the code is the type, the ids of the lead, customer and contact, the
     * owner, and one form key for each field the user chose.
     */
    private void tansferTrail() {
        // Without transfer info there is nothing to send, so a tap does nothing.
        if (transferInfo == null) {
            return;
        }
        // Cancels any earlier request that is still pending, so at most one transfer is
        // outstanding from this fragment.
        if (newTransferRequestResult != null) {
            newTransferRequestResult.cancle();
            newTransferRequestResult = null;
        }
        // Captured before the call, because the success callback runs later and needs them.
        final Long customerId = transferInfo.getCustomer().getId();
        final String customerName = transferInfo.getLeads().getCompName();

        HashMap<String, String> customerOptionMap = new HashMap<String, String>();
        HashMap<String, String> contactOptionMap = new HashMap<String, String>();
        getRepeatValue(customerOptionMap, contactOptionMap);
        // 封装请求参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", type + "");
        params.put("compName", transferInfo.getLeads().getCompName());
        params.put("contactId", transferInfo.getContactId());
        params.put("customerId", transferInfo.getCustomer().getId() + "");
        params.put("leadsId", transferInfo.getLeads().getId() + "");
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));

        Map<String, String> jsonParams = new HashMap<String, String>();
        // Each chosen value is sent as a form key, customerKV[field] or contactKV[field]. A null
        // value is sent as an empty string.
        for (Map.Entry<String, String> entry : customerOptionMap.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            params.put("customerKV[" + key.toString() + "]", value == null ? "" : value.toString());
        }
        for (Map.Entry<String, String> entry : contactOptionMap.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            params.put("contactKV[" + key.toString() + "]", value == null ? "" : value.toString());
        }

        // The progress dialog is dismissed in each of the three callbacks, whether the call
        // succeeds, fails on the server or returns an error.
        showDialog();
        newTransferRequestResult = HttpRequestProxy.getInstance().request(Customer.class,
                R.string.action_trail_transferUpdateMineCus, params, new SubRequestCallback<Customer>() {

                    @Override
                    public void success(Customer result) {
                        dismissDialog();
                        result = new Customer(customerId);
                        result.setName(customerName);
                        Bundle data = new Bundle();
                        List<TrailInfo> trails = new ArrayList<TrailInfo>();
                        // Other screens receive the transferred lead, in a one-element list under
                        // key_trail, so they can drop it from their lists.
                        trails.add(transferInfo.getLeads());

                        data.putSerializable("key_trail", (Serializable) trails);
                        sendBroadcastLocal("com.action.trail_info_remove", data);
                        sendBroadcastLocal("close_activity", data); // 线索转为客户并领取
                        getActivity().finish();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }

                    @Override
                    public void responseError(int errorCode, String msg) {
                        dismissDialog();
                    }
                }, true);
    }

    /**
     * Walks the adapter's rows and sorts each chosen value into the customer map when its flag is
     * exactly "customer", and into the contact map for any other flag, including null. Nothing is
     * added when the adapter has no rows.
     */
    private void getRepeatValue(HashMap<String, String> customerOptionMap,
            HashMap<String, String> contactOptionMap) {
        List<Object> data = adapter.getDate();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                TrailConflictFieldInfo fieldInfo = (TrailConflictFieldInfo) data.get(i);
                if ("customer".equals(fieldInfo.getFlag())) {
                    setHashMap(customerOptionMap, fieldInfo);
                } else {
                    setHashMap(contactOptionMap, fieldInfo);
                }
            }
        }

    }

    /**
     * Puts the value the user kept under the destination field name. Example: destField phone,
     * selectValue "source", sourceValue 123 gives phone=123, sent as customerKV[phone]=123; any
     * other selectValue keeps the customer's destValue. A later row with the same destField
     * overwrites an earlier one.
     */
    private void setHashMap(HashMap<String, String> optionMap, TrailConflictFieldInfo fieldInfo) {
        if ("source".equals(fieldInfo.getSelectValue())) {
            // 新数据
            optionMap.put(fieldInfo.getDestField(), fieldInfo.getSourceValue());
        } else {
            // 旧数据
            optionMap.put(fieldInfo.getDestField(), fieldInfo.getDestValue());
        }
    }
}
