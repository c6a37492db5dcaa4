/*
 * Opens the complaint flow by loading the first-level reasons for the module given in the Intent
 * and listing them through ComplaintReasonAdapter, which decides where a tap leads. Without a
 * module the screen shows a toast and closes before any request is made.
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
 * 投诉原因的第一级选择
 */

public class ComplaintReasonActivity extends CommonActivity {
    private RecyclerView rvComplaintReasonList;
    public final static String MODULE = "module";
    /**
     * Passed to the adapter so every later screen in the flow receives the same module.
     */
    private String currentModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        currentModule = intent.getStringExtra(MODULE);

        if (currentModule == null || currentModule.isEmpty()) {
            showToast("参数缺失，module 不能为空");
            finish();
            // The return keeps loadListData from running after finish.
            return;
        }

        loadListData(currentModule);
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

    private void loadListData(final String module) {
        Map<String, String> params = new HashMap<>();
        params.put("module", module);

        HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<ComplaintReasonItem>>>() {}.getType(),
                R.string.action_complaint_reason, params,
                new SubRequestCallback<List<ComplaintReasonItem>>() {
                    @Override
                    public void success(List<ComplaintReasonItem> result) {
                        // Each success builds a new adapter over the returned list, replacing any
                        // earlier one.
                        ComplaintReasonAdapter adapter = new ComplaintReasonAdapter(result, currentModule);
                        rvComplaintReasonList.setAdapter(adapter);
                    }

                    @Override
                    public void responseError(int errCode, String errMsg) {
                        // Both failure paths only show a message; the list stays empty and nothing
                        // retries.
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
        return R.layout.activity_complaint_select;
    }
}
