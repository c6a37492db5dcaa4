/*
 * Draws a horizontal progress bar with the current value as text at its right end. setMax and
 * setProgress only store the value and invalidate, and onDraw derives every position from these
 * values and the view size.
 */
package com.elvania.crm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条，右侧显示当前数值
 */
public class XNumberProgressBar extends View {

    private int max = 100;
    private int progress;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XNumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        reachedPaint.setColor(0xFF3498DB);
        unreachedPaint.setColor(0xFFCCCCCC);
        textPaint.setColor(0xFF3498DB);
        textPaint.setTextSize(12 * density);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = String.valueOf(progress);
        float textWidth = textPaint.measureText(text);
        // The text width is taken from the bar's length so the bar plus the number fit inside the
        // padding.
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        // Example: progress 30 of max 120 gives 0.25. Progress 150 of max 100 is capped at 1. A
        // max of 0 or less gives 0 instead of dividing by zero.
        float ratio = max > 0 ? Math.min(1f, progress / (float) max) : 0f;
        float reachedEnd = getPaddingLeft() + barWidth * ratio;
        float centerY = getHeight() / 2f;
        // Half the thickness of the filled part, so that part is 4dp thick and the unfilled part
        // is 2dp.
        float half = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(getPaddingLeft(), centerY - half, reachedEnd, centerY + half, reachedPaint);
        canvas.drawRect(reachedEnd, centerY - half / 2, getPaddingLeft() + barWidth, centerY + half / 2, unreachedPaint);
        // Moves the baseline by half the sum of descent and ascent (ascent is negative), which
        // centers the text vertically on centerY.
        canvas.drawText(text, getPaddingLeft() + barWidth, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
