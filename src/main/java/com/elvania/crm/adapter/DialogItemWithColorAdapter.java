/*
 * Feeds a dialog's list through DataAdapter, one row per ItemWithColor. The row's text view shows
 * the item's text, with a check mark drawable at its right end when the item is checked. The row
 * background is the item's colour resource. DataAdapter is told which view id to cache
 * (getFindViewByIDs) and which layout to inflate (getLayout), and renderData fills a position from
 * the cached holder.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;

import java.util.List;

/**
 * 对话框列表：每行一段文字，行的底色由该项给出
 */
public class DialogItemWithColorAdapter extends DataAdapter<DialogItemWithColorAdapter.ItemWithColor> {

    /** 一行：文字、底色（颜色资源）、是否选中（选中的行右侧打勾） */
    public static class ItemWithColor {

        private String text;

        private int colorRes;

        private boolean checked;

        /**
         * Leaves checked false, so this item gets no check mark.
         */
        public ItemWithColor(String text, int colorRes) {
            this.text = text;
            this.colorRes = colorRes;
        }

        public ItemWithColor(String text, int colorRes, boolean checked) {
            this(text, colorRes);
            this.checked = checked;
        }

        public boolean isChecked() {
            return checked;
        }

        public String getText() {
            return text;
        }

        public int getColorRes() {
            return colorRes;
        }
    }

    public DialogItemWithColorAdapter(Context context, List<ItemWithColor> data) {
        super(context, data);
    }

    @Override
    public int[] getFindViewByIDs() {
        return new int[]{R.id.dialog_item_text};
    }

    @Override
    public View getLayout(int position, DataViewHolder viewHolder) {
        return getResourceView(R.layout.customer_dialog_item);
    }

    @Override
    public void renderData(int pos, DataViewHolder holder, View v) {
        ItemWithColor item = getItemT(pos);
        TextView tv = holder.getView(TextView.class, R.id.dialog_item_text);
        tv.setText(item == null ? "" : item.getText());
        // Sets all four compound drawables here, and 0 means none, so this view loses any earlier
        // check mark when the item is unchecked.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, item != null && item.isChecked() ? R.mipmap.checked : 0, 0);
        // A colour of 0 leaves the row background as it was.
        if (item != null && item.getColorRes() != 0) {
            v.setBackgroundResource(item.getColorRes());
        }
    }
}
