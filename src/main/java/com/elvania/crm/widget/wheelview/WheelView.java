/*
 * A custom View that draws adapter strings in rows around a fixed center band and lets the user
 * drag them vertically. currentItem and scrollOffset together give the position. Dragging
 * accumulates pixels into scrollOffset; each time it passes half a row height, the index steps by
 * one and the offset is pulled back by a full row. Lifting the finger drops the offset, so the
 * wheel settles on currentItem. Listeners are told of every index change, both during drags and
 * from setCurrentItem.
 */
package com.elvania.crm.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列visibleItems行，中间一行为当前项；上下拖动换项，松手对齐到最近一项；可循环
 */
public class WheelView extends View {

    private WheelAdapter adapter;

    /**
     * Index of the centered item; setAdapter, setCurrentItem and step keep it within 0..count-1
     * when items exist.
     */
    private int currentItem;

    /**
     * Sets the measured height, and half of it plus one gives how many rows are drawn on each
     * side.
     */
    private int visibleItems = 5;

    private boolean cyclic;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Iterated through a copy, so a listener may add or remove listeners inside onChanged.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /**
     * Y of the previous touch event, so each move adds only the new delta.
     */
    private float lastY;

    /** 拖动中相对当前项的偏移（像素） */
    private float scrollOffset;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 16sp converted to pixels with scaledDensity, so the size follows the user's font scale.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
        // Line width of one dp.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Clamps the index to the new count: index 7 with a 5-item adapter becomes 4, and an empty
        // adapter gives 0. Listeners are not told of this change.
        if (currentItem >= itemsCount()) {
            currentItem = Math.max(0, itemsCount() - 1);
        }
        scrollOffset = 0;
        invalidate();
    }

    public void setVisibleItems(int count) {
        // At least one row; requestLayout because the height depends on this count.
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    /** 文字大小（像素） */
    public void setItemsTextSize(int textSize) {
        // Row height is text size times 2.2, so both layout and drawing change.
        textPaint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * @param animated 是否动画（这里直接跳到该项）
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // An out-of-range index is ignored unless cyclic, where it wraps: for count 5, -1 gives
        // ((-1%5)+5)%5 = 4, and 7 gives 2.
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        // Any pending drag offset is dropped, even when the index stays the same.
        scrollOffset = 0;
        // Listeners fire only on a real index change.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                l.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        // Row height comes from the text size: 48px text gives 105.6px rows.
        return textPaint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for six text sizes of width and visibleItems rows of height, and resolveSize lets
        // the parent's spec cap or fix them; for example, 48px text with 5 rows asks 288 by 528.
        int wantW = (int) (textPaint.getTextSize() * 6);
        int wantH = (int) (itemHeight() * visibleItems);
        setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        // Two lines one row apart mark the center band; they are drawn even when there are no
        // items.
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
        if (count == 0) {
            return;
        }
        // One extra row beyond half on each side, so rows sliding in during a drag are already
        // drawn; 5 visible rows give i from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            // Rows outside the data are skipped unless cyclic, where they wrap around.
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // scrollOffset shifts every row together, so the text follows the finger between
            // steps.
            float y = centerY + i * h + scrollOffset;
            // Only the centered row, i == 0, is drawn dark; the others are grey.
            textPaint.setColor(i == 0 ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Shifts the baseline by half of ascent plus descent so the text is vertically
            // centered on y.
            canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel declines the touch, so it goes to the parent.
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops parents such as scroll views from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down raises the offset, which brings earlier items toward the
                // center.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                float h = itemHeight();
                // Past half a row, step to the previous item and pull the offset back one row;
                // with h=100, an offset of 130 steps once and becomes 30. The loop covers fast
                // moves across several rows.
                while (scrollOffset > h / 2) {
                    if (!step(-1)) {
                        // At the first item without cycling, the offset is capped at half a row,
                        // so the wheel cannot be dragged further.
                        scrollOffset = Math.min(scrollOffset, h / 2);
                        break;
                    }
                    scrollOffset -= h;
                }
                // Same handling in the other direction, for later items.
                while (scrollOffset < -h / 2) {
                    if (!step(1)) {
                        scrollOffset = Math.max(scrollOffset, -h / 2);
                        break;
                    }
                    scrollOffset += h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps to currentItem by dropping the offset, with no animation.
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                // Other actions are consumed so the gesture stays with this view.
                return true;
        }
    }

    /** 往前或往后移一项，到头（不循环时）返回false */
    private boolean step(int delta) {
        // Changes the index and notifies listeners, while the caller adjusts scrollOffset. With 5
        // items at index 4 and delta 1, it returns false when not cyclic and wraps to 0 when
        // cyclic.
        int count = itemsCount();
        int next = currentItem + delta;
        if (next < 0 || next >= count) {
            if (!cyclic) {
                return false;
            }
            next = ((next % count) + count) % count;
        }
        int old = currentItem;
        currentItem = next;
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, currentItem);
        }
        return true;
    }
}
