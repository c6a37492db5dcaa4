/*
 * Shows CombboxValue options as labelled rows and marks the selected ones with a lock icon and a
 * selected background. Selection lives in checkedItems, which the adapter only reads; callers
 * change it through the list returned by getCheckedItems and then redraw. Membership is tested
 * with contains, so whether a row counts as selected follows CombboxValue's equals.
 */
package com.elvania.crm.adapter.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.approval.CombboxValue;

import java.util.ArrayList;
import java.util.List;

public class SelectItemAdapter extends BaseAdapter {
	private List<CombboxValue> items;
	private Context mContext;
	/**
	 * Starts empty; getCheckedItems returns this same list, so caller edits take effect on the
	 * next getView.
	 */
	private ArrayList<CombboxValue> checkedItems = new ArrayList<CombboxValue>();
	
	public SelectItemAdapter(Context mContext,List<CombboxValue> items) {
		super();
		this.mContext = mContext;
		this.items = items;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the view after swapping the
	 * list.
	 */
	public void setItems(List<CombboxValue> items) {
		this.items = items;
	}
	
	public ArrayList<CombboxValue> getCheckedItems() {
		return checkedItems;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public CombboxValue getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Gives -1 when there is no list; an option made from the field's option text has no id, its position stands.
		return items == null ? -1 : items.get(position).getId() == null ? position : items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.select_item_item, null);
			holder = new ViewHolder();

			holder.tvLabel = (TextView) convertView.findViewById(R.id.item_content);
			holder.ivLock = (ImageView) convertView.findViewById(R.id.iv_lock);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CombboxValue combboxValue = items.get(position);
		// A null entry skips binding, so its label, icon and background are left as they were.
		if (combboxValue != null) {
			String label = combboxValue.getLabel();
			holder.tvLabel.setText(label);
			// Both branches set the icon's visibility and the background, so a reused row cannot
			// keep another option's selected look; INVISIBLE keeps the icon's space so labels stay
			// aligned.
			if(checkedItems.contains(combboxValue)){
				holder.ivLock.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.color.common_list_selected);
			}else{
				holder.ivLock.setVisibility(View.INVISIBLE);
				convertView.setBackgroundResource(R.drawable.bg_list_active);
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvLabel;
		ImageView ivLock;
	}

}
