/*
 * Lists mail folders as move targets and highlights the row at selectItem. Each rendered row's
 * folder id is recorded by position in boxIds, so callers can look up the chosen target.
 */
package com.elvania.crm.adapter.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.DataAdapter;
import com.elvania.crm.adapter.DataViewHolder;
import com.elvania.crm.data.model.mail.MailBox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: MoveMailAdapter
 * @description 移动邮件
 * 
 */
public class MoveMailAdapter extends DataAdapter<MailBox> {

    /**
     * -1 means no row is highlighted, because positions start at 0.
     */
    private int                     selectItem = -1;

    @SuppressLint("UseSparseArrays")
    private Map<Integer, Long> boxIds     = new HashMap<Integer, Long>();

    public MoveMailAdapter(Context context, List<MailBox> items) {
        super(context, items);
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public Map<Integer, Long> getBoxIds() {
        return boxIds;
    }

    @Override
    public int[] getFindViewByIDs() {
        return new int[] { R.id.mail_move_to_folder_name };
    }

    @Override
    public View getLayout(int position, DataViewHolder holder) {
        return this.getResourceView(R.layout.mail_move_to_folder_item);
    }

    @Override
    public void renderData(int position, DataViewHolder holder, View view) {
        MailBox item = this.getItemT(position);
        if (null == item) {
            return;
        }

        // Filled only as rows are rendered, so boxIds holds just the positions bound so far.
        // Long.valueOf requires the folder id to be a numeric string.
        boxIds.put(position, Long.valueOf(item.getId()));

        holder.getView(TextView.class, R.id.mail_move_to_folder_name).setText(item.getFolderName());

        // Both backgrounds are set explicitly, so a row that loses the selection turns back to
        // white.
        if (selectItem == position) {
            view.setBackgroundResource(R.color.common_gray);
        } else {
            view.setBackgroundResource(R.color.white);
        }

    }

}
