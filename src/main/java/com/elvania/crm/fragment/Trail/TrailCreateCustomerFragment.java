/*
 * Turns a lead into a new customer and contact. The arguments supply the employee id and the
 * lead's transfer info, which fill in the company, contact and, via the local department table,
 * the department. The user may change the department from the local list and pick a customer pool
 * fetched from the server; the pool list is cached after the first response. Confirm posts the
 * transfer. On success it either offers an add-opportunity dialog, if the user has that privilege,
 * or finishes directly. Both paths end in dealFinish, which broadcasts the lead's removal and
 * closes the screen.
 */
package com.elvania.crm.fragment.Trail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.DialogItemStrAdapter;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.customer.saas.HighSea;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.data.model.trail.TrailTransferInfo;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.DepartmentDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.trail.TrailUtil;
import com.elvania.crm.widget.customer.ListDialog;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TrailCreateCustomerFragment extends CommonFragment implements
        android.view.View.OnClickListener {

    /**
     * Runs dealFinish whenever the add-opportunity dialog is dismissed, so the screen closes
     * however that dialog ends.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            dealFinish();
        }
    };

    private TextView      mCompanyNameTv;
    private TextView      mDepartmentTv;
    private Department    mCurrentDepartment;
    private DepartmentDaoImpl                      departmentDao;
    private TextView      mCustomerPoolTv;
    private List<HighSea> mHighSeas;
    private HighSea       mCurrentHighSea;
    private TextView      mContactTv;
    /**
     * Holds the pool dialog so MyDialogItemClickListener can dismiss it. The department dialog
     * uses its own local variable.
     */
    private ListDialog    mDialog;
    private TrailTransferInfo transferInfo;

    private View custPoolLayout;

    private int                     type;

    /**
     * Pending requests are kept so that a repeated tap cancels the earlier call before starting a
     * new one.
     */
    private RequestResult<Customer> customerRequestResult;
    private RequestResult<List<HighSea>> highSeasRequestResult;

    /**
     * Stays false when no login is stored. The pool row then remains visible, but choosing a pool
     * is not required.
     */
    private boolean isHighSeaActived;

    public static TrailCreateCustomerFragment newInstance() {
        return new TrailCreateCustomerFragment();
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        mCompanyNameTv = (TextView) view.findViewById(R.id.trail_transfer_company_name);
        mDepartmentTv = (TextView) view.findViewById(R.id.trail_transfer_department);
        mCustomerPoolTv = (TextView) view.findViewById(R.id.trail_transfer_customer_pool);
        mContactTv = (TextView) view.findViewById(R.id.trail_transfer_customer_contact);
        view.findViewById(R.id.trail_transfer_customer_dept_btn).setOnClickListener(this);
        custPoolLayout = view.findViewById(R.id.trail_transfer_customer_pool_btn);
        custPoolLayout.setOnClickListener(this);
        view.findViewById(R.id.trail_transfer_cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.trail_transfer_sure_btn).setOnClickListener(this);

        Login preferlogin = MainApplication.getInstance().getPreferces().getLogin();
        if(preferlogin != null) {
            // "N" hides the pool row and drops the pool check on confirm. Any other value makes a
            // pool mandatory.
            if ("N".equals(preferlogin.getIsActivated())) {
                isHighSeaActived = false;
                custPoolLayout.setVisibility(View.GONE);
            } else {
                isHighSeaActived = true;
            }
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        type = bundle.getInt("type");
        // employeeId is sent as the userId for the pool list and as the owner of the new customer.
        employeeId = bundle.getLong("employeeId");
        Serializable data = bundle.getSerializable("trailCustomerInfo");
        // Without transfer info, initData is skipped and the fields stay empty. tansferTrail also
        // returns early in that case.
        if (data == null) {
            return;
        }
        transferInfo = (TrailTransferInfo) data;
        initData();
    }

    private void initData() {
        DBHelper helper = DBHelper.getInstance();
        try {
            // If the DAO cannot be obtained, departmentDao stays null.
            departmentDao = (DepartmentDaoImpl) helper.getDao(Department.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        TrailInfo trailInfo = transferInfo.getLeads();
        if (trailInfo != null) {
            mCompanyNameTv.setText(trailInfo.getCompName());
            mContactTv.setText(trailInfo.getName());
            if (trailInfo.getDept() != null) {
                // The lead's department is looked up locally and becomes the default. An unknown
                // id leaves mCurrentDepartment null, and the department is then left out of the
                // request.
                Department tempDept = departmentDao.getDepartmentById(trailInfo.getDept());
                mCurrentDepartment = tempDept;
                if (tempDept != null) {
                    mDepartmentTv.setText(tempDept.getDeptName());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trail_transfer_cancel_btn:
                getActivity().finish();
                break;
            case R.id.trail_transfer_customer_dept_btn:
                showAndSelectDep();
                break;
            case R.id.trail_transfer_customer_pool_btn:
                getHighSeas();
                break;
            case R.id.trail_transfer_sure_btn:
                // The pool requirement applies only when pools are active. The department is never
                // required.
                if(isHighSeaActived && mCurrentHighSea == null) {
                    Utils.showToast(R.string.trail_tip_pool);
                    return;
                }
                tansferTrail();
                break;
        }
    }

    private void showAndSelectDep() {
        // A null result shows no dialog. An empty list still opens an empty dialog.
        final List<Department> datas = departmentDao.getAllData();
        List<DialogItemWithColorAdapter.ItemWithColor> items = new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            items.add(new DialogItemWithColorAdapter.ItemWithColor(datas.get(i).getDeptName(), R.color.dialog_bg_normal));
        }

        // This local variable shadows the field, so opening the department picker leaves the pool
        // dialog reference untouched.
        final ListDialog mDialog = new ListDialog(getActivity());
        mDialog.setAdapter(new DialogItemWithColorAdapter(getActivity(), items));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dialog rows are built in the same order as datas, so the clicked position
                // indexes datas directly.
                mDepartmentTv.setText(datas.get(position).getDeptName());
                mCurrentDepartment = datas.get(position);
                mDialog.dismiss();
            }
        });
        mDialog.show();

    }

    private void getHighSeas() {
        // After one response the cached list is reused and no request is sent. A failed request
        // leaves it null, so the next tap retries.
        if (mHighSeas != null) {
            showHighSeas();
            return;
        }
        if (highSeasRequestResult != null) {
            highSeasRequestResult.cancle();
            highSeasRequestResult = null;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", String.valueOf(employeeId));
        showDialog();
        highSeasRequestResult = HttpRequestProxy
            .getInstance().request(
                new TypeToken<Result<List<HighSea>>>() {
                }.getType(), R.string.action_highSeas_listPool, param, new SubRequestCallback<List<HighSea>>() {
                    @Override
                    public void success(List<HighSea> data) {
                        try {
                            // A null or empty response still creates an empty cache. showHighSeas
                            // then shows the "no pool" toast, and later taps reuse that empty
                            // list.
                            mHighSeas = new ArrayList<HighSea>();
                            if (data != null && data.size() > 0) {
                                mHighSeas.addAll(data);
                            }
                        } catch (Exception e) {

                        } finally {
                            // In finally, the progress dialog is closed and the list shown even if
                            // copying the data throws.
                            dismissDialog();
                            showHighSeas();
                        }
                    }

                    public void responseError(int errorCode, String message) {
                        dismissDialog();
                    }

                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, true);
    }

    private void showHighSeas() {
        // mHighSeas is non-null here because both callers reach this point only after it is
        // assigned.
        if (mHighSeas.size() == 0) {
            showToast(getResources().getString(R.string.trail_tip_customer_pool));
            return;
        }
        List<String> datas = new ArrayList<String>();
        for (HighSea highSea : mHighSeas) {
            datas.add(highSea.getName());
        }
        // datas has one name per pool, so it is non-empty here and its positions line up with
        // mHighSeas.
        if (datas.size() > 0) {
            mDialog = new ListDialog(getActivity());
            mDialog.setAdapter(new DialogItemStrAdapter(getActivity(), datas));
            mDialog.setOnItemClickListener(new MyDialogItemClickListener());
            mDialog.show();
        }
    }

    class MyDialogItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // The clicked position indexes mHighSeas directly because datas was built from it in
            // order.
            mCurrentHighSea = mHighSeas.get(position);
            mCustomerPoolTv.setText(mCurrentHighSea.getName());
        }
    }

    private void tansferTrail() {
        if (transferInfo == null) {
            return;
        }
        if (customerRequestResult != null) {
            customerRequestResult.cancle();
            customerRequestResult = null;
        }
        Map<String, String> param = new HashMap<String, String>();
        // The lead's name becomes the contact name and its company name becomes the customer name.
        param.put("contact[name]", transferInfo.getLeads().getName());
        if (mCurrentHighSea != null) {
            // Pool and department are sent only when chosen. Otherwise their keys are absent from
            // the request.
            param.put("customer[cust_pool]", mCurrentHighSea.getId());
        }
        if (mCurrentDepartment != null) {
            param.put("customer[deptId]", "" + mCurrentDepartment.getId());
        }
        param.put("customer[name]", transferInfo.getLeads().getCompName());
        param.put("leadsId", transferInfo.getLeads().getId() + "");
        param.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        showDialog();
        customerRequestResult = HttpRequestProxy.getInstance()
            .request(Customer.class, R.string.action_trail_transfernewcusCon, param,
                new SubRequestCallback<Customer>() {
                    @Override
                    public void success(Customer data) {
                    	dismissDialog();
                        // Users who may add opportunities get the dialog first, and its dismissal
                        // calls dealFinish. Everyone else finishes right away.
                        if (DataUtils.isPrivileged("Opportunity", "add",
                            DataUtils.getUserId())) {
                            TrailUtil.addOppoDialog(getActivity(), data.getName(),
                                "" + data.getId(), dismissListener);
                        } else {
                            dealFinish();
                        }
                    }

                    public void responseError(int errorCode, String message) {
                        dismissDialog();
                    }

                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, true);
    }

    private void dealFinish() {
        Bundle bundle = new Bundle();
        // The single lead is wrapped in an ArrayList so the payload is a serializable list under
        // "key_trail".
        List<TrailInfo> ti = new ArrayList<TrailInfo>();
        ti.add(transferInfo.getLeads());
        bundle.putSerializable("key_trail", (ArrayList<TrailInfo>) ti);

        // Receivers of the removal broadcast get the lead before the close broadcast is sent and
        // this activity finishes.
        sendBroadcastLocal("com.action.trail_info_remove", bundle);
        sendBroadcastLocal("close_activity", bundle);
        getActivity().finish();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.trail_create_customer_activity;
    }

}
