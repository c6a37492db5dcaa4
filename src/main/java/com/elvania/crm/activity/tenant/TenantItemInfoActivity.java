/*
 * Shows one tenant quota in detail: total, used and remaining amounts plus a progress bar, with
 * the kind chosen by the TenantInfoType in the "type" extra. initData reads that type and the
 * TenantInfo from the launching intent, then calculateData fills the titles and the three numbers,
 * and showData formats them. For call time a buy button opens BuyCallTimeActivity. Its result
 * either merges new quotas into tenantInfo or triggers a refetch from the server, and a successful
 * update is handed back to the caller through setResult.
 */
package com.elvania.crm.activity.tenant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.TenantInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class TenantItemInfoActivity extends CommonActivity implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView tvProgress;
    private TextView tvTotal;
    private TextView tvUsed;
    private TextView tvResidue;
    private TextView totalTitle;
    private TextView usedTitle;
    private TextView residueTitle;
    private Button button;

    private TenantInfo tenantInfo;
    /**
     * Defaults to UserCount but is overwritten from the intent in initData before anything is
     * drawn.
     */
    private Common.TenantInfoType type = Common.TenantInfoType.UserCount;

    /**
     * Working values set by calculateData and read by showData; the three int amounts are in the
     * selected type's unit.
     */
    private String progressData;
    private String unit;
    private int totalData;
    private int usedData;
    private int residueData;
    private int progress;
    private int maxProgress;

    private RequestResult<TenantInfo> tenantInfoRequestResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);

        initData();
    }

    /**
     * A missing intent and a missing "data" extra both close the screen at once, since every
     * calculation needs tenantInfo.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            type = (Common.TenantInfoType)intent.getSerializableExtra("type");
            tenantInfo = (TenantInfo)intent.getSerializableExtra("data");

            if (tenantInfo != null) {
                calculateData();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * For each type, sets the three column titles, the top bar title and the unit, then derives
     * remaining as total minus used; e.g. 10 allowed users with 7 in use gives 10, 7 and 3. Any
     * other type leaves title at 0, so the top bar text is not changed, and the numbers keep their
     * previous values.
     */
    private void calculateData() {
        int title = 0;
        switch (type) {
        case UserCount:
            totalTitle.setText(R.string.tenant_user_total);
            usedTitle.setText(R.string.tenant_user_current);
            residueTitle.setText(R.string.tenant_user_residue);

            title = R.string.tenant_user;
            unit = getResources().getString(R.string.unit_ge);
            residueData = tenantInfo.getUserCount() - tenantInfo.getCurrentUserCount();
            totalData = tenantInfo.getUserCount();
            usedData = tenantInfo.getCurrentUserCount();
            break;
        case EdmSend:
            totalTitle.setText(R.string.tenant_edm_total);
            usedTitle.setText(R.string.tenant_edm_sent);
            residueTitle.setText(R.string.tenant_edm_residue);

            title = R.string.tenant_edm;
            unit = getResources().getString(R.string.unit_feng);
            residueData = tenantInfo.getApplyCount() - tenantInfo.getCurrentApplyCount();
            totalData = tenantInfo.getApplyCount();
            usedData = tenantInfo.getCurrentApplyCount();
            break;
        case Storage:
            totalTitle.setText(R.string.tenant_storage_total);
            usedTitle.setText(R.string.tenant_used);
            residueTitle.setText(R.string.tenant_unUsed);

            title = R.string.tenant_storage;
            unit = "MB";
            // storage is given in GB, values here are in MB
            totalData = tenantInfo.getStorage() * 1024;
            // For a 10 GB quota the total is 10240 MB; with 3000 MB used, the residue below is
            // 7240 MB.
            usedData = tenantInfo.getCurrentStroageInt();
            residueData = totalData - usedData;
            break;
        case CallTime:
            totalTitle.setText(R.string.tenant_call_time_total);
            usedTitle.setText(R.string.tenant_used);
            residueTitle.setText(R.string.tenant_unUsed);

            title = R.string.tenant_call_time;
            unit = getResources().getString(R.string.minute);
            totalData = tenantInfo.getCallDuration();
            // Used minutes are rounded up exactly as on the overview screen, so both pages show
            // the same used figure.
            usedData = (int)Math.ceil(tenantInfo.getUsedDuration() / 60f);
            residueData = totalData - usedData;
            break;
        default:
            break;
        }

        if (title != 0) {
            getTopbarTitle().setText(title);
        }

        showData();
    }

    /**
     * Only reads the fields, so calculateData must have run for the current type first.
     */
    private void showData() {
        // The bar spans the whole quota in the type's unit, so its fill is used over total; with
        // 3000 of 10240 MB the bar is about 29% full.
        progressBar.setMax(totalData);
        progressBar.setProgress(usedData);

        // Storage texts use the model's formatted used value and the raw GB quota; the MB fields
        // only drive the bar and the remaining amount.
        if (type == Common.TenantInfoType.Storage) {
            progressData = tenantInfo.getCurrentStorageWithUnit() + "/" + tenantInfo.getStorage() + "GB";
            tvProgress.setText(progressData);
            tvTotal.setText(Utils.thousandBitSep(tenantInfo.getStorage()) + "GB");
            tvUsed.setText(tenantInfo.getCurrentStorageWithUnit());

            String free;
            // Remaining storage under 1024 MB is shown in MB, e.g. 500MB. From 1024 up it is
            // converted to GB with three decimals, so 7240 MB gives 7240/1024 = 7.0703 and shows
            // 7.070GB.
            if (residueData < 1024) {
                free = residueData + "MB";
            } else {
                DecimalFormat df = new DecimalFormat("0.000");
                free = df.format(residueData / 1024f) + "GB";
            }

            tvResidue.setText(free);
        } else {
            progressData = Utils.thousandBitSep(usedData) + "/" + Utils.thousandBitSep(totalData);
            tvProgress.setText(progressData);
            tvTotal.setText(Utils.thousandBitSep(totalData) + unit);
            tvUsed.setText(Utils.thousandBitSep(usedData) + unit);
            tvResidue.setText(Utils.thousandBitSep(residueData) + unit);
        }

        // Only the call-time page offers the buy button, and onClick checks the type again before
        // launching.
        if (type == Common.TenantInfoType.CallTime) {
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.buy);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the return from BuyCallTimeActivity; any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (data != null) {
            TenantInfo tenant = (TenantInfo)data.getSerializableExtra("data");
            // When an updated tenant is returned, only the quotas and the start and end times are
            // copied onto the existing object, so the current usage counts stay as they were; the
            // page is then recomputed without a network call.
            if(tenant !=null && tenantInfo != null){
                tenantInfo.setApplyCount(tenant.getApplyCount());
                tenantInfo.setUserCount(tenant.getUserCount());
                tenantInfo.setStorage(tenant.getStorage());
                tenantInfo.setCallDuration(tenant.getCallDuration());
                tenantInfo.setStartTime(tenant.getStartTime());
                tenantInfo.setEndTime(tenant.getEndTime());
                
                calculateData();

                // The received intent is reused as this screen's result with the merged object
                // under "data", which TenantInfoActivity reads for the call-time request code.
                data.putExtra("data", tenantInfo);
                setResult(RESULT_OK, data);
                return;
            }
        }
        // With no intent or no usable object, the figures are fetched again from the server.
        loadData();
    }

    /**
     * Fetches tenant info again behind a dialog; failures only close the dialog, so the page keeps
     * showing its earlier values.
     */
    private void loadData() {
        showDialog();
        // An earlier fetch is cancelled before its handle is replaced.
        if (tenantInfoRequestResult != null) {
            tenantInfoRequestResult.cancle();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", DataUtils.getUserId() + "");
        tenantInfoRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<TenantInfo>>() {}.getType(), R.string.action_tenant_info, params,
            new SubRequestCallback<TenantInfo>() {

                @Override
                public void success(TenantInfo data) {
                    dismissDialog();
                    // A null payload skips the redraw, so the page keeps its old values.
                    if (data != null) {
                        tenantInfo = data;
                        calculateData();
                    }

                    // The fetched object is still returned to the caller as RESULT_OK under
                    // "data", even when it is null.
                    Intent intent = new Intent();
                    intent.putExtra("data", data);
                    setResult(RESULT_OK, intent);
                }

                @Override
                public void responseError(int error, String description) {
                    dismissDialog();
                }

                @Override
                public void serverFailure(RetrofitError error) {
                    dismissDialog();
                }
            }, true);
    }

    /**
     * Binds the views used by calculateData and showData; calculateData sets text on the title
     * views, so this must have run before initData.
     */
    @Override
    protected void findView() {
        super.findView();

        progressBar = (ProgressBar)findViewById(R.id.tenantinfo_item_progress);
        tvProgress = (TextView)findViewById(R.id.tenantinfo_item_value);
        tvTotal = (TextView)findViewById(R.id.tenantinfo_item_total);
        tvUsed = (TextView)findViewById(R.id.tenantinfo_item_current);
        tvResidue = (TextView)findViewById(R.id.tenantinfo_item_residue);
        totalTitle = (TextView)findViewById(R.id.tenantinfo_total_title);
        usedTitle = (TextView)findViewById(R.id.tenantinfo_used_title);
        residueTitle = (TextView)findViewById(R.id.tenantinfo_residue_title);
        button = (Button)findViewById(R.id.btn_buy);
    }

    @Override
    protected void setListener() {
        super.setListener();

        button.setOnClickListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Both the id and the type are checked, so only the call-time page launches the purchase
        // screen, with the call-time value as the request code; onActivityResult then handles its
        // result.
        if (v.getId() == R.id.btn_buy && type == Common.TenantInfoType.CallTime) {
            Intent intent = new Intent(this, BuyCallTimeActivity.class);
            startActivityForResult(intent, Common.TenantInfoType.CallTime.getValue());
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_tenantinfo_item;
    }

}
