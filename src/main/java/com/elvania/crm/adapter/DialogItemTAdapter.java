/*
 * Lists menu entries in a dialog, each an icon and a title taken from the entry's resource ids.
 * The layout is either one supplied by the caller or a default one.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvania.crm.data.model.Menu;

import com.sytalin.saas.icrm.R;

import java.util.List;

public class DialogItemTAdapter extends DataAdapter<Menu> {
    /**
     * Zero, left by the two-argument constructor, selects the built-in layout; any custom layout
     * must contain the image and name ids.
     */
    private int layoutId;

    public DialogItemTAdapter(Context context, List<Menu> data) {
        super(context, data);
    }

    public DialogItemTAdapter(Context context, List<Menu> data, int layoutId) {
        super(context, data);
        this.layoutId = layoutId;
    }

    @Override
    public int[] getFindViewByIDs() {
        return new int[]{R.id.image, com.sytalin.saas.icrm.R.id.name};
    }

    @Override
    public View getLayout(int position, DataViewHolder viewHolder) {
        if (layoutId != 0) return getResourceView(layoutId);
        return getResourceView(com.sytalin.saas.icrm.R.layout.customer_dialog_item5);
    }

    @Override
    public void renderData(int pos, DataViewHolder holder, View v) {
        Menu t = getItemT(pos);
        // Title and icon are both resource ids: the icon is set as the background, and
        // setText(int) resolves the title.
        holder.getView(TextView.class, com.sytalin.saas.icrm.R.id.name).setText(t.titleRes);
        holder.getView(ImageView.class, R.id.image).setBackgroundResource(t.iconRes);
    }

}
