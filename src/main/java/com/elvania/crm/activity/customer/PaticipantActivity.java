/*
 * Shows and edits the team of one record (customer, contact, opportunity, contract or marketing
 * activity) as three groups that stay expanded: the owner, the project members ("middle"
 * employees) and the other sales staff. loadData fetches the record's employees by id, sorts them
 * into owner, paticipants and sales, and sets the current user's role flags; showData then builds
 * the groups and decides which of them may be added to. Adding goes through ContactsActivity:
 * onAddClcik loads searchDataSetHolder with the group's current members and a filter list, and
 * onActivityResult reads the choice back from that same holder. Each add or remove sends the whole
 * new member list of one group through shareCustEmps, which on success returns both group sizes as
 * the activity result.
 */
package com.elvania.crm.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.adapter.customer.PaticipantAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.PaticipantItem;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * @Description: 销售人员
 * @className: PaticipantActivity.java
 */
public class PaticipantActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener<ExpandableListView>,
        PaticipantAdapter.PaticipantListener, SearchDataSetAccessible<Employee> {

    /**
     * Request codes for ContactsActivity that also say which group a change targets:
     * CHOOSE_PARTICIPANT is group 1 (project members) and CHOOSE_SALE_EMP is group 2 (sales).
     */
    private static final int CHOOSE_PARTICIPANT = 0;
    private static final int CHOOSE_SALE_EMP = 1;

    private PullToRefreshExpandableListView list;
    private PaticipantAdapter mAdapter;
    private Common.Module module;
    private String itemId;
    private List<PaticipantItem> items;
    /**
     * paticipants and sales are created in the load callback and handed to the adapter by
     * reference in showData, so clearing and refilling them changes what the adapter shows without
     * another setItems call.
     */
    private List<Employee> paticipants;
    private List<Employee> sales;
    /**
     * Employee flagged as owner in a load; a later load that flags no owner leaves the earlier
     * value in place.
     */
    private Employee owner;
    /**
     * isPaticipant and isOwner are only ever set to true, in the load callback, when the current
     * user matches a member or the owner.
     */
    private boolean isPaticipant;
    private boolean isOwner;
    private boolean isOwnerOrOwnerLeader;// 是否负责人或者负责人的领导
    private boolean isMiddleOrMiddleLeader;// 是否项目组成员或者项目组成员的领导

    // 搜索员工的数据列表
    private SearchDataSetHolder<Employee> searchDataSetHolder;
    /**
     * Handles of the pending load and share requests; each is cancelled before a new request of
     * the same kind starts, so only the latest one reports back.
     */
    private RequestResult<List<Employee>> customerEmployeesRequestResult;
    private RequestResult<List<Employee>> shearCustomerEmployeesRequestResult;

    public PaticipantActivity() {
        super();
        // Default module; initData replaces it with the "module" extra whenever there is an
        // intent, and getSerializableExtra gives null when that extra is absent.
        module = Common.Module.CUSTOMER;
        searchDataSetHolder = new SearchDataSetHolder<Employee>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(null, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.sale_emps);
        // loadData calls list.showLoading, so list must already be set by findView before this
        // runs.
        initData();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_paticipant;
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            itemId = intent.getStringExtra("id");
            Serializable seri = intent.getSerializableExtra("module");
            module = (Common.Module) seri;
            // Falls back to the "isManager" extra when "isOwnerOrOwnerLeader" is absent, then to
            // false.
            isOwnerOrOwnerLeader = intent.getBooleanExtra("isOwnerOrOwnerLeader", intent.getBooleanExtra("isManager", false));
            isMiddleOrMiddleLeader = intent.getBooleanExtra("isMiddleOrMiddleLeader", false);
        }

        // The first load shows the loading view; pull-to-refresh calls loadData(false) instead.
        loadData(true);
    }

    @Override
    protected void findView() {
        super.findView();
        list = (PullToRefreshExpandableListView) findViewById(R.id.paticipant_list);
        mAdapter = new PaticipantAdapter(this);
        mAdapter.setListener(this);
        list.getRefreshableView().setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        list.setOnRefreshListener(this);
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list.setDefaultEmptyView();
        list.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData(true);
            }
        });

        // 分组不响应点击，始终保持展开
        list.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Returning true consumes the click so no group can collapse; showData expands
                // every group after each rebuild.
                return true;
            }
        });

    }

    /**
     * 页面回调事件处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other result code changes nothing.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CHOOSE_PARTICIPANT: {
                    dealtParticipant(data, CHOOSE_PARTICIPANT);
                    break;
                }
                case CHOOSE_SALE_EMP: {
                    dealtParticipant(data, CHOOSE_SALE_EMP);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * @Description: 处理选择的参与人
     */
    private void dealtParticipant(Intent data, int requestCode) {

        countParticipant(module, requestCode);

        // The result Intent only has to be non-null; the chosen employees come from
        // searchDataSetHolder, which onAddClcik filled and which is read and written through the
        // SearchDataSetAccessible methods below.
        if (data == null) {
            return;
        }
        List<Employee> selectedDataSet = searchDataSetHolder.getSelectedDataSet();
        if (selectedDataSet == null) {
            return;
        }
        // The contents are replaced rather than the list itself, so the adapter keeps pointing at
        // the same list.
        if (requestCode == CHOOSE_SALE_EMP) {
            sales.clear();
            sales.addAll(selectedDataSet);
        } else {
            paticipants.clear();
            paticipants.addAll(selectedDataSet);
        }
        // Sends the full new member list of this group as one string, not just the change;
        // isMiddle is true only for the project-member group.
        shareCustEmps(DataUtils.employeeListToString(selectedDataSet), requestCode == CHOOSE_PARTICIPANT);
    }

    @Override
    protected void onTvLeftClick() {
        onBackPressed();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> view) {
        loadData(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Rebuilds the groups in a fixed order: owner at 0, project members at 1, sales at 2;
     * onRemoveClick, onAddClcik and the share result all rely on these positions.
     */
    private void showData() {
        if (items == null) {
            items = new ArrayList<PaticipantItem>();
        } else {
            items.clear();
        }
        PaticipantItem itemOwner = new PaticipantItem();
        List<Employee> es = new ArrayList<Employee>();
        // If no owner was found, this group holds a single null entry.
        es.add(owner);
        if (this.module == Common.Module.CUSTOMER) {
            itemOwner.setName(getResources().getString(R.string.customer_owners));
        } else if (this.module == Common.Module.CONTACT) {
            itemOwner.setName(getResources().getString(R.string.contact_owners));
        } else if (this.module == Common.Module.opportunity) {
            itemOwner.setName(getResources().getString(R.string.oppo_owners));
        } else if (this.module == Common.Module.CONTRACT) {
            itemOwner.setName(getResources().getString(R.string.contract_owners));
        } else if (this.module == Common.Module.MARKET_ACT) {
            itemOwner.setName(getResources().getString(R.string.market_act_head));
        }
        itemOwner.setCanAdd(false);
        itemOwner.setItems(es);
        items.add(itemOwner);

        PaticipantItem itemParticipant = new PaticipantItem();
        itemParticipant.setName(getResources().getString(R.string.customer_sales_charge));
        // Project members can be added by the owner or the owner's leaders; sales can also be
        // added by project members and their leaders. For example, a user who is only a project
        // member sees an add entry under sales but not under project members.
        itemParticipant.setCanAdd(isOwnerOrOwnerLeader || isOwner);
        itemParticipant.setAddName(getResources().getString(R.string.customer_sales_charge_add));
        itemParticipant.setItems(paticipants);
        items.add(itemParticipant);

        PaticipantItem itemSales = new PaticipantItem();
        itemSales.setName(getResources().getString(R.string.customer_sales_person));
        itemSales.setCanAdd(isOwnerOrOwnerLeader || isMiddleOrMiddleLeader || isOwner || isPaticipant);
        itemSales.setAddName(getResources().getString(R.string.customer_sales_person_add));
        itemSales.setItems(sales);
        items.add(itemSales);

        if (mAdapter != null) {
            mAdapter.setItems(items);
        }
        // Expands each group after the adapter has the new items, matching the group click
        // listener that blocks collapsing.
        for (int i = 0, len = items.size(); i < len; i++) {
            list.getRefreshableView().expandGroup(i);
        }
    }

    private void loadData(boolean showProgress) {
        if (customerEmployeesRequestResult != null) {
            customerEmployeesRequestResult.cancle();
            customerEmployeesRequestResult = null;
        }
        if (showProgress) {
            list.showLoading(null);
        }

        Map<String, String> fileds = new HashMap<String, String>();
        fileds.put("id", itemId);

        // Contact's action is the default, so CONTACT and any module not matched below use it.
        int actionId = R.string.action_contact_loadSharedUsers;

        if (module == Common.Module.CUSTOMER) {
            actionId = R.string.action_customer_loadSharedUsers;
        } else if (module == Common.Module.opportunity) {
            actionId = R.string.action_oppo_loadSharedUsers;
        } else if (module == Common.Module.CONTRACT) {
            actionId = R.string.action_contract_loadSharedUsers;
        } else if (module == Common.Module.MARKET_ACT) {
            actionId = R.string.action_market_detail_team_member;
        }

        customerEmployeesRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<Employee>>>() {
                }.getType(), actionId, fileds, new SubRequestCallback<List<Employee>>() {

                    @Override
                    public void success(List<Employee> employee) {
                        try {
                            if (paticipants == null) {
                                paticipants = new ArrayList<Employee>();
                            } else {
                                paticipants.clear();
                            }
                            if (sales == null) {
                                sales = new ArrayList<Employee>();
                            } else {
                                sales.clear();
                            }

                            // A null or empty result shows a toast and skips showData, so the
                            // groups are not rebuilt.
                            if (employee != null && employee.size() > 0) {

                                for (Employee emp : employee) {
                                    // Entries without an id are skipped, so they can be neither
                                    // owner nor member.
                                    if (emp == null || emp.getId() == null) {
                                        continue;
                                    }
                                    // Both ids go through String.valueOf, so they match by their
                                    // text form whatever their types.
                                    boolean isCurrentUser = String.valueOf(employeeId).equals(String.valueOf(emp.getId()));
                                    // If several employees are flagged as owner, the last one in
                                    // the list wins.
                                    if (emp.isOwner()) {
                                        owner = emp;
                                        if (isCurrentUser) {
                                            isOwner = true;
                                        }
                                    }

                                    // A middle employee goes to project members even if also
                                    // flagged owner; a non-middle owner appears only in the owner
                                    // group; everyone else goes to sales.
                                    if (emp.isMiddle()) {
                                        paticipants.add(emp);
                                        if (isCurrentUser) {
                                            isPaticipant = true;
                                        }
                                    } else if (!emp.isOwner()) {// 销售人员不包含负责人
                                        sales.add(emp);
                                    }
                                }
                                showData();
                            } else {
                                Utils.showToast(R.string.common_no_data_tips);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismissDialog();
                            list.onRefreshComplete(true);
                            list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            list.showEmpty(null);
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String msg) {
                        dismissDialog();
                        list.onRefreshComplete();
                        list.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                        list.onRefreshComplete();
                        list.showError(null);
                    }

                }, true);
    }

    /**
     * @Description: 批量更新共享成员
     */
    private void shareCustEmps(String userIds, boolean isMiddle) {

        if (shearCustomerEmployeesRequestResult != null) {
            shearCustomerEmployeesRequestResult.cancle();
            shearCustomerEmployeesRequestResult = null;
        }

        showDialog();

        // actionId stays 0 for any module not listed.
        int actionId = 0;
        if (module == Common.Module.CUSTOMER) {
            actionId = R.string.action_updateCustShareAclsForBatch;
        } else if (module == Common.Module.opportunity) {
            actionId = R.string.action_oppo_share;
        } else if (module == Common.Module.CONTACT) {
            actionId = R.string.action_updateContactShareAclsForBatch;
        } else if (module == Common.Module.CONTRACT) {
            actionId = R.string.action_contract_share;
        } else if (module == Common.Module.MARKET_ACT) {
            actionId = R.string.action_market_detail_update_team_member;
        }

        Map<String, String> fileds = getLoadDataParams(userIds, isMiddle);
        shearCustomerEmployeesRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<Employee>>>() {
                }.getType(), actionId, fileds, new SubRequestCallback<List<Employee>>() {

                    @Override
                    public void success(List<Employee> employee) {
                        showToast(R.string.customer_add_cust_success);
                        dismissDialog();

                        // The group lists were already changed in place before the request, so a
                        // redraw is enough.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }

                        Intent data = new Intent();
                        List<PaticipantItem> items = mAdapter.getItems();
                        // Counts come from groups 1 and 2; if the adapter does not hold exactly
                        // three groups, RESULT_OK is set with no counts. setResult does not close
                        // the screen.
                        if (items != null && items.size() == 3) {
                            data.putExtra("chargeNum", items.get(1).getItems() == null ? 0 : items.get(1).getItems()
                                    .size());
                            data.putExtra("personNum", items.get(2).getItems() == null ? 0 : items.get(2).getItems()
                                    .size());
                        }
                        setResult(Activity.RESULT_OK, data);
                    }

                    @Override
                    public void responseError(int errorCode, String msg) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, true);
    }

    /**
     * @Description: 获取请求参数
     * @param userIds 批量操作的员工id
     * @param isMiddle 是否是项目成员
     * @return Map<String,String> 参数放Map
     */
    private Map<String, String> getLoadDataParams(String userIds, boolean isMiddle) {
        Map<String, String> fileds = new HashMap<String, String>();
        // The record id goes under a key that depends on the module, with "id" for contacts and
        // anything unlisted; a null itemId leaves it out altogether.
        if (itemId != null) {
            if (module == Common.Module.CUSTOMER) {
                fileds.put("custId", itemId);
            } else if (module == Common.Module.opportunity) {
                fileds.put("oppoId", itemId);
            } else if (module == Common.Module.CONTRACT) {
                fileds.put("contractId", itemId);
            } else if (module == Common.Module.MARKET_ACT) {
                fileds.put("activityId", itemId);
            } else {
                fileds.put("id", itemId);
            }
        }
        fileds.put("userIds", userIds);
        // "middle" is added only for the project-member group; sales updates carry no such field.
        if (isMiddle) {
            fileds.put("middle", "0");// 项目组成员，区别负责人
        }
        fileds.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        return fileds;
    }

    /**
     * @Description: 删除成员监听
     * @see com.elvania.crm.adapter.customer.PaticipantAdapter.PaticipantListener#onRemoveClick(int,
     *      int)
     */
    @Override
    public void onRemoveClick(int groupPosition, int childPosition) {
        // Group 1 maps to project members and any other group to sales, matching the order
        // showData uses.
        int requestCode = groupPosition == 1 ? CHOOSE_PARTICIPANT : CHOOSE_SALE_EMP;
        countDeleteParticipant(module, requestCode);

        PaticipantItem item = mAdapter.getGroup(groupPosition);
        // This is the adapter's own list, the same object as paticipants or sales, so removing
        // from it also updates that field.
        List<Employee> empList = item.getItems();

        // An invalid childPosition is only logged; the unchanged list is still sent to the server.
        try {
            empList.remove(childPosition);
        } catch (Exception e) {
            logger.error("Exception:" + Utils.getStackTrace(e));
        }

        shareCustEmps(DataUtils.employeeListToString(empList), groupPosition == 1);
    }

    /**
     * These accessors hand out the holder's filter and selected lists so the picker screen and
     * this screen share one selection state.
     */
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
    public void onAddClcik(int groupPosition) {
        Intent intent = new Intent(PaticipantActivity.this, ContactsActivity.class);
        intent.putExtra("module", this.module.getValue());

        // 设置已选择的数据集
        searchDataSetHolder.clear();
        // Passes the group's live member list as the starting selection.
        searchDataSetHolder.setSelectedDataSet(this.mAdapter.getGroup(groupPosition).getItems());

        // 设置过滤的数据集
        List<Employee> filterDataSet = new ArrayList<Employee>();
        // 过滤负责人
        filterDataSet.add(owner);

        // 需过滤不显示的员工，设置处理数据的处理
        // 过滤掉另外的 1个选择的数据
        PaticipantAdapter adpter = this.mAdapter;
        List<Employee> filterEmployeeList = adpter.getGroup(groupPosition == 1 ? 2 : 1).getItems();
        if (filterEmployeeList != null) {
            filterDataSet.addAll(filterEmployeeList);
        }
        searchDataSetHolder.setFilterDataSet(filterDataSet);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int requestCode = groupPosition == 1 ? CHOOSE_PARTICIPANT : CHOOSE_SALE_EMP;
        // The request code records which group the result belongs to when onActivityResult
        // receives it.
        startActivityForResult(intent, requestCode);
    }

    /**
     * @Description: 成员统计
     */
    private void countParticipant(Common.Module module, int type) {
        if (Common.Module.CUSTOMER.equals(module) || Common.Module.CUSTOMER_HIGHSEA.equals(module)) {
            return;
        }
        Common.Module.opportunity.equals(module);
    }

    /**
     * @Description: 删除成员统计
     */
    private void countDeleteParticipant(Common.Module module, int type) {
        if (Common.Module.CUSTOMER.equals(module) || Common.Module.CUSTOMER_HIGHSEA.equals(module)) {
            return;
        }
        Common.Module.opportunity.equals(module);
    }
}
