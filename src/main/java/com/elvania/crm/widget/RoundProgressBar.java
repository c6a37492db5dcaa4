/*
 * Draws a grey ring, then a coloured arc that sweeps clockwise from the top by progress/max of a
 * full turn, with the whole percentage written in the middle. The setters clamp their values and
 * use postInvalidate, so they can be called off the UI thread; the getters and setters are
 * synchronized.
 */
package com.elvania.crm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress, the percentage written in its middle.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setMax(int max) {
        // A max of zero or less falls back to 100, so the divisions in onDraw never divide by
        // zero; progress is lowered to fit the new max.
        this.max = max > 0 ? max : 100;
        this.progress = Math.min(this.progress, this.max);
        postInvalidate();
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setProgress(int progress) {
        // Clamped to 0..max: with max 50, setProgress(80) stores 50.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the width and at least 4 px, and subtracting it from the
        // radius keeps the ring inside the view: a 120 px square gets a stroke of 10 and a radius
        // of 50.
        float stroke = Math.max(4f, getWidth() / 12f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.rgb(0x3B, 0x8F, 0xF0));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // A start of -90 degrees is the top; a progress of 25 of 100 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(radius / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Integer division truncates, so 1 of 3 shows "33%".
        canvas.drawText(100 * progress / max + "%", cx, cy + radius / 6f, paint);
    }
}
