/*
 * Pager adapter with a page count fixed at construction that hands page creation to an
 * OnItemInitListener, so one adapter class can serve different sets of fragments.
 */
package com.elvania.crm.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 由于可能有多个不同的fragment,因此使用setOnItemInitListener的方式去实现回调
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    public interface OnItemInitListener {
        Fragment initItem(int position);
    }

    private int count;

    private OnItemInitListener onItemInitListener;

    public void setOnItemInitListener(OnItemInitListener onItemInitListener) {
        this.onItemInitListener = onItemInitListener;
    }

    public MyFragmentPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        // Returned unchanged by getCount; the adapter never changes it.
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        // Without a listener getItem returns null, so the listener has to be set before the pager
        // asks for its first page.
        if (onItemInitListener != null) {
            return onItemInitListener.initItem(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return count;
    }

}
