/*
 * Lets the user pick a member to transfer a trail to. onCreate reads the trail id and optional
 * conflict data. If the type is REPEAT_TYPE and conflict users are present, those users fill the
 * list; otherwise the candidate members are fetched from the server. Tapping a row stores that
 * member as the selection in the adapter. The save button sends the trail id and the selected user
 * id. On success the screen returns RESULT_OK, sends a local removal broadcast carrying the trail
 * id, and closes.
 */
package com.elvania.crm.activity.Trail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.trail.TrailMemberAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.data.model.trail.TrailMemberInfo;
import com.elvania.crm.data.model.trail.TrailTransferInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TrailTranfersMemberActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Value of the incoming "type" extra that marks a transfer caused by repeated (conflicting)
     * records.
     */
    public static final int REPEAT_TYPE = 300;
    private TrailMemberAdapter adapter;
    ListView listView;
    private List<Object> objectList;
    /**
     * Request handles are kept so that a repeated call cancels the previous one before starting.
     */
    private RequestResult<List<TrailMemberInfo>> loadMemberRequestResult;
    private RequestResult<Object> trailTransRequestResult;
    private String trailId;
    /**
     * Filled only by getTransferId, which appends to it on every call.
     */
    private ArrayList<TrailInfo> transferTrailList = new ArrayList<>();
    private TextView mSaveTv;

    @Override
    protected void setListener() {
        super.setListener();
        // onClick does not check which view was tapped, so any view given this listener starts a
        // transfer.
        findViewById(R.id.trail_tranfers_member_save).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection lives in the adapter, and notify redraws the rows to reflect it.
                adapter.setSelcecMember((TrailMemberInfo) adapter.getItem(i));
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (ListView) findViewById(R.id.trail_tranfers_member_listview);
        // The adapter starts with no data. onCreate fills it afterwards, so findView must have run
        // before onCreate uses it.
        adapter = new TrailMemberAdapter(this, null);
        listView.setAdapter(adapter);
        mSaveTv = (TextView) findViewById(R.id.trail_tranfers_member_save);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.trail_translate);
        Intent intent = getIntent();
        trailId = intent.getStringExtra("trail_id");
        int type = intent.getIntExtra("type", -1);
        Serializable temp = intent.getSerializableExtra("trailTrailInfo");
        // The serializable extra is cast to TrailTransferInfo only in the repeat case. A missing
        // or empty conflict list falls back to the server list.
        if (type == REPEAT_TYPE && temp != null) {// 重复的
            TrailTransferInfo model = (TrailTransferInfo) temp;
            if (model.getConflictUsers() != null && model.getConflictUsers().size() > 0) {
                adapter.addListData(model.getConflictUsers());
            } else {
                loadData();
            }
        } else {
            loadData();
        }

    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    private void loadData() {
        if (loadMemberRequestResult != null) {
            loadMemberRequestResult.cancle();
            loadMemberRequestResult = null;
        }
        // Candidate members are requested with no parameters.
        Map<String, String> params = new HashMap<>();
        loadMemberRequestResult = HttpRequestProxy.getInstance()
                .request(new TypeToken<Result<List<TrailMemberInfo>>>() {}.getType(),
                        R.string.action_trail_transfer_pre, params,
                        new SubRequestCallback<List<TrailMemberInfo>>() {
                            @Override
                            public void success(List<TrailMemberInfo> memberList) {
                                try {
                                    // An exception while filling the adapter is logged rather than
                                    // thrown.
                                    adapter.addListData(memberList);
                                } catch (Exception e) {
                                    logger.error(
                                            "Exception: " + Utils.getStackTrace(e));
                                }
                            }

                            // Errors are ignored, so on failure the list simply stays empty.
                            @Override
                            public void responseError(int i, String s) {
                            }

                            @Override
                            public void serverFailure(RetrofitError retrofitError) {
                            }
                        }, true);
    }

    @Override
    public void onClick(View v) {
        // Without a selected member only a prompt toast is shown, and no request is made.
        if (adapter.getSelcecMember() != null) {
            transferCustomer(adapter.getSelcecMember().getUserId() + "");
        } else {
            showToast(getResources().getString(R.string.trail_select_member));
        }
    }

    private void transferCustomer(String transferId) {
        if (trailTransRequestResult != null) {
            trailTransRequestResult.cancle();
            trailTransRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("leadsId", trailId);
        params.put("userId", transferId);
        // employeeId is the inherited field, sent as the owner; a null value is sent as "null".
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        // The response is parsed as a raw Result, and the success value is not read.
        trailTransRequestResult = HttpRequestProxy.getInstance().request(Result.class,
                R.string.action_trail_transfer, params, new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object list) {

                        showToast(R.string.trail_tip_transfer_success);
                        Bundle bundle = new Bundle();
                        // The bundle is used only for the broadcast; the result returned to the
                        // caller is the unchanged incoming intent.
                        bundle.putString("trail_id", trailId);
                        setResult(Activity.RESULT_OK, getIntent());
                        sendBroadcastLocal("com.action.trail_info_remove", bundle);
                        finish();


                    }


                    // Failures are silent: the screen stays open and the user can press save
                    // again.
                    @Override
                    public void responseError(int i, String s) {
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                    }
                }, true);
    }

    /**
     * Joins the ids of objectList with a trailing comma, so ids 7 and 9 give "7,9,". Each listed
     * trail is also appended to transferTrailList. A null objectList gives an empty string.
     */
    private String getTransferId() {
        String transferId = "";
        if (objectList != null) {
            for (Object obj : objectList) {
                TrailInfo cust = (TrailInfo) obj;
                transferTrailList.add(cust);
                transferId += cust.getId() + ",";
            }
        }
        return transferId;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.trail_tranfers_member_activity;
    }
}
