/*
 * Fixed-layout tab on the market detail screen that loads no data and reports no scrollable
 * content.
 */
package com.elvania.crm.mvp.market.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytalin.saas.icrm.R;

import org.jetbrains.annotations.Nullable;

public class MarketDetailDynamicFragment extends MarketDetailBaseFragment {

    public static final String TAG = "MarketDetailDynamicFragment.tag";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to container; the framework adds the returned view itself.
        return LayoutInflater.from(inflater.getContext()).inflate(R.layout.market_act_detail_dynamic_layout, null);
    }

    public static MarketDetailDynamicFragment newInstance() {
        return new MarketDetailDynamicFragment();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false for every direction, so the tab never claims it can scroll.
        return false;
    }

    @Override
    public void onFlingOver(int y, long duration) {

    }
}
