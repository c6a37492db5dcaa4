/*
 * Shows a market activity's summary fields in a CustomDataView, fetched once per fragment instance
 * and redrawn from a cache when the tab becomes visible. loadData sends the activity id and the
 * current user id, and stores the reply in mCurrentData. handleSuccessData draws the reply only
 * while isVisibleHint is true. Item taps go through onSearchBusiness, which checks permissions and
 * starts a lead, edit or participant page from the host activity; onActivityResult then patches
 * one item or reloads. setRetainInstance keeps the instance, and with it isFirstLoad and the
 * cache, when the host is recreated.
 */
package com.elvania.crm.mvp.market.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.customer.PaticipantActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.listener.DataViewOnClickListener;
import com.elvania.crm.mvp.common.CommModifyItemActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActiveDetailActivity;
import com.elvania.crm.mvp.market.view.activity.NewTrailActivity;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import retrofit.RetrofitError;

public class MarketDetailHomeFragment extends MarketDetailBaseFragment implements DataViewOnClickListener {

    public static final String TAG = "MarketDetailHomeFragment.tag";

    @BindView(R.id.market_act_detail_summary_empty_view)
    BasicEmptyView mEmptyView;
    @BindView(R.id.market_act_detail_summary_custom_view)
    CustomDataView mCustomDataView;
    @BindView(R.id.market_act_detail_home_scrollview)
    ScrollView mScrollView;

    /**
     * Last summary passed to handleSuccessData. onSearchBusiness reads current field values from
     * its entity, so the edit taps need a loaded summary.
     */
    private CustomerBase marketSumaryInfo;
    /**
     * Set by each successful response and replayed by setUserVisibleHint.
     */
    private CustomerBase mCurrentData;//当前数据 缓存
    /**
     * Cleared after the first onCreateView, so views rebuilt for the retained instance do not
     * trigger a second fetch.
     */
    private boolean isFirstLoad = true;
    /**
     * Starts false, so nothing is drawn until setUserVisibleHint(true) has been called.
     */
    private boolean isVisibleHint;

    public static final String INVITED_NUM = "inviteNum";//受邀人数
    public static final String ACTUAL_NUM = "actualNum";//实际人数
    public static final String TEAM_MEMBER = "participants";//团队成员
    public static final String COST = "cost";
    public static final String LEADS = "Leads";
    /**
     * These request codes also serve as the jumpTag values that tell CommModifyItemActivity which
     * field to edit.
     */
    public static final int INVITED_NUM_REQUEST_CODE = 0;
    public static final int ACTUAL_NUM_REQUEST_CODE = 1;
    public static final int COST_REQUEST_CODE = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = LayoutInflater.from(inflater.getContext()).inflate(R.layout.market_act_detail_home_layout, null);
        ButterKnife.bind(this, mView);
        initView();
        // loadData runs only after binding, because it uses mEmptyView straight away.
        if (isFirstLoad) {
            loadData();
            isFirstLoad = false;
        }
        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        isVisibleHint = isVisibleToUser;
        // Becoming visible redraws the cached reply, which covers responses that arrived while the
        // tab was hidden. Becoming hidden changes nothing on screen.
        if (isVisibleHint) {
            if (mCurrentData != null) {
                handleSuccessData(mCurrentData);
            }
        }
    }

    public void loadData() {
        mEmptyView.showLoading();
        Map<String, String> requestParams = createParamsMap();
        // The type token lets the proxy parse the reply as Result<CustomerBase> and hand the inner
        // CustomerBase to success.
        HttpRequestProxy.getInstance().request(new TypeToken<Result<CustomerBase>>() {
        }.getType(), R.string.action_market_detail_Conversion, requestParams, new SubRequestCallback<CustomerBase>() {
            @Override
            public void success(CustomerBase customerBase) {
                // Each of the three branches dismisses the host's dialog.
                mActivity.dismissDialog();
                mCurrentData = customerBase;
                mEmptyView.showContent();
                Log.e("市场活动", "marketSumaryInfo: " + customerBase);
                handleSuccessData(customerBase);
            }

            @Override
            public void responseError(int errorCode, String message) {
                // Both kinds of failure show the error view, and tapping it calls loadData again.
                mEmptyView.showError();
                mActivity.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError retrofitError) {
                mEmptyView.showError();
                mActivity.dismissDialog();
            }
        }, true);
    }

    private void handleSuccessData(CustomerBase customerBase) {
        marketSumaryInfo = customerBase;
        // While hidden, the reply is only stored; setUserVisibleHint draws it later.
        if (isVisibleHint)
            mCustomDataView.addFromItem(customerBase.getItems(), customerBase.getEntity(), getActivity(), 2);
    }

    private Map<String, String> createParamsMap() {
        Map<String, String> params = new HashMap<>();
        // Both ids are sent as decimal text.
        params.put("id", mActivity.getMarketActId() + "");
        params.put("CONSTANT_OWNERID", DataUtils.getUserId() + "");
        return params;
    }

    private void initView() {
        mCustomDataView.setOnDataViewClickListener(this);
        mEmptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView baseEmptyView) {
                loadData();
            }
        });
    }

    public static MarketDetailHomeFragment newInstance() {
        return new MarketDetailHomeFragment();
    }

    @Override
    public void onSearchBusiness(Common.Module module, String moduleKey, String searchKey) {
        // 跳转到 领取线索页面
        if (DataUtils.isPrivileged(LEADS, "query", DataUtils.getUserId())) {
            // The lead page opens only for a user with query rights on Leads. Without those
            // rights, a Leads tap gets a toast instead.
            if (LEADS.equals(searchKey)) {
                // Started from the host, so the result goes to the host's onActivityResult under
                // REQ_TO_NEW_TRAIL.
                getActivity().startActivityForResult(new Intent(getActivity(), NewTrailActivity.class).putExtra("marketActId", mActivity.getMarketActId() + "").putExtra("isManager", mActivity.getIsManager()), MarketActiveDetailActivity.REQ_TO_NEW_TRAIL);

            }
        } else if (LEADS.equals(searchKey)) {
            Utils.showToast("没有查看权限");
        }
        // 跳转到各个子页面
        if (DataUtils.isPrivileged("MarketActivity", "update", DataUtils.getUserId())) {

            // This check runs separately from the Leads one. A user without update rights on
            // MarketActivity therefore gets the no-edit toast after any tap, a Leads tap included.
            if (INVITED_NUM.equals(searchKey)) {
                // jumpValue carries the field's current value from the last loaded summary.
                getActivity().startActivityForResult(new Intent(getActivity(), CommModifyItemActivity.class).putExtra("jumpTag", INVITED_NUM_REQUEST_CODE).putExtra("jumpValue", marketSumaryInfo.getEntity().get(INVITED_NUM)).putExtra("marketId", mActivity.getMarketActId() + ""), INVITED_NUM_REQUEST_CODE);

            } else if (ACTUAL_NUM.equals(searchKey)) {
                getActivity().startActivityForResult(new Intent(getActivity(), CommModifyItemActivity.class).putExtra("jumpTag", ACTUAL_NUM_REQUEST_CODE).putExtra("jumpValue", marketSumaryInfo.getEntity().get(ACTUAL_NUM)).putExtra("marketId", mActivity.getMarketActId() + ""), ACTUAL_NUM_REQUEST_CODE);
            } else if (TEAM_MEMBER.equals(searchKey)) {
                // The participant page uses request code 2, the same value as COST_REQUEST_CODE.
                getActivity().startActivityForResult(new Intent(getActivity(), PaticipantActivity.class).putExtra("id", mActivity.getMarketActId() + "").putExtra("module", Common.Module.MARKET_ACT).putExtra("isManager", mActivity.getIsManager()), 2);
            } else if (COST.equals(searchKey)) {
                getActivity().startActivityForResult(new Intent(getActivity(), CommModifyItemActivity.class).putExtra("jumpTag", COST_REQUEST_CODE).putExtra("jumpValue", marketSumaryInfo.getEntity().get(COST)).putExtra("marketId", mActivity.getMarketActId() + ""), COST_REQUEST_CODE);
            }
        } else {
            Utils.showToast("没有修改权限");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any result that carries an Intent is applied. The pages
        // were started from the host activity, so results reach this method only if the host
        // passes them on.
        if (data != null) {
            String value = data.getStringExtra("data");
            switch (requestCode) {
                case INVITED_NUM_REQUEST_CODE:
                    // value + "" shows a missing data extra as the text "null".
                    mCustomDataView.setItemData(INVITED_NUM, value + "");
                    break;
                case ACTUAL_NUM_REQUEST_CODE:
                    mCustomDataView.setItemData(ACTUAL_NUM, value + "");
                    break;
                // Cost is not patched in place; the whole summary is fetched again. A participant
                // result, which shares code 2, also takes this branch.
                case COST_REQUEST_CODE:
                    loadData();
                    break;
            }
        }
    }

    /**
     * Public entry point that lets the host reload the summary.
     */
    public void refreshData() {
        loadData();
    }

    /**
     * Returns the bound view, which is null before onCreateView has bound it.
     */
    public CustomDataView getCustomDataView () {
        return mCustomDataView;
    };

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void onFlingOver(int y, long duration) {

    }

}
