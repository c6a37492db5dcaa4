/*
 * Pager adapter over a list of Views that already exist. Each page is the View at its index: it is
 * added to the ViewPager when instantiated and removed when destroyed.
 */
package com.elvania.crm.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class NavigationPagerAdapter extends PagerAdapter {

    private List<View> pagers;

    public NavigationPagerAdapter(List<View> pagers) {
        // The adapter keeps its own list, and setPagers copies the given views into it, so later
        // changes to the caller's list do not change the pages.
        this.pagers = new ArrayList<View>();
        setPagers(pagers);
    }

    public List<View> getPagers() {
        return pagers;
    }

    public void setPagers(List<View> pagers) {
        this.pagers.clear();
        // A null argument leaves the adapter with no pages.
        if (pagers != null) {
            this.pagers.addAll(pagers);
        }
    }
    
    @Override
    public int getCount() {
        return pagers.size();
    } 

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(pagers.get(position), 0);
        return pagers.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(pagers.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the View itself as the page key, so identity comparison is
        // enough.
        return view == obj;
    }
}
