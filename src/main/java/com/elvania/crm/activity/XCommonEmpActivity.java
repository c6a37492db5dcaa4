/*
 * Lets the user pick one or several employees from a department tree and hands the choice back to
 * the activity that opened it. Initial data comes from the caller's bundle when it carries a
 * department list; otherwise it is fetched from the server and grouped by getDeptmentList. The
 * selection list owned by CommonEmpAdapter is the shared state: the tree, the search overlay and
 * the avatar strip all read and change that same list. After every change, addEmpToGridView
 * refreshes the confirm button, the select-all label and the avatars. On confirm, setTaskResult
 * writes the selection, the tree and all employees back through SelEmpSetAccessible before
 * finishing with RESULT_OK.
 */
package com.elvania.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.elvania.crm.adapter.CommonEmpAdapter;
import com.elvania.crm.adapter.ContactsRecyclerAdapter;
import com.elvania.crm.adapter.SearchAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.SubordinateInfo;
import com.elvania.crm.listener.SelEmpSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/*
 * 选择员工（单选或多选）。
 * 下方listView用来展示按部门分级的员工视图，上方recyclerView用来展示已选择的员工头像。
 * 点击上方头像可移除已选择的员工。
 */
public class XCommonEmpActivity extends CommonActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        CommonEmpAdapter.UpdateSelEmpsListener {
    private String module;// 当前选择的模块
    private PullToRefreshExpandableListView listView; // 呈现员工分级视图的listView
    private Button btnCacel, btnConfirm;
    private XClearEditText xSearch; // 模块搜索部分
    private ListView maskLayerView;
    /** 员工数据 **/
    private List<Department> departmentsList; // 当前传过来的组织架构数据
    private SubordinateInfo subordinateInfo;
    /**
     * Preselected employees taken from the caller's "sel_data" entry. They are handed to the
     * adapter only when it is first built, and stay null if the caller sent none.
     */
    private ArrayList<Employee> selectedEmps; // 已选中的员工数据
    /**
     * Flat list of every selectable employee. The search filter and the select-all toggle use it,
     * and addEmpToGridView compares its size with the selection to tell whether everything is
     * checked.
     */
    private ArrayList<Employee> allEmps = new ArrayList<Employee>(); // 所有列表中的员工数据
    private ArrayList<Employee> filterEmps; // 筛选后的员工数据
    /** 已选员工头像数据 **/
    private RecyclerView gvContacts; // 已选员工头像
    private ContactsRecyclerAdapter recyclerAdapter;
    /**
     * Activity found through MainApplication by class name and hash code. If it implements
     * SelEmpSetAccessible, it supplies the input bundle and receives the result bundle.
     */
    private Activity callingActivity;
    private boolean radio; // 是否单选
    private CommonEmpAdapter adapter;
    private SearchAdapter searchAdapter;
    /**
     * Pending server request, kept so that a new loadData call can cancel it before sending
     * another.
     */
    private RequestResult<SubordinateInfo> requestResult;
    private boolean clickable = true;// 是否可以点击已选员工头像取消选择
    /**
     * Tracks which label the top-right select-all button shows. It is flipped on click and forced
     * back by addEmpToGridView and by removing an avatar.
     */
    private boolean isAllChecked = false; // 全选两个状态：全选和不全选

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_common_emp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        // A missing extra means multi-select, so the select-all button is only offered in that
        // mode.
        radio = getIntent().getBooleanExtra("radio", false); // 默认多选
        getTopbarTitle().setText(getResources().getString(R.string.sel_user));
        if (!radio) {
            setTvRightNextText(R.string.mail_center_bottom_check);
        }
    	// By this point listView must already be bound, because the loading path calls showLoading
    	// on it.
    	initDate();

    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        if (adapter == null) {
            return;
        }
        // The flag is flipped first, so a click while everything is selected clears the whole
        // selection. With an empty allEmps, both the checked and unchecked states pass an empty
        // list.
        isAllChecked = !isAllChecked;
        if (isAllChecked && allEmps != null && allEmps.size() > 0) {
            adapter.setSelectedEmployee(allEmps);
        } else {
            adapter.setSelectedEmployee(new ArrayList<Employee>());
        }
        adapter.notifyDataSetChanged();
        addEmpToGridView();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshExpandableListView)findViewById(R.id.lv_pop);
        // A cache hint of 0 is transparent, which avoids the solid background some ListViews draw
        // while scrolling.
        listView.getRefreshableView().setCacheColorHint(0);
        // Image loading pauses during fling only (the false and true arguments), which keeps
        // scrolling smooth in long lists of avatars.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        listView.setDefaultEmptyView();
        // Pull-to-refresh is turned off, so the widget serves only as an expandable list with
        // loading, empty and error states.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
            }
        });
        maskLayerView = (ListView)findViewById(R.id.emp_mask_layer_view);
        xSearch = (XClearEditText)findViewById(R.id.xSearch);
        // The field starts out unfocusable in touch mode, so the first tap reaches onClick and
        // opens the search overlay instead of just placing the caret.
        xSearch.setFocusableInTouchMode(false);
        xSearch.setHint(getString(R.string.oppo_search_ed_hint));
        btnCacel = (Button)findViewById(R.id.btn_cancel);
        btnCacel.setVisibility(View.GONE);
        btnConfirm = (Button)findViewById(R.id.btn_confirm);
        gvContacts = (RecyclerView)findViewById(R.id.gv_contacts);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gvContacts.setLayoutManager(manager);
    }

    @Override
    protected void setListener() {
        super.setListener();
        xSearch.setOnClickListener(this);
        btnCacel.setOnClickListener(this);
        xSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchKeys = null;
                // Empty text is passed on as null, which changeList treats as leaving search.
                if (StringUtils.hasLength(s)) {
                    searchKeys = s.toString();
                }
                changeList(searchKeys);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        maskLayerView.setOnItemClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps in the search overlay toggle the tapped employee in the adapter's selection list
        // and then close the overlay.
        Employee employee = searchAdapter.getItemT(position);
        if (employee == null || employee.getId() == null || adapter == null) {
            return;
        }

        ArrayList<Employee> items = adapter.getSelectedEmployee();
        if (items.contains(employee)) {
            items.remove(employee);
        } else {
            // 如果是单选，移除上次选中的数据
            if (radio) {
                // In single-select mode the earlier choice is dropped before adding, so the
                // selection never holds more than one employee.
                adapter.getSelectedEmployee().clear();
            }
            items.add(employee);
        }
        // 通知员工列表作更新
        adapter.notifyDataSetChanged();
        // 更新已选择头像列表
        addEmpToGridView();
        hideSearchView();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                hideSearchView();
                break;
            case R.id.xSearch:
                showSearchView();
                break;
            case R.id.btn_confirm:
                setTaskResult();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initDate() {
        module = getIntent().getStringExtra("module");
        Bundle bundleExtra = null;
        Activity activity = null;
        int hash_code = getIntent().getIntExtra("hash_code", 0);
        if (getCallingActivity() != null) {
            // The caller is first looked up through the platform's calling-activity class name.
            // That name exists only when this screen was started for a result, hence the fallback
            // to the "callingActivity" extra below.
            activity = MainApplication.getInstance().getActivity(getCallingActivity().getClassName(), hash_code);
        }

        if (activity == null) {
            String classname = getIntent().getStringExtra("callingActivity");
            if (StringUtils.hasLength(classname)) {
                activity = MainApplication.getInstance().getActivity(classname, hash_code);
            }
        }
        this.callingActivity = activity;
        if (this.callingActivity != null && this.callingActivity instanceof SelEmpSetAccessible) {
            bundleExtra = ((SelEmpSetAccessible)activity).getEmpBundle();
            if (bundleExtra != null) {
                // 接收上层传入的组织架构
                if (bundleExtra.getSerializable("data") != null) {
                    // "data" holds the department tree, "sel_data" the current selection and
                    // "all_data" the flat employee list. setTaskResult writes back the same three
                    // keys.
                    departmentsList = (List<Department>)bundleExtra.getSerializable("data");
                }
                // 当前已选的数据
                if (bundleExtra.getSerializable("sel_data") != null) {
                    selectedEmps = (ArrayList<Employee>)bundleExtra.getSerializable("sel_data");
                }
                // 所有数据
                if (bundleExtra.getSerializable("all_data") != null) {
                    allEmps = (ArrayList<Employee>)bundleExtra.getSerializable("all_data");
                }
            }
        }

        // Without a usable tree the data comes from the server, and the avatars are only drawn
        // after a later selection change. A caller-supplied tree is shown at once along with its
        // preselected avatars.
        if (departmentsList == null || departmentsList.size() <= 0) {
            loadData();
        } else {
            setData(departmentsList);
            addEmpToGridView();
        }
    }

    private void loadData() {
        listView.showLoading(null);
        // Cancelling the earlier request means a late response cannot overwrite the result of this
        // newer one.
        if (this.requestResult != null) {
            this.requestResult.cancle();
            this.requestResult = null;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        int action = R.string.action_crmRight_getUnderUserInfoByMRgiht;
        // The sign-in module uses the department endpoint and sends no module parameter. Every
        // other module sends its name to the rights-based endpoint.
        if (Common.ModuleName.SIGNIN.getValue().equals(module)) {
            action = R.string.action_department_getUnderDepartInfo;
        } else {
            params.put("module", module);
        }
        this.requestResult =
                HttpRequestProxy.getInstance().request(SubordinateInfo.class, action, params,
                        new SubRequestCallback<SubordinateInfo>() {

                            @Override
                            public void success(SubordinateInfo subInfo) {
                                if (null != subInfo && subInfo.getUsers() != null && subInfo.getUsers().size() > 0) {
                                    // allEmps is cleared and refilled in place rather than
                                    // replaced, so other holders of this list see the new users.
                                    allEmps.clear();
                                    allEmps.addAll(subInfo.getUsers());
                                    departmentsList = getDeptmentList(subInfo.getUsers(), subInfo.getDepartments());
                                    // If users exist but none falls into a returned department,
                                    // the empty message is still shown.
                                    if (departmentsList == null || departmentsList.size() <= 0) {
                                        listView.showEmpty(getString(R.string.common_no_module_user));
                                    } else {
                                        listView.showEmpty(null);
                                        setData(departmentsList);
                                    }
                                } else {
                                    listView.showEmpty(getString(R.string.common_no_module_user));
                                }
                            }

                            @Override
                            public void responseError(int errorCode, String errorMsg) {
                                listView.showError(null);
                            }

                            @Override
                            public void serverFailure(RetrofitError error) {
                                listView.showError(null);
                            }
                        }, true);
    }

    private void setData(List<Department> datas) {
        if (adapter == null) {
            // The selection list and the choice mode are set only when the adapter is created.
            // Later calls just swap in a new department list and keep the current selection.
            adapter = new CommonEmpAdapter(this, datas);
            adapter.setUpdateSelEmpsListener(this);
            adapter.setSelectedEmployee(selectedEmps);
            adapter.setMultipleChoice(!radio);
            listView.getRefreshableView().setAdapter(adapter);
        } else {
            adapter.setItems(datas);
        }

    }

    /**
     * 将筛选出来的员工先按部门分级
     * 
     * @param empList 员工列表
     * @param deptList 部门列表
     * @return 带有所属员工的部门列表
     */
    public static List<Department> getDeptmentList(List<Employee> empList, List<Department> deptList) {
        List<Department> result = new ArrayList<Department>();
        Map<Object, Department> deptMap = new LinkedHashMap<Object, Department>();
        for (Department department : deptList) {
            deptMap.put(department.getId(), department);
        }
        // 查询用户所属部门，按部门分级
        for (Employee employee : empList) {
            if (deptMap.containsKey(employee.getDepartmentId())) {
                Department category = deptMap.get(employee.getDepartmentId());
                List<Employee> elist = category.getUserList();
                if (elist == null) {
                    elist = new ArrayList<Employee>();
                }
                elist.add(employee);
                category.setUserList(elist);
            }
        }

        for (Object key : deptMap.keySet()) {
            Department department = deptMap.get(key);
            result.add(department);
        }
        return result;

    }

    /*
     * 处理完成结果。
     */
    private void setTaskResult() {
        ArrayList<Employee> employees = null;
        if (adapter != null) {
            employees = adapter.getSelectedEmployee();
        }

        // Confirming with nothing selected shows a toast and keeps the screen open.
        if (employees == null || employees.size() == 0) {
            Utils.showToast("请先选择人员");
            return;
        }

        Intent intent = getIntent();
        // The result bundle is handed straight to the caller object, and the result intent is
        // simply this screen's own starting intent.
        if (callingActivity != null && callingActivity instanceof SelEmpSetAccessible) {
            Bundle outBundle = new Bundle();

            if (employees != null) {
                outBundle.putSerializable("sel_data", employees);
            }
            if (departmentsList != null && departmentsList.size() > 0) {
                // The cast requires the tree to be an ArrayList, because Bundle.putSerializable
                // needs a Serializable value.
                outBundle.putSerializable("data", (ArrayList<Department>)departmentsList);
            }
            if (allEmps != null) {
                outBundle.putSerializable("all_data", allEmps);
            }
            ((SelEmpSetAccessible)callingActivity).setEmpBundle(outBundle);

        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 更新已选员工的头像列表
     */
    @Override
    public void updateSelEmps() {
        addEmpToGridView();
    }

    /**
     * Needs the adapter to exist, because it reads the selection list from it. It syncs the
     * confirm button, the select-all label and the avatar strip with the current selection.
     */
    private void addEmpToGridView() {
        ArrayList<Employee> items = adapter.getSelectedEmployee();
        int size = items.size();
        if (size == 0) {
            btnConfirm.setSelected(false);
            btnConfirm.setText(R.string.confirm);
            isAllChecked = false;
            if (!radio) {
                setTvRightNextText(R.string.mail_center_bottom_check);
            }
        } else {
            btnConfirm.setSelected(true);
            setConfirmText(size);
            // The selection counts as full when its size equals allEmps. For example, 5 selected
            // out of 5 sets the flag and shows the uncheck label, while 3 out of 5 shows the check
            // label and "(3)" on confirm.
            if (items.size() == allEmps.size() && !radio) {
                isAllChecked = true;
                setTvRightNextText(R.string.mail_center_bottom_uncheck);
            } else if (!radio) {
                setTvRightNextText(R.string.mail_center_bottom_check);
            }
        }

        initRecyclerAdapter(items);
        // Scrolls toward the end of the strip, so the most recently added avatar comes into view.
        gvContacts.smoothScrollToPosition(recyclerAdapter.getItemCount());
    }

    private void initRecyclerAdapter(ArrayList<Employee> items) {
        if (recyclerAdapter == null) {
            recyclerAdapter = new ContactsRecyclerAdapter(this, items);
            gvContacts.setAdapter(recyclerAdapter);
        } else {
            recyclerAdapter.setItems(items);
        }
        if (clickable) {
            // The listener is set again on every refresh and captures no per-call state, so
            // replacing it has no further effect.
            recyclerAdapter.setOnItemClickListener(new ContactsRecyclerAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, Employee data) {
                    if (data == null || recyclerAdapter == null || adapter == null) {
                        return;
                    }
                    // The employee is removed from both the avatar list and the adapter's
                    // selection. Removing one employee can never leave everything selected, so the
                    // select-all flag is reset.
                    recyclerAdapter.getItems().remove(data);
                    recyclerAdapter.notifyDataSetChanged();
                    adapter.getSelectedEmployee().remove(data);
                    adapter.notifyDataSetChanged();
                    isAllChecked = false;
                    addEmpToGridView();
                }
            });
        }
    }

    /**
     * Produces the confirm label followed by the count in parentheses, for example the confirm
     * text then "(3)" for three employees.
     */
    private void setConfirmText(int number) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getString(R.string.confirm)).append("(").append(number).append(")");
        btnConfirm.setText(buffer.toString());
    }

    private void changeList(String key) {
        if (adapter == null) {
            return;
        }
        List<Employee> searchEmps = new ArrayList<Employee>();
        List<Employee> filterEmps = new ArrayList<Employee>();
        filterEmps.clear();
        searchEmps.clear();
        // Matching is a case-insensitive substring test on the display name across all employees.
        // Employees without a name never match.
        if (StringUtils.hasLength(key)) {
            for (Employee employee : allEmps) {
                String name = employee.getDisplayName();
                if (StringUtils.hasLength(name) && name.toLowerCase().contains(key.toLowerCase())) {
                    filterEmps.add(employee);
                }
            }
            searchEmps.addAll(filterEmps);
            showSearchData(searchEmps);
        } else {
            // An empty key while the overlay is open, as when hideSearchView clears the text,
            // empties the search list. Otherwise the full department tree is shown again.
            if (maskLayerView.getVisibility() == View.VISIBLE) {
                showSearchData(new ArrayList<Employee>());
            } else {
                searchEmps.addAll(allEmps);
                setData(departmentsList);
            }
        }
    }

    private void showSearchData(List<Employee> searchEmps) {
        if (searchAdapter == null) {
            searchAdapter = new SearchAdapter(this, searchEmps, Common.Module.CUSTEMP.getValue(), false);
            // The search adapter gets the live selection list, so its rows can mark employees who
            // are already chosen.
            searchAdapter.setSelectedEmps(adapter.getSelectedEmployee());
            maskLayerView.setAdapter(searchAdapter);
        } else {
            searchAdapter.setItems(searchEmps);
            searchAdapter.setSelectedEmps(adapter.getSelectedEmployee());
            searchAdapter.notifyDataSetChanged();
        }
    }

    public void hideSearchView() {
        btnCacel.setVisibility(View.GONE);
        // Clearing the text fires onTextChanged while the overlay is still visible, which empties
        // the search list before the overlay is hidden.
        xSearch.setText("");
        if (searchAdapter != null) {
            searchAdapter.clear();
        }
        maskLayerView.setVisibility(View.GONE);
        xSearch.setFocusableInTouchMode(false);
        xSearch.setFocusable(false);
        ViewHelper.hideKeyboard(xSearch);
    }

    private void showSearchView() {
        btnCacel.setVisibility(View.VISIBLE);
        maskLayerView.setVisibility(View.VISIBLE);
        // Focus can only be requested after the field is made focusable in touch mode, and the
        // keyboard needs the field to hold focus.
        xSearch.setFocusableInTouchMode(true);
        xSearch.requestFocus();
        ViewHelper.showKeyboard(xSearch);
    }
}
