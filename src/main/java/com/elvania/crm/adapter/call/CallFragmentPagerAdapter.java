package com.elvania.crm.adapter.call;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elvania.crm.activity.call.BaseCallFragment;

import java.util.List;

/**
 * Pages of the call centre: one tab fragment per page, in the order of the list. Each fragment's
 * title and icon are the tab's.
 */
public class CallFragmentPagerAdapter extends FragmentPagerAdapter implements com.githang.viewpagerindicator.IconPagerAdapter {

    private List<BaseCallFragment> fragments;

    public CallFragmentPagerAdapter(List<BaseCallFragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }

    @Override
    public int getIconId(int position) {
        return fragments.get(position).getIconId();
    }
}
