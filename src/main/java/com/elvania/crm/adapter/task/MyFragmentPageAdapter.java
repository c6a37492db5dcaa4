/*
 * Pages over a list of fragments, one per position, each titled by the string at the same index of
 * a parallel list. FragmentPagerAdapter keeps each fragment once it has been created.
 */
package com.elvania.crm.adapter.task;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Pages over a fixed list of fragments, each titled by the title at its index (the tab indicator
 * shows them).
 */
public class MyFragmentPageAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> fragments;

    private final List<String> titles;

    public MyFragmentPageAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * Takes a pager as well, but builds the same adapter as the three-argument constructor.
     */
    public MyFragmentPageAdapter(FragmentManager fm, ViewPager pager, List<? extends Fragment> fragments,
            List<String> titles) {
        this(fm, fragments, titles);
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
        // A null title list, or an index past its end, gives no title: with three fragments and
        // two titles, the third tab has none.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
