/*
 * Pages a fixed list of detail fragments, titles them from three labels, and forwards
 * vertical-scroll queries to the fragment on a given page.
 */
package com.elvania.crm.mvp.market.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elvania.crm.fragment.DynamicFragment;
import com.elvania.crm.mvp.market.view.fragment.MarketDetailHomeFragment;
import com.elvania.crm.mvp.market.view.fragment.MarketDetailInfoFragment;
import com.elvania.crm.mvp.market.view.fragment.MarketDetailRelativeFragment;

import java.util.List;

public class MarketDetailFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> mListFragments;
    private String[] titles = {"动态", "资料", "相关信息"};

    public MarketDetailFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.mListFragments = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mListFragments.get(position);
    }

    @Override
    public int getCount() {
        return mListFragments.size();
    }

    /**
     * The empty body keeps FragmentPagerAdapter from detaching a fragment when its page leaves
     * range, so every page stays in the FragmentManager once created.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不销毁页面
    }

    /**
     * Only the four known fragment types are asked. Any other fragment reports false, meaning it
     * cannot scroll in that direction.
     */
    public boolean canScrollVertically(int position, int direction) {
        Fragment mFragment = getItem(position);
        if (mFragment instanceof MarketDetailHomeFragment) {
            return ((MarketDetailHomeFragment) mFragment).canScrollVertically(direction);
        } else if (mFragment instanceof DynamicFragment) {
            return ((DynamicFragment) mFragment).canScrollVertically(direction);
        } else if (mFragment instanceof MarketDetailInfoFragment) {
            return ((MarketDetailInfoFragment) mFragment).canScrollVertically(direction);
        } else if (mFragment instanceof MarketDetailRelativeFragment) {
            return ((MarketDetailRelativeFragment) mFragment).canScrollVertically(direction);
        }
        return false;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap by their count: position 3 gives index 0 and the title "动态", so extra
        // fragments repeat titles instead of overrunning the array.
        return titles[position % titles.length];
    }
}
