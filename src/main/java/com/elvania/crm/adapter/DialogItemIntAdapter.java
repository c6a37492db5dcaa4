/*
 * Lists integers in a dialog, using each value as a string resource id: setText(int) looks up the
 * text, so every entry must be a valid string resource.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;

import java.util.List;

public class DialogItemIntAdapter extends DataAdapter<Integer> {

    public DialogItemIntAdapter(Context context, List<Integer> data) {
        super(context, data);
    }

    @Override
    public int[] getFindViewByIDs() {
        // Only the text view id is listed, the one renderData fetches from the holder.
        return new int[]{R.id.dialog_item_text};
    }

    @Override
    public View getLayout(int position, DataViewHolder viewHolder) {
        return getResourceView(R.layout.customer_dialog_item);
    }

    @Override
    public void renderData(int pos, DataViewHolder holder, View v) {
        Integer t = getItemT(pos);
        holder.getView(TextView.class, R.id.dialog_item_text).setText(t.intValue());
    }

}
