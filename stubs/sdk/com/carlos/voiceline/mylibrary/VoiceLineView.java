// Stand-in for the VoiceLineView library (com.carlos.voiceline), which no registry serves: a line whose
// height follows the last volume set.
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VoiceLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int volume;
    private boolean running;

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x00, 0x92, 0xdb));
        paint.setStrokeWidth(4);
    }

    public void setVolume(int volume) {
        this.volume = volume;
        invalidate();
    }

    public void start() {
        running = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float middle = getHeight() / 2f;
        float half = Math.min(middle, volume / 2f);
        canvas.drawLine(0, middle, getWidth(), middle, paint);
        canvas.drawRect(getWidth() / 4f, middle - half, getWidth() * 3 / 4f, middle + half, paint);
    }
}
