/*
 * Lists the sort choices, each a label whose selected state follows the item's checked flag.
 * setItems swaps the list without notifying, so the caller refreshes the view afterwards. A null
 * list becomes empty.
 */
package com.elvania.crm.adapter.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.customer.SortItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort choices of a list (FilterAndSortView); the checked one shows selected.
 */
public class SortListAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * Starts empty, so getCount works before setItems is first called.
	 */
	private List<SortItem> items = new ArrayList<SortItem>();

	public SortListAdapter(Context context) {
		this.mContext = context;
	}

	public void setItems(List<SortItem> items) {
		this.items = items == null ? new ArrayList<SortItem>() : items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SortItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.customer_sort_list_item, parent, false);
		}
		TextView label = (TextView) convertView.findViewById(R.id.customer_sort_list_item_label);
		SortItem item = getItem(position);
		label.setText(item.getLabel());
		// Set on every bind, so a reused row shows only this item's state.
		label.setSelected(item.isChecked());
		return convertView;
	}
}
