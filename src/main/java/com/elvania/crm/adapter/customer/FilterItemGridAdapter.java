/*
 * Shows the values of one filter item as grid cells, each a label whose selected state follows the
 * value's checked flag. setItems replaces the values and notifies the grid. getItems returns the
 * held list itself, so a caller can flip checked flags on it and then call notifyDataSetChanged to
 * restyle the cells.
 */
package com.elvania.crm.adapter.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.customer.FilterItemValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one filter item in a grid (FilterItemView); a checked value shows selected.
 */
public class FilterItemGridAdapter extends BaseAdapter {

	private final Context mContext;
	private List<FilterItemValue> items = new ArrayList<FilterItemValue>();

	public FilterItemGridAdapter(Context context) {
		this.mContext = context;
	}

	public List<FilterItemValue> getItems() {
		return items;
	}

	public void setItems(List<FilterItemValue> items) {
		// A null list becomes empty, so getCount never meets null.
		this.items = items == null ? new ArrayList<FilterItemValue>() : items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FilterItemValue getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.customer_filter_grid_item, parent, false);
		}
		TextView label = (TextView) convertView.findViewById(R.id.customer_filter_grid_item_label);
		FilterItemValue value = getItem(position);
		label.setText(value.getLabel());
		// Set on every bind, so a reused cell drops an earlier selection.
		label.setSelected(value.isChecked());
		return convertView;
	}
}
