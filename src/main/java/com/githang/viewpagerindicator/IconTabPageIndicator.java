/*
 * A horizontal LinearLayout that mirrors a ViewPager with one equal-width tab per page.
 * setViewPager registers this view as the page-change listener and builds the tabs. After that,
 * onPageSelected marks the matching tab, and a tab click switches the page without animation. Page
 * events are forwarded to one optional external listener. Tabs are built from the adapter only in
 * notifyDataSetChanged, so it has to be called again after the pages change.
 */
package com.githang.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager底部的图标标签栏：每页一个CallTabView（图标在上、标题在下），当前页的标签选中；
 * 点标签切页并告诉OnPagerTabClickListener
 */
public class IconTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /** 某个标签上的提醒被拖掉（清除） */
    public static class DragEvent {

        /**
         * Index of the tab whose reminder was cleared.
         */
        private final int index;

        public DragEvent(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    private ViewPager mViewPager;

    private ViewPager.OnPageChangeListener mListener;

    private OnPagerTabClickListener mPagerTabClickListener;

    /**
     * The last index passed to setCurrentItem; getCurrentItem returns it when no pager is
     * attached.
     */
    private int mSelectedTabIndex;

    public IconTabPageIndicator(Context context) {
        this(context, null);
    }

    public IconTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager view) {
        // The same pager again is a no-op, so the tabs are not rebuilt.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Unregisters from the old pager so its events stop driving these tabs.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        // view must not be null, since it is dereferenced here.
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setPagerTabClickListener(OnPagerTabClickListener listener) {
        mPagerTabClickListener = listener;
    }

    /** 按适配器重建标签 */
    public void notifyDataSetChanged() {
        // Old tabs are removed first; with no pager or no adapter the bar stays empty.
        removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final CallTabView tab = new CallTabView(getContext());
            // The tab keeps its own index, which the click handler reads back with getIndex.
            tab.mIndex = i;
            tab.setGravity(Gravity.CENTER);
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes empty text.
            tab.setText(title == null ? "" : title);
            // Icons are set only when the adapter also implements IconPagerAdapter.
            if (adapter instanceof IconPagerAdapter) {
                tab.setIcon(((IconPagerAdapter) adapter).getIconId(i));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page before the switch is captured so the listener receives both the
                    // tapped index and the previous page.
                    int old = mViewPager.getCurrentItem();
                    if (mPagerTabClickListener != null) {
                        mPagerTabClickListener.onClick(v, tab.getIndex(), old);
                    }
                    // Switches without scroll animation; if the page changes, the pager then calls
                    // onPageSelected, which updates the tabs.
                    mViewPager.setCurrentItem(tab.getIndex(), false);
                }
            });
            // Width 0 with weight 1 splits the bar equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the stored index in range after pages are removed: index 4 with 3 pages becomes 2.
        if (mSelectedTabIndex >= adapter.getCount()) {
            mSelectedTabIndex = Math.max(0, adapter.getCount() - 1);
        }
        // Syncs the selection to the pager's current page, which also overwrites
        // mSelectedTabIndex.
        setCurrentItem(mViewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            return;
        }
        mSelectedTabIndex = item;
        // Moves the pager only when it differs, so a call from onPageSelected does not set the
        // page again.
        if (mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item, false);
        }
        for (int i = 0; i < getChildCount(); i++) {
            // Only the tab at item is selected; an out-of-range item leaves no tab selected.
            getChildAt(i).setSelected(i == item);
        }
    }

    public int getCurrentItem() {
        return mViewPager == null ? mSelectedTabIndex : mViewPager.getCurrentItem();
    }

    public int getmSelectedTabIndex() {
        return mSelectedTabIndex;
    }

    /** 解除与ViewPager的关联 */
    public void release() {
        // Drops the pager, both listeners and all tabs; setViewPager is needed again before the
        // bar works.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = null;
        mListener = null;
        mPagerTabClickListener = null;
        removeAllViews();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs are updated before forwarding, so the external listener already sees the new
        // selection.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
