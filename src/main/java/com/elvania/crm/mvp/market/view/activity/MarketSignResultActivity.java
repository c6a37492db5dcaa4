/*
 * Shows a sign-in result page as a plain FragmentActivity that sets its own layout, binds three
 * views and closes on either back control. handIntent reads the "num" string extra into mNum after
 * binding and before initView.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;

public class MarketSignResultActivity extends FragmentActivity implements View.OnClickListener {

    @BindView(R.id.top_back_tv)
    TextView mTopBackTv;

    @BindView(R.id.market_sign_result_num_tv)
    TextView mNumTv;

    @BindView(R.id.back_tv)
    ImageView mBackTv;

    private String mNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, or the required lookups find no views
        // and throw.
        setContentView(R.layout.activity_market_sign_result);
        ButterKnife.bind(this);
        handIntent(getIntent());
        initView();
        setOnlistener();
    }

    private void handIntent(Intent intent) {
        if (intent != null) {
            mNum = intent.getStringExtra("num");
        }
    }

    private void setOnlistener() {
        mTopBackTv.setOnClickListener(this);
        mBackTv.setOnClickListener(this);
    }

    private void initView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back controls share one exit path.
            case R.id.top_back_tv:
            case R.id.back_tv:
                finish();
                break;
        }
    }
}
