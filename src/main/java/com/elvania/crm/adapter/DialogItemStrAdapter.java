/*
 * Lists plain strings in a dialog, one text row each, using the same item layout as the integer
 * version but setting the text directly.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;

import java.util.List;

public class DialogItemStrAdapter extends DataAdapter<String> {

    public DialogItemStrAdapter(Context context, List<String> data) {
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
        String t = getItemT(pos);
        // A null entry goes straight to setText, which shows it as an empty row.
        holder.getView(TextView.class, R.id.dialog_item_text).setText(t);
    }

}
