/*
 * Shows Shortcut items in rows built from a layout the caller chooses, each with a remote icon, a
 * description and a tips line. The icon URL is the image server base for DataUtils.getUserId()
 * joined directly with the item's image path. speech_mic is passed for each of loadImage's image
 * resource arguments. A click listener can be stored through setOnClickListener.
 */
package com.elvania.crm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Shortcut;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ShortcutAdapter extends BaseAdapter {
    class ViewHolder {
        ImageView scIcon;
        TextView scView;
        TextView scTipsView;
    }

    /**
     * The layout must contain shortcut_item_icon, shortcut_item_name and shortcut_item_tips,
     * because getView looks up and binds all three.
     */
    private int layoutId;

    private List<Shortcut> items = new ArrayList<Shortcut>();

    private View.OnClickListener onClickListener;

    /**
     * Copies the list's elements. lists must be non-null, or addAll throws.
     */
    public ShortcutAdapter(List<Shortcut> lists, int layoutId) {
        items.addAll(lists);
        this.layoutId = layoutId;
    }

    /**
     * @param onClickListener
     *            the onClickListener to set
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public List<Shortcut> getItems() {
        return items;
    }

    /**
     * Copies into the adapter's own list, so the caller keeps ownership of its argument. A null
     * argument clears all items.
     */
    public void setItems(List<Shortcut> items) {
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
    public Shortcut getItem(int position) {

        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = MainApplication.getInstance()
                    .getInflater();
            convertView = inflater.inflate(layoutId, null);
            viewHolder = new ViewHolder();
            viewHolder.scIcon = (ImageView) convertView.findViewById(
                    R.id.shortcut_item_icon);
            viewHolder.scView = (TextView) convertView
                    .findViewById(R.id.shortcut_item_name);
            viewHolder.scTipsView = (TextView) convertView
                    .findViewById(R.id.shortcut_item_tips);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Image and text binding run on every call so recycled rows show the current item. The URL
        // is the server base followed directly by imageurl, with no separator added.
        ImageUtil.loadImage(DataUtils.getImageServer(DataUtils.getUserId())
                + getItem(position).getImageurl(), viewHolder.scIcon, 0,
                R.mipmap.speech_mic, R.mipmap.speech_mic, R.mipmap.speech_mic, null);
        viewHolder.scView.setText(getItem(position).getObjectdesc());

        viewHolder.scTipsView.setText(getItem(position).getDes());
        return convertView;
    }
}
