/*
 * Shows the tenant's quotas for the user id from DataUtils: service end time, users, EDM sends,
 * storage and call time, each as used over allowed. On create it fetches tenant info from the
 * server, keeps the result in tenantInfo and renders it through showData. Meanwhile the empty view
 * switches between loading, content, empty and error, and tapping the error view fetches again.
 * Tapping a row opens a detail screen with the current tenantInfo and a request code taken from
 * the row's TenantInfoType. Only a call-time result is read back, either as an updated object or
 * as a trigger to fetch again.
 */
package com.elvania.crm.activity.tenant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.TenantInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class TenantInfoActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Last tenant info shown; it is null until the first successful fetch, and it is passed as the
     * "data" extra to every detail screen as it stands at the time of the tap.
     */
    private TenantInfo tenantInfo;

    private TextView tvServiceTime;
    private TextView tvUserCount;
    private TextView tvEdm;
    private TextView tvStorage;
    private TextView tvCall;

    private BasicEmptyView emptyView;

    /**
     * Handle of the current fetch, kept so that a new fetch or onDestroy can cancel it.
     */
    private RequestResult<TenantInfo> tenantInfoRequestResult;

    /**
     * loadData dereferences emptyView, which is only assigned in findView, so findView must
     * already have run by the time this calls loadData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.tenant_info);

        loadData();
    }

    /**
     * Fills the value rows from tenantInfo; a null tenantInfo shows the empty state instead and
     * leaves the rows untouched.
     */
    private void showData() {
        if (tenantInfo == null) {
            emptyView.showEmpty();
            return;
        }

        // When EDM is not usable the whole EDM row is hidden, but its text is still filled below.
        if (!DataUtils.isEDMUsable()) {
            findViewById(R.id.tenant_edm).setVisibility(View.GONE);
        }
        tvServiceTime.setText(tenantInfo.getEndTime());
        // Counts read as current over allowed followed by a unit string, e.g. 3 of 10 users gives
        // "3/10" plus unit_ge; the EDM counts are also passed through Utils.thousandBitSep.
        tvUserCount.setText(tenantInfo.getCurrentUserCount() + "/" + tenantInfo.getUserCount() + getResources().getString(R.string.unit_ge));
        tvEdm.setText(Utils.thousandBitSep(tenantInfo.getCurrentApplyCount()) + "/" + Utils.thousandBitSep(tenantInfo.getApplyCount())
            + getResources().getString(R.string.unit_feng));

        String currentStorage = tenantInfo.getCurrentStorageWithUnit();
        // Used storage comes preformatted with its own unit from the model, while the quota is the
        // plain GB number from getStorage, so for a 10 GB quota the text ends in "/10GB".
        tvStorage.setText(currentStorage + "/" + Utils.thousandBitSep(tenantInfo.getStorage()) + "GB");

        // Used duration is divided by 60 and rounded up, so 125 becomes 3 and any remainder counts
        // as a full minute; TenantItemInfoActivity derives the same figure for its call-time page.
        int usedTime = (int)Math.ceil(tenantInfo.getUsedDuration() / 60f);
        tvCall.setText(Utils.thousandBitSep(usedTime) + "/" + Utils.thousandBitSep(tenantInfo.getCallDuration())
            + getResources().getString(R.string.minute));
    }

    /**
     * Only results for the call-time request code are handled; results from the other rows, and
     * any result other than RESULT_OK, leave the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == Common.TenantInfoType.CallTime.getValue()) {
            // A returned object replaces tenantInfo directly and is shown without a network call,
            // while a result with no intent falls back to a fresh fetch.
            if (data != null) {
                tenantInfo = (TenantInfo)data.getSerializableExtra("data");
                showData();
            } else {
                loadData();
            }
        }
    }

    /**
     * Fetches tenant info for the current user id and routes the outcome to the empty view. On
     * success it stores the object and redraws; both error callbacks only show the error state,
     * from which the listener set in findView retries.
     */
    private void loadData() {
        emptyView.showLoading();
        // Cancels any earlier fetch before the handle is replaced, so at most one request is
        // tracked at a time.
        if (tenantInfoRequestResult != null) {
            tenantInfoRequestResult.cancle();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", DataUtils.getUserId() + "");
        // The Gson TypeToken tells the proxy to parse the reply as Result<TenantInfo>, while the
        // callback's success receives a TenantInfo.
        tenantInfoRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<TenantInfo>>() {}.getType(), R.string.action_tenant_info, params,
            new SubRequestCallback<TenantInfo>() {

                @Override
                public void success(TenantInfo data) {
                    emptyView.showContent();
                    tenantInfo = data;
                    showData();
                }

                @Override
                public void responseError(int error, String description) {
                    emptyView.showError();
                }

                @Override
                public void serverFailure(RetrofitError error) {
                    emptyView.showError();
                }
            }, true);
    }

    @Override
    protected void findView() {
        super.findView();

        tvServiceTime = (TextView)findViewById(R.id.tenant_service_time_value);
        tvUserCount = (TextView)findViewById(R.id.tenantinfo_user_count);
        tvEdm = (TextView)findViewById(R.id.tenantinfo_edm_count);
        tvStorage = (TextView)findViewById(R.id.tenantinfo_storage_value);
        tvCall = (TextView)findViewById(R.id.tenantinfo_call_time);

        emptyView = (BasicEmptyView)findViewById(R.id.emptyView);
        // Tapping the error state reruns loadData, which is how a failed fetch is retried.
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView baseEmptyView) {
                loadData();
            }
        });

    }

    /**
     * Each row's container gets this activity as its click listener, and onClick tells the rows
     * apart by view id.
     */
    @Override
    protected void setListener() {
        super.setListener();

        findViewById(R.id.tenant_service_time).setOnClickListener(this);
        findViewById(R.id.tenant_user).setOnClickListener(this);
        findViewById(R.id.tenant_edm).setOnClickListener(this);
        findViewById(R.id.tenant_storage).setOnClickListener(this);
        findViewById(R.id.tenant_call).setOnClickListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Each case logs an analytics event with MobclickAgent before launching its screen with
        // tenantInfo under "data".
        switch (v.getId()) {
        case R.id.tenant_service_time:// 使用时间
            MobclickAgent.onEvent(this, "at_service_time");

            intent = new Intent(this, ServiceTimeActivity.class);
            intent.putExtra("data", tenantInfo);
            startActivityForResult(intent, RESULT_OK);
            break;
        case R.id.tenant_user:// 账户数

            MobclickAgent.onEvent(this, "at_Number_of_users");

            intent = new Intent(this, TenantItemInfoActivity.class);
            intent.putExtra("data", tenantInfo);
            intent.putExtra("type", Common.TenantInfoType.UserCount);
            // Detail rows reuse TenantItemInfoActivity. The "type" extra picks which figures it
            // shows, and the same enum's value is the request code, so the result comes back under
            // that code.
            startActivityForResult(intent, Common.TenantInfoType.UserCount.getValue());
            break;
        case R.id.tenant_edm:// 邮件推送次数

            MobclickAgent.onEvent(this, "at_EDM_transmission_rate");

            intent = new Intent(this, TenantItemInfoActivity.class);
            intent.putExtra("data", tenantInfo);
            intent.putExtra("type", Common.TenantInfoType.EdmSend);
            startActivityForResult(intent, Common.TenantInfoType.EdmSend.getValue());
            break;
        case R.id.tenant_storage:// 储存空间

            MobclickAgent.onEvent(this, "at_storage_space");

            intent = new Intent(this, TenantItemInfoActivity.class);
            intent.putExtra("data", tenantInfo);
            intent.putExtra("type", Common.TenantInfoType.Storage);
            startActivityForResult(intent, Common.TenantInfoType.Storage.getValue());
            break;
        case R.id.tenant_call:// 呼叫数

            MobclickAgent.onEvent(this, "at_Domestic_call_time");

            intent = new Intent(this, TenantItemInfoActivity.class);
            intent.putExtra("data", tenantInfo);
            intent.putExtra("type", Common.TenantInfoType.CallTime);
            startActivityForResult(intent, Common.TenantInfoType.CallTime.getValue());
            break;
        default:
            break;
        }
    }

    /**
     * Cancels the outstanding fetch and drops the handle when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tenantInfoRequestResult != null) {
            tenantInfoRequestResult.cancle();
            tenantInfoRequestResult = null;
        }
    }

    @Override
    protected int getLayoutResID() {

        return R.layout.activity_tenantinfo;
    }
}
