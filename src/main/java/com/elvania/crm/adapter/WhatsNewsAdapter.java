/*
 * Pages through views built by the caller, each view being its own page key. A view is added to
 * the ViewPager container when instantiated and removed when destroyed.
 */
package com.elvania.crm.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 引导页、新功能介绍页：每页一个现成的视图
 */
public class WhatsNewsAdapter extends PagerAdapter {

    private final List<View> views;

    public WhatsNewsAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        // A view that still has a parent is not added again, because addView throws for a view
        // that already has one.
        if (v.getParent() == null) {
            container.addView(v);
        }
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
