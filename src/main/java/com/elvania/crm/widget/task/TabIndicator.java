/*
 * A horizontal tab row that draws an underline block below its children and slides it as the pages
 * scroll. onMeasure makes the layout 3dp taller, places the block at the former bottom, and sizes
 * it to one tenth of the width, centered in the current tab's slot. The child count comes from
 * inflation or setmChildCount and must be nonzero before measuring, since the slot width is
 * divided by it.
 */
package com.elvania.crm.widget.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.util.DisplayUtil;

public class TabIndicator extends LinearLayout {
    /** 移动块的宽度 */
    private int   mWidth;
    /** 移动块的高度 */
    private int   mHeight;

    private int   mTop;
    private int   mLeft;

    private Paint mPaint;

    private int   mChildWidth;
    private int   mPosition;
    private int   mChildCount;

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Giving the layout a background means the framework calls onDraw for this ViewGroup.
        setBackgroundColor(Color.TRANSPARENT);
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.dark_blue));
        mPaint.setAntiAlias(true);
        mHeight = 3;
        mHeight = DisplayUtil.dip2px(mHeight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChildCount = getChildCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The block's top is the children's measured height. The extra mHeight added below gives
        // it room to draw.
        mTop = getMeasuredHeight();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight() + mHeight;
        mWidth = width / 10;
        mChildWidth = width / mChildCount;
        if (mChildWidth != 0) {
            // Example: width 1000 and 4 tabs give slots of 250 and a block of 100. Position 1 then
            // puts the block's left edge at 75 + 250 = 325.
            mLeft = (mChildWidth - mWidth) / 2 + mChildWidth * mPosition;
        }
        setMeasuredDimension(width, height); // 设置该控件的宽度和高度
    }

    /**
     * The offset is the fraction scrolled toward the next tab. With the example above, position 1
     * and offset 0.5 give 75 + 250 + 125 = 450.
     */
    public void scroll(int position, float offset) {

        // 根据滑动偏移计算移动块的左边界
        mLeft = (int) ((mChildWidth - mWidth) / 2 + mChildWidth * position + offset * mChildWidth);
        this.mPosition = position;
        invalidate(); // 重新绘制
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = new Rect(mLeft, mTop, mLeft + mWidth, mTop + mHeight);
        canvas.drawRect(rect, mPaint);
        super.onDraw(canvas);
    }

    /**
     * Overrides the count taken at inflation. It affects the slot width from the next measure
     * onward.
     */
    public void setmChildCount(int mChildCount) {
        this.mChildCount = mChildCount;
    }
}
