/*
 * Draws a logo outline scaled to the view's width, built from four arcs, a line and three dots in
 * a base colour, and animates a highlight colour over it part by part. start() posts a runnable
 * that calls invalidate() and reposts itself every 20 ms. Each onDraw() repaints the base outline
 * and, while isStop is true, calls nextDraw() to overlay the highlighted parts and advance one
 * step. stop() clears isStop, resets the step and removes the pending runnable, so the next draw
 * shows only the base outline.
 */
package com.elvania.crm.widget.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.sytalin.saas.icrm.R;

public class LoadingLogoView extends View {
    /**
     * Canvas of the latest onDraw() call; nextDraw() paints on it, which is why nextDraw() is
     * called from inside onDraw().
     */
    private Canvas mCanvas;

    /**
     * The Normal and Blue pairs differ only in colour: the stroked pair draws the arcs and line,
     * and the Round pair keeps the default fill style and draws the dots as filled circles.
     */
    private Paint mNormalPaint;
    private Paint mBluePaint;

    private Paint mNormalRoundPaint;
    private Paint mBlueRoundPaint;

    private RectF mRectF1, mRectF2, mRectF4, mRectF5, mRectF6, mRectF7, mRectF8;
    private float mRatio, mLineWidth;

    private Runnable mRunnable;

    /**
     * Reused across steps: a sweep in degrees in steps 1, 2, 4 and 5, but the x coordinate of the
     * line's right end in step 3.
     */
    private float angle;
    /**
     * Current highlight step, 1 to 5; step 5 wraps back to 1, so the highlight repeats while the
     * loop runs.
     */
    private int draw_number;

    /**
     * True while the animation runs (set by start(), cleared by stop()); onDraw() calls nextDraw()
     * only when it is true.
     */
    private boolean isStop;

    private Handler mHandler;

    public LoadingLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (null == mHandler) {
            mHandler = new Handler();
        }

        mNormalPaint = new Paint();
        mNormalPaint.setAntiAlias(true);
        mNormalPaint.setColor(context.getResources().getColor(R.color.color_logo_numal));
        mNormalPaint.setStyle(Paint.Style.STROKE);

        mBluePaint = new Paint();
        mBluePaint.setAntiAlias(true);
        mBluePaint.setColor(context.getResources().getColor(R.color.color_logo_select));
        mBluePaint.setStyle(Paint.Style.STROKE);

        mNormalRoundPaint = new Paint();
        mNormalRoundPaint.setAntiAlias(true);
        mNormalRoundPaint.setColor(context.getResources().getColor(R.color.color_logo_numal));

        mBlueRoundPaint = new Paint();
        mBlueRoundPaint.setAntiAlias(true);
        mBlueRoundPaint.setColor(context.getResources().getColor(R.color.color_logo_select));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sizes come from the measured width on every frame: for a 340 px wide view mLineWidth is
        // 10 and mRatio 20, so outline strokes are 20 px wide and the widest box ends at 16 * 20 =
        // 320 px.
        mLineWidth = getMeasuredWidth() / 34.0F;
        mRatio = 2 * mLineWidth;

        mNormalPaint.setStrokeWidth(2 * mLineWidth);
        mBluePaint.setStrokeWidth(2 * mLineWidth);

        mNormalRoundPaint.setStrokeWidth(mLineWidth);
        mBlueRoundPaint.setStrokeWidth(mLineWidth);

        mCanvas = canvas;

        if (null == mHandler) {
            mHandler = new Handler();
        }

        // Arc boxes in mRatio units; e.g. mRectF1 spans x 4 to 10 and y 2 to 8, a circle of radius
        // 3 centred at (7, 5).
        mRectF1 = new RectF(mRatio * 4, mRatio * 2, mRatio * 10, mRatio * 8);
        mRectF2 = new RectF(mRatio, mRatio * 5, mRatio * 7, mRatio * 11);

        mRectF4 = new RectF(mRatio * 8, mRatio * 3, mRatio * 16, mRatio * 11);
        mRectF5 = new RectF(mRatio * 10, mRatio * 3, mRatio * 14, mRatio * 7);

        float double_quare = (float) Math.sqrt(1.8);

        // Bounds of the three dots of the logo
        mRectF6 = new RectF(mRatio * double_quare + mRatio * 7 - mLineWidth,
                mRatio * 5 - 2 * mRatio * double_quare - mLineWidth,
                mRatio * double_quare + mRatio * 7 + mLineWidth, mRatio * 5
                - 2 * mRatio * double_quare + mLineWidth);

        // Each dot box is a 2 * mLineWidth square centred on a point, here (4, 5) in mRatio units,
        // giving a circle of radius mLineWidth.
        mRectF7 = new RectF(mRatio * 4 - mLineWidth, mRatio * 5 - mLineWidth, mRatio * 4 + mLineWidth, mRatio * 5 + mLineWidth);

        mRectF8 = new RectF(mRatio * 12 - mLineWidth, mRatio * 7 - mLineWidth, mRatio * 12 + mLineWidth, mRatio * 7 + mLineWidth);

        canvas.drawLine(mRatio * 4, mRatio * 11, mRatio * 12, mRatio * 11, mNormalPaint);

        // Angles run clockwise from the positive x axis and a negative sweep goes
        // counter-clockwise, so start -60 with sweep -120 traces the top of mRectF1 from upper
        // right round to the left at -180.
        canvas.drawArc(mRectF1, -60, -120, false, mNormalPaint);

        canvas.drawArc(mRectF2, -90, -180, false, mNormalPaint);

        canvas.drawArc(mRectF4, 90, -180, false, mNormalPaint);

        canvas.drawArc(mRectF5, -90, -180, false, mNormalPaint);

        canvas.drawArc(mRectF6, 0, 360, false, mNormalRoundPaint);

        canvas.drawArc(mRectF7, 0, 360, false, mNormalRoundPaint);

        canvas.drawArc(mRectF8, 0, 360, false, mNormalRoundPaint);

        if (isStop) {
            nextDraw();
        }
    }

    /**
     * Restarts the highlight from the first step. Any pending redraw is replaced by a new 20 ms
     * redraw loop.
     */
    public void start() {
        mHandler.removeCallbacks(mRunnable);
        isStop = true;

        draw_number = 1;
        angle = 0;

        startAnimation();
    }

    /**
     * A new runnable is built on each call while isStop is true, so mRunnable always holds the one
     * most recently posted and removeCallbacks(mRunnable) cancels the pending frame.
     */
    private void startAnimation() {
        if (isStop) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    startAnimation();
                }
            };
        }

        if (null == mHandler) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(mRunnable, 20);
    }

    // Highlights the logo part by part, one step per frame
    public void nextDraw() {

        // Each step redraws the parts finished in earlier steps in full, then the growing part.
        // Step 1 draws sweeps 0, -15 through -105 over 8 frames; at -120 it moves on, and step 2
        // draws that arc whole.
        switch (draw_number) {
            case 1:
                mCanvas.drawArc(mRectF6, 0, 360, false, mBlueRoundPaint);
                mCanvas.drawArc(mRectF1, -60, angle, false, mBluePaint);

                angle -= 15;
                if (angle <= -120) {
                    angle = 0;
                    draw_number = 2;
                }

                break;

            case 2:
                mCanvas.drawArc(mRectF6, 0, 360, false, mBlueRoundPaint);
                mCanvas.drawArc(mRectF7, 0, 360, false, mBlueRoundPaint);
                mCanvas.drawArc(mRectF1, -60, -120, false, mBluePaint);

                // Decrementing before drawing makes this arc grow from -15 to -180 in 12 frames.
                angle -= 15;
                mCanvas.drawArc(mRectF2, -90, angle, false, mBluePaint);

                if (angle <= -180) {
                    // angle now holds an x coordinate, the line's left end at 4 * mRatio.
                    angle = 4 * mRatio;
                    draw_number = 3;
                }

                break;

            case 3:
                mCanvas.drawArc(mRectF6, 0, 360, false, mBlueRoundPaint);
                mCanvas.drawArc(mRectF7, 0, 360, false, mBlueRoundPaint);
                mCanvas.drawArc(mRectF2, -90, -181, false, mBluePaint);
                mCanvas.drawArc(mRectF1, -60, -120, false, mBluePaint);

                // One mRatio per frame moves the line end from 5 to 12 mRatio in 8 frames.
                angle += 1 * mRatio;
                mCanvas.drawLine(4 * mRatio, 11 * mRatio, angle, 11 * mRatio, mBluePaint);

                if (angle >= mRatio * 12) {
                    angle = 0;
                    draw_number = 4;
                }

                break;

            case 4:
                mCanvas.drawArc(mRectF6, 0, 360, false, mBlueRoundPaint);
                mCanvas.drawArc(mRectF7, 0, 360, false, mBlueRoundPaint);
                mCanvas.drawArc(mRectF2, -90, -181, false, mBluePaint);
                mCanvas.drawArc(mRectF1, -60, -120, false, mBluePaint);

                mCanvas.drawLine(4 * mRatio, 11 * mRatio, mRatio * 12, 11 * mRatio, mBluePaint);

                angle -= 15;
                mCanvas.drawArc(mRectF4, 91, angle, false, mBluePaint);
                if (angle <= -180) {
                    angle = 0;
                    draw_number = 5;
                }

                break;

            case 5:
                mCanvas.drawArc(mRectF6, 0, 360, false, mBlueRoundPaint);
                mCanvas.drawArc(mRectF7, 0, 360, false, mBlueRoundPaint);
                mCanvas.drawArc(mRectF2, -90, -181, false, mBluePaint);
                mCanvas.drawArc(mRectF1, -60, -120, false, mBluePaint);
                mCanvas.drawLine(4 * mRatio, 11 * mRatio, mRatio * 12, 11 * mRatio, mBluePaint);
                mCanvas.drawArc(mRectF4, 91, -182, false, mBluePaint);
                // A double step makes this last arc reach -180 in 6 frames, after which the cycle
                // restarts at step 1.
                angle -= 30;
                mCanvas.drawArc(mRectF5, -88, angle, false, mBluePaint);

                if (angle <= -180) {
                    angle = 0;
                    draw_number = 1;
                }

                break;

            default:
                break;
        }
    }

    public void stop() {
        // Cleared before invalidate() so the redraw it schedules skips nextDraw() and shows only
        // the base outline.
        isStop = false;

        draw_number = 1;
        angle = 0;

        invalidate();

        mHandler.removeCallbacks(mRunnable);
    }
}
