/*
 * Divider decoration for a RecyclerView: each item gets one pixel of space below it, with a line
 * drawn across that space in the paint's colour, except the last item when isEdit is set.
 */
package com.elvania.crm.mvp.market.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线；编辑时最后一项（添加更多）下不画线
 */
public class ListViewDecoration extends RecyclerView.ItemDecoration {

    private final boolean isEdit;
    private final Paint mPaint = new Paint();

    public ListViewDecoration(boolean isEdit) {
        this.isEdit = isEdit;
        mPaint.setColor(0xFFE5E5E5);
    }

    /**
     * Example in edit mode with 5 items: position 4 gets no line, and positions 0 to 3 do. With no
     * adapter, count is 0, so in edit mode a view whose position is -1 gets no line either.
     */
    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return !(isEdit && position == count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The 1-pixel gap reserved here is the space onDraw fills; changing one without the other
        // leaves an empty gap or draws over the next item.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Spans the width inside the padding, from the child's bottom edge down one pixel.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                        child.getBottom() + 1, mPaint);
            }
        }
    }
}
