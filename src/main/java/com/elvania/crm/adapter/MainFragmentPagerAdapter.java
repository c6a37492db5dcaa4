package com.elvania.crm.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elvania.crm.fragment.CommonFragment;

import java.util.List;

/**
 * Pages of the main screen: one tab fragment per page, in the order of the list. Each fragment's
 * title and icon are the tab's.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter implements com.githang.viewpagerindicator.IconPagerAdapter {

    private List<CommonFragment> fragments;

    public MainFragmentPagerAdapter(List<CommonFragment> fragments, FragmentManager fm) {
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
