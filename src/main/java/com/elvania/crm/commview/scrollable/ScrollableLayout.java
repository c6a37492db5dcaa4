package com.elvania.crm.commview.scrollable;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

/**
 * A header over scrolling content. The children are stacked from the top; the last one gets the
 * layout's height less the draggable view's (the tab row that stays on screen). The layout itself
 * scrolls by up to maxY, the draggable view's top: a drag up first hides the header, then the
 * content scrolls; a drag down shows the header again once the content (asked through the
 * CanScrollVerticallyDelegate) is at its top. A fling that hides the whole header hands the rest
 * to the OnFlingOverListener; a drag that leaves the header half shown is closed up by an
 * animation.
 */
public class ScrollableLayout extends ViewGroup {

    private final OverScroller mScroller;

    private final int mTouchSlop;

    private final int mMinFlingVelocity;

    private final int mMaxFlingVelocity;

    private View mDraggableView;

    private CanScrollVerticallyDelegate mCanScrollVerticallyDelegate;

    private OnFlingOverListener mOnFlingOverListener;

    private OnScrollChangedListener mOnScrollChangedListener;

    private CloseUpAnimatorConfigurator mCloseUpAnimatorConfigurator = new InterpolatorCloseUpAnimatorConfigurator(new DecelerateInterpolator());

    private VelocityTracker mVelocityTracker;

    private float mLastY;

    private float mDownX;

    private float mDownY;

    private boolean mDragging;

    private int mMaxY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setDraggableView(View view) {
        mDraggableView = view;
        requestLayout();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        mCanScrollVerticallyDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        mOnFlingOverListener = listener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    public int getMaxScrollY() {
        return mMaxY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count - 1; i++) {
            getChildAt(i).measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int draggableHeight = 0;
        if (mDraggableView != null && mDraggableView.getParent() == this && mDraggableView != getChildAt(count - 1)) {
            draggableHeight = mDraggableView.getMeasuredHeight();
        }
        if (count > 0) {
            getChildAt(count - 1).measure(childWidthSpec,
                    MeasureSpec.makeMeasureSpec(Math.max(height - draggableHeight, 0), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
        mMaxY = mDraggableView != null && mDraggableView.getParent() == this ? mDraggableView.getTop() : 0;
        if (getScrollY() > mMaxY) {
            scrollTo(0, mMaxY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int newY = Math.max(0, Math.min(y, mMaxY));
        int oldY = getScrollY();
        super.scrollTo(0, newY);
        if (newY != oldY && mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(newY, oldY, mMaxY);
        }
    }

    private boolean contentCanScrollUp() {
        return mCanScrollVerticallyDelegate != null && mCanScrollVerticallyDelegate.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = ev.getY();
                mDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
                    boolean up = dy < 0;
                    if ((up && getScrollY() < mMaxY) || (!up && getScrollY() > 0 && !contentCanScrollUp())) {
                        mDragging = true;
                        mLastY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(0, getScrollY() + (int) (mLastY - event.getY()));
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                if (Math.abs(velocityY) > mMinFlingVelocity) {
                    mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    postInvalidateOnAnimation();
                } else {
                    closeUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            if (y >= mMaxY && mScroller.getFinalY() > mMaxY) {
                scrollTo(0, mMaxY);
                int left = mScroller.getFinalY() - y;
                long duration = Math.max(mScroller.getDuration() - mScroller.timePassed(), 0);
                mScroller.abortAnimation();
                if (mOnFlingOverListener != null && left > 0) {
                    mOnFlingOverListener.onFlingOver(left, duration);
                }
                return;
            }
            scrollTo(0, y);
            if (y <= 0 && mScroller.getFinalY() < 0) {
                mScroller.abortAnimation();
                return;
            }
            postInvalidateOnAnimation();
        }
    }

    /**
     * Shows or hides the whole header, whichever is nearer, when a drag left it half shown.
     */
    private void closeUp() {
        int y = getScrollY();
        if (y <= 0 || y >= mMaxY || mMaxY - y < DipUtils.dipToPx(getContext(), 1)) {
            return;
        }
        int target = y < mMaxY / 2 ? 0 : mMaxY;
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollY", y, target);
        mCloseUpAnimatorConfigurator.configure(animator);
        animator.start();
    }
}
