/*
 * A switch that draws itself as a pill with a white knob: on is green with the knob at the right,
 * off is grey with it at the left. While the switch is enabled, onTouchEvent takes every touch and
 * calls performClick when the finger lifts. performClick flips the state, redraws and notifies the
 * listener. setOn changes the state without notifying.
 */
package com.elvania.crm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关：点一下切换开/关，开为绿色底、滑块在右，关为灰色底、滑块在左
 */
public class ShSwitchView extends View {

    /** 开关被用户切换 */
    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(ShSwitchView switchView, boolean isOn);
    }

    private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);

    private static final int COLOR_OFF = Color.rgb(0xd9, 0xd9, 0xd9);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF rect = new RectF();

    private boolean isOn;

    private OnSwitchStateChangeListener listener;

    public ShSwitchView(Context context) {
        super(context);
        setClickable(true);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOn() {
        return isOn;
    }

    /** 代码设置开关，不回调监听 */
    public void setOn(boolean on) {
        if (isOn != on) {
            isOn = on;
            invalidate();
        }
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // Calling super keeps the standard click handling: any OnClickListener, the click sound
        // and accessibility events.
        super.performClick();
        // When the switch is disabled nothing changes, yet true is still returned.
        if (isEnabled()) {
            isOn = !isOn;
            invalidate();
            if (listener != null) {
                listener.onSwitchStateChange(this, isOn);
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled switch returns false, so its touches can go to the parent.
            return false;
        }
        // Only ACTION_UP toggles, even if the finger has moved off the view by then.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize lets an exact size win, caps the default at an AT_MOST size and takes the
        // default when unspecified; at density 2 the default is 102×62 px.
        int w = resolveSize((int) (51 * density), widthMeasureSpec);
        int h = resolveSize((int) (31 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A radius of half the height makes both ends full semicircles.
        float r = h / 2f;
        paint.setColor(isOn ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob is 2 px smaller than the track's end radius, leaving a coloured border, and its
        // centre sits one radius in from the edge on its side.
        float knobR = r - 2;
        canvas.drawCircle(isOn ? w - r : r, r, knobR, paint);
    }
}
