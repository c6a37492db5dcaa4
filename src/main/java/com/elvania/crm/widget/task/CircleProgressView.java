/*
 * Draws a circular progress ring and, when allowed, lets the user adjust it through a seek bar in
 * a popup. Progress is held as an integer percent from 0 to 100. The public API takes and returns
 * fractions from 0 to 1. onMeasure derives the ring thickness, popup size and text size from the
 * view size, and onDraw uses those values. Dragging the seek bar updates the ring live. The
 * listener is notified only once the touch is released, and the popup then closes.
 */
package com.elvania.crm.widget.task;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.sytalin.saas.icrm.R;
import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;

public class CircleProgressView extends View {
    private final Logger    logger = LoggerFactory.getLogger(CircleProgressView.class);

    /** Context */
    private Context         mContext;

    /** 控件宽度 */
    private int             mWidth;
    /** 控件高度 */
    private int             mHeight;
    /** 提示弹窗宽度 */
    private int             mWindowWidth;
    /** 提示弹窗高度 */
    private int             mWindowHeight;

    /** 环形外边界的RectF */
    private RectF           mCircleRect;
    /** 画笔 */
    private Paint           paint;

    /** 环形宽度 */
    private int             mCircleWidth;
    /** 进度条最大值 */
    private final int       maxProgress = 100;
    /** 进度 */
    private int             mProgress;

    /** 初始颜色 */
    private int             initialCircleColor;
    /** 进度环颜色 */
    private int             circleColor;
    /** 三角形颜色 */
    private int             triangleColor;
    /** 字体颜色 */
    private int             textColor;

    /** 字体大小 */
    private int             textSize;

    /** 三角形路经 */
    private Path            path;

    private PopupWindow     mPopupWindow;
    private View            contentView;
    private SeekBar         seekBar;

    private OnProgressChangeListener mListener;

    public CircleProgressView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, attr);
    }

    /**
     * Failures while reading colors or building the popup are logged and swallowed. If init fails
     * partway, some fields stay unset.
     */
    private void init(Context context, AttributeSet attrs) {
        try {
            this.mContext = context;
            paint = new Paint();
            paint.setAntiAlias(true);
            initialCircleColor = context.getResources().getColor(R.color.task_progress_initial);
            circleColor = context.getResources().getColor(R.color.task_progress);
            triangleColor = context.getResources().getColor(R.color.task_progress_initial);
            textColor = context.getResources().getColor(R.color.task_progress);

            initPopupWindow();
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }

    /**
     * The content is measured with an unspecified size here. The popup's real width and height are
     * applied each time it is shown.
     */
    private void initPopupWindow() {
        contentView = View.inflate(mContext, R.layout.circleprogress_setprogress, null);
        seekBar = (SeekBar) contentView.findViewById(R.id.circleprogress_setprogress_seekbar);
        seekBar.setMax(maxProgress);

        int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentView.measure(width, height);
        mPopupWindow = new PopupWindow();
        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setAnimationStyle(R.style.Animation_right_in);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    // Reports the value already stored by setProgress during the drag, as a
                    // fraction: 73 becomes 0.73.
                    mListener.onProgressChange(CircleProgressView.this, (float) mProgress
                            / maxProgress);
                }
                mPopupWindow.dismiss();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the ring. The programmatic setProgress call in
                // showSetProgressWindow reports fromUser as false and is ignored here.
                if (fromUser) {
                    setProgress((float) progress / maxProgress);
                }
            }
        });
    }

    /**
     * Syncs the seek bar to the current value, then places the popup so its right edge meets the
     * view's left edge and it is centered vertically on the view.
     */
    private void showSetProgressWindow() {
        try {
            mPopupWindow.setWidth(mWindowWidth);
            mPopupWindow.setHeight(mWindowHeight);
            seekBar.setProgress(mProgress);

            int[] location = new int[2];
            getLocationOnScreen(location);
            // 弹窗显示在控件左侧，并与控件垂直居中对齐
            int rightPadding = mWindowWidth;
            // Example: view height 120 and popup height 80 give an offset of 20.
            int downPadding = mHeight / 2 - mWindowHeight / 2;

            int x = location[0] - rightPadding;
            int y = location[1] + downPadding;

            mPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }

    /**
     * Converts a fraction to a whole percent and truncates it: 0.505 becomes 50. The listener is
     * not called from here.
     */
    public void setProgress(float progress) {
        mProgress = (int) (progress * 100);
        invalidate();
    }

    /**
     * The popup width and height set here are overwritten whenever onMeasure recomputes them.
     */
    public void setProgressWindowWidth(int width) {
        this.mWindowWidth = width;
    }

    public void setProgressWindowHeight(int height) {
        this.mWindowHeight = height;
    }

    public float getProgress() {
        return (float) mProgress / maxProgress;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener l) {
        this.mListener = l;
    }

    /**
     * Each call replaces the view's click listener. When adjustment is off, a tap only shows the
     * toast text, if any.
     */
    public void setCanAdjustProgress(boolean canAdjust, final String toast) {
        if (canAdjust) {
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSetProgressWindow();
                }
            });
        } else {
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (toast != null) {
                        Utils.showToast(toast);
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a width of 160 gives a ring 10 wide and text size 34. The popup fills the
        // screen width minus the view width and two 15dp margins.
        if (widthMeasureSpec > 0 && heightMeasureSpec > 0) {
            mWidth = MeasureSpec.getSize(widthMeasureSpec);
            mHeight = MeasureSpec.getSize(heightMeasureSpec);
            mCircleWidth = mWidth / 16;
            mWindowWidth = DisplayUtil.getWindowWidth() - mWidth - DisplayUtil.dip2px(15) * 2;
            mWindowHeight = mHeight;
        }
        // 文字的大小根据控件大小自适应
        textSize = (int) (mWidth / 4.7);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring rectangle is computed once, on the first draw. It is inset by half the stroke,
        // the padding and 2px so the stroke stays inside the view.
        if (mCircleRect == null) {
            mCircleRect = new RectF(mCircleWidth / 2 + getPaddingLeft() + 2, mCircleWidth / 2
                    + getPaddingTop() + 2, mWidth - mCircleWidth / 2 - getPaddingRight() - 2, mHeight
                    - mCircleWidth / 2 - getPaddingBottom() - 2);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(initialCircleColor); // 圆环的颜色
        paint.setStrokeWidth(mCircleWidth); // 空心圆圆环的宽度

        // The full background ring starts at 12 o'clock (-90 degrees).
        canvas.drawArc(mCircleRect, -90, 360, false, paint); // 绘制圆环

        // 进度为0时绘制三角形
        if (mProgress == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(triangleColor);
            if (path == null) {
                path = new Path();
                Point a = new Point(mWidth / 2 + mWidth / 10, mHeight / 2);
                Point b = new Point(mWidth / 2 - mWidth / 10, mHeight / 2 - mHeight / 10);
                Point c = new Point(mWidth / 2 - mWidth / 10, mHeight / 2 + mHeight / 10);

                path.moveTo(a.x, a.y);
                path.lineTo(b.x, b.y);
                path.lineTo(c.x, c.y);
                path.lineTo(a.x, a.y);
            }
            paint.setStrokeWidth(1);
            canvas.drawPath(path, paint);
        } else {
            paint.setStrokeWidth(mCircleWidth); // 空心圆圆环的宽度
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(circleColor); // 圆环进度的颜色
            // The sweep is 3.6 degrees per percent: 25 gives 90 degrees, a quarter turn clockwise.
            canvas.drawArc(mCircleRect, -90, mProgress * 3.6F, false, paint); // 根据进度画圆弧
            // 进度提示文字
            paint.setTextSize(textSize);
            paint.setStyle(Paint.Style.FILL); // 设置实心
            paint.setColor(textColor); // 设置进度文字颜色
            String text = "";
            // At 100 the finish string is shown instead of "100%".
            if (mProgress == 100) {
                text = mContext.getResources().getString(R.string.finish);
            } else {
                text = mProgress + "%";
            }
            // 文字居中绘制
            float textWidth = paint.measureText(text);
            // The baseline is half the text size below the center, which roughly centers the
            // glyphs vertically.
            canvas.drawText(text, mWidth / 2 - textWidth / 2, mHeight / 2 + paint.getTextSize() / 2,
                    paint);
        }
    }

    public interface OnProgressChangeListener {
        public void onProgressChange(CircleProgressView v, float progress);
    }
}
