/*
 * Shows the employees who share a customer or contact record in a pull-to-refresh grid, either its
 * participants or its sales staff, and lets users with edit rights add or remove them. onCreate
 * picks the load and save actions from the module extra. loadData fetches the shared users and
 * splits them into the list shown and filterEmps, the people the chooser must exclude. Tapping the
 * last grid item passes the current items and filterEmps to ContactsActivity through
 * searchDataSetHolder. onActivityResult reads the selection back from that holder, redraws the
 * grid, and shareCustEmps posts the comma-joined IDs. In task mode the list comes from the intent
 * instead, and onBackPressed returns it to the caller.
 */
package com.elvania.crm.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.adapter.task.ParticpantAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/***
 * 客户参与人列表
 */
public class CustomerPaticipantActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener<GridView>, SearchDataSetAccessible<Employee> {

    private PullToRefreshGridView gridView;

    /**
     * 客户ID
     */
    private String customerId;

    /**
     * Y：参与人；否则：销售人员
     */
    private String isPaticipant;

    /**
     * 模块类型（客户或联系人）
     */
    private String module;

    /**
     * 数据获取地址
     */
    private int showAction;

    /**
     * 是否允许编辑添加成员
     */
    private boolean isShowAdd;

    /**
     * 增加客户员工对员工操作
     */
    private int shareAction;

    /**
     * 参与人列表适配器
     */
    private ParticpantAdapter mAdapter;

    /**
     * 创建人
     */
    private Long creatorId;

    /**
     * 责任人ID
     */
    private Long ownerId;

    /**
     * 选择的员工
     */
    private ArrayList<Employee> employees;

    /**
     * Set to true in task mode and after a successful save; onBackPressed returns the current list
     * only when it is true.
     */
    private boolean isChangePaticipant;

    /**
     * The load request in flight. It is cancelled before each new load and in onStop, so at most
     * one load runs at a time.
     */
    private RequestResult<List<Employee>> customerEmployeesRequestResult;

    /**
     * The save request in flight. A new save cancels the previous one, so only the latest ID list
     * reaches the server.
     */
    private RequestResult<List<Employee>> shearCustomerEmployeesRequestResult;


    /***
     * 1 参与人
     * 2 销售人员
     */
    private int type;

    /***
     * 当前显示的客户员工
     */
    private ArrayList<Employee> custEmps = new ArrayList<Employee>();


    /**
     * Employees the chooser must leave out. In task mode these are the selected manager plus the
     * filterEmps extra. Otherwise they are the people in the other role plus the owner, rebuilt by
     * each load that returns data.
     */
    private ArrayList<Employee> filterEmps = new ArrayList<Employee>();

    /***
     * 判断是否为参与人的用户
     */
    private boolean isPaticiUser;
    /***
     * 微报告，是否抄送人，已读人.
     * 根据这个标志设置标题
     */
    private String isReadPeople;
    /**
     * The request codes equal the type values 1 and 2 because OnSelectParticpantListener passes
     * its type as the request code.
     */
    private final int CHOOSE_PARTICIPANT = 1;

    private final int CHOOSE_SALE_EMP = 2;

    @Override
    protected int getLayoutResID() {
        return R.layout.customer_paticipant;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        Intent intent = getIntent();
        TextView tv = getTopbarTitle();
        if (null != intent) {
            module = intent.getStringExtra("module");
            customerId = intent.getStringExtra("id");
            isPaticipant = intent.getStringExtra("isPaticipant");
            // Only the exact string "Y" selects participants (type 1); a missing or any other
            // value gives sales staff (type 2).
            type = "Y".equals(isPaticipant) ? 1 : 2;
            if (Common.ModuleName.CUSTOMER.getValue().equals(module)) {
                // Setting showAction and shareAction to non-zero values is what enables loading
                // and saving; in task mode both stay 0.
                showAction = R.string.action_customer_loadSharedUsers;//获取分享的客户员工数据
                shareAction = R.string.action_updateCustShareAclsForBatch;
                tv.setText(R.string.cust_participant);
                // ownerId is filled in by the load response, which must arrive before the adapter
                // decides whether the current user may edit.
                loadData(true);
            }
            if (Common.ModuleName.CONTACT.getValue().equals(module)) {
                showAction = R.string.action_contact_loadSharedUsers;//获取分享的客户员工数据
                shareAction = R.string.action_updateContactShareAclsForBatch;
                tv.setText(R.string.contact_participant);
                loadData(true);
            }
            /**
             * 任务
             * 客户联系人选择共享员工
             */
            if (Common.ModuleName.TASK.getValue().equals(module)) {
                // The default 0 stands for "no manager", so a manager entry is added to the filter
                // only when the extra carries a real ID.
                Long selectedManagerId = intent.getLongExtra("selectedManagerId", 0L);
                ownerId = intent.getLongExtra("ownerId", 0L);
                creatorId = intent.getLongExtra("creatorId", 0L);
                isChangePaticipant = true;
                employees = (ArrayList<Employee>) intent.getSerializableExtra("employees");
                filterEmps = new ArrayList<Employee>();
                if (selectedManagerId != 0) {
                    filterEmps.add(new Employee(selectedManagerId, null, null));
                }
                ArrayList<Employee> filters = (ArrayList<Employee>) intent.getSerializableExtra("filterEmps");
                if (null != filters) {
                    filterEmps.addAll(filters);
                }
                tv.setText(R.string.task_participants);
                // No load request is made in this mode. Because shareAction stays 0, removals are
                // only kept in memory and returned on back.
                showParticipant(employees);
            }

            // Titles set later win. A sales list overrides the module title, and an isReadPeople
            // value of "Y" or "N" overrides both.
            if (type == 2) {
                tv.setText(R.string.sale_emps);
            }
            this.isReadPeople = intent.getStringExtra("isReadPeople");
            if (this.isReadPeople != null && this.isReadPeople.equals("Y")) {
                tv.setText(R.string.work_report_read_people);
            } else if (this.isReadPeople != null && this.isReadPeople.equals("N")) {
                tv.setText(R.string.work_report_copy_people);
            }

        } else {
            // Without an intent there is nothing to show; finish only schedules closing, so the
            // listener setup below still runs.
            finish();
        }

        // type fixes which request code the chooser result comes back with, and so which role
        // dealtParticipant updates.
        gridView.setOnItemClickListener(new OnSelectParticpantListener(type));
        gridView.setOnRefreshListener(this);
    }

    class OnSelectParticpantListener implements AdapterView.OnItemClickListener {
        int type = 1;

        public OnSelectParticpantListener(int type) {
            super();
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // isShowAdd is decided once, when the adapter is first built, from the owner, creator
            // or participant-user check.
            if (!isShowAdd)
                return;
            ParticpantAdapter adapter = (ParticpantAdapter) parent.getAdapter();
            // 最后一项为添加按钮
            if (null != adapter && position == adapter.getCount() - 1) {
                Intent intent = new Intent(CustomerPaticipantActivity.this, ContactsActivity.class);
                intent.putExtra("module", Common.Module.CUSTEMP.getValue());
                // Clearing first keeps a previous chooser session's sets out of this one. The
                // current items become the preselected set and filterEmps the excluded set.
                searchDataSetHolder.clear();
                searchDataSetHolder.setSelectedDataSet(adapter.getItems());
                searchDataSetHolder.setFilterDataSet(filterEmps);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // For example, a sales list (type 2) starts the chooser with request code 2, which
                // onActivityResult maps to CHOOSE_SALE_EMP.
                startActivityForResult(intent, type);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed chooser results leave the grid and the server unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case CHOOSE_PARTICIPANT:
                    dealtParticipant(data, 1);
                    break;
                case CHOOSE_SALE_EMP:
                    dealtParticipant(data, 2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The caller gets the count and the employees list; in customer mode employees is whatever
        // the last chooser selection or removal set.
        if (isChangePaticipant && null != mAdapter.getItems()) {
            Intent intent = new Intent();
            intent.putExtra("num", mAdapter.getItems().size());
            intent.putExtra("employees", employees);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void findView() {
        super.findView();
        gridView = (PullToRefreshGridView) findViewById(R.id.customer_participant);
        // The default empty view must exist here because setListener attaches its error-click
        // listener to it.
        gridView.setDefaultEmptyView();
    }

    @Override
    protected void setListener() {
        super.setListener();

        gridView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                // Tapping the error view retries the load with the loading indicator shown.
                loadData(true);
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        onBackPressed();
    }

    private void loadData(final boolean isDialog) {
        // Task mode has no load action, so a pull-to-refresh just ends the refresh animation.
        if (showAction == 0) {
            gridView.onRefreshComplete();
            return;
        }
        if (customerEmployeesRequestResult != null) {
            customerEmployeesRequestResult.cancle();
            customerEmployeesRequestResult = null;
        }
        // Pull-to-refresh passes false because the grid already shows its own refresh header.
        if (isDialog) {
            gridView.showLoading(null);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", customerId);
        customerEmployeesRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<Employee>>>() {
                                                                                }.getType(), showAction, params, new SubRequestCallback<List<Employee>>() {

                    @Override
                    public void success(List<Employee> data) {
                        try {
                            Employee owner = null;
                            ArrayList<Employee> middleList = new ArrayList<Employee>();
                            ArrayList<Employee> otherList = new ArrayList<Employee>();
                            if (null != data && data.size() > 0) {
                                for (Employee employee : data) {
                                    // Entries without an ID are dropped, so they never reach the
                                    // grid, the filter or the owner check.
                                    if (employee == null || employee.getId() == null) {
                                        continue;
                                    }
                                    // An owner is remembered separately. If the owner is also
                                    // middle it stays in middleList; otherwise it goes into
                                    // neither list.
                                    if (employee.isOwner()) {
                                        ownerId = employee.getId();
                                        owner = employee;
                                    }
                                    // employeeId is compared first and must be non-null. A match
                                    // marks the current user as a participant, which grants edit
                                    // rights on the sales list.
                                    if (employeeId.equals(employee.getId()) && employee.isMiddle()) {
                                        isPaticiUser = true;
                                    }
                                    if (employee.isMiddle()) {
                                        middleList.add(employee);
                                    } else if (!employee.isOwner()) {
                                        otherList.add(employee);
                                    }
                                }
                                // The filter is only rebuilt when data came back; an empty
                                // response keeps the previous filter.
                                filterEmps.clear(); // 清理
                                // Example: with A the owner, B middle and C neither, type 1 shows
                                // [B] and filters [C, A], while type 2 shows [C] and filters [B,
                                // A].
                                if (type == 1) {
                                    custEmps.clear();
                                    custEmps.addAll(middleList);
                                    showParticipant(middleList);
                                    if (null != owner) {
                                        otherList.add(owner);
                                    }
                                    filterEmps.addAll(otherList);
                                } else {
                                    custEmps.clear();
                                    custEmps.addAll(otherList);
                                    showSaleEmpsData(otherList);
                                    if (null != owner) {
                                        middleList.add(owner);
                                    }
                                    filterEmps.addAll(middleList);
                                }
                            } else {
                                // On an empty response the grid is not redrawn, so it keeps any
                                // list shown earlier.
                                Utils.showToast(R.string.common_no_data_tips);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // This runs whether or not parsing threw, so the dialog and refresh
                            // state never stay stuck.
                            CustomerPaticipantActivity.this.dismissDialog();
                            gridView.onRefreshComplete(true);
                            gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            gridView.showEmpty(null);
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        // On both error paths the grid switches to the error view, whose tap
                        // handler reloads.
                        CustomerPaticipantActivity.this.dismissDialog();
                        gridView.onRefreshComplete();
                        gridView.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        CustomerPaticipantActivity.this.dismissDialog();
                        gridView.onRefreshComplete();
                        gridView.showError(null);
                    }
                },
                true
        );
    }

    private void dealtParticipant(Intent data, int type) {
        if (null == data)
            return;
        // The chosen employees are read from the shared holder, not from the result intent; the
        // intent is only checked for null.
        employees = (ArrayList<Employee>) searchDataSetHolder.getSelectedDataSet();
        if (null == employees)
            return;
        List<Long> ids = new ArrayList<Long>();
        // Example: IDs 5 and 9 build "5,9,", and the trailing comma is then removed to give "5,9".
        // An empty selection gives "".
        StringBuilder idBuilder = new StringBuilder();
        for (Employee employee : employees) {
            ids.add(employee.getId());
            idBuilder.append(employee.getId()).append(",");
        }
        if (type == 2) {
            // The grid is redrawn before the save is sent, and a failed save does not change it
            // back.
            showSaleEmpsData(employees);
        } else {
            showParticipant(employees);
        }
        if (idBuilder.indexOf(",") != -1) {
            idBuilder.deleteCharAt(idBuilder.lastIndexOf(","));
        }
        // The full selection is posted, not just the changes, so the server receives the complete
        // member list for this role.
        shareCustEmps(idBuilder.toString(), type);
    }

    /***
     * 保存客户员工，type 为1， 参与人
     * type ==2 销售人员
     *
     * @param ids
     */
    private void shareCustEmps(String ids, int type) {
        if (shareAction == 0)
            return;
        // Any earlier save still in flight is cancelled so that only the latest list is applied.
        if (shearCustomerEmployeesRequestResult != null) {
            shearCustomerEmployeesRequestResult.cancle();
            shearCustomerEmployeesRequestResult = null;
        }
        if (shareAction == 0)
            return;
        showDialog();

        shearCustomerEmployeesRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<Employee>>>() {
                                                                                     }.getType(), shareAction, getLoadDataParams(ids, type), new SubRequestCallback<List<Employee>>() {

                    @Override
                    public void success(List<Employee> data) {
                        CustomerPaticipantActivity.this.showToast(R.string.customer_add_cust_success);
                        // A successful save marks the list as changed, so onBackPressed reports it
                        // to the caller.
                        isChangePaticipant = true;
                        CustomerPaticipantActivity.this.dismissDialog();
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        // On failure only the dialog is closed; no message is shown and the grid
                        // keeps the list already displayed.
                        CustomerPaticipantActivity.this.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        CustomerPaticipantActivity.this.dismissDialog();
                    }
                },

                true
        );
    }

    private Map<String, String> getLoadDataParams(String ids, int type) {
        // The ID goes under both "custId" and "id", and only when customerId exists; the server
        // action decides which key it reads.
        Map<String, String> params = new HashMap<String, String>(3);
        if (null != customerId) {
            params.put("custId", customerId);
            params.put("id", customerId);
        }
        params.put("userIds", ids);
        // The "middle" flag is sent only for participants, type 1. For sales staff the key is left
        // out.
        if (type == 1) {
            params.put("middle", "0");
        }
        // String.valueOf renders a null employeeId as the text "null" rather than throwing.
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        return params;
    }

    /**
     * 显示参与人信息
     */
    private void showParticipant(ArrayList<Employee> mEmps) {
        Integer titleRes = R.string.customer_add_particpant;
        // The adapter is built only once, so edit rights are judged at that first call, using
        // whatever ownerId and creatorId are set then.
        if (mAdapter == null) {
            // Only the owner or the creator may edit participants. In customer and contact mode
            // creatorId stays null, so only the owner qualifies.
            if (employeeId.equals(ownerId) || employeeId.equals(creatorId)) {
                isShowAdd = true;
                mAdapter = new ParticpantAdapter(mEmps, titleRes,
                        new ParticpantAdapter.OnRemoveListener() {

                            @Override
                            public void afterRemove(List<Employee> employees) {
                                // Removal stores the remaining list in employees so that
                                // onBackPressed can return it, then saves it as participants.
                                CustomerPaticipantActivity.this.employees = (ArrayList<Employee>) employees;
                                StringBuilder idBuilder = new StringBuilder("");
                                if (employees != null) {
                                    for (Employee e : employees) {
                                        idBuilder.append(e.getId()).append(",");
                                    }
                                    if (idBuilder.indexOf(",") != -1) {
                                        idBuilder.deleteCharAt(idBuilder.lastIndexOf(","));
                                    }
                                }
                                // Removing the last participant posts an empty userIds string.
                                shareCustEmps(idBuilder.toString(), 1);
                            }
                        }
                );
            } else {
                isShowAdd = false;
                mAdapter = new ParticpantAdapter(mEmps, null);
            }
            gridView.setAdapter(mAdapter);
        } else {
            // Later loads only swap the items. isShowAdd and the remove listener keep the state
            // chosen when the adapter was built.
            mAdapter.setItems(mEmps);
            if (employeeId.equals(ownerId) || employeeId.equals(creatorId)) {
                mAdapter.setTitleRes(titleRes);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /***
     * 显示销售人员信息
     *
     * @param saleEmps
     */
    private void showSaleEmpsData(ArrayList<Employee> saleEmps) {
        Integer titleRes = R.string.customer_add_particpant;
        if (mAdapter == null) {
            // Sales staff can also be edited by a user who is a participant of the record, as
            // found during loading.
            if (employeeId.equals(ownerId) || employeeId.equals(creatorId) || isPaticiUser) {
                isShowAdd = true;
                mAdapter = new ParticpantAdapter(saleEmps, titleRes,
                        new ParticpantAdapter.OnRemoveListener() {
                            @Override
                            public void afterRemove(List<Employee> emps) {
                                // Unlike the participant listener, this one does not store the
                                // remaining list in employees.
                                StringBuilder idBuilder = new StringBuilder("");
                                if (emps != null) {
                                    for (Employee e : emps) {
                                        idBuilder.append(e.getId()).append(",");
                                    }
                                    if (idBuilder.indexOf(",") != -1) {
                                        idBuilder.deleteCharAt(idBuilder.lastIndexOf(","));
                                    }
                                }
                                // The remaining list is saved with type 2, so no "middle" flag is
                                // sent.
                                shareCustEmps(idBuilder.toString(), 2);
                            }
                        }
                );
            } else {
                isShowAdd = false;
                mAdapter = new ParticpantAdapter(saleEmps, null);
            }
            gridView.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(saleEmps);
            if (employeeId.equals(ownerId) || employeeId.equals(creatorId) || isPaticiUser) {
                mAdapter.setTitleRes(titleRes);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This holder carries the selected and filter sets between this screen and the chooser; the
     * SearchDataSetAccessible methods below only delegate to it.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();

    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> filterDataSet) {
        searchDataSetHolder.setFilterDataSet(filterDataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {

        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> selectedDataSet) {
        searchDataSetHolder.setSelectedDataSet(selectedDataSet);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // Reloads without the loading view; the refresh header is the indicator.
        loadData(false);
    }

    @Override
    protected void onStop() {
        // Requests still running are cancelled when the screen stops, so their callbacks do not
        // touch a grid that is no longer visible.
        if (customerEmployeesRequestResult != null) {
            customerEmployeesRequestResult.cancle();
            customerEmployeesRequestResult = null;
        }
        if (shearCustomerEmployeesRequestResult != null) {
            shearCustomerEmployeesRequestResult.cancle();
            shearCustomerEmployeesRequestResult = null;
        }
        super.onStop();
    }
}
