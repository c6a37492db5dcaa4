package com.githang.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvania.crm.fragment.CommonFragment;

import de.greenrobot.event.EventBus;

/**
 * A row of tabs under a ViewPager, one per page: the page fragment's icon over its title, and on
 * the top right a red badge with the fragment's unread count. A click on a tab shows its page and
 * tells the tab-click listener; page changes go on to the page-change listener. Dragging a badge
 * off its tab and letting go clears it: the badge hides and a DragEvent with the tab's index is
 * posted on the EventBus.
 */
public class IconTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Posted when the user drags a tab's unread badge away.
     */
    public static class DragEvent {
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

    private OnPagerTabClickListener mTabClickListener;

    private int mSelectedTabIndex;

    public IconTabPageIndicator(Context context) {
        this(context, null);
    }

    public IconTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        mSelectedTabIndex = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setPagerTabClickListener(OnPagerTabClickListener listener) {
        mTabClickListener = listener;
    }

    /**
     * Builds the tabs again from the pager's adapter: titles, icons and unread counts.
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        if (mViewPager == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CommonFragment page = pageAt(adapter, i);
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title, page == null ? 0 : page.getIconId(), page == null ? 0 : page.getUnReadCount());
        }
        if (count == 0) {
            return;
        }
        setCurrentItem(Math.max(0, Math.min(mSelectedTabIndex, count - 1)));
        requestLayout();
    }

    /**
     * Whether the tabs show the unread badge.
     */
    protected boolean showsBadge() {
        return true;
    }

    private CommonFragment pageAt(PagerAdapter adapter, int position) {
        if (adapter instanceof FragmentPagerAdapter) {
            Fragment fragment = ((FragmentPagerAdapter) adapter).getItem(position);
            if (fragment instanceof CommonFragment) {
                return (CommonFragment) fragment;
            }
        }
        return null;
    }

    private void addTab(final int index, CharSequence title, int iconResId, int unReadCount) {
        FrameLayout tab = new FrameLayout(getContext());
        final CallTabView tabView = new CallTabView(getContext(), null, 0);
        tabView.mIndex = index;
        tabView.setGravity(Gravity.CENTER);
        tabView.setText(title);
        tabView.setIcon(iconResId);
        tab.addView(tabView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldIndex = mViewPager == null ? mSelectedTabIndex : mViewPager.getCurrentItem();
                setCurrentItem(index);
                if (mTabClickListener != null) {
                    mTabClickListener.onClick(tabView, index, oldIndex);
                }
            }
        });
        if (showsBadge() && unReadCount > 0) {
            tab.addView(createBadge(index, unReadCount), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private TextView createBadge(final int index, int unReadCount) {
        final TextView badge = new TextView(getContext());
        badge.setText(unReadCount > 99 ? "99+" : String.valueOf(unReadCount));
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        int padding = dp(4);
        badge.setPadding(padding, 0, padding, 0);
        badge.setMinWidth(dp(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(dp(8));
        badge.setBackground(background);
        badge.setOnTouchListener(new OnTouchListener() {
            private float downX;

            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        v.setTranslationX(event.getRawX() - downX);
                        v.setTranslationY(event.getRawY() - downY);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        float distance = (float) Math.hypot(event.getRawX() - downX, event.getRawY() - downY);
                        v.setTranslationX(0);
                        v.setTranslationY(0);
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && distance > dp(40)) {
                            v.setVisibility(GONE);
                            EventBus.getDefault().post(new DragEvent(index));
                        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            ((View) v.getParent()).performClick();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        return badge;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        if (mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item, false);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }

    public int getCurrentItem() {
        return mViewPager == null ? mSelectedTabIndex : mViewPager.getCurrentItem();
    }

    public int getmSelectedTabIndex() {
        return mSelectedTabIndex;
    }

    /**
     * Lets go of the pager and the listeners.
     */
    public void release() {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
            mViewPager = null;
        }
        mListener = null;
        mTabClickListener = null;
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
