/*
 * Binds dial problems into rows showing a numbered description and a checked or unchecked mark,
 * drawn as the background of a text view. The mark is read from each item's checked flag, so
 * changing the flag on the item and then redrawing updates the row. The constructor and setItems
 * copy the given list into the adapter's own list, and setItems also requests a redraw.
 */
package com.elvania.crm.adapter.call;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.call.DialProblem;
import com.elvania.crm.storage.MainApplication;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallFeedbackAdapter extends BaseAdapter {
    /**
     * Per-class logger named after the runtime class.
     */
    protected final Logger     logger         = LoggerFactory.getLogger(getClass());

    private List<DialProblem>  items          = new ArrayList<DialProblem>();
    private int                layoutId;
    private String             dateFormat     = MainApplication.getInstance().getContext().getResources()
                                                      .getString(R.string.call_locale_format);

    private String             durationFormat;

    public CallFeedbackAdapter(List<DialProblem> items, int layoutId) {
        this.items.addAll(items);
        this.layoutId = layoutId;
        this.durationFormat = MainApplication.getInstance().getContext().getResources()
                .getString(R.string.call_detail_duration);
    }

    public List<DialProblem> getItems() {
        return items;
    }

    /**
     * Clearing before the null check means passing null leaves the list empty and still triggers a
     * redraw.
     */
    public void setItems(List<DialProblem> items) {
        this.items.clear();
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = MainApplication.getInstance().getInflater().inflate(layoutId, null);
            holder = new ViewHolder();
            holder.tvProblemId = (TextView) view.findViewById(R.id.tv_call_problem_id);
            holder.tvProblemInfo = (TextView) view.findViewById(R.id.tv_call_problem_info);
            holder.cbLock = (TextView) view.findViewById(R.id.iv_lock);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
            // A recycled row is first reset to unchecked, and the real state is then set from the
            // bound item.
            holder.cbLock.setBackgroundResource(R.mipmap.unchecked);
        }

        DialProblem item = items.get(position);

        // The id is followed by an ideographic comma as a list separator; for example, id 3 shows
        // as "3、".
        holder.tvProblemId.setText(item.getProblemId() + "、");

        holder.tvProblemInfo.setText(item.getDescn());
        // Set on both fresh and recycled rows, so the mark follows the item rather than the view.
        holder.cbLock.setBackgroundResource(item.isChecked() ? R.mipmap.checked : R.mipmap.unchecked);
        return view;
    }

    class ViewHolder {
        TextView tvProblemId;
        TextView tvProblemInfo;
        TextView cbLock;
    }

}
