/*
 * Base for the market detail tab fragments: it gives each one a typed reference to its host
 * activity and obliges it to supply the vertical-scroll and fling callbacks.
 */
package com.elvania.crm.mvp.market.view.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elvania.crm.commview.scrollable.CanScrollVerticallyDelegate;
import com.elvania.crm.commview.scrollable.OnFlingOverListener;
import com.elvania.crm.mvp.market.view.activity.MarketActiveDetailActivity;

public abstract class MarketDetailBaseFragment extends Fragment implements CanScrollVerticallyDelegate, OnFlingOverListener {

    public MarketActiveDetailActivity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means any other host fails here with ClassCastException. mActivity stays null
        // until onCreate runs.
        mActivity = (MarketActiveDetailActivity) getActivity();
    }
}
