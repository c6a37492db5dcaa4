/*
 * Second step of the complaint flow, reached from a first-level reason that has children. It
 * requires both the module and the reason id, loads that reason's types, and lists them through
 * ComplaintReasonAdapter2. If the server returns no types, it goes straight to
 * ComplaintDetailActivity without a type and closes itself, so going back returns to the
 * first-level list.
 */
package com.elvania.crm.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 投诉原因的第二级选择，必须具有第一级选择才能进入第二级
 */

public class ComplaintTypeActivity extends CommonActivity {
    /**
     * These keys hold the same strings as ComplaintDetailActivity's MODULE and REASON_ID.
     */
    public final static String MODULE = "module";
    public final static String REASON_ID = "reason_id";

    private RecyclerView rvComplaintReasonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        final String module = intent.getStringExtra(MODULE);
        if (module == null || module.isEmpty()) {
            showToast("参数缺失，module 不能为空");
            finish();
            return;
        }

        // -1 is getLongExtra's default here, marking a missing reason id.
        final long reasonId = intent.getLongExtra(REASON_ID, -1);
        if (reasonId == -1) {
            showToast("参数缺失，reason_type 不能为空");
            finish();
            return;
        }

        // Both values are final so the request callback can forward them.
        loadListData(module, reasonId);
    }

    @Override
    protected void findView() {
        super.findView();

        rvComplaintReasonList = findViewById(R.id.rv_complaint_reason_list);

        TextView textView = findViewById(R.id.topbar_title);
        textView.setText("投诉");

        setTvLeft(0, R.mipmap.common_back);
        tvLeft.setVisibility(View.VISIBLE);
        rvComplaintReasonList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    private void loadListData(final String module, final long reasonId) {
        Map<String, String> params = new HashMap<>();
        params.put("module", module);
        params.put("reasonId", reasonId + "");

        HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<ComplaintReasonItem>>>() {}.getType(),
                R.string.action_complaint_type, params,
                new SubRequestCallback<List<ComplaintReasonItem>>() {
                    @Override
                    public void success(List<ComplaintReasonItem> result) {
                        // An empty type list opens the detail screen with only the module and
                        // reason id, so typeId stays -1 there and is not sent. finish removes this
                        // empty screen from the back stack.
                        if (result.size() <= 0) {
                            Intent intent = new Intent(ComplaintTypeActivity.this, ComplaintDetailActivity.class);
                            intent.putExtra(ComplaintDetailActivity.MODULE, module);
                            intent.putExtra(ComplaintDetailActivity.REASON_ID, reasonId);

                            startActivity(intent);
                            finish();
                            return;
                        }

                        // The adapter receives reasonId and module so every row can forward them.
                        ComplaintReasonAdapter2 adapter = new ComplaintReasonAdapter2(result, reasonId, module);
                        rvComplaintReasonList.setAdapter(adapter);
                    }

                    @Override
                    public void responseError(int errCode, String errMsg) {
                        // Failures only show a message, leaving the list empty.
                        showToast(errMsg);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        showToast(error.getMessage());
                    }
                }
        );
    }

    @Override
    protected int getLayoutResID() {
        // Uses the same layout as ComplaintReasonActivity; both look up rv_complaint_reason_list
        // in it.
        return R.layout.activity_complaint_select;
    }
}
