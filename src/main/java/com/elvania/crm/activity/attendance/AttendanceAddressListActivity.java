/*
 * Lists the attendance sign-in addresses fetched from the server and lets the user add one through
 * a location screen. onCreate installs an empty adapter and starts loadData. The request callback
 * shows the empty or error state, copies the result into the static addrInfoList of
 * AttendanceCheckingInActivity so that screen sees the same addresses, and hands the list to
 * setData. A successful return from the add screen clears the list and loads again, and tapping
 * the error view retries.
 */
package com.elvania.crm.activity.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.customer.CustomerLocationActivity;
import com.elvania.crm.adapter.attendance.AttendanceAddressAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.attendance.AttendanceAddressInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.guide.AttendanceListGuideView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class AttendanceAddressListActivity extends CommonActivity {

    /**
     * Handle of the current list request; loadData cancels any previous handle before starting a
     * new request and stores the new one here.
     */
    RequestResult<List<AttendanceAddressInfo>> request;

    PullToRefreshListView listView;

    private AttendanceAddressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTopbarTitle().setText(R.string.attendance_addr);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNext(0, R.mipmap.common_add);

        // An adapter with null items is attached first so the list has an adapter before the
        // response arrives; later calls only replace its items.
        setData(null);
        loadData();
        // set guide view
        AttendanceListGuideView guideView = new AttendanceListGuideView(this);
        guideView.showView(this, 1);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        Intent intent = new Intent(this, CustomerLocationActivity.class);
        // onActivityResult does not check the 40010 request code, so any RESULT_OK result triggers
        // a reload.
        intent.putExtra("type", 101);
        intent.putExtra("isReportLocation", true);
        startActivityForResult(intent, 40010);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.attendance_address_activity;
    }

    @Override
    protected void findView() {
        super.findView();

        listView = (PullToRefreshListView) findViewById(R.id.attendance_address_list);
        listView.setDefaultEmptyView();
        // Pull-to-refresh is turned off, so reloading happens only on start, after a successful
        // add and from the error view.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void setListener() {
        super.setListener();

        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData();
            }
        });

    }

    private void loadData() {

        listView.showLoading(null);
        // The list request carries no parameters.
        Map params = new HashMap();
        if (request != null) {
            request.cancle();
            request = null;
        }

        Type type = new TypeToken<Result<List<AttendanceAddressInfo>>>() {
        }.getType();
        request = HttpRequestProxy.getInstance().request(type, R.string.action_attendance_signinSetting_list, params,
                new SubRequestCallback<List<AttendanceAddressInfo>>() {

                    @Override
                    public void success(List<AttendanceAddressInfo> t) {
                        listView.showEmpty(null);
                        // setting global data
                        if (AttendanceCheckingInActivity.addrInfoList == null) {
                            AttendanceCheckingInActivity.addrInfoList = new ArrayList<AttendanceAddressInfo>();
                        }
                        AttendanceCheckingInActivity.addrInfoList.clear();
                        if (t != null) {
                            AttendanceCheckingInActivity.addrInfoList.addAll(t);
                        }

                        setData(t);
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        listView.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        listView.showError(null);
                    }

                }, true);
    }

    /**
     * Creates the adapter on the first call and reuses it afterwards; passing null, as onCreate
     * and onActivityResult do, empties the shown list before a reload.
     */
    private void setData(List<AttendanceAddressInfo> data) {

        if (adapter == null) {
            adapter = new AttendanceAddressAdapter(this, data);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            setData(null);
            loadData();
        }
    }
}
