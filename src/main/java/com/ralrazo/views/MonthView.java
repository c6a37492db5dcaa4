/*
 * Draws and handles one month as a grid from DPCManager's cache, keeping the shown month in
 * centerYear and centerMonth and the picked day in chooseDay and chosenDays. Every day object here
 * is a cell of a cached grid, so a cell set on one view is the same object other views of that
 * month draw. setDate is the one path that changes the shown month: it clamps the day, resets the
 * selection and tells the date-change listener, and flings and month moves all go through it. pick
 * changes only the selection, toggling in MULTIPLE mode and replacing it otherwise. Measuring,
 * hit-testing and drawing all take their rows from rows(), so a subclass that returns fewer rows
 * changes all three at once.
 */
package com.ralrazo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralrazo.bizs.calendars.DPCManager;
import com.ralrazo.bizs.themes.DPBaseTheme;
import com.ralrazo.bizs.themes.DPCNTheme;
import com.ralrazo.cons.DPMode;
import com.ralrazo.entities.DPInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A month of days as a 6 x 7 grid (Sunday first) from DPCManager. A tap picks a day (the listener
 * gets it as "yyyy.MM.dd"), a horizontal fling moves to the month before or after (the date-change
 * listener gets the new month, the chosen day and the grid's first and last cells). Months are
 * 1-based. Today gets a ring, the chosen day a disc, a day whose DPInfo.isTask is set a dot.
 */
public class MonthView extends View {

    /**
     * firstCell and lastCell are the grid's corner cells, grid[0][0] and grid[5][6], and often
     * belong to the months before and after.
     */
    public interface OnDateChangeListener {
        void onDateChange(int year, int month, DPInfo selectedDay, DPInfo firstCell, DPInfo lastCell);
    }

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    public int centerYear;

    /**
     * 1 to 12.
     */
    public int centerMonth;

    /**
     * The day picked last; in SINGLE mode the day that is drawn as chosen.
     */
    public DPInfo chooseDay;

    /**
     * Compared with DPInfo.equals, so a day counts as chosen whichever cached object stands for
     * it.
     */
    protected final List<DPInfo> chosenDays = new ArrayList<DPInfo>();

    protected DPMode mode = DPMode.SINGLE;

    protected boolean festivalDisplay = true;

    protected boolean todayDisplay = true;

    protected OnDateChangeListener onDateChangeListener;

    protected OnDatePickedListener onDatePickedListener;

    protected final DPBaseTheme theme = new DPCNTheme();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final GestureDetector gestureDetector;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector go on to report taps and
                // flings; without it neither would arrive.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                DPInfo info = cellAt(e.getX(), e.getY());
                if (info != null) {
                    onCellTapped(info);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly horizontal fling changes month. A negative x velocity, a swipe to
                // the left, moves forward.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    return velocityX < 0 ? flingForward() : flingBackward();
                }
                return false;
            }
        });
        Calendar now = Calendar.getInstance();
        centerYear = now.get(Calendar.YEAR);
        centerMonth = now.get(Calendar.MONTH) + 1;
        // Starts on today's month with today chosen, before any listener can be set, so no
        // date-change event is sent for it.
        chooseDay = findDay(centerYear, centerMonth, now.get(Calendar.DAY_OF_MONTH));
    }

    public void setDPMode(DPMode mode) {
        this.mode = mode;
    }

    public void setFestivalDisplay(boolean festivalDisplay) {
        this.festivalDisplay = festivalDisplay;
    }

    public void setTodayDisplay(boolean todayDisplay) {
        // Unlike the other setters, this one redraws at once.
        this.todayDisplay = todayDisplay;
        invalidate();
    }

    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    public void setOnDatePickedListener(OnDatePickedListener onDatePickedListener) {
        this.onDatePickedListener = onDatePickedListener;
    }

    /**
     * Shows the month of the given day (month 1-based; 0 or 13 carry into the next year) with the
     * day chosen, and tells the date-change listener.
     */
    public void setDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // The day is clamped into the month, e.g. (2017, 2, 31) becomes Feb 28 and day 0 becomes
        // the 1st. The lenient Calendar has already carried month 13 of 2016 into January 2017.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(Math.max(day, 1), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        centerYear = calendar.get(Calendar.YEAR);
        centerMonth = calendar.get(Calendar.MONTH) + 1;
        chooseDay = findDay(centerYear, centerMonth, calendar.get(Calendar.DAY_OF_MONTH));
        // Any earlier selection is dropped, in MULTIPLE mode too.
        chosenDays.clear();
        chosenDays.add(chooseDay);
        notifyDateChange();
        // Height from onMeasure depends on rows().length, which a subclass may change with the
        // date.
        requestLayout();
        invalidate();
    }

    /**
     * To the next month, its 1st chosen.
     */
    public void moveForwad() {
        // centerMonth + 1 may be 13; setDate carries it into the next year.
        setDate(centerYear, centerMonth + 1, 1);
    }

    /**
     * To the month before, its 1st chosen.
     */
    public void moveBack() {
        setDate(centerYear, centerMonth - 1, 1);
    }

    /**
     * Back to the month of today, today chosen.
     */
    public void currentMonth() {
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Picks a day of the month shown, as a tap on it does.
     */
    public void seletDay(int day) {
        // A day the month lacks, e.g. 31 in April, is in no cell of the grid, so nothing is
        // picked.
        DPInfo info = findDay(centerYear, centerMonth, day);
        if (info != null) {
            pick(info);
        }
    }

    public void seletFirstDayOfMonth() {
        seletDay(1);
    }

    protected boolean flingForward() {
        moveForwad();
        return true;
    }

    protected boolean flingBackward() {
        moveBack();
        return true;
    }

    protected void onCellTapped(DPInfo info) {
        if (mode == DPMode.NONE) {
            return;
        }
        // A grey cell of a neighbouring month first moves the view there, and the listener is
        // told. The selection setDate added is then cleared, so that pick does not toggle that
        // same day straight back off in MULTIPLE mode.
        if (info.year != centerYear || info.month != centerMonth) {
            setDate(info.year, info.month, info.getDay());
            chosenDays.clear();
        }
        // The tapped cell belongs to the old month's grid; the same day's cell is looked up in the
        // grid now shown.
        pick(findDay(info.year, info.month, info.getDay()));
    }

    protected void pick(DPInfo info) {
        if (mode == DPMode.MULTIPLE) {
            // Toggles: a chosen day is removed, others added. chooseDay still becomes the tapped
            // day even when it was just deselected.
            if (!chosenDays.remove(info)) {
                chosenDays.add(info);
            }
        } else {
            chosenDays.clear();
            chosenDays.add(info);
        }
        chooseDay = info;
        invalidate();
        if (onDatePickedListener != null) {
            // Two-digit month and day, e.g. 2017, 3, 5 gives "2017.03.05"; Locale.US keeps the
            // digits ASCII.
            onDatePickedListener.onDatePicked(String.format(Locale.US, "%d.%02d.%02d", info.year, info.month, info.getDay()));
        }
    }

    protected void notifyDateChange() {
        if (onDateChangeListener != null) {
            DPInfo[][] grid = DPCManager.getInstance().obtainDPInfo(centerYear, centerMonth);
            // Corner cells of the whole month's grid, also when a subclass draws fewer rows.
            onDateChangeListener.onDateChange(centerYear, centerMonth, chooseDay, grid[0][0], grid[5][6]);
        }
    }

    /**
     * The cached cell of a day in the grid of the given month, or null.
     */
    protected DPInfo findDay(int year, int month, int day) {
        // Matched on year, month and day text, so the cached cell is returned, never this new one.
        DPInfo wanted = new DPInfo(year, month, day);
        for (DPInfo[] row : DPCManager.getInstance().obtainDPInfo(year, month)) {
            for (DPInfo info : row) {
                if (info.equals(wanted)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The rows this view draws: the whole month.
     */
    protected DPInfo[][] rows() {
        return DPCManager.getInstance().obtainDPInfo(centerYear, centerMonth);
    }

    private DPInfo cellAt(float x, float y) {
        DPInfo[][] rows = rows();
        // Columns scale with the view's width, e.g. x 350 on a width of 700 gives column 3. x
        // equal to the width gives 7 and is rejected below; Math.max keeps a view not yet laid out
        // from dividing by zero.
        int col = (int) (x * 7 / Math.max(getWidth(), 1));
        int row = (int) (y * rows.length / Math.max(getHeight(), 1));
        if (col < 0 || col > 6 || row < 0 || row >= rows.length) {
            return null;
        }
        return rows[row][col];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Square cells: a width of 700 gives 100 per row, so 600 for the month or 100 for a
            // single row, capped by the parent when it is AT_MOST.
            int wanted = width / 7 * rows().length;
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Since onDown is claimed, the detector takes the whole gesture; super gets only events it
        // leaves.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DPInfo[][] rows = rows();
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / (float) rows.length;
        // Circles take 40% of the smaller side of a cell, and the text size is 80% of that radius.
        float radius = Math.min(cellW, cellH) * 0.4f;
        paint.setTextSize(radius * 0.8f);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < 7; c++) {
                DPInfo info = rows[r][c];
                float cx = cellW * c + cellW / 2;
                float cy = cellH * r + cellH / 2;
                // Disc first, then ring, then text, so the number stays readable on top.
                if (chosenDays.contains(info)) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(theme.colorDeferred());
                    canvas.drawCircle(cx, cy, radius, paint);
                }
                if (todayDisplay && info.isToday) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(theme.colorToday());
                    canvas.drawCircle(cx, cy, radius, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                // Colour is judged against the month shown, and grey wins over the weekend colour.
                if (info.year != centerYear || info.month != centerMonth) {
                    paint.setColor(theme.colorL());
                } else if (info.isWeekend) {
                    paint.setColor(theme.colorWeekend());
                } else {
                    paint.setColor(theme.colorG());
                }
                // Shifts the baseline by half of ascent plus descent (ascent is negative),
                // centring the digits on cy.
                canvas.drawText(info.strG, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
                if (info.isTask) {
                    paint.setColor(theme.colorTask());
                    // A small dot, a tenth of the radius, sits 70% of the radius below the centre,
                    // still inside the ring.
                    canvas.drawCircle(cx, cy + radius * 0.7f, radius * 0.1f, paint);
                }
            }
        }
    }
}
