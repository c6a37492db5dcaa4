/*
 * Shows an activity-entry screen inside the common activity shell. It sets the top bar title and
 * back icon, then routes taps on two of its bound text views to the sign-entry screen. onCreate
 * binds the views before initView and setOnListener, because both use the bound fields or the top
 * bar. Both tap targets open the same MarketActSignEntryActivity and differ only in the sign type
 * passed under the "intent_param_sign_type" extra.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.mvp.market.presenter.MarketSignEntryPresenter;

public class MarketActivitiesInActivity extends CommonActivity implements View.OnClickListener {

    @BindView(R.id.market_activitie_in_title_tv)
    TextView mTitleTv;

    @BindView(R.id.market_activitie_in_time_tv)
    TextView mTimeTv;

    @BindView(R.id.market_activitie_in_address_tv)
    TextView mAddressTv;

    @BindView(R.id.market_activities_in_tel_et)
    EditText mEditText;

    @BindView(R.id.market_confirm_tv)
    TextView mMarketConfirmTv;

    @BindView(R.id.market_activities_in_go_to_sign)
    TextView mGoToSignTv;

    @Override
    protected int getLayoutResID() {
        // Supplies this screen's layout id to CommonActivity; this class never calls
        // setContentView itself.
        return R.layout.activity_market_activitie_in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        handleIntent(getIntent());
        initView();
        setOnListener();
    }

    /**
     * The go-to-sign and confirm views get this listener here.
     */
    private void setOnListener() {
        mGoToSignTv.setOnClickListener(this);
        mMarketConfirmTv.setOnClickListener(this);
    }

    private void initView() {
        getTopbarTitle().setText(R.string.market_activities_in);
        setTvLeft(0, R.mipmap.common_back);
    }

    private void handleIntent(Intent intent) {

    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        // This screen sets no result of its own before finishing.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.market_activities_in_go_to_sign: {
                // The go-to-sign view asks the entry screen for ACTIVITY_REGISTRATION.
                startActivity(new Intent(MarketActivitiesInActivity.this, MarketActSignEntryActivity.class).putExtra
                        ("intent_param_sign_type", MarketSignEntryPresenter.ACTIVITY_REGISTRATION));
                break;
            }
            case R.id.market_confirm_tv: {
                // The confirm view asks for ACTIVITIES_IN instead. The text typed into mEditText
                // is not sent with either intent.
                startActivity(new Intent(MarketActivitiesInActivity.this, MarketActSignEntryActivity.class).putExtra
                        ("intent_param_sign_type", MarketSignEntryPresenter.ACTIVITIES_IN));
                break;
            }
        }
    }
}
