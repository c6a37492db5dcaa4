package com.elvania.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A root layout that tells when its height changes, as it does when the soft keyboard opens (the
 * layout shrinks) or closes.
 */
public class ResizeLinearLayout extends LinearLayout {

    public interface OnLinearLayoutResizeListener {
        /**
         * @param shown true when the layout shrank (keyboard shown)
         * @param diff  how much smaller it became (negative when it grew)
         */
        void onResize(boolean shown, int diff);
    }

    private OnLinearLayoutResizeListener listener;

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLinearLayoutResizeListener(OnLinearLayoutResizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null && oldh != 0 && h != oldh) {
            listener.onResize(h < oldh, oldh - h);
        }
    }
}
