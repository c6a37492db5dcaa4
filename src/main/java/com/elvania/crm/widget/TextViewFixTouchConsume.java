/*
 * Lets a TextView with clickable spans react to taps on links while leaving every other touch to
 * its parent. LocalLinkMovementMethod finds the span under the finger on ACTION_DOWN and
 * ACTION_UP, runs the span's onClick on the up, and sets the view's linkHit flag. The view's
 * onTouchEvent clears that flag before each event and reports the event as consumed only if the
 * flag was set. The view must be given LocalLinkMovementMethod as its movement method for this to
 * take effect.
 */
package com.elvania.crm.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 带链接的TextView：只有点在链接上时才消费触摸，其余触摸交给父视图（列表项的点击、长按照常）
 */
public class TextViewFixTouchConsume extends TextView {

    /**
     * Set by LocalLinkMovementMethod while super.onTouchEvent runs, and valid only for the current
     * event.
     */
    private boolean linkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared first so that a link hit on an earlier event does not count for this one.
        linkHit = false;
        boolean res = super.onTouchEvent(event);
        // With LocalLinkMovementMethod the result is linkHit alone, so touches off a link return
        // false and reach the parent. With any other movement method, the normal TextView result
        // is kept.
        return linkHit || (!(getMovementMethod() instanceof LocalLinkMovementMethod) && res);
    }

    /** 只在点中链接时处理触摸的LinkMovementMethod */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        /**
         * One instance shared by all views that use this method.
         */
        private static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Turns the touch point into layout coordinates by removing the padding and adding
                // the scroll offset.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                if (layout == null) {
                    return false;
                }
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // Zero-length range: this returns the clickable spans that cover the touched
                // character offset.
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // onClick fires only on the up. The down still returns true so the view
                        // consumes it and goes on to receive the up.
                        links[0].onClick(widget);
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkHit = true;
                    }
                    return true;
                }
                return false;
            }
            // Other actions, such as move and cancel, get LinkMovementMethod's own handling.
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
