/*
 * Shows one sign-entry screen whose layout depends on a mode passed in the intent: sign-in,
 * registration or payment. onCreate creates the presenter, binds the views and reads the intent
 * extras. It then hides every optional section and shows only those for the mode, asks the
 * presenter to load data for that mode, and wires the click listeners. The presenter calls back
 * into setData to fill the custom form view and into jumpToSignInActivity to open the result
 * screen. Button clicks pass the activity id and the item's id, or the count, charge and total
 * text views, to the presenter.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.presenter.MarketSignEntryPresenter;
import com.elvania.crm.mvp.market.view.IMarketActSignEntryView;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.empty.BasicEmptyView;

public class MarketActSignEntryActivity extends CommonActivity implements IMarketActSignEntryView, View.OnClickListener {

    /**
     * Form mode handed to CustomDataView.addFromItem in setData.
     */
    private static final int TYPE_EDIT = 2;
    @BindView(R.id.market_sign_top_tip)
    TextView mMarketSignTopTipTv;
    @BindView(R.id.market_happy_face_root_view)
    LinearLayout mMarketHappyFaceRootView;
    @BindView(R.id.market_sign_entry_view)
    CustomDataView mCustomDataView;
    @BindView(R.id.market_sign_bottom_tip)
    TextView mMarketSignBottomTipTv;
    @BindView(R.id.market_go_sign_tv)
    TextView mMarketGoSignTv;
    @BindView(R.id.market_go_sign_layout)
    RelativeLayout mMarketGoSignLayout;
    @BindView(R.id.market_confirm_tv)
    TextView mMarketConfirmTv;
    @BindView(R.id.market_confirm_layout)
    LinearLayout mMarketConfirmLayout;
    @BindView(R.id.emptyView)
    BasicEmptyView mEmptyView;
    @BindView(R.id.market_sign_number_charges_tv)
    TextView mMarketSignNumberChargesTv;
    @BindView(R.id.market_sign_number_reduce_tv)
    TextView mMarketNumberReduceTv;
    @BindView(R.id.market_sign_number_tv)
    TextView mMarketSignNumberTv;
    @BindView(R.id.market_sign_total_tv)
    TextView mMarketSignTotalTv;
    @BindView(R.id.market_sign_number_add_tv)
    TextView mMarketNumberAddTv;
    @BindView(R.id.market_sign_number_charges_root_view)
    LinearLayout mMarketSignNumberChargesRootView;

    /**
     * Mode from the intent. It picks which sections initView shows and is passed to the
     * presenter's loadData.
     */
    private int mType;

    /**
     * The activity id and the list item come from the intent and are sent with the go-sign and
     * confirm clicks.
     */
    private String mActivityId;
    private MarketActListInfo.DataBean.MarketActInfo mItem;

    private MarketSignEntryPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new MarketSignEntryPresenter(this);
        // Registers the activity's composite subscription with the presenter, so the presenter's
        // work is tracked in the activity's subscription set.
        mPresenter.addCompositeSubscription(mCompositeSubscription);
        // Binding must happen before initView and setOnListener, because both use the bound view
        // fields.
        ButterKnife.bind(this);

        handIntent(getIntent());

        initView();

        loadData();

        setOnListener();

    }

    private void setOnListener() {
        mMarketGoSignTv.setOnClickListener(this);
        mMarketConfirmTv.setOnClickListener(this);
        mMarketNumberReduceTv.setOnClickListener(this);
        mMarketNumberAddTv.setOnClickListener(this);
    }

    private void handIntent(Intent intent) {
        // A missing extra falls back to ACTIVITIES_IN, so the screen opens in sign-in mode by
        // default.
        mType = intent.getIntExtra("intent_param_sign_type", MarketSignEntryPresenter.ACTIVITIES_IN);
        mActivityId = intent.getStringExtra("intent_param_activity_id");
        mItem = (MarketActListInfo.DataBean.MarketActInfo) intent.getSerializableExtra("intent_param_sign_list_item");
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    private void initView() {
        // Hiding all six optional views first lets each case turn on only what it needs. A mode
        // outside the three cases leaves them all hidden and keeps the default title.
        handViewGone();

        // Keeps the soft keyboard closed when the screen opens, even if the form has input fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 1: sign in, 2: registration, 3: payment
        switch (mType) {
            case MarketSignEntryPresenter.ACTIVITIES_IN:
                getTopbarTitle().setText(R.string.market_activities_in);
                mMarketSignBottomTipTv.setVisibility(View.VISIBLE);
                mMarketConfirmLayout.setVisibility(View.VISIBLE);
                break;
            case MarketSignEntryPresenter.ACTIVITY_REGISTRATION:
                getTopbarTitle().setText(R.string.market_activity_registration);
                mMarketSignTopTipTv.setVisibility(View.VISIBLE);
                mMarketGoSignLayout.setVisibility(View.VISIBLE);
                mMarketSignNumberChargesRootView.setVisibility(View.VISIBLE);
                break;
            case MarketSignEntryPresenter.ACTIVITY_IN_PAY:
                getTopbarTitle().setText(R.string.market_activity_in_pay);
                mMarketHappyFaceRootView.setVisibility(View.VISIBLE);
                break;
        }

        // The back icon is set for every mode. onTvLeftClick closes the screen.
        setTvLeft(0, R.mipmap.common_back);
    }

    private void handViewGone() {
        mMarketHappyFaceRootView.setVisibility(View.GONE);
        mMarketSignTopTipTv.setVisibility(View.GONE);
        mMarketSignBottomTipTv.setVisibility(View.GONE);
        mMarketGoSignLayout.setVisibility(View.GONE);
        mMarketConfirmLayout.setVisibility(View.GONE);
        mMarketSignNumberChargesRootView.setVisibility(View.GONE);
    }

    @Override
    public void setData(CustomerBase customerBase) {
        // Builds the form from the presenter's result: the item definitions plus the entity's
        // values.
        mCustomDataView.addFromItem(customerBase.getItems(), customerBase.getEntity(), this, TYPE_EDIT);
    }

    @Override
    public void loading() {

    }

    @Override
    public void loadContent() {

    }

    @Override
    public void loadError() {

    }

    @Override
    public void loadNotData() {

    }

    @Override
    public void loadData() {
        // The presenter receives only the mode and decides from it what to load.
        mPresenter.loadData(mType);
    }

    @Override
    public void showToast(String message) {
        Utils.showToast(message);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_market_act_sign_entry;
    }

    @Override
    public void jumpToSignInActivity() {
        // Opens the result screen with no extras. This activity is not finished, so it stays on
        // the back stack.
        Intent intent = new Intent(this, MarketSignResultActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.market_go_sign_tv:
                // The go-sign button is visible only in registration mode. The confirm button
                // below is visible only in sign-in mode.
                mPresenter.goToSign(mActivityId, mItem.getId());
                break;
            case R.id.market_confirm_tv:
                mPresenter.confirmSignIn(mActivityId, mItem.getId());
                break;
            case R.id.market_sign_number_reduce_tv:
                // The presenter gets the count, charge and total text views themselves rather than
                // numbers. The add case below passes the same three views.
                mPresenter.reduceNumber(mMarketSignNumberTv, mMarketSignNumberChargesTv, mMarketSignTotalTv);
                break;
            case R.id.market_sign_number_add_tv:
                mPresenter.addNumber(mMarketSignNumberTv, mMarketSignNumberChargesTv, mMarketSignTotalTv);
                break;
            default:
                break;
        }
    }
}
