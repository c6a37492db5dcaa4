package com.ralrazo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.ralrazo.views.MonthView;
import com.ralrazo.views.WeekView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical container of a calendar screen. When it holds a MonthView and a WeekView, a drag up
 * folds the month into the week of the chosen day (the week view shows, the month view hides) and
 * a drag down, once the lists in it are at their top, unfolds it again.
 */
public class ScrollLayout extends LinearLayout {

    private final int touchSlop;

    private float downX;

    private float downY;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    return fold(dy < 0);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag that starts where no child takes the touch folds the same way.
        onInterceptTouchEvent(event);
        return true;
    }

    /**
     * Folds (up) or unfolds (down) the month; false when there is nothing to change.
     */
    private boolean fold(boolean up) {
        MonthView month = null;
        WeekView week = null;
        for (View view : descendants(this, new ArrayList<View>())) {
            if (view instanceof WeekView) {
                week = (WeekView) view;
            } else if (view instanceof MonthView) {
                month = (MonthView) view;
            } else if (!up && view instanceof AbsListView && view.canScrollVertically(-1)) {
                return false;
            }
        }
        if (month == null || week == null || (month.getVisibility() == VISIBLE) != up) {
            return false;
        }
        if (up) {
            week.setDate(month.chooseDay.year, month.chooseDay.month, month.chooseDay.getDay());
        }
        month.setVisibility(up ? GONE : VISIBLE);
        week.setVisibility(up ? VISIBLE : GONE);
        return true;
    }

    private static List<View> descendants(ViewGroup group, List<View> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            out.add(child);
            if (child instanceof ViewGroup) {
                descendants((ViewGroup) child, out);
            }
        }
        return out;
    }
}
