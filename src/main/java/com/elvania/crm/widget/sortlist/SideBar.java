/*
 * Draws an alphabet index, A to Z and then "#", optionally led by "↑", in equal rows down the
 * view, and turns touches into row indexes. While a finger is down, each change of row calls the
 * listener and shows that letter in the given TextView. Lifting or cancelling clears the highlight
 * and hides the TextView. The choose field is the state shared between touch handling and drawing.
 */
package com.elvania.crm.widget.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：按住滑动时回调所在的字母，并在提示框里显示它；可在最上面加一个“↑”回到顶部
 */
public class SideBar extends View {

    /** 触摸到的字母变了 */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final String HEADER = "↑";

    /**
     * Either the shared LETTERS array or a copy with the header in front; never modified in place.
     */
    private String[] letters = LETTERS;

    /**
     * Index of the highlighted row, or -1 when nothing is touched.
     */
    private int choose = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextView textDialog;

    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 按住时显示当前字母的提示框 */
    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    /** 是否在最上面加“↑” */
    public void setShowHeader(boolean showHeader) {
        // Builds a new 28-entry array with "↑" at index 0, so every letter's row index moves down
        // by one.
        if (showHeader) {
            letters = new String[LETTERS.length + 1];
            letters[0] = HEADER;
            System.arraycopy(LETTERS, 0, letters, 1, LETTERS.length);
        } else {
            letters = LETTERS;
        }
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Rows split the height evenly, and text is 70% of a row, capped at 14 dp; 540 px over 27
        // rows gives 20 px rows and 14 px text, under the 28 px cap at density 2.
        float singleHeight = (float) height / letters.length;
        paint.setTextSize(Math.min(singleHeight * 0.7f, 14 * getResources().getDisplayMetrics().density));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x2d, 0x8c, 0xf0) : Color.rgb(0x66, 0x66, 0x66));
            float x = width / 2f - paint.measureText(letters[i]) / 2f;
            // The baseline sits three quarters of the way down the row.
            float y = singleHeight * i + singleHeight * 0.75f;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Maps the touch Y to a row: y 100 in a 540 px view with 27 rows gives 5, which is "F".
        // The cast truncates toward zero, so a touch less than one row above the top still maps to
        // row 0, while anything further out falls outside the range and is ignored below.
        int c = (int) (event.getY() / getHeight() * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Fires only when the row changes, so dragging within one row does not repeat the
                // callback; choose is reset on release, so pressing the same letter again fires.
                if (c != choose && c >= 0 && c < letters.length) {
                    choose = c;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters[c]);
                    }
                    if (textDialog != null) {
                        textDialog.setText(letters[c]);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Every event is consumed, so the whole gesture stays with this view.
        return true;
    }
}
