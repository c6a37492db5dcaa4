/*
 * Opens the batch-operation screen for one market activity: a tabbed pager of sign-up, optional
 * payment, and sign-in fragments. onCreate reads the activity id and the need-pay flag from the
 * intent, then builds the tab titles from that flag. getFragments creates one fragment per title
 * in the same order and passes each the activity id. Every page change asks the sign-in fragment
 * to reload its data. Leaving by the left top-bar button returns RESULT_OK to the caller.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.BaseHomePageActivity;
import com.elvania.crm.adapter.customer.RightMenuListAdapter;
import com.elvania.crm.mvp.market.view.fragment.MarketSignInFragment;
import com.elvania.crm.mvp.market.view.fragment.MarketSignPayFragment;
import com.elvania.crm.mvp.market.view.fragment.MarketSignUpFragment;
import com.elvania.crm.widget.SlidingTabIndicator;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 市场活动现场报名/签到:编辑
 */
public class MarketActSignUpEditActivity extends BaseHomePageActivity {

    /**
     * Id of the market activity, copied into every fragment's arguments; null if the intent lacks
     * the extra.
     */
    private String mActivityId;
    /**
     * Chooses between two and three tabs; false when the extra is missing.
     */
    private boolean mNeedPay;//是否收费
    /**
     * Tab titles in page order; getFragments relies on index 0 being sign-up and the last index
     * being sign-in.
     */
    private String[] mTitles;
    /**
     * Stays null until getFragments runs, which is why the page listener checks it.
     */
    private MarketSignInFragment mSignInFragment;
    /**
     * getFragments appends to this list and returns the same instance.
     */
    private List<Fragment> fragments = new ArrayList<>();
    @BindView(R.id.market_sign_emptyview)
    public BasicEmptyView mEmptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding fills mEmptyView by looking for R.id.market_sign_emptyview under the
        // window's decor view.
        ButterKnife.bind(this);
        // Must run before initView, because the title array depends on mNeedPay.
        handleIntent(getIntent());
        initView();
        showContent();
        initListener();
    }

    private void initListener() {
        findTabIndicator().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This runs for any selected page, not only the sign-in tab, so sign-in data is
                // refreshed on every tab switch.
                if (mSignInFragment != null) {
                    mSignInFragment.loadDataItem();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void handleIntent(Intent intent) {
        mActivityId = intent.getStringExtra("intent_param_activity_id");
        mNeedPay = intent.getBooleanExtra("intent_param_need_pay", false);
    }

    private void initView() {
        getTopbarTitle().setText("批量操作");
        // With mNeedPay true, the titles are sign-up, pay, and sign-in (length 3); with it false,
        // they are sign-up and sign-in (length 2).
        mTitles = mNeedPay ? new String[]{getResources().getString(R.string.market_customer_list_baoming), getResources().getString(R.string.market_customer_list_pay), getResources().getString(R.string.market_customer_list_qiandao)}
                : new String[]{getResources().getString(R.string.market_customer_list_baoming), getResources().getString(R.string.market_customer_list_qiandao)};
        setTvLeft(0, R.mipmap.common_back);
    }

    @Override
    protected void onBtnCenterClick() {
        super.onBtnCenterClick();
    }


    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        // Reports RESULT_OK before finishing, so the caller can tell this screen was left through
        // its back button.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void changPage(int i) {

    }

    @Override
    protected DrawerLayout findDrawerLayout() {
        return null;
    }

    @Override
    protected View findHeadView() {
        return null;
    }


    @Override
    protected SlidingTabIndicator findTabIndicator() {
        return (SlidingTabIndicator) findViewById(R.id.indicator);
    }

    @Override
    protected ViewPager findViewPager() {
        return (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected View findRightMenu() {
        return null;
    }

    @Override
    protected ListView findRightMenuListTop() {
        return null;
    }

    @Override
    protected ListView findRightMenuListBottom() {
        return null;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_market_act_sign_up_edit;
    }
    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void onRefreshing() {

    }

    @Override
    protected List<RightMenuListAdapter.RightMenuListItem> getMenuItemsTop() {
        return null;
    }

    @Override
    protected List<RightMenuListAdapter.RightMenuListItem> getMenuItemsBottom() {
        return null;
    }

    @Override
    protected void onMenuItemClick(RightMenuListAdapter.RightMenuListItem rightMenuListItem, AdapterView<?> adapterView, long l) {

    }

    /**
     * Index of the first tab (sign-up) in mTitles; the pay tab, when present, is ALL + 1.
     */
    public static final int ALL = 0;

    @Override
    protected String[] getTitles() {
        return mTitles;
    }

    @Override
    protected List<Fragment> getFragments() {

        // Indexes mTitles, so initView must already have run; otherwise mTitles is null and this
        // throws.
        MarketSignUpFragment fragment = new MarketSignUpFragment(this, mTitles[ALL]);
        Bundle bundle = new Bundle();
        bundle.putString("intent_param_activity_id", mActivityId);
        fragment.setArguments(bundle);
        fragments.add(fragment);

        if (mNeedPay) {
            // Only reached when the title array has three entries, so index 1 is the pay title.
            MarketSignPayFragment fragment1 = new MarketSignPayFragment(this, mTitles[ALL + 1]);
            Bundle bundle1 = new Bundle();
            bundle1.putString("intent_param_activity_id", mActivityId);
            fragment1.setArguments(bundle1);
            fragments.add(fragment1);
        }

        // The last title is the sign-in one for both array lengths: index 2 with payment, index 1
        // without.
        mSignInFragment = new MarketSignInFragment(this, mTitles[mTitles.length - 1]);
        Bundle bundle2 = new Bundle();
        bundle2.putString("intent_param_activity_id", mActivityId);
        // Only the sign-in fragment also receives the need-pay flag.
        bundle2.putBoolean("intent_param_need_pay", mNeedPay);
        mSignInFragment.setArguments(bundle2);
        fragments.add(mSignInFragment);


        return fragments;
    }
}
