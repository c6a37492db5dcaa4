/*
 * Lists contact entries such as phone numbers and mail addresses for a dialog, each row showing a
 * name, a value and an operation icon chosen by data type. The constructor copies the given list
 * into its own list, so later changes to the caller's list are not shown. Views are reused through
 * a holder stored in each view's tag.
 */
package com.elvania.crm.adapter.customer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.customer.saas.ContactsDialogData;
import com.elvania.crm.widget.PhoneNumberTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class ContactsDialogAdapter extends BaseAdapter{
	private Context context;
	/**
	 * This list is never null; a null argument to the constructor leaves it empty.
	 */
	private List<ContactsDialogData> items = new ArrayList<ContactsDialogData>();

	public ContactsDialogAdapter(Context context,List<ContactsDialogData> items) {
		this.context = context;
		this.items.clear();
		if(items != null){
			this.items.addAll(items);
		}
	}
	@Override
	public int getCount() {
		if(items != null){
			return items.size();
		}
		return 0;
	}

	@Override
	public ContactsDialogData getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.contacts_dialog_item, null);
			holder = new ViewHolder();
			holder.ivOperation = (ImageView) convertView.findViewById(R.id.iv_operation);
			holder.tvData = (TextView) convertView.findViewById(R.id.tv_data);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		ContactsDialogData data = getItem(position);
		// The watcher from the row's previous binding is removed first, so watchers do not pile up
		// on a reused view.
		holder.tvData.removeTextChangedListener(holder.phoneWatcher);
		holder.phoneWatcher = null;
		if(data != null){
			switch (data.getDataType()) {
			// Type 0 attaches the phone formatting watcher before setText, so the new value is
			// formatted as it is set.
			case 0:
				holder.phoneWatcher = new PhoneNumberTextWatcher(holder.tvData);
				holder.tvData.addTextChangedListener(holder.phoneWatcher);
				holder.ivOperation.setBackgroundResource(R.mipmap.icon_call);
				break;
			case 2:
				holder.ivOperation.setBackgroundResource(R.mipmap.icon_mail);
				break;
			default:
				break;

			}

			holder.tvData.setText(data.getData());
			holder.tvName.setText(data.getName());
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView ivOperation;
		private TextView tvData,tvName;
		private PhoneNumberTextWatcher phoneWatcher;
	}
}
