/*
 * Binds RightMenuListItem rows, each an icon and a label, into layout_menu_list_item, with
 * BaseListAdapter supplying the view holder. A single adapter-wide type chooses the style for
 * every row: 0 shows the right tag with white text, and any other value hides the tag and uses
 * grey text. Each item carries its own type field as well, but binding reads only the adapter's
 * value.
 */
package com.elvania.crm.adapter.customer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;

import java.util.List;

public class RightMenuListAdapter extends BaseListAdapter<RightMenuListAdapter.RightMenuListItem> {

    /**
     * The default 0 selects the style with the tag shown and white text.
     */
    private int type = 0;

    public RightMenuListAdapter(Context context, List data) {
        super(context, data);
    }

    /**
     * Does not notify the adapter, so call it before the list is drawn or refresh the data
     * afterwards.
     */
    public void setMenuListType(int type) {
        this.type = type;
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_menu_list_item;
    }

    @Override
    public View getItemView(int position, View convertView, BaseListAdapter<RightMenuListItem>.ViewHolder holder) {

        TextView tv_value = (TextView) holder.getView(R.id.menu_item_name);
        ImageView iv_tag = (ImageView) holder.getView(R.id.right_tag);
        ImageView iv_menu = (ImageView) holder.getView(R.id.menu_item_icon);

        RightMenuListItem item = getItem(position);
        iv_menu.setImageResource(item.getIconRes());
        tv_value.setText(item.getLabel());

        if (type == 0) {
            iv_tag.setVisibility(View.VISIBLE);
            tv_value.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            iv_tag.setVisibility(View.GONE);
            tv_value.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        }
        return convertView;
    }

    /**
     * Menu entry holding a label and an icon resource; its type is stored but this adapter never
     * reads it.
     */
    public static class RightMenuListItem {
        private String label;
        private int iconRes;
        private int type;

        public RightMenuListItem() {
        }

        public RightMenuListItem(String label, int iconRes, int type) {
            super();
            this.label = label;
            this.iconRes = iconRes;
            this.type = type;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
