/*
 * Stacks its children vertically and scrolls the whole stack, so the children above the sticky
 * view form a header that slides away. onMeasure fits the last child into the height left under
 * the sticky view. onInterceptTouchEvent takes a drag only when the header can move that way, and
 * onTouchEvent then scrolls by the finger's movement, clamped to 0..getMaxScrollY. On release, a
 * fast enough fling runs on the Scroller and is stepped in computeScroll. A fling that reaches the
 * limit passes its remainder to OnFlingOverListener.
 */
package com.elvania.crm.commview.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 头部可收拢的纵向容器：子视图依次排列，最后一个子视图的高度为容器高度减去吸顶视图（draggableView）的高度。
 * 向上滑先把头部滚走，直到吸顶视图到顶（maxY）；向下滑时，内容已到顶（delegate说不能再向上滚）才把头部拉回。
 */
public class ScrollableLayout extends LinearLayout {

    /**
     * Counts only while it is a direct child; otherwise the last child's top is the limit.
     */
    private View draggableView;

    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;

    private OnFlingOverListener onFlingOverListener;

    private OnScrollChangedListener onScrollChangedListener;

    private final int touchSlop;

    private final int minFlingVelocity;

    private final Scroller scroller;

    private VelocityTracker velocityTracker;

    private float lastY;

    private float downY;

    /**
     * True once this layout owns the gesture; returning it from onInterceptTouchEvent takes the
     * events away from the children.
     */
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        scroller = new Scroller(context);
    }

    public void setDraggableView(View view) {
        draggableView = view;
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        canScrollVerticallyDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        onFlingOverListener = listener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }

    /** 头部完全收拢时的滚动位置：吸顶视图的顶 */
    public int getMaxScrollY() {
        // The header is everything above the sticky view, so a 300 px header gives a limit of 300.
        if (draggableView != null && draggableView.getParent() == this) {
            return draggableView.getTop();
        }
        // With one child or none the limit is 0, so nothing scrolls.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1).getTop() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int sticky = draggableView != null && draggableView.getParent() == this ? draggableView.getMeasuredHeight() : 0;
        View last = getChildAt(count - 1);
        // For example, 1000 px of height with a 120 px sticky view gives the last child 880 px, so
        // once the header is gone the sticky view and content exactly fill the view.
        int lastHeight = Math.max(0, height - sticky);
        last.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(lastHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places children top to bottom at their measured sizes, without margins or padding; gone
        // children take no space.
        int y = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) {
                continue;
            }
            c.layout(0, y, c.getMeasuredWidth(), y + c.getMeasuredHeight());
            y += c.getMeasuredHeight();
        }
    }

    private boolean contentCanScrollUp() {
        return canScrollVerticallyDelegate != null && canScrollVerticallyDelegate.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A running fling is stopped so the finger takes over from the current position.
                downY = lastY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    int y = getScrollY();
                    // Up drags are taken while the header can still collapse. Down drags are taken
                    // only while the header is partly scrolled and the content is already at its
                    // top, so the content scrolls back first.
                    if (dy < 0 && y < getMaxScrollY()) {
                        dragging = true;
                    } else if (dy > 0 && y > 0 && !contentCanScrollUp()) {
                        dragging = true;
                    }
                    // Resetting lastY here keeps the first scroll step from jumping by the slop
                    // distance.
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollToClamped(getScrollY() + (int) (lastY - ev.getY()));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int vy = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                if (Math.abs(vy) > minFlingVelocity) {
                    // Velocity is negated because scrolling runs opposite to the finger: an upward
                    // flick flings scrollY toward the limit.
                    scroller.fling(0, getScrollY(), 0, -vy, 0, 0, 0, getMaxScrollY());
                    // A fling ending at the limit passes on a tenth of its speed as distance, so
                    // 3000 px/s gives 300.
                    int overshoot = scroller.getFinalY() == getMaxScrollY() ? Math.abs(vy) / 10 : 0;
                    postInvalidateOnAnimation();
                    if (overshoot > 0 && onFlingOverListener != null) {
                        onFlingOverListener.onFlingOver(overshoot, scroller.getDuration());
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void scrollToClamped(int y) {
        int clamped = Math.max(0, Math.min(getMaxScrollY(), y));
        int old = getScrollY();
        if (clamped != old) {
            scrollTo(0, clamped);
            if (onScrollChangedListener != null) {
                onScrollChangedListener.onScrollChanged(clamped, old, getMaxScrollY());
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame goes through the same clamp and listener, and asks for another frame until
        // the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollToClamped(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
