/*
 * Lays out a header, the refreshable view and a footer in a vertical column, and scrolls the whole
 * container to reveal the header or footer when the user drags past the content's edge.
 * onInterceptTouchEvent decides when a drag starts and in which direction. onTouchEvent feeds
 * moves to pullEvent, and on release it either starts a refresh or springs back. Scroll position
 * is the shared state: scrollY is negative while the header shows and positive while the footer
 * shows, and both drags and Scroller animations report it through onHeaderScrol. A refresh holds
 * until onRefreshComplete is called, and touch handling is off in the meantime.
 */
package com.elvania.crm.widget.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器：头部、可刷新的视图、底部纵向排列，头部和底部平时藏在负的内边距里，
 * 拖动时整个容器滚动把它们露出来，拖过头部的高度松手即开始刷新。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * mMode is the configured set of allowed directions, while mCurrentMode only ever holds
     * PULL_FROM_START or PULL_FROM_END for the pull or refresh in progress.
     */
    public enum Mode {
        /** 不能拖动刷新 */
        DISABLED,
        /** 只能下拉刷新 */
        PULL_FROM_START,
        /** 只能上拉加载 */
        PULL_FROM_END,
        /** 两者都可以 */
        BOTH;

        /**
         * Checked together with isReadyForPullStart before a downward drag may begin; the end
         * check below pairs with isReadyForPullEnd the same way.
         */
        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** 头部动画样式 */
    public enum AnimationStyle {
        ROTATE, FLIP
    }

    /**
     * One callback for both directions; the two setters clear each other, so at most one listener
     * kind is ever registered.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Which method runs depends on mCurrentMode at the moment the refresh starts.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this, so a 200 px drag scrolls the container 100 px.
     */
    private static final float FRICTION = 2.0f;

    /**
     * Height of the header and footer, and also the scaled pull distance that arms a refresh; 60
     * dp is 120 px at density 2.
     */
    private static final int HEADER_HEIGHT_DP = 60;

    /**
     * Milliseconds for every smoothScrollTo animation.
     */
    private static final int SCROLL_DURATION = 250;

    /** 公开给调用方直接取列表 */
    public T mRefreshableView;

    /**
     * Holds the refreshable view and, through its weight, takes the height left between header and
     * footer.
     */
    private FrameLayout mRefreshableViewWrapper;

    private Mode mMode = Mode.PULL_FROM_START;

    /**
     * Picks the header or footer layout, the sign of the scroll and which OnRefreshListener2
     * method runs; it keeps its last value after a refresh ends.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;

    private AnimationStyle mAnimationStyle = AnimationStyle.ROTATE;

    private LoadingLayout mHeaderLayout;

    private LoadingLayout mFooterLayout;

    /**
     * Pixel value of HEADER_HEIGHT_DP, set once in init.
     */
    private int mLoadingHeight;

    private int mTouchSlop;

    /**
     * Y of the ACTION_DOWN that began the gesture; pull distance is measured from here, so the
     * slop crossed before dragging also counts.
     */
    private float mInitialMotionY;

    /**
     * Latest Y seen; during a drag pullEvent measures it against mInitialMotionY.
     */
    private float mLastMotionY;

    /**
     * Set once a move passes the slop in an allowed direction; from then on the container, not the
     * child, receives the gesture.
     */
    private boolean mIsBeingDragged;

    /**
     * True from startRefreshing until onRefreshComplete; while set, both touch handlers return
     * false, so no new pull can start.
     */
    private boolean mRefreshing;

    /**
     * Drives smoothScrollTo; computeScroll reads it on each frame.
     */
    private Scroller mScroller;

    private OnRefreshListener<T> mOnRefreshListener;

    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context);
        mMode = mode;
        mAnimationStyle = animStyle;
        init(context, null);
    }

    /**
     * createRefreshableView is called from here, inside the base constructor, so a subclass's own
     * field initializers have not yet run when it builds its view.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
        mLoadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADER_HEIGHT_DP,
                getResources().getDisplayMetrics());

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context, attrs);

        // Index -1 appends, so the children end up header, wrapper, footer from top to bottom.
        addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 makes the wrapper fill whatever the vertical layout leaves after
        // header and footer.
        addView(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        // 头部与底部藏在容器外
        setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
    }

    /** 子类创建被刷新的视图 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容已在顶部，可以下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 内容已在底部，可以上拉 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final Mode getMode() {
        return mMode;
    }

    /**
     * A null mode is ignored and the old one kept; a new mode affects later gestures only, because
     * the touch handlers read mMode on each event.
     */
    public final void setMode(Mode mode) {
        if (mode != null) {
            mMode = mode;
        }
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public AnimationStyle getAnimationStyle() {
        return mAnimationStyle;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** 代码触发下拉刷新，会回调刷新监听 */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * @param doScroll 是否把头部滚出来
     */
    public final void setRefreshing(boolean doScroll) {
        // A call made while a refresh is already running is ignored, so the listener is not called
        // twice.
        if (mRefreshing) {
            return;
        }
        // A refresh started from code always uses the header, whatever mMode allows.
        mCurrentMode = Mode.PULL_FROM_START;
        startRefreshing(doScroll);
    }

    public final void onRefreshComplete() {
        onRefreshComplete(true);
    }

    /**
     * 刷新结束，收起头部或底部
     *
     * @param success 本次刷新是否成功；成功与否都收起
     */
    public final void onRefreshComplete(boolean success) {
        // The flag is cleared first so touch handling resumes; both layouts are reset because
        // either one may be showing.
        mRefreshing = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        smoothScrollTo(0);
    }

    /** 头部或底部滚动的钩子；scrollVal下拉时为负，上拉时为正 */
    protected void onHeaderScrol(boolean topHeader, int scrollVal) {
    }

    /** 开始下拉（头部露出）时的钩子 */
    protected void onPullStarted(Mode mode) {
    }

    /**
     * Shared by refreshes started from code and by released drags: it marks refreshing, shows the
     * progress on the active layout, optionally settles the scroll at exactly one loading height,
     * then calls the listener synchronously while the animation has only just started.
     */
    private void startRefreshing(boolean doScroll) {
        mRefreshing = true;
        LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
        layout.refreshing();
        if (doScroll) {
            // With a 120 px loading height, a header drag released at -180 px animates back to
            // -120, and a footer drag released at 150 animates to 120.
            smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? mLoadingHeight : -mLoadingHeight);
        }
        callRefreshListener();
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    /**
     * Tells whether the content sits at an edge the configured mode allows pulling from; with BOTH
     * either edge will do, and the actual direction is chosen later on ACTION_MOVE.
     */
    private boolean isReadyForPull() {
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullStart() || isReadyForPullEnd();
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Nothing is intercepted while disabled or refreshing, so the child gets every event.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        int action = event.getActionMasked();
        // The end of a gesture clears the drag flag so the next gesture starts fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once dragging, later moves are taken without checking readiness again.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The start point is only recorded when the content is at an edge; otherwise
                // mInitialMotionY keeps its previous value.
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPull()) {
                    float y = event.getY();
                    // mLastMotionY only moves when a drag starts, so until then dy is measured
                    // from the down point and small moves add up toward the slop.
                    float dy = y - mLastMotionY;
                    if (Math.abs(dy) > mTouchSlop) {
                        // A positive dy (finger moving down) starts a header pull and a negative
                        // one a footer pull, each only if the mode permits it and the content is
                        // at that edge; with a 16 px slop, a 20 px move down at the top of a list
                        // starts the drag.
                        if (dy >= 1f && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                            mLastMotionY = y;
                            mIsBeingDragged = true;
                            mCurrentMode = Mode.PULL_FROM_START;
                            onPullStarted(mCurrentMode);
                        } else if (dy <= -1f && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                            mLastMotionY = y;
                            mIsBeingDragged = true;
                            mCurrentMode = Mode.PULL_FROM_END;
                            onPullStarted(mCurrentMode);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child and routes it to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down; returning true keeps the following events
                // coming to this view.
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Moves only scroll after onInterceptTouchEvent has set the dragging flag.
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A release at or beyond one loading height starts a refresh; a shorter pull
                    // springs back to 0.
                    if (Math.abs(getScrollY()) >= mLoadingHeight) {
                        startRefreshing(true);
                    } else {
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Turns finger travel since the down into a scroll value. For a footer pull only upward travel
     * counts and gives a positive value; for a header pull only downward travel counts and gives a
     * negative one. Example: down at 300, finger now at 540, header pull: min(-240, 0) / 2 = -120,
     * which at a 120 px loading height switches the hint to release. Moving back past the start
     * point clamps to 0 instead of revealing the other edge.
     */
    private void pullEvent() {
        int newScroll;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            newScroll = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
        } else {
            newScroll = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
        }
        setHeaderScroll(newScroll);
        LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
        if (Math.abs(newScroll) >= mLoadingHeight) {
            layout.releaseToRefresh();
        } else {
            layout.pullToRefresh();
        }
    }

    /**
     * Clamps to plus or minus the container height, or four loading heights before the first
     * layout while the height is still 0, then scrolls and reports; the top-header flag is false
     * for footer pulls and for positive values.
     */
    private void setHeaderScroll(int value) {
        int max = getHeight() > 0 ? getHeight() : mLoadingHeight * 4;
        value = Math.max(-max, Math.min(max, value));
        scrollTo(0, value);
        onHeaderScrol(value <= 0 && mCurrentMode != Mode.PULL_FROM_END, value);
    }

    protected final void smoothScrollTo(int y) {
        // Stops any running animation so it cannot keep moving the scroll after this call.
        mScroller.forceFinished(true);
        int start = getScrollY();
        // There is nothing to animate, but the hook still receives the target so listeners see the
        // resting value.
        if (start == y) {
            onHeaderScrol(mCurrentMode != Mode.PULL_FROM_END, y);
            return;
        }
        // The animation only advances through computeScroll, which the invalidate below causes to
        // run on the next frame.
        mScroller.startScroll(0, start, 0, y - start, SCROLL_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the animation runs, so each frame scrolls, reports and
        // asks for another frame. Unlike in setHeaderScroll, the flag here depends only on
        // direction, so a header springing back reports as the top header all the way to 0.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            onHeaderScrol(mCurrentMode != Mode.PULL_FROM_END, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /** 头部/底部：一个进度圈和一行提示 */
    private static class LoadingLayout extends LinearLayout {

        /**
         * True selects the header texts and false the footer texts.
         */
        private final boolean header;

        private final ProgressBar progress;

        private final TextView hint;

        LoadingLayout(Context context, boolean header) {
            super(context);
            this.header = header;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            // Small spinner, hidden until refreshing() is called.
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setVisibility(View.GONE);
            addView(progress);
            hint = new TextView(context);
            hint.setTextColor(Color.GRAY);
            hint.setPadding(16, 0, 0, 0);
            addView(hint);
            // Starts in the idle state with the pull hint.
            reset();
        }

        /**
         * Returns to idle by hiding the spinner and restoring the pull hint; onRefreshComplete
         * calls it on both layouts.
         */
        void reset() {
            progress.setVisibility(View.GONE);
            hint.setText(header ? "下拉刷新" : "上拉加载更多");
        }

        void pullToRefresh() {
            hint.setText(header ? "下拉刷新" : "上拉加载更多");
        }

        /**
         * Shown while the scaled pull is at least one loading height.
         */
        void releaseToRefresh() {
            hint.setText(header ? "释放立即刷新" : "释放加载更多");
        }

        void refreshing() {
            progress.setVisibility(View.VISIBLE);
            hint.setText(header ? "正在刷新..." : "正在加载...");
        }
    }
}
