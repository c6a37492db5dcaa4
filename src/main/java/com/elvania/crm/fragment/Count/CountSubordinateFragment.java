/*
 * Lets the user pick subordinate users for the statistics filter from a list grouped by
 * department. getModuleUser requests the users the current user manages in the customer module,
 * puts the current user from the local Employee table first, groups the result with
 * XCommonBottom.getDeptmentList and expands every group. Selections can also come from
 * SearchActivity, which is started with the full user list and answers through onActivityResult,
 * or from setSelData. Both feed selDataList into the adapter. Confirm sends the adapter's selected
 * users under "data_list" with code 1001, which CountFilterFragment.setSortData reads as a
 * ManageUser list.
 */
package com.elvania.crm.fragment.Count;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.adapter.CommonBottomAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.Count.ChangeFilterFragmentLister;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.empty.BasicEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Describe:客户下属
 */
public class CountSubordinateFragment extends CommonFragment implements View.OnClickListener {

     private PullToRefreshExpandableListView listView;

     private CommonBottomAdapter adapter;

     private ChangeFilterFragmentLister changeFilterFragmentLister;

     private TextView mCancelTv, mSureTv;

     private BasicEmptyView emptyView;

     /**
      * 下属用户的数据集合
      */
     private ArrayList<ManageUser> manageUsers = new ArrayList<ManageUser>();

     /**
      * 选中的下属
      */
     private ArrayList<ManageUser> selDataList;

     /**
      * Handle of the in-flight user request, cancelled when getModuleUser starts again.
      */
     private RequestResult<List<ManageUser>> mangeRequestResult;
     private View search;

     /**
      * initData uses listView and mCancelTv, so findView must have run before this point.
      */
     public void onActivityCreated(Bundle savedInstanceState) {
          super.onActivityCreated(savedInstanceState);
          initData();

     }

     private void initData() {
          adapter = new CommonBottomAdapter(getActivity(), null);
          // Multiple choice lets several subordinates be checked at once.
          adapter.setMultipleChoice(true);
          listView.getRefreshableView().setAdapter(adapter);
          mCancelTv.setText(getString(R.string.cancel));
          getModuleUser(Common.ModuleName.CUSTOMER.getValue());
     }

     @Override
     protected void findView(View rootView) {
          super.findView(rootView);
          listView =
               (PullToRefreshExpandableListView) rootView.findViewById(R.id.count_active_type_frag_listview);
          listView.getRefreshableView().setGroupIndicator(null);

          search = rootView.findViewById(R.id.count_active_search);
          search.setVisibility(View.VISIBLE);

          mCancelTv = (TextView) rootView.findViewById(R.id.count_filter_reset);
          // The cancel button stays hidden, so onClick is reached through confirm and search.
          mCancelTv.setVisibility(View.GONE);
          mSureTv = (TextView) rootView.findViewById(R.id.count_filter_sure);
          emptyView = (BasicEmptyView) rootView.findViewById(R.id.emptyview);
     }

     protected void setListener() {
          super.setListener();
          mSureTv.setOnClickListener(this);
          search.setOnClickListener(this);
          // Tapping the empty view after an error repeats the request for the customer module.
          emptyView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    getModuleUser(Common.ModuleName.CUSTOMER.getValue());
               }
          });
     }

     protected int getLayoutResID() {
          return R.layout.count_subordinate_type_fragment;
     }

     /**
      * moduleName goes both into the request and into getDeptmentList, so the grouping matches the
      * requested module.
      */
     protected void getModuleUser(final String moduleName) {
          final Long userId = DataUtils.getUserId();
          // Cancels a running request so a stale response cannot overwrite the list.
          if (mangeRequestResult != null) {
               mangeRequestResult.cancle();
               mangeRequestResult = null;
          }
          emptyView.showLoading();
          Map<String, String> params = new HashMap<String, String>();
          params.put("userId", String.valueOf(userId));
          params.put("module", moduleName);
          mangeRequestResult =
                    HttpRequestProxy.getInstance().request(new TypeToken<Result<List<ManageUser>>>() {
                    }.getType(), R.string.action_crmRight_getManageredUsers, params,
                         new SubRequestCallback<List<ManageUser>>() {

                              @Override
                              public void success(List<ManageUser> returnObject) {
                                   // A null body is treated as no subordinates, so the current
                                   // user is still listed.
                                   if (returnObject == null) {
                                        returnObject = new ArrayList<ManageUser>();
                                   }
                                   boolean dbFailed = false;
                                   try {
                                        // The current user comes from the local database and is
                                        // put at index 0, ahead of the subordinates. Only
                                        // SQLException is caught here; it shows the error view,
                                        // otherwise the finally block switches to content.
                                        EmployeeDaoImpl employeeDao =
                                             (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
                                        Employee employee = employeeDao.getEmployee(DataUtils.getUserId());
                                        ManageUser emp = new ManageUser();
                                        emp.setId(employee.getId());// 员工ID
                                        emp.setDepName(employee.getDeptName());// 所属部门名称
                                        emp.setDisplayName(employee.getDisplayName());// 员工显示名称
                                        emp.setDeptId(employee.getDeptId());
                                        returnObject.add(0, emp);

                                        // manageUsers is cleared before the copy, so retries do
                                        // not duplicate users. It is the full list sent to
                                        // SearchActivity.
                                        manageUsers.clear();
                                        manageUsers.addAll(returnObject);

                                        List<Department> deparments =
                                             XCommonBottom.getDeptmentList(returnObject, null, moduleName);
                                        if (deparments != null) {
                                             // The selection is given to the adapter before the
                                             // items, so restored choices show when the list is
                                             // first drawn.
                                             adapter.setSelectedManageUsers(selDataList);
                                             adapter.setItems(deparments);
                                             // Each department group is expanded, so all users are
                                             // visible without tapping a group.
                                             for (int i = 0; i < deparments.size(); i++) {
                                                  listView.getRefreshableView().expandGroup(i);
                                             }
                                        }
                                   } catch (SQLException e) {
                                        e.printStackTrace();
                                        dbFailed = true;
                                        emptyView.showError();
                                   } finally {
                                        // Skipped on a database failure, which shows the error
                                        // view so the user can retry.
                                        if (!dbFailed) {
                                             emptyView.showContent();
                                        }
                                   }
                              }

                              @Override
                              public void responseError(int code, String msg) {
                                   emptyView.showError();
                              }

                              @Override
                              public void serverFailure(RetrofitError error) {
                                   emptyView.showError();
                              }
                         }, true);
     }

     public void setChangeFilterFragmentLister(
          ChangeFilterFragmentLister changeFilterFragmentLister) {
          this.changeFilterFragmentLister = changeFilterFragmentLister;
     }

     @Override
     public void onClick(View v) {
          int id = v.getId();
          switch (id) {
               case R.id.count_filter_reset:
                    changeFilterFragmentLister.cancel();
                    break;
               case R.id.count_filter_sure:
                    // The selection is read from the adapter, which holds both list taps and
                    // choices returned from search.
                    List<ManageUser> selDatas = adapter.getSelectedManageUsers();
                    if (selDatas == null
                         || (selDatas != null && selDatas.size() == 0)) {
                         showToast(getString(R.string.count_tip_sel_user));
                         return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data_list", (ArrayList<ManageUser>) selDatas);
                    // Code 1001 is the user case in CountFilterFragment.setSortData.
                    changeFilterFragmentLister.sure(1001, bundle);
                    break;
               case R.id.count_active_search:
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    // SearchActivity gets the search kind 10008, the full user list, the current
                    // selection and the flag. Request code 7003 is matched in onActivityResult.
                    intent.putExtra("search_type", 10008);
                    intent.putExtra("search_old_data", manageUsers);
                    intent.putExtra("sel_data", selDataList);
                    intent.putExtra("flag", true);
                    startActivityForResult(intent, 7003);
                    break;
               default:
                    break;
          }
     }

     @SuppressWarnings("unchecked")
     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          // Only an OK result for request 7003 with data replaces the selection; any other result
          // keeps the current one.
          if (resultCode == Activity.RESULT_OK && 7003 == requestCode && data != null) {
               selDataList = (ArrayList<ManageUser>) data.getSerializableExtra("data");
               adapter.setSelectedManageUsers(selDataList);
               // Multiple choice is set again and the list redrawn, so the returned choices show
               // at once.
               adapter.setMultipleChoice(true);
               adapter.notifyDataSetChanged();
          }
     }

     /**
      * Stored only. The adapter gets it on the next successful getModuleUser.
      */
     public void setSelData(ArrayList<ManageUser> selDataList2) {
          selDataList = selDataList2;
     }
}
