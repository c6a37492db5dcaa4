package com.elvania.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager of the login screen. Swiping can be turned off, page changes scroll at a set speed,
 * and the pager's height follows the pages: while moving between two neighbouring pages the
 * lower page has one height and the upper page another (see setViewPagerDIFHeight).
 */
public class LoginViewPager extends ViewPager {

    private boolean noScroll = false;

    /**
     * Height of the lower and the upper page of the current move.
     */
    private int heightLow = -1;
    private int heightHigh = -1;

    /**
     * Position of the lower page of the current move.
     */
    private int lowPosition = 0;

    /**
     * True while moving forward (to the next page), false while going back.
     */
    private boolean up = true;

    private boolean isAnimation = true;

    private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();

    public LoginViewPager(Context context) {
        super(context);
        init();
    }

    public LoginViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (isAnimation) {
                    applyHeight(heightAt(position, positionOffset));
                }
                for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(listeners)) {
                    l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                applyHeight(heightAt(position, 0f));
                for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(listeners)) {
                    l.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(listeners)) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    /**
     * Adds a listener at the given place in the call order.
     */
    public void addOnPageChangeListener(int index, OnPageChangeListener listener) {
        listeners.add(Math.max(0, Math.min(index, listeners.size())), listener);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Duration in ms of a page change made by setCurrentItem.
     */
    public void setViewPagerScrollSpeed(final int duration) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), (Interpolator) interpolator.get(null)) {

                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            // The pager keeps its own speed.
        }
    }

    /**
     * Sets the heights for a move from the current page: heightLogin for the lower page,
     * heightOther for the upper one. The move is forward unless setUp(false) follows.
     */
    public void setViewPagerDIFHeight(int heightLogin, int heightOther, boolean isAnimation) {
        this.heightLow = heightLogin;
        this.heightHigh = heightOther;
        this.isAnimation = isAnimation;
        this.up = true;
        this.lowPosition = getCurrentItem();
        applyHeight(heightAt(getCurrentItem(), 0f));
    }

    /**
     * false: the next move goes back one page, so the current page is the upper page.
     */
    public void setUp(boolean up) {
        this.up = up;
        lowPosition = up ? getCurrentItem() : getCurrentItem() - 1;
        applyHeight(heightAt(getCurrentItem(), 0f));
    }

    public boolean isUp() {
        return up;
    }

    private int heightAt(int position, float offset) {
        if (position < lowPosition) {
            return heightLow;
        } else if (position > lowPosition) {
            return heightHigh;
        }
        return (int) (heightLow + (heightHigh - heightLow) * offset);
    }

    private void applyHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (height <= 0 || params == null || params.height == height) {
            return;
        }
        params.height = height;
        setLayoutParams(params);
    }
}
