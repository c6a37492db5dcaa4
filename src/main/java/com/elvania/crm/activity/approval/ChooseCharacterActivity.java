/*
 * Lets the user pick an approver, either as a role from the server's role list or as an employee
 * found by keyword in the local database, and returns the pick to the caller. A delayed refresh in
 * onCreate starts the first load: onRefresh calls listRole, and its success handler stores
 * roleList and renders it through showRole. The search button switches the list to employee
 * results through showUser, and emptying the search box switches back to the stored roles. Both
 * views fill the shared ruList with RoleAndUser rows. Tapping a row ends the activity with that
 * row as the "role" extra and RESULT_OK.
 */
package com.elvania.crm.activity.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.approval.ChooseCharacterAdapter;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.Role;
import com.elvania.crm.data.model.approval.RoleAndUser;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 选择角色
 */
public class ChooseCharacterActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private Logger logger = LoggerFactory.getLogger(ChooseCharacterActivity.class);

    private PullToRefreshListView listView;

    private ChooseCharacterAdapter mAdapter;

    private XClearEditText et;
    
    private Button btSearch;

    /**
     * Single list reused by showRole and showUser; it is cleared and refilled rather than
     * replaced, so the adapter is handed the same instance each time.
     */
    private List<RoleAndUser> ruList;
    
    /**
     * Stays null if the DAO lookup throws, and then searching does nothing.
     */
    private EmployeeDaoImpl eDao;
    
    private View searchView;
    
    /**
     * Handle of the pending role request, kept so that a new request or onDestroy can cancel it.
     */
    private RequestResult<List<Role>> rolesRequestResult;
    
    /**
     * Last role list received from the server; null until the first successful load, and reused to
     * restore the role view after the search box is cleared.
     */
    private List<Role> roleList;

    @Override
    protected int getLayoutResID() {
        return R.layout.approval_choose_character;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.approval_choose_character);
        
        // initData uses listView, so findView must already have run by this point.
        initData();

        // Starting a refresh after 300 ms is what triggers the first role load, because listRole
        // is reached only through onRefresh.
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.setRefreshing(true);
            }
        }, 300);
    }

    private void initData() {
        try {
            // A failed DAO lookup is only printed, leaving eDao null.
            eDao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        mAdapter = new ChooseCharacterAdapter(this);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.approval_choose_character_list);
        listView.setDefaultEmptyView();
        et = (XClearEditText) findViewById(R.id.xSearch);
        btSearch = (Button) findViewById(R.id.btn_cancel);
        searchView = findViewById(R.id.approval_choose_character_search);
        btSearch.setText("搜索");
        
        // Pull-to-refresh works only from the top; showing search results later switches it to
        // DISABLED.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        
        btSearch.setOnClickListener(this);
        et.addTextChangedListener(new TextWatcher() {

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        	    // Clearing the search box restores the role list; typing alone never searches,
        	    // only the button does.
        	    if(TextUtils.isEmpty(s)) {
        	        showRole();
        	    }
        	}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        		
        	}

        	@Override
        	public void afterTextChanged(Editable s) {
        		
        	}
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView position counts header rows, so it is shifted back to an adapter index:
        // with one header, position 1 becomes index 0. Taps on headers or past the data are
        // ignored.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        if (index < 0 || index > mAdapter.getCount() - 1)
            return;

            RoleAndUser item = (RoleAndUser) mAdapter.getItem(index);
            Intent i = new Intent();
            // The whole RoleAndUser row is returned, and its isRole flag tells a role from a user.
            i.putExtra("role", item);
            setResult(Activity.RESULT_OK, i);
            finish();
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_cancel){
			// Blank or whitespace-only keywords are ignored, and so is any search when the DAO
			// could not be obtained.
			String key = et.getText().toString().trim();
			if(TextUtils.isEmpty(key)){
				return;
			}
			if(eDao == null){
				return;
			}
			List<Employee> eList = eDao.getEmployeeByKeyword(key);
			// A null result keeps the current rows; an empty list clears them.
			if(eList != null){
				showUser(eList);
			}
			
		}
		
		
	}


    private void listRole() {
        // Any earlier request is cancelled first, so only the latest response can update the list.
        if (rolesRequestResult != null) {
            rolesRequestResult.cancle();
            rolesRequestResult = null;
        }
        rolesRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<Role>>>() {}.getType(),
                R.string.action_approval_list_role, null, new SubRequestCallback<List<Role>>() {

                    @Override
                    public void success(List<Role> result) {
                        listView.onRefreshComplete(true);
                        if (result != null) {
                            // Rendering errors are logged here rather than thrown out of the
                            // network callback.
                            try {
                                roleList = result;
                                showRole();
                            } catch (Exception e) {
                                logger.error("Exception: " + Utils.getStackTrace(e));
                            }
                        }
                        // The search bar is shown after every success, even when the result is
                        // null and the list stays unchanged.
                        searchView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void responseError(int code, String message) {
                        // On errors only the refresh indicator is stopped; the rows and roleList
                        // stay as they were.
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        listView.onRefreshComplete();
                    }

                }, true);
    }

    private void showRole() {
    	// Restores pull-to-refresh, which showUser disables. If no roles have been loaded yet,
    	// nothing is rendered and the current rows remain.
    	listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    	if(roleList == null) return;
    	if(ruList == null){
    		ruList = new ArrayList<RoleAndUser>();
    	}else{
    		ruList.clear();
    	}
    	for(int i = 0;i<roleList.size();i++){
    		RoleAndUser ru = new RoleAndUser();
    		Role r = roleList.get(i);
    		// Rows built from roles carry the role id together with the user id, real name and
    		// photo reported for that role.
    		ru.isRole = true;
    		ru.userId = r.getUserId();
    		ru.roleId = r.getId();
    		ru.name = r.getName();
    		ru.userName = r.getRealName();
    		ru.photoUrl = r.getPhotoUrl();
    		ruList.add(ru);
    	}
    	mAdapter.setData(ruList);
    }

	private void showUser(List<Employee> eList) {
		// Search results cannot be pulled to refresh, since a refresh runs listRole and would
		// replace them with roles.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		if(ruList == null){
			ruList = new ArrayList<RoleAndUser>();
		}else{
			ruList.clear();
		}
		for(int i =0;i<eList.size();i++){
			RoleAndUser ru = new RoleAndUser();
			Employee e = eList.get(i);
			// Employee rows are marked as non-roles with roleId 0 and no photo; name and userName
			// both take the display name.
			ru.isRole = false;
			ru.userId = e.getId();
			ru.roleId = 0L;
			ru.name = e.getDisplayName();
			ru.userName = e.getDisplayName();
			ru.photoUrl = null;
			ruList.add(ru);
		}
		mAdapter.setData(ruList);
	}

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        listRole();
    }

    @Override
    protected void onDestroy() {
        // The pending role request is cancelled before the activity is torn down.
        if (rolesRequestResult != null) {
            rolesRequestResult.cancle();
            rolesRequestResult = null;
        }
        super.onDestroy();
    }
}
