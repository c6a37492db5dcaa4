/*
 * Turns PopModel items into one-line rows for a pop-up dropdown, each with an optional left icon
 * and a title. The title argument picks the mode. Null selects the right-hand action layout with
 * uniform dark text. A non-null title selects the center layout, where the row whose title value
 * equals it turns dark blue. Every bound row also carries its PopModel under the ll_common_pop tag
 * key, so click handlers can read the model back from the view.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.storage.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通下拉
 */
public class PopWindowNormalListAdapter extends BaseAdapter {
    class ViewHolder {
        TextView scView;
    }

    /**
     * 是否是右边的布局
     */
    private boolean isRight;

    private List<PopModel> items = new ArrayList<PopModel>();

    private Context mContext;

    private String title = null;

    /**
     * 普通下拉列表adapter
     * 
     * @param poiItems
     *            文案和图片资源id
     * @param title 不为空代表左边选择,为空代表右边操作
     */
    public PopWindowNormalListAdapter(Context mContext,
            List<PopModel> poiItems, String title) {
        // Keeps the caller's list itself, not a copy, so setItems below clears and refills that
        // same list.
        this.title = title;
        this.mContext = mContext;
        this.items = poiItems;
        if (title == null) {
            isRight = true;
        } else {
            isRight = false;
        }
    }

    /**
     * Returns the live list the adapter renders from.
     */
    public List<PopModel> getItems() {
        return items;
    }

    public void setItems(List<PopModel> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Rows are inflated with the application-wide inflater. mContext is used only to look
            // up resources.
            LayoutInflater inflater = MainApplication.getInstance()
                    .getInflater();

            // isRight is fixed at construction, so all rows of one adapter share one layout and a
            // recycled view always holds the matching ViewHolder.
            if (isRight) {
                convertView = inflater.inflate(
                        R.layout.customer_topbar_add_popwindow_items, null);
            } else {
                convertView = inflater.inflate(
                        R.layout.topbar_center_popwindow_items, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.scView = (TextView) convertView.findViewById(
                    R.id.pop_list_Item);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int icon = items.get(position).getIconRes();
        // Only positive resource ids are treated as icons. Other values clear any drawable left
        // on a recycled row.
        if (icon > 0) {
            Drawable drawable = mContext.getResources().getDrawable(icon);
            // 这一步必须要做,否则不会显示
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());

            viewHolder.scView.setCompoundDrawables(drawable,
                    null, null, null); // 设置左图标
        } else {
            viewHolder.scView.setCompoundDrawables(null, null, null, null);
        }
        // Text is rebound on every call so a recycled row shows the current item.
        viewHolder.scView.setText(items.get(position).getTitleRes());

        if (title == null) {
            viewHolder.scView.setTextColor(
                    mContext.getResources().getColor(R.color.color_333333));
        } else {
            // Only the row whose title value equals title is dark blue; every other row is dark
            // gray.
            if (title.equals(items.get(position).getTitleRes())) {
                viewHolder.scView.setTextColor(mContext.
                        getResources().getColor(R.color.dark_blue));
            } else {
                viewHolder.scView.setTextColor(mContext.
                        getResources().getColor(R.color.dark_gray));
            }
        }

        // A separate key is used so the ViewHolder stored under the default tag stays in place.
        convertView.setTag(R.id.ll_common_pop, items.get(position));
        return convertView;
    }
}
